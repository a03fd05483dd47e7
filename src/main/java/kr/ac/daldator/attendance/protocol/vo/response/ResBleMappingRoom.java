/*
 * Holds a room-check response made of two flag strings. It moves them through an Android Parcel,
 * writing existYN and then attendStatusYN, and reading them back in the same order after ResMsg
 * has been given the parcel.
 */
package kr.ac.daldator.attendance.protocol.vo.response;

import android.os.Parcel;
import android.os.Parcelable;

import kr.ac.daldator.attendance.protocol.vo.ResMsg;

/*
 * Ble 강의실 인증
 * */
public class ResBleMappingRoom extends ResMsg {
	public String existYN; 	//존재여부
	public String attendStatusYN;//출석여부
	
	public ResBleMappingRoom() {}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append("\"existYN\":\"").append(existYN).append("\"");
		// The leading comma separates the second entry, so the values a and b print as
		// {"existYN":"a","attendStatusYN":"b"}.
		sb.append(",\"attendStatusYN\":\"").append(attendStatusYN).append("\"");
		sb.append("}");
		return sb.toString();
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override public void writeToParcel(Parcel out, int flags){
		out.writeString(existYN);
		out.writeString(attendStatusYN);
	}
	
	public static final Parcelable.Creator<ResBleMappingRoom> CREATOR 
		= new Parcelable.Creator<ResBleMappingRoom>() {
		public ResBleMappingRoom createFromParcel(Parcel in) {
			return new ResBleMappingRoom(in);
		}
		public ResBleMappingRoom[] newArray(int size) {
			return new ResBleMappingRoom[size];
		}
	};
	public ResBleMappingRoom(Parcel in){
		// ResMsg's constructor gets the parcel before the two flags are read, so the order here
		// must mirror writeToParcel.
		super(in);
		existYN = in.readString();
		attendStatusYN = in.readString();
	}
}
