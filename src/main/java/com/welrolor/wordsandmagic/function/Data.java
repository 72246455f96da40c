/*
 * Builds the game's fixed tables (classes, skills, enemies, affixes, stages, items and names) by
 * splitting "<>"-delimited strings held in the code, and derives values from them: equipment stat
 * totals, item rarity color, level-scaled enemy stats, randomly affixed items, prices and
 * experience thresholds. Each table getter parses its whole table again on every call and returns
 * newly built objects, so lookups such as loadSkillData, loadEnemyData and getRandomItem can
 * change what they get without touching any later lookup. The only outside state read is the
 * GameData singleton (its itemData map, isHardMode and isEnglish) plus the Basic helpers for
 * random numbers, joins and generated IDs.
 */
package com.welrolor.wordsandmagic.function;

import android.util.Log;

import com.welrolor.category.Colors;
import com.welrolor.wordsandmagic.gamedata.Affix;
import com.welrolor.wordsandmagic.gamedata.Chara;
import com.welrolor.wordsandmagic.gamedata.GameData;
import com.welrolor.wordsandmagic.gamedata.Item;
import com.welrolor.wordsandmagic.gamedata.Skill;
import com.welrolor.wordsandmagic.gamedata.Stage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * データ取得を行うクラス
 */
public class Data {
    /**
     * Log tag used only by the verbose trace calls in loadEnemyData.
     */
    final static String TAG = "Data";

    /**
     * キャラの現在の装備によるボーナス値を取得
     * @param chara 取得するキャラ
     * @return ボーナス値
     */
    public static HashMap<String, Integer> getItemBonus(Chara chara) {
        // All sixteen totals start at zero, so a caller can read any of these keys without a null
        // check. Effect names outside this set never gain an entry here.
        final HashMap<String, Integer> itemEffect = new HashMap<>();
        String[] keys = {"hp", "atk", "def", "spd", "luk", "fire", "ice", "thunder", "poison", "stun", "para", "stone",
                "wp_poison", "wp_stun", "wp_para", "wp_stone"};
        // Seeds the zero for each key listed above, before any slot is read.
        for (int i = 0; i < keys.length; i++) {
            itemEffect.put(keys[i], 0);
        }
        // Five equipment slots are read from chara.equip. A slot with no ID, or with an ID that
        // GameData's itemData does not know, adds nothing to the totals.
        String[] types = {"wp1", "wp2", "ar", "ac1", "ac2"};
        for (int i = 0; i < types.length; i++) {
            String itemType = types[i];
            String itemId = chara.equip.get(itemType);
            if (itemId != null) {
                // Items are looked up in the shared GameData singleton by the stored ID, so the
                // bonus reflects whatever item data is loaded at call time.
                Item item = GameData.getInstance().itemData.get(itemId);
                if (item != null) {
                    HashMap<String, Integer> effect = item.effect;
                    for (Map.Entry<String, Integer> e : effect.entrySet()) {
                        String key = e.getKey();
                        // String.matches needs the whole key to equal one of the four names. On a
                        // weapon slot (wp1 or wp2) these status effects are summed under a wp_
                        // key, apart from the same effect on armor or accessories. For example,
                        // poison:20 on wp1 adds to wp_poison, but on ar it adds to poison.
                        if (key.matches("stun|para|poison|stone")) {
                            if (itemType.startsWith("wp")) {
                                key = "wp_" + key;
                            }
                        }
                        // The value is read under the item's own key and added under the possibly
                        // renamed one. Only keys that are also among the preset totals are added, so
                        // unknown effect names are ignored.
                        if (effect.get(e.getKey()) != null) {
                            if (itemEffect.containsKey(key)) {
                                int itemVal = e.getValue();
                                // Each item level adds 10% of the base value, truncated. Base 30
                                // at level 3 gives 30 + (int)(3*30*0.1) = 30 + 9 = 39. Level 0
                                // adds nothing.
                                itemVal += (int) (item.level * itemVal * 0.1f);
                                int effectVal = itemEffect.get(key) + itemVal;
                                itemEffect.put(key, effectVal);
                            }
                        }
                    }
                }
            }
        }
        return itemEffect;
    }

    /**
     * Maps the item's summed affix rank to a display color, testing thresholds from the highest
     * down: above 25 is Tomato, 19 to 25 Orange, 12 to 18 Yellow, 6 to 11 Aqua, 1 to 5
     * Greenyellow, and 0 or less White. For example, rank 18 fails the >18 test and lands on
     * Yellow. A plain table item has affixRank 0 and shows White.
     */
    public static int getItemColor(Item item) {
        int color;
        if (item.affixRank > 25) {
            color = Colors.Tomato;
        } else if (item.affixRank > 18) {
            color = Colors.Orange;
        } else if (item.affixRank > 11) {
            color = Colors.Yellow;
        } else if (item.affixRank > 5) {
            color = Colors.Aqua;
        } else if (item.affixRank > 0) {
            color = Colors.Greenyellow;
        } else {
            color = Colors.White;
        }
        return color;
    }

    /**
     * ID指定クラスデータ取得
     * @param name クラス名
     * @return クラスデータ
     */
    public static HashMap<String, String> loadClassData(String name) {
        // Stays empty when no class line matches the name, so callers get an empty map rather than
        // null. If several lines matched, the later one would overwrite the earlier values.
        final HashMap<String, String> classData = new HashMap<>();
        // The class list is rebuilt on each call, like every other table here.
        ArrayList<String> classList = Data.getClassList();
        for (String line : classList) {
            // Matching on name + "<>" keeps a name from matching a longer class name that starts
            // with it.
            if (line.startsWith(name + "<>")) {
                // Split without a limit drops the trailing empty string after the last "<>", so
                // each line yields exactly six fields. The stats stay strings; parsing them is
                // left to the caller.
                String[] tmp = line.split("<>");
                classData.put("name", tmp[0]);
                classData.put("hp", tmp[1]);
                classData.put("atk", tmp[2]);
                classData.put("def", tmp[3]);
                classData.put("spd", tmp[4]);
                classData.put("luk", tmp[5]);
            }
        }
        return classData;
    }

    /**
     * クラス一覧
     * @return クラス一覧
     */
    public static ArrayList<String> getClassList() {
        final ArrayList<String> classList = new ArrayList<>();
        // Each entry is name<>hp<>atk<>def<>spd<>luk<>, read by position in loadClassData.
        classList.add("fighter<>16<>4<>6<>3<>3<>");
        classList.add("mage<>8<>5<>2<>4<>2<>");
        classList.add("scout<>12<>3<>3<>6<>5<>");
        return classList;
    }

    /**
     * ID指定スキルデータ取得
     * @param skillId スキルID
     * @return スキルデータ
     */
    public static Skill loadSkillData(String skillId) {
        // Parses the whole skill table for one lookup. An unknown ID returns null, and the Skill
        // returned is newly built, so changing its fields does not affect later lookups.
        final HashMap<String, Skill> skillData = getSkillList();
        return skillData.get(skillId);
    }

    /**
     * スキル一覧
     * @return スキル一覧
     */
    public static HashMap<String, Skill> getSkillList() {
        final HashMap<String, Skill> skillData = new HashMap<>();
        // Each line is id<>name<>English name<>type<>parameters<>value stored as charaLevel<>value
        // stored as skillLevel<>. The layout of the parameter field depends on type, as decoded
        // below. The skillLevel field holds comma-joined id:number pairs and may be empty.
        final String[] lines = {
                "101<>ガード<>Guard<>guard<>15<>3<><>",
                "102<>パワースラッシュ<>Power Slash<>attack<>1,1,160,s,<>6<>101:3<>",
                "103<>カウンター<>Counter<>counter<>20<>10<>101:4<>",
                "104<>ダブルアタック<>Double Attack<>double<>10<>15<>101:6,103:4<>",
                "105<>カバー<>Cover<>cover<>15<>20<>101:5,103:3<>",
                "106<>片手持ち<>One Hand<>onehand<><>25<>104:4<>",
                "107<>なぎ払い<>Cut Off<>attack<>w,1,110,s,<>30<>102:7,106:3<>",
                "108<>根性<>Stand<>endure<>40<>35<>105:5<>",
                "109<>二刀流<>Dual Weapon<>dual<><>40<>106:8<>",
                "110<>トリプルアタック<>Triple Attack<>triple<>10<>48<>104:10<>",
                "111<>居合<>Swift Slash<>swift<>15<>56<>101:10,103:10<>",
                "112<>アースクエイク<>Earthquake<>attack<>all,1,110,l,stun:20<>64<>102:10,107:10,110:10,108:10<>",
                "201<>マジックアロー<>Magic Arrow<>attack<>1,1,120,l,<>3<><>",
                "202<>ヒール<>Heal<>heal<>1,1,100<>6<>201:3<>",
                "213<>バリア<>Barrier<>barrier<>30<>8<>201:5<>",
                "203<>ファイアボール<>Fire Ball<>attack<>1,2,0,l,fire:75<>10<>201:3,202:3<>",
                "204<>フリーズ<>Freeze<>attack<>w,1,0,l,ice:60&para:10<>14<>203:3<>",
                "205<>サンダーボルト<>Thunder Volt<>attack<>t,1,0,l,thunder:70&stun:10<>18<>203:3,204:3<>",
                "206<>キュア<>Cure<>cure<>50<>20<>202:5<>",
                "207<>ファイアブラスト<>Fire Storm<>attack<>w,2,0,l,fire:75<>24<>203:7<>",
                "208<>ライトニングチェイン<>Lightning Chain<>attack<>rand:2-4,1,0,l,thunder:70&stun:15<>27<>205:7<>",
                "209<>ブリザード<>Blizard<>attack<>all,1,0,l,ice:60&para:10,<>32<>204:7<>",
                "210<>エリアヒール<>Area Heal<>areaheal<>all,1,75<>40<>202:10,206:10<>",
                "211<>バニッシュ<>Vanish<>attack<>1,3,160,l,<>50<>201:10,213:5<>",
                "212<>メテオストライク<>Meteor Strike<>attack<>rand:3-6,rand:1-2,110,l,<>65<>207:10,208:10,209:10,210:5,211:5,213:10<>",
                "301<>ポイズンショット<>Poison Shot<>attack<>1,1,75,l,poison:70<>3<><>",
                "302<>逃げ足<>Runaway<>runaway<>20<>6<>301:3<>",
                "313<>鷹の目<>Hawk Eye<>hawkeye<>10<>8<>302:3<>",
                "303<>ピアースショット<>Pierce Shot<>attack<>t,1,110,l,<>10<>301:5<>",
                "304<>偵察<>Scouting<>scouting<>15<>15<>313:5,302:5<>",
                "314<>パラライズショット<>Paralyze Shot<>attack<>1,1,75,l,para:70<>10<>301:8<>",
                "315<>スタンショット<>Stun Shot<>attack<>1,1,75,l,stun:70<>15<>314:5<>",
                "305<>持ち逃げ<>Get & Run<>itemget<>10<>20<>304:5<>",
                "306<>援護射撃<>Cover Shot<>supportshot<>12<>25<>304:7<>",
                "307<>トレジャーハント<>Treasure Hunting<>dropup<>5<>30<>305:5<>",
                "308<>二丁持ち<>Dual Wield<>dual<><>35<>306:5,303:5<>",
                "309<>レインボーショット<>Rainbow Shot<>attack<>1,2,80,l,poison:40&stun:40&para:40&stone:40<>40<>303:7<>",
                "310<>威嚇射撃<>Warning Shot<>warningshot<>10<>45<>306:10<>",
                "311<>連続行動<>Double Action<>wact<>10<>50<>308:7,309:5<>",
                "312<>バレットレイン<>Bullet Rain<>attack<>rand:3-6,1,120,l,<>55<>309:10,303:10,306:5,310:5<>",
        };

        // Each table line becomes one new Skill keyed by its ID; the IDs in the table are all
        // distinct.
        for (int i = 0; i < lines.length; i++) {
            // Limit -1 keeps empty fields. Guard's line ends in "<><>", which yields eight fields
            // with tmp[6] and tmp[7] empty. Without the limit, those trailing empties would be
            // dropped and tmp[6] would be out of range.
            String[] tmp = lines[i].split("<>", -1);
            Skill skill = new Skill();
            skill.id = tmp[0];
            skill.name = tmp[1];
            skill.en_name = tmp[2];
            skill.type = tmp[3];
            // Fields 5 and 6 are stored as raw strings, without parsing.
            skill.charaLevel = tmp[5];
            skill.skillLevel = tmp[6];
            // Types containing "heal" (heal and areaheal) and attack carry a comma list
            // target,count,bonus, and attack adds range and effects after that. Every other type
            // treats the field as a single integer rate.
            if (skill.type.contains("heal") || skill.type.equals("attack")) {
                // Limit -1 keeps a trailing empty piece. This matters for attack lines such as
                // "1,1,160,s," where index 4 must exist, as an empty string, for the length check
                // below.
                String[] array = tmp[4].split(",", -1);
                // Target and count stay strings because the table uses words and ranges such as
                // "w", "all", "t" and "rand:2-4" as well as plain numbers.
                skill.target = array[0];
                skill.count = array[1];
                // The third value is a number for every attack and heal line. Heal lines have only
                // three values, and index 3 onward is read only for attack.
                skill.atkBonus = Integer.parseInt(array[2]);
                if (skill.type.equals("attack")) {
                    skill.range = array[3];
                    // 効果
                    if (array[4].length() > 0) {
                        // Effects are joined with "&" and written as name:percent, e.g.
                        // "ice:60&para:10" gives ice=60 and para=10.
                        String[] effectArray = array[4].split("&", -1);
                        for (int n = 0; n < effectArray.length; n++) {
                            // Each piece is name:percent, e.g. "thunder:70" gives thunder=70. A
                            // piece without a colon would have no index 1.
                            String[] effectTmp = effectArray[n].split(":", -1);
                            skill.effect.put(effectTmp[0], Integer.parseInt(effectTmp[1]));
                        }
                    }
                }
            } else {
                // An empty field, as for onehand and dual, leaves rate at its Skill default
                // instead of calling parseInt on an empty string.
                if (tmp[4].length() > 0) {
                    skill.rate = Integer.parseInt(tmp[4]);
                }
            }
            skillData.put(skill.id, skill);
        }
        return skillData;
    }

