// Stand-in for Google Pay's payments client (play-services-wallet is not served by the registry):
// answers the readiness check from the request itself, as for a device whose Google account holds a
// card: ready when the request allows card payments on at least one card network with at least one
// authentication method.
package com.google.android.gms.wallet;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentsClient {

    PaymentsClient(Activity activity) {
    }

    /**
     * Answers from the request JSON alone and ignores the activity; the real client asks Google
     * Play services.
     */
    public Task<Boolean> isReadyToPay(IsReadyToPayRequest request) {
        try {
            JSONArray methods = new JSONObject(request.toJson()).optJSONArray("allowedPaymentMethods");
            for (int i = 0; methods != null && i < methods.length(); i++) {
                JSONObject method = methods.getJSONObject(i);
                JSONObject parameters = method.optJSONObject("parameters");
                if ("CARD".equals(method.optString("type")) && parameters != null
                        && parameters.optJSONArray("allowedCardNetworks") != null && parameters.optJSONArray("allowedCardNetworks").length() > 0
                        && parameters.optJSONArray("allowedAuthMethods") != null && parameters.optJSONArray("allowedAuthMethods").length() > 0) {
                    return Tasks.forResult(true);
                }
            }
            return Tasks.forResult(false);
        } catch (JSONException e) {
            return Tasks.forException(e);
        }
    }
}
