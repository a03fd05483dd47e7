/*
 * Holds the query a professor's device sends to list students' attendance for one lecture. The
 * fields are lecture identifiers, paging, week, day, term and search criteria, all as strings. The
 * no-argument constructor passes "1" and "R006" to the ReqMsg base constructor. writeToParcel and
 * the Parcel constructor move the base fields and then thirteen strings in declaration order.
 * CREATOR calls that constructor to rebuild the request.
 */
package kr.ac.daldator.attendance.protocol.vo.request;

import android.os.Parcel;
import android.os.Parcelable;

import kr.ac.daldator.attendance.protocol.vo.ReqMsg;

/**
 * 교직원 강의 상세보기 통신
 * R006 [Pro]강의별 수강생 출석현황 조회
 */
public class ReqLectureAttendStudentListForPro extends ReqMsg {

    public String lectureId;      // 강의번호
    /**
     * Kept as a String like every other field here, so toString prints it quoted, e.g.
     * "pageNum":"2".
     */
    public String pageNum;        // 페이지번호
    public String week;         // 주차
    public String day;          //요일
    public String term;         //학기
    /**
     * The parceling and toString treat this like every other field; nothing in this class checks
     * it against day or week.
     */
    public String cancelSeq;    // 휴강 기수
    public String domainCd;     // 도메인 구분
    public String subjectNum;   // 강좌 번호
    public String classes;      // 과목 분반
    public String pracClass;    // 실습 분반
    /**
     * stdInfo and searchType are plain strings; this class does not check that they are set
     * together.
     */
    public String stdInfo;     // 특정 학생 검색 기준
    public String searchType;   // 검색 유형
    public String classSort;    // 분반

    public ReqLectureAttendStudentListForPro() {
        super("1", "R006");
    }

    @Override
    public String toString() {
        // Keys follow declaration order, and a field never set prints as the quoted text null.
        return "{"
                            + "\"lectureId\":\"" + lectureId + "\""
                            + ", \"pageNum\":\"" + pageNum + "\""
                            + ", \"week\":\"" + week + "\""
                            + ", \"day\":\"" + day + "\""
                            + ", \"term\":\"" + term + "\""
                            + ", \"cancelSeq\":\"" + cancelSeq + "\""
                            + ", \"domainCd\":\"" + domainCd + "\""
                            + ", \"subjectNum\":\"" + subjectNum + "\""
                            + ", \"classes\":\"" + classes + "\""
                            + ", \"pracClass\":\"" + pracClass + "\""
                            + ", \"stdInfo\":\"" + stdInfo + "\""
                            + ", \"searchType\":\"" + searchType + "\""
                            + ", \"classSort\":\"" + classSort + "\""
                + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // lectureId through classSort are written in declaration order, and the constructor reads
        // the same thirteen in the same order. Because every value is a String, a missed or
        // swapped line raises no error; it silently shifts each later value into the wrong field.
        super.writeToParcel(dest,flags);
        dest.writeString(lectureId);
        dest.writeString(pageNum);
        dest.writeString(week);
        dest.writeString(day);
        dest.writeString(term);
        dest.writeString(cancelSeq);
        dest.writeString(domainCd);
        dest.writeString(subjectNum);
        dest.writeString(classes);
        dest.writeString(pracClass);
        dest.writeString(stdInfo);
        dest.writeString(searchType);
        dest.writeString(classSort);
    }

    /**
     * super(in) first consumes the base fields, so the thirteen reads start at the right point.
     */
    public ReqLectureAttendStudentListForPro(Parcel in) {
        super(in);
        this.lectureId = in.readString();
        this.pageNum = in.readString();
        this.week = in.readString();
        this.day = in.readString();
        this.term = in.readString();
        this.cancelSeq = in.readString();
        this.domainCd = in.readString();
        this.subjectNum = in.readString();
        this.classes = in.readString();
        this.pracClass = in.readString();
        this.stdInfo = in.readString();
        this.searchType = in.readString();
        this.classSort = in.readString();
    }

    /**
     * createFromParcel delegates to the Parcel constructor; newArray only allocates an array of
     * nulls.
     */
    public static final Parcelable.Creator<ReqLectureAttendStudentListForPro> CREATOR = new Parcelable.Creator<ReqLectureAttendStudentListForPro>() {

        @Override
        public ReqLectureAttendStudentListForPro createFromParcel(Parcel source) {
            return new ReqLectureAttendStudentListForPro(source);
        }

        @Override
        public ReqLectureAttendStudentListForPro[] newArray(int size) {
            return new ReqLectureAttendStudentListForPro[size];
        }
    };

}
