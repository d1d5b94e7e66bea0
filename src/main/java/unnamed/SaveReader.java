package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import com.game.GameData;

/**
 * 场景存档（记录 1）：当前地图与队长的位置
 */
public class SaveReader {
	public int mapId = 1;
	private int leaderX;
	private int leaderY;

	/** Takes the leader's place now, for toBytes. */
	public void prepareSave() {
		this.leaderX = GameData.roles[0].x;
		this.leaderY = GameData.roles[0].y;
	}

	public byte[] toBytes() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(this.mapId);
		out.writeInt(this.leaderX);
		out.writeInt(this.leaderY);
		return bytes.toByteArray();
	}

	/** Puts back the map and the leader's place that toBytes wrote. */
	public void read(byte[] data) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		this.mapId = in.readInt();
		GameData.roles[0].setPosition(in.readInt(), in.readInt());
	}
}
