/*
 * Blocking HTTPS helpers that send a request, collect the reply as text, and turn it into typed
 * objects with Gson. postUrl and postForm do the transport and return the sentinel "-" whenever
 * anything throws. The fetchAndSerialize methods call them and first try to read the reply as an
 * Error that carries an error code. Failing that, they parse it into the caller's type, with a
 * JSON array reply handled either whole or by its first element. If every parse fails they return
 * an Error with code "5". Callers get an unchecked T and must check for Error themselves.
 */
package com.prilanor.rocketagentapp.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.prilanor.rocketagentapp.models.Error;
import com.prilanor.rocketagentapp.models.dmt.IPayDmtPlainResponse;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;

public final class HTTPUtil {
    /**
     * An unparsable URL string is logged and yields "-", just like a failed request.
     */
    public static String postUrl(String sUrl, Object requestBody) {
        try {
            URL url = new URL(sUrl);
            return postUrl(url, requestBody);
        } catch (MalformedURLException urlException) {
            displayException(urlException);
        }
        return "-";
    }

    public static String postUrl(URL fURL, Object requestBody) {
        StringBuilder result = new StringBuilder();
        try {
            // A null body selects GET and a non-null body selects POST. The body is the object's
            // toString() encoded with the platform default charset.
            byte[] requestObj = null;
            if (requestBody != null) {
                requestObj = requestBody.toString().getBytes();
            }
            // The cast means only https URLs get through. An http URL throws ClassCastException,
            // which is caught below and gives "-".
            HttpsURLConnection urlConnection = (HttpsURLConnection) fURL.openConnection();
            urlConnection.setRequestMethod(requestObj != null ? "POST" : "GET");

            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(requestObj != null);

            urlConnection.setRequestProperty("Content-Type", "application/json");

            urlConnection.connect();

            if (requestObj != null) {
                OutputStream outputStream = urlConnection.getOutputStream();
                outputStream.write(requestObj);
                outputStream.flush();
            }

            // Forces the request to complete before reading. For error statuses, getInputStream
            // throws, so 4xx and 5xx replies end as "-" rather than as their body text.
            urlConnection.getResponseCode();
            // read
            byte[] buffer = new byte[1024];
            int bufferLength = 0;
            InputStream inputStream = urlConnection.getInputStream();
            // Reads in 1024-byte chunks until read returns -1 (or 0) and appends each decoded
            // chunk.
            while ((bufferLength = inputStream.read(buffer)) > 0) {
                String temp = new String(buffer, 0, bufferLength);
                result.append(temp);
                buffer = new byte[1024];
            }
            inputStream.close();
            urlConnection.disconnect();
            return result.toString();
        } catch (Exception e) {
            displayException(e);
        }
        return "-";
    }

