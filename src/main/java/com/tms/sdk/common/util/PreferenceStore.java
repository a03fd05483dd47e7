package com.tms.sdk.common.util;

import android.content.Context;

/**
 * The SDK's "pref_tms" shared preferences under the name PushSettings uses; Prefs does the work.
 */
public class PreferenceStore extends Prefs {

    public PreferenceStore(Context context) {
        super(context);
    }
}
