/*
 * Drives the on-screen typing panel of a battle scene, plus an arithmetic-question mode used when
 * auto is set. makeViews builds every label, bar, button and the off-screen edit text once, and
 * setup resets per-round state before each round. updateNextString prefetches a word from
 * DBAdapter into nextMain/nextSub, and updateString then promotes it to mainText/subText, so a
 * fetch has to happen before a word can be shown. Keystrokes from the drawn keyboard or the system
 * keyboard flow into checkInput, which advances inputPos and, on the last character, scores the
 * remaining speed bar via calcSpeed. comboCount is handed in through setup, raised or lowered
 * here, and sets comboFlag on reaching comboMax.
 */
package com.welrolor.wordsandmagic.window;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.welrolor.category.BarView;
import com.welrolor.category.Button;
import com.welrolor.category.Colors;
import com.welrolor.category.Label;
import com.welrolor.category.UIEditText;
import com.welrolor.category.UIView;
import com.welrolor.wordsandmagic.function.Basic;
import com.welrolor.wordsandmagic.function.Const;
import com.welrolor.wordsandmagic.function.DBAdapter;
import com.welrolor.wordsandmagic.function.KeyboardView;
import com.welrolor.wordsandmagic.function.SoundManager;
import com.welrolor.wordsandmagic.gamedata.GameData;
import com.welrolor.wordsandmagic.gamedata.Stage;
import com.welrolor.wordsandmagic.scene.BaseScene;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

/**
 * 入力Window
 */
public class InputWindow extends UIView {
	String TAG = "InputWindow"; // ログ

	/**
	 * Placed at y -100 so it sits above the window: it only exists to take focus and receive
	 * system-keyboard text for English words.
	 */
	UIEditText	editText; // useSystemKeyboard専用editText
	BaseScene scene;
	UIView mainWindow; // 中心Window
	Label mainLabel; // 中心表示Label
	Label subLabel; // 入力前表示
	Label subLabel2; // 入力状況表示
	Label nextLabel; // 次の入力テキスト
	public BarView speedBar; // スピード
	public BarView comboBar; // コンボ
	public Label comboLabel; // 「combo」文字表示
	public Label infoLabel; // 情報表示
	Label speedLabel; // スピード（EXCELLENT等）
	KeyboardView keyboardView; // イラストキーボード
	Button keyboardButton; // キーボード表示ボタン
	UIView answerView; // 算数大会用の選択肢ボタン群
	Button answerCloseButton; // 選択肢を閉じるボタン
	DBAdapter	dbAdapter; // データベース

	/** タップ禁止 */
	boolean tapDisabled = false;
	
	/** 次の問題の文字列：漢字 */
	String nextMain;
	
	/** 次の問題の文字 */
	String nextSub;
	
	/** 現在の問題文字 */
	public String mainText = "";
	
	/** 現在の問題文字（ふりがな） */
	public String subText = "";
	
	/** 問題文字数（ステージによって変わる） */
	int stringLength = 10;
	
	/** タイピングスピード計測用ストップウォッチ */
	public float keyTime = 0;
	
	/** 問題の表示時刻 */
	long startTime;
	
	/** 今入力できる文字の位置 */
	int inputPos = 0;
	
	/** まだ確定していない文字列を格納 */
	String bufferStr = "";
	
	/** まだ確定していない文字数を格納 */
	int bufferCount = 0;
	
	/** キーボードの更新フラグ */
	public boolean updateFlag = false;
	
	/** 入力完了フラグ */
	public boolean isFinish = false;
	
	/** コンボ達成フラグ */
	public boolean comboFlag = false;
	
	/** コンボの点数 */
	public int comboCount;
	
	/** コンボの最大点数 */
	int comboMax;
	
	/** 自動モード */
	public boolean isAuto = false;
	
	/** 英語モード*/
	boolean isEnglish = false;
	
	SoundManager	soundManager;
	
	/** 算数大会モード用の選択肢ボタン */
	ArrayList<Button> answerButtons = new ArrayList<Button>();
	
	/** 正解の答え */
	int answer = 0;
	
	/** 問題文 */
	String questionStr = "";
	
	/** 問題モードか通常モードか */
	public boolean isQuestion = false;


