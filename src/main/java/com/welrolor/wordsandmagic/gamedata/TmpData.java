/*
 * Holds an item option map and a map string.
 */
package com.welrolor.wordsandmagic.gamedata;

import java.util.HashMap;

public class TmpData {
	public HashMap<String,String> itemOption = new HashMap<String,String>();
	public String mapStr;
}
