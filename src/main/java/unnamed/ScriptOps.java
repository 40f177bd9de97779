package unnamed;

import java.io.DataInputStream;
import java.util.Hashtable;

/**
 * The operations behind the scene-script opcodes (SceneLoader is the only caller): variable,
 * flag and task lookup, the text overlays of GameCanvas2, view and sound control, and the map,
 * sprite, effect and movie commands.
 */
public final class ScriptOps {
    /** Named switches of opcodes 34, 35, 68, 69; numbered ones are named by their number. */
    private static Hashtable flags = new Hashtable();

    // ---- variables, flags, tasks: lookup

    public static Variable findGlobal(String name) {
        return (Variable) GameConfig.variables.get(name);
    }

    /** The script's call locals, then its file variables, then the globals; null if none. */
    public static Variable findVariable(Message script, String name) {
        Variable v = script.findLocal(name);
        if (v != null) {
            return v;
        }
        for (int i = 0; i < script.variables.size(); ++i) {
            v = (Variable) script.variables.elementAt(i);
            if (v.name.equals(name)) {
                return v;
            }
        }
        return findGlobal(name);
    }

    public static Flag findFlag(String name) {
        return (Flag) flags.get(name);
    }

    /** Task whose label is the name, or null. */
    public static MenuOption findTask(String name) {
        for (int i = 0; i < GameConfig.tasks.length; ++i) {
            if (GameConfig.tasks[i] != null && name.equals(GameConfig.tasks[i].label)) {
                return GameConfig.tasks[i];
            }
        }
        return null;
    }

    public static MenuOption findTaskById(int id) {
        for (int i = 0; i < GameConfig.tasks.length; ++i) {
            if (GameConfig.tasks[i] != null && GameConfig.tasks[i].id == id) {
                return GameConfig.tasks[i];
            }
        }
        return null;
    }

    /** Destination of an opcode-4 expression: the variable, or a new global of that name. */
    public static Variable findCalcResult(Message script, String name) {
        Variable v = findVariable(script, name);
        if (v == null) {
            v = new Variable(name, 0);
            GameConfig.variables.put(name, v);
        }
        return v;
    }

    // ---- variables, flags, tasks: change

    private static Flag flag(String name) {
        Flag f = findFlag(name);
        if (f == null) {
            f = new Flag(name, 0);
            flags.put(name, f);
        }
        return f;
    }

    public static void setGlobalFlag(int index) {
        flag(String.valueOf(index)).value = 1;
    }

    public static void setFlag(String name, boolean on) {
        flag(name).value = on ? 1 : 0;
    }

    public static void setFlagValue(int index, int value) {
        flag(String.valueOf(index)).value = value;
    }

    /** Clears the bits of clearMask, then sets those of setMask. */
    public static void setFlagBits(int index, int clearMask, int setMask) {
        Flag f = flag(String.valueOf(index));
        f.value = (f.value & ~clearMask) | setMask;
    }

    /** Undoes opcode 20: the named task is back to "not taken". */
    public static void releaseTask(String name) {
        MenuOption task = findTask(name);
        if (task != null) {
            task.flags = 0;
        }
    }

    // ---- text overlays (drawn and closed by GameCanvas2)

    private static String[] wrap(String text) {
        return TextRenderer.wrapText(GameConfig.font, text, GameConfig.screenWidth * 3 / 4);
    }

    /** Dialog: the sheet "/Dialog" shows action face; layout picks the text box. */
    public static void showText(Message script, int face, int layout, String text) {
        GameConfig.textLines = wrap(text);
        GameCanvas2.dialogSprite = new SpriteSheet("/Dialog");
        GameCanvas2.dialogSprite.play(face, -1);
        GameCanvas2.dialogSpriteMode = 0;
        Messages.dialogLayout = layout;
        GameCanvas2.charsShown = 0;
        GameConfig.dialogActive = true;
    }

    /** Credits roll: the line's strings scroll up from the bottom of the screen. */
    public static void showCredits(GameCanvas2 view, Message script) {
        GameConfig.textLines = script.cmdStrings[script.line];
        GameConfig.creditsX = GameConfig.screenWidth >> 3;
        GameConfig.creditsY = GameConfig.screenHeight;
        GameConfig.creditsActive = true;
    }

