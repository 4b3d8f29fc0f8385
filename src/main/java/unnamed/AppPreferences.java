package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.pnsol.sdk.exception.DeviceException;

/**
 * utility class to store/get data from Shared Preference
 *
 */
public final class AppPreferences {

	public static final String USER_LIST_KEY = "userList";
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;
	public static final String PREFS_NAME_KEY = "mpay";

	public static final String CURRENT_USER_LOGIN_ID_KEY = "currentUserLoginId";
	public static final String TOKEN_KEY = "token";
	public static final String TIP_FLAG_KEY = "tipFlag";

	/** The Constant TERMINAL_ID_KEY. */
	public static final String TERMINAL_ID_KEY = "terminalId";

	/** The Constant PIN_ID_KEY. */
	public static final String PIN_ID_KEY = "pinId";

	/** The Constant ITEM_POSITION_KEY. */
	public static final String ITEM_POSITION_KEY = "itemPosition";

	/** The Constant CARD_READER_POSITION_KEY. */
	public static final String CARD_READER_POSITION_KEY = "cardReaderPosition";

	/** The Constant PRINTER_POSITION_KEY. */
	public static final String PRINTER_POSITION_KEY = "printerPosition";

	/** The Constant SCREEN_LOCK_POSITION_KEY. */
	public static final String SCREEN_LOCK_POSITION_KEY = "screenLockPosition";

	/** The Constant SCREEN_LOCK_TIME_KEY. */
	public static final String SCREEN_LOCK_TIME_KEY = "screenLockTime";
	
	
	public static final String ORDER_ID_KEY = "orderId";

	/** The Constant BLUETOOTH_ADDRESS_KEY. */
	public static final String BLUETOOTH_ADDRESS_KEY = "bluetoothAddress";
	
	/** The Constant IS_ADMIN_KEY. */
	public static final String IS_ADMIN_KEY = "isAdmin";
	/** The Constant BLUETOOTH_PRINTER_ADDRESS_KEY. */
	public static final String BLUETOOTH_PRINTER_ADDRESS_KEY = "bluetoothPrinterAddress";

	public static final String SHA512_ERROR_MESSAGE = "SHA512 Algorithm not found";

	/** The Constant LANGUAGE_KEY. */
	public static final String LANGUAGE_KEY = "language";

	/** The Constant COUNTRY_KEY. */
	public static final String COUNTRY_KEY = "country";

	/** The Constant TRANSACTION_TYPE_KEY. */
	public static final String TRANSACTION_TYPE_KEY = "transactionType";

	/** The Constant PAYMENT_TYPE_KEY. */
	public static final String PAYMENT_TYPE_KEY = "paymentType";

	/** The Constant CUSTOMER_MOBILE_NO_KEY. */
	public static final String CUSTOMER_MOBILE_NO_KEY = "customerMobileNo";

	/** The Constant CUSTOMER_EMAIL_ID_KEY. */
	public static final String CUSTOMER_EMAIL_ID_KEY = "customerEmailId";

	/** The Constant MERCHANT_ID_KEY. */
	public static final String MERCHANT_ID_KEY = "merchantId";

	/** The Constant MERCHANT_NAME_KEY. */
	public static final String MERCHANT_NAME_KEY = "merchantName";

	/** The Constant PROFILE_BG_IMAGE_KEY. */
	public static final String PROFILE_BG_IMAGE_KEY = "profileBGImage";

	/** The Constant PROFILE_IMAGE_KEY. */
	public static final String PROFILE_IMAGE_KEY = "profileImage";

	/**
	 * Instantiates a new app preferences.
	 * 
	 * @param context
	 *            the context
	 */

	public AppPreferences(Context context) {
		prefs = context.getSharedPreferences(PREFS_NAME_KEY,
				Context.MODE_APPEND);
		editor = prefs.edit();
	}

	private void setOrderId(long orderId) {
		editor.putLong(ORDER_ID_KEY, orderId);
	}

	/**
	 * Gets transaction OrderId
	 */

	private long getOrderId() {
		long orderId = prefs.getLong(ORDER_ID_KEY, 0);
		return orderId;
	}

	/**
	 * Gets the pin id.
	 * 
	 * @return the pin id
	 */
	private String getPinId() {

		return prefs.getString(PIN_ID_KEY, null);
	}

	/**
	 * Sets the item position.
	 * 
	 * @param position
	 *            the new item position
	 */
	private void setItemPosition(int position) {
		editor.putInt(ITEM_POSITION_KEY, position);
	}

