/*
 * A request with six string fields naming a lecture, a student and a reason text. It is rendered
 * as JSON-like text and copied through a Parcel after the ReqMsg part, with fields written and
 * read in declaration order.
 */
package kr.ac.daldator.attendance.protocol.vo.request;

import android.os.Parcel;
import android.os.Parcelable;

import kr.ac.daldator.attendance.protocol.vo.ReqMsg;

public class ReqRegistAttendReasonForPro extends ReqMsg {
    /**
     * The fields start null; each one must be set before sending, or it prints as "null".
     */
    public String lectureId;
    public String cancelSeq;
    public String lectureDate;
    public String studentId;
    public String yearTerm;
    public String reason;

    public ReqRegistAttendReasonForPro() {
        // Passes ReqMsg the fixed strings "1" and "C003".
        super("1", "C003");
    }

    @Override
    public String toString() {
        // Values are inserted without escaping, so a reason containing a double quote ends up
        // inside the quoted value as is.
        return "{" +
                "\"lectureId\":\"" + lectureId + "\"" +
                ", \"cancelSeq\":\"" + cancelSeq + "\"" +
                ", \"lectureDate\":\"" + lectureDate + "\"" +
                ", \"studentId\":\"" + studentId + "\"" +
                ", \"yearTerm\":\"" + yearTerm + "\"" +
                ", \"reason\":\"" + reason + "\"" +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order ReqMsg, lectureId, cancelSeq, lectureDate, studentId, yearTerm, reason
        // must stay the same as the read order in the constructor below.
        super.writeToParcel(dest, flags);
        dest.writeString(this.lectureId);
        dest.writeString(this.cancelSeq);
        dest.writeString(this.lectureDate);
        dest.writeString(this.studentId);
        dest.writeString(this.yearTerm);
        dest.writeString(this.reason);
    }

    public ReqRegistAttendReasonForPro(Parcel in) {
        // super(in) consumes the ReqMsg part before the six strings are read back in write order.
        super(in);
        this.lectureId = in.readString();
        this.cancelSeq = in.readString();
        this.lectureDate = in.readString();
        this.studentId = in.readString();
        this.yearTerm = in.readString();
        this.reason = in.readString();
    }

    public static final Parcelable.Creator<ReqRegistAttendReasonForPro> CREATOR = new Parcelable.Creator<ReqRegistAttendReasonForPro>() {
        @Override
        public ReqRegistAttendReasonForPro createFromParcel(Parcel source) {
            return new ReqRegistAttendReasonForPro(source);
        }

        @Override
        public ReqRegistAttendReasonForPro[] newArray(int size) {
            return new ReqRegistAttendReasonForPro[size];
        }
    };
}
