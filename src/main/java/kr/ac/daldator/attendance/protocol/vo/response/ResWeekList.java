/*
 * Carries a week-list response as a list of TermList entries, each holding six string fields and
 * its PeriodList entries, and moves it through an Android Parcel. Parcel order matters here.
 * TermList writes and reads its six strings and then its period list in one fixed order.
 * ResWeekList's Parcel constructor reads the ResMsg part with super(in) before it reads the term
 * list.
 */
package kr.ac.daldator.attendance.protocol.vo.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import kr.ac.daldator.attendance.protocol.vo.PeriodList;
import kr.ac.daldator.attendance.protocol.vo.ResMsg;

public class ResWeekList extends ResMsg {
    /**
     * Starts empty from either constructor, so it is non-null unless a caller reassigns it.
     */
    public ArrayList<TermList> termList;

    public ResWeekList() {
        termList = new ArrayList<>();
    }

    /**
     * ArrayList.toString puts square brackets around the toString of each TermList, so the result
     * looks like {"termList":[{...}, {...}]}.
     */
    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append("{");
        buf.append("\"termList\":").append(this.termList);
        buf.append("}");
        return buf.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes only the term list, as a typed list that starts with its length and then has each
        // entry written through TermList.writeToParcel.
        dest.writeTypedList(this.termList);
    }

    public ResWeekList(Parcel in) {
        super(in);
        this.termList = new ArrayList<>();
        // The list is created before readTypedList because that call fills the list it is given
        // rather than returning a new one.
        in.readTypedList(this.termList, TermList.CREATOR);
    }

    public static final Parcelable.Creator<ResWeekList> CREATOR = new Parcelable.Creator<ResWeekList>() {
        @Override
        public ResWeekList createFromParcel(Parcel source) {
            return new ResWeekList(source);
        }

        @Override
        public ResWeekList[] newArray(int size) {
            return new ResWeekList[size];
        }
    };

    public static class TermList implements Parcelable {
        public String yearTerm;
        public String day;
        public String currentWeek;
        public String cancelSeq;
        public String lectureStatus;
        public String classSort;
        public ArrayList<PeriodList> periodList = new ArrayList<>();

        @Override
        public String toString() {
            StringBuilder buf = new StringBuilder();
            buf.append("{");
            // Each string value is wrapped in quotes without escaping, so a null field appears as
            // "null" inside quotes.
            buf.append("\"yearTerm\":").append('\"').append(yearTerm).append('\"').append(", ");
            buf.append("\"day\":").append('\"').append(day).append('\"').append(", ");
            buf.append("\"currentWeek\":").append('\"').append(currentWeek).append('\"').append(", ");
            buf.append("\"cancelSeq\":").append('\"').append(cancelSeq).append('\"').append(", ");
            buf.append("\"lectureStatus\":").append('\"').append(lectureStatus).append('\"').append(", ");
            buf.append("\"classSort\":").append('\"').append(classSort).append('\"').append(", ");
            buf.append("\"periodList\":").append(this.periodList.toString());
            buf.append("}");
            return buf.toString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Fields must be written in exactly the order the Parcel constructor reads them, so a
            // new field has to be added at the same position in both.
            dest.writeString(this.yearTerm);
            dest.writeString(this.day);
            dest.writeString(this.currentWeek);
            dest.writeString(this.cancelSeq);
            dest.writeString(this.lectureStatus);
            dest.writeString(this.classSort);
            dest.writeTypedList(this.periodList);
        }

        public TermList(Parcel in) {
            this.yearTerm = in.readString();
            this.day = in.readString();
            this.currentWeek = in.readString();
            this.cancelSeq = in.readString();
            this.lectureStatus = in.readString();
            this.classSort = in.readString();
            // periodList already exists from its field initialiser, so readTypedList can fill it
            // directly.
            in.readTypedList(this.periodList, PeriodList.CREATOR);
        }

        public static final Parcelable.Creator<TermList> CREATOR = new Parcelable.Creator<TermList>() {
            @Override
            public TermList createFromParcel(Parcel source) {
                return new TermList(source);
            }

            @Override
            public TermList[] newArray(int size) {
                return new TermList[size];
            }
        };
    }
}
