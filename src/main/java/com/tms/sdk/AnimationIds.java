package com.tms.sdk;

/**
 * Animation resource ids of the SDK kept as plain int constants, numbered like DrawableIds (anim
 * type 0x7f02, as aapt keeps 0x7f01 for attr; entries in name order). Each value must equal the
 * id the resource build assigns to the named animation (res/values/public.xml pins them).
 */
public final class AnimationIds {
    public static final int defaultdialog_fadein = 2130837528;
    public static final int defaultdialog_fadeout = 2130837529;
    public static final int defaultdialog_hold = 2130837530;
}
