/*
 * Sends the given payment method id as the default payment method in a POST to
 * default_payment_method.
 */
package com.ralbenix.base.API;

import com.ralbenix.surancore.API.RalbenixAPI;
import com.ralbenix.surancore.API.RalbenixSession;

import org.json.JSONException;
import org.json.JSONObject;

public class DefaultPaymentMethodAPI extends RalbenixAPI {

    private String mPaymentMethodId;

    public DefaultPaymentMethodAPI(RalbenixSession session,
                                   String paymentMethodId) {
        super(session);
        mPaymentMethodId = paymentMethodId;
        requestMethod = "POST";
        endpoint = "default_payment_method";
        JSONObject data = new JSONObject();
        try {
            data.put("payment_method_id", mPaymentMethodId);
            // setPostParams runs only after the id has been put, so a JSONException skips setting
            // the body.
            this.setPostParams(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
