/*
 * Request half of a Message, made of a body that MsgFactory creates from the message id and a
 * header that is set only through setHeader. It prints as JSON-like text for logs and writes
 * header then body to a Parcel, which RequestMessage(Parcel) reads back in that order.
 */
package kr.ac.daldator.attendance.protocol;

import android.os.Parcel;
import android.os.Parcelable;

import kr.ac.daldator.attendance.protocol.vo.MsgFactory;
import kr.ac.daldator.attendance.protocol.vo.ReqMsg;
import kr.ac.daldator.attendance.protocol.vo.ReqMsgHeader;

public class RequestMessage implements IRequestMessage, Parcelable {
	private ReqMsgHeader header = null;
	private ReqMsg body = null;
	
	/**
	 * Leaves header and body null. After the id constructor, getHeader also returns null until
	 * setHeader is called.
	 */
	public RequestMessage() {
	}

	public RequestMessage(String msgId) {
		this.body 	= 	MsgFactory.createRequest(msgId);
	}
	

	@Override
	public ReqMsg getBody() {
		return this.body;
	}
	@Override
	public ReqMsgHeader getHeader() {
		return this.header;
	}
		
	@Override
	public void setHeader(ReqMsgHeader header) {
		this.header = header;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// With nothing set this yields "request" : {"header" : null, "body" : null}.
		sb.append("\"request\" : {")
		  .append("\"header\" : ").append(header).append(", ")
		  .append("\"body\" : ").append(body).append("}");
		return sb.toString();
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(header, 0);
		dest.writeParcelable(body, 0);
	}
	public static final Parcelable.Creator<RequestMessage> CREATOR = new Parcelable.Creator<RequestMessage>() {
		public RequestMessage createFromParcel(Parcel in) {
			return new RequestMessage(in);
		}
		public RequestMessage[] newArray(int size) {
			return new RequestMessage[size];
		}
	};
	
	public RequestMessage(Parcel in) {
		header = in.readParcelable(ReqMsgHeader.class.getClassLoader());
		body = in.readParcelable(ReqMsg.class.getClassLoader());
	}
	
}
