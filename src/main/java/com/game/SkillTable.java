package com.game;

public final class SkillTable {
	private String path;
	private Skill[] entries;

	public SkillTable(String path) {
		this.path = path;
		this.reset();
	}

	/** Reads the table again, so every skill is as its data file holds it. */
	public void reset() {
		String[][] rows = GameData.readRows(this.path);
		this.entries = new Skill[rows.length + 1];
		for (int i = 0; i < rows.length; i++) {
			this.entries[i + 1] = new Skill(rows[i]);
		}
	}

	public Skill get(int id) {
		return this.entries[id];
	}
}
