package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 游戏场景接口。定义全屏界面的统一接口。
 */
public interface GameScreen {
    /**
     * Called with the scene before load to attach the screen.
     */
    void setScreen(GameCanvas scene);

    void resumeGame();

    void pauseGame();

    void paint(Graphics g);

    void update();

    void keyPressed(int keyCode);

    void keyReleased(int keyCode);
}
