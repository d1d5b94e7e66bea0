/*
 * Holds one piece of equipment, parsed from one data row; EquipTable builds each one and stores it
 * under its id, which is how inventory cells find its name and icon.
 */
package com.game;

/**
 * 装备：kind 1 武器、2 防具、3 头盔、4 饰品；level 为穿戴所需等级
 */
public final class Equipment {
	public byte id;
	public String name;
	public int kind;
	public int level;
	public int icon;
	public int minDamage;
	public int maxDamage;
	public int defense;
	public int agility;
	public int move;
	public int attack;
	public int hp;
	public int mp;
	public String description;

	/** One row of /data/equip.txt, in the column order of its header. */
	Equipment(String[] row) {
		// Byte.parseByte throws on an id above 127, so the equipment table loads only ids that fit
		// a byte inventory cell.
		this.id = Byte.parseByte(row[0]);
		this.name = row[1];
		this.kind = Integer.parseInt(row[2]);
		this.level = Integer.parseInt(row[3]);
		this.icon = Integer.parseInt(row[4]);
		this.minDamage = Integer.parseInt(row[5]);
		this.maxDamage = Integer.parseInt(row[6]);
		this.defense = Integer.parseInt(row[7]);
		this.agility = Integer.parseInt(row[8]);
		this.move = Integer.parseInt(row[9]);
		this.attack = Integer.parseInt(row[10]);
		this.hp = Integer.parseInt(row[11]);
		this.mp = Integer.parseInt(row[12]);
		// A row needs at least 14 cells; a shorter one throws while the table loads.
		this.description = row[13];
	}
}
