/*
 * Receives two kinds of broadcast: badge-control actions and MQTT push payloads. Badge actions
 * switch on a type code, adjust a counter kept in preferences and broadcast a launcher badge
 * update. Push payloads are parsed from JSON into the intent's extras, offered to an optional
 * interceptor, validated, checked against the message database, and filtered by the notification
 * and do-not-disturb flags. They are then either handed to an animated or slide rich-push service,
 * or passed through two chained asynchronous image loads before a notification is built and
 * posted. The image callbacks set hasNotiImage, hasThumbnail and the static thumbnail that the
 * builders read, so these are reset at the start of every onReceive.
 */
package com.tms.sdk.push;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.tms.sdk.common.util.DateUtil;
import com.tms.sdk.common.util.DeviceInfo;
import com.tms.sdk.common.util.Logger;
import com.tms.sdk.common.util.NotificationBuilder;
import com.tms.sdk.common.util.PreferenceUtil;
import com.tms.sdk.common.util.Prefs;
import com.tms.sdk.common.util.PushSettings;
import com.tms.sdk.common.util.StringUtil;
import com.tms.sdk.db.MessageDatabase;
import com.tms.sdk.log.MessageItem;
import com.tms.sdk.log.PushMessage;
import com.tms.sdk.network.ApiClient;
import com.tms.sdk.network.RequestQueueManager;
import com.tms.sdk.push.mqtt.RestartReceiver;
import com.tms.sdk.view.BitmapLruCache;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * <p>
 * BroadcastReceiver subclass to get push notification from 'tms push server'
 * </p>
 */

public class PushReceiver extends BroadcastReceiver {

    /**
     * Created without a Looper argument, so it posts to the thread that constructs the receiver;
     * used only to release the wake lock 30 seconds after it is acquired.
     */
    private final Handler handler = new Handler();
    /**
     * Replaced on each acquireWakeLock call and read by releaseWakeLockTask, which releases
     * whichever lock this field holds at that moment.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Set only when the notiImg download delivers a bitmap; it makes buildDefaultNotification
     * choose the image style and lets styled pushes get past the text-only branch.
     */
    private boolean hasNotiImage = false;
    /**
     * Set only when the thumbnail download delivers a bitmap; passed to every builder and copied
     * into rich-push service extras as EXTRA_KEY_HAS_THUMBNAIL.
     */
    private boolean hasThumbnail = false;
    /**
     * Static, so it is shared by every instance of the receiver; it holds the notiImg bitmap,
     * while the downloaded thumbnail is stored through PushSettings instead.
     */
    private static Bitmap thumbnail;
    /**
     * Rebuilt on every onReceive; the badge helpers read and write through it, so they must not
     * run before this assignment.
     */
    private Prefs preferences;

