package kr.ac.daldator.attendance;

/**
 * The attribute arrays the custom views read by position; each is the declare-styleable of the same name in res/values/attrs.xml.
 */
public class StyleableIds {
    /** 0 maxHeight */
    public static final int[] MaxHeightScrollView = R.styleable.MaxHeightScrollView;
    /** 0 middle, 1 first, 2 last button background, 3 labels, 4 weighted, 5 bold when checked, 6 text colour */
    public static final int[] TabButtonGroup = R.styleable.TabButtonGroup;
    /** 0 divider colour, 1 title */
    public static final int[] SettingsSectionRow = R.styleable.SettingsSectionRow;
    /** 0 title */
    public static final int[] SettingsSectionHeader = R.styleable.SettingsSectionHeader;
    /** 0 icon, 1 title */
    public static final int[] MainStuBottomItem = R.styleable.MainStuBottomItem;
    /** 0 divider colour, 1 title */
    public static final int[] SettingsSectionArrowRow = R.styleable.SettingsSectionArrowRow;
    /** 0 title */
    public static final int[] SectionHeader = R.styleable.SectionHeader;
    /** 0 content, 1 title */
    public static final int[] AttendInfoButton = R.styleable.AttendInfoButton;
    /** 0 icon, 1 title */
    public static final int[] SideMenuItem = R.styleable.SideMenuItem;
    /** 0 content, 1 title */
    public static final int[] AttendInfoArrow = R.styleable.AttendInfoArrow;
}
