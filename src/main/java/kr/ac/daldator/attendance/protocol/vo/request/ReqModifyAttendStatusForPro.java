/*
 * Builds a three-level request for changing attendance: a set of lecture-level strings, a list of
 * students, and for each student a list of period and status pairs. toString renders the whole
 * tree as JSON-like text, and nested lists print through ArrayList.toString, which brackets them.
 * Each level is also Parcelable. Every writeToParcel writes its strings and then its child list
 * with writeTypedList. The matching Parcel constructor reads them back in the same order through
 * the child's CREATOR. The ReqMsg part is written and read before any field of this class.
 */
package kr.ac.daldator.attendance.protocol.vo.request;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import kr.ac.daldator.attendance.protocol.vo.ReqMsg;

public class ReqModifyAttendStatusForPro extends ReqMsg {
    public String lectureId;
    public String cancelSeq;
    public String totalAttendYN;
    public String lectureDate;
    public String attendSimbol;
    public String classSort;
    /**
     * Created empty by the initializer so that the Parcel constructor has a list to fill and
     * toString prints [] rather than null when no student is added.
     */
    public ArrayList<StudentList> studentList = new ArrayList<>();

    public ReqModifyAttendStatusForPro() {
        // Hands ReqMsg the fixed strings "1" and "C002"; the second value differs in every request
        // class here. All string fields start null, and toString prints a null field as "null"
        // inside quotes.
        super("1", "C002");
    }

    @Override
    public String toString() {
        // Values are quoted but studentList is not, because the list text already has brackets.
        // For example, lectureId "L1" and one student "S1" with no periods give {"lectureId":"L1",
        // ..., "studentList":[{"studentId":"S1", "yearTerm":"null", "attendList":[]}]}.
        return "{" +
                "\"lectureId\":\"" + lectureId + "\"" +
                ", \"cancelSeq\":\"" + cancelSeq + "\""+
                ", \"totalAttendYN\":\"" + totalAttendYN + '\"' +
                ", \"lectureDate\":\"" + lectureDate + '\"' +
                ", \"attendSimbol\":\"" + attendSimbol + '\"' +
                ", \"classSort\":\"" + classSort + '\"' +
                ", \"studentList\":" + studentList +
                '}';
    }


    /**
     * One entry of studentList: a student's id and term plus that student's per-period status
     * list; it is parcelled as an element of the outer list.
     */
    public static class StudentList implements Parcelable {
        public String studentId;
        /**
         * Initialized here so StudentList(Parcel) can read into it directly and an empty student
         * prints "attendList":[].
         */
        public ArrayList<AttendList> attendList = new ArrayList<>();
        public String yearTerm;

        public StudentList() {
        }

        @Override
        public String toString() {
            // The text order puts yearTerm before attendList, unlike the parcel order; only the
            // parcel order has to match between write and read.
            return "{" +
                    "\"studentId\":\"" + studentId + "\"" +
                    ", \"yearTerm\":\"" + yearTerm + "\"" +
                    ", \"attendList\":" + attendList +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        // yearTerm is parcelled after attendList
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.studentId);
            dest.writeTypedList(this.attendList);
            dest.writeString(this.yearTerm);
        }

        /**
         * Reads in the same order that writeToParcel writes. attendList is already non-null here
         * because field initializers run before this constructor body.
         */
        public StudentList(Parcel in) {
            this.studentId = in.readString();
            in.readTypedList(this.attendList, AttendList.CREATOR);
            this.yearTerm = in.readString();
        }

        /**
         * The outer Parcel constructor passes this creator to readTypedList to rebuild each
         * StudentList element.
         */
        public static final Parcelable.Creator<StudentList> CREATOR = new Parcelable.Creator<StudentList>() {
            @Override
            public StudentList createFromParcel(Parcel source) {
                return new StudentList(source);
            }

            @Override
            public StudentList[] newArray(int size) {
                return new StudentList[size];
            }
        };

        /**
         * Innermost level, holding one period and its status; StudentList(Parcel) rebuilds these
         * through AttendList.CREATOR.
         */
        public static class AttendList implements Parcelable {
            public String period;
            public String attendStatus;

            public AttendList() {
            }

            @Override
            public String toString() {
                return "{" +
                        "\"period\":\"" + period + "\"" +
                        ", \"attendStatus\":\"" + attendStatus + "\"" +
                        '}';
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(this.period);
                dest.writeString(this.attendStatus);
            }

            public AttendList(Parcel in) {
                this.period = in.readString();
                this.attendStatus = in.readString();
            }

            public static final Parcelable.Creator<AttendList> CREATOR = new Parcelable.Creator<AttendList>() {
                @Override
                public AttendList createFromParcel(Parcel source) {
                    return new AttendList(source);
                }

                @Override
                public AttendList[] newArray(int size) {
                    return new AttendList[size];
                }
            };
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The ReqMsg fields go first, and the Parcel constructor reads them first by calling
        // super(in); any change to the order here shifts every later read.
        super.writeToParcel(dest, flags);
        dest.writeString(this.lectureId);
        dest.writeString(this.cancelSeq);
        dest.writeString(this.totalAttendYN);
        dest.writeString(this.lectureDate);
        dest.writeString(this.attendSimbol);
        dest.writeString(this.classSort);
        // writeTypedList writes the element count and then calls each StudentList's writeToParcel,
        // which in turn writes its AttendList entries.
        dest.writeTypedList(this.studentList);
    }

    public ReqModifyAttendStatusForPro(Parcel in) {
        super(in);
        this.lectureId = in.readString();
        this.cancelSeq = in.readString();
        this.totalAttendYN = in.readString();
        this.lectureDate = in.readString();
        this.attendSimbol = in.readString();
        this.classSort = in.readString();
        // Reads into the list the field initializer has already created, so the list must not be
        // null at this point.
        in.readTypedList(this.studentList, StudentList.CREATOR);
    }

    public static final Parcelable.Creator<ReqModifyAttendStatusForPro> CREATOR = new Parcelable.Creator<ReqModifyAttendStatusForPro>() {
        @Override
        public ReqModifyAttendStatusForPro createFromParcel(Parcel source) {
            return new ReqModifyAttendStatusForPro(source);
        }

        @Override
        public ReqModifyAttendStatusForPro[] newArray(int size) {
            return new ReqModifyAttendStatusForPro[size];
        }
    };
}
