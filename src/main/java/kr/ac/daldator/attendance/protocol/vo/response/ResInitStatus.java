/*
 * Holds the start-up master data response. It carries an app version and URL, a BLE scan period, a
 * notice title and message, a push key, a force-update flag, and a list of domain entries with two
 * strings each. The parcel methods carry these as strings followed by the domain list, and each
 * list element goes through DomainList's own writeToParcel and CREATOR. Both constructors create
 * the domain list empty, so it is not null after construction.
 */
package kr.ac.daldator.attendance.protocol.vo.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import kr.ac.daldator.attendance.protocol.vo.ResMsg;

/**
 * 마스터 데이터 응답
 */
public class ResInitStatus extends ResMsg {
	public String appVer;
	public String appUrl;
	public String bleScanPeriod;
	public String noticTitle;
	public String noticeMsg;
	public String pushAuthkey;
	public String isForceUpdate;

	/**
	 * The Parcel constructor fills this list in place with readTypedList, so it must not be null
	 * at that point.
	 */
	public ArrayList<DomainList> domainList;
	
	/**
	 * Starts the list empty, so writeToParcel writes a count of zero and needs no null case.
	 */
	public ResInitStatus() {
		domainList = new ArrayList<DomainList>();
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append("\"appVer\":\"").append(appVer).append("\", ");
		sb.append("\"appUrl\":\"").append(appUrl).append("\", ");
		sb.append("\"bleScanPeriod\":\"").append(bleScanPeriod).append("\", ");
		sb.append("\"noticTitle\":\"").append(noticTitle).append("\", ");
		sb.append("\"noticeMsg\":\"").append(noticeMsg).append("\", ");
		sb.append("\"pushAuthkey\":\"").append(pushAuthkey).append("\"");
		sb.append("}");
		return sb.toString();
	}
	@Override
	public int describeContents() {
		return 0;
	}
	/**
	 * Seven strings, then the domain list. The parcel constructor reads back exactly these, in this
	 * order.
	 */
	@Override public void writeToParcel(Parcel out, int flags){
		out.writeString(appVer);
		out.writeString(appUrl);
		out.writeString(bleScanPeriod);
		out.writeString(noticTitle);
		out.writeString(noticeMsg);
		out.writeString(pushAuthkey);
		out.writeString(isForceUpdate);
		// writeTypedList writes the list size and then each DomainList's own writeToParcel output,
		// which is domainCd and then domainNm.
		out.writeTypedList(domainList);
	}
	
	public static final Parcelable.Creator<ResInitStatus> CREATOR 
	= new Parcelable.Creator<ResInitStatus>() {
		public ResInitStatus createFromParcel(Parcel in) {
			return new ResInitStatus(in);
		}
		public ResInitStatus[] newArray(int size) {
			return new ResInitStatus[size];
		}
	};
	/**
	 * super(in) runs first, then the seven strings and the domain list are read in writeToParcel's
	 * order. The list is created before readTypedList because that call fills an existing list.
	 */
	public ResInitStatus(Parcel in){
		super(in);
		appVer = in.readString();
		appUrl = in.readString();
		bleScanPeriod = in.readString();
		noticTitle = in.readString();
		noticeMsg = in.readString();
		pushAuthkey = in.readString();
		isForceUpdate = in.readString();

		domainList = new ArrayList<DomainList>();
		in.readTypedList(domainList, DomainList.CREATOR);
	}
	
	/* Class for DOMAIN_LIST */
	public static class DomainList implements Parcelable{
		public String domainCd;
		public String domainNm;
		
		/**
		 * This is the only constructor. It reads domainCd and then domainNm, matching the order in
		 * which writeToParcel writes them.
		 */
		public DomainList(Parcel in) {
			domainCd = in.readString();
			domainNm = in.readString();
		}
		
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("{");
			sb.append("\"domainCd\":\"").append(domainCd).append("\", ");
			sb.append("\"domainNm\":\"").append(domainNm).append("\"");
			sb.append("}");
			return sb.toString();
		}
		@Override
		public int describeContents() {
			return 0;
		}
		@Override
		public void writeToParcel(Parcel out, int flags) {
			out.writeString(domainCd);
			out.writeString(domainNm);
		}
		
		public static final Parcelable.Creator<DomainList> CREATOR 
		= new Parcelable.Creator<DomainList>() {
			public DomainList createFromParcel(Parcel in) {
				// readTypedList in ResInitStatus calls this once for each element counted in the
				// parcel.
				return new DomainList(in);
			}
			public DomainList[] newArray(int size) {
				return new DomainList[size];
			}
		};
	}
	
}
