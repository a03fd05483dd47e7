/*
 * Holds the push-settings response: a push flag, an app version and URL, and a list of AuthType
 * entries that each wrap one string. The Parcel constructor reads the ResMsg part through
 * super(in), then the three strings, then the list. writeToParcel writes the three strings and the
 * list in that same order. The outer class passes AuthType.CREATOR to readTypedList to rebuild
 * each entry.
 */
package kr.ac.daldator.attendance.protocol.vo.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import kr.ac.daldator.attendance.protocol.vo.ResMsg;

public class ResPushSettings extends ResMsg {
    public ResPushSettings() {
        super();
    }

    /**
     * The list starts empty rather than null, and field initialisers run before the rest of the
     * constructor body, so readTypedList in the Parcel constructor has a list to fill.
     */
    public ArrayList<AuthType>authList = new ArrayList<AuthType>();
    public String pushYN;
    public String appVer;
    public String appUrl;

    public ResPushSettings(Parcel in) {
        super(in);
        pushYN = in.readString();
        appVer = in.readString();
        appUrl = in.readString();
        in.readTypedList(authList, AuthType.CREATOR);
    }

    public static final Creator<ResPushSettings> CREATOR = new Creator<ResPushSettings>() {
        @Override
        public ResPushSettings createFromParcel(Parcel in) {
            return new ResPushSettings(in);
        }

        @Override
        public ResPushSettings[] newArray(int size) {
            return new ResPushSettings[size];
        }
    };

    @Override
    public String toString() {
        return "{" +
                "\"pushYN\":\"" + pushYN + "\", " +
                "\"appVer\":\"" + appVer + "\", " +
                "\"appUrl\":\"" + appUrl + "\", " +
                "\"authList\":" + authList +
                "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pushYN);
        dest.writeString(appVer);
        dest.writeString(appUrl);
        // The list is written last, after the three strings, because the Parcel constructor reads
        // it last. Moving it would shift every value read after it.
        dest.writeTypedList(authList);
    }

    // Auth type
    public static class AuthType implements Parcelable {
        public String authType;

        /**
         * This is the only constructor of AuthType, so entries come only from a Parcel, as
         * readTypedList above does through CREATOR.
         */
        public AuthType(Parcel in) {
            authType = in.readString();
        }

        @Override
        public String toString() {
            return "{\"authType\":\"" + authType + "\"}";
        }

        public static final Creator<AuthType> CREATOR = new Creator<AuthType>() {
            @Override
            public AuthType createFromParcel(Parcel in) {
                return new AuthType(in);
            }

            @Override
            public AuthType[] newArray(int size) {
                return new AuthType[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(authType);
        }
    }
}
