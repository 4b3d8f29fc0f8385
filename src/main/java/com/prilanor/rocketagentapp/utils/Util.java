/*
 * The app's preferences: one SharedPreferences file behind a singleton. Objects are kept as their
 * Gson JSON text, so getString and pickGsonObject read the same value under the same key.
 */
package com.prilanor.rocketagentapp.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prilanor.rocketagentapp.models.OperatorResponse;

public class Util {

    private static final String PREFS_NAME = "rocket.prefs";
    private static final String KEY_APP_INIT = "prefs.app.init";
    private static final String KEY_OPERATORS = "prefs.operator.response";

    /**
     * The operators offline recharge offers before any login has fetched the list: their SMS
     * codes, in the server's operator-list JSON.
     */
    private static final String OFFLINE_OPERATORS = "{\"api_status\":true,"
            + "\"mobile\":[{\"operator_name\":\"Airtel\",\"operator_code\":1,\"operator_code_offline\":\"A\"},"
            + "{\"operator_name\":\"Jio\",\"operator_code\":2,\"operator_code_offline\":\"RJ\"},"
            + "{\"operator_name\":\"Vi\",\"operator_code\":3,\"operator_code_offline\":\"V\"},"
            + "{\"operator_name\":\"BSNL\",\"operator_code\":4,\"operator_code_offline\":\"B\"}],"
            + "\"dth\":[{\"operator_name\":\"Tata Play\",\"operator_code\":11,\"operator_code_offline\":\"TP\"},"
            + "{\"operator_name\":\"Dish TV\",\"operator_code\":12,\"operator_code_offline\":\"DT\"},"
            + "{\"operator_name\":\"Airtel Digital TV\",\"operator_code\":13,\"operator_code_offline\":\"AD\"}],"
            + "\"data\":[{\"operator_name\":\"Airtel Data\",\"operator_code\":21,\"operator_code_offline\":\"AC\"},"
            + "{\"operator_name\":\"Jio Data\",\"operator_code\":22,\"operator_code_offline\":\"RC\"}],"
            + "\"postpaid\":[{\"operator_name\":\"Airtel Postpaid\",\"operator_code\":31,\"operator_code_offline\":\"AP\"},"
            + "{\"operator_name\":\"Vi Postpaid\",\"operator_code\":32,\"operator_code_offline\":\"VP\"}],"
            + "\"landline\":[]}";

    private static Util instance;

    private final SharedPreferences prefs;
    private final Gson gson = new Gson();

    private Util(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized Util getInstance(Context context) {
        if (instance == null) {
            instance = new Util(context);
        }
        return instance;
    }

    public String getString(String key) {
        return prefs.getString(key, null);
    }

    public void setString(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

    public void removePrefs(String key) {
        prefs.edit().remove(key).commit();
    }

    /** The object stored under key, or null when nothing (or no valid JSON) is stored. */
    public <T> T pickGsonObject(String key, TypeToken<T> typeToken) {
        String json = getString(key);
        if (json == null) {
            return null;
        }
        try {
            return gson.fromJson(json, typeToken.getType());
        } catch (RuntimeException e) {
            return null;
        }
    }

    public void putGsonObject(String key, Object value, TypeToken typeToken) {
        setString(key, gson.toJson(value, typeToken.getType()));
    }

    /** Whether the offline-recharge terms were accepted on this install. */
    public boolean appInit() {
        return prefs.getBoolean(KEY_APP_INIT, false);
    }

    public void initApp() {
        prefs.edit().putBoolean(KEY_APP_INIT, true).commit();
    }

    /** The operators last fetched after login, or the built-in list on a fresh install. */
    public Object pickOfflineOperators() {
        OperatorResponse operators = pickGsonObject(KEY_OPERATORS, new TypeToken<OperatorResponse>() {
        });
        if (operators == null) {
            operators = gson.fromJson(OFFLINE_OPERATORS, OperatorResponse.class);
        }
        return operators;
    }
}
