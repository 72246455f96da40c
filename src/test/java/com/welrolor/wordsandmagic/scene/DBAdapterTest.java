package com.welrolor.wordsandmagic.scene;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.welrolor.wordsandmagic.function.DBAdapter;
import com.welrolor.wordsandmagic.function.Data;
import com.welrolor.wordsandmagic.gamedata.GameData;
import com.welrolor.wordsandmagic.window.InputWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.zip.ZipInputStream;

/** The word database, its install from assets and its length rule. */
@RunWith(RobolectricTestRunner.class)
public class DBAdapterTest {

	/** The title installs words.db from words.zip when it is missing, and leaves a present one alone. */
	@Test
	public void installFromZip() throws Exception {
		// Play.toTitle has already run the title's check, so words.db should exist before any
		// explicit call.
		TitleScene title = Play.toTitle();
		File db = new File(title.getFilesDir(), DBAdapter.DB_NAME);
		byte[] zipped;
		try (InputStream in = title.getAssets().open("words.zip"); ZipInputStream zip = new ZipInputStream(in)) {
			// Only the first entry of words.zip is read and compared.
			zip.getNextEntry();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			zip.transferTo(out);
			zipped = out.toByteArray();
		}
		assertArrayEquals(zipped, Files.readAllBytes(db.toPath()));
		// These bytes differ from the zip, so they survive the next check only if a present file
		// is left alone.
		byte[] present = {1, 2, 3};
		Files.write(db.toPath(), present);
		title.checkDatabase();
		assertArrayEquals(present, Files.readAllBytes(db.toPath()));
		assertTrue(db.delete());
		// Once the file is deleted, the same check must restore the zipped bytes.
		title.checkDatabase();
		assertArrayEquals(zipped, Files.readAllBytes(db.toPath()));
	}

	/** getText(n): reading and English word at most n characters; three empty strings when none fits. */
	@Test
	public void lengthRule() throws Exception {
		Play.toTitle();
		DBAdapter adapter = new DBAdapter();
		// No entry fits lengths 1 and 2, so both calls return three empty strings.
		assertArrayEquals(new String[] {"", "", ""}, adapter.getText(1));
		assertArrayEquals(new String[] {"", "", ""}, adapter.getText(2));
		for (int n = 3; n <= 8; n++) {
			for (int i = 0; i < 20; i++) {
				String[] w = adapter.getText(n);
				// Element 0 only has to be non-empty; elements 1 and 2 must also be at most n
				// characters.
				assertTrue(n + ": " + String.join(",", w), w[0].length() > 0 && w[1].length() > 0 && w[1].length() <= n
						&& w[2].length() > 0 && w[2].length() <= n);
			}
		}
	}

	/** Stage 1's words, in Japanese and in English, are at most 3 characters by InputWindow's own rule. */
	@Test
	public void stageOneWords() throws Exception {
		TitleScene title = Play.toTitle();
		for (boolean english : new boolean[] {false, true}) {
			// Both language flags move together, so only the all-Japanese and all-English setups
			// are checked.
			GameData.getInstance().isEnglish = english;
			GameData.getInstance().isWordEnglish = english;
			InputWindow iw = new InputWindow(title);
			iw.setup(Data.getStageList().get("1"), false, 0);
			for (int i = 0; i < 20; i++) {
				iw.updateNextString();
				iw.updateString();
				// subText is read after both updates of each round.
				assertTrue(iw.subText, iw.subText.length() > 0 && iw.subText.length() <= 3);
			}
		}
	}
}
