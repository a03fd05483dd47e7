/*
 * Serves as the base for every response body; it stores nothing, so subclasses parcel all of their
 * own data.
 */
package kr.ac.daldator.attendance.protocol.vo;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class ResMsg implements Parcelable, IMsgData {
    public ResMsg() {
    }

    public ResMsg(Parcel in) {
    }

}
