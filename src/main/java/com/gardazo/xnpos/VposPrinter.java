/*
 * Drives a thermal printer reached through PrinterDevice. It prints wrapped GBK text, or a fixed
 * test page that includes a bitmap, and handles power on the way in and out. Both print paths
 * follow the same order: prepareDevice powers the device and cycles the power switch file, then
 * open() is called. After that, each PrinterCommand is sent and followed by a receive, and close()
 * disables the switch again. Before printing, splitToLines and wrapLine break text into rows of at
 * most 32 GBK bytes, and each row goes out as its own command.
 */
package com.gardazo.xnpos;

import android.content.ContextWrapper;
import android.content.res.AssetManager;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.apache.http.util.ByteArrayBuffer;

public class VposPrinter {

	/**
	 * Result codes of printGbkText: NO_PAPER when a response carries 0x10 in its second byte,
	 * SUCCESS when the whole job went through.
	 */
	public static final int NO_PAPER = -1;
	public static final int TOO_HOT = -2;
	public static final int SUCCESS = 0;
	private static VposPrinter instance;
	/**
	 * Set from PrinterDevice.getInstance() in printLines and close; printTestPattern and
	 * printBitmapRows use their own local variable instead.
	 */
	private PrinterDevice device = null;
	/**
	 * Read only by disableVbat and enableVbat; with its value 3 both of them write to
	 * /sys/power/printer.
	 */
	private static int printerType = 3;
	/**
	 * Read by close(): when true, the default, the device is powered off after every job.
	 */
	private boolean powerOffPos = true;

	public boolean isPowerOffPos() {
		return powerOffPos;
	}


	public void setPowerOffPos(boolean powerOffPos) {
		this.powerOffPos = powerOffPos;
	}

	private VposPrinter(){

	}


	/**
	 * Created on the first call; every later call returns that same object.
	 */
	public static VposPrinter getInstance(){

		if(instance==null){
			instance = new VposPrinter();
		}

		return instance;
	}

	/**
	 * 打印gbk中文字符串
	 * @param gbkText gbk
	 *
	 */
	public  int printGbkText(String gbkText, Integer vertical_spacing){
		// Wrapping comes first so no printed row exceeds 32 GBK bytes; vertical_spacing may be
		// null, and then no spacing command is sent.
		String res = splitToLines(gbkText);
		return printLines(res, vertical_spacing);
	}



	/**
	 *  @return -1: failed, 0: success
	 */
	private  int printLines(String str, Integer vertical_spacing){

		// Every command below is followed by a receive. A null response is not treated as a
		// failure; only a second byte of 0x10 counts, and it closes the device and returns
		// NO_PAPER at whatever step it occurs.
		prepareDevice();
		//准备
		device = PrinterDevice.getInstance();
		device.open();

		PrinterCommand command = new PrinterCommand(0x0050, 192, 10, HexUtil.hexToBytes("1B53"));
		device.send(command);


		PrinterResponse response = device.receive(15);
		if(response != null && response.getByte(1) == 0x10)	{
			close();
			return NO_PAPER;
		}

		if(vertical_spacing != null){
			// 设置打印间隔 
			String vertical_spacingStr;
			// The value is padded to two hex digits so it fills one byte: 5 becomes 05 and 32
			// becomes 20, giving 1B1B3305 and 1B1B3320.
			if(vertical_spacing < 16){
				vertical_spacingStr = "0" + Integer.toHexString(vertical_spacing);
			}else{
				vertical_spacingStr = Integer.toHexString(vertical_spacing);
			}
			command = new PrinterCommand(0x0050, 192, 10, HexUtil.hexToBytes("1B1B33" + vertical_spacingStr));
			device.send(command);

			response = device.receive(15);
			if(response != null && response.getByte(1) == 0x10)	{
				close();
				return NO_PAPER;
			}
		}

		// splitToLines ends every row with a newline and split drops trailing empty strings, so no
		// empty command is sent for that final newline.
		String[] lines = str.split("\n");

		byte[] bytes;
		for(String line : lines){
			try {
				byte[] gbkBytes = line.getBytes("gbk");
				// Each row is prefixed with 0x1d, the same leading byte every text and bitmap
				// payload in this class uses; the row ab becomes 1D 61 62.
				bytes = new byte[gbkBytes.length + 1];
				bytes[0] = 0x1d;
				System.arraycopy(gbkBytes, 0, bytes, 1, gbkBytes.length);
			} catch (UnsupportedEncodingException e) {
				// The device is closed before the encoding failure propagates as a
				// RuntimeException.
				close();
				e.printStackTrace();
				throw new RuntimeException(e);
			}

			command = new PrinterCommand(0x0050, 192, 10, bytes);
			
			device.send(command);
			response = device.receive(15);
			if(response != null && response.getByte(1) == 0x10)	{
				close();
				return NO_PAPER;
			}
		}

		command = new PrinterCommand(0x0050, 192, 10, HexUtil.hexToBytes("1B1B6410"));
		device.send(command);
		response = device.receive(15);
		if(response != null && response.getByte(1) == 0x10)	{
			close();
			return NO_PAPER;
		}

		//停止打印机
		command = new PrinterCommand(0x0050, 192, 10, HexUtil.hexToBytes("1B54"));
		device.send(command);
		response = device.receive(15);
		if(response != null && response.getByte(1) == 0x10)	{
			close();
			return NO_PAPER;
		}

		// close() runs on each return path of this method, so the power switch file is set back to
		// disable whether printing finished or stopped early.
		close();
		return SUCCESS;
	}

