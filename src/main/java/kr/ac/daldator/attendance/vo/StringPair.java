/*
 * Mutable holder of two public String fields, first and second.
 */
package kr.ac.daldator.attendance.vo;

public class StringPair {
    public String first;
    public String second;
}
