package unnamed;

import javax.microedition.lcdui.Graphics;

/** One game state (title, play, menus, cut scene) driven by GameCanvas2. */
public interface GameScene {
    void init();

    void update();

    void draw(Graphics g);

    void release();
}
