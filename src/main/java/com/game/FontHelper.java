/*
 * Creates, on first use, one shared holder of the small plain system font, and measures text width
 * and line height with it for ImageUtil's layout.
 */
package com.game;

import javax.microedition.lcdui.Font;

/**
 * 游戏统一使用的小号字体
 */
public final class FontHelper {
	private static FontHelper instance;
	public Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	public static FontHelper getInstance() {
		if (instance == null) {
			instance = new FontHelper();
		}
		return instance;
	}

	public int stringWidth(String text) {
		return this.font.stringWidth(text);
	}

	public int fontHeight() {
		return this.font.getHeight();
	}
}
