package com.welrolor.wordsandmagic.gamedata;

/**
 * These fields hide the same-named fields in Chara; code typed as Chara reads the Chara copies.
 */
public class Enemy extends Chara {
    public String description;
    public String element;
    public String enemyNum;
    public String size;

    public boolean isBoss = false;
    public boolean isStageBoss = false;

    static GameData gameData = GameData.getInstance();

    private final transient String TAG = "Enemy";
}
