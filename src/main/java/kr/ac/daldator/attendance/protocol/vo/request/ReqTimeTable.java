/*
 * A request with two string fields, a user id and a date, behind the ReqMsg part. It is rendered
 * as JSON-like text and copied through a Parcel in that order.
 */
package kr.ac.daldator.attendance.protocol.vo.request;

import android.os.Parcel;
import android.os.Parcelable;

import kr.ac.daldator.attendance.protocol.vo.ReqMsg;

public class ReqTimeTable extends ReqMsg {

    // 전문 속성
    public String userId;
    /**
     * A date kept as a string in whatever format the caller supplies; nothing here checks or
     * parses it.
     */
    public String currentDate;


    public ReqTimeTable() {
        // Passes ReqMsg the fixed strings "1" and "R013".
        super("1", "R013");
    }

    // --------------------------------------------------------------------------
    //
    // Override
    //
    // --------------------------------------------------------------------------
    @Override
    public String toString() {
        // Produces {"userId":"...", "currentDate":"..."}, with unset values printed as "null".
        return "{" +
                "\"userId\":\"" + userId + "\"" +
                ", \"currentDate\":\"" + currentDate + "\"" +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The ReqMsg part is written before userId and currentDate, the order the constructor
        // reads.
        super.writeToParcel(dest, flags);
        dest.writeString(this.userId);
        dest.writeString(this.currentDate);
    }

    public ReqTimeTable(Parcel in) {
        // super(in) consumes the ReqMsg part, so the two reads below line up with the writes.
        super(in);
        this.userId = in.readString();
        this.currentDate = in.readString();
    }

    public static final Parcelable.Creator<ReqTimeTable> CREATOR = new Parcelable.Creator<ReqTimeTable>() {
        @Override
        public ReqTimeTable createFromParcel(Parcel source) {
            return new ReqTimeTable(source);
        }

        @Override
        public ReqTimeTable[] newArray(int size) {
            return new ReqTimeTable[size];
        }
    };
}
