package com.tms.sdk;

/**
 * Layout resource ids of the SDK kept as plain int constants, numbered like DrawableIds (layout
 * type 0x7f0b, entries in name order). Each value must equal the id the resource build assigns to
 * the named layout (res/values/public.xml pins them); a stale value inflates another layout or
 * throws Resources.NotFoundException.
 */
public final class LayoutIds {
    public static final int defaultdialog_activity = 2131427371;
    public static final int notification_animated_expanded = 2131427407;
    public static final int notification_animated_expanded_night = 2131427408;
    public static final int notification_animated_expanded_v31 = 2131427409;
    public static final int notification_slide_expanded = 2131427437;
    public static final int notification_slide_expanded_night = 2131427438;
    public static final int notification_slide_expanded_v31 = 2131427439;
}
