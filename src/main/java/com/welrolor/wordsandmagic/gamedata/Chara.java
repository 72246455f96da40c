/*
 * Holds one combatant's stats, equipment, skills and status counters, for both party members and
 * enemies. setTmpParams turns base stats into battle values. It builds the effect bonus map from
 * equipped items, or from Data.getItemBonus for enemies. It then adds the bonuses into maxHp, atk,
 * def, spd and luk, derives the speed, luck and resistance bonuses, and fills attack1 and attack2
 * with the main-hand and off-hand attack values. The skill queries walk the skill id list, look
 * each id up in skillData and match by substring of the skill's type.
 */
package com.welrolor.wordsandmagic.gamedata;

import com.welrolor.wordsandmagic.function.Basic;
import com.welrolor.wordsandmagic.function.Data;

import java.util.ArrayList;
import java.util.HashMap;

public class Chara implements Cloneable {
    private final String TAG = "Chara";

    public String id;
    public int level;
    public String name;
    public String en_name;
    public int hp;
    public int maxHp;
    public int atk;
    public int def;
    public int spd;
    public int luk;
    public int gold;
    public int exp;
    public float speedBonus;
    public float lukBonus;
    public float resBonus;

    public float posx;
    public float posy;
    public int posNum;

    /* battle use param */
    public float tmpx;
    public float tmpy;

    public String enemyNum;
    public String size;
    public String image;
    public float imageWidth;
    public float imageHeight;
    public String attackType;
    public String classType;
    public String description;

    /**
     * Every id here needs an entry in skillData, since the skill lookups below read its type
     * without a null check.
     */
    public ArrayList<String> skill = new ArrayList<>();
    public HashMap<String, Skill> skillData = new HashMap<>();

    /**
     * Before setTmpParams an enemy's innate effects are read from here; setTmpParams then replaces
     * it with the summed bonus map.
     */
    public HashMap<String, Integer> effect = new HashMap<>();
    /**
     * Maps a slot name (setTmpParams reads wp1, wp2, ar, ac1, ac2) to a key of GameData.itemData.
     */
    public HashMap<String, String> equip = new HashMap<>();

    public int stPoison = 0;
    public int stStun = 0;
    public int stStone = 0;
    public int stPara = 0;
    public float timePos = 0;

    /* battle calc param */
    public HashMap<String, Integer> attack1;
    /**
     * Both attack maps stay null until setTmpParams builds them: key atk plus any of the seven
     * elemental or status keys, and enabled = 1 in attack2 for a wp-type item in wp2.
     */
    public HashMap<String, Integer> attack2;

    public boolean useCover;
    public boolean isFore = false;   /* use at enemy only */

    public String useSkill = "";
    public String element = "";
    public boolean isLongRange = false;
    public boolean isDefeat = false;
    public boolean isEnemy = false;
    public boolean isBoss = false;
    public boolean isStageBoss = false;

    /**
     * The four collections are new shallow copies, so Skill objects are shared. Fields not set
     * here, such as positions, status counters, attack maps, element and the isEnemy and boss
     * flags, keep their defaults in the copy.
     */
    public Chara copy() {
        Chara chara = new Chara();
        chara.id = this.id;
        chara.level = this.level;
        chara.atk = this.atk;
        chara.def = this.def;
        chara.spd = this.spd;
        chara.luk = this.luk;
        chara.exp = this.exp;
        chara.gold = this.gold;

        chara.hp = this.hp;
        chara.maxHp = this.maxHp;

        chara.name = this.name;
        chara.en_name = this.en_name;
        chara.image = this.image;
        chara.attackType = this.attackType;
        chara.classType = this.classType;

        chara.skill = (ArrayList<String>)this.skill.clone();
        chara.skillData = (HashMap<String, Skill>)this.skillData.clone();
        chara.effect = (HashMap<String, Integer>) this.effect.clone();
        chara.equip = (HashMap<String, String>) this.equip.clone();
        return chara;
    }

    /* パーセントによるHP残量 */
    public float getHpRate() {
        // Example: hp 30 of maxHp 120 gives 25.0; with maxHp 0 the float division gives infinity
        // or NaN instead of throwing.
        return (float)hp / (float)maxHp * 100;
    }


