/*
 * A ResMsg response with no fields of its own. The Parcel constructor only passes the Parcel to
 * ResMsg, writeToParcel writes nothing for this class, and toString always returns {}.
 */
package kr.ac.daldator.attendance.protocol.vo.response;

import android.os.Parcel;
import android.os.Parcelable;

import kr.ac.daldator.attendance.protocol.vo.ResMsg;

public class ResUpdateBleData extends ResMsg {
    public ResUpdateBleData() {
        super();
    }

    public ResUpdateBleData(Parcel in) {
        super(in);
    }

    /**
     * Android reads this static CREATOR to rebuild the type from a Parcel. newArray returns an
     * array of the given size with every slot null.
     */
    public static final Parcelable.Creator<ResUpdateBleData> CREATOR = new Parcelable.Creator<ResUpdateBleData>() {
        @Override
        public ResUpdateBleData createFromParcel(Parcel in) {
            return new ResUpdateBleData(in);
        }

        @Override
        public ResUpdateBleData[] newArray(int size) {
            return new ResUpdateBleData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public String toString() {
        return "{" +
                "}";
    }
}