    /**
     * 敵リスト
     * @return 敵のリスト
     */
    public static ArrayList<String> getEnemyList() {
        // Each line is id<>name<>English name<>image<>attack
        // type<>size<>hp,atk,def,spd,luk<>effects<>skills<>extra skills<>element letter<>, decoded
        // by position in loadEnemyData. Effects are comma-joined name:value pairs. Both skill
        // fields are comma-joined skill IDs, and the extra list is used only above level 50.
        String[] enemyArray = {
                "11<>スライム<>Slime<>slime<><>s<>1,1,1,1,1<><><><>i<>",
                "12<>ジャイアントラット<>Giant Rat<>giant_rat<><>s<>2,1,1,2,1<>poison:10<><><>t<>",
                "13<>ゴブリン<>Goblin<>goblin<><>s<>3,2,1,1,1<><><>101<>t<>",
                "14<>ゴブリンシャーマン<>Goblin Shaman<>goblin_shaman<>attackm<>s<>2,3,1,2,1<><>202<>203<>t<>",
                "15<>ゴブリンキング<>Goblin King<>goblin_king<>attackm<>s<>5,4,4,2,2<><>101,202<>104<>t<>",
                "16<>妖術使い<>Sorcerer<>sorcerer<>attackm<>1<>6,4,4,3,3<><>203,204<>208<>t<>",
                "18<>ワーウルフ<>Werewolf<>werewolf<><>s<>2,3,2,3,1<>poison:20<><><>i<>",
                "19<>ハーピー<>Harpy<>harpy<>attacks<>s<>3,2,3,4,1<>para:10<><>306<>t<>",
                "17<>ゴブリンウォリアー<>Goblin Warrior<>goblin_warrior<><>s<>4,3,3,2,2<><>103<>101,102<>t<>",
                "20<>オーガ<>Ogre<>ogre<><>1<>6,4,4,2,3<>stun:10<>101,103<>107<>i<>",
                "21<>ハーピークイーン<>Harpy Queen<>harpy_queen<>attackm<>1<>6,4,4,7,3<>para:20<>202,205<>210<>t<>",
                "22<>スケルトン<>Skelton<>skelton<><>s<>3,3,2,2,1<><>101<><>i<>",
                "23<>スケルトンアーチャー<>Skelton Archer<>skelton_archer<>attacks<>s<>3,2,2,2,1<><>301<><>i<>",
                "24<>リザードマン<>Lizardman<>lizardman<><>s<>4,3,3,2,2<><>101,103<><>i<>",
                "25<>ケイブベアー<>Cave Bear<>cave_bear<><>s<>6,4,3,2,1<>stun:20<><>108<>i<>",
                "26<>リザードナイト<>Lizard Knight<>lizard_knight<>i<>1<>6,4,5,3,3<>para:20<>101,103,201<>110<>i<>",
                "27<>メデューサ<>Medusa<>medusa<><>1<>7,5,4,4,3<>stone:70<>204,101<>103<>i<>",
                "28<>山賊<>Bandit<>bandit<><>s<>4,2,3,3,2<><>102<>103<>t<>",
                "29<>マウンテンウォリアー<>Mountain Warrior<>mountain_warrior<><>s<>4,3,4,3,3<><>103,104<>108<>t<>",
                "30<>グリフォン<>Griffon<>griffon<>attacks<>s<>5,3,3,5,3<>para:10<>205<><>t<>",
                "31<>ケルベロス<>Kerberos<>kerberos<><>s<>5,4,3,3,2<><>203<><>f<>",
                "32<>サイクロプス<>Cycrops<>cycrops<><>1<>8,5,4,1,3<>stun:30<>102,103<>107<>t<>",
                "33<>ワイバーン<>Wyvern<>wyvern<>fire<>1<>7,5,3,7,1<>poison:50,fire:10<>203<>207<>f<>",
                "34<>ジャイアントトード<>Giant toad<>giant_toad<><>s<>5,3,5,2,1<>poison:20<>202<><>i<>",
                "35<>ゴブリンタンク<>Goblin Tank<>goblin_tank<>attacks<>s<>6,3,3,1,1<>para:20<><>303<>t<>",
                "36<>ジャイアントクラブ<>Giant Crab<>giant_crab<><>s<>5,3,3,2,2<><>101<><>i<>",
                "37<>レイクリザード<>Lake Lizard<>lake_lizard<><>s<>7,3,5,1,2<><><>103<>i<>",
                "38<>クラーケン<>Kraken<>kraken<><>2<>7,5,5,2,2<>stun:10<>104,102<>107<>i<>",
                "39<>ヒュドラ<>Hydra<>hydra<><>2<>7,6,5,2,3<>poison:60,stun:30<>101,103,202,208<>107<>i<>",
                "40<>マミー<>Mummy<>mummy<><>s<>5,3,4,2,1<>para:30<><><>f<>",
                "41<>古代の戦士<>Ancient Fighter<>ancient_fighter<><>s<>5,4,5,2,2<><>101,103,105<><>f<>",
                "42<>古代の弓兵<>Ancient Archer<>ancient_archer<>attacks<>s<>4,3,4,3,2<><>303,314<>306<>f<>",
                "43<>ナーガ<>Naga<>naga<>attackm<>s<>7,4,4,4,5<>poison:40,para:40,stone:20<>202,205,203<><>f<>",
                "44<>フェニックス<>Phoenix<>phoenix<>fire<>1<>8,5,4,6,5<><>210,207<>110<>f<>",
                "45<>古代の王女<>Ancient Princess<>ancient_princess<>attackm<>1<>8,7,4,5,4<>stun:30<>210,207,103,101<>208<>f<>",
                "46<>スノーマン<>Snowman<>snowman<><>s<>5,3,4,2,2<>ice:10<><><>i<>",
                "47<>雪女<>Snow Girl<>snow_girl<>attackm<>s<>4,5,3,4,3<>ice:10<>204,206<><>i<>",
                "48<>スノーゴブリン<>Snow Goblin<>snow_goblin<>attacks<>s<>4,3,2,3,2<>para:20<>101,103<><>i<>",
                "49<>サタンクロース<>Satan Clause<>satan_clause<>attackm<>s<>6,3,5,4,10<>ice:10,para:20,stone:20,stun:20<>204<><>i<>",
                "50<>イエティ<>Yeti<>yeti<><>2<>8,7,5,2,3<>stun:30<>204,107,101<>104<>i<>",
                "51<>氷の女王<>Ice Queen<>ice_queen<>attackm<>1<>10,7,7,5,3<>ice:20<>209,210,206,204<>211<>i<>",
                "52<>マグマスライム<>Magma Slime<>magma_slime<><>s<>4,4,2,2,2<><><><>f<>",
                "53<>サラマンダー<>Salamander<>salamander<>attacks<>s<>4,4,3,3,2<>fire:10<>203<><>f<>",
                "54<>フレイムマスター<>Flame Master<>flame_master<>attackm<>s<>5,6,3,5,3<>fire:10<>203,207<><>f<>",
                "55<>ドラゴンヘッド<>Dragon Head<>dragon_head<><>s<>4,6,5,4,3<>stun:20,fire:10<>203<><>f<>",
                "56<>ファイアーデーモン<>Fire Demon<>fire_demon<><>1<>8,7,6,5,5<>para:30,stun:30,fire:20<>203,207,104,102<>110<>f<>",
                "57<>レッドドラゴン<>Red Dragon<>red_dragon<>attackm<>2<>12,8,8,6,8<>stun:50<>207,101,103,110,107<>112<>f<>",
                "58<>重戦士<>Heavy Warrior<>heavy_warrior<><>s<>6,3,5,2,3<><>101,103<><>t<>",
                "59<>ウィルオーウィスプ<>Will o' the Wisp<>wisp<>attackm<>s<>4,3,3,5,4<>stun:30<>205<><>t<>",
                "60<>ダークナイト<>Dark Knight<>dark_knight<><>s<>6,5,6,3,4<><>101,103,105,108<><>t<>",
                "61<>ダークフレイムマスター<>Dark Flame Master<>dark_flame_master<>fire<>s<>6,5,5,5,5<>stone:30<>207,208,202,201<><>t<>",
                "62<>ブラッドプリンセス<>Blood Princess<>blood_princess<>attackm<>1<>8,7,7,6,5<>para:40<>210,208,209,206<>211<>t<>",
                "63<>レイバーキング<>Raver King<>raver_king<><>1<>12,8,7,6,7<>stun:40<>101,103,110,107,211<>112<>t<>",
                "64<>天使<>Angel<>angel<>attacks<><>4,3,3,3,5<>para:20,stun:20<>201,202,306<>303<><>",
                "65<>浮遊モノリス<>Floating Monolith<>floating_monolith<>attackm<><>4,3,4,2,3<>stun:20<>205<><><>",
                "66<>モノリス<>Monolith<>monolith<><><>6,4,6,2,1<>stone:20<>101,103,205<><><>",
                "67<>黒天使<>Black angel<>black_angel<>attacks<><>4,4,3,3,4<>poison:30,stone:20<>301,303,202<>314<><>",
                "68<>阿修羅<>Asura<>asura<><>1<>9,8,7,6,6<>stone:30<>111,102,110,208,205<>110<><>",
                "69<>光明神<>God of Brilliant Light<>god<>attackm<>1<>10,9,7,7,7<>stun:60,para:40<>210,209,207,208,101<>112<><>",
                "70<>セカイノオワリ<>End of the World<>world_end<><>3<>12,9,8,5,7<>poison:80,para:80<>112,107,211<>212<><>",
                "71<>カオスドラゴン<>Chaos Dragon<>chaos_dragon<>attackm<>2<>15,10,9,7,8<>stun:40,stone:40,para:60,poison:60<>101,102,104,110,111,112,212,211,207<><><>",
                "1000<>異世界の戦士<>Fighter of Another World<>fighter<><><>10,4,6,4,4<>stun:30<><><><>",
                "1001<>異世界の魔術師<>Mage of Another World<>mage<>attackm<><>6,6,3,4,3<>poison:30,stone:20<><><><>",
                "1002<>異世界の射手<>Scout of Another World<>scout<>attacks<><>7,4,4,6,5<>para:30<><><><>",
        };
        // Returns a new modifiable ArrayList on each call, so a caller may reorder or remove
        // entries without affecting the table.
        return new ArrayList<>(Arrays.asList(enemyArray));
    }

