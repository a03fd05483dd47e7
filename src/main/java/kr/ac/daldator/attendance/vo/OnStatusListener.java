/*
 * Generic callback for an operation's start, failure, or success with a result.
 */
package kr.ac.daldator.attendance.vo;

public interface OnStatusListener<T> {

    void onStart();

    void onError(Exception e);

    void onSuccess(T t);
}
