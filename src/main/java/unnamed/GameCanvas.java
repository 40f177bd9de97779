package unnamed;

import cat.platform.j2me.MainLet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The lcdui canvas: runs the 50 ms game loop and hands paint and key events to the screen
 * (GameCanvas2 through KeyBindingScreen).
 */
public class GameCanvas extends Canvas implements Runnable {
	/** The Graphics of the paint in progress. */
	public static Graphics currentGraphics;
	private static final int FRAME_TIME = 50;
	private GameScreen screen;
	private boolean running = true;

	public GameCanvas(GameScreen screen) {
		setFullScreenMode(true);
		this.screen = screen;
		screen.setScreen(this);
	}

	public void run() {
		while (this.running) {
			long start = System.currentTimeMillis();
			try {
				this.screen.update();
				repaint();
				serviceRepaints();
			} catch (Throwable t) {
				t.printStackTrace();
			}
			long wait = FRAME_TIME - (System.currentTimeMillis() - start);
			try {
				Thread.sleep(wait > 0 ? wait : 1);
			} catch (InterruptedException e) {
			}
		}
	}

	protected void paint(Graphics g) {
		currentGraphics = g;
		try {
			this.screen.paint(g);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	protected void keyPressed(int keyCode) {
		this.screen.keyPressed(keyCode);
	}

	protected void keyReleased(int keyCode) {
		this.screen.keyReleased(keyCode);
	}

	/** Ends the game: stops the loop and leaves the MIDlet. */
	public void exit() {
		this.running = false;
		this.screen.pauseGame();
		MainLet.instance.notifyDestroyed();
	}
}