    /**
     * ID指定敵データ取得
     * @param enemyId 敵ID
     * @param level レベル
     * @return 敵データ
     */
    public static Chara loadEnemyData(String enemyId, int level) {
        // Levels below 1 are raised to 1, so the growth formulas below never multiply a stat by
        // zero or a negative level.
        if (level < 1) level = 1;
        Log.v(TAG, "loadEnemyData called 1");
        // The skill map built here is private to this call. Its Skill objects are handed to the
        // enemy and may have their level set.
        final HashMap<String, Skill> skillData = getSkillList();
        Log.v(TAG, "loadEnemyData called 2");
        ArrayList<String> lines = getEnemyList();
        Log.v(TAG, "loadEnemyData called 3");
        // If no line starts with the given ID, this blank Chara is returned with only its default
        // field values.
        Chara enemy = new Chara();
        Log.v(TAG, "enemyId : "+enemyId);
        for (String line : lines) {
            // The "<>" suffix keeps a short ID from matching a longer one; for example, "100"
            // alone would otherwise match "1000".
            if (line.startsWith(enemyId + "<>")) {
                // Each spawned enemy gets its own generated ID, while enemyNum keeps the table ID
                // for lookups such as the description below.
                enemy.id = Basic.dateString("id");
                enemy.isEnemy = true;
                String[] tmp = line.split("<>", -1);
                enemy.enemyNum = enemyId;
                enemy.name = tmp[1];
                enemy.en_name = tmp[2];
                enemy.image = tmp[3];
                enemy.attackType = tmp[4];
                enemy.size = tmp[5];
                // Descriptions are looked up by "mon" plus the table ID, e.g. "mon11" for the
                // slime.
                enemy.description = Message.msg("mon" + enemyId);
                enemy.level = level;

                // tmp[8] is the fixed skill list; for IDs 1000 and up it is replaced below by a
                // random one.
                String skillStr = tmp[8];
                // The element letters f, i and t become fire, ice and thunder. An empty field, as
                // on IDs 64 to 71 and 1000 to 1002, leaves element unset.
                if (tmp[10].equals("f")) enemy.element = "fire";
                if (tmp[10].equals("i")) enemy.element = "ice";
                if (tmp[10].equals("t")) enemy.element = "thunder";

                // attackm gives mage and attacks gives scout. Anything else (empty, "fire" or "i"
                // in the table) falls to fighter. classType later tilts the split between exp and
                // gold.
                if (enemy.attackType.equals("attackm")) {
                    enemy.classType = "mage";
                } else if (enemy.attackType.equals("attacks")) {
                    enemy.classType = "scout";
                } else {
                    enemy.classType = "fighter";
                }
                // enemyId must be numeric here, or parseInt throws. IDs 1000 and up get a number
                // from Basic.getRandom(1, 5) appended to the image name, and a random skill set
                // drawn from skill IDs starting with 1, 2 or 3 for 1000, 1001 and 1002.
                if (Integer.parseInt(enemyId) >= 1000) {
                    enemy.image += Basic.getRandom(1, 5);
                    ArrayList<String> skillArray = new ArrayList<>();
                    Iterator<Map.Entry<String, Skill>> skillIterator = skillData.entrySet().iterator();
                    while (skillIterator.hasNext()) {
                        Map.Entry<String, Skill> e = skillIterator.next();
                        String key = e.getKey();
                        boolean flag = false;
                        if (enemyId.equals("1000") && key.startsWith("1")) {
                            flag = true;
                        } else if (enemyId.equals("1001") && key.startsWith("2")) {
                            flag = true;
                        } else if (enemyId.equals("1002") && key.startsWith("3")) {
                            flag = true;
                        }
                        if (flag) {
                            skillArray.add(key);
                        }
                    }
                    // Shuffling and then removing from the front leaves a random four, or all of
                    // them if fewer matched. For 1000 there are twelve candidates, 101 to 112.
                    Collections.shuffle(skillArray);
                    while (skillArray.size() > 4) {
                        skillArray.remove(0);
                    }
                    // The joined IDs go through the same parsing path as a fixed table list.
                    skillStr = Basic.join(skillArray, ",");
                }
                // Skill level is level/20 in integer division, capped at 10. Level 45 gives 2, and
                // level 250 gives 12, which is cut to 10.
                int skillLevel = level / 20;
                if (skillLevel > 10) skillLevel = 10;
                if (skillStr.length() > 0) {
                    String[] skillNums = skillStr.split(",");
                    for (int i = 0; i < skillNums.length; i++) {
                        String key = skillNums[i];
                        // Every listed ID must exist in the skill table; otherwise skill is null
                        // and reading skill.id throws. Setting the level changes only this call's
                        // Skill object.
                        Skill skill = skillData.get(key);
                        String skillId = skill.id;
                        skill.level = skillLevel;
                        enemy.skill.add(skillId);
                        enemy.skillData.put(skillId, skill);
                    }
                }


                // Above level 50, the extra list in tmp[9] is added at the same skill level. For
                // example, the goblin (13) has no fixed skills and gains 101 only in this case.
                if (level > 50) {
                    String skillStrHard = tmp[9];
                    if (skillStrHard.length() > 0) {
                        String[] skillNumsHard = skillStrHard.split(",");
                        for (int i = 0; i < skillNumsHard.length; i++) {
                            String key = skillNumsHard[i];
                            Skill skill = skillData.get(key);
                            String skillId = skill.id;
                            skill.level = skillLevel;
                            enemy.skill.add(skillId);
                            enemy.skillData.put(skillId, skill);
                        }
                    }
                }

                // tmp[7] holds comma-joined name:value pairs. Wyvern's "poison:50,fire:10" gives
                // poison=50 and fire=50's neighbour fire=10 in enemy.effect; an empty field adds
                // nothing.
                String optionStr = tmp[7];
                if (optionStr.length() > 0) {
                    String[] options = optionStr.split(",");
                    for (int i = 0; i < options.length; i++) {
                        String[] opt = options[i].split(":");
                        enemy.effect.put(opt[0], Integer.parseInt(opt[1]));
                    }
                }
                // Table stats are small base values. HP is doubled first, so the slime's 1 becomes
                // 2.
                String[] statusArray = tmp[6].split(",");
                int hp = Integer.parseInt(statusArray[0]) * 2;
                int atk = Integer.parseInt(statusArray[1]);
                int def = Integer.parseInt(statusArray[2]);
                int spd = Integer.parseInt(statusArray[3]);
                int luk = Integer.parseInt(statusArray[4]);

                // basePoint is taken before any level bonus or growth, and only drives exp and
                // gold below. For the slime it is 2+1+1+1+1 = 6.
                int basePoint = hp + atk + def + spd + luk;

                // The flat bonuses for levels above 50 and above 100 are added before growth, so
                // they are multiplied by the level as well.
                if (level > 100) {
                    hp += 2;
                    atk += 2;
                    def += 1;
                } else if (level > 50) {
                    hp += 1;
                    atk += 1;
                    def += 1;
                }


                // Each stat grows as s + s*level*0.7*r/100, truncated, with its own r drawn by
                // Basic.getRandom(90, 110). HP 2 at level 10 with r = 100 gives 2 + 2*10*0.7 = 16.
                hp = (int) (hp + hp * level * 0.7 * Basic.getRandom(90, 110) * 0.01);
                atk = (int) (atk + atk * level * 0.7 * Basic.getRandom(90, 110) * 0.01);
                def = (int) (def + def * level * 0.7 * Basic.getRandom(90, 110) * 0.01);
                spd = (int) (spd + spd * level * 0.7 * Basic.getRandom(90, 110) * 0.01);
                luk = (int) (luk + luk * level * 0.7 * Basic.getRandom(90, 110) * 0.01);

                // Attack and defense get a further multiplier by level band. Up to level 50,
                // attack alone is multiplied by 1.75. From 51 to 100, attack is multiplied by 2.25
                // and defense by 1.25. Above 100, attack gets 2.5 plus level/1000 and defense 1.5
                // plus level/1000; level 200 gives 2.7 and 1.7.
                if (level > 100) {
                    float adj = level / 1000.0f;
                    atk = (int) (atk * (2.5 + adj));
                    def = (int) (def * (1.5 + adj));
                } else if (level > 50) {
                    atk = (int) (atk * 2.25);
                    def = (int) (def * 1.25);
                } else {
                    atk = (int) (atk * 1.75);
                }

                // Caps limit spd and luk to level + 500, and atk and def to 1.5 times that. At
                // level 100, max is 600 and max2 is 900. HP has no cap.
                int max = level + 500;
                int max2 = (int) (max + (max * 0.5));

                if (atk > max2) atk = max2;
                if (def > max2) def = max2;
                if (spd > max) spd = max;
                if (luk > max) luk = max;

                enemy.hp = hp;
                enemy.atk = atk;
                enemy.def = def;
                enemy.spd = spd;
                enemy.luk = luk;
                // maxHp is set to the same value, so the new enemy's hp starts at its maximum.
                enemy.maxHp = hp;

                // exp is basePoint*level/2, then increased by level percent of itself. The slime
                // (basePoint 6) at level 10 gives 6*10*0.5 = 30, then 30 + 30*10*0.01 = 33. Gold
                // starts from the same figure.
                int exp = (int) (basePoint * level * 0.5);
                exp = (int) (exp + exp * level * 0.01);
                int gold = exp;


                // Mages give 20% more exp and 20% less gold, scouts the reverse, and fighters
                // neither. Compound assignment truncates back to int, so 33*1.2 = 39.6 becomes 39
                // and 33*0.8 = 26.4 becomes 26.
                if (enemy.classType.equals("mage")) {
                    exp *= 1.2;
                    gold *= 0.8;
                } else if (enemy.classType.equals("scout")) {
                    exp *= 0.8;
                    gold *= 1.2;
                }

                // Each reward gets its own random spread from 90% to 110%, truncated.
                exp = (int) (Basic.getRandom(90, 110) * exp * 0.01);
                gold = (int) (Basic.getRandom(90, 110) * gold * 0.01);

                enemy.exp = exp;
                enemy.gold = gold;
                // Only the first matching line is used.
                break;
            }
        }
        return enemy;
    }

