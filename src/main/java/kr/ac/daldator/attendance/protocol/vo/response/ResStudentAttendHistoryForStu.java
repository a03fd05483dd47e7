/*
 * Holds one page of a student's own attendance history. It has the student id, the current period,
 * the total period and the current period start, a next-page marker and a class sort, plus a list
 * of AttendList rows. Each AttendList row carries ten strings and a nested list of AttendDetail
 * records. Both levels flatten to a Parcel with strings first and the list last. Each Parcel
 * constructor must read in the order its writeToParcel writes, since the Parcel stores values by
 * position.
 */
package kr.ac.daldator.attendance.protocol.vo.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import kr.ac.daldator.attendance.protocol.vo.AttendDetail;
import kr.ac.daldator.attendance.protocol.vo.ResMsg;

public class ResStudentAttendHistoryForStu extends ResMsg {
    public ResStudentAttendHistoryForStu() {
        super();
    }

    public String studentId;
    public String currentPeriod;
    public String totalPeriod;
    public String currentPeriodStart;
    public String nextPageNum;
    public String classSort;
    /**
     * The list is empty at construction rather than null. readTypedList in the Parcel constructor
     * fills this existing list, and toString prints [] when nothing was read.
     */
    public ArrayList<AttendList> attendList = new ArrayList<AttendList>();

    public ResStudentAttendHistoryForStu(Parcel in) {
        super(in);
        studentId = in.readString();
        currentPeriod = in.readString();
        totalPeriod = in.readString();
        currentPeriodStart = in.readString();
        nextPageNum = in.readString();
        classSort = in.readString();

        // This reads a count and then that many AttendList records through AttendList.CREATOR.
        // Each record consumes ten strings and its own nested list before the next record starts.
        in.readTypedList(attendList, AttendList.CREATOR);
    }

    public static final Creator<ResStudentAttendHistoryForStu> CREATOR = new Creator<ResStudentAttendHistoryForStu>() {
        @Override
        public ResStudentAttendHistoryForStu createFromParcel(Parcel in) {
            return new ResStudentAttendHistoryForStu(in);
        }

        @Override
        public ResStudentAttendHistoryForStu[] newArray(int size) {
            return new ResStudentAttendHistoryForStu[size];
        }
    };

    @Override
    public String toString() {
        // attendList prints through ArrayList.toString, which calls AttendList.toString for each
        // element in turn, so nested AttendDetail lists appear inside each row.
        return "{" +
                "\"studentId\":\"" + studentId + "\", " +
                "\"currentPeriod\":\"" + currentPeriod + "\", " +
                "\"totalPeriod\":\"" + totalPeriod + "\", " +
                "\"currentPeriodStart\":\"" + currentPeriodStart +"\", "+
                "\"nextPageNum\":\"" + nextPageNum +"\", "+
                "\"classSort\":\"" + classSort + "\", " +
                "\"attendList\":" + attendList +
                "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(studentId);
        dest.writeString(currentPeriod);
        dest.writeString(totalPeriod);
        dest.writeString(currentPeriodStart);
        dest.writeString(nextPageNum);
        dest.writeString(classSort);

        dest.writeTypedList(attendList);
    }

    //attendList
    public static class AttendList implements Parcelable {
        public String lectureId;
        public String lectureName;
        public String lectureDate;
        public String lectureStatus;
        public String attendStatus;
        public String attendStartDate;
        public String attendEndData;
        public String classSort;
        public String classType;
        public String classTypeNm;
        /**
         * The list is empty at construction, so the nested readTypedList in the constructor below
         * has a target.
         */
        public ArrayList<AttendDetail>attendDetail = new ArrayList<AttendDetail>();

        /**
         * This is the only constructor of AttendList. Reading ends after attendDetail, which
         * leaves the Parcel positioned at the next record for the outer readTypedList.
         */
        public AttendList(Parcel in) {
            lectureId = in.readString();
            lectureName = in.readString();
            lectureDate = in.readString();
            lectureStatus = in.readString();
            attendStatus = in.readString();
            attendStartDate = in.readString();
            attendEndData = in.readString();
            classSort = in.readString();
            classType = in.readString();
            classTypeNm = in.readString();
            in.readTypedList(attendDetail, AttendDetail.CREATOR);
        }

        @Override
        public String toString() {
            return "{" +
                    "\"lectureId\":\"" + lectureId + "\", " +
                    "\"lectureName\":\"" + lectureName + "\", " +
                    "\"lectureDate\":\"" + lectureDate + "\", " +
                    "\"lectureStatus\":\"" + lectureStatus + "\", " +
                    "\"attendStatus\":\"" + attendStatus + "\", " +
                    "\"attendStartDate\":\"" + attendStartDate + "\", " +
                    "\"attendEndData\":\"" + attendEndData + "\", " +
                    "\"classSort\":\"" + classSort + "\", " +
                    "\"classType\":\"" + classType + "\", " +
                    "\"classTypeNm\":\"" + classTypeNm + "\", " +
                    "\"attendDetail\":[" + attendDetail + "]" +
                    "}";
        }

        public static final Creator<AttendList> CREATOR = new Creator<AttendList>() {
            @Override
            public AttendList createFromParcel(Parcel in) {
                return new AttendList(in);
            }

            @Override
            public AttendList[] newArray(int size) {
                return new AttendList[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The field order here, lectureId through classTypeNm and then attendDetail, is the
            // contract with the Parcel constructor above. A new field has to be added at the same
            // position in both.
            dest.writeString(lectureId);
            dest.writeString(lectureName);
            dest.writeString(lectureDate);
            dest.writeString(lectureStatus);
            dest.writeString(attendStatus);
            dest.writeString(attendStartDate);
            dest.writeString(attendEndData);
            dest.writeString(classSort);
            dest.writeString(classType);
            dest.writeString(classTypeNm);
            dest.writeTypedList(attendDetail);
        }
    }
}
