/*
 * Sends one HTTP request through an Apache HttpClient set up with 90-second socket and connect
 * timeouts and no automatic retries, then keeps the response status and body on the instance for
 * the caller to read. Callers add headers, call post with the body entities, and then read
 * getStatusCode and getResponseBody. Every transport failure is printed and rethrown as a
 * ServiceCallException carrying an ErrorCodeEnum name. The connection manager is shut down in a
 * finally block after each execution, so one instance serves a single request.
 */
package unnamed;

import com.pnsol.sdk.enums.ErrorCodeEnum;
import com.pnsol.sdk.exception.ServiceCallException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;

/**
 * 
 * Helper utility methods to connect to http client
 */
public final class HttpRequestSender {
	/**
	 * Parsed only when post builds the request, so a malformed value surfaces there as
	 * URL_IS_INVALID rather than in the constructor.
	 */
	private String url;
	/**
	 * Built in the constructor around a thread-safe connection manager, and shut down after the
	 * first execution.
	 */
	private DefaultHttpClient httpClient;
	/**
	 * Both timeouts are in milliseconds: 90000 is 90 seconds for reading data and for opening the
	 * connection.
	 */
	public static final int SOCKET_TIMEOUT_MS = 90000;
	public static final int CONNECTION_TIMEOUT_MS = 90000;

	public static final String CONTENT_TYPE_HEADER = "Content-Type";
	public static final String JSON_CONTENT_TYPE = "application/json";

	/**
	 * Stays 0 on a new instance until a response arrives; if execute throws, it keeps its previous
	 * value.
	 */
	private int statusCode;
	/**
	 * Stays null when the response carries no entity or when execution fails before the body is
	 * read.
	 */
	private byte[] responseBody;
	private String errorMessage;

	private ArrayList<NameValuePair> defaultHeaders;
	/**
	 * Copied onto every POST in insertion order; adding the same name twice sends two header
	 * lines, since addHeader appends rather than replaces.
	 */
	private ArrayList<NameValuePair> headers;

	public HttpRequestSender(String url) {		
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setSoTimeout(httpParameters, SOCKET_TIMEOUT_MS);
		HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECTION_TIMEOUT_MS);

		// Zero retries, and false for retrying requests already sent, so a failed POST is never
		// resent by the client.
		DefaultHttpRequestRetryHandler retryHandler = new DefaultHttpRequestRetryHandler(0, false);

		SchemeRegistry schem=new SchemeRegistry();
		// URLs without an explicit port use 8080 for "http" and 443 for "https"; the https scheme
		// uses HttpsSocketFactory for its sockets.
		schem.register(new Scheme("http",new PlainSocketFactory(),8080));
		schem.register(new Scheme("https",new HttpsSocketFactory(),443));
		ClientConnectionManager connMngr =new ThreadSafeClientConnManager(httpParameters,schem);

		// Passing the same parameters to the manager and the client applies the timeouts to both
		// connection setup and request execution.
		httpClient = new DefaultHttpClient(connMngr, httpParameters);		
		httpClient.setHttpRequestRetryHandler(retryHandler);		

		this.url = url;