    /**
     * アフィックス一覧
     * @return アフィックス一覧
     */
    public static HashMap<String, Affix> getAffixList() {
        // Each line is id<>name<>rank<>type<>effects<>position<>English name. Rank is spent from
        // getRandomItem's budget and summed into item.affixRank. Type drives that method's
        // filters, and position is compared with Affix.POS_PREFFIX when the English name is built.
        // The effect keys base and all are applied specially there rather than as stats.
        final String[] list = {
                // ホーリー
                "110<>祝福された<>3<>ho<>all:10,base:10<>1<>Holy<>",
                "111<>輝ける<>5<>ho<>all:20,base:20<>1<>Shining<>",
                "112<>聖なる<>7<>ho<>all:30,base:30<>1<>Sacred<>",

                // 貴族
                "121<>騎士の<>2<>cn<>all:15<>1<>Knight's<>",
                "122<>貴族の<>4<>cn<>all:25<>1<>Noble's<>",
                "123<>君主の<>6<>cn<>all:35<>1<>Lord's<>",
                "124<>王者の<>8<>cn<>all:45<>1<>King's<>",
                "125<>覇王の<>10<>cn<>all:55<>1<>Conqueror's<>",

                // 戦闘
                "140<>剛力の<>1<>st<>atk:10<>1<>Brutal<>",
                "141<>蛮勇の<>3<>st<>atk:30<>1<>Savage<>",
                "142<>堅固な<>1<>st<>def:10<>1<>Strong<>",
                "143<>守護の<>3<>st<>def:30<>2<>Protection",
                "144<>疾き<>1<>st<>spd:10<>2<>Quickness",
                "145<>神速の<>3<>st<>spd:30<>2<>Acceleration",
                "146<>幸運の<>1<>st<>luk:10<>2<>Fortune<>",
                "147<>強運の<>3<>st<>luk:30<>2<>Luck<>",
                "148<>丈夫な<>1<>st<>hp:40<>2<>Health<>",
                "149<>頑丈な<>3<>st<>hp:100<>2<>Toughness<>",

                // 一般
                "481<>鋼鉄の<>1<>mt<>base:10<>1<>Iron<>",
                "482<>銀の<>2<>mt<>base:20<>1<>Silver<>",
                "483<>金の<>4<>mt<>base:35<>1<>Golden<>",
                "484<>白金の<>6<>mt<>base:50<>1<>Platinum<>",

                // 属性
                "201<>炎の<>2<>el<>fire:20<>1<>Fiery<>",
                "202<>火焔の<>4<>el<>fire:30<>1<>Flaming<>",
                "203<>業炎の<>7<>el<>fire:40<>1<>Burning<>",
                "204<>氷の<>2<>el<>ice:10<>1<>Snowy<>",
                "205<>凍結の<>4<>el<>ice:20<>1<>Shivering<>",
                "206<>極冷の<>7<>el<>ice:30<>1<>Boreal<>",
                "207<>雷の<>2<>el<>thunder:10<>1<>Glowing<>",
                "208<>雷光の<>4<>el<>thunder:20<>1<>Buzzing<>",
                "209<>豪雷の<>7<>el<>thunder:30<>1<>Arcing<>",

                // 特殊効果
                "220<>毒の<>1<>sa<>poison:20<>2<>Poison<>",
                "221<>猛毒の<>3<>sa<>poison:40<>2<>Venom<>",
                "230<>気絶の<>1<>sa<>stun:20<>2<>Faintness<>",
                "231<>昏倒の<>3<>sa<>stun:40<>2<>Stun<>",
                "240<>痺れの<>1<>sa<>para:20<>2<>Numbness<>",
                "241<>麻痺の<>3<>sa<>para:40<>2<>Paralysis<>",
                "250<>石化の<>3<>sa<>stone:20<>2<>Petrifaction<>",

                // 特殊耐性
                "321<>耐毒の<>2<>sd<>poison:60<>2<>Anti Venom<>",
                "322<>耐絶の<>3<>sd<>stun:60<>2<>Anti Stun<>",
                "323<>耐痺の<>3<>sd<>para:60<>2<>Anti Paralysis<>",
                "324<>耐石の<>3<>sd<>stone:60<>2<>Anti Petrifaction<>",
                "325<>忍耐の<>5<>sd<>resist:40<>2<>Constitution<>",
                "326<>無敵の<>7<>sd<>resist:70<>2<>Invincibility<>",
        };
        final HashMap<String, Affix> affixList = new HashMap<>();
        for (String s : list) {
            // With limit -1, a line ending in "<>" gives eight fields and one without gives seven.
            // Only indexes 0 to 6 are read, so both forms load alike.
            String[] tmp = s.split("<>", -1);
            Affix affix = new Affix();
            affix.id = tmp[0];
            affix.name = tmp[1];
            affix.en_name = tmp[6];
            affix.rank = Integer.parseInt(tmp[2]);
            affix.type = tmp[3];
            affix.pos = Integer.parseInt(tmp[5]);
            // 効果
            String[] effects = tmp[4].split(",", -1);
            for (int i = 0; i < effects.length; i++) {
                String[] effectTmp = effects[i].split(":");
                affix.effect.put(effectTmp[0], Integer.parseInt(effectTmp[1]));
            }
            // Keyed by the affix ID string, which getRandomItem later sorts for naming order.
            affixList.put(affix.id, affix);
        }
        return affixList;
    }

    /**
     * IDから接辞データ取得
     * @param affixId 接辞ID
     * @return 接辞データ
     */
    public static Affix loadAffixData(String affixId) {
        // Rebuilds the whole affix map for one lookup. An unknown ID returns null.
        final HashMap<String, Affix> affixList = getAffixList();
        return affixList.get(affixId);
    }

    /**
     * IDステージデータ取得
     * @param stageId ステージID
     * @return ステージデータ
     */
    public static Stage loadStageData(String stageId) {
        // Rebuilds the whole stage map, so stage 10's third boss reflects the hard-mode flag at
        // the moment of this call. An unknown ID returns null.
        final HashMap<String, Stage> stageList = getStageList();
        return stageList.get(stageId);
    }

    /**
     * ステージ一覧
     * @return ステージ一覧
     */
    public static HashMap<String, Stage> getStageList() {
        // Each line is id<>name<>level<>image<>color name<>enemy
        // IDs<>boss1<>boss2<>boss3<>message<>English name<>English message<>. The enemy and boss
        // fields hold enemy table IDs. Only stage 10 has a third boss in the table.
        String[] lines = {
                "1<>常緑の平原<>5<>field<>Olive<>11,12,13,14<>15<>16<><>君たちの前に、見渡す限りの緑の平野が広がっている。\n一見平和そうな光景だが、街道を少し外れるとスライムやゴブリンが出没し、商隊や旅人が襲われることがある。<>Field of Ever Green<>In front of you, plain green as far as the eye can see is spreading. It is a sight seemingly peaceful, but goblins and slimes infested outside a little highway, and travelers is attacked by them.<>",
                "2<>誘いの森<>10<>wood<>Forestgreen<>13,14,19,18,17<>20<>21<><>誘いの森のハーピィ達は、森に迷い込んだ男達を誘惑することで知られている。\nその目的は自分たちの子孫を残すため、そして幼いヒナたちに与える食料にするためだ。<>Forest of Temptation<>Harpy in the forest of temptation have been known to seduce a man who wandered into the forest. Their purpose is to leave offspring and  to give food to the young chicks.<>",
                "3<>石像の洞窟<>15<>cave<>Indianred<>22,23,24,25<>26<>27<><>君たちが旅を続けていると、精巧に作られた人間や動物たちの石像が立ち並んでいる光景に出くわした。\nどうやら近くにある洞窟に、石像の作り手がいるようだ。<>Cave of Statue<>You came across a scene that you and continue to journey, stone statue of animals and human beings made \u200b\u200bin the elaborate grove. In a cave in the vicinity, it seems there are creators of stone statue apparently.<>",
                "4<>飛竜の棲む山<>20<>mountain<>Saddlebrown<>28,29,31,30<>32<>33<><>最近山からワイバーンが里に降りてきて、村人や家畜を襲撃する事件が増えている。\n飛竜は竜族の中では小型で獣程度の知能しか持たないが、獰猛で鋭い鉤爪と素早さ、そして炎のブレスを持つ強敵だ。<>Mountain of Wyverns<>Wyverns came down from the mountain to the village and incidents that attacked the villagers and livestock is increasing. Wyverns only have little intelligence, but have fiery breath, and quickness and sharp claws fierce.<>",
                "5<>還らずの湖<>25<>lake<>Royalblue<>34,35,36,37<>38<>39<><>青く澄んだ水を湛えるその湖には巨大な主がおり、近隣の村では生贄として少女を捧げることもあるという。\n恐れ知らずの君たちは、主の正体を確かめるために湖に向かうことにした。<>Lake of No Return<>Cage is a huge mainly to the lake to honor the clear-blue water, that there also be a girl devote as sacrifice in the neighboring village. Princes of fearless was that toward the lake in order to confirm the identity of the Lord.<>",
                "6<>風化した遺跡<>30<>ash<>Goldenrod<>40,41,42,43<>44<>45<><>砂漠を越えて旅をしてきた君たちの前に広がる巨大な遺跡は、太古の時代に王族の墓として造られたものだ。\n墓の守護者たちは、死してなお自らの主人のために働き続けている。<>Weathered Ruin<>Huge ruins spread in front of you who have traveled across the desert, something that was built as a tomb of the royal family in ancient times. The guardians of the tomb is continue to work for the master of their own.<>",
                "7<>凍てつく大地<>35<>snow<>Skyblue<>46,47,48,49<>50<>51<><>北の国ではすべてを凍結させる力を持った女王が支配し、人々の心は凍りついてしまった。\n君たちは女王の住む氷の塔を目指し雪原を進んだ。<>Freezing Earth<>Queen that has the power to freeze all dominates, hearts of people had frozen in the country of the north. You went the snowfield aim tower of ice inhabited by the Queen.<>",
                "8<>赤竜の火山<>40<>volcano<>Crimson<>52,53,54,55<>56<>57<><>火口に巣を構える赤竜には、かつて多くの勇者が戦いを挑み散っていった。\n君たちは煙を立ち上らせる赤い山を見上げながら、これから始まる戦いに思いを馳せていた。<>Volcano of Red Dragon<>The Red Dragon readies a nest in the crater, many braves challenged and defeated. While looking up at the mountain, you had been thinking of the battle that begins from now.<>",
                "9<>呪われた王城<>45<>castle<>Dimgray<>58,59,60,61<>62<>63<><>古き時代に大陸を統一した伝説の覇王。しかし王は心を病み、自らの手で城の住人をすべて殺害したという。\n血塗られた歴史を持つその城が、君たちの前にそびえ立っている。<>Cursed Castle<>Overlord of legend who united continent in old age. But the King killed all the inhabitants of the castle. The castle with a history of bloody, are towering in front of you.<>",
                "10<>世界の果て<>50<>another_world<>Darkmagenta<>64,65,66,67<>68<>69<>70<>無邪気な笑顔の天使たちが、その愛らしくふくよかな手に武器を持ち君たちに襲いかかってくる。\n強大な力を持つ君たちを、神々は世界に対する脅威とみなしたようだ。<>Edge of the World<>Angels innocent smile, come you have attacked the weapon to its lovely plump hand. It seems to have regarded as a threat to world gods, you with a mighty force.<>",
                "21<>無限の迷宮<>110<>dungeon<>Darkslategray<>22,23,24,25<>26<>27<><>何時の時代に誰が何のために造ったのか分からない迷宮。\nその中は様々な場所に通じており、人の手では作り出すことができない宝物が手に入るという。<>Labyrinth of Infinite<>Labyrinth you do not know who that made for what the era of time. It is through the various locations therein, treasures not can be created by hand that human hand entering.<>",
        };

        final HashMap<String, Stage> stageList = new HashMap<>();

        for (int i = 0; i < lines.length; i++) {
            // Limit -1 keeps an empty boss3 as "" so that the later fields keep their positions.
            String[] tmp = lines[i].split("<>", -1);
            Stage stage = new Stage();
            stage.id = tmp[0];
            // The numeric form is parsed from the same ID, so every stage ID must be an integer.
            stage.stageNum = Integer.parseInt(tmp[0]);
            stage.name = tmp[1];
            stage.en_name = tmp[10];
            stage.level = Integer.parseInt(tmp[2]);
            stage.image = tmp[3];
            stage.colorName = tmp[4];
            // The color name is kept alongside the color value resolved by Colors.getColorByName.
            stage.color = Colors.getColorByName(tmp[4]);
            // Wrapped in a new ArrayList so callers may change a stage's enemy list.
            stage.enemyList = new ArrayList<>(Arrays.asList(tmp[5].split(",")));
            stage.boss1 = tmp[6];
            stage.boss2 = tmp[7];
            stage.boss3 = tmp[8];
            stage.message = tmp[9];
            stage.en_message = tmp[11];
            // Music names are the ID zero-padded to two digits. Stage 1 gives "01", "01_mboss" and
            // "01_boss", while stage 21 gives "21", "21_mboss" and "21_boss". bgm_boss3 is set
            // only for stage 10.
            stage.bgm = String.format("%02d", Integer.parseInt(stage.id));
            stage.bgm_boss1 = String.format("%02d_mboss", Integer.parseInt(stage.id));
            stage.bgm_boss2 = String.format("%02d_boss", Integer.parseInt(stage.id));
            // Stage 10 always gets a third-boss track. In hard mode its third boss becomes enemy
            // 71 with the "opening" track; otherwise it keeps 70 with "10_boss2". A Stage fetched
            // before the mode changes keeps the old choice.
            if (stage.id.equals("10")) {
                if (GameData.getInstance().isHardMode) {
                    stage.boss3 = "71";
                    stage.bgm_boss3 = "opening";
                } else {
                    stage.bgm_boss3 = "10_boss2";
                }
            }
            stageList.put(stage.id, stage);
        }
        return stageList;
    }

