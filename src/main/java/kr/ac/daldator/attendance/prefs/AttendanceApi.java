/*
 * Builds and sends the attendance app's server requests. There are two paths. Three sign-on calls
 * build a URL-encoded query string and hand it to send with an SsoConnectionTask aimed at ssoUrl.
 * Every other call creates a Message from a transaction code, checks that its request and response
 * bodies have the expected types, and gives the request a header from createHeader. It then copies
 * the arguments into the typed body and passes an HttpConnectionTask to execute with baseUrl plus
 * that same code. The context, networkStore and URLs are inherited from UrlConstants, and no
 * method here writes a field.
 */
package kr.ac.daldator.attendance.prefs;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import kr.ac.daldator.attendance.protocol.Message;
import kr.ac.daldator.attendance.protocol.RequestMessage;
import kr.ac.daldator.attendance.protocol.vo.BleList;
import kr.ac.daldator.attendance.protocol.vo.ReqMsg;
import kr.ac.daldator.attendance.protocol.vo.ReqMsgHeader;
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
import kr.ac.daldator.attendance.protocol.vo.response.ResRegistPushSettings;
import kr.ac.daldator.attendance.protocol.vo.response.ResStudentAttendHistory;
import kr.ac.daldator.attendance.protocol.vo.response.ResStudentAttendHistoryForStu;
import kr.ac.daldator.attendance.protocol.vo.response.ResTimeTable;
import kr.ac.daldator.attendance.protocol.vo.response.ResUpdateBleData;
import kr.ac.daldator.attendance.protocol.vo.response.ResWeekList;
import kr.ac.daldator.attendance.service.HttpBaseConnectionTask;
import kr.ac.daldator.attendance.service.HttpConnectionTask;
import kr.ac.daldator.attendance.service.SsoConnectionTask;
import kr.ac.daldator.attendance.vo.OnStatusListener;

/**
 * Each public method builds its own Message or parameter string from scratch. A request method's
 * result reaches the caller only through the listener it is given. The returned Message is the
 * same object the task was built with.
 */
public class AttendanceApi extends UrlConstants {

    /**
     * Hands the context to UrlConstants. Every request method later reads the inherited context,
     * networkStore, ssoUrl or baseUrl, so this constructor must run before any call.
     */
    public AttendanceApi(Context context) {
        super(context);
    }

