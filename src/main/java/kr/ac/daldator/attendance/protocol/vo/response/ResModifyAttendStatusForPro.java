/*
 * Carries the result of changing attendance: an overall flag string and, for each student, an id,
 * a status and a list of per-period statuses. Each level is Parcelable. The outer object writes
 * the flag and then the student list. Each StudentList writes its id and its AttendList entries.
 * Each AttendList writes period and then status. Every Parcel constructor reads its fields in its
 * own class's write order.
 */
package kr.ac.daldator.attendance.protocol.vo.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import kr.ac.daldator.attendance.protocol.vo.ResMsg;

public class ResModifyAttendStatusForPro extends ResMsg {
    public String totalAttendYN;

    /**
     * Created empty so readTypedList in the Parcel constructor can fill it.
     */
    public ArrayList<StudentList> studentList = new ArrayList<>();

    @Override
    public String toString() {
        return "{\"totalAttendYN\":\"" + totalAttendYN + "\"" +
                "\"studentList\":" + studentList + "}";
    }

    public ResModifyAttendStatusForPro() {
    }        // ResModifyAttendStatusForPro

    /**
     * One student's entry; attendList nests a further Parcelable list inside it.
     */
    public static class StudentList implements Parcelable {
        public String studentId;
        public String attendStatus;
        public ArrayList<AttendList> attendList = new ArrayList<>();

        @Override
        public String toString() {
            return "{\"studentId\":\"" + studentId + "\", " +
                    "\"attendStatus\":\"" + attendStatus + "\", " +
                    "\"attendList\":[" + attendList + "]}";
        }
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes studentId and then the AttendList entries as a typed list; the Parcel constructor
         * below reads exactly these two items, in this order.
         */
        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(studentId);
            parcel.writeTypedList(attendList);
        }

        /**
         * Rebuilds attendList through AttendList.CREATOR into the list created with the field.
         */
        public StudentList(Parcel src) {
            studentId = src.readString();
            src.readTypedList(attendList, AttendList.CREATOR);
        }

        public static final Creator<ResModifyAttendStatusForPro.StudentList> CREATOR = new Creator<ResModifyAttendStatusForPro.StudentList>() {
            @Override
            public ResModifyAttendStatusForPro.StudentList createFromParcel(Parcel in) {
                return new ResModifyAttendStatusForPro.StudentList(in);
            }

            @Override
            public ResModifyAttendStatusForPro.StudentList[] newArray(int size) {
                return new ResModifyAttendStatusForPro.StudentList[size];
            }
        };
        /**
         * One period's status for a student, with both values held as strings.
         */
        public static class AttendList implements Parcelable {
            public String period;
            public String attendStatus;

            @Override
            public String toString() {
                return "{\"period\":\"" + period + "\", " +
                        "\"attendStatus\":\"" + attendStatus + "\"}";
            }

            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * Writes period first and attendStatus second, matching the Parcel constructor.
             */
            @Override
            public void writeToParcel(Parcel parcel, int i) {
                parcel.writeString(period);
                parcel.writeString(attendStatus);
            }

            public AttendList(Parcel src) {
                period = src.readString();
                attendStatus = src.readString();
            }

            /**
             * Referenced by StudentList's Parcel constructor to rebuild each period entry.
             */
            public static final Creator<ResModifyAttendStatusForPro.StudentList.AttendList> CREATOR = new Creator<ResModifyAttendStatusForPro.StudentList.AttendList>() {
                @Override
                public ResModifyAttendStatusForPro.StudentList.AttendList createFromParcel(Parcel in) {
                    return new ResModifyAttendStatusForPro.StudentList.AttendList(in);
                }

                @Override
                public ResModifyAttendStatusForPro.StudentList.AttendList[] newArray(int size) {
                    return new ResModifyAttendStatusForPro.StudentList.AttendList[size];
                }
            };
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Writes the flag string first, then the student list as a count followed by its entries.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(totalAttendYN);
        parcel.writeTypedList(studentList);
    }


    /**
     * After super(in), reads the flag and then the student list through StudentList.CREATOR into
     * the pre-created list.
     */
    public ResModifyAttendStatusForPro(Parcel in) {
        super(in);
        totalAttendYN = in.readString();
        in.readTypedList(studentList, StudentList.CREATOR);
    }


    public static final Creator<ResModifyAttendStatusForPro> CREATOR = new Creator<ResModifyAttendStatusForPro>() {
        @Override
        public ResModifyAttendStatusForPro createFromParcel(Parcel in) {
            return new ResModifyAttendStatusForPro(in);
        }

        @Override
        public ResModifyAttendStatusForPro[] newArray(int size) {
            return new ResModifyAttendStatusForPro[size];
        }
    };
}
