/*
 * Runs the game on one full-screen canvas: a thread repaints it about every 80 ms, and paint and
 * keyPressed both branch on GameState.mode. The main menu starts a new game or loads a save over a
 * freshly built one. The field walks the leader and opens the game menu, system menu, map view or
 * party editor, all run by one shared MenuScreen. Before a menu opens, each role's sprite place
 * and action are copied into GameData. After each key, a pending nextMode or a finished load picks
 * the next mode.
 */
package com.game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import unnamed.Renderer;
import unnamed.SaveReader;

/**
 * 全屏画布：按 GameState.mode 分派绘制与按键——主菜单（8）、场景（1）、游戏菜单（2）、系统菜单（3）
 */
public final class GameCanvas extends Canvas implements Runnable {
	/** Pixels the leader walks per key. */
	private static final int STEP = 8;
	/**
	 * The one MenuScreen used by every menu; state 24 with open set is the party editor, which the
	 * field draws and feeds keys to itself.
	 */
	private MenuScreen menu;
	/** Main menu cursor: 0 new game, 1 continue. */
	private int mainIndex;
	/** Whether a save exists, read each time the main menu opens. */
	private boolean saved;

	/**
	 * The tables and shared images load before the thread starts, because paint reads the map
	 * table and the frame images.
	 */
	public GameCanvas() {
		this.setFullScreenMode(true);
		GameData.loadTables();
		GameState.loadImages();
		this.menu = new MenuScreen();
		this.saved = MenuScreen.hasSave(GameData.recordStore, GameData.recordName);
		if (Settings.sound == 1) {
			GameState.playMusic();
		}
		new Thread(this).start();
	}

