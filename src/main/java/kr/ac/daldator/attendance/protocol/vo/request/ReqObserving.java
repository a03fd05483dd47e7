/*
 * Carries ten string fields as one request, all defaulting to empty strings. toString renders them
 * as flat JSON-like text. The Parcel methods copy them in declaration order after the ReqMsg part.
 */
package kr.ac.daldator.attendance.protocol.vo.request;

import android.os.Parcel;
import android.os.Parcelable;

import kr.ac.daldator.attendance.protocol.vo.ReqMsg;

public class ReqObserving extends ReqMsg {
    /**
     * The empty defaults make a fresh request print "" rather than "null". A field set to null
     * still parcels and reads back as null.
     */
    public String bleUuid = "";
    public String bleMajor = "";
    public String bleMinor = "";
    public String bleMacAddress = "";
    public String bleTxPower = "";
    public String bleRssi = "";
    public String bleSignalPeriod = "";
    public String bleWorkStartTime = "";
    public String bleWorkEndTime = "";
    public String bleBattery = "";


    public ReqObserving() {
        // Passes ReqMsg the fixed strings "1" and "U002".
        super("1", "U002");
    }

    @Override
    public String toString() {
        // Every value is quoted, including numeric readings; for example, bleRssi set to "-70"
        // prints as "bleRssi":"-70".
        return "{" +
                "\"bleUuid\":\"" + bleUuid + "\"" +
                ", \"bleMajor\":\"" + bleMajor + "\"" +
                ", \"bleMinor\":\"" + bleMinor + "\"" +
                ", \"bleMacAddress\":\"" + bleMacAddress + "\"" +
                ", \"bleTxPower\":\"" + bleTxPower + "\"" +
                ", \"bleRssi\":\"" + bleRssi + "\"" +
                ", \"bleSignalPeriod\":\"" + bleSignalPeriod + "\"" +
                ", \"bleWorkStartTime\":\"" + bleWorkStartTime + "\"" +
                ", \"bleWorkEndTime\":\"" + bleWorkEndTime + "\"" +
                ", \"bleBattery\":\"" + bleBattery + "\"" +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The ReqMsg part is written first; the ten fields follow in the exact order the Parcel
        // constructor reads them.
        super.writeToParcel(dest, flags);
        dest.writeString(this.bleUuid);
        dest.writeString(this.bleMajor);
        dest.writeString(this.bleMinor);
        dest.writeString(this.bleMacAddress);
        dest.writeString(this.bleTxPower);
        dest.writeString(this.bleRssi);
        dest.writeString(this.bleSignalPeriod);
        dest.writeString(this.bleWorkStartTime);
        dest.writeString(this.bleWorkEndTime);
        dest.writeString(this.bleBattery);
    }

    public ReqObserving(Parcel in) {
        // Reads the ReqMsg part first through super(in), then the ten strings in write order.
        // These reads replace the empty defaults.
        super(in);
        this.bleUuid = in.readString();
        this.bleMajor = in.readString();
        this.bleMinor = in.readString();
        this.bleMacAddress = in.readString();
        this.bleTxPower = in.readString();
        this.bleRssi = in.readString();
        this.bleSignalPeriod = in.readString();
        this.bleWorkStartTime = in.readString();
        this.bleWorkEndTime = in.readString();
        this.bleBattery = in.readString();
    }

    public static final Parcelable.Creator<ReqObserving> CREATOR = new Parcelable.Creator<ReqObserving>() {
        @Override
        public ReqObserving createFromParcel(Parcel source) {
            return new ReqObserving(source);
        }

        @Override
        public ReqObserving[] newArray(int size) {
            return new ReqObserving[size];
        }
    };
}