    /* 各パラメータの整理 */
    public void setTmpParams() {
        // attack の参照のためここで再定義
        attack1 = new HashMap<>();
        attack1.put("atk", 0);
        attack2 = new HashMap<>();
        attack2.put("atk", 0);
        HashMap<String, Integer> innate = effect;
        effect = new HashMap<>();

        if (isEnemy) {
            // For enemies the item bonus map replaces effect; of the innate effects from the enemy
            // table, attack-type keys are copied to attack1 and any other key is added to its bonus.
            effect = Data.getItemBonus(this);
            // Innate keys that the bonus map lacks are dropped; an innate atk overwrites attack1's
            // starting 0.
            for (HashMap.Entry<String, Integer> e : innate.entrySet()) {
                String key = e.getKey();
                int val = e.getValue();

                if (effect.get(key) != null) {
                    if (key.matches("atk|fire|ice|thunder|poison|stun|para|stone")) {
                        this.attack1.put(key, val);
                    } else {
                        val += effect.get(e.getKey());
                        effect.put(e.getKey(), val);
                    }
                }
            }
        } else {
            String[] params = {"hp", "atk", "def", "spd", "luk", "res", "fire", "ice", "thunder", "poison", "stun", "para", "stone"};
            for (int i = 0; i < params.length; i++) {
                effect.put(params[i], 0);   // clear data
            }
            // 装備品の整理
            String[] equip_name = {"wp1", "wp2", "ar", "ac1", "ac2"};
            for (int i = 0; i < equip_name.length; i++) {
                String target = equip_name[i];
                String equipname = equip.get(target);
                if (equipname != null) {
                    Item item = GameData.getInstance().itemData.get(equipname);
                    if (item != null) {
                        // 二刀流かいなかった処理
                        if (target.equals("wp2") && item.type.equals("wp")) {
                            // Only the flag depends on the item type; the off-hand attack below is
                            // worked out for any known item in wp2.
                            attack2.put("enabled", 1);
                        }
                        for (HashMap.Entry<String, Integer> e : item.effect.entrySet()) {
                            String key = e.getKey();
                            int val = e.getValue();

                            if (item.effect.get(key) != null) {
                                // Weapon attack values are level-scaled below, where the attack
                                // is worked out.
                                if (target.startsWith("wp") && key.matches("atk|fire|ice|thunder|poison|stun|para|stone")) {
                                    if (target.equals("wp1")) {
                                        attack1.put(key, val);
                                    } else {
                                        attack2.put(key, val);
                                    }
                                } else {
                                    // Armour and accessory keys, including their atk, and a
                                    // weapon's non-attack keys gain 10% per item level, truncated:
                                    // level 3 with val 10 gives 13 before being added to the
                                    // total.
                                    val += (int) (item.level * val * 0.1f);
                                    // Only keys preset above are summed, so a player item key
                                    // outside that list is dropped.
                                    if (effect.get(key) != null) {
                                        val += effect.get(key);
                                        effect.put(e.getKey(), val);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // 成長値の反映
        maxHp = hp + effect.get("hp");
        // These lines add onto the current fields, so a second call without restoring base values
        // adds every bonus again; maxHp is built from hp, not from the previous maxHp.
        atk = atk + effect.get("atk");
        def = def + effect.get("def");
        spd = spd + effect.get("spd");
        luk = luk + effect.get("luk");

        speedBonus = spd * 0.01f;    // 回避率、スキル発動のボーナス値(%単位、最大5%)
        // Example: spd 300 gives 3.0; spd 700 gives 7.0, cut to 5.
        if (speedBonus > 5) speedBonus = 5;
        // A quarter point per luk each: luk 40 gives 10.
        lukBonus = luk * 0.25f;
        resBonus = luk * 0.25f;   //  抵抗/状態異常回避率
        if (isBoss) {
            resBonus += 30f;
        }
        if (effect.get("res") != null) {
            resBonus += effect.get("res");  // itembonus
        }

        // 攻撃力の算出
        String[] spEffects = { "fire", "ice", "thunder", "poison", "stun", "para", "stone" };
        // Weapon level scaling is applied here, once, to the weapon's collected base values.
        int watk = attack1.get("atk");  //攻撃力の表示
        // The wp1 base atk gains 10% per weapon level, then the already-boosted atk stat is added:
        // base 20 at level 2 gives 24, plus atk 50 makes 74.
        if (equip.get("wp1") != null && GameData.getInstance().itemData.get(equip.get("wp1")) != null) {
            Item wpn = GameData.getInstance().itemData.get(equip.get("wp1"));
            watk += (int) (wpn.level * watk * 0.1);
            for (String key : spEffects) {
                if (attack1.get(key) != null) {
                    int value = attack1.get(key);   // skill effect
                    value += (int) (wpn.level * value * 0.1);
                    attack1.put(key, value);
                }
            }
        }
        watk += this.atk;
        // skill effect
        if (hasSkill("onehand")) {
            Skill skill = this.getSkillByType("onehand");
            watk += (int)(skill.level * watk * 0.025);   // スキル効果
        }
        attack1.put("atk", watk);

        // dual wield
        if (equip.get("wp2") != null && GameData.getInstance().itemData.get(equip.get("wp2")) != null) {
            // Example: base 20, weapon level 2, atk 50 gives 20 + 50 + 4 = 74; times 0.7 is 51.8,
            // stored as 51 by the compound assignment; dual level 2 adds 5, giving 56. Elemental
            // keys follow the same steps without atk.
            Skill skill = this.getSkillByType("dual");
            watk = attack2.get("atk"); // base
            Item wpn = GameData.getInstance().itemData.get(equip.get("wp2"));
            watk += this.atk + (int) (wpn.level * watk * 0.1);
            watk *= 0.7;  // dual wield base rate
            if (skill != null) {
                watk += (int) (skill.level * watk * 0.05);  // skill effect
            }
            attack2.put("atk", watk);

            for (String key : spEffects) {
                if (attack2.get(key) != null) {
                    int value = attack2.get(key);   // weapon attack
                    value += (int) (wpn.level * value * 0.1);  // wpn level
                    value *= 0.7;  // dual wield base rate
                    if (skill != null) {
                        value += (int) (skill.level * value * 0.05);  // skill effect
                    }
                    attack2.put(key, value);
                }
            }
        }

        if (classType.matches("scout|mage")) {
            isLongRange = true;
        }
    }

    /** ステータス異常付与処理 */
    public void changeStatus(String type) {
        // Setting a status again restarts its count rather than adding; any other string changes
        // nothing.
        if (type.equals("poison")) {
            // 毒（３ターン）
            stPoison = 3;
        }
        if (type.equals("para")) {
            // 麻痺（３ターン）
            stPara = 3;
        }
        if (type.equals("stun")) {
            // スタン（１ターン）
            stStun = 1;
        }
        if (type.equals("stone")) {
            // 石化（３ターン）
            stStone = 3;
        }
    }

    /* 指定した名前のパラメータを返す */
    public int getParam(String fieldName) {
        // Any other name returns 0, so maxHp and gold are not reachable here.
        return (fieldName.equals("hp") ? hp :
                (fieldName.equals("exp") ? exp :
                        (fieldName.equals("level") ? level :
                                (fieldName.equals("atk") ? atk :
                                        (fieldName.equals("def") ? def :
                                                (fieldName.equals("spd") ? spd :
                                                        (fieldName.equals("luk") ? luk : 0)))))));
    }

    /* 指定した名前のパラメータを設定 */
    public void setParam(String fieldName, int value) {
        if (fieldName.equals("hp")) hp = value;
        if (fieldName.equals("exp")) exp = value;
        if (fieldName.equals("level")) level = value;
        if (fieldName.equals("atk")) atk = value;
        if (fieldName.equals("def")) def = value;
        if (fieldName.equals("spd")) spd = value;
        if (fieldName.equals("luk")) luk = value;
    }

    public String getName() {
        // A null en_name falls back to name even when English is on.
        return (en_name == null ? name : (GameData.getInstance().isEnglish ? en_name : name));
    }

    public int getMaxHp() {
        // Recomputes from hp and the item bonus on each call instead of reading the maxHp field,
        // and changes no state.
        HashMap<String, Integer> effect = Data.getItemBonus(this);
        return this.hp + effect.get("hp");
    }

    @Override
    public Chara clone() throws CloneNotSupportedException {
        // Unlike copy, this shallow clone shares the skill, skillData, effect, equip and attack
        // maps with the original, so changes show through both.
        return (Chara)super.clone();
    }

    /**
     * 指定したスキルタイプを持つ行動の配列を取り出す
     *
     * @param skillType
     * @return
     */
    public ArrayList<Skill> getSkillList(String skillType) {
        // Substring matching means one pattern can match several skill types; results keep the
        // skill list order.
        ArrayList<Skill> skillArray = new ArrayList<>();
        for (String skillId : this.skill) {
            Skill tmpSkill = this.skillData.get(skillId);
            if (tmpSkill.type.contains(skillType)) {
                skillArray.add(tmpSkill);
            }
        }
        return skillArray;
    }

    /**
     * ひとつ目の指定スキルを取り出す
     *
     * @param skillType スキルタイプ
     * @return
     */
    public Skill getSkillByType(String skillType) {
        ArrayList<Skill> skillArrayList = getSkillList(skillType);
        return (skillArrayList.size() > 0 ? skillArrayList.get(0) : null);
    }

    /**
     * スキルタイプ指定（あるなら）その発動する確率
     *
     * @param skillType スキルタイプ指定
     * @return 発動するかどうか
     */
    public boolean checkSkillRate(String skillType) {
        return checkSkillRate(skillType, 0);
    }

    /**
     * スキルタイプ指定（あるなら）その発動する確率
     *
     * @param skillType スキルタイプ指定
     * @param ratebonus 発動率上昇
     * @return 発動するかどうか
     */
    public boolean checkSkillRate(String skillType, int ratebonus) {
        if (hasSkill(skillType)) {
            for (String skillId : this.skill) {
                Skill tmpSkill = this.skillData.get(skillId);
                if (tmpSkill.type.contains(skillType)) {
                    // A matching skill with rate 0 ends the search with false, even if a later
                    // matching skill would succeed.
                    if (tmpSkill.rate == 0) return false;
                    int rate = tmpSkill.rate + ratebonus;
                    // Each matching skill rolls in turn: rate 20, bonus 0, level 3 gives 26,
                    // succeeding when Basic.getRandom(0,100) returns 26 or less.
                    rate += (int)(rate * tmpSkill.level * 0.1);
                    if (Basic.getRandom(0,100) <= rate) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** 指定行動の有無 */
    public boolean hasSkill(String skillType) {
        boolean result = false;
        if (this.skill.size() >= 1) {
            for (String skillId : this.skill) {
                Skill tmpSkill = this.skillData.get(skillId);
                if (tmpSkill.type.contains(skillType)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }
}
