/*
 * Holds the fields a professor's device sends to the server to create an attendance check. It can
 * be passed between Android components as a Parcelable. The no-argument constructor passes "1" and
 * "C001" to the ReqMsg base constructor, and callers then set the public fields directly.
 * writeToParcel writes the base fields and then eight strings. The Parcel constructor, which
 * CREATOR calls, reads them back in that same order.
 */
package kr.ac.daldator.attendance.protocol.vo.request;

import android.os.Parcel;
import android.os.Parcelable;

import kr.ac.daldator.attendance.protocol.vo.ReqMsg;

/**
 * 출석 모드의 생성 담당(교수) --> 서버
 * C001 [Pro]출석체크 생성 통신
 */
public class ReqAttendCertificateForPro extends ReqMsg {

    public String lectureId;    //강의번호
    public String day;          //요일
    public String failProc;     //결석처리 기준
    public String classSort;    //분반
    public String verifyTime;   //검증 시간
    public String verifyNum;    //검증 번호
    public String makeupYN;     //보강 여부
    public String cancelSeq;    //휴강 일련번호

    /**
     * Used when building a request to send; the message tag comes from the base class, so none of
     * the fields below are filled in here.
     */
    public ReqAttendCertificateForPro() {
        super("1", "C001");
    }

    @Override
    public String toString() {
        // Builds JSON-style text by string concatenation with every value in quotes, so a null
        // field prints as the quoted text null, e.g. {"lectureId":"null", "day":"null", ...}. The
        // key order here differs from the parcel order and has no effect on parceling.
        return "{"
                            + "\"lectureId\":\"" + lectureId + "\""
                            + ", \"day\":\"" + day + "\""
                            + ", \"verifyTime\":\"" + verifyTime + "\""
                            + ", \"verifyNum\":\"" + verifyNum + "\""
                            + ", \"failProc\":\"" + failProc + "\"" + ", \"classSort\":\"" + classSort + "\"" + ", \"makeupYN\":\"" + makeupYN + "\""
                            + ", \"cancelSeq\":\"" + cancelSeq + "\""
                + "}";
    }

    /**
     * Returning 0 declares that the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base fields go first, then lectureId, day, verifyTime, verifyNum, failProc,
        // classSort, makeupYN, cancelSeq. The Parcel constructor reads in exactly this order, so a
        // new field must be added at the same position in both methods.
        super.writeToParcel(dest, flags);
        dest.writeString(lectureId);
        dest.writeString(day);
        dest.writeString(verifyTime);
        dest.writeString(verifyNum);
        dest.writeString(failProc);
        dest.writeString(classSort);
        dest.writeString(makeupYN);
        dest.writeString(cancelSeq);// 휴강
    }

    /**
     * super(in) must consume the base fields before these reads; otherwise every string would come
     * from the wrong position in the parcel.
     */
    public ReqAttendCertificateForPro(Parcel in) {
        super(in);
        this.lectureId = in.readString();
        this.day = in.readString();
        this.verifyTime = in.readString();
        this.verifyNum = in.readString();
        this.failProc = in.readString();
        this.classSort = in.readString();
        this.makeupYN = in.readString();
        this.cancelSeq = in.readString();
    }

    /**
     * Android looks up this static field by the name CREATOR to unmarshal the class. newArray only
     * allocates an array of nulls.
     */
    public static final Parcelable.Creator<ReqAttendCertificateForPro> CREATOR = new Parcelable.Creator<ReqAttendCertificateForPro>() {

        @Override
        public ReqAttendCertificateForPro createFromParcel(Parcel source) {
            return new ReqAttendCertificateForPro(source);
        }

        @Override
        public ReqAttendCertificateForPro[] newArray(int size) {
            return new ReqAttendCertificateForPro[size];
        }
    };
}
