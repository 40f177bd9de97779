package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The hero on the first map after "new game": walking, the view, walls and floors, the three
 * jumps, potions (key 9), the HUD, and death on the spikes leading to the revive screen. Every test starts
 * with the hero alone on the ground at x 160 with full health, no items and no gold.
 */
public class PlayTest {
	private static MapManager map;
	private static PlatformerActor hero;

	@BeforeClass
	public static void boot() throws Exception {
		Harness.boot();
		Harness.newGame();
		map = Harness.game.gameState;
		hero = map.heroes[0];
	}

	@Before
	public void alone() throws Exception {
		if (Harness.currentScene() != map) {
			// a give-up left the game on the cover menu: start a new game from there
			while (Harness.game.titleState.state != 2) Harness.press(Harness.UP);
			Harness.press(Harness.FIRE);
			Harness.frames(20);
		}
		GameConfig.messages.removeAllElements();
		GameConfig.panelShowing = false;
		GameConfig.currentPanel = null;
		map.context.setupHeroes();
		hero.move(160, 207);
		hero.dir = 3;
		hero.setState(0);
		hero.health[0] = hero.health[1] = 500;
		Settings.invincible = false;
		for (int i = 0; i < 6; i++) GameConfig.itemCounts[i] = 0;
		GameConfig.healIndex = 0;
		GameConfig.gold = 0;
		Harness.frames(10);
		assertEquals(0, map.mode);
		assertEquals(207, hero.posY);
	}

	@Test
	public void arrowsWalkTheHeroAndTheViewFollowsUpToTheMapEdges() {
		hold(Harness.RIGHT, 10);
		assertEquals(240, hero.posX);
		assertEquals(hero.posX - GameConfig.screenWidth / 2, map.context.scrollX);
		hold(Harness.LEFT, 20);
		assertEquals(80, hero.posX);
		assertEquals(0, map.context.scrollX);
		hero.move(520, 207);
		hold(Harness.RIGHT, 5);
		assertEquals(560, hero.posX);
		assertEquals(map.context.width - GameConfig.screenWidth, map.context.scrollX);
	}

	@Test
	public void aWallStopsTheWalkAndTheFloorStopsTheFall() {
		byte[][] tiles = map.context.collisionMap;
		try {
			tiles[11][16] = tiles[12][16] = 1;
			hold(Harness.RIGHT, 10);
			assertTrue(hero.posX > 200);
			assertTrue(hero.posX + 10 <= 16 * 16);
			hero.move(160, 100);
			Harness.frames(20);
			assertEquals(207, hero.posY);
			assertFalse(hero.airborne);
			// standing on the wall's top
			hero.move(16 * 16 + 8, 100);
			Harness.frames(20);
			assertEquals(11 * 16 - 1, hero.posY);
		} finally {
			tiles[11][16] = tiles[12][16] = 0;
		}
	}

	@Test
	public void aLowCeilingEndsTheJumpAndTheHeroFallsAtOnce() {
		byte[][] tiles = map.context.collisionMap;
		try {
			tiles[9][9] = tiles[9][10] = 1;
			Harness.press(Harness.UP);
			// stopped by the ceiling (row 9)
			int y = hero.posY;
			assertEquals(10 * 16 + 31, y);
			Harness.frames(2);
			assertTrue(hero.posY > y);
			land();
		} finally {
			tiles[9][9] = tiles[9][10] = 0;
		}
	}

	@Test
	public void upJumpsStraightAndKeysOneAndThreeJumpLeftAndRight() {
		Harness.press(Harness.UP);
		assertTrue(hero.airborne);
		int top = land();
		assertTrue(top < 207 - 40);
		assertEquals(160, hero.posX);
		Harness.press('1');
		land();
		assertTrue(hero.posX < 160 - 40);
		int x = hero.posX;
		Harness.press('3');
		land();
		assertTrue(hero.posX > x + 40);
	}

