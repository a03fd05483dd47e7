/*
 * Shows a push message as a dialog-styled activity. onCreate sets the window flags and
 * transitions, binds the layout views into fields, builds a PushMessage from the launch extras and
 * passes it to applyDialogData. That method styles the text, buttons, corners, dimming and shadow
 * from PushSettings. It then fills the media area with a WebView for message types H and L, or
 * otherwise with an image fetched through Volley. Button taps broadcast the launch extras to a
 * receiver class named in PushSettings and then close the dialog, and the lifecycle callbacks
 * pause, resume and finally destroy the WebView.
 */
package com.tms.sdk;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.tms.sdk.common.util.Logger;
import com.tms.sdk.common.util.NotificationBuilder;
import com.tms.sdk.common.util.PushSettings;
import com.tms.sdk.log.PushMessage;
import com.tms.sdk.network.ApiClient;
import com.tms.sdk.network.RequestQueueManager;
import com.tms.sdk.view.BitmapLruCache;
import com.tms.sdk.view.RoundedImageView;
import com.tms.sdk.view.RoundedLinearLayout;

import java.lang.reflect.InvocationTargetException;

/**
 * Every visual option is read from PushSettings each time the dialog is built, so a settings
 * change takes effect on the next launch, not on a dialog already showing.
 */
public class DefaultDialog extends AppCompatActivity {

    /**
     * Outer container filling the window; when the dialog is cancellable, a tap that reaches it
     * closes the activity.
     */
    private RelativeLayout viewContainer;
    /**
     * Visible dialog box; it gets the corner-style background and the optional shadow elevation.
     */
    private LinearLayout dialogContainer;
    private RoundedLinearLayout subContainer;
    /**
     * Holds the web view, image and progress bar, and is hidden whenever the message has nothing
     * to show there.
     */
    private RelativeLayout mediaContainer;

    private TextView titleView;
    private TextView contentView;
    private Button leftButton;
    private Button rightButton;

    private WebView webView;
    private RoundedImageView imageView;
    /**
     * Shown while web or image content loads and hidden by whichever load callback fires first.
     */
    private ProgressBar progressBar;