	/**
	 * Gets the item position.
	 * 
	 * @return the item position
	 */
	private int getItemPosition() {

		return prefs.getInt(ITEM_POSITION_KEY, 0);
	}

	/**
	 * Sets the card reader position.
	 * 
	 * @param position
	 *            the new card reader position
	 */
	private void setCardReaderPosition(int position) {

		editor.putInt(CARD_READER_POSITION_KEY, position);
	}

	/**
	 * Gets the card reader position.
	 * 
	 * @return the card reader position
	 */
	private int getCardReaderPosition() {

		return prefs.getInt(CARD_READER_POSITION_KEY, 0);
	}

	/**
	 * Sets the printer position.
	 * 
	 * @param position
	 *            the new printer position
	 */
	private void setPrinterPosition(int position) {
		editor.putInt(PRINTER_POSITION_KEY, position);
	}

	/**
	 * Gets the printer position.
	 * 
	 * @return the printer position
	 */
	private int getPrinterPosition() {

		return prefs.getInt(PRINTER_POSITION_KEY, 0);
	}

	/**
	 * Sets the screen lock time.
	 * 
	 * @param time
	 *            the new screen lock time
	 */
	private void setScreenLockTime(long time) {
		editor.putLong(SCREEN_LOCK_TIME_KEY, time);
	}

	/**
	 * Gets the screen lock time.
	 * 
	 * @return the screen lock time
	 */
	private long getScreenLockTime() {
		return prefs.getLong(SCREEN_LOCK_TIME_KEY, 60 * 1000);

	}

	/**
	 * Sets the screen lock position.
	 * 
	 * @param position
	 *            the new screen lock position
	 */
	private void setScreenLockPosition(int position) {
		editor.putInt(SCREEN_LOCK_POSITION_KEY, position);
	}

	/**
	 * Gets the screen lock position.
	 * 
	 * @return the screen lock position
	 */
	private int getScreenLockPosition() {
		return prefs.getInt(SCREEN_LOCK_POSITION_KEY, 0);
	}

	/**
	 * Sets the pin id.
	 * 
	 * @param appPin
	 *            the new pin id
	 * 
	 * @return true, if successful
	 * @throws DeviceException
	 *             the reader exception
	 */
	private boolean setPinId(String appPin) throws DeviceException {
		String pinEncrypted =  HashUtil.sha512Hex(appPin);
		editor.putString(PIN_ID_KEY, pinEncrypted);
		return true;

	}

	/**
	 * Checks if is tip flag.
	 * 
	 * @return true, if is tip flag
	 */
	public final boolean isTipFlag() {
		return prefs.getBoolean(TIP_FLAG_KEY, false);
	}

	/**
	 * Sets the tip flag.
	 * 
	 * @param tipflag
	 *            the new tip flag
	 */
	public final void setTipFlag(boolean tipflag) {
		editor.putBoolean(TIP_FLAG_KEY, tipflag);
	}

	/**
	 * Gets the bluetooth address.
	 * 
	 * @return the bluetooth address
	 */
	private String getBluetoothAddress() {
		return prefs.getString(BLUETOOTH_ADDRESS_KEY, null);
	}

	/**
	 * Sets the bluetooth address.
	 * 
	 * @param address
	 *            the new bluetooth address
	 * 
	 * @return true, if successful
	 */
	private boolean setBluetoothAddress(String address) {
		editor.putString(BLUETOOTH_ADDRESS_KEY, address);
		return true;
	}

	/**
	 * Gets the bluetooth printer address.
	 * 
	 * @return the bluetooth printer address
	 */
	private String getBluetoothPrinterAddress() {
		return prefs.getString(BLUETOOTH_PRINTER_ADDRESS_KEY, null);
	}

	/**
	 * Sets the bluetooth printer address.
	 * 
	 * @param address
	 *            the new bluetooth printer address
	 * 
	 * @return true, if successful
	 */
	private boolean setBluetoothPrinterAddress(String address) {
		editor.putString(BLUETOOTH_PRINTER_ADDRESS_KEY, address);
		return true;
	}

	/**
	 * Sets the terminal id.
	 * 
	 * @param terminalId
	 *            the new terminal id
	 * 
	 * @return true, if successful
	 */
	private boolean setTerminalId(String terminalId) {
		editor.putString(TERMINAL_ID_KEY, terminalId);
		return true;
	}

	/**
	 * Gets the terminal id.
	 * 
	 * @return the terminal id
	 */
	private String getTerminalId() {
		return prefs.getString(TERMINAL_ID_KEY, null);
	}

