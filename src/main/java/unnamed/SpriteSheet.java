package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sprite sheet: one image ("name" via TextRenderer.loadImage) and the tables of "name.bin",
 * plus the play state of one user and the effects attached to it. A tick is 50 ms.
 *
 * name.bin (big-endian): byte kind; short frameCount; frameCount x { byte pieceCount;
 * pieceCount x short sx, sy, w, h, dx, dy; byte boxCount; boxCount x (byte type; short x, y, w, h) };
 * short actionCount; actionCount x { byte len; len x (short frameIndex, short durationMs) }.
 */
public final class SpriteSheet {
    public AnimBank animBank;
    /** Header byte of the file; combat sheets use 50. */
    public int kind;
    /** Current action and frame index within it. */
    public int action, frame;
    /** Effect slots: {action, dx, dy, p5, p6, p7, p8, active, loops, frame, timer}. */
    public int[][] attachments = new int[4][11];
    public SpriteSheet[] attachmentSprites = new SpriteSheet[4];

    private String name;
    private boolean cached;
    private int last = -1;
    private int timer;
    private int loops;
    private boolean finished;

    public SpriteSheet(String name) {
        this(name, true);
    }

    /** With cache false the image and tables are neither taken from nor put in the cache. */
    public SpriteSheet(String name, boolean cache) {
        this.name = name;
        this.cached = cache;
        Image img = cache ? (Image) GameConfig.imageCache.get(name) : null;
        if (img == null) {
            img = TextRenderer.loadImage(name);
            if (cache && img != null) {
                GameConfig.imageCache.put(name, img);
            }
        }
        AnimBank bank = cache ? (AnimBank) GameConfig.imageCache.get(name + ".bin") : null;
        if (bank == null) {
            bank = load(name + ".bin", img);
            if (cache && bank != null) {
                GameConfig.imageCache.put(name + ".bin", bank);
            }
        }
        this.animBank = bank;
        if (bank != null) {
            this.kind = bank.kind;
        }
    }

    private static AnimBank load(String file, Image img) {
        try {
            DataInputStream in = TextRenderer.openResource(file);
            AnimBank bank = new AnimBank();
            bank.kind = in.readByte();
            bank.frames = new Frame[in.readShort()];
            for (int i = 0; i < bank.frames.length; i++) {
                Frame f = new Frame();
                f.image = img;
                f.pieces = new int[in.readByte() * 6];
                for (int j = 0; j < f.pieces.length; j++) {
                    f.pieces[j] = in.readShort();
                }
                f.boxes = new CursorFrame[in.readByte()];
                for (int j = 0; j < f.boxes.length; j++) {
                    CursorFrame c = new CursorFrame();
                    c.type = in.readByte();
                    c.offsetX = in.readShort();
                    c.offsetY = in.readShort();
                    c.width = in.readShort();
                    c.height = in.readShort();
                    f.boxes[j] = c;
                }
                bank.frames[i] = f;
            }
            bank.sequences = new Animation[in.readShort()];
            for (int i = 0; i < bank.sequences.length; i++) {
                Animation a = new Animation();
                int len = in.readByte();
                a.frames = new Frame[len];
                a.durations = new int[len];
                for (int j = 0; j < len; j++) {
                    a.frames[j] = bank.frames[in.readShort()];
                    a.durations[j] = in.readShort();
                }
                bank.sequences[i] = a;
            }
            in.close();
            return bank;
        } catch (Exception e) {
            // A missing file gives a NullPointerException on the first read, not an IOException.
            if (Settings.debugEnabled) {
                System.out.println("error loading " + file);
            }
            return null;
        }
    }

    /**
     * Selects action a with loop count n (n <= 0 loops for ever) and restarts it when it differs
     * from the last one selected; with the same action it advances one tick instead, so callers
     * can call it every tick.
     */
    public void play(int a, int n) {
        if (a != last) {
            action = last = a;
            frame = timer = 0;
            loops = n;
            finished = false;
        } else {
            step();
        }
    }

