/*
 * An ME3x card reader on one connection: builds its modules once, all sending over that
 * connection, and hands them out by module type (standard modules) or name (extension modules).
 * Device information comes from the security module; the clock and battery have commands of their
 * own.
 */
package com.newland.me;

import com.newland.me.command.device.GetBatteryInfo;
import com.newland.me.command.device.SetDeviceDate;
import com.newland.me.fuiou.external.FuiouME31ExternalModule;
import com.newland.me.me11.external.ME11ExternalModule;
import com.newland.me.module.cardreader.CardReaderModule;
import com.newland.me.module.emv.CommonEmvModule;
import com.newland.me.module.emv.QpbocModuleImpl;
import com.newland.me.module.emv.StandardEmvModule;
import com.newland.me.module.keyboard.KeyBoardModule;
import com.newland.me.module.lcd.LcdDevice;
import com.newland.me.module.pin.PinInputDevice;
import com.newland.me.module.printer.PrinterModule;
import com.newland.me.module.security.SecurityModuleImpl;
import com.newland.me.module.storage.StorageModule;
import com.newland.me.module.swiper.SwiperModule;
import com.newland.mtype.BatteryInfo;
import com.newland.mtype.Device;
import com.newland.mtype.DeviceInfo;
import com.newland.mtype.Module;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.security.SecurityModule;
import com.newland.mtypex.AbstractDeviceModule;
import com.newland.mtypex.DeviceConnection;
import com.newland.mtypex.ModuleOwner;
import com.newland.mtypex.frame.FrameRequest;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public class ME3xDevice implements Device, ModuleOwner {
	/**
	 * Keys of exModules, for callers of getExModule.
	 */
	public static final String ME11_EXTERNAL = "ME11_EXTERNAL";
	public static final String FUIOU_ME31_EXTERNAL = "FUIOU_ME31_EXTERNAL";

	private final DeviceConnection connection;
	/**
	 * One module per standard type, filled once in the constructor and only read afterwards.
	 */
	private final Map<ModuleType, Module> standardModules = new EnumMap<ModuleType, Module>(ModuleType.class);
	private final Map<String, Module> exModules = new HashMap<String, Module>();
	private final Commands commands;
	/**
	 * Volatile so a value set on one thread is seen by readers on another; the device itself never
	 * reads it.
	 */
	private volatile Object bundle;

	public ME3xDevice(DeviceConnection connection) {
		this.connection = connection;
		this.commands = new Commands(connection);
		// Some modules take the device as their owner and others only the connection, but all of
		// them send over this same connection.
		Module[] modules = { new CardReaderModule(this), new CommonEmvModule(this), new StandardEmvModule(this),
				new QpbocModuleImpl(this), new PinInputDevice(this), new LcdDevice(this), new KeyBoardModule(connection),
				new PrinterModule(connection), new StorageModule(connection), new SecurityModuleImpl(connection),
				new SwiperModule(this) };
		// Each module is keyed by the type it reports, so two modules that report the same type
		// would leave only the later one.
		for (Module module : modules) {
			standardModules.put(module.getStandardModuleType(), module);
		}
		exModules.put(ME11_EXTERNAL, new ME11ExternalModule(this));
		exModules.put(FUIOU_ME31_EXTERNAL, new FuiouME31ExternalModule(this));
	}

	@Override
	public Module getStandardModule(ModuleType type) {
		// Returns null for a type no module reports.
		return standardModules.get(type);
	}

	@Override
	public Module getExModule(String type) {
		return exModules.get(type);
	}

	@Override
	public boolean isAlive() {
		// The device stays alive until its connection closes, and DeviceManager.connect reuses it
		// while it is alive.
		return !connection.isClosed();
	}

	@Override
	public DeviceInfo getDeviceInfo() {
		// Depends on the module stored under COMMON_SECURITY implementing SecurityModule.
		return ((SecurityModule) getStandardModule(ModuleType.COMMON_SECURITY)).getDeviceInfo();
	}

	@Override
	public BatteryInfo getBatteryInfo() {
		GetBatteryInfo.Response rsp = commands.send(new GetBatteryInfo());
		// A null reply gives null rather than empty battery info.
		return rsp == null ? null : rsp.getBatteryInfo();
	}

	@Override
	public void setBundle(Object bundle) {
		this.bundle = bundle;
	}

	@Override
	public Object getBundle() {
		return bundle;
	}

	@Override
	public void setDeviceDate(Date date) {
		// The reply is dropped, so a caller cannot learn from this method whether the clock was
		// set.
		commands.send(new SetDeviceDate(date));
	}

	@Override
	public Device getDevice() {
		// As its own ModuleOwner, the device returns itself.
		return this;
	}

	@Override
	public DeviceConnection getConnection() {
		return connection;
	}

	/**
	 * Package-private, so only DeviceManager.disconnect closes the device, after it has cleared
	 * its own reference.
	 */
	void close() {
		connection.close();
	}

	/** Sends the device's own commands, with the modules' reply checks. */
	private static final class Commands extends AbstractDeviceModule {
		Commands(DeviceConnection connection) {
			super(connection);
		}

		<T> T send(FrameRequest request) {
			// T is inferred from the caller's assignment, so the cast to the reply type is
			// unchecked.
			return execute(request);
		}
	}
}
