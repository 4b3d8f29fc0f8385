/*
 * Builds and immediately sends JSON POST requests for login, transactions and several other value
 * objects. Each builder makes a new HttpRequestSender, sets the JSON Content-Type header,
 * serializes its value object with JsonUtils, wraps the result in one entity and calls post. The
 * returned sender already holds the status code and response body, so callers read results from it
 * and do not send it again, since its client has been shut down. When serialization gives null
 * nothing is sent: most builders then return the unsent sender with status 0, while the login
 * builder returns null.
 */
package unnamed;

import static unnamed.HttpRequestSender.CONTENT_TYPE_HEADER;
import static unnamed.HttpRequestSender.JSON_CONTENT_TYPE;

import android.content.Context;

import com.pnsol.sdk.exception.ServiceCallException;
import com.pnsol.sdk.interfaces.PaymentTransactionConstants;
import com.pnsol.sdk.miura.request.HostRequest;
import com.pnsol.sdk.vo.AcquirerEmiDetailsVO;
import com.pnsol.sdk.vo.BaseVO;
import com.pnsol.sdk.vo.CFGFilesVO;
import com.pnsol.sdk.vo.CustomerDetailsVO;
import com.pnsol.sdk.vo.FileRequestVO;
import com.pnsol.sdk.vo.LoginRequestVO;
import com.pnsol.sdk.vo.NotificationVO;
import com.pnsol.sdk.vo.RKI_Checkvo;
import com.pnsol.sdk.vo.RkiVO;
import com.pnsol.sdk.vo.SwipePinAndSchemeVO;
import com.pnsol.sdk.vo.TransactionVO;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;

/**
 * 
 * RequestServiceFactory builds the HttpRequestSender(HttpClient) objects based on VO
 * and URL parameters 
 *
 */
public final class RequestServiceFactory implements PaymentTransactionConstants {

	/**
	 * Wraps the JSON in a StringEntity rather than raw bytes. Its UnsupportedEncodingException,
	 * and any other exception including a ServiceCallException from post, is printed and rethrown
	 * as a new ServiceCallException built from the original's message.
	 */
	public static HttpRequestSender buildLoginService(final String url, final LoginRequestVO requestVO) throws ServiceCallException {

		HttpRequestSender requestSender = null;
		try {
			requestSender = new HttpRequestSender(url);

			// Add request header
			requestSender.addHeader(CONTENT_TYPE_HEADER, JSON_CONTENT_TYPE);

			// convert object to json
			String jsonDataRequest = JsonUtils.toJson(requestVO);

			if (null != jsonDataRequest) {
				ArrayList<HttpEntity> nameValuePairs = new ArrayList<HttpEntity>();
				StringEntity entity = new StringEntity(jsonDataRequest);
				nameValuePairs.add(entity);
				requestSender.post(nameValuePairs);
			} else {
				// Returning null rather than an unsent sender is how this builder reports that the
				// value object produced no JSON.
				requestSender = null;
			}
		} catch (final UnsupportedEncodingException uee) {
			uee.printStackTrace();
			throw new ServiceCallException(uee.getMessage());
		} catch (final Exception e) {
			e.printStackTrace();
			throw new ServiceCallException(e.getMessage());
		}
		return requestSender;
	}

	/**
	 * Unlike the login builder, exceptions from post propagate unchanged to the caller.
	 */
	public static HttpRequestSender buildBaseService(final String url, final BaseVO baseVO) throws ServiceCallException {

		HttpRequestSender requestSender = new HttpRequestSender(url);

		// Add request header
		requestSender.addHeader(CONTENT_TYPE_HEADER, JSON_CONTENT_TYPE);

		// convert object to json
		byte[] byteDataRequest = JsonUtils.toJsonBytes(baseVO);

		if (null != byteDataRequest) {
			ArrayList<HttpEntity> nameValuePairs = new ArrayList<HttpEntity>();
			nameValuePairs.add(new ByteArrayEntity(byteDataRequest));
			requestSender.post(nameValuePairs);
		}
		return requestSender;
	}

