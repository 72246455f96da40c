/*
 * Holds one stage's data: names and messages in two languages, up to three boss ids each with its
 * own music, and a list of enemy ids. getName picks the name by the global language flag.
 */
package com.welrolor.wordsandmagic.gamedata;

import java.util.ArrayList;

public class Stage {
	public String id;
	public String name;
	public String en_name;
	public String message;
	public String en_message;
	public String image;
	public String boss1;
	public String boss2;
	public String boss3;
	public String bgm;
	public String bgm_boss1;
	public String bgm_boss2;
	public String bgm_boss3;
	public int level;
	public int color;
	public String colorName;
	public int stageNum;
	/**
	 * The enemy list starts empty, never null.
	 */
	public ArrayList<String> enemyList = new ArrayList<String>();
	final String TAG = "Stage";
	
	public String getName() {
		if (GameData.getInstance().isEnglish) {
			return en_name;
		} else {
			return name;
		}
	}
}
