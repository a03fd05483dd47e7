/*
 * Gives a message's header and body, both typed only as IMsgData.
 */
package kr.ac.daldator.attendance.protocol;

import kr.ac.daldator.attendance.protocol.vo.IMsgData;

public interface IMessage
{
	IMsgData getHeader();
	IMsgData getBody();
}
