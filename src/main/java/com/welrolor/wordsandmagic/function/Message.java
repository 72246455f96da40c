/*
 * Looks up UI text by key in one of two static maps, choosing the English one at each call when
 * GameData isEnglish is set; both maps start null and must be filled before any lookup.
 */
package com.welrolor.wordsandmagic.function;

import com.welrolor.wordsandmagic.gamedata.GameData;

import java.util.HashMap;

public class Message {

    public static HashMap<String, String> messageData;
    public static HashMap<String, String> messageDataEng;
    final String TAG = "Message";

    public Message() {
    }

    public static String msg(String key) {
        if (GameData.getInstance().isEnglish)
            return messageDataEng.get(key);
        else
            return messageData.get(key);
    }

    public static String msg(int number) {
        return msg(String.valueOf(number));
    }

    /**
     * The message is used as a format pattern with one argument: for example, "%s points" with
     * "12" gives "12 points".
     */
    public static String format(String key, String add) {
        String msg = msg(key);
        msg = String.format(msg, add);
        return msg;
    }

}
