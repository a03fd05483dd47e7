/*
 * Runs a foreground service that shows one push as an expanded notification stepping through a
 * list of images. onStartCommand reads the image URLs and frame delay from the push extras and
 * downloads the first image. It shows that image with startForeground, then loads the remaining
 * images into bitmapCache through a Volley queue. The notification's pause button sends
 * ACTION_PAUSE_OR_START back here, which starts or stops AnimateThread. That thread advances
 * frameIndex off the main thread and posts commands to UpdateHandler, which redraws the
 * notification from the shared fields imageUrls, bitmapCache, frameIndex and extras; onDestroy
 * joins the thread before it clears them.
 */
package com.tms.sdk.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.tms.sdk.LayoutIds;
import com.tms.sdk.ResourceIds;
import com.tms.sdk.common.util.BitmapColorExtractor;
import com.tms.sdk.common.util.Logger;
import com.tms.sdk.common.util.NotificationBuilder;
import com.tms.sdk.common.util.PushSettings;
import com.tms.sdk.log.PushMessage;
import com.tms.sdk.network.ApiClient;
import com.tms.sdk.network.RequestQueueManager;
import com.tms.sdk.view.BitmapLruCache;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationAnimatedService extends BasePushService {
    /**
     * Static, but replaced in every onCreate and nulled in onDestroy; each AnimateThread keeps the
     * reference it was given at construction.
     */
    private static UpdateHandler handler;
    private final long defaultFrameDelay = 1000;
    /**
     * @see NotificationAnimatedService#onCreate()
     */
    private HashMap<String, Bitmap> bitmapCache;
    /**
     * @see NotificationAnimatedService#parseImageUrls(PushMessage)
     */
    private List<String> imageUrls;
    /**
     * Set to true by ACTION_PAUSE_OR_START just before AnimateThread starts, and back to false
     * when the thread finishes a cycle, is stopped, or the handler gets PAUSE; showNotification
     * hides the pause button while it is true.
     */
    private boolean paused;
    /**
     * Records whether the last showNotification call left the pause button visible.
     */
    private boolean pauseButtonVisible;

    /**
     * 애니메이션 쓰레드 생성 하여 애니메이션 구현 하는 쓰레드
     */
    private AnimateThread animateThread;
    /**
     * animateThread 참조 하는 이미지 Array List index
     */
    private int frameIndex;
    /**
     * @see NotificationAnimatedService#parseFrameDelay(String)
     */
    private long frameDelay;
    /**
     * @see NotificationAnimatedService#registerDarkModeCallback()
     * @see NotificationAnimatedService#unregisterDarkModeCallback()
     */
    private Bundle extras;
    /** 등록된 다크 모드 변경 콜백, 해제 시 같은 객체를 사용 */
    private ComponentCallbacks darkModeCallbacks;
    /**
     * @see NotificationAnimatedService#loadImages(List)
     */
    private RequestQueue requestQueue;
    /**
     * Taken from EXTRA_KEY_HAS_THUMBNAIL on every start command and passed to each
     * NotificationBuilder call.
     */
    private boolean hasThumbnail = false;
    /**
     * 애니메이션 실행 중 여부. 실행 중에 ACTION_START 가 다시 들어오면 애니메이션을 새로 시작하지 않는다.
     */
    private boolean animating = false;

    /**
     * Turns the push's ft text into milliseconds: empty gives 1000, "1500" gives 1500, "100" or
     * "-5" gives 250, and "abc" fails to parse and gives 1000.
     */
    private long parseFrameDelay(String ft) {
        // 기본값 1초
        if (TextUtils.isEmpty(ft)) {
            return defaultFrameDelay;
        }

        try {
            long time = Long.parseLong(ft);
            // Raises any value below 250 to 250, so frames are never posted faster than four per
            // second.
            if (time < 250) {
                time = 250;
            }
            Logger.info("getFrameDelayTime : " + time);
            return time;
        } catch (Exception e) {
            return defaultFrameDelay;
        }
    }

    /**
     * Refills the shared imageUrls list in place from the "img" entry of the contents JSON, where
     * that entry is itself a JSON array in string form; a missing key or bad JSON leaves the list
     * empty.
     */
    private List<String> parseImageUrls(PushMessage msg) {
        if (imageUrls == null) {
            imageUrls = new ArrayList<>();
        }
        imageUrls.clear();

        String jsonContentsString = msg.contents;
        if (TextUtils.isEmpty(jsonContentsString)) {
            return imageUrls;
        }

        try {
            String imagesJson = new JSONObject(jsonContentsString).getString("img");
            if (TextUtils.isEmpty(imagesJson)) {
                return imageUrls;
            }

            JSONArray imgsJA = new JSONArray(imagesJson);
            if (imgsJA.length() == 0) {
                return imageUrls;
            }

            // The first URL is added here and again by the loop. For ["a","b"] the list becomes
            // [a, a, b], so frame 0 and frame 1 show the same image; AnimateThread treats a return
            // to index 0 as the end of one cycle.
            imageUrls.add(imgsJA.getString(0));
            for (int i = 0; i < imgsJA.length(); i++) {
                imageUrls.add(imgsJA.getString(i));
            }
            return imageUrls;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return imageUrls;
    }

    /**
     * Only on API 28, the one level where createRemoteViews picks a night layout; the callback is
     * kept so unregisterDarkModeCallback can pass the same object.
     */
    private void registerDarkModeCallback() {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
            darkModeCallbacks = createComponentCallbacks();
            registerComponentCallbacks(darkModeCallbacks);
        }
    }

    /**
     * Builds the expanded notification for one frame. It picks a base style, derives colours, and
     * inflates the custom big view. It wires the pause and close buttons back to this service,
     * then posts it under id 236. It also keeps bundle as extras, so later frames and the dark
     * mode callback reuse it.
     */
    private void showNotification(Bitmap bitmap, boolean isAlert, Bundle bundle) {
        Context context = getApplicationContext();
        final PushMessage pushMessage = new PushMessage(bundle);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder;
        // An empty style gives custom text, "F" full image, "Y" the YouTube style, and any other
        // value the plain image style.
        if (TextUtils.isEmpty(pushMessage.getStyle())) {
            builder = NotificationBuilder.getInstance().buildCustomTextStyle(context, bundle, bitmap, true, hasThumbnail);
        } else if ("F".equals(pushMessage.getStyle())) {
            builder = NotificationBuilder.getInstance().buildFullImageStyle(context, bundle, bitmap, true, hasThumbnail);
        } else if ("Y".equals(pushMessage.getStyle())) {
            builder = NotificationBuilder.getInstance().buildYoutubeStyle(context, bundle, bitmap, true, hasThumbnail);
        } else {
            builder = NotificationBuilder.getInstance().buildImageStyle(context, bundle, bitmap, hasThumbnail);
        }
        // 푸시 아이콘을 가져온다.
        int smallIcon = NotificationBuilder.getInstance().getSmallIconResId(context);
        Bitmap largeIcon = NotificationBuilder.getInstance().getBigPictureBitmap(context, bitmap, hasThumbnail);
        boolean colorized = NotificationBuilder.getInstance().isColorized(pushMessage);
        int accentColor = 0;
        int defaultTextColor = 0;
        int backgroundColor = 0;
        int titleTextColor = 0;
        // When colorized, the title, body and background colours come from the frame bitmap, and
        // the accent doubles as the title colour; otherwise only the accent is set and the other
        // colours stay 0.
        if (colorized) {
            BitmapColorExtractor bitmapColorExtractor = new BitmapColorExtractor(context, bitmap);
            accentColor = bitmapColorExtractor.getTitleTextColor();
            defaultTextColor = bitmapColorExtractor.getBodyTextColor();
            backgroundColor = bitmapColorExtractor.getBackgroundColor();
            titleTextColor = accentColor;
        } else {
            accentColor = NotificationBuilder.getInstance().getAccentColor(context, colorized);
        }

        RemoteViews views = createRemoteViews();

        // Settings can override the large icon chosen above, with either the frame thumbnail or
        // the app's default icon.
        if (PushSettings.isNotificationShowLargeIconWhenExpanded(context)) {
            if (PushSettings.isNotificationShowThumbnailWhenExpanded(context)) { // 썸네일 기본
                largeIcon = NotificationBuilder.getInstance().getBigPictureBitmap(context, bitmap, hasThumbnail);
            } else { // 앱 아이콘
                largeIcon = NotificationBuilder.getInstance().getDefaultLargeIcon(context);
            }
        }

        NotificationBuilder.getInstance().applyContentViewsFull(context, views, pushMessage, smallIcon, largeIcon, colorized, accentColor, titleTextColor, defaultTextColor, backgroundColor, true);
        NotificationBuilder.getInstance().applyImagePadding(context, views);
        NotificationBuilder.getInstance().applyBigPictureScale(context, views, bitmap);

        // While the animation runs, the button is hidden and gets no click intent, so the user
        // cannot stop it mid-cycle from the notification.
        if (paused) {
            pauseButtonVisible = false;
            views.setViewVisibility(ResourceIds.notification_imageview_pause, View.GONE);
        } else {
            pauseButtonVisible = true;
            views.setViewVisibility(ResourceIds.notification_imageview_pause, View.VISIBLE);

            Intent pauseIntent = new Intent(context, NotificationAnimatedService.class);
            pauseIntent.putExtras(bundle);
            pauseIntent.setAction("NotificationAnimatedService.ACTION_PAUSE_OR_START");

            // Pause uses request code 3 and close uses 2. With FLAG_UPDATE_CURRENT, a matching
            // existing PendingIntent gets the latest bundle as its extras.
            PendingIntent pendingIntent = PendingIntent.getService(context, 3, pauseIntent, getPendingIntentFlags());
            views.setOnClickPendingIntent(ResourceIds.notification_relativelayout_pause, pendingIntent);
        }

        Intent closeIntent = new Intent(context, NotificationAnimatedService.class);
        closeIntent.putExtras(bundle);
        closeIntent.setAction("NotificationAnimatedService.ACTION_STOP");
        PendingIntent closePendingIntent = PendingIntent.getService(context, 2, closeIntent, getPendingIntentFlags());
        views.setOnClickPendingIntent(ResourceIds.notification_relativelayout_close, closePendingIntent);

        builder.setCustomBigContentView(views);
        // Frame updates re-post the same id every frameDelay; this keeps them from sounding or
        // vibrating again.
        builder.setOnlyAlertOnce(true);

        // Only the first display after ACTION_START passes true; frame redraws just call notify.
        if (isAlert) {
            this.startForeground(236, builder.build());
        }

        // Night mode check
        bundle.putBoolean("darkModeOn", NotificationBuilder.getInstance().isNightMode(context));
        // Because extras now points at this bundle, the darkModeOn flag written above is what the
        // configuration callback compares with the current night mode.
        this.extras = bundle;

        // Each frame reuses id 236, which is also the foreground id, so it replaces the visible
        // notification instead of adding one.
        notificationManager.notify(236, builder.build());
    }

    /**
     * 처음에 기본 노티피케이션을 보여 주고 포그라운드 서비스를 시작한다.
     * @param bundle : 푸시의 상세 내용들이 담겨 있음
     */
    private void showInitialNotification(Bundle bundle) {
        Context context = getApplicationContext();

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = NotificationBuilder.getInstance().buildBigTextStyle(context, bundle, true, hasThumbnail);
        builder.setOnlyAlertOnce(true);

        // Puts the service in the foreground before the first image download finishes;
        // showNotification later replaces this text-only notification under the same id.
        startForeground(236, builder.build());
        notificationManager.notify(236, builder.build());
    }

    /** handler 에 명령 메세지 전달  */
    private void sendCommand(Handler handler, int what) {
        // The message is handled on the looper the handler was created on, the main thread here,
        // so AnimateThread never touches RemoteViews itself.
        Message message = handler.obtainMessage();
        message.what = what;

        handler.sendMessage(message);
    }

    /**
     * Starts a download for every non-empty URL not yet in bitmapCache. Results arrive later
     * through the listener, so the cache fills in over time. A URL whose download fails stays
     * missing, and callers must cope with gaps.
     */
    private void loadImages(List<String> imageUrls) {
        for (int i = 0; i < imageUrls.size(); i++) {
            final String url = imageUrls.get(i);
            final int index = i;

            if (TextUtils.isEmpty(url)) {
                continue;
            }

            // 이미지를 캐싱하지 않았다면 캐싱 요청
            if (!bitmapCache.containsKey(url)) {
                // A fresh ImageLoader and BitmapLruCache for each request; bitmapCache is the only
                // store the animation reads.
                ImageLoader imageLoader = new ImageLoader(requestQueue, new BitmapLruCache());
                imageLoader.get(url, new ImageLoader.ImageListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Failures are only logged. AnimateThread skips the missing frame, and the
                        // next PAUSE command calls loadImages again for what is still missing.
                        Logger.error("onErrorResponse:" + ApiClient.getInstance(getApplicationContext()).describeError(error));
                    }

                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        if (response == null) {
                            return;
                        }

                        if (response.getBitmap() == null) {
                            return;
                        }

                        Bitmap bitmap = response.getBitmap();
                        Logger.debug("requestImageList() image " + index + " loading is complete " + url);
                        // Keyed by URL, so the duplicated first entry and any repeated URL share
                        // one bitmap.
                        bitmapCache.put(url, bitmap);
                    }
                });
            }
        }
    }

    /**
     * Returns null before a URL has been downloaded and after onDestroy has cleared the cache.
     */
    private Bitmap getCachedBitmap(String url) {
        if (bitmapCache == null) {
            return null;
        }

        if (bitmapCache.containsKey(url)) {
            return bitmapCache.get(url);
        } else {
            return null;
        }
    }

    /**
     * 다크 모드 적용 remote view 생성
     * layout -> xml dark mode 에 대응한 remote view inflate
     */
    private RemoteViews createRemoteViews() {
        // Starts from the default layout. API 28 in night mode gets the night layout, and API 31+
        // with a target SDK of 31+ gets the v31 layout. The two branches never both apply, since
        // the night branch needs exactly API 28.
        RemoteViews views = new RemoteViews(getPackageName(), LayoutIds.notification_animated_expanded);

        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
            if (NotificationBuilder.getInstance().isNightMode(getApplicationContext())) {
                views = new RemoteViews(getPackageName(), LayoutIds.notification_animated_expanded_night);
            }
        }

        // android 12, target version 31
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && PushSettings.getTargetSdkVersion(getApplicationContext()) >= 31) {
            views = new RemoteViews(getPackageName(), LayoutIds.notification_animated_expanded_v31);
        }

        return views;
    }

    /**
     * On a configuration change, redraws the current frame only when night mode differs from the
     * darkModeOn flag stored in extras. It returns early when there are no URLs, the frame is not
     * cached, or extras is gone.
     */
    private ComponentCallbacks createComponentCallbacks() {
        ComponentCallbacks callbacks = new ComponentCallbacks() {
            @Override
            public void onConfigurationChanged(Configuration newConfig) {
                if (imageUrls == null) {
                    return;
                }
                String url = imageUrls.get(frameIndex);
                if (TextUtils.isEmpty(url)) {
                    return;
                }
                Bitmap bitmap = getCachedBitmap(url);
                if (bitmap == null) {
                    return;
                }
                if (extras == null) {
                    return;
                }

                // Check previous dark mode state
                boolean previousDarkModeState = extras.getBoolean("darkModeOn");

                // Check current dark mode state
                boolean darkModeOn = NotificationBuilder.getInstance().isNightMode(getApplicationContext());

                // Check if there is a changed from previous to current dark mode state
                if (darkModeOn == previousDarkModeState) {
                    return;
                }

                Logger.debug("refresh notification for darkMode");
                // Passes isAlert false, so no startForeground call; showNotification writes the
                // new mode into extras, so a later change that keeps the same mode returns early.
                showNotification(bitmap, false, extras);
            }

            @Override
            public void onLowMemory() {
                // ignore
            }
        };
        return callbacks;
    }

    /**
     * Advances and wraps; with four URLs, index 3 becomes 4, which is not below 4, so it resets to
     * 0.
     */
    private int nextFrameIndex() {
        frameIndex++;
        if (frameIndex >= imageUrls.size()) {
            frameIndex = 0;
        }
        return frameIndex;
    }

    private int getPendingIntentFlags() {
        // FLAG_IMMUTABLE is added from API 30 onward; older levels get FLAG_UPDATE_CURRENT alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        } else {
            return PendingIntent.FLAG_UPDATE_CURRENT;
        }
    }

    private void unregisterDarkModeCallback() {
        // Exceptions are swallowed, for example when the callback was never registered or is
        // already gone.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
            try {
                unregisterComponentCallbacks(darkModeCallbacks);
            } catch (Exception e) {
                // ignore
            }
        }
    }

    private void sendBadgeUpdateBroadcast() {
        // Sent from onDestroy with badge type 1.
        Intent receiverIntent = new Intent(getApplicationContext(), PushReceiver.class);
        receiverIntent.setAction("pushreceiver.badge.action");
        receiverIntent.putExtra("pushreceiver.badge.type", 1);
        // Copies extras, so onDestroy has to call this before it clears extras. A service that
        // stopped on a command without extras sends the type alone.
        if (extras != null) {
            receiverIntent.putExtras(extras);
        }
        sendBroadcast(receiverIntent);
    }

    private void sendBadgeResetBroadcast() {
        // Sent from onCreate with badge type 5 and no push extras.
        Intent receiverIntent = new Intent(getApplicationContext(), PushReceiver.class);
        receiverIntent.setAction("pushreceiver.badge.action");
        receiverIntent.putExtra("pushreceiver.badge.type", 5);
        sendBroadcast(receiverIntent);
    }

    private void startAnimateThread() {
        // Stops any earlier thread first, so the animateThread field names one thread; the new
        // thread gets the handler current at this moment.
        stopAnimateThread();

        animateThread = new AnimateThread(handler);
        animateThread.start();
        Logger.info("animateThread is started");
    }

    // Animate thread destroy
    private void stopAnimateThread() {
        // Does not wait for the thread to end. The thread sees the interrupt or the nulled field
        // at its next check, and an interrupt during its sleep makes it send PAUSE.
        if (animateThread == null) {
            return;
        }

        if (!animateThread.isInterrupted()) {
            animateThread.interrupt();
        }

        animateThread = null;
    }

    /**
     * 필드 멤버 변수등을 기본값으로 설정하고 요청 큐를 시작함
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Each service instance starts with an empty cache, frame 0, and the pause button shown.
        bitmapCache = new HashMap<>();
        imageUrls = new ArrayList<>();
        handler = new UpdateHandler(this);

        paused = false;
        pauseButtonVisible = true;
        frameIndex = 0;
        requestQueue = RequestQueueManager.getInstance().createQueue(4);
        requestQueue.start();

        // The badge reset goes out before any push is handled.
        sendBadgeResetBroadcast();

        registerDarkModeCallback();
    }

    /**
     * 멤버 변수등을 null 상태로 초기화 시키고 대기 큐의 요청을 취소함
     */
    @Override
    public void onDestroy() {
        // Order matters: the badge broadcast still needs extras, and the thread must be stopped
        // and joined before the shared fields are nulled.
        super.onDestroy();

        Logger.debug("NotificationAnimatedService onDestroy()");
        sendBadgeUpdateBroadcast();
        unregisterDarkModeCallback();

        if (animateThread != null) {
            if (!animateThread.isInterrupted()) {
                animateThread.interrupt();
            }
            // Waits for the thread to end, so it no longer reads the fields cleared below.
            try {
                animateThread.join();
            } catch (InterruptedException e) {
                // ignore
            }
            animateThread = null;
        }

        if (handler != null) {
            // Queued on the old handler before its reference is dropped here.
            handler.sendEmptyMessage(PUSH_TYPE_CMD_MESSAGE_DESTROY);
            handler = null;
        }

        if (imageUrls != null) {
            imageUrls.clear();
            imageUrls = null;
        }
        if (bitmapCache != null) {
            bitmapCache.clear();
            bitmapCache = null;
        }

        if (extras != null) {
            extras.clear();
            extras = null;
        }

        if (requestQueue != null) {
            // The filter accepts every request, so all queued image downloads are cancelled before
            // the queue stops.
            requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
            requestQueue.stop();
            requestQueue = null;
        }

        paused = false;
        pauseButtonVisible = false;
        animating = false;

        // Removes the foreground notification along with ending the service.
        stopForeground(true);
        stopSelf();
    }

    /**
     * 설정된 시간 간격으로 캐시된 다음 이미지를 찾아 핸들러에 표시 명령을 전달하는 쓰레드
     * 처음 이미지로 돌아오면 멈춤 명령을 전달하고 종료함
     */
    class AnimateThread extends Thread {
        /**
         * Captured at construction, so commands still go to this handler after the static field
         * changes.
         */
        private UpdateHandler handler;

        public AnimateThread(UpdateHandler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            super.run();
            try {
                // Compares the outer animateThread field with this thread, so once
                // stopAnimateThread interrupts it or nulls the field, the loop ends at its next check.
                while (animateThread == this && !isInterrupted()) {
                    // Example with [a, a, b, c] all cached: starting from 0 the thread posts PLAY
                    // for 1, 2 and 3, sleeping frameDelay after each. It then wraps to 0 and sends
                    // DIE.
                    frameIndex = nextFrameIndex();
                    String key = imageUrls.get(frameIndex);
                    Bitmap b = getCachedBitmap(key);
                    if (b == null) {
                        // Keeps advancing without sleeping until a cached frame is found. Index 0
                        // holds the first URL, which ACTION_START caches before anything is shown,
                        // so the walk stops by the wrap at the latest.
                        do {
                            // An interrupt while frames are skipped ends the thread as one in the
                            // sleep does.
                            if (isInterrupted()) {
                                throw new InterruptedException();
                            }
                            frameIndex = nextFrameIndex();
                            key = imageUrls.get(frameIndex);
                            b = getCachedBitmap(key);
                        } while (b == null);
                    }

                    // Reaching index 0 ends one pass. DIE makes the handler draw the first image
                    // with paused false, so the pause button shows again, and the thread
                    // interrupts itself and returns without sending PAUSE.
                    if (frameIndex == 0) {
                        paused = false;
                        sendCommand(handler, NOTIFICATION_CMD_DIE);
                        interrupt();
                        return;
                    }

                    // The handler reads frameIndex when it runs, not when this message was posted.
                    sendCommand(handler, NOTIFICATION_CMD_PLAY);

                    Thread.sleep(frameDelay);
                }
            } catch (InterruptedException ie) {
                Logger.info("animateThread is stopped");
                // Reached when the thread is interrupted while sleeping or skipping frames; the
                // handler then clears paused and retries missing downloads.
                sendCommand(handler, NOTIFICATION_CMD_PAUSE);
            }
        }
    }

    /**
     * 애니메이션 명령을 받아 노티피케이션을 갱신하는 핸들러
     */
    class UpdateHandler extends Handler {
        /**
         * Only checked for null; the handler otherwise reads the service's fields directly.
         */
        private final WeakReference<NotificationAnimatedService> serviceRef;

        public UpdateHandler(NotificationAnimatedService service) {
            serviceRef = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            NotificationAnimatedService service = serviceRef.get();
            if (service == null) {
                return;
            }
            // After onDestroy has cleared the shared fields, queued commands are ignored.
            if (imageUrls == null) {
                return;
            }
            if (bitmapCache == null) {
                return;
            }

            // Looked up before the switch for the log line and for the PLAY and DIE redraw.
            String key = imageUrls.get(frameIndex);
            int what = msg.what;
            Logger.debug("UpdateNotificationHandler " + frameIndex + " command : " + what + " url : " + key);
            switch (what) {
                case NOTIFICATION_CMD_PAUSE:
                    paused = false;
                    stopAnimateThread();
                    // imageUrls counts the duplicated first URL while the cache holds one entry
                    // per URL, so the sizes can differ even when every image is cached. loadImages
                    // skips cached URLs, so only missing ones are requested.
                    if (imageUrls.size() != bitmapCache.size()) {
                        loadImages(imageUrls);
                    }
                    break;
                case NOTIFICATION_CMD_PLAY:
                case NOTIFICATION_CMD_DIE:
                    // PLAY and DIE redraw the same way; they differ only in whether AnimateThread
                    // keeps running.
                    Bitmap b = getCachedBitmap(key);
                    showNotification(b, false, extras);
                    break;
                case PUSH_TYPE_CMD_MESSAGE_DESTROY:
                    // Drops any other destroy commands still queued.
                    removeMessages(PUSH_TYPE_CMD_MESSAGE_DESTROY);
                    break;
            }
        }
    }

    // 핸들러에 전달하는 명령
    private static final int NOTIFICATION_CMD_PLAY = 1;
    private static final int NOTIFICATION_CMD_DIE = 3;
    private static final int NOTIFICATION_CMD_PAUSE = 4;
    private static final int PUSH_TYPE_CMD_MESSAGE_DESTROY = 237;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Read on every command, including the button intents, so every later notification uses
        // the latest value.
        hasThumbnail = intent.getBooleanExtra("EXTRA_KEY_HAS_THUMBNAIL", false);

        String action = intent.getAction();
        // 인탠트 action string 문자열이 비었을때 서비서 중단 처리
        if (TextUtils.isEmpty(action)) {
            stopSelf();
            return START_NOT_STICKY;
        }

        // intent 번들 객체가 비었을 때 서비스 중단
        if (intent.getExtras() == null) {
            stopSelf();
            return START_NOT_STICKY;
        }

        // Every accepted command replaces extras with its own bundle; the button intents carry the
        // bundle posted by showNotification, so they also bring back darkModeOn.
        extras = intent.getExtras();

        PushMessage pushMessage = new PushMessage(extras);
        imageUrls = parseImageUrls(pushMessage);

        // 이미지 URL이 없을 경우 서비스 중단
        if (imageUrls.size() == 0) {
            stopSelf();
            return START_NOT_STICKY;
        }

        // Parsed on every command, so a button press re-reads ft from the bundle it carries.
        frameDelay = parseFrameDelay(pushMessage.ft);

        // 변경할 동작을 정해준다.
        if ("NotificationAnimatedService.ACTION_START".equals(action)) {
            // 이미 애니메이션 중인 경우
            if (animating) {
                // A second ACTION_START while animating does not restart the animation. The new
                // push goes to the base class handlePush, and the service asks to stop.
                stopSelf();
                super.handlePush(getApplicationContext(), extras);
                return START_NOT_STICKY;
            }

            PushReceiver receiver = new PushReceiver();
            // The message is saved and alerted before any image is fetched.
            receiver.saveMessage(getApplicationContext(), intent);
            receiver.handleAlert(getApplicationContext(), extras);

            // Set before the download starts, so another ACTION_START arriving meanwhile takes the
            // branch above.
            animating = true;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // 기본 노티피케이션으로 먼저 포그라운드 서비스를 시작한다.
                showInitialNotification(extras);
            }
            frameIndex = 0;
            final String url = imageUrls.get(0);
            Bitmap firstBitmap = getCachedBitmap(url);

            // 첫 이미지가 캐시에 없으면 로드 후 표시
            if (firstBitmap == null) {
                // The first frame is required. On error the service stops; on success it is cached
                // and shown with isAlert true, and only then are the other frames requested.
                ImageLoader imageLoader = new ImageLoader(requestQueue, new BitmapLruCache());
                imageLoader.get(url, new ImageLoader.ImageListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.error("onErrorResponse:" + ApiClient.getInstance(getApplicationContext()).describeError(error));

                        // Leads to onDestroy, which removes the initial notification and cancels
                        // queued requests.
                        stopSelf();
                    }

                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        if (response == null) {
                            return;
                        }

                        if (response.getBitmap() == null) {
                            return;
                        }

                        Bitmap bitmap = response.getBitmap();
                        Logger.debug("action_start image 0 is cashed " + url);
                        bitmapCache.put(url, bitmap);

                        // 최초 이미지로 노티피케이션 표시
                        showNotification(bitmap, true, extras);

                        // 나머지 이미지들 로딩 시작
                        loadImages(imageUrls);
                    }
                });
            } else {
                showNotification(firstBitmap, true, extras);
            }
        } else if ("NotificationAnimatedService.ACTION_PAUSE_OR_START".equals(action)) { // 푸시 핸들러 일시 정지 처리
            // paused true means the thread is running, so this branch stops it and sends DIE to
            // redraw the current frame with the pause button back; otherwise it starts a new pass.
            if (paused) {
                paused = false;
                stopAnimateThread();
                sendCommand(handler, NOTIFICATION_CMD_DIE);
            } else {
                paused = true;
                startAnimateThread();
            }
        } else { // 핸들러 멈춤 및 종료
            // Covers ACTION_STOP from the close button and any other non-empty action.
            stopSelf();
        }

        return START_NOT_STICKY;
    }
}
