/*
 * Reads an incoming push payload from a Bundle into public string fields plus a notification id,
 * and tells whether it carries enough to show. The fields keep their empty defaults only when the
 * bundle itself is null. isValid then checks the required ones.
 */
package com.tms.sdk.log;

import android.os.Bundle;

import com.tms.sdk.common.util.StringUtil;

public class PushMessage {
    public String msgId = "";
    public String notiTitle = "";
    public String notiMsg = "";
    public String notiImg = "";
    public String message = "";
    public String sound = "";
    public String msgType = "";
    public String data = "";
    public String category = "";
    public String contents = "";
    public String ft = "";
    public String style = "";
    public String thumbnail = "";
    public String colorize = "";

    public int notificationId;

    /**
     * Several fields use short bundle keys: "i" fills msgId, "t" fills msgType, "d" fills data and
     * "c" fills contents. Bundle.getString returns null for an absent key, which replaces the
     * empty default. getInt returns 0 when notificationId is missing.
     */
    public PushMessage(Bundle bundle) {
        if (bundle != null) {
            this.msgId = bundle.getString("i");
            this.notiTitle = bundle.getString("notiTitle");
            this.notiMsg = bundle.getString("notiMsg");
            this.notiImg = bundle.getString("notiImg");
            this.message = bundle.getString("message");
            this.sound = bundle.getString("sound");
            this.msgType = bundle.getString("t");
            this.data = bundle.getString("d");
            this.category = bundle.getString("category");
            this.style = bundle.getString("style");
            this.contents = bundle.getString("c");
            this.ft = bundle.getString("ft");
            this.notificationId = bundle.getInt("notificationId");
            this.thumbnail = bundle.getString("thumbnail");
            this.colorize = bundle.getString("colorize");
        }
    }

    public int getNotificationId() {
        return notificationId;
    }

    public String getStyle() {
        return style;
    }

    /**
     * Requires msgId, notiTitle, notiMsg and msgType to be non-empty according to
     * StringUtil.isEmpty. Image, sound, style and the remaining fields are optional.
     */
    public boolean isValid() {
        if (StringUtil.isEmpty(msgId)) {
            return false;
        }

        if (StringUtil.isEmpty(notiTitle)) {
            return false;
        }

        if (StringUtil.isEmpty(notiMsg)) {
            return false;
        }

        if (StringUtil.isEmpty(msgType)) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        return String.format("[PushMsg] msgId=%s, notiTitle=%s, notiMsg=%s, notiImg=%s, message=%s, sound=%s, msgType=%s, data=%s category=%s style=%s contents=%s ft=%s thumbnail=%s colorize=%s notificationId=%s",
                msgId, notiTitle, notiMsg, notiImg, message, sound, msgType, data, category, style, contents, ft, thumbnail, colorize, notificationId);
    }
}
