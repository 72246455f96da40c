/*
 * Holds two lists of untyped Objects, acts and preActs, each starting empty.
 */
package com.welrolor.wordsandmagic.gamedata;

import java.util.ArrayList;

/**
 * 戦闘中の行動
 */
public class BattleEvent {
    public ArrayList<Object> acts = new ArrayList<>();
    public ArrayList<Object> preActs = new ArrayList<>();
}
