package com.tms.sdk;

//패딩 설정할 옵션
public enum PaddingMode {
    /**
     * Padding option with exactly two states.
     */
    HAS_PADDING,
    NO_PADDING
}
