/*
 * Starts the app to the title scene, then flips the shared isEnglish flag to check that
 * Message.msg and Message.format return the English and the Japanese text for fixed keys. It also
 * checks that keys 10050 and 10086 each take exactly the arguments their callers pass, leaving no
 * '%' behind.
 */
package com.welrolor.wordsandmagic.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welrolor.wordsandmagic.function.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	@Test
	public void messagesLoadInBothLanguagesAndFillTheirPlaceholders() throws Exception {
		TitleScene title = Play.toTitle();
		// The checks below rely on Message picking the language from this flag when it is called,
		// so flipping it needs no restart.
		title.gameData.isEnglish = true;
		assertEquals("Switch the display language.", Message.msg(10091));
		assertEquals("Are you sure?\nThis cannot be undone.", Message.msg(10030));
		assertEquals("Ann leveled up!", Message.format("10039", "Ann"));
		title.gameData.isEnglish = false;
		assertEquals("表示する言語を切り替えます。", Message.msg(10091));
		assertEquals("Annのレベルが上がったよ！", Message.format("10039", "Ann"));

		// Each formatted key holds exactly the %s its call passes, in both languages.
		for (boolean english : new boolean[] {true, false}) {
			title.gameData.isEnglish = english;
			String one = Message.format("10050", "Ann");
			String two = String.format(Message.msg(10086), "Sword", "Forest");
			assertTrue(one, one.contains("Ann") && !one.contains("%"));
			assertTrue(two, two.contains("Sword") && two.contains("Forest") && !two.contains("%"));
		}
	}
}