	/**
	 * 打印测试页
	 *
	 */
	public void printTestPage(byte[] picData){

		// The picture bytes go unchanged to printBitmapRows and must hold at least 4290 bytes.
		printTestPattern(picData);
	}

	/**
	 * Unlike printLines, every response here is read and discarded, so paper state is never
	 * checked and the page always runs to its last command before close().
	 */
	private void printTestPattern(byte[] picData){
		//准备
		prepareDevice();

		PrinterDevice device = PrinterDevice.getInstance();
		device.open();

		PrinterCommand command = new PrinterCommand(0x0050, 192, 10, HexUtil.hexToBytes("1B53"));
		device.send(command);

		PrinterResponse response = device.receive(15);

		//设置打印点阵模式
		command = new PrinterCommand(0x0050, 192, 10, HexUtil.hexToBytes("1B1B4D01"));
		device.send(command);
		response = device.receive(15);

		AppLog.debug("打印机16点阵：：1B1B4D01");

		command = new PrinterCommand(0x0050, 192, 10, HexUtil.hexToBytes("1B1B6100"));
		device.send(command);
		response = device.receive(15);

		command = new PrinterCommand(0x0050, 192, 10, HexUtil.hexToBytes("1D2A2A2A2A2AB4F2D3A1BBFAB2E2CAD4B3CCD0F2BFAACABC2A2A2A2A2A0A0D"));
		device.send(command);
		response = device.receive(15);

		//字母数字
		command = new PrinterCommand(0x0050, 192, 10, HexUtil.hexToBytes("1D6162636465663A213F0D0A"));
		device.send(command);
		response = device.receive(15);

		command = new PrinterCommand(0x0050, 192, 10, HexUtil.hexToBytes("1D41424344454647484D0D0A"));
		device.send(command);
		response = device.receive(15);

		command = new PrinterCommand(0x0050, 192, 10, HexUtil.hexToBytes("1D313233343536373839300D0A"));
		device.send(command);
		response = device.receive(15);

		// Formatting commands here come in pairs around one text payload: a prefix ending in a
		// nonzero byte before the text, the same prefix ending in 00 after it.
		command = new PrinterCommand(0x0050, 192, 10, HexUtil.hexToBytes("1B1B2D01"));
		device.send(command);
		response = device.receive(15);

		command = new PrinterCommand(0x0050, 192, 10, HexUtil.hexToBytes("1DCEC4D7D6BCD3CFC2BBADCFDF0A0D"));
		device.send(command);
		response = device.receive(15);

		command = new PrinterCommand(0x0050, 192, 10, HexUtil.hexToBytes("1B1B2D00"));
		device.send(command);
		response = device.receive(15);

		//字节粗体：
		command = new PrinterCommand(0x0050, 192, 10, HexUtil.hexToBytes("1B1B2108"));
		device.send(command);
		response = device.receive(15);

		command = new PrinterCommand(0x0050, 192, 10, HexUtil.hexToBytes("1DBCD3B4D6D7D6CCE50A0D"));
		device.send(command);
		response = device.receive(15);
		
		command = new PrinterCommand(0x0050, 192, 10, HexUtil.hexToBytes("1B1B2100"));
		device.send(command);
		response = device.receive(15);

		//字节放大
		command = new PrinterCommand(0x0050, 192, 10, HexUtil.hexToBytes("1B1D2101"));
		device.send(command);
		response = device.receive(15);

		command = new PrinterCommand(0x0050, 192, 10, HexUtil.hexToBytes("1DB1B6B8DFD7D6CCE50A0D"));
		device.send(command);
		response = device.receive(15);

		command = new PrinterCommand(0x0050, 192, 10, HexUtil.hexToBytes("1B1D2100"));
		device.send(command);
		response = device.receive(15);

		command = new PrinterCommand(0x0050, 192, 10, HexUtil.hexToBytes("1B1D2111"));
		device.send(command);
		response = device.receive(15);

		command = new PrinterCommand(0x0050, 192, 10, HexUtil.hexToBytes("1DB1B6B8DFB1B6BFEDD7D6CCE50A0D"));
		device.send(command);
		response = device.receive(15);

		command = new PrinterCommand(0x0050, 192, 10, HexUtil.hexToBytes("1B1D2100"));
		device.send(command);
		response = device.receive(15);

		command = new PrinterCommand(0x0050, 192, 10, HexUtil.hexToBytes("1B1D4201"));
		device.send(command);
		response = device.receive(15);

		command = new PrinterCommand(0x0050, 192, 10, HexUtil.hexToBytes("1DB7B4C9ABD0A7B9FBD7D6CCE50A0D"));
		device.send(command);
		response = device.receive(15);

		command = new PrinterCommand(0x0050, 192, 10, HexUtil.hexToBytes("1B1D4200"));
		device.send(command);
		response = device.receive(15);

		// The command and response passed in are overwritten at once inside; the method reaches
		// the device through PrinterDevice.getInstance().
		printBitmapRows(command, response, picData);

		command = new PrinterCommand(0x0050, 192, 10, HexUtil.hexToBytes("1B1B4000"));
		device.send(command);
		response = device.receive(15);

		command = new PrinterCommand(0x0050, 192, 10, HexUtil.hexToBytes("1B1B6100"));
		device.send(command);
		response = device.receive(15);

		for(int i=0; i<15; i++){
			command = new PrinterCommand(0x0050, 192, 10, HexUtil.hexToBytes("1DD2BBD2BBD2BBD2BBD2BBD2BBD2BBD2BBD2BBD2BBD2BBD2BBD2BBD2BBD2BBD2BB"));
			device.send(command);
			response = device.receive(15);
		}

		command = new PrinterCommand(0x0050, 192, 10, HexUtil.hexToBytes("1D2A2A2A2A2AB4F2D3A1BBFAB2E2CAD4B3CCD0F2BDE1CAF82A2A2A2A2A0A0D"));
		device.send(command);
		response = device.receive(15);

		command = new PrinterCommand(0x0050, 192, 10, HexUtil.hexToBytes("1B1B6410"));
		device.send(command);
		response = device.receive(15);

		//停止打印机
		command = new PrinterCommand(0x0050, 192, 10, HexUtil.hexToBytes("1B54"));
		device.send(command);
		response = device.receive(15);
		close();
	}

