/*
 * Stands for a class the SDK imports from its own build of Paho MQTT (org.eclipse.paho.client.mqttv3,
 * which MqttManager uses): org.eclipse.paho.client.mqttv3.logging.MLog is not in the published
 * Paho client. This replacement only hands on to Paho's own message catalogue
 * (org.eclipse.paho.client.mqttv3.internal.MessageCatalog, backed by internal/nls/messages.properties).
 */
package org.eclipse.paho.client.mqttv3.logging;

import org.eclipse.paho.client.mqttv3.internal.MessageCatalog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns an MQTT error text into Paho's message for its reason code.
 */
public class MLog {

    /** The reason code MqttException.toString() puts in parentheses, e.g. "... (32103)". */
    private static final Pattern REASON_CODE = Pattern.compile("\\((\\d{1,9})\\)");

    /**
     * Paho's catalogue message for the reason code found in the text (an MqttException's
     * toString()), followed by the code; the text as it is when it holds no code.
     */
    public static String getMessageByResponseCode(String text) {
        if (text == null) return null;
        Matcher matcher = REASON_CODE.matcher(text);
        if (!matcher.find()) return text;
        int code = Integer.parseInt(matcher.group(1));
        return MessageCatalog.getMessage(code) + " (" + code + ")";
    }
}