    /**
     * アイテムリスト
     * @return アイテムリスト
     */
    public static ArrayList<Item> getItemList() {
        // Each line is id<>name<>English name<>type<>rank<>hand<>effects<>class
        // letters<>image<>price<>. Rank limits which items getRandomItem may pick. The class
        // letters are kept as a comma-joined string, and hand is empty for every type but wp.
        String[] lines = {
                "10<>ダガー<>Dagger<>wp<>1<>1<>atk:10<>f<>wp_sword_01<>500<>",
                "20<>ショートソード<>Short Sword<>wp<>1<>1<>atk:20<>f<>wp_sword_02<>1500<>",
                "30<>ロングソード<>Long Sword<>wp<>2<>1<>atk:30<>f<>wp_sword_03<>3000<>",
                "40<>ツヴァイハンダー<>Tweihander<>wp<>3<>2<>atk:60<>f<>wp_sword_04<>5000<>",
                "60<>ランス<>Lance<>wp<>2<>1<>atk:35<>f<>wp_spear_01<>2000<>",
                "80<>バトルアックス<>Battle Axe<>wp<>2<>1<>atk:32<>f<>wp_axe_01<>2800<>",
                "101<>モーニングスター<>Morningstar<>wp<>3<>1<>atk:36<>f<>wp_other_01<>4500<>",
                "140<>バルディッシュ<>Bardiche<>wp<>4<>2<>atk:70<>f<>wp_spear_02<>9000<>",
                "170<>太刀<>Katana<>wp<>5<>1<>atk:55<>f<>wp_sword_05<>12000<>",
                "200<>木の棒<>Stick<>wp<>1<>1<>atk:10<>m<>wp_staff_01<>500<>",
                "210<>バトン<>Baton<>wp<>1<>1<>atk:20<>m<>wp_staff_02<>1000<>",
                "220<>ワンド<>Wand<>wp<>2<>1<>atk:30<>m<>wp_staff_03<>2000<>",
                "230<>ロッド<>Rod<>wp<>3<>1<>atk:40<>m<>wp_staff_04<>3000<>",
                "240<>セプター<>Sceptor<>wp<>4<>1<>atk:50<>m<>wp_staff_05<>5500<>",
                "250<>オーブ<>Orb<>wp<>5<>1<>atk:60<>m<>wp_staff_06<>10000<>",
                "300<>スリング<>Slingshot<>wp<>1<>2<>atk:10<>s<>wp_other_02<>500<>",
                "310<>ショートボウ<>Short Bow<>wp<>1<>2<>atk:20<>s<>wp_bow_01<>800<>",
                "320<>ロングボウ<>Long Bow<>wp<>2<>2<>atk:30<>s<>wp_bow_02<>1500<>",
                "340<>クロスボウ<>Cross Bow<>wp<>3<>1<>atk:25<>s<>wp_bow_03<>2500<>",
                "330<>コンポジットボウ<>Composite Bow<>wp<>4<>2<>atk:50<>s<>wp_bow_04<>3500<>",
                "350<>エルヴンボウ<>Elven Bow<>wp<>5<>2<>atk:60<>s<>wp_bow_05<>5500<>",
                "360<>ハンドガン<>Hand Gun<>wp<>5<>1<>atk:40<>s<>wp_gun_01<>6000<>",
                "370<>ライフル<>Rifle<>wp<>5<>2<>atk:70<>s<>wp_gun_02<>11000<>",
                "610<>バックラー<>Buckler<>sh<>1<><>def:10<>f,m,s<>shield_01<>500<>",
                "620<>ラウンドシールド<>Round Shield<>sh<>2<><>def:15<>f,s<>shield_02<>1500<>",
                "630<>ラージシールド<>Large Shield<>sh<>3<><>def:25<>f<>shield_03<>2500<>",
                "640<>カイトシールド<>Kite Shield<>sh<>4<><>def:35<>f<>shield_04<>3500<>",
                "650<>タワーシールド<>Tower Shield<>sh<>5<><>def:45<>f<>shield_05<>5000<>",
                "1010<>冒険者の服<>Crothes<>ar<>1<><>def:10<>f,m,s<>armor_01<>500<>",
                "1020<>ローブ<>Robe<>ar<>2<><>def:15<>m<>armor_02<>2000<>",
                "1030<>法衣<>Vestment<>ar<>3<><>def:25<>m<>armor_03<>5000<>",
                "1040<>レザーアーマー<>Leather Armor<>ar<>2<><>def:20<>f,s<>armor_04<>1000<>",
                "1050<>ハードレザー<>Hard Leather Armor<>ar<>3<><>def:30<>f,s<>armor_05<>3000<>",
                "1060<>バンデッドメイル<>Banded Mail<>ar<>4<><>def:50<>f,s<>armor_06<>5500<>",
                "1070<>チェーンメイル<>Chain Mail<>ar<>3<><>def:40<>f<>armor_07<>2500<>",
                "1080<>ブリガンダイン<>Brigandine<>ar<>4<><>def:50<>f<>armor_08<>5000<>",
                "1090<>プレートメイル<>Plate Mail<>ar<>5<><>def:60<>f<>armor_09<>7000<>",
                "1210<>指輪<>Ring<>ac<>1<><>atk:10<>f,m,s<>acce_01<>2000<>",
                "1220<>ブレスレット<>Bracelet<>ac<>1<><>def:10<>f<>acce_02<>2000<>",
                "1230<>アミュレット<>Amulet<>ac<>2<><>def:10<>m<>acce_03<>3000<>",
                "1240<>サークレット<>Circlet<>ac<>3<><>atk:10<>m<>acce_04<>3000<>",
                "1250<>グローブ<>Glove<>ac<>3<><>def:5,atk:5<>s<>acce_05<>2000<>",
                "1250<>ガントレット<>Gauntlet<>ac<>3<><>def:5,atk:5<>f<>acce_06<>2000<>",
                "1260<>ブーツ<>Boots<>ac<>2<><>spd:10<>s<>acce_07<>2000<>",
        };
        // Items are returned as a list in table order rather than keyed by ID.
        final ArrayList<Item> itemList = new ArrayList<>();

        for (int i = 0; i < lines.length; i++) {
            String[] tmp = lines[i].split("<>", -1);
            Item item = new Item();
            item.id = tmp[0];
            item.name = tmp[1];
            item.en_name = tmp[2];
            item.type = tmp[3];
            item.rank = Integer.parseInt(tmp[4]);
            // An empty hand field becomes 0 instead of reaching parseInt.
            item.hand = tmp[5].length() > 0 ? Integer.parseInt(tmp[5]) : 0;
            item.classType = tmp[7];
            item.image = tmp[8];
            item.price = Integer.parseInt(tmp[9]);
            // 効果
            String[] effectTmp = tmp[6].split(",", -1);
            for (int n = 0; n < effectTmp.length; n++) {
                String[] effectVals = effectTmp[n].split(":", -1);
                item.effect.put(effectVals[0], Integer.parseInt(effectVals[1]));
            }
            itemList.add(item);
        }
        return itemList;
    }