	/**
	 * makeViews must run after scene is set, because the KeyboardView is built from it; the height
	 * set just before is what makeViews uses to pin the keyboard and button to the bottom.
	 */
	public InputWindow(BaseScene _scene) {
		super();	
		setSize(Const.SCREEN_WIDTH, Const.SCREEN_HEIGHT - 260);
		dbAdapter = new DBAdapter();
		scene = _scene;
		makeViews();
	}
	
	/**
	 * Call before each round; comboMax must already be set, which makeViews does from the
	 * constructor.
	 */
	public void setup(Stage stage, boolean _isAuto, int count) {
		isAuto = _isAuto;
		
		// 文字表示類をOFF
		comboLabel.setVisibility(GONE);
		speedLabel.setVisibility(GONE);
		infoLabel.setVisibility(GONE);
		
		bufferStr = "";
		bufferCount = 0;
		mainText = "";
		subText = "";
		nextMain = "";
		nextSub = "";
		comboFlag = false;
		comboCount = count;
		
		// A carried-over full combo is kept one point below the maximum, e.g. count 100 starts as
		// 99, so comboFlag is only raised again by a fresh calcSpeed.
		if(comboCount == comboMax) {
			comboCount--;
		}
		comboBar.setVal(comboCount, true);

		// Auto mode shows arithmetic questions instead of words, so both keyboards are hidden and
		// mainLabel is enlarged and lowered to hold the question text.
		if(isAuto) {
			keyboardView.setVisibility(GONE);
			keyboardButton.setVisibility(GONE);
			// 選択肢Viewの設定
			answerView.setVisibility(GONE);
			mainLabel.setTextSize(22);
			mainLabel.moveTo(0, 24);
			
			if(GameData.getInstance().isMathDisable) {
				mainLabel.setVisibility(INVISIBLE);
				for(Button button : answerButtons) {
					button.setVisibility(GONE);
				}
			}
		}
		else {
			// 選択肢Viewの設定
			answerView.setVisibility(GONE);
			
			mainLabel.setTextSize(16);
			mainLabel.moveTo(0, 2);
			subLabel.setVisibility(VISIBLE);
			subLabel2.setVisibility(VISIBLE);
			nextLabel.setVisibility(VISIBLE);			

			isEnglish = false;
			// English words are typed on the system keyboard opened through keyboardButton;
			// mainLabel is hidden because in English the typed text and the shown text are the
			// same word, which subLabel already shows.
			if(GameData.getInstance().isEnglish || GameData.getInstance().isWordEnglish) {
				isEnglish = true;
				keyboardView.setVisibility(GONE);
				showKeyboard(false);
				keyboardButton.setVisibility(VISIBLE);
				mainLabel.setVisibility(GONE);
			}
			else {
				showKeyboard(false);
				keyboardView.setVisibility(VISIBLE);
				keyboardButton.setVisibility(GONE);
				mainLabel.setVisibility(VISIBLE);
			}
			// Word length grows with the stage and is clamped to at least 3, e.g. stage 1 gives 2,
			// raised to 3; stage 4 in English gives 5 + 1 = 6.
			stringLength = stage.stageNum + 1;
			if(isEnglish) {
				stringLength++;
			}
			if(stringLength < 3) {
				stringLength = 3;
			}
		}
	}
	
