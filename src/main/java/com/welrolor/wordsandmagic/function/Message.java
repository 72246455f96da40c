package com.welrolor.wordsandmagic.function;

import com.welrolor.wordsandmagic.gamedata.GameData;

import java.util.HashMap;

public class Message {

    public static HashMap<String, String> messageData;
    public static HashMap<String, String> messageDataEng;
    final String TAG = "Message";

    public Message() {
    }

    /**
     * Language is chosen on every call. A key absent from the selected map gives null.
     */
    public static String msg(String message) {
        if (GameData.getInstance().isEnglish)
            return messageDataEng.get(message);
        else
            return messageData.get(message);
    }

    public static String msg(int number) {
        return msg(String.valueOf(number));
    }

    /**
     * The message text must hold a single %s-style placeholder, which is filled with add.
     */
    public static String format(String message, String add) {
        String msg = msg(message);
        msg = String.format(msg, add);
        return msg;
    }

}
