package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A named effect started by script opcode 59 (GameConfig.overlays): a sheet action played at a
 * screen point over the play scene. Opcode 74 ends it by name.
 */
public final class Overlay {
    public String name;
    public SpriteSheet spriteRef;
    public int posX;
    public int posY;
    public int action;
    public int loops;

    public Overlay(String name, SpriteSheet spriteRef, int posX, int posY, int action, int loops) {
        this.name = name;
        this.spriteRef = spriteRef;
        this.posX = posX;
        this.posY = posY;
        this.action = action;
        this.loops = loops;
    }

    /** Releases the sheet; isFinished still answers for a waiting script. */
    public final void end() {
        if (this.spriteRef != null) {
            this.spriteRef.release();
        }
    }

    /** Advances and draws the action, offset by (x, y); nothing once finished. */
    public final void paint(Graphics g, int x, int y) {
        if (this.spriteRef == null || this.spriteRef.isFinished()) {
            return;
        }
        this.spriteRef.play(this.action, this.loops);
        this.spriteRef.draw(g, this.posX + x, this.posY + y);
    }
}
