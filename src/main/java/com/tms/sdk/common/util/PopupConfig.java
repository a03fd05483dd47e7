/*
 * Holds a fixed set of popup display options. PopupConfigBuilder collects them, and build() hands
 * the builder to the PopupConfig constructor, which copies each builder field into a private field
 * of the same name read back by a getter. Defaults come from the builder's field initializers,
 * because the config's own fields have none and the constructor overwrites them all. Image and
 * padding choices travel as enum ordinals, not enum values. The config and builder share
 * referenced objects such as the icon Bitmap, because the constructor copies references rather
 * than contents.
 */
package com.tms.sdk.common.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.tms.sdk.ImageSizeMode;
import com.tms.sdk.PaddingMode;

/**
 * Exposes getters only. To add an option, give it a builder field with its default, a field here,
 * a copy line in the constructor and a getter; a builder field left uncopied is ignored by every
 * config.
 */
public class PopupConfig {

    /**
     * Starts at -1 in the builder; setIconResId is the builder method here that changes it.
     */
    public int getIconResId() {
        return iconResId;
    }

    /**
     * -1 unless the builder field was changed, since that is the builder's initializer.
     */
    public int getGravity() {
        return gravity;
    }

    public boolean getHasBorder() {
        return hasBorder;
    }

    /**
     * true by default, as are showCloseButton, showTopBar, showBottomBar, animate and autoClose.
     */
    public boolean getHasShadow() {
        return hasShadow;
    }

    public boolean getShowFooter() {
        return showFooter;
    }

    public boolean getHasDivider() {
        return hasDivider;
    }

    public boolean getHasSeparator() {
        return hasSeparator;
    }

    public boolean getShowProgress() {
        return showProgress;
    }

    public boolean getUsingTemplate() {
        return usingTemplate;
    }

    public boolean getFullscreen() {
        return fullscreen;
    }

    /**
     * true for a config from a fresh builder, even though this class's field has no initializer,
     * because the value always comes from the builder.
     */
    public boolean getDismissible() {
        return dismissible;
    }

    public boolean getHasTitleBar() {
        return hasTitleBar;
    }

    public boolean getForceClose() {
        return forceClose;
    }

    public boolean getHasIcon() {
        return hasIcon;
    }

    public boolean getShowLogo() {
        return showLogo;
    }

    public boolean getShowSubtitle() {
        return showSubtitle;
    }

    public boolean getSticky() {
        return sticky;
    }

    public boolean getCenterTitle() {
        return centerTitle;
    }

    public boolean getCenterTitleOn() {
        return centerTitleOn;
    }

    public boolean getShowNavigation() {
        return showNavigation;
    }

    public boolean getShowBottomBar() {
        return showBottomBar;
    }

    public boolean getAutoHide() {
        return autoHide;
    }

    /**
     * Defaults to true in the builder, like roundCorners; the other visual booleans start false.
     */
    public boolean getClipToOutline() {
        return clipToOutline;
    }

    public boolean getShowFullTitle() {
        return showFullTitle;
    }

    public boolean getHideStatusBar() {
        return hideStatusBar;
    }

