/*
 * A response to registering push settings that carries only the push flag pushYN on top of ResMsg.
 * The Parcel constructor reads pushYN after the ResMsg fields, and writeToParcel writes that one
 * string.
 */
package kr.ac.daldator.attendance.protocol.vo.response;

import android.os.Parcel;
import android.os.Parcelable;

import kr.ac.daldator.attendance.protocol.vo.ResMsg;

public class ResRegistPushSettings extends ResMsg {
    public ResRegistPushSettings() {
        super();
    }

    public String pushYN;

    public ResRegistPushSettings(Parcel in) {
        super(in);
        pushYN = in.readString();
    }

    public static final Parcelable.Creator<ResRegistPushSettings> CREATOR = new Parcelable.Creator<ResRegistPushSettings>() {
        @Override
        public ResRegistPushSettings createFromParcel(Parcel in) {
            return new ResRegistPushSettings(in);
        }

        @Override
        public ResRegistPushSettings[] newArray(int size) {
            return new ResRegistPushSettings[size];
        }
    };

    @Override
    public String toString() {
        // A null pushYN prints as "pushYN":"null", because string concatenation turns null into
        // the text null.
        return "{" +
                "\"pushYN\":\"" + pushYN  + "\"" +
                "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pushYN);
    }
}
