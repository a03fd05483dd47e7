/*
 * Holds one page of a lecture's attendance history: the lecture id and name, a next-page marker, a
 * class sort value, and three lists of professors, days and per-session StudentList rows. Each
 * StudentList row holds its own list of AttendDetail records, so flattening to a Parcel nests
 * typed lists two levels deep. Every Parcel constructor reads its strings first and its lists
 * after, in exactly the order the matching writeToParcel writes them.
 */
package kr.ac.daldator.attendance.protocol.vo.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import kr.ac.daldator.attendance.protocol.vo.AttendDetail;
import kr.ac.daldator.attendance.protocol.vo.DayList;
import kr.ac.daldator.attendance.protocol.vo.ProfList;
import kr.ac.daldator.attendance.protocol.vo.ResMsg;

public class ResStudentAttendHistory extends ResMsg {
    public ResStudentAttendHistory() {
        super();
    }

    // Response
    public String lectureId;
    public String lectureNm;
    public String nextPageNum;
    public String classSort;
    /**
     * The three lists are created empty at construction. A freshly built response therefore has
     * empty lists rather than nulls, and readTypedList has a target to fill.
     */
    public ArrayList<ProfList> profList = new ArrayList<ProfList>();
    public ArrayList<DayList> dayList = new ArrayList<DayList>();
    public ArrayList<StudentList> studentList = new ArrayList<StudentList>();

    public ResStudentAttendHistory(Parcel in) {
        super(in);
        lectureId = in.readString();
        lectureNm = in.readString();
        nextPageNum = in.readString();
        classSort = in.readString();

        // The list order here must stay profList, dayList, studentList to match writeToParcel.
        // Swapping two of them would make one CREATOR parse another list's data.
        in.readTypedList(profList, ProfList.CREATOR);
        in.readTypedList(dayList, DayList.CREATOR);
        in.readTypedList(studentList, StudentList.CREATOR);
    }

    public static final Creator<ResStudentAttendHistory> CREATOR = new Creator<ResStudentAttendHistory>() {
        @Override
        public ResStudentAttendHistory createFromParcel(Parcel in) {
            return new ResStudentAttendHistory(in);
        }

        @Override
        public ResStudentAttendHistory[] newArray(int size) {
            return new ResStudentAttendHistory[size];
        }
    };

    @Override
    public String toString() {
        // Uses getClass(), so a subclass would print its own simple name in front of the field
        // dump.
        return this.getClass().getSimpleName() +
                "{ \"lectureId\":\"" + lectureId + "\", " +
                "\"lectureNm\":\"" + lectureNm + "\", " +
                "\"nextPageNum\":\"" + nextPageNum + "\", " +
                "\"classSort\":\"" + classSort + "\", " +
                "\"profList\":[" + profList + "], " +
                "\"dayList\":[" + dayList + "], " +
                "\"studentList\":[" + studentList + "]" +
                "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(lectureId);
        dest.writeString(lectureNm);
        dest.writeString(nextPageNum);
        dest.writeString(classSort);

        dest.writeTypedList(profList);
        dest.writeTypedList(dayList);
        dest.writeTypedList(studentList);
    }

    //studentList
    public static class StudentList implements Parcelable {
        public String week;
        public String lectureDate;
        public String lectureStatus;
        public String attendStatus;
        public String attendStartDate;
        public String attendEndData;
        public String attendChannel;
        public ArrayList<AttendDetail>attendDetail = new ArrayList<AttendDetail>();

        /**
         * This is the only constructor of StudentList. The seven strings come first and
         * attendDetail last, mirroring writeToParcel, and the list field is already an empty
         * ArrayList when readTypedList runs.
         */
        public StudentList(Parcel in) {
            week = in.readString();
            lectureDate = in.readString();
            lectureStatus = in.readString();
            attendStatus = in.readString();
            attendStartDate = in.readString();
            attendEndData = in.readString();
            attendChannel = in.readString();
            in.readTypedList(attendDetail, AttendDetail.CREATOR);
        }

        @Override
        public String toString() {
            return "{" +
                    "\"week\":\"" + week + "\", " +
                    "\"lectureDate\":\"" + lectureDate + "\", " +
                    "\"lectureStatus\":\"" + lectureStatus + "\", " +
                    "\"attendStatus\":\"" + attendStatus + "\", " +
                    "\"attendStartDate\":\"" + attendStartDate + "\", " +
                    "\"attendEndData\":\"" + attendEndData + "\", " +
                    "\"attendChannel\":\"" + attendChannel + "\", " +
                    "\"attendDetail\":" + attendDetail +
                    "}";
        }

        public static final Creator<StudentList> CREATOR = new Creator<StudentList>() {
            @Override
            public StudentList createFromParcel(Parcel in) {
                return new StudentList(in);
            }

            @Override
            public StudentList[] newArray(int size) {
                return new StudentList[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(week);
            dest.writeString(lectureDate);
            dest.writeString(lectureStatus);
            dest.writeString(attendStatus);
            dest.writeString(attendStartDate);
            dest.writeString(attendEndData);
            dest.writeString(attendChannel);
            // Written last, so the count-prefixed AttendDetail list sits after the seven strings,
            // where the Parcel constructor expects it.
            dest.writeTypedList(attendDetail);
        }
    }
}
