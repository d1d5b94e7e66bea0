/*
 * Wraps one looping WAV player; creating, starting or stopping it prints any failure and goes on,
 * and with no player, play and stop do nothing.
 */
package com.game;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * 背景音乐：循环播放的 MMAPI 播放器；没有声卡时只打印错误，不会中断游戏
 */
public final class Music {
	private Player player;

	public Music(String path) {
		try {
			this.player = Manager.createPlayer(Music.class.getResourceAsStream(path), "audio/x-wav");
			// A loop count of -1 repeats without end.
			this.player.setLoopCount(-1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void play() {
		try {
			if (this.player != null) {
				this.player.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void stop() {
		try {
			if (this.player != null) {
				this.player.stop();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
