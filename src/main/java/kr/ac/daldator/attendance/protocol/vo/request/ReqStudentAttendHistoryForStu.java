/*
 * A request with four string fields (studentId, yearTerm, weekType and pageNum) behind the ReqMsg
 * part. It is rendered as JSON-like text and copied through a Parcel in declaration order.
 */
package kr.ac.daldator.attendance.protocol.vo.request;

import android.os.Parcel;
import android.os.Parcelable;

import kr.ac.daldator.attendance.protocol.vo.ReqMsg;

public class ReqStudentAttendHistoryForStu extends ReqMsg {

    // 전문 속성
    public String studentId;
    public String yearTerm;
    /**
     * Sent as given, with no check of its value.
     */
    public String weekType;
    public String pageNum;


    public ReqStudentAttendHistoryForStu() {
        // Passes ReqMsg the fixed strings "1" and "R008".
        super("1", "R008");
    }

    // --------------------------------------------------------------------------
    //
    // Override
    //
    // --------------------------------------------------------------------------
    @Override
    public String toString() {
        // For example, studentId "S1", yearTerm "Y1", weekType "W" and pageNum "1" give
        // {"studentId":"S1", "yearTerm":"Y1", "weekType":"W", "pageNum":"1"}.
        return "{" +
                "\"studentId\":\"" + studentId + "\"" +
                ", \"yearTerm\":\"" + yearTerm + "\"" +
                ", \"weekType\":\"" + weekType + '\"' +
                ", \"pageNum\":\"" + pageNum + '\"' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The ReqMsg part comes first, then the four fields in the order the constructor reads
        // them.
        super.writeToParcel(dest, flags);
        dest.writeString(this.studentId);
        dest.writeString(this.yearTerm);
        dest.writeString(this.weekType);
        dest.writeString(this.pageNum);
    }

    public ReqStudentAttendHistoryForStu(Parcel in) {
        // Reads the superclass part first, then the four strings in write order.
        super(in);
        this.studentId = in.readString();
        this.yearTerm = in.readString();
        this.weekType = in.readString();
        this.pageNum = in.readString();
    }

    public static final Parcelable.Creator<ReqStudentAttendHistoryForStu> CREATOR = new Parcelable.Creator<ReqStudentAttendHistoryForStu>() {
        @Override
        public ReqStudentAttendHistoryForStu createFromParcel(Parcel source) {
            return new ReqStudentAttendHistoryForStu(source);
        }

        @Override
        public ReqStudentAttendHistoryForStu[] newArray(int size) {
            return new ReqStudentAttendHistoryForStu[size];
        }
    };
}