    /** Advances the current action by one 50 ms tick. */
    public void step() {
        if (finished) {
            return;
        }
        Animation anim = animBank.sequences[action];
        timer += 50;
        if (frame >= anim.durations.length || timer >= anim.durations[frame]) {
            timer = 0;
            frame++;
            if (frame >= anim.frames.length) {
                if (loops > 0 && --loops == 0) {
                    frame = anim.frames.length - 1;
                    finished = true;
                } else {
                    frame = 0;
                }
            }
        }
    }

    /** Forgets the last action, so the next play restarts with the caller's loop count. */
    public void reset() {
        last = -1;
        frame = timer = 0;
        finished = false;
    }

    public void setFrame(int f) {
        frame = f;
        timer = 0;
    }

    public boolean isFinished() {
        return finished;
    }

    /** The current frame of the current action (the index is clamped to the action's length). */
    public Frame frame() {
        Animation anim = animBank.sequences[action];
        return anim.frames[Math.min(frame, anim.frames.length - 1)];
    }

    /** Frame i of the frame table (not of an action). */
    public Frame getSprite(int i) {
        return animBank.frames[i];
    }

    public Animation getAnimation(int i) {
        return animBank.sequences[i];
    }

    /** Draws the current frame; drawing does not advance the animation. */
    public void draw(Graphics g, int x, int y) {
        frame().draw(g, x, y);
    }

    /** Drops the tables (and the cache entries when cached); isFinished keeps its value. */
    public void release() {
        if (cached) {
            GameConfig.imageCache.remove(name);
            GameConfig.imageCache.remove(name + ".bin");
        }
        animBank = null;
    }

    /** Fills effect slot i of s with the arguments in call order and attaches sheet sh to it. */
    public void spawn(int[][] s, int i, int act, int dx, int dy, int p5, int p6, int p7, int p8,
            int on, int n, SpriteSheet sh) {
        int[] t = s[i];
        t[0] = act;
        t[1] = dx;
        t[2] = dy;
        t[3] = p5;
        t[4] = p6;
        t[5] = p7;
        t[6] = p8;
        t[7] = on;
        t[8] = n;
        t[9] = 0;
        t[10] = 0;
        attachmentSprites[i] = sh;
    }

    /**
     * Draws effect slot t of sheet s at (x + dx, y + dy) and advances it one tick; when its loop
     * count runs out the slot is switched off (t[7] = 0).
     */
    public void drawAttachment(int[] t, int x, int y, Graphics g, SpriteSheet s) {
        Animation anim = s.animBank.sequences[t[0]];
        anim.frames[t[9]].draw(g, x + t[1], y + t[2]);
        t[10] += 50;
        if (t[10] >= anim.durations[t[9]]) {
            t[10] = 0;
            t[9]++;
            if (t[9] >= anim.frames.length) {
                t[9] = 0;
                if (t[8] > 0 && --t[8] == 0) {
                    t[7] = 0;
                }
            }
        }
    }

    /**
     * True if a box of a with type ta overlaps a box of b with type tb (touching counts). a is
     * mirrored when dir is 2 (facing left). team is not used.
     */
    public static boolean hitTest(CursorFrame[] a, int ax, int ay, int ta, int team, int dir,
            CursorFrame[] b, int bx, int by, int tb) {
        for (int i = 0; i < a.length; i++) {
            CursorFrame p = a[i];
            if (p.type != ta) {
                continue;
            }
            int px = dir == 2 ? ax - p.offsetX - p.width : ax + p.offsetX;
            for (int j = 0; j < b.length; j++) {
                CursorFrame q = b[j];
                if (q.type == tb && TextRenderer.rectsOverlap(px, ay + p.offsetY, p.width, p.height,
                        bx + q.offsetX, by + q.offsetY, q.width, q.height)) {
                    return true;
                }
            }
        }
        return false;
    }
}
