package com.welrolor.wordsandmagic.function;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class Basic {

    static Random random = new Random();
    static int count = 0;

    /**
     * A random int from min to max, both ends included; min == max gives min.
     */
    public static int getRandom(int min, int max) {
        // Math.random() is below 1, so the cast gives 0 to max - min. For example, getRandom(1, 5)
        // returns one of five values from 1 to 5.
        return min + (int) (Math.random() * (max - min + 1));
    }

    /**
     * A new id on every call: prefix, time to the millisecond, a counter for calls within the same
     * millisecond, and a random part for other runs. Example: id20240101123045678_0_48213
     */
    public static synchronized String dateString(String prefix) {
        String date = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
        // count is read and increased under the class lock, so two calls in the same millisecond
        // get different counters.
        return prefix + date + "_" + (count++) + "_" + random.nextInt(100000);
    }

    public static String join(ArrayList<String> list, String separator) {
        // An empty list gives an empty string.
        return TextUtils.join(separator, list);
    }
}
