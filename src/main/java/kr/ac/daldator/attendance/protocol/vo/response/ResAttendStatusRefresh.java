/*
 * Represents the full attendance-status response. It has seventeen string fields covering the day,
 * the current lecture, attendance, verification and campus details, plus today's lecture list and
 * a list of auth numbers. Each constructor creates both lists empty, and the Parcel constructor
 * fills them in place with readTypedList, using LectureList.CREATOR and AuthNumList.CREATOR.
 * Serialization is positional: the seventeen strings come first, then todayLectureList, then
 * authNumList, exactly as writeToParcel emits them, and all of it follows ResMsg's turn with the
 * parcel.
 */
package kr.ac.daldator.attendance.protocol.vo.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import kr.ac.daldator.attendance.protocol.vo.LectureList;
import kr.ac.daldator.attendance.protocol.vo.ResMsg;

/*
 * [Response Model]
 * 출석 전체 정보 조회 Response
 * **/
public class ResAttendStatusRefresh extends ResMsg {
	public String day;
	public String lectureId;
	public String term;
	public String inCollegeStatus;
	public String attendStatus;
	public String attendTime;
	public String bleAttendYN;
	public String cntAttend;
	public String cntLate;
	public String cntAbsence;
	public String cntUnknown;
	public String cntEarly;
	public String verifyYN;
	public String verifyTime;
	public String campusNm;
	public String profNm;
	public String classSort;

	/**
	 * Neither list is null after either constructor; both stay empty until they are filled.
	 */
	public ArrayList<LectureList> todayLectureList;
	public ArrayList<AuthNumList> authNumList;

	/**
	 * The lists start empty rather than null, so toString prints [] and writeToParcel writes a
	 * count of zero for each.
	 */
	public ResAttendStatusRefresh() {
		todayLectureList = new ArrayList<LectureList>();
		authNumList = new ArrayList<AuthNumList>();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append("\"day\":\"").append(day).append(", ");
		sb.append("\"lectureId\":\"").append(lectureId).append(", ");
		sb.append("\"term\":\"").append(term).append(", ");
		sb.append("\"inCollegeStatus\":\"").append(inCollegeStatus).append("\", ");
		sb.append("\"attendStatus\":\"").append(attendStatus).append("\", ");
		sb.append("\"attendTime\":\"").append(attendTime).append("\", ");
		sb.append("\"bleAttendYN\":\"").append(bleAttendYN).append("\", ");
		sb.append("\"cntAttend\":\"").append(cntAttend).append("\", ");
		sb.append("\"cntLate\":\"").append(cntLate).append("\", ");
		sb.append("\"cntAbsence\":\"").append(cntAbsence).append("\", ");
		sb.append("\"cntUnknown\":\"").append(cntUnknown).append("\", ");
		sb.append("\"cntEarly\":\"").append(cntEarly).append("\", ");
		sb.append("\"verifyYN\":\"").append(verifyYN).append("\", ");
		sb.append("\"verifyTime\":\"").append(verifyTime).append("\", ");
		sb.append("\"campusNm\":\"").append(campusNm).append("\", ");
		sb.append("\"profNm\":\"").append(profNm).append("\", ");
		sb.append("\"classSort\":\"").append(classSort).append("\", ");
		sb.append("\"todayLectureList\":\"").append(todayLectureList).append("\", ");
		// This list is appended without surrounding quotes, and each entry is printed by
		// AuthNumList.toString, giving "authNumList":[{...}].
		sb.append("\"authNumList\":").append(authNumList);
		sb.append("}");
		return sb.toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(day);
		out.writeString(lectureId);
		out.writeString(term);
		out.writeString(inCollegeStatus);
		out.writeString(attendStatus);
		out.writeString(attendTime);
		out.writeString(bleAttendYN);
		out.writeString(cntAttend);
		out.writeString(cntLate);
		out.writeString(cntAbsence);
		out.writeString(cntUnknown);
		out.writeString(cntEarly);
		out.writeString(verifyYN);
		out.writeString(verifyTime);
		out.writeString(campusNm);
		out.writeString(profNm);
		out.writeString(classSort);
		// The two lists follow all seventeen strings. writeTypedList writes a count and then each
		// element's own writeToParcel output, and todayLectureList must come before authNumList to
		// match the reader.
		out.writeTypedList(todayLectureList);
		out.writeTypedList(authNumList);
	}

	public static final Parcelable.Creator<ResAttendStatusRefresh> CREATOR = new Parcelable.Creator<ResAttendStatusRefresh>() {
		public ResAttendStatusRefresh createFromParcel(Parcel in) {
			return new ResAttendStatusRefresh(in);
		}

		public ResAttendStatusRefresh[] newArray(int size) {
			return new ResAttendStatusRefresh[size];
		}
	};

	public ResAttendStatusRefresh(Parcel in) {
		super(in);
		day = in.readString();
		lectureId = in.readString();
		term = in.readString();
		inCollegeStatus = in.readString();
		attendStatus = in.readString();
		attendTime = in.readString();
		bleAttendYN = in.readString();
		cntAttend = in.readString();
		cntLate = in.readString();
		cntAbsence = in.readString();
		cntUnknown = in.readString();
		cntEarly = in.readString();
		verifyYN = in.readString();
		verifyTime = in.readString();
		campusNm = in.readString();
		profNm = in.readString();
		classSort = in.readString();

		// Both lists are created just before readTypedList, which fills an existing list. The two
		// reads must stay in the same order as the two writes.
		todayLectureList = new ArrayList<LectureList>();
		authNumList = new ArrayList<AuthNumList>();
		in.readTypedList(todayLectureList, LectureList.CREATOR);
		in.readTypedList(authNumList, AuthNumList.CREATOR);
	}

	/* Class for AUTH_NUM */
	public static class AuthNumList implements Parcelable {
		/**
		 * The only field, so each entry carries exactly one string through the parcel.
		 */
		public String authNum;

		/**
		 * Leaves authNum null, and writeString accepts null.
		 */
		public AuthNumList() {
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("{");
			sb.append("\"domainNm\":\"").append(authNum).append("\"");
			sb.append("}");
			return sb.toString();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			out.writeString(authNum);
		}

		public static final Parcelable.Creator<AuthNumList> CREATOR = new Parcelable.Creator<AuthNumList>() {
			public AuthNumList createFromParcel(Parcel in) {
				return new AuthNumList(in);
			}

			public AuthNumList[] newArray(int size) {
				return new AuthNumList[size];
			}
		};

		/**
		 * Reads back the single string that writeToParcel writes.
		 */
		public AuthNumList(Parcel in) {
			authNum = in.readString();
		}
	}

}
