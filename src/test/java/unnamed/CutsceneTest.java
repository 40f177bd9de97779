package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Cut scenes: /movie.sc plays /movie.bin through script op 51 (ScriptOps.playMovie, MapScene).
 * The shipped movie: 60 ticks. Its first event (ticks 0..29) is the full screen with track
 * coordinates as screen coordinates; its second (30..60) a letterbox band (y 36..204) whose view is
 * 20 px further right. The middle track walks a /Cast figure (feet at y 208) from x 20 to 150 over
 * ticks 0..40, the front track brings a second one from x 300 (tick 20) to 190 (tick 50).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CutsceneTest {
	private static final int BODY = 0xE63C3C, LEGS = 0x3C3CC8; // the Cast figures' colours

	@BeforeClass
	public static void boot() throws Exception {
		Harness.boot();
		Harness.newGame();
	}


	/** Runs /movie.sc as a trigger does and returns the movie it opened. */
	private static Message playMovieScript() throws Exception {
		Message script = SceneLoader.loadScript("/movie", Harness.game.gameState.getMainHero(), true);
		SceneLoader.play(script);
		return script;
	}

	/** Body colour at the figure whose anchor (feet, centre) is drawn at x, 208. */
	private static boolean figureAt(Image img, int x) {
		return Harness.pixel(img, x, 196) == BODY;
	}

	/** Leg colour in the figure's feet row (y 206) near x. */
	private static boolean feetAt(Image img, int x) {
		for (int i = x - 8; i < x + 8; i++) {
			if (Harness.pixel(img, i, 206) == LEGS) return true;
		}
		return false;
	}

	@Test
	public void movieScriptPlaysTheTracksWaitsAndReturnsToPlay() throws Exception {
		assertSame(Harness.game.gameState, Harness.currentScene());
		Message script = playMovieScript();
		assertTrue(Harness.currentScene() instanceof MapScene);
		MapScene movie = (MapScene) Harness.currentScene();
		assertEquals(60, movie.duration);

		Harness.frames(8);
		ScriptOps.showChoices(script, "等等", new String[] { "好", "不" }); // a script's choice menu (op 15)
		Harness.frames(3);
		assertEquals("the open menu holds the movie", 8, movie.elapsed);
		Harness.press(Harness.FIRE); // confirm closes it, and the movie goes on in the same frame
		assertEquals(10, movie.elapsed);
		Image img = Harness.draw();
		assertEquals(20 + 130 * 10 / 40, movie.midLayer[0].posX);
		assertTrue(figureAt(img, 52));
		assertTrue("full window: the feet show", feetAt(img, 52));
		assertFalse("front track starts at tick 20", figureAt(img, 300));
		assertTrue("the script waits on the movie", script.running);
		assertEquals(1, script.line);
		assertFalse(GameConfig.inGame);

		Harness.frames(20); // tick 30: the second event's window and view
		img = Harness.draw();
		assertEquals(20 + 130 * 30 / 40, movie.midLayer[0].posX);
		assertTrue(figureAt(img, 117 - 20));
		assertFalse("the band clips the feet", feetAt(img, 117 - 20));
		assertFalse(figureAt(img, 52 - 20));
		assertEquals(300 - 110 * 10 / 30, movie.frontLayer[0].posX);
		assertTrue(figureAt(img, 264 - 20));
		assertEquals(1, script.line);

		Harness.frames(30);
		assertSame(movie, Harness.currentScene());
		assertTrue(script.running);
		Harness.frames(1); // the tick that finds elapsed == duration ends the movie
		assertFalse(movie.transitioning);
		assertSame(Harness.game.gameState, Harness.currentScene());
		Harness.frames(1);
		assertFalse("the script went on and ended", script.running);
		Harness.frames(1);
		assertTrue("control is back with the player", GameConfig.inGame);
	}

	@Test
	public void movieInMapModeLeavesItsTracksOnTheLiveMap() throws Exception {
		Context map = Harness.game.gameState.context;
		try {
			playMovieScript();
			MapScene movie = (MapScene) Harness.currentScene();
			movie.mode = 1; // as the file's first byte gives it
			Harness.frames(61);
			assertSame(Harness.game.gameState, Harness.currentScene());
			Harness.frames(2);
			// the figures stay where their tracks end (map x 150 and 190), drawn by the play scene
			Image img = Harness.draw();
			assertTrue(figureAt(img, 150 - map.scrollX));
			assertTrue(figureAt(img, 190 - map.scrollX));
		} finally {
			for (int d = 0; d < 3; d++) map.addLayer(null, d);
		}
	}

	@Test
	public void movieWhoseFileSaysTitleEndsOnTheTitleScreen() throws Exception {
		Message script = playMovieScript();
		MapScene movie = (MapScene) Harness.currentScene();
		movie.returnToTitle = true; // as the file's second byte gives it
		Harness.frames(60);
		assertSame(movie, Harness.currentScene());
		assertTrue(script.running);
		Harness.frames(1);
		assertSame(Harness.game.titleState, Harness.currentScene());
		assertEquals(0, Harness.game.gameState.context.triggers.size());
		Harness.frames(2);
		assertFalse(script.running);
	}
}
