/*
 * Holds one BLE beacon entry as ten strings, printed as a JSON-like object and carried through
 * Parcels. Every field starts as an empty string, and the public no-arg constructor keeps those
 * defaults. BleList(Parcel) overwrites all ten in the order writeToParcel wrote them.
 */
package kr.ac.daldator.attendance.protocol.vo;

import android.os.Parcel;
import android.os.Parcelable;

public class BleList implements Parcelable {

    /**
     * Because of these defaults, a new BleList prints "bleUuid":"" rather than "null". Reading
     * from a Parcel can still put null back into any field that was null when it was written.
     */
    public String bleUuid           = "";
    public String bleMajor          = "";
    public String bleMinor          = "";
    public String bleMacAddress     = "";
    public String bleTxPower        = "";
    public String bleRssi           = "";
    public String bleSignalPeriod   = "";
    public String bleWorkStartTime  = "";
    public String bleWorkEndTime    = "";
    public String bleBattery        = "";
    
    @Override
    public int describeContents() { return 0; } 
    
    public BleList(){}
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Even numeric-looking values such as bleRssi are quoted, since all fields are strings;
        // nothing is parsed or range-checked here.
        sb.append("{")
            .append("\"bleUuid\":\"")           .append(bleUuid)           .append("\", ")
            .append("\"bleMajor\":\"")          .append(bleMajor)          .append("\", ")
            .append("\"bleMinor\":\"")          .append(bleMinor)          .append("\", ")
            .append("\"bleMacAddress\":\"")     .append(bleMacAddress)     .append("\", ")
            .append("\"bleTxPower\":\"")        .append(bleTxPower)        .append("\", ")
            .append("\"bleRssi\":\"")           .append(bleRssi)           .append("\", ")
            .append("\"bleSignalPeriod\":\"")   .append(bleSignalPeriod)   .append("\", ")
            .append("\"bleWorkStartTime\":\"")  .append(bleWorkStartTime)  .append("\", ")
            .append("\"bleWorkEndTime\":\"")    .append(bleWorkEndTime)    .append("\", ")
            .append("\"bleBattery\":\"")        .append(bleBattery)        .append("\"")
            .append("}");
        return sb.toString();
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // These ten writes form the parcel layout. BleList(Parcel) must read them in exactly this
        // order, so a new field has to be added at the same position in both methods.
        dest.writeString(bleUuid);
        dest.writeString(bleMajor);
        dest.writeString(bleMinor);
        dest.writeString(bleMacAddress);
        dest.writeString(bleTxPower);
        dest.writeString(bleRssi);
        dest.writeString(bleSignalPeriod);
        dest.writeString(bleWorkStartTime);
        dest.writeString(bleWorkEndTime);
        dest.writeString(bleBattery);
    }
    public static final Parcelable.Creator<BleList> CREATOR = new Parcelable.Creator<BleList>() {
        public BleList createFromParcel(Parcel in) {
            return new BleList(in);
        }
        public BleList[] newArray(int size) {
            return new BleList[size];
        }
    };
    
    public BleList(Parcel in) {
        bleUuid          = in.readString();
        bleMajor         = in.readString();
        bleMinor         = in.readString();
        bleMacAddress    = in.readString();
        bleTxPower       = in.readString();
        bleRssi          = in.readString();
        bleSignalPeriod  = in.readString();
        bleWorkStartTime = in.readString();
        bleWorkEndTime   = in.readString();
        bleBattery       = in.readString();
    }   
    
}
