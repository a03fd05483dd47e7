package com.tms.sdk.common.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * String helpers of the SDK: empty checks, HTML detection, color hex parts and the JSON text form of settings maps.
 */
public class StringUtil {

    /** An opening or closing tag such as {@code <b>}, {@code </font>} or {@code <br/>}, or an entity such as {@code &amp;}. */
    private static final Pattern HTML_PATTERN = Pattern.compile(
            "</?[a-zA-Z][a-zA-Z0-9]*(\\s[^<>]*)?/?>|&(#[0-9]+|#[xX][0-9a-fA-F]+|[a-zA-Z]+);");

    /**
     * True for null or "".
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * True when any of the strings is null or "".
     */
    public static boolean isAnyEmpty(String... strs) {
        for (String str : strs) {
            if (isEmpty(str)) return true;
        }
        return false;
    }

    /**
     * True when the text holds an HTML tag or character entity, so it should go through Html.fromHtml.
     */
    public static boolean containsHtml(String text) {
        return !isEmpty(text) && HTML_PATTERN.matcher(text).find();
    }

    /**
     * One color component (0-255) as two hex digits, e.g. 10 gives "0a", so three or four of them
     * joined after "#" form a color Color.parseColor accepts.
     */
    public static String toHexComponent(int component) {
        return String.format("%02x", component & 0xff);
    }

    /**
     * The JSON text of a settings map. Values go through JSONObject.wrap: arrays, collections and
     * maps become JSON arrays and objects, null JSONObject.NULL; values JSON cannot hold (listeners,
     * activities) are left out.
     */
    public static String toJsonObject(Map<String, Object> map) throws JSONException {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            json.put(entry.getKey(), JSONObject.wrap(entry.getValue()));
        }
        return json.toString();
    }

    /**
     * The reverse of toJsonObject: a map of the object's keys. JSONObject.NULL becomes null, nested
     * objects maps; an array of only strings becomes a String[], of only integers an int[], any
     * other array a List.
     */
    public static HashMap<String, Object> toHashMap(JSONObject json) throws JSONException {
        HashMap<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, fromJsonValue(json.get(key)));
        }
        return map;
    }

    private static Object fromJsonValue(Object value) throws JSONException {
        if (value == JSONObject.NULL) return null;
        if (value instanceof JSONObject) return toHashMap((JSONObject) value);
        if (!(value instanceof JSONArray)) return value;

        JSONArray array = (JSONArray) value;
        List<Object> list = new ArrayList<Object>();
        boolean allStrings = true;
        boolean allInts = true;
        for (int i = 0; i < array.length(); i++) {
            Object item = fromJsonValue(array.get(i));
            allStrings &= item instanceof String;
            allInts &= item instanceof Integer;
            list.add(item);
        }
        if (list.isEmpty()) return list;
        if (allStrings) return list.toArray(new String[0]);
        if (allInts) {
            int[] ints = new int[list.size()];
            for (int i = 0; i < ints.length; i++) ints[i] = (Integer) list.get(i);
            return ints;
        }
        return list;
    }
}
