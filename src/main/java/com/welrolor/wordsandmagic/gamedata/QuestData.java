/*
 * Holds the running state of one quest: rate, experience, gold, combo, boss and stage-end flags,
 * gathered treasure ids and each party member's hit points. The constructor reads the current
 * party from the GameData singleton. So GameData's party and charaData must be loaded before a
 * QuestData is made.
 */
package com.welrolor.wordsandmagic.gamedata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class QuestData {
	public HashMap<String,Integer> partyHp = new HashMap<String,Integer>();
	public HashMap<String,Integer> maxHp = new HashMap<String,Integer>();
	public int rate = 0;
	public int exp = 0;
	public int gold = 0;
	public int combo = 0;
	public boolean bossConfirm1 = false;
	public boolean bossConfirm2 = false;
	public boolean mbossFlag = false;
	public boolean stageBossFlag = false;
	public boolean stageEnd = false;
	public boolean lastBossFlag = false;
	public boolean newCollection = false;
	public ArrayList<String> treasure = new ArrayList<String>();
	public String result = "";
	public String preEvent = "";
	public int noBattle = 0;
	public Stage stage;
	
	public QuestData() {
		for (Map.Entry<Integer,String> entry : GameData.getInstance().party.entrySet()) {
			String charaId = entry.getValue();
			Chara chara = GameData.getInstance().charaData.get(charaId);
			// Both maps start equal, at full health, and are keyed by the chara's own id, not its
			// party slot number. A party id with no matching charaData entry throws
			// NullPointerException here.
			partyHp.put(chara.id, chara.getMaxHp());
			maxHp.put(chara.id, chara.getMaxHp());
		}
	}

}
