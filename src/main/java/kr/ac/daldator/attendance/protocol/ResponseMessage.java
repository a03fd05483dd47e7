/*
 * Response half of a Message, and also the Gson deserializer that builds one from a server reply.
 * deserialize parses the header, passes its trId to MsgFactory to get a body of the matching
 * ResMsg type, then parses the body into that concrete class. The id constructor picks the body
 * type the same way from a known id. Like RequestMessage, it logs as JSON-like text and parcels
 * header then body.
 */
package kr.ac.daldator.attendance.protocol;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

import kr.ac.daldator.attendance.SLog;
import kr.ac.daldator.attendance.protocol.vo.MsgFactory;
import kr.ac.daldator.attendance.protocol.vo.ResMsg;
import kr.ac.daldator.attendance.protocol.vo.ResMsgHeader;
import kr.ac.daldator.attendance.utils.GsonUtils;

public class ResponseMessage implements IResponseMessage, Parcelable, JsonDeserializer<ResponseMessage> {

    private ResMsgHeader header = null;
    private ResMsg body = null;
    
    /**
     * Leaves header and body null; deserialize starts from this empty message.
     */
    public ResponseMessage() {
    }
    
    public ResponseMessage(String msgId) {
        this.body = MsgFactory.createResponse(msgId);
    }
    
    @Override
    public ResMsg getBody() {
        return this.body;
    }
    @Override
    public ResMsgHeader getHeader() {
        return this.header;
    }
    
    @Override
    public ResponseMessage deserialize( JsonElement element, Type type, JsonDeserializationContext context) {
        ResponseMessage resMsg = new ResponseMessage();
        Gson gson = GsonUtils.createGson();
        ResMsg resBody = null;
        // element must be a JsonObject, or a ClassCastException escapes.
        JsonObject obj = (JsonObject) element;
        
        // the body type is chosen from the header's trId
        if(obj.get("header") != null)
        {
            // Header and body arrive as JSON strings that hold JSON text, so each is read with
            // getAsString and parsed a second time. A header sent as a JSON object makes
            // getAsString throw UnsupportedOperationException.
            String temp = obj.get("header").getAsString();
            // The backslash-quote replacement only tidies the log line; temp itself is parsed
            // unchanged.
            SLog.debug("ResponseMessage", "++deserialize responce header : " + temp.replace("\\\"", "\""));
            resMsg.header = gson.fromJson(temp, ResMsgHeader.class);
            // A null or empty trId leaves resBody null, so the body is skipped below and stays
            // null.
            if(!TextUtils.isEmpty(resMsg.header.trId)) {
                resBody = MsgFactory.createResponse(resMsg.header.trId);
            }
        }
        
        if(obj.get("body") != null && resBody != null)
        {
            String temp = obj.get("body").getAsString();
            SLog.debug("ResponseMessage", "++deserialize responce body : " + temp);
            // The MsgFactory instance only supplies the class and is then dropped. For example,
            // trId R001 makes the body parse as whatever class createResponse("R001") returns.
            resMsg.body = gson.fromJson(temp, resBody.getClass());
        }
        return resMsg;
        
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("\"response\" : {")
                .append("\"header\" : ").append(header).append(", ")
                .append("\"body\" : ").append(body).append("}");
        return sb.toString();
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(header, 0);
        dest.writeParcelable(body, 0);
    }
    public static final Parcelable.Creator<ResponseMessage> CREATOR = new Parcelable.Creator<ResponseMessage>() {
        public ResponseMessage createFromParcel(Parcel in) {
            return new ResponseMessage(in);
        }
        public ResponseMessage[] newArray(int size) {
            return new ResponseMessage[size];
        }
    };
    
    public ResponseMessage(Parcel in) {
        header = in.readParcelable(ResMsgHeader.class.getClassLoader());
        body = in.readParcelable(ResMsg.class.getClassLoader());
    }
    
}
