/*
 * Checks Role against the data each new game loads: the four roles' ids, levels, equipment and
 * first skills, the skills levelUp unlocks at each level edge, the stats that recalculateStats and
 * refresh derive from equipment and boost tiers, damage rolls and attack with and without a buff,
 * the hurt animation chosen by hp, and how draw and move treat a role's effect sprite and bounds.
 * Most cases use the leader, roles[0], held in GameData's static role list that every canvas
 * shares.
 */
package com.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class RoleTest extends GameTestSupport {
	private Role leader() {
		return GameData.roles[0];
	}

	@Test
	public void eachRoleLoadsFromItsFile() {
		Role leader = this.leader();
		assertEquals("云飞", leader.name);
		assertArrayEquals(new byte[] {1, 5, 6, 7}, new byte[] {leader.weaponId, leader.armorId, leader.helmetId,
				leader.accessoryId});
		byte[] firstSkills = {1, 13, 25, 37};
		for (int i = 0; i < 4; i++) {
			// Role ids are one-based: roles[i] carries id i + 1, and each role's first skill id is
			// 12 above the previous role's.
			assertEquals(i + 1, GameData.roles[i].roleId);
			assertEquals(1, GameData.roles[i].level);
			assertEquals(firstSkills[i], GameData.roles[i].frames[0]);
		}
		// Other roles keep the ids of their file: 若兰 carries 短刀 and 布衣.
		assertEquals(3, GameData.roles[1].weaponId);
		assertEquals(5, GameData.roles[1].armorId);
		assertEquals(100, leader.nextExp);
	}

	/**
	 * Sets the level directly and lets levelUp rebuild the skills from it, so any level can be
	 * checked without earning the experience.
	 */
	private byte[] skillsAt(Role role, int level) {
		role.level = level;
		role.levelUp();
		return role.frames;
	}

	@Test
	public void levelUpUnlocksSkillsAtTheTierEdgesAndRefills() {
		Role leader = this.leader();
		// The leader's second skill appears at level 5 and its third at 11; the third role's
		// second skill waits until level 8.
		assertArrayEquals(new byte[] {1, 0, 0, 0}, this.skillsAt(leader, 4));
		assertArrayEquals(new byte[] {1, 4, 0, 0}, this.skillsAt(leader, 5));
		assertArrayEquals(new byte[] {1, 4, 0, 0}, this.skillsAt(leader, 10));
		assertArrayEquals(new byte[] {1, 4, 7, 0}, this.skillsAt(leader, 11));
		assertArrayEquals(new byte[] {3, 6, 9, 11}, this.skillsAt(leader, 29));
		assertArrayEquals(new byte[] {3, 6, 9, 12}, this.skillsAt(leader, 30));
		Role third = GameData.roles[2];
		assertArrayEquals(new byte[] {25, 0, 0, 0}, this.skillsAt(third, 7));
		assertArrayEquals(new byte[] {25, 28, 0, 0}, this.skillsAt(third, 8));
		// Role 4 keeps its top skills past level 29.
		assertArrayEquals(new byte[] {39, 42, 45, 48}, this.skillsAt(GameData.roles[3], 30));

		// Hp and mp start low so the asserts below show that levelUp refills both to their new
		// maximums.
		leader.currentHp = 1;
		leader.currentMp = 0;
		this.skillsAt(leader, 3);
		// Level 3: hp 190 + 2 * 180, mp 28 + 2 * 5 + 10 (平安符), all refilled.
		assertEquals(550, leader.maxHp);
		assertEquals(550, leader.currentHp);
		assertEquals(48, leader.currentMp);
		assertEquals(500, leader.nextExp);
	}

	@Test
	public void equipmentBonusesAddUpAndTopUpOnlyAHealthyRole() {
		Role leader = this.leader();
		// Level 1: damage 122, 木剑 +5..+15; defence 10 + 3 (布衣) + 2 (布帽); agility 12 + 1.
		assertEquals(127, leader.minDamage);
		assertEquals(137, leader.maxDamage);
		assertEquals(15, leader.defense);
		assertEquals(13, leader.speed);
		assertEquals(82, leader.attack);
		assertEquals(5, leader.moveRange);

		// Clearing the weapon drops damage to the bare 122..132, and armour 4 lifts maxHp to 220
		// with currentHp following because the role was at full health.
		leader.weaponId = 0;
		leader.armorId = 4;
		leader.recalculateStats();
		assertEquals(122, leader.minDamage);
		assertEquals(132, leader.maxDamage);
		assertEquals(220, leader.maxHp);
		assertEquals(220, leader.currentHp);

		// A role below its maximum keeps its hp when armour 10 raises maxHp to 290; the empty
		// weapon slot leaves equipment[0] null.
		leader.currentHp = 100;
		leader.armorId = 10;
		leader.recalculateStats();
		assertEquals(290, leader.maxHp);
		assertEquals(100, leader.currentHp);
		assertEquals(null, leader.equipment[0]);

		// The boots slot counts too: 铁护腕 gives defence +3, move +1.
		int defense = leader.defense;
		leader.bootsId = 11;
		leader.recalculateStats();
		assertEquals(defense + 3, leader.defense);
		assertEquals(6, leader.moveRange);
	}

	@Test
	public void boostsRaiseDamageHpAndMp() {
		Role leader = this.leader();
		// One tier each adds 200 damage (127 to 327) and 1000 to both maximums: hp 190 to 1190, mp
		// 38 to 1038.
		leader.damageTier = 1;
		leader.hpTier = 1;
		leader.mpTier = 1;
		leader.refresh();
		assertEquals(327, leader.minDamage);
		assertEquals(1190, leader.maxHp);
		assertEquals(1038, leader.maxMp);
	}

	@Test
	public void damageAttackAndDeath() {
		Role leader = this.leader();
		for (int i = 0; i < 200; i++) {
			int damage = leader.rollDamage();
			assertTrue(damage >= 127 && damage <= 137);
		}
		assertEquals(82, leader.getAttack());
		// A buff adds 24 to attack, 82 to 106.
		leader.buffed = true;
		assertEquals(82 + 24, leader.getAttack());

		leader.effect = ImageUtil.loadSprite("/sp/role", leader.roleId);
		// Hp 0 picks action 8, hp 1 and 49 pick 7, hp 50 and -1 pick 0; only 0 and -1 count as
		// dead.
		int[] hp = {0, 1, 49, 50, -1};
		int[] action = {8, 7, 7, 0, 0};
		for (int i = 0; i < hp.length; i++) {
			leader.currentHp = hp[i];
			leader.playHurtAnimation();
			assertEquals(action[i], leader.effect.getAction());
			assertEquals(hp[i] <= 0, leader.isDead());
		}
	}

	@Test
	public void battleDrawEndsAPendingEffectAndBoundsFollowTheRole() {
		Role leader = this.leader();
		leader.effect = ImageUtil.loadSprite("/sp/role", leader.roleId);
		leader.playAction(4);
		assertEquals(4, leader.sprite.getAction());
		// A battle frame (mode 7) with an unplayed effect at action 2; draw must reset it to 0,
		// mark it played and clear effectState.
		leader.effect.setAction(2);
		leader.effectPlayed = false;
		GameState.effectState = 1;
		GameState.mode = 7;
		leader.draw(Image.createImage(240, 320).getGraphics(), 0, 0);
		assertEquals(0, leader.effect.getAction());
		assertTrue(leader.effectPlayed);
		assertEquals(0, GameState.effectState);

		leader.setPosition(100, 50);
		Rect bounds = leader.getBounds();
		// Bounds sit 10 left of and 10 above the role's position: (100, 50) gives (90, 40).
		assertEquals(90, bounds.x);
		assertEquals(40, bounds.y);
		leader.move(10, 0);
		// move shifts the same Rect in place, 90 to 100, rather than building a new one.
		assertSame(bounds, leader.getBounds());
		assertEquals(100, bounds.x);
	}
}