	public void run() {
		while (true) {
			this.repaint();
			try {
				// About 12 repaints a second; an interrupt ends the loop and the thread.
				Thread.sleep(80);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/**
	 * All four roles with stats computed, roles 1-3 in the party (role 1 locked), a starting
	 * inventory, on map 1.
	 */
	private void newGame() {
		GameData.roles = new Role[4];
		for (int i = 0; i < 4; i++) {
			// Role i gets id i + 1; the second argument falls by 20 per role: 120, 100, 80, 60.
			GameData.roles[i] = new Role(i + 1, 120 - 20 * i, 200);
			GameData.roles[i].inParty = i < 3;
			GameData.roles[i].refresh();
		}
		// partyLock 1 is what the party editor labels 队长.
		GameData.roles[0].partyLock = 1;
		GameData.roles[0].coins = 500;
		// buildParty runs after inParty is set, because party is built from it; party[0] becomes
		// role 1, the leader the field walks.
		GameData.buildParty();
		GameData.scene = new SaveReader();
		Inventory inventory = GameData.roles[0].inventory;
		// Drugs of every type, two each; the first is a single one.
		byte[] drugs = {1, 2, 3, 4, 5, 6, 9, 10, 11, 12, 13};
		for (int i = 0; i < drugs.length; i++) {
			inventory.gainItem(drugs[i]);
			if (i > 0) {
				inventory.gainItem(drugs[i]);
			}
		}
		// Each kind of equipment; 铁剑 (2) needs level 3 and 铁盔 (8) level 5.
		byte[] equipment = {2, 3, 4, 8, 9, 12};
		for (int i = 0; i < equipment.length; i++) {
			// The cast to int picks putItem(int), which adds equipment; putItem(byte) would take a
			// material away instead.
			inventory.putItem((int) equipment[i]);
		}
		// Materials for recipe 0 (铁矿 x2, 灵草 x1), but not for recipe 1 (灵草 x2, 朱砂 x1).
		inventory.add(2, 1);
		inventory.add(2, 1);
		inventory.add(2, 1);
		inventory.add(2, 2);
		inventory.add(2, 3);
	}

	/** Gives each role its walking sprite back, once the menu has dropped it. */
	private void loadSprites() {
		for (int i = 0; i < GameData.roles.length; i++) {
			// Only a null sprite is loaded, so paintField can call this on every frame without
			// reloading.
			if (GameData.roles[i].sprite == null) {
				GameData.roles[i].sprite = ImageUtil.loadSprite("/sp/role", GameData.roles[i].roleId);
			}
		}
	}

	/** Keeps each sprite's place and action, which the menu puts back when a page closes. */
	private void keepSprites() {
		this.loadSprites();
		for (int i = 0; i < GameData.roles.length; i++) {
			GameData.spriteX[i] = GameData.roles[i].x;
			GameData.spriteY[i] = GameData.roles[i].y;
			// getAction needs a sprite, which is why loadSprites runs first.
			GameData.spriteAction[i] = GameData.roles[i].sprite.getAction();
		}
	}

	protected void paint(Graphics g) {
		// The clip is reset before the mode's drawing and again before the message, so a clip left
		// by earlier drawing cannot cut them off.
		g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
		switch (GameState.mode) {
			case 1:
				this.paintField(g);
				break;
			case 2:
				this.paintField(g);
				this.menu.paint(g);
				break;
			case 3:
				this.paintField(g);
				this.menu.paintSystemMenu(g);
				break;
			case 8:
				this.paintMainMenu(g);
				break;
			default:
				break;
		}
		// The message box comes last, over whatever the mode painted.
		if (GameState.message != null) {
			g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
			ImageUtil.drawFrame(g, 30, 130, 180, 60, 1, 6476212, GameState.frameImages[0]);
			ImageUtil.drawTextBox(g, GameState.message, 40, 140, 160, 40, 16777215);
		}
	}

	private void paintMainMenu(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
		String[] items = {"新游戏", "继续游戏"};
		for (int i = 0; i < items.length; i++) {
			if (i == this.mainIndex) {
				g.setColor(52187);
				g.fillRect(70, 146 + i * 30, 100, 24);
			}
			// Continue is grey when no save exists, and choosing it then does nothing.
			g.setColor(i == 1 && !this.saved ? 8421504 : 16777215);
			ImageUtil.drawString(g, items[i], GameData.screenWidth / 2, 158 + i * 30, Graphics.HCENTER | Graphics.VCENTER);
		}
	}

	/** The map's ground and name, the party behind the leader, and the party editor when open. */
	private void paintField(Graphics g) {
		g.setColor(3828533);
		g.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
		g.setColor(16777215);
		ImageUtil.drawString(g, GameData.mapTable.get(GameData.scene.mapId).name, GameData.screenWidth / 2, 4,
				Graphics.TOP | Graphics.HCENTER);
		this.loadSprites();
		Role leader = GameData.party[0];
		// Drawing runs from the back of the party to the front, so the leader at index 0 lands on
		// top; member i stands 20 pixels per place left of the leader.
		for (int i = GameData.party.length - 1; i >= 0; i--) {
			GameData.party[i].setPosition(leader.x - 20 * i, leader.y);
			GameData.party[i].draw(g, 0, 0);
		}
		if (this.menu.state == 24 && this.menu.open) {
			// The frame grows 24 pixels per role: 4 roles give 30 + 96 = 126.
			ImageUtil.drawFrame(g, 50, 60, 140, 30 + 24 * GameData.roles.length, 1, 6476212, GameState.frameImages[0]);
			ImageUtil.drawString(g, "队伍编成", 120, 66, Graphics.TOP | Graphics.HCENTER);
			for (int i = 0; i < GameData.roles.length; i++) {
				if (i == this.menu.slotIndex) {
					g.setColor(52187);
					g.fillRect(56, 86 + i * 24, 128, 22);
				}
				g.setColor(GameData.roles[i].inParty ? 16777215 : 8421504);
				ImageUtil.drawString(g, GameData.roles[i].name + (GameData.roles[i].inParty ? "  在队" : "")
						+ (GameData.roles[i].partyLock == 1 ? "(队长)" : ""), 64, 90 + i * 24, Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	protected void keyPressed(int key) {
		// A key pressed while a message shows only dismisses it.
		if (GameState.message != null) {
			GameState.message = null;
			return;
		}
		switch (GameState.mode) {
			case 1:
				this.fieldKeyPressed(key);
				break;
			case 2:
				this.menu.keyPressed(key);
				break;
			case 3:
				this.menu.systemKeyPressed(key);
				break;
			case 8:
				this.mainKeyPressed(key);
				break;
			default:
				break;
		}
		// A menu's requested mode takes effect after its handler returns; saved is read again on
		// each switch, so the main menu's continue item matches the record store.
		if (GameState.nextMode != 0) {
			GameState.mode = GameState.nextMode;
			GameState.nextMode = 0;
			this.saved = MenuScreen.hasSave(GameData.recordStore, GameData.recordName);
		}
		// A finished load lands on the field even if a nextMode was just applied.
		if (GameState.loadedFlag == 1) {
			GameState.loadedFlag = 0;
			GameState.mode = 1;
		}
	}

	private void mainKeyPressed(int key) {
		switch (key) {
			case -1:
			case -2:
			case KEY_NUM2:
			case KEY_NUM8:
				// With two items, any up or down key flips the cursor between 0 and 1.
				this.mainIndex = 1 - this.mainIndex;
				break;
			case -5:
			case KEY_NUM5:
				if (this.mainIndex == 0) {
					this.newGame();
					GameState.mode = 1;
				} else if (this.saved) {
					// A new game is built first so every role and the inventory exist, then
					// loadGame fills them from the save; mode is not set here.
					this.newGame();
					MenuScreen.loadGame(GameData.recordStore, GameData.recordName, GameData.scene);
				}
				break;
			default:
				break;
		}
	}

	private void fieldKeyPressed(int key) {
		// While the party editor is open, keys go to the menu; once it closes, state 0 stops the
		// field from treating it as the editor.
		if (this.menu.state == 24 && this.menu.open) {
			this.menu.keyPressed(key);
			if (!this.menu.open) {
				this.menu.state = 0;
			}
			return;
		}
		Role leader = GameData.party[0];
		switch (key) {
			case -1:
				leader.move(0, -STEP);
				break;
			case -2:
				leader.move(0, STEP);
				break;
			case -3:
				leader.move(-STEP, 0);
				break;
			case -4:
				leader.move(STEP, 0);
				break;
			case -6:
				this.keepSprites();
				// A fresh panel of 10 actions by 2 frames is loaded on each opening, starting at
				// action 5.
				this.menu.menuPanel = new Renderer(ImageUtil.loadImage("/ui/menu.png"), 10, 2);
				this.menu.menuPanel.setAction(5);
				GameState.mode = 2;
				return;
			case -7:
				this.keepSprites();
				this.menu.systemPanel = new Renderer(ImageUtil.loadImage("/ui/system.png"), 5, 2);
				this.menu.systemPanel.setAction(this.menu.menuIndex);
				GameState.mode = 3;
				return;
			case KEY_NUM0:
				// The map view is built fresh and shown as menu state 18 in game menu mode.
				GameState.mapView = new MapView();
				this.menu.state = 18;
				this.menu.open = true;
				GameState.mode = 2;
				return;
			case KEY_STAR:
				// The party editor opens without leaving field mode; paintField and
				// fieldKeyPressed run it.
				this.menu.state = 24;
				this.menu.open = true;
				return;
			default:
				// Only the four move keys reach the edge checks below; every other key returns.
				return;
		}
		// Walking off the left or right edge leads to the previous or next map.
		int maps = GameData.mapTable.size();
		if (leader.x < 0) {
			// Wraps within 1..maps: with 5 maps, map 1 gives (1 + 5 - 2) % 5 + 1 = 5, and map 3
			// gives 2.
			GameData.scene.mapId = (GameData.scene.mapId + maps - 2) % maps + 1;
			leader.x = GameData.screenWidth;
		} else if (leader.x > GameData.screenWidth) {
			// With 5 maps, map 5 gives 5 % 5 + 1 = 1, and map 2 gives 3.
			GameData.scene.mapId = GameData.scene.mapId % maps + 1;
			leader.x = 0;
		}
		// y is clamped to 40..screenHeight - 20, which is 300 on a 320-pixel screen; x is not,
		// since crossing an edge changes map.
		leader.y = Math.max(40, Math.min(GameData.screenHeight - 20, leader.y));
	}
}
