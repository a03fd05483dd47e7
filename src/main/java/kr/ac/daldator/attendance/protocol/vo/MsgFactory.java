/*
 * Turns a transaction id string into a fresh, empty message object. createRequest gives the
 * request type and createResponse gives the matching response type for the same id. Both methods
 * hold the same twenty-three ids in the same order, so an id that yields ReqLectureList from one
 * yields ResLectureList from the other. An id absent from the chain gives null rather than an
 * exception, and nothing is cached, so every call builds a new object. Adding a transaction means
 * adding its id to both chains.
 */
package kr.ac.daldator.attendance.protocol.vo;

import kr.ac.daldator.attendance.protocol.vo.request.ReqAttendCertificateForPro;
import kr.ac.daldator.attendance.protocol.vo.request.ReqAttendCertificateForStu;
import kr.ac.daldator.attendance.protocol.vo.request.ReqAttendStatusRefresh;
import kr.ac.daldator.attendance.protocol.vo.request.ReqBleMappingRoom;
import kr.ac.daldator.attendance.protocol.vo.request.ReqDeviceInfo;
import kr.ac.daldator.attendance.protocol.vo.request.ReqInitStatus;
import kr.ac.daldator.attendance.protocol.vo.request.ReqLectureAttendStudentListForPro;
import kr.ac.daldator.attendance.protocol.vo.request.ReqLectureAttendSummaryForPro;
import kr.ac.daldator.attendance.protocol.vo.request.ReqLectureDetail;
import kr.ac.daldator.attendance.protocol.vo.request.ReqLectureList;
import kr.ac.daldator.attendance.protocol.vo.request.ReqLogin;
import kr.ac.daldator.attendance.protocol.vo.request.ReqModifyAttendStatusForPro;
import kr.ac.daldator.attendance.protocol.vo.request.ReqObserving;
import kr.ac.daldator.attendance.protocol.vo.request.ReqPushHistoryDetail;
import kr.ac.daldator.attendance.protocol.vo.request.ReqPushHistoryList;
import kr.ac.daldator.attendance.protocol.vo.request.ReqPushSettings;
import kr.ac.daldator.attendance.protocol.vo.request.ReqRegistAttendReasonForPro;
import kr.ac.daldator.attendance.protocol.vo.request.ReqRegistPushSettings;
import kr.ac.daldator.attendance.protocol.vo.request.ReqStudentAttendHistory;
import kr.ac.daldator.attendance.protocol.vo.request.ReqStudentAttendHistoryForStu;
import kr.ac.daldator.attendance.protocol.vo.request.ReqTimeTable;
import kr.ac.daldator.attendance.protocol.vo.request.ReqUpdateBleData;
import kr.ac.daldator.attendance.protocol.vo.request.ReqWeekList;
import kr.ac.daldator.attendance.protocol.vo.response.ResAttendCertificateForPro;
import kr.ac.daldator.attendance.protocol.vo.response.ResAttendCertificateForStu;
import kr.ac.daldator.attendance.protocol.vo.response.ResAttendStatusRefresh;
import kr.ac.daldator.attendance.protocol.vo.response.ResBleMappingRoom;
import kr.ac.daldator.attendance.protocol.vo.response.ResDeviceInfo;
import kr.ac.daldator.attendance.protocol.vo.response.ResInitStatus;
import kr.ac.daldator.attendance.protocol.vo.response.ResLectureAttendStudentListForPro;
import kr.ac.daldator.attendance.protocol.vo.response.ResLectureAttendSummaryForPro;
import kr.ac.daldator.attendance.protocol.vo.response.ResLectureDetail;
import kr.ac.daldator.attendance.protocol.vo.response.ResLectureList;
import kr.ac.daldator.attendance.protocol.vo.response.ResLogin;
import kr.ac.daldator.attendance.protocol.vo.response.ResModifyAttendStatusForPro;
import kr.ac.daldator.attendance.protocol.vo.response.ResObserving;
import kr.ac.daldator.attendance.protocol.vo.response.ResPushHistoryDetail;
import kr.ac.daldator.attendance.protocol.vo.response.ResPushHistoryList;
import kr.ac.daldator.attendance.protocol.vo.response.ResPushSettings;
import kr.ac.daldator.attendance.protocol.vo.response.ResRegistAttendReasonForPro;
import kr.ac.daldator.attendance.protocol.vo.response.ResRegistPushSettings;
import kr.ac.daldator.attendance.protocol.vo.response.ResStudentAttendHistory;
import kr.ac.daldator.attendance.protocol.vo.response.ResStudentAttendHistoryForStu;
import kr.ac.daldator.attendance.protocol.vo.response.ResTimeTable;
import kr.ac.daldator.attendance.protocol.vo.response.ResUpdateBleData;
import kr.ac.daldator.attendance.protocol.vo.response.ResWeekList;

