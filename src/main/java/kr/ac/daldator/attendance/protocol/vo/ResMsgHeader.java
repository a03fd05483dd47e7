/*
 * Holds the six string fields of a response header, trVer, trId, sysTime, ssoToken, resCd and
 * resMsg. It moves them through an Android Parcel and prints them as JSON-style text.
 */
package kr.ac.daldator.attendance.protocol.vo;

import android.os.Parcel;
import android.os.Parcelable;

public class ResMsgHeader implements Parcelable, IMsgData {
    public String trVer;
    public String trId;
    public String sysTime;
    public String ssoToken;
    public String resCd;
    public String resMsg;


    /**
     * Builds an empty header with all six fields null, to be filled in through the public fields.
     */
    public ResMsgHeader() {}


    @Override
    public String toString() {
        return "{ \"trVer\":\"" + trVer + "\", " +
                "\"trId\":\"" + trId + "\", " +
                "\"sysTime\":\"" + sysTime + "\", " +
                "\"ssoToken\":\"" + ssoToken + "\", " +
                "\"resCd\":\"" + resCd + "\", " +
                "\"resMsg\":\"" + resMsg + "\"}";
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the six strings in declaration order. The Parcel constructor reads them back in that
     * same order, so a field moved or added here must change there too.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.trVer);
        dest.writeString(this.trId);
        dest.writeString(this.sysTime);
        dest.writeString(this.ssoToken);
        dest.writeString(this.resCd);
        dest.writeString(this.resMsg);
    }

    public ResMsgHeader(Parcel in) {
        this.trVer = in.readString();
        this.trId = in.readString();
        this.sysTime = in.readString();
        this.ssoToken = in.readString();
        this.resCd = in.readString();
        this.resMsg = in.readString();
    }

    /**
     * Lets Android rebuild a header from a Parcel through the Parcel constructor and create arrays
     * of headers.
     */
    public static final Parcelable.Creator<ResMsgHeader> CREATOR = new Parcelable.Creator<ResMsgHeader>() {
        @Override
        public ResMsgHeader createFromParcel(Parcel source) {
            return new ResMsgHeader(source);
        }

        @Override
        public ResMsgHeader[] newArray(int size) {
            return new ResMsgHeader[size];
        }
    };
}
