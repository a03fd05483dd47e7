/*
 * Robolectric tests of the app's use of the com.tms.sdk push SDK, run against the stub push server
 * in stubs.Servers. Each test launches the app through AppHost and sends pushes through the stub
 * server. sendByFcm hands each push to FCMPushService the way FCM would deliver it. Tests then
 * check the shadow NotificationManager, the popups seen by the lifecycle monitor, or the read,
 * click and log records the stub server kept for this device. Servers.push is static and shared by
 * every test, so the licence answer is put back after each test, and stale FCM copies are drained
 * before each send.
 */
package kr.ac.daldator.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.test.runner.lifecycle.ActivityLifecycleCallback;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.android.volley.NetworkDispatcher;
import com.google.firebase.messaging.RemoteMessage;
import com.tms.sdk.DefaultDialog;
import com.tms.sdk.ResourceIds;
import com.tms.sdk.TmsManager;
import com.tms.sdk.api.request.LogCollectRequest;
import com.tms.sdk.common.util.DateUtil;
import com.tms.sdk.common.util.DefaultConfig;
import com.tms.sdk.common.util.PushSettings;
import com.tms.sdk.common.util.PreferenceUtil;
import com.tms.sdk.db.MessageDatabase;
import com.tms.sdk.log.LogEntry;
import com.tms.sdk.push.FCMPushService;
import com.tms.sdk.push.NotificationAnimatedService;
import com.tms.sdk.push.NotificationSlideService;
import com.tms.sdk.push.PushPopupActivity;
import com.tms.sdk.push.TMSWebViewBridge;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.Servers;
import stubs.push.PushServer;

/** The push SDK (com.tms.sdk) as the app sets it up and uses it, against the push server and broker from stubs/. */
@RunWith(AppTestRunner.class)
public class PushSdkTest {
    /**
     * Runs after every test; licenceAnsweredExpiredHaltsTheSdksCalls sets the static stub server's
     * licence answer, and this puts it back so later tests start from the same answer.
     */
    @After
    public void licenceBack() {
        Servers.push.setLicense(null, null);
    }

    /**
     * Every SDK call and system service lookup in these tests goes through this one Robolectric
     * application context.
     */
    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Finds the stub server's record for the app user id the SDK saved in PushSettings; tests call
     * it only after AppHost.launch has let the SDK register.
     */
    private static PushServer.Device device() {
        return Servers.push.device(PushSettings.getAppUserId(app()));
    }

    /** A push as the server sends it: i, notiTitle, notiMsg, t "T", then further key/value pairs. */
    private static Map<String, String> push(String id, String... more) {
        // Insertion order keeps the four required fields first, and pairs from more overwrite them
        // by key: push("502", "t", "H") ends with t = "H" instead of "T".
        Map<String, String> payload = new LinkedHashMap<>();
        payload.put("i", id);
        payload.put("notiTitle", "title " + id);
        payload.put("notiMsg", "message " + id);
        payload.put("t", "T");
        // more is read in pairs, so an odd count throws ArrayIndexOutOfBoundsException on more[i +
        // 1].
        for (int i = 0; i < more.length; i += 2) payload.put(more[i], more[i + 1]);
        return payload;
    }

    /** The server sends the push; FCM (the host's part) hands its copy to FCMPushService as from the app's sender. */
    private static void sendByFcm(Map<String, String> payload) throws Exception {
        // Drains FCM copies left by earlier sends, so the loop below delivers only the copies of
        // this payload.
        Servers.push.takeFcm();
        Servers.push.send(device().appUserId, payload);
        // Each copy becomes a Bundle with a "from" sender and every payload pair, which is what
        // RemoteMessage reads its data from.
        for (Map<String, String> data : Servers.push.takeFcm()) {
            Bundle bundle = new Bundle();
            bundle.putString("from", "YOUR_PROJECT_ID");
            data.forEach(bundle::putString);
            // Each copy gets a freshly created service, and onMessageReceived is called on it
            // directly as FCM would call it.
            Robolectric.buildService(FCMPushService.class).create().get().onMessageReceived(new RemoteMessage(bundle));
        }
        // Lets the work the SDK posted finish, so callers can assert right after this returns.
        AppHost.settle();
    }

