/*
 * Runs a service that shows one expanded push notification which slides through a list of images,
 * with previous, next and close buttons. onStartCommand reads the message extras from each intent
 * and parses the image URLs from the message contents. On the start action it downloads the first
 * image or reuses a stored copy, posts the notification under id 235, then preloads the other
 * images into a URL-keyed map. Each button sends a prev, next or stop intent back to
 * onStartCommand, which moves currentIndex around the list as a ring and re-posts with a stored
 * bitmap. onCreate must run first to create the list, the map and the Volley queue, and onDestroy
 * cancels the downloads and clears them.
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
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.tms.sdk.LayoutIds;
import com.tms.sdk.ResourceIds;
import com.tms.sdk.common.util.BitmapColorExtractor;
import com.tms.sdk.common.util.DateUtil;
import com.tms.sdk.common.util.Logger;
import com.tms.sdk.common.util.NotificationBuilder;
import com.tms.sdk.common.util.PushSettings;
import com.tms.sdk.log.PushMessage;
import com.tms.sdk.network.ApiClient;
import com.tms.sdk.network.RequestQueueManager;
import com.tms.sdk.view.BitmapLruCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationSlideService extends BasePushService {
    /**
     * Read again from every incoming intent and passed to each NotificationBuilder call that
     * builds or sizes the picture.
     */
    private boolean hasThumbnail = false;
    /**
     * Set by the first start action and cleared in onDestroy; a second start that arrives while it
     * is true only raises the alert.
     */
    private boolean running = false;   //Loop 진행여부
    private List<String> imageUrls;  // 이미지 URL 목록
    /**
     * Kept between 0 and imageUrls.size() - 1 by the wrap-around in nextIndex and previousIndex.
     */
    private int currentIndex;   // 현재 표시 중인 이미지 인덱스
    private RequestQueue requestQueue;
    /**
     * Filled by the first-image response and by preloadImages, read by prev/next and the dark mode
     * callback; it exists only from onCreate to onDestroy.
     */
    private HashMap<String, Bitmap> bitmapCache;
    /**
     * Holds the last message bundle together with the darkModeOn flag that showNotification adds,
     * so the configuration callback can compare themes and rebuild the notification.
     */
    private Bundle extras;      // 메시지 attribute 데이터 때문에 필요함.
    private ComponentCallbacks darkModeCallbacks;

    public NotificationSlideService() {
    }

    /**
     * A null result means the image at that URL has not been downloaded (or the map is gone);
     * prev/next use this to skip images that are missing.
     */
    private Bitmap getCachedBitmap(String url) {
        if (bitmapCache == null) {
            return null;
        }

        if (bitmapCache.containsKey(url)) {
            return bitmapCache.get(url);
        }
        return null;
    }

    // fcm payload에서 ImageUrl을 추출하는 함수
    private List<String> parseImageUrls(Bundle extras) {
        // Refills the shared imageUrls list in place and returns that same list, so the field and
        // the result are one object. The "img" value is read as text and parsed as a JSON array,
        // e.g. {"img":"[\"a.jpg\",\"\",\"b.jpg\"]"} gives [a.jpg, b.jpg] because empty entries are
        // dropped. A missing "img" key or bad JSON throws, so the method returns whatever was
        // added before the failure.
        imageUrls.clear();

        PushMessage pushMessage = new PushMessage(extras);
        String contents = pushMessage.contents;

        if (TextUtils.isEmpty(contents)) {
            return imageUrls;
        }

        try {
            JSONObject json = new JSONObject(contents);
            String img = json.getString("img");
            if (TextUtils.isEmpty(img)) {
                return imageUrls;
            }

            JSONArray jsonArray = new JSONArray(img);
            for (int i = 0; i < jsonArray.length(); i++) {
                if (!TextUtils.isEmpty(jsonArray.getString(i))) imageUrls.add(jsonArray.getString(i));
            }
        } catch (JSONException e) {
            Logger.error("parsed error : " + e.toString());
            return imageUrls;
        }

        return imageUrls;
    }

    private void registerDarkModeListener() {
        // Only on API 28 exactly, the same version where createRemoteViews switches to the night
        // layout, so only there does a theme change need the view rebuilt.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
            darkModeCallbacks = createDarkModeCallbacks();
            registerComponentCallbacks(darkModeCallbacks);
        }
    }

    /**
     * 스타일에 따른 Notification 띄우는 함수
     */
    private void showNotification(Bitmap bitmap, boolean foreground, Bundle extras) {
        // Picks the base builder by message style: empty gives custom text, "F" full image, "Y"
        // the video style, and any other value image style. Its expanded view is then replaced by
        // the slide layout below.
        Context context = getApplicationContext();
        PushMessage pushMessage = new PushMessage(extras);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder;
        if (TextUtils.isEmpty(pushMessage.getStyle())) {
            builder = NotificationBuilder.getInstance().buildCustomTextStyle(context, extras, bitmap, true, hasThumbnail);
        } else if ("F".equals(pushMessage.getStyle())) {
            builder = NotificationBuilder.getInstance().buildFullImageStyle(context, extras, bitmap, true, hasThumbnail);
        } else if ("Y".equals(pushMessage.getStyle())) {
            builder = NotificationBuilder.getInstance().buildYoutubeStyle(context, extras, bitmap, true, hasThumbnail);
        } else {
            builder = NotificationBuilder.getInstance().buildImageStyle(context, extras, bitmap, hasThumbnail);
        }

        PushSettings.getAppLabel(context);
        int smallIconResId = NotificationBuilder.getInstance().getSmallIconResId(context);
        DateUtil.currentAmPmTime();
        Bitmap defaultBigPictureBitmap = NotificationBuilder.getInstance().getBigPictureBitmap(context, bitmap, hasThumbnail);

        // 파라미터 설정
        boolean isColorized = false;
        int titleTextColor = 0;
        int defaultTextColor = 0;
        int backgroundColor = 0;
        int accentColor = 0;

        // When colorized, the title, body and background colors come from the current bitmap;
        // otherwise only the accent color is set and the other three stay 0.
        if (NotificationBuilder.getInstance().isColorized(pushMessage)) {
            isColorized = true;

            BitmapColorExtractor colorExtractor = new BitmapColorExtractor(context, bitmap);
            titleTextColor = colorExtractor.getTitleTextColor();
            defaultTextColor = colorExtractor.getBodyTextColor();
            backgroundColor = colorExtractor.getBackgroundColor();
            // When colorized, the accent color follows the title text color taken from the image.
            accentColor = titleTextColor;
        } else {
            accentColor = NotificationBuilder.getInstance().getAccentColor(context, isColorized);
        }

        RemoteViews contentViews = createRemoteViews();

        Bitmap imageViewBitmap = defaultBigPictureBitmap;

        // By default the side image is the big picture. If the setting to show a large icon when
        // expanded is on, the thumbnail setting chooses between the big picture and the app's
        // default large icon.
        if (PushSettings.isNotificationShowLargeIconWhenExpanded(context)) {
            if (PushSettings.isNotificationShowThumbnailWhenExpanded(context)) {
                imageViewBitmap = NotificationBuilder.getInstance().getBigPictureBitmap(context, bitmap, hasThumbnail);
            } else {
                imageViewBitmap = NotificationBuilder.getInstance().getDefaultLargeIcon(context);
            }
        }

        NotificationBuilder.getInstance().applyContentViewsFull(
                context,
                contentViews,
                pushMessage,
                smallIconResId,
                imageViewBitmap,
                isColorized,
                accentColor,
                titleTextColor,
                defaultTextColor,
                backgroundColor,
                true
        );

        NotificationBuilder.getInstance().applyImagePadding(context, contentViews);

        NotificationBuilder.getInstance().applyBigPictureScale(context, contentViews, bitmap);

        // 이전 버튼 액션 핸들러 등록 (이전 이미지로 변경)
        Intent prevIntent = new Intent(context, NotificationSlideService.class);
        // Every button intent carries the full message extras so onStartCommand can parse the URL
        // list again; FLAG_UPDATE_CURRENT refreshes those extras each time the notification is
        // re-posted.
        prevIntent.setAction("NotificationSlideService.ACTION_PREV");
        prevIntent.putExtras(extras);
        // Request codes 1, 2 and 3 keep the three service PendingIntents apart.
        PendingIntent prevPendingIntent = PendingIntent.getService(context, 1, prevIntent, getPendingIntentFlags());
        contentViews.setOnClickPendingIntent(ResourceIds.notification_relativelayout_back, prevPendingIntent);

        // 다음 버튼 액션 핸들러 등록 (다음 이미지로 변경)
        Intent nextIntent = new Intent(context, NotificationSlideService.class);
        nextIntent.setAction("NotificationSlideService.ACTION_NEXT");
        nextIntent.putExtras(extras);
        PendingIntent nextPendingIntent = PendingIntent.getService(context, 2, nextIntent, getPendingIntentFlags());
        contentViews.setOnClickPendingIntent(ResourceIds.notification_imageview_next, nextPendingIntent);

        // 종료 버튼 액션 핸들러 등록
        Intent stopIntent = new Intent(context, NotificationSlideService.class);
        stopIntent.setAction("NotificationSlideService.ACTION_STOP");
        stopIntent.putExtras(extras);
        PendingIntent stopPendingIntent = PendingIntent.getService(context, 3, stopIntent, getPendingIntentFlags());
        contentViews.setOnClickPendingIntent(ResourceIds.notification_relativelayout_close, stopPendingIntent);


        builder.setCustomBigContentView(contentViews);  // with RemoteViews
        // Sliding re-posts the same id many times; this keeps each update from sounding or
        // vibrating again.
        builder.setOnlyAlertOnce(true);

        // Only the start path passes true; prev, next and the dark mode refresh pass false because
        // the service is already in the foreground.
        if (foreground) {
            startForeground(235, builder.build());
        }

        // 다크모드 변경 감지를 위해 현재 상태 저장
        extras.putBoolean("darkModeOn", NotificationBuilder.getInstance().isNightMode(context));
        this.extras = extras;
        // The same id as startForeground, so each call replaces the visible notification instead
        // of adding another.
        notificationManager.notify(235, builder.build());
    }

    // 이미지를 프리로드하는 함수
    private void preloadImages(List<String> urls) {
        // 이미지 로딩을 위한 ImageLoader 설정
        for (int i = 0; i < urls.size(); i++) {
            // Skips empty URLs and ones already in bitmapCache, so calling this again after
            // prev/next only retries images that failed or are still missing. Each loader gets a
            // new BitmapLruCache, so only bitmapCache keeps results between calls.
            final String url = urls.get(i);

            if (TextUtils.isEmpty(url)) {
                continue;
            }

            if (bitmapCache.containsKey(url)) {
                continue;
            }

            final int index = i;
            ImageLoader imgLoader = new ImageLoader(requestQueue, new BitmapLruCache());
            imgLoader.get(url, new ImageLoader.ImageListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed download is only logged; its URL stays out of bitmapCache, so the
                    // slide loops step over it.
                    Logger.error("onErrorResponse:" + ApiClient.getInstance(getApplicationContext()).describeError(error));
                }

                @Override
                public void onResponse(ImageLoader.ImageContainer imageContainer, boolean b) {
                    // Volley's ImageLoader may call onResponse at once with no bitmap before the
                    // network result arrives; those calls are ignored and the later call with the
                    // bitmap stores it.
                    if (imageContainer == null) {
                        return;
                    }

                    if (imageContainer.getBitmap() == null) {
                        return;
                    }

                    Bitmap imageBitmap = imageContainer.getBitmap();
                    Logger.debug("requestImageList() image " + index + " loading is complete " + url);
                    bitmapCache.put(url, imageBitmap);
                }
            });
        }
    }

    /**
     * Notification Expanded style 적용할 RemoteViews 가져오는 함수
     */
    private RemoteViews createRemoteViews() {
        // The default layout is used unless one of the checks below applies. The night variant is
        // used on API 28 in night mode. The v31 layout is used on API 31+ when the app also
        // targets 31+, and then it replaces both.
        RemoteViews contentViews = new RemoteViews(getPackageName(), LayoutIds.notification_slide_expanded);

        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P && NotificationBuilder.getInstance().isNightMode(getApplicationContext())) {
            contentViews = new RemoteViews(getPackageName(), LayoutIds.notification_slide_expanded_night);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && PushSettings.getTargetSdkVersion(getApplicationContext()) >= Build.VERSION_CODES.S) {
            contentViews = new RemoteViews(getPackageName(), LayoutIds.notification_slide_expanded_v31);
        }

        return contentViews;
    }

    private int getPendingIntentFlags() {
        // From API 30 (R) the pending intents are also marked immutable; the button intents need
        // no extras filled in by the sender.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.FLAG_UPDATE_CURRENT;
    }

    private void startForegroundNotification(Bundle extras) {
        // On API 26+ this puts up a plain big-text notification under id 235 so the service
        // becomes foreground before the first image has loaded. showNotification replaces it
        // later.
        Context context = getApplicationContext();
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder = NotificationBuilder.getInstance().buildBigTextStyle(context, extras, true, hasThumbnail);
        builder.setOnlyAlertOnce(true);

        startForeground(235, builder.build());
        notificationManager.notify(235, builder.build());
    }

    private ComponentCallbacks createDarkModeCallbacks() {
        ComponentCallbacks componentCallbacks = new ComponentCallbacks() {
            @Override
            public void onConfigurationChanged(Configuration configuration) {
                // Fires on any configuration change. Rebuilding needs a URL list, a stored bitmap
                // for the current slide and saved extras; without any of them the change is
                // ignored.
                if (imageUrls == null) {
                    return;
                }

                String url = imageUrls.get(currentIndex);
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

                // Compares the theme saved at the last post with the current one. Because
                // showNotification saves the new flag, changes that don't flip the theme (e.g.
                // rotation) do nothing.
                boolean isNightModeOn = extras.getBoolean("darkModeOn");
                boolean isDarkMode = NotificationBuilder.getInstance().isNightMode(getApplicationContext());
                if (isDarkMode == isNightModeOn) {
                    return;
                }

                Logger.debug("refresh notification for darkMode");

                showNotification(bitmap, false, extras);
            }

            @Override
            public void onLowMemory() {
                // nothing
            }
        };
        return componentCallbacks;
    }

    /**
     * Wraps forward: with 3 URLs, index 2 becomes 0.
     */
    private int nextIndex() {
        currentIndex++;
        if (currentIndex >= imageUrls.size()) {
            currentIndex = 0;
        }
        return currentIndex;
    }

    /**
     * Wraps backward: with 3 URLs, index 0 becomes 2.
     */
    private int previousIndex() {
        currentIndex--;
        if (currentIndex < 0) {
            currentIndex = imageUrls.size() - 1;
        }
        return currentIndex;
    }

    private void unregisterDarkModeListener() {
        // Mirrors registerDarkModeListener, which registers only on API 28. Failures while
        // unregistering are ignored.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
            try {
                if (darkModeCallbacks != null) {
                    unregisterComponentCallbacks(darkModeCallbacks);
                    darkModeCallbacks = null;
                }
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * PushReceiver에게 Badge 브로드캐스트(type 1)를 메시지 데이터와 함께 전달하는 함수
     */
    private void sendBadgePrevUpdate() {
        // Sent from onDestroy; it sends badge type 1 and includes the message extras when they
        // still exist, since onDestroy clears them only afterwards.
        Intent prevIntent = new Intent(getApplicationContext(), PushReceiver.class);
        prevIntent.setAction("pushreceiver.badge.action");
        prevIntent.putExtra("pushreceiver.badge.type", 1);
        if (extras != null) {
            prevIntent.putExtras(extras);
        }
        sendBroadcast(prevIntent);
    }

    /**
     * PushReceiver에게 Badge 브로드캐스트(type 5) 전달하는 함수
     */
    private void sendBadgeClear() {
        // Sent from onCreate with badge type 5 and no message data.
        Intent intent = new Intent(getApplicationContext(), PushReceiver.class);
        intent.setAction("pushreceiver.badge.action");
        intent.putExtra("pushreceiver.badge.type", 5);
        sendBroadcast(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The list, the map and the queue must exist before onStartCommand runs, because
        // parseImageUrls clears the list and the loaders use the queue.
        currentIndex = 0;
        imageUrls = new ArrayList<>();
        bitmapCache = new HashMap<>();
        sendBadgeClear();

        requestQueue = RequestQueueManager.getInstance().createQueue(4);
        requestQueue.start();

        registerDarkModeListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug("NotificationSlideService onDestroy()");

        // Runs before the fields are cleared, so the badge broadcast can still include extras.
        sendBadgePrevUpdate();
        unregisterDarkModeListener();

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
            // A filter that accepts every request cancels all pending image downloads; Volley does
            // not deliver listener callbacks for cancelled requests, so none of them touch the
            // cleared map.
            requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
            requestQueue.stop();

            requestQueue = null;
        }

        running = false;
        // Removing the foreground state with true also takes down the notification with id 235.
        stopForeground(true);
        stopSelf();
    }

    /**
     * 액션이벤트 별 실행되는 함수
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Read before the intent is checked, so even a rejected intent updates the thumbnail flag.
        hasThumbnail = intent.getBooleanExtra("EXTRA_KEY_HAS_THUMBNAIL", false);
        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            stopSelf();
            return START_NOT_STICKY;
        }

        if (intent.getExtras() == null) {
            stopSelf();
            return START_NOT_STICKY;
        }

        // Every accepted intent, including prev/next from the buttons, replaces extras and
        // re-parses the URL list from them.
        extras = intent.getExtras();

        imageUrls = parseImageUrls(extras);
        // No usable image URLs means there is nothing to slide, so the service stops.
        if (imageUrls.size() == 0) {
            stopSelf();
            return START_NOT_STICKY;
        }

        // Notification 시작
        if ("NotificationSlideService.ACTION_START".equals(action)) {

            // 이미 실행 중이면 서비스를 멈추고 알림 처리만 수행
            if (running) {
                // Calling stopSelf here ends the running service, which takes the current slide
                // down through onDestroy. Only the base class alert for the new message is raised.
                stopSelf();
                super.handleAlert(getApplicationContext(), extras);
                return START_NOT_STICKY;
            }

            // On the first start the message is saved and the receiver's alert runs before the
            // slide appears.
            PushReceiver receiver = new PushReceiver();
            receiver.saveMessage(getApplicationContext(), intent);
            receiver.handleAlert(getApplicationContext(), extras);
            running = true;
            currentIndex = 0;

            //setForegroundService
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Placeholder foreground notification while the first image downloads; on older
                // versions nothing is shown until the image arrives.
                startForegroundNotification(extras);
            }

            // 첫번째 이미지 cash 유무에 따라 이미지 설정 또는 다운로드 후 설정
            final String firstImageUrl = imageUrls.get(currentIndex);
            // The first image is shown as soon as it is available; the remaining images are
            // preloaded only after it has been posted.
            Bitmap cachedBitmap = getCachedBitmap(firstImageUrl); // 첫번째 이미지가 이미 cache에 있을 경우

            if (cachedBitmap == null) {        //첫번째 이미지가 cash에 없을 경우 다운로드 후 노출
                ImageLoader imgLoader = new ImageLoader(requestQueue, new BitmapLruCache());
                imgLoader.get(firstImageUrl, new ImageLoader.ImageListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.error("onErrorResponse:" + ApiClient.getInstance(getApplicationContext()).describeError(error));
                        // If the first image cannot be loaded, the slide cannot start, so the
                        // service stops.
                        stopSelf();
                    }

                    @Override
                    public void onResponse(ImageLoader.ImageContainer imageContainer, boolean b) {
                        if (imageContainer == null) {
                            return;
                        }

                        if (imageContainer.getBitmap() == null) {
                            return;
                        }

                        Bitmap imageBitmap = imageContainer.getBitmap();
                        Logger.debug("action_start image 0 is cashed " + firstImageUrl);
                        // put to cache
                        bitmapCache.put(firstImageUrl, imageBitmap);

                        // 첫번째 이미지 로딩이 끝난후에 널 이미지 변경처리
                        showNotification(imageBitmap, true, extras);

                        // Preload remaining images
                        preloadImages(imageUrls);
                    }
                });
            } else {        //첫번째 이미지가 cash에 있을 경우
                // Reached when the first image was already stored, e.g. from an earlier start in
                // the same service instance; preloading is not started on this path.
                Bitmap bitmap = bitmapCache.get(firstImageUrl);
                showNotification(bitmap, true, extras);
            }
        } else if ("NotificationSlideService.ACTION_PREV".equals(action)) {     //Prev
            // Steps one slide back, wrapping from the first image to the last.
            currentIndex = previousIndex(); //1씩 감소
            String prevImageUrl = imageUrls.get(currentIndex);
            Bitmap cachedBitmap = getCachedBitmap(prevImageUrl);

            if (cachedBitmap == null) {
                // 캐시에서 이전 이미지가 없는 경우. Urls 중간에 결측치가 있을 경우
                do {
                    // Keeps stepping back until a stored bitmap is found. E.g. with [a, b, c],
                    // only a stored and index 2, it moves to 1 (miss), then 0 (hit) and shows a.
                    currentIndex = previousIndex(); //캐시된 이미지를 찾을 때까지 1씩 감소
                    cachedBitmap = getCachedBitmap(imageUrls.get(currentIndex));
                } while (cachedBitmap == null);

                showNotification(cachedBitmap, false, extras);
                // Preload remaining images
                preloadImages(imageUrls);
                return START_NOT_STICKY;
            }

            Bitmap bitmap = bitmapCache.get(prevImageUrl);
            showNotification(bitmap, false, extras);
        } else if ("NotificationSlideService.ACTION_NEXT".equals(action)) {
            // 캐시에서 이미지를 가져옵니다.
            currentIndex = nextIndex();
            // Steps one slide forward, wrapping from the last image to the first.
            String nextImageUrl = imageUrls.get(currentIndex);
            Bitmap cachedBitmap = getCachedBitmap(nextImageUrl);

            if (cachedBitmap == null) {
                // 캐시에서 이미지가 없는 경우.
                do {
                    // Keeps stepping forward until a stored bitmap is found. E.g. with [a, b, c],
                    // only a stored and index 0, it moves to 1 (miss), then 2 (miss), then 0
                    // (hit).
                    currentIndex = nextIndex();
                    cachedBitmap = getCachedBitmap(imageUrls.get(currentIndex));
                } while (cachedBitmap == null);

                showNotification(cachedBitmap, false, extras);
                // Preload remaining images
                preloadImages(imageUrls);
                return START_NOT_STICKY;
            }

            Bitmap bitmap = bitmapCache.get(nextImageUrl);
            showNotification(bitmap, false, extras);
        } else if ("NotificationSlideService.ACTION_STOP".equals(action)) {
            // The close button stops the service; onDestroy then clears the state and removes the
            // notification.
            stopSelf();
        } else {
            stopSelf();
        }

        // START_NOT_STICKY: if the process is killed, the system does not recreate the service,
        // because the slide state lives only in memory.
        return START_NOT_STICKY;
    }
}
