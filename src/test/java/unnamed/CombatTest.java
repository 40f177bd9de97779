package unnamed;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Fighting on the first map: the hero's melee, thrown weapons and their ammo, the weapon switch,
 * the special attack, and an "M01" enemy (spawned as the map scripts do, op 24) that walks,
 * attacks, dies and pays. Every test starts with the hero alone on the ground at x 160, facing
 * right, with full health, no ammo, no gold and weapon 0.
 */
public class CombatTest {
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
	public void alone() {
		GameConfig.messages.removeAllElements();
		GameConfig.panelShowing = false;
		GameConfig.currentPanel = null;
		map.context.setupHeroes();
		hero.move(160, 207);
		hero.dir = 3;
		hero.setState(0);
		hero.health[0] = hero.health[1] = 500;
		hero.charge[0] = 0;
		Settings.invincible = false;
		PlatformerActor.specialActive = false;
		for (int i = 0; i < 6; i++) GameConfig.itemCounts[i] = 0;
		GameConfig.gold = 0;
		GameConfig.weaponIndex = 0;
		Enemy.counter = 0;
		// the same draws every run: a hit's random percentage and critical roll do not vary
		TextRenderer.random.setSeed(3);
		Harness.frames(20);
		assertEquals(0, map.mode);
	}

	@Test
	public void fireHitsAnEnemyInReachWithTheAttackFrames() {
		Enemy e = spawnEnemy(hero.posX + 30);
		Harness.press(Harness.FIRE);
		Harness.frames(2);
		// the melee strikes with weapon 4's power
		assertDamageByTheRule(e, WeaponLoader.weapons[4].basePower);
		// the damage number is up
		assertEquals(1, e.timers[2]);
	}

	@Test
	public void aThrownWeaponFliesSpendsOneAmmoAndHurts() {
		GameConfig.itemCounts[0] = 3;
		Enemy e = spawnEnemy(hero.posX + 120);
		Harness.press(Harness.FIRE);
		Harness.frames(3);
		assertEquals(2, GameConfig.itemCounts[0]);
		assertTrue(flying() > 0);
		for (int i = 0; i < 40 && e.health[0] == e.health[1]; i++) Harness.frames(1);
		assertDamageByTheRule(e, GameConfig.weaponPower[0]);
		assertEquals(0, flying());
		assertEquals(2, GameConfig.itemCounts[0]);
	}

	@Test
	public void aThrownWeaponShowsEachFrameForItsDuration() throws Exception {
		GameConfig.itemCounts[0] = 3;
		Harness.press(Harness.FIRE);
		int[] shot = null;
		for (int i = 0; i < 5 && shot == null; i++, Harness.frames(1))
			for (int k = 0; k < hero.projectiles.length; k++)
				for (int j = 0; hero.projectiles[k] != null && j < hero.projectiles[k].length; j++)
					if (hero.projectiles[k][j][0] == 1) shot = hero.projectiles[k][j];
		// the shipped frames last 50 ms (one update); at 150 ms each frame shows for three updates
		int[] durations = ((SpriteSheet) Harness.field(hero, "currentAnim")).animBank.sequences[shot[7]].durations;
		int[] kept = (int[]) durations.clone();
		java.util.Arrays.fill(durations, 150);
		try {
			int frame = shot[6];
			for (int i = 0; i < 5 && shot[6] == frame; i++) Harness.frames(1);
			frame = shot[6];
			Harness.frames(2);
			assertEquals(frame, shot[6]);
			Harness.frames(1);
			assertEquals(frame + 1, shot[6]);
		} finally {
			System.arraycopy(kept, 0, durations, 0, kept.length);
		}
	}

	@Test
	public void downCyclesTheFourWeaponsAndEachUsesItsOwnAmmoSlot() throws Exception {
		for (int w = 1; w <= 4; w++) {
			Harness.press(Harness.DOWN);
			assertEquals(w % 4, GameConfig.weaponIndex);
		}
		// weapon 1 shares slot 0 with weapon 0
		GameConfig.itemCounts[0] = 5;
		Harness.press(Harness.DOWN);
		Harness.frames(20);
		Harness.press(Harness.FIRE);
		Harness.frames(4);
		assertEquals(4, GameConfig.itemCounts[0]);
		// weapon 2 uses slot 1: empty, so the hint shows and slot 0 is not touched
		Harness.frames(10);
		Harness.press(Harness.DOWN);
		Harness.frames(20);
		Harness.press(Harness.FIRE);
		Harness.frames(4);
		assertEquals("请按8键切换其他武器或到商店购买武器道具", Harness.shownMessage());
		assertEquals(4, GameConfig.itemCounts[0]);
		GameConfig.itemCounts[1] = 2;
		Harness.frames(10);
		Harness.press(Harness.FIRE);
		Harness.frames(4);
		assertEquals(1, GameConfig.itemCounts[1]);
		assertEquals(4, GameConfig.itemCounts[0]);
	}

