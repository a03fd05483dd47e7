/*
 * A request with ten string fields identifying a student, a term, a lecture and a page. toString
 * renders them as flat JSON-like text. The Parcel methods write and read them in declaration order
 * after the ReqMsg part, so the key order in the text and the parcel order agree.
 */
package kr.ac.daldator.attendance.protocol.vo.request;

import android.os.Parcel;
import android.os.Parcelable;

import kr.ac.daldator.attendance.protocol.vo.ReqMsg;

public class ReqStudentAttendHistory extends ReqMsg {

    // 전문 속성
    public String studentId;
    /**
     * Like every field here, it stays null until assigned, and it is sent as text even where the
     * value looks numeric.
     */
    public String yearTerm;
    public String lectureId;
    /**
     * A page number kept as a string, so "1" is sent as "1" with no range check.
     */
    public String pageNum;
    public String term;
    public String domainCd;
    public String subjectNum;
    public String classes;
    public String pracClass;
    public String classSort;

    public ReqStudentAttendHistory() {
        // Passes ReqMsg the fixed strings "1" and "R007".
        super("1", "R007");
    }

    // --------------------------------------------------------------------------
    //
    // Override
    //
    // --------------------------------------------------------------------------
    @Override
    public String toString() {
        // Each key gets a quoted value; an unset field shows as "null" in quotes, not as a JSON
        // null.
        return "{" +
                "\"studentId\":\"" + studentId + "\"" +
                ", \"yearTerm\":\"" + yearTerm + "\"" +
                ", \"lectureId\":\"" + lectureId + "\"" +
                ", \"pageNum\":\"" + pageNum + "\"" +
                ", \"term\":\"" + term + "\"" +
                ", \"domainCd\":\"" + domainCd + "\"" +
                ", \"subjectNum\":\"" + subjectNum + "\"" +
                ", \"classes\":\"" + classes + "\"" +
                ", \"pracClass\":\"" + pracClass + "\"" +
                ", \"classSort\":\"" + classSort + "\"" +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Ten strings follow the ReqMsg part. Adding a field means adding it at the same position
        // in both this method and the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(this.studentId);
        dest.writeString(this.yearTerm);
        dest.writeString(this.lectureId);
        dest.writeString(this.pageNum);
        dest.writeString(this.term);
        dest.writeString(this.domainCd);
        dest.writeString(this.subjectNum);
        dest.writeString(this.classes);
        dest.writeString(this.pracClass);
        dest.writeString(this.classSort);
    }

    public ReqStudentAttendHistory(Parcel in) {
        // super(in) must run first, because writeToParcel put the ReqMsg part ahead of these ten
        // strings.
        super(in);
        this.studentId = in.readString();
        this.yearTerm = in.readString();
        this.lectureId = in.readString();
        this.pageNum = in.readString();
        this.term = in.readString();
        this.domainCd = in.readString();
        this.subjectNum = in.readString();
        this.classes = in.readString();
        this.pracClass = in.readString();
        this.classSort = in.readString();
    }

    public static final Parcelable.Creator<ReqStudentAttendHistory> CREATOR = new Parcelable.Creator<ReqStudentAttendHistory>() {
        @Override
        public ReqStudentAttendHistory createFromParcel(Parcel source) {
            return new ReqStudentAttendHistory(source);
        }

        @Override
        public ReqStudentAttendHistory[] newArray(int size) {
            return new ReqStudentAttendHistory[size];
        }
    };
}
