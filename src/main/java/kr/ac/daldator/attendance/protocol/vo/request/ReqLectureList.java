/*
 * Requests a page of lectures for a user, carrying the user id, a page number, a list of TermList
 * entries and a list of BleList entries. The constructor passes "1" and "R003" to the ReqMsg base
 * constructor. Both lists are parceled with writeTypedList and rebuilt with readTypedList through
 * each element type's CREATOR. For that reason the nested TermList has its own four-string
 * write/read pair. toString nests each entry's own toString output.
 */
package kr.ac.daldator.attendance.protocol.vo.request;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import kr.ac.daldator.attendance.protocol.vo.BleList;
import kr.ac.daldator.attendance.protocol.vo.ReqMsg;
import kr.ac.daldator.attendance.utils.GsonUtils;

/**
 * R003 강의리스트 조회
 */

public class ReqLectureList extends ReqMsg {

    public String userId; //사용자ID
    public String pageNum; //페이지번호
    /**
     * Starts empty so the typed-list write and read always have a list; each entry holds one
     * year-term with its domain, domain code and week.
     */
    public ArrayList<TermList> termList = new ArrayList<>(); //list 형식의 "학년도/학기 + 구분(domain) + 구분코드(domainCd) + 주차(week)"
    public ArrayList<BleList> bleList = new ArrayList<>();

    public ReqLectureList() {
        super("1", "R003");
    }

    @Override
    public String toString() {
        // The lists are inserted through ArrayList.toString without quotes, so each TermList
        // contributes its bracketed text.
        return "{"
                            + "\"userId\":\"" + userId + "\""
                            + ", \"pageNum\":\"" + pageNum + "\""
                            + ", \"termList\":" + termList
                            + ", \"bleList\":" + bleList
                + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest,flags);
        dest.writeString(userId);
        dest.writeString(pageNum);
        // termList is written before bleList, and the Parcel constructor must read them in that
        // order.
        dest.writeTypedList(termList);
        dest.writeTypedList(bleList);
    }

    public ReqLectureList(Parcel in) {
        super(in);
        userId = in.readString();
        pageNum = in.readString();
        // Both lists come from field initializers, which have run once super(in) returns, so
        // readTypedList fills existing lists.
        in.readTypedList(termList, TermList.CREATOR);
        in.readTypedList(bleList, BleList.CREATOR);
    }

    public static final Creator<ReqLectureList> CREATOR = new Creator<ReqLectureList>() {
        @Override
        public ReqLectureList createFromParcel(Parcel in) {
            return new ReqLectureList(in);
        }

        @Override
        public ReqLectureList[] newArray(int size) {
            return new ReqLectureList[size];
        }
    };

    /**
     * A parcelable value holding four strings; it is parceled element by element inside
     * ReqLectureList.
     */
    public static class TermList implements Parcelable {
        public String yearTerm; //년_학기
        public String domain;   //구분
        public String domainCd; //구분코드
        public String week;     //주차


        public TermList() {
        }

        @Override
        public String toString() {
            // Includes super.toString(), which is Object.toString (full class name and hash code).
            // The output is therefore the simple name, then that text, then the bracketed field
            // list.
            return getClass().getSimpleName()
                    + super.toString()
                    + ", <TermList>["
                            + "yearTerm=" + yearTerm
                            + ", domain=" + domain
                            + ", domainCd=" + domainCd
                            + ", week=" + week
                    + "]";
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes four strings with no base class data; the Parcel constructor below reads
         * yearTerm, domain, domainCd, week in this order.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(yearTerm);
            dest.writeString(domain);
            dest.writeString(domainCd);
            dest.writeString(week);
        }

        public TermList(Parcel in) {
            yearTerm = in.readString();
            domain = in.readString();
            domainCd = in.readString();
            week = in.readString();
        }

        public static final Creator<TermList> CREATOR = new Creator<TermList>() {
            @Override
            public TermList createFromParcel(Parcel in) {
                return new TermList(in);
            }

            @Override
            public TermList[] newArray(int size) {
                return new TermList[size];
            }
        };

        /**
         * Marked with GsonUtils.Exclude and absent from both parcel methods and toString, so a
         * TermList rebuilt from a parcel has displayDates null.
         */
        @GsonUtils.Exclude
        public String displayDates;
    }
}