	public static HttpRequestSender buildCustomerTransactionService(Context activity, final HostRequest hostVO, final String url,
			final String transactionType, final CustomerDetailsVO customerDetailsVO, final String merchantRefNo) throws ServiceCallException {

		// The user id, session token and merchant id are read from app preferences and copied onto
		// the outgoing transaction.
		AppPreferences appPreferences = new AppPreferences(activity);
		TransactionVO transationVO = new TransactionVO();
		transationVO.setUserId(appPreferences.loadLong(appPreferences.getCurrentUserLoginId()));
		// The token key is the loaded user id followed by "token"; a user id of 42 gives the key
		// "42token".
		transationVO.setToken(appPreferences.loadString(appPreferences.loadLong(appPreferences.getCurrentUserLoginId()) + "token"));
		transationVO.setMerchantId(appPreferences.getMerchantId());

		// Mutates the caller's HostRequest, so an object passed again already carries "false".
		if (hostVO.getIsFallbackTransaction() == null) {
			hostVO.setIsFallbackTransaction("false");
		}

		transationVO.setPaymentType(transactionType);

		transationVO.setCustomerDetails(customerDetailsVO);
		transationVO.setHostRequest(hostVO);
		transationVO.setMerchantRefInvoiceNo(merchantRefNo);

		HttpRequestSender requestSender = new HttpRequestSender(url);

		// Add request header
		requestSender.addHeader(CONTENT_TYPE_HEADER, JSON_CONTENT_TYPE);

		// convert object to json
		byte[] byteDataRequest = JsonUtils.toJsonBytes(transationVO);

		if (null != byteDataRequest) {
			ArrayList<HttpEntity> nameValuePairs = new ArrayList<HttpEntity>();
			nameValuePairs.add(new ByteArrayEntity(byteDataRequest));
			requestSender.post(nameValuePairs);
		}
		return requestSender;
	}

	/**
	 * Same preparation as buildCustomerTransactionService, but the body holds two objects, the
	 * transaction and acquirerEmiDetailsVO, serialized together as one list.
	 */
	public static HttpRequestSender buildEmiTransactionService(Context activity, final HostRequest hostVO, final String url,
			final String transactionType, final CustomerDetailsVO customerDetailsVO, final String merchantRefNo, AcquirerEmiDetailsVO acquirerEmiDetailsVO) throws ServiceCallException {

		TransactionVO transationVO = new TransactionVO();
		AppPreferences appPreferences = new AppPreferences(activity);
		transationVO.setUserId(appPreferences.loadLong(appPreferences.getCurrentUserLoginId()));
		transationVO.setToken(appPreferences.loadString(appPreferences.loadLong(appPreferences.getCurrentUserLoginId()) + "token"));
		transationVO.setMerchantId(appPreferences.getMerchantId());

		if (hostVO.getIsFallbackTransaction() == null) {
			hostVO.setIsFallbackTransaction("false");
		}
		transationVO.setPaymentType(transactionType);
		transationVO.setCustomerDetails(customerDetailsVO);
		transationVO.setHostRequest(hostVO);
		transationVO.setMerchantRefInvoiceNo(merchantRefNo);

		HttpRequestSender requestSender = new HttpRequestSender(url);

		// Add request header
		requestSender.addHeader(CONTENT_TYPE_HEADER, JSON_CONTENT_TYPE);

		// convert object to json
		ArrayList<Object> objarr = new ArrayList<Object>();
		// The list keeps insertion order, so the transaction object is serialized before
		// acquirerEmiDetailsVO.
		objarr.add(transationVO);
		objarr.add(acquirerEmiDetailsVO);
		byte[] byteDataRequest = JsonUtils.toJsonBytes(objarr);

		if (null != byteDataRequest) {
			ArrayList<HttpEntity> nameValuePairs = new ArrayList<HttpEntity>();
			nameValuePairs.add(new ByteArrayEntity(byteDataRequest));
			requestSender.post(nameValuePairs);
		}
		return requestSender;
	}
	
	/**
	 * Build a service with TransactionVO object.
	 */
	public static HttpRequestSender buildTransactionServiceForVo(TransactionVO transactionVO, final String url) throws ServiceCallException {

		// Posts the given TransactionVO as-is, without filling user, token or merchant fields from
		// preferences as the two builders above do.
		HttpRequestSender requestSender = new HttpRequestSender(url);
		// Add request header
		requestSender.addHeader(CONTENT_TYPE_HEADER, JSON_CONTENT_TYPE);
		// convert object to json
		byte[] byteDataRequest = JsonUtils.toJsonBytes(transactionVO);
		if (null != byteDataRequest) {
			ArrayList<HttpEntity> nameValuePairs = new ArrayList<HttpEntity>();
			nameValuePairs.add(new ByteArrayEntity(byteDataRequest));
			requestSender.post(nameValuePairs);
		}
		return requestSender;
	}

	/**
	 * Serializes swipePinVO alone; a ServiceCallException from post reaches the caller unchanged.
	 */
	public static HttpRequestSender buildSwipePinService(final SwipePinAndSchemeVO swipePinVO, final String url) throws ServiceCallException {

		HttpRequestSender requestSender = new HttpRequestSender(url);

		// Add request header
		requestSender.addHeader(CONTENT_TYPE_HEADER, JSON_CONTENT_TYPE);

		// convert object to json
		byte[] byteDataRequest = JsonUtils.toJsonBytes(swipePinVO);

		if (null != byteDataRequest) {
			ArrayList<HttpEntity> nameValuePairs = new ArrayList<HttpEntity>();
			nameValuePairs.add(new ByteArrayEntity(byteDataRequest));
			requestSender.post(nameValuePairs);
		}

		return requestSender;
	}