    /** Choice menu: question text, then the items; the choice goes to global Keys.keys[2]. */
    public static void showChoices(Message script, String text, String[] items) {
        GameConfig.textLines = wrap(text);
        GameConfig.menuItems = items;
        Variable choice = findGlobal(Keys.keys[2]);
        if (choice == null) {
            choice = new Variable(Keys.keys[2], 0);
            GameConfig.variables.put(Keys.keys[2], choice);
        }
        choice.setValue(0);
        GameCanvas2.charsShown = 0;
        GameConfig.menuActive = true;
    }

    /** Soft-key prompt; the script waits for the key with opcode 19 and closes it with 18. */
    public static void showPrompt(Message script, String text, String left, String right) {
        GameConfig.textLines = wrap(text);
        GameConfig.leftLabel = left;
        GameConfig.rightLabel = right;
        GameCanvas2.charsShown = 0;
        GameConfig.promptActive = true;
    }

    /** Opcode 55: nothing in the code consumes it. */
    public static void showMenu() {
    }

    /** Opcode 56: nothing in the code consumes it. */
    public static void hideMenu(GameCanvas2 view) {
    }

    // ---- view, camera, screen

    /** Scroll owed; SceneLoader.step drains it by up to 20 px per tick before the next command. */
    public static void moveFocus(GameCanvas2 view, int dx, int dy) {
        GameConfig.scrollX = dx;
        GameConfig.scrollY = dy;
    }

    public static void setCamera(GameCanvas2 view, int x, int y) {
        Context context = view.gameState.context;
        context.scrollX = x;
        context.scrollY = y;
        context.refreshView();
    }

    /** Letterbox targets; scripts hold until the borders reach them. */
    public static void setBorders(GameCanvas2 view, int left, int top, int right, int bottom) {
        view.targetLeft = left;
        view.targetTop = top;
        view.targetRight = right;
        view.targetBottom = bottom;
    }

    /** Starts the wipe: in when shown, out when hidden. */
    public static void startWipe(GameCanvas2 view, boolean visible) {
        if (visible) {
            GameConfig.wipeInActive = true;
        } else {
            GameConfig.wipeOutActive = true;
        }
    }

    /** Screen shake for frames ticks in the given mode (the flag is not used). */
    public static void shakeScreen(GameCanvas2 view, int frames, int mode, boolean flag) {
        GameCanvas2.shakeFrames = frames;
        GameCanvas2.shakeMode = (byte) mode;
    }

    // ---- sound

    public static void playSound(GameCanvas2 view, String name, int loop) {
        GameConfig.musicFile = name;
        MidiPlayer.enableLooping(loop != 0);
        view.playSound();
    }

    /** MidiPlayer has no volume control. */
    public static void setVolume(GameCanvas2 view, int channel, int volume) {
    }

    // ---- map and sprites

    /** Goes to another map (opcode 27). */
    public static void gotoMap(GameCanvas2 view, String name, int tileX, int tileY) {
        view.gameState.context.changeMap(name, tileX, tileY, false, true);
    }

    public static void setMapTile(MapManager manager, int x, int y, int value) {
        manager.context.collisionMap[y][x] = (byte) value;
    }

    /**
     * Opcode 24: puts a sprite with that id on tile (x, y). A sheet named by a monster table
     * entry makes an Enemy of that kind; any other sheet a plain sprite playing action. dir is 2
     * (left) or 3 (right); layer orders drawing; visible shows it.
     */
    public static void spawnSprite(Context context, int x, int y, int action, int dir, int id, boolean hostile,
            String path, int layer, boolean visible) {
        Sprite sprite = null;
        if (hostile) {
            for (int i = 0; i < MonsterTable.entries.length; ++i) {
                if (path.equals("/" + MonsterTable.entries[i].spriteFile)) {
                    sprite = new Enemy(null, context.owner.heroController, context, MonsterTable.entries[i]);
                    break;
                }
            }
        }
        if (sprite == null) {
            sprite = new Sprite();
            sprite.animator = new SpriteSheet(path);
            sprite.animator.play(action, -1);
        }
        sprite.id = id;
        sprite.move(x * Context.tileSize, y * Context.tileSize);
        sprite.startX = sprite.posX;
        sprite.startY = sprite.posY;
        sprite.dir = dir;
        sprite.layer = layer;
        sprite.visible = visible;
        sprite.next = null;
        context.sprites.add(sprite);
    }

