/*
 * Holds one item's data and its effect map, and builds its display name. getName chooses the
 * English or the other name from GameData's language flag, then adds the upgrade level.
 */
package com.welrolor.wordsandmagic.gamedata;

import java.util.HashMap;

public class Item implements Cloneable {
	public String id;
	public String name;
	public String en_name;
	public String classType;
	public String type;
	public String image;
	public int rank;
	public int affixRank;
	public int hand;
	public int price;
	
	public int level = 0;
	public boolean isSold = false;
	public HashMap<String,Integer> effect;
	final String TAG = "Item";
	
	public Item() {
		effect = new HashMap<String,Integer>();
	}
	
	public Object getParam(String pname) {
		return null;
	}

	public String getName() {
		String str;
		if (GameData.getInstance().isEnglish) {
			str = en_name;
		} else {
			str = name;
		}
		// Only a positive level is shown: level 3 turns "Sword" into "Sword+3", while level 0
		// leaves the name bare.
		if (level > 0) {
			str += "+" + level;
		}
		return str;
	}
	
	/**
	 * Object.clone copies the fields shallowly, so the copy and the original share one effect map.
	 */
	public Item clone() throws CloneNotSupportedException {
	  return (Item) super.clone();
	}
}
