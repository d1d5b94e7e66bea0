package com.game;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

import unnamed.SaveReader;

/**
 * 全局数据：屏幕尺寸、角色与队伍、各数据表、场景与存档
 */
public final class GameData {
	public static int screenWidth = 240;
	public static int screenHeight = 320;
	/** All four roles, in id order; roles[0] is the leader and holds the party's inventory. */
	public static Role[] roles;
	/** The roles whose inParty is set, in roles order. */
	public static Role[] party;
	public static EquipTable equipTable;
	public static DrugTable drugTable;
	public static MaterialTable materialTable;
	public static SkillTable skillTable;
	public static MapTable mapTable;
	/** The current map and the leader's place; record 1 of the save. */
	public static SaveReader scene;
	public static RecordStore recordStore;
	public static String recordName = "save";
	/** Each role's sprite place and action, kept while a menu borrows the sprites. */
	public static int[] spriteX = new int[4];
	public static int[] spriteY = new int[4];
	public static int[] spriteAction = new int[4];

	/** Loads the data tables once. */
	public static void loadTables() {
		equipTable = new EquipTable("/data/equip.txt");
		drugTable = new DrugTable("/data/drug.txt");
		materialTable = new MaterialTable("/data/material.txt");
		skillTable = new SkillTable("/data/skill.txt");
		mapTable = new MapTable("/data/map.txt");
	}

	/** Puts the roles whose inParty is set into party, in roles order. */
	public static void buildParty() {
		int count = 0;
		for (int i = 0; i < roles.length; i++) {
			if (roles[i].inParty) {
				count++;
			}
		}
		party = new Role[count];
		count = 0;
		for (int i = 0; i < roles.length; i++) {
			if (roles[i].inParty) {
				party[count++] = roles[i];
			}
		}
	}

	/**
	 * Reads a UTF-8 text resource of tab-separated columns. The first line is a header naming the
	 * columns and is skipped, as are empty lines.
	 */
	static String[][] readRows(String path) {
		String text;
		try {
			InputStream is = GameData.class.getResourceAsStream(path);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			int b;
			while ((b = is.read()) >= 0) {
				bytes.write(b);
			}
			is.close();
			text = new String(bytes.toByteArray(), "UTF-8");
		} catch (Exception e) {
			throw new RuntimeException(path + ": " + e);
		}
		Vector rows = new Vector();
		int start = text.indexOf('\n') + 1;
		while (start < text.length()) {
			int end = text.indexOf('\n', start);
			if (end < 0) {
				end = text.length();
			}
			String line = text.substring(start, end).trim();
			if (line.length() > 0) {
				Vector cells = new Vector();
				int from = 0;
				int tab;
				while ((tab = line.indexOf('\t', from)) >= 0) {
					cells.addElement(line.substring(from, tab));
					from = tab + 1;
				}
				cells.addElement(line.substring(from));
				String[] row = new String[cells.size()];
				cells.copyInto(row);
				rows.addElement(row);
			}
			start = end + 1;
		}
		String[][] result = new String[rows.size()][];
		rows.copyInto(result);
		return result;
	}
}
