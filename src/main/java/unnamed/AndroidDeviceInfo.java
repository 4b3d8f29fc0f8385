/*
 * Reads device identity and environment values from Android system services, build constants and
 * the clock, turning missing values or lookup failures into a DeviceException that carries an
 * ErrorCodeEnum name. Instance methods rely on the Context given at construction to reach
 * TelephonyManager and the settings content resolver, while static methods need no context.
 * Private helpers check SIM readiness and root indicators; the root check tries a file path first,
 * then command launches in a fixed order, stopping at the first success.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.pnsol.sdk.enums.ErrorCodeEnum;
import com.pnsol.sdk.exception.DeviceException;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

final public class AndroidDeviceInfo {

	/**
	 * Set once by the constructor and used by every telephony and settings lookup.
	 */
	private Context context;

	public AndroidDeviceInfo(Context context) {
		this.context = context;
	}

	/**
	 * The reported id is returned as is and may be null; only a NullPointerException, such as from
	 * a missing telephony service, becomes a DeviceException.
	 */
	public String getImei() throws DeviceException {
		String deviceIdentification = null;
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			deviceIdentification = telephonyManager.getDeviceId();
		} catch(NullPointerException e) {
			throw new DeviceException(ErrorCodeEnum.ANDROID_DEVICE_IMEI_NO_NOT_FOUND.toString());
		}
		return deviceIdentification;
	}

	/**
	 * Same pattern as getImei: a null serial is passed through, and only a NullPointerException is
	 * converted.
	 */
	public String getSimSerial() throws DeviceException {
		String simSerialNo = null;
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			simSerialNo = telephonyManager.getSimSerialNumber();
		} catch(NullPointerException e) {
			throw new DeviceException(ErrorCodeEnum.ANDROID_DEVICE_SIM_NO_NOT_FOUND.toString());
		}
		return simSerialNo;
	}

	/**
	 * Throws for every SIM state that keeps the SIM from being used.
	 */
	private String checkSimState() throws DeviceException {
		String errorMessage = null;

		TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

		// States not listed, such as ready, fall out of the switch and the method returns null.
		int simState = telephonyManager.getSimState();
		switch (simState) {
			case TelephonyManager.SIM_STATE_UNKNOWN:
				throw new DeviceException(ErrorCodeEnum.ANDROID_DEVICE_SIM_STATE_UNKNOWN.toString());

			case TelephonyManager.SIM_STATE_ABSENT: 
				throw new DeviceException(ErrorCodeEnum.ANDROID_DEVICE_SIM_STATE_ABSENT.toString());

			case TelephonyManager.SIM_STATE_PIN_REQUIRED:
				throw new DeviceException(ErrorCodeEnum.ANDROID_DEVICE_SIM_STATE_PIN_REQUIRED.toString());

			case TelephonyManager.SIM_STATE_PUK_REQUIRED:
				throw new DeviceException(ErrorCodeEnum.ANDROID_DEVICE_SIM_STATE_PUK_REQUIRED.toString());

			case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
				throw new DeviceException(ErrorCodeEnum.ANDROID_DEVICE_SIM_STATE_NETWORK_LOCKED.toString());

		}
		return errorMessage;
	}

	public String getAndroidId() throws DeviceException {
		String androidId =  Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// A null result becomes an exception, so callers always receive a non-null id.
		if(androidId == null){
			throw new DeviceException(ErrorCodeEnum.ANDROID_DEVICE_ID_NOT_FOUND.toString());
		}
		return androidId;
	}

	public static String getOsVersion() throws DeviceException {
		String OSVersionNo = android.os.Build.VERSION.RELEASE.toString();
		if(OSVersionNo == null){
			throw new DeviceException(ErrorCodeEnum.ANDROID_DEVICE_OS_VERSION_NOT_FOUND.toString());
		}
		return OSVersionNo;
	}

	/**
	 * Looks up the Build.VERSION_CODES field whose value is the running SDK level.
	 */
	public static String getOsVersionName() throws DeviceException {
		String operatingSystemName = null;

		// Public static constants of VERSION_CODES, each holding an SDK level.
		Field[] fields = Build.VERSION_CODES.class.getFields();
		for (Field field : fields) {
			String fieldName = field.getName();
			// Stays -1 when the read fails, which cannot equal a running SDK level, so that field
			// is skipped.
			int offset = -1;
			try {
				// The fields are static, so the receiver object passed here is ignored.
				offset = field.getInt(new Object());
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (ExceptionInInitializerError e) {
				e.printStackTrace();
			}

			// There is no break, so if several constants share the running level, the last one in
			// array order wins; with SDK_INT 21, the field holding 21 is chosen.
			if (offset == Build.VERSION.SDK_INT) {
				operatingSystemName = fieldName;
			}
		}
		if(operatingSystemName == null){
			throw new DeviceException(ErrorCodeEnum.ANDROID_DEVICE_OS_NAME_NOT_FOUND.toString());
		}
		return operatingSystemName;
	}

	public static String getTimestamp() throws DeviceException {
		String timeStamp;
		try {
			// A new formatter per call avoids sharing a non-thread-safe SimpleDateFormat; the
			// output is 14 digits: day, month, four-digit year, then 24-hour hours, minutes and
			// seconds.
			SimpleDateFormat s = new SimpleDateFormat("ddMMyyyyHHmmss", Locale.ENGLISH);
			timeStamp = s.format(new Date());
		} catch(NullPointerException e) { 
			throw new DeviceException(ErrorCodeEnum.ANDROID_DEVICE_TIME_STAMP_EXCEPTION.toString());
		} catch (IllegalArgumentException e) {
			throw new DeviceException(ErrorCodeEnum.ANDROID_DEVICE_TIME_STAMP_EXCEPTION.toString());
		}
		return timeStamp;
	}

	private String getMobileNumber() throws DeviceException {
		String phoneNumber = null;
		TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		// The line number can be null when the SIM does not store it, which the check below turns
		// into an exception.
		phoneNumber = telephonyManager.getLine1Number();
		if(phoneNumber == null){
			throw new DeviceException(ErrorCodeEnum.ANDROID_DEVICE_MOBILE_NO_NOT_FOUND.toString());
		}
		return phoneNumber;
	}

	private static boolean isDeviceRooted() {
		// Preset to true so that finding the file returns true at once; any exception from the
		// file check is ignored and the command checks run instead.
		boolean rootStatus = true;
		try {
			File file = new File("/system/app/Superuser.apk");
			if (file.exists()) {
				return rootStatus;
			}
		} catch (Exception e) {
		}
		// Short-circuit evaluation tries each path only if the earlier ones failed to launch.
		return rootStatus = canExecuteCommand("/system/xbin/which su") ||
				canExecuteCommand("/system/bin/which su") ||
				canExecuteCommand("which su");
	}

	private static boolean canExecuteCommand(String command) {
		boolean executedSuccesfully;
		try {
			// Success means only that the process started without an exception; its output and
			// exit code are not read.
			Runtime.getRuntime().exec(command);
			executedSuccesfully = true;
		} catch (Exception e) {
			executedSuccesfully = false;
		}
		return executedSuccesfully;
	}
}
