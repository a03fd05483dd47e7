/*
 * Holds one page of push-message history: a message type, a next-page marker and a list of MsgList
 * entries, each with an id, date, title and lecture name. Both levels flatten to a Parcel field by
 * field, and the outer Parcel constructor uses MsgList.CREATOR to rebuild each list entry. The
 * read order in each constructor must match its writeToParcel order exactly, because Parcel values
 * are stored by position and carry no names.
 */
package kr.ac.daldator.attendance.protocol.vo.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import kr.ac.daldator.attendance.protocol.vo.ResMsg;

public class ResPushHistoryList extends ResMsg {
    public ResPushHistoryList() {
        super();
    }

    /**
     * The list is initialised here, so it is already an empty list and never null when the Parcel
     * constructor's body runs readTypedList into it.
     */
    public ArrayList<MsgList> msgList = new ArrayList<MsgList>();
    public String pushMsgType;
    public String nextPageNum;

    public ResPushHistoryList(Parcel in) {
        super(in);
        pushMsgType = in.readString();
        nextPageNum = in.readString();
        // This reads the element count that writeTypedList wrote and then builds that many MsgList
        // objects through MsgList.CREATOR. For example, a count of 2 fills the empty list with two
        // entries.
        in.readTypedList(msgList, MsgList.CREATOR);
    }

    public static final Creator<ResPushHistoryList> CREATOR = new Creator<ResPushHistoryList>() {
        @Override
        public ResPushHistoryList createFromParcel(Parcel in) {
            return new ResPushHistoryList(in);
        }

        @Override
        public ResPushHistoryList[] newArray(int size) {
            return new ResPushHistoryList[size];
        }
    };

    @Override
    public String toString() {
        // Builds a JSON-like string. msgList prints through ArrayList.toString, so two entries
        // appear as [{...}, {...}] and an empty list as []. A null string prints as "null" inside
        // the quotes.
        return "{" +
                "\"pushMsgType\":\"" + pushMsgType + "\", " +
                "\"nextPageNum\":\"" + nextPageNum + "\", " +
                "\"msgList\":" + msgList +
                "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pushMsgType);
        dest.writeString(nextPageNum);
        dest.writeTypedList(msgList);
    }

    //msgList
    public static class MsgList implements Parcelable {
        public String msgId;
        public String msgDate;
        public String msgTitle;
        public String lectureNm;

        /**
         * This is the only constructor, so a MsgList can be created only from a Parcel. The four
         * strings are read in the same order that writeToParcel below writes them.
         */
        public MsgList(Parcel in) {
            msgId = in.readString();
            msgDate = in.readString();
            msgTitle = in.readString();
            lectureNm = in.readString();
        }

        @Override
        public String toString() {
            return "{" +
                    "\"msgId\":\"" + msgId + "\", " +
                    "\"msgDate\":\"" + msgDate + "\", " +
                    "\"msgTitle\":\"" + msgTitle + "\", " +
                    "\"lectureNm\":\"" + lectureNm + "\"" +
                    "}";
        }

        public static final Creator<MsgList> CREATOR = new Creator<MsgList>() {
            @Override
            public MsgList createFromParcel(Parcel in) {
                return new MsgList(in);
            }

            @Override
            public MsgList[] newArray(int size) {
                return new MsgList[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(msgId);
            dest.writeString(msgDate);
            dest.writeString(msgTitle);
            dest.writeString(lectureNm);
        }
    }
}
