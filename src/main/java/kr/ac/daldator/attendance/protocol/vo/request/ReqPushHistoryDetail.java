/*
 * A request that holds a single string, msgId, behind the ReqMsg part, with JSON-like toString
 * output and Parcel copying.
 */
package kr.ac.daldator.attendance.protocol.vo.request;

import android.os.Parcel;
import android.os.Parcelable;

import kr.ac.daldator.attendance.protocol.vo.ReqMsg;

public class ReqPushHistoryDetail extends ReqMsg {

    // 전문 속성
    public String msgId;


    public ReqPushHistoryDetail() {
        // Passes ReqMsg the fixed strings "1" and "R011"; msgId stays null until it is set.
        super("1", "R011");
    }

    // --------------------------------------------------------------------------
    //
    // Override
    //
    // --------------------------------------------------------------------------
    @Override
    public String toString() {
        // Produces {"msgId":"..."}; an unset msgId prints as "null" in quotes.
        return "{" +
                "\"msgId\":\"" + msgId + "\"" +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The ReqMsg fields are parcelled before msgId, matching the read order below.
        super.writeToParcel(dest, flags);
        dest.writeString(this.msgId);
    }

    public ReqPushHistoryDetail(Parcel in) {
        super(in);
        // Read after super(in) has consumed the ReqMsg part.
        this.msgId = in.readString();
    }

    public static final Parcelable.Creator<ReqPushHistoryDetail> CREATOR = new Parcelable.Creator<ReqPushHistoryDetail>() {
        @Override
        public ReqPushHistoryDetail createFromParcel(Parcel source) {
            return new ReqPushHistoryDetail(source);
        }

        @Override
        public ReqPushHistoryDetail[] newArray(int size) {
            return new ReqPushHistoryDetail[size];
        }
    };
}
