/*
 * Runs SDK activation on a new thread: it builds a login request from the activation id, the
 * SHA-512 hex of the key, the installation id and the OS version, then posts it to the payment
 * host's activation path. On a 200 reply it stores the returned session in AppPreferences.
 * Outcomes reach the caller only as SUCCESS or ERROR messages on the given Handler.
 */
package com.pnsol.sdk.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.pnsol.sdk.interfaces.PaymentTransactionConstants;
import com.pnsol.sdk.vo.LoginRequestVO;

import unnamed.AndroidDeviceInfo;
import unnamed.AppPreferences;
import unnamed.ErrorMessageParser;
import unnamed.HashUtil;
import unnamed.HttpRequestSender;
import unnamed.InstallationIdProvider;
import unnamed.JsonUtils;
import unnamed.RequestServiceFactory;

/**
 * Activates the SDK for a merchant: the payment host checks the merchant key against the
 * activation id and returns the session (user id, token, merchant id) that every later host call
 * carries. Replies 1018 when activated, 1019 with the reason otherwise.
 */
public class AccountValidator implements PaymentTransactionConstants {

    private final Context context;

    public AccountValidator(Context context) {
        this.context = context;
    }

    /**
     * Returns at once, so stored preferences can be relied on only after SUCCESS arrives on the
     * handler's thread.
     */
    public void accountActivation(final Handler handler, final String key, final String activationId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    LoginRequestVO request = new LoginRequestVO();
                    request.setActivationId(activationId);
                    request.setKeyHash(HashUtil.sha512Hex(key));
                    request.setInstallationId(InstallationIdProvider.getInstallationId(context));
                    request.setOsVersion(AndroidDeviceInfo.getOsVersion());
                    HttpRequestSender call = RequestServiceFactory.buildLoginService(PAYMENT_HOST_URL + ACTIVATION_PATH, request);
                    // Any status but 200 stops here, before preferences are touched, and the
                    // parsed error body becomes the ERROR text.
                    if (call.getStatusCode() != 200) {
                        handler.sendMessage(Message.obtain(handler, ERROR, ErrorMessageParser.parseErrorMessage(call.getResponseBody())));
                        return;
                    }
                    LoginRequestVO session = (LoginRequestVO) JsonUtils.parseResponse(call.getResponseBody(), new LoginRequestVO());
                    AppPreferences prefs = new AppPreferences(context);
                    prefs.setCurrentUserLoginId(activationId);
                    // The user id is saved under the activation id and the token under the user id
                    // plus "token" (user id 42 gives key "42token"), so the token is found by
                    // first reading the user id.
                    prefs.setLongValue(activationId, session.getUserId());
                    prefs.setStringValue(session.getUserId() + "token", session.getToken());
                    prefs.setMerchantId(session.getMerchantId());
                    prefs.commit();
                    handler.sendMessage(Message.obtain(handler, SUCCESS, "Activation successful."));
                } catch (Exception e) {
                    // Any failure, including parsing or preference writes, is reported as ERROR
                    // with the exception's message, which may be null.
                    handler.sendMessage(Message.obtain(handler, ERROR, e.getMessage()));
                }
            }
        }).start();
    }
}