    public boolean getAnimateEnter() {
        return animateEnter;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public boolean getShowCloseButton() {
        return showCloseButton;
    }

    public String getContentColor() {
        return contentColor;
    }

    public boolean getShowMask() {
        return showMask;
    }

    public String getTitleText() {
        return titleText;
    }

    public boolean getWrapContent() {
        return wrapContent;
    }

    public String getDescription() {
        return description;
    }

    public boolean getFitWidth() {
        return fitWidth;
    }

    public String getHeaderText() {
        return headerText;
    }

    public boolean getRoundCorners() {
        return roundCorners;
    }

    public String getButtonText() {
        return buttonText;
    }

    public boolean getFitHeight() {
        return fitHeight;
    }

    public Class getListenerClass() {
        return listenerClass;
    }

    /**
     * false by default, but setIconResId on the builder also sets it to true, so a config built
     * after that call returns true here.
     */
    public boolean getAutoScroll() {
        return autoScroll;
    }

    /**
     * 0 unless changed, since the builder field has no initializer.
     */
    public int getAnimationDuration() {
        return animationDuration;
    }

    public boolean getClickable() {
        return clickable;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public boolean getShowTopBar() {
        return showTopBar;
    }

    public Class getActionClass() {
        return actionClass;
    }

    public boolean getCancelableOnBack() {
        return cancelableOnBack;
    }

    /**
     * Defaults to 0, while widthPx, gravity and iconResId default to -1.
     */
    public int getMarginPx() {
        return marginPx;
    }

    public boolean getHasHeader() {
        return hasHeader;
    }

    public String getHintText() {
        return hintText;
    }

    public boolean getShowSpinner() {
        return showSpinner;
    }

    public String getMessage() {
        return message;
    }

    public boolean getCloseOnOutside() {
        return closeOnOutside;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public boolean getUseCache() {
        return useCache;
    }

    public Class getViewClass() {
        return viewClass;
    }

    public boolean getAnimate() {
        return animate;
    }

    /**
     * An ordinal of ImageView.ScaleType, CENTER_CROP by default.
     * ImageView.ScaleType.values()[getScaleType()] turns it back into the enum, and throws
     * ArrayIndexOutOfBoundsException for a value outside the enum's range.
     */
    public int getScaleType() {
        return scaleType;
    }

    public boolean getHasProgress() {
        return hasProgress;
    }

    /**
     * Defaults to 4, next to titleLines at 2.
     */
    public int getSpacing() {
        return spacing;
    }

    public boolean getAutoClose() {
        return autoClose;
    }

    public String getTitle() {
        return title;
    }

    public boolean getHasMargin() {
        return hasMargin;
    }

    public String getTagName() {
        return tagName;
    }

    public Class getTagClass() {
        return tagClass;
    }

    public int getWidthPx() {
        return widthPx;
    }

    /**
     * null by default. When set, it is the same Bitmap object the builder held, so pixel changes
     * made through either reference show in both.
     */
    public Bitmap getIconBitmap() {
        return iconBitmap;
    }

    /**
     * An ordinal of PaddingMode, HAS_PADDING by default. It depends on the order the PaddingMode
     * constants are declared in, so reordering them changes what a stored value means.
     */
    public int getPaddingMode() {
        return paddingMode;
    }

    public Class getDialogClass() {
        return dialogClass;
    }

    public int getTitleLines() {
        return titleLines;
    }

    /**
     * An ordinal of ImageSizeMode, FIXED by default, with the same dependence on declaration order
     * as paddingMode.
     */
    public int getSizeMode() {
        return sizeMode;
    }

    /**
     * No field has an initializer. The constructor assigns each one from the builder, and the
     * public class exposes no setters.
     */
    private boolean dismissible;
    private boolean forceClose;
    private boolean showTopBar;
    private boolean animate;
    private boolean showBottomBar;
    private boolean autoClose;
    private boolean showCloseButton;
    private boolean hideStatusBar;
    private boolean hasShadow;
    private boolean closeOnOutside;

    private int iconResId;
    private int widthPx;
    private int marginPx;
    private int gravity;

    private int titleLines;
    private int spacing;
    private boolean hasTitleBar;
    private boolean hasIcon;
    private boolean cancelableOnBack;
    private boolean hasProgress;

    private boolean autoHide;
    private boolean hasMargin;
    private boolean showMask;
    private boolean animateEnter;
    private boolean showFooter;
    private boolean useCache;
    private boolean autoScroll;
    private boolean sticky;
    private boolean showProgress;
    private boolean clickable;
    private boolean centerTitleOn;
    private boolean showSubtitle;

    private boolean wrapContent;
    private boolean fitWidth;
    private boolean roundCorners;
    private boolean fitHeight;
    private boolean clipToOutline;
    private boolean showFullTitle;
    private int scaleType;
    private boolean showLogo;

    private int paddingMode;
    private boolean centerTitle;
    private int sizeMode;
    private boolean showNavigation;
    private boolean showSpinner;
    private int animationDuration;
    private boolean hasHeader;
    private boolean hasSeparator;
    private boolean hasDivider;
    private boolean hasBorder;

    private boolean fullscreen;
    private boolean usingTemplate;

    private String title;
    private Class dialogClass;
    private String headerText;
    private String subtitle;
    private String description;
    private String titleText;

    private String linkUrl;
    private Class actionClass;
    private String imageUrl;
    private Class viewClass;
    private String tagName;
    private Class tagClass;

    private String message;
    private String hintText;
    private String buttonText;
    private Class listenerClass;

    private String contentColor;

    private Bitmap iconBitmap;

    /**
     * Reads the builder's private fields directly, which Java allows because PopupConfigBuilder is
     * nested in this class. The assignments are independent of each other, so their order does not
     * matter. A null builder fails with NullPointerException on the first read.
     */
    public PopupConfig(PopupConfigBuilder builder) {
        this.forceClose = builder.forceClose;
        this.showTopBar = builder.showTopBar;
        this.animate = builder.animate;
        this.showBottomBar = builder.showBottomBar;
        this.autoClose = builder.autoClose;
        this.showCloseButton = builder.showCloseButton;
        this.hideStatusBar = builder.hideStatusBar;
        this.hasShadow = builder.hasShadow;
        this.iconResId = builder.iconResId;
        this.widthPx = builder.widthPx;
        this.marginPx = builder.marginPx;
        this.gravity = builder.gravity;
        this.titleLines = builder.titleLines;
        this.spacing = builder.spacing;
        this.hasTitleBar = builder.hasTitleBar;
        this.hasIcon = builder.hasIcon;
        this.cancelableOnBack = builder.cancelableOnBack;
        this.hasProgress = builder.hasProgress;
        this.autoHide = builder.autoHide;
        this.hasMargin = builder.hasMargin;
        this.showMask = builder.showMask;
        this.animateEnter = builder.animateEnter;
        this.showFooter = builder.showFooter;
        this.useCache = builder.useCache;
        this.autoScroll = builder.autoScroll;
        this.sticky = builder.sticky;
        this.showProgress = builder.showProgress;
        this.clickable = builder.clickable;
        this.centerTitleOn = builder.centerTitleOn;
        this.showSubtitle = builder.showSubtitle;
        this.dismissible = builder.dismissible;
        this.closeOnOutside = builder.closeOnOutside;
        this.title = builder.title;
        this.dialogClass = builder.dialogClass;
        this.headerText = builder.headerText;
        this.subtitle = builder.subtitle;
        this.description = builder.description;
        this.titleText = builder.titleText;
        this.linkUrl = builder.linkUrl;
        this.actionClass = builder.actionClass;
        this.imageUrl = builder.imageUrl;
        this.viewClass = builder.viewClass;
        this.tagName = builder.tagName;
        this.tagClass = builder.tagClass;
        this.usingTemplate = builder.usingTemplate;
        this.fullscreen = builder.fullscreen;
        this.message = builder.message;
        this.hintText = builder.hintText;
        // read from the builder but not kept
        boolean reservedFlag = builder.reservedFlag;
        boolean reservedOption = builder.reservedOption;
        this.buttonText = builder.buttonText;
        // Copies the reference only.
        this.iconBitmap = builder.iconBitmap;
        this.wrapContent = builder.wrapContent;
        this.roundCorners = builder.roundCorners;
        this.fitWidth = builder.fitWidth;
        this.fitHeight = builder.fitHeight;
        // Kept as the int ordinal from the builder, not converted to ImageView.ScaleType.
        this.scaleType = builder.scaleType;
        this.showLogo = builder.showLogo;
        this.paddingMode = builder.paddingMode;
        this.centerTitle = builder.centerTitle;
        this.sizeMode = builder.sizeMode;
        this.showNavigation = builder.showNavigation;
        this.contentColor = builder.contentColor;
        this.showSpinner = builder.showSpinner;
        this.listenerClass = builder.listenerClass;
        this.animationDuration = builder.animationDuration;
        this.hasHeader = builder.hasHeader;
        this.hasDivider = builder.hasDivider;
        this.hasSeparator = builder.hasSeparator;
        this.showFullTitle = builder.showFullTitle;
        this.clipToOutline = builder.clipToOutline;
        this.hasBorder = builder.hasBorder;
    }

    /**
     * Mutable holder whose field initializers define every default. build() may be called
     * repeatedly, and each call makes a new PopupConfig from the builder's current values.
     */
    public static class PopupConfigBuilder {

        /**
         * dismissible, showTopBar, animate, showBottomBar, autoClose, showCloseButton and
         * hasShadow start true; forceClose and hideStatusBar start false.
         */
        private boolean dismissible = true;
        private boolean forceClose = false;
        private boolean showTopBar = true;
        private boolean animate = true;
        private boolean showBottomBar = true;
        private boolean autoClose = true;
        private boolean showCloseButton = true;
        private boolean hideStatusBar = false;
        private boolean hasShadow = true;

        /**
         * -1 is the starting value for the icon id, width and gravity, and the config reports it
         * unchanged unless a caller alters the builder.
         */
        private int iconResId = -1;
        private int widthPx = -1;
        private int marginPx = 0;
        private int gravity = -1;
        /**
         * Booleans without an initializer, here and below, start false by Java's field default,
         * and references start null.
         */
        private boolean fullscreen;
        private boolean useCache;

        /**
         * A config from a fresh builder reports 2 title lines and a spacing of 4.
         */
        private int titleLines = 2;
        private int spacing = 4;
        private boolean hasTitleBar;
        private boolean hasIcon;
        private boolean cancelableOnBack;
        private boolean hasProgress;

        private boolean autoHide;
        private boolean hasMargin;
        private boolean showMask;
        private boolean animateEnter;
        private boolean showFooter;
        private boolean autoScroll;
        private boolean sticky;
        private boolean showProgress;
        private boolean clickable;
        private boolean centerTitleOn;
        private boolean showSubtitle;

        private boolean closeOnOutside;
        private String title;
        private Class dialogClass;
        private String headerText;
        private String subtitle;
        private String description;
        private String titleText;

        private String linkUrl;
        private Class actionClass;
        private String imageUrl;
        private Class viewClass;
        private String tagName;
        private Class tagClass;
        private boolean usingTemplate;
        /**
         * One of the few booleans after the first block that starts true, with roundCorners.
         */
        private boolean clipToOutline = true;
        private boolean showFullTitle;

        private String message;
        private String hintText;
        private String buttonText;
        private Bitmap iconBitmap;
        private Class listenerClass;

        private boolean reservedFlag = false;
        private boolean reservedOption;

        private boolean wrapContent;
        private boolean roundCorners = true;
        private boolean fitWidth;
        private boolean fitHeight;
        /**
         * Stores ordinal() rather than the enum, so the value is the position of CENTER_CROP in
         * ImageView.ScaleType's declaration order.
         */
        private int scaleType = ImageView.ScaleType.CENTER_CROP.ordinal();
        private boolean showLogo;

        /**
         * Same ordinal scheme for PaddingMode.HAS_PADDING and, below, ImageSizeMode.FIXED;
         * reordering either enum's constants shifts these numbers.
         */
        private int paddingMode = PaddingMode.HAS_PADDING.ordinal();
        private boolean centerTitle;
        private int sizeMode = ImageSizeMode.FIXED.ordinal();
        private boolean showNavigation;

        private String contentColor;
        private boolean showSpinner;
        /**
         * 0 by Java's default, with no unit given here.
         */
        private int animationDuration;
        private boolean hasHeader;
        private boolean hasDivider = false;
        private boolean hasSeparator = false;
        private boolean hasBorder;

        /**
         * Besides storing the id, it sets autoScroll to true and logs an error through Logger that
         * points to a manifest meta-data entry. It returns the builder so calls can be chained.
         */
        @Deprecated
        public PopupConfigBuilder setIconResId(int iconResId) {
            this.iconResId = iconResId;
            autoScroll = true;
            Logger.error("Please declare <meta-data android:name=\"TMS_SET_ICON\" ../> on your AndroidManifest.xml");
            return this;
        }

        /**
         * The new config takes a snapshot of the values, so later changes to this builder's fields
         * do not reach configs already built, except through shared objects such as iconBitmap.
         */
        public PopupConfig build() {
            return new PopupConfig(this);
        }
    }
}
