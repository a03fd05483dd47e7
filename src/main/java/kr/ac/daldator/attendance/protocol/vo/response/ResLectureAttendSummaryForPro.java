/*
 * Carries a lecture's attendance totals as four strings and moves them through a Parcel.
 * writeToParcel writes the total, normal, fail and break counts in that order. The Parcel
 * constructor reads them back in the same order, after the parent constructor has received the
 * parcel.
 */
package kr.ac.daldator.attendance.protocol.vo.response;

import android.os.Parcel;

import kr.ac.daldator.attendance.protocol.vo.ResMsg;

public class ResLectureAttendSummaryForPro extends ResMsg {
    public String totalAttendee;
    public String cntNormal;
    public String cntFail;
    public String cntBreak;

    /**
     * Prints the counts as quoted text, since they are held as strings rather than numbers.
     */
    @Override
    public String toString() {
        return "{\"totalAttendee\":\"" + totalAttendee + "\", " +
                "\"cntNormal\":\"" + cntNormal + "\", " +
                "\"cntFail\":\"" + cntFail + "\", " +
                "\"cntBreak\":\"" + cntBreak + "\"" +
                "}";
    }


    public ResLectureAttendSummaryForPro() {
    }        // ResLectureAttendSummaryForPro

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(totalAttendee);
        parcel.writeString(cntNormal);
        parcel.writeString(cntFail);
        parcel.writeString(cntBreak);
    }


    /**
     * Each readString must line up with a writeString in writeToParcel; a field added to only one
     * side would misread everything after it.
     */
    public ResLectureAttendSummaryForPro(Parcel in) {
        super(in);
        totalAttendee = in.readString();
        cntNormal = in.readString();
        cntFail = in.readString();
        cntBreak = in.readString();
    }


    public static final Creator<ResLectureAttendSummaryForPro> CREATOR = new Creator<ResLectureAttendSummaryForPro>() {
        @Override
        public ResLectureAttendSummaryForPro createFromParcel(Parcel in) {
            return new ResLectureAttendSummaryForPro(in);
        }

        @Override
        public ResLectureAttendSummaryForPro[] newArray(int size) {
            return new ResLectureAttendSummaryForPro[size];
        }
    };
}
