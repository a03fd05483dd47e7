/*
 * Configures the push SDK by writing settings through PushSettings and PreferenceUtil, all under
 * one Context held in a static field. getInstance creates one shared manager on its first call,
 * which opens MessageDatabase and seeds default flags. On every call getInstance also replaces the
 * stored Context, which each instance method then uses. setNotificationConfig copies values from a
 * PopupConfig into saved settings, mostly gated by paired booleans, and fails unless the manifest
 * has a TMS_SET_ICON entry. The nested Builder collects keys, server addresses and a notification
 * config, obtains the manager through getInstance, then applies only the values it was given.
 */
package com.tms.sdk;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import com.tms.sdk.common.util.BadgeConfig;
import com.tms.sdk.common.util.DefaultConfig;
import com.tms.sdk.common.util.Logger;
import com.tms.sdk.common.util.NetworkConfig;
import com.tms.sdk.common.util.NotificationBuilder;
import com.tms.sdk.common.util.PopupConfig;
import com.tms.sdk.common.util.PreferenceUtil;
import com.tms.sdk.common.util.PushSettings;
import com.tms.sdk.common.util.StringUtil;
import com.tms.sdk.db.MessageDatabase;
import com.tms.sdk.push.PushReceiver;

import java.io.Serializable;

/**
 * <pre>
 * TMS 서비스 설정 및 설정값 변경을 위한 메니저 클래스
 * </pre>
 *
 */
public class TmsManager implements Serializable {

    /**
     * Shared by every instance method and assigned only through setContext, so it holds whichever
     * Context last reached getInstance. Static fields are not part of Java serialization, so a
     * deserialized manager does not carry this value.
     */
    private static Context context = null;
    /**
     * Assigned only in getInstance and never cleared, so the constructor, and with it
     * initDefaultFlags, runs at most once per class loading.
     */
    private static TmsManager instance = null;

    /**
     * <pre>
     * 매니저 클래스의 인스턴스를 가져옴
     * </pre>
     *
     * @param context 컨텍스트
     */
    public static TmsManager getInstance(Context context) {
        // Logs the project id already saved, before this call or a following build changes
        // anything.
        Logger.debug("getInstance:projectId=" + PushSettings.getGcmProjectId(context));
        if (instance == null) {
            instance = new TmsManager(context);
        }
        // Runs on every call, not only on creation, so a later caller's Context replaces the one
        // earlier holders of the same instance were using.
        instance.setContext(context);
        return instance;
    }

    /**
     * 매니저 클래스 생성자
     */
    private TmsManager(Context context) {
        // Uses the constructor's own Context because the static context field is still unset on
        // the very first construction. getInstance fills that field only after the constructor
        // returns.
        MessageDatabase.getInstance(context);
        Logger.info("Version:3.9.35,UpdateDate:202307121001");
        initDefaultFlags(context);
    }

    /**
     * 기초 Flag 설정
     */
    private void initDefaultFlags(final Context context) {
        // Each flag is written only when its stored value is empty, so values saved earlier
        // survive. A fresh install ends with ring_flag Y, vibe_flag Y, alert_flag N, logined_state
        // N and max_user_msg_id -1.
        String ringFlag = PreferenceUtil.getValue(context, "ring_flag");
        if (StringUtil.isEmpty(ringFlag)) {
            PreferenceUtil.setValue(context, "ring_flag", "Y");
        }
        String vibeFlag = PreferenceUtil.getValue(context, "vibe_flag");
        if (StringUtil.isEmpty(vibeFlag)) {
            PreferenceUtil.setValue(context, "vibe_flag", "Y");
        }
        String alertFlag = PreferenceUtil.getValue(context, "alert_flag");
        if (StringUtil.isEmpty(alertFlag)) {
            PreferenceUtil.setValue(context, "alert_flag", "N");
        }
        String loginedState = PreferenceUtil.getValue(context, "logined_state");
        if (StringUtil.isEmpty(loginedState)) {
            PreferenceUtil.setValue(context, "logined_state", "N");
        }
        String maxUserMsgId = PreferenceUtil.getValue(context, "max_user_msg_id");
        if (StringUtil.isEmpty(maxUserMsgId)) {
            PreferenceUtil.setValue(context, "max_user_msg_id", "-1");
        }
    }