    /**
     * Posts the id and password to ssoUrl as a form-style parameter string. The outcome arrives as
     * a String through the listener; the method itself returns nothing.
     */
    public void ssoLogin(String loginId, String loginPasswd, OnStatusListener<String> listener) {
        String url = ssoUrl;
        String param = null;
        try {
            // Each value is encoded on its own so reserved characters cannot break the pairs. For
            // example, a loginId of "a b&c" becomes "a+b%26c", giving
            // "loginId=a+b%26c&loginPasswd=" followed by the encoded password.
            param = "loginId=" + URLEncoder.encode(loginId, "UTF-8") + "&loginPasswd=" + URLEncoder.encode(loginPasswd, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // param stays null only if encoding throws. Java guarantees UTF-8 support, so that cannot
        // happen in practice. If it did, nothing would be sent and the listener would never hear
        // back.
        if (param != null) send(new SsoConnectionTask(networkStore, context, listener), url, param);
    }

    /**
     * Uses the same ssoUrl and encoding as ssoLogin. It sends no password and instead appends the
     * fixed pair type=logout, the only thing that sets this request apart from a login.
     */
    public void ssoLogout(String loginId, OnStatusListener<String> listener) {
        String url = ssoUrl;
        String param = null;
        try {
            // Only loginId needs encoding; the literal "&type=logout" is already safe query text.
            param = "loginId=" + URLEncoder.encode(loginId, "UTF-8") + "&type=logout";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (param != null) send(new SsoConnectionTask(networkStore, context, listener), url, param);
    }

    /**
     * Request R007 carries paging, student, lecture and class filters. All nine filters are
     * Strings, so the compiler cannot catch two arguments passed in the wrong order.
     */
    public Message getStudentAttendHistory(String pageNum, String studentId, String lectureId, String yearTerm, String term, String subjectNum, String classes, String pracClass, String classSort, HttpBaseConnectionTask.OnStatusListener<ResStudentAttendHistory> listener) {
        Message msg = new Message("R007");
        RequestMessage reqMsg = (RequestMessage) msg.getReqMessage();
        ReqMsg reqBody = reqMsg.getBody();

        // This instanceof test guards every cast below. If Message("R007") yields another body
        // type, no header is set, nothing is sent and the listener is never called, yet the
        // Message is still returned.
        if (reqBody instanceof ReqStudentAttendHistory) {
            // The header takes trId and trVer from the body object itself, so the transaction
            // fields always come from the same object that is being sent.
            reqMsg.setHeader(createHeader(reqBody.trId, reqBody.trVer));
            ((ReqStudentAttendHistory) reqBody).pageNum = pageNum;
            ((ReqStudentAttendHistory) reqBody).yearTerm = yearTerm;
            ((ReqStudentAttendHistory) reqBody).studentId = studentId;
            ((ReqStudentAttendHistory) reqBody).lectureId = lectureId;
            ((ReqStudentAttendHistory) reqBody).term = yearTerm;
            ((ReqStudentAttendHistory) reqBody).subjectNum = subjectNum;
            ((ReqStudentAttendHistory) reqBody).classes = classes;
            ((ReqStudentAttendHistory) reqBody).pracClass = pracClass;
            ((ReqStudentAttendHistory) reqBody).classSort = classSort;

            // The request is sent only when the response body is a ResStudentAttendHistory, which
            // matches the listener's type argument. On a mismatch the request is skipped silently,
            // with no callback.
            if (msg.getResMessage().getBody() instanceof ResStudentAttendHistory) {
                // The URL suffix repeats the code given to the Message constructor. Both must
                // change together, or the body type and the endpoint will disagree.
                execute(new HttpConnectionTask<>(networkStore, context, msg, listener), baseUrl + "R007");
            }
        }
        // Returned whether or not a task was started, so callers cannot tell from the return value
        // alone that a request went out.
        return msg;
    }

    /**
     * Student-side history request R008 with fewer filters: page, student, yearTerm and weekType.
     * It follows the same build, check and execute steps as R007, against baseUrl + "R008".
     */
    public Message getStudentAttendHistoryForStu(String pageNum, String studentId, String yearTerm, String weekType, HttpBaseConnectionTask.OnStatusListener<ResStudentAttendHistoryForStu> listener) {
        Message msg = new Message("R008");
        RequestMessage reqMsg = (RequestMessage) msg.getReqMessage();
        ReqMsg reqBody = reqMsg.getBody();

        if (reqBody instanceof ReqStudentAttendHistoryForStu) {
            reqMsg.setHeader(createHeader(reqBody.trId, reqBody.trVer));
            ((ReqStudentAttendHistoryForStu) reqBody).pageNum = pageNum;
            ((ReqStudentAttendHistoryForStu) reqBody).studentId = studentId;
            ((ReqStudentAttendHistoryForStu) reqBody).yearTerm = yearTerm;
            ((ReqStudentAttendHistoryForStu) reqBody).weekType = weekType;

            // As with every message call, a mismatched response type skips the send without
            // notifying the listener.
            if (msg.getResMessage().getBody() instanceof ResStudentAttendHistoryForStu) {
                execute(new HttpConnectionTask<>(networkStore, context, msg, listener), baseUrl + "R008");
            }
        }

        return msg;
    }

    /**
     * Request R013 sends userId and currentDate unchanged. Any date format is whatever the caller
     * supplies, because nothing here parses or checks it.
     */
    public Message getTimeTable(String userId, String currentDate, HttpBaseConnectionTask.OnStatusListener<ResTimeTable> listener) {
        Message msg = new Message("R013");
        RequestMessage reqMsg = (RequestMessage) msg.getReqMessage();
        ReqMsg reqBody = reqMsg.getBody();

        if (reqBody instanceof ReqTimeTable) {
            reqMsg.setHeader(createHeader(reqBody.trId, reqBody.trVer));
            ((ReqTimeTable) reqBody).userId = userId;
            ((ReqTimeTable) reqBody).currentDate = currentDate;

            if (msg.getResMessage().getBody() instanceof ResTimeTable) {
                execute(new HttpConnectionTask<>(networkStore, context, msg, listener), baseUrl + "R013");
            }
        }

        return msg;
    }

    /**
     * Request U001 uploads the caller's bleList. The list is stored by reference, not copied, so
     * the caller should leave it unmodified while the request is pending.
     */
    public Message updateBleData(ArrayList<BleList> bleList, HttpBaseConnectionTask.OnStatusListener<ResUpdateBleData> listener) {
        Message msg = new Message("U001");
        RequestMessage reqMsg = (RequestMessage) msg.getReqMessage();
        ReqMsg reqBody = reqMsg.getBody();

        if (reqBody instanceof ReqUpdateBleData) {
            reqMsg.setHeader(createHeader(reqBody.trId, reqBody.trVer));
            ((ReqUpdateBleData) reqBody).bleList = bleList;

            if (msg.getResMessage().getBody() instanceof ResUpdateBleData) {
                execute(new HttpConnectionTask<>(networkStore, context, msg, listener), baseUrl + "U001");
            }
        }

        return msg;
    }

    /**
     * Request R015 needs only lectureId. The week list comes back as a ResWeekList through the
     * listener.
     */
    public Message getWeekList(String lectureId, HttpBaseConnectionTask.OnStatusListener<ResWeekList> listener) {
        Message msg = new Message("R015");
        RequestMessage reqMsg = (RequestMessage) msg.getReqMessage();
        ReqMsg reqBody = reqMsg.getBody();

        if (reqBody instanceof ReqWeekList) {
            reqMsg.setHeader(createHeader(reqBody.trId, reqBody.trVer));
            ((ReqWeekList) reqBody).lectureId = lectureId;

            if (msg.getResMessage().getBody() instanceof ResWeekList) {
                execute(new HttpConnectionTask<>(networkStore, context, msg, listener), baseUrl + "R015");
            }
        }

        return msg;
    }

    /**
     * Request C001 fills eight String fields exactly as given, including makeupYN and cancelSeq.
     * Nothing is validated or defaulted, so a null argument leaves that field null in the body.
     */
    public Message attendCertificateForPro(String lectureId, String day, String verifyTime, String verifyNum, String failProc, String classSort, String makeupYN, String cancelSeq, HttpBaseConnectionTask.OnStatusListener<ResAttendCertificateForPro> listener) {
        Message msg = new Message("C001");
        RequestMessage reqMsg = (RequestMessage) msg.getReqMessage();
        ReqMsg reqBody = reqMsg.getBody();

        if (reqBody instanceof ReqAttendCertificateForPro) {
            reqMsg.setHeader(createHeader(reqBody.trId, reqBody.trVer));
            ((ReqAttendCertificateForPro) reqBody).lectureId = lectureId;
            ((ReqAttendCertificateForPro) reqBody).day = day;
            ((ReqAttendCertificateForPro) reqBody).verifyTime = verifyTime;
            ((ReqAttendCertificateForPro) reqBody).verifyNum = verifyNum;
            ((ReqAttendCertificateForPro) reqBody).failProc = failProc;
            ((ReqAttendCertificateForPro) reqBody).classSort = classSort;
            ((ReqAttendCertificateForPro) reqBody).makeupYN = makeupYN;
            ((ReqAttendCertificateForPro) reqBody).cancelSeq = cancelSeq;

            if (msg.getResMessage().getBody() instanceof ResAttendCertificateForPro) {
                execute(new HttpConnectionTask<>(networkStore, context, msg, listener), baseUrl + "C001");
            }
        }

        return msg;
    }

    /**
     * Request A002 combines userId, yearTerm, verifyNum, lectureId and classSort with the caller's
     * bleList. The list is held by reference, as in updateBleData.
     */
    public Message attendCertificateForStu(String userId, String yearTerm, String verifyNum, String lectureId, String classSort, ArrayList<BleList> bleList, HttpBaseConnectionTask.OnStatusListener<ResAttendCertificateForStu> listener) {
        Message msg = new Message("A002");
        RequestMessage reqMsg = (RequestMessage) msg.getReqMessage();
        ReqMsg reqBody = reqMsg.getBody();

        if (reqBody instanceof ReqAttendCertificateForStu) {
            reqMsg.setHeader(createHeader(reqBody.trId, reqBody.trVer));
            ((ReqAttendCertificateForStu) reqBody).userId = userId;
            ((ReqAttendCertificateForStu) reqBody).yearTerm = yearTerm;
            ((ReqAttendCertificateForStu) reqBody).verifyNum = verifyNum;
            ((ReqAttendCertificateForStu) reqBody).lectureId = lectureId;
            ((ReqAttendCertificateForStu) reqBody).classSort = classSort;
            ((ReqAttendCertificateForStu) reqBody).bleList = bleList;

            if (msg.getResMessage().getBody() instanceof ResAttendCertificateForStu) {
                execute(new HttpConnectionTask<>(networkStore, context, msg, listener), baseUrl + "A002");
            }
        }

        return msg;
    }

    /**
     * Request R002 sends the same three values, userId, yearTerm and bleList, as mapBleRoom. Only
     * the code, body types and endpoint differ, so picking the wrong method changes the endpoint,
     * not the payload shape.
     */
    public Message refreshAttendStatus(String userId, String yearTerm, ArrayList<BleList> bleList, HttpBaseConnectionTask.OnStatusListener<ResAttendStatusRefresh> listener){
        Message msg = new Message("R002");
        RequestMessage reqMsg = (RequestMessage) msg.getReqMessage();
        ReqMsg reqBody = reqMsg.getBody();

        if (reqBody instanceof ReqAttendStatusRefresh) {
            reqMsg.setHeader(createHeader(reqBody.trId, reqBody.trVer));
            ((ReqAttendStatusRefresh) reqBody).userId = userId;
            ((ReqAttendStatusRefresh) reqBody).yearTerm = yearTerm;
            ((ReqAttendStatusRefresh) reqBody).bleList = bleList;

            if (msg.getResMessage().getBody() instanceof ResAttendStatusRefresh) {
                execute(new HttpConnectionTask<>(networkStore,context, msg, listener), baseUrl+"R002");
            }
        }

        return msg;
    }

    /**
     * Request R014 has the same payload shape as refreshAttendStatus. It differs only in using
     * ReqBleMappingRoom and ResBleMappingRoom and posting to baseUrl + "R014".
     */
    public Message mapBleRoom(String userId, String yearTerm, ArrayList<BleList> bleList, HttpBaseConnectionTask.OnStatusListener<ResBleMappingRoom> listener){
        Message msg = new Message("R014");
        RequestMessage reqMsg = (RequestMessage) msg.getReqMessage();
        ReqMsg reqBody = reqMsg.getBody();

        if (reqBody instanceof ReqBleMappingRoom) {
            reqMsg.setHeader(createHeader(reqBody.trId, reqBody.trVer));
            ((ReqBleMappingRoom) reqBody).userId = userId;
            ((ReqBleMappingRoom) reqBody).yearTerm = yearTerm;
            ((ReqBleMappingRoom) reqBody).bleList = bleList;

            if (msg.getResMessage().getBody() instanceof ResBleMappingRoom) {
                execute(new HttpConnectionTask<>(networkStore, context, msg, listener), baseUrl + "R014");
            }
        }

        return msg;
    }

    /**
     * The third sign-on call sends only the encoded ssoCltid to ssoUrl. Like the other two, it
     * reports only through the String listener and skips sending if encoding fails.
     */
    public void ssoClientId(String ssoCltid, OnStatusListener<String> listener) {
        String url = ssoUrl;
        String param = null;
        try {
            param = "ssoCltid=" + URLEncoder.encode(ssoCltid, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (param != null) send(new SsoConnectionTask(networkStore, context, listener), url, param);
    }

    /**
     * Request R012 sends deviceType, deviceId, bleMajor and bleMinor, all as Strings. The caller
     * formats the major and minor values; this method does not convert them.
     */
    public Message getDeviceInfo(String deviceType, String deviceId, String bleMajor, String bleMinor, HttpBaseConnectionTask.OnStatusListener<ResDeviceInfo> listener){
        Message msg = new Message("R012");
        RequestMessage reqMsg = (RequestMessage) msg.getReqMessage();
        ReqMsg reqBody = reqMsg.getBody();

        if (reqBody instanceof ReqDeviceInfo) {
            reqMsg.setHeader(createHeader(reqBody.trId, reqBody.trVer));
            ((ReqDeviceInfo) reqBody).deviceType = deviceType;
            ((ReqDeviceInfo) reqBody).deviceId = deviceId;
            ((ReqDeviceInfo) reqBody).bleMajor = bleMajor;
            ((ReqDeviceInfo) reqBody).bleMinor = bleMinor;

            if (msg.getResMessage().getBody() instanceof ResDeviceInfo) {
                execute(new HttpConnectionTask<>(networkStore, context, msg, listener), baseUrl+"R012");
            }
        }

        return msg;
    }

    /**
     * Request R001 takes no arguments besides the listener. The body gets no fields, so only the
     * header from createHeader and the code set the request apart.
     */
    public Message getInitStatus(HttpBaseConnectionTask.OnStatusListener<ResInitStatus> listener) {
        Message msg = new Message("R001");
        RequestMessage reqMsg = (RequestMessage) msg.getReqMessage();
        ReqMsg reqBody = reqMsg.getBody();

        if (reqBody instanceof ReqInitStatus) {
            reqMsg.setHeader(createHeader(reqBody.trId, reqBody.trVer));

            if (msg.getResMessage().getBody() instanceof ResInitStatus) {
                execute(new HttpConnectionTask<>(networkStore, context, msg, listener), baseUrl + "R001");
            }
        }
        return msg;
    }

    /**
     * Request R006 takes thirteen String filters. The body fields are assigned in a different
     * order from the parameters. That causes no harm, because each field is named, but callers
     * must pass the arguments in parameter order.
     */
    public Message getLectureAttendStudentList(String lectureId, String pageNum, String week, String day, String term, String cancelSeq, String domainCd, String subjectNum, String classes, String pracClass, String searchType, String stdInfo, String classSort, HttpBaseConnectionTask.OnStatusListener<ResLectureAttendStudentListForPro> listener) {
        Message msg = new Message("R006");
        RequestMessage reqMsg = (RequestMessage) msg.getReqMessage();
        ReqMsg reqBody = reqMsg.getBody();

        // The cast is repeated on each assignment because reqBody is typed as ReqMsg. The
        // instanceof check above is what makes every one of these casts succeed.
        if (reqBody instanceof ReqLectureAttendStudentListForPro) {
            reqMsg.setHeader(createHeader(reqBody.trId, reqBody.trVer));
            ((ReqLectureAttendStudentListForPro) reqBody).lectureId = lectureId;
            ((ReqLectureAttendStudentListForPro) reqBody).pageNum = pageNum;
            ((ReqLectureAttendStudentListForPro) reqBody).week = week;
            ((ReqLectureAttendStudentListForPro) reqBody).day = day;
            ((ReqLectureAttendStudentListForPro) reqBody).term = term;
            ((ReqLectureAttendStudentListForPro) reqBody).cancelSeq = cancelSeq;
            ((ReqLectureAttendStudentListForPro) reqBody).domainCd = domainCd;
            ((ReqLectureAttendStudentListForPro) reqBody).classSort = classSort;
            ((ReqLectureAttendStudentListForPro) reqBody).subjectNum = subjectNum;
            ((ReqLectureAttendStudentListForPro) reqBody).classes = classes;
            ((ReqLectureAttendStudentListForPro) reqBody).pracClass = pracClass;
            ((ReqLectureAttendStudentListForPro) reqBody).stdInfo = stdInfo;
            ((ReqLectureAttendStudentListForPro) reqBody).searchType = searchType;

            if (msg.getResMessage().getBody() instanceof ResLectureAttendStudentListForPro) {
                execute(new HttpConnectionTask<>(networkStore, context, msg, listener), baseUrl + "R006");
            }
        }
        return msg;
    }

    /**
     * Request R005 takes only lectureId. getLectureDetail sends the same single field under R004,
     * so the method chosen decides both the endpoint and the response type.
     */
    public Message getLectureAttendSummary(String lectureId, HttpBaseConnectionTask.OnStatusListener<ResLectureAttendSummaryForPro> listener) {
        Message msg = new Message("R005");
        RequestMessage reqMsg = (RequestMessage) msg.getReqMessage();
        ReqMsg reqBody = reqMsg.getBody();

        if (reqBody instanceof ReqLectureAttendSummaryForPro) {
            reqMsg.setHeader(createHeader(reqBody.trId, reqBody.trVer));
            ((ReqLectureAttendSummaryForPro) reqBody).lectureId = lectureId;

            if (msg.getResMessage().getBody() instanceof ResLectureAttendSummaryForPro) {
                execute(new HttpConnectionTask<>(networkStore, context, msg, listener), baseUrl + "R005");
            }
        }
        return msg;
    }

    /**
     * Request R004 takes only lectureId. Its result is parsed as ResLectureDetail, against R005's
     * summary type.
     */
    public Message getLectureDetail(String lectureId, HttpBaseConnectionTask.OnStatusListener<ResLectureDetail> listener) {
        Message msg = new Message("R004");
        RequestMessage reqMsg = (RequestMessage) msg.getReqMessage();
        ReqMsg reqBody = reqMsg.getBody();

        if (reqBody instanceof ReqLectureDetail) {
            reqMsg.setHeader(createHeader(reqBody.trId, reqBody.trVer));
            ((ReqLectureDetail) reqBody).lectureId = lectureId;

            if (msg.getResMessage().getBody() instanceof ResLectureDetail) {
                execute(new HttpConnectionTask<>(networkStore, context, msg, listener), baseUrl + "R004");
            }
        }
        return msg;
    }

    /**
     * Request R003 carries paging, a list of ReqLectureList.TermList entries and the BLE list.
     * Both lists are stored by reference in the body.
     */
    public Message getLectureList(String userId, String pageNum, ArrayList<ReqLectureList.TermList> termList, ArrayList<BleList> bleList, HttpBaseConnectionTask.OnStatusListener<ResLectureList> listener) {
        Message msg = new Message("R003");
        RequestMessage reqMsg = (RequestMessage) msg.getReqMessage();
        ReqMsg reqBody = reqMsg.getBody();

        if (reqBody instanceof ReqLectureList) {
            reqMsg.setHeader(createHeader(reqBody.trId, reqBody.trVer));
            ((ReqLectureList) reqBody).userId = userId;
            ((ReqLectureList) reqBody).pageNum = pageNum;
            ((ReqLectureList) reqBody).termList = termList;
            ((ReqLectureList) reqBody).bleList = bleList;

            if (msg.getResMessage().getBody() instanceof ResLectureList) {
                execute(new HttpConnectionTask<>(networkStore, context, msg, listener), baseUrl + "R003");
            }
        }
        return msg;
    }

    /**
     * Request A001 sends userId, userPwd, pushToken and bleList in the body, not in the header.
     */
    public Message login(String userId, String userPwd, String pushToken, ArrayList<BleList> bleList, HttpBaseConnectionTask.OnStatusListener<ResLogin> listener) {
        Message msg = new Message("A001");
        RequestMessage reqMsg = (RequestMessage) msg.getReqMessage();
        ReqMsg reqBody = reqMsg.getBody();

        if (reqBody instanceof ReqLogin) {
            // The header is built like everywhere else, but its loginId is then replaced with an
            // empty string before being attached. This is the only request whose header is changed
            // after createHeader.
            ReqMsgHeader reqHeader = createHeader(reqBody.trId, reqBody.trVer);
            reqHeader.loginId = "";
            reqMsg.setHeader(reqHeader);
            ((ReqLogin) reqBody).userId = userId;
            ((ReqLogin) reqBody).userPwd = userPwd;
            ((ReqLogin) reqBody).pushToken = pushToken;
            ((ReqLogin) reqBody).bleList = bleList;

            if (msg.getResMessage().getBody() instanceof ResLogin) {
                execute(new HttpConnectionTask<>(networkStore, context, msg, listener), baseUrl + "A001");
            }
        }
        return msg;
    }

    /**
     * Request C002 sends lecture-level values plus a list of nested StudentList entries. The
     * header and body are filled the same way as in every other message call.
     */
    public Message modifyAttendStatusForPro(String lectureId, String cancelSeq, String totalAttendYN, String lectureDate, String attendSimbol, String classSort, ArrayList<ReqModifyAttendStatusForPro.StudentList> studentList, HttpBaseConnectionTask.OnStatusListener<ResModifyAttendStatusForPro> listener) {
        Message msg = new Message("C002");
        RequestMessage reqMsg = (RequestMessage) msg.getReqMessage();
        ReqMsg reqBody = reqMsg.getBody();

        if (reqBody instanceof ReqModifyAttendStatusForPro) {
            reqMsg.setHeader(createHeader(reqBody.trId, reqBody.trVer));
            ((ReqModifyAttendStatusForPro) reqBody).lectureId = lectureId;
            ((ReqModifyAttendStatusForPro) reqBody).cancelSeq = cancelSeq;
            ((ReqModifyAttendStatusForPro) reqBody).totalAttendYN = totalAttendYN;
            ((ReqModifyAttendStatusForPro) reqBody).lectureDate = lectureDate;
            ((ReqModifyAttendStatusForPro) reqBody).attendSimbol = attendSimbol;
            ((ReqModifyAttendStatusForPro) reqBody).classSort = classSort;
            ((ReqModifyAttendStatusForPro) reqBody).studentList = studentList;

            if (msg.getResMessage().getBody() instanceof ResModifyAttendStatusForPro) {
                execute(new HttpConnectionTask<>(networkStore, context, msg, listener), baseUrl + "C002");
            }
        }
        return msg;
    }

    /**
     * Request U002 takes one BleList, not a list, and copies eight of its fields one by one into
     * flat ReqObserving fields. Any BleList field not named here is not sent.
     */
    public Message sendObserving(BleList bleList, HttpBaseConnectionTask.OnStatusListener<ResObserving> listener) {
        Message msg = new Message("U002");
        RequestMessage reqMsg = (RequestMessage) msg.getReqMessage();
        ReqMsg reqBody = reqMsg.getBody();

        if (reqBody instanceof ReqObserving) {
            reqMsg.setHeader(createHeader(reqBody.trId, reqBody.trVer));
            ((ReqObserving) reqBody).bleUuid = bleList.bleUuid;
            ((ReqObserving) reqBody).bleMajor = bleList.bleMajor;
            ((ReqObserving) reqBody).bleMinor = bleList.bleMinor;
            ((ReqObserving) reqBody).bleMacAddress = bleList.bleMacAddress;
            ((ReqObserving) reqBody).bleTxPower = bleList.bleTxPower;
            ((ReqObserving) reqBody).bleRssi = bleList.bleRssi;
            ((ReqObserving) reqBody).bleSignalPeriod = bleList.bleSignalPeriod;
            ((ReqObserving) reqBody).bleBattery = bleList.bleBattery;

            if (msg.getResMessage().getBody() instanceof ResObserving) {
                execute(new HttpConnectionTask<>(networkStore, context, msg, listener), baseUrl + "U002");
            }
        }
        return msg;
    }

    /**
     * Request R011 fetches one pushed message by its msgId.
     */
    public Message getPushHistoryDetail(String msgId, HttpBaseConnectionTask.OnStatusListener<ResPushHistoryDetail> listener) {
        Message msg = new Message("R011");
        RequestMessage reqMsg = (RequestMessage) msg.getReqMessage();
        ReqMsg reqBody = reqMsg.getBody();

        if (reqBody instanceof ReqPushHistoryDetail) {
            reqMsg.setHeader(createHeader(reqBody.trId, reqBody.trVer));
            ((ReqPushHistoryDetail) reqBody).msgId = msgId;

            if (msg.getResMessage().getBody() instanceof ResPushHistoryDetail) {
                execute(new HttpConnectionTask<>(networkStore, context, msg, listener), baseUrl + "R011");
            }
        }
        return msg;
    }

    /**
     * Request R010 is paged by pageNum and filtered by pushMsgType, both passed through as
     * Strings.
     */
    public Message getPushHistoryList(String pushMsgType, String pageNum, HttpBaseConnectionTask.OnStatusListener<ResPushHistoryList> listener) {
        Message msg = new Message("R010");
        RequestMessage reqMsg = (RequestMessage) msg.getReqMessage();
        ReqMsg reqBody = reqMsg.getBody();

        if (reqBody instanceof ReqPushHistoryList) {
            reqMsg.setHeader(createHeader(reqBody.trId, reqBody.trVer));
            ((ReqPushHistoryList) reqBody).pushMsgType = pushMsgType;
            ((ReqPushHistoryList) reqBody).pageNum = pageNum;

            if (msg.getResMessage().getBody() instanceof ResPushHistoryList) {
                execute(new HttpConnectionTask<>(networkStore, context, msg, listener), baseUrl + "R010");
            }
        }
        return msg;
    }

    /**
     * Request R009, like R001, sends no body fields; the listener receives the stored push
     * settings as ResPushSettings.
     */
    public Message getPushSettings(HttpBaseConnectionTask.OnStatusListener<ResPushSettings> listener) {
        Message msg = new Message("R009");
        RequestMessage reqMsg = (RequestMessage) msg.getReqMessage();
        ReqMsg reqBody = reqMsg.getBody();

        if (reqBody instanceof ReqPushSettings) {
            reqMsg.setHeader(createHeader(reqBody.trId, reqBody.trVer));

            if (msg.getResMessage().getBody() instanceof ResPushSettings) {
                execute(new HttpConnectionTask<>(networkStore, context, msg, listener), baseUrl + "R009");
            }
        }
        return msg;
    }

    /**
     * Request C004 writes the single setPushYN String that getPushSettings reads back under R009.
     * The value is sent exactly as given, with no check.
     */
    public Message registPushSettings(String setPushYN, HttpBaseConnectionTask.OnStatusListener<ResRegistPushSettings> listener) {
        Message msg = new Message("C004");
        RequestMessage reqMsg = (RequestMessage) msg.getReqMessage();
        ReqMsg reqBody = reqMsg.getBody();

        if (reqBody instanceof ReqRegistPushSettings) {
            reqMsg.setHeader(createHeader(reqBody.trId, reqBody.trVer));
            ((ReqRegistPushSettings) reqBody).setPushYN = setPushYN;

            if (msg.getResMessage().getBody() instanceof ResRegistPushSettings) {
                execute(new HttpConnectionTask<>(networkStore, context, msg, listener), baseUrl + "C004");
            }
        }
        return msg;
    }
}
