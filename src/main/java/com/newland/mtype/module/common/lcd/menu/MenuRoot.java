package com.newland.mtype.module.common.lcd.menu;

import java.util.List;

/** The top of a menu tree; it is not shown itself, only its sub-items are. */
public class MenuRoot extends Menu {
    public MenuRoot(List<Menu> subMenu) {
        super("", "", subMenu);
    }

    @Override
    public boolean isRoot() {
        return true;
    }
}
