/*
 * Request message whose header can be set with a ReqMsgHeader.
 */
package kr.ac.daldator.attendance.protocol;

import kr.ac.daldator.attendance.protocol.vo.ReqMsgHeader;

public interface IRequestMessage extends IMessage {
	void setHeader(ReqMsgHeader header);
}
