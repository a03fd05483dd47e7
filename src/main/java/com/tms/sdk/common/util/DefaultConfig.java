package com.tms.sdk.common.util;

import android.content.Context;

/**
 * What a received push does by default (sound, vibration, popup), written to the SDK's store by
 * apply() (TmsManager.setDefaultConfig); these are the flags TmsManager seeds with Y, Y and N.
 */
public class DefaultConfig {
    private final Context context;
    private final boolean ringEnabled;
    private final boolean vibeEnabled;
    private final boolean alertEnabled;

    /**
     * @param ringEnabled  play the notification sound ("ring_flag")
     * @param vibeEnabled  vibrate ("vibe_flag")
     * @param alertEnabled show the push popup ("alert_flag")
     */
    public DefaultConfig(Context context, boolean ringEnabled, boolean vibeEnabled, boolean alertEnabled) {
        this.context = context;
        this.ringEnabled = ringEnabled;
        this.vibeEnabled = vibeEnabled;
        this.alertEnabled = alertEnabled;
    }

    public void apply() {
        PreferenceUtil.setValue(context, "ring_flag", ringEnabled ? "Y" : "N");
        PreferenceUtil.setValue(context, "vibe_flag", vibeEnabled ? "Y" : "N");
        PreferenceUtil.setValue(context, "alert_flag", alertEnabled ? "Y" : "N");
    }
}