    /** One 4-px step toward (x, y); clears GameConfig.spriteMoving on arrival so the script goes on. */
    public static void moveSprite(Sprite sprite, int x, int y) {
        int dx = x - sprite.posX;
        int dy = y - sprite.posY;
        if (dx < 0) {
            sprite.dir = 2;
        } else if (dx > 0) {
            sprite.dir = 3;
        }
        sprite.posX += dx > 4 ? 4 : (dx < -4 ? -4 : dx);
        sprite.posY += dy > 4 ? 4 : (dy < -4 ? -4 : dy);
        if (sprite.posX == x && sprite.posY == y) {
            GameConfig.spriteMoving = false;
        }
    }

    public static void setSpriteAnim(Sprite sprite, int action, int loops) {
        if (sprite.animator != null) {
            sprite.animator.play(action, loops);
        }
    }

    // ---- effects, animations, movies

    /** An animation at map point (x, y), run among the map's effects until its action ends. */
    public static AnimSprite loadAnim(GameCanvas2 view, String name, int x, int y, int action, int loops, int id) {
        AnimSprite anim = new AnimSprite(name, action, loops);
        anim.posX = x;
        anim.posY = y;
        anim.id = id;
        anim.playing = true;
        view.gameState.context.layer.add(anim);
        return anim;
    }

    /** Named effect: action of sheet "/" + sheet at screen point (x, y); opcode 74 ends it. */
    public static Overlay addOverlay(String name, String sheet, int x, int y, int action, int loops) {
        SpriteSheet sprite = new SpriteSheet("/" + sheet);
        sprite.play(action, loops);
        Overlay overlay = new Overlay(name, sprite, x, y, action, loops);
        GameConfig.overlays.addElement(overlay);
        return overlay;
    }

    /**
     * Plays movie "/" + name + ".bin" over the live map: byte mode, boolean returnToTitle, short
     * duration, the EventList, then back, middle and front tracks (byte n, n SpriteTracks each).
     * The scene is installed at once; scripts wait while it is transitioning.
     */
    public static MapScene playMovie(GameCanvas2 view, String name) {
        MapScene scene = new MapScene(view);
        scene.context = view.gameState.context;
        scene.eventList = new EventList();
        scene.eventList.events = new SceneEvent[0];
        scene.backLayer = new SpriteTrack[0];
        scene.midLayer = new SpriteTrack[0];
        scene.frontLayer = new SpriteTrack[0];
        if (!name.endsWith(".bin")) {
            name = name + ".bin";
        }
        try {
            DataInputStream in = TextRenderer.openResource("/" + name);
            scene.mode = in.readByte();
            scene.returnToTitle = in.readBoolean();
            scene.duration = in.readShort();
            scene.eventList.read(in, scene);
            scene.backLayer = readTracks(in, scene);
            scene.midLayer = readTracks(in, scene);
            scene.frontLayer = readTracks(in, scene);
            in.close();
        } catch (Exception e) {
            System.out.println("movie load failed: " + name);
        }
        scene.transitioning = true;
        view.setGameState(scene, -1, false, true, false);
        return scene;
    }

    private static SpriteTrack[] readTracks(DataInputStream in, MapScene scene) throws java.io.IOException {
        SpriteTrack[] tracks = new SpriteTrack[in.readByte()];
        for (int i = 0; i < tracks.length; ++i) {
            tracks[i] = new SpriteTrack(0, scene);
            tracks[i].readData(in);
        }
        return tracks;
    }

    // ---- opcodes whose arguments reach nothing

    public static void dispatch() {
    }

    public static void clearAll() {
    }

    public static void resetAll() {
    }
}
