/*
 * Holds the eleven string fields of a request header: trVer and trId, device type, version, MAC
 * and UUID, app version, ssoToken, loginId, deviceLocale and authType. The object is built empty
 * and filled through its public fields. It can then be packed into a Parcel and rebuilt through
 * CREATOR, or turned into JSON-style text by toString.
 */
package kr.ac.daldator.attendance.protocol.vo;

import android.os.Parcel;
import android.os.Parcelable;

public class ReqMsgHeader implements Parcelable, IMsgData {
    public String trVer;
    public String trId;

    public String deviceType;
    public String deviceVer;
    public String appVer;
    public String deviceMac;
    public String deviceUuid;
    public String ssoToken;
    public String loginId;
    public String deviceLocale;
    public String authType;



    /**
     * Leaves every field null. Callers set the public fields they need, and any field left unset
     * travels through the Parcel as null.
     */
    public ReqMsgHeader() {}

    @Override
    public String toString() {
        // Lists all eleven fields in declaration order, each one in quotes, so an unset field
        // shows as the word null between quotes.
        return "{ \"trVer\":\"" + trVer + "\", " +
                "\"trId\":\"" + trId + "\", " +
                "\"deviceType\":\"" + deviceType + "\", " +
                "\"deviceVer\":\"" + deviceVer + "\", " +
                "\"appVer\":\"" + appVer + "\", " +
                "\"deviceMac\":\"" + deviceMac + "\", " +
                "\"deviceUuid\":\"" + deviceUuid + "\", " +
                "\"ssoToken\":\"" + ssoToken + "\", " +
                "\"loginId\":\"" + loginId + "\", " +
                "\"deviceLocale\":\"" + deviceLocale + "\", " +
                "\"authType\":\"" + authType + "\"}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fixes the Parcel layout: the Parcel constructor below reads the same eleven strings in the
     * same order. Any field added to one side must be added to the other at the same position, or
     * every later field shifts.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.trVer);
        dest.writeString(this.trId);
        dest.writeString(this.deviceType);
        dest.writeString(this.deviceVer);
        dest.writeString(this.appVer);
        dest.writeString(this.deviceMac);
        dest.writeString(this.deviceUuid);
        dest.writeString(this.ssoToken);
        dest.writeString(this.loginId);
        dest.writeString(this.deviceLocale);
        dest.writeString(this.authType);
    }

    /**
     * Mirrors writeToParcel field for field, from trVer to authType.
     */
    public ReqMsgHeader(Parcel in) {
        this.trVer = in.readString();
        this.trId = in.readString();
        this.deviceType = in.readString();
        this.deviceVer = in.readString();
        this.appVer = in.readString();
        this.deviceMac = in.readString();
        this.deviceUuid = in.readString();
        this.ssoToken = in.readString();
        this.loginId = in.readString();
        this.deviceLocale = in.readString();
        this.authType = in.readString();
    }

    /**
     * Lets Android rebuild a header from a Parcel through the Parcel constructor and create arrays
     * of headers.
     */
    public static final Parcelable.Creator<ReqMsgHeader> CREATOR = new Parcelable.Creator<ReqMsgHeader>() {
        @Override
        public ReqMsgHeader createFromParcel(Parcel source) {
            return new ReqMsgHeader(source);
        }

        @Override
        public ReqMsgHeader[] newArray(int size) {
            return new ReqMsgHeader[size];
        }
    };
}
