/*
 * A request with no fields of its own: only the ReqMsg part is parcelled, and toString prints an
 * empty object.
 */
package kr.ac.daldator.attendance.protocol.vo.request;

import android.os.Parcel;
import android.os.Parcelable;

import kr.ac.daldator.attendance.protocol.vo.ReqMsg;

public class ReqPushSettings extends ReqMsg {


    public ReqPushSettings() {
        // Passes ReqMsg the fixed strings "1" and "R009"; nothing else is set.
        super("1", "R009");
    }

    // --------------------------------------------------------------------------
    //
    // Override
    //
    // --------------------------------------------------------------------------
    @Override
    public String toString() {
        // Returns {} whatever the ReqMsg part holds, because that part is left out of the text.
        return "{}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the superclass data is written, so the Parcel constructor below reads only that.
        super.writeToParcel(dest, flags);
    }

    public ReqPushSettings(Parcel in) {
        // Mirrors writeToParcel: the whole parcel is the ReqMsg part.
        super(in);
    }

    public static final Parcelable.Creator<ReqPushSettings> CREATOR = new Parcelable.Creator<ReqPushSettings>() {
        @Override
        public ReqPushSettings createFromParcel(Parcel source) {
            return new ReqPushSettings(source);
        }

        @Override
        public ReqPushSettings[] newArray(int size) {
            return new ReqPushSettings[size];
        }
    };
}
