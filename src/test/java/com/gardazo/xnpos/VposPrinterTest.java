/*
 * Tests VposPrinter.printGbkText against the shared PrinterDevice singleton: text splits at
 * newlines and at 32 GBK bytes a line, the given line spacing is applied, and with no paper the
 * call returns NO_PAPER and prints nothing. The device is shared, so each test compares only the
 * lines added after its own starting count. loadPaper restores paper after every test.
 */
package com.gardazo.xnpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import java.util.Arrays;

public class VposPrinterTest {
    private final PrinterDevice printer = PrinterDevice.getInstance();

    @After
    public void loadPaper() {
        printer.setPaperLoaded(true);
    }

    @Test
    public void printsTextWrappedAt32GbkBytes() {
        int before = printer.getPrintedLines().size();
        String longLine = "商户名称测试商户名称测试商户名称测试"; // 18 characters, 36 GBK bytes
        int result = VposPrinter.getInstance().printGbkText(longLine + "\nTOTAL 10.00", 24);

        assertEquals(VposPrinter.SUCCESS, result);
        // Each of these characters is two GBK bytes, so the first 16 fill 32 bytes and the
        // remaining 2 wrap onto their own line.
        assertEquals(Arrays.asList(longLine.substring(0, 16), longLine.substring(16), "TOTAL 10.00"),
                printer.getPrintedLines().subList(before, printer.getPrintedLines().size()));
    }

    @Test
    public void setsTheLineSpacingGiven() {
        assertEquals(VposPrinter.SUCCESS, VposPrinter.getInstance().printGbkText("line", 24));
        assertEquals(24, printer.getLineSpacing());
        assertEquals(VposPrinter.SUCCESS, VposPrinter.getInstance().printGbkText("line", 120));
        assertEquals(120, printer.getLineSpacing());
    }

    @Test
    public void answersNoPaper() {
        printer.setPaperLoaded(false);
        int before = printer.getPrintedLines().size();

        assertEquals(VposPrinter.NO_PAPER, VposPrinter.getInstance().printGbkText("receipt", null));
        assertTrue(printer.getPrintedLines().size() == before);
    }
}
