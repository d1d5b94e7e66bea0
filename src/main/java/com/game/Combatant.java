/*
 * A contract for a unit on the field: it plays an action and takes a place.
 */
package com.game;

/**
 * 可在场上行动的单位
 */
public interface Combatant {
	void playAction(int actionId);

	void setPosition(int x, int y);
}
