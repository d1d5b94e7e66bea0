/*
 * Keeps one shared notice that open fills with the given level and shows. paint draws it only
 * while it is open, any key closes it, and callers check isClosed to know when it is gone.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import com.game.GameState;
import com.game.ImageUtil;

/**
 * 返回主菜单前的提示，显示到按下任意键为止
 */
public final class MessageOverlay {
	private static MessageOverlay instance;
	private String text;
	/**
	 * It starts closed, so paint draws nothing before the first open.
	 */
	private boolean closed = true;

	public static MessageOverlay getInstance() {
		if (instance == null) {
			instance = new MessageOverlay();
		}
		return instance;
	}

	/** Shows the notice for a leader of this level. */
	public void open(int level) {
		this.text = "当前等级" + level + "。返回主菜单后，未存档的进度将不会保留。按任意键继续";
		this.closed = false;
	}

	public void paint(Graphics g) {
		if (!this.closed) {
			ImageUtil.drawFrame(g, 40, 110, 160, 100, 1, 6476212, GameState.frameImages[0]);
			ImageUtil.drawTextBox(g, this.text, 50, 120, 140, 80, 16777215);
		}
	}

	public void keyPressed(int key) {
		this.closed = true;
	}

	public boolean isClosed() {
		return this.closed;
	}
}
