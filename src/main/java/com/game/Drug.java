package com.game;

/**
 * 药品：type 1-11 决定物品页的使用效果，hpValue / mpValue 为其数值
 */
public final class Drug {
	public byte id;
	public String name;
	public int kind;
	public int type;
	public int icon;
	public int hpValue;
	public int mpValue;
	public String description;

	/** One row of /data/drug.txt, in the column order of its header. */
	Drug(String[] row) {
		this.id = Byte.parseByte(row[0]);
		this.name = row[1];
		this.kind = Integer.parseInt(row[2]);
		this.type = Integer.parseInt(row[3]);
		this.icon = Integer.parseInt(row[4]);
		this.hpValue = Integer.parseInt(row[5]);
		this.mpValue = Integer.parseInt(row[6]);
		this.description = row[7];
	}
}
