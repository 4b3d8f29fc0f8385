/*
 * Drives a printer device by turning each call into a command object and running it through the
 * inherited execute or executeWithTimeout, returning the parsed result where the response carries
 * one. Text is encoded as GBK bytes before it is sent. Bitmaps are first reduced to pure black and
 * white, then packed one bit per pixel into bands of rows that fit the transfer buffer, each band
 * with a six-byte BCD header. The colorMask and bufferSize fields serve only that bitmap path, and
 * no other state is carried between calls.
 */
package com.newland.me.module.printer;

import android.graphics.Bitmap;

import com.newland.me.command.printer.PaperThrowCommand;
import com.newland.me.command.printer.PrintCommand;
import com.newland.me.command.printer.InitCommand;
import com.newland.me.command.printer.DensityCommand;
import com.newland.me.command.printer.FontTypeCommand;
import com.newland.me.command.printer.LineSpaceCommand;
import com.newland.me.command.printer.StatusCommand;
import com.newland.me.command.printer.WordStockCommand;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.printer.FontSettingScope;
import com.newland.mtype.module.common.printer.FontType;
import com.newland.mtype.module.common.printer.LiteralType;
import com.newland.mtype.module.common.printer.PrintContext;
import com.newland.mtype.module.common.printer.Printer;
import com.newland.mtype.module.common.printer.PrinterResult;
import com.newland.mtype.module.common.printer.PrinterStatus;
import com.newland.mtype.module.common.printer.ThrowType;
import com.newland.mtype.module.common.printer.WordStockType;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.DeviceConnection;
import com.newland.mtypex.AbstractDeviceModule;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

public class PrinterModule extends AbstractDeviceModule implements Printer {

	/**
	 * Strips the alpha byte so only RGB decides whether a pixel is white; 0xFFFFFFFF and
	 * 0x00FFFFFF both compare as white.
	 */
	private int colorMask = 0x00FFFFFF;

	/**
	 * Upper bound in bytes for the pixel payload of one bitmap command, not counting the six-byte
	 * header; at 384 pixels wide each row takes 48 bytes, so 12 rows go per command.
	 */
	private int bufferSize = 600;

	public PrinterModule(DeviceConnection connection) {
		super(connection);
	}

	@Override
	public PrinterStatus getStatus() {
		StatusCommand.StatusResponse resp = execute(new StatusCommand());
		return resp.getStatus();
	}

	@Override
	public void init() {
		execute(new InitCommand());
	}

	@Override
	public void setDensity(int density) {
		execute(new DensityCommand(density));
	}

	@Override
	public void setFontType(LiteralType literalType, FontSettingScope scope, FontType fontType) {
		execute(new FontTypeCommand(literalType, scope, fontType));
	}

	@Override
	public void setLineSpace(int lineSpace) {
		execute(new LineSpaceCommand(lineSpace));
	}

	@Override
	public void setWordStock(WordStockType wordStockType) {
		execute(new WordStockCommand(wordStockType));
	}

	@Override
	public PrinterResult print(String dataToPrint, long timeout, TimeUnit timeUnit) {
		PrintCommand.PrintResponse pr = null;
		try {
			pr = executeWithTimeout(new PrintCommand((byte) 90, PrintContext.defaultContext(), dataToPrint
					.getBytes("GBK")), timeout, timeUnit);
		} catch (UnsupportedEncodingException e) {
			throw new DeviceRTException(-105, e.getMessage(), e);
		}
		return pr.getResult();
	}

	@Override
	public PrinterResult print(PrintContext printContext, byte[] dataToPrint, long timeout, TimeUnit timeUnit) {
		PrintCommand.PrintResponse pr = executeWithTimeout(new PrintCommand((byte) 90, printContext, dataToPrint),
				timeout, timeUnit);
		return pr.getResult();
	}

	@Override
	public PrinterResult printByScript(PrintContext printContext, byte[] scriptToPrint, long timeout,
			TimeUnit timeUnit) {
		PrintCommand.PrintResponse pr = executeWithTimeout(new PrintCommand((byte) 74, printContext, scriptToPrint),
				timeout, timeUnit);
		return pr.getResult();
	}

	@Override
	public PrinterResult checkThenPrint(PrintContext printContext, byte[] dataToPrint, long timeout, TimeUnit timeUnit) {
		return print(printContext, dataToPrint, timeout, timeUnit);
	}

	@Override
	public void paperThrow(ThrowType throwType, int height) {
		execute(new PaperThrowCommand(throwType, height));
	}

