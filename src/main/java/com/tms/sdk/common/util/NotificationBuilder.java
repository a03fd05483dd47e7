/*
 * Turns push payload Bundles into Android notifications: each build*Style method starts from
 * createBaseBuilder, which sets the channel, sound, vibration, priority, grouping and the click
 * and dismiss PendingIntents, then adds either a platform style (BigText, BigPicture, Messaging)
 * or RemoteViews layouts filled through the apply* helpers. Layouts are chosen by API level, night
 * mode, the app's target SDK and, for big pictures, the image's aspect ratio against the
 * notification width. On API 26+ the channel is created or reconciled with the ring, vibration and
 * badge settings read from PreferenceUtil and PushSettings; when they no longer match, it is
 * deleted and re-created under the next numeric id. Launcher package, model string, kernel version
 * and screen size checks steer padding, width and grouping. The class is a lazily created
 * singleton with no other state, so every method reads the settings afresh on each call.
 */
package com.tms.sdk.common.util;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.system.Os;
import android.system.StructUtsname;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.core.app.Person;
import androidx.core.content.FileProvider;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.IconCompat;

import com.tms.sdk.ImageSizeMode;
import com.tms.sdk.PaddingMode;
import com.tms.sdk.log.PushMessage;
import com.tms.sdk.push.PushReceiver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class NotificationBuilder {
	/**
	 * Created lazily by getInstance; this is the class's only field, so the instance carries no
	 * per-notification state.
	 */
	private static NotificationBuilder instance = null;

	private NotificationBuilder() {
	}

	/**
	 * No synchronization: two threads calling at once may each create an instance, and either one
	 * behaves the same because nothing else is stored.
	 */
	public static NotificationBuilder getInstance() {
		if (instance == null) {
			instance = new NotificationBuilder();
		}
		return instance;
	}

	/**
	 * Creates the base notification builder shared by all styles.
	 */
	public NotificationCompat.Builder createBaseBuilder(Context context, Bundle data, boolean isRichPush) {
		// Parsed once for the notification id, style and colorize flag used below; the original
		// Bundle is what the PendingIntents carry as extras.
		PushMessage message = new PushMessage(data);

		// On API 26+ the builder below is bound to this id in both the rich and the normal branch.
		String channelId = getChannelId(context);
		NotificationCompat.Builder builder;
		int currentVersion = Build.VERSION.SDK_INT;
		if (currentVersion >= Build.VERSION_CODES.O) {
			// Rich pushes make sure the fixed-id silent channel exists; other pushes create or
			// reconcile the configurable channel through createOrUpdateChannel.
			if(isRichPush) {
				createRichChannel(context);
			} else {
				createOrUpdateChannel(context, channelId);
			}
			builder = new NotificationCompat.Builder(context, channelId);
			// Sets the count shown alongside the badge to 1 for this notification.
			builder.setNumber(1);
		} else {
			// Below API 26 there are no channels, so the single-argument constructor is used.
			builder = new NotificationCompat.Builder(context);
		}

		// Tapping the notification removes it from the shade.
		builder.setAutoCancel(true);

		// ring flag
		if (!isRichPush && ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
			// Sound is set only for non-rich pushes while the ringer is in normal mode; an unset
			// ring_flag counts as on, so only an explicit non-"Y" value mutes it here.
			if ("Y".equals(PreferenceUtil.getValue(context, "ring_flag")) || StringUtil.isEmpty(PreferenceUtil.getValue(context, "ring_flag"))) {
				// Either the configured raw resource URI or the system default notification sound;
				// on API 26+ the channel's sound governs instead of this builder value.
				builder.setSound(getNotificationSoundUri(context));
			} else {
				Logger.debug("ring flag N");
			}
		}

		// icon
		builder.setSmallIcon(getSmallIconResId(context));

		// color
		if (currentVersion >= Build.VERSION_CODES.LOLLIPOP) {
			// isColorized decides whether getAccentColor skips its contrast check; a result of 0
			// means no usable color, so setColor is not called and the system default stays.
			int color = getAccentColor(context, isColorized(message));
			if (color != 0) {
				builder.setColor(color);
			}
		}

		// priority
		if (isRichPush) {
			// Rich pushes get MAX priority from API 24 and DEFAULT on API 16 to 23, with no call
			// below 16; non-rich pushes get MAX from API 16. On API 26+ the channel importance
			// governs instead.
			if (currentVersion < Build.VERSION_CODES.N) {
				if (currentVersion >= Build.VERSION_CODES.JELLY_BEAN) {
					builder.setPriority(Notification.PRIORITY_DEFAULT);
				}
			} else {
				builder.setPriority(Notification.PRIORITY_MAX);
			}
		} else {
			if (currentVersion >= Build.VERSION_CODES.JELLY_BEAN) {
				builder.setPriority(Notification.PRIORITY_MAX);
			}
		}

		// Non-rich pushes ask for the LED with ARGB value 1, on for 1000 ms and off for 2000 ms;
		// on API 26+ the channel's light settings apply instead.
		if (!isRichPush) {
			// lights
			builder.setLights(1, 1000, 2000);
		}

		// vibrate
		if (isRichPush) {
			// An empty pattern gives rich pushes no vibration; non-rich pushes vibrate by default
			// unless vibe_flag holds something other than "Y", an unset value counting as on.
			builder.setVibrate(new long[] {});
		} else {
			if ("Y".equals(PreferenceUtil.getValue(context, "vibe_flag")) || StringUtil.isEmpty(PreferenceUtil.getValue(context, "vibe_flag"))) {
				// setDefaults replaces the whole defaults mask, so only vibration comes from the
				// system defaults; the sound was set explicitly above.
				builder.setDefaults(Notification.DEFAULT_VIBRATE);
			}
		}

		// group
		boolean useDefaultGroupPolicy = currentVersion >= Build.VERSION_CODES.KITKAT_WATCH;
		// isKernelSupported is true only on API 28 devices passing the model and kernel checks;
		// there, rich pushes and payload styles "Y" and "F" drop the default grouping policy,
		// which otherwise holds on API 20+.
		if (isKernelSupported(context)) {
			if (!isRichPush) {
				if ("Y".equals(message.getStyle())) {
					useDefaultGroupPolicy = false;
				}
				if ("F".equals(message.getStyle())) {
					useDefaultGroupPolicy = false;
				}
			} else {
				useDefaultGroupPolicy = false;
			}
		}

		// From API 24 a notification gets a group key equal to its own id when the group setting
		// is off or the default policy was dropped, so notifications with different ids never
		// share a group; id 42 gets group "42".
		if ((!PushSettings.isNotiGroupFlag(context) || !useDefaultGroupPolicy) && currentVersion >= Build.VERSION_CODES.N) {
			builder.setGroup(String.valueOf(message.getNotificationId()));
		}

		// intent (badge type 2: click, 1: dismiss)
		PendingIntent contentPendingIntent = null;
		// A configured click activity takes precedence; if its class cannot be loaded,
		// createContentIntent returns null and the click badge broadcast (type 2) is used instead.
		if (TextUtils.isEmpty(PushSettings.getNotificationClickActivityClass(context)) == false) {
			contentPendingIntent = createContentIntent(context, data, message.getNotificationId());
		}
		if (contentPendingIntent == null) {
			contentPendingIntent = createBadgeIntent(context, data, 2, message.getNotificationId());
		}
		builder.setContentIntent(contentPendingIntent);

		// The dismiss broadcast (type 1) always goes to PushReceiver whatever the click target;
		// its request code is id + 1, apart from the click broadcast's id + 2.
		PendingIntent dismissPendingIntent = createBadgeIntent(context, data, 1, message.getNotificationId());

		builder.setDeleteIntent(dismissPendingIntent);

		return builder;
	}

	/**
	 * Returns the forced channel id, or the stored one ("0" if none is stored).
	 */
	public String getChannelId(Context context) {
		// A forced id from PushSettings wins over the stored one; with neither present the id is
		// "0", which nextChannelId bumps to "1", "2" and so on each time the channel has to be
		// rebuilt.
		String channelId = PushSettings.getNotificationChannelIdSetByForced(context);

		if (TextUtils.isEmpty(channelId)) {
			channelId = PreferenceUtil.getValue(context, "noti_channel_id");
			if (StringUtil.isEmpty(channelId)) {
				channelId = "0";
			}
		}
		return channelId;
	}

	public boolean isColorized(PushMessage rawData) {
		// True only when the payload's colorize field is exactly "Y", the device runs API 21+ and
		// the Palette class can be loaded; any other value, lowercase "y" included, gives false.
		String colorized = rawData.colorize;
		if (TextUtils.isEmpty(colorized)) {
			return false;
		}

		if (Build.VERSION.SDK_INT < 21) {
			return false;
		}

		if ("Y".equals(colorized)) {
			if (isPaletteAvailable()) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	/**
	 * Checks whether the Palette library is present.
	 */
	public boolean isPaletteAvailable() {
		// The lookup by name keeps the library an optional dependency; when it is absent the
		// ClassNotFoundException is caught and logged.
		try {
			Class.forName("androidx.palette.graphics.Palette");
			return true;
		} catch (Exception ignored) {
		    Logger.info("If you want to use colorized style, you must import Palette library(https://developer.android.com/training/material/palette-colors#set-up-the-library)");
		}
		return false;
	}

	/**
	 * Creates the channel, or updates it. When its settings no longer match,
	 * the channel is deleted and recreated under the next channel id.
	 */
	@TargetApi(Build.VERSION_CODES.O)
	private void createOrUpdateChannel(Context context, String channelId) {
		// Callers reach this only on API 26+, where NotificationChannel and these manager calls
		// exist.
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		// Null when no channel with this id exists, which selects the create branch below.
		NotificationChannel channel = manager.getNotificationChannel(channelId);

		boolean canShowBadge = PushSettings.isNotiOBadge(context);
		// Only the exact value "Y" turns ring or vibration on for the channel; an unset preference
		// counts as off here.
		boolean ringFlag = "Y".equals(PreferenceUtil.getValue(context, "ring_flag"));
		boolean vibrationFlag = "Y".equals(PreferenceUtil.getValue(context, "vibe_flag"));

		String channelName = PushSettings.getNotificationChannelName(context);
		String channelDescription = PushSettings.getNotificationChannelDescription(context);

		if (channel == null) {
			// Importance, sound, vibration and badge are fixed once a channel exists, because the
			// platform lets an app change only name and description afterwards; that is why a
			// later mismatch ends in deleting and re-creating the channel.
			channel = new NotificationChannel(channelId, channelName, PushSettings.getNotificationImportance(context));
			channel.setDescription(channelDescription);

			channel.enableLights(true);
			channel.setLightColor(1);

			channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
			channel.setShowBadge(canShowBadge);
			channel.enableVibration(vibrationFlag);
			if (vibrationFlag == true) {
				// In a vibration pattern the first value is the wait before vibrating and the
				// second the vibration length, both in ms.
				channel.setVibrationPattern(new long[] { 1000, 1000 });
			}
			if (ringFlag == true) {
				Uri uri = null;
				try {

					int notiSound = PushSettings.getNotiSoundSetting(context);
					if (notiSound > 0) {
						uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + notiSound);
						Logger.debug("notiSound " + notiSound + " uri "+ uri.toString());
					} else {
						throw new Exception("default ringtone is set");
					}
				} catch (Exception e) {
					uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
					Logger.info(e.getMessage());
				}
				channel.setSound(uri, new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
			} else {
				// With ring off the channel is silent; a null sound is exactly what isSoundMatched
				// expects for that case.
				channel.setSound(null, null);
			}
			manager.createNotificationChannel(channel);
			Logger.debug("notification channel created : " + channelId);
		} else {
			Logger.debug("notification channel is exist");
			// Name and description are the fields an app may change on an existing channel, so
			// they are updated in place by calling createNotificationChannel again with the same
			// object.
			if (isChannelSame(channel, channelName, channelDescription) == false) {
				channel.setName(channelName);
				channel.setDescription(channelDescription);
				manager.createNotificationChannel(channel);
			}
			// Reconciling stops when users may edit the channel themselves, or when an id is
			// forced, because getChannelId keeps returning the forced id and a renumbered channel
			// would go unused.
			if (PushSettings.isCanModifyNotificationChannelByUser(context)) {
				Logger.debug("isCanModifyNotificationChannelByUser: YES");
			} else if (TextUtils.isEmpty(PushSettings.getNotificationChannelIdSetByForced(context)) == false) {
				Logger.debug("NotificationChannelId: [MANUAL]");
			} else if (isChannelSettingMatched(context, channel, canShowBadge, vibrationFlag, ringFlag)) {
				Logger.debug("isNotificationChannelSettingMatched: YES");
			} else {
				Logger.debug("notification channel setting is not matched");
				deleteChannel(context, channelId);

				channelId = nextChannelId(channelId);
				PreferenceUtil.setValue(context, "noti_channel_id", channelId);

				// The recursion normally lands in the create branch; if a channel with the new id
				// already exists, it is checked the same way again and may advance further.
				createOrUpdateChannel(context, channelId);
			}
		}
	}

	/**
	 * String.equals against the stored CharSequence holds only when that is a String with the same
	 * characters; a null name or description from PushSettings would throw a NullPointerException
	 * here.
	 */
	private boolean isChannelSame(NotificationChannel channel, String channelName, String channelDescription) {
		CharSequence originalChannelName = channel.getName();
		String originalChannelDescription = channel.getDescription();

		return channelName.equals(originalChannelName) && channelDescription.equals(originalChannelDescription);
	}

	private boolean isChannelSettingMatched(Context context, NotificationChannel channel, boolean showBadge, boolean vibration, boolean ring) {
		// The channel's current values may have been changed by the user in system settings, so
		// such edits also count as a mismatch.
		if (showBadge != channel.canShowBadge()) {
			return false;
		}

		if (vibration != channel.shouldVibrate()) {
			return false;
		}

		if (isSoundMatched(context, ring, channel.getSound()) == false) {
			return false;
		}

		return true;
	}

	private boolean isSoundMatched(Context context, boolean ring, Uri originalSoundUri) {
		// No sound with ring off matches; no sound with ring on, or a sound with ring off, does
		// not; a sound with ring on matches only if its URI string equals the one
		// getNotificationSoundUri builds now, so changing the configured sound resource forces a
		// new channel.
		if (originalSoundUri == null) {
			if (!ring) {
				return true;
			}
		} else {
			if (ring) {
				Uri newSoundUri = getNotificationSoundUri(context);
				if (originalSoundUri.toString().equals(newSoundUri.toString())) {
					return true;
				}
			}
		}
		return false;
	}

	private void deleteChannel(Context context, String channelId) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The platform keeps deleted channels on record and restores their old settings if the
		// same id is created again, which is why createOrUpdateChannel moves to a new id after
		// this.
		manager.deleteNotificationChannel(channelId);
		Logger.info("notificationChannel [" + channelId + "] is deleted");
	}

	private String nextChannelId(String currentChannel) {
		// Non-numeric ids are logged and treated as 0, so "abc" becomes "1" and "3" becomes "4";
		// "2147483647" overflows to "-2147483648".
		int channelId = 0;
		try {
			channelId = Integer.parseInt(currentChannel);
		} catch (Exception e) {
			Logger.debug("currentChannel parsing " + e.getMessage());
		}
		return String.valueOf(channelId + 1);
	}

	/**
	 * Creates the silent channel used for rich pushes.
	 */
	private void createRichChannel(Context context) {
		// One fixed id serves every rich push, independent of the numbered default channel.
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		NotificationChannel channel = manager.getNotificationChannel("NotificationRich.ID");

		String channelName = PushSettings.getNotificationChannelMutedName(context);
		String channelDescription = PushSettings.getNotificationChannelMutedDescription(context);

		// True means nothing needs writing; it turns false when the channel is new or its texts
		// changed, and only then is createNotificationChannel called.
		boolean isChannelCreated = true;

		if (channel == null) {
			isChannelCreated = false;

			boolean canShowBadge = PushSettings.isNotiOBadge(context);
			// High importance with lights, vibration and sound all off lets rich pushes appear
			// prominently without making any noise.
			channel = new NotificationChannel("NotificationRich.ID", channelName, NotificationManager.IMPORTANCE_HIGH);
			channel.setDescription(channelDescription);
			channel.setShowBadge(canShowBadge);

			channel.enableLights(false);
			channel.enableVibration(false);
			channel.setSound(null, null);
			channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

		} else {
			// For an existing channel only name and description are refreshed; its badge and other
			// settings stay as they are.
			if (isChannelSame(channel, channelName, channelDescription)) {
			} else {
				isChannelCreated = false;
				channel.setName(channelName);
				channel.setDescription(channelDescription);
			}
		}

		if (isChannelCreated == false) {
			manager.createNotificationChannel(channel);
		}
	}

	/**
	 * Platform BigPictureStyle: collapsed shows title, text and a large icon, expanded shows
	 * bigPicture with the payload message as summary. createBaseBuilder gets false, so this always
	 * uses the configurable channel, sound and vibration.
	 */
	public NotificationCompat.Builder buildBigPictureStyle(Context context, Bundle data, Bitmap bigPicture, boolean isRichPush) {
		Logger.info("style : BigPicture");

		PushMessage message = new PushMessage(data);

		NotificationCompat.BigPictureStyle style = null;

		NotificationCompat.Builder builder = createBaseBuilder(context, data, false);

		// Non-rich: the passed image when the show-thumbnail setting is on, else the configured
		// large icon; rich: the stored thumbnail. Null leaves no large icon.
		Bitmap usingBigPicture = getBigPictureBitmap(context, bigPicture, isRichPush);

		if (usingBigPicture != null) {
			builder.setLargeIcon(usingBigPicture);
		}
		builder.setContentTitle(toCharSequence(message.notiTitle));
		// Collapsed text prefers PushSettings.getNotiContent and falls back to the payload message
		// when that is empty; the expanded summary always uses the payload message.
		builder.setContentText(toCharSequence(StringUtil.isEmpty(PushSettings.getNotiContent(context)) ? message.notiMsg : PushSettings.getNotiContent(context)));

		style = new NotificationCompat.BigPictureStyle(builder);
		style.bigPicture(bigPicture);
		style.setBigContentTitle(toCharSequence(message.notiTitle));
		style.setSummaryText(toCharSequence(message.notiMsg));

		Bitmap largeIcon = null;
		// When large-icon-when-expanded is on, the icon is the picture itself or the default large
		// icon; otherwise bigLargeIcon(null) hides it once expanded while the collapsed view keeps
		// its icon.
		if (PushSettings.isNotificationShowLargeIconWhenExpanded(context)) {
			if (PushSettings.isNotificationShowThumbnailWhenExpanded(context)) {
				largeIcon = getBigPictureBitmap(context, bigPicture, isRichPush);
			} else {
				largeIcon = getDefaultLargeIcon(context);
			}
			if (largeIcon != null) {
				style.bigLargeIcon(largeIcon);
			}
		} else {
			style.bigLargeIcon(largeIcon);
		}
		builder.setStyle(style);
		return builder;
	}

	/**
	 * Same selection in every create*Views helper: the base layout, its night variant on exactly
	 * API 28 in night mode, and the _v31 variant when both device and target SDK are 31 or higher;
	 * the v31 check runs last, so it wins on those devices.
	 */
	private RemoteViews createBigPictureViews(Context context) {
		RemoteViews result = new RemoteViews(context.getPackageName(), com.tms.sdk.R.layout.notification_bigpicture_expanded);

		int currentVersion = Build.VERSION.SDK_INT;
		if (currentVersion == Build.VERSION_CODES.P && isNightMode(context)) {
			result = new RemoteViews(context.getPackageName(), com.tms.sdk.R.layout.notification_bigpicture_expanded_night);
		}


		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && PushSettings.getTargetSdkVersion(context) >= Build.VERSION_CODES.S) {
			result = new RemoteViews(context.getPackageName(), com.tms.sdk.R.layout.notification_bigpicture_expanded_v31);
		}

		return result;
	}

	/**
	 * Same selection as createBigPictureViews, applied to the notification_youtube layouts.
	 */
	private RemoteViews createYoutubeViews(Context context) {
		RemoteViews result = new RemoteViews(context.getPackageName(), com.tms.sdk.R.layout.notification_youtube);

		int currentVersion = Build.VERSION.SDK_INT;
		if (currentVersion == Build.VERSION_CODES.P && isNightMode(context)) {
			result = new RemoteViews(context.getPackageName(), com.tms.sdk.R.layout.notification_youtube_night);
		}


		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && PushSettings.getTargetSdkVersion(context) >= Build.VERSION_CODES.S) {
			result = new RemoteViews(context.getPackageName(), com.tms.sdk.R.layout.notification_youtube_v31);
		}

		return result;
	}

	/**
	 * Same selection as createBigPictureViews, for the expanded big-text layouts.
	 */
	private RemoteViews createBigTextViews(Context context) {
		RemoteViews result = new RemoteViews(context.getPackageName(), com.tms.sdk.R.layout.notification_bigtext_expanded);

		int currentVersion = Build.VERSION.SDK_INT;
		if (currentVersion == Build.VERSION_CODES.P && isNightMode(context)) {
			result = new RemoteViews(context.getPackageName(), com.tms.sdk.R.layout.notification_bigtext_expanded_night);
		}


		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && PushSettings.getTargetSdkVersion(context) >= Build.VERSION_CODES.S) {
			result = new RemoteViews(context.getPackageName(), com.tms.sdk.R.layout.notification_bigtext_expanded_v31);
		}

		return result;
	}

	/**
	 * Same selection as createBigPictureViews, for the full-image layouts.
	 */
	private RemoteViews createFullImageViews(Context context) {
		RemoteViews result = new RemoteViews(context.getPackageName(), com.tms.sdk.R.layout.notification_full_image);

		int currentVersion = Build.VERSION.SDK_INT;
		if (currentVersion == Build.VERSION_CODES.P && isNightMode(context)) {
			result = new RemoteViews(context.getPackageName(), com.tms.sdk.R.layout.notification_full_image_night);
		}


		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && PushSettings.getTargetSdkVersion(context) >= Build.VERSION_CODES.S) {
			result = new RemoteViews(context.getPackageName(), com.tms.sdk.R.layout.notification_full_image_v31);
		}

		return result;
	}

	/**
	 * Same selection as createBigPictureViews, for the collapsed layouts used by
	 * applyContentViews.
	 */
	private RemoteViews createCollapsedViews(Context context) {
		RemoteViews result = new RemoteViews(context.getPackageName(), com.tms.sdk.R.layout.notification_collapsed);

		int currentVersion = Build.VERSION.SDK_INT;
		if (currentVersion == Build.VERSION_CODES.P && isNightMode(context)) {
			result = new RemoteViews(context.getPackageName(), com.tms.sdk.R.layout.notification_collapsed_night);
		}


		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && PushSettings.getTargetSdkVersion(context) >= Build.VERSION_CODES.S) {
			result = new RemoteViews(context.getPackageName(), com.tms.sdk.R.layout.notification_collapsed_v31);
		}

		return result;
	}

	/**
	 * Returns the configured accent color, or 0 when it has too little contrast
	 * with the notification background.
	 */
	public int getAccentColor(Context context, boolean colorized) {
		// 0 doubles as "no color": an empty setting leaves it here, and callers then skip setColor
		// and every tint.
		int accentColor = 0;

		String notiBack = PushSettings.getNotiBackColor(context);
		if (TextUtils.isEmpty(notiBack) == false) {
			// Color.parseColor accepts #RRGGBB, #AARRGGBB and a few color names; any other text
			// throws IllegalArgumentException, which is not caught here.
			accentColor = Color.parseColor(notiBack);
		}

		// Colorized notifications skip the contrast check and keep the parsed color as it is.
		if (colorized) {
			return accentColor;
		} else {
			if (accentColor == 0) {
				return accentColor;
			}

			// Contrast ratios run from 1 to 21; the color must exceed 1.6 against white, and from
			// API 28 also against black, or it becomes 0. White gives 1.0 against white and is
			// always dropped; black gives 21 against white but 1.0 against black, so it is kept
			// only below API 28.
			double contrastBlack = ColorUtils.calculateContrast(accentColor, Color.BLACK);
			double contrastWhite = ColorUtils.calculateContrast(accentColor, Color.WHITE);

			boolean blackContrastValid = contrastBlack > 1.6f;
			boolean whiteContrastValid = contrastWhite > 1.6f;
			boolean contrastValid;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				contrastValid = blackContrastValid && whiteContrastValid;
			} else {
				contrastValid = whiteContrastValid;
			}

			if (!contrastValid) {
				accentColor = 0;
				Logger.warn("Default color is set forced because color must have contrast with background color");
			}

			return accentColor;
		}
	}

	public int getContrastTextColor(int backgroundColor) {
		// Above 1.6 against white picks white text, otherwise black; a black background (21) gets
		// white, a white one (1.0) gets black.
		double contrastWhite = ColorUtils.calculateContrast(backgroundColor, Color.WHITE);
		if (contrastWhite > 1.6f) {
			return Color.WHITE;
		} else {
			return Color.BLACK;
		}
	}

	/**
	 * Public entry for creating the channel before any push arrives; needs both device and target
	 * SDK above API 25, since channels exist only from API 26.
	 */
	public void createNotificationChannel(Context context) {
		String message;
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
			if (PushSettings.getTargetSdkVersion(context) > Build.VERSION_CODES.N_MR1) {
				String channelId = getChannelId(context);

				createOrUpdateChannel(context, channelId);
				message = "notificationChannel [" + channelId + "] was created.";
			} else {
				message = "notificationChannel was not created. TargetSDK Version is lower than 26.";
			}
		} else {
			message = "notificationChannel was not created. Device Version is lower than 26.";
		}
		Logger.info(message);
	}

	/**
	 * A configured resource id wins; otherwise the app's manifest icon from its ApplicationInfo,
	 * and failing that the SDK warning drawable. Below API 21 the id must decode to a bitmap, else
	 * the configured large icon or the warning drawable replaces it.
	 */
	public int getSmallIconResId(Context context) {
		// userset
		int smallIconResId = PushSettings.getIconSetting(context);
		if (smallIconResId > 0) {
			Logger.info("small icon(userset) :" + smallIconResId);
		} else {
			// auto
			String packageName = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).getComponent().getPackageName();
			PackageManager pm = context.getPackageManager();
			try {
				ApplicationInfo appInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
				pm.getResourcesForApplication(appInfo);
				smallIconResId = appInfo.icon;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			if (smallIconResId <= 0) {
				Logger.error("You must set the small icon");
				smallIconResId = com.tms.sdk.R.drawable.ic_sdk_warning;
			} else {
				Logger.info("small icon(auto) :" + smallIconResId);
			}
		}

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			// decodeResource returns null for resources it cannot read as bitmaps, such as vector
			// drawables, which this check uses to catch icons older devices cannot draw.
			if (BitmapFactory.decodeResource(context.getResources(), smallIconResId) == null) {
				Logger.error("device can not support vector drawable");
				int largeIconResId = PushSettings.getLargeIconSetting(context);
				if (largeIconResId > 0) {
					smallIconResId = largeIconResId;
				} else {
					smallIconResId = com.tms.sdk.R.drawable.ic_sdk_warning;
				}
			}

		}

		return smallIconResId;
	}

	private Uri getNotificationSoundUri(Context context) {
		int notiSound = PushSettings.getNotiSoundSetting(context);
		Uri ret = null;
		Logger.debug("notiSound : " + notiSound);
		if (notiSound > 0) {
			ret = Uri.parse("android.resource://" + context.getPackageName() + "/" + notiSound);
		} else {
			ret = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		}
		return ret;
	}

	/**
	 * Custom layout with a thumbnail beside title and text, filled here directly instead of
	 * through applyContentViews. fitToMaxWidth is also createBaseBuilder's rich flag and, when
	 * true, returns after the collapsed view; otherwise an expanded big-text or big-picture view
	 * follows, depending on whether image is null.
	 */
	public NotificationCompat.Builder buildYoutubeStyle(Context context, Bundle data, Bitmap image, boolean fitToMaxWidth, boolean isRichPush) {
		Bitmap thumbnail = image;
		Logger.info("style : Youtube");

		PushMessage message = new PushMessage(data);

		NotificationCompat.Builder builder = createBaseBuilder(context, data, fitToMaxWidth);

		// Image styled like custom style
		if (isRichPush == true) {
			// Rich pushes show the stored thumbnail in the collapsed view; the expanded part below
			// still works from image.
			thumbnail = PushSettings.loadThumbnailImage(context);
		}

		RemoteViews contentView = createYoutubeViews(context);
		applyLeftContainerPadding(context, contentView);

		int smallIconResId = getSmallIconResId(context);
		boolean colorized = isColorized(message);

		int accentColor;
		// -1 is opaque white as an ARGB int; these colors are applied only on colorized paths,
		// which assign all three first.
		int titleTextColor = -1;
		int defaultTextColor = -1;
		int backgroundColor = -1;

		if (colorized) {
			// The extractor's title, body and background colors come from the thumbnail; the title
			// color also becomes the accent for app name and icons.
			BitmapColorExtractor extractor = new BitmapColorExtractor(context, thumbnail);

			titleTextColor = extractor.getTitleTextColor();
			defaultTextColor = extractor.getBodyTextColor();
			backgroundColor = extractor.getBackgroundColor();

			accentColor = titleTextColor;
		} else {
			accentColor = getAccentColor(context, colorized);
		}

		// An accent of 0 leaves the layout's own colors.
		if (accentColor != 0) {
			contentView.setTextColor(com.tms.sdk.R.id.notification_textview_appName, accentColor);
			contentView.setInt(com.tms.sdk.R.id.notification_imageview_smallIcon, "setColorFilter", accentColor);
			contentView.setInt(com.tms.sdk.R.id.notification_imageview_expand, "setColorFilter", accentColor);
		}

		if (colorized) {
			contentView.setInt(com.tms.sdk.R.id.notification_linearlayout_container, "setBackgroundColor", backgroundColor);
			contentView.setTextColor(com.tms.sdk.R.id.notification_textview_title, titleTextColor);
			contentView.setTextColor(com.tms.sdk.R.id.notification_textview_description, defaultTextColor);
			contentView.setTextColor(com.tms.sdk.R.id.notification_textview_time, defaultTextColor);
			contentView.setTextColor(com.tms.sdk.R.id.notification_textview_dot, defaultTextColor);
		}

		contentView.setTextViewText(com.tms.sdk.R.id.notification_textview_title, toCharSequence(message.notiTitle));
		contentView.setTextViewText(com.tms.sdk.R.id.notification_textview_description, toCharSequence(message.notiMsg));

		if (thumbnail != null) {
			// Only exactly square thumbnails, width / height == 1.0f such as 500x500, go into the
			// square view; 501x500 already uses the wide one.
			float widthDiff = (float) thumbnail.getWidth() / (float) thumbnail.getHeight();
			if(widthDiff == 1) {
				contentView.setImageViewBitmap(com.tms.sdk.R.id.notification_imageview_thumbnail_square, thumbnail);
				contentView.setViewVisibility(com.tms.sdk.R.id.notification_imageview_thumbnail, View.GONE);
				contentView.setViewVisibility(com.tms.sdk.R.id.notification_imageview_thumbnail_square, View.VISIBLE);
			} else {
				contentView.setImageViewBitmap(com.tms.sdk.R.id.notification_imageview_thumbnail, thumbnail);
				contentView.setViewVisibility(com.tms.sdk.R.id.notification_imageview_thumbnail, View.VISIBLE);
				contentView.setViewVisibility(com.tms.sdk.R.id.notification_imageview_thumbnail_square, View.GONE);
			}
		}

		contentView.setTextViewText(com.tms.sdk.R.id.notification_textview_time, DateUtil.currentAmPmTime());
		contentView.setTextViewText(com.tms.sdk.R.id.notification_textview_appName, PushSettings.getAppLabel(context));

		contentView.setImageViewResource(com.tms.sdk.R.id.notification_imageview_smallIcon, smallIconResId);

		// One RemoteViews object serves as both the collapsed and the heads-up view.
		builder.setCustomContentView(contentView);
		builder.setCustomHeadsUpContentView(contentView);
		builder.setContentTitle(toCharSequence(message.notiTitle));
		builder.setContentText(toCharSequence(message.notiMsg));

		// With fitToMaxWidth no expanded view is set at all.
		if (fitToMaxWidth == true) {
			return builder;
		}

		boolean extensible = true;

		Bitmap largeBitmap;
		if (isRichPush == true) {
			largeBitmap = getBigPictureBitmap(context, image, false);
		} else {
			largeBitmap = getBigPictureBitmap(context, image, true);
		}

		// Colors are extracted again from image, not the thumbnail, so for rich pushes the
		// expanded view can differ in color from the collapsed one.
		if (colorized) {
			BitmapColorExtractor extractor = new BitmapColorExtractor(context, image);

			titleTextColor = extractor.getTitleTextColor();
			defaultTextColor = extractor.getBodyTextColor();
			backgroundColor = extractor.getBackgroundColor();

			accentColor = titleTextColor;
		} else {
			accentColor = getAccentColor(context, colorized);
		}

		// Without an image the expanded view is the big-text layout, added only when the text
		// overflows and big-text mode is on. Text that fits hides the collapsed expand arrow;
		// overflowing text outside big-text mode keeps the collapsed view only, arrow as the
		// layout defines it.
		if (image == null) {
			boolean isTextTooLong = isTextTooLong(context, toCharSequence(message.notiMsg), largeBitmap);

			if (isTextTooLong) {
				boolean useBigTextStyle = PushSettings.isBigTextMode(context);
				if (useBigTextStyle == false) {
					extensible = false;
				}
			} else {
				contentView.setViewVisibility(com.tms.sdk.R.id.notification_imageview_expand, View.GONE);
				extensible = false;
			}
			if (extensible) {
				RemoteViews expandedView = createBigTextViews(context);
				applyContentViewsFull(context, expandedView, message, smallIconResId, largeBitmap, colorized, accentColor, titleTextColor, defaultTextColor, backgroundColor, true);
				builder.setCustomBigContentView(expandedView);

				contentView.setViewVisibility(com.tms.sdk.R.id.notification_imageview_expand, View.VISIBLE);

				expandedView.setViewVisibility(com.tms.sdk.R.id.notification_imageview_expand, View.VISIBLE);
			} else {
				contentView.setTextViewText(com.tms.sdk.R.id.notification_textview_description, toCharSequence(message.notiMsg));
			}
			return builder;
		}

		// With an image, createBigPictureRemoteViews picks the expanded layout by aspect ratio; it
		// is then filled, padded and given the picture in the view matching the scale setting.
		RemoteViews expandedView = createBigPictureRemoteViews(context, image);

		Bitmap expandedLargeBitmap;
		// When large-icon-when-expanded is on, the icon is the picture or the default large icon;
		// otherwise largeBitmap is reused, and applyContentViewsFull hides it anyway on API 24+.
		if (PushSettings.isNotificationShowLargeIconWhenExpanded(context)) {
			if (PushSettings.isNotificationShowThumbnailWhenExpanded(context)) {
				expandedLargeBitmap = getBigPictureBitmap(context, image, isRichPush);
			} else {
				expandedLargeBitmap = getDefaultLargeIcon(context);
			}
		} else {
			expandedLargeBitmap = largeBitmap;
		}

		applyContentViewsFull(context, expandedView, message, smallIconResId, expandedLargeBitmap, colorized, accentColor, titleTextColor, defaultTextColor, backgroundColor, true);

		applyImagePadding(context, expandedView);

		applyBigPictureScale(context, expandedView, image);
		builder.setCustomBigContentView(expandedView);

		return builder;
	}

	/**
	 * Custom layouts for a push with an image: the collapsed view filled by applyContentViews and
	 * an expanded big-picture view. Unless the ratio mode is FIXED or an API gate returns early,
	 * createBigPictureRemoteViews reads image's size, so image must be non-null.
	 */
	public NotificationCompat.Builder buildCustomImageStyle(Context context, Bundle data, Bitmap image, boolean isRichPush) {
		Logger.info("style : CustomImage");

		PushMessage message = new PushMessage(data);

		NotificationCompat.Builder builder = createBaseBuilder(context, data, false);

		boolean colorized = isColorized(message);
		int smallIconResId = getSmallIconResId(context);

		Bitmap largeBitmap = getBigPictureBitmap(context, image, isRichPush);

		int accentColor = 0;
		int titleTextColor = -1;
		int defaultTextColor = -1;
		int backgroundColor = -1;


		// The palette comes from the full image; the extracted title color replaces the configured
		// accent for both views.
		if (colorized) {
			BitmapColorExtractor extractor = new BitmapColorExtractor(context, image);

			titleTextColor = extractor.getTitleTextColor();
			defaultTextColor = extractor.getBodyTextColor();
			backgroundColor = extractor.getBackgroundColor();

			accentColor = titleTextColor;
		} else {
			accentColor = getAccentColor(context, colorized);
		}

		RemoteViews contentView = createCollapsedViews(context);

		// isExpandedView is false here, so in big-text mode the collapsed description is
		// getNotiContent when set.
		applyContentViews(context, contentView, message, smallIconResId, largeBitmap, colorized, accentColor, titleTextColor, defaultTextColor, backgroundColor);
		RemoteViews expandedView = createBigPictureRemoteViews(context, image);

		Bitmap expandedLargeBitmap;
		if (PushSettings.isNotificationShowLargeIconWhenExpanded(context)) {
			if (PushSettings.isNotificationShowThumbnailWhenExpanded(context)) {
				expandedLargeBitmap = getBigPictureBitmap(context, image, isRichPush);
			} else {
				expandedLargeBitmap = getDefaultLargeIcon(context);
			}
		} else {
			expandedLargeBitmap = largeBitmap;
		}

		applyContentViewsFull(context, expandedView, message, smallIconResId, expandedLargeBitmap, colorized, accentColor, titleTextColor, defaultTextColor, backgroundColor, true);

		applyImagePadding(context, expandedView);

		applyBigPictureScale(context, expandedView, image);

		builder.setCustomContentView(contentView);
		builder.setCustomHeadsUpContentView(contentView);
		builder.setCustomBigContentView(expandedView);
		builder.setContentTitle(toCharSequence(message.notiTitle));
		builder.setContentText(toCharSequence(message.notiMsg));

		return builder;
	}

	/**
	 * Custom text layout, optionally with a large image as icon. When colorized, colors come from
	 * the image or, without one, from a solid bitmap of the configured color; an expanded big-text
	 * view is added only for overflowing text in big-text mode.
	 */
	public NotificationCompat.Builder buildCustomTextStyle(Context context, Bundle data, Bitmap image, boolean fitToMaxWidth, boolean isRichPush) {
		Logger.info("style : CustomText");

		PushMessage message = new PushMessage(data);

		NotificationCompat.Builder builder = createBaseBuilder(context, data, fitToMaxWidth);

		boolean colorized = isColorized(message);
		int backColor = getAccentColor(context, colorized);
		int smallIconResId = getSmallIconResId(context);

		// Rich pushes show the stored thumbnail; others go through getBigPictureBitmap, which with
		// a null image yields the configured large icon.
		Bitmap largeBitmap = isRichPush ? PushSettings.loadThumbnailImage(context) : getBigPictureBitmap(context, image, isRichPush);

		int accentColor = backColor;
		int titleTextColor = -1;
		int defaultTextColor = -1;
		int backgroundColor = -1;


		if (colorized) {
			if(image == null) {
				// Colorized without image or configured color: colors keep their -1 defaults and
				// accent stays 0, so applyContentViewsFull applies none of them.
				if(backColor == 0) {

				} else {
					// extract the colors from a small bitmap filled with the accent color
					Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas();
					canvas.setBitmap(bitmap);

					canvas.drawColor(backColor);
					canvas.drawBitmap(bitmap, 0, 0, null);

					// The extracted title color replaces the configured accent, so app name and
					// icons follow the derived palette rather than the raw setting.
					BitmapColorExtractor extractor = new BitmapColorExtractor(context, bitmap);
					titleTextColor = extractor.getTitleTextColor();
					defaultTextColor = extractor.getBodyTextColor();
					backgroundColor = extractor.getBackgroundColor();

					accentColor = titleTextColor;
				}
			} else {
				BitmapColorExtractor extractor = new BitmapColorExtractor(context, image);
				titleTextColor = extractor.getTitleTextColor();
				defaultTextColor = extractor.getBodyTextColor();
				backgroundColor = extractor.getBackgroundColor();

				accentColor = titleTextColor;
			}
		}

		RemoteViews contentView = createCollapsedViews(context);

		applyContentViews(context, contentView, message, smallIconResId, largeBitmap, colorized, accentColor, titleTextColor, defaultTextColor, backgroundColor);

		boolean extensible = true;

		// Measured with the collapsed width limits of isTextTooLong: 820 px when largeBitmap takes
		// space, 935 px otherwise.
		boolean isTextTooLong = isTextTooLong(context, toCharSequence(message.notiMsg), largeBitmap);

		if (isTextTooLong) {
			boolean useBigTextStyle = PushSettings.isBigTextMode(context);
			if (useBigTextStyle == false) {
				extensible = false;
			}
		} else {
			extensible = false;
			contentView.setViewVisibility(com.tms.sdk.R.id.notification_imageview_expand, View.GONE);
		}

		if (extensible) {
			RemoteViews expandedView = createBigTextViews(context);
			applyContentViewsFull(context, expandedView, message, smallIconResId, largeBitmap, colorized, accentColor, titleTextColor, defaultTextColor, backgroundColor, true);
			builder.setCustomBigContentView(expandedView);

			contentView.setViewVisibility(com.tms.sdk.R.id.notification_imageview_expand, View.VISIBLE);

			expandedView.setViewVisibility(com.tms.sdk.R.id.notification_imageview_expand, View.VISIBLE);
		} else {
			contentView.setTextViewText(com.tms.sdk.R.id.notification_textview_description, toCharSequence(message.notiMsg));
		}

		// fitToMaxWidth forces the expand arrow visible even when no expanded view was set above.
		if (fitToMaxWidth == true) {
			contentView.setViewVisibility(com.tms.sdk.R.id.notification_imageview_expand, View.VISIBLE);
		}


        builder.setCustomContentView(contentView);
        builder.setCustomHeadsUpContentView(contentView);
		builder.setContentTitle(toCharSequence(message.notiTitle));
        builder.setContentText(toCharSequence(message.notiMsg));


		return builder;
	}

	/**
	 * Custom RemoteViews layouts when shouldUseCustomStyle allows them, otherwise the platform
	 * BigTextStyle path; both receive the same flags.
	 */
	public NotificationCompat.Builder buildTextStyle(Context context, Bundle data, boolean fitToMaxWidth, boolean isRichPush) {
		NotificationCompat.Builder builder = null;

		if (shouldUseCustomStyle(context)) {
			builder = buildCustomTextStyleDefault(context, data, fitToMaxWidth, isRichPush);
		} else {
			builder = buildBigTextStyle(context, data, fitToMaxWidth, isRichPush);
		}
		return builder;
	}

	/**
	 * Same choice as buildTextStyle for pushes with an image; fitToMaxWidth goes into each
	 * callee's isRichPush parameter.
	 */
	public NotificationCompat.Builder buildImageStyle(Context context, Bundle data, Bitmap image, boolean fitToMaxWidth) {
		NotificationCompat.Builder builder = null;
		if (shouldUseCustomStyle(context)) {
			builder = buildCustomImageStyle(context, data, image, fitToMaxWidth);
		} else {
			builder = buildBigPictureStyle(context, data, image, fitToMaxWidth);
		}
		return builder;
	}

	/**
	 * Builds a messaging style whose image is shared through the FileProvider;
	 * falls back to the image style when no provider is found.
	 */
	public NotificationCompat.Builder buildConversationStyle(Context context, Bundle data, Bitmap image, boolean fitToMaxWidth) {
		Logger.info("style : Conversation");

		PushMessage message = new PushMessage(data);

		// createBaseBuilder gets false, so the conversation uses the configurable channel and its
		// sound.
		NotificationCompat.Builder builder = createBaseBuilder(context, data, false);


		CharSequence title = toCharSequence(message.notiTitle);
		CharSequence description = toCharSequence(message.notiMsg);

		builder.setContentTitle(title);
		builder.setContentText(description);


		Bitmap userSetLargeIcon = null;
		// fitToMaxWidth picks the stored thumbnail as the sender's avatar; otherwise the default
		// large icon from settings.
		if (fitToMaxWidth) {
			userSetLargeIcon = PushSettings.loadThumbnailImage(context);
		} else {
			userSetLargeIcon = getDefaultLargeIcon(context);
		}

		boolean colorized = isColorized(message);

		IconCompat icon;
		// Without any large icon the small icon becomes the avatar, decoded directly or, when
		// decodeResource cannot read it as with vectors, rendered by drawableToBitmap, then tinted
		// with the accent when getAccentColor returns one.
		if (userSetLargeIcon != null) {
			icon = IconCompat.createWithBitmap(userSetLargeIcon);
		} else {
			int smallIconResId = getSmallIconResId(context);
			userSetLargeIcon = BitmapFactory.decodeResource(context.getResources(), smallIconResId);
			if (userSetLargeIcon == null) {
				userSetLargeIcon = drawableToBitmap(context, smallIconResId);
			}
			icon = IconCompat.createWithBitmap(userSetLargeIcon);
			int color = getAccentColor(context, colorized);
			if (color != 0) {
				icon.setTint(color);
			}
		}

		// The sender is named after the notification title, so the title shows as the speaker of
		// both messages.
		Person.Builder senderBuilder = new Person.Builder();
		senderBuilder.setIcon(icon);
		senderBuilder.setName(title);
		Person sender = senderBuilder.build();

		// An empty-text message whose content is the image attached below by setData; a null
		// person marks it as sent by the style's own user, the sender built above.
		NotificationCompat.MessagingStyle.Message message_1 = new NotificationCompat.MessagingStyle.Message("", System.currentTimeMillis(), (Person) null);

		// The image goes to cacheDir/image/bigPicture.png; with a fixed name, each conversation
		// push overwrites the file the previous one referred to.
		File image_directory = new File(context.getCacheDir(), "image");
		if(!image_directory.exists() || !image_directory.isDirectory()) {
			image_directory.mkdirs();
		}

		File temp_file = new File(context.getCacheDir(), "image/bigPicture.png");

		try {
			temp_file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}

		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 is ignored; image must be non-null here.
		image.compress(Bitmap.CompressFormat.PNG, 100, stream);
		byte[] bytes = stream.toByteArray();

		try (FileOutputStream fos = new FileOutputStream(temp_file)) {
			fos.write(bytes);
			fos.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The app must declare a FileProvider under the package name plus ".tms.provider" whose
		// paths cover the cache image directory.
		String authority = PushSettings.getAppPackageName(context) + ".tms.provider";

		Uri fileUri = null;
		try {
			fileUri = FileProvider.getUriForFile(context, authority, temp_file);
		} catch(NullPointerException e) {
			Logger.error("cannot found FileProvider " + authority);
		}

		if(fileUri == null) {
			return buildImageStyle(context, data, image, fitToMaxWidth);
		}

		// The content URI lets the system UI read the PNG, and setData makes this message show it.
		message_1.setData("image/png", fileUri);


		// The text message is stamped 100 ms after the image one and added first; MessagingStyle
		// lists messages in the order added, so the text appears above the image.
		NotificationCompat.MessagingStyle.Message message_2 = new NotificationCompat.MessagingStyle.Message(description, System.currentTimeMillis() + 100, (Person) null);

		NotificationCompat.MessagingStyle style = new NotificationCompat.MessagingStyle(sender);
		style.addMessage(message_2);
		style.addMessage(message_1);

		builder.setStyle(style);

		return builder;
	}

	/**
	 * Negation of hasForegroundServicePermission.
	 */
	public boolean lacksForegroundServicePermission(Context context) {
		return hasForegroundServicePermission(context) == false;
	}

	public boolean hasForegroundServicePermission(Context context) {
		// FOREGROUND_SERVICE exists from API 28; below it there is nothing to hold, so the check
		// reports true.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P)
			return true;
		else
			return androidx.core.content.ContextCompat.checkSelfPermission(context, "android.permission.FOREGROUND_SERVICE") == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Platform BigTextStyle path; fitToMaxWidth is also createBaseBuilder's rich flag and, when
	 * true, returns before any style is set, leaving title, text and large icon.
	 */
	public NotificationCompat.Builder buildBigTextStyle(Context context, Bundle data, boolean fitToMaxWidth, boolean isRichPush) {
		Logger.info("style : BigText");

		PushMessage message = new PushMessage(data);

		NotificationCompat.Builder builder = createBaseBuilder(context, data, fitToMaxWidth);
		Bitmap userSetLargeIcon = null;
		// Rich pushes use the stored thumbnail as large icon, others the configured default; null
		// leaves none.
		if (isRichPush) {
			userSetLargeIcon = PushSettings.loadThumbnailImage(context);
		} else {
			userSetLargeIcon = getDefaultLargeIcon(context);
		}

		if (userSetLargeIcon != null) {
			builder.setLargeIcon(userSetLargeIcon);
		}

		builder.setContentTitle(toCharSequence(message.notiTitle));
		builder.setContentText(toCharSequence(message.notiMsg));
		if (fitToMaxWidth) {
			return builder;
		}

		NotificationCompat.BigTextStyle style = null;

		// Without big-text mode no style is set and the system shows the plain text; with it, the
		// collapsed text comes from getNotiContent when set and the expanded text is always the
		// payload message.
		boolean useBigTextStyle = PushSettings.isBigTextMode(context);
		if (useBigTextStyle == true) {
			style = new NotificationCompat.BigTextStyle(builder);
			builder.setContentTitle(toCharSequence(message.notiTitle));
			builder.setContentText(toCharSequence(StringUtil.isEmpty(PushSettings.getNotiContent(context)) ? message.notiMsg : PushSettings.getNotiContent(context)));
			style.setBigContentTitle(toCharSequence(message.notiTitle));
			style.bigText(toCharSequence(message.notiMsg));
			builder.setStyle(style);
		}

		return builder;
	}

	/**
	 * Collapsed view is a full-image layout showing the thumbnail, the stored one for rich pushes;
	 * the expanded view follows the same big-text or big-picture rules as buildYoutubeStyle.
	 */
	public NotificationCompat.Builder buildFullImageStyle(Context context, Bundle data, Bitmap image, boolean fitToMaxWidth, boolean isRichPush) {
		Bitmap thumbnail = image;
		Logger.info("style : FullImageStyle");

		PushMessage message = new PushMessage(data);

		NotificationCompat.Builder builder = createBaseBuilder(context, data, fitToMaxWidth);

		boolean colorized = isColorized(message);

		// Image styled like custom style
		if (isRichPush == true) {
			thumbnail = PushSettings.loadThumbnailImage(context);
		}

		RemoteViews contentView = createFullImageViews(context);

		if (thumbnail != null) {
			// Colorized mode only tints the collapsed container background from the thumbnail; no
			// text colors are set on this view.
			if (colorized) {
				int backgroundColor = new BitmapColorExtractor(context, thumbnail).getBackgroundColor();
				contentView.setInt(com.tms.sdk.R.id.notification_linearlayout_container, "setBackgroundColor", backgroundColor);
			}

			contentView.setImageViewBitmap(com.tms.sdk.R.id.notification_imageview_fullImage, thumbnail);
		}

        builder.setContentTitle(toCharSequence(message.notiTitle));
        builder.setContentText(toCharSequence(message.notiMsg));
        builder.setCustomContentView(contentView);
        builder.setCustomHeadsUpContentView(contentView);

		if (fitToMaxWidth) {
			return builder;
		}

		boolean extensible = true;

		Bitmap largeBitmap;
		if (isRichPush == true) {
			largeBitmap = getBigPictureBitmap(context, image, false);
		} else {
			largeBitmap = getBigPictureBitmap(context, image, true);
		}

		int smallIconResId = getSmallIconResId(context);

		int accentColor = 0;
		int titleTextColor = -1;
		int defaultTextColor = -1;
		int backgroundColor = -1;

		if (colorized) {
			BitmapColorExtractor extractor = new BitmapColorExtractor(context, image);
			titleTextColor = extractor.getTitleTextColor();
			defaultTextColor = extractor.getBodyTextColor();
			backgroundColor = extractor.getBackgroundColor();

			accentColor = titleTextColor;
		} else {
			accentColor = getAccentColor(context, colorized);
		}

		// Without an image, overflowing text in big-text mode gets the big-text layout; here only
		// the expanded view's arrow is made visible, and the collapsed view keeps its own.
		if (image == null) {
			boolean useBigTextStyle = false;
			boolean isTextTooLong = isTextTooLong(context, toCharSequence(message.notiMsg), largeBitmap);

			if (isTextTooLong) {
				useBigTextStyle = PushSettings.isBigTextMode(context);
				if (useBigTextStyle == false) {
					extensible = false;
				}
			} else {
				contentView.setViewVisibility(com.tms.sdk.R.id.notification_imageview_expand, View.GONE);
				extensible = false;
			}

			if (extensible == true) {
				RemoteViews expandedView = createBigTextViews(context);
				applyContentViewsFull(context, expandedView, message, smallIconResId, largeBitmap, colorized, accentColor, titleTextColor, defaultTextColor, backgroundColor, true);
				builder.setCustomBigContentView(expandedView);
				expandedView.setViewVisibility(com.tms.sdk.R.id.notification_imageview_expand, View.VISIBLE);
			} else {
				contentView.setTextViewText(com.tms.sdk.R.id.notification_textview_description, toCharSequence(message.notiMsg));
			}
			return builder;
		}

		RemoteViews expandedView = createBigPictureRemoteViews(context, image);

		Bitmap expandedLargeBitmap;
		if (PushSettings.isNotificationShowLargeIconWhenExpanded(context)) {
			if (PushSettings.isNotificationShowThumbnailWhenExpanded(context)) {
				expandedLargeBitmap = getBigPictureBitmap(context, image, isRichPush);
			} else {
				expandedLargeBitmap = getDefaultLargeIcon(context);
			}
		} else {
			expandedLargeBitmap = largeBitmap;
		}

		applyContentViewsFull(context, expandedView, message, smallIconResId, expandedLargeBitmap, colorized, accentColor, titleTextColor, defaultTextColor, backgroundColor, true);

		applyImagePadding(context, expandedView);

		applyBigPictureScale(context, expandedView, image);
		builder.setCustomBigContentView(expandedView);

		return builder;
	}

	/**
	 * Custom layouts need API 21+ and the custom-layout setting, and are never used while
	 * isMiuiDevice reports a matching launcher.
	 */
	public boolean shouldUseCustomStyle(Context context) {
		boolean result = false;
		result = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) && PushSettings.isNotificationUseCustomLayout(context);

		if(isMiuiDevice(context)) {
			result = false;
		}
		return result;
	}

	public boolean isSamsungFoldable(Context context) {

		// True only when isSamsungLauncher matches and the model's first five characters contain
		// "SM-F9"; a model shorter than five characters returns false before substring could
		// throw.
		if (!isSamsungLauncher(context))
			return false;

		String model = DeviceInfo.getModel();

		if (model.length() < 5)
			return false;
		if (model.substring(0, 5).contains("SM-F9")) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isSamsungModel(Context context) {
		// Requires a matching launcher, a model starting with "SM-", and API 26+; shorter model
		// strings return false before substring.
		if (!isSamsungLauncher(context)) {
			return false;
		}

		String model = DeviceInfo.getModel();

		if (model.length() < 3)
			return false;

		boolean result = model.substring(0, 3).contains("SM-") && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O);
		return result;
	}

	/**
	 * True on Samsung devices running Android 9 whose kernel minor version is above 4.
	 */
	public boolean isKernelSupported(Context context) {
		if (!isSamsungModel(context)) {
			return false;
		}

		if (Build.VERSION.SDK_INT != Build.VERSION_CODES.P) {
			return false;
		}

		String version = getKernelVersion(context);

		if (TextUtils.isEmpty(version)) {
			return false;
		}

		Logger.debug("kernel " + version);

		try {
			// The second dot-separated field is read as the minor version: "4.9.118" gives 9 and
			// passes, "4.4.0" gives 4 and fails. A release without a dot or with a non-numeric
			// field throws, and the catch returns false.
			String[] split = version.split(Pattern.quote("."));
			int number = Integer.parseInt(split[1]);
			if (number > 4) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Custom text without an image; the null image makes buildCustomTextStyle use the large icon
	 * and, when colorized, the solid-color palette.
	 */
	public NotificationCompat.Builder buildCustomTextStyleDefault(Context context, Bundle data, boolean fitToMaxWidth, boolean isRichPush) {
		return buildCustomTextStyle(context, data, null, fitToMaxWidth, isRichPush);
	}

	/**
	 * The configured large icon is loaded first, from the saved image or else the resource id,
	 * though rich pushes ignore it and return the stored thumbnail. Non-rich pushes get image only
	 * when the show-thumbnail setting is on and image is non-null, otherwise the configured icon,
	 * which may be null.
	 */
	public Bitmap getBigPictureBitmap(Context context, Bitmap image, boolean isRichPush) {
		Bitmap largeIcon = PushSettings.loadLargeIconImage(context);


		if (largeIcon == null) {
			int userSetLargeIconResId = PushSettings.getLargeIconSetting(context);
			if (userSetLargeIconResId > 0) {

				try {
					// decodeResource returns null for vectors; anything it throws is swallowed,
					// leaving largeIcon null.
					largeIcon = BitmapFactory.decodeResource(context.getResources(), userSetLargeIconResId);
				} catch (Exception e) {

				}
			}
		}

		Bitmap useImage = null;
		if (isRichPush) {
			useImage = PushSettings.loadThumbnailImage(context);
		} else {
			if (PushSettings.isNotificationShowThumbnail(context) && image != null) {
				useImage = image;
			} else {
				useImage = largeIcon;
			}
		}
		return useImage;
	}

	/**
	 * A null image on the non-rich path always yields the configured large icon or null.
	 */
	public Bitmap getDefaultLargeIcon(Context context) {
		return getBigPictureBitmap(context, null, false);
	}

	/**
	 * Measures the text with the notification text appearance and reports
	 * whether it is wider than the collapsed layout can show.
	 */
	public boolean isTextTooLong(Context context, CharSequence text, Bitmap image) {
		int currentVersion = Build.VERSION.SDK_INT;
		if (TextUtils.isEmpty(text)) {
			return false;
		}

		// Markup is stripped so tags do not count toward the width; text that strips to nothing
		// counts as fitting.
		String trimmed = fromHtmlToText(text.toString());

		if (TextUtils.isEmpty(trimmed)) {
			return false;
		}

		// A throwaway TextView supplies a Paint set to the notification text appearance; if the
		// style resource is missing, the default TextView paint is measured instead.
		TextView temp = new TextView(context);

		try {
			if (currentVersion >= Build.VERSION_CODES.M) {
				temp.setTextAppearance(com.tms.sdk.R.style.TextAppearance_Compat_Notification);
			} else {
				temp.setTextAppearance(context, com.tms.sdk.R.style.TextAppearance_Compat_Notification);
			}
		} catch(Resources.NotFoundException e) {
			Logger.warn("res not found. R.style.TextAppearance_Compat_Notification");
		}

		temp.setText(text);

		Rect bounds = new Rect();
		Paint textPaint = temp.getPaint();


		try {
			// Paint.getTextBounds accepts a CharSequence only from API 29; older devices measure
			// the stripped String.
			if (currentVersion >= Build.VERSION_CODES.Q) {
				textPaint.getTextBounds(text, 0, text.length(), bounds);
			} else {
				textPaint.getTextBounds(trimmed, 0, trimmed.length(), bounds);
			}

			int textWidth = bounds.width();

			Logger.debug("textWidth " + textWidth);

			// Widths are raw pixels compared with fixed limits: 935, or 820 with an image. A width
			// of 900 fits without an image but is too long with one. Any exception counts as too
			// long, so callers then consider the expanded view.
			int limit = 935;
			if (image != null) {
				limit = 820;
			}

			if (textWidth > limit) {
				return true;
			} else {
				return false;
			}
		} catch(Exception e) {
			return true;
		}
	}

	public String fromHtmlToText(String html) {
		Spanned result = null;

		// null and "" come back unchanged; otherwise the text without tags, so "<b>Hi</b>" gives
		// "Hi".
		if (TextUtils.isEmpty(html)) {
			return html;
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			result = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
		} else {
			result = Html.fromHtml(html);
		}
		return result.toString();
	}

	public String getKernelVersion(Context context) {
		String ret = "";
		try {
			StructUtsname structUtsname = null;
			// Os.uname exists from API 21; below that, or when it throws, the result is "", which
			// isKernelSupported treats as unsupported.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				structUtsname = Os.uname();
				ret = structUtsname.release;
			}

			if (structUtsname == null) {
				return "";
			}
		} catch (Exception e) {
		}
		return ret;
	}

	/**
	 * Divides by display density: 1080 px at density 3.0 is 360 dp.
	 */
	public float pxToDp(Context context, float px) {
		return px / context.getResources().getDisplayMetrics().density;
	}

	/**
	 * Adding 0.5 before truncating rounds to nearest: 10 dp at density 1.75 is 17.5 and becomes
	 * 18; at 2.625 it is 26.25 and becomes 26.
	 */
	public int dpToPx(Context context, int dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public CharSequence toCharSequence(String text) {
		// null and "" come back unchanged; only text that StringUtil.containsHtml flags is parsed,
		// so plain text keeps characters such as & as written. The check is strictly above N, so
		// API 24 uses the one-argument fromHtml, unlike fromHtmlToText.
		if (TextUtils.isEmpty(text)) {
			return text;
		}

		CharSequence result = null;

		if (StringUtil.containsHtml(text)) {
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
				result = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
			} else {
				result = Html.fromHtml(text);
			}
		} else {
			result = text;
		}

		return result;
	}

	/**
	 * Renders a drawable, vectors included, into an ARGB_8888 bitmap at its intrinsic size;
	 * drawables without one report -1, and Bitmap.createBitmap throws for non-positive sizes.
	 * Below API 21 the drawable is wrapped and mutated through DrawableCompat first.
	 */
	public Bitmap drawableToBitmap(Context context, int drawableId) {
		Drawable drawable = androidx.core.content.ContextCompat.getDrawable(context, drawableId);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			drawable = androidx.core.graphics.drawable.DrawableCompat.wrap(drawable).mutate();
		}
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	public boolean isNightMode(Context context) {
		// Masks uiMode to its night bits; undefined counts as not night.
		int nightModeFlags = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;

		switch (nightModeFlags) {
			case Configuration.UI_MODE_NIGHT_YES:
				return true;
			case Configuration.UI_MODE_NIGHT_NO:
			case Configuration.UI_MODE_NIGHT_UNDEFINED:
				return false;
		}
		return false;
	}

	public float getScreenWidth(Context context) {
		// Pixels as DisplayMetrics reports them, widened to float for the dp conversion in
		// getNotificationWidth.
		int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		return screenWidth;
	}

	public float getScreenHeight(Context context) {
		int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
		return screenHeight;
	}

	public boolean isTablet(Context context) {
		Resources res = context.getResources();
		// smallestScreenWidthDp does not change with rotation, so a device at 600 dp or more
		// counts as a tablet in both orientations.
		int sw = res.getConfiguration().smallestScreenWidthDp;
		if (sw >= 600) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns the width of the notification area in dp.
	 */
	private float getNotificationWidth(Context context) {
		float screenWidth = 0f;
		float targetWidth = 0;

		// In landscape the height reading is used, so the width comes from the same physical side
		// of the screen as in portrait.
		int orientation = context.getResources().getConfiguration().orientation;

		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			screenWidth = getScreenHeight(context);
		} else {
			screenWidth = getScreenWidth(context);
		}

		screenWidth = pxToDp(context, screenWidth);

		Logger.debug("deviceWidth : " + screenWidth);

		// A width of 0 or less returns 360 dp as a fallback.
		if (screenWidth > 0) {
		} else {
			return 360f;
		}

		// Fixed widths override the measured one: 320 dp when isSamsungFoldable, 570 dp on tablets
		// passing isSamsungModel, 408 dp on other tablets; phones keep the measured width, such as
		// 360 dp for 1080 px at density 3.0.
		if(isSamsungFoldable(context)) {
			return 320f;
		}

		boolean isRunningOnTablet = isTablet(context);

		if (isRunningOnTablet == true) {
			Logger.info("isRunningOnTablet : true");

			if (isSamsungModel(context)) {
				targetWidth = 570f;
			} else {
				targetWidth = 408f;
			}

		} else {
			targetWidth = screenWidth;
		}
		return targetWidth;
	}

	/**
	 * Picks the expanded layout whose height fits the image's aspect ratio.
	 */
	public RemoteViews createBigPictureRemoteViews(Context context, Bitmap image) {
		RemoteViews result = createBigPictureViews(context);

		// FIXED keeps the plain layout; every other ratio mode goes on to the height calculation.
		ImageSizeMode expandedRatioType = PushSettings.getNotificationExpandedRatioType(context);

		switch (expandedRatioType) {
			case FIXED:
				return result;

			default:
				break;
		}

		float bannerWidth = 0f;
		float bannerHeight = 0f;


		// Height-specific layouts are used only from API 24 up to 30, or on 31+ when the app
		// targets below 31; elsewhere the layout from createBigPictureViews stands.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && PushSettings.getTargetSdkVersion(context) >= Build.VERSION_CODES.S) {
			return result;
		}

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			return result;
		}

		// Zero sizes return the base layout before any division; the later <= 0 checks repeat
		// these tests as floats.
		if (image.getWidth() == 0)
			return result;

		if (image.getHeight() == 0)
			return result;

		boolean isSamsung = isSamsungModel(context);

		bannerWidth = (float) image.getWidth();
		bannerHeight = (float) image.getHeight();

		if (bannerHeight <= 0) {
			return result;
		}

		if (bannerWidth <= 0) {
			return result;
		}

		float ratio = bannerWidth / bannerHeight;

		if (ratio <= 0) {
			return result;
		}

		// Image height in dp is notification width divided by aspect ratio, plus 96 dp for the
		// header rows: a 1000x500 image on a 360 dp screen gives ratio 2, height 180 and total
		// 276, selecting h276; a square image at 411 dp gives 507 and h504.
		float width = getNotificationWidth(context);

		float height = width / ratio;

		Logger.debug("width : " + width + "/ height : " + height + ", image width : " + bannerWidth + " / height : " + bannerHeight + " ratio : " + ratio);


		float titleHeight = 48.0f + 48.0f;

		float totalHeight = titleHeight + height;

		// Each band maps to the layout named after its lower bound, except that totals below 276
		// also use h276 and totals of 666 or more use h666.
		if (totalHeight < 276) {
			result = new RemoteViews(context.getPackageName(), com.tms.sdk.R.layout.notification_bigpicture_expanded_h276);
		} else if (totalHeight >= 276 && totalHeight < 298) {
			result = new RemoteViews(context.getPackageName(), com.tms.sdk.R.layout.notification_bigpicture_expanded_h276);
		} else if (totalHeight >= 298 && totalHeight < 300) {
			result = new RemoteViews(context.getPackageName(), com.tms.sdk.R.layout.notification_bigpicture_expanded_h298);
		} else if (totalHeight >= 300 && totalHeight < 325) {
			result = new RemoteViews(context.getPackageName(), com.tms.sdk.R.layout.notification_bigpicture_expanded_h300);
		} else if (totalHeight >= 325 && totalHeight < 336) {
			result = new RemoteViews(context.getPackageName(), com.tms.sdk.R.layout.notification_bigpicture_expanded_h325);
		} else if (totalHeight >= 336 && totalHeight < 366) {
			result = new RemoteViews(context.getPackageName(), com.tms.sdk.R.layout.notification_bigpicture_expanded_h336);
		} else if (totalHeight >= 366 && totalHeight < 368) {
			result = new RemoteViews(context.getPackageName(), com.tms.sdk.R.layout.notification_bigpicture_expanded_h366);
		} else if (totalHeight >= 368 && totalHeight < 381) {
			result = new RemoteViews(context.getPackageName(), com.tms.sdk.R.layout.notification_bigpicture_expanded_h368);
		} else if (totalHeight >= 381 && totalHeight < 402) {
			result = new RemoteViews(context.getPackageName(), com.tms.sdk.R.layout.notification_bigpicture_expanded_h381);
		} else if (totalHeight >= 402 && totalHeight < 416) {
			result = new RemoteViews(context.getPackageName(), com.tms.sdk.R.layout.notification_bigpicture_expanded_h402);
		} else if (totalHeight >= 416 && totalHeight < 456) {
			result = new RemoteViews(context.getPackageName(), com.tms.sdk.R.layout.notification_bigpicture_expanded_h416);
		} else if (totalHeight >= 456 && totalHeight < 476) {
			result = new RemoteViews(context.getPackageName(), com.tms.sdk.R.layout.notification_bigpicture_expanded_h456);
		} else if (totalHeight >= 476 && totalHeight < 504) {
			result = new RemoteViews(context.getPackageName(), com.tms.sdk.R.layout.notification_bigpicture_expanded_h476);
		} else if (totalHeight >= 504 && totalHeight < 523) {
			result = new RemoteViews(context.getPackageName(), com.tms.sdk.R.layout.notification_bigpicture_expanded_h504);
		} else if (totalHeight >= 523 && totalHeight < 666) {
			result = new RemoteViews(context.getPackageName(), com.tms.sdk.R.layout.notification_bigpicture_expanded_h523);
		} else {
			result = new RemoteViews(context.getPackageName(), com.tms.sdk.R.layout.notification_bigpicture_expanded_h666);
		}

		// The height layouts replace any night variant from createBigPictureViews, so on API 28 in
		// night mode the night colors are applied by hand.
		applyNightColors(context, result);

		return result;
	}

	/**
	 * Collapsed form of applyContentViewsFull: isExpandedView false gives the down arrow and, in
	 * big-text mode, the short content text.
	 */
	public void applyContentViews(Context context, RemoteViews targetView, PushMessage message, int smallIconResId, Bitmap largeIcon, boolean colorized, int accentColor,
								  int titleTextColor, int defaultTextColor, int backgroundColor) {
		applyContentViewsFull(context, targetView, message, smallIconResId, largeIcon, colorized, accentColor, titleTextColor, defaultTextColor, backgroundColor, false);
	}

	/**
	 * Fills a custom layout with padding, accent and palette colors, title, description, time, app
	 * label, icons and the expand arrow. Layouts below API 24 use placeholder image views for
	 * tinting, so most steps branch on that version.
	 */
	public void applyContentViewsFull(Context context, RemoteViews targetView, PushMessage message, int smallIconResId, Bitmap largeIcon, boolean colorized,
									  int accentColor, int titleTextColor, int defaultTextColor, int backgroundColor, boolean isExpandedView) {
		int currentVersion = Build.VERSION.SDK_INT;

		applyContainerPadding(context, targetView);

		// All coloring sits under accent != 0; on colorized paths the accent is the extracted
		// title color, so an accent of 0 skips the palette as well.
		if (accentColor != 0) {
			targetView.setTextColor(com.tms.sdk.R.id.notification_textview_appName, accentColor);
			if (currentVersion >= Build.VERSION_CODES.N) {
				targetView.setInt(com.tms.sdk.R.id.notification_imageview_smallIcon, "setColorFilter", accentColor);
				targetView.setInt(com.tms.sdk.R.id.notification_imageview_expand, "setColorFilter", accentColor);
			} else {
				targetView.setInt(com.tms.sdk.R.id.notification_imageview_smallIconPlaceholder, "setColorFilter", accentColor);
				targetView.setInt(com.tms.sdk.R.id.notification_imageview_largeIconPlaceholder, "setColorFilter", accentColor);
			}

			if (colorized) {
				targetView.setInt(com.tms.sdk.R.id.notification_linearlayout_container, "setBackgroundColor", backgroundColor);

				// On layouts without this container the RemoteViews action finds no view and is
				// skipped when applied.
				targetView.setInt(com.tms.sdk.R.id.notification_relativelayout_expandedImageContainer, "setBackgroundColor", backgroundColor);

				targetView.setTextColor(com.tms.sdk.R.id.notification_textview_title, titleTextColor);
				targetView.setTextColor(com.tms.sdk.R.id.notification_textview_description, defaultTextColor);
				targetView.setTextColor(com.tms.sdk.R.id.notification_textview_time, defaultTextColor);
				if (currentVersion >= Build.VERSION_CODES.N) {
					targetView.setTextColor(com.tms.sdk.R.id.notification_textview_dot, defaultTextColor);
				}
			}
		}

		// Below API 24 icons get white or black by contrast with the accent; an accent of 0 is
		// transparent, which composited over white gives ratio 1 and black.
		if (currentVersion < Build.VERSION_CODES.N) {
			int contrastTextColor = getContrastTextColor(accentColor);
			targetView.setInt(com.tms.sdk.R.id.notification_imageview_smallIcon, "setColorFilter", contrastTextColor);
			targetView.setInt(com.tms.sdk.R.id.notification_imageview_largeIconSmall, "setColorFilter", contrastTextColor);
		}

		String description = message.notiMsg;

		// Only the collapsed view in big-text mode swaps in getNotiContent, falling back to the
		// message when it is empty; expanded views show the full message.
		if (isExpandedView == false && PushSettings.isBigTextMode(context)) {
			description = PushSettings.getNotiContent(context);
			if (TextUtils.isEmpty(description)) {
				description = message.notiMsg;
			}
		}

		targetView.setTextViewText(com.tms.sdk.R.id.notification_textview_title, toCharSequence(message.notiTitle));
		targetView.setTextViewText(com.tms.sdk.R.id.notification_textview_description, toCharSequence(description));

		targetView.setTextViewText(com.tms.sdk.R.id.notification_textview_time, DateUtil.currentAmPmTime());

		targetView.setTextViewText(com.tms.sdk.R.id.notification_textview_appName, PushSettings.getAppLabel(context));

		targetView.setImageViewResource(com.tms.sdk.R.id.notification_imageview_smallIcon, smallIconResId);

		// With a large icon it is shown, API 24+ revealing its container and older layouts hiding
		// the placeholder; without one, API 24+ hides both, and older layouts move the small icon
		// into the large-icon slot.
		if (largeIcon != null) {
			targetView.setImageViewBitmap(com.tms.sdk.R.id.notification_imageview_largeIcon, largeIcon);
			if (currentVersion >= Build.VERSION_CODES.N) {
				targetView.setViewVisibility(com.tms.sdk.R.id.notification_relativelayout_largeIcon, View.VISIBLE);
				targetView.setViewVisibility(com.tms.sdk.R.id.notification_imageview_largeIcon, View.VISIBLE);
			} else {
				targetView.setViewVisibility(com.tms.sdk.R.id.notification_imageview_largeIconPlaceholder, View.GONE);
			}
		} else {
			if (currentVersion < Build.VERSION_CODES.N) {
				targetView.setViewVisibility(com.tms.sdk.R.id.notification_imageview_smallIcon, View.GONE);
				targetView.setViewVisibility(com.tms.sdk.R.id.notification_imageview_smallIconPlaceholder, View.GONE);
				targetView.setViewVisibility(com.tms.sdk.R.id.notification_imageview_largeIconSmall, View.VISIBLE);
				targetView.setViewVisibility(com.tms.sdk.R.id.notification_imageview_largeIcon, View.GONE);

				targetView.setViewVisibility(com.tms.sdk.R.id.notification_imageview_largeIconPlaceholder, View.VISIBLE);
				targetView.setImageViewResource(com.tms.sdk.R.id.notification_imageview_largeIconSmall, smallIconResId);
			} else {
				targetView.setViewVisibility(com.tms.sdk.R.id.notification_relativelayout_largeIcon, View.GONE);
				targetView.setViewVisibility(com.tms.sdk.R.id.notification_imageview_largeIcon, View.GONE);
			}
		}
		// Expanded views on API 24+ hide the large icon when large-icon-when-expanded is off,
		// overriding the visibility just set.
		if (isExpandedView && PushSettings.isNotificationShowLargeIconWhenExpanded(context) == false) {
			if (currentVersion >= Build.VERSION_CODES.N) {
				targetView.setViewVisibility(com.tms.sdk.R.id.notification_relativelayout_largeIcon, View.GONE);
				targetView.setViewVisibility(com.tms.sdk.R.id.notification_imageview_largeIcon, View.GONE);
			}
		}

		int iconResId = 0;

		// Expanded views get the up arrow and collapsed ones the down arrow on API 24+; older
		// layouts keep the icon they define.
		if (isExpandedView) {
			if (currentVersion >= Build.VERSION_CODES.N) {
				iconResId = com.tms.sdk.R.drawable.ic_sdk_navigate_up_fill;

				targetView.setImageViewResource(com.tms.sdk.R.id.notification_imageview_expand, iconResId);
			}
		} else {
			if (currentVersion >= Build.VERSION_CODES.N) {
				iconResId = com.tms.sdk.R.drawable.ic_sdk_navigate_down_fill;

				targetView.setImageViewResource(com.tms.sdk.R.id.notification_imageview_expand, iconResId);
			}
		}
	}

	/**
	 * Padding is converted with dpToPx and given as left, top, right, bottom: 18/16/23/16 dp when
	 * isSamsungModel, else 10/16/16/16. Skipped below API 24, on API 31+ with target 31+, and when
	 * isMiuiDevice, leaving the layout's own padding.
	 */
	public void applyContainerPadding(Context context, RemoteViews targetView) {
		int currentVersion = Build.VERSION.SDK_INT;

		if (currentVersion < Build.VERSION_CODES.N) {
			return;
		}

		if (currentVersion >= Build.VERSION_CODES.S && PushSettings.getTargetSdkVersion(context) >= Build.VERSION_CODES.S) {
			return;
		}

		if (isMiuiDevice(context)) {
			return;
		}

		if (isSamsungModel(context)) {
			targetView.setViewPadding(com.tms.sdk.R.id.notification_linearlayout_container, dpToPx(context, 18), dpToPx(context, 16), dpToPx(context, 23), dpToPx(context, 16));
		} else {
			targetView.setViewPadding(com.tms.sdk.R.id.notification_linearlayout_container, dpToPx(context, 10), dpToPx(context, 16), dpToPx(context, 16), dpToPx(context, 16));
		}
	}

	/**
	 * Same gates as applyContainerPadding, applied to the left container with right padding 0: 18
	 * dp left when isSamsungModel, else 10 dp, and 16 dp top and bottom.
	 */
	public void applyLeftContainerPadding(Context context, RemoteViews targetView) {
		int currentVersion = Build.VERSION.SDK_INT;

		if (currentVersion < Build.VERSION_CODES.N) {
			return;
		}

		if (currentVersion >= Build.VERSION_CODES.S && PushSettings.getTargetSdkVersion(context) >= Build.VERSION_CODES.S) {
			return;
		}

		if (isMiuiDevice(context)) {
			return;
		}

		if (isSamsungModel(context)) {
			targetView.setViewPadding(com.tms.sdk.R.id.notification_linearlayout_leftContainer, dpToPx(context, 18), dpToPx(context, 16), 0, dpToPx(context, 16));
		} else {
			targetView.setViewPadding(com.tms.sdk.R.id.notification_linearlayout_leftContainer, dpToPx(context, 10), dpToPx(context, 16), 0, dpToPx(context, 16));
		}
	}

	/**
	 * HAS_PADDING insets the expanded image by 23 dp on the sides when isSamsungModel, otherwise
	 * 16 dp, plus 16 dp at the bottom and none on top; NO_PADDING clears all four; other modes
	 * keep the layout's padding.
	 */
	public void applyImagePadding(Context context, RemoteViews targetView) {
		int currentVersion = Build.VERSION.SDK_INT;

		if (currentVersion < Build.VERSION_CODES.N) {
			return;
		}

		if (currentVersion >= Build.VERSION_CODES.S && PushSettings.getTargetSdkVersion(context) >= Build.VERSION_CODES.S) {
			return;
		}

		PaddingMode addImagePaddingMode = PushSettings.getNotificationExpandedPaddingType(context);

		switch (addImagePaddingMode) {
			case HAS_PADDING:
				if (isSamsungModel(context)) {
					targetView.setViewPadding(com.tms.sdk.R.id.notification_relativelayout_expandedImageContainer, dpToPx(context, 23), 0, dpToPx(context, 23), dpToPx(context, 16));
				} else {
					targetView.setViewPadding(com.tms.sdk.R.id.notification_relativelayout_expandedImageContainer, dpToPx(context, 16), 0, dpToPx(context, 16), dpToPx(context, 16));
				}
				break;
			case NO_PADDING:
				targetView.setViewPadding(com.tms.sdk.R.id.notification_relativelayout_expandedImageContainer, 0, 0, 0, 0);
				break;
			default:
				break;
		}
	}

	/**
	 * Applies the night colors on Android 9, where the system does not.
	 */
	public void applyNightColors(Context context, RemoteViews targetView) {
		int currentVersion = Build.VERSION.SDK_INT;
		// Exactly API 28 in night mode; every other version or mode leaves the views untouched.
		boolean night = (currentVersion == Build.VERSION_CODES.P) && isNightMode(context);

		if (night == false) {
			return;
		}

		// Sets both container backgrounds and four text colors from the SDK color resources, using
		// the theme-less Resources.getColor.
		targetView.setInt(com.tms.sdk.R.id.notification_relativelayout_expandedImageContainer, "setBackgroundColor", context.getResources().getColor(com.tms.sdk.R.color.colorSdkNotificationBackground));

		targetView.setInt(com.tms.sdk.R.id.notification_relativelayout_container, "setBackgroundColor", context.getResources().getColor(com.tms.sdk.R.color.colorSdkNotificationBackground));

		targetView.setTextColor(com.tms.sdk.R.id.notification_textview_appName, context.getResources().getColor(com.tms.sdk.R.color.colorSdkNotificationIcon));
		targetView.setTextColor(com.tms.sdk.R.id.notification_textview_time, context.getResources().getColor(com.tms.sdk.R.color.colorSdkNotificationTextTime));
		targetView.setTextColor(com.tms.sdk.R.id.notification_textview_title, context.getResources().getColor(com.tms.sdk.R.color.colorSdkNotificationTextContentTitle));
		targetView.setTextColor(com.tms.sdk.R.id.notification_textview_description, context.getResources().getColor(com.tms.sdk.R.color.colorSdkNotificationTextContentText));

	}

	/**
	 * Shows the big picture in the image view matching the configured scale type.
	 */
	public void applyBigPictureScale(Context context, RemoteViews targetView, Bitmap image) {
		// RemoteViews cannot change an ImageView's scale type, so the big-picture layouts carry
		// one image view per type, and only the matching one is made visible and given the bitmap.
		ImageView.ScaleType expandedImageScaleType = PushSettings.getNotificationExpandedImageScaleType(context);

		int imageViewId = 0;

		switch (expandedImageScaleType) {
			case CENTER_CROP:
				imageViewId = com.tms.sdk.R.id.notification_imageview_bigPicture_centerCrop;
				break;
			case FIT_CENTER:
				imageViewId = com.tms.sdk.R.id.notification_imageview_bigPicture_fitCenter;
				break;
			case FIT_START:
				imageViewId = com.tms.sdk.R.id.notification_imageview_bigPicture_fitStart;
				break;
			case FIT_END:
				imageViewId = com.tms.sdk.R.id.notification_imageview_bigPicture_fitEnd;
				break;
			case FIT_XY:
				imageViewId = com.tms.sdk.R.id.notification_imageview_bigPicture_fitXy;
				break;
			case CENTER_INSIDE:
				imageViewId = com.tms.sdk.R.id.notification_imageview_bigPicture_centerInside;
				break;
			case CENTER:
				imageViewId = com.tms.sdk.R.id.notification_imageview_bigPicture_center;
				break;
			case MATRIX:
				imageViewId = com.tms.sdk.R.id.notification_imageview_bigPicture_matrix;
				break;
		}

		if (imageViewId != 0) {
			targetView.setViewVisibility(imageViewId, View.VISIBLE);
			targetView.setImageViewBitmap(imageViewId, image);
		}
	}

	/**
	 * Opens the configured activity with the payload as extras and the configured action; returns
	 * null when no class is set or it cannot be loaded, so createBaseBuilder falls back to the
	 * badge broadcast.
	 */
	private PendingIntent createContentIntent(Context context, Bundle data, int notificationId) {
		PendingIntent result = null;
		// clickActivity
		boolean useBackStack = PushSettings.isNotificationClickActivityUseBackStack(context);
		String activityClassName = PushSettings.getNotificationClickActivityClass(context);

		if (TextUtils.isEmpty(activityClassName)) {
			return result;
		}

		Class activityClass = null;
		Intent openIntent = null;
		try {
			// The name must be a fully qualified class the app can load; ClassNotFoundException is
			// logged and leads to null.
			activityClass = Class.forName(activityClassName);
			openIntent = new Intent(context, activityClass);
		} catch (ClassNotFoundException e) {
			Logger.info("cannot found (" + activityClassName + ")");
		}

		if (openIntent == null) {
			return result;
		}

		openIntent.putExtras(data);
		openIntent.setAction(PushSettings.getNotificationClickActivityAction(context));

		// TaskStackBuilder puts the activity's declared parent activities beneath it, so Back
		// leads through them; the stack builder then supplies the launch flags.
		if (useBackStack) {
			TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
			stackBuilder.addNextIntentWithParentStack(openIntent);
			// Apps targeting API 31+ must state mutability, so FLAG_IMMUTABLE is added;
			// FLAG_UPDATE_CURRENT refreshes extras of an existing PendingIntent with the same
			// request code, the notification id.
			if(PushSettings.getTargetSdkVersion(context) >= Build.VERSION_CODES.S) {
				result = stackBuilder.getPendingIntent(notificationId, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			} else {
				result = stackBuilder.getPendingIntent(notificationId, PendingIntent.FLAG_UPDATE_CURRENT);
			}
		} else {
			if (PushSettings.isNotificationClickActivityFlagsEnabled(context)) {
				try {
					// Custom flags are a decimal integer string; a non-numeric value is printed
					// and leaves the intent with no flags.
					int notificationClickActivityFlags = Integer.parseInt(PushSettings.getNotificationClickActivityFlags(context));
					openIntent.setFlags(notificationClickActivityFlags);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			} else {
				// Default: start in a new task and clear any existing one, so the activity becomes
				// the only one in that task.
				openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			}

			if(PushSettings.getTargetSdkVersion(context) >= Build.VERSION_CODES.S) {
				result = PendingIntent.getActivity(context, notificationId, openIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			} else {
				result = PendingIntent.getActivity(context, notificationId, openIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			}
		}

		return result;
	}

	/**
	 * Broadcast to PushReceiver with the payload and the type extra, 1 for dismiss and 2 for
	 * click. The request code is id + type: for notification 100 the dismiss intent uses 101 and
	 * the click intent 102.
	 */
	private PendingIntent createBadgeIntent(Context context, Bundle data, int type, int notificationId) {
		PendingIntent result = null;

		Intent badgeIntent = new Intent(context, PushReceiver.class);
		badgeIntent.setAction("pushreceiver.badge.action");
		badgeIntent.putExtras(data);
		badgeIntent.putExtra("pushreceiver.badge.type", type);
		if(PushSettings.getTargetSdkVersion(context) >= Build.VERSION_CODES.S) {
			result = PendingIntent.getBroadcast(context, notificationId + type, badgeIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		} else {
			result = PendingIntent.getBroadcast(context, notificationId + type, badgeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		return result;
	}

	/**
	 * Delegates to isMiuiLauncher.
	 */
	public boolean isMiuiDevice(Context context) {
		return isMiuiLauncher(context) ? true : false;
	}

	/**
	 * Checks whether a MIUI launcher handles the home intent.
	 */
	public boolean isMiuiLauncher(Context context) {
		ArrayList<String> launcherList = new ArrayList<>();
		launcherList.add("com.miui.miuilite");
		launcherList.add("com.miui.home");
		launcherList.add("com.miui.miuihome");
		launcherList.add("com.miui.miuihome2");
		launcherList.add("com.miui.mihome");
		launcherList.add("com.miui.mihome2");
		launcherList.add("com.i.miui.launcher");

		String currentHomePackage = "";

		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		// MATCH_DEFAULT_ONLY lists every activity that can handle the home intent, not only the
		// chosen home app, so any installed launcher from the list makes this true.
		List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

		if (resolveInfos == null) {
			return false;
		}

		if (resolveInfos.size() == 0) {
			return false;
		}

		for (ResolveInfo resolveInfo : resolveInfos) {
			// Null entries and entries without activity info are skipped; the first matching
			// package returns true.
			if (resolveInfo == null)
				continue;
			if (resolveInfo.activityInfo == null)
				continue;
			currentHomePackage = resolveInfo.activityInfo.packageName;
			if (TextUtils.isEmpty(currentHomePackage) == false) {
				if (launcherList.contains(currentHomePackage)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Checks whether a Samsung launcher handles the home intent.
	 */
	public boolean isSamsungLauncher(Context context) {
		// Same lookup as isMiuiLauncher with a two-package list; isSamsungModel and
		// isSamsungFoldable depend on it, and through them padding, width and grouping.
		ArrayList<String> launcherList = new ArrayList<>();
		launcherList.add("com.sec.android.app.launcher");
		launcherList.add("com.sec.android.app.twlauncher");

		String currentHomePackage = "";

		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

		if (resolveInfos == null) {
			return false;
		}

		if (resolveInfos.size() == 0) {
			return false;
		}

		for (ResolveInfo resolveInfo : resolveInfos) {
			if (resolveInfo == null)
				continue;
			if (resolveInfo.activityInfo == null)
				continue;
			currentHomePackage = resolveInfo.activityInfo.packageName;
			if (TextUtils.isEmpty(currentHomePackage) == false) {
				if (launcherList.contains(currentHomePackage)) {
					return true;
				}
			}
		}

		return false;
	}
}
