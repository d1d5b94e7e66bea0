package com.game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * 全局状态：当前模式、共用图片、音乐、提示文字，以及角色存档的读写
 */
public final class GameState {
	/** 1 field, 2 game menu, 3 system menu, 7 battle, 8 main menu. */
	public static int mode = 8;
	/** The mode to switch to; the start takes it and sets it back to 0. */
	public static int nextMode;
	public static int effectState;
	/** 1 after a load; the start takes it, shows the field and sets it back to 0. */
	public static int loadedFlag;
	public static Image shadowImage;
	/** Digit strips, ten digits each: 0 small, 1 large. */
	public static Image[] numberImages = new Image[2];
	/** Corner pieces for ImageUtil.drawFrame. */
	public static Image[] frameImages = new Image[2];
	public static MapView mapView;
	public static Music music;
	/** Text shown over the screen until a key, or null. */
	public static String message;

	public static void loadImages() {
		shadowImage = ImageUtil.loadImage("/ui/shadow.png");
		for (int i = 0; i < 2; i++) {
			numberImages[i] = ImageUtil.loadImage("/ui/num" + i + ".png");
			frameImages[i] = ImageUtil.loadImage("/ui/frame" + i + ".png");
		}
	}

	public static void playMusic() {
		if (music == null) {
			music = new Music("/music/bg.wav");
		}
		music.play();
	}

	/** Every caller passes false; the text stays until a key. */
	public static void showMessage(String text, boolean flag) {
		message = text;
	}

	/** Record 2 of the save: each role, then the party's coins and inventory. */
	public static byte[] savePlayers(Role[] roles) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		for (int i = 0; i < roles.length; i++) {
			Role role = roles[i];
			out.writeInt(role.level);
			out.writeInt(role.experience);
			out.writeInt(role.currentHp);
			out.writeInt(role.currentMp);
			out.write(new byte[] {role.weaponId, role.armorId, role.helmetId, role.bootsId, role.accessoryId,
					role.damageTier, role.hpTier, role.rank, role.mpTier, role.moveTier, role.partyLock});
			out.write(role.frames);
			out.writeBoolean(role.inParty);
		}
		Inventory inventory = roles[0].inventory;
		out.writeInt(roles[0].coins);
		for (int row = 0; row < 3; row++) {
			out.write(inventory.ids[row]);
			out.write(inventory.counts[row]);
		}
		return bytes.toByteArray();
	}

	/** Puts back into GameData.roles what savePlayers wrote, and rebuilds the party. */
	public static void loadPlayers(byte[] data) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		for (int i = 0; i < GameData.roles.length; i++) {
			Role role = GameData.roles[i];
			role.level = in.readInt();
			role.experience = in.readInt();
			int hp = in.readInt();
			int mp = in.readInt();
			role.weaponId = in.readByte();
			role.armorId = in.readByte();
			role.helmetId = in.readByte();
			role.bootsId = in.readByte();
			role.accessoryId = in.readByte();
			role.damageTier = in.readByte();
			role.hpTier = in.readByte();
			role.rank = in.readByte();
			role.mpTier = in.readByte();
			role.moveTier = in.readByte();
			role.partyLock = in.readByte();
			role.frames = new byte[4];
			in.readFully(role.frames);
			role.inParty = in.readBoolean();
			// refresh tops hp and mp up to the new maximums, so the saved values go in after it.
			role.refresh();
			role.currentHp = hp;
			role.currentMp = mp;
		}
		Inventory inventory = GameData.roles[0].inventory;
		GameData.roles[0].coins = in.readInt();
		for (int row = 0; row < 3; row++) {
			in.readFully(inventory.ids[row]);
			in.readFully(inventory.counts[row]);
		}
		GameData.buildParty();
	}
}