	/**
	 * 答え合わせボタンが押された時の処理
	 */
	public void textPass() {
		// Skips the current word; clearing subText makes keyInput drop every key until the delayed
		// update installs the next word.
		if(mainText.length() == 0) return;
		clear();
		subText = "";
		mainLabel.setText("waiting...");

		// After a skip, the next word is shown only after 2000 ms; until then "waiting..." is
		// displayed and keys are ignored.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				updateString(); // 文字を更新
				updateNextString(); // 次の文字を更新
			}
		}, 2000);
	}

	/**
	 * 入力を確認
	 * @param inputStr
	 */
	public void keyInput(String inputStr) {
		// Ignores keys after the word is finished or while no word is loaded, such as during the
		// skip delay.
		if (isFinish || subText.length() <= 0) return; // 条件での返し
		checkInput(inputStr);
	}
	
	/**
	 * 実際の入力確認
	 * @param _inputStr
	 */
	void checkInput(String _inputStr) {
		// Guard for input that reaches checkInput directly from the system keyboard, where
		// keyInput's checks are not applied.
		if(inputPos >= subText.length()) return;
		
		String nowChar = subText.charAt(inputPos) + ""; // 現在の問題文字
		String compareStr = nowChar; // 比較用に使う
		// Each character in checkStr1 is typed as its counterpart at the same index in preStr1
		// followed by one "゛"; each in checkStr2 as its preStr2 counterpart followed by two "゛"
		// (or "゛" then "゜").
		String checkStr1 = "がぎぐげござじずぜぞだぢでどばびぶべぼぁぃぅぇぉゃゅょっ"; // 濁点・小文字
		String preStr1 = "かきくけこさしすせそたちてとはひふへほあいうえおやゆよつ"; // 濁点・半濁点の変換用
		String checkStr2 = "ぱぴぷぺぽづ"; // 半濁点など
		String preStr2 = "はひふへほつ";

		String inputStr = _inputStr;
		boolean isCorrect = false; // 文字を打てたかどうか
		boolean isMiss = false; // 打ち間違いかどうか
		int bufferMax = 0; // バッファの最大長さ
		bufferStr += inputStr;
		String tmpStr = "";
		
		// A stray mark typed first replaces the buffer rather than piling up; with bufferMax 0 it
		// then counts as a miss.
		if(bufferStr.startsWith("゛")) {
			bufferStr = "゛";
		}
		
		int loc1 = checkStr1.indexOf(nowChar);
		int loc2 = checkStr2.indexOf(nowChar);

		if(isEnglish) {
			// 英語モードならば小文字にする
			compareStr = compareStr.toLowerCase();			
		}
		
		// Trace for "が": typing "か" makes bufferStr "か", a prefix of compareStr "か゛" within
		// bufferMax 1, so it is provisional; typing "゛" makes "か゛", which equals compareStr and is
		// correct.
		if(loc1 != -1) { // 濁点の文字ならば
			tmpStr = String.valueOf(preStr1.charAt(loc1));
			compareStr = tmpStr + "゛";
			bufferMax = 1;
		}
		else if(loc2 != -1) { // 半濁点の文字ならば
			tmpStr = String.valueOf(preStr2.charAt(loc2));
			compareStr = tmpStr + "゛゛";
			bufferMax = 2;
		}
				
		// Builds the marked character the buffer currently spells so the provisional display shows
		// it, e.g. "は゛" shows "ば" while aiming at "ぱ", and "は゛゜" turns inputStr into "ぱ", which
		// then matches nowChar directly.
		if(bufferStr.endsWith("゛゛") || bufferStr.endsWith("゜")) { // 直前の文字が半濁点ならば・・・
			int loc = preStr2.indexOf(String.valueOf(bufferStr.charAt(0)));
			if(loc != -1) {
				// 半濁点付きの文字に変換
				inputStr = String.valueOf(checkStr2.charAt(loc));
			}
		}
		else if(bufferStr.endsWith("゛")) { // 直前の文字が濁点ならば・・・
			int loc = preStr1.indexOf(String.valueOf(bufferStr.charAt(0)));
			if(loc != -1) {
				// 濁点付きの文字に変換
				inputStr = String.valueOf(checkStr1.charAt(loc));
			}
		}
		
		Log.v(TAG, "nowChara:" + nowChar +
				", compareStr:" + compareStr + 
				", bufferStr:" + bufferStr + 
				", inputStr:" + inputStr +
				", tmpStr:" + tmpStr);
		
		// Lowercasing both sides makes an uppercase letter in the word accept its lowercase key,
		// e.g. nowChar "A" with input "a".
		if(isEnglish) {
			bufferStr = bufferStr.toLowerCase();
		}
		// Typing the final character outright, such as "が" from the system keyboard, is also
		// accepted without any buffering.
		if(bufferStr.equals(compareStr) || _inputStr.equals(nowChar) || inputStr.equals(nowChar)) {
			// バッファが最大値まで入力されるか、直接その文字を入力した場合
			isCorrect = true;
		}
		else if(bufferCount < bufferMax && compareStr.startsWith(bufferStr)) {
			bufferCount++;
		}
		else {
			isMiss = true;
		}
		
		// 文字を表示
		if(isCorrect == false || inputPos < (subText.length())) {
			String posChara = inputStr;
			String posColor;
			// Colours: white for a correct key (grey if it was the last one), red for a miss,
			// yellow for a still-buffered mark sequence; the already typed prefix stays grey.
			if(isCorrect) {
				// キーを入力させた場合
				posColor = "#ffffff";
				posChara = nowChar;
				if(inputPos == subText.length() - 1) {
					posColor = "#808080";
				}
			}
			else if(isMiss) {
				// 間違った入力をした場合
				posColor = "#ff0000";
			}
			else {
				// 仮入力の状態
				posColor = "#ffff00";
			}
			
			String labelTextPre = subText.substring(0, inputPos);
			labelTextPre = "<font color=\"#808080\">" + labelTextPre + "</font>";
			String labelTextPos = "<font color=\"" + posColor + "\">" + posChara + "</font>";
			subLabel2.setText(Html.fromHtml(labelTextPre + labelTextPos));
		}
		
		// A miss clears the buffer but leaves inputPos unchanged, so the same character has to be
		// typed again from scratch.
		if(isCorrect || isMiss) {
			// 打たせた場合・・・バッファをクリアして、一つ進める
			bufferStr = "";
			bufferCount = 0;
			if(isCorrect) {
				inputPos++;
				if(inputPos >= subText.length()) {
					isFinish = true;
					calcSpeed();
				}
			}
		}
	}
	
	/**
	 * スピード計算
	 */
	void calcSpeed() {
		// スピード
		float keyTimeRate = speedBar.val / speedBar.max;
		// Scores by the fraction of the speed bar still remaining: above 0.75 gives 12 points,
		// above 0.4 gives 8, above 0 gives 4, and an empty bar gives none.
		String message;
		int color;
		if(keyTimeRate > 0.75f) {
			message = "excellent";
			color = Colors.Gold;
			comboCount += 12;
		}
		else if(keyTimeRate > 0.4f) {
			message = "fine";
			color = Colors.Deepskyblue;
			comboCount += 8;
		}
		else if(keyTimeRate > 0.0f) {
			message = "good";
			color = Colors.Greenyellow;
			comboCount += 4;
		}
		else {
			message = "miss";
			color = Colors.Orange;
		}
		speedLabel.setText(message);
		speedLabel.setTextColor(color);
		speedLabel.fadeIn(100);
		speedLabel.fadeOutDelay(700, 200);

		// コンボ
		if(comboCount > comboMax) {
			comboCount = comboMax;
		}
		comboBar.setVal(comboCount);
		if(comboCount >= comboMax) {
			comboFlag = true;
		}
	}
	
	/**
	 * ビューの設定
	 */
	void makeViews() {
		// Every view is created exactly once here; later methods only change their text,
		// visibility and position.
		mainWindow = new UIView(40, 4, 280, 90);
		mainWindow.setBorder();
		mainWindow.setPadding(2);
		mainWindow.setColor(Colors.strRgb("600000"));
		addView(mainWindow);
		
		// キーボード設定：カスタムキーボード
		keyboardView = new KeyboardView(scene);
		keyboardView.inputWindow = this;
		addView(keyboardView);
		// Pins the drawn keyboard to the bottom of this window using the height set in the
		// constructor.
		keyboardView.moveTo(0, height - keyboardView.height);

		// キーボード入力ボタン
		keyboardButton = new Button(100, height - 96, 160, 48);
		keyboardButton.setColor(Colors.Purple);
		keyboardButton.setIcon("fa-keyboard-o");
		keyboardButton.setText("Keyboard");
		keyboardButton.setOnClickListener(clicked);
		keyboardButton.target = "showKeyboard";
		addView(keyboardButton);
		
		// システムキーボード用の隠しテキスト
		editText = new UIEditText(30, -100, 300, 30);
		editText.setBackgroundColor(Colors.Green);
		// Asks the IME for plain input without suggestions so that characters arrive individually
		// instead of as predicted words.
		editText.setInputType(
		        InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | 
		        InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		addView(editText);
		editText.addTextChangedListener(new TextWatcherCustom());

		// 表示関係
		mainLabel = new Label(0, 2, 272, 24);
		mainLabel.setFont("bold");
		mainLabel.setTextSize(16);
		mainLabel.setGravity(Gravity.CENTER);
		mainLabel.setText("ここにテキストが表示されます");
		mainWindow.addView(mainLabel);

		subLabel = new Label(0, 20, 272, 20);
		subLabel.setTextSize(15);
		subLabel.setGravity(Gravity.CENTER);
		subLabel.setText("ここにてきすとがひょうじされます");
		mainWindow.addView(subLabel);
		
		subLabel2 = new Label(0, 40, 272, 20);
		subLabel2.setTextSize(15);
		subLabel2.setGravity(Gravity.LEFT);
		subLabel2.setText(Html.fromHtml("ここにてきすとが<font color='#600000'>ひょうじされます</font>"));
		mainWindow.addView(subLabel2);
		
		nextLabel = new Label(0, mainWindow.height - 22, 272, 16);
		nextLabel.setGravity(Gravity.RIGHT);
		nextLabel.setTextSize(11);
		nextLabel.setText("次の単語");
		mainWindow.addView(nextLabel);

		// スピードバー
		speedBar = new BarView(20, 6, 8, 86);
		speedBar.isVertical = true;
		speedBar.setColor(Colors.Silver);
		addView(speedBar);
		
		// コンボバー
		comboMax = 100;
		comboBar = new BarView(332, 6, 8, 86);
		comboBar.isVertical = true;
		comboBar.setColor(Colors.Silver);
		comboBar.setForeColor(Colors.Yellow);
		comboBar.setMax(comboMax);
		addView(comboBar);
		
		// 情報表示
		infoLabel = new Label(0, mainWindow.height - 22, 272, 16);
		infoLabel.setFont("molot");
		infoLabel.setText("advantage : enemy");
		infoLabel.setTextColor(Colors.White);
		infoLabel.setVisibility(GONE);
		mainWindow.addView(infoLabel);

		// スピード表示
		speedLabel = new Label(0, 2, 100, 18);
		speedLabel.setTextSize(14);
		speedLabel.setFont("molot");
		speedLabel.setText("excellent");
		speedLabel.setTextColor(Colors.Gold);
		speedLabel.setVisibility(GONE);
		mainWindow.addView(speedLabel);

		// コンボ表示
		comboLabel = new Label(176, 2, 100, 18);
		comboLabel.setGravity(Gravity.RIGHT);
		comboLabel.setTextSize(14);
		comboLabel.setFont("molot");
		comboLabel.setText("combo attack");
		comboLabel.setTextColor(Colors.Tomato);
		comboLabel.setVisibility(GONE);
		mainWindow.addView(comboLabel);

		// 算数大会モード用の選択肢Viewの設定
		answerView = new UIView(0, 100, 360, 100);
		addView(answerView);
		int posx = 8;
		
		int [] colors = {Colors.Cornflowerblue, Colors.Tomato, Colors.Greenyellow, Colors.Fuchsia};
		// Four answer buttons 72 wide at x 8, 86, 164 and 242; updateQuestion later writes a
		// number into each button's text and message.
		for(int i=0;i<4;i++) {
			Button answerButton = new Button(posx, 12, 72, 48);
			answerButton.setColor(colors[i]);
			answerButton.target = "answer";
			answerButton.label.setTextSize(18);
			answerButton.setOnClickListener(clicked);
			answerView.addView(answerButton);
			answerButtons.add(answerButton);
			posx += 78;
		}
		
		// 選択肢表示を消すボタン
		answerCloseButton = new Button(324, 12, 30, 30);
		answerCloseButton.setIcon("fa-times-circle");
		answerCloseButton.setIconPos(Button.ICON_POS_CENTER);
		answerCloseButton.setIconSize(12);
		answerCloseButton.setColor(Colors.Dimgray);
		answerCloseButton.target = "changeAnswerView";
		answerCloseButton.setOnClickListener(clicked);
		answerView.addView(answerCloseButton);
		
		// Reflects the shared GameData toggle, so the close button starts as an "open" icon when
		// questions are hidden.
		if(GameData.getInstance().isMathDisable) {
			answerCloseButton.setIcon("fa-plus-circle");
		}
	}
	
	/**
	 * ビューのクリア
	 */
	public void clear() {
		// Resets progress so the next word starts from its first character and accepts keys again.
		mainLabel.setText("");
		subLabel.setText("");
		subLabel2.setText("");
		nextLabel.setText("");
		isFinish = false;
		inputPos = 0;
	}
	
	/**
	 * スピード計算：算数大会モード用
	 */
	void calcSpeedQuestion() {
		// スピード
		float keyTimeRate = speedBar.val / speedBar.max;
		String message;
		int color;
		if(keyTimeRate > 0.75f) {
			message = "excellent";
			color = Colors.Gold;
			comboCount += 15;
		}
		else if(keyTimeRate > 0.4f) {
			message = "fine";
			color = Colors.Deepskyblue;
			comboCount += 10;
		}
		else if(keyTimeRate > 0.0f) {
			message = "good";
			color = Colors.Greenyellow;
			comboCount += 5;
		}
		else {
			message = "slow";
			color = Colors.Orange;
			comboCount += 2;
		}
		speedLabel.setText(message);
		speedLabel.setTextColor(color);
		speedLabel.fadeIn(100);
		speedLabel.fadeOutDelay(700, 200);

		// コンボ
		if(comboCount > comboMax) {
			comboCount = comboMax;
		}
		comboBar.setVal(comboCount);
		if(comboCount >= comboMax) {
			comboFlag = true; // コンボ状態に移行
		}
	}
	
	/**
	 * 次の単語を表示する場所
	 * @param isLeft
	 */
	public void setNextLabelPos(boolean isLeft) {
		if(isLeft) {
			nextLabel.setGravity(Gravity.LEFT);
			infoLabel.setGravity(Gravity.RIGHT);
		}
		else {
			nextLabel.setGravity(Gravity.RIGHT);
			infoLabel.setGravity(Gravity.LEFT);
		}
	}
	
	/**
	 * 答えとしてクリックした場合・・・正解時
	 */
	void questionCorrect() {
		
		// Clearing isQuestion makes further answer clicks do nothing until updateQuestion sets up
		// the next question.
		calcSpeedQuestion();
		isFinish = true;
		isQuestion = false;

		// 選択肢を表示
		for(Button button : answerButtons) {
			button.fadeIn(200);
		}
	}
	
	/**
	 * 答えとしてクリックした場合・・・不正解時
	 */
	void questionFailed() {
		speedLabel.setText("miss");
		speedLabel.setTextColor(Colors.Red);
		speedLabel.fadeIn(100);
		speedLabel.fadeOutDelay(700, 200);
		isFinish = true;
		isQuestion = false;

		// 選択肢を表示
		for(Button button : answerButtons) {
			button.fadeIn(200);
		}
		
		// A wrong answer costs 20 combo points, floored at zero, e.g. 15 becomes 0.
		comboCount -= 20;
		if(comboCount < 0) {
			comboCount = 0;
		}
		comboBar.setVal(comboCount);
	}
	
	/**
	 * 算数大会モード問題更新
	 */
	void updateQuestion() {
		keyTime = 0;
		
		String operator;
		int num1, num2;
		int answerTmp;
		
		// Division is built from a product so the quotient is whole, e.g. picks 7 and 3 become "21
		// ÷ 3" with result 7; the English setting switches the operator symbols.
		if(Basic.getRandom(0, 2) == 2) {
			// 掛け算割り算モード
			num1 = Basic.getRandom(2, 19);
			num2 = Basic.getRandom(2, 9);
			if(Basic.getRandom(0, 5) <= 3) {
				answerTmp = num1 * num2;
				operator = (GameData.getInstance().isEnglish) ? "*" : "x"; 
			}
			else {
				answerTmp = num1;
				num1 = num1 * num2;
				operator = (GameData.getInstance().isEnglish) ? "/" : "÷";
			}
		}
		else {
			// 足し算引き算モード
			num1 = Basic.getRandom(1, 99);
			num2 = Basic.getRandom(1, 99);
			if(Basic.getRandom(0, 5) <= 3) {
				answerTmp = num1 + num2;
				operator = "+"; 
			}
			else {
				// Swapping keeps subtraction non-negative, e.g. 30 and 45 become 45 - 30 = 15.
				if(num1 < num2) {
					int tmp = num1;
					num1 = num2;
					num2 = tmp;
				}
				answerTmp = num1 - num2;
				operator = "-";
			}
		}
		
		// Either the second operand or the result is hidden behind "?", and answer holds whichever
		// number is hidden.
		if(Basic.getRandom(1, 3) == 2) {
			// 前の空欄にする（Filling the blank in the front part of the question）
			answer = num2;
			questionStr = num1 + " " + operator + " ? = " + answerTmp;
		}
		else {
			// 後ろの空欄にする（Filling the blank in the last part of the question）
			answer = answerTmp;
			questionStr = num1 + " " + operator + " " + num2 + " = ?";
		}
		
		// ダミーの答えを作る
		ArrayList<Integer> dummy = new ArrayList<Integer>();
		// Candidates are answer+1..answer+5 plus any non-negative answer-5..answer-1, so there are
		// always at least five; three are kept at random and the answer is added, giving four
		// distinct values for four buttons.
		for(int i=1;i<=5;i++) {
			dummy.add(answer + i);
		}
		for(int i=answer-5;i<answer;i++) {
			if(i < 0) continue;
			dummy.add(i);
		}
		Collections.shuffle(dummy);
		while(dummy.size() > 3) {
			dummy.remove(0);
		}
		dummy.add(answer);
		Collections.shuffle(dummy);
		
		mainLabel.setText(questionStr); // 問題文を表示する
		// Questions get a fixed 10-unit speed bar regardless of difficulty.
		speedBar.setMax(10);
		speedBar.setVal(10, true);
		isQuestion = true;
		for(int i=0;i<4;i++) {
			Button button = answerButtons.get(i);
			button.setText(String.valueOf(dummy.get(i)));
			button.message = String.valueOf(dummy.get(i));
		}
		
		if(!GameData.getInstance().isMathDisable) {
			mainLabel.fadeIn(200);
			for(Button button : answerButtons) {
				button.fadeInDelay(500, 200);
			}
		}
		if(answerView.getVisibility() == View.GONE) {
			answerView.fadeIn(200);
		}
	}

	
	/**
	 * タイピング用文字を更新
	 */
	public void updateString() {
		// In auto mode words are replaced entirely by arithmetic questions.
		if(isAuto) {
			updateQuestion();
			return;
		}

		int i;
		
		// Uses the word prefetched by updateNextString; if none was fetched yet, both strings stay
		// empty and keyInput ignores input.
		mainText = nextMain;
		subText = nextSub;
		mainLabel.setText(mainText);
		subLabel.setText(subText);
		// Sizes and left-aligns subLabel2 to where the centred subLabel text begins, so the
		// coloured progress lies over the word; e.g. a 100-wide text gives width 108 at x 88.
		i = (int)(subLabel.getTextWidth());
		subLabel2.setSize(i + 8, 20);
		subLabel2.moveTo(140 - subLabel.getTextWidth() / 2 - 2, 40);
		
		subLabel2.setText("");
		bufferStr = "";
		bufferCount = 0;
		startTime = new Date().getTime();
		keyTime = 0;
		// Time allowance grows with length: a 5-character word gets 3 + 6 = 9.
		float max = (3 + subText.length() * 1.2f);
		speedBar.setMax(max);
		speedBar.setVal(max, true);
	}
	
	/**
	 * 次の文字を更新
	 */
	public void updateNextString() {
		ArrayList<String> texts = new ArrayList<String>();
		// Up to ten attempts to find a word with non-empty entries that differs from the current
		// one; in English the third column is the word compared and used.
		for(int i=0;i<10;i++) {
			texts = getTextFromDatabase();
			if(texts.get(0).length() <= 0 || texts.get(1).length() <= 0) continue;
			String tmptext = texts.get(0);
			if(isEnglish) {
				tmptext = texts.get(2);
			}
			if(mainText != null && tmptext.equals(mainText)) continue;
			break;
		}
		
		// If the final attempt still had an empty first entry, the previous next word stays in
		// place.
		if(texts.get(0).length() == 0) return;

		// In English the displayed and typed strings are the same word, so checkInput compares
		// against the English spelling.
		if(isEnglish) {
			nextMain = texts.get(2);
			nextSub = nextMain;
		}
		else {
			nextMain = texts.get(0);
			nextSub = texts.get(1);
		}			
		nextLabel.setText(nextMain);
	}
	
	/**
	 * コンボの終了
	 */
	public void comboEnd() {
		// Ends a combo by emptying both the counter and its bar.
		comboLabel.setVisibility(GONE);
		comboBar.setVal(0, true);
		comboCount = 0;
	}

	/**
	 * 文字列をテキストから引っ張ってくる
	 * @return
	 */
	ArrayList<String> getTextFromDatabase() {
		// The fetched array is copied into a mutable list; stringLength picks the word length
		// asked of the database.
		return new ArrayList<String>(Arrays.asList(dbAdapter.getText(stringLength)));
	}
	
	/**
	 * タップ禁止を解除する
	 */
	void tapCancel() {
		tapCancel(300);
	}
	
	/**
	 * タップ禁止を解除する：時間設定
	 * @param time
	 */
	void tapCancel(int time) {
		// Blocks taps now and re-enables them after the given delay, so repeated clicks within 300
		// ms by default are dropped.
		tapDisabled = true;
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				tapDisabled = false; // タップ禁止を解除
			}
		}, time);
	}
	
	/**
	 * 効果音再生
	 * @param sound
	 */
	void playSound(String sound) {
		scene.playSound(sound);		
	}	
	
	/**
	 * ビュータッチ
	 */
	private OnClickListener clicked = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Button button = (Button) v;
			if (tapDisabled) { return; } // タップ禁止
			tapCancel();
			
			playSound(button.soundName);
			// Only active while a question is open; message holds the number written by
			// updateQuestion, so it parses as an int.
			if(button.target.equals("answer") && isQuestion) {
				int tmpAnswer = Integer.parseInt(button.message);
				if(tmpAnswer == answer) {
					questionCorrect();
				} else {
					questionFailed();
				}
			}
			
			if(button.target.equals("showKeyboard")) {
				showKeyboard(true);
			}
			
			// Toggles the shared GameData flag, which setup and updateQuestion also read, along
			// with button visibility, icon and the question label.
			if(button.target.equals("changeAnswerView")) {
				if(GameData.getInstance().isMathDisable) {
					GameData.getInstance().isMathDisable = false;
					for(Button abutton : answerButtons) {
						abutton.setVisibility(View.VISIBLE);
					}
					answerCloseButton.setIcon("fa-times-circle");
					mainLabel.setVisibility(View.VISIBLE);
				}
				else {
					GameData.getInstance().isMathDisable = true;
					for(Button abutton : answerButtons) {
						abutton.setVisibility(View.GONE);
					}
					answerCloseButton.setIcon("fa-plus-circle");
					mainLabel.setVisibility(View.INVISIBLE);
				}
			}
		}
	};
	
	/**
	 * システムキーボードを出す
	 * @param isShow
	 */
	public void showKeyboard(boolean isShow) {
		// The hidden edit text must hold focus so that the system keyboard's characters reach
		// TextWatcherCustom.
		if(isShow) {
			editText.requestFocus();
			  InputMethodManager mgr = (InputMethodManager) Const.context.getSystemService(Context.INPUT_METHOD_SERVICE);
			  mgr.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
		}
		else {
		    InputMethodManager imm = (InputMethodManager) Const.context.getSystemService(Context.INPUT_METHOD_SERVICE);
		    // Hiding needs a focused view's window token; with nothing focused there is no
		    // keyboard to close.
		    if(imm != null && Const.activity.getCurrentFocus() != null) {
		    	imm.hideSoftInputFromWindow(Const.activity.getCurrentFocus().getWindowToken(), 0);
		    }
		}
	}
	
	/**
	 * システムキーボードの設定
	 *
	 */
	class TextWatcherCustom implements TextWatcher {

		public TextWatcherCustom() {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// setText("") below fires this callback again with an empty buffer, which this early
			// return ignores.
			if(s.length() <= 0) return;
			checkInput(s.toString());
			editText.setText("");
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Drops the IME's composing span so text is not held in composition and each change is
			// passed on and cleared straight away.
			editText.clearComposingText();
		}
	}
}
