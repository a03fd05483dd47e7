package com.tms.sdk;

//이미지 크기 설정 옵션
public enum ImageSizeMode {
    /**
     * Image size option with exactly two states.
     */
    FIXED,
    DEPEND_ON_IMAGE
}
