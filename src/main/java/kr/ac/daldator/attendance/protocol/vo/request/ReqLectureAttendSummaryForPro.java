/*
 * Requests attendance statistics for one lecture id. The no-argument constructor passes "1" and
 * "R005" to the ReqMsg base constructor. The parcel holds the base fields followed by lectureId,
 * and the Parcel constructor reads them back through CREATOR.
 */
package kr.ac.daldator.attendance.protocol.vo.request;

import android.os.Parcel;
import android.os.Parcelable;

import kr.ac.daldator.attendance.protocol.vo.ReqMsg;

/**
 * R005 [Pro]출석 통계 요청
 *
 */

public class ReqLectureAttendSummaryForPro extends ReqMsg {

    public String lectureId; // 강의번호

    public ReqLectureAttendSummaryForPro() {
        super("1", "R005");
    }

    @Override
    public String toString() {
        // Prefixes the simple class name, so lectureId "L1" yields
        // ReqLectureAttendSummaryForPro{"lectureId":"L1"}, which is not bare JSON.
        return getClass().getSimpleName()
                + "{"
                            + "\"lectureId\":\"" + lectureId + "\""
                + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base fields must come before lectureId so that the Parcel constructor's super(in)
        // reads them first.
        super.writeToParcel(dest,flags);
        dest.writeString(lectureId);
    }

    public ReqLectureAttendSummaryForPro(Parcel in) {
        super(in);
        this.lectureId = in.readString();
    }

    /**
     * Android finds this static CREATOR field by name when unmarshalling the request.
     */
    public static final Parcelable.Creator<ReqLectureAttendSummaryForPro> CREATOR = new Parcelable.Creator<ReqLectureAttendSummaryForPro>() {

        @Override
        public ReqLectureAttendSummaryForPro createFromParcel(Parcel source) {
            return new ReqLectureAttendSummaryForPro(source);
        }

        @Override
        public ReqLectureAttendSummaryForPro[] newArray(int size) {
            return new ReqLectureAttendSummaryForPro[size];
        }
    };

}
