/*
 * Static accessors over one private SharedPreferences file for settings, login data, auth token,
 * device uuid and a cached timetable. Every method fetches the file through getPrefs, which logs
 * and returns null for a null context. In that case setters do nothing, and getters return a
 * fallback that can differ from the stored default. Login id, password, token and push auth key
 * pass through CryptoUtils.encryptString on write and decryptString on read, so those keys must
 * only be accessed through these methods. Writes use apply, which updates the in-memory values at
 * once and reaches disk later.
 */
package kr.ac.daldator.attendance.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import kr.ac.daldator.attendance.SLog;
import kr.ac.daldator.attendance.protocol.vo.response.ResTimeTable;
import kr.ac.daldator.attendance.utils.CryptoUtils;
import kr.ac.daldator.attendance.utils.GsonUtils;

public class AppPreferences {

	/**
	 * Returns null instead of throwing, so every caller checks it before use.
	 */
	private static SharedPreferences getPrefs(Context context) {
		if (context == null) {
			SLog.error("Preferences", "context is null");
			return null;
		}
		return context.getSharedPreferences("scampus", Context.MODE_PRIVATE);
	}

	public static void setVersion(Context context, String appVersion) {
		SharedPreferences prefs = getPrefs(context);
		if (prefs == null)
			return;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("version", appVersion);
		editor.apply();
	}

	public static long getAlarmTime(Context context) {
		SharedPreferences prefs = getPrefs(context);
		if (prefs != null) {
			return prefs.getLong("alarm_time", 0);
		}
		return 0;
	}

	public static void setAlarmTime(Context context, long time) {
		SharedPreferences prefs = getPrefs(context);
		if (prefs == null)
			return;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("alarm_time", time);
		editor.apply();
	}

	/**
	 * A missing key gives an empty string, but a null context gives null, so callers can see
	 * either.
	 */
	public static String getAlarmSysTime(Context context) {
		SharedPreferences prefs = getPrefs(context);
		if (prefs != null) {
			return prefs.getString("alarm_systime", "");
		}
		return null;
	}
	/**
	 * Defaults to true once preferences exist, yet returns false for a null context.
	 */
	public static boolean isAttendAuto(Context context) {
		SharedPreferences prefs = getPrefs(context);
		if (prefs != null) {
			return prefs.getBoolean("attend_auto", true);
		}
		return false;
	}

	public static void setAttendAuto(Context context, boolean auto) {
		SharedPreferences prefs = getPrefs(context);
		if (prefs == null)
			return;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("attend_auto", auto);
		editor.apply();
	}

	/**
	 * Whether the auto-run (wake-up) is on: the flag setAutoLaunch stores, false when never set.
	 */
	public static boolean isDisabled(Context context) {
		SharedPreferences prefs = getPrefs(context);
		if (prefs != null) {
			return prefs.getBoolean("auto_launch", false);
		}
		return false;
	}

	public static boolean isLoginIdSaved(Context context) {
		SharedPreferences prefs = getPrefs(context);
		if (prefs != null) {
			return prefs.getBoolean("login_id_save", false);
		}
		return false;
	}

	public static String getLoginId(Context context) {
		SharedPreferences prefs = getPrefs(context);
		if (prefs != null) {
			// A never-saved id reaches decryptString as an empty string, so that method's result
			// decides what callers see.
			String encrypted = prefs.getString("login_id", "");
			return CryptoUtils.decryptString(context, encrypted);
		}
		return "";
	}

	public static void setLoginId(Context context, String loginId) {
		SharedPreferences prefs = getPrefs(context);
		if (prefs == null)
			return;
		String enoughLoginId = CryptoUtils.encryptString(context, loginId);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("login_id", enoughLoginId);
		editor.apply();
	}

	/**
	 * Flag and id are written in one apply, and the id is stored even when save is false, so
	 * isLoginIdSaved is the only sign of whether to use it.
	 */
	public static void saveLoginId(Context context, boolean save, String loginId) {
		SharedPreferences prefs = getPrefs(context);
		if (prefs == null)
			return;
		String enoughLoginId = CryptoUtils.encryptString(context, loginId);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("login_id_save", save);
		editor.putString("login_id", enoughLoginId);
		editor.apply();
	}

	public static boolean isLoginPassSaved(Context context) {
		SharedPreferences prefs = getPrefs(context);
		if (prefs != null) {
			return prefs.getBoolean("login_pass_save", false);
		}
		return false;
	}

	public static String getLoginPass(Context context) {
		SharedPreferences prefs = getPrefs(context);
		if (prefs != null) {
			String encrypted = prefs.getString("login_pass", "");
			return CryptoUtils.decryptString(context, encrypted);
		}
		return "";
	}

