/*
 * Declares the printer: settings (density, font, line spacing, character set), status, and print
 * calls for text, bytes, scripts and Android Bitmaps, each bounded by a timeout. Calls taking a
 * PrintContext can pass PrintContext.defaultContext() to keep the printer's current settings.
 */
package com.newland.mtype.module.common.printer;

import android.graphics.Bitmap;

import com.newland.mtype.Module;

import java.util.concurrent.TimeUnit;

/** The device printer. */
public interface Printer extends Module {
    PrinterStatus getStatus();

    void init();

    void setDensity(int density);

    void setFontType(LiteralType literalType, FontSettingScope scope, FontType fontType);

    void setLineSpace(int lineSpace);

    void setWordStock(WordStockType wordStockType);

    PrinterResult print(String dataToPrint, long timeout, TimeUnit timeUnit);

    PrinterResult print(PrintContext printContext, byte[] dataToPrint, long timeout, TimeUnit timeUnit);

    PrinterResult printByScript(PrintContext printContext, byte[] scriptToPrint, long timeout, TimeUnit timeUnit);

    PrinterResult checkThenPrint(PrintContext printContext, byte[] dataToPrint, long timeout, TimeUnit timeUnit);

    /**
     * height counts lines or pixels, depending on ThrowType.
     */
    void paperThrow(ThrowType throwType, int height);

    /**
     * The Bitmap prints return nothing, unlike the text and byte prints that return a
     * PrinterResult.
     */
    void print(int offset, Bitmap bitmap, long timeout, TimeUnit unit);

    void print(Bitmap bitmap, long timeout, TimeUnit timeUnit);
}
