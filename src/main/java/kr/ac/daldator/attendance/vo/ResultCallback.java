/*
 * Single-method callback that receives one String result.
 */
package kr.ac.daldator.attendance.vo;

public interface ResultCallback {
    void onResult(String result);
}
