/*
 * Response with no fields of its own: toString prints an empty object, writeToParcel writes
 * nothing, and the Parcel constructor only passes the parcel to the parent constructor.
 */
package kr.ac.daldator.attendance.protocol.vo.response;

import android.os.Parcel;

import kr.ac.daldator.attendance.protocol.vo.ResMsg;

public class ResObserving extends ResMsg {

    @Override
    public String toString() {
        return "{}";
    }

    public ResObserving() {
    }

    public ResObserving(Parcel in) {
        super(in);
    }

    /**
     * Android needs this field to rebuild the response from a parcel, even though the response
     * carries no data of its own.
     */
    public static final Creator<ResObserving> CREATOR = new Creator<ResObserving>() {
        @Override
        public ResObserving createFromParcel(Parcel in) {
            return new ResObserving(in);
        }

        @Override
        public ResObserving[] newArray(int size) {
            return new ResObserving[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int i) {

    }

    @Override
    public int describeContents() {
        return 0;
    }
}