    /**
     * POSTs form-encoded data to the same URL that carries it.
     */
    public static String postForm(String url) {
        StringBuilder result = new StringBuilder();
        try {
            URL fURL = new URL(url);
            HttpsURLConnection urlConnection = (HttpsURLConnection) fURL.openConnection();
            urlConnection.setRequestMethod("POST");

            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);

            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            urlConnection.connect();

            // the query part of the URL is sent as the form body
            byte[] requestObj = fURL.toString().split("\\?")[1].getBytes();
            if (requestObj!=null) {
                OutputStream outputStream = urlConnection.getOutputStream();
                outputStream.write(requestObj);
                outputStream.flush();
            }

            urlConnection.getResponseCode();
            // read
            byte[] buffer = new byte[1024];
            int bufferLength = 0;
            InputStream inputStream = urlConnection.getInputStream();
            while ((bufferLength = inputStream.read(buffer)) > 0) {
                String temp = new String(buffer, 0, bufferLength);
                result.append(temp);
                buffer = new byte[1024];
            }
            inputStream.close();
            urlConnection.disconnect();
            return result.toString();
        } catch (Exception e) {
            displayException(e);
        }
        return "-";
    }

    /**
     * Resolution order: an Error with a non-null code wins. Otherwise an array reply is parsed
     * whole when the target raw type's name contains "ArrayList", or else its first element is
     * parsed. A non-array reply is parsed whole into the target type. A syntax failure there gives
     * Error "5".
     */
    public static <T> T fetchAndSerializeToList(String url, Object request, TypeToken typeToken) {
        String apiResponse = null;
        try {
            apiResponse = postUrl(url, request);
        } catch (Exception ignored) {
        }

        Gson gson = new GsonBuilder().create();
        Object output;
        try {
            Error error = gson.fromJson(apiResponse, new TypeToken<Error>() {
            }.getType());
            output = error;
            // Throwing here reuses the catch below, so a reply with no error code falls through to
            // the typed parse.
            if (error == null || error.getErrorCode() == null) {
                throw new UnsupportedOperationException("Non error class found!");
            }
        } catch (JsonSyntaxException | UnsupportedOperationException exception) {
            try {
                try {
                    JSONArray array = new JSONArray(apiResponse);
                    // The choice between the whole array and its first element rests only on the
                    // raw class name. For example, TypeToken<ArrayList<Foo>> keeps "[{..},{..}]"
                    // as a list, while TypeToken<Foo> takes just the first object.
                    if (typeToken.getRawType().getName().contains("ArrayList")) {
                        output = new GsonBuilder().create().fromJson(apiResponse, typeToken.getType());
                    } else {
                        output = new GsonBuilder().create().fromJson(String.valueOf(array.get(0)), typeToken.getType());
                    }
                } catch (JSONException | JsonSyntaxException err) {
                    // Also reached for "[]" with a non-list type, because get(0) throws
                    // JSONException. Parsing "[]" into an object type then throws
                    // JsonSyntaxException, which leads to Error "5".
                    output = new GsonBuilder().create().fromJson(apiResponse, typeToken.getType());
                }
            } catch (JsonSyntaxException err) {
                output = new Error(String.valueOf(5), "Please contact support!");
            }
        }
        return (T) output;
    }


    /**
     * Same resolution as fetchAndSerializeToList, with one extra step: when the whole-reply parse
     * into the target type fails, the reply is parsed as IPayDmtPlainResponse before falling back
     * to Error "5".
     */
    public static <T> T fetchAndSerializeDmt(String url, Object request, TypeToken typeToken) {
        String apiResponse = null;
        try {
            apiResponse = postUrl(url, request);
        } catch (Exception ignored) {
        }

        Gson gson = new GsonBuilder().create();
        Object output;
        try {
            Error error = gson.fromJson(apiResponse, new TypeToken<Error>() {
            }.getType());
            output = error;
            if (error == null || error.getErrorCode() == null) {
                throw new UnsupportedOperationException("Non error class found!");
            }

        } catch (JsonSyntaxException | UnsupportedOperationException exception) {
            try {
                try {
                    try {

                        JSONArray array = new JSONArray(apiResponse);


                        if (typeToken.getRawType().getName().contains("ArrayList")) {
                            output = new GsonBuilder().create().fromJson(apiResponse, typeToken.getType());
                        } else {
                            output = new GsonBuilder().create().fromJson(String.valueOf(array.get(0)), typeToken.getType());
                        }

                    } catch (JSONException | JsonSyntaxException err) {
                        output = new GsonBuilder().create().fromJson(apiResponse, typeToken.getType());
                    }
                } catch (JsonSyntaxException err) {
                    // Each nested try catches only the parse one level in, so Error "5" is
                    // returned only if this plain-response parse also fails.
                    output = new GsonBuilder().create().fromJson(apiResponse, new TypeToken<IPayDmtPlainResponse>() {
                    }.getType());
                }

            } catch (JsonSyntaxException err) {
                output = new Error(String.valueOf(5), "Please contact support!");
            }

        }
        return (T) output;
    }


    /**
     * Uses postForm, so url must contain a query string. An array reply always yields its first
     * element here, with no list check.
     */
    public static <T> T fetchAndSerialize(String url, TypeToken typeToken) {
        String apiResponse = null;
        try {
            apiResponse = postForm(url);
        } catch (Exception ignored) {
        }

        Gson gson = new GsonBuilder().create();
        Object output;
        try {
            Error error = gson.fromJson(apiResponse, new TypeToken<Error>() {
            }.getType());
            output = error;
            if (error == null || error.getErrorCode() == null) {
                throw new UnsupportedOperationException("Non error class found!");
            }
        } catch (JsonSyntaxException | UnsupportedOperationException exception) {
            try {
                JSONArray array = new JSONArray(apiResponse);
                // A JsonSyntaxException from parsing the first element is caught with
                // JSONException, so the whole reply is tried next.
                output = new GsonBuilder().create().fromJson(String.valueOf(array.get(0)), typeToken.getType());
            } catch (JSONException | JsonSyntaxException err) {
                try {
                    output = new GsonBuilder().create().fromJson(apiResponse, typeToken.getType());
                } catch (JsonSyntaxException err2) {
                    output = new Error(String.valueOf(5), "Please contact support!");
                }
            }
        }
        return (T) output;
    }


    /**
     * Logs only the message at SEVERE, without the stack trace. A null message logs as an empty
     * record.
     */
    public static void displayException(Exception object) {
        Logger.getLogger(HTTPUtil.class.getName()).log(Level.SEVERE, object.getMessage());
    }
}