    /**
     * ランダムに武器防具を取得
     * @param baseRank アイテムランク
     * @param isRare レアか
     * @return アイテムデータ
     */
    public static Item getRandomItem(int baseRank, boolean isRare) {
        // rank starts as the whole budget, baseRank. Only items whose rank is at most the budget
        // are candidates, and shuffling picks one. baseRank must be at least 1, or the candidate
        // list is empty and get(0) throws.
        int rank = baseRank;
        boolean rareFlag = false;
        final ArrayList<Item> itemListPre = getItemList();
        final ArrayList<Item> itemList = new ArrayList<>();
        for (Item item : itemListPre) {
            if (item.rank <= rank) {
                itemList.add(item);
            }
        }
        Collections.shuffle(itemList);
        // The chosen Item is a fresh object from getItemList, so renaming it and changing its
        // effects below alters no table entry.
        Item item = itemList.get(0);

        // What is left of the budget after the base item's rank pays for affixes; baseRank 10 with
        // a rank-3 item leaves 7. A rare item is given at least 1 even when the base item used the
        // whole budget, so it always tries for an affix.
        rank = rank - item.rank;
        if (isRare && rank < 1) rank = 1;
        final HashMap<String, Affix> affixData = Data.getAffixList();
        final ArrayList<String> itemAffix = new ArrayList<>();
        final ArrayList<String> affixType = new ArrayList<>();

        int affixCount = 0;
        // The affix count is capped at baseRank/5 and at most 6. The cap is checked after the
        // count is raised, so with baseRank under 10 (a cap of 0 or 1) at most one affix is added.
        int affixMax = baseRank / 5;
        if (affixMax > 6) affixMax = 6;
        int itemAffixRank = 0;

        // Each round either tries to add an affix (a coin flip, forced on the first round of a
        // rare item) or spends 2 of the budget. The loop ends when the budget reaches zero or
        // below, or when the cap is reached.
        while (rank > 0) {
            int rand = Basic.getRandom(0, 1);
            if (rand == 0 || (isRare && rareFlag == false)) {
                if (isRare) rareFlag = true;
                final ArrayList<Affix> affixArray = new ArrayList<>();
                Iterator<Map.Entry<String, Affix>> afixIterator = affixData.entrySet().iterator();
                while (afixIterator.hasNext()) {
                    Map.Entry<String, Affix> e = afixIterator.next();
                    Affix affix = e.getValue();
                    boolean isNext = false;
                    // An affix is skipped if its rank is above the remaining budget or above half
                    // of baseRank, if it was already chosen, or if an st affix already sits on the
                    // item. It is also skipped when its type does not suit the item: weapons
                    // exclude sd, and non-weapons exclude sa and el. With baseRank 10, only ranks
                    // up to 5 pass the first test.
                    if (affix.rank > rank || affix.rank > baseRank / 2) {
                        isNext = true;
                    }
                    if (itemAffix.contains(affix.id)) {
                        isNext = true;
                    }
                    if (affix.type.startsWith("st") && affixType.contains(affix.type)) {
                        isNext = true;
                    }
                    if (item.type.equals("wp") && affix.type.equals("sd")) {
                        isNext = true;
                    }
                    if (!item.type.equals("wp") && affix.type.equals("sa")) {
                        isNext = true;
                    }
                    if (!item.type.equals("wp") && affix.type.equals("el")) {
                        isNext = true;
                    }
                    if (!isNext) {
                        affixArray.add(affix);
                    }
                }
                // A pick lowers the budget by its rank and adds that rank to itemAffixRank. When
                // nothing fits, the budget drops by 2 so the loop still ends.
                if (affixArray.size() > 0) {
                    Collections.shuffle(affixArray);
                    Affix affix = affixArray.get(0);
                    itemAffix.add(affix.id);
                    affixType.add(affix.type);
                    itemAffixRank += affix.rank;
                    rank -= affix.rank;
                    if (++affixCount >= affixMax) break;
                } else {
                    rank -= 2;
                }
            } else {
                rank -= 2;
            }
        }

        // The summed affix ranks are what getItemColor and getItemPrice read; an item with no
        // affixes keeps 0.
        item.affixRank = itemAffixRank;
        final HashMap<String, Integer> affixEffect = new HashMap<>();
        if (itemAffix.size() > 0) {
            // IDs are sorted as strings, so names come out in a fixed order whatever order they
            // were picked in; "110" comes before "201".
            Collections.sort(itemAffix);
            String affixName = "";
            String prefixName = "";
            String suffixName = "";
            for (String affixId : itemAffix) {
                Affix affix = affixData.get(affixId);
                // Every affix name is prepended to the item name, in sorted order.
                affixName += affix.name;
                // Prefix English names are each followed by a space. Other affixes join after the
                // item name, so suffixes X and then Y give " of X and Y".
                if (affix.pos == Affix.POS_PREFFIX) {
                    prefixName += affix.en_name + " ";
                } else {
                    // 後ろ
                    if (suffixName.length() > 0) {
                        suffixName += " and " + affix.en_name;
                    } else {
                        suffixName = " of " + affix.en_name;
                    }
                }
                Iterator<Map.Entry<String, Integer>> effectIterator = affix.effect.entrySet().iterator();
                while (effectIterator.hasNext()) {
                    Map.Entry<String, Integer> e = effectIterator.next();
                    String key = e.getKey();
                    // Each affix value is scaled by a random 85% to 115% and truncated. Values for
                    // the same key from several affixes are summed; all:20 at 110% gives 22.
                    int val = (int) (e.getValue() * Basic.getRandom(85, 115) * 0.01);
                    int affixVal = val;
                    if (affixEffect.containsKey(key)) {
                        affixVal = affixEffect.get(key) + val;
                    }
                    affixEffect.put(key, affixVal);
                }
            }

            item.name = affixName + item.name;
            item.en_name = prefixName + item.en_name + suffixName;
            // base is added to every effect the item already has, before the other affix effects
            // are merged in, so it raises only the item's own stats. atk:30 with base 10 gives atk
            // 40.
            if (affixEffect.get("base") != null) {
                Iterator<Map.Entry<String, Integer>> itemEffectIterator = item.effect.entrySet().iterator();
                while (itemEffectIterator.hasNext()) {
                    Map.Entry<String, Integer> e = itemEffectIterator.next();
                    String key = e.getKey();
                    int val = e.getValue() + affixEffect.get("base");
                    item.effect.put(key, val);
                }
            }
            Iterator<Map.Entry<String, Integer>> affixEffectIterator = affixEffect.entrySet().iterator();
            while (affixEffectIterator.hasNext()) {
                Map.Entry<String, Integer> e = affixEffectIterator.next();
                String key = e.getKey();
                int val = e.getValue();
                // The remaining affix keys are added to the matching effect or created as new
                // effects. base and all are skipped because they act as modifiers.
                if (!key.equals("base") && !key.equals("all")) {
                    if (item.effect.get(key) != null) {
                        val += item.effect.get(key);
                        item.effect.put(key, val);
                    } else {
                        item.effect.put(key, val);
                    }
                }
            }
            // all is applied last, as a percentage of every effect, including those just merged.
            // atk 40 with all 20 gives 40 + (int)(20*40*0.01) = 48.
            if (affixEffect.get("all") != null) {
                affixEffectIterator = item.effect.entrySet().iterator();
                while (affixEffectIterator.hasNext()) {
                    Map.Entry<String, Integer> e = affixEffectIterator.next();
                    String key = e.getKey();
                    int val = e.getValue();
                    val = val + (int) (affixEffect.get("all") * val * 0.01);
                    item.effect.put(key, val);
                }
            }
        }

        // The generated item gets its own generated ID in place of the catalogue ID, and starts at
        // level 0.
        item.id = Basic.dateString("id");
        item.level = 0;

        return item;
    }

    /**
     * 研ぎ代を算出
     * @param item 研ぐアイテム
     * @return 研ぎ代
     */
    public static int getForgePrice(Item item) {
        // The base is the full current price, which already includes affixes and level. A 1600
        // item with no affixes at level 2 prices at 2400; a quarter of that is 600, and 25% of it
        // per level adds 300, giving 900.
        int price = Data.getItemPrice(item);
        int forgePrice = (int) (price * 0.25);
        forgePrice = (int) (forgePrice + (forgePrice * 0.25 * item.level));
        // From level 10 on, -20 is returned instead of a price.
        if (item.level >= 10) forgePrice = -20;
        return forgePrice;
    }

    /**
     * アイテム価格を取得
     * @param item アイテム
     * @return アイテム価格
     */
    public static int getItemPrice(Item item) {
        // A null item prices at 0.
        int price = 0;
        if (item != null) {
            price = item.price;
            if (item.affixRank > 0) {
                // Each affix rank adds the base price plus 1000, so a 500 item with affixRank 3
                // becomes 500 + 3*1500 = 5000.
                price += (item.affixRank * (price + 1000));
            }
            // Each level then adds a quarter of that figure, truncated; at level 2, 5000 becomes
            // 5000 + 2500 = 7500.
            price += (int) ((0.25 * price) * item.level);
        }
        return price;
    }

