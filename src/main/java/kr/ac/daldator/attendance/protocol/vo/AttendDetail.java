/*
 * Pairs a period with its status as two strings, parcelled in field order and printed as a
 * JSON-like object for logs. Its only declared constructor reads from a Parcel.
 */
package kr.ac.daldator.attendance.protocol.vo;

import android.os.Parcel;
import android.os.Parcelable;

public class AttendDetail implements Parcelable  {

    public String period        ;
    public String periodStatus  ;
    
    @Override
    public int describeContents() { return 0; } 
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Values are appended raw inside quotes, so period "3" with a null status prints
        // {"period":"3", "periodStatus":"null"}.
        sb.append("{")
            .append("\"period\":\"")        .append(period)        .append("\", ")
            .append("\"periodStatus\":\"")  .append(periodStatus)  .append("\"")
            .append("}");
        return sb.toString();
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match AttendDetail(Parcel): period, then periodStatus.
        dest.writeString(period);
        dest.writeString(periodStatus);
    }
    public static final Parcelable.Creator<AttendDetail> CREATOR = new Parcelable.Creator<AttendDetail>() {
        public AttendDetail createFromParcel(Parcel in) {
            return new AttendDetail(in);
        }
        public AttendDetail[] newArray(int size) {
            return new AttendDetail[size];
        }
    };
    
    public AttendDetail(Parcel in) {
        period            = in.readString();
        periodStatus      = in.readString();
    }   
        
}
