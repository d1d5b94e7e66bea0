package com.game;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.microemu.app.Headless;

/**
 * Starts GameMidlet headless in MicroEmulator once (saves in memory), then gives each test a new
 * game on a fresh GameCanvas, driven by the phone's key codes.
 */
public abstract class GameTestSupport {
	private static boolean started;
	GameCanvas canvas;

	@Before
	public void newGame() throws Exception {
		if (!started) {
			Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "com.game.GameMidlet"});
			started = true;
		}
		try {
			RecordStore.deleteRecordStore(GameData.recordName);
		} catch (Exception e) {
			// no save yet
		}
		GameState.mode = 8;
		GameState.message = null;
		Settings.sound = 1;
		this.canvas = new GameCanvas();
		this.press(-5);
	}

	void press(int... keys) {
		for (int i = 0; i < keys.length; i++) {
			this.canvas.keyPressed(keys[i]);
		}
	}

	/** Paints one frame of the canvas into an offscreen image, as the phone would. */
	Image paint() {
		Image image = Image.createImage(GameData.screenWidth, GameData.screenHeight);
		this.canvas.paint(image.getGraphics());
		return image;
	}
}
