/*
 * Holds a flat table of named int identifiers as public static final fields, which other code
 * reads through the class name. Most fields get their value in the declaration. The dialog_ and
 * notification_ fields declared without a value are assigned exactly once in the static block at
 * the end, which runs when the class is initialized. Nothing here computes or checks a value; the
 * class only supplies constants, and no two fields share a number.
 */
package com.tms.sdk;

/**
 * Final, so no subclass can add to or shadow these fields. Every member is static, and the shown
 * code never creates an instance; access is always through the class name.
 */
public final class ResourceIds {

    // Id
    public static final int action_bar = 2131230980;
    /**
     * A field set from a constant expression in its declaration is a compile-time constant, so the
     * compiler copies its value into each class that reads it, and it may be used as a switch case
     * label. A changed value reaches such a caller only after that caller is recompiled. Values
     * rise down the list with gaps: add is 2131230999 and alertTitle is 2131231002.
     */
    public static final int action_bar_activity_content = 2131230981;
    public static final int action_bar_container = 2131230982;
    public static final int action_bar_root = 2131230983;
    public static final int action_bar_spinner = 2131230984;
    public static final int action_bar_subtitle = 2131230985;
    public static final int action_bar_title = 2131230986;
    public static final int action_container = 2131230987;
    public static final int action_context_bar = 2131230988;
    public static final int action_divider = 2131230989;
    public static final int action_image = 2131230990;
    public static final int action_menu_divider = 2131230991;
    public static final int action_menu_presenter = 2131230992;
    public static final int action_mode_bar = 2131230993;
    public static final int action_mode_bar_stub = 2131230994;
    public static final int action_mode_close_button = 2131230995;
    public static final int action_text = 2131230996;
    public static final int actions = 2131230997;
    public static final int activity_chooser_view_content = 2131230998;
    public static final int add = 2131230999;
    public static final int alertTitle = 2131231002;
    public static final int async = 2131231005;
    public static final int blocking = 2131231009;
    public static final int bottom = 2131231011;
    public static final int buttonPanel = 2131231012;
    public static final int checkbox = 2131231017;
    public static final int chronometer = 2131231018;
    public static final int content = 2131231023;
    public static final int contentPanel = 2131231024;
    public static final int custom = 2131231026;
    public static final int customPanel = 2131231027;
    public static final int decor_content_parent = 2131231029;
    public static final int default_activity_button = 2131231030;
    /**
     * dialog_button_left through dialog_webView are blank finals that must each be assigned
     * exactly once in the static block, or the class does not compile. Because they are not
     * constant variables, readers load them at run time rather than inlining them. They also
     * cannot serve as switch case labels or annotation values, unlike the initialized fields
     * around them.
     */
    public static final int dialog_button_left;
    public static final int dialog_button_right;
    public static final int dialog_imageView;
    public static final int dialog_linearlayout_dialogContainer;
    public static final int dialog_linearlayout_dialogSubContainer;
    public static final int dialog_progressBar;
    public static final int dialog_relativelayout_mediaContainer;
    public static final int dialog_relativelayout_viewContainer;
    public static final int dialog_textview_content;
    public static final int dialog_textview_title;
    public static final int dialog_webView;
    /**
     * edit_query resumes the in-line values at 2131231049, just past the block-assigned dialog_
     * range 2131231036 to 2131231046. Declaration order therefore still matches ascending value
     * order across the two groups.
     */
    public static final int edit_query = 2131231049;
    public static final int end = 2131231050;
    public static final int expand_activities_button = 2131231055;
    public static final int expanded_menu = 2131231056;
    public static final int forever = 2131231064;
    public static final int group_divider = 2131231069;
    public static final int home = 2131231071;
    public static final int icon = 2131231073;
    public static final int icon_group = 2131231074;
    public static final int image = 2131231077;
    public static final int info = 2131231078;
    public static final int italic = 2131231079;
    public static final int left = 2131231083;
    public static final int line1 = 2131231085;
    public static final int line3 = 2131231086;
    public static final int listMode = 2131231087;
    public static final int list_item = 2131231088;
    public static final int message = 2131231093;
    public static final int multiply = 2131231144;
    public static final int none = 2131231147;
    public static final int normal = 2131231148;
    public static final int notification_background = 2131231149;
    /**
     * This notification_ group is made of blank finals filled in the static block. In value they
     * interleave with three initialized fields declared among them: notification_main_column,
     * notification_main_column_container and notification_relativelayout_center. Adding or
     * renumbering one entry means checking both places for a clash.
     */
    public static final int notification_imageview_bigPicture_center;
    public static final int notification_imageview_bigPicture_centerCrop;
    public static final int notification_imageview_bigPicture_centerInside;
    public static final int notification_imageview_bigPicture_fitCenter;
    public static final int notification_imageview_bigPicture_fitEnd;
    public static final int notification_imageview_bigPicture_fitStart;
    public static final int notification_imageview_bigPicture_fitXy;
    public static final int notification_imageview_bigPicture_matrix;
    public static final int notification_imageview_expand;
    public static final int notification_imageview_fullImage;
    public static final int notification_imageview_largeIcon;
    public static final int notification_imageview_largeIconPlaceholder;
    public static final int notification_imageview_largeIconSmall;
    public static final int notification_imageview_next;
    public static final int notification_imageview_pause;
    public static final int notification_imageview_smallIcon;
    public static final int notification_imageview_smallIconPlaceholder;
    public static final int notification_imageview_thumbnail;
    public static final int notification_imageview_thumbnail_square;
    public static final int notification_linearlayout_container;
    public static final int notification_linearlayout_leftContainer;
    /**
     * notification_main_column and notification_main_column_container take 2131231171 and
     * 2131231172. That is the gap between the block-assigned
     * notification_linearlayout_leftContainer (2131231170) and notification_relativelayout_back
     * (2131231173).
     */
    public static final int notification_main_column = 2131231171;
    public static final int notification_main_column_container = 2131231172;
    public static final int notification_relativelayout_back;
    /**
     * The only notification_relativelayout_ field that is a compile-time constant. Its 2131231174
     * sits between the block-assigned back (2131231173) and close (2131231175).
     */
    public static final int notification_relativelayout_center = 2131231174;
    public static final int notification_relativelayout_close;
    public static final int notification_relativelayout_container;
    public static final int notification_relativelayout_expandedImageContainer;
    public static final int notification_relativelayout_largeIcon;
    public static final int notification_relativelayout_pause;
    public static final int notification_textview_appName;
    public static final int notification_textview_description;
    public static final int notification_textview_dot;
    public static final int notification_textview_time;
    public static final int notification_textview_title;
    /**
     * parentPanel at 2131231187 follows notification_textview_title at 2131231184, the highest
     * value assigned in the static block.
     */
    public static final int parentPanel = 2131231187;
    public static final int progress_circular = 2131231190;
    public static final int progress_horizontal = 2131231191;
    public static final int radio = 2131231203;
    public static final int right = 2131231205;
    public static final int right_icon = 2131231206;
    public static final int right_side = 2131231207;
    public static final int screen = 2131231211;
    public static final int scrollIndicatorDown = 2131231213;
    public static final int scrollIndicatorUp = 2131231214;
    public static final int scrollView = 2131231215;
    public static final int search_badge = 2131231218;
    public static final int search_bar = 2131231219;
    public static final int search_button = 2131231220;
    public static final int search_close_btn = 2131231221;
    public static final int search_edit_frame = 2131231222;
    public static final int search_go_btn = 2131231223;
    public static final int search_mag_icon = 2131231224;
    public static final int search_plate = 2131231225;
    public static final int search_src_text = 2131231226;
    public static final int search_voice_btn = 2131231227;
    public static final int select_dialog_listview = 2131231228;
    public static final int shortcut = 2131231231;
    public static final int spacer = 2131231240;
    public static final int split_action_bar = 2131231241;
    public static final int src_atop = 2131231242;
    public static final int src_in = 2131231243;
    public static final int src_over = 2131231244;
    public static final int start = 2131231246;
    public static final int status_bar_latest_event_content = 2131231247;
    public static final int submenuarrow = 2131231249;
    public static final int submit_area = 2131231250;
    public static final int tabMode = 2131231251;
    public static final int tag_transition_group = 2131231255;
    public static final int tag_unhandled_key_event_manager = 2131231256;
    public static final int tag_unhandled_key_listeners = 2131231257;
    public static final int text = 2131231258;
    public static final int text2 = 2131231259;
    public static final int textSpacerNoButtons = 2131231260;
    public static final int textSpacerNoTitle = 2131231261;
    public static final int time = 2131231267;
    public static final int title = 2131231268;
    public static final int titleDividerNoCustom = 2131231269;
    public static final int title_template = 2131231270;
    public static final int top = 2131231271;
    public static final int topPanel = 2131231272;
    public static final int uniform = 2131231279;
    public static final int up = 2131231281;
    /**
     * wrap_content at 2131231289 is the largest value anywhere in the table.
     */
    public static final int wrap_content = 2131231289;

