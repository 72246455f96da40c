/*
 * Holds the single shared game state: progress, gold, items, shop lists, party, characters and
 * system options. getInstance creates it on first use and runs initData to start a new game.
 * fromJsonString replaces the static instance through Gson, while static fields already holding
 * the old object, as in Affix and Enemy, keep it.
 */
package com.welrolor.wordsandmagic.gamedata;

import android.util.Log;

import com.google.gson.Gson;
import com.welrolor.wordsandmagic.function.Basic;
import com.welrolor.wordsandmagic.function.Data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class GameData {
    /**
     * Static, so Gson leaves it out of the saved JSON.
     */
    public static GameData instance = null;

    /* Current Game Data */
    public int stage;
    public int gold;
    public ArrayList<String> items = new ArrayList<>();
    public HashMap<String, Item> itemData = new HashMap<>();
    public HashMap<String, String> equipItem = new HashMap<>();
    public HashMap<Integer, String> party = new HashMap<>();    /* order, charaId */
    public ArrayList<String> charas = new ArrayList<>();
    public HashMap<String, Chara> charaData = new HashMap<>();

    public ArrayList<String> shopItems = new ArrayList<>();       // 商品リスト
    public HashMap<String, Item> shopItemData = new HashMap<>();
    public ArrayList<String> sellItems = new ArrayList<>();       // 商品リスト
    public HashMap<String, Item> sellItemData = new HashMap<>();

    public HashMap<String, Object> tmpData = new HashMap<>();

    // 出発する場合にセット
    public Stage questStage = null;

    // shop interval
    public long shopTime = 0;
    public long bonusExpire = 0;

    /* System Option */
    public int keyColor = 0;
    public int sensitivity = 0;
    public boolean isNextLabelLeft = false;
    public boolean isEnglish = false;
    public boolean isWordEnglish = false;
    public boolean isSoundOff = false;
    public boolean isAutoDisabled = false;
    public boolean isHardMode = false;
    public boolean isBoost = false;
    public boolean isMathDisable = false;
    public ArrayList<Integer> tutorial = new ArrayList<>();
    public ArrayList<String> collection = new ArrayList<>();

    public boolean noAd = false;
    public int bonusRate = 0;

    /* 共通タグ */
    final String TAG = "GameData";

    private GameData() {
    }

    public static GameData getInstance() { //クラスから唯一のインスタンスを返す
        // Later calls return this same object until fromJsonString replaces it.
        if (instance == null) {
            //インスタンスを新しく作成し、自身に保存
            Log.v("GameData", "make Instance");
            instance = new GameData();
            instance.initData();
        }
        return instance;
    }

    /** gameStart時の初期化処理(first, reset) */
    public void initData() {
        Log.v(TAG, "data initialize");

        /* デバイスの言語設定（日本語以外なら英語） */
        String locale = Locale.getDefault().toString();
        // Only ja and ja_JP keep Japanese; any other locale string turns both English flags on,
        // overriding an earlier choice.
        if (locale.equals("ja") || locale.equals("ja_JP")) {
            isEnglish = false;
            isWordEnglish = false;
        } else {
            isEnglish = true;
            isWordEnglish = true;
        }
        /* データ初期化 */
        items.clear();
        itemData.clear();
        equipItem.clear();
        party.clear();
        charas.clear();
        charaData.clear();
        shopItems.clear();
        shopItemData.clear();
        sellItems.clear();
        sellItemData.clear();
        tmpData.clear();
        tutorial.clear();
        collection.clear();
        /* 基本データのセット */
        stage = 1;
        // Other options, noAd, bonusRate, bonusExpire and questStage are not reset here.
        gold = 2000;
        shopTime = 0;
        isHardMode = false;

        /* アイテム初期化　７個ランダムで */
        for (int i=0; i < 7; i++) {
            int itemRank = 1;
            boolean isRare = false;
            // Each starting item rolls separately; a 1 makes it rank 2 and rare. A repeated id is
            // listed twice in items but kept once in itemData.
            if (Basic.getRandom(1, 10) == 1) {
                itemRank += 1;
                isRare = true;
            }
            Item item = Data.getRandomItem(itemRank, isRare);
            items.add(item.id);
            itemData.put(item.id, item);
        }
    }

    private static Gson gson = new Gson();
    /* Json出力 */
    public String toJsonString() {
        return gson.toJson(this);
    }

    /**
     * JsonからGameDataオブジェクトを復元
     */
    public static GameData fromJsonString(String json) {
        instance = gson.fromJson(json, GameData.class); //json->object
        return instance;
    }
}