    @Override
    public void onReceive(final Context context, final Intent intent) {

        // TextUtils.isEmpty also covers a null action, which keeps the getAction().equals call
        // below from failing.
        if(TextUtils.isEmpty(intent.getAction())){
            Logger.warn("action is empty");
            return;
        }

        // Registration broadcasts carry no message, so they are dropped before any state is
        // touched.
        if ("com.google.android.c2dm.intent.REGISTRATION".equals(intent.getAction())) {
            return;
        }

        Logger.info("onReceive() -> " + intent.toString());

        preferences = new Prefs(context);

        // reset
        thumbnail = null;
        hasNotiImage = false;
        hasThumbnail = false;

        // Badge-control broadcasts end here and never reach the message path.
        if(intent.getAction().equals("pushreceiver.badge.action")){

            // Type codes: 1 decreases, 2 handles a notification click, 3 sets the extra value, 4
            // resets (the boolean extra says whether to cancel all notifications), 5 increases;
            // any other value, including the default 0, does nothing.
            switch(intent.getIntExtra("pushreceiver.badge.type", 0)){
                case 1://감소
                    // Decreases are throttled within a 5000 ms window that starts at the stored
                    // time. Example: the window starts at t; a call at t+3000 with a stored count
                    // of 40 still decreases and stores 41; a call at t+4000 then sees 41, zeroes
                    // the badge without cancelling notifications, and restarts the window with the
                    // count at 0.
                    long badgeTypeTime = preferences.getLong("pushreceiver.badge.type.time");
                    Date d = new Date();
                    long c_time = d.getTime();
                    int  updCountInTime = preferences.getInt("pushreceiver.badge.update.countInTime");

                    // A stored time of 0 means no window has started yet. Only this branch stores
                    // a count of 1 together with a new window start.
                    if(badgeTypeTime == 0){
                        preferences.putLong("pushreceiver.badge.type.time",c_time);
                        preferences.putInt("pushreceiver.badge.update.countInTime",( updCountInTime + 1));
                        decreaseBadgeCount(context);
                    }else{
                        // Inside the window the start time is left unchanged, so a burst is
                        // measured from its first decrease.
                        if(c_time - badgeTypeTime < 5000){
                            if(updCountInTime <= 40){
                                //5초이내 업데이트
                                decreaseBadgeCount(context);
                                preferences.putInt("pushreceiver.badge.update.countInTime",( updCountInTime + 1));
                            }else{
                                resetBadge(context,false);
                                preferences.putLong("pushreceiver.badge.type.time",c_time);
                                preferences.putInt("pushreceiver.badge.update.countInTime",0);
                            }
                        }else{
                            // Once the window has passed, the decrease goes through and both the
                            // window start and the counter begin again.
                            decreaseBadgeCount(context);
                            preferences.putLong("pushreceiver.badge.type.time",c_time);
                            preferences.putInt("pushreceiver.badge.update.countInTime",0);
                        }

                    }
                    break;
                case 2://클릭 처리
                    // The click is broadcast to the configured receiver only when no click
                    // activity class is set. The badge is decreased only for pushes without
                    // richPushType, which dispatchRichPush sets to A or S.
                    if (TextUtils.isEmpty(PushSettings.getNotificationClickActivityClass(context))) {
                        sendClickEvent(context, intent.getExtras());
                    }
                    if (TextUtils.isEmpty(intent.getStringExtra("richPushType"))) {
                        decreaseBadgeCount(context);
                    }
                    break;
                case 3://강제설정
                    // A missing extra sets the badge to 0.
                    setBadgeCount(context,intent.getIntExtra("pushreceiver.badge.extra", 0));
                    break;
                case 4://초기화
                    resetBadge(context,intent.getBooleanExtra("pushreceiver.badge.extra", false));
                    break;
                case 5://증가
                    incrementBadge(context);
                    break;
            }

            return;
        }else{
            try {
                // The payload arrives as a JSON string. Each key is merged into the intent's
                // extras so that every later step reads the message from the Bundle. A parse
                // failure logs the error and drops the broadcast.
                String message = intent.getStringExtra("org.mosquitto.android.mqtt.MSG");
                Logger.info("onReceive() message : " + message);
                JSONObject json = new JSONObject(message);
                intent.putExtras(PushSettings.jsonToBundle(json));
            } catch (Exception e) {
                Logger.error(e.toString());
                return;
            }

            // A false result from the interceptor suppresses the message completely; it is not
            // saved, and no notification or badge change follows.
            if(!runNotificationInterceptor(context,intent.getExtras())){
                return;
            }

            handlePushMessage(context,intent);
        }

    }

    /**
     * Clamps at zero, so decreasing an empty badge stores 0 rather than -1. It does nothing when
     * automatic badge updates are disabled.
     */
    private void decreaseBadgeCount(Context context) {
        if (PushSettings.isLauncherBadgeAutoUpdateEnabled(context)) {
            int badgeCount = preferences.getIntOrDefault("pref_badge_count", 0);
            setBadgeCount(context, badgeCount > 0 ? badgeCount - 1 : 0);
        }
    }

    /**
     * Reads the stored count, defaulting to 0, so the first push on a fresh install sets the badge
     * to 1.
     */
    private void incrementBadge(Context context) {
        if (PushSettings.isLauncherBadgeAutoUpdateEnabled(context)) {
            setBadgeCount(context, preferences.getIntOrDefault("pref_badge_count", 0) + 1);
        }
    }

