/*
 * One scheduled meeting of a class: day, start and end time, room, building and class type, all
 * kept as strings. It prints as a JSON-like object for logs and is parcelled in field order. Its
 * only declared constructor rebuilds it from a Parcel.
 */
package kr.ac.daldator.attendance.protocol.vo;

import android.os.Parcel;
import android.os.Parcelable;

public class DayList implements Parcelable {

    /**
     * The day and the times are plain strings, so no format or range is checked here. Fields that
     * are never set stay null and print as "null".
     */
    public String dayOfweek;
    public String startTime;
    public String endTime;
    public String roomNm;
    public String buildingNm;
    public String classType;                    //유형
    public String classTypeNm;                  //유형명
    
    @Override
    public int describeContents() { return 0; }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // For example, roomNm "101" with the other fields unset prints {"dayOfweek":"null",
        // "startTime":"null", ... "roomNm":"101", ...}.
        sb.append("{")
            .append("\"dayOfweek\":\"")         .append(dayOfweek)         .append("\", ")
            .append("\"startTime\":\"")         .append(startTime)         .append("\", ")
            .append("\"endTime\":\"")           .append(endTime)           .append("\", ")
            .append("\"roomNm\":\"")            .append(roomNm)            .append("\", ")
            .append("\"buildingNm\":\"")        .append(buildingNm)        .append("\", ")
            .append("\"classType\":\"")         .append(classType)         .append("\", ")
            .append("\"classTypeNm\":\"")       .append(classTypeNm)       .append("\"")
            .append("}");
        return sb.toString();
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Seven strings are written in field order. DayList(Parcel) reads them back in the same
        // sequence, and a mismatch would shift every later field.
        dest.writeString(dayOfweek);
        dest.writeString(startTime);
        dest.writeString(endTime);
        dest.writeString(roomNm);
        dest.writeString(buildingNm);
        dest.writeString(classType);
        dest.writeString(classTypeNm);
    }
    public static final Parcelable.Creator<DayList> CREATOR = new Parcelable.Creator<DayList>() {
        public DayList createFromParcel(Parcel in) {
            return new DayList(in);
        }
        public DayList[] newArray(int size) {
            return new DayList[size];
        }
    };
    
    public DayList(Parcel in) {
        dayOfweek    = in.readString();
        startTime    = in.readString();
        endTime      = in.readString();
        roomNm       = in.readString();
        buildingNm   = in.readString();
        classType    = in.readString();
        classTypeNm  = in.readString();
    }           
}
