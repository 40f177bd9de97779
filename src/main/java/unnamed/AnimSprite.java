/*
 * Wraps a SpriteSheet as an actor. load prefixes the path with "/", builds the sheet and selects
 * the action and loops. paint reselects them on every call, draws at the horizontal centre and
 * bottom edge relative to the camera, and releases the sheet once the animation finishes.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class AnimSprite extends Sprite {

    public String path;        // 路径
    public int action;          // 当前动作
    private int loops = -1;  // 循环次数（可选）

    public AnimSprite() {}

    /**
     * 指定动作和循环次数加载动画
     */
    public AnimSprite(String path, int actionId, int loops) {
        // Assigned before load, so the play call inside load receives this count rather than
        // -1.
        this.loops = loops;
        load(path, actionId);
    }

    /**
     * 外部统一加载函数
     */
    
    public final void load(String path, int action) {
        // 路径前加斜杠
        this.path = "/" + path;
        this.action = action;
        this.animator = new SpriteSheet("/" + path);
        animator.play(action, loops);
    }

    /**
     * 播放动画，播放结束后释放资源
     */
    public final void paint(Graphics g, int camX, int camY) {
        if (this.playing) {
            animator.play(this.action, this.loops);
            if (animator.isFinished()) {
                // Releasing here leaves animator null; reload builds a new sheet from the stored
                // path.
                this.release();
                this.playing = false;
                return;
            }
            animator.draw(g, getCenterX() - camX, this.posY + this.height - camY);
        }
    }

    /**
     * 返回 posY + height + padding
     */
    public final int getBottom() {
        // Sums posY, height and padding; for example, posY 40, height 32 and padding 4 give 76.
        return this.posY + this.height + this.padding;
    }

    /**
     * 返回中心 X
     */
    public final int getCenterX() {
        return this.posX + (this.width >> 1);
    }

    /**
     * 释放资源
     */
    public final void release() {
        if (animator != null) {
            animator.release();
            animator = null;
        }
    }

    /**
     * 重新加载资源
     */
    public final void reload() {
        if (animator != null) this.release();
        animator = new SpriteSheet(path);
    }
}
