package com.game;

public final class MapTable {
	private MapInfo[] entries;

	/** Rows are listed by id from 1, so entry i sits at index i. */
	public MapTable(String path) {
		String[][] rows = GameData.readRows(path);
		this.entries = new MapInfo[rows.length + 1];
		for (int i = 0; i < rows.length; i++) {
			this.entries[i + 1] = new MapInfo(rows[i]);
		}
	}

	public MapInfo get(int id) {
		return this.entries[id];
	}

	/** Number of maps; ids run from 1 to this. */
	public int size() {
		return this.entries.length - 1;
	}
}
