package com.tms.sdk.common.util;

import android.content.Context;

/**
 * The app's launcher badge settings, written to the SDK's store by apply() (TmsManager.setBadgeConfig).
 */
public class BadgeConfig {
    private final Context context;
    private final boolean enabled;
    private final boolean autoClearEnabled;
    private final boolean autoUpdateEnabled;

    /**
     * @param enabled           show a count on the launcher icon (PushSettings.isLauncherBadgeEnabled)
     * @param autoClearEnabled  clear it on device certification (isLauncherBadgeAutoClearEnabled)
     * @param autoUpdateEnabled update it as pushes arrive (isLauncherBadgeAutoUpdateEnabled)
     */
    public BadgeConfig(Context context, boolean enabled, boolean autoClearEnabled, boolean autoUpdateEnabled) {
        this.context = context;
        this.enabled = enabled;
        this.autoClearEnabled = autoClearEnabled;
        this.autoUpdateEnabled = autoUpdateEnabled;
    }

    public void apply() {
        PreferenceUtil.setValue(context, "launcher_badge_enabled", enabled ? "Y" : "N");
        PreferenceUtil.setValue(context, "launcher_badge_auto_clear_enabled", autoClearEnabled ? "Y" : "N");
        PreferenceUtil.setValue(context, "launcher_badge_auto_update_enabled", autoUpdateEnabled ? "Y" : "N");
    }
}
