package com.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 地图查看：地图图片、当前地图名与队长所在的位置
 */
public final class MapView {
	private Image image = ImageUtil.loadImage("/ui/map.png");

	public void paint(Graphics g) {
		int left = (GameData.screenWidth - this.image.getWidth()) / 2;
		int top = (GameData.screenHeight - this.image.getHeight()) / 2;
		g.drawImage(this.image, left, top, Graphics.TOP | Graphics.LEFT);
		g.setColor(16777215);
		ImageUtil.drawString(g, GameData.mapTable.get(GameData.scene.mapId).name, GameData.screenWidth / 2, top - 2,
				Graphics.BOTTOM | Graphics.HCENTER);
		// The leader's place on the screen, scaled down to the map image.
		g.setColor(16711680);
		g.fillRect(left + GameData.roles[0].x * this.image.getWidth() / GameData.screenWidth - 2,
				top + GameData.roles[0].y * this.image.getHeight() / GameData.screenHeight - 2, 5, 5);
	}

	/** Lets go of the map image. */
	public void close() {
		this.image = null;
	}
}