    static {
        // The JVM runs this block once, on the class's first active use and before that use
        // completes. Any read from another class therefore sees these assigned values, never the
        // default zero. Assignments follow declaration order, one per blank final.
        dialog_button_left = 2131231036;
        dialog_button_right = 2131231037;
        dialog_imageView = 2131231038;
        dialog_linearlayout_dialogContainer = 2131231039;
        dialog_linearlayout_dialogSubContainer = 2131231040;
        dialog_progressBar = 2131231041;
        dialog_relativelayout_mediaContainer = 2131231042;
        dialog_relativelayout_viewContainer = 2131231043;
        dialog_textview_content = 2131231044;
        dialog_textview_title = 2131231045;
        dialog_webView = 2131231046;
        // The notification_imageview_ values run without gaps from 2131231150 to 2131231168. They
        // start directly after the initialized notification_background at 2131231149.
        notification_imageview_bigPicture_center = 2131231150;
        notification_imageview_bigPicture_centerCrop = 2131231151;
        notification_imageview_bigPicture_centerInside = 2131231152;
        notification_imageview_bigPicture_fitCenter = 2131231153;
        notification_imageview_bigPicture_fitEnd = 2131231154;
        notification_imageview_bigPicture_fitStart = 2131231155;
        notification_imageview_bigPicture_fitXy = 2131231156;
        notification_imageview_bigPicture_matrix = 2131231157;
        notification_imageview_expand = 2131231158;
        notification_imageview_fullImage = 2131231159;
        notification_imageview_largeIcon = 2131231160;
        notification_imageview_largeIconPlaceholder = 2131231161;
        notification_imageview_largeIconSmall = 2131231162;
        notification_imageview_next = 2131231163;
        notification_imageview_pause = 2131231164;
        notification_imageview_smallIcon = 2131231165;
        notification_imageview_smallIconPlaceholder = 2131231166;
        notification_imageview_thumbnail = 2131231167;
        notification_imageview_thumbnail_square = 2131231168;
        notification_linearlayout_container = 2131231169;
        notification_linearlayout_leftContainer = 2131231170;
        // The block skips 2131231171, 2131231172 and 2131231174, which belong to fields
        // initialized in their declarations. The block-assigned notification values therefore do
        // not form one unbroken run.
        notification_relativelayout_back = 2131231173;
        notification_relativelayout_close = 2131231175;
        notification_relativelayout_container = 2131231176;
        notification_relativelayout_expandedImageContainer = 2131231177;
        notification_relativelayout_largeIcon = 2131231178;
        notification_relativelayout_pause = 2131231179;
        notification_textview_appName = 2131231180;
        notification_textview_description = 2131231181;
        notification_textview_dot = 2131231182;
        notification_textview_time = 2131231183;
        // The last assignment; after it every blank final declared above holds its value.
        notification_textview_title = 2131231184;
    }
}
