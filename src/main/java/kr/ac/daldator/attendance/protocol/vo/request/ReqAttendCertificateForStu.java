/*
 * Holds what a student's device sends to perform an attendance check: identity, term, verification
 * number, lecture and class section, plus a list of BleList entries. The no-argument constructor
 * passes "1" and "A002" to the ReqMsg base constructor. writeToParcel writes the base fields, five
 * strings and then the list. The Parcel constructor reads them back in the same order through
 * CREATOR.
 */
package kr.ac.daldator.attendance.protocol.vo.request;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import kr.ac.daldator.attendance.protocol.vo.BleList;
import kr.ac.daldator.attendance.protocol.vo.ReqMsg;

/**
 * 출석 전송 담당 (재학생)
 * A002 [Stu]출석체크 수행
 */
public class ReqAttendCertificateForStu extends ReqMsg {

    public String userId;       //학번
    public String yearTerm;     //학년도
    public String verifyNum;    //검증번호
    public String lectureId;    //강의번호
    public String classSort;    //분반
    /**
     * Starts as an empty list so writeTypedList always has a list to write. Field initializers run
     * after super(in) returns, so the list already exists when the Parcel constructor fills it.
     */
    public ArrayList<BleList> bleList = new ArrayList<>();

    public ReqAttendCertificateForStu() {
        super("1", "A002");
    }

    @Override
    public String toString() {
        // Quoted strings show null as the quoted text null. bleList is rendered by
        // ArrayList.toString, which calls each BleList's own toString.
        return "{"
                            + "\"userId\":\"" + userId + "\""
                            + ", \"yearTerm\":\"" + yearTerm + "\""
                            + ", \"verifyNum\":\"" + verifyNum + "\""
                            + ", \"lectureId\":\"" + lectureId + "\""
                            + ", \"classSort\":\"" + classSort + "\""
                            + ", \"bleList\":[" + bleList + "]"
                + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(userId);
        dest.writeString(yearTerm);
        dest.writeString(verifyNum);
        dest.writeString(lectureId);
        dest.writeString(classSort);
        // writeTypedList writes the element count and then each element through its own
        // writeToParcel, with no class names, so the reader must supply BleList.CREATOR.
        dest.writeTypedList(bleList);
    }

    public ReqAttendCertificateForStu(Parcel in) {
        super(in);
        this.userId = in.readString();
        this.yearTerm = in.readString();
        this.verifyNum = in.readString();
        this.lectureId = in.readString();
        this.classSort = in.readString();
        // Must stay last to mirror writeToParcel. It fills the list created by the field
        // initializer with elements built by BleList.CREATOR.
        in.readTypedList(bleList, BleList.CREATOR);

    }

    public static final Parcelable.Creator<ReqAttendCertificateForStu> CREATOR = new Parcelable.Creator<ReqAttendCertificateForStu>() {

        @Override
        public ReqAttendCertificateForStu createFromParcel(Parcel source) {
            return new ReqAttendCertificateForStu(source);
        }

        @Override
        public ReqAttendCertificateForStu[] newArray(int size) {
            return new ReqAttendCertificateForStu[size];
        }
    };

}
