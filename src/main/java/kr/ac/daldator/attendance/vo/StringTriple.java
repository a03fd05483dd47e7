/*
 * Mutable holder of three public String fields: first, second, third.
 */
package kr.ac.daldator.attendance.vo;

public class StringTriple {
    public String first;
    public String second;
    public String third;
}
