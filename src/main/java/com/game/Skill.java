package com.game;

public final class Skill {
	public String name;
	/** 真气 spent on each use. */
	public int cost;
	public String description;

	/** One row of /data/skill.txt, in the column order of its header. */
	Skill(String[] row) {
		this.name = row[1];
		this.cost = Integer.parseInt(row[2]);
		this.description = row[3];
	}
}
