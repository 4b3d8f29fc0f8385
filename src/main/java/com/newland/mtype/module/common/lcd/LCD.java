/*
 * Declares screen control: drawing text and Picture shapes, the cursor, colours, the backlight and
 * a modal menu. With FlushType.ON_FLUSH, drawing waits for flush().
 */
package com.newland.mtype.module.common.lcd;

import com.newland.mtype.Module;
import com.newland.mtype.module.common.lcd.menu.Menu;
import com.newland.mtype.module.common.lcd.menu.MenuRoot;

import java.util.concurrent.TimeUnit;

/** The device screen. */
public interface LCD extends Module {
    void clearScreen();

    void disableBackgroundLight();

    void enableBackgroundLight();

    void draw(Picture picture);

    void draw(String text);

    /** Shows the text for time seconds. */
    void drawWithinTime(String text, int time);

    void flush();

    Point getCursorPosition();

    void setCursorPosition(Point point);

    FontSize getFontSize();

    /**
     * Divide the screen width by FontSize.getWidth for characters per line; for example, 128 / 8 =
     * 16.
     */
    LCDClass getLCDClass();

    void setDisplayType(DispType type);

    /**
     * After ON_FLUSH, nothing drawn shows until flush() is called.
     */
    void setFlushType(FlushType type);

    void setMainScreenText(byte[] text);

    void setNormalWordsColor(Color color);

    void setReversalBackgroundColor(Color color);

    void setReversalWordsColor(Color color);

    /** The menu item the user chose, or null when cancelled. */
    Menu showMenu(MenuRoot root, long timeout, TimeUnit unit);
}
