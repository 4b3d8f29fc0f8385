/*
 * Converts payment amounts between decimal strings and the twelve-character zero-padded digit
 * strings built by formatAmount. calculateTotalWithTip adds a tip and then pads the sum through
 * formatAmount. sumAndFormat goes the other way, through formatCurrency, to a two-decimal string.
 * parseCents turns a digit string with two implied decimals back into a double. The formatting
 * helpers are static and keep no state, while the errors and logs lists belong to each instance
 * and only logErrors reads them.
 */
package unnamed;

import android.util.Log;

import com.pnsol.sdk.enums.ErrorCodeEnum;
import com.pnsol.sdk.exception.DeviceException;
import com.pnsol.sdk.exception.MiuraException;
import com.pnsol.sdk.interfaces.PaymentTransactionConstants;
import com.pnsol.sdk.miura.errorHandling.Errors;
import com.pnsol.sdk.miura.logging.LogEntry;

import java.util.IllegalFormatException;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * 
 *Amount Formatter  is  a utility class fo formatting payment amounts
 */
public class AmountFormatter implements PaymentTransactionConstants {
	private static final String LOG_TAG = AmountFormatter.class.getName();
	private List<Errors> errors;
	private List<LogEntry> logs;

	private List<Errors> getErrors() {
		return errors;
	}

	private void setErrors(List<Errors> errors) {
		this.errors = errors;
	}

	private List<LogEntry> getLogs() {
		return logs;
	}

	private void setLogs(List<LogEntry> logs) {
		this.logs = logs;
	}

	/**
	 * It Generates the Random number within the range 100000 to 999999
	 * 
	 * @return
	 */
	private static int generateRandomCode() {
		Random random = new Random();
		// nextInt(900000) yields 0 to 899999, so adding 100000 keeps the code at exactly six
		// digits; a new Random is built on every call.
		int randomCode = (100000 + random.nextInt(900000));
		return randomCode;
	}

	/**
	 * it writes every collected error to the debug log
	 */
	private void logErrors() {
		// errors is only assigned through setErrors, so calling this before that makes iterator()
		// throw a NullPointerException.
		Iterator<Errors> errorIterator = errors.iterator();
		while (errorIterator.hasNext()) {
			Errors error = errorIterator.next();
			Log.d(LOG_TAG, "Cause:" + error.getCause() + "Class:"
					+ error.getClass() + "Message:" + error.getError().getMessage());
		}
	}

	/**
	 * Adds the tip to the amount and returns the padded total.
	 */
	private static String calculateTotalWithTip(String amount, String seletctedTip) throws MiuraException {
		try {
			// The sum is rendered by String.valueOf and its point is then stripped, so "10.50" and
			// "2.25" give 12.75, then "1275", then "000000001275".
			return formatAmount(String.valueOf(Double.parseDouble(amount) + Double.parseDouble(seletctedTip)));
		} catch(NumberFormatException e){
			throw new MiuraException(LOG_TAG, "tipCalculation", ErrorCodeEnum.TIP_CALCULATION_NUMBER_FORMAT_EXCEPTION.toString());
		} catch (NullPointerException e) {
			throw new MiuraException(LOG_TAG, "tipCalculation", ErrorCodeEnum.TIP_CALCULATION_NULL_POINTER_EXCEPTION.toString());
		} 
	}

	/**
	 * Strips every non-alphanumeric character and left-pads the amount
	 * with zeros to 12 characters.
	 */
	public static String formatAmount(String amount) {
		String formattedAmount = null;
		try {
			// Removes the decimal point and any sign, so "12.50" becomes "1250" and is padded to
			// "000000001250"; a null amount is caught below and null is returned.
			amount = amount.replaceAll("[^a-zA-Z0-9]", "");
			// When the stripped amount is longer than 12 characters the count is negative,
			// createZeroString adds nothing, and the value is returned untruncated.
			formattedAmount = createZeroString(12
					- amount.length())
					+ amount;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return formattedAmount;
	}

	public static String sumAndFormat(String totalAmount, String cashBackAmount) {
		String formattedAmount = null;
		try {
			// Unparsable input is caught and yields null, but a null argument makes parseDouble
			// throw NullPointerException, which is not caught here.
			double total = Double.parseDouble(totalAmount)
					+ Double.parseDouble(cashBackAmount);
			formattedAmount = formatCurrency(total);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return formattedAmount;
	}

	private static String createZeroString(int nZero) {
		String zeroStr = new String("");
		for (int i = 0; i < nZero; i++)
			zeroStr += "0";
		return zeroStr;
	}

	private static String formatCurrency(double amount) {
		// The separator follows the default locale, so 120.5 gives "120.50" in an English locale
		// and "120,50" in a German one.
		try {
			// Create a format convert amount into two decimal places format
			return String.format(Locale.getDefault(), "%.02f", amount);
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (IllegalFormatException e) {
			e.printStackTrace();
		}

		// Reached only when formatting failed; this fallback has one decimal place instead of the
		// usual two.
		return "0.0";
	}

	private static double parseCents(String amount) throws DeviceException {
		double dPrice = 0;
		try {
			// Location of point plus 2 decimal places
			String p1 = amount.substring(0, amount.length() - 2);
			// For "1250" the split gives "12" and "50", so the result is 12.5, and "50" becomes
			// ".50", which parses to 0.5; input shorter than two characters makes substring throw
			// StringIndexOutOfBoundsException, which is not caught.
			String p2 = amount.substring(amount.length()-2);
			amount = p1 + "." + p2;
			dPrice = Double.parseDouble(amount);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			throw new DeviceException("Invalid amount." + amount);
		}
		return dPrice;
	}
}
