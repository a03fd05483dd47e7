/*
 * Bundles one message id with its request and response, builds both bodies from that id, and
 * carries all three through an Android Parcel. Message(String) hands the id to
 * RequestMessage(String) and ResponseMessage(String). Message(Parcel) instead restores them in the
 * order writeToParcel wrote them.
 */
package kr.ac.daldator.attendance.protocol;

import android.os.Parcel;
import android.os.Parcelable;

public class Message implements IProtocol, Parcelable {
	private RequestMessage reqMessage = new RequestMessage();
	private ResponseMessage resMessage = new ResponseMessage();
	private String msgId;

	public Message(String msgId) { 
		this.msgId 		= 	msgId;
		this.reqMessage	=	new RequestMessage(msgId);
		this.resMessage	=	new ResponseMessage(msgId);
	}

	@Override
	public String getMsgId() {
		return msgId;
	}
	@Override
	public IRequestMessage getReqMessage() {
		return reqMessage;
	}

	@Override
	public IResponseMessage getResMessage() {
		return resMessage;
	}
	@Override
	public void setReqMessage(IRequestMessage message) {
		// Only a RequestMessage is accepted here; any other IRequestMessage implementation throws
		// ClassCastException, and setResMessage below works the same way for responses.
		reqMessage = (RequestMessage) message;
	}
	@Override
	public void setResMessage(IResponseMessage message) {
		resMessage = (ResponseMessage) message;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("\"Message\":{").append(reqMessage)
				.append(", ") 		      
				.append(resMessage).append("}");
		return sb.toString();
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order must match Message(Parcel): request, then response, then id. A null side is
		// written as null and read back as null.
		dest.writeParcelable(reqMessage, 0);
		dest.writeParcelable(resMessage, 0);
		dest.writeString(msgId);
	}

	public static final Parcelable.Creator<Message> CREATOR = new Parcelable.Creator<Message>() {
		public Message createFromParcel(Parcel in) {
			return new Message(in);
		}
		public Message[] newArray(int size) {
			return new Message[size];
		}
	};
	
	public Message(Parcel in) {
		reqMessage = in.readParcelable(RequestMessage.class.getClassLoader());
		resMessage = in.readParcelable(ResponseMessage.class.getClassLoader());
		msgId = in.readString();
	}
}
