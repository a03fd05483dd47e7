/*
 * A request whose only content is a list of BleList entries. The list is written with
 * writeTypedList after the ReqMsg part and rebuilt element by element through BleList.CREATOR.
 */
package kr.ac.daldator.attendance.protocol.vo.request;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import kr.ac.daldator.attendance.protocol.vo.BleList;
import kr.ac.daldator.attendance.protocol.vo.ReqMsg;

public class ReqUpdateBleData extends ReqMsg {
    /**
     * Has no initializer, so both constructors assign it themselves.
     */
    public ArrayList<BleList> bleList;

    public ReqUpdateBleData() {
        super("1", "U001");
        // Passes ReqMsg the fixed strings "1" and "U001", and starts with an empty list.
        this.bleList = new ArrayList<>();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // Unlike the other requests, the text starts with the simple class name, for example
        // ReqUpdateBleData{"bleList":"[...]"}.
        StringBuilder sb = new StringBuilder(this.getClass().getSimpleName());
        sb.append("{");
        // The list text is wrapped in quotes, so the bracketed contents appear as one quoted
        // string value.
        sb.append("\"bleList\":\"").append(bleList).append("\"");
        sb.append("}");
        return sb.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(this.bleList);
    }

    public ReqUpdateBleData(Parcel in) {
        super(in);
        // The list is created before readTypedList because readTypedList fills an existing list
        // and cannot start from null.
        this.bleList = new ArrayList<>();
        in.readTypedList(this.bleList, BleList.CREATOR);
    }

    public static final Parcelable.Creator<ReqUpdateBleData> CREATOR = new Parcelable.Creator<ReqUpdateBleData>() {
        @Override
        public ReqUpdateBleData createFromParcel(Parcel source) {
            return new ReqUpdateBleData(source);
        }

        @Override
        public ReqUpdateBleData[] newArray(int size) {
            return new ReqUpdateBleData[size];
        }
    };
}
