/*
 * Firebase instance-ID service whose token refresh runs only the base class behavior.
 */
package com.prilanor.rocketagentapp.util;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class RocketFirebaseInstanceIDService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();

    }

}