    // JELLY_BEAN 이후 버전에서는 viewport의 target-densitydpi 항목을 제거
    private String removeDensityParam(final String message) {

        // Runs only above API 16 and only when the text mentions target-densitydpi. It removes
        // just the exact substring ", target-densitydpi=device-dpi": "width=device-width,
        // target-densitydpi=device-dpi" becomes "width=device-width", but a variant with other
        // spacing is left as is. The caller checks for an empty message first, so indexOf is never
        // reached with null from there.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN && !(message.indexOf("target-densitydpi") == -1)) {
            String densityMeta = ", target-densitydpi=device-dpi";
            return message.replace(densityMeta, "");
        } else {
            return message;
        }
    }

    /**
     * Must run after onCreate has bound every view field, since each branch below writes to those
     * fields.
     */
    private void applyDialogData(final PushMessage pushMessage) {

        int buildVersion = Build.VERSION.SDK_INT;

        // text 적용
        titleView.setTextSize(PushSettings.getTitleTextSize(getApplicationContext()));
        titleView.setTextColor(PushSettings.getTitleTextColor(getApplicationContext()));

        contentView.setTextSize(PushSettings.getContentTextSize(getApplicationContext()));
        contentView.setTextColor(PushSettings.getContentTextColor(getApplicationContext()));


        // An empty or missing button text hides the button entirely, so a dialog can show zero,
        // one or two buttons.
        if (TextUtils.isEmpty(PushSettings.getLeftButtonText(getApplicationContext()))) {
            leftButton.setVisibility(View.GONE);
        } else {
            leftButton.setVisibility(View.VISIBLE);
            leftButton.setText(PushSettings.getLeftButtonText(getApplicationContext()));
            leftButton.setTextColor(PushSettings.getLeftButtonTextColor(getApplicationContext()));
            // MULTIPLY tints the button's existing background drawable with the configured colour
            // rather than replacing its shape.
            leftButton.getBackground().setColorFilter(PushSettings.getLeftButtonBackgroundColor(getApplicationContext()), PorterDuff.Mode.MULTIPLY);
            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String leftClickListenerAction = PushSettings.getLeftButtonClickListenerAction(getApplicationContext());
                    String leftClickListenerReceiver = PushSettings.getLeftButtonClickListenerReceiver(getApplicationContext());

                    // With no receiver configured, the tap only closes the dialog and sends no
                    // broadcast.
                    if (TextUtils.isEmpty(leftClickListenerReceiver) == false) {
                        try {
                            Class<?> cls = Class.forName(leftClickListenerReceiver);
                            // Builds an explicit intent for the named class and copies this
                            // dialog's launch extras, so the receiver sees the same push payload
                            // that was shown.
                            Intent intent = new Intent(getApplicationContext(), cls).putExtras(getIntent().getExtras());

                            intent.setAction(leftClickListenerAction);

                            sendBroadcast(intent);
                        } catch (ClassNotFoundException e) {
                            Logger.info("DefaultDialg left button click listener is not set or cannot found (" + leftClickListenerReceiver + ")");
                        }
                    }
                    // Runs whether or not the broadcast was sent, so the left button always
                    // dismisses the dialog.
                    finish();
                }
            });
        }

        if (TextUtils.isEmpty(PushSettings.getRightButtonText(getApplicationContext()))) {
            rightButton.setVisibility(View.GONE);
        } else {
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setText(PushSettings.getRightButtonText(getApplicationContext()));
            rightButton.setTextColor(PushSettings.getRightButtonTextColor(getApplicationContext()));
            rightButton.getBackground().setColorFilter(PushSettings.getRightButtonBackgroundColor(getApplicationContext()), PorterDuff.Mode.MULTIPLY);
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String rightClickListenerAction = PushSettings.getRightButtonClickListenerAction(getApplicationContext());
                    String rightClickListenerReceiver = PushSettings.getRightButtonClickListenerReceiver(getApplicationContext());
                    // The receiver name goes to Class.forName without the emptiness check used for
                    // the left button; a class that can't be found is logged, and the dialog
                    // closes in either case.
                    try {
                        Class<?> cls = Class.forName(rightClickListenerReceiver);
                        Intent intent = new Intent(getApplicationContext(), cls).putExtras(getIntent().getExtras());

                        intent.setAction(rightClickListenerAction);

                        sendBroadcast(intent);
                    } catch (ClassNotFoundException e) {
                        Logger.info("DefaultDialg right button click listener is not set or cannot found (" + rightClickListenerReceiver + ")");
                    }
                    finish();
                }
            });
        }

        // A cancellable dialog closes on a tap outside the box, while a tap inside it is caught by
        // the box's own listener.
        if (PushSettings.isCancellable(getApplicationContext()) == true) {
            viewContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });

            // Giving the box a listener that does nothing makes it consume its own clicks, so they
            // don't reach viewContainer and close the dialog.
            dialogContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 컨텐츠 영역 위에서 클릭 불가능하게
                }
            });

        } else {

            // Clearing the listener means a tap outside the box does nothing, leaving the buttons
            // as the only way to close the dialog.
            viewContainer.setOnClickListener(null);
        }

        // With dimming off, the window's default dim flag is cleared; with it on, a light
        // translucent black is painted over the whole container instead.
        if (PushSettings.isDimOnOutside(getApplicationContext()) == false) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            viewContainer.setBackgroundColor(Color.parseColor("#20000000"));
        }

        if (PushSettings.isHasShadow(getApplicationContext()) == true) {

            if (buildVersion >= Build.VERSION_CODES.LOLLIPOP) {

                // The Z translation is in pixels and needs API 21, so older devices show no shadow
                // even when it is enabled.
                dialogContainer.setTranslationZ(16);
            }
        }

        // The title and text are set before the corner-style check, so they appear even when that
        // check returns early.
        titleView.setText(NotificationBuilder.getInstance().toCharSequence(pushMessage.notiTitle));
        contentView.setText(NotificationBuilder.getInstance().toCharSequence(pushMessage.notiMsg));

        subContainer.setBackgroundColor(PushSettings.getBackgroundColor(getApplicationContext()));

        // Corner style 1 gives square corners and style 2 gives rounded ones; with style 2 the
        // image rounds only its top two corners so that it meets the box edge.
        if (1 == PushSettings.getCornerStyle(getApplicationContext())) {
            dialogContainer.setBackgroundResource(DrawableIds.defaultdialog_shape_rectangle);

            subContainer.setCornerRadius(getApplicationContext(), 0);
            imageView.setCornerRadii(0, 0, 0, 0);
        } else if (2 == PushSettings.getCornerStyle(getApplicationContext())) {
            dialogContainer.setBackgroundResource(DrawableIds.defaultdialog_shape_rounded);

            subContainer.setCornerRadius(getApplicationContext(), 16);
            imageView.setCornerRadii(16, 16, 0, 0);
        } else {
            Logger.warn("unKnown CornerStyle..");
            // An unknown style ends the method here, so the media section below never runs and the
            // web view, image and progress bar keep their layout defaults.
            return;
        }

        // Types H and L use the web view; any other type, including null, falls through to the
        // image path.
        if ("H".equals(pushMessage.msgType) || "L".equals(pushMessage.msgType)) {

            // An empty web message collapses the whole media area, leaving only the title and
            // content texts.
            if (TextUtils.isEmpty(pushMessage.message)) {
                imageView.setVisibility(View.GONE);
                webView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                mediaContainer.setVisibility(View.GONE);
            } else {
                imageView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                mediaContainer.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);

                // Clearing cache, history and form data before each load keeps nothing from an
                // earlier page in this view.
                webView.clearCache(true);
                webView.clearHistory();
                webView.clearFormData();
                webView.clearView();

                webView.setBackgroundColor(Color.TRANSPARENT);
                webView.setHorizontalScrollBarEnabled(false);
                webView.setVerticalScrollBarEnabled(false);

                webView.getSettings().setSupportZoom(false);
                webView.getSettings().setBuiltInZoomControls(true);
                webView.getSettings().setDisplayZoomControls(false);

                webView.getSettings().setUseWideViewPort(true);

                webView.getSettings().setJavaScriptEnabled(false);
                webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);

                webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

                webView.getSettings().setPluginState(WebSettings.PluginState.ON);

                webView.getSettings().setLoadWithOverviewMode(true);

                webView.getSettings().setSupportMultipleWindows(true);
                webView.getSettings().setLoadsImagesAutomatically(true);

                webView.getSettings().setDomStorageEnabled(true);
                // 지리위치 정보의 접근을 허용합니다.
                webView.getSettings().setGeolocationEnabled(true);
                //웹뷰에서 기본적으로 사용하는 인코딩 방식(UTF-8권장)
                webView.getSettings().setDefaultTextEncodingName("utf-8");
                webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

                if (buildVersion >= Build.VERSION_CODES.O) {
                    //Safe Browsing 사용 여부를 설정
                    webView.getSettings().setSafeBrowsingEnabled(true);
                }
                if (buildVersion >= Build.VERSION_CODES.LOLLIPOP) {
                    //웹뷰에 혼합된 컨텐츠 허용
                    webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
                }

                if (buildVersion >= Build.VERSION_CODES.KITKAT) {
                    //1. GPU를 이용한 하드웨어 가속
                    //2. SW(소프트웨어적 처리) 방식으로 처리
                    webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                } else {
                    webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
                // The client ends the loading state and persists cookies when a page finishes, and
                // it only logs load errors, so a failed page leaves the media area in place.
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                webView.setVisibility(View.VISIBLE);

                            }
                        });

                        // Below API 21 cookies are written through CookieSyncManager; from API 21
                        // CookieManager.flush does the same.
                        if (Build.VERSION.SDK_INT < 21) {
                            CookieSyncManager.getInstance().sync();
                        } else {
                            CookieManager.getInstance().flush();
                        }
                    }

                    @Override
                    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                        super.onReceivedError(view, request, error);
                        Logger.info("webView onReceivedError()");
                    }

                    @Override
                    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                        super.onReceivedHttpError(view, request, errorResponse);
                        Logger.info("webView onReceivedHttpError()");
                    }


                    // Returning true stops the web view from following any link or redirect, so
                    // after the first load the page cannot navigate; the URL is only logged.
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        Logger.info("webview shouldOverrideUrlLoading() url : " + url);
                        return true;
                    }
                });
                // Progress at 100 also ends the loading state, so the progress bar goes away even
                // if onPageFinished arrives late.
                webView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onProgressChanged(WebView view, int newProgress) {
                        super.onProgressChanged(view, newProgress);
                        if (newProgress >= 100) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setVisibility(View.GONE);
                                    webView.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    }
                });

                // Only type L whose message begins with "http" (which also matches "https") is
                // loaded as a URL; type H, and type L holding anything else, is rendered as inline
                // HTML. Both paths hide the title and content so the web content fills the dialog.
                if ("L".equals(pushMessage.msgType) && pushMessage.message.startsWith("http")) {
                    titleView.setVisibility(View.GONE);
                    contentView.setVisibility(View.GONE);
                    String url = pushMessage.message;

                    webView.loadUrl(url);
                } else {

                    titleView.setVisibility(View.GONE);
                    contentView.setVisibility(View.GONE);
                    String message = removeDensityParam(pushMessage.message);
                    // The HTML is loaded against a fixed custom-scheme base URL, so relative links
                    // in the markup resolve under that base.
                    webView.loadDataWithBaseURL("tms://pms.sdk.example/", message, "text/html", "utf-8", null);
                }
            }

        } else {
            // The image path first shows the media area and the spinner, then hides them all again
            // if there is no image URL.
            mediaContainer.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);

            if (TextUtils.isEmpty(pushMessage.notiImg)) {
                imageView.setVisibility(View.GONE);
                webView.setVisibility(View.GONE);
                mediaContainer.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            } else {
                imageView.setVisibility(View.VISIBLE);

                RequestQueue mQueue = RequestQueueManager.getInstance().getQueue();
                // Clearing the shared Volley cache on every build forces the image to be fetched
                // again rather than taken from an earlier download.
                mQueue.getCache().clear();
                // A new in-memory bitmap cache is created for each dialog, so no bitmaps are
                // shared between dialog instances.
                ImageLoader mImageLoader = new ImageLoader(mQueue, new BitmapLruCache());
                ImageLoader.ImageListener imageListener = new ImageLoader.ImageListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure only the spinner is hidden; the image view stays visible with
                        // no bitmap.
                        Logger.error("onErrorResponse:" + ApiClient.getInstance(getApplicationContext()).describeError(error));
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onResponse(ImageLoader.ImageContainer imageContainer, boolean b) {
                        if (imageContainer == null) {
                            return;
                        }

                        // Volley's ImageLoader may call onResponse first with no bitmap while the
                        // request is still running, so the spinner stays until a real bitmap
                        // arrives.
                        if (imageContainer.getBitmap() == null) {
                            return;
                        }
                        imageView.setImageBitmap(imageContainer.getBitmap());

                        imageView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    }
                };

                // The request starts at once and its callbacks run on the main thread, which is
                // why they touch the views directly.
                mImageLoader.get(pushMessage.notiImg, imageListener);
            }
        }
    }

    @Override
    public void finish() {
        // The override runs after super.finish so that the exit animation replaces the default
        // one; hold keeps the underlying screen still while the dialog fades out.
        super.finish();

        if (PushSettings.isHasTransition(getApplicationContext())) {
            overridePendingTransition(AnimationIds.defaultdialog_hold, AnimationIds.defaultdialog_fadeout);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requesting the window feature has to come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));

        // Pairs a fade-in for the dialog with hold for the screen beneath, matching the fade-out
        // in finish.
        if (PushSettings.isHasTransition(getApplicationContext())) {
            overridePendingTransition(AnimationIds.defaultdialog_fadein, AnimationIds.defaultdialog_hold);
        }

        if (getActionBar() != null) {
            getActionBar().hide();
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // blur behind
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
                WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

        // When enabled, the dialog appears over the lock screen, dismisses the keyguard and keeps
        // the screen on while it is shown.
        if (PushSettings.isShowOnLockScreen(getApplicationContext()) == true) {
            // 잠금화면 위에 띄우기
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(LayoutIds.defaultdialog_activity);

        viewContainer = (RelativeLayout) findViewById(ResourceIds.dialog_relativelayout_viewContainer);
        dialogContainer = (LinearLayout) findViewById(ResourceIds.dialog_linearlayout_dialogContainer);

        subContainer = (RoundedLinearLayout) findViewById(ResourceIds.dialog_linearlayout_dialogSubContainer);
        mediaContainer = (RelativeLayout) findViewById(ResourceIds.dialog_relativelayout_mediaContainer);

        titleView = (TextView) findViewById(ResourceIds.dialog_textview_title);
        contentView = (TextView) findViewById(ResourceIds.dialog_textview_content);

        leftButton = (Button) findViewById(ResourceIds.dialog_button_left);
        rightButton = (Button) findViewById(ResourceIds.dialog_button_right);

        webView = (WebView) findViewById(ResourceIds.dialog_webView);
        imageView = (RoundedImageView) findViewById(ResourceIds.dialog_imageView);
        progressBar = (ProgressBar) findViewById(ResourceIds.dialog_progressBar);

        // The message is rebuilt from the launch extras on each creation, including after a
        // rotation or process restart.
        final PushMessage pushMessage = new PushMessage(getIntent().getExtras());
        applyDialogData(pushMessage);

        // Cookie setup runs after applyDialogData, so a URL load started there has already been
        // issued by this point.
        CookieSyncManager.createInstance(this);
        CookieManager.getInstance().setAcceptCookie(true);

        // Third-party cookies are configured per WebView and only from API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The view is cleared and destroyed here, and the field set to null, so no callback after
        // onDestroy may use webView.
        webView.clearCache(true);
        webView.clearHistory();
        webView.clearFormData();
        webView.clearView();
        webView.destroy();
        webView = null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A new message closes this instance and starts a fresh one with the new extras, so every
        // view is rebuilt from scratch instead of being updated in place.
        finish();

        Intent defaultDialogIntent = new Intent(getApplicationContext(), DefaultDialog.class);
        // putExtras(Intent) copies the extras of the incoming intent, not the intent itself.
        defaultDialogIntent.putExtras(intent);
        startActivity(defaultDialogIntent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // pauseTimers stops layout, parsing and JavaScript timers for every WebView in the
        // process, not just this one.
        webView.pauseTimers();

        if (Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.getInstance().stopSync();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            // WebView.onResume is called through reflection; if the lookup or the call fails, the
            // stack trace is printed and resuming goes on.
            WebView.class.getMethod("onResume").invoke(webView);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        // Undoes the process-wide pauseTimers from onPause; without this call, every WebView in
        // the app stays paused.
        webView.resumeTimers();

        if (Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.getInstance().startSync();
        }
    }
}
