/*
 * Runs play on one map: update advances a frame and draw paints it, both chosen by mode, where 0
 * is normal play and 1 is the revive prompt shown after the hero falls. In play, update refreshes
 * the HUD, the map Context and every sprite in the chain, fires at most one trigger, keeps the
 * view on the main hero, and reads the keys for menus, jumping, walking, attacks, weapon switching
 * and healing. draw paints the scrolling background with clouds, the map, an optional rain, snow
 * or fog layer set up by setWeather, the HUD, debug trigger boxes and a three-line message queue
 * fed by pushMessage. setMainHero builds the hero array and links the heroes into a follow chain,
 * and start and loadMap enter a map through context.changeMap. Most game state is shared through
 * static fields of GameConfig and Settings, which other screens also change.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds the hero party, the map Context, and the weather and message state that update and draw
 * share across frames.
 */
public final class MapManager implements GameScene {

    private HudRenderer hud;
    public GameCanvas2 canvas;
    public Context context;
    /**
     * Index into heroes of the hero the keys control; getMainHero, update and setMainHero all read
     * it.
     */
    private int heroIndex;
    public PlatformerActor[] heroes;
    public HeroController heroController;
    /**
     * 0 selects normal play and 1 the revive prompt in both update and draw; any other value makes
     * both methods do nothing.
     */
    public int mode;
    public static boolean flagged = false;
    /**
     * Screen position of the first cloud, which moves 1 pixel left on each drawBackground call.
     */
    private int cloudX = 500;
    private int cloudY = 35;
    /**
     * Position of the second cloud, which moves 2 pixels left per call and is drawn only while
     * cloud2Visible is set.
     */
    private int cloud2X = 600;
    private int cloud2Y = 25;
    private boolean cloud2Visible = false;
    /**
     * Length of the heroes array when setMainHero first creates it.
     */
    private int heroSlots = 1;
    /**
     * Scratch array used during a weapon switch; it is filled and set back to null within the same
     * step.
     */
    private Integer[] weaponIds;
    /**
     * Counts frames after a weapon switch; a fire key is accepted only once it is above 15.
     */
    public int actionTimer = 30;
    /**
     * Frames spent invincible while unlockedItems[6] is false; it resets to 0 when invincibility
     * ends.
     */
    private int invincibleTimer = 0;
    /**
     * While true, firing an empty weapon shows the buy-or-switch hint once; a weapon switch sets
     * it back to true.
     */
    private boolean hintVisible = true;
    /**
     * Left limit for both clouds; once a cloud's x falls below it, the cloud jumps back to the
     * right.
     */
    private int cloudMinX;
    public String[] tips;
    /**
     * Number of rain drops, snowflakes or fog images for the active effect, as set by setWeather.
     */
    private int particleCount;
    /**
     * Active weather layer: 1 rain, 2 snow, 3 fog; 0 or any other value draws nothing.
     */
    private int effectType;
    private int effectParam;
    private int effectDirection;
    /**
     * Rain streak length is particleOffset plus a random value below particleRange; particleSlant
     * leans the streak sideways.
     */
    private int particleOffset;
    private int particleRange;
    private int particleSlant;
    /**
     * Per rain drop: where its splash is drawn and how many draws remain before the splash moves.
     */
    private int[] particleX;
    private int[] particleY;
    private int[] particleLife;
    /**
     * Per snowflake: sideways direction, sideways speed, downward speed and size, used together
     * with flakeX and flakeY.
     */
    private boolean[] flakeLeft;
    private int[] flakeX;
    private int[] flakeY;
    private int[] flakeSpeed;
    private int[] flakeDrift;
    private int[] flakeSize;
    /**
     * Steps through 1..18 and back to 0, so the snowflake reshuffle in draw runs once every 19
     * draws.
     */
    private int flakeTick;
    private Image fogTile;
    private Image fogImageA;
    private Image fogImageB;
    /**
     * Per fog image: its position and which of the two fog pictures it uses.
     */
    private int[] fogXs;
    private int[] fogYs;
    private boolean[] fogVariant;
    private int fogSpeed;
    /**
     * Draws left in the current snow gust and the gust's direction, 0 to 3.
     */
    private int waveTimer;
    private int waveDirection;
    /**
     * Three text slots and their remaining draw counts; slot 2 holds the newest message.
     */
    private String[] messages;
    private int[] messageTimers;

    /**
     * Creates the controller and the Context with this object as owner, then starts in play mode
     * with a new HUD renderer.
     */
    public MapManager(GameCanvas2 canvas) {
        int[] values = { 100, 103, 106, 109, 112, 114, 116 };
        cloudMinX = -500;
        tips = new String[] { "0键切换格斗模式或射击模式", "气力不足时不能发射暗器，按9键使用补气药", "游戏中一定要及时补充生命，按7键使用补血药",
                "越高级的暗器，提升攻击力、暴击率越高", "暴击时可打出普通攻击的2倍伤害", "要注意收集素材，可以用来出售或炼制道具", "不要急着赶路，地图上还隐藏着一些道具奖励哦",
                "只有一枚暗器时，不能切换到射击模式", "射击时不仅消耗暗器，还会耗气" };
        // Slots start empty with timers at 0, so nothing is shown until pushMessage is called.
        messages = new String[] { "", "", "" };
        messageTimers = new int[3];
        this.canvas = canvas;
        heroController = new HeroController(this);
        context = new Context(this);
        mode = 0;
        hud = new HudRenderer(canvas);
    }

    /**
     * Returns null until setMainHero has built the heroes array.
     */
    public final Sprite getMainHero() {
        if (heroes == null) {
            return null;
        }
        return heroes[heroIndex];
    }

