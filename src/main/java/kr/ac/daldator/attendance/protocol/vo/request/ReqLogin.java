/*
 * Carries login data: user id, password, push token and a BleList list. The constructor passes "1"
 * and "A001" to the ReqMsg base constructor. writeToParcel writes the base fields, three strings
 * and then the typed list. The Parcel constructor, reached through CREATOR, reads them in the same
 * order.
 */
package kr.ac.daldator.attendance.protocol.vo.request;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import kr.ac.daldator.attendance.protocol.vo.BleList;
import kr.ac.daldator.attendance.protocol.vo.ReqMsg;

/**
 * A001 로그인
 */


public class ReqLogin extends ReqMsg {

    public String userId;      //학번 또는 사번
    public String userPwd;     //비밀번호
    public String pushToken;   //푸시 토큰 값
    /**
     * Initialized empty so writeTypedList has a list to write and readTypedList a list to fill
     * after super(in) returns.
     */
    public ArrayList<BleList> bleList = new ArrayList<>();

    public ReqLogin() {
        super("1", "A001");
    }

    @Override
    public String toString() {
        // The three strings are quoted, so unset values print as the quoted text null. The list is
        // inserted through ArrayList.toString.
        return "{"
                            + "\"userId\":\"" + userId + "\""
                            + ", \"userPwd\":\"" + userPwd + "\""
                            + ", \"pushToken\":\"" + pushToken + "\""
                            + ", \"bleList\":" + bleList
                + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(userId);
        dest.writeString(userPwd);
        dest.writeString(pushToken);
        // The list goes last with no class names per element, so the reader must pass
        // BleList.CREATOR.
        dest.writeTypedList(bleList);
    }

    public ReqLogin(Parcel in) {
        super(in);
        this.userId = in.readString();
        this.userPwd = in.readString();
        this.pushToken = in.readString();
        // Must mirror writeToParcel: userId, userPwd and pushToken first, then the list.
        in.readTypedList(bleList, BleList.CREATOR);
    }

    /**
     * Android uses this static CREATOR field to rebuild a ReqLogin from a parcel or to allocate a
     * typed array.
     */
    public static final Parcelable.Creator<ReqLogin> CREATOR = new Parcelable.Creator<ReqLogin>() {

        @Override
        public ReqLogin createFromParcel(Parcel source) {
            return new ReqLogin(source);
        }

        @Override
        public ReqLogin[] newArray(int size) {
            return new ReqLogin[size];
        }
    };

}
