package com.game;

import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Renderer;

/**
 * 图片、精灵与文字的绘制工具
 */
public final class ImageUtil {
	private static Random random = new Random();

	/** The image at path, or null (with the error printed) when it cannot be read. */
	public static Image loadImage(String path) {
		try {
			return Image.createImage(path);
		} catch (IOException e) {
			System.out.println("no image " + path);
			return null;
		}
	}

	/**
	 * A role sprite: path + id + ".png", a row of two frames for each of the nine actions (0-8)
	 * that Role plays.
	 */
	public static Renderer loadSprite(String path, byte id) {
		return new Renderer(loadImage(path + id + ".png"), 9, 2);
	}

	/** A number from 0 to n, both included; 0 when n is not positive. */
	public static int random(int n) {
		return n > 0 ? random.nextInt(n + 1) : 0;
	}

	/** Draws value with the digit strip image, digit d being the d-th cell of digitW pixels. */
	public static void drawNumber(Graphics g, int value, int x, int y, Image digits, int digitW, int digitH,
			int anchor) {
		String text = String.valueOf(Math.abs(value));
		x = alignX(x, text.length() * digitW, anchor);
		y = alignY(y, digitH, anchor);
		for (int i = 0; i < text.length(); i++) {
			g.drawRegion(digits, (text.charAt(i) - '0') * digitW, 0, digitW, digitH, 0, x + i * digitW, y,
					Graphics.TOP | Graphics.LEFT);
		}
	}

	/** Draws text in the current colour; unlike Graphics.drawString, anchor may hold VCENTER. */
	public static void drawString(Graphics g, String text, int x, int y, int anchor) {
		FontHelper font = FontHelper.getInstance();
		g.setFont(font.font);
		g.drawString(text, alignX(x, font.stringWidth(text), anchor), alignY(y, font.fontHeight(), anchor),
				Graphics.TOP | Graphics.LEFT);
	}

	public static void drawLabel(Graphics g, String text, int x, int y, int anchor) {
		drawString(g, text, x, y, anchor);
	}

	/** Draws text in colour, wrapped to w, as many lines as fit in h. */
	public static void drawTextBox(Graphics g, String text, int x, int y, int w, int h, int colour) {
		g.setColor(colour);
		int lineHeight = FontHelper.getInstance().fontHeight();
		drawTextLines(g, text, h / lineHeight, x, y, w, lineHeight);
	}

	/** Draws text wrapped to w, at most maxLines lines, lineHeight apart. */
	public static void drawTextLines(Graphics g, String text, int maxLines, int x, int y, int w, int lineHeight) {
		String[] lines = wrapText(text, w);
		for (int i = 0; i < lines.length && i < maxLines; i++) {
			drawString(g, lines[i], x, y + i * lineHeight, Graphics.TOP | Graphics.LEFT);
		}
	}

	/** Breaks text at each '\n' and wherever the next character would pass width pixels. */
	public static String[] wrapText(String text, int width) {
		Vector lines = new Vector();
		FontHelper font = FontHelper.getInstance();
		int start = 0;
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) == '\n') {
				lines.addElement(text.substring(start, i));
				start = i + 1;
			} else if (i > start && font.stringWidth(text.substring(start, i + 1)) > width) {
				lines.addElement(text.substring(start, i));
				start = i;
			}
		}
		if (start < text.length()) {
			lines.addElement(text.substring(start));
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	/**
	 * A w x h box filled with colour, a black border style pixels thick, and the corner image at
	 * each corner.
	 */
	public static void drawFrame(Graphics g, int x, int y, int w, int h, int style, int colour, Image corner) {
		g.setColor(colour);
		g.fillRect(x, y, w, h);
		g.setColor(0);
		for (int i = 0; i < style; i++) {
			g.drawRect(x + i, y + i, w - 1 - 2 * i, h - 1 - 2 * i);
		}
		g.drawImage(corner, x, y, Graphics.TOP | Graphics.LEFT);
		g.drawImage(corner, x + w, y, Graphics.TOP | Graphics.RIGHT);
		g.drawImage(corner, x, y + h, Graphics.BOTTOM | Graphics.LEFT);
		g.drawImage(corner, x + w, y + h, Graphics.BOTTOM | Graphics.RIGHT);
	}

	private static int alignX(int x, int width, int anchor) {
		if ((anchor & Graphics.HCENTER) != 0) {
			return x - width / 2;
		}
		return (anchor & Graphics.RIGHT) != 0 ? x - width : x;
	}

	private static int alignY(int y, int height, int anchor) {
		if ((anchor & Graphics.VCENTER) != 0) {
			return y - height / 2;
		}
		return (anchor & (Graphics.BOTTOM | Graphics.BASELINE)) != 0 ? y - height : y;
	}
}
