/*
 * Decides one quest step when constructed and writes its results straight back into QuestData. It
 * either records a boss-confirm point, starts a battle, or applies one random happening: gold,
 * lost progress, HP loss or gain, experience, or a notice with a treasure grade. Battles draw
 * enemies from the stage pool, scale their level by stage and progress, and put a due boss first.
 * The caller then reads message, sound, treasure, bgm and the battle fields.
 */
package com.welrolor.wordsandmagic.gamedata;

import com.welrolor.wordsandmagic.function.Basic;
import com.welrolor.wordsandmagic.function.Data;
import com.welrolor.wordsandmagic.function.Message;

import java.util.ArrayList;
import java.util.Map;

/**
 * イベント管理
 */
public class Event {
    public boolean isBoss = false;

    public String message = "";
    public String sound = "";
    public String treasure = "";

    public boolean isNoAware = false;
    public boolean isBattle = false;
    public ArrayList<Chara> enemies = new ArrayList<>();
    public String bgm = "battle";

    QuestData questData;
    Stage stage;

    public Event (QuestData data) {
        questData = data;
        stage = questData.stage;
        init();
    }

    public void init() {
        int rand;
        // At progress 49 and 99 only a message and a confirm flag are set; returning here also
        // skips the noBattle update at the end.
        if (questData.rate == 49 || questData.rate == 99) {
            message = Message.msg(10062);
            if (questData.rate == 49) {
                questData.bossConfirm1 = true;
            }
            if (questData.rate == 99) {
                questData.bossConfirm2 = true;
            }
            return;
        }

        // バトルが重なる場合は次にいく率をあげる
        if (questData.preEvent.equals("battle")) {
            // Values from 3 up fail the rand <= 2 test below, so right after a battle another
            // comes only from the noBattle count or a boss.
            rand = Basic.getRandom(3,4);    // 次へいく率を上げる
        } else {
            rand = Basic.getRandom(1,4);
        }
        int bossFlag = 0;   // 0:normal　1:mboss  2:stageBoss 3:lastBoss
        // The mid-boss check comes first, so rate 102 with mbossFlag still false gives a mid-boss
        // and the stage boss waits.
        if (questData.rate >= 50 && !questData.mbossFlag) {
            // 中ボス
            bossFlag = 1;
        }  else if (questData.rate >= 100) {
            // ステージボス
            bossFlag = 2;
            if (!stage.id.equals("10")) // 最終ステージでなければFlag
                questData.stageEnd = true;
        }
        if (bossFlag > 0) {
            isBoss = true;
        }
        if (stage.id.equals("10") && questData.stageBossFlag) {
            bossFlag = 3;
            questData.stageEnd = true;
        }

        // noBattle counts steps in a row without a fight; at 2 the next step is always a battle.
        if (rand <= 2 || questData.noBattle >= 2 || bossFlag > 0) {
            isBattle = true;  // ２回以上戦闘がないか、ボスの場合は戦闘開始
        } else {
            // その他を加える
            int rand2 = Basic.getRandom(0,8);
            if (rand2 <= 3) {
                // お金を入手
                message = Message.msg(10073);
                sound = "coin";
                questData.gold += (Basic.getRandom(1,10 ) * stage.level);
            } else if (rand2 == 4) {
                // 少しすすんだ
                message = Message.msg(10072);
                sound = "wonder";
                questData.rate -= Basic.getRandom(2,8);
                if (questData.rate < 0) questData.rate = 0;
            } else if (rand2 == 5) {
                // 春の呪い（手持ちHPが減る）
                message = Message.msg(10071);
                sound = "poison";
                for (String charaId : questData.partyHp.keySet()) {
                    int nowHp = questData.partyHp.get(charaId);
                    // Integer percent of current HP: 80 HP with a roll of 12 loses 9, leaving 71;
                    // at 5 HP the loss rounds to 0.
                    int damage = (Basic.getRandom(10, 15) * nowHp / 100);
                    questData.partyHp.put(charaId, nowHp - damage);
                }

            } else if (rand2 == 6) {
                // 春の恵み（手持ちHP若干回復）
                message = Message.msg(10070);
                sound = "heal";
                for (String charaId : questData.partyHp.keySet()) {
                    int nowHp = questData.partyHp.get(charaId);
                    // Every partyHp key needs a maxHp entry; the heal is a percent of current HP
                    // capped at max: 40 HP with a roll of 20 gives 48.
                    int maxHp = questData.maxHp.get(charaId);
                    int heal = (Basic.getRandom(15, 25) * nowHp / 100);
                    nowHp += heal;
                    if (nowHp > maxHp) nowHp = maxHp;
                    questData.partyHp.put(charaId, nowHp);
                }
            } else if (rand2 == 7) {
                // 休憩する（経験値獲得）
                message = Message.msg(10068);
                sound = "heal";
                questData.exp += (Basic.getRandom(5, 50) * stage.level);
            } else if (rand2 == 8) {
                // 張り紙
                message = Message.msg(10069);
                treasure = (Basic.getRandom(1, 10) == 1 ? "r" : "n");
            }
        }

        if (isBattle) {
            if (bossFlag == 0) {
                // 後ろからの不意打ち率
                int rate = 20;  // base rate
                // Boss battles skip this roll, so they are never ambushes. Example: scouting rate
                // 10 at level 2 adds 12, giving 32.
                rate += partySkill("scouting");
                if (Basic.getRandom(0, 100) <= rate) {
                    isNoAware = true;
                }
            }
            if (isNoAware) {
                message = Message.msg(10063);
            } else {
                message = Message.msg(10064);
            }
            isBattle = true;
            boolean isCleared = false;
            if (GameData.getInstance().stage > Integer.parseInt(stage.id)) {
                // すでにクリアしてる場合
                isCleared = true;
            }
            // 選出処理 //
            ArrayList<String> enemyList = (ArrayList)stage.enemyList.clone();
            // クリアしていないステージの場合ボスを除外（まだ出さない場合のみ）
            if (!questData.mbossFlag && !isCleared && bossFlag == 0) {
                // The pool was cloned above, so this removal leaves the stage's own list
                // untouched.
                enemyList.remove(enemyList.size()-1);
            }
            if (stage.level > 100 && Basic.getRandom(1,10) == 1) {
                enemyList.add("1000");
                enemyList.add("1001");
                enemyList.add("1002");
            }
            // Example: 4, plus 1 for rate 15 or more, plus 3 from the extra roll gives 8, cut to 6
            // below.
            int enemyCount = Basic.getRandom(1,4);
            if (questData.rate >= 15) {
                enemyCount += 1;
            }
            if (stage.level > 40 || questData.rate > 70 || isCleared) {
                enemyCount += Basic.getRandom(0, 3);   // レベルがある程度あがるとたまに
            }
            if (enemyCount > 6) enemyCount = 6;
            if (bossFlag > 0 && enemyCount > 4) enemyCount = 4; // ボスの場合はそこまで多くない

            for (int i=1; i <= enemyCount; i++) {
                rand = Basic.getRandom(0, enemyList.size() -1);
                String enemyNum = enemyList.get(rand);
                // Example: stage level 20 at rate 60 gives 16 + (int) 2.5 = 18, a mid-boss fight
                // adds 1, and the offset makes 19 to 23.
                int enemyLevel = stage.level - 4;  // base
                int adj = questData.rate - 10;  // defalute
                if (adj < 0) adj = 0;
                enemyLevel += (int)(adj * 0.1 * 0.5);
                if (bossFlag > 0) {
                    enemyLevel += bossFlag; // ボスを優遇
                }
                enemyLevel += Basic.getRandom(0, 4);    // オフセット
                Chara enemy = Data.loadEnemyData(enemyNum, enemyLevel);
                enemies.add(enemy);
            }

            Chara boss = null;
            if (bossFlag == 1) {
                // 中ボス
                questData.mbossFlag = true;
                message = Message.msg(10074);
                boss = Data.loadEnemyData(stage.boss1, stage.level + 2);
                bgm = stage.bgm_boss1;
            }
            if (bossFlag == 2) {
                // ステージボス
                questData.stageBossFlag = true;
                message = Message.msg(10075);
                boss = Data.loadEnemyData(stage.boss2, stage.level + 4);
                boss.isStageBoss = true;
                bgm = stage.bgm_boss2;
            }
            if (bossFlag == 3) {
                // ラストボス
                questData.stageBossFlag = true;
                questData.lastBossFlag = true;
                message = Message.msg(10076);
                boss = Data.loadEnemyData(stage.boss3, stage.level + 4);
                boss.isStageBoss = true;
                bgm = stage.bgm_boss3;
            }
            if (bossFlag > 0) {
                boss.isBoss = true;
                // The boss takes the first random enemy's place rather than being added.
                enemies.set(0, boss);   // 先頭に置き換え
            }
        }

        if (!isBattle) {
            questData.noBattle++;
        } else {
            questData.noBattle = 0;
        }
    }

    /** 指定したいスキルを持っている場合その効果値を返す */
    int partySkill(String pattern) {
        // Keeps the highest level-raised rate among all party members' matching skills, 0 if none:
        // rate 10 at level 3 gives 13.
        int result = 0;
        GameData gameData = GameData.getInstance();
        for (Map.Entry<Integer, String> e : gameData.party.entrySet()){
            // 独自キャラデータがあるので取り出し
            String charaId = e.getValue();
            Chara chara = gameData.charaData.get(charaId);
            ArrayList<Skill> charaSkillArray = chara.getSkillList(pattern);
            for (Skill skill : charaSkillArray) {
                int rate = skill.rate + (int)(skill.rate * skill.level * 0.1);   // レベルボーナス
                if (rate > result) {
                    result = rate;
                }
            }
        }
        return result;
    }
}