    /**
     * Does one frame of logic for the current mode; input is read through the static key queries
     * on GameConfig.
     */
    public final void update() {
        switch (mode) {
        case 0:
            hud.update();
            // A pause or fade stops only the map's own update; the HUD, the sprites and the
            // triggers below still run.
            if (GameConfig.pauseTicks == 0 && GameConfig.fadeTicks == 0) {
                context.update();
            }
            // Outside inGame the main hero's state and velocity are advanced directly here,
            // because none of the key handling below runs.
            if (!GameConfig.inGame) {
                heroes[heroIndex].updateState();
                heroes[heroIndex].applyVelocity();
            }
            // While unlockedItems[6] is false, invincible is switched off after 81 frames.
            if (!GameCanvas2.unlockedItems[6] && Settings.invincible) {
                invincibleTimer++;
                if (invincibleTimer > 80) {
                    Settings.invincible = false;
                    invincibleTimer = 0;
                }
            }
            // Updates every sprite in the context chain, the heroes included once addHeroesTo has
            // linked them in.
            updateSprites();
            // A pending scene of 2 makes the canvas update exactly once; clearing pendingScene
            // keeps it from repeating on the next frame.
            if (GameConfig.pendingScene == 2 && GameConfig.sceneReady) {
                canvas.update();
                GameConfig.pendingScene = 0;
            }
            if (GameConfig.inGame) {
                // Triggers are tested in list order, and the first one whose check returns true
                // ends the loop, so at most one fires per frame; none is tested while the main
                // hero is inactive.
                for (int i = 0; i < context.triggers.size(); i++) {
                    Trigger trigger = (Trigger) context.triggers.elementAt(i);
                    if (getMainHero().isActive() && trigger.check(this)) {
                        break;
                    }
                }
            }
            // The view follows the main hero's position only while that hero is visible.
            if (GameConfig.inGame && heroes[heroIndex].visible) {
                context.moveTo(heroes[heroIndex].posX, heroes[heroIndex].posY);
            }
            // The hero counts as idle when it has no movement, is not busy and has a follower set;
            // only then is gravity applied here.
            if (heroes[heroIndex].moveX == 0 && heroes[heroIndex].moveY == 0 && !heroes[heroIndex].isBusy() && heroes[heroIndex].follower != null) {
                heroes[heroIndex].updateGravity(context);
                if (!GameConfig.inGame) {
                    heroes[heroIndex].state = 0;
                }
            }
            // Every key action below needs the same idle test, so no key is read while the hero is
            // moving or busy.
            if (GameConfig.inGame && heroes[heroIndex].moveX == 0 && heroes[heroIndex].moveY == 0 && !heroes[heroIndex].isBusy() && heroes[heroIndex].follower != null) {
                // A pending menu request opens the game menu once, and the flag is cleared first
                // so it does not open again.
                if (GameConfig.requestMenu) {
                    GameConfig.requestMenu = false;
                    canvas.gameMenu = new GameMenu(canvas);
                    canvas.setGameState(canvas.gameMenu, -1, false, true, false);
                }
                // While a special attack is active, the soft keys, key 7, fire, weapon switching
                // and healing are all ignored.
                if (!PlatformerActor.specialActive) {
                    // State 13 blocks the option screen here, and it also blocks the shop, the map
                    // screen, weapon switching and healing below.
                    if (GameConfig.isLeftSoftPressed() && heroes[heroIndex].state != 13) {
                        if (!GameConfig.menuLocked) {
                            canvas.optionState = new OptionScreen(canvas);
                            canvas.setGameState(canvas.optionState, -1, false, true, false);
                        } else {
                            if (GameConfig.menuLocked) {
                                GameConfig.messages.addElement(new MessageDialog("功能暂未开启", true));
                            }
                        }
                        GameConfig.clearKeys();
                    }
                    if (GameConfig.isRightSoftPressed() && heroes[heroIndex].state != 13) {
                        // The shop opens when unlockedItems[0] is set, even if the shop is locked.
                        if (GameCanvas2.unlockedItems[0] || !GameConfig.shopLocked) {
                            canvas.menuScreen = new MenuScreen(canvas);
                            canvas.setGameState(canvas.menuScreen, -1, false, true, false);
                        } else {
                            if (GameConfig.shopLocked) {
                                GameConfig.messages.addElement(new MessageDialog("功能暂未开启", true));
                            }
                        }
                        GameConfig.clearKeys();
                    }
                    // The map select screen is also refused in states 7 and 8.
                    if (GameConfig.isKey7() && (heroes[heroIndex].state != 13 && heroes[heroIndex].state != 7 && heroes[heroIndex].state != 8)) {
                        if (!GameConfig.mapLocked) {
                            context.owner.canvas.mapSelectScreen = new MapSelectScreen(context.owner.canvas);
                            context.owner.canvas.setGameState(context.owner.canvas.mapSelectScreen, -1, false, true, false);
                            GameConfig.clearKeys();
                        } else {
                            if (GameConfig.mapLocked) {
                                GameConfig.messages.addElement(new MessageDialog("功能暂未开启", true));
                            }
                        }
                    }
                }
                // A frozen hero ignores jump, move, attack, weapon and heal keys; mode 1 clears
                // frozen every frame.
                if (!heroes[heroIndex].frozen) {
                    // A straight jump can start only from state 0.
                    if (heroes[heroIndex].state == 0 && GameConfig.isUp()) {
                        heroes[heroIndex].tryJump();
                    }
                    if (!PlatformerActor.specialActive) {
                        if (GameConfig.isKey0()) {
                            heroes[heroIndex].trySpecialAttack();
                        }
                        // Only one direction acts per frame, in priority order: key 1, key 3, left,
                        // right.
                        if (GameConfig.isKey1()) {
                            heroes[heroIndex].tryJumpLeft();
                        } else {
                            if (GameConfig.isKey3()) {
                                heroes[heroIndex].tryJumpRight();
                            } else {
                                if (GameConfig.isLeft()) {
                                    heroes[heroIndex].moveLeft(context, false);
                                } else {
                                    if (GameConfig.isRight()) {
                                        heroes[heroIndex].moveRight(context, false);
                                    }
                                }
                            }
                        }
                        // actionTimer must exceed 15, so after a weapon switch fire is refused for
                        // the frames it takes to count up from 0.
                        if (actionTimer > 15 && GameConfig.isFire()) {
                            if (hintVisible) {
                                // Weapons 0 and 1 both draw on itemCounts[0]; weapon n from 2 up
                                // draws on itemCounts[n - 1], so weapon 3 uses itemCounts[2]. The
                                // attack is still tried after the hint.
                                if ((GameConfig.weaponIndex == 0 || GameConfig.weaponIndex == 1)) {
                                    if (GameConfig.itemCounts[0] <= 0) {
                                        GameConfig.messages.addElement(new MessageDialog("请按8键切换其他武器或到商店购买武器道具", false, 3000));
                                        hintVisible = false;
                                    }
                                } else {
                                    if (GameConfig.itemCounts[(GameConfig.weaponIndex - 1)] <= 0) {
                                        GameConfig.messages.addElement(new MessageDialog("请按8键切换其他武器或到商店购买武器道具", false, 3000));
                                        hintVisible = false;
                                    }
                                }
                            }
                            heroes[heroIndex].tryNormalAttack(context);
                            GameConfig.cooldownReady = false;
                        }
                    }
                    // While cooldownReady holds, actionTimer counts up one per frame: after a
                    // switch it reaches 16 on the 16th frame, cooldownReady is cleared, and fire
                    // works on the next frame.
                    if (GameConfig.cooldownReady) {
                        actionTimer++;
                        if (actionTimer > 15) {
                            GameConfig.cooldownReady = false;
                        }
                    }
                    // The down key cycles the weapon, except in states 6 and 13.
                    if (!PlatformerActor.specialActive && heroes[heroIndex].state != 6 && GameConfig.isDown() && heroes[heroIndex].state != 13) {
                        if (!GameConfig.weaponLocked) {
                            GameConfig.cooldownReady = true;
                            hintVisible = true;
                            actionTimer = 0;
                            // The weapon index runs 0, 1, 2, 3 and then wraps back to 0.
                            if (++GameConfig.weaponIndex >= 4) {
                                GameConfig.weaponIndex = 0;
                            }
                            // The list holds one element, so weaponIds[0] is just
                            // weaponIndex.
                            Vector weaponList = new Vector();
                            weaponList.addElement(new Integer(GameConfig.weaponIndex));
                            weaponIds = new Integer[weaponList.size()];
                            weaponList.copyInto(weaponIds);
                            int weapon = weaponIds[0].intValue();
                            GameConfig.currentHero.setWeaponSlot((byte) weapon);
                            weaponIds = null;
                            // The power comes from the same count mapping as the hint above. An
                            // empty weapon gets weapons[4].basePower.
                            if (GameConfig.weaponIndex == 0 || GameConfig.weaponIndex == 1) {
                                if (GameConfig.itemCounts[0] > 0) {
                                    GameConfig.currentHero.power = GameConfig.weaponPower[GameConfig.weaponIndex];
                                } else {
                                    GameConfig.currentHero.power = WeaponLoader.weapons[4].basePower;
                                }
                            } else {
                                if (GameConfig.itemCounts[(GameConfig.weaponIndex - 1)] > 0) {
                                    GameConfig.currentHero.power = GameConfig.weaponPower[GameConfig.weaponIndex];
                                } else {
                                    GameConfig.currentHero.power = WeaponLoader.weapons[4].basePower;
                                }
                            }
                            GameConfig.clearKeys();
                        } else {
                            if (GameConfig.weaponLocked) {
                                GameConfig.messages.addElement(new MessageDialog("功能暂未开启", true));
                            }
                        }
                    }
                    // A requested swap sets the weapon slot again from the current index without
                    // stepping it; an index of 4 or more falls back to 0.
                    if (GameConfig.swapRequested) {
                        if (GameConfig.weaponIndex >= 4) {
                            GameConfig.weaponIndex = 0;
                        }
                        Vector weaponList = new Vector();
                        // Each weapon i from 0 to 3 whose itemCounts[i] is not negative is listed;
                        // when all four are listed, weaponIds[k] equals k and the slot equals
                        // weaponIndex.
                        for (int i = 0; i < 4; i++) {
                            if (GameConfig.itemCounts[i] >= 0) {
                                weaponList.addElement(new Integer(i));
                            }
                        }
                        weaponIds = new Integer[weaponList.size()];
                        weaponList.copyInto(weaponIds);
                        int weapon = weaponIds[GameConfig.weaponIndex].intValue();
                        GameConfig.currentHero.setWeaponSlot((byte) weapon);
                        weaponIds = null;
                        // The count index works out the same as in the switch above: 0 and 1 map
                        // to 0, 2 to 1 and 3 to 2.
                        if (GameConfig.itemCounts[GameConfig.weaponIndex == 0 ? 0 : GameConfig.weaponIndex - 1] > 0) {
                            GameConfig.currentHero.power = GameConfig.weaponPower[GameConfig.weaponIndex];
                        } else {
                            GameConfig.currentHero.power = WeaponLoader.weapons[4].basePower;
                        }
                        GameConfig.swapRequested = false;
                        GameConfig.clearKeys();
                    }
                    // The heal key uses a potion from itemCounts 3, 4 or 5, which restore 20%, 50%
                    // and 100% of health[1].
                    if (!PlatformerActor.specialActive && GameConfig.isHealPressed() && heroes[heroIndex].state != 13) {
                        // Healing is allowed only while current health (health[0]) is above 0.
                        if (GameConfig.currentHero.health[0] > 0) {
                            if (!GameConfig.healLocked) {
                                // With no potion chosen (healIndex outside 3..5), the first of
                                // slots 3, 4, 5 with a nonzero count is used; if health is full,
                                // that slot only shows the full message and later slots are not
                                // tried.
                                if (GameConfig.healIndex < 3 || GameConfig.healIndex > 5) {
                                    for (int i = 3; i <= 5; i++) {
                                        if (GameConfig.itemCounts[i] != 0) {
                                            switch (i) {
                                                case 3:
                                                    if (GameConfig.currentHero.health[0] < GameConfig.currentHero.health[1]) {
                                                        // The heal is computed as health[1] * 20 / 100,
                                                        // multiplying first. A maximum of 250 gives 50.
                                                        // Below 5 it gives 0, yet the potion is still spent.
                                                        // The result is capped at health[1].
                                                        GameConfig.currentHero.health[0] += GameConfig.currentHero.health[1] * 20 / 100;
                                                        if (GameConfig.currentHero.health[0] > GameConfig.currentHero.health[1]) {
                                                            GameConfig.currentHero.health[0] = GameConfig.currentHero.health[1];
                                                        }
                                                        GameConfig.itemCounts[3]--;
                                                    } else {
                                                        GameConfig.messages.addElement(new MessageDialog("血已经满了", false));
                                                    }
                                                    break;
                                                case 4:
                                                    if (GameConfig.currentHero.health[0] < GameConfig.currentHero.health[1]) {
                                                        // Half of the maximum is added. With a maximum of
                                                        // 250 and 200 left, 200 + 125 = 325 is capped to
                                                        // 250, and the potion is still spent.
                                                        GameConfig.currentHero.health[0] += GameConfig.currentHero.health[1] * 50 / 100;
                                                        if (GameConfig.currentHero.health[0] > GameConfig.currentHero.health[1]) {
                                                            GameConfig.currentHero.health[0] = GameConfig.currentHero.health[1];
                                                        }
                                                        GameConfig.itemCounts[4]--;
                                                    } else {
                                                        GameConfig.messages.addElement(new MessageDialog("血已经满了", false));
                                                    }
                                                    break;
                                                // Only slot 5 reaches this branch; it restores
                                                // health to the full maximum.
                                                default:
                                                    if (GameConfig.currentHero.health[0] < GameConfig.currentHero.health[1]) {
                                                        GameConfig.currentHero.health[0] = GameConfig.currentHero.health[1];
                                                        GameConfig.itemCounts[5]--;
                                                    } else {
                                                        GameConfig.messages.addElement(new MessageDialog("血已经满了", false));
                                                    }
                                                    break;
                                            }
                                            break;
                                        }
                                    }
                                } else {
                                    // A chosen potion is used only if its count is above 0; when
                                    // health is already full, nothing is spent.
                                    if (GameConfig.itemCounts[GameConfig.healIndex] > 0) {
                                        switch (GameConfig.healIndex) {
                                            case 3:
                                                if (GameConfig.currentHero.health[0] < GameConfig.currentHero.health[1]) {
                                                    GameConfig.currentHero.health[0] += GameConfig.currentHero.health[1] * 20 / 100;
                                                    if (GameConfig.currentHero.health[0] > GameConfig.currentHero.health[1]) {
                                                        GameConfig.currentHero.health[0] = GameConfig.currentHero.health[1];
                                                    }
                                                    GameConfig.itemCounts[GameConfig.healIndex]--;
                                                } else {
                                                    GameConfig.messages.addElement(new MessageDialog("血已经满了", false));
                                                }
                                                break;
                                            case 4:
                                                if (GameConfig.currentHero.health[0] < GameConfig.currentHero.health[1]) {
                                                    GameConfig.currentHero.health[0] += GameConfig.currentHero.health[1] * 50 / 100;
                                                    if (GameConfig.currentHero.health[0] > GameConfig.currentHero.health[1]) {
                                                        GameConfig.currentHero.health[0] = GameConfig.currentHero.health[1];
                                                    }
                                                    GameConfig.itemCounts[GameConfig.healIndex]--;
                                                } else {
                                                    GameConfig.messages.addElement(new MessageDialog("血已经满了", false));
                                                }
                                                break;
                                            case 5:
                                                if (GameConfig.currentHero.health[0] < GameConfig.currentHero.health[1]) {
                                                    GameConfig.currentHero.health[0] = GameConfig.currentHero.health[1];
                                                    GameConfig.itemCounts[GameConfig.healIndex]--;
                                                } else {
                                                    GameConfig.messages.addElement(new MessageDialog("血已经满了", false));
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                    // Once the chosen potion runs out, healIndex drops to 0, so
                                    // the next press picks automatically from slots 3 to 5.
                                    if (GameConfig.itemCounts[GameConfig.healIndex] == 0) {
                                        GameConfig.healIndex = 0;
                                    }
                                }
                                GameConfig.clearKeys();
                            } else {
                                if (GameConfig.healLocked) {
                                    GameConfig.messages.addElement(new MessageDialog("功能暂未开启", false));
                                }
                            }
                        }
                    }
                    // A sideways jump started with key 1 or 3 keeps carrying the hero through
                    // keepMoving on each idle frame.
                    if (heroes[heroIndex].jumpingRight || heroes[heroIndex].jumpingLeft) {
                        heroes[heroIndex].keepMoving(context);
                    }
                }
            }
            return;

        case 1:
            // In revive mode the map and sprites keep running behind the prompt, but no hero input
            // is read.
            if (GameConfig.pauseTicks == 0 && GameConfig.fadeTicks == 0) {
                context.update();
            }
            updateSprites();
            // Set on every frame of this mode; the cancel and quit branches, and a revive with
            // menuMode 1, clear it again.
            Settings.reviving = true;
            if (!GameConfig.buyPending && GameConfig.isLeftSoftPressed()) {
                // Without unlockedItems[3], reviving costs 500 gold and gives half health in
                // integer division, so a maximum of 301 gives 150. With it, the revive is free and
                // gives full health.
                if (!GameCanvas2.unlockedItems[3]) {
                    if (GameConfig.gold >= 500) {
                        GameConfig.gold -= 500;
                        context.owner.mode = 0;
                        heroes[heroIndex].state = 0;
                        heroes[heroIndex].health[0] = heroes[heroIndex].health[1] / 2;
                        Settings.invincible = true;
                        // With menuMode 1, the party is placed on the saved spawn tile in pixels
                        // (spawnX 5 with tileSize 16 gives x 80) and landed at speed 8.
                        if (GameConfig.menuMode == 1) {
                            context.owner.shiftHeroes(GameConfig.spawnX * Context.tileSize, GameConfig.spawnY * Context.tileSize);
                            GameConfig.menuMode = 0;
                            heroes[heroIndex].airborne = false;
                            heroes[heroIndex].speed = 8;
                            Settings.reviving = false;
                        }
                    } else {
                        // When gold is short and unlockedItems[0] is set, buyPending is set, so
                        // the next left soft key goes to the purchase branch below and the draw
                        // shows the buy-gold question.
                        if (GameCanvas2.unlockedItems[0]) {
                            GameConfig.buyPending = true;
                        } else {
                            Messages.show("金币不足", true);
                        }
                    }
                } else {
                    context.owner.mode = 0;
                    heroes[heroIndex].state = 0;
                    heroes[heroIndex].health[0] = heroes[heroIndex].health[1];
                    Settings.invincible = true;
                    if (GameConfig.menuMode == 1) {
                        context.owner.shiftHeroes(GameConfig.spawnX * Context.tileSize, GameConfig.spawnY * Context.tileSize);
                        GameConfig.menuMode = 0;
                        heroes[heroIndex].airborne = false;
                        heroes[heroIndex].speed = 8;
                        Settings.reviving = false;
                    }
                }
            } else if (GameConfig.isLeftSoftPressed() && GameConfig.buyPending) {
                // Starts purchase type 1 and closes the buy question; the revive itself still
                // needs another left soft press.
                canvas.startPurchase(1);
                GameConfig.buyPending = false;
            } else if (GameConfig.isRightSoftPressed()) {
                // The right soft key first closes the buy question; with no question open it
                // leaves to the title screen.
                if (GameConfig.buyPending) {
                    GameConfig.buyPending = false;
                    Settings.reviving = false;
                } else {
                    mode = 0;
                    heroes[heroIndex].state = 0;
                    // The title screen opens in state 2 when no save slot is used, otherwise in
                    // state 3.
                    if (!GameConfig.slotUsed[0] && !GameConfig.slotUsed[1] && !GameConfig.slotUsed[2]) {
                        canvas.titleState.state = 2;
                    } else {
                        canvas.titleState.state = 3;
                    }
                    canvas.setGameState(canvas.titleState, -1, true, true, true);
                    heroes[heroIndex].speed = 8;
                    GameConfig.playing = false;
                    GameConfig.activeMenu = null;
                    Settings.reviving = false;
                }
            } else if (GameConfig.isRightSoftPressed()) {
                mode = 0;
                heroes[heroIndex].state = 0;
                if (!GameConfig.slotUsed[0] && !GameConfig.slotUsed[1] && !GameConfig.slotUsed[2]) {
                    canvas.titleState.state = 2;
                } else {
                    canvas.titleState.state = 3;
                }
                canvas.setGameState(canvas.titleState, -1, true, true, true);
                heroes[heroIndex].speed = 8;
                GameConfig.playing = false;
                GameConfig.activeMenu = null;
                Settings.reviving = false;
            }
            // Runs on every frame in revive mode whatever key was pressed, so the hero is never
            // left frozen and the key is released.
            heroes[heroIndex].frozen = false;
            GameConfig.releaseKey();
            break;

        default:
            break;
        }
    }

    /**
     * Walks the sprite chain starting at context.sprites.head.
     */
    private void updateSprites() {
        // Follows the next links from the head, so a sprite is updated only if it is linked into
        // context.sprites.
        for (Sprite sprite = context.sprites.head; sprite != null; sprite = sprite.next) {
            sprite.update(context);
        }
    }

    /**
     * Paints one frame for the current mode. Weather and message timers advance here, so they move
     * once per draw, not once per update.
     */
    public final void draw(Graphics g) {
        switch (mode) {
        case 0:
            drawBackground(g);
            // The map is painted over the background and under the weather layer, the HUD and the
            // messages.
            context.paint(g, 0, 0, true);
            if (effectType > 0) {
                switch (effectType) {
                    case 1:
                        // rain streaks with splashes where they land
                        g.setColor(-1);
                        for (int i = 0; i < particleCount; i++) {
                            // Rain streaks get fresh random positions on every draw; only the
                            // splashes keep their position between draws.
                            int x = TextRenderer.nextPositiveInt() % GameConfig.screenWidth;
                            int y = TextRenderer.nextPositiveInt() % GameConfig.screenHeight;
                            int length = TextRenderer.nextPositiveInt() % particleRange + particleOffset;
                            // The top end leans by length * slant / 10, so a length of 20 with
                            // slant 2 starts 4 pixels left of the bottom end.
                            g.drawLine(x - length * particleSlant / 10, y, x, y + length);
                            // particleLife counts down 3, 2, 1, 0; at 0 the splash moves to the
                            // bottom of the streak just drawn and starts again at 3.
                            if (particleLife[i] == 0) {
                                particleX[i] = x;
                                particleY[i] = y + length;
                                particleLife[i] = 3;
                            } else {
                                particleLife[i]--;
                            }
                        }
                        for (int i = 0; i < particleCount; i++) {
                            // The two side flecks appear only while life is 2 or 3.
                            if (particleLife[i] > 1) {
                                g.drawLine(particleX[i] - 3 - particleLife[i], particleY[i] - 3, particleX[i] - 3 - particleLife[i], particleY[i] - 3);
                                g.drawLine(particleX[i] + 3 + particleLife[i], particleY[i] - 3, particleX[i] + 3 + particleLife[i], particleY[i] - 3);
                            }
                            // The splash ring shrinks as life falls: at life 3 it is 10 by 6 at y
                            // + 3, at life 1 it is 4 by 2 at y + 5, and at life 0 it is 1 by 0.
                            g.drawArc(particleX[i] - particleLife[i], particleY[i] + (6 - particleLife[i]), 10 - (3 - particleLife[i]) * 3, 6 - ((3 - particleLife[i]) << 1), 0, 360);
                        }
                        break;
                    case 2:
                        // snow; occasionally the whole field drifts in one direction for a while
                        if (waveTimer > 0) {
                            waveTimer--;
                            // Direction 0 pushes all flakes down, 1 up, 2 left and 3 right, by 1
                            // pixel per draw.
                            switch (waveDirection) {
                                case 0:
                                    for (int i = 0; i < flakeY.length; i++) {
                                        flakeY[i]++;
                                    }
                                    break;
                                case 1:
                                    for (int i = 0; i < flakeY.length; i++) {
                                        flakeY[i]--;
                                    }
                                    break;
                                case 2:
                                    for (int i = 0; i < flakeX.length; i++) {
                                        flakeX[i]--;
                                    }
                                    break;
                                case 3:
                                    for (int i = 0; i < flakeX.length; i++) {
                                        flakeX[i]++;
                                    }
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            // With no gust running, TextRenderer.chance(1, 100) decides whether a
                            // 120-draw gust starts in a random direction.
                            waveTimer = TextRenderer.chance(1, 100) ? 120 : 0;
                            if (waveTimer > 0) {
                                waveDirection = TextRenderer.nextPositiveInt() % 4;
                            }
                        }
                        g.setColor(-1);
                        for (int i = 0; i < flakeX.length; i++) {
                            // drawRect covers size + 1 pixels per side, so a size of 0 gives a
                            // single pixel and a size of 1 a 2 by 2 square.
                            g.drawRect(flakeX[i], flakeY[i], flakeSize[i], flakeSize[i]);
                        }
                        // Adding 20 mod 19 is the same as adding 1 mod 19: from 0 the tick runs 1,
                        // 2 … 18, 0.
                        flakeTick = (flakeTick + 20) % 19;
                        if (flakeTick == 0) {
                            int start = TextRenderer.nextPositiveInt() % 10;
                            int step = TextRenderer.nextPositiveInt() % 10 + 1;
                            // Every step-th flake from a random start gets a new direction and
                            // speeds; with start 3 and step 4, flakes 3, 7, 11 and so on change.
                            for (int i = start; i < flakeX.length; i += step) {
                                flakeLeft[i] = TextRenderer.nextPositiveInt() % 2 == 0;
                                flakeSpeed[i] = TextRenderer.nextPositiveInt() % 2 + effectDirection;
                                flakeDrift[i] = 1 + TextRenderer.nextPositiveInt() % 2;
                            }
                        }
                        for (int i = 0; i < flakeX.length; i++) {
                            flakeY[i] += flakeDrift[i];
                            flakeX[i] = flakeLeft[i] ? flakeX[i] - flakeSpeed[i] : flakeX[i] + flakeSpeed[i];
                            flakeX[i] %= GameConfig.screenWidth;
                            // A flake that falls off the bottom restarts at the top at a random x,
                            // with new direction, speeds and size.
                            if (flakeY[i] >= GameConfig.screenHeight) {
                                flakeY[i] = 0;
                                flakeX[i] = TextRenderer.nextPositiveInt() % GameConfig.screenWidth;
                                flakeLeft[i] = TextRenderer.nextPositiveInt() % 2 == 0;
                                flakeSpeed[i] = TextRenderer.nextPositiveInt() % 2 + effectDirection;
                                flakeDrift[i] = 1 + TextRenderer.nextPositiveInt() % 2;
                                flakeSize[i] = TextRenderer.nextPositiveInt() % 3 < 1 ? 1 : 0;
                            }
                        }
                        break;
                    case 3:
                        // Each fog tile count is the screen size divided by the tile size, plus
                        // one to cover the remainder; a 240-wide screen with 64-wide tiles needs 3
                        // + 1 = 4 columns.
                        for (int i = 0; i < GameConfig.screenWidth / fogTile.getWidth() + 1; i++) {
                            for (int j = 0; j < GameConfig.screenHeight / fogTile.getHeight() + 1; j++) {
                                // Anchor 20 is Graphics.TOP | Graphics.LEFT, so x and y give the
                                // image's top-left corner.
                                g.drawImage(fogTile, i * fogTile.getWidth(), j * fogTile.getHeight(), 20);
                            }
                        }
                        for (int i = 0; i < particleCount; i++) {
                            g.drawImage(fogVariant[i] ? fogImageA : fogImageB, fogXs[i], fogYs[i], 20);
                            // fogSpeed may be negative; a fog image that leaves on the right
                            // re-enters from the left at a new height, and one that leaves on the
                            // left re-enters from the right.
                            fogXs[i] += fogSpeed;
                            if (fogXs[i] > GameConfig.screenWidth) {
                                fogXs[i] = -(fogVariant[i] ? fogImageA.getWidth() : fogImageB.getWidth());
                                fogYs[i] = TextRenderer.nextInt(GameConfig.screenHeight);
                            } else if (fogXs[i] + (fogVariant[i] ? fogImageA.getWidth() : fogImageB.getWidth()) < 0) {
                                fogXs[i] = GameConfig.screenWidth;
                                fogYs[i] = TextRenderer.nextInt(GameConfig.screenHeight);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
            hud.draw(g);
            // With verbose logging on, each trigger's bounds are outlined; subtracting the scroll
            // offsets turns map coordinates into screen coordinates.
            if (Settings.verboseLog) {
                for (int i = 0; i < context.triggers.size(); i++) {
                    Trigger trigger = (Trigger) context.triggers.elementAt(i);
                    int offsetX = context.scrollX;
                    int offsetY = context.scrollY;
                    g.setColor(-16776961);
                    g.drawRect(trigger.bounds.offsetX - offsetX, trigger.bounds.offsetY - offsetY, trigger.bounds.width, trigger.bounds.height);
                }
            }
            // Slot 2 is the newest line at y = 150, and older slots sit above it. A lineHeight of 12
            // gives a line step of 15, so slots 0..2 land at 120, 135 and 150. Timers fall by
            // one per draw, so a message pushed with 20 is shown for 19 draws.
            for (int i = 2; i >= 0; i--) {
                // Timers keep falling below zero, and a slot whose timer is not positive is set to
                // null.
                messageTimers[i]--;
                if (messageTimers[i] > 0) {
                    int lineHeight = GameConfig.lineHeight + 3;
                    String text = messages[i];
                    int textColor = 16769155;
                    int outlineColor = 4854016;
                    int y = 150 - (2 - i) * lineHeight;
                    // outline drawn around the text, then the text on top
                    g.setColor(outlineColor);
                    g.drawString(text, 7, y - 1, 0);
                    g.drawString(text, 8, y - 1, 0);
                    g.drawString(text, 9, y - 1, 0);
                    g.drawString(text, 7, y, 0);
                    g.drawString(text, 9, y, 0);
                    g.drawString(text, 7, y + 1, 0);
                    g.drawString(text, 8, y + 1, 0);
                    g.drawString(text, 9, y + 1, 0);
                    g.setColor(textColor);
                    g.drawString(text, 8, y, 0);
                } else {
                    messages[i] = null;
                }
            }
            // Resets the clip to the full screen before returning, so drawing after this frame is
            // not limited by a clip set by the passes above.
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            return;
        case 1:
            // The revive prompt is drawn on black, with HUD sprite 16 in the middle and the
            // current gold shown at reviveBoxes[0] from the centre.
            g.setColor(0);
            g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            hud.init();
            hud.sprites.getSprite(16).draw(g, GameConfig.screenWidth / 2, GameConfig.screenHeight / 2);
            Hud.drawText(g, new StringBuffer().append("").append(GameConfig.gold).toString(), HudRenderer.reviveBoxes[0].offsetX + GameConfig.screenWidth / 2, HudRenderer.reviveBoxes[0].offsetY + GameConfig.screenHeight / 2, 8, 14, 11, 5, 0);
            // The prompt matches update's cost rule: the 500-gold offer without unlockedItems[3],
            // the free full revive with it.
            if (!GameCanvas2.unlockedItems[3]) {
                TextRenderer.drawWrappedText(GameCanvas.currentGraphics, "是否花费500金币复活？复活后的生命值为50%。", HudRenderer.reviveBoxes[1].offsetX + (GameConfig.screenWidth >> 1), HudRenderer.reviveBoxes[1].offsetY + (GameConfig.screenHeight >> 1), HudRenderer.reviveBoxes[1].width, 0,
                        0x00ffff00, 0);
                // With a purchase pending, the screen is blanked again and the buy-gold question
                // replaces the revive offer.
                if (GameConfig.buyPending) {
                    g.setColor(0);
                    g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                    hud.sprites.getSprite(16).draw(g, GameConfig.screenWidth / 2, GameConfig.screenHeight / 2);
                    TextRenderer.drawWrappedText(GameCanvas.currentGraphics, "金币不足！是否付费购买金币？", HudRenderer.reviveBoxes[1].offsetX + (GameConfig.screenWidth >> 1), HudRenderer.reviveBoxes[1].offsetY + (GameConfig.screenHeight >> 1), HudRenderer.reviveBoxes[1].width, 0, 0x00ffff00, 0);
                    return;
                }
                break;
            }
            TextRenderer.drawWrappedText(GameCanvas.currentGraphics, "是否免费复活，生命值为100%。？", HudRenderer.reviveBoxes[1].offsetX + (GameConfig.screenWidth >> 1), HudRenderer.reviveBoxes[1].offsetY + (GameConfig.screenHeight >> 1), HudRenderer.reviveBoxes[1].width, 0, 0x00ffff00, 0);
            break;
        default:
            break;
        }
    }

    /**
     * Tiles the background image across the width (its count is the screen width over the image
     * width, plus one) and moves the clouds only while SaveSlotData.activeFlag is set.
     */
    public final void drawBackground(Graphics g) {
        if (context.backgroundImage != null) {
            for (int i = 0; i < GameConfig.screenWidth / context.backgroundImage.getWidth() + 1; i++) {
                g.drawImage(context.backgroundImage, i * context.backgroundImage.getWidth(), 0, 0);
            }
        }
        if (SaveSlotData.activeFlag) {
            g.drawImage(context.cloudImage, cloudX, cloudY, 0);
            cloudX--;
            // When the first cloud passes cloudMinX, it restarts to the right with a new random
            // height, and the second cloud's visibility is chosen again.
            if (cloudX < cloudMinX) {
                cloudX = context.cloudImage.getWidth() + TextRenderer.randomRange(100, 200);
                cloudY = TextRenderer.randomRange(0, 80);
                if (TextRenderer.randomRange(0, 100) > 50) {
                    cloud2Visible = true;
                } else {
                    cloud2Visible = false;
                }
            }
        }
        // The second cloud also needs activeFlag, and its visibility changes only when the first
        // cloud wraps.
        if (cloud2Visible && SaveSlotData.activeFlag) {
            g.drawImage(context.cloudImage, cloud2X, cloud2Y, 0);
            cloud2X -= 2;
            if (cloud2X < cloudMinX) {
                cloud2X = context.cloudImage.getWidth() + TextRenderer.randomRange(50, 250);
                cloud2Y = TextRenderer.randomRange(10, 50);
            }
        }
    }

    /**
     * Frees the arrays of the current effect before effectType is overwritten; the first switch
     * must run before the assignment, or it would see the new type.
     */
    public final void setWeather(int type, int param, int direction) {
        switch (effectType) {
            case 1:
                particleX = null;
                particleY = null;
                particleLife = null;
                break;

            case 2:
                flakeX = null;
                flakeY = null;
                flakeSpeed = null;
                flakeDrift = null;
                flakeSize = null;
                break;

            case 3:
                fogXs = null;
                fogYs = null;
                fogVariant = null;
                fogTile = null;
                fogImageA = null;
                fogImageB = null;
                break;

            default:
                break;
        }
        effectType = type;
        effectParam = param;
        effectDirection = direction;
        switch (effectType) {
            case 1:
                // Rain uses param * 10 drops; a direction of 2 gives a slant of 2 and streak
                // lengths from 10 to 29 (range 30 - 2 * 5 = 20).
                particleCount = effectParam * 10;
                particleOffset = 10;
                particleRange = 30 - Math.abs(effectDirection) * 5;
                particleSlant = effectDirection;
                particleX = new int[particleCount];
                particleY = new int[particleCount];
                particleLife = new int[particleCount];
                for (int i = 0; i < particleCount; i++) {
                    // Splash countdowns start at random values, so the drops do not all splash on
                    // the same draw.
                    particleLife[i] = TextRenderer.nextPositiveInt() % 3;
                }
                return;

            case 2:
                // Snow uses param * 64 flakes, so a param of 2 gives 128; direction is added to
                // each flake's sideways speed.
                particleCount = effectParam << 6;
                flakeX = new int[particleCount];
                flakeY = new int[particleCount];
                flakeLeft = new boolean[particleCount];
                flakeSpeed = new int[particleCount];
                flakeDrift = new int[particleCount];
                flakeSize = new int[particleCount];
                for (int i = 0; i < flakeX.length; i++) {
                    flakeX[i] = TextRenderer.nextPositiveInt() % GameConfig.screenWidth;
                    flakeY[i] = TextRenderer.nextPositiveInt() % GameConfig.screenHeight;
                    flakeLeft[i] = TextRenderer.random.nextInt() % 2 == 0;
                    flakeSpeed[i] = TextRenderer.nextPositiveInt() % 2 + effectDirection;
                    flakeDrift[i] = 1 + TextRenderer.nextPositiveInt() % 2;
                    flakeSize[i] = TextRenderer.nextPositiveInt() % 3 < 1 ? 1 : 0;
                }
                return;

            case 3:
                // Fog loads three images and uses param * 2 drifting images moving by direction
                // pixels per draw.
                fogTile = TextRenderer.loadImage("/fog.png");
                fogImageA = TextRenderer.loadImage("/fog01.png");
                fogImageB = TextRenderer.loadImage("/fog02.png");
                particleCount = effectParam << 1;
                fogSpeed = effectDirection;
                fogXs = new int[particleCount];
                fogYs = new int[particleCount];
                fogVariant = new boolean[particleCount];
                for (int i = 0; i < particleCount; i++) {
                    fogXs[i] = TextRenderer.nextInt(GameConfig.screenWidth);
                    fogYs[i] = TextRenderer.nextInt(GameConfig.screenHeight);
                    fogVariant[i] = TextRenderer.randomBoolean();
                }
                break;

            default:
                break;
        }
    }

    /**
     * setMainHero must run first, since the start script is loaded for heroes[heroIndex], which it
     * creates.
     */
    public final void initDefaultStart() {
        if (Settings.debugEnabled) {
            System.out.println("MapManager.initDefaultStart()");
        }
        setMainHero();
        // The script path is "/" followed by Settings.initScript.
        SceneLoader.play(SceneLoader.loadScript(new StringBuffer().append("/").append(Settings.initScript).toString(), heroes[heroIndex], true));
    }

    /**
     * New game: enters the first map (Settings.initMap), then runs the start script.
     */
    public final void start() {
        // A new game enters Settings.initMap at tile 0, 0 and then sets up the party and plays the
        // start script.
        context.changeMap(Settings.initMap, 0, 0, false, true);
        initDefaultStart();
    }

    /**
     * Enters map "<mapId>.map" of a loaded save at the saved revive tile.
     */
    public final void loadMap(int mapId) {
        // The map id is passed as its decimal string, together with the saved spawn tile.
        context.changeMap(String.valueOf(mapId), GameConfig.spawnX, GameConfig.spawnY, false, true);
    }

    /**
     * Progress values are always reset, but stock amounts only while slotUsed[0] is false. The
     * hero array is built once, with heroSlots entries.
     */
    public final void setMainHero() {
        // Also clears the message list and the scene loader's pending work and cache, so nothing
        // from an earlier session carries over.
        for (int i = 0; i < GameConfig.progress.length; i++) {
            GameConfig.progress[i].value = 0;
        }
        if (!GameConfig.slotUsed[0]) {
            for (int i = 0; i < GameConfig.stock.length; i++) {
                GameConfig.stock[i].amount = 0;
            }
        }
        GameConfig.messages.removeAllElements();
        SceneLoader.clearPending();
        SceneLoader.clearCache();
        // Health is computed from GameConfig.level only when the array is first built; later calls
        // keep each hero's current health.
        if (heroes == null) {
            heroes = new PlatformerActor[heroSlots];
            heroes[0] = new PlatformerActor(0, null, heroController, context);
            heroes[0].active = false;
            GameConfig.currentHero = heroes[0];
            GameConfig.currentHero.health = PlatformerActor.computeHealth(GameConfig.level, 0);
        }
        for (int i = 0; i < heroes.length; i++) {
            heroes[i].active = false;
        }
        int index = heroIndex;
        if (Settings.debugEnabled) {
            System.out.println(new StringBuffer().append("==================setMainHero ").append(index).toString());
        }
        heroIndex = index;
        // The main hero gets speed 0 and no follow target; every other hero follows the hero
        // before it at speed 4, so with three heroes and index 1, hero 0 follows hero 1 and hero 2
        // follows hero 0. With heroSlots at 1, the loop assigns no followers.
        PlatformerActor mainHero = heroes[index];
        Sprite leader = mainHero;
        mainHero.active = true;
        leader.setSpeed(0);
        leader.setFollowTarget(null);
        // the other heroes follow in a chain behind the main hero
        for (int i = 0; i < heroes.length; i++) {
            if (index != i) {
                if (Settings.debugEnabled) {
                    System.out.println(new StringBuffer().append(heroes[i].name).append(" follow ").append(leader.name).toString());
                }
                heroes[i].setSpeed(4);
                heroes[i].setFollowTarget(leader);
                leader = heroes[i];
            }
        }
        GameConfig.currentHeroIndex = index;
        GameConfig.currentHero = heroes[index];
    }

    /**
     * Shows the name of the starting map as a message.
     */
    public final void drawTip() {
        Messages.show(Settings.initMap, false);
    }

    /**
     * Shows the number as a message; the empty string append turns the int into text.
     */
    public final void drawValue(int x) {
        Messages.show(new StringBuffer().append("").append(x).toString(), false);
    }

    /**
     * Clears each hero's next link before any are added, so no hero brings a link from an earlier
     * chain into list; does nothing before setMainHero.
     */
    public final void addHeroesTo(SpriteList list) {
        if (heroes == null) {
            return;
        }
        for (int i = 0; i < heroes.length; i++) {
            heroes[i].next = null;
        }
        for (int i = 0; i < heroes.length; i++) {
            heroes[i].refresh();
            list.add(heroes[i]);
        }
    }

    /**
     * Passes the same target to every hero's move; callers pass pixel values such as tile times
     * Context.tileSize.
     */
    public final void shiftHeroes(int toX, int toY) {
        if (heroes == null) {
            return;
        }
        for (int i = 0; i < heroes.length; i++) {
            heroes[i].move(toX, toY);
        }
    }

    /**
     * Resets the canvas borders, releases the map, then sets up the heroes in the context again,
     * in that order.
     */
    public final void release() {
        canvas.resetBorders();
        context.release();
        context.setupHeroes();
    }

    public final void init() {
        hud.init();
        context.init();
    }

    /**
     * Safe to call before setMainHero, since a null array is skipped.
     */
    public final void tickHeroes() {
        if (heroes != null) {
            for (int i = 0; i < heroes.length; i++) {
                heroes[i].tick();
            }
        }
    }

    /**
     * Pushing drops slot 0, moves slots 1 and 2 down one, and puts the new text in slot 2 for 20
     * draws; after pushing "a" then "b", slot 1 holds "a" and slot 2 holds "b".
     */
    public final void pushMessage(String text) {
        for (int i = 0; i < 2; i++) {
            messages[i] = messages[i + 1];
            messageTimers[i] = messageTimers[i + 1];
        }
        messages[2] = text;
        messageTimers[2] = 20;
    }
}