	@Test
	public void keyNineUsesTheFirstPotionHealing20Then50Then100Percent() {
		GameConfig.itemCounts[3] = GameConfig.itemCounts[4] = GameConfig.itemCounts[5] = 1;
		hero.health[0] = 50;
		Harness.press('9');
		assertEquals(150, hero.health[0]);
		assertEquals(0, GameConfig.itemCounts[3]);
		Harness.press('9');
		assertEquals(400, hero.health[0]);
		assertEquals(0, GameConfig.itemCounts[4]);
		Harness.press('9');
		assertEquals(500, hero.health[0]);
		assertEquals(0, GameConfig.itemCounts[5]);
	}

	@Test
	public void aPotionAtFullHealthIsKeptAndSaysSo() throws Exception {
		GameConfig.itemCounts[4] = 1;
		Harness.press('9');
		assertEquals(500, hero.health[0]);
		assertEquals(1, GameConfig.itemCounts[4]);
		assertEquals("血已经满了", Harness.shownMessage());
	}

	@Test
	public void theHudBarShowsTheHerosHealth() {
		Image screen = Harness.draw();
		// health bar: U01 frame 0 box 0 at (4, 4), 80 x 6
		assertEquals(0xE00000, Harness.pixel(screen, 60, 6));
		hero.health[0] = 125;
		screen = Harness.draw();
		assertEquals(0xE00000, Harness.pixel(screen, 10, 6));
		assertTrue(Harness.pixel(screen, 60, 6) != 0xE00000);
	}

	@Test
	public void spikesEndInTheReviveScreenWhereLeftSoftRevivesAtTheReviveTile() throws Exception {
		// 500 gold for half health
		die();
		GameConfig.gold = 600;
		Harness.press(Harness.LEFT_SOFT);
		assertRevived(250, 100);
		// free and full with item 3
		alone();
		GameCanvas2.unlockedItems[3] = true;
		try {
			die();
			Harness.press(Harness.LEFT_SOFT);
			assertRevived(500, 0);
		} finally {
			GameCanvas2.unlockedItems[3] = false;
		}
	}

	@Test
	public void reviveWithTooLittleGoldSaysSoAndRightSoftGivesUp() throws Exception {
		die();
		GameConfig.gold = 499;
		Harness.press(Harness.LEFT_SOFT);
		assertEquals(1, map.mode);
		assertEquals(499, GameConfig.gold);
		assertEquals("金币不足", Harness.shownMessage());
		GameConfig.messages.removeAllElements();
		GameConfig.panelShowing = false;
		GameConfig.currentPanel = null;
		Harness.press(Harness.RIGHT_SOFT);
		assertSame(Harness.game.titleState, Harness.currentScene());
	}

	/** Walks right into the spikes (map 100, floor tiles 27 and 28): the death animation, then the revive screen (mode 1). */
	private static void die() {
		hero.move(400, 207);
		Harness.canvas.keyPressed(Harness.RIGHT);
		for (int i = 0; i < 30 && hero.state != 13; i++) Harness.frames(1);
		Harness.canvas.keyReleased(Harness.RIGHT);
		assertEquals(0, hero.health[0]);
		for (int i = 0; i < 30 && map.mode == 0; i++) Harness.frames(1);
		assertEquals(1, map.mode);
	}

	/** Play again, with the health and gold given, standing alive on the floor below the revive tile. */
	private static void assertRevived(int health, int gold) {
		assertEquals(0, map.mode);
		assertEquals(gold, GameConfig.gold);
		assertEquals(GameConfig.spawnX * Context.tileSize, hero.posX);
		Harness.frames(30);
		assertEquals(0, map.mode);
		assertEquals(0, hero.state);
		assertEquals(health, hero.health[0]);
		assertEquals(207, hero.posY);
		assertEquals(GameConfig.spawnX * Context.tileSize, hero.posX);
	}

	private static void hold(int key, int n) {
		Harness.canvas.keyPressed(key);
		Harness.frames(n);
		Harness.canvas.keyReleased(key);
		Harness.frames(1);
	}

	/** Frames until the hero is back on the ground; returns the highest point (smallest y). */
	private static int land() {
		int top = hero.posY;
		for (int i = 0; i < 60 && hero.airborne; i++) {
			Harness.frames(1);
			top = Math.min(top, hero.posY);
		}
		assertFalse(hero.airborne);
		Harness.frames(8);
		return top;
	}


}
