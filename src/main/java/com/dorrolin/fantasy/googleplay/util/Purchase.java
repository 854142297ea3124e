/*
 * Parses one purchase's JSON once, in the constructor, and keeps the raw text and the signature
 * unchanged beside the three fields it extracts, so the signature can be checked against the exact
 * text it signed.
 */
package com.dorrolin.fantasy.googleplay.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the billing service reports it: its signed JSON and the signature.
 */
public class Purchase {
    private final String mOriginalJson;
    private final String mSignature;
    private final String mSku;
    private final String mDeveloperPayload;
    private final String mToken;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
        // Malformed JSON throws JSONException here, so no Purchase is built from unreadable data.
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        // optString yields an empty string rather than null when a key is missing, so an absent
        // field reads as "".
        mSku = o.optString("productId");
        mDeveloperPayload = o.optString("developerPayload");
        mToken = o.optString("purchaseToken");
    }

    public String getSku() {
        return mSku;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public String getToken() {
        return mToken;
    }

    public String getSignature() {
        return mSignature;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }
}
