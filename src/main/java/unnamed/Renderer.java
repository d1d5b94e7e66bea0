package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * 动画精灵：一张图，每个动作一行帧，按中心点绘制
 */
public final class Renderer {
	private Image image;
	private int frames;
	private int frameWidth;
	private int frameHeight;
	private int action;
	private int frame;
	private int x;
	private int y;
	private byte flip;

	public Renderer(Image image, int actions, int frames) {
		this.image = image;
		this.frames = frames;
		this.frameWidth = image.getWidth() / frames;
		this.frameHeight = image.getHeight() / actions;
	}

	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public void paint(Graphics g) {
		g.drawRegion(this.image, this.frame * this.frameWidth, this.action * this.frameHeight, this.frameWidth,
				this.frameHeight, this.flip == 1 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, this.x, this.y,
				Graphics.HCENTER | Graphics.VCENTER);
	}

	public void nextFrame() {
		this.frame = (this.frame + 1) % this.frames;
	}

	/** Starts the action from its first frame. */
	public void setAction(int action) {
		this.action = action;
		this.frame = 0;
	}

	public int getAction() {
		return this.action;
	}

	/** True while the action's last frame is showing. */
	public boolean isActionDone() {
		return this.frame == this.frames - 1;
	}

	/** 1 mirrors the frames left to right, 0 draws them as they are. */
	public void setFlip(byte flip) {
		this.flip = flip;
	}
}
