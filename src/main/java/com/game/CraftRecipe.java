package com.game;

/**
 * 炼化配方：配方 i 用 firstCounts[i] 个材料 firstIds[i] 与 secondCounts[i] 个材料
 * secondIds[i]，炼出药品 i + 9；材料表 6-13 是它们在炼化页的名称与说明
 */
public final class CraftRecipe {
	public byte[] firstIds = {1, 2, 3, 4, 5, 1, 2, 3};
	public byte[] firstCounts = {2, 2, 2, 2, 2, 1, 1, 1};
	public byte[] secondIds = {2, 3, 4, 5, 1, 3, 4, 5};
	public byte[] secondCounts = {1, 1, 1, 1, 1, 1, 1, 1};
}
