/*
 * Holds one affix's id, names, type, rank, position (prefix 1, suffix 2) and effect map; getName
 * returns en_name or name according to the shared language flag.
 */
package com.welrolor.wordsandmagic.gamedata;

import java.util.HashMap;

public class Affix {
    static GameData gameData = GameData.getInstance();

    final String TAG = "Affix";

    public static int POS_PREFFIX = 1;
    public static int POS_SUFFIX = 2;

    public String id;
    public String name;
    public String en_name;
    public String type;
    public int rank;
    public int pos;

    public HashMap<String, Integer> effect = new HashMap<>();

    public String getName() {
        return (gameData.isEnglish ? en_name : name);
    }
}
