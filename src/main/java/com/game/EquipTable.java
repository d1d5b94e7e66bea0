package com.game;

public final class EquipTable {
	private Equipment[] entries;

	/** Rows are listed by id from 1, so entry i sits at index i. */
	public EquipTable(String path) {
		String[][] rows = GameData.readRows(path);
		this.entries = new Equipment[rows.length + 1];
		for (int i = 0; i < rows.length; i++) {
			this.entries[i + 1] = new Equipment(rows[i]);
		}
	}

	public Equipment get(int id) {
		return this.entries[id];
	}
}
