/*
 * Holds one skill's data, with its level, experience and effect map. getName returns the English
 * or the other name according to GameData's language flag.
 */
package com.welrolor.wordsandmagic.gamedata;

import java.util.HashMap;

public class Skill {
	public String id;
	public String name;
	public String en_name;
	public String type;
	public int rate;
	public String target; 
	public String skillLevel;
	public String charaLevel;
	public String count;
	public String range;
	public int atkBonus = -1;
	public int level = 0;
	public int exp = 0;
	public HashMap<String, Integer> effect;
	final String TAG = "Skill";
	
	public Skill() {
		// The effect map starts empty, never null.
		effect = new HashMap<String,Integer>();
	}
	
	public String getName() {
		if (GameData.getInstance().isEnglish) {
			return en_name;
		} else {
			return name;
		}
	}
}
