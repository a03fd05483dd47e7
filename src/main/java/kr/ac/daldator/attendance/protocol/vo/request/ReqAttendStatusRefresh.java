/*
 * Holds a user id, a year-term string and a BleList list for a refresh request. The no-argument
 * constructor passes "1" and "R002" to the ReqMsg base constructor. Unlike the typed-list requests
 * in this package, the list is parceled with writeList/readList. The write and read sides must use
 * the same pair.
 */
package kr.ac.daldator.attendance.protocol.vo.request;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import kr.ac.daldator.attendance.protocol.vo.BleList;
import kr.ac.daldator.attendance.protocol.vo.ReqMsg;

/**
 * R002 강의 정보 갱신 요청
 */
public class ReqAttendStatusRefresh extends ReqMsg {

    public String userId;   //학번
    public String yearTerm; //년도_학기
    /**
     * Initialized empty so writeList has something to write, and so readList can append into it
     * after super(in) has returned.
     */
    public ArrayList<BleList> bleList = new ArrayList<>();

    public ReqAttendStatusRefresh() {
        super("1", "R002");
    }

    @Override
    public String toString() {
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
        // Base fields come first, then userId, yearTerm and bleList. The constructor below reads them back
        // in that order.
        super.writeToParcel(dest, flags);
        dest.writeString(userId);
        dest.writeString(yearTerm);
        // writeList stores each element through writeValue along with its class name, so the
        // reader needs a class loader that can resolve BleList.
        dest.writeList(bleList);
    }

    public ReqAttendStatusRefresh(Parcel in) {
        super(in);
        this.userId = in.readString();
        this.yearTerm = in.readString();
        // readList appends to the existing list and resolves the recorded class through BleList's
        // class loader. Reading with readTypedList would not match this format.
        in.readList(this.bleList, BleList.class.getClassLoader());
    }

    public static final Parcelable.Creator<ReqAttendStatusRefresh> CREATOR = new Parcelable.Creator<ReqAttendStatusRefresh>() {

        @Override
        public ReqAttendStatusRefresh createFromParcel(Parcel in) {
            // Delegates to the Parcel constructor, which rebuilds the base fields and then this
            // class's three fields.
            ReqAttendStatusRefresh result = new ReqAttendStatusRefresh(in);
            return result;
        }

        @Override
        public ReqAttendStatusRefresh[] newArray(int size) {
            return new ReqAttendStatusRefresh[size];
        }
    };
}
