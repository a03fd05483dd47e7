/*
 * Holds a lecture's detail and carries it across a Parcel: its name, professor and day lists,
 * three time strings, the per-grade attendance bases and the asistanceList entries. Strings and
 * typed lists alternate on the parcel, so writeToParcel and the Parcel constructor must keep the
 * same sequence. Each nested list is rebuilt through its element type's CREATOR. The two nested
 * Parcelable classes follow the same write-then-read pattern for their own string fields.
 */
package kr.ac.daldator.attendance.protocol.vo.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import kr.ac.daldator.attendance.protocol.vo.DayList;
import kr.ac.daldator.attendance.protocol.vo.ProfList;
import kr.ac.daldator.attendance.protocol.vo.ResMsg;

public class ResLectureDetail extends ResMsg {
    public String lectureNm;
    /**
     * All four lists start empty, not null, because readTypedList fills the list passed to it
     * rather than creating a new one.
     */
    public ArrayList<ProfList> profList = new ArrayList<>();
    public ArrayList<DayList> dayList = new ArrayList<>();
    public String attendStartTime;
    public String lateStartTime;
    public String absenceStartTime;
    public ArrayList<AttendBaseList> attendBaseList = new ArrayList<>();
    public ArrayList<AsistanceList> asistanceList = new ArrayList<>();

    /**
     * Concatenates the string fields and each list's own toString output into JSON-style text.
     */
    @Override
    public String toString() {
        return "{\"lectureNm\":\"" + lectureNm + "\", " +
                "\"profList\":[" + profList + "], " +
                "\"dayList\":[" + dayList + "], " +
                "\"attendStartTime\":\"" + attendStartTime + "\", " +
                "\"lateStartTime\":\"" + lateStartTime + "\", " +
                "\"absenceStartTime\":\"" + absenceStartTime + "\", " +
                "\"attendBaseList\":[" + attendBaseList + "], " +
                "\"asistanceList\":[" + asistanceList + "]}";
    }        // LectureDetail


    public ResLectureDetail() {
    }        // LectureDetail


    /**
     * One attendance base row of three strings, parceled in the order grade, baseMinAttend,
     * baseMinAbsence.
     */
    public static class AttendBaseList implements Parcelable {
        public String grade;
        public String baseMinAttend;
        public String baseMinAbsence;

        @Override
        public String toString() {
            return "{\"period\":\"" + grade + "\", " +
                    "\"startTime\":\"" + baseMinAttend + "\", " +
                    "\"endTime\":\"" + baseMinAbsence + "\"}";
        }        // attendBase


        /**
         * The only constructor of this class; it reads the three strings in the same order
         * writeToParcel writes them.
         */
        public AttendBaseList(Parcel src) {
            grade = src.readString();
            baseMinAttend = src.readString();
            baseMinAbsence = src.readString();
        }        // attendBase


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(grade);
            parcel.writeString(baseMinAttend);
            parcel.writeString(baseMinAbsence);
        }

        /**
         * Passed to readTypedList by the outer Parcel constructor to rebuild attendBaseList entry
         * by entry.
         */
        public static final Creator<ResLectureDetail.AttendBaseList> CREATOR = new Creator<ResLectureDetail.AttendBaseList>() {
            @Override
            public ResLectureDetail.AttendBaseList createFromParcel(Parcel in) {
                return new ResLectureDetail.AttendBaseList(in);
            }

            @Override
            public ResLectureDetail.AttendBaseList[] newArray(int size) {
                return new ResLectureDetail.AttendBaseList[size];
            }
        };
    }

    /**
     * Pairs a college string with a name string. Its only constructor takes a Parcel and reads
     * college first, then name.
     */
    public static class AsistanceList implements Parcelable {
        public String college;
        public String name;

        public AsistanceList(Parcel src) {
            college = src.readString();
            name = src.readString();
        }        // assistanceList

        @Override
        public String toString() {
            return "{\"period\":\"" + college + "\", " +
                    "\"endTime\":\"" + name + "\"}";
        }  // asistance


        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes college first and name second, matching the read order in the Parcel constructor
         * above.
         */
        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(college);
            parcel.writeString(name);
        }

        /**
         * Used by the outer Parcel constructor to rebuild asistanceList.
         */
        public static final Creator<ResLectureDetail.AsistanceList> CREATOR = new Creator<ResLectureDetail.AsistanceList>() {
            @Override
            public ResLectureDetail.AsistanceList createFromParcel(Parcel in) {
                return new ResLectureDetail.AsistanceList(in);
            }

            @Override
            public ResLectureDetail.AsistanceList[] newArray(int size) {
                return new ResLectureDetail.AsistanceList[size];
            }
        };
    }


    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * The write order is one string, two typed lists, three strings, then two more typed lists.
     * Each typed list is written as a count followed by its entries.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(lectureNm);
        parcel.writeTypedList(profList);
        parcel.writeTypedList(dayList);
        parcel.writeString(attendStartTime);
        parcel.writeString(lateStartTime);
        parcel.writeString(absenceStartTime);
        parcel.writeTypedList(attendBaseList);
        parcel.writeTypedList(asistanceList);
    }


    /**
     * The parent constructor reads first; each later step mirrors writeToParcel. The ProfList and
     * DayList entries are rebuilt by those classes' own CREATOR fields.
     */
    public ResLectureDetail(Parcel in) {
        super(in);
        lectureNm = in.readString();
        in.readTypedList(profList, ProfList.CREATOR);
        in.readTypedList(dayList, DayList.CREATOR);
        attendStartTime = in.readString();
        lateStartTime = in.readString();
        absenceStartTime = in.readString();
        in.readTypedList(attendBaseList, AttendBaseList.CREATOR);
        in.readTypedList(asistanceList, AsistanceList.CREATOR);
    }


    /**
     * Android looks this field up by name when it unparcels a ResLectureDetail.
     */
    public static final Creator<ResLectureDetail> CREATOR = new Creator<ResLectureDetail>() {
        @Override
        public ResLectureDetail createFromParcel(Parcel in) {
            return new ResLectureDetail(in);
        }

        @Override
        public ResLectureDetail[] newArray(int size) {
            return new ResLectureDetail[size];
        }
    };
}
