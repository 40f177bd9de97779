package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The current map of a MapManager: tile grid, collision codes, sprites, triggers and view. One
 * long-lived instance per MapManager; changeMap reloads it in place, because the heroes, the
 * script runner and the movie scene keep references to it.
 *
 * Map file "/<id>.map" (big-endian): UTF tileset (png of 16x16 cells, cell v drawn for byte v,
 * 0 = nothing, "" = none); UTF background ("" = none); short cols, rows; rows*cols bytes (collision
 * code and tile cell in one: 1 solid, 2 platform, 3 ceiling-only, 4 deadly, 21 special, others
 * passable); short triggerCount, each: short x, y, w, h (px), UTF map ("" = script trigger),
 * short tx, ty, UTF script ("" = none); UTF entry script ("" = none).
 */
public final class Context {
    public static int tileSize = 16;

    public MapManager owner;
    public SpriteList sprites = new SpriteList();
    /** Trigger regions (exits and events). */
    public Vector triggers = new Vector();
    /** "<id>.map". */
    public String mapName;
    /** View's top-left in map pixels. */
    public int scrollX;
    public int scrollY;
    /** Map size in pixels. */
    public int width;
    public int height;
    public byte[][] collisionMap;
    public int mapCols;
    public int mapRows;
    public Image backgroundImage;
    public Image cloudImage;
    public boolean needsRedraw;
    public boolean followActor;
    public boolean frozen;
    public boolean active;
    /** Effect sprites over the map's sprites (Renderer.draw); dropped once their action ends. */
    public SpriteList layer = new SpriteList();

    private Image tileset;
    private String tilesetName;
    private String backgroundName;
    private SpriteTrack[][] tracks = new SpriteTrack[3][];

    public Context(MapManager owner) {
        this.owner = owner;
    }

    /**
     * Replaces the current map by "/<name>.map", puts the heroes on tile (tx, ty) (also the revive
     * point), runs the map's entry script, and makes the owner the current scene. show puts up the
     * loading screen with one of the owner's tips; keep has no reader.
     */
    public final void changeMap(String name, int tx, int ty, boolean keep, boolean show) {
        release();
        if (show) {
            TextRenderer.splitTextLines(this.owner.tips[TextRenderer.nextInt(this.owner.tips.length)],
                    GameConfig.screenWidth - 30);
            GameCanvas2.loadProgress = 0;
            GameCanvas2.loadTarget = 100;
        }
        if (!name.endsWith(".map")) {
            name = name + ".map";
        }
        this.mapName = name;
        try {
            GameConfig.mapId = Integer.parseInt(name.substring(0, name.length() - 4));
        } catch (NumberFormatException e) {
        }
        String entry = load("/" + name);
        init();
        setupHeroes();
        this.owner.shiftHeroes(tx * tileSize, ty * tileSize);
        GameConfig.spawnX = tx;
        GameConfig.spawnY = ty;
        Sprite hero = this.owner.getMainHero();
        if (hero != null) {
            moveTo(hero.posX, hero.posY);
            for (int i = 0; i < this.triggers.size(); ++i) {
                Trigger trigger = (Trigger) this.triggers.elementAt(i);
                trigger.inside = trigger.contains(hero);
            }
        }
        this.owner.canvas.setGameState(this.owner, -1, false, true, false);
        if (entry != null && entry.length() > 0) {
            SceneLoader.play(SceneLoader.loadScript("/" + entry, hero, true));
        }
    }

    /** Reads the map file; returns the entry script name. */
    private String load(String path) {
        String entry = null;
        this.mapCols = this.mapRows = this.width = this.height = 0;
        this.collisionMap = null;
        this.tilesetName = this.backgroundName = null;
        try {
            DataInputStream in = TextRenderer.openResource(path);
            this.tilesetName = in.readUTF();
            this.backgroundName = in.readUTF();
            this.mapCols = in.readShort();
            this.mapRows = in.readShort();
            this.width = this.mapCols * tileSize;
            this.height = this.mapRows * tileSize;
            this.collisionMap = new byte[this.mapRows][this.mapCols];
            for (int r = 0; r < this.mapRows; ++r) {
                in.readFully(this.collisionMap[r]);
            }
            int count = in.readShort();
            for (int i = 0; i < count; ++i) {
                Trigger trigger = new Trigger();
                trigger.bounds = new CursorFrame();
                trigger.bounds.offsetX = in.readShort();
                trigger.bounds.offsetY = in.readShort();
                trigger.bounds.width = in.readShort();
                trigger.bounds.height = in.readShort();
                trigger.map = in.readUTF();
                trigger.tileX = in.readShort();
                trigger.tileY = in.readShort();
                trigger.script = in.readUTF();
                this.triggers.addElement(trigger);
            }
            entry = in.readUTF();
            in.close();
        } catch (Exception e) {
            System.out.println("map load failed: " + path);
        }
        return entry;
    }

