package com.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The game menu's pages, the party editor and the map view, driven by keys from the field. */
public class MenuTest extends GameTestSupport {
	private static final int[] ROLE_COLOURS = {0xc83c3c, 0x3ca0c8, 0xdcc850, 0xa05ac8};

	/** Which role's portrait the page shows: the role colour nearest the portrait's body. */
	private int portrait() {
		int[] rgb = new int[1];
		this.paint().getRGB(rgb, 0, 1, 70, 129, 1, 1);
		int best = -1;
		int bestDistance = Integer.MAX_VALUE;
		for (int i = 0; i < ROLE_COLOURS.length; i++) {
			int distance = 0;
			for (int shift = 0; shift < 24; shift += 8) {
				distance += Math.abs((rgb[0] >> shift & 255) - (ROLE_COLOURS[i] >> shift & 255));
			}
			if (distance < bestDistance) {
				best = i;
				bestDistance = distance;
			}
		}
		return best;
	}

	private int count(int row, int id) {
		Inventory inventory = GameData.roles[0].inventory;
		for (int i = 0; i < 18; i++) {
			if (inventory.ids[row][i] == id) {
				return inventory.counts[row][i];
			}
		}
		return 0;
	}

	@Test
	public void everyTabOpensAndClosesAndLeavingGivesTheFieldItsSprites() {
		this.press(-6);
		assertEquals(2, GameState.mode);
		for (int page = 0; page < 5; page++) {
			this.paint();
			this.press(-5);
			this.paint();
			this.press(-7, -4);
		}
		this.press(-7);
		assertEquals(1, GameState.mode);
		assertNull(GameData.party[0].sprite);
		this.paint();
		assertNotNull(GameData.party[0].sprite);
	}

	@Test
	public void statusPageChangesRoleAlsoPastAnEditedParty() {
		// The party editor drops 若兰, so the party is shorter than the role list.
		this.press(42, -2, -5, -7);
		assertEquals(2, GameData.party.length);
		this.press(-6, -5);
		assertEquals(0, this.portrait());
		this.press(-4);
		assertEquals(1, this.portrait());
		this.press(-4, -4);
		assertEquals(3, this.portrait());
		this.press(-4);
		assertEquals(0, this.portrait());
		this.press(-3);
		assertEquals(3, this.portrait());
	}

	@Test
	public void equipmentNeedsTheLevelSwapsWithTheInventoryAndRemoves() {
		Role leader = GameData.roles[0];
		this.press(-6, -4, -5);
		// Helmet slot, change: the list is 铁盔 (level 5) then 竹笠.
		this.press(-5, -5);
		this.paint();
		this.press(-5);
		this.paint();
		assertEquals(6, leader.helmetId);
		this.press(-5, -5, -5, -2, -5);
		assertEquals(12, leader.helmetId);
		assertEquals(1, this.count(1, 6));
		assertEquals(0, this.count(1, 12));
		assertEquals(14, leader.defense);
		assertEquals(15, leader.speed);
		// Remove: it takes effect when the page paints.
		this.press(-5, -2, -5);
		this.paint();
		assertEquals(0, leader.helmetId);
		assertEquals(1, this.count(1, 12));
		assertEquals(13, leader.defense);
		// Nothing to change into: the accessory slot with no accessory in the bag.
		leader.inventory.takeItem((byte) 9);
		this.press(-2, -2, -5, -5);
		this.paint();
		this.press(-5);
		assertEquals(7, leader.accessoryId);
		this.paint();
	}

