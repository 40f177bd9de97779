package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * In-map HUD of the play scene, drawn from the sheet "/U01" around the screen centre: frame 0 is
 * the panel, its boxes [0] health bar, [1] charge bar, [2] gold text, [3] current weapon and ammo. Frame 16 is
 * the revive panel; its boxes are reviveBoxes ([0] gold number, [1] prompt text).
 */
public final class HudRenderer {
    public static CursorFrame[] reviveBoxes;
    public GameCanvas2 canvas;
    public SpriteSheet sprites;
    private CursorFrame[] boxes;
    private int ticks;

    public HudRenderer(GameCanvas2 canvas) {
        this.canvas = canvas;
    }

    /** Called on every revive frame too, so the sheet is loaded only once. */
    public final void init() {
        if (this.sprites != null) {
            return;
        }
        this.sprites = new SpriteSheet("/U01");
        if (this.sprites.animBank != null) {
            reviveBoxes = this.sprites.getSprite(16).getCursors();
            this.boxes = this.sprites.getSprite(0).getCursors();
        }
    }

    public final void update() {
        ++this.ticks;
    }

    public final void draw(Graphics g) {
        if (this.sprites == null || this.sprites.animBank == null) {
            return;
        }
        int cx = GameConfig.screenWidth >> 1;
        int cy = GameConfig.screenHeight >> 1;
        this.sprites.getSprite(0).draw(g, cx, cy);
        PlatformerActor hero = GameConfig.currentHero;
        if (hero == null || this.boxes == null) {
            return;
        }
        // The health bar blinks below a fifth of the maximum.
        if (this.boxes.length > 0 && (hero.health[0] * 5 > hero.health[1] || (this.ticks & 2) == 0)) {
            drawBar(g, this.boxes[0], hero.health[0], hero.health[1], 0xE00000, cx, cy);
        }
        if (this.boxes.length > 1) {
            drawBar(g, this.boxes[1], hero.charge[0], hero.charge[1], 0x00A0FF, cx, cy);
        }
        g.setColor(0xFFFF00);
        if (this.boxes.length > 2) {
            g.drawString("" + GameConfig.gold, cx + this.boxes[2].offsetX, cy + this.boxes[2].offsetY, 20);
        }
        if (this.boxes.length > 3) {
            // The current weapon: its sheet's first frame (the hero's weapon sheets are in weapon
            // order) and its ammo. Weapons 0 and 1 share ammo slot 0; weapon n >= 2 uses slot n - 1.
            int x = cx + this.boxes[3].offsetX;
            int y = cy + this.boxes[3].offsetY;
            SpriteSheet icon = hero.weapons[GameConfig.weaponIndex];
            if (icon != null && icon.animBank != null) {
                icon.getSprite(0).draw(g, x + 4, y + (this.boxes[3].height >> 1));
            }
            int slot = GameConfig.weaponIndex < 2 ? 0 : GameConfig.weaponIndex - 1;
            g.drawString("x" + GameConfig.itemCounts[slot], x + 10, y, 20);
        }
    }

    private static void drawBar(Graphics g, CursorFrame box, int value, int max, int color, int cx, int cy) {
        int w = max > 0 ? box.width * (value < 0 ? 0 : value > max ? max : value) / max : 0;
        g.setColor(color);
        g.fillRect(cx + box.offsetX, cy + box.offsetY, w, box.height);
    }
}
