package com.game;

public final class MapInfo {
	public String name;
	/** 1 allows saving on this map. */
	public int saveAllowed;

	/** One row of /data/map.txt, in the column order of its header. */
	MapInfo(String[] row) {
		this.name = row[1];
		this.saveAllowed = Integer.parseInt(row[2]);
	}
}
