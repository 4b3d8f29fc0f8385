/*
 * Holds an error code and message as strings; ViewAgentFragment shows the message and also reads
 * the code as a number.
 */
package com.prilanor.rocketagentapp.models;

public class Error {

    private String errorCode;
    private String message;

    public Error() {
    }

    public Error(String ErrorCode, String Message) {
        errorCode = ErrorCode;
        message = Message;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String ErrorCode) {
        errorCode = ErrorCode;
    }

    /**
     * Parses errorCode as a decimal int, e.g. "20" gives 20; a null or non-numeric code throws
     * NumberFormatException.
     */
    public int getErrorCodeInt() {
       return Integer.valueOf(errorCode);
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String Message) {
        message = Message;
    }

}
