/*
 * Shows a push message as a popup window, even over the lock screen, in one of four forms: a text
 * view or a WebView, each either built in code or inflated from an XML layout chosen through
 * PopupSettings. onCreate sizes the popup, reads the display time and registers a receiver, then
 * settingPopupUI builds the content from the intent's PushMessage. onNewIntent and the receiver
 * replace the message while the activity stays open. Button clicks and WebView link taps go to
 * listeners held by PopupSettings, indexed by button position. A Timer counts down the display
 * time and finishes the activity, and touches on the WebView restart the countdown.
 */
package com.tms.sdk.push;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tms.sdk.NoticePopup;
import com.tms.sdk.common.util.DeviceInfo;
import com.tms.sdk.common.util.FallbackSettingStore;
import com.tms.sdk.common.util.Logger;
import com.tms.sdk.common.util.PopupSettings;
import com.tms.sdk.common.util.PushSettings;
import com.tms.sdk.common.util.StringUtil;
import com.tms.sdk.log.PushMessage;

import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Push Message 정보를 이용하여 push popup message 를 display 하는
 * Activity 클래스
 */

@Deprecated
public class PushPopupActivity extends Activity {

	/**
	 * Latest created instance, set in onCreate and cleared in onDestroy only while it still refers
	 * to the instance being destroyed.
	 */
	private static Activity PushPopupActivity;

	/**
	 * Same values as ViewGroup.LayoutParams.MATCH_PARENT (-1) and WRAP_CONTENT (-2), used for
	 * layout params built in code.
	 */
	private static final int FILL_PARENT = -1;
	private static final int WRAP_CONTENT = -2;

	private static final String APP_SCHEME = "tms:";

	private LayoutInflater inflate;
	private Context mContext;

	/**
	 * Root view given to setContentView once; settingPopupUI replaces its single child for each
	 * message.
	 */
	private RelativeLayout mRmainLayout;
	/**
	 * Scratch layout params reassigned by every builder method, so each view must get a fresh
	 * instance before this is changed again.
	 */
	private LinearLayout.LayoutParams mlilp;

	/**
	 * Null until a rich popup is built; the receiver and onDestroy check for null, and onResume
	 * tolerates it by catching the exception.
	 */
	private WebView mWv;

	private TextView mContextView;

	private PushMessage pushMsg;

	/**
	 * Display time in milliseconds, read once in onCreate; stays 0 when the setting is empty.
	 */
	private int pushPopupShowingTime;

	/**
	 * Written by the Timer thread and by the WebView touch listener on the UI thread, hence
	 * volatile so each side sees the other's writes.
	 */
	private volatile int mShowingTime;

	private PopupSettings tMSPopupUtil;

	public PushPopupActivity() {
		inflate = null;
		mContext = null;
		mRmainLayout = null;
		mlilp = null;
		mWv = null;
		mContextView = null;
		pushMsg = null;
		mPopupTimer = null;
		mnResId = null;
		mnBottomTextBtnCount = 0;
		mnBottomRichBtnCount = 0;
		mnMaxWidth = 0;
		pushPopupShowingTime = 0;
		mShowingTime = 0;
		tMSPopupUtil = null;
	}

	/**
	 * * BroadcastReceiver implementation
	 */