		defaultHeaders = new ArrayList<NameValuePair>();
		headers = new ArrayList<NameValuePair>();
	}
	

	private void addDefaultHeader(String name, String value) {
		defaultHeaders.add(new BasicNameValuePair(name, value));
	}

	public final void addHeader(String name, String value) {
		headers.add(new BasicNameValuePair(name, value));
	}

	public final int getStatusCode() {
		return statusCode;
	}

	public final byte[] getResponseBody() {
		return responseBody;
	}

	private String getErrorMessage() {
		return errorMessage;
	}
	
	private void setStatusCode(int aResponseCode) {
		statusCode = aResponseCode;
	}

	private void setResponseBody(byte[] aResponse) {
		responseBody = aResponse;
	}

	private void setErrorMessage(String aErrorMessage) {
		errorMessage = aErrorMessage;
	}

	/**
	 * Registers the user name and password for any host, realm and scheme on the client's
	 * credentials provider, then posts the entities. NumberFormatException is a subclass of
	 * IllegalArgumentException, so it must be caught first; both map to URL_IS_INVALID.
	 */
	private void authenticate(String aUserName, String aPassword, ArrayList<HttpEntity> nameValuePairs) throws ServiceCallException {

		try {
			AuthScope as = AuthScope.ANY;
			UsernamePasswordCredentials upc = new UsernamePasswordCredentials(aUserName, aPassword);
			httpClient.getCredentialsProvider().setCredentials(as, upc);
			BasicHttpContext localContext = new BasicHttpContext();
			BasicScheme scheme = new BasicScheme();
			localContext.setAttribute("preemptive-auth", scheme);

			// Send request
			post(nameValuePairs);
		} catch (NumberFormatException e) {
			throw new ServiceCallException(ErrorCodeEnum.URL_IS_INVALID.toString());
		} catch (IllegalArgumentException e) {
			throw new ServiceCallException(ErrorCodeEnum.URL_IS_INVALID.toString());
		}

	}

	private static void attachEntities(ArrayList<HttpEntity> nameValuePairs, HttpPost request) {

		Iterator<HttpEntity> i = nameValuePairs.iterator();

		while (i.hasNext()) {
			// Each setEntity replaces the previous one, so only the last element ends up on the
			// request; the factory always passes a single entity.
			request.setEntity(i.next());
		}
	}

	/**
	 * Builds the POST, adds the headers and body, executes it, and stores status and body;
	 * ServiceCallException is the only exception that leaves this method.
	 */
	public final void post(ArrayList<HttpEntity> nameValuePairs) throws ServiceCallException {

		try {
			HttpPost request = new HttpPost(url);

			for (NameValuePair header : headers) {
				request.addHeader(header.getName(), header.getValue());
			}

			// An empty list sends the POST with no body.
			if (!nameValuePairs.isEmpty()) {
				attachEntities(nameValuePairs, request);
			}

			// Catch order matters: SocketTimeoutException and ConnectTimeoutException extend
			// InterruptedIOException, and that and ClientProtocolException extend IOException, so
			// the narrower types must come first to be reachable.
			try {
				// Execute the request
				HttpResponse response = httpClient.execute(request);

				// The status is stored before the body is read, so it is set even if reading the
				// body throws.
				statusCode = response.getStatusLine().getStatusCode();
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					// Get the response

					InputStream autoCloseInputStream = entity.getContent();
					// Reads the whole body into memory before returning.
					responseBody = IOUtils.toByteArray(autoCloseInputStream);
					autoCloseInputStream.close();
				}

			} catch (SocketTimeoutException socketExp) {
				socketExp.printStackTrace();
				throw new ServiceCallException(ErrorCodeEnum.SERVER_CONNECTION_TIMEOUT_EXCEPTION.toString());
			} catch (final ClientProtocolException CPE) {
				CPE.printStackTrace();
				throw new ServiceCallException(ErrorCodeEnum.CLIENT_PROTOCOL_EXCEPTION.toString());
			} catch (ConnectTimeoutException cte) {
				cte.printStackTrace();
				throw new ServiceCallException(ErrorCodeEnum.SERVER_CONNECTION_TIMEOUT_EXCEPTION.toString());
			} catch (InterruptedIOException iioexp) {
				iioexp.printStackTrace();
				throw new ServiceCallException(ErrorCodeEnum.INTERRUPTED_IO_EXCEPTION.toString());
			} catch (final IOException ioe) {
				ioe.printStackTrace();
				throw new ServiceCallException(ErrorCodeEnum.SERVICE_IO_EXCEPTION.toString());
			} catch (final Exception e) {
				e.printStackTrace();
				throw new ServiceCallException(ErrorCodeEnum.SERVICE_UNKNOWN_EXCEPTION.toString());
			} finally {
				// Runs after success and after failure, closing the pooled connections, so the
				// same instance cannot send a second request.
				httpClient.getConnectionManager().shutdown();
			}

		} catch (IllegalArgumentException iae) {
			// Reached only for errors raised outside the inner try, such as HttpPost rejecting a
			// malformed URL, because the inner catch of Exception takes everything thrown during
			// execution.
			iae.printStackTrace();
			throw new ServiceCallException(ErrorCodeEnum.URL_IS_INVALID.toString());
		}
	}

	/**
	 * Same execute, read and error mapping as post, but for an already built request of any
	 * method, with no headers added here.
	 */
	private void executeRequest(HttpUriRequest request) throws ServiceCallException {

		try {
			HttpResponse response = httpClient.execute(request);

			statusCode = response.getStatusLine().getStatusCode();

			final HttpEntity entity = response.getEntity();

			if (entity != null) {
				InputStream is = entity.getContent();
				responseBody = IOUtils.toByteArray(is);
				is.close();
			}

		} catch (SocketTimeoutException socketExp) {
			socketExp.printStackTrace();

			throw new ServiceCallException(ErrorCodeEnum.SERVER_CONNECTION_TIMEOUT_EXCEPTION.toString());
		} catch (final ClientProtocolException CPE) {
			CPE.printStackTrace();
			throw new ServiceCallException(ErrorCodeEnum.CLIENT_PROTOCOL_EXCEPTION.toString());
		} catch (ConnectTimeoutException cte) {
			cte.printStackTrace();
			throw new ServiceCallException(ErrorCodeEnum.SERVER_CONNECTION_TIMEOUT_EXCEPTION.toString());
		} catch (InterruptedIOException iioexp) {
			iioexp.printStackTrace();
			throw new ServiceCallException(ErrorCodeEnum.INTERRUPTED_IO_EXCEPTION.toString());
		} catch (final IOException ioe) {
			ioe.printStackTrace();
			throw new ServiceCallException(ErrorCodeEnum.SERVICE_IO_EXCEPTION.toString());
		} catch (final Exception e) {
			e.printStackTrace();
			throw new ServiceCallException(ErrorCodeEnum.SERVICE_UNKNOWN_EXCEPTION.toString());

		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}

	private static HttpGet createGet(String url) {

		HttpGet httpGet = new HttpGet(url);

		return httpGet;
	}

	/**
	 * Returns a default client without the timeouts, retry handler or scheme registry that the
	 * constructor sets up.
	 */
	private static HttpClient createHttpClient() {
		HttpClient client = new DefaultHttpClient();
		return client;
	}

	private static String getContentTypeHeader() {
		return CONTENT_TYPE_HEADER;
	}

	private static String getJsonContentType() {
		return JSON_CONTENT_TYPE;
	}

	private static HttpPost createPost(String url) {
		HttpPost httppost = new HttpPost(url);
		return httppost;
	}

}
