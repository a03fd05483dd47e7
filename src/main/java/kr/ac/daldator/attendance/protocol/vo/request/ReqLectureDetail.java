/*
 * Requests the details of one lecture by its id. The no-argument constructor passes "1" and "R004"
 * to the ReqMsg base constructor. writeToParcel writes the base fields and then lectureId, and the
 * Parcel constructor reads them back in that order via CREATOR.
 */
package kr.ac.daldator.attendance.protocol.vo.request;

import android.os.Parcel;
import android.os.Parcelable;

import kr.ac.daldator.attendance.protocol.vo.ReqMsg;

/**
 * 강의 상세보기 통신
 * R004 [공통]강의 상세 조회
 */

public class ReqLectureDetail extends ReqMsg {

    public String lectureId; // 강의번호

    public ReqLectureDetail() {
        super("1", "R004");
    }

    @Override
    public String toString() {
        // Starts with the simple class name, e.g. ReqLectureDetail{"lectureId":"L1"}; a null id
        // prints as the quoted text null.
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
        // The base fields go first so the Parcel constructor's super(in) consumes them before
        // lectureId is read.
        super.writeToParcel(dest,flags);
        dest.writeString(lectureId);
    }

    public ReqLectureDetail(Parcel in) {
        super(in);
        this.lectureId = in.readString();
    }

    /**
     * createFromParcel delegates to the Parcel constructor; newArray only allocates an empty
     * array.
     */
    public static final Parcelable.Creator<ReqLectureDetail> CREATOR = new Parcelable.Creator<ReqLectureDetail>() {

        @Override
        public ReqLectureDetail createFromParcel(Parcel source) {
            return new ReqLectureDetail(source);
        }

        @Override
        public ReqLectureDetail[] newArray(int size) {
            return new ReqLectureDetail[size];
        }
    };

}