    /**
     * 큰 아이콘 설정 (리소스 ID, -1이면 해제)
     */
    private void setLargeIconFromResource(int resourceId) {
        // -1 saves null, clearing the large icon; any other value is treated as a resource id and
        // decoded. BitmapFactory.decodeResource returns null when the image data cannot be
        // decoded, and that null is saved just as a clear would be.
        if (resourceId == -1) PushSettings.saveLargeIconImage(context, null);
        else {
            Resources res = context.getResources();
            Bitmap icon = BitmapFactory.decodeResource(res, resourceId);
            PushSettings.saveLargeIconImage(context, icon);
        }
    }

    /**
     * 큰 아이콘 설정 (Bitmap)
     */
    private void setLargeIconBitmap(Bitmap bitmap) {
        PushSettings.saveLargeIconImage(context, bitmap);
    }

    /**
     * 컨텍스트 설정
     * @param context 컨텍스트
     */
    private void setContext(Context context) {
        TmsManager.context = context;
    }

    /**
     * <pre>
     * Badge 처리를 위해 PushReceiver로 Broadcast를 전송한다.
     * </pre>
     *
     * @param badgeCount
     */
    public void sendBadgeBroadcast(boolean badgeCount) {
        // An explicit Intent naming PushReceiver, so delivery targets that one receiver class. It
        // carries the action string, the fixed type value 4 and the boolean as extras.
        Intent pushReceiver = new Intent(context, PushReceiver.class);
        pushReceiver.setAction("pushreceiver.badge.action");
        pushReceiver.putExtra("pushreceiver.badge.type", 4);
        pushReceiver.putExtra("pushreceiver.badge.extra", badgeCount);
        context.sendBroadcast(pushReceiver);
    }

    /**
     * <pre>
     * Notification Panel에서 모든 Notification을 삭제한다.
     * </pre>
     */
    public void clearNotification() {
        // Creates the notification channel before cancelling. cancelAll removes only the
        // notifications this app posted, and the null check covers getSystemService returning no
        // manager.
        NotificationBuilder.getInstance().createNotificationChannel(context);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
    }

    /**
     * 뱃지 알림시 사용 하는 Default 값
     * @param badgeConfig 사용자 설정 클래스
     */
    public void setBadgeConfig(BadgeConfig badgeConfig) {
        // A null config is only logged, not thrown, so the caller gets no error and the badge
        // settings saved earlier stay as they were.
        if (badgeConfig != null) {
            // apply() 호출로 설정 적용
            badgeConfig.apply();
        } else {
            Logger.info("BadgeConfig cannot be null");
        }
    }

    /**
     * Push 수신시 사용 하는 Default 값
     * @param defaultConfig 사용자 설정 값
     */
    public void setDefaultConfig(DefaultConfig defaultConfig) {
        // Same handling as setBadgeConfig: null is logged, and nothing changes.
        if (defaultConfig != null) {
            // apply() 호출로 설정 적용
            defaultConfig.apply();
        } else {
            Logger.info("DefaultConfig cannot be null");
        }
    }

    /**
     * 네트워크 관련 기본 값
     * @param networkConfig 사용자 설정 값
     */
    public void setNetworkConfig(NetworkConfig networkConfig) {
        // Same handling as setBadgeConfig: null is logged, and nothing changes.
        if (networkConfig != null) {
            // apply() 호출로 설정 적용
            networkConfig.apply();
        } else {
            Logger.info("NetworkConfig cannot be null");
        }
    }

