/*
 * Holds one page of a day's lecture list and moves it through a Parcel. It writes day, then
 * nextPageNum, then the LectureList entries as a typed list, and reads them back in that order
 * after the parent constructor has received the parcel.
 */
package kr.ac.daldator.attendance.protocol.vo.response;

import android.os.Parcel;

import java.util.ArrayList;

import kr.ac.daldator.attendance.protocol.vo.LectureList;
import kr.ac.daldator.attendance.protocol.vo.ResMsg;

//강의 목록
public class ResLectureList extends ResMsg {
    public String day;
    public String nextPageNum;
    /**
     * Created empty so readTypedList has a list to fill; with zero entries it stays an empty list,
     * not null.
     */
    public ArrayList<LectureList> lectureList = new ArrayList<>();


    @Override
    public String toString() {
        return "{\"day\":\"" + day + "\", " +
                "\"nextPageNum\":\"" + nextPageNum + "\", " +
                "\"lectureList\":[" + lectureList + "]}";
    }        // LectureList

    public ResLectureList() {
    }        // LectureList


    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(day);
        parcel.writeString(nextPageNum);
        parcel.writeTypedList(lectureList);
    }


    /**
     * The reads must mirror writeToParcel exactly, with LectureList.CREATOR rebuilding each entry.
     */
    public ResLectureList(Parcel in) {
        super(in);
        day = in.readString();
        nextPageNum = in.readString();
        in.readTypedList(lectureList, LectureList.CREATOR);
    }


    public static final Creator<ResLectureList> CREATOR = new Creator<ResLectureList>() {
        @Override
        public ResLectureList createFromParcel(Parcel in) {
            return new ResLectureList(in);
        }

        @Override
        public ResLectureList[] newArray(int size) {
            return new ResLectureList[size];
        }
    };
}
