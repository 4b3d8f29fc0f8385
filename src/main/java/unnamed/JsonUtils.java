/*
 * Serializes objects to JSON text or bytes, and deserializes server response bytes either into a
 * given object's class or into typed lists, using the Jackson 1 ObjectMapper from
 * org.codehaus.jackson. Each method builds its own mapper, so calls share no configuration or
 * state. Every failure is printed and rethrown as a ServiceCallException carrying an ErrorCodeEnum
 * name, with one code for each exception kind and JSON_UNKNOWN_EXCEPTION for anything else.
 */
package unnamed;

import com.pnsol.sdk.enums.ErrorCodeEnum;
import com.pnsol.sdk.exception.ServiceCallException;
import com.pnsol.sdk.vo.AcquirerEmiDetailsVO;
import com.pnsol.sdk.vo.PaymentDetailsVO;

import java.io.IOException;
import java.util.ArrayList;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

/**
 * Converts objects to and from JSON.
 */
public final class JsonUtils {

	/**
	 * Convert the given object to Json string.
	 * 
	 * @param object
	 *            Object which should be converted.
	 * @return Json string.
	 * @throws ServiceCallException 
	 */
	public static String toJson(Object object) throws ServiceCallException {
		// Because each call uses a fresh default mapper, any mapper setting would have to be
		// applied here and in each sibling method alike.
		ObjectMapper mapper = new ObjectMapper();
		try {
			return mapper.writeValueAsString(object);
		} catch (JsonGenerationException e) {
			e.printStackTrace();
			throw new ServiceCallException(ErrorCodeEnum.JSON_GENERATION_EXCEPTION.toString());
		} catch (JsonMappingException e) {
			e.printStackTrace();
			throw new ServiceCallException(ErrorCodeEnum.JSON_MAPPING_EXCEPTION.toString());
		} catch (IOException e) {
			e.printStackTrace();
			throw new ServiceCallException(ErrorCodeEnum.JSON_IO_EXCEPTION.toString());
		} catch (NullPointerException e) {
			e.printStackTrace();
			throw new ServiceCallException(ErrorCodeEnum.JSON_NULL_POINTER_EXCEPTION.toString());
		} catch (Exception e) {
			e.printStackTrace();
			throw new ServiceCallException(ErrorCodeEnum.JSON_UNKNOWN_EXCEPTION.toString());
		}
	}

	/**
	 * Convert the given object to Json bytes.
	 * 
	 * @param object
	 *            Object which should be converted.
	 * @return Json bytes.
	 * @throws ServiceCallException 
	 */
	public static byte[] toJsonBytes(Object object) throws ServiceCallException {
		ObjectMapper mapper = new ObjectMapper();
		try {
			// Produces UTF-8 encoded JSON bytes; failures map to the same codes as toJson.
			return mapper.writeValueAsBytes(object);
		} catch (JsonGenerationException e) {
			e.printStackTrace();
			throw new ServiceCallException(ErrorCodeEnum.JSON_GENERATION_EXCEPTION.toString());
		} catch (JsonMappingException e) {
			e.printStackTrace();
			throw new ServiceCallException(ErrorCodeEnum.JSON_MAPPING_EXCEPTION.toString());
		} catch (IOException e) {
			e.printStackTrace();
			throw new ServiceCallException(ErrorCodeEnum.JSON_IO_EXCEPTION.toString());
		} catch (NullPointerException e) {
			e.printStackTrace();
			throw new ServiceCallException(ErrorCodeEnum.JSON_NULL_POINTER_EXCEPTION.toString());
		} catch (Exception e) {
			e.printStackTrace();
			throw new ServiceCallException(ErrorCodeEnum.JSON_UNKNOWN_EXCEPTION.toString());
		}
	}

