/*
 * Pairs a message id with a request message and a response message, each of which can be replaced.
 */
package kr.ac.daldator.attendance.protocol;

public interface IProtocol {

	String getMsgId();
	IRequestMessage getReqMessage();
	IResponseMessage getResMessage();
	
	void setReqMessage(IRequestMessage reqMessage);
	void setResMessage(IResponseMessage resMessage);
}
