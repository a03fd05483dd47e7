/*
 * Holds one professor entry as three strings, profId, profNm and phoneNum, and carries it through
 * an Android Parcel or prints it as JSON-style text.
 */
package kr.ac.daldator.attendance.protocol.vo;

import android.os.Parcel;
import android.os.Parcelable;

public class ProfList implements Parcelable {
    public String profId;
    public String profNm;
    public String phoneNum;

    /**
     * Field order here must match writeToParcel: profId, then profNm, then phoneNum.
     */
    public ProfList(Parcel in) {
        profId = in.readString();
        profNm = in.readString();
        phoneNum = in.readString();
    }


    @Override
    public String toString() {
        // Each value is placed inside quotes as it stands, so an unset field shows as the word
        // null between quotes.
        return "{" + "\"profId\":\"" + profId +  "\", " + "\"profNm\":\"" + profNm +  "\", " +
                "\"phoneNum\":\"" + phoneNum + "\"" +"}";
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(profId);
        dest.writeString(profNm);
        dest.writeString(phoneNum);
    }

    @Override
    public int describeContents() {
        return 0;
    }


    public static final Creator<ProfList> CREATOR = new Creator<ProfList>() {
        @Override
        public ProfList createFromParcel(Parcel in) {
            return new ProfList(in);
        }

        @Override
        public ProfList[] newArray(int size) {
            return new ProfList[size];
        }
    };

}
