/*
 * Describes one lecture: ids, term, campus, room and scheduling details as strings, plus a list of
 * professors and a list of periods. It prints as a JSON-like object for logs and travels through
 * Parcels, writing nineteen strings, the two typed lists, then five more strings.
 * LectureList(Parcel) reads them back in exactly that order. The nested ProfList follows the same
 * pattern for a professor's id and name.
 */
package kr.ac.daldator.attendance.protocol.vo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class LectureList implements Parcelable {
    
    /**
     * All scalar fields are strings, dates, times and flags included, so nothing is parsed or
     * validated here. Unset fields stay null and print as "null".
     */
    public String lectureId;
    public String term;
    public String domain;               //수강신청구분명
    public String domainCd;             //수강신청구분코드
    public String subjectNum;
    public String classes;              //분반
    public String pracClass;            //실습분반
    public String campusNm;
    public String lectureNm;
    public String roomNm;
    public String buildingNm;
    public String currentPeriod;        //현재 진행 중인 주차
    public String currentPeriodStart;   //현재 진행 주차가 시작되는 시작일
    public String totalPeriod;
    public String startDate;            //수업 시작일
    public String lectureProcStatus;    //강의 진행 상태
    public String makeupYN;             //보강여부 Y/N
    public String classSort;            //유형
    public String cancelSeq;            //휴강 주차
    /**
     * Both lists start empty rather than null. LectureList(Parcel) depends on this because
     * readTypedList fills an existing list. toString also calls toString on both lists directly,
     * so assigning null to either later would make toString throw NullPointerException.
     */
    public ArrayList<ProfList> profList = new ArrayList<LectureList.ProfList>();
    public ArrayList<PeriodList> periodList = new ArrayList<PeriodList>();    
    public String attendStartTime;      //출석시작타임
    public String lateStartTime;        //지각시작타임
    public String absenceStartTime;     //결석시작타임
    public String classType;            //유형
    public String classTypeNm;          //유형명

    @Override
    public int describeContents() { return 0; }
    
    /**
     * Professor entry with an id and a name, printed and parcelled like the outer class. Its only
     * declared constructor reads from a Parcel, and ProfList.CREATOR is what LectureList(Parcel)
     * uses to rebuild profList.
     */
    public static class ProfList implements Parcelable {
        public String profId;
        public String profNm;

        @Override
        public int describeContents() { return 0; }

        /**
         * Prints as {"profId":"...", "profNm":"..."}, with any null value showing as "null" inside
         * the quotes.
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("{")
                    .append("\"profId\":\"").append(profId).append("\", ")
                    .append("\"profNm\":\"").append(profNm).append("\"")
                    .append("}");
            return sb.toString();
        }
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Order must match ProfList(Parcel): profId, then profNm.
            dest.writeString(profId);
            dest.writeString(profNm);
        }
        public static final Parcelable.Creator<ProfList> CREATOR = new Parcelable.Creator<ProfList>() {
            public ProfList createFromParcel(Parcel in) {
                return new ProfList(in);
            }
            public ProfList[] newArray(int size) {
                return new ProfList[size];
            }
        };
        
        public ProfList(Parcel in) {
            profId          =   in.readString();
            profNm          =   in.readString();
        }   
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Scalar values are quoted, but the two lists are appended unquoted through
        // ArrayList.toString, which wraps the elements' own toString output in brackets. For
        // example, one professor with id "P1" and name "N" gives "profList":[{"profId":"P1",
        // "profNm":"N"}], and an empty list gives "profList":[].
        sb.append("{")
            .append("\"lectureId\":\"")             .append(lectureId)             .append("\", ")
            .append("\"term\":\"")                  .append(term)                  .append("\", ")
            .append("\"domain\":\"")                .append(domain)                .append("\", ")
            .append("\"domainCd\":\"")              .append(domainCd)              .append("\", ")
            .append("\"subjectNum\":\"")            .append(subjectNum)            .append("\", ")
            .append("\"classes\":\"")               .append(classes)               .append("\", ")
            .append("\"pracClass\":\"")             .append(pracClass)             .append("\", ")
            .append("\"campusNm\":\"")              .append(campusNm)              .append("\", ")
            .append("\"lectureNm\":\"")             .append(lectureNm)             .append("\", ")
            .append("\"roomNm\":\"")                .append(roomNm)                .append("\", ")
            .append("\"buildingNm\":\"")            .append(buildingNm)            .append("\", ")
            .append("\"currentPeriod\":\"")         .append(currentPeriod)         .append("\", ")
            .append("\"currentPeriodStart\":\"")    .append(currentPeriodStart)    .append("\", ")
            .append("\"totalPeriod\":\"")           .append(totalPeriod)           .append("\", ")
            .append("\"startDate\":\"")             .append(startDate)             .append("\", ")
            .append("\"lectureProcStatus\":\"")     .append(lectureProcStatus)     .append("\", ")
            .append("\"makeupYN\":\"")              .append(makeupYN)              .append("\", ")        
            .append("\"classSort\":\"")             .append(classSort)             .append("\", ")
            .append("\"cancelSeq\":\"")             .append(cancelSeq)             .append("\", ")
            .append("\"profList\":")            .append(profList.toString())  .append(", ")
            .append("\"periodList\":")          .append(periodList.toString()).append(", ")
            .append("\"attendStartTime\":\"")        .append(attendStartTime)       .append("\", ")
            .append("\"lateStartTime\":\"")        .append(lateStartTime)       .append("\", ")
            .append("\"absenceStartTime\":\"")        .append(absenceStartTime)       .append("\", ")
            .append("\"classType\":\"")                .append(classType)        .append("\", ")
            .append("\"classTypeNm\":\"")                .append(classTypeNm)        .append("\"}");
            
        return sb.toString();
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the parcel layout: nineteen strings from lectureId to cancelSeq, then
        // profList and periodList, then five strings from attendStartTime to classTypeNm. A new
        // field must go in the same position here and in LectureList(Parcel), or every later value
        // shifts into the wrong field.
        dest.writeString(lectureId);
        dest.writeString(term);
        dest.writeString(domain);
        dest.writeString(domainCd);
        dest.writeString(subjectNum);
        dest.writeString(classes);
        dest.writeString(pracClass);
        dest.writeString(campusNm);
        dest.writeString(lectureNm);
        dest.writeString(roomNm);
        dest.writeString(buildingNm);
        dest.writeString(currentPeriod);
        dest.writeString(currentPeriodStart);
        dest.writeString(totalPeriod);
        dest.writeString(startDate);
        dest.writeString(lectureProcStatus);
        dest.writeString(makeupYN);
        dest.writeString(classSort);
        dest.writeString(cancelSeq);
        // writeTypedList writes the element count and then each element through its own
        // writeToParcel, so ProfList and PeriodList must also keep their own read and write orders
        // matched.
        dest.writeTypedList(profList);
        dest.writeTypedList(periodList);
        dest.writeString(attendStartTime);
        dest.writeString(lateStartTime);
        dest.writeString(absenceStartTime);
        dest.writeString(classType);
        dest.writeString(classTypeNm);
    }
    /**
     * Android finds this static CREATOR by name to rebuild a LectureList from a Parcel; newArray
     * only allocates the array.
     */
    public static final Parcelable.Creator<LectureList> CREATOR = new Parcelable.Creator<LectureList>() {
        public LectureList createFromParcel(Parcel in) {
            return new LectureList(in);
        }
        public LectureList[] newArray(int size) {
            return new LectureList[size];
        }
    };
    
    public LectureList(Parcel in) {
        lectureId           = in.readString();
        term                = in.readString();
        domain              = in.readString();
        domainCd            = in.readString();
        subjectNum          = in.readString();
        classes             = in.readString();
        pracClass           = in.readString();
        campusNm            = in.readString();
        lectureNm           = in.readString();
        roomNm              = in.readString();
        buildingNm             = in.readString();
        currentPeriod       = in.readString();
        currentPeriodStart  = in.readString();
        totalPeriod         = in.readString();
        startDate           = in.readString();
        lectureProcStatus   = in.readString();
        makeupYN            = in.readString();
        classSort           = in.readString();
        cancelSeq           = in.readString();
        // Each list is filled through the given element CREATOR and ends with exactly as many
        // entries as were written. The empty lists from the field initialisers are reused rather
        // than replaced.
        in.readTypedList(profList,   ProfList.CREATOR);
        in.readTypedList(periodList, PeriodList.CREATOR);
        attendStartTime     = in.readString();
        lateStartTime       = in.readString();
        absenceStartTime    = in.readString();
        classType           = in.readString();
        classTypeNm         = in.readString();
    }       

}
