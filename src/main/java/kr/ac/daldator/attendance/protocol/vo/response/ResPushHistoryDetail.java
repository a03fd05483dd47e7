/*
 * Carries the text of one push message as a ResMsg response that can be passed through an Android
 * Parcel. The Parcel constructor lets ResMsg read its part first and then reads msgContent, and
 * writeToParcel writes msgContent, so the two must keep the same field order.
 */
package kr.ac.daldator.attendance.protocol.vo.response;

import android.os.Parcel;
import android.os.Parcelable;

import kr.ac.daldator.attendance.protocol.vo.ResMsg;

public class ResPushHistoryDetail extends ResMsg {
    public String msgContent;

    public ResPushHistoryDetail() {
        super();
    }

    public ResPushHistoryDetail(Parcel in) {
        super(in);
        // This runs after super(in) has consumed the ResMsg part, so msgContent is the next string
        // in the Parcel; a null string written out is read back as null.
        msgContent = in.readString();
    }

    public static final Parcelable.Creator<ResPushHistoryDetail> CREATOR = new Parcelable.Creator<ResPushHistoryDetail>() {
        @Override
        public ResPushHistoryDetail createFromParcel(Parcel in) {
            return new ResPushHistoryDetail(in);
        }

        @Override
        public ResPushHistoryDetail[] newArray(int size) {
            return new ResPushHistoryDetail[size];
        }
    };

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" +
                "\"msgContent\":\"" + msgContent + "\"" +
                "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(msgContent);
    }
}
