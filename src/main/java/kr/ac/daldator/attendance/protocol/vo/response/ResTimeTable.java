/*
 * Holds a term's timetable: the term label, its start and end, a next-day start value and a list
 * of LectureList entries. Each LectureList has a lecture id, a day, three time thresholds and a
 * class sort. It also has two nested lists: PeriodList entries, and RoomBleList entries that each
 * carry a UUID, major and minor string. The timetable and both nested types shown flatten to a
 * Parcel with strings first and lists after, and every constructor reads in its writeToParcel
 * order.
 */
package kr.ac.daldator.attendance.protocol.vo.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import kr.ac.daldator.attendance.protocol.vo.PeriodList;
import kr.ac.daldator.attendance.protocol.vo.ResMsg;

public class ResTimeTable extends ResMsg {
    public ResTimeTable() {
        super();
    }

    public String yearTerm;
    public String yearTermStart;
    public String yearTermEnd;
    public String nextDayStart;
    /**
     * The list starts empty, so the Parcel constructor can fill it and toString prints [] rather
     * than null when no lectures were read.
     */
    public ArrayList<LectureList>lectureList = new ArrayList<LectureList>();

    public ResTimeTable(Parcel in) {
        super(in);
        yearTerm = in.readString();
        yearTermStart = in.readString();
        yearTermEnd = in.readString();
        nextDayStart = in.readString();
        // Each LectureList read here consumes six strings and then its periodList and roomBleList.
        // The outer count therefore drives nested reads of two more counted lists per lecture.
        in.readTypedList(lectureList, LectureList.CREATOR);
    }

    public static final Creator<ResTimeTable> CREATOR = new Creator<ResTimeTable>() {
        @Override
        public ResTimeTable createFromParcel(Parcel in) {
            return new ResTimeTable(in);
        }

        @Override
        public ResTimeTable[] newArray(int size) {
            return new ResTimeTable[size];
        }
    };

    @Override
    public String toString() {
        return "{" +
                "\"yearTerm\":\"" + yearTerm + "\", " +
                "\"yearTermStart\":\"" + yearTermStart + "\", " +
                "\"yearTermEnd\":\"" + yearTermEnd + "\", " +
                "\"nextDayStart\":\"" + nextDayStart + "\", " +
                "\"lectureList\":" + lectureList +
                "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(yearTerm);
        dest.writeString(yearTermStart);
        dest.writeString(yearTermEnd);
        dest.writeString(nextDayStart);
        dest.writeTypedList(lectureList);
    }

    //lectureList
    public static class LectureList implements Parcelable {
        public String lectureId;
        public String day;
        public String attendStartTime;
        public String lateStartTime;
        public String absenceStartTime;
        public String classSort;
        public ArrayList<PeriodList>periodList = new ArrayList<PeriodList>();
        public ArrayList<RoomBleList>roomBleList = new ArrayList<RoomBleList>();

        /**
         * This is the only constructor of LectureList. periodList is read before roomBleList to
         * match writeToParcel, and both lists already exist from their initialisers.
         */
        public LectureList(Parcel in) {
            lectureId = in.readString();
            day = in.readString();
            attendStartTime = in.readString();
            lateStartTime = in.readString();
            absenceStartTime = in.readString();
            classSort = in.readString();
            in.readTypedList(periodList, PeriodList.CREATOR);
            in.readTypedList(roomBleList, RoomBleList.CREATOR);
        }

        @Override
        public String toString() {
            // periodList and roomBleList print through ArrayList.toString. A lecture with one room
            // entry shows "roomBleList":[{"bleUuid":"...", "bleMajor":"...", "bleMinor":"..."}].
            return "{" +
                    "\"lectureId\":\"" + lectureId + "\", " +
                    "\"day\":\"" + day + "\", " +
                    "\"attendStartTime\":\"" + attendStartTime + "\", " +
                    "\"lateStartTime\":\"" + lateStartTime + "\", " +
                    "\"absenceStartTime\":\"" + absenceStartTime + "\", " +
                    "\"classSort\":\"" + classSort + "\", " +
                    "\"periodList\":" + periodList + ", " +
                    "\"roomBleList\":" + roomBleList +
                    "}";
        }

        public static final Creator<LectureList> CREATOR = new Creator<LectureList>() {
            @Override
            public LectureList createFromParcel(Parcel in) {
                return new LectureList(in);
            }

            @Override
            public LectureList[] newArray(int size) {
                return new LectureList[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(lectureId);
            dest.writeString(day);
            dest.writeString(attendStartTime);
            dest.writeString(lateStartTime);
            dest.writeString(absenceStartTime);
            dest.writeString(classSort);
            dest.writeTypedList(periodList);
            // roomBleList is written after periodList, because LectureList's Parcel constructor
            // reads it second. Reversing only one side would hand PeriodList data to
            // RoomBleList.CREATOR.
            dest.writeTypedList(roomBleList);
        }
    }

    //lectureList>roomBleList
    public static class RoomBleList implements Parcelable {
        public String bleUuid;
        public String bleMajor;
        public String bleMinor;

        /**
         * Unlike the other nested types here, RoomBleList also has a no-argument constructor. It
         * can be built directly and filled field by field, not only from a Parcel.
         */
        public RoomBleList() {
        }

        /**
         * The three strings are read in the order bleUuid, bleMajor, bleMinor, which is the same
         * order writeToParcel writes them.
         */
        public RoomBleList(Parcel in) {
            bleUuid = in.readString();
            bleMajor = in.readString();
            bleMinor = in.readString();
        }

        @Override
        public String toString() {
            return "{" +
                    "\"bleUuid\":\"" + bleUuid + "\", " +
                    "\"bleMajor\":\"" + bleMajor + "\", " +
                    "\"bleMinor\":\"" + bleMinor + "\"" +
                    "}";
        }

        /**
         * LectureList's Parcel constructor uses this creator to rebuild each roomBleList entry.
         */
        public static final Creator<RoomBleList> CREATOR = new Creator<RoomBleList>() {
            @Override
            public RoomBleList createFromParcel(Parcel in) {
                return new RoomBleList(in);
            }

            @Override
            public RoomBleList[] newArray(int size) {
                return new RoomBleList[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(bleUuid);
            dest.writeString(bleMajor);
            dest.writeString(bleMinor);
        }
    }
}