	/**
	 * Sends a header, then 165 commands in which row i copies picData bytes i*26 to i*26+25, so
	 * row 2 starts at offset 52. If picData is shorter than 4290 bytes, System.arraycopy throws
	 * ArrayIndexOutOfBoundsException partway through, after the earlier rows were sent.
	 */
	private void printBitmapRows(PrinterCommand command, PrinterResponse response, byte[] picData){
		PrinterDevice device = PrinterDevice.getInstance();

		//图片头，之后165行，每行26字节
		command = new PrinterCommand(0x0050, 192, 10, HexUtil.hexToBytes("1B1D2F1AA500"));
		device.send(command);
		response = device.receive(15);

		byte[] bytes;
		for(int i=0; i<165; i++){

			bytes = new byte[1 + 26];
			bytes[0] = 0x1d;
			System.arraycopy(picData, i * 26, bytes, 1, 26);

			command = new PrinterCommand(0x0050, 192, 10, bytes);

			device.send(command);
			response = device.receive(15);
		}

	}

	//打印前调用
	private boolean prepareDevice(){

		// Device power comes on first, then the switch file is cycled disable then enable. With
		// the sleeps inside those calls and the one below, preparation waits at least 500 + 300 +
		// 200 = 1000 ms.
		PrinterDevice.getInstance().powerOn();
		disableVbat();
		enableVbat();
		//等待打印机启动
		try {
			// An interrupt is printed and only cuts this wait short.
			Thread.sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// Always true; neither caller reads it.
		return true;
	}

	private void close(){
		// The switch file is disabled before the device is closed, and that call sleeps 500 ms, so
		// every close takes at least half a second.
		disableVbat();
		//关闭
		device = PrinterDevice.getInstance();
		device.close();
		if(isPowerOffPos()){
			PrinterDevice.getInstance().powerOff();
		}
	}

	public void powerOffPrint(){
		// Same power-down as close(), but without closing the device and regardless of
		// powerOffPos.
		disableVbat();
		PrinterDevice.getInstance().powerOff();
	}

	private void resetInstance(){
		instance = null;
	}
	
	/**
	 * Disable VBAT Will disable thermal printer's power
	 */
	private int disableVbat(){
		// printerType 0 and 1 select /sys/power/vbat_acc; any other value selects
		// /sys/power/printer.
		String deviceName = "/sys/power/vbat_acc";
		if(printerType == 1){
			deviceName = "/sys/power/vbat_acc";
		}else if(printerType == 0){
			deviceName = "/sys/power/vbat_acc";
		}else if(printerType == 2){
			deviceName = "/sys/power/printer";
		}else{
			deviceName = "/sys/power/printer";
		}
		
		// A failed write, such as a missing file, is ignored silently; the method still sleeps 500
		// ms and returns 0.
		try {
			FileWriter fileWriter = new FileWriter(deviceName);
			BufferedWriter writer = new BufferedWriter(fileWriter);
			writer.write("disable");
			writer.close();
		} catch (IOException e) {

		}
		try {
			Thread.sleep(500);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * Mirrors disableVbat: same path choice, writes enable and waits 300 ms instead of 500; the
	 * return value is always 0.
	 */
	private int enableVbat(){
		String deviceName = "/sys/power/vbat_acc";
		if(printerType == 1){
			deviceName = "/sys/power/vbat_acc";
		}else if(printerType == 0){
			deviceName = "/sys/power/vbat_acc";
		}else if(printerType == 2){
			deviceName = "/sys/power/printer";
		}else{
			deviceName = "/sys/power/printer";
		}
		
		try {
			FileWriter fileWriter = new FileWriter(deviceName);
			BufferedWriter writer = new BufferedWriter(fileWriter);
			writer.write("enable");
			writer.close();
		} catch (IOException e) {
		}
		try {
			Thread.sleep(300);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		return 0;
	}
	
	private byte[] readAsset(String fileName) {
		ByteArrayBuffer bab = new ByteArrayBuffer(0);
		try {
			ContextWrapper context = new ContextWrapper(null);
			AssetManager assetManager = context.getAssets();
			InputStream fin = assetManager.open(fileName);
			int ch = fin.read();
			while (ch != -1) {
				bab.append((byte) ch);
				ch = fin.read();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return bab.toByteArray();
	}

	/**
	 * Splits on newlines, wraps each piece and ends it with a newline, so the result always ends
	 * in one. Trailing empty lines are dropped by split, and empty text yields a single newline.
	 */
	public static String splitToLines(String text){

		String res = "";
		for (String oneStr : text.split("\\n")){
			res += wrapLine(oneStr) + "\n";
		}

		return res;
	}

	public static String wrapLine(String text) {
		
		String res="";
		// Width is counted in GBK bytes rather than characters: letters cost 1 and Chinese
		// characters 2, so a row holds 32 letters or 16 Chinese characters.
		int maxLineBytes = 32;
		int curLinePos = 0;

		for(int i=0; i<text.length(); i++){
			String item = text.substring(i, i+1);

			byte[] bytes = new byte[0];
			// If encoding fails, bytes stays empty and the character is appended without counting
			// toward the width.
			try{
				bytes = item.getBytes("gbk");
			}catch (UnsupportedEncodingException e){

			}

			// A character that would overflow starts a new row: 31 letters then one Chinese
			// character gives 31 + 2 = 33 > 32, so a newline goes before it and curLinePos
			// restarts at 2.
			if(curLinePos + bytes.length <= maxLineBytes){
				curLinePos += bytes.length;
				res += item;
			}else{
				res += "\n";
				res += item;
				curLinePos = bytes.length;
			}
		}

		return res;
	}




}
