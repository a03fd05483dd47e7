/*
 * Holds one page of a lecture's per-student attendance list and lets it be passed between Android
 * components as a Parcel. The outer object writes its four header strings and then the student
 * entries as a typed list. Its Parcel constructor first hands the parcel to the parent
 * constructor, then reads those items back in the same order. Each StudentAttendList entry parcels
 * its seventeen strings the same way through its own CREATOR. Every value is carried as text,
 * including nextPageNum and all the counts and flags.
 */
package kr.ac.daldator.attendance.protocol.vo.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import kr.ac.daldator.attendance.protocol.vo.ResMsg;
import kr.ac.daldator.attendance.utils.GsonUtils;

public class ResLectureAttendStudentListForPro extends ResMsg {
    public String lectureId;
    public String nextPageNum;
    public String lectureProcStatus;
    public String classSort;   //학부생 대학원생 구분

    /**
     * Starts as an empty list rather than null because readTypedList in the Parcel constructor
     * fills the list it is given instead of creating one; an entry count of zero leaves it empty.
     */
    public ArrayList<StudentAttendList> studentAttendList = new ArrayList<>();

    /**
     * Builds JSON-style text by plain concatenation, so a null field shows up as the word null
     * inside quotes, and the list shows up as its own toString output.
     */
    @Override
    public String toString() {
        return "{\"lectureId\":\"" + lectureId + "\", " +
                "\"nextPageNum\":\"" + nextPageNum + "\", " +
                "\"lectureProcStatus\":\"" + lectureProcStatus + "\", " +
                "\"classSort\":\"" + classSort + "\", " +
                "\"studentAttendList\":\"" + studentAttendList + "\"" +
                "}";
    }

    public ResLectureAttendStudentListForPro() {
    }        // ResLectureAttendStudentListForPro

    /**
     * One student's row: identity, current attendance status with its reason, alert flags, running
     * counts and an image address, all held as strings.
     */
    public static class StudentAttendList implements Parcelable {
        public String stdId;
        public String classNm;
        public String stdNm;
        public String attendStatus;
        public String reason;
        public String signFailAttend;
        public String signAlertAttend;
        public String signAlertBleLoc;
        public String attendCnt;
        public String lateCnt;
        public String earlyCnt;
        public String absenceCnt;
        public String stdImgUrl;
        public String inCollegeStatus;
        public String bigo;
        public String attendTargetYn;
        public String hbChk;           //heartbeat 체크리스트


        /**
         * Never written to or read from the parcel, so an entry rebuilt from a Parcel always
         * starts with selected set to false by this initializer.
         */
        @GsonUtils.Exclude
        public boolean selected = false;

        @Override
        public String toString() {
            return "{\"stdId\":\"" + stdId + "\", " +
                    "\"classNm\":\"" + classNm + "\", " +
                    "\"stdNm\":\"" + stdNm + "\", " +
                    "\"attendStatus\":\"" + attendStatus + "\", " +
                    "\"reason\":\"" + reason + "\", " +
                    "\"signFailAttend\":\"" + signFailAttend + "\", " +
                    "\"signAlertAttend\":\"" + signAlertAttend + "\", " +
                    "\"signAlertBleLoc\":\"" + signAlertBleLoc + "\", " +
                    "\"attendCnt\":\"" + attendCnt + "\", " +
                    "\"lateCnt\":\"" + lateCnt + "\", " +
                    "\"earlyCnt\":\"" + earlyCnt + "\", " +
                    "\"absenceCnt\":\"" + absenceCnt + "\", " +
                    "\"stdImgUrl\":\"" + stdImgUrl + "\", " +
                    "\"inCollegeStatus\":\"" + inCollegeStatus + "\", " +
                    "\"bigo\":\"" + bigo + "\", " +
                    "\"attendTargetYn\":\"" + attendTargetYn + "\", " +
                    "\"hbChk\":\"" + hbChk + "\"" +
                    "}";
        }        // toString

        /**
         * Reads the seventeen strings in exactly the order writeToParcel writes them. A Parcel
         * stores no field names, so moving or adding a line on only one side shifts every later
         * field. For example, swapping lateCnt and earlyCnt here would put the early count into
         * lateCnt.
         */
        public StudentAttendList(Parcel src) {
            stdId = src.readString();
            classNm = src.readString();
            stdNm = src.readString();
            attendStatus = src.readString();
            reason = src.readString();
            signFailAttend = src.readString();
            signAlertAttend = src.readString();
            signAlertBleLoc = src.readString();
            attendCnt = src.readString();
            lateCnt = src.readString();
            earlyCnt = src.readString();
            absenceCnt = src.readString();
            stdImgUrl = src.readString();
            inCollegeStatus = src.readString();
            bigo = src.readString();
            attendTargetYn = src.readString();
            hbChk = src.readString();
        }

        /**
         * Zero means the parcel carries no file descriptors.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The flags argument is not used. Each field goes out with writeString, so a null field
         * comes back as null from readString.
         */
        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(stdId);
            parcel.writeString(classNm);
            parcel.writeString(stdNm);
            parcel.writeString(attendStatus);
            parcel.writeString(reason);
            parcel.writeString(signFailAttend);
            parcel.writeString(signAlertAttend);
            parcel.writeString(signAlertBleLoc);
            parcel.writeString(attendCnt);
            parcel.writeString(lateCnt);
            parcel.writeString(earlyCnt);
            parcel.writeString(absenceCnt);
            parcel.writeString(stdImgUrl);
            parcel.writeString(inCollegeStatus);
            parcel.writeString(bigo);
            parcel.writeString(attendTargetYn);
            parcel.writeString(hbChk);
        }

        /**
         * Android looks this field up by the name CREATOR to rebuild entries, and the outer Parcel
         * constructor passes it to readTypedList.
         */
        public static final Creator<ResLectureAttendStudentListForPro.StudentAttendList> CREATOR = new Creator<ResLectureAttendStudentListForPro.StudentAttendList>() {
            @Override
            public ResLectureAttendStudentListForPro.StudentAttendList createFromParcel(Parcel in) {
                return new ResLectureAttendStudentListForPro.StudentAttendList(in);
            }

            @Override
            public ResLectureAttendStudentListForPro.StudentAttendList[] newArray(int size) {
                return new ResLectureAttendStudentListForPro.StudentAttendList[size];
            }
        };
    }        // StudentAttendList

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the four header strings and then the student list with writeTypedList, which puts the
     * entry count before the entries.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(lectureId);
        parcel.writeString(nextPageNum);
        parcel.writeString(lectureProcStatus);
        parcel.writeString(classSort);
        parcel.writeTypedList(studentAttendList);
    }


    /**
     * After super(in), the reads must mirror writeToParcel: four strings, then the typed list
     * rebuilt through StudentAttendList.CREATOR into the pre-created list.
     */
    public ResLectureAttendStudentListForPro(Parcel in) {
        super(in);
        lectureId = in.readString();
        nextPageNum = in.readString();
        lectureProcStatus = in.readString();
        classSort = in.readString();
        in.readTypedList(studentAttendList, StudentAttendList.CREATOR);
    }


    /**
     * Used by Android to rebuild this response from a parcel by calling the Parcel constructor.
     */
    public static final Creator<ResLectureAttendStudentListForPro> CREATOR = new Creator<ResLectureAttendStudentListForPro>() {
        @Override
        public ResLectureAttendStudentListForPro createFromParcel(Parcel in) {
            return new ResLectureAttendStudentListForPro(in);
        }

        @Override
        public ResLectureAttendStudentListForPro[] newArray(int size) {
            return new ResLectureAttendStudentListForPro[size];
        }
    };
}