	@Test
	public void drugsHealOneRoleOrAllAndBoostsLast() {
		Role[] roles = GameData.roles;
		this.press(-6, -4, -4, -5);
		// 金创药 (hp +100, the only one) on 若兰: used up, its cell goes.
		roles[1].currentHp = 5;
		this.press(-5);
		this.paint();
		this.press(-5, -5, -2, -5);
		this.paint();
		assertEquals(105, roles[1].currentHp);
		assertEquals(0, this.count(0, 1));
		assertEquals(2, roles[0].inventory.ids[0][1]);
		// 还魂香 (cell 2 now) heals every role by 200 at once, up to its maximum.
		roles[0].currentHp = 1;
		roles[3].currentHp = 1;
		this.press(-4, -4);
		this.paint();
		this.press(-5, -5);
		assertEquals(190, roles[0].currentHp);
		assertEquals(185, roles[3].currentHp);
		assertEquals(1, this.count(0, 4));
		// 金刚丹 (cell 5) raises 楚风's damage by 200 and leaves the hit rate.
		int attack = roles[2].attack;
		int minDamage = roles[2].minDamage;
		this.press(-4, -4, -4);
		this.paint();
		this.press(-5, -5, -2, -2, -5);
		assertEquals(minDamage + 200, roles[2].minDamage);
		assertEquals(attack, roles[2].attack);
		assertEquals("攻击力提升200", GameState.message);
		this.paint();
		this.press(-5);
		assertNull(GameState.message);
		// A boost leaves the page for the tab bar; back to the items, 悟道丹 (cell 7) raises the
		// leader a level.
		this.press(-4, -4, -5, -5, -4, -4, -4, -4, -4, -4, -4);
		this.paint();
		this.press(-5, -5, -5);
		assertEquals(2, roles[0].level);
		assertEquals(1, roles[0].rank);
	}

	@Test
	public void skillPageListsEachRolesSkills() {
		this.press(-6, -3, -3, -5);
		for (int role = 0; role < 4; role++) {
			for (int row = 0; row < 4; row++) {
				this.paint();
				this.press(-2);
			}
			assertEquals(role, this.portrait());
			this.press(-4);
		}
		Skill skill = GameData.skillTable.get(GameData.roles[3].frames[0]);
		assertEquals("飞镖", skill.name);
		assertEquals(6, skill.cost);
	}

	@Test
	public void refiningTakesBothMaterialsOrRefusesWhenShort() {
		this.press(-6, -3, -5);
		this.paint();
		this.press(-5, -5);
		this.paint();
		assertEquals(1, this.count(2, 1));
		assertEquals(0, this.count(2, 2));
		assertEquals(3, this.count(0, 9));
		// Recipe 1 wants 灵草 x2 and 朱砂 x1: none is taken.
		this.press(-5, -2, -5, -5);
		this.paint();
		assertEquals(1, this.count(2, 3));
		assertEquals(2, this.count(0, 10));
		this.press(-5, -7, -7);
		assertEquals(1, GameState.mode);
	}

	@Test
	public void partyEditorKeepsTheLeaderAndOneToThreeMembers() {
		Role[] roles = GameData.roles;
		this.press(42, -5);
		assertTrue(roles[0].inParty);
		this.press(-2, -2, -2, -5);
		assertFalse(roles[3].inParty);
		this.press(-1, -5, -1, -5);
		assertEquals(1, GameData.party.length);
		this.press(-2, -2, -5);
		this.paint();
		assertEquals(roles[3], GameData.party[1]);
		this.press(-1, -5, -1, -5);
		assertEquals(3, GameData.party.length);
		assertFalse(roles[1].inParty);
		this.press(-7);
		assertEquals(1, GameState.mode);
		int x = roles[0].x;
		this.press(-4);
		assertEquals(x + 8, roles[0].x);
		this.paint();
		assertEquals(roles[0].x - 40, roles[3].x);
	}

	@Test
	public void mapViewOpensFromTheFieldAndAnyKeyClosesIt() {
		this.press(48);
		assertEquals(2, GameState.mode);
		Image image = this.paint();
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, 120, 160, 1, 1);
		assertEquals(0x46783c, rgb[0] & 0xffffff);
		this.press(53);
		assertEquals(1, GameState.mode);
		this.paint();
	}
}
