/*
 * A request with a single string, lectureId, behind the ReqMsg part, with JSON-like toString
 * output and Parcel copying.
 */
package kr.ac.daldator.attendance.protocol.vo.request;

import android.os.Parcel;
import android.os.Parcelable;

import kr.ac.daldator.attendance.protocol.vo.ReqMsg;

public class ReqWeekList extends ReqMsg {
    /**
     * Starts null; it prints as "null" in quotes until it is set.
     */
    public String lectureId;

    public ReqWeekList() {
        // Passes ReqMsg the fixed strings "1" and "R015".
        super("1", "R015");
    }

    @Override
    public String toString() {
        // For example, lectureId "L1" gives {"lectureId":"L1"}.
        return "{" +
                "\"lectureId\":\"" + lectureId + '\"' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The ReqMsg part is written before lectureId, matching the read order.
        super.writeToParcel(dest, flags);
        dest.writeString(this.lectureId);
    }

    public ReqWeekList(Parcel in) {
        super(in);
        // Read after super(in) has consumed the superclass part.
        this.lectureId = in.readString();
    }

    public static final Parcelable.Creator<ReqWeekList> CREATOR = new Parcelable.Creator<ReqWeekList>() {
        @Override
        public ReqWeekList createFromParcel(Parcel source) {
            return new ReqWeekList(source);
        }

        @Override
        public ReqWeekList[] newArray(int size) {
            return new ReqWeekList[size];
        }
    };
}
