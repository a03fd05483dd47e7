package com.tms.sdk.common.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.util.Locale;
import java.util.UUID;

/**
 * Facts about the device and the app: network state, versions, model, locale, screen size and the SDK's device uuid.
 */
public class DeviceInfo {

    public static boolean isWifiConnected(Context context) {
        return isConnected(context, NetworkCapabilities.TRANSPORT_WIFI, ConnectivityManager.TYPE_WIFI);
    }

    public static boolean isMobileConnected(Context context) {
        return isConnected(context, NetworkCapabilities.TRANSPORT_CELLULAR, ConnectivityManager.TYPE_MOBILE);
    }

    /**
     * From API 23 the active network's transport is checked; before that, the NetworkInfo of the type.
     */
    @SuppressWarnings("deprecation")
    private static boolean isConnected(Context context, int transport, int type) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network network = cm.getActiveNetwork();
            NetworkCapabilities caps = network == null ? null : cm.getNetworkCapabilities(network);
            return caps != null && caps.hasTransport(transport);
        }
        NetworkInfo info = cm.getNetworkInfo(type);
        return info != null && info.isConnected();
    }

    /**
     * The app's versionName, or "" when the package cannot be read.
     */
    public static String getAppVersion(Context context) {
        try {
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return version == null ? "" : version;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The Android release, e.g. "14". */
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /** The model name the deviceCert request reports, e.g. "SM-S918N". */
    public static String getDeviceModel() {
        return getModel();
    }

    /** Build.MODEL, e.g. "SM-F916N". */
    public static String getModel() {
        return Build.MODEL;
    }

    /** The country of the current locale (ISO 3166 code, e.g. "KR"). */
    public static String getNaCode(Context context) {
        return getLocale(context).getCountry();
    }

    /** The language of the current locale (ISO 639 code, e.g. "ko"). */
    public static String getLangCode(Context context) {
        return getLocale(context).getLanguage();
    }

    @SuppressWarnings("deprecation")
    private static Locale getLocale(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return context.getResources().getConfiguration().getLocales().get(0);
        }
        return context.getResources().getConfiguration().locale;
    }

    /**
     * Makes sure the SDK has a device uuid (PushSettings "uuid"): a random UUID is stored when none
     * is. Returns true when one was created, false when it already existed.
     */
    public static boolean ensureUuid(Context context) {
        if (!TextUtils.isEmpty(PushSettings.getUuid(context))) return false;
        PushSettings.setUuid(context, UUID.randomUUID().toString());
        return true;
    }

    /**
     * True when notification images can be shown: BigPictureStyle needs API 16 (Jelly Bean).
     */
    public static boolean supportsImageLoading() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /**
     * The screen size in pixels as {width, height}.
     */
    public static int[] getDisplaySize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }
}
