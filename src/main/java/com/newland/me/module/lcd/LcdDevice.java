/*
 * Implements the LCD module by turning each display call into a device command object and passing
 * it to the inherited execute, keeping no state of its own between calls. Setters and drawing calls
 * discard the response. The getters and showMenu cast the returned response to that command's
 * Response type and read one value from it. Pictures are dispatched by runtime type, and the three
 * colour setters share one command, told apart by a target byte. A chosen menu item is mapped back
 * through the menu tree carried by the request.
 */
package com.newland.me.module.lcd;

import com.newland.me.command.lcd.ClearScreen;
import com.newland.me.command.lcd.DrawBitmap;
import com.newland.me.command.lcd.DrawLine;
import com.newland.me.command.lcd.DrawRectangle;
import com.newland.me.command.lcd.DrawText;
import com.newland.me.command.lcd.DrawTextWithinTime;
import com.newland.me.command.lcd.FlushScreen;
import com.newland.me.command.lcd.GetCursorPosition;
import com.newland.me.command.lcd.GetFontSize;
import com.newland.me.command.lcd.GetLcdClass;
import com.newland.me.menu.MenuRequest;
import com.newland.me.command.lcd.SetBackgroundLight;
import com.newland.me.command.lcd.SetColor;
import com.newland.me.command.lcd.SetCursorPosition;
import com.newland.me.command.lcd.SetDisplayType;
import com.newland.me.command.lcd.SetFlushType;
import com.newland.me.command.lcd.SetMainScreenText;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.lcd.Color;
import com.newland.mtype.module.common.lcd.DispType;
import com.newland.mtype.module.common.lcd.FlushType;
import com.newland.mtype.module.common.lcd.FontSize;
import com.newland.mtype.module.common.lcd.LCD;
import com.newland.mtype.module.common.lcd.LCDClass;
import com.newland.mtype.module.common.lcd.PicBitmap;
import com.newland.mtype.module.common.lcd.PicLine;
import com.newland.mtype.module.common.lcd.PicRectangle;
import com.newland.mtype.module.common.lcd.Picture;
import com.newland.mtype.module.common.lcd.Point;
import com.newland.mtype.module.common.lcd.menu.Menu;
import com.newland.mtype.module.common.lcd.menu.MenuRoot;
import com.newland.mtypex.AbstractModule;
import com.newland.mtypex.ModuleOwner;

import java.util.concurrent.TimeUnit;

public class LcdDevice extends AbstractModule implements LCD {

    /**
     * The context is handed straight to AbstractModule, which supplies execute; this class adds no
     * fields.
     */
    public LcdDevice(ModuleOwner context) {
        super(context);
    }


    @Override
    public void clearScreen() {
        execute(new ClearScreen());
    }

    @Override
    public void disableBackgroundLight() {
        execute(new SetBackgroundLight(false));
    }

    @Override
    public void draw(Picture picture) {
        // Only bitmaps, lines and rectangles are sent. A null picture or any other Picture subtype
        // fails every instanceof test, so the call returns quietly and nothing reaches the device.
        if (picture instanceof PicBitmap)
            execute(new DrawBitmap((PicBitmap) picture));
        else if (picture instanceof PicLine)
            execute(new DrawLine((PicLine) picture));
        else if (picture instanceof PicRectangle)
            execute(new DrawRectangle((PicRectangle) picture));
    }

    @Override
    public void draw(String text) {
        execute(new DrawText(text));

    }

    @Override
    public void drawWithinTime(String text, int time) {
        execute(new DrawTextWithinTime(text, time));
    }

    @Override
    public void enableBackgroundLight() {
        execute(new SetBackgroundLight(true));

    }

    @Override
    public void flush() {
        execute(new FlushScreen());

    }

    @Override
    public Point getCursorPosition() {
        // execute returns a generic response, and the cast assumes the device answered with this
        // command's Response type; any other type raises ClassCastException.
        return ((GetCursorPosition.Response) execute(new GetCursorPosition())).getPosition();
    }

    @Override
    public String getExModuleType() {
        // Always null, because this module reports only its standard type.
        return null;
    }

    @Override
    public FontSize getFontSize() {
        return ((GetFontSize.Response) execute(new GetFontSize())).getFontSize();
    }

    @Override
    public LCDClass getLCDClass() {
        return ((GetLcdClass.Response) execute(new GetLcdClass())).getLcdClass();
    }

    @Override
    public ModuleType getStandardModuleType() {
        return ModuleType.COMMON_LCD;
    }

    @Override
    public boolean isStandardModule() {
        return true;
    }

    @Override
    public void setCursorPosition(Point point) {
        execute(new SetCursorPosition(point));

    }

    @Override
    public void setDisplayType(DispType type) {
        execute(new SetDisplayType(type));

    }

    @Override
    public void setFlushType(FlushType type) {
        execute(new SetFlushType(type));

    }

    @Override
    public void setMainScreenText(byte[] text) {
        execute(new SetMainScreenText(text));

    }

    @Override
    public void setNormalWordsColor(Color color) {
        // SetColor carries the colour plus a target byte. This class uses 0 for normal words, 1
        // for reversal words and 2 for reversal background, so keep the three setters in step if a
        // target is added.
        execute(new SetColor(color, (byte) 0));

    }

    @Override
    public void setReversalBackgroundColor(Color color) {
        execute(new SetColor(color, (byte) 2));

    }

    @Override
    public void setReversalWordsColor(Color color) {
        execute(new SetColor(color, (byte) 1));

    }

    @Override
    public Menu showMenu(MenuRoot root, long timeout, TimeUnit unit) {
        // The request is kept in a local because the chosen item is resolved through its menu
        // context after the call returns.
        MenuRequest mi = new MenuRequest(root, timeout, unit);
        MenuRequest.MenuResponse ai = (MenuRequest.MenuResponse) (execute(mi));
        // A cancelled menu yields null. Otherwise the response's code is used as the key into the
        // request's menu context, and the entry found is cast to Menu.
        return ai.isCancel() ? null : (Menu) mi.getMenuContext().get(ai.getECode());
    }

}
