package com.game;

import unnamed.Renderer;

/**
 * 场上单位的公共数据：编号、名称、位置、精灵与基础战斗数值
 */
public abstract class Entity {
	public byte roleId;
	public String name;
	public int x;
	public int y;
	/** The walking sprite, also borrowed by the menu as the portrait. */
	public Renderer sprite;
	/** The battle sprite, drawn instead of the walking sprite in mode 7. */
	public Renderer effect;
	public int currentHp;
	public int currentMp;
	public int maxHp;
	public int maxMp;
	public int minDamage;
	public int maxDamage;
	public int defense;
	public int speed;
	public int moveRange;
}
