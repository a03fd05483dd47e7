/*
 * A request with two string fields, a message type and a page number, behind the ReqMsg part. It
 * is rendered as JSON-like text and copied through a Parcel in the same field order.
 */
package kr.ac.daldator.attendance.protocol.vo.request;

import android.os.Parcel;
import android.os.Parcelable;

import kr.ac.daldator.attendance.protocol.vo.ReqMsg;

public class ReqPushHistoryList extends ReqMsg {

    // 전문 속성
    public String pushMsgType;
    /**
     * Kept as a string, so a page such as 2 is sent as "2" and no numeric check is made.
     */
    public String pageNum;


    public ReqPushHistoryList() {
        // Passes ReqMsg the fixed strings "1" and "R010".
        super("1", "R010");
    }

    // --------------------------------------------------------------------------
    //
    // Override
    //
    // --------------------------------------------------------------------------
    @Override
    public String toString() {
        // The first key has a leading space, so output begins { "pushMsgType":...; JSON parsers
        // ignore that whitespace.
        return "{" +
                " \"pushMsgType\":\"" + pushMsgType + "\"" +
                ", \"pageNum\":\"" + pageNum + "\"" +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // ReqMsg first, then pushMsgType and pageNum, the same order the Parcel constructor reads.
        super.writeToParcel(dest, flags);
        dest.writeString(this.pushMsgType);
        dest.writeString(this.pageNum);
    }

    public ReqPushHistoryList(Parcel in) {
        super(in);
        // Reads these fields after super(in), in write order.
        this.pushMsgType = in.readString();
        this.pageNum = in.readString();
    }

    public static final Parcelable.Creator<ReqPushHistoryList> CREATOR = new Parcelable.Creator<ReqPushHistoryList>() {
        @Override
        public ReqPushHistoryList createFromParcel(Parcel source) {
            return new ReqPushHistoryList(source);
        }

        @Override
        public ReqPushHistoryList[] newArray(int size) {
            return new ReqPushHistoryList[size];
        }
    };
}