	/**
	 * Convert response, received from server, to object.
	 * 
	 * @param response
	 *            Response from server.
	 * @param expectedResponse
	 *            Expected response.
	 * @return Response, received from server.
	 * @throws ServiceCallException 
	 */
	public static Object parseResponse(byte[] response, Object expectedResponse) throws ServiceCallException {
		try {
			ObjectMapper mapper = new ObjectMapper();
			// Only the runtime class of expectedResponse is used and its contents are ignored; a
			// null expectedResponse throws NullPointerException here, reported as
			// JSON_NULL_POINTER_EXCEPTION. Generic parameters are erased, so a list passed here
			// would come back holding maps, which is why typed lists go through the TypeReference
			// methods.
			return mapper.readValue(response, expectedResponse.getClass());
		} catch (JsonParseException e) {
			e.printStackTrace();
			throw new ServiceCallException(ErrorCodeEnum.JSON_PARSE_EXCEPTION.toString());
		} catch (JsonMappingException e) {
			e.printStackTrace();
			throw new ServiceCallException(ErrorCodeEnum.JSON_MAPPING_EXCEPTION.toString());
		} catch (IOException e) {
			e.printStackTrace();
			throw new ServiceCallException(ErrorCodeEnum.JSON_IO_EXCEPTION.toString());
		} catch (NullPointerException e) {
			e.printStackTrace();
			throw new ServiceCallException(ErrorCodeEnum.JSON_NULL_POINTER_EXCEPTION.toString());
		} catch (Exception e) {
			e.printStackTrace();
			throw new ServiceCallException(ErrorCodeEnum.JSON_UNKNOWN_EXCEPTION.toString());
		}
	}

	/**
	 * Convert response, received from server, to array list.
	 * 
	 * @param response
	 *            Response from server.
	 * @return Response, received from server.
	 * @throws ServiceCallException 
	 */
	public static ArrayList<PaymentDetailsVO> parsePaymentDetails(byte[] response) throws ServiceCallException {
		try {
			ArrayList<PaymentDetailsVO> paymentsList = new ArrayList<PaymentDetailsVO>();
			ObjectMapper mapper = new ObjectMapper();
			// The empty list created above is replaced by the mapper's result and serves only as a
			// declared type; the anonymous TypeReference subclass keeps the element type at
			// runtime, so each element becomes a PaymentDetailsVO rather than a map.
			paymentsList = mapper.readValue(response,
					new TypeReference<ArrayList<PaymentDetailsVO>>() {
					});
			return paymentsList;
		} catch (JsonParseException e) {
			e.printStackTrace();
			throw new ServiceCallException(ErrorCodeEnum.JSON_PARSE_EXCEPTION.toString());
		} catch (JsonMappingException e) {
			e.printStackTrace();
			throw new ServiceCallException(ErrorCodeEnum.JSON_MAPPING_EXCEPTION.toString());
		} catch (IOException e) {
			e.printStackTrace();
			throw new ServiceCallException(ErrorCodeEnum.JSON_IO_EXCEPTION.toString());
		} catch (NullPointerException e) {
			e.printStackTrace();
			throw new ServiceCallException(ErrorCodeEnum.JSON_NULL_POINTER_EXCEPTION.toString());
		} catch (Exception e) {
			e.printStackTrace();
			throw new ServiceCallException(ErrorCodeEnum.JSON_UNKNOWN_EXCEPTION.toString());
		}
	}

	/**
	 * Convert response, received from server, to array list.
	 * 
	 * @param response
	 *            Response from server.
	 * @return Response, received from server.
	 * @throws ServiceCallException 
	 */
	public static ArrayList<AcquirerEmiDetailsVO> parseEmiDetails(byte[] response) throws ServiceCallException {
		try{
			ArrayList<AcquirerEmiDetailsVO> emiList = new ArrayList<AcquirerEmiDetailsVO>();
			ObjectMapper mapper = new ObjectMapper();
			// Uses the same TypeReference approach as parsePaymentDetails to yield
			// AcquirerEmiDetailsVO elements; the response must be a JSON array, because under
			// default settings a single object fails with JsonMappingException.
			emiList = mapper.readValue(response, new TypeReference<ArrayList<AcquirerEmiDetailsVO>>() {});
			return emiList;
		} catch (JsonParseException e) {
			e.printStackTrace();
			throw new ServiceCallException(ErrorCodeEnum.JSON_PARSE_EXCEPTION.toString());
		} catch (JsonMappingException e) {
			e.printStackTrace();
			throw new ServiceCallException(ErrorCodeEnum.JSON_MAPPING_EXCEPTION.toString());
		} catch (IOException e) {
			e.printStackTrace();
			throw new ServiceCallException(ErrorCodeEnum.JSON_IO_EXCEPTION.toString());
		} catch (NullPointerException e) {
			e.printStackTrace();
			throw new ServiceCallException(ErrorCodeEnum.JSON_NULL_POINTER_EXCEPTION.toString());
		} catch (Exception e) {
			// Any other exception is reported as JSON_UNKNOWN_EXCEPTION; its cause is only printed
			// and is not passed to the new exception.
			e.printStackTrace();
			throw new ServiceCallException(ErrorCodeEnum.JSON_UNKNOWN_EXCEPTION.toString());
		}

	}

}
