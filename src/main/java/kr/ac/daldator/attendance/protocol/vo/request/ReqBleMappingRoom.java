/*
 * Holds a user id, a year-term string and a BleList list, sent to look up the classroom code from
 * beacon information. The no-argument constructor passes "1" and "R014" to the ReqMsg base
 * constructor. The Parcel constructor, reached through CREATOR, reads the same sequence that
 * writeToParcel writes.
 */
package kr.ac.daldator.attendance.protocol.vo.request;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import kr.ac.daldator.attendance.protocol.vo.BleList;
import kr.ac.daldator.attendance.protocol.vo.ReqMsg;

/**
 * 위치서비스 통신
 * R014 [공통]강의실 위치값 얻기 (비콘 정보 -> 강의실 코드)
 */

public class ReqBleMappingRoom extends ReqMsg {

    /**
     * Initialized empty so writeTypedList never gets a fresh null list, and readTypedList has a
     * list to fill.
     */
    public ArrayList<BleList> bleList = new ArrayList<>();
    public String userId;
    public String yearTerm;

    public ReqBleMappingRoom() {
        super("1", "R014");
    }

    @Override
    public String toString() {
        // The list is rendered through ArrayList.toString between quote marks, and a null userId
        // or yearTerm prints as the quoted text null.
        return "{"
                + "\"userId\":\"" + userId + "\""
                + ", \"yearTerm\":\"" + yearTerm + "\""
                + ", \"bleList\":\"" + bleList + "\""
                + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel order is userId, yearTerm, bleList, not the declaration order. The Parcel
        // constructor follows the parcel order.
        super.writeToParcel(dest, flags);
        dest.writeString(userId);
        dest.writeString(yearTerm);
        dest.writeTypedList(bleList);
    }

    public ReqBleMappingRoom(Parcel in) {
        super(in);
        this.userId = in.readString();
        this.yearTerm = in.readString();
        // BleList.CREATOR rebuilds each element that writeTypedList wrote without type
        // information.
        in.readTypedList(bleList, BleList.CREATOR);
    }

    public static final Parcelable.Creator<ReqBleMappingRoom> CREATOR = new Parcelable.Creator<ReqBleMappingRoom>() {

        @Override
        public ReqBleMappingRoom createFromParcel(Parcel source) {
            return new ReqBleMappingRoom(source);
        }

        @Override
        public ReqBleMappingRoom[] newArray(int size) {
            return new ReqBleMappingRoom[size];
        }
    };

}
