package kr.ac.daldator.attendance.protocol.vo;

/**
 * Common type of message headers and bodies.
 */
public interface IMsgData {

}
