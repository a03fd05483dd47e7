/*
 * Requests the initial status and adds no fields of its own. The constructor passes "1" and "R001"
 * to the ReqMsg base constructor. Parceling moves only the base fields.
 */
package kr.ac.daldator.attendance.protocol.vo.request;

import android.os.Parcel;
import android.os.Parcelable;

import kr.ac.daldator.attendance.protocol.vo.ReqMsg;

/**
 * R001 초기 상태 요청
 */

public class ReqInitStatus extends ReqMsg {

    public ReqInitStatus() {
        super("1", "R001");
    }

    @Override
    public String toString() {
        // There are no own fields to print, so the text is always an empty object.
        return "{}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only base fields are written, matching the Parcel constructor, which only calls
        // super(in).
        super.writeToParcel(dest, flags);
    }

    public ReqInitStatus(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<ReqInitStatus> CREATOR = new Parcelable.Creator<ReqInitStatus>() {

        @Override
        public ReqInitStatus createFromParcel(Parcel source) {
            return new ReqInitStatus(source);
        }

        @Override
        public ReqInitStatus[] newArray(int size) {
            return new ReqInitStatus[size];
        }
    };
}
