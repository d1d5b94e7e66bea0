package com.game;

/**
 * 背包：第 0 行药品、第 1 行装备、第 2 行材料，每行 18 格（物品页的格数）
 */
public final class Inventory {
	/** Item id of each cell; 0 is an empty cell. */
	public byte[][] ids = new byte[3][18];
	public byte[][] counts = new byte[3][18];

	/** The name of the item in the cell, or null for an empty cell. */
	public String getName(int tab, int i) {
		byte id = this.ids[tab][i];
		if (id == 0) {
			return null;
		}
		switch (tab) {
			case 0:
				return GameData.drugTable.get(id).name;
			case 1:
				return GameData.equipTable.get(id).name;
			default:
				return GameData.materialTable.get(id).name;
		}
	}

	public int getIcon(int tab, int i) {
		byte id = this.ids[tab][i];
		switch (tab) {
			case 0:
				return GameData.drugTable.get(id).icon;
			case 1:
				return GameData.equipTable.get(id).icon;
			default:
				return GameData.materialTable.get(id).icon;
		}
	}

	/** One drug of this id less. */
	public void useItem(byte id) {
		this.remove(0, id);
	}

	/** One piece of equipment less: it is being worn. */
	public void takeItem(byte id) {
		this.remove(1, id);
	}

	/** One piece of equipment more: it was taken off. */
	public void putItem(int id) {
		this.add(1, id);
	}

	/** One material less: it was spent on refining. */
	public void putItem(byte id) {
		this.remove(2, id);
	}

	/** One drug more. */
	public void gainItem(int id) {
		this.add(0, id);
	}

	/** Adds to the cell holding the id, else to the first empty cell; a full row takes nothing. */
	void add(int row, int id) {
		int empty = -1;
		for (int i = 0; i < this.ids[row].length; i++) {
			if (this.ids[row][i] == id) {
				this.counts[row][i]++;
				return;
			}
			if (empty < 0 && this.ids[row][i] == 0) {
				empty = i;
			}
		}
		if (empty >= 0) {
			this.ids[row][empty] = (byte) id;
			this.counts[row][empty] = 1;
		}
	}

	/** Takes one from the cell holding the id; a count that reaches 0 empties the cell. */
	private void remove(int row, byte id) {
		for (int i = 0; i < this.ids[row].length; i++) {
			if (this.ids[row][i] == id) {
				this.counts[row][i]--;
				if (this.counts[row][i] <= 0) {
					this.ids[row][i] = 0;
					this.counts[row][i] = 0;
				}
				return;
			}
		}
	}
}
