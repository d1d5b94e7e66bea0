/*
 * Checks that a new game reaches the field with four roles, three of them in the party and the
 * leader locked in, and that key -4 steps the leader 8 right and -1 steps it 8 up.
 */
package com.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class StartTest extends GameTestSupport {
	@Test
	public void newGameShowsThePartyOnAFieldWhereTheLeaderWalks() {
		assertNotNull(started);
		assertEquals(1, GameState.mode);
		assertEquals(4, GameData.roles.length);
		assertEquals(3, GameData.party.length);
		assertEquals(1, GameData.party[0].partyLock);
		int x = GameData.party[0].x;
		int y = GameData.party[0].y;
		this.press(-4, -4, -1);
		assertEquals(x + 16, GameData.party[0].x);
		assertEquals(y - 8, GameData.party[0].y);
		this.paint();
		// The follower's x is updated by painting and sits 20 left of the leader.
		assertEquals(x + 16 - 20, GameData.party[1].x);
	}
}
