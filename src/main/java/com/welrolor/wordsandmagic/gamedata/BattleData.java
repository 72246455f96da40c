/*
 * Declares a public data class that has no fields or methods.
 */
package com.welrolor.wordsandmagic.gamedata;

public class BattleData {
}