	/**
	 * This method to set Current user loggedIn Id
	 * 
	 * @param id
	 *            the current user login id
	 * 
	 * @return true, if successful
	 */
	public final boolean setCurrentUserLoginId(String id) {
		editor.putString(CURRENT_USER_LOGIN_ID_KEY, id);
		return true;
	}

	/**
	 * This method to get Current user loggedIn Id
	 * 
	 * @return the current user login id
	 */
	public final String getCurrentUserLoginId() {
		return prefs.getString(CURRENT_USER_LOGIN_ID_KEY, null);
	}

	/**
	 * This method set language and country
	 * 
	 * @return void
	 */
	private void setLocale(String language, String country) {
		editor.putString(LANGUAGE_KEY, language);
		editor.putString(COUNTRY_KEY, country);
	}

	/**
	 * This method return language
	 * 
	 * @return string
	 */
	private String getLanguage() {
		return prefs.getString(LANGUAGE_KEY, "en");
	}

	/**
	 * This method return country
	 * 
	 * @return string
	 */
	private String getCountry() {
		return prefs.getString(COUNTRY_KEY, "IN");
	}

	/**
	 * This method set TransactionType
	 * 
	 * @return void
	 */
	private void setTransactionType(String transactionType) {
		editor.putString(TRANSACTION_TYPE_KEY, transactionType);
	}

	/**
	 * This method return transactionType
	 * 
	 * @return string
	 */
	private String getTransactionType() {
		return prefs.getString(TRANSACTION_TYPE_KEY, "SALE");
	}

	/**
	 * This method set paymentType
	 * 
	 * @return void
	 */
	private void setPaymentType(String paymentType) {
		editor.putString(PAYMENT_TYPE_KEY, paymentType);
	}

	/**
	 * This method return paymentType
	 * 
	 * @return string
	 */
	private String getPaymentType() {
		return prefs.getString(PAYMENT_TYPE_KEY, null);
	}

	private void setCustomerMobileNo(String customerMobileNo) {
		editor.putString(CUSTOMER_MOBILE_NO_KEY, customerMobileNo);
	}

	private String getCustomerMobileNo() {
		return prefs.getString(CUSTOMER_MOBILE_NO_KEY, null);
	}

	private void setCustomerEmailId(String customerEmailId) {
		editor.putString(CUSTOMER_EMAIL_ID_KEY, customerEmailId);
	}

	private String getCustomerEmailId() {
		return prefs.getString(CUSTOMER_EMAIL_ID_KEY, null);
	}

	public final void setStringValue(String key, String value) {
		editor.putString(key, value);
	}
	
	public final String loadString(String key){
		return prefs.getString(key, null);
	}

	// set Merchant Id
	public final void setMerchantId(String value) {
		editor.putString(MERCHANT_ID_KEY, value);
	}

	// get Merchant Id
	public final String getMerchantId() {
		return prefs.getString(MERCHANT_ID_KEY, null);
	}

	public final void setMerchantName(String value) {
		editor.putString(MERCHANT_NAME_KEY, value);
	}

	private String getMerchantName() {
		return prefs.getString(MERCHANT_NAME_KEY, null);
	}
	
	public final void setLongValue(String key, long value) {
		editor.putLong(key, value);
	}
	
	public final long loadLong(String key){
		return prefs.getLong(key, 0);
	}

	private void setProfileBgImage(String path) {
		editor.putString(PROFILE_BG_IMAGE_KEY, path);
	}

	private String getProfileBgImage() {
		return prefs.getString(PROFILE_BG_IMAGE_KEY, null);
	}

	private void setProfileImage(String path) {
		editor.putString(PROFILE_IMAGE_KEY, path);
	}

	private String getProfileImage() {
		return prefs.getString(PROFILE_IMAGE_KEY, null);
	}

	private void setUserList(String value) {
		editor.putString(USER_LIST_KEY, value);
	}

	private String getUserList() {
		return prefs.getString(USER_LIST_KEY, null);
	}

	public final boolean commit() {
		return editor.commit();
	}

	private void saveChanges() {
		editor.apply();
		editor.commit();
	}
	
	private void removeKey(String key) {
		editor.remove(key);
	}

	private  void setBoolean(String key, boolean isBlocked){
		editor.putBoolean(key, isBlocked);
	}

	private  boolean getBoolean(String key) {
		return prefs.getBoolean(key, false);
	}
	
	private void setInt(String key, int count) {
		editor.putInt(key, count);
	}

	private int getInt(String key) {
		return prefs.getInt(key, 0);
	}
	
}