	@Override
	public void print(int offset, Bitmap bitmap, long timeout, TimeUnit unit) {
		Bitmap bm = binarize(bitmap);
		int h = bm.getHeight();
		int w = bm.getWidth();
		// number of rows that fit into one transfer buffer
		final int rowNumPerPrint = bufferSize / bytesPerRow(w);
		for (int i = 0; i <= h; i += rowNumPerPrint) {
			if ((i + rowNumPerPrint) >= h) {
				byte[] fixedData = buildBitmapData(bm, i, h - i, w, offset);
				executeWithTimeout(new PrintCommand((byte) 77, PrintContext.defaultContext(), fixedData), timeout, unit);
				break;
			}
			byte[] fixedData = buildBitmapData(bm, i, rowNumPerPrint, w, offset);
			executeWithTimeout(new PrintCommand((byte) 77, PrintContext.defaultContext(), fixedData), timeout, unit);
		}

	}

	@Override
	public void print(Bitmap DataToPrint, long timeout, TimeUnit timeUnit) {
		// Centers images narrower than 384 pixels: width 200 gives offset (384 - 200) / 2 = 92,
		// while wider images get 0 rather than a negative offset.
		int offset = Math.max(0, (384 - DataToPrint.getWidth()) / 2);
		print(offset, DataToPrint, timeout, timeUnit);
	}

	@Override
	public ModuleType getStandardModuleType() {
		return ModuleType.COMMON_PRINTER;
	}

	@Override
	public boolean isStandardModule() {
		return false;
	}

	@Override
	public String getExModuleType() {
		return null;
	}

	// most significant bit holds the leftmost pixel of each byte
	private int bitIndex(int x) {
		// Pixel x = 10 sits in byte 1 of its row at bit 7 - 2 = 5.
		int mb = 7 - (x % 8);
		return mb;
	}

	// 6-byte header: width, height and offset, each as 2 BCD bytes
	private byte[] buildHeader(int h, int w, int offset) {
		// Sized for the header plus the whole payload so buildBitmapData can OR bits straight in;
		// each number is left-padded to four digits and packed two digits per byte, so width 384
		// becomes 0x03 0x84.
		byte[] b = new byte[6 + bytesPerRow(w) * h];
		Arrays.fill(b, (byte) 0x00);
		byte[] wd = ISOUtils.str2bcd(ISOUtils.padleft(w + "", 4, '0'), true);
		byte[] hd = ISOUtils.str2bcd(ISOUtils.padleft(h + "", 4, '0'), true);
		byte[] sd = ISOUtils.str2bcd(ISOUtils.padleft(offset + "", 4, '0'), true);
		System.arraycopy(wd, 0, b, 0, 2);
		System.arraycopy(hd, 0, b, 2, 2);
		System.arraycopy(sd, 0, b, 4, 2);
		return b;
	}

	private byte[] buildBitmapData(Bitmap bm, int startRow, int h, int w, int offset) {

		// Row numbering restarts at 0 for each band, so every command is self-contained, and the
		// band height h is what goes into the header.
		byte[] data = buildHeader(h, w, offset);

		for (int i = startRow; i < startRow + h; i++) {
			for (int j = 0; j < w; j++) {
				int dataIndex = dataOffset(j, i - startRow, w);
				int bitIndex = bitIndex(j);
				// every pixel that is not pure white is printed
				if ((bm.getPixel(j, i) & colorMask) != colorMask) {
					data[dataIndex] |= 0x1 << bitIndex;
				}
			}
		}
		return data;
	}

	private int bytesPerRow(int w) {
		// Rounds up so a partial last byte still holds the trailing pixels: width 100 needs 13
		// bytes, the last using only its top 4 bits.
		return (w % 8 == 0) ? (w / 8) : (w / 8) + 1;
	}

	private int dataOffset(int x, int y, int w) {
		// Skips the six header bytes: pixel (10, 2) at width 384 lands at 48 * 2 + 1 + 6 = 103.
		return bytesPerRow(w) * y + x / 8 + 6;
	}

	// converts to black and white by luminance threshold
	public Bitmap binarize(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// Works on a mutable ARGB_8888 copy, so the caller's bitmap keeps its original pixels.
		Bitmap mbitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		for (int i = 0; i < width; i++) {
			for (int j = 0; j < height; j++) {
				int pixel = mbitmap.getPixel(i, j);
				int alpha = 0xff000000 & pixel;
				int r = 0x00ff0000 & pixel;
				int g = 0x0000ff00 & pixel;
				int b = 0x000000ff & pixel;
				// Weighted luminance of the three channels; mid gray 0x808080 gives 128 * (0.3 +
				// 0.59 + 0.11) = 128, which is above 95 and so becomes white.
				int y = (int) ((r >> 16) * 0.3 + (g >> 8) * 0.59 + b * 0.11);
				if (y <= 95)
					y = 0;
				else
					y = 255;
				// Writes the level to all three channels and keeps the original alpha, which
				// buildBitmapData later ignores through colorMask.
				mbitmap.setPixel(i, j, alpha | y << 16 | y << 8 | y);
			}
		}
		return mbitmap;
	}

}
