package com.welrolor.wordsandmagic.function;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;

/**
 * 単語データベース
 * BaseScene.checkDatabaseがassetsのwords.zipから展開したwords.dbを読む
 */
public class DBAdapter {

	final String TAG = "DBAdapter";

	/** filesフォルダ内のデータベースファイル名（words.zipの最初のエントリ） */
	public static final String DB_NAME = "words.db";

	Context context;

	/**
	 * Const.context is read once here, so it must be set before an adapter is made.
	 */
	public DBAdapter() {
		context = Const.context;
	}

	/**
	 * ランダムな単語を1つ取り出す
	 * @param length ふりがな・英単語それぞれの最大文字数
	 * @return {単語, ふりがな, 英単語}。該当がなければ空文字3つ
	 */
	public String[] getText(int length) {
		String[] result = {"", "", ""};
		File file = new File(context.getFilesDir(), DB_NAME);
		// The file is opened and closed on every call. It has to exist already, or openDatabase
		// throws.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		// Bound values are text, so they are cast: length() compared with a text value is always
		// smaller and every entry would match.
		Cursor cursor = db.rawQuery("SELECT word, reading, english FROM words"
				+ " WHERE length(reading) <= CAST(? AS INTEGER) AND length(english) <= CAST(? AS INTEGER)"
				+ " ORDER BY RANDOM() LIMIT 1",
				new String[] {String.valueOf(length), String.valueOf(length)});
		// With no row short enough, the three empty strings are returned unchanged.
		if (cursor.moveToFirst()) {
			result[0] = cursor.getString(0);
			result[1] = cursor.getString(1);
			result[2] = cursor.getString(2);
		}
		// The cursor is closed before the database it reads from.
		cursor.close();
		db.close();
		Log.v(TAG, "getText(" + length + ") : " + result[0] + "," + result[1] + "," + result[2]);
		return result;
	}
}
