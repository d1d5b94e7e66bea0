/*
 * Drives the system menu from the field and checks saving, loading, sound, help and the return to
 * the main menu against the record store kept in memory. snapshot turns every value a save keeps
 * into text, and play changes some of each, so a load is proven by comparing the snapshot from the
 * save with the one after loading. Each test starts with the store deleted by GameTestSupport.
 */
package com.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The system menu, opened with the right soft key on the field. */
public class SystemMenuTest extends GameTestSupport {
	private int records() throws Exception {
		// Opening with create set to true lets the count be taken even when no store exists yet,
		// giving 0.
		RecordStore store = RecordStore.openRecordStore(GameData.recordName, true);
		int count = store.getNumRecords();
		store.closeRecordStore();
		return count;
	}

	/** Everything a save keeps, as text. */
	private String snapshot() {
		// Covers each role's stats, equipment ids, tiers, skills and party flags, the party order,
		// all 3 x 18 inventory cells, coins, the map and the leader's position.
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < GameData.roles.length; i++) {
			Role r = GameData.roles[i];
			text.append(r.level + " " + r.experience + " " + r.currentHp + "/" + r.maxHp + " " + r.currentMp + "/" + r.maxMp
					+ " " + r.minDamage + "-" + r.maxDamage + " " + r.defense + " " + r.speed + " " + r.weaponId + r.armorId
					+ r.helmetId + r.bootsId + r.accessoryId + " " + r.damageTier + r.hpTier + r.rank + r.mpTier + r.moveTier
					+ " " + r.frames[0] + r.frames[1] + r.frames[2] + r.frames[3] + " " + r.inParty + r.partyLock + "\n");
		}
		for (int i = 0; i < GameData.party.length; i++) {
			text.append(GameData.party[i].roleId);
		}
		Inventory inventory = GameData.roles[0].inventory;
		for (int row = 0; row < 3; row++) {
			for (int i = 0; i < 18; i++) {
				text.append(" " + inventory.ids[row][i] + "x" + inventory.counts[row][i]);
			}
		}
		return text + " coins " + GameData.roles[0].coins + " map " + GameData.scene.mapId + " at "
				+ GameData.roles[0].x + "," + GameData.roles[0].y;
	}

	/** Changes a little of everything that a save keeps. */
	private void play() {
		// Each change touches a different part of a save; levelUp, refresh and buildParty bring
		// the derived stats, skills and party in line with the values set.
		Role[] roles = GameData.roles;
		roles[1].level = 12;
		roles[1].levelUp();
		roles[0].experience = 77;
		roles[0].damageTier = 2;
		roles[0].helmetId = 12;
		roles[0].refresh();
		roles[2].currentHp = 3;
		roles[3].inParty = true;
		GameData.buildParty();
		roles[0].coins = 1;
		roles[0].inventory.gainItem(16);
		roles[0].setPosition(7, 90);
		GameData.scene.mapId = 3;
	}

	@Test
	public void loadBringsBackWhatWasSaved() throws Exception {
		this.press(-4, -7);
		assertEquals(3, GameState.mode);
		this.press(-5);
		this.paint();
		// A save writes two records, the first holding the scene.
		assertEquals(2, this.records());
		String saved = this.snapshot();
		this.press(-5);
		this.play();
		assertFalse(saved.equals(this.snapshot()));
		// After play has changed the state, choosing the load entry must restore the snapshot
		// taken at saving and return to the field.
		this.press(-2, -5);
		assertEquals(1, GameState.mode);
		assertEquals(saved, this.snapshot());
	}

	/** The save popup's text, read from the menu: without a CJK font its glyphs all look alike. */
	private String popupText() throws Exception {
		// The canvas's menu and its popupText are private, so reflection reads the popup directly.
		java.lang.reflect.Field menu = GameCanvas.class.getDeclaredField("menu");
		java.lang.reflect.Field text = MenuScreen.class.getDeclaredField("popupText");
		menu.setAccessible(true);
		text.setAccessible(true);
		return (String) text.get(menu.get(this.canvas));
	}

	@Test
	public void aFailedSaveDoesNotSaySaved() throws Exception {
		this.press(-7, -5);
		assertEquals("存档成功！", this.popupText());
		this.press(-5);
		// A store holding only the first record: record 2 cannot be set.
		RecordStore.deleteRecordStore(GameData.recordName);
		// The recreated store holds only record 1, so setting record 2 fails; the popup must
		// report failure and the count stays at 1.
		RecordStore store = RecordStore.openRecordStore(GameData.recordName, true);
		store.addRecord(new byte[1], 0, 1);
		store.closeRecordStore();
		this.press(-5);
		assertEquals("存档失败！", this.popupText());
		assertEquals(1, this.records());
	}

	@Test
	public void aMapWithoutSavingWritesNothing() throws Exception {
		// Sixteen steps right take the leader onto map 2, where saving writes no record.
		for (int i = 0; i < 16; i++) {
			this.press(-4);
		}
		assertEquals(2, GameData.scene.mapId);
		this.press(-7, -5);
		this.paint();
		assertEquals(0, this.records());
		this.press(-5, -7);
		assertEquals(1, GameState.mode);
	}

	@Test
	public void soundTogglesOffAndOn() {
		this.press(-7, -2, -2, -5);
		this.paint();
		// The first select turns sound off and the second turns it back on, which also leaves
		// music set.
		this.press(-5);
		assertEquals(0, Settings.sound);
		this.paint();
		this.press(-5);
		assertEquals(1, Settings.sound);
		assertNotNull(GameState.music);
		this.press(-7, -7);
		assertEquals(1, GameState.mode);
	}

	/** The help text area of the screen. */
	private int[] helpArea() {
		Image image = this.paint();
		int[] rgb = new int[126 * 136];
		// Copies a 126 x 136 pixel block from (58, 94), where help text is drawn.
		image.getRGB(rgb, 0, 126, 58, 94, 126, 136);
		return rgb;
	}

	@Test
	public void helpPagesStopAtTheFirstAndTheThird() {
		this.press(-7, -1, -1, -5);
		int[] first = this.helpArea();
		// Up on the first page and down on the third change nothing, so the pixels match the page
		// before.
		this.press(-1);
		assertArrayEquals(first, this.helpArea());
		this.press(-2);
		assertFalse(java.util.Arrays.equals(first, this.helpArea()));
		this.press(-2);
		int[] third = this.helpArea();
		this.press(-2);
		assertArrayEquals(third, this.helpArea());
		this.press(-7);
		this.paint();
		this.press(-7);
		assertEquals(1, GameState.mode);
	}

	@Test
	public void returnToTheMainMenuThenContinueLoads() throws Exception {
		// Saves and dismisses the popup before play changes the state, so the later continue has
		// something to load.
		this.press(-7, -5, -5);
		String saved = this.snapshot();
		this.play();
		this.press(-1, -5);
		this.paint();
		this.press(-5);
		this.paint();
		assertEquals(3, GameState.mode);
		this.press(-5);
		// Mode 8 is the main menu each test also starts from; down then select continues and loads
		// the save.
		assertEquals(8, GameState.mode);
		this.paint();
		this.press(-2, -5);
		assertEquals(1, GameState.mode);
		assertEquals(saved, this.snapshot());
	}
}
