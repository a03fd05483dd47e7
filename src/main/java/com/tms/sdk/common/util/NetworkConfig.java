/*
 * Keeps the six settings in final fields from the constructor and writes nothing until apply(),
 * which turns each into text for PreferenceUtil: numbers through String.valueOf, the flag as "Y"
 * or "N".
 */
package com.tms.sdk.common.util;

import android.content.Context;

/**
 * The SDK's request settings (timeout, retries, backoff, duplicate-request guard), written to its
 * store by apply() (TmsManager.setNetworkConfig) and read back by PushSettings' getNetwork* methods.
 */
public class NetworkConfig {
    private final Context context;
    private final int timeoutMs;
    private final int retryCount;
    /**
     * Stored as String.valueOf(float), so 1.5f becomes "1.5" and 2f becomes "2.0".
     */
    private final float backoffMultiplier;
    private final boolean preventDuplicatedRequest;
    /**
     * Written by apply() even when preventDuplicatedRequest is false.
     */
    private final int preventDuplicatedRequestMinimumIntervalMs;

    public NetworkConfig(Context context, int timeoutMs, int retryCount, float backoffMultiplier,
                         boolean preventDuplicatedRequest, int preventDuplicatedRequestMinimumIntervalMs) {
        this.context = context;
        this.timeoutMs = timeoutMs;
        this.retryCount = retryCount;
        this.backoffMultiplier = backoffMultiplier;
        this.preventDuplicatedRequest = preventDuplicatedRequest;
        this.preventDuplicatedRequestMinimumIntervalMs = preventDuplicatedRequestMinimumIntervalMs;
    }

    /**
     * Each call writes all five keys and overwrites the values from any earlier apply().
     */
    public void apply() {
        PreferenceUtil.setValue(context, "networkTimeout", String.valueOf(timeoutMs));
        PreferenceUtil.setValue(context, "networkRetryCount", String.valueOf(retryCount));
        PreferenceUtil.setValue(context, "networkBackoffMultiplier", String.valueOf(backoffMultiplier));
        PreferenceUtil.setValue(context, "networkPreventDuplicatedRequestEnabled", preventDuplicatedRequest ? "Y" : "N");
        PreferenceUtil.setValue(context, "networkPreventDuplicatedRequestMinimumInterval", String.valueOf(preventDuplicatedRequestMinimumIntervalMs));
    }
}