/**
 * Has only static methods and no fields, so nothing is shared or remembered between calls.
 */
public class MsgFactory {
    /**
     * Returns a new request object for trId, or null when trId matches none of the listed ids, so
     * callers must check for null before using the result. Because equals is called on the
     * argument itself, a null trId throws NullPointerException instead of returning null.
     */
    public static ReqMsg createRequest(String trId) {
        // Tests ids from top to bottom with exact, case-sensitive String.equals, and the first
        // match wins. For "C002" the first three tests fail and the fourth returns a
        // ReqModifyAttendStatusForPro, while "c002" or " C002" reaches the end and yields null.
        // The ids fall into A, C, R and U groups numbered from 001, with R running to R015.
        return trId.equals("A001") ? new ReqLogin() :
                trId.equals("A002") ? new ReqAttendCertificateForStu() :
                trId.equals("C001") ? new ReqAttendCertificateForPro() :
                trId.equals("C002") ? new ReqModifyAttendStatusForPro() :
                trId.equals("C003") ? new ReqRegistAttendReasonForPro() :
                trId.equals("C004") ? new ReqRegistPushSettings() : 
                trId.equals("R001") ? new ReqInitStatus() :
                trId.equals("R002") ? new ReqAttendStatusRefresh() :
                trId.equals("R003") ? new ReqLectureList() :
                trId.equals("R004") ? new ReqLectureDetail() :
                trId.equals("R005") ? new ReqLectureAttendSummaryForPro() :
                trId.equals("R006") ? new ReqLectureAttendStudentListForPro() :
                trId.equals("R007") ? new ReqStudentAttendHistory() :
                trId.equals("R008") ? new ReqStudentAttendHistoryForStu() : 
                trId.equals("R009") ? new ReqPushSettings() :
                trId.equals("R010") ? new ReqPushHistoryList() :
                trId.equals("R011") ? new ReqPushHistoryDetail() :
                trId.equals("R012") ? new ReqDeviceInfo() :
                trId.equals("R013") ? new ReqTimeTable() :
                trId.equals("R014") ? new ReqBleMappingRoom() :
                trId.equals("R015") ? new ReqWeekList() :
                trId.equals("U001") ? new ReqUpdateBleData() :
                trId.equals("U002") ? new ReqObserving() : null;
    }

    /**
     * Works like createRequest but for responses: each id maps to its Res counterpart, so calling
     * this with a request's id gives the object its reply is read into. Unknown ids give null, and
     * a null trId throws NullPointerException.
     */
    public static ResMsg createResponse(String trId) {
        // Must list the same ids as createRequest, since an id added to only one chain makes the
        // other method return null for it. For example, "U002" falls through all twenty-two
        // earlier tests and returns a new ResObserving.
        return trId.equals("A001") ? new ResLogin() :
                trId.equals("A002") ? new ResAttendCertificateForStu() :
                trId.equals("C001") ? new ResAttendCertificateForPro() :
                trId.equals("C002") ? new ResModifyAttendStatusForPro() :
                trId.equals("C003") ? new ResRegistAttendReasonForPro() :
                trId.equals("C004") ? new ResRegistPushSettings() :
                trId.equals("R001") ? new ResInitStatus() :
                trId.equals("R002") ? new ResAttendStatusRefresh() :
                trId.equals("R003") ? new ResLectureList() :
                trId.equals("R004") ? new ResLectureDetail() :
                trId.equals("R005") ? new ResLectureAttendSummaryForPro() :
                trId.equals("R006") ? new ResLectureAttendStudentListForPro() :
                trId.equals("R007") ? new ResStudentAttendHistory() :
                trId.equals("R008") ? new ResStudentAttendHistoryForStu() :
                trId.equals("R009") ? new ResPushSettings() :
                trId.equals("R010") ? new ResPushHistoryList() :
                trId.equals("R011") ? new ResPushHistoryDetail() :
                trId.equals("R012") ? new ResDeviceInfo() :
                trId.equals("R013") ? new ResTimeTable() :
                trId.equals("R014") ? new ResBleMappingRoom() :
                trId.equals("R015") ? new ResWeekList() :
                trId.equals("U001") ? new ResUpdateBleData() :
                trId.equals("U002") ? new ResObserving() : null;
    }

}
