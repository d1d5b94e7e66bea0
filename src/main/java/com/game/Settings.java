package com.game;

public final class Settings {
	/** 1 plays the music, 0 keeps it off. */
	public static int sound = 1;
}
