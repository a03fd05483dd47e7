/*
 * Marks the response side of IMessage and adds no methods of its own.
 */
package kr.ac.daldator.attendance.protocol;

public interface IResponseMessage extends IMessage {

}
