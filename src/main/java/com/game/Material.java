package com.game;

/**
 * 材料：1-5 为炼化用料，6-13 为炼化页列出的八种配方
 */
public final class Material {
	public String name;
	public int kind;
	public int icon;
	public String description;

	/** One row of /data/material.txt, in the column order of its header. */
	Material(String[] row) {
		this.name = row[1];
		this.kind = Integer.parseInt(row[2]);
		this.icon = Integer.parseInt(row[3]);
		this.description = row[4];
	}
}