    private static NotificationManager notificationManager() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The notifications on screen, by title. */
    private static Map<String, Notification> notifications() {
        // Keyed by title, so if two notifications share a title, the later one in the shadow's
        // list replaces the earlier.
        Map<String, Notification> shown = new LinkedHashMap<>();
        for (StatusBarNotification sbn : shadowOf(notificationManager()).getActiveNotifications()) {
            // String.valueOf turns a missing title into the key "null" rather than a null key.
            shown.put(String.valueOf(sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE)), sbn.getNotification());
        }
        return shown;
    }

    /** The user taps a button of a notification's expanded view. */
    private static void tapButton(int notificationId, int viewId) {
        // Inflates the notification's expanded RemoteViews into a throwaway FrameLayout, so the
        // button's click PendingIntent fires just as a real tap would.
        Notification notification = shadowOf(notificationManager()).getNotification(notificationId);
        notification.bigContentView.apply(app(), new FrameLayout(app())).findViewById(viewId).performClick();
        AppHost.settle();
    }

    /** The SDK's push popups the user saw (they close by themselves after a second). */
    private static List<Activity> watchPopups() {
        // Each call registers a new watcher with its own list and replaces popupWatcher; the field
        // is what keeps the callback reachable while the test runs.
        List<Activity> popups = new ArrayList<>();
        // the monitor holds its callbacks weakly
        popupWatcher = (activity, stage) -> {
            // Counts both popup classes the SDK can use, and counts only the RESUMED stage so each
            // showing is recorded once.
            boolean popup = activity instanceof PushPopupActivity || activity instanceof DefaultDialog;
            if (popup && stage == Stage.RESUMED) popups.add(activity);
        };
        ActivityLifecycleMonitorRegistry.getInstance().addLifecycleCallback(popupWatcher);
        return popups;
    }

    /**
     * Static so the weakly held lifecycle callback is not garbage collected mid-test.
     */
    private static ActivityLifecycleCallback popupWatcher;

    /**
     * Depth-first walk that lists a view's own text before its children's; TextView subclasses
     * such as Button are included too.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /**
     * Returns the first WebView found depth-first, or null; callers dereference the result, so
     * they expect a popup that has one.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) return (WebView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Keeps only receipts whose appUserId is this device's, in the server's order, and returns the
     * value under key from each; a receipt without appUserId throws NullPointerException.
     */
    private static List<String> receipts(List<Map<String, String>> receipts, String key) {
        List<String> values = new ArrayList<>();
        for (Map<String, String> receipt : receipts) {
            if (receipt.get("appUserId").equals(device().appUserId)) values.add(receipt.get(key));
        }
        return values;
    }

    /**
     * Launching once must leave exactly one channel, named after the app, with vibration and a
     * sound.
     */
    @Test
    public void setupMakesTheNotificationChannel() throws Exception {
        AppHost.launch();
        List<NotificationChannel> channels = notificationManager().getNotificationChannels();
        assertEquals(1, channels.size());
        assertEquals(app().getString(R.string.app_name), channels.get(0).getName());
        assertTrue(channels.get(0).shouldVibrate());
        assertNotNull(channels.get(0).getSound());
        // a host's defaults given as a DefaultConfig: popups on
        List<Activity> popups = watchPopups();
        TmsManager.getInstance(app()).setDefaultConfig(new DefaultConfig(app(), false, false, true));
        sendByFcm(push("101"));
        assertEquals(1, popups.size());
    }

    @Test
    public void doNotDisturbNightSetOnAMonthsLastDay() {
        // 22:00 to 07:00, checked at 03:00 on October 31st
        Date start = new Date(126, Calendar.OCTOBER, 31, 22, 0);
        // Date(126, …) counts years from 1900, so this is 2026; the window's end of 07:00 is
        // earlier than its 22:00 start, and 03:00 before the end must count as inside.
        assertTrue(DateUtil.isInDoNotDisturb(start, new Date(126, Calendar.OCTOBER, 31, 7, 0), new Date(126, Calendar.OCTOBER, 31, 3, 0)));
    }

    @Test
    public void deviceIsRegisteredWithThePushServer() {
        AppHost.launch();
        PushServer.Device device = device();
        // Registration must carry the app key and the SDK's uuid, and the key the server issued
        // must equal the SDK's decrypted copy.
        assertEquals("YOUR_APP_KEY", device.appKey);
        assertEquals(PushSettings.getUuid(app()), device.uuid);
        assertEquals(device.encKey, PushSettings.getDecryptedEncKey(app()));
    }

    @Test
    public void signInAndOutReachThePushServer() {
        AppHost.launch();
        // Setting the server's notiFlag to "N" first means the later "Y" shows that sign-in sets
        // it again.
        device().notiFlag = "N";
        AppHost.login("20260002", "stu2pass!");
        PushServer.Device device = device();
        assertEquals("20260002", device.custId);
        assertEquals("Y", device.loginState);
        assertEquals("Y", device.notiFlag);
        // Sign-out path: side menu preferences, then the login row, then the confirm button of the
        // dialog it opens.
        AppHost.top().findViewById(R.id.SIDEMENU_ITEM_PREFERENCES).performClick();
        AppHost.settle();
        AppHost.top().findViewById(R.id.SETTING_LOGIN_ROW).performClick();
        AppHost.settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.DIALOG_CERTIFICATION_CONFIRM).performClick();
        AppHost.settle();
        // device is the record fetched before sign-out, so these asserts expect the server to
        // update that same record in place.
        assertEquals("N", device.loginState);
        assertNull(device.custId);
    }

    @Test
    public void fcmPushIsStoredShownInItsStyleAndHandedToTheApp() throws Exception {
        AppHost.launch();
        // A plain push with no image must be stored as a hidden message, shown in big-text style,
        // and open AlertDialogActivity on top.
        sendByFcm(push("101"));
        assertTrue(MessageDatabase.getInstance(app()).existsHiddenMessage("101"));
        assertEquals("AlertDialogActivity", AppHost.top().getClass().getSimpleName());
        assertTrue(AppHost.texts().contains("message 101"));
        String image = Servers.push.imageUrl("photo");
        // The same image URL sent with no style and with styles C, F and Y must give the four
        // image-bearing templates and layouts asserted below.
        sendByFcm(push("102", "notiImg", image));
        sendByFcm(push("103", "notiImg", image, "style", "C"));
        sendByFcm(push("104", "notiImg", image, "style", "F"));
        sendByFcm(push("105", "notiImg", image, "style", "Y"));
        Map<String, Notification> shown = notifications();
        assertEquals("android.app.Notification$BigTextStyle", shown.get("title 101").extras.getString(Notification.EXTRA_TEMPLATE));
        assertEquals("android.app.Notification$BigPictureStyle", shown.get("title 102").extras.getString(Notification.EXTRA_TEMPLATE));
        assertEquals("android.app.Notification$MessagingStyle", shown.get("title 103").extras.getString(Notification.EXTRA_TEMPLATE));
        assertEquals("notification_full_image_v31", app().getResources().getResourceEntryName(shown.get("title 104").contentView.getLayoutId()));
        assertEquals("notification_youtube_v31", app().getResources().getResourceEntryName(shown.get("title 105").contentView.getLayoutId()));
    }

    @Test
    public void mqttWakeUpConnectsToTheBrokerAndReceivesThePush() throws Exception {
        AppHost.launch();
        // A push with an empty notiMsg is expected to wake the MQTT client instead of showing; the
        // sleeps give the broker connection time on its own threads.
        sendByFcm(push("201", "notiMsg", ""));
        Thread.sleep(300);
        // The FCM copy of 202 is taken and thrown away, so its notification can only have come
        // over the broker.
        Servers.push.send(device().appUserId, push("202"));
        Servers.push.takeFcm();
        Thread.sleep(300);
        AppHost.settle();
        assertTrue(notifications().containsKey("title 202"));
        // the connection closes 65 s after it was made
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65));
        Thread.sleep(300);
        // After the 65-second idle, 203 is again sent only to the broker, and it must not show
        // because the connection is closed.
        Servers.push.send(device().appUserId, push("203"));
        Servers.push.takeFcm();
        Thread.sleep(300);
        AppHost.settle();
        assertFalse(notifications().containsKey("title 203"));
    }

    @Test
    public void animatedAndSlideNotificationsWithTheirButtons() throws Exception {
        AppHost.launch();
        // The c field carries JSON of two image URLs, {"img":[a, b]}, for the animated and slide
        // notifications to cycle.
        String images = "{\"img\":[\"" + Servers.push.imageUrl("a") + "\",\"" + Servers.push.imageUrl("b") + "\"]}";
        sendByFcm(push("401", "category", "A", "c", images, "ft", "300"));
        // 236 and 235 are the ids the test expects for the animated and slide notifications.
        Notification animated = shadowOf(notificationManager()).getNotification(236);
        assertEquals("title 401", animated.extras.getString(Notification.EXTRA_TITLE));
        tapButton(236, ResourceIds.notification_relativelayout_pause);
        // Compares references: a tap on pause must re-post a new Notification object under the
        // same id.
        assertTrue(animated != shadowOf(notificationManager()).getNotification(236));
        tapButton(236, ResourceIds.notification_relativelayout_close);
        sendByFcm(push("402", "category", "S", "c", images));
        Notification slide = shadowOf(notificationManager()).getNotification(235);
        assertEquals("title 402", slide.extras.getString(Notification.EXTRA_TITLE));
        tapButton(235, ResourceIds.notification_imageview_next);
        assertTrue(slide != shadowOf(notificationManager()).getNotification(235));
        tapButton(235, ResourceIds.notification_relativelayout_close);
        // Both close taps together must leave no notification on screen.
        assertEquals(0, shadowOf(notificationManager()).getActiveNotifications().length);
        // Snapshot of live threads before the two services run, so only Volley dispatchers they
        // start are checked below.
        Set<Thread> threads = Thread.getAllStackTraces().keySet();
        Robolectric.buildService(NotificationAnimatedService.class, new Intent(app(), NotificationAnimatedService.class)).create().startCommand(0, 1).destroy();
        Robolectric.buildService(NotificationSlideService.class, new Intent(app(), NotificationSlideService.class)).create().startCommand(0, 1).destroy();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Any NetworkDispatcher started by the services must end within two seconds of the
            // service being destroyed.
            if (thread instanceof NetworkDispatcher && !threads.contains(thread)) {
                thread.join(2000);
                assertFalse(thread.isAlive());
            }
        }
    }

    @Test
    public void popupsShowThePush() throws Exception {
        AppHost.launch();
        List<Activity> popups = watchPopups();
        // Popups are switched on before sending; the watcher registered above records them in
        // arrival order.
        TmsManager.getInstance(app()).setAlertEnabled(true);
        sendByFcm(push("501"));
        // t "H" carries an HTML message loaded into a WebView, and t "L" carries a URL the popup's
        // WebView loads.
        sendByFcm(push("502", "t", "H", "message", "<p>rich 502</p>"));
        sendByFcm(push("503", "t", "L", "message", "http://127.0.0.1:1/503"));
        // From 504 on, popups use DefaultDialog, which must show both the title and the message.
        PushSettings.setPushPopupActivity(app(), DefaultDialog.class);
        sendByFcm(push("504"));
        // Four pushes, four popups, in the order 501 to 504 used by the index checks below.
        assertEquals(4, popups.size());
        assertTrue(texts(popups.get(0).getWindow().getDecorView()).contains("message 501"));
        assertTrue(shadowOf(webView(popups.get(1).getWindow().getDecorView())).getLastLoadDataWithBaseURL().data.startsWith("<p>rich 502</p>"));
        assertEquals("http://127.0.0.1:1/503", shadowOf(webView(popups.get(2).getWindow().getDecorView())).getLastLoadedUrl());
        assertTrue(texts(popups.get(3).getWindow().getDecorView()).containsAll(List.of("title 504", "message 504")));
        // With the sound flag on, the test expects push 505 to show its message as a toast.
        TmsManager.getInstance(app()).setSoundFlag(true);
        sendByFcm(push("505"));
        assertEquals("message 505", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappedNotificationSendsTheReadReceipt() throws Exception {
        AppHost.launch();
        sendByFcm(push("301"));
        // Sending the content intent stands in for the user tapping the notification.
        notifications().get("title 301").contentIntent.send();
        AppHost.settle();
        assertEquals(List.of("301"), receipts(Servers.push.reads(), "msgId"));
    }

    @Test
    public void richClickAndYesterdaysLogReachThePushServer() throws Exception {
        // the runs of the last two days left one API call each in the SDK's log
        LocalDate today = LocalDate.now(ZoneId.of("Asia/Seoul"));
        // Dates are taken in the Asia/Seoul zone and written as yyyyMMdd, the format expected as
        // the apiLogs keys.
        String[] days = {today.minusDays(2).format(DateTimeFormatter.BASIC_ISO_DATE), today.minusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE)};
        String[] apis = {"login", "readMsg"};
        for (int i = 0; i < days.length; i++) {
            LogEntry call = new LogEntry();
            call.date = days[i];
            call.time = "093000";
            call.logType = "A";
            call.api = apis[i];
            call.param = "{}";
            call.result = "{\"code\":\"000\"}";
            MessageDatabase.getInstance(app()).insertLog(call);
        }
        // The yesterday preference is set to two days ago, so the launch below expects both logged
        // days to be uploaded.
        PreferenceUtil.setValue(app(), "yesterday", days[0]);
        AppHost.launch();
        // The first log upload from this device; each day's key must hold exactly its one call.
        JSONObject apiLogs = new JSONObject(receipts(Servers.push.logs(), "apiLogs").get(0));
        for (int i = 0; i < days.length; i++) {
            JSONArray calls = apiLogs.getJSONArray(days[i]);
            assertEquals(1, calls.length());
            assertEquals(apis[i], calls.getJSONObject(0).getString("api"));
        }
        List<Activity> popups = watchPopups();
        TmsManager.getInstance(app()).setAlertEnabled(true);
        sendByFcm(push("601", "t", "H", "message", "<a href=\"http://campus.example/notice\">notice</a>"));
        WebView page = webView(popups.get(0).getWindow().getDecorView());
        // The test expects JavaScript on, so the page's script can reach the tms bridge.
        assertTrue(page.getSettings().getJavaScriptEnabled());
        // the user taps the link: the page's tms-sdk.js hands it to the SDK's bridge
        ((TMSWebViewBridge) shadowOf(page).getJavascriptInterface("tms")).addRichClick("601", "1", "http://campus.example/notice", "H");
        AppHost.settle();
        // The bridge call must send both a click receipt with the link and a read receipt for 601.
        assertEquals(List.of("http://campus.example/notice"), receipts(Servers.push.clicks(), "linkUrl"));
        assertEquals(List.of("601"), receipts(Servers.push.reads(), "msgId"));
    }

    @Test
    public void privateLogOfEachDayIsGroupedByHourOnItsOwn() throws Exception {
        AppHost.launch();
        // Private logging has to be on before the entries are written and collected.
        PreferenceUtil.setValue(app(), "private_log_flag", "Y");
        LocalDate today = LocalDate.now(ZoneId.of("Asia/Seoul"));
        String[] days = {today.minusDays(2).format(DateTimeFormatter.BASIC_ISO_DATE), today.minusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE)};
        String[][] logs = {{"A", "B"}, {"C", "D"}};
        for (int i = 0; i < days.length; i++) {
            for (int j = 0; j < 2; j++) {
                LogEntry entry = new LogEntry();
                entry.date = days[i];
                // 09:00 and 09:30 fall in the same hour, so each day's two texts are expected
                // joined under "09": "A" + "B" gives "AB".
                entry.time = j == 0 ? "090000" : "093000";
                entry.logType = "P";
                entry.privateLog = logs[i][j];
                MessageDatabase.getInstance(app()).insertLog(entry);
            }
        }
        // Builds the upload body directly, starting from the earlier day, without launching a
        // send.
        JSONObject privateLogs = new LogCollectRequest(app()).buildLogJson(days[0]).getJSONObject("privateLogs");
        for (int i = 0; i < days.length; i++) {
            JSONObject day = privateLogs.getJSONObject(days[i]);
            assertEquals(logs[i][0] + logs[i][1], day.getString("09"));
            assertTrue(day.has("S"));
        }
    }

    @Test
    public void readReceiptOfAnOfflineTapIsSentAgainLater() throws Exception {
        AppHost.launch();
        sendByFcm(push("701"));
        // The current network is saved so it can be restored after the offline tap.
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, the tap must send no read receipt.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        notifications().get("title 701").contentIntent.send();
        AppHost.settle();
        assertEquals(List.of(), receipts(Servers.push.reads(), "msgId"));
        shadowOf(connectivity).setActiveNetworkInfo(network);
        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        // The tap is expected to schedule a resend alarm; firing its PendingIntent with the
        // network back must deliver the receipt.
        ShadowAlarmManager.ScheduledAlarm resend = shadowOf(alarms).getNextScheduledAlarm();
        resend.operation.send();
        AppHost.settle();
        assertEquals(List.of("701"), receipts(Servers.push.reads(), "msgId"));
    }

    @Test
    public void licenceAnsweredExpiredHaltsTheSdksCalls() throws Exception {
        // Licence answer "E" before launch; afterwards the tap must produce no read receipt.
        Servers.push.setLicense("E", null);
        AppHost.launch();
        sendByFcm(push("801"));
        notifications().get("title 801").contentIntent.send();
        AppHost.settle();
        assertEquals(List.of(), receipts(Servers.push.reads(), "msgId"));
    }

    @Test
    public void callWithAKeyTheServerNoLongerKnowsCertifiesAgainAndIsResent() throws Exception {
        AppHost.launch();
        String issued = device().encKey;
        // Replaces the stored key with one the server never issued; the tap must still be read,
        // after the SDK certifies again and stores the issued key.
        PushSettings.setEncKey(app(), "Stale0key0Stale0");
        sendByFcm(push("901"));
        notifications().get("title 901").contentIntent.send();
        AppHost.settle();
        assertEquals(List.of("901"), receipts(Servers.push.reads(), "msgId"));
        assertEquals(issued, PushSettings.getDecryptedEncKey(app()));
    }

    @Test
    public void repeatedPushIsDropped() throws Exception {
        AppHost.launch();
        sendByFcm(push("1001"));
        // The same id sent twice must leave one notification on screen.
        sendByFcm(push("1001"));
        assertEquals(1, shadowOf(notificationManager()).getActiveNotifications().length);
    }

    @Test
    public void pushMissingARequiredFieldStartsMqttOnlyWhenPrivatePushIsOn() throws Exception {
        AppHost.launch();
        // Each required field is left out in turn; clearing broadcasts first makes forceStarts
        // look only at this round.
        for (String field : List.of("i", "notiTitle", "notiMsg", "t")) {
            shadowOf((Application) app()).clearBroadcastIntents();
            Map<String, String> payload = push("1101");
            payload.remove(field);
            sendByFcm(payload);
            // The field name is the assert message, so a failure shows which missing field broke
            // it.
            assertEquals(field, 0, shadowOf(notificationManager()).getActiveNotifications().length);
            assertTrue(field, forceStarts());
        }
        // After the manager is rebuilt with setCustomFlag(false), a push with an empty t must not
        // force-start MQTT.
        new TmsManager.Builder().setCustomFlag(false).build(app());
        shadowOf((Application) app()).clearBroadcastIntents();
        sendByFcm(push("1102", "t", ""));
        assertFalse(forceStarts());
    }

    /**
     * True if any broadcast sent since the last clear had the action MQTT.FORCE_START.
     */
    private static boolean forceStarts() {
        return shadowOf((Application) app()).getBroadcastIntents().stream().anyMatch(i -> "MQTT.FORCE_START".equals(i.getAction()));
    }
}
