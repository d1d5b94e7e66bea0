package com.game;

public final class DrugTable {
	private Drug[] entries;

	/** Rows are listed by id from 1, so entry i sits at index i. */
	public DrugTable(String path) {
		String[][] rows = GameData.readRows(path);
		this.entries = new Drug[rows.length + 1];
		for (int i = 0; i < rows.length; i++) {
			this.entries[i + 1] = new Drug(rows[i]);
		}
	}

	public Drug get(int id) {
		return this.entries[id];
	}
}
