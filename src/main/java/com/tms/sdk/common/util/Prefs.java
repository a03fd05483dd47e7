/*
 * Wraps the pref_tms SharedPreferences file with typed get and put helpers that log and reject a
 * null key instead of throwing. Getters catch read failures and fall back to -1 or an empty
 * string, so a stored -1 or "" looks the same as a missing key. Every put goes through one editor
 * created in the constructor and commits synchronously.
 */
package com.tms.sdk.common.util;

import android.content.Context;
import android.content.SharedPreferences;

public class Prefs {
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    public Prefs(Context c) {
        // MODE_MULTI_PROCESS makes getSharedPreferences reload the file when another process has
        // changed it. The editor is made once and reused by every put.
        prefs = c.getSharedPreferences("pref_tms", c.MODE_MULTI_PROCESS);
        editor = prefs.edit();
    }

    public int getInt(String key) {
        if (key == null)
            Logger.error("[Prefs] key cannot be null");
        else {
            try {
                return prefs.getInt(key, -1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * defaultValue covers only a missing key. A null key, or a read failure such as a non-int
     * value under the key, still returns -1.
     */
    public int getIntOrDefault(String key, int defaultValue) {

        if (key == null)
            Logger.error("[Prefs] key cannot be null");
        else {
            try {
                return prefs.getInt(key, defaultValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    public Long getLong(String key) {
        if (key == null)
            Logger.error("[Prefs] key cannot be null");
        else {
            try {
                return prefs.getLong(key, -1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return (long) -1;
    }

    public String getString(String key) {
        if (key == null)
            Logger.error("[Prefs] key cannot be null");
        else {
            try {
                return prefs.getString(key, "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * A null key returns before commit. Otherwise commit runs even if putInt threw, and it writes
     * any edits pending on the shared editor.
     */
    public void putInt(String key, int val) {
        if (key == null) {
            Logger.error("[Prefs] key cannot be null");
            return;
        } else {
            try {
                editor.putInt(key, val);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        editor.commit();
    }

    public void putLong(String key, long val) {
        if (key == null) {
            Logger.error("[Prefs] key cannot be null");
            return;
        } else {
            try {
                editor.putLong(key, val);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        editor.commit();
    }

    /**
     * A null value is logged and nothing is written or committed, so an existing entry under the
     * key stays as it was.
     */
    public void putString(String key, String val) {
        if (key == null) {
            Logger.error("[Prefs] key cannot be null");
            return;
        } else if (val == null) {
            Logger.error("[Prefs] value cannot be null");
            return;
        } else {
            try {
                editor.putString(key, val);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        editor.commit();
    }
}
