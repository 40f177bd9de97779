package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 游戏场景接口。定义全屏界面的统一接口。
 */
public interface GameScreen {
    /**
     * Called by the canvas when it is built, to attach itself.
     */
    void setScreen(GameCanvas canvas);

    void resumeGame();

    void pauseGame();

    void paint(Graphics g);

    void update();

    void keyPressed(int keyCode);

    void keyReleased(int keyCode);
}