    /**
     * ランダムな名前を取得
     * @param isMale 男性かどうか
     * @return 名前
     */
    public static String getRandomName(boolean isMale) {
        String[] nameArray;
        // Each entry is English<>Japanese, and entries are joined by commas. The English half
        // comes first, as index 0 after the split.
        String maleNames = "Aaron<>アーロン,Abel<>エイベル,Abraham<>エイブラハム,Abram<>エイブラム,Adam<>アダム,Adelbert<>アデルバート,Adolf<>アドルフ,Adolph<>アドルフ,Adolphus<>アドルファス,Adrian<>エイドリアン,Alan<>アラン,Alastair<>アラステア,Albert<>アルバート,Alex<>アレックス,Alexander<>アレクサンダー,Alexis<>アレクシス,Alf<>アルフ,Alfie<>アルフィー,Alfonse<>アルフォンス,Alfred<>アルフレッド,Algernon<>アルジャーノン,Allan<>アラン,Allen<>アレン,Alphonse<>アルフォンス,Alvin<>アルヴィン,Ambrose<>アンブローズ,Andrew<>アンドリュー,Andy<>アンディ,Anthony<>アンソニー,Anton<>アントン,Archibald<>アーチボルド,Ariel<>エリアル,Arman<>アーマン,Armand<>アーマンド,Armin<>アーミン,Arnold<>アーノルド,Arthur<>アーサー,Ashley<>アシュリー,Ashton<>アシュトン,Aubrey<>オーブリー,August<>オーガスト,Augustus<>オーガスタス,Aylmer<>エイルマー,Bacchus<>バッカス,Baldwin<>ボールドウィン,Barnaby<>バーナビー,Barnard<>バーナード,Barry<>バリー,Bartholomew<>バーソロミュー,Bartlemy<>バートルミー,Basil<>ベイジル,Ben<>ベン,Benedict<>ベネティクト,Benjamin<>ベンジャミン,Bennet<>ベネット,Bernard<>バーナード,Bernhard<>バーンハード,Bert<>バート,Bertrand<>バートランド,Bill<>ビル,Billy<>ビリー,Bob<>ボブ,Bobby<>ボビー,Brad<>ブラッド,Bradley<>ブラッドリー,Brandon<>ブランドン,Brendan<>ブレンダン,Brent<>ブレント,Brett<>ブレット,Brian<>ブライアン,Brown<>ブラウン,Bruce<>ブルース,Bruno<>ブルーノー,Bryan<>ブライアン,Byron<>バイロン,Caesar<>シーザー,Calvin<>キャルヴィン,Cameron<>キャメロン,Carey<>ケアリー,Carl<>カール,Carol<>キャロル,Casey<>ケイシー,Cecil<>セシル,Cedric<>セドリック,Chad<>チャド,Charles<>チャールズ,Charlie<>チャーリー,Chester<>チェスター,Chris<>クリス,Christian<>クリスティアン,Christopher<>クリストファー,Clarence<>クラレンス,Clark<>クラーク,Clifford<>クリフォード,Clive<>クライヴ,Clyde<>クライド,Cody<>コーディ,Colin<>コリン,Conan<>コナン,Conrad<>コンラッド,Constance<>コンスタンス,Constant<>コンスタント,Cornelius<>コーネリアス,Cory<>コリー,Craig<>クレイグ,Curtis<>カーティス,Cyril<>シリル,Cyrus<>サイラス,Dale<>デール,Damian<>デイミアン,Damon<>デイモン,Dan<>ダン,Daniel<>ダニエル,Danny<>ダニー,Darius<>ダリウス,Darrell<>ダレル,Darren<>ダーレン,Darryl<>ダリル,Daryl<>ダリル,Dave<>デイヴ,David<>デーヴィッド,Dean<>ディーン,Dennis<>デニス,Derek<>デレク,Derick<>デリク,Derrick<>デリック,Deryck<>デリック,Desmond<>デズモンド,Dexter<>デクスター,Dick<>ディック,Dominic<>ドミニク,Don<>ドン,Donald<>ドナルド,Douglas<>ダグラス,Dudley<>ダドリー,Duke<>デューク,Duncan<>ダンカン,Dustin<>ダスティン,Dwayne<>ドウェイン,Eamon<>イーモン,Earl<>アール,Eddie<>エディー,Eden<>イーデン,Edgar<>エドガー,Edmond<>エドモンド,Edmund<>エドマンド,Edward<>エドワード,Edwin<>エドウィン,Egbert<>エグバート,Elbert<>エルバート,Eldred<>エルドレッド,Elias<>イライアス,Elliot<>エリオット,Ellis<>エリス,Elmer<>エルマー,Elvis<>エルヴィス,Emery<>エメリー,Enoch<>イーノック,Enos<>イーノス,Eric<>エリック,Ernest<>アーネスト,Ethan<>イーサン,Ethelbert<>エセルバート,Eugene<>ユージン,Evan<>エヴァン,Ewen<>ユーイン,Fabian<>フェビアン,Felix<>フェリックス,Ferdinand<>ファーディナンド,Francis<>フランシス,Frank<>フランク,Franklin<>フランクリン,Fred<>フレッド,Freddie<>フレディ,Frederic<>フレデリック,Frederick<>フレデリック,Gabriel<>ゲイブリエル,Gary<>ゲイリー,Gaston<>ガストン,Gene<>ジーン,Geoff<>ジェフ,Geoffrey<>ジェフリー,George<>ジョージ,Gerald<>ジェラルド,Gerard<>ジェラード,Gideon<>ギデオン,Gil<>ギル,Gilbert<>ギルバート,Giles<>ジャイルズ,Glen<>グレン,Glenn<>グレン,Godfrey<>ゴドフリー,Godwin<>ゴドウィン,Gordon<>ゴードン,Graham<>グレアム,Grantley<>グラントリー,Greg<>グレッグ,Gregory<>グレゴリー,Gus<>ガス,Guy<>ガイ,Hadley<>ハドリー,Hamilton<>ハミルトン,Harold<>ハロルド,Harry<>ハリー,Harvey<>ハーヴィー,Hayden<>ヘイデン,Hector<>ヘクター,Henry<>ヘンリー,Herbert<>ハーバート,Hercules<>ハーキュリーズ,Herman<>ハーマン,Hilary<>ヒラリー,Horace<>ホレス,Horatio<>ホレイシオ,Howard<>ハワード,Hubert<>ヒューバート,Hugh<>ヒュー,Hugo<>ヒューゴー,Humphrey<>ハンフリー,Ian<>イアン,Innocent<>イノセント,Irvine<>アーヴィン,Irving<>アーヴィング,Isaac<>アイザック,Ishmael<>イシュメル,Ivan<>イヴァン,Jack<>ジャック,Jackie<>ジャッキー,Jackson<>ジャクソン,Jacob<>ジェイコブ,Jairus<>ジェイラス,Jake<>ジェイク,James<>ジェームズ,Jamie<>ジェイミー,Jared<>ジャレッド,Jason<>ジェイソン,Jasper<>ジャスパー,Jeff<>ジェフ,Jeffery<>ジェフリー,Jeffrey<>ジェフリー,Jeremiah<>ジェレマイア,Jeremy<>ジェレミー,Jerome<>ジェローム,Jerry<>ジェリー,Jesse<>ジェシー,Jim<>ジム,Jimmie<>ジミー,Jimmy<>ジミー,Jocelyn<>ジョスリン,Joel<>ジョーエル,John<>ジョン,Johnny<>ジョニー,Jon<>ジョン,Jonas<>ジョナス,Jonathan<>ジョナサン,Jordan<>ジョーダン,Joseph<>ジョーセフ,Josh<>ジョッシュ,Joshua<>ジョシュア,Josiah<>ジョザイア,Jude<>ジュード,Julian<>ジュリアン,Justin<>ジャスティン,Keith<>キース,Kenneth<>ケネス,Kent<>ケント,Kevin<>ケヴィン,Kim<>キム,Kyle<>カイル,Landon<>ランドン,Laurence<>ローレンス,Lawrence<>ローレンス,Lee<>リー,Leo<>レオ,Leon<>レオン,Leonard<>レナード,Leslie<>レスリー,Lester<>レスター,Lewis<>ルイス,Liam<>リアム,Lindsay<>リンジー,Lindsey<>リンジー,Linus<>ライナス,Lionel<>ライオネル,Lloyd<>ロイド,Lncas<>ルーカス,Lonnie<>ロニー,Louis<>ルイス,Lucas<>ルーカス,Luke<>ルーク,Luther<>ルーサー,Malcolm<>マルコム,Marcus<>マーカス,Mark<>マーク,Martin<>マーティン,Marvin<>マーヴィン,Mathew<>マシュー,Matthew<>マシュー,Maurice<>モーリス,Max<>マックス,Maynard<>メイナード,Melvin<>メルヴィン,Meredith<>メレディス,Michael<>マイケル,Mick<>ミック,Micky<>ミッキー,Mike<>マイク,Miles<>マイルズ,Mitchell<>ミッチェル,Montague<>モンタギュー,Morgan<>モーガン,Morris<>モーリス,Moses<>モーゼズ,Nathan<>ネイサン,Nathaniel<>ナサニエル,Neil<>ニール,Nicholas<>ニコラス,Nicolas<>ニコラス,Nigel<>ナイジェル,Noah<>ノア,Noel<>ノエル,Norman<>ノーマン,Oliver<>オリヴァー,Oscar<>オスカー,Oswald<>オズワルド,Oswell<>オズウェル,Othniel<>オスニエル,Owen<>オーウェン,Pascal<>パスカル,Pat<>パット,Patrick<>パトリック,Paul<>ポール,Perceval<>パーシヴァル,Percival<>パーシヴァル,Percy<>パーシー,Peter<>ピーター,Philander<>フィランダー,Philip<>フィリップ,Phillip<>フィリップ,Powell<>パウエル,Quentin<>クェンティン,Quincy<>クィンシー,Rafe<>レイフ,Ralph<>ラルフ,Randolph<>ランドルフ,Randy<>ランディー,Raphael<>ラフェエル,Ray<>レイ,Raymond<>レイモンド,Reginald<>レジナルド,Rex<>レックス,Ricard<>リカード,Richard<>リチャード,Rick<>リック,Ricky<>リッキー,Rob<>ロブ,Robert<>ロバート,Robin<>ロビン,Rodger<>ロジャー,Rodney<>ロドニー,Roger<>ロジャー,Roland<>ローランド,Roman<>ローマン,Ronald<>ロナルド,Ronnie<>ロニー,Rowland<>ローランド,Roy<>ロイ,Rufus<>ルーファス,Rupert<>ルパート,Russel<>ラッセル,Russell<>ラッセル,Sam<>サム,Sammy<>サミー,Samuel<>サミュエル,Sandy<>サンディー,Scott<>スコット,Sebastian<>セバスチャン,Sidney<>シドニー,Silas<>サイラス,Simeon<>シミオン,Simon<>サイモン,Spencer<>スペンサー,Stanley<>スタンリー,Stephen<>スティーヴン,Steve<>スティーヴ,Steven<>スティーヴン,Stevie<>スティーヴィー,Stewart<>スチュアート,Stuart<>スチュアート,Sylvester<>シルヴェスター,Talcott<>タルコット,Ted<>テッド,Teddy<>テディー,Terence<>テレンス,Terrence<>テレンス,Terry<>テリー,Thaddeus<>サディアス,Theodor<>セオドア,Theodore<>セオドア,Theodoric<>セオドリク,Thom<>トム,Thomas<>トーマス,Tim<>ティム,Timothy<>ティモシー,Tobias<>トバイアス,Toby<>トビー,Tom<>トム,Tommy<>トミー,Tony<>トニー,Tracy<>トレイシー,Travis<>トラヴィス,Trevor<>トレヴァー,Ulysses<>ユリシーズ,Valentine<>ヴァレンタイン,Victor<>ヴィクター,Vince<>ヴィンス,Vincent<>ヴィンセント,Virgil<>ヴァージル,Vivian<>ヴィヴィアン,Wallace<>ウォーレス,Walt<>ウォルト,Walter<>ウォルター,Warren<>ウォーレン,Wilfred<>ウィルフレッド,William<>ウィリアム,Zachary<>ザカリー";
        String femaleNames = "Abbie<>アビー,Abigail<>アビゲイル,Ada<>エイダ,Adela<>アデラ,Adelaide<>アドレイド,Adele<>アデル,Adeline<>アデライン,Agatha<>アガサ,Agnes<>アグネス,Aileen<>アイリーン,Aimee<>エイミー,Alberta<>アルバータ,Alda<>アルダ,Alexandra<>アレグザンドラ,Alice<>アリス,Alicia<>アリシア,Alison<>アリスン,Alma<>アルマ,Althea<>アルシア,Amanda<>アマンダ,Amber<>アンバー,Amelia<>アメリア,Amy<>エイミー,Ana<>アナ,Andrea<>アンドレア,Angela<>アンジェラ,Angelia<>アンジェリア,Angelica<>アンジェリカ,Angelina<>アンジェリーナ,Angeline<>アンジェリン,Anita<>アニータ,Ann<>アン,Anna<>アナ,Anna<>アンナ,Annabel<>アナベル,Annabella<>アナベラ,Anne<>アン,Annie<>アニー,Anthonia<>アンソニア,Antonia<>アントニア,April<>エイプリル,Arabella<>アラベラ,Ariel<>アリエル,Arlene<>アーリーン,Ashley<>アシュリー,Audrey<>オードリー,Augusta<>オーガスタ,Aurelia<>オーレリア,Averil<>エーヴリル,Barbara<>バーバラ,Beatrice<>ベアトリス,Beatrix<>ベアトリックス,Becky<>ベッキー,Belinda<>ベリンダ,Bella<>べラ,Bertha<>バーサ,Betty<>ベティ,Beverley<>ビヴァリー,Beverly<>ビヴァリー,Blythe<>ブライス,Bonnie<>ボニー,Brenda<>ブレンダ,Brianna<>ブリアナ,Bridget<>ブリジット,Brigid<>ブリジット,Britney<>ブリトニー,Brittany<>ブリタニー,Calista<>キャリスタ,Cameron<>キャメロン,Camilla<>カミラ,Carey<>キャリー,Carla<>カーラ,Carlie<>カーリー,Carol<>キャロル,Carolina<>キャロライナ,Caroline<>キャロライン,Carolyn<>キャロリン,Casey<>ケイシー,Catherine<>キャサリン,Cecilia<>セシリア,Cecily<>セシリー,Celeste<>セレスト,Celestia<>セレスティア,Charlotte<>シャーロット,Chelsea<>チェルシー,Cherie<>シェリー,Cherry<>チェリー,Cheryl<>シェリル,Chloe<>クローイ,Christian<>クリスティアン,Christiana<>クリスティアナ,Christina<>クリスティーナ,Christine<>クリスティン,Cindy<>シンディー,Claire<>クレア,Clara<>クララ,Clarissa<>クラリッサ,Claudia<>クローディア,Clementine<>クレメンタイン,Colleen<>コリーン,Connie<>コニー,Constance<>コンスタンス,Cordelia<>コーデリア,Corinna<>コリンナ,Courtney<>コートニー,Crystal<>クリスタル,Cyndy<>シンディー,Cynthia<>シンシア,Daisy<>デイジー,Dana<>ダーナ,Danielle<>ダニエル,Daphne<>ダフニー,Darcey<>ダーシー,Darla<>ダーラ,Darleen<>ダーリーン,Darlene<>ダーリーン,Deanna<>ディアナ,Debbie<>デビー,Deborah<>デボラ,Delia<>デリア,Denise<>デニース,Diana<>ダイアナ,Diane<>ダイアン,Dianne<>ダイアン,Dolly<>ドリー,Donna<>ドナ,Doreen<>ドリーン,Doris<>ドリス,Dorothy<>ドロシー,Dulcie<>ダルシー,Eden<>イーデン,Edith<>イーディス,Edythe<>イーディス,Eileen<>アイリーン,Elaine<>エレイン,Eleanor<>エリノア,Eleanora<>エリノーラ,Elinor<>エリノア,Eliza<>イライザ,Elizabeth<>エリザベス,Ella<>エラ,Ellen<>エレン,Ellie<>エリー,Eloise<>エロイーズ,Elsie<>エルシー,Elvira<>エルヴィラ,Emilia<>エミリア,Emily<>エミリー,Emma<>エマ,Emmeline<>エメリン,Emmy<>エミー,Enid<>イーニッド,Enola<>エノーラ,Erica<>エリカ,Erin<>エリン,Esther<>エスター,Ethel<>エセル,Eugenie<>ユージェニー,Eunice<>ユーニス,Euphemia<>ユーフェミア,Eva<>エヴァ,Evangeline<>イヴァンジェリン,Eve<>イヴ,Evelyn<>イヴリン,Evie<>イーヴィー,Fannie<>ファニー,Felice<>フェリス,Felicia<>フェリシア,Fiona<>フィオナ,Flora<>フローラ,Florence<>フローレンス,Frances<>フランシス,Gail<>ゲール,Gemma<>ジェマ,Georgia<>ジョージア,Georgiana<>ジョージアナ,Georgina<>ジョージナ,Geraldine<>ジェラルダイン,Gertrude<>ガートルード,Gillian<>ジリアン,Ginger<>ジンジャー,Gladys<>グラディス,Glenda<>グレンダ,Gloria<>グロリア,Gloriana<>グロリアーナ,Grace<>グレース,Greta<>グレタ,Gwyneth<>グウィネス,Hanna<>ハンナ,Hannah<>ハナ,Harriet<>ハリエット,Hazel<>ヘーゼル,Heather<>ヘザー,Helen<>ヘレン,Heloise<>ヘロイーズ,Henrietta<>ヘンリエッタ,Hermione<>ハーマイオニー,Hester<>ヘスター,Hilary<>ヒラリー,Hilda<>ヒルダ,Hillary<>ヒラリー,Holly<>ホリー,Irene<>アイリーン,Iris<>アイリス,Isadora<>イサドラ,Ivy<>アイヴィー,Jackie<>ジャッキー,Jacqueline<>ジャクリーン,Jaime<>ジェイミー,Jamie<>ジェイミー,Jane<>ジェーン,Janet<>ジャネット,Janice<>ジャニス,Janie<>ジェイニー,Jasmine<>ジャスミン,Jean<>ジーン,Jeanette<>ジャネット,Jeannie<>ジーニー,Jenna<>ジェナ,Jennifer<>ジェニファー,Jesse<>ジェシー,Jessica<>ジェシカ,Jessie<>ジェシー,Joan<>ジョーン,Joann<>ジョアン,Joanna<>ジョアンナ,Joanne<>ジョアン,Jocelyn<>ジョスリン,Jodie<>ジョディー,Jody<>ジョディー,Johanna<>ジョーハンナ,Josephine<>ジョセフィン,Joyce<>ジョイス,Judith<>ジュディス,Judy<>ジュディ,Julia<>ジュリア,Juliana<>ジュリアナ,Julianne<>ジュリアン,Julie<>ジュリー,Juliet<>ジュリエット,June<>ジューン,Justina<>ジャスティーナ,Justine<>ジャスティン,Karen<>カレン,Karly<>カーリー,Kate<>ケイト,Katherine<>キャサリン,Kathleen<>キャスリーン,Kathryn<>キャスリン,Kathy<>キャシー,Katie<>ケイティ,Katrina<>カトリーナ,Kay<>ケイ,Kaylee<>ケイリー,Kayleigh<>ケイリー,Keeley<>キーリー,Kelly<>ケリー,Kim<>キム,Kimberly<>キンバリー,Kitty<>キティ,Kristin<>クリスティン,Laila<>レイラ,Lana<>ラナ,Laura<>ローラ,Laurel<>ローレル,Lauren<>ローレン,Laurie<>ローリー,Lavinia<>ラヴィニア,Leah<>レア,Leila<>リーラ,Leonora<>リオノーラ,Leslie<>レズリー,Libby<>リビー,Lillian<>リリアン,Lily<>リリー,Linda<>リンダ,Lindsay<>リンジー,Lindsey<>リンジー,Lisa<>リサ,Lola<>ローラ,Lolita<>ロリータ,Loreena<>ロリーナ,Loretta<>ロレッタ,Lorna<>ローナ,Lottie<>ロッティ,Louisa<>ルイザ,Louise<>ルイーズ,Lucille<>ルシール,Lucinda<>ルシンダ,Lucy<>ルーシー,Lydia<>リディア,Lynette<>リネット,Mabel<>メイベル,Madeleine<>マダリーン,Madeline<>マドライン,Madelyn<>マデリン,Maisie<>メイジー,Malvina<>マルヴィナ,Marcia<>マーシャ,Margaret<>マーガレット,Margery<>マージェリー,Margot<>マーゴット,Maria<>マリア,Mariah<>マライア,Marian<>マリアン,Marianne<>マリアン,Marie<>マリー,Marilyn<>マリリン,Marion<>マリオン,Marjorie<>マージョリー,Marlene<>マーリーン,Martha<>マーサ,Martina<>マーティナ,Mary<>メアリー,Matilda<>マティルダ,Maureen<>モーリーン,Mavis<>メーヴィス,Maxine<>マクシーン,May<>メイ,Melinda<>メリンダ,Melissa<>メリッサ,Melody<>メロディ,Mercedes<>マーセディス,Mercy<>マーシー,Meredith<>メレディス,Michaela<>ミキャエラ,Michele<>ミッシェル,Michelle<>ミッシェル,Mildred<>ミルドレッド,Minnie<>ミニー,Mirabel<>ミラベル,Miranda<>ミランダ,Miriam<>ミリアム,Moira<>モイラ,Mollie<>モリー,Molly<>モリー,Monica<>モニカ,Muriel<>ミュリエル,Myra<>マイラ,Nadia<>ナディア,Nadine<>ナディーン,Nancy<>ナンシー,Naomi<>ナオミ,Natalia<>ナタリア,Natalie<>ナタリー,Nathalia<>ナタリア,Nathalie<>ナタリー,Nellie<>ネリー,Nelly<>ネリー,Nichola<>ニコラ,Nichole<>ニコール,Nicola<>ニコラ,Nicole<>ニコール,Nina<>ニーナ,Nora<>ノーラ,Noreen<>ノーリーン,Norma<>ノーマ,Olive<>オリーヴ,Olivia<>オリヴィア,Ophelia<>オフィーリア,Oriana<>オリアーナ,Pamela<>パメラ,Pansy<>パンジー,Pat<>パット,Patrice<>パトリス,Patricia<>パトリシア,Patsy<>パッツィー,Patty<>パティ,Paula<>ポーラ,Paulina<>ポーリーナ,Pauline<>ポーリーン,Pearl<>パール,Philippa<>フィリッパ,Phoebe<>フィービー,Phyllis<>フィリス,Poll<>ポール,Polly<>ポリー,Priscilla<>プリシラ,Rachel<>レイチェル,Ramona<>ラモーナ,Rebecca<>レベッカ,Regina<>レジーナ,Rita<>リタ,Roberta<>ロバータ,Robin<>ロビン,Romy<>ロミー,Rosa<>ローザ,Rose<>ローズ,Rosemary<>ローズマリー,Rosie<>ロージー,Ruby<>ルビー,Ruth<>ルース,Sabrina<>サブリーナ,Sadie<>セイディー,Sally<>サリー,Samantha<>サマンサ,Sandra<>サンドラ,Sandy<>サンディー,Sara<>サラ,Sarah<>サラ,Savannah<>サヴァナ,Scarlett<>スカーレット,Selina<>セリーナ,Selma<>セルマ,Seraphina<>セラフィーナ,Shannon<>シャノン,Sharon<>シャロン,Shauna<>ショーナ,Sheila<>シーラ,Sherry<>シェリー,Shirley<>シャーリー,Sibyl<>シビル,Sidney<>シドニー,Sophia<>ソフィア,Sophie<>ソフィー,Stacy<>ステイシー,Stella<>ステラ,Stephanie<>ステファニー,Susan<>スーザン,Susanna<>スザンナ,Susie<>スージー,Susy<>スージー,Sylvia<>シルヴィア,Tabatha<>タバサ,Tabitha<>タビサ,Tammy<>タミー,Tara<>ターラ,Terry<>テリー,Thelma<>セルマ,Theresa<>テリーサ,Tiffany<>ティファニー,Tina<>ティナ,Tracy<>トレイシー,Ursula<>アーサラ,Valerie<>ヴァレリー,Vanessa<>ヴェネッサ,Vera<>ヴェラ,Veronica<>ヴェロニカ,Victoria<>ヴィクトリア,Viola<>ヴィオラ,Violet<>ヴァイオレット,Virginia<>ヴァージニア,Vivian<>ヴィヴィアン,Vivien<>ヴィヴィアン,Wanda<>ワンダ,Wendy<>ウェンディ,Yolanda<>ヨランダ,Yvette<>イヴェット,Yvonne<>イヴォン,Zara<>ザラ,Zoe<>ゾーイ";
        if (isMale) {
            nameArray = maleNames.split(",");
        } else {
            nameArray = femaleNames.split(",");
        }
        // Basic.getRandom picks an index between 0 and the last entry. The isEnglish flag in
        // GameData then chooses which half of that entry is returned.
        int rand = Basic.getRandom(0, nameArray.length - 1);
        String[] tmp = nameArray[rand].split("<>");
        String name = (GameData.getInstance().isEnglish ? tmp[0] : tmp[1]);
        // A fallback name is used if the chosen half is empty.
        if (name.length() < 1) {
            name = (GameData.getInstance().isEnglish ? "Joy" : "ジョイ");
        }

        return name;
    }

    /**
     * 現在のレベルから次のレベルに必要な経験値を取得
     * @param level 現在のレベル
     * @return 必要値
     */
    public static int getNextExp(int level) {
        int result = 0;
        // n is (int)(level*0.7), raised to at least 1, so levels 0 and 1 both use n = 1.
        int i = (int) (level * 0.7);
        if (i < 1) i = 1;
        // The result is 100*(1 + 2 + ... + n): level 1 gives 100, and level 10 (n = 7) gives
        // 100*28 = 2800. The int sum overflows once n reaches 6554, which is about level 9363.
        for (int j = 1; j <= i; j++) {
            result += j * 100;
        }
        return result;
    }

    /**
     * 現在のレベルから次のレベルに必要なスキル経験値を取得
     * @param level 現在のレベル（スキルの熟練度）
     * @return 必要値
     */
    public static int getNextSkillExp(int level) {
        // The requirement grows linearly: level 0 needs 100 and level 9 needs 1000.
        return level * 100 + 100;
    }

}
