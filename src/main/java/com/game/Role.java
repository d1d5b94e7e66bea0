/*
 * Holds one playable character and its stats. The constructor reads starting stats and equipment
 * ids from a per-role binary resource. computeBaseStats turns level and tier counters into base
 * values, addItemBonus sums equipment-table entries, and recalculateStats combines both into the
 * Entity fields (maxHp, maxMp, defense, speed, damage range, moveRange). levelUp picks the id list
 * in frames for the current level and ends with recalculateStats, so the level and equipment ids
 * must already be set when it runs. draw shows the map sprite normally, and the effect sprite when
 * GameState.mode is 7 or the role is hidden.
 */
package com.game;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public final class Role extends Entity implements Combatant {
	public int level;
	public int experience;
	/** Experience needed for the next level, set with the level's stats; never 0. */
	public int nextExp;
	/**
	 * Set to 40 * level + 10 by computeBaseStats and levelUp, so level 3 gives 130.
	 */
	public int reach;
	public int baseDamage;
	public int attack;
	public int agility;
	public int armor;
	public int coins;
	public byte weaponId;
	public byte armorId;
	public byte helmetId;
	public byte bootsId;
	public byte accessoryId;
	/**
	 * Four ids chosen by level in levelUp, where 0 marks an empty slot; the constructor fills only
	 * slot 0.
	 */
	public byte[] frames;
	public int scale;
	public boolean visible = true;
	public boolean buffed;
	public boolean flagged;
	Inventory inventory;
	public boolean selected;
	/** Set for the roles in GameData.party; the party editor toggles it. */
	public boolean inParty;
	/** 1 keeps the role in the party (the leader). */
	public byte partyLock;
	/**
	 * Slots 0 to 4 hold the table entries for weaponId, armorId, helmetId, bootsId and accessoryId
	 * in that order, or null where the id is 0.
	 */
	public Equipment[] equipment;
	/**
	 * Read from the role file. For roles 1 to 4, computeBaseStats replaces baseHp and baseMp with
	 * level formulas, while baseAttack, baseDefense, baseAgility and baseMove stay as read.
	 */
	private int baseHp;
	private int baseMp;
	private int baseAttack;
	private int baseDefense;
	private int baseAgility;
	private byte baseMove;
	public boolean hidden = false;
	public boolean effectPlayed = true;
	/**
	 * Each damageTier adds 200 to baseDamage, each hpTier 1000 to hp, each mpTier 1000 to mp and
	 * each moveTier 5 to moveRange.
	 */
	public byte damageTier = 0;
	public byte hpTier = 0;
	public byte rank = 0;
	public byte mpTier = 0;
	public byte moveTier = 0;
	/**
	 * Created on the first getBounds call and updated in place after that.
	 */
	private Rect bounds;
	public int timer;
	/**
	 * Sums built by addItemBonus over the five equipped ids; every recalculateStats call zeroes
	 * them first.
	 */
	private int bonusHp;
	private int bonusMp;
	private int bonusDefense;
	private int bonusAgility;
	private int bonusMinDamage;
	private int bonusMaxDamage;
	private int bonusAttack;
	private byte bonusMove;
	/**
	 * Percent of attack that getAttack adds while buffed is set.
	 */
	private byte buffPercent = 30;

	/**
	 * Reads the role file field by field, so the read order must match the file layout. An
	 * IOException leaves every field after the failing read at its default.
	 */
	public Role(int roleId, int x, int y) {
		this.roleId = (byte) roleId;
		this.x = x;
		this.y = y;
		// Loads the sprite only when it is still null.
		sprite = sprite != null ? sprite : ImageUtil.loadSprite("/sp/role",
				(byte) roleId);
		this.frames = new byte[4];
		this.inventory = new Inventory();
		this.equipment = new Equipment[5];
		InputStream is = this.getClass().getResourceAsStream(
				"/bin/role" + this.roleId + ".bin");
		DataInputStream dis = new DataInputStream(is);
		try {
			this.roleId = dis.readByte();
			this.name = dis.readUTF();
			this.baseHp = dis.readInt();
			this.baseMp = dis.readInt();
			this.baseDamage = dis.readInt();
			this.baseDamage = dis.readInt();
			this.baseAttack = dis.readByte();
			this.baseMove = dis.readByte();
			this.baseDefense = dis.readByte();
			this.baseAgility = dis.readInt();
			// skipped byte
			dis.readByte();
			this.weaponId = dis.readByte();
			this.armorId = dis.readByte();
			this.helmetId = dis.readByte();
			this.bootsId = dis.readByte();
			this.accessoryId = dis.readByte();
			// Role 1 overrides the equipment ids read from the file with fixed ones and starts at
			// level 1 with hp and mp full.
			if (this.roleId == 1) {
				this.frames[0] = 1;
				this.weaponId = 1;
				this.armorId = 5;
				this.helmetId = 6;
				this.accessoryId = 7;
				this.level = 1;
				this.armor = 0;
				this.currentHp = this.baseHp;
				this.currentMp = this.baseMp;
				System.out.println("hp3=" + this.currentHp);
				System.out.println("mp3=" + this.currentMp);

				this.experience = 0;
			} else if (this.roleId == 2) {
				this.frames[0] = 13;
			} else if (this.roleId == 3) {
				this.frames[0] = 25;
			} else if (this.roleId == 4) {
				this.frames[0] = 37;
			}
			// Roles 2 to 4 also start at level 1 with hp and mp taken from the file values; any
			// other id keeps level 0.
			if (this.roleId == 2) {
				this.level = 1;
				this.currentHp = this.baseHp;
				this.currentMp = this.baseMp;
				this.experience = 0;
			}

			if (this.roleId == 3) {
				this.level = 1;
				this.currentHp = this.baseHp;
				this.currentMp = this.baseMp;
				this.experience = 0;
			}

			if (this.roleId == 4) {
				this.level = 1;
				this.currentHp = this.baseHp;
				this.currentMp = this.baseMp;
				this.experience = 0;
			}
			// Starting move only; recalculateStats later replaces it with baseMove plus bonuses.
			this.moveRange = 5;
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The close sits in its own try, so it still runs after a read error has been caught.
		try {
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.buffed = false;
	}

	/**
	 * Returns a box 20 wide and 13 high whose top-left corner is 10 left of and 10 above the
	 * role's point, so x=100, y=80 gives (90, 70). The same Rect comes back on every call, so a
	 * caller that holds it sees it move.
	 */
	public final Rect getBounds() {
		if (this.bounds == null) {
			this.bounds = new Rect(this.x - 10, this.y - 10, 20, 13);
		} else {
			this.bounds.x = this.x - 10;
			this.bounds.y = this.y - 10;
			this.bounds.height = 13;
			this.bounds.width = 20;
		}
		return this.bounds;
	}

	public final void move(int dx, int dy) {
		this.x += dx;
		this.y += dy;
	}

	public final int getX() {
		return this.x;
	}

	public final int getY() {
		return this.y;
	}

	/**
	 * The offsets convert map coordinates to screen coordinates. In the normal case the map sprite
	 * advances one frame on each call.
	 */
	public final void draw(Graphics g, int mapOffsetX, int mapOffsetY) {
		if (GameState.mode != 7 && !this.hidden) {
			if (this.visible) {
				this.sprite.setPosition(this.x - mapOffsetX, this.y - mapOffsetY);
				this.sprite.paint(g);
				this.sprite.nextFrame();
			}
		} else {

			// Actions 3, 4 and 5 are painted where the effect was last placed, with no shadow.
			if (this.effect.getAction() != 3 && this.effect.getAction() != 4
					&& this.effect.getAction() != 5) {
				this.effect.setPosition(this.x - mapOffsetX, this.y - mapOffsetY);
				g.drawImage(GameState.shadowImage, this.x - mapOffsetX, this.y
						- mapOffsetY + 8, Graphics.HCENTER | Graphics.BOTTOM);
			}
			this.effect.paint(g);
			this.effect.nextFrame();
			// A one-shot effect returns to action 0 once its action finishes, and
			// GameState.effectState is cleared.
			if (!this.effectPlayed) {
				if (this.effect.isActionDone()) {
					this.effect.setAction(0);
					this.effectPlayed = true;
					GameState.effectState = 0;
				}
			}
		}
	}

	/**
	 * recalculateStats calls computeBaseStats again with the same inputs, so the result matches
	 * calling recalculateStats alone.
	 */
	public final void refresh() {
		this.computeBaseStats();
		this.recalculateStats();
	}

	/**
	 * Base values grow linearly with level. For role 1 at level 3 with no tiers, baseHp = 190 +
	 * 180*2 = 550, baseMp = 28 + 10 = 38 and baseDamage = 106 + 48 = 154. Ids other than 1 to 4
	 * keep their current base values.
	 */
	private void computeBaseStats() {
		if (this.roleId == 1) {
			this.baseHp = 190 + 180 * (this.level - 1) + this.hpTier * 1000;
			this.baseMp = 28 + 5 * (this.level - 1) + this.mpTier * 1000;
			this.moveRange = 5 + this.moveTier * 5;
			this.baseDamage = 106 + this.level * 16
					+ this.damageTier * 200;

		} else if (this.roleId == 2) {
			this.baseHp = 110 + 45 * (this.level - 1) + this.hpTier * 1000;
			this.baseMp = 35 + 5 * (this.level - 1) + this.mpTier * 1000;
			this.moveRange = 5 + this.moveTier * 5;
			this.baseDamage = 125 + 15 * (this.level - 1) + this.damageTier * 200;

		} else if (this.roleId == 3) {
			this.baseHp = 90 + 30 * (this.level - 1) + this.hpTier * 1000;
			this.baseMp = 70 + 10 * (this.level - 1) + this.mpTier * 1000;
			this.moveRange = 5 + this.moveTier * 5;
			this.baseDamage = 210 + this.level * 20
					+ this.damageTier * 200;

		} else if (this.roleId == 4) {
			this.baseHp = 135 + 60 * (this.level - 1) + this.hpTier * 1000;
			this.baseDamage = 73 + 15 * (this.level - 1) + this.damageTier * 200;
			this.baseMp = 56 + 6 * (this.level - 1) + this.mpTier * 1000;
			this.moveRange = 5 + this.moveTier * 5;

		}

		this.reach = 40 * this.level + 10;
		// Level 1 needs 100 and level 3 needs 50*9 + 50 = 500.
		this.nextExp = 50 * this.level * this.level + 50;

	}

	/**
	 * Uses level as it stands and never changes it. The per-role increments and the hp and mp
	 * refill happen before recalculateStats, which rebuilds maxHp, maxMp and the damage range from
	 * computeBaseStats and the equipment, overriding the damage values set here.
	 */
	public final void levelUp() {
		if (this.roleId == 1) {
			this.maxHp += 180 + this.hpTier * 1000;
			this.maxMp += 5 + this.mpTier * 1000;
			this.minDamage += 15;
			this.maxDamage += 18;
			this.baseDamage = 106 + this.level * 16
					+ this.damageTier * 200;

		} else if (this.roleId == 2) {
			this.maxHp += 45 + this.hpTier * 1000;
			this.maxMp += 5 + this.mpTier * 1000;
			this.minDamage += 13;
			this.maxDamage += 25;
			this.baseDamage = 125 + 15 * (this.level - 1) + this.damageTier * 200;

		} else if (this.roleId == 3) {
			this.maxHp += 30 + this.hpTier * 1000;
			this.maxMp += 10 + this.mpTier * 1000;
			this.minDamage += 5;
			this.maxDamage += 10;
			this.baseDamage = 210 + this.level * 20
					+ this.damageTier * 200;

		} else if (this.roleId == 4) {
			this.maxHp += 60 + this.hpTier * 1000;
			this.maxMp += 6 + this.mpTier * 1000;
			this.minDamage += 11;
			this.maxDamage += 16;
			this.baseDamage = 73 + this.level * 14
					+ this.damageTier * 200;

		}

		this.reach = 40 * this.level + 10;
		// Filling hp and mp here matters: recalculateStats resets any value at or above its base
		// to the new maximum, so the role stays full.
		this.currentHp = this.maxHp;
		this.currentMp = this.maxMp;

		// Without a minimum-damage bonus, the range is baseDamage to baseDamage + 10.
		if (this.bonusMinDamage > 0) {
			minDamage = this.baseDamage + this.bonusMinDamage;
			maxDamage = this.baseDamage + this.bonusMaxDamage;
		} else {
			minDamage = this.baseDamage;
			maxDamage = this.baseDamage + 10;
		}

		// skill set unlocked at the current level
		switch (this.roleId) {

		case 1:
			// At levels 1 to 4, role 1 keeps only its first id. From level 5 the list gains ids
			// and later upgrades them: level 12 gives {1, 4, 7, 0}, level 15 gives {1, 4, 7, 10},
			// and level 30 or more gives {3, 6, 9, 12}.
			if (this.level < 1 || this.level >= 5) {
				if (this.level < 11) {
					this.frames = new byte[4];
					this.frames[0] = 1;
					this.frames[1] = 4;
				} else if (this.level < 15) {
					this.frames = new byte[4];
					this.frames[0] = 1;
					this.frames[1] = 4;
					this.frames[2] = 7;
				} else if (this.level < 16) {
					this.frames = new byte[4];
					this.frames[0] = 1;
					this.frames[1] = 4;
					this.frames[2] = 7;
					this.frames[3] = 10;
				} else if (this.level < 18) {
					this.frames = new byte[4];
					this.frames[0] = 1;
					this.frames[1] = 5;
					this.frames[2] = 7;
					this.frames[3] = 10;
				} else if (this.level < 20) {
					this.frames = new byte[4];
					this.frames[0] = 2;
					this.frames[1] = 5;
					this.frames[2] = 7;
					this.frames[3] = 10;
				} else if (this.level < 23) {
					this.frames = new byte[4];
					this.frames[0] = 2;
					this.frames[1] = 5;
					this.frames[2] = 7;
					this.frames[3] = 11;
				} else if (this.level < 26) {
					this.frames = new byte[4];
					this.frames[0] = 2;
					this.frames[1] = 5;
					this.frames[2] = 8;
					this.frames[3] = 11;
				} else if (this.level < 28) {
					this.frames = new byte[4];
					this.frames[0] = 3;
					this.frames[1] = 6;
					this.frames[2] = 8;
					this.frames[3] = 11;
				} else if (this.level < 30) {
					this.frames = new byte[4];
					this.frames[0] = 3;
					this.frames[1] = 6;
					this.frames[2] = 9;
					this.frames[3] = 11;
				}
				else
				{
					frames=new byte[]{3,6,9,12};
				}
			} else {
				this.frames = new byte[4];
				this.frames[0] = 1;
			}
			break;

		case 2:
			// Role 2 follows the same pattern with ids 13 to 24; level 24 or 25 gives {14, 18, 20,
			// 23}.
			if (this.level < 1 || this.level >= 5) {
				if (this.level < 11) {
					this.frames = new byte[4];
					this.frames[0] = 13;
					this.frames[1] = 16;
				} else if (this.level < 15) {
					this.frames = new byte[4];
					this.frames[0] = 13;
					this.frames[1] = 16;
					this.frames[2] = 19;
				} else if (this.level < 16) {
					this.frames = new byte[4];
					this.frames[0] = 13;
					this.frames[1] = 16;
					this.frames[2] = 19;
					this.frames[3] = 22;
				} else if (this.level < 18) {
					this.frames = new byte[4];
					this.frames[0] = 13;
					this.frames[1] = 17;
					this.frames[2] = 19;
					this.frames[3] = 22;
				} else if (this.level < 20) {
					this.frames = new byte[4];
					this.frames[0] = 14;
					this.frames[1] = 17;
					this.frames[2] = 19;
					this.frames[3] = 22;
				} else if (this.level < 23) {
					this.frames = new byte[4];
					this.frames[0] = 14;
					this.frames[1] = 17;
					this.frames[2] = 20;
					this.frames[3] = 22;
				} else if (this.level < 24) {
					this.frames = new byte[4];
					this.frames[0] = 14;
					this.frames[1] = 17;
					this.frames[2] = 20;
					this.frames[3] = 23;
				}

				else if (this.level < 26) {
					this.frames = new byte[4];
					this.frames[0] = 14;
					this.frames[1] = 18;
					this.frames[2] = 20;
					this.frames[3] = 23;
				} else if (this.level < 28) {
					this.frames = new byte[4];
					this.frames[0] = 15;
					this.frames[1] = 18;
					this.frames[2] = 20;
					this.frames[3] = 23;
				} else if (this.level < 30) {
					this.frames = new byte[4];
					this.frames[0] = 15;
					this.frames[1] = 18;
					this.frames[2] = 21;
					this.frames[3] = 23;
				}
			
				else
				{
					frames=new byte[]{15,18,21,24};
				}
			
			} else {
				this.frames = new byte[4];
				this.frames[0] = 13;
			}
			break;

		case 3:
			// Role 3 gets its second id only at level 8, so levels 1 to 7 keep only 25.
			if (this.level < 1 || this.level >= 8) {
				if (this.level < 11) {
					this.frames = new byte[4];
					this.frames[0] = 25;
					this.frames[1] = 28;
				} else if (this.level < 14) {
					this.frames = new byte[4];
					this.frames[0] = 25;
					this.frames[1] = 28;
					this.frames[2] = 31;
				} else if (this.level < 16) {
					this.frames = new byte[4];
					this.frames[0] = 25;
					this.frames[1] = 28;
					this.frames[2] = 31;
					this.frames[3] = 34;
				} else if (this.level < 18) {
					this.frames = new byte[4];
					this.frames[0] = 26;
					this.frames[1] = 28;
					this.frames[2] = 31;
					this.frames[3] = 34;
				} else if (this.level < 20) {
					this.frames = new byte[4];
					this.frames[0] = 26;
					this.frames[1] = 29;
					this.frames[2] = 31;
					this.frames[3] = 34;
				} else if (this.level < 23) {
					this.frames = new byte[4];
					this.frames[0] = 26;
					this.frames[1] = 29;
					this.frames[2] = 32;
					this.frames[3] = 34;
				} else if (this.level < 24) {
					this.frames = new byte[4];
					this.frames[0] = 26;
					this.frames[1] = 29;
					this.frames[2] = 32;
					this.frames[3] = 35;
				}

				else if (this.level < 26) {
					this.frames = new byte[4];
					this.frames[0] = 27;
					this.frames[1] = 29;
					this.frames[2] = 32;
					this.frames[3] = 35;
				} else if (this.level < 28) {
					this.frames = new byte[4];
					this.frames[0] = 27;
					this.frames[1] = 30;
					this.frames[2] = 32;
					this.frames[3] = 35;
				} else if (this.level < 30) {
					this.frames = new byte[4];
					this.frames[0] = 27;
					this.frames[1] = 30;
					this.frames[2] = 33;
					this.frames[3] = 35;
				}
				else
				{
					frames=new byte[]{27,30,33,36};
				}
			} else {
				this.frames = new byte[4];
				this.frames[0] = 25;
			}
			break;

		case 4:
			// Role 4 fills all four slots at level 15, giving {38, 40, 43, 46}.
			if (this.level < 1 || this.level >= 5) {
				if (this.level < 11) {
					this.frames = new byte[4];
					this.frames[0] = 37;
					this.frames[1] = 40;
				} else if (this.level < 15) {
					this.frames = new byte[4];
					this.frames[0] = 37;
					this.frames[1] = 40;
					this.frames[2] = 43;
				} else if (this.level < 16) {
					this.frames = new byte[4];
					this.frames[0] = 38;
					this.frames[1] = 40;
					this.frames[2] = 43;
					this.frames[3] = 46;
				} else if (this.level < 18) {
					this.frames = new byte[4];
					this.frames[0] = 38;
					this.frames[1] = 41;
					this.frames[2] = 44;
					this.frames[3] = 46;
				} else if (this.level < 20) {
					this.frames = new byte[4];
					this.frames[0] = 38;
					this.frames[1] = 41;
					this.frames[2] = 44;
					this.frames[3] = 47;
				} else if (this.level < 23) {
					this.frames = new byte[4];
					this.frames[0] = 38;
					this.frames[1] = 41;
					this.frames[2] = 44;
					this.frames[3] = 47;
				} else if (this.level < 24) {
					this.frames = new byte[4];
					this.frames[0] = 39;
					this.frames[1] = 42;
					this.frames[2] = 45;
					this.frames[3] = 47;
				}

				else if (this.level < 26) {
					this.frames = new byte[4];
					this.frames[0] = 39;
					this.frames[1] = 42;
					this.frames[2] = 45;
					this.frames[3] = 48;
				} else if (this.level < 28) {
					this.frames = new byte[4];
					this.frames[0] = 39;
					this.frames[1] = 42;
					this.frames[2] = 45;
					this.frames[3] = 48;
				} else if (this.level < 30) {
					this.frames = new byte[4];
					this.frames[0] = 39;
					this.frames[1] = 42;
					this.frames[2] = 45;
					this.frames[3] = 48;
				}
				else
				{
					frames=new byte[]{39,42,45,48};
				}
			} else {
				this.frames = new byte[4];
				this.frames[0] = 37;
			}
			break;

		}

		// Rebuilds every derived stat from the current level, tiers and equipment.
		this.recalculateStats();
	}

	/**
	 * Must run after any change to the equipment ids, level or tiers. It looks up each equipped id
	 * in GameData.equipTable, re-sums the bonuses from zero, and then adds them to the base
	 * values.
	 */
	public final void recalculateStats() {
		if (this.weaponId != 0) {
			this.equipment[0] = GameData.equipTable.get(this.weaponId);
		} else {
			this.equipment[0] = null;
		}
		if (this.armorId != 0) {
			this.equipment[1] = GameData.equipTable.get(this.armorId);
		} else {
			this.equipment[1] = null;
		}
		if (this.helmetId != 0) {
			this.equipment[2] = GameData.equipTable.get(this.helmetId);
		} else {
			this.equipment[2] = null;
		}

		if (this.bootsId != 0) {
			this.equipment[3] = GameData.equipTable.get(this.bootsId);
		} else {
			this.equipment[3] = null;
		}

		if (this.accessoryId != 0) {
			this.equipment[4] = GameData.equipTable.get(this.accessoryId);
		} else {
			this.equipment[4] = null;
		}
		this.bonusHp = 0;
		this.bonusMp = 0;
		this.bonusMinDamage = 0;
		this.bonusMaxDamage = 0;
		this.bonusDefense = 0;
		this.bonusAgility = 0;
		this.bonusMove = 0;
		this.bonusAttack = 0;

		// Bonuses come from all five equipped ids.
		this.addItemBonus(this.weaponId);
		this.addItemBonus(this.armorId);
		this.addItemBonus(this.helmetId);
		this.addItemBonus(this.bootsId);
		this.addItemBonus(this.accessoryId);

		// Base values are recomputed here so that maxHp and maxMp follow the current level.
		this.computeBaseStats();

		this.maxHp = this.baseHp + this.bonusHp;
		this.maxMp = this.baseMp + this.bonusMp;

		// A role at or above its base counts as full and is raised to the new maximum. With baseHp
		// 550 and bonusHp 40, currentHp 550 becomes 590, while currentHp 300 stays 300.
		if (this.currentHp >= this.baseHp) {
			this.currentHp = this.maxHp;
		}
		if (this.currentMp >= this.baseMp) {
			this.currentMp = this.maxMp;
		}

		this.attack = this.baseAttack + this.bonusAttack;
		this.defense = this.baseDefense + this.bonusDefense;
		this.speed = this.baseAgility + this.bonusAgility;
		// With equipment damage, for example baseDamage 154 and bonuses of 20 and 35, the range is
		// 174 to 189; with no bonus it is 154 to 164.
		if (this.bonusMinDamage > 0 || this.bonusMaxDamage > 0) {
			this.minDamage = this.baseDamage + this.bonusMinDamage;
			this.maxDamage = this.baseDamage + this.bonusMaxDamage;
		} else {
			this.minDamage = this.baseDamage;
			this.maxDamage = this.baseDamage + 10;
		}
		// The role's own move, its equipment and 5 per moveTier, as in computeBaseStats.
		this.moveRange = this.baseMove + this.bonusMove + this.moveTier * 5;
	}

	/**
	 * Adds each stat of the table entry for this id; an id of 0 or below adds nothing.
	 */
	private void addItemBonus(byte itemId) {
		if (itemId > 0) {

			this.bonusMinDamage += GameData.equipTable.get(itemId).minDamage;
			this.bonusMaxDamage += GameData.equipTable.get(itemId).maxDamage;
			this.bonusDefense += GameData.equipTable.get(itemId).defense;
			this.bonusAgility += GameData.equipTable.get(itemId).agility;
			this.bonusMove += GameData.equipTable.get(itemId).move;
			this.bonusAttack += GameData.equipTable.get(itemId).attack;
			this.bonusHp += GameData.equipTable.get(itemId).hp;
			this.bonusMp += GameData.equipTable.get(itemId).mp;
		}
	}

	/**
	 * Negative hp counts as dead, the same as 0.
	 */
	public final boolean isDead() {
		return this.currentHp <= 0;
	}

	/**
	 * Hp 0 plays action 8 and hp 1 to 49 plays action 7. Anything else, negative hp included,
	 * plays action 0.
	 */
	public final void playHurtAnimation() {
		if (this.currentHp == 0) {
			this.effect.setAction(8);
		} else if (this.currentHp > 0 && this.currentHp < 50) {
			this.effect.setAction(7);
		} else {
			this.effect.setAction(0);
		}
	}

	/**
	 * The result is minDamage plus ImageUtil.random of the span, so a range of 154 to 164 passes
	 * 10.
	 */
	public final int rollDamage() {
		int range = this.maxDamage - this.minDamage;
		return ImageUtil.random(range) + this.minDamage;
	}

	/**
	 * Uses integer division: attack 50 while buffed gives 50 + 1500/100 = 65.
	 */
	public final int getAttack() {
		int n = this.attack;
		if (this.buffed) {
			n += this.attack * buffPercent / 100;
		}
		return n;
	}

	/**
	 * Actions 4 and 5 draw the sprite flipped; every other action clears the flip before the
	 * action is set.
	 */
	@Override
	public final void playAction(int actionId) {

		if (actionId == 5 || actionId == 4) {
			sprite.setFlip((byte) 1);
		} else if (actionId != 5 || actionId != 4) {
			sprite.setFlip((byte) 0);
		}
		sprite.setAction(actionId);

	}

	@Override
	public final void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