	BroadcastReceiver changeContentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			// The new message replaces pushMsg for later button and link handling too. The branch
			// below updates the view for its type (mContextView or mWv) only when it exists in the
			// current layout.
			pushMsg = new PushMessage(intent.getExtras());
			// The Handler binds to the looper of the thread running onReceive, which is the main
			// thread for a receiver registered without a scheduler, so the view changes run on the
			// UI thread.
			new Handler().post(new Runnable() {
				public void run() {
					Logger.error("Push Popup Receiver!!!");
					if ("T".equals(pushMsg.msgType) && mContextView != null) {
						mContextView.setText(pushMsg.notiMsg);
					} else if (("H".equals(pushMsg.msgType)
							|| "L".equals(pushMsg.msgType)) && mWv != null) {
						// Blanks the page before loading; an H message body is loaded as HTML with
						// a null base URL and, unlike webViewSetting, without the SDK script
						// appended.
						mWv.loadData("", "Text/html", "UTF8");
						String url = pushMsg.message;
						if ("L".equals(pushMsg.msgType) && pushMsg.message.startsWith("http")) {
							mWv.loadUrl(url);
						} else {
							mWv.loadDataWithBaseURL(null, url, "text/html", "utf-8", null);
						}
					}
				}
			});
		}
	};

	/* Push Popup 버튼 커스텀 관련 */

	private String[] mStrBtnName;

	/**
	 * Background resource per bottom button, indexed by button position; read only when the
	 * bottom_btn_res_id setting exists.
	 */
	private int[] mnResId;
	/**
	 * The text count is used for T messages and the rich count for H and L messages.
	 */
	private int mnBottomTextBtnCount;
	private int mnBottomRichBtnCount;

	/**
	 * Popup width in pixels, 80% of the shorter screen side.
	 */
	private int mnMaxWidth;

	private Timer mPopupTimer;

	@SuppressLint("ResourceAsColor")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, which happens at the end of onCreate; Android rejects
		// window features requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

		inflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = this;

		// The activity registers itself with the shared popup settings before building any view,
		// since every builder reads its look and listeners from there.
		tMSPopupUtil = NoticePopup.getInstance(this).popup;
		PushPopupActivity = this;
		tMSPopupUtil.setPopupActivity(this);

		// PushTMS Popup size control
		int[] screenSize = DeviceInfo.getDisplaySize(this);
		// Example: on a 1080 x 2340 display the shorter side is 1080, so the width becomes
		// round(864.0) = 864.
		double dMinSize = (screenSize[0] < screenSize[1]) ? screenSize[0] : screenSize[1];
		double dbMaxWidth = dMinSize * 0.80d;
		mnMaxWidth = (int) Math.round(dbMaxWidth);

		mRmainLayout = new RelativeLayout(this);
		mRmainLayout.setLayoutParams(new RelativeLayout.LayoutParams(WRAP_CONTENT, FILL_PARENT));
		mRmainLayout.setGravity(Gravity.CENTER);
		mRmainLayout.setPadding(50, 50, 50, 50);

		mPopupTimer = new Timer();
		// The stored value must be a decimal integer; Integer.valueOf throws NumberFormatException
		// otherwise and onCreate fails.
		if (!StringUtil.isEmpty(FallbackSettingStore.getString(mContext, "push_popup_showing_time"))) {
			pushPopupShowingTime = Integer.valueOf(FallbackSettingStore.getString(mContext, "push_popup_showing_time"));
		}

		// On API 33 and above the receiver is registered as not exported, so only broadcasts from
		// this app reach it; below 33 a signature permission of the app keeps other apps out. It is
		// unregistered in onDestroy, so each onCreate must be paired with it.
		if (Build.VERSION.SDK_INT >= 33) {
			mContext.registerReceiver(changeContentReceiver, new IntentFilter("receiver_popup_change"),
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			mContext.registerReceiver(changeContentReceiver, new IntentFilter("receiver_popup_change"),
					mContext.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		}

		// Runs after the timer, width, root layout and receiver exist, because settingPopupUI uses
		// all of them.
		settingPopupUI(getIntent());

		setContentView(mRmainLayout);
	}

	// Activity destroy
	public void onDestroy() {
		super.onDestroy();
		// Loading empty content stops the page before the activity goes away.
		if (mWv != null) {
			mWv.loadData("", "Text/html", "UTF8");
		}
		// Pairs with the registration in onCreate; unregistering a receiver that was never
		// registered throws IllegalArgumentException.
		mContext.unregisterReceiver(changeContentReceiver);
		// A newer instance may already have replaced the static reference, so only this instance's
		// own reference is cleared.
		if (PushPopupActivity == this) {
			PushPopupActivity = null;
		}
	}

	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new push arriving while the popup is open rebuilds the content and restarts the
		// countdown in the same activity.
		settingPopupUI(intent);
	}

	protected void onResume() {
		try {
			// WebView.onResume is called through reflection, and any failure is ignored, including
			// the NullPointerException from invoke when no WebView has been built yet.
			Method method = WebView.class.getMethod("onResume");
			method.invoke(mWv);
			mWv.resumeTimers();
		} catch (Exception ex) {
		}

		super.onResume();
		// Zero animation resources turn off the transition.
		overridePendingTransition(0, 0);
	}

	public void settingPopupUI(Intent inPushPopupIntent) {
		View mainLayout = null;
		// With no intent nothing changes; on first creation the root stays empty and no countdown
		// is scheduled.
		if (inPushPopupIntent == null) {
			Logger.error("PushPopupActivity : getIntent is null!");
			return;
		}

		pushMsg = new PushMessage(inPushPopupIntent.getExtras());
		Logger.info(pushMsg + "");

		// Marks the message as read in the popup settings before anything is shown.
		tMSPopupUtil.setReadList(pushMsg.msgId);

		// XML 레이아웃 팝업 사용 여부 설정
		Boolean isCustomizePopup = tMSPopupUtil.getXmlAndDefaultFlag();
		// A null flag counts as false, so the layout built in code is used.
		boolean isXML = isCustomizePopup == null ? false : isCustomizePopup;

		if (isXML) {
			if ("H".equals(pushMsg.msgType) || "L".equals(pushMsg.msgType)) {
				// 리치 XML 팝업 레이아웃 사용
				mainLayout = inflate.inflate(tMSPopupUtil.getLayoutRichResId(), null);
				getXMLRichPopup(mainLayout, pushMsg.message);
			} else {
				// 텍스트 XML 팝업 레이아웃 사용
				mainLayout = inflate.inflate(tMSPopupUtil.getLayoutTextResId(), null);
				getXMLTextPopup(mainLayout, pushMsg.notiMsg);
			}
		} else {

			// 디폴트 팝업 사용
			dataSetting();
			mainLayout = new LinearLayout(mContext);
			// Popup 전체 테두리 레이아웃
			((LinearLayout) mainLayout).setLayoutParams(mlilp = new LinearLayout.LayoutParams(mnMaxWidth, WRAP_CONTENT));
			((LinearLayout) mainLayout).setOrientation(LinearLayout.VERTICAL);
			mlilp.gravity = Gravity.CENTER;

			// Popup 배경색 또는 이미지 설정
			if (tMSPopupUtil.settings.containsKey("popup_background_color")) {
				// A configured color wins over a background resource; Color.parseColor throws
				// IllegalArgumentException for an unparsable color string.
				mainLayout.setBackgroundColor(Color.parseColor(tMSPopupUtil.getPopupBackgroundColor()));
			} else if (tMSPopupUtil.settings.containsKey("popup_background_res_id")) {
				mainLayout.setBackgroundResource(tMSPopupUtil.getPopupBackgroundResId());
			}

			// 리치 메시지(Type=H, L) 또는 T(Text) 팝업 사용할지 설정
			if ("H".equals(pushMsg.msgType) || "L".equals(pushMsg.msgType)) {
				// 리치 팝업 사용 설정
				((LinearLayout) mainLayout).addView(getRichPopup(pushMsg.message));
			} else {
				// 일반 텍스트 팝업 사용 설정
				((LinearLayout) mainLayout).addView(getTextPopup(pushMsg.notiMsg));
			}
		}

		// The root holds exactly one popup view at a time.
		mRmainLayout.removeAllViews();
		mRmainLayout.addView(mainLayout);
		// Cancelling first keeps an earlier countdown from finishing the activity while the new
		// message is shown.
		mPopupTimer.cancel();
		mPopupTimer = new Timer();
		mShowingTime = pushPopupShowingTime;
		// The countdown starts at the configured milliseconds, loses 1000 on each tick and closes
		// the popup on the first tick after it drops below zero. With 3000 the values run 2000,
		// 1000, 0, -1000 and the popup closes on the fifth tick, about 4 seconds in; with the
		// default 0 it closes after about 1 second. Each call cancels the previous timer and
		// schedules the task on a new one.
		mPopupTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (mShowingTime > -1) {
					mShowingTime = mShowingTime - 1000;
				} else {
					mPopupTimer.cancel();
					finish();
				}
			}
		}, 0, 1000);
	}

	/**
	 * * 디폴트 팝업 레이아웃 데이터 설정
	 */

	private void dataSetting() {

		// Push Popup 하단 버튼 수
		mnBottomTextBtnCount = tMSPopupUtil.getBottomRichBtnCountFallback();

		// Both counts are kept, and bottomLayoutSetting picks one by message type.
		mnBottomRichBtnCount = tMSPopupUtil.getBottomRichBtnCount();

		// 이미지 BTN일 경우
		mnResId = tMSPopupUtil.getBottomBtnResIds();

		// 텍스트 버튼이름 설정
		mStrBtnName = tMSPopupUtil.getBottomBtnTextNames();

	}

	/**
	 * Builds the text content: an optional top bar, the message TextView kept in mContextView,
	 * then the button row.
	 */
	private View getTextPopup(String msg) {
		Logger.info("getTextPopup");
		LinearLayout main = new LinearLayout(mContext);

		// Popup Main 레이아웃 설정
		mlilp = new LinearLayout.LayoutParams(0, WRAP_CONTENT);
		mlilp.weight = 1;
		main.setOrientation(LinearLayout.VERTICAL);
		main.setLayoutParams(new ViewGroup.LayoutParams(FILL_PARENT, FILL_PARENT));

		if (tMSPopupUtil.settings.containsKey("content_background_color")) {
			main.setBackgroundColor(Color.parseColor(tMSPopupUtil.getContentBackgroundColor()));
		} else if (tMSPopupUtil.settings.containsKey("content_background_res_id")) {
			main.setBackgroundResource(tMSPopupUtil.getContentBackgroundResId());
		}

		// Text Layout 설정
		mlilp = new LinearLayout.LayoutParams(FILL_PARENT, WRAP_CONTENT);
		mlilp.setMargins(15, 15, 15, 15);

		// TMSPopup TextView 설정
		mContextView = new TextView(mContext);
		mContextView.setLayoutParams(mlilp);

		int nTextColor = Color.BLACK;

		// Text stays black unless a content text color is configured.
		if (tMSPopupUtil.getContentTextColor() != null) {
			nTextColor = Color.parseColor(tMSPopupUtil.getContentTextColor());
		}

		// Push Content 텍스트 설정
		mContextView.setTextColor(nTextColor);
		mContextView.setTextSize(tMSPopupUtil.getContentTextSize());
		mContextView.setText(msg);

		Boolean isCustomize = tMSPopupUtil.getTopLayoutFlag();
		// A null flag means no top bar.
		isCustomize = isCustomize == null ? false : isCustomize;

		if (isCustomize)
			main.addView(getTopLayoutSetting());

		// Main Layout 에 Text View 추가
		main.addView(mContextView);

		// Main Layout 에 비튼 레이아웃 추가
		main.addView(bottomLayoutSetting());

		return main;
	}

	/**
	 * Builds the optional title bar; a title type other than "text" or "image" leaves it with only
	 * padding and background.
	 */
	private View getTopLayoutSetting() {
		LinearLayout topLayout = new LinearLayout(mContext);

		// Top Layout 설정
		mlilp = new LinearLayout.LayoutParams(FILL_PARENT, WRAP_CONTENT);
		mlilp.gravity = Gravity.CENTER;
		topLayout.setOrientation(LinearLayout.VERTICAL);
		topLayout.setLayoutParams(mlilp);
		topLayout.setPadding(15, 15, 15, 15);

		if (tMSPopupUtil.settings.containsKey("top_background_color")) {
			topLayout.setBackgroundColor(Color.parseColor(tMSPopupUtil.getTopBackgroundColor()));
		} else if (tMSPopupUtil.settings.containsKey("top_background_res_id")) {
			topLayout.setBackgroundResource(tMSPopupUtil.getTopBackgroundResId());
		}

		mlilp = new LinearLayout.LayoutParams(FILL_PARENT, WRAP_CONTENT);
		mlilp.gravity = Gravity.CENTER;

		if ("text".equals(tMSPopupUtil.getTopTitleType())) {
			TextView title = new TextView(mContext);
			title.setLayoutParams(mlilp);
			title.setGravity(Gravity.CENTER);
			title.setTextColor(Color.parseColor(tMSPopupUtil.getTopTextColor()));
			title.setTextSize(tMSPopupUtil.getTopTextSize());
			title.setText(tMSPopupUtil.getTopTitleText());

			topLayout.addView(title);
		} else if ("image".equals(tMSPopupUtil.getTopTitleType())) {
			ImageView title = new ImageView(mContext);
			title.setLayoutParams(mlilp);
			title.setScaleType(ImageView.ScaleType.FIT_CENTER);
			title.setImageResource(tMSPopupUtil.getTopTitleResId());

			topLayout.addView(title);
		}

		return topLayout;
	}

	/**
	 * 하단 버튼 하나의 레이아웃 (이미지 또는 텍스트 버튼)
	 */
	private View bottomLinearLayoutSetting(String name, final int i, int btnCount) {

		// Returns the wrapper layout, but the click listener goes on the wrapper for image buttons
		// and on the inner Button for text buttons.
		View returnView = null;
		LinearLayout ll = new LinearLayout(mContext);

		// Two buttons split the row evenly by equal weight; any other count gives each a fixed
		// half width, for example 864 / 2 = 432 pixels.
		if (btnCount == 2) {
			mlilp = new LinearLayout.LayoutParams(0, WRAP_CONTENT);
			mlilp.weight = 50;
		} else {
			mlilp = new LinearLayout.LayoutParams((mnMaxWidth / 2), WRAP_CONTENT);
		}

		mlilp.setMargins(15, 15, 15, 15);
		ll.setLayoutParams(mlilp);

		// With button resources configured the wrapper itself is the button and mnResId must have
		// an entry at index i.
		if (tMSPopupUtil.settings.containsKey("bottom_btn_res_id")) {
			returnView = ll;
			ll.setBackgroundResource(mnResId[i]);

			// Optionally draws the button name as a label on top of the image background.
			if (tMSPopupUtil.getBottomBtnTextState()) {
				ll.addView(bottomImageBackToText(name));
			}
		} else {
			Button btn = new Button(mContext);
			returnView = btn;
			btn.setText(name);

			ll.addView(btn, new LinearLayout.LayoutParams(FILL_PARENT, WRAP_CONTENT));
		}

		// Text messages use the text listener at index i, H and L messages the rich listener at
		// the same index.
		if (!"H".equals(pushMsg.msgType) && !"L".equals(pushMsg.msgType)) {
			returnView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					tMSPopupUtil.getBottomTextClickListener(i).onClick();
				}
			});
		} else {
			returnView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					tMSPopupUtil.getBottomBtnRichClickListener(i).onClick();
				}
			});
		}

		return ll;
	}

	/**
	 * Label for an image button, colored and sized from the button text settings.
	 */
	private View bottomImageBackToText(String name) {
		TextView text = new TextView(mContext);

		text.setLayoutParams(new ViewGroup.LayoutParams(FILL_PARENT, WRAP_CONTENT));
		text.setText(name);
		text.setTextColor(Color.parseColor(tMSPopupUtil.getBottomBtnTextColor()));
		text.setGravity(Gravity.CENTER);
		text.setPadding(10, 10, 10, 10);
		text.setTextSize(tMSPopupUtil.getBottomBtnTextSize());

		return text;
	}

	/***
	 * 
	 * RichPopup Layout [Type = H, L] html 형식의 Push message Popup 적용
	 */
	private View getRichPopup(String msg) {
		// Builds the rich content: optional top bar, a WebView stored in mWv, a progress bar and
		// the button row, in that order.
		Logger.info("getRichPopup");
		mlilp = new LinearLayout.LayoutParams(0, WRAP_CONTENT);
		mlilp.weight = 1;
		LinearLayout main = new LinearLayout(mContext);

		// Popup Main 레이아웃 설정
		main.setOrientation(LinearLayout.VERTICAL);
		main.setLayoutParams(new ViewGroup.LayoutParams(FILL_PARENT, FILL_PARENT));

		if (tMSPopupUtil.settings.containsKey("content_background_color")) {
			main.setBackgroundColor(Color.parseColor(tMSPopupUtil.getContentBackgroundColor()));
		} else if (tMSPopupUtil.settings.containsKey("content_background_res_id")) {
			main.setBackgroundResource(tMSPopupUtil.getContentBackgroundResId());
		}

		// WebView 설정
		mlilp = new LinearLayout.LayoutParams(FILL_PARENT, WRAP_CONTENT);
		// Weight 1 lets the WebView take the leftover height; the progress bar below receives the
		// same params object.
		mlilp.weight = 1;
		mWv = new WebView(mContext);
		mWv.setLayoutParams(mlilp);

		// Progress bar 적용
		ProgressBar progressBar = new ProgressBar(mContext, null, android.R.attr.progressBarStyleHorizontal);
		// Shows half progress until the first progress callback replaces it.
		progressBar.setProgress(50);
		progressBar.setLayoutParams(mlilp);

		webViewSetting(progressBar, msg);

		if (Boolean.TRUE.equals(tMSPopupUtil.getTopLayoutFlag()))
			main.addView(getTopLayoutSetting());

		main.addView(mWv); // 웹뷰
		main.addView(progressBar); // 프로그레스바
		main.addView(bottomLayoutSetting()); // 버튼레이아웃

		return main;
	}

	/**
	 * Builds the horizontal row of bottom buttons; with a count of 0 the row is returned empty.
	 */
	private View bottomLayoutSetting() {
		/* 1. Button 설정 area */
		// Bottom Layout 설정

		LinearLayout bottomLayout = new LinearLayout(mContext);
		mlilp = new LinearLayout.LayoutParams(FILL_PARENT, WRAP_CONTENT);
		mlilp.gravity = Gravity.CENTER;
		bottomLayout.setLayoutParams(mlilp);
		bottomLayout.setOrientation(LinearLayout.HORIZONTAL);
		bottomLayout.setGravity(Gravity.CENTER);

		if (tMSPopupUtil.settings.containsKey("bottom_Background_color")) {
			bottomLayout.setBackgroundColor(Color.parseColor(tMSPopupUtil.getBottomBackgroundColor()));
		} else if (tMSPopupUtil.settings.containsKey("bottom_Background_res_id")) {
			bottomLayout.setBackgroundResource(tMSPopupUtil.getBottomBackgroundResId());
		}

		// Example: an H message with a rich count of 2 gets two equal half-width buttons, whatever
		// the text count is.
		int btnCount = ("H".equals(pushMsg.msgType) || "L".equals(pushMsg.msgType)) ? mnBottomRichBtnCount
				: mnBottomTextBtnCount;

		// 각각의 버튼들
		LinearLayout[] ll = new LinearLayout[btnCount];

		if (btnCount != 0) {
			for (int i = 0; i < btnCount; i++) {
				// 버튼에 추가되는 텍스트
				String buttonText = "";
				// A missing names array or one shorter than the count leaves the label as an empty
				// string instead of failing.
				try {
					buttonText = mStrBtnName[i];
				} catch (NullPointerException e) {
					Logger.error(e.getMessage());
				} catch (IndexOutOfBoundsException e) {
					Logger.error(e.getMessage());
				}

				ll[i] = (LinearLayout) bottomLinearLayoutSetting(buttonText, i, btnCount);
				bottomLayout.addView(ll[i]);
			}
		}

		return bottomLayout;
	}

	/**
	 * XML 레이아웃을 사용하는 RichPopup(HTML message) 설정
	 */

	private void getXMLRichPopup(View mainXMLView, String msg) {
		// Finds the progress bar and WebView inside the inflated layout by their tags, then loads
		// the message into them.
		Logger.info("getXMLRichPopup");
		ProgressBar progressBar = (ProgressBar) tMSPopupUtil.findView(mainXMLView, 4,
				"ContentProgressBar");
		mWv = (WebView) tMSPopupUtil.findView(mainXMLView, 3, "ContentWebView");

		webViewSetting(progressBar, msg);

		final String[] buttonID = tMSPopupUtil.getXmlRichButtonTypes();
		final String[] tagName = tMSPopupUtil.getXmlRichButtonTagNames();

		// View 객체를 추가
		for (int loop = 0; loop < buttonID.length; loop++) {
			final int index = loop;
			tMSPopupUtil.findView(mainXMLView, tMSPopupUtil.getViewTypeCode(buttonID[loop]), tagName[loop]).setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							// The loop index, captured in index, selects which rich listener a
							// view triggers.
							tMSPopupUtil.getBottomBtnRichClickListener(index).onClick();
						}
					});
		}
	}

	/**
	 * XML 레이아웃을 사용하는 TextPopup(Text message) 설정
	 */

	private void getXMLTextPopup(View mainXMLView, String msg) {
		Logger.info("getXMLTextPopup");

		// The inflated text layout must contain a TextView tagged ContentTextView, or the cast or
		// setText fails.
		mContextView = (TextView) tMSPopupUtil.findView(mainXMLView, 1, "ContentTextView");
		mContextView.setText(msg);

		final String[] buttonID = tMSPopupUtil.getXmlTextButtonTypes();
		final String[] tagName = tMSPopupUtil.getXmlTextButtonTagNames();

		// View 객체를 추가
		for (int loop = 0; loop < buttonID.length; loop++) {
			// Each listed view triggers the text listener at its position in the list.
			final int index = loop;
			tMSPopupUtil.findView(mainXMLView, tMSPopupUtil.getViewTypeCode(buttonID[loop]), tagName[loop]).setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							tMSPopupUtil.getBottomTextClickListener(index).onClick();
						}
					});
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void webViewSetting(final ProgressBar progressBar, final String msg) {
		// Clears state left from an earlier page, since the same settings routine serves every new
		// rich message.
		mWv.clearCache(true);
		mWv.clearHistory();
		mWv.clearFormData();
		mWv.setBackgroundColor(android.R.style.Theme_Translucent);
		mWv.setHorizontalScrollBarEnabled(false);
		mWv.setVerticalScrollBarEnabled(false);

		WebSettings webSettings = mWv.getSettings();
		// the page's tms-sdk.js reaches TMSWebViewBridge ("tms") through JavaScript
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
		// Pop-ups cannot be opened by script alone, while multiple windows stay enabled.
		webSettings.setSupportMultipleWindows(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		// Pages are always fetched fresh rather than from the cache.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setGeolocationEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);

		// Safe Browsing checks need API 26; older devices skip this call.
		if (Build.VERSION.SDK_INT >= 26) {
			webSettings.setSafeBrowsingEnabled(true);
		}
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

		if (Build.VERSION.SDK_INT >= 21) { //LOLLIPOP
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}

		// Hardware layer from API 19, software layer below that.
		if (Build.VERSION.SDK_INT >= 19) {
			mWv.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		} else {
			mWv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		mWv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Logger.error("webViewClient:url=" + url);
				// Links with the tms: scheme are consumed and never loaded; all other URLs load
				// inside the WebView.
				if (url.startsWith("tms:")) {
					return true;
				} else {
					return false;
				}
			}
		});

		mWv.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);

				// Mirrors load progress and hides the bar once it reaches 100.
				progressBar.setProgress(newProgress);

				if (newProgress >= 100) { // 로딩이 100% 가 되었을 때
					progressBar.setVisibility(View.GONE); // 프로그래스 바를 보이지 않게 합니다.
				}
			}
		});

		TMSWebViewBridge TMSWebViewInterfaceUtil = new TMSWebViewBridge(mContext);

		// The bridge is exposed to page script under the name "tms".
		mWv.addJavascriptInterface(TMSWebViewInterfaceUtil, "tms");

		// Posted to the UI thread so the load runs after the layout and clients are set up.
		runOnUiThread(new Runnable() {
			public void run() {
				// An L message that starts with http is loaded as a URL; anything else is treated
				// as HTML.
				if ("L".equals(pushMsg.msgType) && msg.startsWith("http")) {
					mWv.loadUrl(msg);
				} else {
					// 본문 뒤에 tms js 추가
					String tmsSdkJs = PushSettings.readTmsSdkJs(mContext);
					// The SDK script is appended after the message body and loaded under a fixed
					// tms base URL, so page links resolve against that scheme.
					String msgWithTag = changeUrl(msg + tmsSdkJs);

					mWv.loadDataWithBaseURL("tms://popup.example/", msgWithTag, "text/html", "utf-8", null);
				}
			}
		});

		// Any touch on the page restarts the countdown and from then on routes link navigation to
		// the app instead of the WebView.
		mWv.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				// Example: with a 3000 ms display time and 1000 left, a touch resets the countdown
				// to 3000.
				if (mShowingTime < pushPopupShowingTime) {
					mShowingTime = pushPopupShowingTime;
				}

				// On the first touch that is not a move, the client is replaced so each later link
				// is saved in the settings, passed to the web link listener and blocked in the
				// WebView.
				if (event.getAction() != MotionEvent.ACTION_MOVE) {
					((WebView) v).setWebViewClient(new WebViewClient() {
						@Override
						public boolean shouldOverrideUrlLoading(WebView view, String url) {
							Logger.error("webViewClient:url=" + url);
							tMSPopupUtil.setPrefWebLinkUrl(url);
							tMSPopupUtil.getWebLinkRichTouchListener().onTouch();
							return true;
						}
					});
				}

				// Returning false lets the WebView still scroll and handle clicks itself.
				return false;
			}
		});
	}

	private String changeUrl(String msg) {
		// Example: a viewport of "width=device-width, target-densitydpi=device-dpi" becomes
		// "width=device-width" on API 17 and above.
		if (Build.VERSION.SDK_INT > 16 && msg.indexOf("target-densitydpi") != -1) {
			msg = msg.replace(", target-densitydpi=device-dpi", "");
		}

		return msg;
	}
}
