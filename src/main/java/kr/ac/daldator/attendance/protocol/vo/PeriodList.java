/*
 * Holds one period entry as three strings, period, startTime and endTime, and lets it pass between
 * Android components in a Parcel or print as JSON-style text.
 */
package kr.ac.daldator.attendance.protocol.vo;

import android.os.Parcel;
import android.os.Parcelable;

public class PeriodList implements Parcelable {
    public String period;
    public String startTime;
    public String endTime;

    /**
     * Reads the three strings in the same order that writeToParcel writes them; reordering either
     * side would mix up the fields when the object is rebuilt.
     */
    public PeriodList(Parcel in) {
        period = in.readString();
        startTime = in.readString();
        endTime = in.readString();
    }


    @Override
    public String toString() {
        // Builds the text by hand with each value placed inside quotes, so a null field prints as
        // the word null between quotes.
        return "{" + "\"period\":\"" + period +  "\", " + "\"startTime\":\"" + startTime +  "\", " + "\"endTime\":\"" + endTime +  "\"" +"}";
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(period);
        dest.writeString(startTime);
        dest.writeString(endTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }


    public static final Creator<PeriodList> CREATOR = new Creator<PeriodList>() {
        @Override
        public PeriodList createFromParcel(Parcel in) {
            return new PeriodList(in);
        }

        @Override
        public PeriodList[] newArray(int size) {
            return new PeriodList[size];
        }
    };
}
