/*
 * Sends a whole menu tree to the device in one packet and reads back the chosen entry. The
 * constructor walks the tree depth first, recording each non-root menu with a path-like level and
 * indexing it by code. It then sets the count and serializes the items in that order. The
 * response's code can be looked up in the map from getMenuContext.
 */
package com.newland.me.menu;

import com.newland.me.command.type.BinaryType;
import com.newland.me.command.type.NumericType;
import com.newland.me.command.type.StringType;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.module.common.lcd.menu.Menu;
import com.newland.mtype.module.common.lcd.menu.MenuRoot;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.Component;
import com.newland.mtypex.protocol.DataResponse;
import com.newland.mtypex.protocol.Packet;
import com.newland.mtypex.protocol.UserResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@Packet(cmd = { -0x5F, 0xF }, response = MenuRequest.MenuResponse.class)
public class MenuRequest extends AbstractCommand {

	@Component(start = 0, type = NumericType.class, maxlen = 1, len = 1, desc = "超时时间")
	private int timeout;

	@Component(start = 1, type = NumericType.class, maxlen = 1, len = 1, desc = "菜单个数")
	private int menuNum;

	// 需要一定规则进行菜单的序列化
	@Component(start = 2, type = BinaryType.class, maxlen = 1024, desc = "菜单包")
	private byte[] menuPayload;

	// The order of this list is the write order, and its size becomes menuNum.
	private List<MenuItem> container = new ArrayList<MenuItem>();

	// Maps each recorded menu's code to its menu; a repeated code keeps only the later menu.
	private HashMap<String, Menu> menucontext = new HashMap<String, Menu>();

	private static final int HASNOCHILD = 0;
	private static final int HASCHILD = 1;

	static class MenuItem {
		// 级别
		private String level;
		private Menu menu;

		// 名字
		private String menuName;
		// 键码
		private String menuCode;

		// 是否有子节点
		private boolean hasChild;

		MenuItem(String level, Menu menu) {
			this.level = level;
			this.menu = menu;
			this.menuName = menu.getMenuName();
			this.menuCode = menu.getECode();
			this.hasChild = menu.isLeaf() ? false : true;
		}

		@Override
		public String toString() {
			return "menuref:[level:" + this.level + "," + "menu:" + this.menu
					+ "]";
		}
	}

	public MenuRequest(MenuRoot menuRoot, long timeout, TimeUnit timeunit) {

		this.collectMenus(new MenuItem(null, menuRoot));
		// toSeconds truncates, so 1500 milliseconds becomes 1 before the cast to int.
		this.timeout = (int) timeunit.toSeconds(timeout);
		this.menuNum = container.size();
		this.menuPayload = this.serialize();
	}

	// Pre-order walk that skips the root itself. Each child's level is its parent's level plus its
	// index, so first-level menus get "0" and "1", and the children of "1" get "10" and "11".
	private void collectMenus(MenuItem menuItem) {
		if (!menuItem.menu.isRoot()) {
			container.add(menuItem);
			menucontext.put(menuItem.menu.getECode(), menuItem.menu);
		}
		if (menuItem.hasChild) {
			List<Menu> rootMenu = menuItem.menu.getSubMenu();
			int i = 0;
			for (Menu m : rootMenu) {
				collectMenus(new MenuItem((menuItem.level == null ? ""
						: menuItem.level) + i, m));
				i++;
			}
		}
	}

	private byte[] serialize() {
		ByteArrayOutputStream bs = null;
		try {
			bs = new ByteArrayOutputStream();
			// Each item is written as its level left-padded to four digits and packed as BCD, a
			// has-child byte of 1 or 0, the GBK name length as BCD, the name bytes, and then the
			// code left-padded with '0' to five characters, so "12" becomes "00012".
			for (MenuItem item : this.container) {
				// write level
				bs.write(ISOUtils.str2bcd(ISOUtils.padleft(item.level, 4, '0'),
						true));
				// write has child
				bs.write(item.hasChild ? 1 : 0);
				// write menu len
				byte[] content = null;
				try {
					content = item.menuName.getBytes("GBK");
				} catch (UnsupportedEncodingException e) {
					throw new DeviceRTException(-100,
							"not support GBK?", e);
				}
				// Names longer than 20 GBK bytes, and codes longer than 5 characters, are refused
				// with code -105.
				if (content.length > 20) {
					throw new DeviceRTException(-105,
							"conotent length should be below to 20!"
									+ content.length);
				}
				bs.write(ISOUtils.intToBCD(content.length, 4, true));
				bs.write(content);
				// write menu encode
				if (item.menuCode.length() > 5) {
					throw new DeviceRTException(-105,
							"eCode length be below to 5!"
									+ item.menuCode.length());
				}
				bs.write(ISOUtils.padleft(item.menuCode, 5, '0').getBytes());
			}
			return bs.toByteArray();
		} catch (DeviceRTException e) {
			// Rethrown as is, so the specific -105 errors above are not wrapped again by the
			// generic handler below.
			throw e;
		} catch (Exception e) {
			throw new DeviceRTException(-105,
					"failed to serialze menu!", e);
		} finally {
			if (bs != null) {
				try {
					bs.close();
				} catch (IOException e) {
					// nothing to do
				}
			}
		}
	}

	public Map<String, Menu> getMenuContext() {
		// Returns a shallow copy, so callers can change the map without touching this request's
		// own map.
		return (Map<String, Menu>) menucontext.clone();
	}

	@DataResponse
	public static class MenuResponse extends UserResponse {

		private static final int KEY_CANCEL = 27;

		@Component(start = 0, type = NumericType.class, maxlen = 1, len = 1, desc = "返回按键")
		private int keycode;

		@Component(start = 1, type = StringType.class, maxlen = 5, len = 5, desc = "返回的处理码")
		private String eCode;

		public boolean isCancel() {
			return this.keycode == KEY_CANCEL;
		}

		public String getECode() {
			return this.eCode;
		}

	}
}
