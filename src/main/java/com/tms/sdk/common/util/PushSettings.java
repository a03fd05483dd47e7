/*
 * Reads and writes the SDK's push, notification, dialog, network and server settings, each kept as
 * a string entry through PreferenceUtil or PreferenceStore. Most getters try a preference first,
 * then a FallbackSettingStore key, then a built-in default; the icon and sound getters read
 * manifest meta-data before the preference instead. Booleans are stored as "Y" or "N", and numbers
 * and enum ordinals as decimal strings, so each getter parses its own setter's format. The class
 * also keeps JSON arrays of message records under preference keys, caches two bitmaps as PNG files
 * in the app cache, and stores an encryption key encrypted with key material decoded from an
 * embedded byte array. All members are static and the class keeps no state besides that byte
 * array.
 */
package com.tms.sdk.common.util;

import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.tms.sdk.ImageSizeMode;
import com.tms.sdk.PaddingMode;
import com.tms.sdk.security.cipher.Decryptor;
import com.tms.sdk.security.cipher.Encryptor;
import com.tms.sdk.security.cipher.KeyCodec;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushSettings {
    // Placeholder key material; supply the real key.
    private static byte[] keyBytes = {4, 118, 82, 23, 61, 27, 42, 11, 117, 120, 82, 110, 80, 97, 5, 99};


    /**
     * Has no default of its own, so it returns whatever PreferenceUtil yields when nothing was
     * stored; setNotificationChannelMutedDescription never writes null.
     */
    public static String getNotificationChannelMutedDescription(Context context) {
        return PreferenceUtil.getValue(context, "notification_channel_muted_description");
    }

    public static String getRegistrationId(Context context) {
        String registrationId = PreferenceUtil.getValue(context, "registration_id");
        // A missing or empty token becomes the sentinel "noToken", so callers get a non-empty
        // string and must compare against that sentinel rather than test for null.
        if (TextUtils.isEmpty(registrationId)) {
            return "noToken";
        }
        return registrationId;
    }

    /**
     * Only an exact "Y" counts as enabled; a missing, empty or any other value reads as false.
     */
    public static boolean isCancellable(Context context) {
        return "Y".equals(PreferenceUtil.getValue(context, "isCancellable"));
    }

    public static String getNotificationChannelMutedName(Context context) {
        String name = PreferenceUtil.getValue(context, "notification_channel_muted_name");
        // Falls back to a fixed built-in channel name when no name has been stored, so the muted
        // channel always gets a non-empty label.
        if (!TextUtils.isEmpty(name)) return name;
        return "무음 알림";
    }

    /**
     * Builds a two-field object pairing the message id with the current date-time from DateUtil;
     * returns null if either put fails, so callers must check for null.
     */
    public static JSONObject buildMsgIdJson(String msgId) {
        JSONObject json = new JSONObject();
        try {
            json.put("msgId", msgId);
            json.put("workday", DateUtil.currentDateTimeKst());
            return json;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The manifest meta-data value wins over the stored preference, the reverse of most getters
     * here, and 0 doubles as "unset". For example, meta-data 2 returns 2 whatever is stored, while
     * absent meta-data plus a stored "3" returns 3.
     */
    public static int getLargeIconSetting(Context context) {
        int result = 0;

        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A missing meta-data bundle, missing key or non-Integer value throws here; the empty
            // catch leaves result at 0, which sends control to the preference lookup.
            result = (Integer) appInfo.metaData.get("TMS_SET_LARGE_ICON");
        } catch (Exception e) {
        }

        if (result == 0) {
            String option = PreferenceUtil.getValue(context, "TMS_SET_LARGE_ICON");
            if (!TextUtils.isEmpty(option)) {
                // A non-numeric stored value is not caught here, so NumberFormatException reaches
                // the caller.
                result = Integer.parseInt(option);
            }
        }
        return result;
    }


    /**
     * Uses the app's label from getAppLabel as the channel name when none was stored.
     */
    public static String getNotificationChannelName(Context context) {
        String channelName = PreferenceUtil.getValue(context, "notification_channel_name");
        if (!TextUtils.isEmpty(channelName)) return channelName;
        return getAppLabel(context);
    }

    /**
     * Has three distinct results: the stored preference, the manifest TMS_NOTI_CONTENT value (or
     * null when that is absent or empty), and "" when the package lookup fails.
     */
    public static String getNotiContent(Context context) {
        String notiContent = "";
        try {
            // SharedPreference 우선.
            notiContent = PreferenceUtil.getValue(context, "TMS_NOTI_CONTENT");
            // A non-null preference, including an empty string, is returned without consulting the
            // manifest.
            if (notiContent != null) return notiContent;

            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            notiContent = appInfo.metaData != null ? (String) appInfo.metaData.get("TMS_NOTI_CONTENT") : null;

            if (!TextUtils.isEmpty(notiContent)) {
                return notiContent;
            } else {
                // Null here means the manifest has no usable value; it differs from the ""
                // returned after NameNotFoundException.
                return null;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return "";
    }


    /**
     * 푸시 메시지 수신시, 다른 컴포넌트에게 알림.
     */
    public static void setPushReceiverAction(Context context, String action) {
        // An empty or null action is ignored, leaving any earlier stored action in place for
        // getPushReceiverAction.
        if (!TextUtils.isEmpty(action)) {
            PreferenceUtil.setValue(context, "push_receiver_action", action);
        }
    }

    /**
     * Tries the preference, then the fallback store's "push_click_activity_action", then a default
     * built from the package name; for package a.b the default is
     * "com.tms.sdk.push.clickActivity.a.b".
     */
    public static String getNotificationClickActivityAction(Context context) {
        String action = PreferenceUtil.getValue(context, "NotificationClickActivityAction");
        if (!TextUtils.isEmpty(action)) return action;

        action = FallbackSettingStore.getValue(context, "push_click_activity_action");
        if (!TextUtils.isEmpty(action)) return action;

        return "com.tms.sdk.push.clickActivity." + context.getPackageName();
    }

    /**
     * Stores the ScaleType ordinal as text; getNotificationExpandedImageScaleType maps it back by
     * ordinal.
     */
    public static void setNotificationExpandedImageScaleType(Context context, int type) {
        PreferenceUtil.setValue(context, "notification_expanded_image_scale_type", String.valueOf(type));
    }

    public static void setNotificationUseCustomLayout(Context context, boolean use) {
        PreferenceUtil.setValue(context, "notification_use_custom_layout", (use ? "Y" : "N"));
    }

    /**
     * Returns null when neither store has a class name, so callers must handle the case of no
     * custom click activity.
     */
    public static String getNotificationClickActivityClass(Context context) {
        String customActivity = PreferenceUtil.getValue(context, "NotificationClickActivityClass");
        if (!TextUtils.isEmpty(customActivity)) return customActivity;

        customActivity = FallbackSettingStore.getValue(context, "push_click_activity_class");
        if (!TextUtils.isEmpty(customActivity)) return customActivity;

        return null;
    }

    /**
     * The key is encrypted with getCipherKey before storage, and getDecryptedEncKey reverses it
     * with the same key, so both sides depend on the same embedded key material; changing it
     * leaves earlier stored values unreadable.
     */
    public static void setEncKey(Context context, String encKey) {
        String encryptedKey = Encryptor.encrypt(encKey, getCipherKey());
        PreferenceUtil.setValue(context, "enc_key", encryptedKey);
    }

    public static boolean isDimOnOutside(Context context) {
        return "Y".equals(PreferenceUtil.getValue(context, "isDimOnOutside"));
    }

    /**
     * Returns the flags as stored decimal text, or "" when neither store has them, so the caller
     * does its own parsing.
     */
    public static String getNotificationClickActivityFlags(Context context) {
        String flags = PreferenceUtil.getValue(context, "NotificationClickActivityFlags");
        if (!TextUtils.isEmpty(flags)) return flags;

        flags = FallbackSettingStore.getValue(context, "push_click_activity_flag");
        if (!TextUtils.isEmpty(flags)) return flags;

        return "";
    }

    public static String getRightButtonClickListenerAction(Context context) {
        String action = PreferenceUtil.getValue(context, "rightButtonClickListenerAction");
        if (!TextUtils.isEmpty(action)) return action;

        return "sdk.defaultdialog.click.right";
    }

    /**
     * The stored value is a decimal ARGB int such as "-16777216" for opaque black; a missing or
     * non-numeric value (parseInt of null also throws) yields opaque light gray 0xffe0e0e0.
     */
    public static int getLeftButtonBackgroundColor(Context context) {
        String c = PreferenceUtil.getValue(context, "leftButtonBackgroundColor");
        try {
            return Integer.parseInt(c);
        } catch (Exception e) {
            return 0xffe0e0e0;
        }
    }

    /**
     * Checks the preference, then the fallback store's "push_click_activity_flag_enable"; only "Y"
     * enables, and false is returned when both are empty.
     */
    public static boolean isNotificationClickActivityFlagsEnabled(Context context) {
        String enabled = PreferenceUtil.getValue(context, "NotificationClickActivityFlagsEnable");
        if (!TextUtils.isEmpty(enabled)) return "Y".equals(enabled);

        enabled = FallbackSettingStore.getValue(context, "push_click_activity_flag_enable");
        if (!TextUtils.isEmpty(enabled)) return "Y".equals(enabled);
        return false;
    }

    /**
     * Missing or non-numeric stored colors fall back to Color.BLACK.
     */
    public static int getContentTextColor(Context context) {
        String color = PreferenceUtil.getValue(context, "contentTextColor");

        try {
            return Integer.parseInt(color);
        } catch (Exception e) {
            return Color.BLACK;
        }
    }

    /**
     * Empty or null actions are ignored so an earlier stored action survives.
     */
    public static void setNotificationInterceptorAction(Context context, String action) {
        if (!TextUtils.isEmpty(action)) {
            PreferenceUtil.setValue(context, "notificationInterceptorAction", action);
        }
    }

    /**
     * Same lookup order as the flags-enabled check: preference, then
     * "push_click_activity_backstack", then false.
     */
    public static boolean isNotificationClickActivityUseBackStack(Context context) {
        String stack = PreferenceUtil.getValue(context, "NotificationClickActivityUseBackStack");
        if (!TextUtils.isEmpty(stack)) return "Y".equals(stack);

        stack = FallbackSettingStore.getValue(context, "push_click_activity_backstack");
        if (!TextUtils.isEmpty(stack)) return "Y".equals(stack);
        return false;
    }

    /**
     * Empty ids are ignored; getGcmProjectId then falls back to the fallback store.
     */
    public static void setGcmProjectId(Context context, String projectId) {
        if (!TextUtils.isEmpty(projectId)) {
            PreferenceUtil.setValue(context, "gcm_project_id", projectId);
        }
    }

    public static void setScreenWakeupFlag(Context context, boolean screenWakeup) {
        PreferenceUtil.setValue(context, "screen_wakeup_flag", screenWakeup ? "Y" : "N");
    }

    /**
     * Four tiers in order: the preference, the fallback store's "noti_receiver_action", its older
     * "noti_receiver" key, then a default built from the package name, e.g.
     * "com.tms.sdk.click.a.b" for package a.b.
     */
    public static String getNotiReceiverAction(Context context) {
        String action = PreferenceUtil.getValue(context, "noti_receiver_action");
        if (!TextUtils.isEmpty(action)) return action;

        action = FallbackSettingStore.getValue(context, "noti_receiver_action");
        if (!TextUtils.isEmpty(action)) return action;

        action = FallbackSettingStore.getValue(context, "noti_receiver");
        if (!TextUtils.isEmpty(action)) return action;

        return "com.tms.sdk.click." + context.getPackageName();
    }

    /**
     * Stored as "Y"/"N" and read back as text by getMqttFlag, which defaults to "N".
     */
    public static void setMqttFlag(Context context, boolean mqttflag) {
        PreferenceUtil.setValue(context, "mqtt_flag", mqttflag ? "Y" : "N");
    }

    /**
     * Only an exact "Y" enables the shadow; anything else reads as false.
     */
    public static boolean isHasShadow(Context context) {
        return "Y".equals(PreferenceUtil.getValue(context, "hasShadow"));
    }

    /**
     * Falls through to the fallback store and returns its value as is, which may be empty or null
     * when neither source has a class.
     */
    public static String getNotiReceiverClass(Context context) {
        String receiverClass = PreferenceUtil.getValue(context, "noti_receiver_class");
        if (!TextUtils.isEmpty(receiverClass)) return receiverClass;

        return FallbackSettingStore.getValue(context, "noti_receiver_class");
    }

    /**
     * No default; the receiver may be absent when no listener was registered.
     */
    public static String getRightButtonClickListenerReceiver(Context context) {
        return PreferenceUtil.getValue(context, "rightButtonClickListenerReceiver");
    }

    /**
     * Defaults to "sdk.defaultdialog.click.left" when no custom action is stored, mirroring the
     * right-button getter.
     */
    public static String getLeftButtonClickListenerAction(Context context) {
        String action = PreferenceUtil.getValue(context, "leftButtonClickListenerAction");
        if (!TextUtils.isEmpty(action)) return action;

        return "sdk.defaultdialog.click.left";
    }

    /**
     * 푸시 메시지 수신시, 다른 컴포넌트로(같은 앱/다른 앱) 직접 전달하는 액션명.
     */
    public static String getPushReceiverAction(Context context) {
        // SharedPreference에 등록된 값 우선.
        String action = PreferenceUtil.getValue(context, "push_receiver_action");
        if (!TextUtils.isEmpty(action)) return action;

        // The fallback store is read only when the preference is empty or missing.
        action = FallbackSettingStore.getValue(context, "push_receiver_action");
        if (!TextUtils.isEmpty(action)) return action;

        // 기본 생성되는 액션명.
        return "com.tms.sdk.push." + context.getPackageName();
    }

    /**
     * Missing or non-numeric sizes fall back to 16.
     */
    public static int getContentTextSize(Context context) {
        String textSize = PreferenceUtil.getValue(context, "contentTextSize");

        try {
            return Integer.parseInt(textSize);
        } catch (Exception e) {
            return 16;
        }
    }

    public static boolean isHasTransition(Context context) {
        return "Y".equals(PreferenceUtil.getValue(context, "hasTransition"));
    }

    /**
     * Same two-tier lookup as getNotiReceiverClass; the result may be empty or null.
     */
    public static String getPushReceiverClass(Context context) {
        String receiverClass = PreferenceUtil.getValue(context, "push_receiver_class");
        if (!TextUtils.isEmpty(receiverClass)) return receiverClass;

        return FallbackSettingStore.getValue(context, "push_receiver_class");
    }

    public static String getRightButtonText(Context context) {
        return PreferenceUtil.getValue(context, "rightButtonText");
    }

    public static String getLeftButtonClickListenerReceiver(Context context) {
        return PreferenceUtil.getValue(context, "leftButtonClickListenerReceiver");
    }

    /**
     * Copies every top-level key into the bundle as a string, so numbers, booleans and nested
     * objects all arrive as their text form.
     */
    public static Bundle jsonToBundle(JSONObject jobj) {
        Bundle bundle = new Bundle();
        try {
            Iterator<String> keysItr = jobj.keys();
            while (keysItr.hasNext()) {
                String key = keysItr.next();
                // getString coerces non-string values to text, e.g. 5 becomes "5" and a nested
                // object becomes its JSON text.
                String data = jobj.getString(key);
                bundle.putString(key, data);
            }
        } catch (Exception e) {
            // On an exception (including a null jobj), keys copied so far stay in the bundle, so
            // the result may be partial or empty but never null.
            Logger.error(e.toString());
        }

        return bundle;
    }

    /**
     * Missing or non-numeric values yield style 1.
     */
    public static int getCornerStyle(Context context) {
        String color = PreferenceUtil.getValue(context, "cornerStyle");
        try {
            return Integer.parseInt(color);
        } catch (Exception e) {
            return 1;
        }
    }

    /**
     * Defaults to true when unset, unlike the badge auto-update and badge-enabled flags, which
     * default to false.
     */
    public static boolean isLauncherBadgeAutoClearEnabled(Context context) {
        String enabled = PreferenceUtil.getValue(context, "launcher_badge_auto_clear_enabled");
        if (!TextUtils.isEmpty(enabled)) return "Y".equals(enabled);
        return true;
    }

    /**
     * Decodes the embedded bytes through KeyCodec on every call; setEncKey and getDecryptedEncKey
     * both rely on this to get the same key.
     */
    public static String getCipherKey() {
        return KeyCodec.decode(new String(keyBytes));
    }

    public static int getRightButtonTextColor(Context context) {
        String textColor = PreferenceUtil.getValue(context, "rightButtonTextColor");

        try {
            return Integer.parseInt(textColor);
        } catch (Exception e) {
            return Color.BLACK;
        }
    }

    public static String getLeftButtonText(Context context) {
        return PreferenceUtil.getValue(context, "leftButtonText");
    }

    /**
     * Reads the raw string from PreferenceStore; an empty, missing or unparsable value yields an
     * empty array instead of an error.
     */
    public static JSONArray getPrefJsonArray(Context context, String key) {

        String pref = new PreferenceStore(context).getString(key);
        JSONArray jArr = new JSONArray();
        try {
            jArr = new JSONArray(pref);
        } catch (Exception e) {
        }

        return jArr;
    }

    public static String getCustId(Context context) {
        return PreferenceUtil.getValue(context, "cust_id");
    }

    public static void setSdkLockFlag(Context context, String sdkLockFlag) {
        PreferenceUtil.setValue(context, "sdk_lock_flag", sdkLockFlag);
    }

    /**
     * Stores an empty string, which getReadMsgList fails to parse and so reads back as an empty
     * array.
     */
    public static void clearReadList(Context context) {
        new PreferenceStore(context).putString("read_list", "");
    }

    public static void setNotificationClickActivityFlagsEnabled(Context context, boolean enabled) {
        PreferenceUtil.setValue(context, "NotificationClickActivityFlagsEnable", (enabled ? "Y" : "N"));
    }

    /**
     * Defaults to false when unset.
     */
    public static boolean isLauncherBadgeAutoUpdateEnabled(Context context) {
        String enabled = PreferenceUtil.getValue(context, "launcher_badge_auto_update_enabled");
        if (!TextUtils.isEmpty(enabled)) return "Y".equals(enabled);
        return false;
    }

    /**
     * Caches the bitmap as image/largeIcon.png in the app cache so loadLargeIconImage can return
     * it later; passing null removes the cached file instead.
     */
    public static void saveLargeIconImage(Context context, Bitmap bitmap) {
        File fileCacheItem = null;
        File folder = new File(context.getCacheDir(), "image");
        fileCacheItem = new File(context.getCacheDir(), "image/largeIcon.png");

        if (bitmap != null) {
            // Creates the image folder (and any parents) before the file is made, since writing
            // into a missing directory fails.
            if (!folder.exists() || !folder.isDirectory()) folder.mkdirs(); // make directory
            try {
                // A failure here is only logged; the FileOutputStream below still tries to create
                // and write the file.
                fileCacheItem.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Encodes into memory first and then writes in one go; PNG is lossless, so the quality
            // argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] byteArray = stream.toByteArray();

            try (FileOutputStream fos = new FileOutputStream(fileCacheItem)) {
                fos.write(byteArray);
                fos.flush();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // A null bitmap clears the cache, so a later loadLargeIconImage returns null.
            if (fileCacheItem.exists()) {
                fileCacheItem.delete();
            }
        }
    }

    public static String getSdkLockFlag(Context context) {
        return PreferenceUtil.getValue(context, "sdk_lock_flag");
    }

    public static int getLeftButtonTextColor(Context context) {
        String color = PreferenceUtil.getValue(context, "leftButtonTextColor");

        try {
            return Integer.parseInt(color);
        } catch (Exception e) {
            return Color.BLACK;
        }
    }

    /**
     * The Boolean is unboxed, so null throws NullPointerException; pass true or false only.
     */
    public static void setNotiOrPopupSetting(Context context, Boolean isnotiorpopup_setting) {
        PreferenceUtil.setValue(context, "notiorpopup_setting", isnotiorpopup_setting ? "Y" : "N");

    }

    /**
     * Reads through PreferenceStore directly rather than PreferenceUtil, pairing only with
     * setDeviceCertStatus.
     */
    public static String getDeviceCertStatus(Context context) {
        return new PreferenceStore(context).getString("pref_devicecert_status");
    }

    public static void setServerUrl(Context context, String serverUrl) {
        if (!TextUtils.isEmpty(serverUrl)) {
            PreferenceUtil.setValue(context, "server_url", serverUrl);
        }
    }

    /**
     * Appends one element to the JSON array stored under key, rewriting the whole array each time.
     */
    public static void appendToPrefArray(Context context, String key, Object jsonObj) {
        PreferenceStore store = new PreferenceStore(context);
        String pref = store.getString(key);

        JSONArray jArr;
        try {
            // An empty stored string starts a fresh array, which is also how removeFromPrefArray
            // marks an emptied list.
            if ("".equals(pref)) {
                jArr = new JSONArray();
            } else {
                // A stored value that does not parse throws here; the empty catch then skips the
                // write, so the new element is dropped.
                jArr = new JSONArray(pref);
            }
            jArr.put(jsonObj);
            store.putString(key, jArr.toString());
        } catch (Exception e) {
        }
    }

    /**
     * Removes each entry of sent once from the stored array, keeping the entries appended since
     * sent was read.
     */
    public static void removeFromPrefArray(Context context, String key, JSONArray sent) {
        // Elements are matched by their String.valueOf form, so objects match when their JSON text
        // is identical.
        List<String> pending = new ArrayList<>();
        for (int i = 0; i < sent.length(); i++) {
            pending.add(String.valueOf(sent.opt(i)));
        }
        // Re-reads the current array rather than trusting sent, so entries appended after sent was
        // read survive.
        JSONArray current = getPrefJsonArray(context, key);
        JSONArray remaining = new JSONArray();
        for (int i = 0; i < current.length(); i++) {
            // List.remove drops only the first equal pending entry, so each sent entry cancels one
            // stored copy; e.g. sent ["a","a"] and stored ["a","b","a","a"] leave ["b","a"].
            if (!pending.remove(String.valueOf(current.opt(i)))) {
                remaining.put(current.opt(i));
            }
        }
        // An emptied array is stored as "" rather than "[]", matching the empty-string start case
        // in appendToPrefArray.
        new PreferenceStore(context).putString(key, remaining.length() == 0 ? "" : remaining.toString());
    }

    public static void setLicenseFlag(Context context, String licenseFlag) {
        PreferenceUtil.setValue(context, "license_flag", licenseFlag);
    }

    /**
     * Defaults to false when unset.
     */
    public static boolean isLauncherBadgeEnabled(Context context) {
        String enabled = PreferenceUtil.getValue(context, "launcher_badge_enabled");
        if (!TextUtils.isEmpty(enabled)) return "Y".equals(enabled);
        return false;
    }

    /**
     * Prepends a batch to the stored read list: the batch's entries come first, then the old ones;
     * e.g. batch [3] over stored [1,2] stores [3,1,2].
     */
    public static void addReadMsgBatchToPrefs(Context context, JSONArray batch) {
        JSONArray batchedAry = new JSONArray();
        try {
            for (int i = 0; i < batch.length(); i++) {
                // Copying the batch first is what puts new entries ahead of the existing list.
                batchedAry.put(batch.get(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        PreferenceStore store = new PreferenceStore(context);
        String s = store.getString("read_list");
        if (!TextUtils.isEmpty(s)) {
            try {
                // If the stored list does not parse, the exception is logged and only the batch is
                // written, replacing the old value.
                JSONArray origAry = new JSONArray(s);
                for (int i = 0; i < origAry.length(); i++)
                    batchedAry.put(origAry.get(i));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String result = batchedAry.toString();
        Logger.info("addReadMsgBatchListToPrefs " + result);
        store.putString("read_list", result);
    }

    public static void setNotificationClickActivityUseBackStack(Context context, boolean use) {
        PreferenceUtil.setValue(context, "NotificationClickActivityUseBackStack", (use ? "Y" : "N"));
    }

    public static void setCanModifyNotificationChannelByUser(Context context, boolean can) {
        PreferenceUtil.setValue(context, "can_modify_notification_channel_by_user", can ? "Y" : "N");
    }

    /**
     * Tries the preference, then the fallback store's "api_server_url"; the fallback result is
     * returned as is, even if empty.
     */
    public static String getServerUrl(Context context) {
        String url = "";

        try {
            url = PreferenceUtil.getValue(context, "server_url");
            if (!TextUtils.isEmpty(url)) return url;

            url = FallbackSettingStore.getValue(context, "api_server_url");
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception from either store yields "" rather than propagating.
            return "";
        }
        return url;
    }

    /**
     * Expects the SSL URL first and the TCP URL second; with fewer than two arguments the indexing
     * throws, and an empty entry leaves that stored URL unchanged.
     */
    public static void setMqttServerUrls(Context context, String... mqttServerURLs) {
        if (!TextUtils.isEmpty(mqttServerURLs[0])) {
            PreferenceUtil.setValue(context, "mqtt_server_ssl_url", mqttServerURLs[0]);
        }

        if (!TextUtils.isEmpty(mqttServerURLs[1])) {
            PreferenceUtil.setValue(context, "mqtt_server_tcp_url", mqttServerURLs[1]);
        }
    }

    /**
     * Reverses setEncKey by decrypting the stored value with the same key from getCipherKey.
     */
    public static String getDecryptedEncKey(Context context) {
        String encryptedKey = PreferenceUtil.getValue(context, "enc_key");

        return Decryptor.decrypt(encryptedKey, getCipherKey());
    }

    /**
     * Checks whether the app's manifest declares a receiver whose name equals the class's
     * canonical name.
     */
    public static boolean isReceiverClassRegistered(Context context, Class targetClass) {
        PackageManager pm = context.getPackageManager();
        boolean isRegistered = false;
        ActivityInfo[] receivers = null;

        try {
            receivers = pm.getPackageInfo(PushSettings.getAppPackageName(context),
                    PackageManager.GET_RECEIVERS).receivers;

            for (int i = 0; receivers != null && i < receivers.length; i++) {
                // The loop does not break on a match, so it scans every receiver; a null receivers
                // array simply yields false.
                if (targetClass.getCanonicalName().equals(receivers[i].name)) {
                    isRegistered = true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A failed package lookup is logged and the method returns false.
            e.printStackTrace();
        }
        return isRegistered;
    }

    /**
     * Only null is ignored; an empty description is stored, unlike the action setters, which also
     * skip empty values.
     */
    public static void setNotificationChannelDescription(Context context, String description) {
        if (description != null) {
            PreferenceUtil.setValue(context, "notification_channel_description", description);
        }
    }

    /**
     * Defaults to an action built from the package name, e.g. "com.tms.sdk.push.interceptor.a.b"
     * for package a.b.
     */
    public static String getNotificationInterceptorAction(Context context) {
        String action = PreferenceUtil.getValue(context, "notificationInterceptorAction");
        if (!TextUtils.isEmpty(action)) return action;

        return "com.tms.sdk.push.interceptor." + context.getPackageName();
    }

    public static void setBigTextMode(Context context, boolean enabled) {
        PreferenceUtil.setValue(context, "big_text_mode", (enabled ? "Y" : "N"));
    }

    /**
     * Reads the bundled asset "tms-sdk.js" in 4096-byte chunks into memory and returns it as text.
     */
    public static String readTmsSdkJs(Context context) {
        String jsText = "";

        try {
            AssetManager assetManager = context.getAssets();
            InputStream is = assetManager.open("tms-sdk.js");
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = is.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                // Decodes with the platform default charset, since no charset is given.
                jsText = new String(out.toByteArray());
            } finally {
                is.close();
            }
        } catch (IOException e) {
            // A missing or unreadable asset is logged and "" is returned.
            e.printStackTrace();
        }
        return jsText;
    }

    /**
     * Returns 0 when the app info lookup fails, which callers can treat as unknown.
     */
    public static int getTargetSdkVersion(Context context) {
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(), 0).targetSdkVersion;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Same flow as saveLargeIconImage but for image/thumbnail.png: a non-null bitmap is written as
     * PNG, and null deletes the cached file.
     */
    public static void saveThumbnailImage(Context context, Bitmap bitmap) {
        File fileCacheItem = null;
        File folder = new File(context.getCacheDir(), "image");
        fileCacheItem = new File(context.getCacheDir(), "image/thumbnail.png");

        if (bitmap != null) {
            if (!folder.exists() || !folder.isDirectory()) folder.mkdirs(); // make directory
            try {
                fileCacheItem.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] byteArray = stream.toByteArray();

            try (FileOutputStream fos = new FileOutputStream(fileCacheItem)) {
                fos.write(byteArray);
                fos.flush();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            if (fileCacheItem.exists()) {
                fileCacheItem.delete();
            }
        }
    }

    /**
     * Falls back to the fallback store's "gcm_project_id" when no id was stored.
     */
    public static String getGcmProjectId(Context context) {
        String projectId = PreferenceUtil.getValue(context, "gcm_project_id");
        if (!TextUtils.isEmpty(projectId)) return projectId;

        return FallbackSettingStore.getValue(context, "gcm_project_id");
    }

    public static String getLicenseFlag(Context context) {
        return PreferenceUtil.getValue(context, "license_flag");
    }

    /**
     * The Boolean is unboxed, so null throws NullPointerException.
     */
    public static void setIspopupActivity(Context context, Boolean ispopup_activity) {
        PreferenceUtil.setValue(context, "ispopup_activity", ispopup_activity ? "Y" : "N");
    }

    /**
     * Zero is stored as "", which getNotiBackColor treats as unset and so falls through to the
     * manifest value.
     */
    public static void setNotiBackColor(Context context, int color) {
        PreferenceUtil.setValue(context, "TMS_NOTI_BACK", color == 0 ? "" : String.valueOf(color));
    }

    public static void setUuid(Context context, String uuid) {
        PreferenceUtil.setValue(context, "uuid", uuid);
    }

    /**
     * Same scan as isReceiverClassRegistered but compares a given name string directly.
     */
    public static boolean isReceiverNameRegistered(Context context, String targetClass) {
        PackageManager pm = context.getPackageManager();
        boolean isRegistered = false;
        ActivityInfo[] receivers = null;

        try {
            receivers = pm.getPackageInfo(PushSettings.getAppPackageName(context), PackageManager.GET_RECEIVERS).receivers;

            for (int i = 0; receivers != null && i < receivers.length; i++) {
                if (targetClass.equals(receivers[i].name)) {
                    isRegistered = true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return isRegistered;
    }

    /**
     * Null is stored as "" so a forced channel id can be cleared.
     */
    public static void setNotificationChannelIdSetByForced(Context context, String channelId) {
        PreferenceUtil.setValue(context, "notification_channel_id_set_by_forced", channelId == null ? "" : channelId);
    }

    /**
     * Preference, then the fallback store's "noti_o_badge", then false; only "Y" enables.
     */
    public static boolean isNotiOBadge(Context context) {
        String flag = PreferenceUtil.getValue(context, "noti_o_badge");
        if (!TextUtils.isEmpty(flag)) return "Y".equals(flag);

        flag = FallbackSettingStore.getValue(context, "noti_o_badge");
        if (!TextUtils.isEmpty(flag)) return "Y".equals(flag);

        return false;
    }

    /**
     * Returns "" rather than null when no interceptor receiver is stored.
     */
    public static String getNotificationInterceptorReceiver(Context context) {
        String r = PreferenceUtil.getValue(context, "notificationInterceptorReceiver");
        if (!TextUtils.isEmpty(r)) return r;
        return "";
    }

    public static void setNotiGroupFlag(Context context, boolean groupmode) {
        PreferenceUtil.setValue(context, "noti_group_flag", groupmode ? "Y" : "N");
    }

    /**
     * Returns the stored text as is, so callers see "Y" or "N" from setMqttFlag; "N" is the
     * default when both stores are empty or a lookup throws.
     */
    public static String getMqttFlag(Context context) {
        String mqttflag;

        try {

            mqttflag = PreferenceUtil.getValue(context, "mqtt_flag");
            if (!TextUtils.isEmpty(mqttflag)) return mqttflag;

            mqttflag = FallbackSettingStore.getValue(context, "mqtt_flag");
            if (!TextUtils.isEmpty(mqttflag)) return mqttflag;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "N";
    }

    public static String getAppUserId(Context context) {
        return PreferenceUtil.getValue(context, "app_user_id");
    }

    /**
     * Returns the cached thumbnail from saveThumbnailImage, or null when the folder or file is
     * missing.
     */
    public static Bitmap loadThumbnailImage(Context context) {
        File folder = new File(context.getCacheDir(), "image");
        File fileCacheItem = new File(context.getCacheDir(), "image/thumbnail.png");

        try {
            if (folder.exists() && folder.isDirectory()) {
                if (fileCacheItem.exists()) {
                    // decodeFile returns null for a file it cannot decode, so a corrupt cache also
                    // yields null.
                    return BitmapFactory.decodeFile(fileCacheItem.getPath());
                }
            }
        } catch (Exception e) {

        }

        return null;
    }

    /**
     * Defaults to "Y", so big-text mode is on unless a preference or the fallback store says
     * otherwise.
     */
    public static boolean isBigTextMode(Context context) {
        String flag = PreferenceUtil.getValue(context, "big_text_mode");
        if (TextUtils.isEmpty(flag)) {
            flag = FallbackSettingStore.getValue(context, "big_text_mode");
        }
        if (TextUtils.isEmpty(flag)) {
            flag = "Y";
        }
        return "Y".equals(flag);
    }

    /**
     * Null stores "", which getNotificationClickActivityClass treats as unset and then tries the
     * fallback store.
     */
    public static void setNotificationClickActivityClass(Context context, Class className) {
        PreferenceUtil.setValue(context, "NotificationClickActivityClass", className != null ? className.getCanonicalName() : "");
    }

    /**
     * Same precedence as getLargeIconSetting: manifest TMS_SET_ICON first, then the preference
     * written by setIconSetting, with 0 meaning unset.
     */
    public static int getIconSetting(Context context) {
        int result = 0;

        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            result = (Integer) appInfo.metaData.get("TMS_SET_ICON");
        } catch (Exception e) {
        }

        if (result == 0) {
            String option = PreferenceUtil.getValue(context, "TMS_SET_ICON");
            if (!TextUtils.isEmpty(option)) {
                result = Integer.parseInt(option);
            }
        }

        return result;
    }

    /**
     * Picks the SSL or TCP URL by the private protocol, each with its own preference and
     * fallback-store key.
     */
    public static String getMqttServerUrl(Context context) {
        String url = "";

        try {
            String privateProtocol = getPrivateProtocol(context);

            // Only "S" selects SSL; any other value, including null, selects TCP.
            if ("S".equals(privateProtocol)) {
                url = PreferenceUtil.getValue(context, "mqtt_server_ssl_url");
                if (!TextUtils.isEmpty(url)) return url;

                url = FallbackSettingStore.getValue(context, "mqtt_server_url_ssl");
            } else {
                url = PreferenceUtil.getValue(context, "mqtt_server_tcp_url");
                if (!TextUtils.isEmpty(url)) return url;

                url = FallbackSettingStore.getValue(context, "mqtt_server_url_tcp");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

        return url;
    }

    public static void setAppUserId(Context context, String app_user_id) {
        PreferenceUtil.setValue(context, "app_user_id", app_user_id);
    }

    /**
     * The manifest meta-data still wins over this value in getNotiSoundSetting unless it is absent
     * or 0.
     */
    public static void setNotiSoundSetting(Context context, int soundSetting) {
        PreferenceUtil.setValue(context, "TMS_SET_NOTI_SOUND", String.valueOf(soundSetting));
    }

    /**
     * Defaults to true when neither the preference nor the fallback store has a value.
     */
    public static boolean isNotiGroupFlag(Context context) {
        String flag = PreferenceUtil.getValue(context, "noti_group_flag");
        if (!TextUtils.isEmpty(flag)) return "Y".equals(flag);

        flag = FallbackSettingStore.getValue(context, "noti_group_flag");
        if (!TextUtils.isEmpty(flag)) return "Y".equals(flag);

        return true;
    }

    /**
     * May return an empty or null value when neither store has a popup activity.
     */
    public static String getPushPopupActivity(Context context) {
        String popupActivity = PreferenceUtil.getValue(context, "push_popup_activity");
        if (!TextUtils.isEmpty(popupActivity)) return popupActivity;

        popupActivity = FallbackSettingStore.getValue(context, "push_popup_activity");
        return popupActivity;
    }

    public static void setNotificationChannelMutedDescription(Context context, String description) {
        if (description != null) {
            PreferenceUtil.setValue(context, "notification_channel_muted_description", description);
        }
    }

    /**
     * The preference wins over the fallback store; an unparsable value or a non-positive fallback
     * value gives 2.
     */
    public static float getNetworkBackoffMultiplier(Context context) {
        String multiplierValue = PreferenceUtil.getValue(context, "networkBackoffMultiplier");
        String multiplierFallbackValue = FallbackSettingStore.getValue(context, "network_back_off_multiplier");

        float result = 2f;
        try {
            if (!TextUtils.isEmpty(multiplierValue)) {
                result = Float.parseFloat(multiplierValue);
            } else if (!TextUtils.isEmpty(multiplierFallbackValue)) {
                result = Float.parseFloat(multiplierFallbackValue);
                // The negated test also rejects NaN; e.g. a fallback "-1" or "NaN" parses, fails
                // the check and resets to 2.
                if (!(result > 0f)) {
                    Logger.info("networkBackoffMultiplier must be > 0");
                    result = 2f;
                }
            }
        } catch (NumberFormatException e) {
            // A failed parse leaves result at its earlier value of 2.
            Logger.info("networkBackoffMultiplier must be Float");
        }

        return result;
    }

    /**
     * Used by the receiver checks to look up this app's own package info.
     */
    public static String getAppPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * 알림 스택 기능의 활성화 여부를 저장한다.
     */
    public static void setNotificationStackable(Context context, boolean s) {
        // Read back by isNotificationStackable, where a stored value overrides the fallback group
        // flag.
        PreferenceUtil.setValue(context, "notification_stackable", s ? "Y" : "N");
    }

    /**
     * Preference first, then the fallback store's "noti_group_flag", the same key isNotiGroupFlag
     * falls back to; defaults to true.
     */
    public static boolean isNotificationStackable(Context context) {
        String stackable = PreferenceUtil.getValue(context, "notification_stackable");
        if (!TextUtils.isEmpty(stackable)) return "Y".equals(stackable);

        String groupmode = FallbackSettingStore.getValue(context, "noti_group_flag");
        if (!TextUtils.isEmpty(groupmode)) return "Y".equals(groupmode);

        return true;
    }

    /**
     * Null is ignored, so an earlier class stays registered.
     */
    public static void setNotiReceiverClass(Context context, Class className) {
        if (className != null) {
            PreferenceUtil.setValue(context, "noti_receiver_class", className.getCanonicalName());
        }
    }

    public static int getTitleTextColor(Context context) {
        String color = PreferenceUtil.getValue(context, "titleTextColor");

        try {
            return Integer.parseInt(color);
        } catch (Exception e) {
            return Color.BLACK;
        }
    }

    /**
     * Only "Y" enables; unset reads as false.
     */
    public static boolean isNetworkPreventDuplicatedRequestEnabled(Context context) {
        String enabled = PreferenceUtil.getValue(context, "networkPreventDuplicatedRequestEnabled");
        return TextUtils.isEmpty(enabled) ? false : "Y".equals(enabled);
    }

    public static void setAppKey(Context context, String appKey) {
        PreferenceUtil.setValue(context, "app_key", appKey);
    }

    /**
     * The stored int is an enum ordinal, so reordering PaddingMode changes what saved
     * values mean. An unknown or non-numeric value keeps HAS_PADDING.
     */
    public static PaddingMode getNotificationExpandedPaddingType(Context context) {
        PaddingMode result = PaddingMode.HAS_PADDING;

        String value = PreferenceUtil.getValue(context, "notification_expanded_padding_type");
        try {
            if (!TextUtils.isEmpty(value)) {
                int typeValue = Integer.parseInt(value);
                PaddingMode[] values = PaddingMode.values();
                for (PaddingMode element : values) {
                    if (element.ordinal() == typeValue) {
                        result = element;
                        break;
                    }
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Defaults to true when unset; only a stored "N" or other non-"Y" value disables it.
     */
    public static boolean isNotificationShowLargeIconWhenExpanded(Context context) {
        String value = PreferenceUtil.getValue(context, "notification_show_large_icon_when_expanded");
        if (TextUtils.isEmpty(value)) return true;
        return "Y".equals(value);
    }

    public static String getPrivateFlag(Context context) {
        return PreferenceUtil.getValue(context, "private_flag");
    }

    /**
     * Stored as decimal text and read back by getNotificationImportance.
     */
    public static void setNotificationImportance(Context context, int importance) {
        PreferenceUtil.setValue(context, "notification_importance", String.valueOf(importance));
    }

    /**
     * Defaults to 500; a non-numeric stored value is not caught, so NumberFormatException reaches
     * the caller.
     */
    public static int getNetworkPreventDuplicatedRequestMinimumInterval(Context context) {
        int res = 500;
        String value = PreferenceUtil.getValue(context, "networkPreventDuplicatedRequestMinimumInterval");
        if (!TextUtils.isEmpty(value)) {
            res = Integer.parseInt(value);
        }
        return res;
    }

    /**
     * Preference first, then the fallback store's "app_key"; any exception yields "".
     */
    public static String getAppKey(Context context) {
        String appKey = "";
        try {
            appKey = PreferenceUtil.getValue(context, "app_key");

            if (TextUtils.isEmpty(appKey)) {
                appKey = FallbackSettingStore.getValue(context, "app_key");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

        return appKey;
    }

    public static void setNotificationChannelMutedName(Context context, String name) {
        if (name != null) {
            PreferenceUtil.setValue(context, "notification_channel_muted_name", name);
        }
    }

    /**
     * Only "Y" enables showing on the lock screen.
     */
    public static boolean isShowOnLockScreen(Context context) {
        return "Y".equals(PreferenceUtil.getValue(context, "showOnLockScreen"));
    }

    public static void setIconSetting(Context context, int iconSetting) {
        PreferenceUtil.setValue(context, "TMS_SET_ICON", String.valueOf(iconSetting));
    }

    public static void setNotiShowLargeIconWhenExpanded(Context context, boolean use) {
        PreferenceUtil.setValue(context, "notification_show_large_icon_when_expanded", use ? "Y" : "N");
    }

    /**
     * The preference wins; a non-positive fallback value is logged and becomes 0, e.g. fallback
     * "-3" returns 0, and the default is also 0.
     */
    public static int getNetworkRetryCount(Context context) {
        String retryCountValue = PreferenceUtil.getValue(context, "networkRetryCount");
        String retryCountFallbackValue = FallbackSettingStore.getValue(context, "network_retry_count");

        int result = 0;
        try {
            if (!TextUtils.isEmpty(retryCountValue)) {
                result = Integer.parseInt(retryCountValue);
            } else if (!TextUtils.isEmpty(retryCountFallbackValue)) {
                result = Integer.parseInt(retryCountFallbackValue);
                if (result <= 0) {
                    Logger.info("networkRetryCount must be > 0");
                    result = 0;
                }
            }
        } catch (NumberFormatException e) {
            // A failed parse leaves result at 0.
            Logger.info("networkRetryCount must be Integer");
        }

        return result;
    }

    public static void setPushReceiverClass(Context context, Class className) {
        if (className != null) {
            PreferenceUtil.setValue(context, "push_receiver_class", className.getCanonicalName());
        }
    }

    /**
     * Missing or non-numeric sizes fall back to 20.
     */
    public static int getTitleTextSize(Context context) {
        String textSize = PreferenceUtil.getValue(context, "titleTextSize");
        try {
            return Integer.parseInt(textSize);
        } catch (Exception e) {
            return 20;
        }
    }

    /**
     * Defaults to false when unset.
     */
    public static boolean isIspopupActivity(Context context) {
        String ispopup_activity = PreferenceUtil.getValue(context, "ispopup_activity");
        if (!TextUtils.isEmpty(ispopup_activity)) return "Y".equals(ispopup_activity);
        return false;
    }

    public static void setNotiContent(Context context, String content) {
        // Null content is stored as "" so the key is always written.
        String notiContent = content == null ? "" : content;
        PreferenceUtil.setValue(context, "TMS_NOTI_CONTENT", notiContent);
    }

    /**
     * The stored value is an ImageSizeMode ordinal. For example, "1" selects the second
     * constant. Out-of-range or bad input keeps FIXED.
     */
    public static ImageSizeMode getNotificationExpandedRatioType(Context context) {
        ImageSizeMode result = ImageSizeMode.FIXED;

        String value = PreferenceUtil.getValue(context, "notification_expanded_ratio_type");
        try {
            if (!TextUtils.isEmpty(value)) {
                int typeValue = Integer.parseInt(value);
                ImageSizeMode[] values = ImageSizeMode.values();
                for (ImageSizeMode element : values) {
                    if (element.ordinal() == typeValue) {
                        result = element;
                        break;
                    }
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * The default is 15 * 1000, i.e. 15000; the preference wins, and a non-positive fallback value
     * is logged and reset to 15000.
     */
    public static int getNetworkTimeout(Context context) {
        String timeoutValue = PreferenceUtil.getValue(context, "networkTimeout");
        String timeoutFallbackValue = FallbackSettingStore.getValue(context, "network_time_out");

        int result = 15 * 1000;
        try {
            if (!TextUtils.isEmpty(timeoutValue)) {
                result = Integer.parseInt(timeoutValue);
            } else if (!TextUtils.isEmpty(timeoutFallbackValue)) {
                result = Integer.parseInt(timeoutFallbackValue);
                if (result <= 0) {
                    Logger.info("networkTimeout must be > 0");
                    result = (15 * 1000);
                }
            }
        } catch (NumberFormatException e) {
            // A failed parse leaves result at 15000.
            Logger.info("networkTimeout must be Integer");
        }

        return result;
    }

    /**
     * Compared against "S" in getMqttServerUrl to choose between the SSL and TCP server URLs.
     */
    public static String getPrivateProtocol(Context context) {
        return PreferenceUtil.getValue(context, "private_protocol");
    }

    /**
     * Stored as decimal text; getNotificationClickActivityFlags returns that text for the caller
     * to parse.
     */
    public static void setNotificationClickActivityFlags(Context context, int flags) {
        PreferenceUtil.setValue(context, "NotificationClickActivityFlags", String.format("%d", flags));
    }

    public static boolean isNotificationShowThumbnail(Context context) {
        return "Y".equals(PreferenceUtil.getValue(context, "notification_show_thumbnail"));
    }

    /**
     * Returns the app's label, or the package name when the lookup fails for any reason.
     */
    public static String getAppLabel(Context context) {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = null;
        String packageName = context.getPackageName();
        try {
            applicationInfo = packageManager.getApplicationInfo(context.getApplicationInfo().packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Falling back to the package name keeps a usable non-null string, e.g. for
            // getNotificationChannelName.
            return packageName;
        } catch (final Throwable e) {
            return packageName;
        }

        return (String) (applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo) : packageName);
    }

    public static void setNotificationChannelName(Context context, String name) {
        if (name != null) {
            PreferenceUtil.setValue(context, "notification_channel_name", name);
        }
    }

    /**
     * Returns a "#RRGGBB" string from the stored int, else the manifest TMS_NOTI_BACK string as
     * written there, else "".
     */
    public static String getNotiBackColor(Context context) {
        String backcolor;

        try {
            String prefBackColor = PreferenceUtil.getValue(context, "TMS_NOTI_BACK");
            if (!TextUtils.isEmpty(prefBackColor)) {
                // Masks off the alpha byte; e.g. stored "-16776961" (0xFF0000FF) becomes
                // "#0000FF".
                return String.format("#%06X", (0xFFFFFF & Integer.parseInt(prefBackColor)));
            }

            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            backcolor = appInfo.metaData != null ? (String) appInfo.metaData.get("TMS_NOTI_BACK") : null;

            if (!TextUtils.isEmpty(backcolor)) {
                return backcolor;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A failed package lookup is logged and "" is returned.
            e.printStackTrace();
        }

        return "";
    }

    /**
     * The type must be a PaddingMode ordinal. Other values read back as HAS_PADDING.
     */
    public static void setNotificationExpandedPaddingType(Context context, int type) {
        PreferenceUtil.setValue(context, "notification_expanded_padding_type", String.valueOf(type));
    }

    public static String getUuid(Context context) {
        return PreferenceUtil.getValue(context, "uuid");
    }

    public static boolean isNotificationShowThumbnailWhenExpanded(Context context) {
        String value = PreferenceUtil.getValue(context, "notification_show_thumbnail_when_expanded");
        if (TextUtils.isEmpty(value)) return true;
        return "Y".equals(value);
    }

    public static void setNotificationInterceptorReceiver(Context context, Class clazz) {
        if (clazz != null) {
            PreferenceUtil.setValue(context, "notificationInterceptorReceiver", clazz.getCanonicalName());
        }
    }

    /**
     * Maps the stored ordinal back to a ScaleType, e.g. "0" selects the first constant; missing,
     * non-numeric or out-of-range values keep CENTER_CROP.
     */
    public static ImageView.ScaleType getNotificationExpandedImageScaleType(Context context) {
        ImageView.ScaleType result = ImageView.ScaleType.CENTER_CROP;

        try {
            String typeString = PreferenceUtil.getValue(context, "notification_expanded_image_scale_type");
            if (!TextUtils.isEmpty(typeString)) {
                int typeValue = Integer.parseInt(typeString);
                ImageView.ScaleType[] types = ImageView.ScaleType.values();
                for (ImageView.ScaleType e : types) {
                    if (e.ordinal() == typeValue) {
                        result = e;
                        break;
                    }
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Only "Y" gives true; unset reads as false.
     */
    public static Boolean getNotiOrPopupSetting(Context context) {
        return "Y".equals(PreferenceUtil.getValue(context, "notiorpopup_setting")) ? true : false;
    }

    public static void setCustId(Context context, String custId) {
        PreferenceUtil.setValue(context, "cust_id", custId);
    }

    public static void setNotificationPriority(Context context, int priority) {
        PreferenceUtil.setValue(context, "notification_priority", String.valueOf(priority));
    }

    /**
     * Defaults to false when unset.
     */
    public static boolean isNotificationUseCustomLayout(Context context) {
        String value = PreferenceUtil.getValue(context, "notification_use_custom_layout");
        if (TextUtils.isEmpty(value)) return false;
        return "Y".equals(value);
    }

    /**
     * Returns the read list written by addReadMsgBatchToPrefs; an empty or unparsable value yields
     * an empty array.
     */
    public static JSONArray getReadMsgList(Context context) {
        String pref = new PreferenceStore(context).getString("read_list");

        JSONArray jArr = new JSONArray();
        try {
            jArr = new JSONArray(pref);
        } catch (Exception e) {
        }

        return jArr;
    }

    /**
     * Empty or null actions are ignored so an earlier stored action survives.
     */
    public static void setNotificationClickActivityAction(Context context, String action) {
        if (!TextUtils.isEmpty(action)) {
            PreferenceUtil.setValue(context, "NotificationClickActivityAction", action);
        }
    }

    /**
     * Manifest TMS_SET_NOTI_SOUND first, then the value from setNotiSoundSetting, with 0 meaning
     * unset; a non-numeric stored value throws to the caller.
     */
    public static int getNotiSoundSetting(Context context) {
        int result = 0;

        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            result = (Integer) appInfo.metaData.get("TMS_SET_NOTI_SOUND");
        } catch (Exception e) {
        }

        if (result == 0) {
            String option = PreferenceUtil.getValue(context, "TMS_SET_NOTI_SOUND");
            if (!TextUtils.isEmpty(option)) {
                result = Integer.parseInt(option);
            }
        }

        return result;
    }

    /**
     * Missing or non-numeric values fall back to Color.WHITE.
     */
    public static int getBackgroundColor(Context context) {
        String color = PreferenceUtil.getValue(context, "backgroundColor");

        try {
            return Integer.parseInt(color);
        } catch (Exception e) {
            return Color.WHITE;
        }
    }

    public static void setNotificationShowThumbnail(Context context, boolean use) {
        PreferenceUtil.setValue(context, "notification_show_thumbnail", use ? "Y" : "N");
    }

    /**
     * Preference, then the fallback store's "screen_wakeup_flag", then true, so the screen wakes
     * unless configured otherwise.
     */
    public static boolean isScreenWakeupFlag(Context context) {
        String screenWakeup = PreferenceUtil.getValue(context, "screen_wakeup_flag");

        if (!TextUtils.isEmpty(screenWakeup)) return "Y".equals(screenWakeup);

        screenWakeup = FallbackSettingStore.getValue(context, "screen_wakeup_flag");
        if (!TextUtils.isEmpty(screenWakeup)) return "Y".equals(screenWakeup);

        return true;
    }

    /**
     * The type must be an ImageSizeMode ordinal. Other values read back as FIXED.
     */
    public static void setNotificationExpandedRatioType(Context context, int type) {
        PreferenceUtil.setValue(context, "notification_expanded_ratio_type", String.valueOf(type));
    }

    /**
     * Only "Y" permits user changes; unset reads as false.
     */
    public static boolean isCanModifyNotificationChannelByUser(Context context) {
        String use = PreferenceUtil.getValue(context, "can_modify_notification_channel_by_user");
        if (!TextUtils.isEmpty(use)) return use.equals("Y");
        return false;
    }

    public static String getNotificationChannelDescription(Context context) {
        return PreferenceUtil.getValue(context, "notification_channel_description");
    }

    /**
     * Null is ignored; the canonical name is stored for getPushPopupActivity.
     */
    public static void setPushPopupActivity(Context context, Class className) {
        if (className != null) {
            PreferenceUtil.setValue(context, "push_popup_activity", className.getCanonicalName());
        }
    }

    /**
     * Returns the bitmap cached by saveLargeIconImage, or null when the folder or file is missing
     * or cannot be decoded.
     */
    public static Bitmap loadLargeIconImage(Context context) {
        File folder = new File(context.getCacheDir(), "image");
        File fileCacheItem = new File(context.getCacheDir(), "image/largeIcon.png");

        try {
            if (folder.exists() && folder.isDirectory()) {
                if (fileCacheItem.exists()) {
                    return BitmapFactory.decodeFile(fileCacheItem.getPath());
                }
            }
        } catch (Exception e) {

        }

        return null;
    }

    public static String getNotificationChannelIdSetByForced(Context context) {
        return PreferenceUtil.getValue(context, "notification_channel_id_set_by_forced");
    }

    /**
     * Writes through PreferenceStore directly, pairing with getDeviceCertStatus.
     */
    public static void setDeviceCertStatus(Context context, String status) {
        new PreferenceStore(context).putString("pref_devicecert_status", status);
    }

    public static void setNotiReceiverAction(Context context, String action) {
        if (!TextUtils.isEmpty(action)) {
            PreferenceUtil.setValue(context, "noti_receiver_action", action);
        }
    }

    /**
     * Missing or non-numeric values fall back to NotificationManager.IMPORTANCE_HIGH.
     */
    public static int getNotificationImportance(Context context) {
        String value = PreferenceUtil.getValue(context, "notification_importance");
        try {
            if (!TextUtils.isEmpty(value)) {
                return Integer.parseInt(value);
            }
        } catch (Exception e) {
        }
        return NotificationManager.IMPORTANCE_HIGH;
    }

    /**
     * Same parsing and light-gray default 0xffe0e0e0 as the left button.
     */
    public static int getRightButtonBackgroundColor(Context context) {
        String c = PreferenceUtil.getValue(context, "rightButtonBackgroundColor");
        try {
            return Integer.parseInt(c);
        } catch (Exception e) {
            return 0xffe0e0e0;
        }
    }

    /**
     * Read back by isNotificationShowThumbnailWhenExpanded, which defaults to true when unset.
     */
    public static void setNotificationShowThumbnailWhenExpanded(Context context, boolean use) {
        PreferenceUtil.setValue(context, "notification_show_thumbnail_when_expanded", (use ? "Y" : "N"));
    }
}
