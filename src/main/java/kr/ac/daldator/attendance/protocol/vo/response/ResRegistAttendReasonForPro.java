/*
 * A ResMsg response that adds no fields of its own: its Parcel constructor only hands the Parcel
 * to ResMsg, and toString always returns {}.
 */
package kr.ac.daldator.attendance.protocol.vo.response;

import android.os.Parcel;
import android.os.Parcelable;

import kr.ac.daldator.attendance.protocol.vo.ResMsg;

public class ResRegistAttendReasonForPro extends ResMsg {
    public ResRegistAttendReasonForPro(){
        super();
    }

    public ResRegistAttendReasonForPro(Parcel in) {
        super(in);
    }

    /**
     * Android reads this static CREATOR field to rebuild the object from a Parcel. newArray
     * returns an array of the requested size with every slot null.
     */
    public static final Parcelable.Creator<ResRegistAttendReasonForPro> CREATOR = new Parcelable.Creator<ResRegistAttendReasonForPro>() {
        @Override
        public ResRegistAttendReasonForPro createFromParcel(Parcel in) {
            return new ResRegistAttendReasonForPro(in);
        }

        @Override
        public ResRegistAttendReasonForPro[] newArray(int size) {
            return new ResRegistAttendReasonForPro[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes nothing, because this class declares no fields of its own to store.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public String toString() {
        return "{" +
                "}";
    }
}
