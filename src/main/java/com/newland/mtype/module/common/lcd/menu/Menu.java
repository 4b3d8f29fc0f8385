package com.newland.mtype.module.common.lcd.menu;

import java.util.Collections;
import java.util.List;

/** A menu item: its name, the code the device returns when it is chosen, and its sub-items. */
public class Menu {
    private final String menuName;
    private final String eCode;
    private final List<Menu> subMenu;

    public Menu(String menuName, String eCode, List<Menu> subMenu) {
        this.menuName = menuName;
        this.eCode = eCode;
        this.subMenu = subMenu == null ? Collections.<Menu>emptyList() : subMenu;
    }

    public String getMenuName() {
        return menuName;
    }

    public String getECode() {
        return eCode;
    }

    public List<Menu> getSubMenu() {
        return subMenu;
    }

    public boolean isLeaf() {
        return subMenu.isEmpty();
    }

    public boolean isRoot() {
        return false;
    }
}