	@Test
	public void keyZeroStartsTheSpecialOnlyWithAFullCharge() {
		Enemy e = spawnEnemy(hero.posX + 20);
		hero.charge[0] = 99;
		Harness.press('0');
		assertFalse(PlatformerActor.specialActive);
		assertEquals(99, hero.charge[0]);
		hero.charge[0] = 100;
		Harness.press('0');
		assertTrue(PlatformerActor.specialActive);
		assertEquals(0, hero.charge[0]);
		int x = e.posX;
		for (int i = 0; i < 30 && PlatformerActor.specialActive; i++) Harness.frames(1);
		assertFalse(PlatformerActor.specialActive);
		assertTrue(e.health[0] < e.health[1]);
		// enemies stand still while it lasts
		assertEquals(x, e.posX);
	}

	@Test
	public void anEnemyWalksToTheHeroAndAttacks() {
		Enemy e = spawnEnemy(hero.posX + 120);
		int x = e.posX;
		Harness.frames(10);
		assertTrue(e.visible);
		assertTrue(e.posX < x);
		for (int i = 0; i < 100 && hero.health[0] == 500; i++) Harness.frames(1);
		assertTrue(hero.health[0] < 500);
		assertTrue(e.posX - hero.posX <= 44);
	}

	@Test
	public void aKillPaysTheRewardAndDropsCoinsThatPayWhenPickedUp() {
		Enemy e = spawnEnemy(hero.posX + 30);
		e.health[0] = 1;
		Harness.press(Harness.FIRE);
		for (int i = 0; i < 40 && e.visible; i++) Harness.frames(1);
		assertFalse(e.visible);
		assertEquals(20, GameConfig.gold);
		assertTrue(coins(e) > 0);
		Harness.frames(20);
		Harness.canvas.keyPressed(Harness.RIGHT);
		Harness.frames(8);
		Harness.canvas.keyReleased(Harness.RIGHT);
		Harness.frames(2);
		assertEquals(0, coins(e));
		assertTrue(GameConfig.gold > 20);
	}

	@Test
	public void hitsWhileRevivedDoNotHurtTheHero() {
		Settings.invincible = true;
		spawnEnemy(hero.posX + 30);
		Harness.frames(40);
		assertEquals(500, hero.health[0]);
	}

	/** An "M01" enemy facing left at map x, spawned as op 24 does on the free cell above the hero's ground. */
	private static Enemy spawnEnemy(int x) {
		ScriptOps.spawnSprite(map.context, x / 16, 12, 0, 3, 90, true, "/M01", 0, true);
		Enemy e = null;
		for (Sprite s = map.context.sprites.head; s != null; s = s.next) {
			if (s instanceof Enemy) e = (Enemy) s;
		}
		e.move(x, 192);
		return e;
	}

	/**
	 * The enemy lost what one hit gives by the rule for an "M01" (its kind takes the full amount): power
	 * less armour, times a random 90 to 110 percent, the power doubled on a critical roll; at least 10.
	 */
	private static void assertDamageByTheRule(Enemy e, int power) {
		int lost = e.health[1] - e.health[0];
		for (int p = power; p <= 2 * power; p += power)
			for (int r = 90; r <= 110; r++)
				if (lost == Math.max(10, (p - e.armor) * r / 100)) return;
		fail("lost " + lost + " to power " + power + " against armour " + e.armor);
	}

	private static int flying() {
		int n = 0;
		for (int k = 0; k < hero.projectiles.length; k++) {
			for (int j = 0; hero.projectiles[k] != null && j < hero.projectiles[k].length; j++) {
				n += hero.projectiles[k][j][0];
			}
		}
		return n;
	}

	private static int coins(Enemy e) {
		int n = 0;
		for (int i = 0; i < e.subUnits.length; i++) {
			if (e.subUnits[i] != null && e.subUnits[i].dropType != -1) n++;
		}
		return n;
	}

}
