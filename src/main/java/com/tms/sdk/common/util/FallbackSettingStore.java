package com.tms.sdk.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The SDK settings the app declares as &lt;meta-data&gt; of its &lt;application&gt; in AndroidManifest.xml,
 * read when no stored preference gives the value.
 */
public class FallbackSettingStore {

    /**
     * The meta-data value of the key as text, or null when the manifest does not declare it. A
     * numeric or boolean android:value (which Android stores as Integer, Float or Boolean) comes
     * back as its text, e.g. "15000" or "true".
     */
    public static String getValue(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData == null || !metaData.containsKey(key)) return null;
            Object value = metaData.get(key);
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Like getValue, but "" instead of null when the key is not declared.
     */
    public static String getString(Context context, String key) {
        String value = getValue(context, key);
        return value == null ? "" : value;
    }
}