    /**
     * Notifications are cancelled first, then the stored count is zeroed and the launcher is told.
     */
    private void resetBadge(Context context, boolean cancelNotifications) {
        if (cancelNotifications) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        }
        setBadgeCount(context, 0);
    }

    /**
     * 런처 뱃지 카운트 설정 (BADGE_COUNT_UPDATE broadcast)
     *
     * @param context    - context
     * @param badgeCount - badge count
     */
    private void setBadgeCount(Context context, int badgeCount) {
        // When the launcher badge is disabled, nothing is stored or broadcast, so the stored count
        // keeps its previous value.
        if (PushSettings.isLauncherBadgeEnabled(context)) {
            // Oreo and later always report 0
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                badgeCount = 0;
            }
            // The count is saved before the launch intent is looked up. If the app has no launch
            // intent, the value is still kept but no broadcast is sent.
            preferences.putInt("pref_badge_count", badgeCount);
            Intent launchIntent = context.getPackageManager()
                    .getLaunchIntentForPackage(context.getPackageName());
            if (launchIntent == null) {
                return;
            }
            ComponentName component = launchIntent.getComponent();
            // The broadcast names the launcher activity's package and class so that the badge
            // lands on the right icon.
            Intent badgeIntent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
            badgeIntent.putExtra("badge_count_package_name", component.getPackageName());
            badgeIntent.putExtra("badge_count_class_name", component.getClassName());
            badgeIntent.putExtra("badge_count", badgeCount);
            Logger.debug("badge : " + badgeCount + " package : " + component.getPackageName() + " class : " + component.getClassName());
            context.sendBroadcast(new Intent(badgeIntent));
        }
    }

    /**
     * Runs only after the interceptor has allowed the message. It fixes the notification id first
     * so that later steps and any rich-push service see the same id in the extras.
     */
    private void handlePushMessage(Context context, Intent intent) {
        // Keeps an id already present in the payload; otherwise it derives one from the clock.
        int notificationId = getNotificationId(intent.getExtras());
        intent.putExtra("notificationId", notificationId);

        Bundle bundle = intent.getExtras();
        PushMessage pushMsg = new PushMessage(bundle);
        Logger.debug("onPushMessage pushMsg : " + pushMsg);
        

        // necessary properties
        if (pushMsg.isValid() == false) {
            Logger.info("msgId or notiTitle or notiMsg or msgType is null");
            // restart service when mqtt is inactive
            if ("Y".equals(PushSettings.getMqttFlag(context)) &&
                    "Y".equals(PushSettings.getPrivateFlag(context))) {
                Intent receiver = new Intent(context, RestartReceiver.class);
                receiver.setAction("MQTT.FORCE_START");
                context.sendBroadcast(receiver);
            }
            return;
        }


        // A message id already stored as hidden is treated as a duplicate and dropped.
        if(MessageDatabase.getInstance(context).existsHiddenMessage(pushMsg.msgId)){
            Logger.info("already exist msg");
            return;
        }

        Logger.info("NOTI FLAG : " + PreferenceUtil.getValue(context, "noti_flag"));
        // With noti_flag "N" the message is only logged. saveMessage runs only inside
        // loadImageThenShow, so messages stopped here, during do-not-disturb, or sent to a
        // rich-push service are not inserted by this path.
        if ("N".equals(PreferenceUtil.getValue(context, "noti_flag"))) {
            // Do not show notification
            Logger.warn("NotiFlag is N, notification won't be shown.");
        } else if (PreferenceUtil.getValue(context, "do_not_disturb_flag").equals("Y")
                && isDoNotDisturbTime(context)) {
            // Do not show notification
            Logger.warn("it's DoNotDisturb time. notification won't be shown.");
            return;
        } else {
            dispatchRichPush(context, intent);
        }


    }

    /**
     * Chooses between the rich-push services and the standard image-then-notify path. The standard
     * path is used below Lollipop, when the category is empty, when the foreground-service
     * permission is missing, and for any category other than A or S.
     */
    private void dispatchRichPush(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            loadImageThenShow(context, intent);
            return;
        }

        PushMessage pushMsg = new PushMessage(bundle);

        if (TextUtils.isEmpty(pushMsg.category)) {
            loadImageThenShow(context, intent);
            return;
        }

        // The rich-push services are started as foreground services from Oreo onward, so without
        // the permission the message falls back to a standard notification.
        if (NotificationBuilder.getInstance().lacksForegroundServicePermission(context)) {
            Logger.error("If you want to use NotificationAnimatedService, " +
                    "you must declare FOREGROUND_SERVICE permission in AndroidManifest.xml");
            loadImageThenShow(context, intent);
            return;
        }

        if ("A".equals(pushMsg.category)) {
            final Intent serviceIntent = new Intent(context, NotificationAnimatedService.class);
            // A fixed id overwrites the one computed in handlePushMessage, and richPushType marks
            // the click later so the badge is not decreased for it.
            bundle.putInt("notificationId", 236);
            bundle.putString("richPushType", "A");
            bundle.putBoolean("EXTRA_KEY_HAS_THUMBNAIL", hasThumbnail);
            serviceIntent.putExtras(bundle);
            serviceIntent.setAction("NotificationAnimatedService.ACTION_START");
            startRichService(context, serviceIntent);
            // For non-stackable mode, existing notifications are cancelled and the badge is zeroed
            // after the service is started.
            if (!PushSettings.isNotificationStackable(context)) {
                resetBadge(context,true);
            }
        } else if ("S".equals(pushMsg.category)) {
            final Intent serviceIntent = new Intent(context, NotificationSlideService.class);
            // Slide pushes use their own fixed id, so they do not share a slot with animated
            // pushes.
            bundle.putInt("notificationId", 235);
            bundle.putString("richPushType", "S");
            bundle.putBoolean("EXTRA_KEY_HAS_THUMBNAIL", hasThumbnail);
            serviceIntent.putExtras(bundle);
            serviceIntent.setAction("NotificationSlideService.ACTION_START");
            startRichService(context, serviceIntent);
            if (!PushSettings.isNotificationStackable(context)) {
                resetBadge(context,true);
            }
        } else {
            loadImageThenShow(context, intent);
        }
    }

    /**
     * Saves the message before any download, so it is stored even if both image loads fail. Each
     * outcome then continues to loadThumbnailThenShow, which ensures the thumbnail step runs.
     */
    private void loadImageThenShow(final Context context, final Intent intent) {
        saveMessage(context, intent);
        Bundle bundle = intent.getExtras();
        String notiImgUrl = bundle.getString("notiImg");

        if (!isImageUrl(notiImgUrl)) {
            loadThumbnailThenShow(context, intent);
            return;
        }

        try {
            RequestQueue requestQueue = RequestQueueManager.getInstance().getQueue();
            // Each call builds a new ImageLoader and BitmapLruCache, so no cached bitmaps are
            // shared between messages through this code.
            ImageLoader imageLoader = new ImageLoader(requestQueue, new BitmapLruCache());
            imageLoader.get(notiImgUrl, new ImageLoader.ImageListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Logger.error("onErrorResponse:" + ApiClient.getInstance(context).describeError(error));
                    loadThumbnailThenShow(context, intent);
                }

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean doNotAnimateImage) {
                    // Volley's ImageLoader may call onResponse right away with a null bitmap while
                    // the request is still pending. Returning here waits for the second call that
                    // carries the image.
                    if (response == null) {
                        return;
                    }

                    if (response.getBitmap() == null) {
                        return;
                    }

                    hasNotiImage = true;
                    // Stored in the static field rather than passed along, so the builders pick it
                    // up in showNotification2.
                    thumbnail = response.getBitmap();
                    loadThumbnailThenShow(context, intent);
                }
            });
        } catch (Exception e) {
            Logger.error(e.getMessage());
            // Any synchronous failure while queuing the request still leads on to the thumbnail
            // step, so the notification is not lost.
            loadThumbnailThenShow(context, intent);
        }
    }

    /**
     * Same pattern as the image step, but a successful bitmap is persisted through
     * PushSettings.saveThumbnailImage and only the hasThumbnail flag records it here; every branch
     * ends in showNotification2.
     */
    private void loadThumbnailThenShow(final Context context, final Intent intent) {
        Bundle bundle = intent.getExtras();
        String url = bundle.getString("thumbnail");
        if (!isImageUrl(url)) {
            showNotification2(context, intent);
            return;
        }

        try {
            RequestQueue queue = RequestQueueManager.getInstance().getQueue();
            ImageLoader imageLoader = new ImageLoader(queue, new BitmapLruCache());
            imageLoader.get(url, new ImageLoader.ImageListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Logger.error("onErrorResponse:" + ApiClient.getInstance(context).describeError(error));
                    showNotification2(context, intent);
                }

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {
                    if (response == null) {
                        return;
                    }

                    // Skips the immediate empty callback described for the notiImg load; the real
                    // response calls this listener again.
                    if (response.getBitmap() == null) {
                        return;
                    }
                    hasThumbnail = true;

                    Bitmap bbb = response.getBitmap();
                    PushSettings.saveThumbnailImage(context, bbb);

                    showNotification2(context, intent);
                }

            });
        } catch (Exception e) {
            Logger.error(e.getMessage());
            showNotification2(context, intent);
        }
    }

    /**
     * 푸시 메시지 출력
     *
     * @param context - context
     * @param intent  - intent extra
     */

    private void showNotification2(Context context, Intent intent) {

        // Style selection: an empty style uses the default builder. With a style set, no
        // downloaded images gives text style, below Lollipop gives the default, and "C", "F" and
        // "Y" pick the rich, full-image and video-style builders. Any other style falls back to
        // the default.
        Bundle bundle = intent.getExtras();
        PushMessage pushMsg = new PushMessage(bundle);
        Notification notification;

        if (TextUtils.isEmpty(pushMsg.getStyle())) {
            notification = buildDefaultNotification(context, bundle);
        } else {
            NotificationCompat.Builder builder;

            if (!hasNotiImage && !hasThumbnail) {
                builder = NotificationBuilder.getInstance().buildTextStyle(context, bundle, false, hasThumbnail);
                notification = builder.build();
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                notification = buildDefaultNotification(context, bundle);
            } else if ("C".equals(pushMsg.getStyle())) {
                // big style
                notification = buildRichNotification(context, bundle);
            } else if ("F".equals(pushMsg.getStyle())) {
                // full image
                builder = NotificationBuilder.getInstance().buildFullImageStyle(context, bundle, thumbnail, false, hasThumbnail);
                notification = builder.build();
            } else if ("Y".equals(pushMsg.getStyle())) {
                builder = NotificationBuilder.getInstance().buildYoutubeStyle(context, bundle, thumbnail, false, hasThumbnail);
                notification = builder.build();
            } else {
                // default
                notification = buildDefaultNotification(context, bundle);
            }
        }

        postNotification(context, intent, notification);

    }

    /**
     * Image style only when the notiImg download succeeded; a thumbnail alone still yields text
     * style, with hasThumbnail passed through.
     */
    private Notification buildDefaultNotification(Context context, Bundle bundle) {
        NotificationCompat.Builder builder;

        if (hasNotiImage) {
            builder = NotificationBuilder.getInstance().buildImageStyle(context, bundle, thumbnail, hasThumbnail);
        } else {
            builder = NotificationBuilder.getInstance().buildTextStyle(context, bundle, false, hasThumbnail);
        }

        return builder.build();
    }

    /**
     * Conversation style needs both the device and the app's target SDK at Android P or later;
     * otherwise the image style is used.
     */
    private Notification buildRichNotification(Context context,
                                               Bundle bundle) {
        NotificationCompat.Builder builder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && PushSettings.getTargetSdkVersion(context) >= Build.VERSION_CODES.P) {
            builder = NotificationBuilder.getInstance().buildConversationStyle(context, bundle, thumbnail, hasThumbnail);
        } else {
            builder = NotificationBuilder.getInstance().buildImageStyle(context, bundle, thumbnail, hasThumbnail);
        }

        return builder.build();
    }

    /**
     * In non-stackable mode, all earlier notifications are cancelled before notify, so only the
     * new one remains. Example: a badge of 3 is zeroed by resetBadge and then raised to 1 by
     * incrementBadge, if automatic updates are enabled.
     */
    private void postNotification(Context context, Intent intent, Notification notification) {

        if (!PushSettings.isNotificationStackable(context)) {
            resetBadge(context,true);
        }

        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Bundle bundle = intent.getExtras();

        // This is the id stored by handlePushMessage, or the fixed value written by
        // dispatchRichPush.
        int notificationId = bundle.getInt("notificationId");

        manager.notify(notificationId, notification);

        // Incremented after posting. Alerts, wake-up and the app broadcast follow only once the
        // notification exists.
        incrementBadge(context);

        // send event & popup activity
        handleAlert(context, bundle);
    }

    /**
     * 방해금지 시간
     *
     * @param context - context
     */
    private boolean isDoNotDisturbTime(Context context) {

        // The preference is read as eight digits, HHmmHHmm. For example "22000700" gives a start
        // of 22:00 and an end of 07:00 on today's date. The comparison, including windows that
        // cross midnight, is left to DateUtil.isInDoNotDisturb.
        boolean returnValue = false;

        try {
            String doNotDisturbtime = PreferenceUtil.getValue(context, "do_not_disturb_time");
            // start time
            int startHour = Integer.parseInt(doNotDisturbtime.substring(0, 2));
            int startMinute = Integer.parseInt(doNotDisturbtime.substring(2, 4));
            Date startDoNotDisturbTime = new Date();
            startDoNotDisturbTime.setHours(startHour);
            startDoNotDisturbTime.setMinutes(startMinute);
            // end time
            int endHour = Integer.parseInt(doNotDisturbtime.substring(4, 6));
            int endMinute = Integer.parseInt(doNotDisturbtime.substring(6, 8));
            Date endDoNotDisturbTime = new Date();
            endDoNotDisturbTime.setHours(endHour);
            endDoNotDisturbTime.setMinutes(endMinute);
            // current time
            Date currentTime = new Date();

            returnValue = DateUtil.isInDoNotDisturb(startDoNotDisturbTime

                    , endDoNotDisturbTime, currentTime);

        } catch (Exception e) {
            // A missing, short or non-numeric value ends here with false, so the notification is
            // shown.
            Logger.error(e.getMessage());
        }

        return returnValue;
    }

    /**
     * Bundle.getInt returns 0 for a missing key, so 0 means no id was supplied.
     */
    public int getNotificationId(Bundle bundle) {
        int id = bundle.getInt("notificationId");
        if (id == 0) {
            // The remainder keeps the id a non-negative int. For example, 1,700,000,000,000 ms
            // gives 1,700,000,000,000 % 2,147,483,647 = 1,340,435,223.
            id = (int) (System.currentTimeMillis() % Integer.MAX_VALUE);
        }
        return id;
    }

    /**
     * screen wakeup, popup activity and push broadcast
     *
     * @param context - context
     * @param bundle  - intent extra
     */
    public void handleAlert(Context context, Bundle bundle) {

        // Runs after the notification is posted. The wake-up and popup each depend on their own
        // setting, while the app broadcast is always attempted.
        Logger.info("ALERT FLAG : " + PreferenceUtil.getValue(context, "alert_flag"));
        // screen wakeup
        if (PushSettings.isScreenWakeupFlag(context)) {
            acquireWakeLock(context);
        }
        // popup activity
        if ("Y".equals(PreferenceUtil.getValue(context, "alert_flag"))
                || StringUtil.isEmpty(PreferenceUtil.getValue(context, "alert_flag"))) {
            showPopupActivity(context, bundle);
        }

        sendPushBroadcast(context, bundle);
    }

    /**
     * 푸시 메시지 수신 저장
     *
     * @param context - context
     * @param intent  - intent extra
     */
    protected void saveMessage(Context context, Intent intent) {
        // Only the message id (extra "i") comes from the payload. The row is stored unread, not
        // deleted, with a fixed group code and expire value.
        MessageDatabase db = MessageDatabase.getInstance(context);
        Bundle bundle = intent.getExtras();
        String msgId = bundle.getString("i");
        Logger.info("msg inserted");
        // push read
        MessageItem item = new MessageItem();
        item.readYn = "N";
        item.delYn = "N";
        item.msgGrpCd = "999999";
        item.expireDate = "0";
        item.msgId = msgId;
        db.insertMessage(item);
    }

    /**
     * custom notification interceptor action
     *
     * @param context - context
     * @param bundle  - intent extra
     */
    private boolean runNotificationInterceptor(Context context, Bundle bundle) {

        // Stays true, allowing the notification, when no interceptor class is configured, when the
        // class is not registered in the manifest, or when reflective instantiation throws
        // IllegalAccessException or InstantiationException.
        boolean returnVal = true;

        String rcvActionName = PushSettings.getNotificationInterceptorAction(context);
        String serviceClsName = PushSettings.getNotificationInterceptorReceiver(context);

        if (TextUtils.isEmpty(serviceClsName)) {
            return true;
        }

        // The class is loaded by name. A new instance receives the push through onReceive, and its
        // showNotification result decides whether the push continues.
        if (PushSettings.isReceiverNameRegistered(context, serviceClsName)) {

            Intent pushIntent = null;
            Class<?> cls = null;

            try {
                cls = Class.forName(serviceClsName);

                pushIntent = new Intent(context, cls).putExtras(bundle);
                pushIntent.setAction(rcvActionName);
            } catch (ClassNotFoundException e) {
                Logger.info("NotificationInterceptor is not set or cannot found (" + serviceClsName + ")");
            }

            if (pushIntent == null) {
                Logger.debug("innerIntent == null");
                // Falls back to an intent carrying only the configured action when the named class
                // cannot be loaded.
                pushIntent = new Intent(rcvActionName).putExtras(bundle);
            }

            try {
                NotificationInterceptor interceptor = (NotificationInterceptor) cls.newInstance();
                interceptor.onReceive(context, pushIntent);

                returnVal = interceptor.showNotification();

                if (!returnVal) {
                    Logger.info("Notification won't be notified because NotificationInterceptor#showNotification() return false");
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
        } else {
            Logger.warn("you must declare " + serviceClsName + " on your AndroidManifest.xml first");
        }

        return returnVal;
    }

    /**
     * Send click event broadcast to the registered receiver
     *
     * @param context - context
     * @param bundle  - intent extra
     */
    private void sendClickEvent(final Context context, Bundle bundle) {

        // Sends the click to the configured receiver class as an explicit intent with the
        // configured action; an empty class name disables this entirely.
        String actionStr = PushSettings.getNotiReceiverAction(context);
        String recvClsName = PushSettings.getNotiReceiverClass(context);

        if (TextUtils.isEmpty(recvClsName)) {
            return;
        }

        if (PushSettings.isReceiverNameRegistered(context, recvClsName)) {
            Intent innerIntent = null;

            try {
                Class<?> cls = Class.forName(recvClsName);

                innerIntent = new Intent(context, cls).putExtras(bundle);
                innerIntent.setAction(actionStr);
            } catch (ClassNotFoundException e) {
                Logger.info("cannot found (" + recvClsName + ")");
            }

            if (innerIntent == null) {
                // An implicit, action-only broadcast is sent when the class cannot be loaded but
                // the name is registered.
                innerIntent = new Intent(actionStr).putExtras(bundle);
            }

            Logger.info("sendClickEvent " + innerIntent.toString());
            context.sendBroadcast(innerIntent);
        } else {
            Logger.warn("you must declare " + recvClsName + " on your AndroidManifest.xml first");
        }
    }

    /**
     * Send intent broadcast event
     *
     * @param context - context
     * @param bundle  - intent extra
     */
    private void sendPushBroadcast(final Context context, Bundle bundle) {

        // Works the same way as sendClickEvent, but uses the push-receiver settings and runs for
        // every posted notification.
        String actionStr = PushSettings.getPushReceiverAction(context);
        String recvClsName = PushSettings.getPushReceiverClass(context);

        if (TextUtils.isEmpty(recvClsName)) {
            return;
        }

        if (PushSettings.isReceiverNameRegistered(context, recvClsName)) {
            Intent innerIntent = null;

            try {
                Class<?> cls = Class.forName(recvClsName);

                innerIntent = new Intent(context, cls).putExtras(bundle);

                innerIntent.setAction(actionStr);


            } catch (ClassNotFoundException e) {
                Logger.info("cannot found (" + recvClsName + ")");
            }

            if (innerIntent == null) {
                innerIntent = new Intent(actionStr).putExtras(bundle);
            }

            if (innerIntent != null) {
                // The app's own package name is added as a category, so a receiver filter must
                // declare that category to match.
                innerIntent.addCategory(context.getPackageName());
                context.sendBroadcast(innerIntent);
            }
        } else {
            Logger.warn("you must declare " + recvClsName + " on your AndroidManifest.xml first");
        }
    }

    private void startRichService(
            Context context,
            Intent serviceIntent) {

        // From Oreo onward a background app must use startForegroundService, and the started
        // service must then call startForeground promptly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(serviceIntent);
        } else {
            context.startService(serviceIntent);
        }
    }

    // 사전정의 액티비티
    private void showPopupActivity(Context context, Bundle bundle) {
        // 사전정의된 액티비티가 있다면, 호출한다.
        try {

            // With the notification-or-popup setting on, type "T" messages show a toast;
            // everything else tries the configured popup activity. Any exception, such as a null
            // msgType, is logged and skips the popup.
            PushMessage pushMsg = new PushMessage(bundle);

            if (PushSettings.getNotiOrPopupSetting(context) && pushMsg.msgType.equals("T")) {
                // Toast 알람
                Toast.makeText(context, pushMsg.notiMsg, Toast.LENGTH_SHORT).show();
            } else {
                // Popup Activity 호출
                String activityName = PushSettings.getPushPopupActivity(context);

                if (StringUtil.isEmpty(activityName)) {
                    return;
                } else {

                    Class<?> cls = null;

                    try {
                        cls = Class.forName(activityName);
                    } catch (ClassNotFoundException e) {
                        Logger.info("PopupActivity is not set or cannot found (" + activityName + ")");
                        return;
                    }

                    Logger.info("pushPopupActivity :" + activityName);

                    Intent intent = new Intent(context, cls);
                    // NEW_TASK is required to start an activity from a receiver's context, and
                    // NO_HISTORY keeps the popup off the back stack once it is left.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

                    intent.putExtras(bundle);

                    // In this mode the popup opens only over a launcher, lock screen or this app,
                    // as decided by isLauncherForeground.
                    if (PushSettings.isIspopupActivity(context)) {
                        // 런처앱 등이 포그라운드일 때만 실행
                        if (isLauncherForeground(context)) {
                            context.startActivity(intent);
                        }
                    } else {
                        // activivty 띄우기
                        context.startActivity(intent);
                    }
                }
            }


        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    /**
     * Requires device support, a non-empty value, and "http" anywhere in the string, so both http
     * and https URLs pass.
     */
    private boolean isImageUrl(String url) {
        if (!DeviceInfo.supportsImageLoading()) {
            return false;
        }

        if (TextUtils.isEmpty(url)) {
            return false;
        }

        if (url.contains("http")) {
            return true;
        }

        return false;
    }

    private void acquireWakeLock(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired, instead of only
        // keeping it on.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK |
                PowerManager.ACQUIRE_CAUSES_WAKEUP, "myapp:tag");

        // The lock is taken only when the screen is off, and it is released by releaseWakeLockTask
        // after 30,000 ms.
        if (!pm.isScreenOn()) {
            wakeLock.acquire();
            handler.postDelayed(releaseWakeLockTask, 30_000L);
        }
    }

    /**
     * The isHeld check covers the case where no lock was acquired because the screen was already
     * on.
     */
    private final Runnable releaseWakeLockTask = new Runnable() {
        @Override
        public void run() {
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    };

    /**
     * 현재 active activity가 launcher app인지 검사
     *
     * @param context - context
     */
    @SuppressLint("DefaultLocale")
    private boolean isLauncherForeground(Context context) {

        // A locked keyguard returns false at once; otherwise the foreground package name is found
        // and matched.
        boolean lockKey = false;
        int SDK_INT = android.os.Build.VERSION.SDK_INT;

        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        if (SDK_INT >= Build.VERSION_CODES.P) {
            lockKey = km.isKeyguardLocked();
        } else {
            lockKey = km.inKeyguardRestrictedInputMode();
        }

        if (lockKey == false) {
            Logger.debug("screen is unlocked");
        } else {
            Logger.debug("screen is locked");
        }

        if (lockKey) {
            return false;
        } else {

            ActivityManager activityManager =
                    (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

            String result = null;

            // Above KITKAT_WATCH, the hidden processState field is read by reflection. The first
            // process with foreground importance and a state equal to 2 is chosen, and if none is
            // found the method returns false.
            if (SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {

                Field processStateField = null;
                try {
                    processStateField = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState");
                } catch (NoSuchFieldException e) {
                    Logger.error(e.getMessage());
                }

                ActivityManager.RunningAppProcessInfo foregroundApp = null;

                List<ActivityManager.RunningAppProcessInfo> appList = activityManager.getRunningAppProcesses();

                for (ActivityManager.RunningAppProcessInfo info : appList) {
                    if (processStateField != null && info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        Integer state = null;
                        try {
                            state = processStateField.getInt(info);
                        } catch (IllegalAccessException e) {
                            Logger.error(e.getMessage());
                        } catch (IllegalArgumentException e) {
                            Logger.error(e.getMessage());
                        }
                        if (state != null && state == 2) {
                            foregroundApp = info;
                            break;
                        }
                    }
                }

                if (foregroundApp == null) {
                    return false;
                }
                result = foregroundApp.processName;
            } else {
                // Older releases use the top activity of the first running task.
                List<ActivityManager.RunningTaskInfo> taskList = activityManager.getRunningTasks(10);

                result = taskList.get(0).topActivity.getPackageName();
            }

            boolean isLauncherApp = true;
            Logger.info("TOP Activity : " + result);

            // Matching is case-insensitive for "launcher" and "locker" substrings and exact for a
            // few fixed package names and this app's own package; any other package yields false.
            if (result.toLowerCase().indexOf("launcher") != -1) {
                // 런처
                isLauncherApp = true;
            } else if (result.toLowerCase().indexOf("locker") != -1) {
                // 잠금화면
                isLauncherApp = true;
            } else if (result.equals("com.google.android.googlequicksearchbox")) {
                // 구글런처
                isLauncherApp = true;
            } else if (result.equals("com.cashslide")) {
                // 캐시슬라이드
                isLauncherApp = true;
            } else if (result.equals("com.kakao.home")) {
                // 카카오홈
                isLauncherApp = true;
            } else if (result.equals(context.getPackageName())) {
                // 현재 앱
                isLauncherApp = true;
            } else {
                isLauncherApp = false;
            }

            return isLauncherApp;
        }
    }
}
