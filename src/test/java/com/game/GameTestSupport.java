package com.game;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts GameMidlet headless in MicroEmulator once (saves in memory), then gives each test a new
 * game on a fresh GameCanvas, driven by the phone's key codes.
 */
public abstract class GameTestSupport {
	/** The canvas GameMidlet showed when the emulator started it. */
	static GameCanvas started;
	GameCanvas canvas;

	@Before
	public void newGame() throws Exception {
		if (started == null) {
			Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "com.game.GameMidlet"});
			Display display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
			// setCurrent reaches the display through the emulator's event queue.
			for (int i = 0; i < 500 && display.getCurrent() == null; i++) {
				Thread.sleep(10);
			}
			started = (GameCanvas) display.getCurrent();
			// The emulator keeps painting the shown canvas; a blank screen keeps it out of the
			// tests' way, since every canvas shares the game's static state.
			display.setCurrent(new Form(""));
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
