/*
 * Holds the student-side attendance response as twelve plain string fields, from lecture, room and
 * professor details to attendance counts, and moves them through an Android Parcel. writeToParcel
 * and the Parcel constructor handle the same twelve strings in the same order, after ResMsg has
 * been given the parcel. Because Parcel reads are positional, a mismatch would shift every
 * following value into the wrong field.
 */
package kr.ac.daldator.attendance.protocol.vo.response;

import android.os.Parcel;
import android.os.Parcelable;

import kr.ac.daldator.attendance.protocol.vo.ResMsg;

/**
 * 학생 출석인증 응답
 */
public class ResAttendCertificateForStu extends ResMsg {
	public String lectureId;
	public String lectureNm;
	public String roomNm;
	public String profNm;
	public String attendStatus;
	public String attendTime;
	public String currentPeriod;
	public String totalPeriod;
	/**
	 * The counts are kept as strings and parcelled unchanged; nothing in this class parses them.
	 */
	public String cntAttend;
	public String cntLate;
	public String cntAbsence;
	public String cntEarly;
	
	/**
	 * Leaves every field null. writeString accepts null and readString returns null, so an empty
	 * instance still round-trips.
	 */
	public ResAttendCertificateForStu() {}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append("\"lectureId\":\"").append(lectureId).append("\", ");
		sb.append("\"roomNm\":\"").append(roomNm).append("\", ");
		sb.append("\"profNm\":\"").append(profNm).append("\", ");
		sb.append("\"attendStatus\":\"").append(attendStatus).append("\", ");
		sb.append("\"attendTime\":\"").append(attendTime).append("\", ");
		sb.append("\"currentPeriod\":\"").append(currentPeriod).append("\", ");
		sb.append("\"totalPeriod\":\"").append(totalPeriod).append("\", ");
		sb.append("\"cntAttend\":\"").append(cntAttend).append("\", ");
		sb.append("\"cntLate\":\"").append(cntLate).append("\", ");
		sb.append("\"cntAbsence\":\"").append(cntAbsence).append("\", ");
		sb.append("\"cntEarly\":\"").append(cntEarly).append("\"");
		sb.append("}");
		return sb.toString();
	}
	@Override
	public int describeContents() {
		return 0;
	}
	/**
	 * Writes twelve strings in a fixed order, and the Parcel constructor must read the same
	 * sequence.
	 */
	@Override public void writeToParcel(Parcel out, int flags){
		out.writeString(lectureId);
		out.writeString(lectureNm);
		out.writeString(roomNm);
		out.writeString(profNm);
		out.writeString(attendStatus);
		out.writeString(attendTime);
		out.writeString(currentPeriod);
		out.writeString(totalPeriod);
		out.writeString(cntAttend);
		out.writeString(cntLate);
		out.writeString(cntAbsence);
		out.writeString(cntEarly);
	}
	
	public static final Parcelable.Creator<ResAttendCertificateForStu> CREATOR 
		= new Parcelable.Creator<ResAttendCertificateForStu>() {
		public ResAttendCertificateForStu createFromParcel(Parcel in) {
			return new ResAttendCertificateForStu(in);
		}
		public ResAttendCertificateForStu[] newArray(int size) {
			return new ResAttendCertificateForStu[size];
		}
	};
	public ResAttendCertificateForStu(Parcel in){
		// ResMsg's constructor gets the parcel before this class reads its own twelve strings.
		super(in);
		lectureId = in.readString();
		lectureNm = in.readString();
		roomNm = in.readString();
		profNm = in.readString();
		attendStatus = in.readString();
		attendTime = in.readString();
		currentPeriod = in.readString();
		totalPeriod = in.readString();
		cntAttend = in.readString();
		cntLate = in.readString();
		cntAbsence = in.readString();
		cntEarly = in.readString();
	}
}
