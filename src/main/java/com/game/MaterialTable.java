package com.game;

public final class MaterialTable {
	private Material[] entries;

	/** Rows are listed by id from 1, so entry i sits at index i. */
	public MaterialTable(String path) {
		String[][] rows = GameData.readRows(path);
		this.entries = new Material[rows.length + 1];
		for (int i = 0; i < rows.length; i++) {
			this.entries[i + 1] = new Material(rows[i]);
		}
	}

	public Material get(int id) {
		return this.entries[id];
	}
}