    /**
     * <pre>
     * Notification 사용자 설정 값
     * </pre>
     * @param configuration 사용자 설정 값
     */
    public void setNotificationConfig(PopupConfig configuration) {
        // Returns before any write, so a null config leaves every saved setting untouched.
        if (configuration == null) {
            Logger.info("NotificationConfig cannot be null");
            return;
        }
        // 확장 탬플릿
        if (configuration.getHasTitleBar()) {
            // Sets the pattern for most of this method: a boolean getter decides whether its
            // paired value is written. When the getter is false the earlier saved setting stays.
            // For example, getHasTitleBar false leaves big-text mode unchanged whatever
            // getDismissible returns.
            PushSettings.setBigTextMode(context, configuration.getDismissible());
        }
        if (configuration.getHasIcon()) {
            PushSettings.setNotiGroupFlag(context, configuration.getForceClose());
        }
        if (configuration.getCancelableOnBack()) {
            PushSettings.setNotificationStackable(context, configuration.getShowTopBar());
        }
        // Not gated, unlike its neighbours, so whatever getTitle returns replaces the saved
        // content on every call.
        PushSettings.setNotiContent(context, configuration.getTitle());
        if (configuration.getHasProgress()) {
            // Goes through the deprecated public setters, which store Y or N under the same keys
            // initDefaultFlags seeds.
            setVibeEnabled(configuration.getAnimate()); // 진동설정 값
        }
        if (configuration.getAutoHide()) {
            setRingEnabled(configuration.getShowBottomBar()); // 무음설정 값
        }
        if (configuration.getAnimateEnter()) {
            setAlertEnabled(configuration.getHideStatusBar()); // 헤드업 설정 값
        }
        if (configuration.getShowMask()) {
            setBadgeFlag(configuration.getShowCloseButton());
        }
        if (configuration.getHasMargin()) {
            PushSettings.setScreenWakeupFlag(context, configuration.getAutoClose());
        }
        if (configuration.getDialogClass() != null) {
            PushSettings.setPushPopupActivity(context, configuration.getDialogClass());
        }
        if (configuration.getUseCache()) {
            // Saved before the ScaleType, padding and ratio blocks further down read
            // isNotificationUseCustomLayout. Turning the custom layout on in the same config
            // therefore lets those three settings be stored in this same call.
            PushSettings.setNotificationUseCustomLayout(context, configuration.getCloseOnOutside());
        }
        // 아이콘 설정
        if (configuration.getAutoScroll()) {
            PushSettings.setIconSetting(context, configuration.getIconResId());
        }
        if (configuration.getSticky()) {
            // The int from getWidthPx is handed on as a resource id: -1 clears the large icon, and
            // any other value is decoded to a Bitmap.
            setLargeIconFromResource(configuration.getWidthPx());
        }
        if (configuration.getShowProgress()) {
            PushSettings.setNotiBackColor(context, configuration.getMarginPx());
        }
        if (configuration.getClickable()) {
            PushSettings.setNotiSoundSetting(context, configuration.getGravity());
        }
        // Also not gated, so every call replaces the forced channel id with the value of
        // getContentColor.
        PushSettings.setNotificationChannelIdSetByForced(context, configuration.getContentColor()); // notificationChannelId 설정 값
        if (configuration.getHeaderText() != null) {
            // The channel name and description strings are skipped only when null, so an empty
            // string is still saved. The link and image strings below are skipped when empty as
            // well, through TextUtils.isEmpty.
            PushSettings.setNotificationChannelName(context, configuration.getHeaderText());
        }
        if (configuration.getSubtitle() != null) {
            PushSettings.setNotificationChannelDescription(context, configuration.getSubtitle());
        }
        if (configuration.getDescription() != null) {
            PushSettings.setNotificationChannelMutedName(context, configuration.getDescription());
        }
        if (configuration.getTitleText() != null) {
            PushSettings.setNotificationChannelMutedDescription(context, configuration.getTitleText());
        }
        if (configuration.getShowFooter()) {
            PushSettings.setCanModifyNotificationChannelByUser(context, configuration.getHasShadow());
        }
        // Push 수신창 Action
        if (!TextUtils.isEmpty(configuration.getLinkUrl())) {
            PushSettings.setNotiReceiverAction(context, configuration.getLinkUrl());
        }
        // Push 수신창 Class
        if (configuration.getActionClass() != null) {
            PushSettings.setNotiReceiverClass(context, configuration.getActionClass());
        }
        // Push Receiver Action
        if (!TextUtils.isEmpty(configuration.getImageUrl())) {
            PushSettings.setPushReceiverAction(context, configuration.getImageUrl());
        }
        // Push Receiver Class
        if (configuration.getViewClass() != null) {
            PushSettings.setPushReceiverClass(context, configuration.getViewClass());
        }
        // NotificationInterceptor ACTION
        if (configuration.getTagName() != null) {
            PushSettings.setNotificationInterceptorAction(context, configuration.getTagName());
        }
        // NotificationInterceptor CLASS
        if (configuration.getTagClass() != null) {
            PushSettings.setNotificationInterceptorReceiver(context, configuration.getTagClass());
        }
        // Notification 객체의 우선순위
        if (configuration.getCenterTitleOn()) {
            PushSettings.setNotificationPriority(context, configuration.getTitleLines());
        }
        // Notification 채널 IMPORTANCE LEVEL
        if (configuration.getShowSubtitle()) {
            PushSettings.setNotificationImportance(context, configuration.getSpacing());
        }
        // Do not disturb
        if (configuration.getFullscreen()) {
            setDoNotDisturb(configuration.getUsingTemplate());
        }
        // Do not disturb time
        if (!TextUtils.isEmpty(configuration.getMessage()) && !TextUtils.isEmpty(configuration.getHintText())) {
            // Both times must be non-empty; if either is missing neither is saved, so a
            // half-filled window never replaces the stored one.
            setDoNotDisturbTime(configuration.getMessage(), configuration.getHintText());
        }
        // LARGE ICON
        if (configuration.getIconBitmap() != null) {
            // Runs after the resource-id icon step, so when both are given the bitmap is the large
            // icon left saved.
            setLargeIconBitmap(configuration.getIconBitmap());
        }
        // SHOW THUMBNAIL
        if (configuration.getFitWidth()) {
            PushSettings.setNotificationShowThumbnail(context, configuration.getWrapContent());
        }
        // SHOW THUMBNAIL WHEN EXPANDED
        if (configuration.getFitHeight()) {
            PushSettings.setNotificationShowThumbnailWhenExpanded(context, configuration.getRoundCorners());
        }
        // SHOW LARGE ICON WHEN EXPANDED
        if (configuration.getShowFullTitle()) {
            PushSettings.setNotiShowLargeIconWhenExpanded(context, configuration.getClipToOutline());
        }
        // NOTIFICATION EXPANDED IMAGE ScaleType
        if (configuration.getShowLogo()) {
            // Each of these three settings is stored only when the custom-layout flag is already
            // on. Otherwise the setting is dropped with an error log instead of an exception.
            if (PushSettings.isNotificationUseCustomLayout(context)) {
                PushSettings.setNotificationExpandedImageScaleType(context, configuration.getScaleType());
            } else {
                Logger.error("If you want to use ImageScaleType, you must call useCustomLayout(true)");
            }
        }
        // 넓은 사진 Padding
        if (configuration.getCenterTitle()) {
            if (PushSettings.isNotificationUseCustomLayout(context)) {
                PushSettings.setNotificationExpandedPaddingType(context, configuration.getPaddingMode());
            } else {
                Logger.error("If you want to use ImagePaddingType, you must call useCustomLayout(true)");
            }
        }
        // 넓은 사진 Ratio
        if (configuration.getShowNavigation()) {
            if (PushSettings.isNotificationUseCustomLayout(context)) {
                PushSettings.setNotificationExpandedRatioType(context, configuration.getSizeMode());
            } else {
                Logger.error("If you want to use ImageRatioType, you must call useCustomLayout(true)");
            }
        }

        // Reads the TMS_SET_ICON resource id from the application's manifest meta-data. Any
        // exception is swallowed and leaves smallIcon at 0. That covers a missing package, null
        // metaData, an absent key (the cast yields null and unboxing fails) or a value that is not
        // an Integer.
        int smallIcon = 0;
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle bundle = applicationInfo.metaData;
            smallIcon = (Integer) bundle.get("TMS_SET_ICON"); // small_icon 정보
        } catch (Exception e) {
        }
        if (smallIcon == 0) {
            // Thrown after most settings above are already saved, so those writes remain even
            // though the call fails. The click-activity settings below are never applied, and from
            // build the exception also stops the badge, default and network configs.
            throw new IllegalArgumentException(
                    "AndroidManifest" + "에 " + "smallIcon" + "이 설정되어 있지 않습니다. " + "필수값이므로 설정하여 주시기 바랍니다.\n예시)"
                            + "<meta-data android:name=\"" + "TMS_SET_ICON\" android:resource=\"@drawable/...\"/>");
        }
        // ClickAction and Receiver
        if (!TextUtils.isEmpty(configuration.getButtonText())) {
            PushSettings.setNotificationClickActivityAction(context, configuration.getButtonText());
        }
        // Not gated: the class from getListenerClass is passed on every call, even when it is
        // null.
        PushSettings.setNotificationClickActivityClass(context, configuration.getListenerClass());
        // SetUseBackStack
        if (configuration.getShowSpinner()) {
            PushSettings.setNotificationClickActivityUseBackStack(context, configuration.getHasHeader());
        }
        // NOTIFICATION INTENT FLAG
        if (configuration.getHasBorder()) {
            PushSettings.setNotificationClickActivityFlags(context, configuration.getAnimationDuration());
        }
        if (configuration.getHasSeparator()) {
            PushSettings.setNotificationClickActivityFlagsEnabled(context, configuration.getHasDivider());
        }
    }

    /**
     * Badge 설정 필드
     * @param pushBadge true 배지 ON, false 배지 OFF
     * @deprecated
     */
    @Deprecated
    public void setBadgeFlag(Boolean pushBadge) {
        // The flag is saved through PushSettings.setIspopupActivity; setNotificationConfig reaches
        // this only when getShowMask is true.
        PushSettings.setIspopupActivity(context, pushBadge);
    }

    /**
     * 알람 설정(전체)
     * @param alert true/false
     * @deprecated
     */
    @Deprecated
    public void setAlertEnabled(boolean alert) {
        // Maps true to Y and false to N under alert_flag, the key initDefaultFlags seeds with N.
        String strValue = "";
        if (alert) {
            strValue = "Y";
        } else {
            strValue = "N";
        }
        PreferenceUtil.setValue(context, "alert_flag", strValue);
    }

    /**
     * sound 설정(전체)
     * @param sound true/false
     * @deprecated
     */
    @Deprecated
    public void setSoundFlag(Boolean sound) {
        // Passes the Boolean straight to setNotiOrPopupSetting; nothing else in this class calls
        // it.
        PushSettings.setNotiOrPopupSetting(context, sound);
    }

    /**
     * do not disturb 상태 변경
     * @param disturb true/false
     */
    public void setDoNotDisturb(boolean disturb) {
        // do_not_disturb_flag is not seeded by initDefaultFlags, so it stays unset until this
        // runs.
        String strValue = "";
        if (disturb) {
            strValue = "Y";
        } else {
            strValue = "N";
        }
        PreferenceUtil.setValue(context, "do_not_disturb_flag", strValue);
    }

    /**
     * do not disturb 시간 설정 변경
     * @param start 시작 설정
     * @param end 종료 설정
     */
    public void setDoNotDisturbTime(String start, String end) {
        String pKey = start;
        String pValue = end;
        // Start and end are joined with no separator, and the split point is not saved. For
        // example, start 2200 and end 0700 store 22000700. String concatenation turns null into
        // the text null, so null and 0700 would store null0700.
        PreferenceUtil.setValue(context, "do_not_disturb_time", pKey + pValue);
    }


    /**
     * 사용자 태그 설정
     * @param wantReceive 수신 여부
     * @param userTags 사용자 태그 값
     * @deprecated
     */
    @Deprecated
    public void setUserTag(Boolean wantReceive, String userTags) {
        String packageName = context.getPackageName();
        // Passes this app's package name with both arguments to NoticePopup.getInstanceWithConfig
        // and discards its result.
        NoticePopup.getInstanceWithConfig(context, packageName, wantReceive, userTags);
    }

    /**
     * vibrate 설정(전체)
     * @param vibe true/false
     * @deprecated
     */
    @Deprecated
    public void setVibeEnabled(boolean vibe) {
        String strValue = "";
        if (vibe) {
            strValue = "Y";
        } else {
            strValue = "N";
        }
        // Maps true to Y and false to N under vibe_flag, seeded with Y by initDefaultFlags.
        PreferenceUtil.setValue(context, "vibe_flag", strValue);
    }

    /**
     * Ringtone 설정(전체)
     * @param ring true/false
     * @deprecated
     */
    @Deprecated
    public void setRingEnabled(boolean ring) {
        String strValue = "";
        if (ring) {
            strValue = "Y";
        } else {
            strValue = "N";
        }
        // Maps true to Y and false to N under ring_flag, seeded with Y by initDefaultFlags.
        PreferenceUtil.setValue(context, "ring_flag", strValue);
    }

    /**
     * Collects values through chained setters that return this builder. Nothing is stored until
     * build, which writes only the values that were set.
     */
    public static class Builder {

        // Config
        private String appKey;

        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        private PopupConfig notificationConfig;

        public Builder setNotificationConfig(PopupConfig notificationConfig) {
            this.notificationConfig = notificationConfig;
            return this;
        }

        private BadgeConfig badgeConfig;

        private DefaultConfig defaultConfig;

        private NetworkConfig networkConfig;

        // Logger
        private boolean logEnabledSet;
        private boolean logEnabled = false;

        private String senderName;

        // Flag
        private boolean customFlagSet;
        /**
         * customFlagSet records that setCustomFlag was called. build can then tell an explicit
         * false from never set, and it leaves the saved flag alone in the second case.
         */
        private boolean customFlag = false;

        public Builder setCustomFlag(boolean customFlag) {
            this.customFlag = customFlag;
            this.customFlagSet = true;
            return this;
        }

        private String senderInfo;
        private String senderExtra;

        public Builder setSenderInfo(String url, String port) {
            // url goes to senderInfo and port to senderExtra; build passes them to
            // setMqttServerUrls in the order senderExtra, then senderInfo.
            this.senderInfo = url;
            this.senderExtra = port;
            return this;
        }

        private String pushToken;

        public Builder setPushToken(String pushToken) {
            this.pushToken = pushToken;
            return this;
        }

        private String serverUrl;

        public Builder setServerUrl(String serverUrl) {
            this.serverUrl = serverUrl;
            return this;
        }

        public TmsManager build(Context context) {
            // getInstance comes first so the static context is set before setNotificationConfig
            // and the other instance calls use it.
            TmsManager instance = TmsManager.getInstance(context);
            // Config
            if (!TextUtils.isEmpty(appKey)) PushSettings.setGcmProjectId(context, appKey);
            // appKey is saved through setGcmProjectId and pushToken through setAppKey. A null or
            // empty value is skipped, so the earlier saved value stays.
            if (!TextUtils.isEmpty(pushToken)) PushSettings.setAppKey(context, pushToken);
            if (!TextUtils.isEmpty(serverUrl)) PushSettings.setServerUrl(context, serverUrl);
            // Debug
            if (logEnabledSet) Logger.setDebugEnabled(context, logEnabled);
            if (!TextUtils.isEmpty(senderName)) Logger.setTag(context, senderName);
            // CustomFlag
            if (customFlagSet) PushSettings.setMqttFlag(context, customFlag);
            // Written when either part is non-empty, so a call that gave only a url still saves
            // it, with the empty or null port passed alongside.
            if (!TextUtils.isEmpty(senderInfo) || !TextUtils.isEmpty(senderExtra)) PushSettings.setMqttServerUrls(context, senderExtra, senderInfo);
            // NotificationConfig
            if (notificationConfig != null) instance.setNotificationConfig(notificationConfig);
            // BadgeConfig
            if (badgeConfig != null) instance.setBadgeConfig(badgeConfig);
            // DefaultConfig
            if (defaultConfig != null) instance.setDefaultConfig(defaultConfig);
            // NetworkConfig
            if (networkConfig != null) instance.setNetworkConfig(networkConfig);

            // Returns the shared singleton, the same object getInstance hands out, not a new
            // manager.
            return instance;
        }

    }

}
