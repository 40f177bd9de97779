package cat.platform.j2me;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;
import unnamed.GameCanvas2;
import unnamed.GameConfig;

/** The MIDlet: builds the game and its canvas and starts the game loop. */
public class MainLet extends MIDlet {
	public static MainLet instance;
	public Display display;
	public Canvas canvas;
	private GameCanvas2 game;

	public MainLet() {
		instance = this;
	}

	protected void startApp() {
		// resuming: the game waits for any key
		if (this.game != null) {
			return;
		}
		this.display = Display.getDisplay(this);
		// settings (setting.ini) must be read before the title screen loads its sheets
		GameConfig.init();
		this.game = new GameCanvas2();
		GameCanvas c = new GameCanvas(this.game);
		this.canvas = c;
		this.display.setCurrent(c);
		new Thread(c).start();
	}

	protected void pauseApp() {
		if (this.game != null) {
			this.game.pauseGame();
		}
	}

	protected void destroyApp(boolean unconditional) {
		if (this.game != null) {
			this.game.stopSound();
		}
	}
}
