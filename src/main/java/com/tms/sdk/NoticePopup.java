/*
 * Wraps a PopupSettings object to configure a notice popup and persist its settings, kept as one
 * shared instance. getInstanceWithConfig stores the package name, a flag and the message in static
 * fields before the first construction. setup reads them, and when the flag is true it applies a
 * fixed preset through configureAndShow, which ends by saving. The preset's listeners finish the
 * popup activity, append read message ids to the "read_list" preference, broadcast a close event,
 * or open the detail URL.
 */
package com.tms.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tms.sdk.common.util.FallbackSettingStore;
import com.tms.sdk.common.util.Logger;
import com.tms.sdk.common.util.PopupSettings;
import com.tms.sdk.common.util.PushSettings;

import java.io.Serializable;

@Deprecated
public class NoticePopup implements Serializable {

    private static NoticePopup instance;
    public PopupSettings popup = null;
    /**
     * Written by getInstanceWithConfig and read only by setup; when true, the constructor applies
     * the preset and saves it at once.
     */
    private static Boolean reopen = false;
    private static String title = "";
    private static String message = "";

    /**
     * Finishes the activity returned by popup.getPopupActivity without recording anything.
     */
    private final PopupSettings.ClickListener closeListener = new PopupSettings.ClickListener() {

        @Override
        public void onClick() {
            getActivity().finish();
        }
    };

    /**
     * Records the read ids and broadcasts before finishing, since broadcastCloseEvent uses the
     * activity as Context and copies its launching intent's extras.
     */
    private final PopupSettings.ClickListener closeAndMarkReadListener = new PopupSettings.ClickListener() {

        @Override
        public void onClick() {
            broadcastCloseEvent();
            getActivity().finish();
        }
    };

    /**
     * Marks the message read, then opens the stored web link URL in a separate task with no
     * history entry or animation, so the viewer is not kept in the back stack.
     */
    private final PopupSettings.TouchListener detailListener = new PopupSettings.TouchListener() {

        @Override
        public void onTouch() {
            markRead();
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(getDetailUrl()));
            i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            getActivity().startActivity(i);
        }
    };

    public NoticePopup(Context context) {
        setup(context);
    }

    private void setup(Context context) {
        popup = new PopupSettings();

        popup.initPrefs(context);
        popup.setPackageName(title);
        if (reopen) {
            // reopen is true inside this branch, so this always passes false.
            setDismissable(!reopen);
            configureAndShow();
        }
    }

	public static NoticePopup getInstance(Context context) {
		if (instance == null) {
			instance = new NoticePopup(context);
		}

		return instance;
	}

    /**
     * The statics are overwritten on every call, but title and reopen are read only when the first
     * instance is built; message is read each time configureAndShow runs.
     */
    public static NoticePopup getInstanceWithConfig(Context context, String packageName, Boolean dismissable, String contentText) {

        reopen = dismissable;
        title = packageName;
        message = contentText;

		if (instance == null) {
			instance = new NoticePopup(context);
		}

		return instance;
	}

	/**
	 * Only persists the settings gathered so far through popup.save; nothing is started here.
	 */
	public void show() {
		popup.save();
	}

    public Activity getActivity() {
        return popup.getPopupActivity();
    }

    public String getDetailUrl() {
        return this.popup.getPrefWebLinkUrl();
    }

	public void setButtonTexts(String... btnName){
		popup.setBottomBtnTextNames(btnName);
	}

    public void setTitleSize(int titleTextSize){
        popup.setBottomRichBtnCount(titleTextSize);    
    }

    public void setButtonSize(int buttonSize){
        popup.setBottomTextBtnCount(buttonSize);
    }
    
    public void setTitleVisible(Boolean titleVisible){
        popup.setBottomBtnTextState(titleVisible);
    }

    public void setTitleColor(int r, int g, int b){
        popup.setContentTextColor(r,g,b);
    }

    public void configureAndShow(){
        // Parameters are alpha, red, green, blue, so this gives alpha 128, red 128, green 128,
        // blue 200.
        setBackgroundColor(128, 128, 128, 200);
		setShowCloseButton(true);
		setContentType("text");
		setTextColor(255, 255, 255);
		setText(message);
        setTitleColor(255, 255, 255);
        setButtonSize(2);
        setTitleSize(1);
        setTitleVisible(false);
        // Two labels for the two text buttons set just above, paired by position with the two
        // dismiss listeners below: closeListener, then closeAndMarkReadListener.
        setButtonTexts("닫기", "자세히 보기");
		setDismissListeners(closeListener, closeAndMarkReadListener);
		setButtonListeners(closeListener);
        setDetailListener(detailListener);
		show();
    }

    
	public void setBackgroundColor(int alpha, int red, int green, int blue){
		popup.setPopupBackgroundColor(alpha, red, green, blue);
	}

	public void setButtonListeners(PopupSettings.ClickListener... listeners){
		popup.setBottomBtnRichClickListeners(listeners);
	}
    
    public void setDetailListener(PopupSettings.TouchListener listener) {
        popup.setWebLinkRichTouchListener(listener);
    }

	public void setDismissListeners(PopupSettings.ClickListener... listeners){
		popup.setBottomBtnTextClickListeners(listeners);
	}

	public void setShowCloseButton(Boolean flag){
		popup.setTopLayoutFlag(flag);
	}

	public void setText(String text){
		popup.setTopTitleText(text);
	}

	public void setTextColor(int red, int green, int blue){
		popup.setTopTextColor(red, green, blue);
	}

	public void setContentType(String type){
		popup.setTopTitleType(type);
	}

	public void setDismissable(Boolean flag){
		popup.setXmlAndDefaultFlag(flag);
	}
    
    /**
     * Appends a JSON built from popup.getReadList() to the "read_list" preference array, using the
     * popup activity as Context.
     */
    public void markRead() {
        Logger.debug(String.format("msgId:%s", popup.getReadList()));
        PushSettings.appendToPrefArray(getActivity(), "read_list",
                PushSettings.buildMsgIdJson(popup.getReadList()));
    }

    /**
     * Records the read ids exactly as markRead does, then picks a broadcast target: the class
     * named under "noti_receiver_class" if it loads, else the action under "noti_receiver_action",
     * else "com.tms.sdk.notification"; extras come from the activity's launching intent.
     */
    public void broadcastCloseEvent() {
        Logger.debug(String.format("msgId:%s", popup.getReadList()));
        PushSettings.appendToPrefArray(getActivity(), "read_list",
                PushSettings.buildMsgIdJson(popup.getReadList()));
        
        Intent innerIntent = null;
        String receiver = FallbackSettingStore.getValue(getActivity(), "noti_receiver_class");
        if (receiver != null) {
            try {
                Class<?> cls = Class.forName(receiver);
                innerIntent = new Intent(getActivity(), cls)
                    .putExtras(getActivity().getIntent().getExtras());               
            } catch (Exception e) {
                // A class that fails to load is only logged; innerIntent stays null and the action
                // fallback below is used.
                Logger.error(e.getMessage());
            }
        }
        
        if (innerIntent == null) {
            Logger.debug("innerIntent == null");
            String action = FallbackSettingStore.getValue(getActivity(), "noti_receiver_action");
            if (action == null)
                action = "com.tms.sdk.notification";
            innerIntent = new Intent(action)
            .putExtras(getActivity().getIntent().getExtras());
        }
        getActivity().sendBroadcast(innerIntent);
    }
}
