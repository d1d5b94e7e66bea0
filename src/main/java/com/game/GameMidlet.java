/*
 * Starts the game: the first startApp builds the canvas, and every call shows it, so a resume
 * reuses the same canvas and its thread.
 */
package com.game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * 游戏入口：手机启动的 MIDlet，显示全屏的 GameCanvas
 */
public final class GameMidlet extends MIDlet {
	private GameCanvas canvas;

	protected void startApp() {
		if (this.canvas == null) {
			this.canvas = new GameCanvas();
		}
		Display.getDisplay(this).setCurrent(this.canvas);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}
}
