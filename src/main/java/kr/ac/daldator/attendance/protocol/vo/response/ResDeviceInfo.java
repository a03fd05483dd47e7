/*
 * Holds one device's information response as fourteen string fields, covering its type, id,
 * installed campus and place, inspection date, IP, and BLE beacon settings such as major, minor,
 * power, signal period, working hours and battery. toString, writeToParcel and the Parcel
 * constructor all go through the fields in their declared order. The two parcel methods must stay
 * aligned because Parcel reads are positional, so adding a field to only one of them would shift
 * every later value.
 */
package kr.ac.daldator.attendance.protocol.vo.response;

import android.os.Parcel;
import android.os.Parcelable;

import kr.ac.daldator.attendance.protocol.vo.ResMsg;

/*
 * [BLE PI]
 * Device Info Response
 * **/
public class ResDeviceInfo extends ResMsg {
	public String deviceType;		//장비타입
	public String deviceId;		//장비아이디
	public String deviceCampus;	//설치캠퍼스
	public String devciePlace;	//설치장소
	public String deviceDate;		//기기검품일자
	public String deviceIp;		//기기IP
	/**
	 * The beacon values are kept as strings, not numbers, and this class does no range check or
	 * parsing on them.
	 */
	public String bleMajor;		//maj
	public String bleMinor;		//min
	public String bleTxPower;	//txPower
	public String bleRssi;		//rssi
	public String bleSignalPeriod; 	//신호주기
	public String bleWorkStartTime;	//작동시작
	public String bleWorkEndTime;	//작동정지
	public String bleBattery;	//배터리잔량
	/**
	 * Leaves all fields null; a null field prints as null in toString and round-trips through the
	 * parcel as null.
	 */
	public ResDeviceInfo() {}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append("\"deviceType\":\"").append(deviceType).append("\", ");
		sb.append("\"deviceId\":\"").append(deviceId).append("\", ");
		sb.append("\"deviceCampus\":\"").append(deviceCampus).append("\", ");
		sb.append("\"devciePlace\":\"").append(devciePlace).append("\", ");
		sb.append("\"deviceDate\":\"").append(deviceDate).append("\", ");
		sb.append("\"deviceIp\":\"").append(deviceIp).append("\", ");
		sb.append("\"bleMajor\":\"").append(bleMajor).append("\", ");
		sb.append("\"bleMinor\":\"").append(bleMinor).append("\", ");
		sb.append("\"bleTxPower\":\"").append(bleTxPower).append("\", ");
		sb.append("\"bleRssi\":\"").append(bleRssi).append("\", ");
		sb.append("\"bleSignalPeriod\":\"").append(bleSignalPeriod).append("\", ");
		sb.append("\"bleWorkStartTime\":\"").append(bleWorkStartTime).append("\", ");
		sb.append("\"bleWorkEndTime\":\"").append(bleWorkEndTime).append("\", ");
		sb.append("\"bleBattery\":\"").append(bleBattery).append("\"");
		sb.append("}");
		return sb.toString();
	}
	@Override
	public int describeContents() {
		return 0;
	}
	/**
	 * Writes fourteen strings that the Parcel constructor reads back in this same order.
	 */
	@Override public void writeToParcel(Parcel out, int flags){
		out.writeString(deviceType);
		out.writeString(deviceId);
		out.writeString(deviceCampus);
		out.writeString(devciePlace);
		out.writeString(deviceDate);
		out.writeString(deviceIp);
		out.writeString(bleMajor);
		out.writeString(bleMinor);
		out.writeString(bleTxPower);
		out.writeString(bleRssi);
		out.writeString(bleSignalPeriod);
		out.writeString(bleWorkStartTime);
		out.writeString(bleWorkEndTime);
		out.writeString(bleBattery);
	}
	
	public static final Parcelable.Creator<ResDeviceInfo> CREATOR 
		= new Parcelable.Creator<ResDeviceInfo>() {
		public ResDeviceInfo createFromParcel(Parcel in) {
			return new ResDeviceInfo(in);
		}
		public ResDeviceInfo[] newArray(int size) {
			return new ResDeviceInfo[size];
		}
	};
	public ResDeviceInfo(Parcel in){
		// ResMsg's constructor gets the parcel before these fourteen strings are read.
		super(in);
		deviceType = in.readString();
		deviceId = in.readString();
		deviceCampus = in.readString();
		devciePlace = in.readString();
		deviceDate = in.readString();
		deviceIp = in.readString();
		bleMajor = in.readString();
		bleMinor = in.readString();
		bleTxPower = in.readString();
		bleRssi = in.readString();
		bleSignalPeriod = in.readString();
		bleWorkStartTime = in.readString();
		bleWorkEndTime = in.readString();
		bleBattery = in.readString();
	}
}
