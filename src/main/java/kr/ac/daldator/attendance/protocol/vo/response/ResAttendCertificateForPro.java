/*
 * Carries the professor-side attendance response, which is a list of today's lectures, each
 * holding its own period list and professor list, and moves it into and out of an Android Parcel.
 * The outer Parcel constructor passes the parcel to ResMsg first. It then reads the lecture list
 * through LectureTodayList.CREATOR, and each lecture reads its strings and then its two nested
 * lists through PeriodList.CREATOR and ProfList.CREATOR. Parcel reads are positional, so each
 * writeToParcel and its matching Parcel constructor must keep the same field order, or every later
 * value lands in the wrong field.
 */
package kr.ac.daldator.attendance.protocol.vo.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import kr.ac.daldator.attendance.protocol.vo.PeriodList;
import kr.ac.daldator.attendance.protocol.vo.ResMsg;

/**
 * 교수 출석인증 응답
 */
public class ResAttendCertificateForPro extends ResMsg {
	/**
	 * Never null after either constructor: it starts empty and readTypedList fills it in place.
	 */
	public ArrayList<LectureTodayList> lectureTodayList;

	public ResAttendCertificateForPro() {
		lectureTodayList = new ArrayList<LectureTodayList>();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		// ArrayList.toString prints each lecture through LectureTodayList.toString inside
		// brackets, so one lecture gives "lectureTodayList":"[{...}]".
		sb.append("\"lectureTodayList\":\"").append(lectureTodayList).append("\"");
		sb.append("}");
		// The runtime class's simple name goes before the braces, so a subclass would print its
		// own name.
		return getClass().getSimpleName() + sb.toString();
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override public void writeToParcel(Parcel out, int flags){
		// writeTypedList writes the element count and then each lecture's own writeToParcel
		// output, and the Parcel constructor reads that back with LectureTodayList.CREATOR.
		out.writeTypedList(lectureTodayList);
	}
	
	public static final Parcelable.Creator<ResAttendCertificateForPro> CREATOR 
		= new Parcelable.Creator<ResAttendCertificateForPro>() {
		public ResAttendCertificateForPro createFromParcel(Parcel in) {
			return new ResAttendCertificateForPro(in);
		}
		public ResAttendCertificateForPro[] newArray(int size) {
			return new ResAttendCertificateForPro[size];
		}
	};
	public ResAttendCertificateForPro(Parcel in){
		super(in);
		// readTypedList fills an existing list, so the list must be created before the call.
		lectureTodayList = new ArrayList<LectureTodayList>();
		in.readTypedList(lectureTodayList, LectureTodayList.CREATOR);
	}
	/* 강의목록 */
	public static class LectureTodayList implements Parcelable {
		public String lectureId;
		public String subjectNm;
		public String roomNm;
		public String subjectStatus;
		public String week;
		public String dayOfweek;
		/**
		 * These lists are set up at declaration, so they already exist when the Parcel constructor
		 * body calls readTypedList on them.
		 */
		public ArrayList<PeriodList> periodList = new ArrayList<PeriodList>();
		public ArrayList<ProfList> profList = new ArrayList<ProfList>();
		
		/**
		 * This is the only constructor. It reads the six strings and then the period and professor
		 * lists, in the exact order writeToParcel writes them.
		 */
		public LectureTodayList(Parcel in) {
			lectureId = in.readString();
			subjectNm = in.readString();
			roomNm = in.readString();
			subjectStatus = in.readString();
			week = in.readString();
			dayOfweek = in.readString();

			in.readTypedList(periodList, PeriodList.CREATOR);
			in.readTypedList(profList, ProfList.CREATOR);
		}
		
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("{");
			sb.append("\"lectureId\":\"").append(lectureId).append("\", ");
			sb.append("\"subjectNm\":\"").append(subjectNm).append("\", ");
			sb.append("\"roomNm\":\"").append(roomNm).append("\", ");
			sb.append("\"subjectStatus\":\"").append(subjectStatus).append("\", ");
			sb.append("\"week\":\"").append(week).append("\", ");
			sb.append("\"dayOfweek\":\"").append(dayOfweek).append("\", ");
			sb.append("\"subjectNm\":\"").append(subjectNm).append("\", ");
			// ArrayList.toString already adds brackets, so an empty periodList prints as [[]].
			sb.append("\"periodList\":[").append(periodList).append("]");
			sb.append("}");
			return sb.toString();
		}
		@Override
		public int describeContents() {
			return 0;
		}
		@Override
		public void writeToParcel(Parcel out, int flags) {
			out.writeString(lectureId);
			out.writeString(subjectNm);
			out.writeString(roomNm);
			out.writeString(subjectStatus);
			out.writeString(week);
			out.writeString(dayOfweek);
			out.writeTypedList(periodList);
			out.writeTypedList(profList);
		}
		
		public static final Parcelable.Creator<LectureTodayList> CREATOR 
		= new Parcelable.Creator<LectureTodayList>() {
			public LectureTodayList createFromParcel(Parcel in) {
				return new LectureTodayList(in);
			}
			public LectureTodayList[] newArray(int size) {
				return new LectureTodayList[size];
			}
		};
	}
	/* 교수 이름 */
	public static class ProfList implements Parcelable {
		public String profId;
		public String profNm;
		
		/**
		 * Reads profId and then profNm, matching the order in writeToParcel.
		 */
		public ProfList(Parcel in) {
			profId = in.readString();
			profNm = in.readString();
		}
		
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("{");
			sb.append("\"period\":\"").append(profId).append("\", ");
			sb.append("\"endTime\":\"").append(profNm).append("\"");
			sb.append("}");
			return sb.toString();
		}
		@Override
		public int describeContents() {
			return 0;
		}
		@Override
		public void writeToParcel(Parcel out, int flags) {
			out.writeString(profId);
			out.writeString(profNm);
		}
		
		public static final Parcelable.Creator<ProfList> CREATOR 
		= new Parcelable.Creator<ProfList>() {
			public ProfList createFromParcel(Parcel in) {
				return new ProfList(in);
			}
			public ProfList[] newArray(int size) {
				return new ProfList[size];
			}
		};
	}
	
	
	
}
