package unnamed;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Turns the body of a failed host reply into the message shown to the user; the host sends
 * {"message": "..."}. Also pads masks for card numbers.
 */
public final class ErrorMessageParser {

    private static final String DEFAULT_MESSAGE = "Technical error. Please try again.";

    private ErrorMessageParser() {
    }

    public static String parseErrorMessage(byte[] body) {
        if (body == null || body.length == 0) {
            return DEFAULT_MESSAGE;
        }
        try {
            JsonNode message = new ObjectMapper().readTree(body).get("message");
            if (message != null && message.getTextValue() != null) {
                return message.getTextValue();
            }
        } catch (Exception e) {
            // not JSON: the body text itself is the message
            return new String(body);
        }
        return DEFAULT_MESSAGE;
    }

    /** {@code n} times the character {@code c}. */
    static String repeat(char c, int n) {
        StringBuilder sb = new StringBuilder(n);
        for (int i = 0; i < n; i++) {
            sb.append(c);
        }
        return sb.toString();
    }
}
