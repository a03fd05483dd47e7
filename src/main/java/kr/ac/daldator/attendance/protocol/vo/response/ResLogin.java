/*
 * Extends the attendance-status refresh response with the login result: the user type, the list of
 * terms and the notices. writeToParcel lets the parent write its own fields first, then appends
 * authType, the terms and the notices. The Parcel constructor reads in that same order after
 * super(in), so the parent's part always sits at the front of the parcel. Each term carries its
 * display dates as a nested typed list. That gives three levels of Parcelable objects, each
 * rebuilt through its own CREATOR.
 */
package kr.ac.daldator.attendance.protocol.vo.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ResLogin extends ResAttendStatusRefresh {

    /**
     * The user type codes are strings, not ints, so authType must be compared with equals; for
     * example, AUTH_TYPE_PROFESSOR.equals(authType) is true for the text 1.
     */
    public static final String AUTH_TYPE_STUDENT = "0";
    public static final String AUTH_TYPE_PROFESSOR = "1";
    public static final String AUTH_TYPE_CHAPEL = "2";
    public static final String AUTH_TYPE_MANAGER = "3";

    public String authType;        //사용자 구분
    /**
     * Both lists start empty so readTypedList can fill them in place.
     */
    public ArrayList<TermList> termList = new ArrayList<>();
    public ArrayList<NoticeList> noticeList = new ArrayList<>();

    /**
     * Combines authType with fields inherited from the parent, such as day, lectureId, the counts
     * and the verification fields, into one JSON-style string. The three lists print through their
     * own toString.
     */
    @Override
    public String toString() {
        return "{ \"authType\":\"" + authType + "\", " +
                "\"day\":\"" + day + "\", " +
                "\"lectureId\":\"" + lectureId + "\", " +
                "\"term\":\"" + term + "\", " +
                "\"attendStatus\":\"" + attendStatus + "\", " +
                "\"attendTime\":\"" + attendTime + "\", " +
                "\"bleAttendYN\":\"" + bleAttendYN + "\", " +
                "\"cntAttend\":\"" + cntAttend + "\", " +
                "\"cntLate\":\"" + cntLate + "\", " +
                "\"cntAbsence\":\"" + cntAbsence + "\", " +
                "\"cntEarly\":\"" + cntEarly + "\", " +
                "\"verifyYN\":\"" + verifyYN + "\", " +
                "\"verifyTime\":\"" + verifyTime + "\", " +
                "\"campusNm\":\"" + campusNm + "\", " +
                "\"profNm\":\"" + profNm + "\", " +
                "\"termList\":" + termList +
                "\"todayLectureList\":" + todayLectureList +
                "\"noticeList\":" + noticeList +
                "}";
    }        // ResLogin

    public ResLogin() {
    }        // ResLogin

    /**
     * A date string paired with a period string. Besides the Parcel constructor it has a
     * no-argument one, so it can be created empty and filled field by field.
     */
    public static class DisplayDate implements Parcelable {
        public String dates;
        public String period;

        public DisplayDate() {
        }        // DisplayDate

        @Override
        public String toString() {
            return "{\"dates\":\"" + dates + "\", " +
                    "\"period\":\"" + period + "\" }";
        }        // DisplayDate


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(dates);
            parcel.writeString(period);
        }

        public DisplayDate(Parcel src) {
            dates = src.readString();
            period = src.readString();
        }

        public static final Creator<ResLogin.DisplayDate> CREATOR = new Creator<ResLogin.DisplayDate>() {
            @Override
            public ResLogin.DisplayDate createFromParcel(Parcel in) {
                return new ResLogin.DisplayDate(in);
            }

            @Override
            public ResLogin.DisplayDate[] newArray(int size) {
                return new ResLogin.DisplayDate[size];
            }
        };
    }

    /**
     * A notice's id, title and date, all strings, parceled in that order.
     */
    public static class NoticeList implements Parcelable {
        public String noticeId;
        public String noticeTitle;
        public String noticeDate;

        @Override
        public String toString() {
            return "{ \"noticeId\":\"" + noticeId + "\", \"noticeTitle\":\"" + noticeTitle + "\", \"noticeDate\":\"" + noticeDate + "\"}";
        }        // NoticeList


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(noticeId);
            parcel.writeString(noticeTitle);
            parcel.writeString(noticeDate);
        }

        /**
         * Reads id, title and date back in the order writeToParcel wrote them.
         */
        public NoticeList(Parcel src) {
            noticeId = src.readString();
            noticeTitle = src.readString();
            noticeDate = src.readString();
        }


        public static final Creator<ResLogin.NoticeList> CREATOR = new Creator<ResLogin.NoticeList>() {
            @Override
            public ResLogin.NoticeList createFromParcel(Parcel in) {
                return new ResLogin.NoticeList(in);
            }

            @Override
            public ResLogin.NoticeList[] newArray(int size) {
                return new ResLogin.NoticeList[size];
            }
        };
    }

    /**
     * A term with its domain fields, its current and total period, and its list of display dates.
     */
    public static class TermList implements Parcelable {
        public String yearTerm;
        public String domain;
        public String domainCd;

        public String currentPeriod;
        public ArrayList<DisplayDate> displayDates = new ArrayList<>();
        public String totalPeriod;

        public TermList() {
        }

        @Override
        public String toString() {
            return "{\"yearTerm\":\"" + yearTerm + "\", " +
                    "\"domain\":\"" + domain + "\", " +
                    "\"domainCd\":\"" + domainCd + "\", " +
                    "\"currentPeriod\":\"" + currentPeriod + "\", " +
                    "\"totalPeriod\":\"" + totalPeriod + "\"}";
        }        // term

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The list goes last, after totalPeriod, even though displayDates is declared before
         * totalPeriod. The Parcel constructor follows this write order, not the declaration order.
         */
        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(yearTerm);
            parcel.writeString(domain);
            parcel.writeString(domainCd);
            parcel.writeString(currentPeriod);
            parcel.writeString(totalPeriod);
            parcel.writeTypedList(displayDates);
        }

        /**
         * Mirrors writeToParcel: five strings, then the DisplayDate entries read through
         * DisplayDate.CREATOR into the pre-created list.
         */
        public TermList(Parcel src) {
            yearTerm = src.readString();
            domain = src.readString();
            domainCd = src.readString();
            currentPeriod = src.readString();
            totalPeriod = src.readString();
            src.readTypedList(displayDates, DisplayDate.CREATOR);
        }


        public static final Creator<ResLogin.TermList> CREATOR = new Creator<ResLogin.TermList>() {
            @Override
            public ResLogin.TermList createFromParcel(Parcel in) {
                return new ResLogin.TermList(in);
            }

            @Override
            public ResLogin.TermList[] newArray(int size) {
                return new ResLogin.TermList[size];
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * super.writeToParcel must run first because the Parcel constructor calls super(in) before it
     * reads authType. Dropping that call, or moving it after these writes, would make the parent
     * read authType and the lists as its own fields.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeString(authType);
        parcel.writeTypedList(termList);
        parcel.writeTypedList(noticeList);
    }


    /**
     * The read order is the parent's part, then authType, then the terms through TermList.CREATOR,
     * then the notices through NoticeList.CREATOR.
     */
    public ResLogin(Parcel in) {
        super(in);
        authType = in.readString();
        in.readTypedList(termList, TermList.CREATOR);
        in.readTypedList(noticeList, NoticeList.CREATOR);
    }


    /**
     * Lets Android rebuild a ResLogin from a parcel by calling the Parcel constructor.
     */
    public static final Creator<ResLogin> CREATOR = new Creator<ResLogin>() {
        @Override
        public ResLogin createFromParcel(Parcel in) {
            return new ResLogin(in);
        }

        @Override
        public ResLogin[] newArray(int size) {
            return new ResLogin[size];
        }
    };
}