	/**
	 * Same single-object pattern for notificationVO; with null JSON the sender comes back unsent,
	 * status 0 and body null.
	 */
	public static HttpRequestSender buildNotificationService(final NotificationVO notificationVO, final String url) throws ServiceCallException {

		HttpRequestSender requestSender = new HttpRequestSender(url);
		requestSender.addHeader(CONTENT_TYPE_HEADER, JSON_CONTENT_TYPE);

		byte[] byteDataRequest = JsonUtils.toJsonBytes(notificationVO);

		if (null != byteDataRequest) {
			ArrayList<HttpEntity> nameValuePairs = new ArrayList<HttpEntity>();
			nameValuePairs.add(new ByteArrayEntity(byteDataRequest));
			requestSender.post(nameValuePairs);
		}

		return requestSender;
	}

	/**
	 * Used to build a service that posts a FileRequestVO object to the server.
	 */
	public static HttpRequestSender buildFileService(final FileRequestVO fileRequestVO, final String url) throws ServiceCallException {

		// Same pattern for fileRequestVO; the response body is read fully into memory by post,
		// whatever its size.
		HttpRequestSender requestSender = new HttpRequestSender(url);
		requestSender.addHeader(CONTENT_TYPE_HEADER, JSON_CONTENT_TYPE);

		byte[] byteDataRequest = JsonUtils.toJsonBytes(fileRequestVO);

		if (null != byteDataRequest) {
			ArrayList<HttpEntity> nameValuePairs = new ArrayList<HttpEntity>();
			nameValuePairs.add(new ByteArrayEntity(byteDataRequest));
			requestSender.post(nameValuePairs);
		}

		return requestSender;
	}

	/**
	 * Same single-object pattern for cfgFileVO; a ServiceCallException from post propagates
	 * unchanged.
	 */
	public static HttpRequestSender buildCfgFilesService(final CFGFilesVO cfgFileVO, final String url) throws ServiceCallException {

		HttpRequestSender requestSender = new HttpRequestSender(url);
		requestSender.addHeader(CONTENT_TYPE_HEADER, JSON_CONTENT_TYPE);

		byte[] byteDataRequest = JsonUtils.toJsonBytes(cfgFileVO);

		if (null != byteDataRequest) {
			ArrayList<HttpEntity> nameValuePairs = new ArrayList<HttpEntity>();
			nameValuePairs.add(new ByteArrayEntity(byteDataRequest));
			requestSender.post(nameValuePairs);
		}

		return requestSender;
	}

	/**
	 * A ServiceCallException from post is printed and not rethrown, so the caller always gets a
	 * sender and must check its status code, which stays 0 when no response was received.
	 */
	private static HttpRequestSender buildRkiService(final String url, RkiVO rkiVO) {

		HttpRequestSender requestSender = new HttpRequestSender(url);
		requestSender.addHeader(CONTENT_TYPE_HEADER, JSON_CONTENT_TYPE);
		try {
			// convert object to json
			byte[] byteDataRequest = JsonUtils.toJsonBytes(rkiVO);

			if (null != byteDataRequest) {
				ArrayList<HttpEntity> nameValuePairs = new ArrayList<HttpEntity>();
				nameValuePairs.add(new ByteArrayEntity(byteDataRequest));
				requestSender.post(nameValuePairs);
			}
		} catch (ServiceCallException e) {
			e.printStackTrace();
		}
		return requestSender;
	}

	/**
	 * Same single-object pattern for rki_checkvo, but unlike buildRkiService it lets
	 * ServiceCallException reach the caller.
	 */
	public static HttpRequestSender buildRkiCheckService(final String url, RKI_Checkvo rki_checkvo) throws ServiceCallException {

		HttpRequestSender requestSender = new HttpRequestSender(url);
		requestSender.addHeader(CONTENT_TYPE_HEADER, JSON_CONTENT_TYPE);

		// convert object to json
		byte[] byteDataRequest = JsonUtils.toJsonBytes(rki_checkvo);

		if (null != byteDataRequest) {
			ArrayList<HttpEntity> nameValuePairs = new ArrayList<HttpEntity>();
			nameValuePairs.add(new ByteArrayEntity(byteDataRequest));
			requestSender.post(nameValuePairs);
		}
		return requestSender;
	
	}

}
