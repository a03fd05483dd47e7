/*
 * Serves as the base for every request body, carrying trVer and trId and writing them to a Parcel
 * ahead of any subclass fields.
 */
package kr.ac.daldator.attendance.protocol.vo;

import android.os.Parcel;
import android.os.Parcelable;

import kr.ac.daldator.attendance.utils.GsonUtils;

public abstract class ReqMsg implements Parcelable, IMsgData {
    @GsonUtils.Exclude
    public String trVer;
    @GsonUtils.Exclude
    public String trId;

    public ReqMsg(String trVer, String trId) {
        this.trVer = trVer;
        this.trId = trId;
    }

    /**
     * Writes only the two shared fields. A subclass that adds fields must call this first, because
     * its Parcel constructor reads these two first through super(in).
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.trVer);
        dest.writeString(this.trId);
    }

    public ReqMsg(Parcel in) {
        this.trVer = in.readString();
        this.trId = in.readString();
    }

}
