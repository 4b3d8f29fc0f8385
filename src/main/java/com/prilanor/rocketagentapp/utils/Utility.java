/*
 * The app's helpers: device id, password hash, URL building in the screens' style
 * (prepareURL with {agent_id}, device_id and the session token), the session's balance in the
 * preferences, image files for KYC, and one method per server call. Every call goes through
 * DataPuller, which answers on a worker thread with the caller's task code in msg.arg1.
 */
package com.prilanor.rocketagentapp.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.OpenableColumns;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prilanor.distributor.models.AgentListResponse;
import com.prilanor.distributor.models.BalanceRequestListResponse;
import com.prilanor.distributor.models.Distributor;
import com.prilanor.rocketagentapp.models.Agent;
import com.prilanor.rocketagentapp.models.BalanceResponse;
import com.prilanor.rocketagentapp.models.LoginResponse;
import com.prilanor.rocketagentapp.models.Operator;
import com.prilanor.rocketagentapp.models.RechargeHistoryResponse;
import com.prilanor.rocketagentapp.models.RechargeResponse;
import com.prilanor.rocketagentapp.models.RocketResponse;
import com.prilanor.rocketagentapp.models.dmt.IPayDmtBeneficiary;
import com.prilanor.rocketagentapp.models.dmt.IPayDmtBeneficiaryResponse;
import com.prilanor.rocketagentapp.models.dmt.IPayDmtPlainResponse;
import com.prilanor.rocketagentapp.models.dmt.IPayDmtTransResponse;
import com.prilanor.rocketagentapp.models.dmt.IPayDmtUserResponse;
import com.prilanor.rocketagentapp.models.payments.DthConnection;
import com.prilanor.rocketagentapp.models.payments.DthConnectionRequest;
import com.prilanor.rocketagentapp.models.payments.ErrorInstantPay;
import com.prilanor.rocketagentapp.models.payments.InstantPayTransRequest;
import com.prilanor.rocketagentapp.models.payments.InstantPayTransResponse;
import com.prilanor.rocketagentapp.models.payments.Payment;
import com.prilanor.rocketagentapp.models.payments.PaymentHistoryResponse;
import com.prilanor.rocketagentapp.models.remittance.DmrBank;
import com.prilanor.rocketagentapp.models.remittance.DmrHistoryResponse;
import com.prilanor.rocketagentapp.models.remittance.DmrPayee;
import com.prilanor.rocketagentapp.models.remittance.DmrRefundResponse;
import com.prilanor.rocketagentapp.models.remittance.DmrResponse;
import com.prilanor.rocketagentapp.models.remittance.DmrTransResponse;
import com.prilanor.rocketagentapp.models.remittance.DmrTransSplitResponse;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class Utility {

    /** The domain this build of the app serves; the server keys white-label details by it. */
    public static final String DOMAIN = "www.partner.example";

    /**
     * {agent_id} and {dist_id} are replaced, URL-encoded, by prepareURL and distURL. AGENT_URL and
     * DIST_URL end in '/' so that a path such as "balance?" can be appended; the others already
     * end in '?', so appendQuery adds none. The two OTP URLs use a different host from the rest.
     */
    private static final String AGENT_URL = "https://wsi.agentservice.example/internal/v1/agent/{agent_id}/";
    private static final String DIST_URL = "https://wsi.agentservice.example/internal/v1/distributor/{dist_id}/";
    private static final String WL_URL = "https://wsi.agentservice.example/internal/v1/whitelabel?";
    private static final String AGENT_OTP_URL = "https://wsi.service.example/internal/v1/agent/{agent_id}/knock/otp?";
    private static final String DIST_OTP_URL = "https://wsi.service.example/internal/v1/distributor/{dist_id}/knock/otp?";

    private static final String PREFS_DEVICE_ID = "prefs.device.id";
    /**
     * Holds the whole login reply as Gson JSON; session() reads it, the balance updaters rewrite
     * it, and logout removes it through SESSION_PREFS.
     */
    private static final String PREFS_LOGIN = "prefs.login.response";

    /** Every preference that belongs to a signed-in session, cleared on logout. */
    private static final String[] SESSION_PREFS = {PREFS_LOGIN, "prefs.operator.response", "prefs.agent.list",
            "prefs.dmr.customer.mobile", "prefs.dmr.customer.name",
            "prefs.dmt.customer.mobile", "prefs.dmt.customer.name", "prefs.dmt.customer.id"};

    /**
     * One shared instance for turning request objects into JSON string bodies.
     */
    private static final Gson gson = new Gson();

    /**
     * Only static members, so no instances are made.
     */
    private Utility() {
    }

    // ---------------------------------------------------------------- device, hash, URLs

    /** A random id made on first use and kept for the life of the install. */
    public static synchronized String randomID(Context context) {
        // synchronized, so two first calls on different threads cannot each create and store a
        // different id.
        Util prefs = Util.getInstance(context);
        String id = prefs.getString(PREFS_DEVICE_ID);
        // PREFS_DEVICE_ID is not in SESSION_PREFS, so the id survives logout and every later call
        // returns the same value.
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.setString(PREFS_DEVICE_ID, id);
        }
        return id;
    }

    /** SHA-256 of the text, as lower-case hex. */
    public static String conv256(String text) {
        try {
            // UTF-8 is fixed so the same text hashes the same on every device, whatever its
            // default charset.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x prints each signed byte as two unsigned hex digits, e.g. 10 as "0a" and -1
                // as "ff"; the 32 bytes give 64 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this only wraps the checked exception.
            throw new IllegalStateException(e);
        }
    }

    /** Fills {agent_id} and appends the params and the agent's session token to the query. */
    public static String prepareURL(String url, Agent agent, ArrayList<BasicNameValuePair> params) {
        // The agent's id is URL-encoded before it replaces {agent_id}, and the token goes last in
        // the query. Example: agent id "A1", token "t" and AGENT_URL + "balance?" with device_id
        // d1 give ".../agent/A1/balance?device_id=d1&token=t".
        return appendQuery(url.replace("{agent_id}", encode(agent.getAgent_id())), params, agent.getToken());
    }

    /** Appends the params to the query, with no session. */
    public static String prepareQueryURL(String url, ArrayList<BasicNameValuePair> params) {
        // For calls made before login, such as fetchWLDetails, which have no token.
        return appendQuery(url, params, null);
    }

    private static String appendQuery(String url, List<BasicNameValuePair> params, String token) {
        StringBuilder out = new StringBuilder(url);
        // A URL with no '?' gets one, so the first pair always starts the query.
        if (url.indexOf('?') < 0) {
            out.append('?');
        }
        // A new list, so the token is added without changing the caller's params; null params
        // count as empty.
        List<BasicNameValuePair> all = new ArrayList<>();
        if (params != null) {
            all.addAll(params);
        }
        if (token != null) {
            all.add(new BasicNameValuePair("token", token));
        }
        for (BasicNameValuePair pair : all) {
            // Deciding by the last character means a URL ending in '?' or '&' gets no extra
            // separator, while one ending in "?a=1" gets '&' first.
            char last = out.charAt(out.length() - 1);
            if (last != '?' && last != '&') {
                out.append('&');
            }
            // Name and value are both form-encoded, so a space becomes '+' and '&' becomes %26.
            out.append(encode(pair.getName())).append('=').append(encode(pair.getValue()));
        }
        return out.toString();
    }

    private static String encode(String value) {
        try {
            // A null name or value becomes an empty string, giving "name=" instead of an
            // exception.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- session in the preferences

    /** Ends the session on this device: the login and every per-session preference go. */
    public static void logout(Context context) {
        // Each key is removed with its own commit; the device id and the offline-terms flag are
        // not in SESSION_PREFS and stay.
        Util prefs = Util.getInstance(context);
        for (String key : SESSION_PREFS) {
            prefs.removePrefs(key);
        }
    }

    /**
     * Reads the stored login, changes only the agent's balance and writes the whole object back;
     * if no login is stored, or it is a distributor session with no agent, nothing is written.
     */
    public static void updateAgentBalanceInPrefs(Context context, double balance) {
        LoginResponse resp = session(context);
        if (resp != null && resp.getAgent() != null) {
            resp.getAgent().setBalance(balance);
            // The anonymous TypeToken subclass carries the full type LoginResponse for Gson.
            Util.getInstance(context).putGsonObject(PREFS_LOGIN, resp, new TypeToken<LoginResponse>() {
            });
        }
    }

    /**
     * Same as the agent version, for a session whose login holds a distributor.
     */
    public static void updateDistBalanceInPrefs(Context context, double balance) {
        LoginResponse resp = session(context);
        if (resp != null && resp.getDistributor() != null) {
            resp.getDistributor().setBalance(balance);
            Util.getInstance(context).putGsonObject(PREFS_LOGIN, resp, new TypeToken<LoginResponse>() {
            });
        }
    }

    /**
     * Null when no login is stored or its JSON no longer parses; agentURL, distURL and
     * verifyAgentLogin use the result without a check, so they need a stored login.
     */
    private static LoginResponse session(Context context) {
        return Util.getInstance(context).pickGsonObject(PREFS_LOGIN, new TypeToken<LoginResponse>() {
        });
    }

    // ---------------------------------------------------------------- image files (KYC)

    /**
     * Reads an image from a content/file URI or a plain path, scales it to fit maxWidth x
     * maxHeight and returns it as Base64 JPEG. Throws when there is no readable image.
     */
    public static String readFileFromDisk(Context context, String uriOrPath, int maxWidth, int maxHeight) throws Exception {
        // The first pass decodes only the size, so no pixel memory is taken for a large photo.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = open(context, uriOrPath)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Worked example: a 4000x3000 photo with a 1000x1000 limit gives sample 2, so about
        // 2000x1500 is decoded, and the scale step then brings it to 1000x750.
        options.inSampleSize = sampleSize(bounds, maxWidth, maxHeight);
        Bitmap bmp;
        // The stream is opened again because the size pass consumed the first one.
        try (InputStream in = open(context, uriOrPath)) {
            bmp = BitmapFactory.decodeStream(in, null, options);
        }
        // Null when the data is not an image; in that case the size pass left outWidth at -1, so
        // sampleSize returned 1.
        if (bmp == null) {
            throw new IOException("Not an image: " + uriOrPath);
        }
        // Capped at 1 so images already inside the box are never enlarged, and one factor for both
        // sides keeps the aspect ratio. For 2000x1500 in 1000x1000: min(0.5, 0.667) = 0.5.
        float scale = Math.min(1f, Math.min((float) maxWidth / bmp.getWidth(), (float) maxHeight / bmp.getHeight()));
        if (scale < 1f) {
            // Math.max keeps at least one pixel on each side of a very narrow image.
            bmp = Bitmap.createScaledBitmap(bmp, Math.max(1, Math.round(bmp.getWidth() * scale)),
                    Math.max(1, Math.round(bmp.getHeight() * scale)), true);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The output is JPEG at quality 80, whatever the source format.
        bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
        // NO_WRAP leaves out line breaks, so the text fits in a JSON string as one line.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /** A small bitmap of the image at path for the chosen-file row, or null if it can't be read. */
    public static Bitmap readThumbFromDisk(Context context, String path) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            try (InputStream in = open(context, path)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only power-of-two subsampling, with no exact scaling: when the source is large
            // enough, both sides stay at least 96 pixels and one side ends below 192.
            options.inSampleSize = sampleSize(bounds, 96, 96);
            try (InputStream in = open(context, path)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (Exception e) {
            // Any failure, from opening the stream to decoding, shows as no thumbnail instead of
            // an error.
            return null;
        }
    }

    /** The file path of a file URI, else the display name of a content URI, else the URI text. */
    public static String contentUriToFileUri(Context context, Uri uri) {
        // A file URI already holds a path.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // try-with-resources closes the cursor; a provider may return null, which the check
        // covers.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // Column 0 is DISPLAY_NAME, the only column asked for.
                return cursor.getString(0);
            }
        } catch (Exception ignored) {
        }
        // Reached for an unknown URI, a failed query or an empty cursor.
        return uri.toString();
    }

    private static InputStream open(Context context, String uriOrPath) throws IOException {
        // Both schemes go through the ContentResolver, which opens content and file URIs alike;
        // any other text is taken as a plain file path.
        if (uriOrPath.startsWith("content:") || uriOrPath.startsWith("file:")) {
            InputStream in = context.getContentResolver().openInputStream(Uri.parse(uriOrPath));
            // openInputStream can return null; turning that into an IOException makes callers fail
            // the same way as for a missing file.
            if (in == null) {
                throw new IOException("Cannot open " + uriOrPath);
            }
            return in;
        }
        return new FileInputStream(uriOrPath);
    }

    private static int sampleSize(BitmapFactory.Options bounds, int maxWidth, int maxHeight) {
        int sample = 1;
        // Doubles the sample while halving once more still leaves both sides at or above the
        // limits. Example, 4000x3000 into 1000x1000: 2000>=1000 and 1500>=1000 give 2, then
        // 1000>=1000 but 750<1000, so 2 is returned. A size of -1 from a failed size pass gives 1.
        while (bounds.outWidth / (sample * 2) >= maxWidth && bounds.outHeight / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        return sample;
    }

    // ---------------------------------------------------------------- URL and body helpers

    private static ArrayList<BasicNameValuePair> params(Context context, String... pairs) {
        ArrayList<BasicNameValuePair> list = new ArrayList<>();
        // Reads the varargs two at a time; an odd last name has no value and is dropped. Example:
        // ("number", "n") gives number=n plus device_id.
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            list.add(new BasicNameValuePair(pairs[i], pairs[i + 1]));
        }
        return withDevice(context, list);
    }

    private static ArrayList<BasicNameValuePair> withDevice(Context context, ArrayList<BasicNameValuePair> params) {
        // The input is copied, never changed, and null becomes an empty list.
        ArrayList<BasicNameValuePair> list = params == null ? new ArrayList<BasicNameValuePair>() : new ArrayList<>(params);
        for (BasicNameValuePair pair : list) {
            // A device_id already present is kept, so a list from params() that passes through
            // agentURL does not get it twice.
            if ("device_id".equals(pair.getName())) {
                return list;
            }
        }
        list.add(new BasicNameValuePair("device_id", randomID(context)));
        return list;
    }

    /** An agent URL: AGENT_URL + path, with device_id, the params and the token. */
    private static String agentURL(Context context, String path, ArrayList<BasicNameValuePair> params) {
        // Needs a stored login with an agent; getAgent() on a null session throws
        // NullPointerException.
        return prepareURL(AGENT_URL + path, session(context).getAgent(), withDevice(context, params));
    }

    private static String distURL(Context context, String path, ArrayList<BasicNameValuePair> params) {
        Distributor dist = session(context).getDistributor();
        // Builds the same shape as prepareURL, but with the distributor's id and token.
        return appendQuery(DIST_URL.replace("{dist_id}", encode(dist.getDist_id())) + path,
                withDevice(context, params), dist.getToken());
    }

    private static String userURL(Context context, boolean isAgent, String path, ArrayList<BasicNameValuePair> params) {
        // Lets one screen serve both roles: the same path is appended to either base URL.
        return isAgent ? agentURL(context, path, params) : distURL(context, path, params);
    }

    private static String seg(String value) {
        // Uri.encode also escapes '/' and writes a space as %20, so a value put in the path stays
        // one segment.
        return Uri.encode(value);
    }

    /** A JSON body from name/value pairs (values may be null and are then left out). */
    private static JSONObject json(Object... pairs) {
        // Example: json("otp", "1234", "device_id", null) gives {"otp":"1234"}; an odd last
        // element is ignored.
        JSONObject obj = new JSONObject();
        try {
            for (int i = 0; i + 1 < pairs.length; i += 2) {
                if (pairs[i + 1] != null) {
                    // Keys are cast to String, so every even position must hold one.
                    obj.put((String) pairs[i], pairs[i + 1]);
                }
            }
        } catch (JSONException ignored) {
        }
        return obj;
    }

    private static void get(Context c, int code, Handler.Callback cb, String url, TypeToken type) {
        // Each call makes a new DataPuller, and a GET passes a null body.
        new DataPuller(c).executeTask(code, cb, url, null, type);
    }

    private static void post(Context c, int code, Handler.Callback cb, String url, Object body, TypeToken type) {
        // The body is either a JSONObject or, from gson.toJson, a String.
        new DataPuller(c).executeTask(code, cb, url, body, type);
    }

    private static void dmt(Context c, int code, Handler.Callback cb, String url, Object body, TypeToken type) {
        // Same arguments as post, but through DataPuller's DMT entry, which every dmt/ call uses.
        new DataPuller(c).executeTaskDmt(code, cb, url, body, type);
    }

    private static void form(Context c, int code, Handler.Callback cb, String url, TypeToken type) {
        // No body argument: the form's parameters travel in the URL, which userURL or distURL
        // built with device_id and token.
        new DataPuller(c).executeFormPost(code, cb, url, type);
    }

    // ---------------------------------------------------------------- login and account

    /** White-label details of the app's domain; the raw JSON text is handed on. */
    public static void fetchWLDetails(Context context, Handler.Callback callback) {
        // Sent before login: prepareQueryURL adds no token and no device_id, only domain.
        ArrayList<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("domain", DOMAIN));
        // The four-argument executeTask takes no type, which fits a raw-text reply; its code is
        // 101.
        new DataPuller(context).executeTask(101, callback, prepareQueryURL(WL_URL, params), null);
    }

    /** The login OTP check, for the agent or distributor session stored at login. */
    public static void verifyAgentLogin(Context context, Handler.Callback callback, String otp) {
        // An agent in the stored login takes precedence; otherwise a distributor must be present.
        LoginResponse resp = session(context);
        String url;
        if (resp.getAgent() != null) {
            // The OTP URL already ends in '?', so only the token is appended.
            url = prepareURL(AGENT_OTP_URL, resp.getAgent(), null);
        } else {
            url = appendQuery(DIST_OTP_URL.replace("{dist_id}", encode(resp.getDistributor().getDist_id())), null,
                    resp.getDistributor().getToken());
        }
        // device_id and domain go in the JSON body here, not in the query; the reply code is 421
        // for both roles.
        post(context, 421, callback, url, json("otp", otp, "device_id", randomID(context), "domain", DOMAIN),
                new TypeToken<RocketResponse>() {
                });
    }

    /**
     * isAgent picks the base URL, and params end up in the query with device_id and token; code
     * 451 is the same for both roles.
     */
    public static void changePassword(Context context, Handler.Callback callback, boolean isAgent, ArrayList<BasicNameValuePair> params) {
        form(context, 451, callback, userURL(context, isAgent, "password/change?", params), new TypeToken<RocketResponse>() {
        });
    }

    // ---------------------------------------------------------------- balance

    public static void getAgentBalance(Context context, Handler.Callback callback) {
        get(context, 161, callback, agentURL(context, "balance?", null), new TypeToken<BalanceResponse>() {
        });
    }

    /**
     * Code 605 is separate from the agent's 161, so a callback that handles both can tell the
     * replies apart by msg.arg1.
     */
    public static void getDistBalance(Context context, Handler.Callback callback) {
        get(context, 605, callback, distURL(context, "balance?", null), new TypeToken<BalanceResponse>() {
        });
    }

    /**
     * The same path serves both roles, chosen by isAgent; reply code 131.
     */
    public static void requestBalance(Context context, Handler.Callback callback, boolean isAgent, ArrayList<BasicNameValuePair> params) {
        form(context, 131, callback, userURL(context, isAgent, "balance/request?", params), new TypeToken<RocketResponse>() {
        });
    }

    /**
     * Same path shape as requestBalance; reply code 441 for both roles.
     */
    public static void transferBalance(Context context, Handler.Callback callback, boolean isAgent, ArrayList<BasicNameValuePair> params) {
        form(context, 441, callback, userURL(context, isAgent, "balance/transfer?", params), new TypeToken<RocketResponse>() {
        });
    }

    // ---------------------------------------------------------------- recharge

    /** The operator lists as raw JSON text (saved as prefs.operator.response by the caller). */
    public static void getOperators(Context context, Handler.Callback callback) {
        // Uses the four-argument executeTask, with no type, under code 121.
        new DataPuller(context).executeTask(121, callback, agentURL(context, "operators?", null), null);
    }

    /** The operator of a 10-digit mobile number (620): a one-element ArrayList of Operator. */
    public static void lookupOperator(Context context, Handler.Callback callback, String number) {
        get(context, 620, callback, agentURL(context, "operator?", params(context, "number", number)),
                new TypeToken<ArrayList<Operator>>() {
                });
    }

    /**
     * The caller builds the whole JSONObject body; this only adds the URL and code 141.
     */
    public static void recharge(Context context, Handler.Callback callback, JSONObject request) {
        post(context, 141, callback, agentURL(context, "recharge?", null), request, new TypeToken<RechargeResponse>() {
        });
    }

    /** The plans of an operator in a circle, as the raw JSON array text. */
    public static void findPlans(Context context, Handler.Callback callback, String operatorCode, String circleCode) {
        // Both codes go through params(), which adds device_id, so agentURL adds no second one;
        // code 611.
        new DataPuller(context).executeTask(611, callback,
                agentURL(context, "plans?", params(context, "operator_code", operatorCode, "circle", circleCode)), null);
    }

    /**
     * The caller's params go in the query with device_id and token; code 151.
     */
    public static void getRecharges(Context context, Handler.Callback callback, ArrayList<BasicNameValuePair> params) {
        get(context, 151, callback, agentURL(context, "recharge/history?", params), new TypeToken<RechargeHistoryResponse>() {
        });
    }

    // ---------------------------------------------------------------- bill payments, insurance, DTH

    /** The providers of one service; the task code names it (201 insurance, 241 gas, 261 electricity). */
    public static void getPaymentsList(Context context, int taskCode, Handler.Callback callback) {
        // Example: 241 gives type GAS, so the query has type=GAS. Any code other than 201 and 241
        // gets ELC, and the reply comes back under the code that was passed in.
        String type;
        switch (taskCode) {
            case 201:
                type = Constants.INSTANT_SERVICE_TYPE.INSURANCE.type;
                break;
            case 241:
                type = Constants.INSTANT_SERVICE_TYPE.GAS.type;
                break;
            default:
                type = Constants.INSTANT_SERVICE_TYPE.ELECTRICITY.type;
                break;
        }
        get(context, taskCode, callback, agentURL(context, "instantpay/providers?", params(context, "type", type)),
                new TypeToken<ArrayList<Payment>>() {
                });
    }

    /** Pays a bill or premium; answers with 251 (gas), 271 (electricity) or 211 (insurance). */
    public static void transactInstantPay(Context context, InstantPayTransRequest request, Handler.Callback callback) {
        // Example: service type "GAS" gives 251 and "ELC" gives 271; "GAS_ELC", "INS", "DTH" or
        // null give 211.
        int code;
        if (Constants.INSTANT_SERVICE_TYPE.GAS.type.equals(request.getService_type())) {
            code = 251;
        } else if (Constants.INSTANT_SERVICE_TYPE.ELECTRICITY.type.equals(request.getService_type())) {
            code = 271;
        } else {
            code = 211;
        }
        // The request goes as a JSON string, not as a JSONObject.
        post(context, code, callback, agentURL(context, "instantpay/transaction?", null), gson.toJson(request),
                new TypeToken<InstantPayTransResponse>() {
                });
    }

    /** Fetches the bill due for the account (the reply's particulars carry dueamount). */
    public static void validateInstantPay(Context context, InstantPayTransRequest request, Handler.Callback callback) {
        // Code 281 for every service type, so the callback gets no hint of which service asked.
        post(context, 281, callback, agentURL(context, "instantpay/validate?", null), gson.toJson(request),
                new TypeToken<ErrorInstantPay>() {
                });
    }

    /**
     * Code 231; the screen's params go into the query.
     */
    public static void getPaymentRequests(Context context, Handler.Callback callback, ArrayList<BasicNameValuePair> params) {
        get(context, 231, callback, agentURL(context, "instantpay/history?", params), new TypeToken<PaymentHistoryResponse>() {
        });
    }

    /**
     * Code 171; the reply is a plain list, not a response wrapper.
     */
    public static void getDthConnectionList(Context context, Handler.Callback callback) {
        get(context, 171, callback, agentURL(context, "instantpay/dth/connections?", null), new TypeToken<ArrayList<DthConnection>>() {
        });
    }

    /**
     * Code 181, but parsed as InstantPayTransResponse like the bill payments.
     */
    public static void newDthConnection(Context context, DthConnectionRequest request, Handler.Callback callback) {
        post(context, 181, callback, agentURL(context, "instantpay/dth/connection?", null), gson.toJson(request),
                new TypeToken<InstantPayTransResponse>() {
                });
    }

    // ---------------------------------------------------------------- DMR (money transfer by payee)

    public static void checkKYCStatus(Context context, Handler.Callback callback) {
        get(context, 301, callback, agentURL(context, "kyc/status?", null), new TypeToken<RocketResponse>() {
        });
    }

    /**
     * The mobile is a path segment, escaped by seg(); code 311.
     */
    public static void checkCustomerStatus(Context context, String mobile, Handler.Callback callback) {
        get(context, 311, callback, agentURL(context, "dmr/customer/" + seg(mobile) + "?", null), new TypeToken<DmrResponse>() {
        });
    }

    public static void addCustomer(Context context, String mobile, String name, Handler.Callback callback) {
        // Code 321; a null name is left out of the body by json().
        post(context, 321, callback, agentURL(context, "dmr/customer?", null), json("mobile", mobile, "name", name),
                new TypeToken<DmrResponse>() {
                });
    }

    public static void verifyCustomer(Context context, String mobile, String otp, Handler.Callback callback) {
        // Code 371; mobile and OTP go in the JSON body.
        post(context, 371, callback, agentURL(context, "dmr/customer/verify?", null), json("mobile", mobile, "otp", otp),
                new TypeToken<DmrResponse>() {
                });
    }

    public static void updateCustomerKYC(Context context, String mobile, String name, String idNumber, String pincode,
                                         String idType, String fileName1, String fileName2, String photoName,
                                         String file1, String file2, String photo, Handler.Callback callback) {
        // Every null argument is dropped from the body by json(), so an absent second file or
        // photo can be passed as null.
        JSONObject body = json("mobile", mobile, "name", name, "id_number", idNumber, "pincode", pincode,
                "id_type", idType, "file_name_1", fileName1, "file_name_2", fileName2, "photo_name", photoName,
                "file_1", file1, "file_2", file2, "photo", photo);
        // Code 431, parsed as DmrResponse like the other customer calls.
        post(context, 431, callback, agentURL(context, "dmr/customer/kyc?", null), body, new TypeToken<DmrResponse>() {
        });
    }

    /**
     * Code 351; the reply is a plain list of DmrPayee.
     */
    public static void fetchPayees(Context context, String mobile, Handler.Callback callback) {
        get(context, 351, callback, agentURL(context, "dmr/customer/" + seg(mobile) + "/payees?", null),
                new TypeToken<ArrayList<DmrPayee>>() {
                });
    }

    /**
     * Code 331; the bank list needs no customer.
     */
    public static void fetchPayeeBanks(Context context, Handler.Callback callback) {
        get(context, 331, callback, agentURL(context, "dmr/banks?", null), new TypeToken<ArrayList<DmrBank>>() {
        });
    }

    /**
     * The bank code goes in the path and the customer's mobile goes in the query next to
     * device_id; code 411.
     */
    public static void fetchBankDetails(Context context, String customerMobile, String bankCode, Handler.Callback callback) {
        get(context, 411, callback, agentURL(context, "dmr/bank/" + seg(bankCode) + "?", params(context, "customer_mobile", customerMobile)),
                new TypeToken<DmrBank>() {
                });
    }

    /** Looks up the holder's name of an account (the reply is a DmrPayee with name). */
    public static void fetchPayeeAccountInfo(Context context, String customerMobile, String bankCode, String account,
                                             String ifsc, Handler.Callback callback) {
        // Code 341; any null argument is left out of the body.
        post(context, 341, callback, agentURL(context, "dmr/payee/verify?", null),
                json("customer_mobile", customerMobile, "bank_code", bankCode, "account_number", account, "ifsc", ifsc),
                new TypeToken<DmrPayee>() {
                });
    }

    public static void initiatePayeeRegistration(Context context, String customerMobile, DmrPayee payee, Handler.Callback callback) {
        // The payee is serialized whole by Gson, so every non-null field of DmrPayee is sent; code
        // 361.
        post(context, 361, callback, agentURL(context, "dmr/customer/" + seg(customerMobile) + "/payee?", null),
                gson.toJson(payee), new TypeToken<DmrPayee>() {
                });
    }

    /**
     * Sends amount to the payee. By IMPS the amount goes in parts of at most the payee's
     * imps_max_amount, one request after the other; the caller gets one DmrTransSplitResponse
     * (381) that tells how the parts went. A part that fails stops the rest.
     */
    public static void initiateFundTransfer(final Context context, final String customerMobile, final DmrPayee payee,
                                            String amount, final Handler.Callback callback) {
        double total;
        // A non-number becomes 0, which yields no parts and the error reply below.
        try {
            total = Double.parseDouble(amount);
        } catch (NumberFormatException e) {
            total = 0;
        }
        // Splitting happens only for the IMPS mode with a positive limit; otherwise max equals
        // total and the transfer goes as one part.
        double max = DmrBank.PAYMENT_MODE.IMPS.name().equals(payee.getPayment_mode()) && payee.getImps_max_amount() > 0
                ? payee.getImps_max_amount() : total;
        final List<Double> parts = new ArrayList<>();
        // Example: 12000 with limit 5000 gives 5000, 5000, 2000, and 10000.30 gives 5000, 5000,
        // 0.30. Stopping at 0.005 drops a leftover too small to show at two decimals, such as
        // floating-point residue after the subtractions.
        for (double left = total; left > 0.005; left -= max) {
            parts.add(Math.min(left, max));
        }
        // One slot per part; the slots of parts never sent stay null.
        final DmrTransSplitResponse split = new DmrTransSplitResponse(parts.size());
        // Built once, so every part reuses the same URL, device_id and token.
        final String url = agentURL(context, "dmr/transfer?", null);
        // One callback serves all parts, and each part is sent only after the reply to the one
        // before, so the parts go in order and never together.
        Handler.Callback partDone = new Handler.Callback() {
            // Counts the replies so far; it is also the slot that the current reply is stored in.
            int index = 0;

            @Override
            public boolean handleMessage(Message msg) {
                // Only a DmrTransResponse with a true status counts; an Error or any other object
                // stops the sequence.
                boolean ok = msg.obj instanceof DmrTransResponse && ((DmrTransResponse) msg.obj).getStatus();
                if (msg.obj instanceof DmrTransResponse) {
                    // A failed DmrTransResponse is still kept so that its message shows in the
                    // summary.
                    split.getDmrTransResponse()[index] = (DmrTransResponse) msg.obj;
                }
                index++;
                if (ok && index < parts.size()) {
                    // The same callback is reused for the next part, and the caller is not told
                    // yet.
                    sendPart(context, url, customerMobile, payee, parts.get(index), this);
                    return true;
                }
                // Reached after the last part or at the first failure, so true means every part
                // succeeded.
                split.setTransStatus(ok);
                split.setTransMessage(splitMessage(split, msg.obj));
                // A fresh message carries 381 and the summary, so the caller gets one reply
                // however many parts ran.
                Message done = Message.obtain();
                done.arg1 = 381;
                done.obj = split;
                return callback.handleMessage(done);
            }
        };
        // Checked after the callback is built but before any request; here the caller is answered
        // at once on its own thread, not by DataPuller.
        if (parts.isEmpty()) {
            Message done = Message.obtain();
            done.arg1 = 381;
            // Fully qualified, because Error alone would mean java.lang.Error.
            done.obj = new com.prilanor.rocketagentapp.models.Error("7", "Enter an amount above zero");
            callback.handleMessage(done);
            return;
        }
        // Only the first part is sent here; partDone sends the rest.
        sendPart(context, url, customerMobile, payee, parts.get(0), partDone);
    }

    private static void sendPart(Context context, String url, String customerMobile, DmrPayee payee, double amount,
                                 Handler.Callback callback) {
        // Locale.US keeps '.' as the decimal mark whatever the device locale, so 2000 becomes
        // "2000.00". Each part posts under code 381, which partDone receives.
        post(context, 381, callback, url, json("customer_mobile", customerMobile, "payee_id", payee.getPayee_id(),
                "payment_mode", payee.getPayment_mode(), "amount", String.format(java.util.Locale.US, "%.2f", amount)),
                new TypeToken<DmrTransResponse>() {
                });
    }

    private static String splitMessage(DmrTransSplitResponse split, Object last) {
        StringBuilder text = new StringBuilder();
        // One line per stored part, e.g. "Rs. 5000.00: <message> (<transid>)", with "-" when there
        // is no transid; null slots are skipped.
        for (DmrTransResponse part : split.getDmrTransResponse()) {
            if (part != null) {
                text.append(String.format(java.util.Locale.US, "Rs. %.2f: %s (%s)\n", part.getTrans_amount(),
                        part.getMessage(), part.getTransid() == null ? "-" : part.getTransid()));
            }
        }
        // When the sequence stopped on an Error, its message follows the part lines.
        if (last instanceof com.prilanor.rocketagentapp.models.Error) {
            text.append(((com.prilanor.rocketagentapp.models.Error) last).getMessage());
        }
        // trim drops the newline after the last line.
        return text.toString().trim();
    }

    /**
     * Code 401; the filters come from the caller's params.
     */
    public static void getDmrTransactions(Context context, Handler.Callback callback, ArrayList<BasicNameValuePair> params) {
        get(context, 401, callback, agentURL(context, "dmr/history?", params), new TypeToken<DmrHistoryResponse>() {
        });
    }

    /** Sends the customer the OTP for refunding a failed transfer. */
    public static void getDMRRefundOTP(Context context, String refId, String customerId, Handler.Callback callback) {
        // Code 461, parsed as DmrResponse.
        post(context, 461, callback, agentURL(context, "dmr/refund/otp?", null), json("ref_id", refId, "customer", customerId),
                new TypeToken<DmrResponse>() {
                });
    }

    public static void processDMRRefund(Context context, String transId, String refId, String otp, Handler.Callback callback) {
        // Code 471; the reply type DmrRefundResponse has a boolean status.
        post(context, 471, callback, agentURL(context, "dmr/refund?", null), json("trans_id", transId, "ref_id", refId, "otp", otp),
                new TypeToken<DmrRefundResponse>() {
                });
    }

    // ---------------------------------------------------------------- DMT (remitter / beneficiary)

    public static void fetchRemitterDetails(Context context, String mobile, Handler.Callback callback) {
        // This lookup sends no body (null), and the mobile is a path segment; code 481.
        dmt(context, 481, callback, agentURL(context, "dmt/remitter/" + seg(mobile) + "?", null), null,
                new TypeToken<IPayDmtUserResponse>() {
                });
    }

    public static void addRemitter(Context context, String mobile, String name, String pincode, Handler.Callback callback) {
        // Code 491, parsed as the same IPayDmtUserResponse as the lookup.
        dmt(context, 491, callback, agentURL(context, "dmt/remitter?", null), json("mobile", mobile, "name", name, "pincode", pincode),
                new TypeToken<IPayDmtUserResponse>() {
                });
    }

    public static void fetchBeneAccountInfo(Context context, String customerMobile, String account, String ifsc, Handler.Callback callback) {
        // Code 501; the account check shares IPayDmtTransResponse with the transfer.
        dmt(context, 501, callback, agentURL(context, "dmt/beneficiary/account/verify?", null),
                json("customer_mobile", customerMobile, "account", account, "ifsc", ifsc),
                new TypeToken<IPayDmtTransResponse>() {
                });
    }

    public static void initiateBeneRegistration(Context context, String customerMobile, String remitterId, String beneMobile,
                                                String beneName, String ifsc, String account, Handler.Callback callback) {
        // Both the customer's and the beneficiary's mobile are sent, under customer_mobile and
        // mobile; code 521.
        dmt(context, 521, callback, agentURL(context, "dmt/beneficiary?", null),
                json("customer_mobile", customerMobile, "remitter_id", remitterId, "mobile", beneMobile, "name", beneName,
                        "ifsc", ifsc, "account", account),
                new TypeToken<IPayDmtBeneficiaryResponse>() {
                });
    }

    public static void verifyBeneRegistration(Context context, String remitterId, String beneId, String otp, Handler.Callback callback) {
        // Code 531; the reply carries no data, only its status, as IPayDmtPlainResponse.
        dmt(context, 531, callback, agentURL(context, "dmt/beneficiary/verify?", null),
                json("remitter_id", remitterId, "beneficiary_id", beneId, "otp", otp),
                new TypeToken<IPayDmtPlainResponse>() {
                });
    }

    public static void initiateDMTTransfer(Context context, String customerMobile, String remitterId, IPayDmtBeneficiary bene,
                                           String amount, Handler.Callback callback) {
        // Only the beneficiary's id is sent, and the amount goes as given, without the two-decimal
        // formatting or the splitting of initiateFundTransfer; code 541.
        dmt(context, 541, callback, agentURL(context, "dmt/transfer?", null),
                json("customer_mobile", customerMobile, "remitter_id", remitterId, "beneficiary_id", bene.getId(), "amount", amount),
                new TypeToken<IPayDmtTransResponse>() {
                });
    }

    // ---------------------------------------------------------------- distributor

    public static void getAgentList(Context context, Handler.Callback callback, ArrayList<BasicNameValuePair> params) {
        // Code 581; the caller's params go in the query with device_id and the distributor's
        // token.
        form(context, 581, callback, distURL(context, "agents?", params), new TypeToken<AgentListResponse>() {
        });
    }

    public static void addAgent(Context context, Handler.Callback callback, ArrayList<BasicNameValuePair> params) {
        // Code 591; the new agent's details travel in the query as form params.
        form(context, 591, callback, distURL(context, "agent?", params), new TypeToken<RocketResponse>() {
        });
    }

    public static void pushBalance(Context context, Handler.Callback callback, ArrayList<BasicNameValuePair> params) {
        // Code 603; the transfer details travel in the query, as with addAgent.
        form(context, 603, callback, distURL(context, "balance/push?", params), new TypeToken<RocketResponse>() {
        });
    }

    /**
     * Code 601; a GET with only device_id and the token.
     */
    public static void getAgentBalanceRequests(Context context, Handler.Callback callback) {
        get(context, 601, callback, distURL(context, "balance/requests?", null), new TypeToken<BalanceRequestListResponse>() {
        });
    }

    /** Approves or denies an agent's balance request; status is the spinner's text. */
    public static void updateAgentBalanceRequests(Context context, Handler.Callback callback, String requestId, String status,
                                                  String agentMobile) {
        // The request id is a path segment, while status and agent_mobile go in the query; code
        // 602.
        form(context, 602, callback, distURL(context, "balance/request/" + seg(requestId) + "?",
                params(context, "status", status, "agent_mobile", agentMobile)), new TypeToken<RocketResponse>() {
        });
    }
}