	/**
	 * Same pattern as saveLoginId: the encrypted password is stored whatever the save flag is.
	 */
	public static void saveLoginPass(Context context, boolean save, String loginPass) {
		SharedPreferences prefs = getPrefs(context);
		if (prefs == null)
			return;
		String enoughLoginPass = CryptoUtils.encryptString(context, loginPass);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("login_pass_save", save);
		editor.putString("login_pass", enoughLoginPass);
		editor.apply();
	}

	public static boolean isAgreementNeeded(Context context) {
		SharedPreferences prefs = getPrefs(context);
		if (prefs != null) {
			// Inverted: the agreement is needed until setAgreementFirstShot(true) stores the flag,
			// and a null context reports it as not needed.
			return !prefs.getBoolean("agreement_firstshot", false);
		}
		return false;
	}

	public static void setAgreementFirstShot(Context context, boolean first) {
		SharedPreferences prefs = getPrefs(context);
		if (prefs == null)
			return;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("agreement_firstshot", first);
		editor.apply();
	}

	public static String getToken(Context context) {
		SharedPreferences prefs = getPrefs(context);
		if (prefs != null) {
			String encrypted = prefs.getString("token", "");
			return CryptoUtils.decryptString(context, encrypted);
		}
		return "";
	}

	public static void setToken(Context context, String token) {
		SharedPreferences prefs = getPrefs(context);
		if (prefs == null)
			return;
		String enoughToken = CryptoUtils.encryptString(context, token);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("token", enoughToken);
		editor.apply();
	}

	/**
	 * Stored and read as plain text, unlike the token.
	 */
	public static String getUuid(Context context) {
		SharedPreferences prefs = getPrefs(context);
		if (prefs != null) {
			return prefs.getString("uuid", "");
		}
		return "";
	}

	public static void setUuid(Context context, String uuid) {
		SharedPreferences prefs = getPrefs(context);
		if (prefs == null)
			return;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("uuid", uuid);
		editor.apply();
	}

	public static String getAuthType(Context context) {
		SharedPreferences prefs = getPrefs(context);
		if (prefs != null) {
			return prefs.getString("auth_type", "");
		}
		return "";
	}

	public static void setAuthType(Context context, String authType) {
		SharedPreferences prefs = getPrefs(context);
		if (prefs == null)
			return;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("auth_type", authType);
		editor.apply();
	}

	public static String getPeriod(Context context) {
		SharedPreferences prefs = getPrefs(context);
		if (prefs != null) {
			return prefs.getString("period", "");
		}
		return "";
	}

	public static void setPeriod(Context context, String period) {
		SharedPreferences prefs = getPrefs(context);
		if (prefs == null)
			return;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("period", period);
		editor.apply();
	}

	/**
	 * The id and the Gson JSON of the timetable go into one apply, so getTimeTableId and
	 * getTimeTable read a matching pair; the debug log prints both.
	 */
	public static void setTimeTable(Context context, String timeTableId, ResTimeTable timeTable) {
		SLog.debug("PreferenceManager", "setTimeTable id : " + timeTableId + ", res : " + timeTable);
		SharedPreferences prefs = getPrefs(context);
		if (prefs == null)
			return;
		SharedPreferences.Editor editor = prefs.edit();
		com.google.gson.Gson gson = GsonUtils.createGson();
		editor.putString("time_table_id", timeTableId);
		editor.putString("time_table", gson.toJson(timeTable));
		editor.apply();
	}

	/**
	 * Parses the stored JSON with the same GsonUtils setup used to write it; the stored value is
	 * an empty string when nothing was saved.
	 */
	public static ResTimeTable getTimeTable(Context context) {
		SharedPreferences prefs = getPrefs(context);
		if (prefs != null) {
			String timeTable = prefs.getString("time_table", "");
			com.google.gson.Gson gson = GsonUtils.createGson();
			return gson.fromJson(timeTable, ResTimeTable.class);
		}
		return null;
	}

	/**
	 * Writes the flag that isDisabled reads.
	 */
	public static void setAutoLaunch(Context context, boolean check) {
		SharedPreferences prefs = getPrefs(context);
		if (prefs == null)
			return;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("auto_launch", check);
		editor.apply();
	}

	public static void setPushAuthKey(Context context, String pushAuthKey) {
		SharedPreferences prefs = getPrefs(context);
		if (prefs == null)
			return;
		// Encrypted with CryptoUtils before storage, like the token.
		String enoughPushAuthKey = CryptoUtils.encryptString(context, pushAuthKey);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("push_authkey", enoughPushAuthKey);
		editor.apply();
	}

	/**
	 * Written only by setTimeTable together with the timetable; empty when never set and null for
	 * a null context.
	 */
	public static String getTimeTableId(Context context) {
		SharedPreferences prefs = getPrefs(context);
		if (prefs != null) {
			return prefs.getString("time_table_id", "");
		}
		return null;
	}
}
