/*
 * Carries the device type, device id and two BLE values for a device-registration update. The
 * no-argument constructor passes "1" and "R012" to the ReqMsg base constructor. writeToParcel and
 * the Parcel constructor move the base fields and then four strings in the same order. toString
 * shows only two of the four strings.
 */
package kr.ac.daldator.attendance.protocol.vo.request;

import android.os.Parcel;
import android.os.Parcelable;

import kr.ac.daldator.attendance.protocol.vo.ReqMsg;

/**
 * R012 기기 등록 정보 업데이트 요청 (deviceId, deviceType)
 * */
public class ReqDeviceInfo extends ReqMsg {

    public String deviceType;   //기기기종
    public String deviceId;     //기기ID
    /**
     * bleMajor and bleMinor travel through the parcel but are left out of toString.
     */
    public String bleMajor;
    public String bleMinor;

    public ReqDeviceInfo() {
        super("1", "R012");
    }

    @Override
    public String toString() {
        // Prints only deviceType and deviceId. For example, "t1" and "d1" give {"deviceType":"t1",
        // "deviceId":"d1"}.
        return "{"
                            + "\"deviceType\":\"" + deviceType + "\""
                            + ", \"deviceId\":\"" + deviceId + "\""
                + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order after the base fields: deviceType, deviceId, bleMajor, bleMinor, matching the
        // reads in the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(deviceType);
        dest.writeString(deviceId);
        dest.writeString(bleMajor);
        dest.writeString(bleMinor);
    }

    public ReqDeviceInfo(Parcel in) {
        super(in);
        this.deviceType = in.readString();
        this.deviceId = in.readString();
        this.bleMajor = in.readString();
        this.bleMinor = in.readString();
    }

    public static final Parcelable.Creator<ReqDeviceInfo> CREATOR = new Parcelable.Creator<ReqDeviceInfo>() {

        @Override
        public ReqDeviceInfo createFromParcel(Parcel source) {
            return new ReqDeviceInfo(source);
        }

        @Override
        public ReqDeviceInfo[] newArray(int size) {
            return new ReqDeviceInfo[size];
        }
    };

}