    /**
     * Per frame: keeps the view inside the map and drops the effects whose action has ended (an
     * AnimSprite advances itself when painted and lets its sheet go when done).
     */
    public final void update() {
        refreshView();
        SpriteList kept = new SpriteList();
        for (Sprite s = this.layer.head; s != null;) {
            Sprite following = s.next;
            s.next = null;
            if (s.animator != null && !s.animator.isFinished()) {
                kept.add(s);
            }
            s = following;
        }
        this.layer = kept;
    }

    /** Centres the view on a map point, then clamps it. */
    public final void moveTo(int x, int y) {
        this.scrollX = x - (GameConfig.screenWidth >> 1);
        this.scrollY = y - (GameConfig.screenHeight >> 1);
        refreshView();
    }

    public final void setOffset(int x, int y) {
        this.scrollX = x;
        this.scrollY = y;
    }

    /** Clamps the view to [0, size - screen]. */
    public final void refreshView() {
        if (this.scrollX > this.width - GameConfig.screenWidth) {
            this.scrollX = this.width - GameConfig.screenWidth;
        }
        if (this.scrollX < 0) {
            this.scrollX = 0;
        }
        if (this.scrollY > this.height - GameConfig.screenHeight) {
            this.scrollY = this.height - GameConfig.screenHeight;
        }
        if (this.scrollY < 0) {
            this.scrollY = 0;
        }
    }

    /** A fresh sprite list holding the heroes. */
    public final void setupHeroes() {
        this.sprites = new SpriteList();
        this.owner.addHeroesTo(this.sprites);
    }

    /** Movie tracks handed over to the live map: depth 0 back, 1 middle, 2 front. */
    public final void addLayer(SpriteTrack[] layerTracks, int depth) {
        this.tracks[depth] = layerTracks;
    }

    /**
     * Visible cells, then (if drawSprites) the sprites, lower layers first, and the effects, then
     * the added movie tracks. (x, y) is where the view's top-left goes on screen.
     */
    public final void paint(Graphics g, int x, int y, boolean drawSprites) {
        if (this.collisionMap != null && this.tileset != null) {
            int perRow = this.tileset.getWidth() / tileSize;
            int c0 = this.scrollX / tileSize;
            int r0 = this.scrollY / tileSize;
            int c1 = (this.scrollX + GameConfig.screenWidth) / tileSize;
            int r1 = (this.scrollY + GameConfig.screenHeight) / tileSize;
            for (int r = r0; r <= r1 && r < this.mapRows; ++r) {
                for (int c = c0; c <= c1 && c < this.mapCols; ++c) {
                    int v = this.collisionMap[r][c] & 255;
                    if (v != 0 && perRow > 0) {
                        g.drawRegion(this.tileset, v % perRow * tileSize, v / perRow * tileSize, tileSize, tileSize, 0,
                                x + c * tileSize - this.scrollX, y + r * tileSize - this.scrollY, 20);
                    }
                }
            }
        }
        if (drawSprites) {
            // One pass per layer, lowest first, each in list order; a pass also finds the next layer
            // up, and none left (Long.MAX_VALUE) ends the loop.
            for (long l = Long.MIN_VALUE, next; l <= Integer.MAX_VALUE; l = next) {
                next = Long.MAX_VALUE;
                for (Sprite s = this.sprites.head; s != null; s = s.next) {
                    if (s.layer == l && s.enabled) {
                        s.paint(g, this.scrollX - x, this.scrollY - y);
                    } else if (s.layer > l && s.layer < next) {
                        next = s.layer;
                    }
                }
            }
            for (Sprite s = this.layer.head; s != null; s = s.next) {
                s.paint(g, this.scrollX - x, this.scrollY - y);
            }
        }
        for (int d = 0; d < 3; ++d) {
            if (this.tracks[d] != null) {
                for (int i = 0; i < this.tracks[d].length; ++i) {
                    this.tracks[d][i].paint(g, this.scrollX - x, this.scrollY - y);
                }
            }
        }
    }

    /** Loads the images of the current map once (cheap when already loaded). */
    public final void init() {
        if (this.tileset == null && this.tilesetName != null && this.tilesetName.length() > 0) {
            this.tileset = TextRenderer.loadImage("/" + this.tilesetName);
        }
        if (this.backgroundImage == null && this.backgroundName != null && this.backgroundName.length() > 0) {
            this.backgroundImage = TextRenderer.loadImage("/" + this.backgroundName);
        }
    }

    /** Empties sprites, triggers, effects, tracks and images; init() reloads the images. */
    public final void release() {
        this.sprites = new SpriteList();
        this.triggers.removeAllElements();
        this.layer = new SpriteList();
        this.tracks = new SpriteTrack[3][];
        this.tileset = null;
        this.backgroundImage = null;
        this.cloudImage = null;
    }
}
