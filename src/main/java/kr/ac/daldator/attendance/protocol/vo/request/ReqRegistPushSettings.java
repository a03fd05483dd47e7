/*
 * A request with a single string flag, setPushYN, behind the ReqMsg part, with JSON-like toString
 * output and Parcel copying.
 */
package kr.ac.daldator.attendance.protocol.vo.request;

import android.os.Parcel;
import android.os.Parcelable;

import kr.ac.daldator.attendance.protocol.vo.ReqMsg;

public class ReqRegistPushSettings extends ReqMsg {
    /**
     * Starts null; toString prints "null" in quotes unless a value is assigned.
     */
    public String setPushYN;

    public ReqRegistPushSettings() {
        // Passes ReqMsg the fixed strings "1" and "C004".
        super("1", "C004");
    }

    @Override
    public String toString() {
        // For example, setPushYN "Y" produces {"setPushYN":"Y"}.
        return "{" +
                "\"setPushYN\":\"" + setPushYN + "\"" +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The ReqMsg part is written before the flag, matching the constructor's read order.
        super.writeToParcel(dest, flags);
        dest.writeString(this.setPushYN);
    }

    public ReqRegistPushSettings(Parcel in) {
        // Read after the superclass part.
        super(in);
        this.setPushYN = in.readString();
    }

    public static final Parcelable.Creator<ReqRegistPushSettings> CREATOR = new Parcelable.Creator<ReqRegistPushSettings>() {
        @Override
        public ReqRegistPushSettings createFromParcel(Parcel source) {
            return new ReqRegistPushSettings(source);
        }

        @Override
        public ReqRegistPushSettings[] newArray(int size) {
            return new ReqRegistPushSettings[size];
        }
    };
}
