/*
 * Drives an in-game overlay with six tabs in one object: a main status page where the player can
 * raise maximum HP, a four-slot weapon upgrade page, a potion page that equips or drinks potions,
 * a scrolling notice list, a quantity-based shop, and a tab that hands control to GameMenu. Call
 * init before update or draw, because every cursor-frame array comes from the static spriteBank.
 * update runs once per frame: it reads the keys for the current state and subState, then switches
 * tabs or exits, and calls GameConfig.clearKeys last. draw paints the underlying game scene
 * first, then the active tab. Values such as GameConfig.gold, itemCounts, weaponLevels and
 * buyPending are shared with the rest of the game through GameConfig.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * 游戏选项界面管理器，处理主菜单、道具、装备、商店、升级等界面。
 * Game option/menu screen, handles main menu, items, equipment, shop, upgrade, and other sub-menus.
 */
public final class OptionScreen implements GameConstants, GameScene {
    /**
     * Shared by all instances. release nulls it and init reloads it from "/U02", so every method
     * that draws needs init to have run since the last release.
     */
    public static SpriteSheet spriteBank;
    /**
     * Active tab, 0 to 5: 0 main, 1 upgrade, 2 potions, 3 notices, 4 shop, 5 switch to GameMenu.
     * Left steps down and Right steps up, wrapping at both ends.
     */
    private int state;
    /**
     * Dialog level inside a tab. 0 means browsing, 2 means a confirmation box is open, and -1 is a
     * one-frame sentinel that the default branches turn back into 0. Tab switching and exit are
     * only checked while this is 0.
     */
    private int subState;
    /**
     * Selected slot in most tabs. On the notice tab it is instead the scroll offset into
     * GameConfig.shownTasks.
     */
    private int cursor;
    private GameCanvas2 canvas;
    private CursorFrame[] mainPositions;
    private CursorFrame[] upgradePositions;
    private CursorFrame[] equipPositions;
    private CursorFrame[] itemPositions;
    private CursorFrame[] buyPositions;
    private CursorFrame[] statPositions;
    private CursorFrame[] goldPositions;
    private CursorFrame[] offsetPositions;
    /**
     * Set on the potion tab when at least one potion is held on entry. Until it is set, only the
     * "no potion" message reacts to Confirm.
     */
    private boolean cursorMoved = false;
    private boolean slotFound = false;
    /**
     * Makes the potion tab pick its starting slot only once per visit. Leaving the tab or pressing
     * Back clears it.
     */
    private boolean entered = false;
    /**
     * Used on the notice tab as a temporary fill counter while shownTasks is rebuilt. It is reset to
     * 0 after every rebuild.
     */
    private int fillCount = 0;
    /**
     * Static counts written by the notice branch of update and read by renderItems. visibleCount
     * is itemCount capped at 3 rows.
     */
    private static int itemCount = 0;
    private static int visibleCount = 0;
    public static int repeatCount = 0;
    public static boolean holdingLeft = false;
    public static boolean holdingRight = false;
    /**
     * Purchase quantity for the shop dialog, kept between 1 and 999. The default shop branch
     * resets it to 1 when a dialog closes.
     */
    private static int quantity = 1;
    private int totalStat;
    private Integer[] upgradeIndices;
    /**
     * One entry per upgrade slot. renderUpgrade writes 0 to a slot whose own table's next cost is
     * -1, and update then refuses to open that slot's dialog. Entries start at -1 and are never
     * set back.
     */
    private int[] lockedSlots = {-1, -1, -1, -1};
    private Integer[] equipIndices;

    /**
     * Keeps only the canvas reference. Sprites and frame arrays are loaded later by init.
     */
    public OptionScreen(GameCanvas2 game) {
        this.canvas = game;
    }

    /**
     * Frees the shared sprite bank and drops every frame and index array plus GameConfig.shownTasks.
     * After this, init must run again before update or draw touch any position array.
     */
    public final void release() {
        spriteBank.release();
        spriteBank = null;
        this.mainPositions = null;
        this.upgradePositions = null;
        this.equipPositions = null;
        this.itemPositions = null;
        this.buyPositions = null;
        this.statPositions = null;
        this.goldPositions = null;
        this.offsetPositions = null;
        this.upgradeIndices = null;
        this.equipIndices = null;
        GameConfig.shownTasks = null;
    }

    /**
     * Loads the sprite bank only when it is null, so a second init without release reuses it. It
     * always re-reads the cursor frames of sprites 0 to 6 and 22 and allocates a fresh shownTasks as
     * long as GameConfig.tasks.
     */
    public final void init() {
        if (spriteBank == null) {
            spriteBank = new SpriteSheet("/U02");
        }

        spriteBank.spawn(spriteBank.attachments, 0, GameConfig.currentHero.animator.action, -51, -30, 1, 1, 1, -1, 1, -1, GameConfig.currentHero.animator);
        // Each CursorFrame array holds anchor points of one page layout. Most draw calls add half
        // the screen size to them, so they are offsets from the screen centre.
        this.mainPositions = spriteBank.getSprite(0).getCursors();
        this.upgradePositions = spriteBank.getSprite(1).getCursors();
        this.equipPositions = spriteBank.getSprite(2).getCursors();
        this.itemPositions = spriteBank.getSprite(3).getCursors();
        this.buyPositions = spriteBank.getSprite(4).getCursors();
        this.statPositions = spriteBank.getSprite(5).getCursors();
        this.goldPositions = spriteBank.getSprite(6).getCursors();
        this.offsetPositions = spriteBank.getSprite(22).getCursors();
        // Sized to tasks.length so that the notice tab can copy every entry with flags 1 or 2
        // without overflow.
        GameConfig.shownTasks = new MenuOption[GameConfig.tasks.length];

        // A pending shop-tab request opens the screen straight on the shop tab, once, and is then
        // cleared.
        if (GameConfig.shopTabRequested) {
            state = 4;
            GameConfig.shopTabRequested = false;
        }
    }

    /**
     * Per-frame input handler. The tab switch picks a sub-state machine, and each confirmation
     * dialog uses subState 2. Closing a dialog sets -1, so the tab-change check at the end cannot
     * fire in the same frame.
     */
    public final void update() {
        final OptionScreen self = this;

        switch (this.state) {
            case 0: //主菜单
                switch (self.subState) {
                    case 0:
                        // Confirm opens the max-HP dialog. Back at subState 0 leaves the value
                        // unchanged; the exit itself happens in the common check after the switch.
                        if (GameConfig.isConfirmPressed()) {
                            self.subState = 2;
                        } else if (GameConfig.isRightSoftPressed()) {
                            self.subState = 0;
                        }
                        break;
                    case 1:

                        if (GameConfig.isUp() || GameConfig.isDown()) {

                        } else if (GameConfig.isConfirmPressed()) {
                            self.subState = 2;
                        } else if (GameConfig.isRightSoftPressed()) {
                            self.subState = -1;
                        }
                        break;

                    case 2: // 确认提高生命上限
                        // buyPending marks the "not enough gold, pay for gold?" variant of the
                        // dialog. While it is false, Confirm tries to buy with GameConfig.gold.
                        // While it is true, Confirm starts a purchase and clears the flag.
                        if (!GameConfig.buyPending && GameConfig.isConfirmPressed()) {
                            switch (self.cursor) {
                                case 0:
                                    // Price is hpLevel * 100. Example: hpLevel 2 needs 200.
                                    // After the increment hpLevel is 3, health[1] grows by (3 -
                                    // 1) * 10 = 20 and gold drops by (3 - 1) * 100 = 200, which
                                    // matches the amounts shown in the dialog text.
                                    if (GameConfig.gold >= GameConfig.hpLevel * 100) {
                                        GameConfig.hpLevel++;
                                        GameConfig.currentHero.health[1] += (GameConfig.hpLevel - 1) * 10;
                                        GameConfig.gold -= (GameConfig.hpLevel - 1) * 100;

                                        self.subState = -1;
                                    } else if (GameCanvas2.unlockedItems[0]) {
                                        GameConfig.buyPending = true;
                                    } else {
                                        GameConfig.messages.addElement(new MessageDialog("金币不足", true));
                                    }
                                    break;
                            }
                        } else if (GameConfig.buyPending && GameConfig.isConfirmPressed()) {
                            self.canvas.startPurchase(1);
                            GameConfig.buyPending = false;
                        } else if (!GameConfig.buyPending && GameConfig.isRightSoftPressed()) {
                            GameConfig.buyPending = false;
                            self.subState = -1;
                        } else if (GameConfig.buyPending && GameConfig.isRightSoftPressed()) {
                            GameConfig.buyPending = false;
                            self.subState = -1;
                        }
                        break;

                    // Handles the -1 sentinel and any other value: cursor and subState go back to
                    // 0, and browsing resumes next frame.
                    default:
                        // 返回选择状态
                        self.cursor = 0;
                        self.subState = 0;
                        break;
                }
                break;

            case 1: // 升级界面
                switch (self.subState) {
                    case 0:
                        // Up and down move between the four weapon slots and wrap at
                        // both ends.
                        if (GameConfig.isUp()) {
                            self.cursor--;
                            if (self.cursor < 0) {
                                self.cursor = 3;
                            }
                        } else if (GameConfig.isDown()) {
                            self.cursor += 1;
                            if (self.cursor > 3) {
                                self.cursor = 0;
                            }
                        } else if (GameConfig.isConfirmPressed()) {
                            // A slot marked 0 by renderUpgrade is at max level, so Confirm does
                            // nothing there. This mark exists only after draw has run at least
                            // once for this tab.
                            if (self.lockedSlots[self.cursor] != 0) {
                                self.subState = 2;
                            }
                        } else if (GameConfig.isRightSoftPressed()) {
                        }
                        break;
                    case 1:
                        break;
                    // Recomputes the next-level price each frame from the slot's table.
                    // upgradesLv0 to Lv3 hold slots 0 to 3, and the index is the slot's current
                    // level in weaponLevels.
                    case 2: // 确认升级
                        int upgradeCost = 0; // 升级所需金币
                        switch (self.cursor) {
                            case 0:
                                upgradeCost = WeaponUpgradeLoader.upgradesLv0[GameConfig.weaponLevels[self.cursor]].cost;
                                break;
                            case 1:
                                upgradeCost = WeaponUpgradeLoader.upgradesLv1[GameConfig.weaponLevels[self.cursor]].cost;
                                break;
                            case 2:
                                upgradeCost = WeaponUpgradeLoader.upgradesLv2[GameConfig.weaponLevels[self.cursor]].cost;
                                break;
                            case 3:
                                upgradeCost = WeaponUpgradeLoader.upgradesLv3[GameConfig.weaponLevels[self.cursor]].cost;
                                break;
                        }

                        // Same three-way dialog pattern as the max-HP dialog: buy, offer the
                        // pay-for-gold prompt, or close on Back.
                        if (!GameConfig.buyPending && GameConfig.isConfirmPressed()) {
                            if (upgradeCost <= GameConfig.gold) {
                                // The loop matches only i == cursor, so the purchase body runs
                                // exactly once for a cursor from 0 to 3.
                                for (int i = 0; i < 4; i++) {
                                    if (self.cursor == i) {
                                        GameConfig.weaponLevels[self.cursor]++;
                                        GameConfig.gold -= upgradeCost;

                                        // 更新攻击力
                                        switch (self.cursor) {
                                            case 0:
                                                // After the increment, level - 1 is the index whose
                                                // cost was just paid, so upgradeBonus takes that
                                                // entry's value. Example: level 1 costs
                                                // upgradesLv0[1].cost; the level becomes 2 and
                                                // upgradeBonus becomes upgradesLv0[1].power.
                                                GameConfig.currentHero.upgradeBonus = WeaponUpgradeLoader.upgradesLv0[GameConfig.weaponLevels[self.cursor] - 1].power;
                                                // The slot's attack shown on the main and upgrade
                                                // pages is the new base value plus that weapon's
                                                // fixed bonus from WeaponLoader.
                                                GameConfig.weaponPower[self.cursor] = GameConfig.currentHero.upgradeBonus + WeaponLoader.weapons[self.cursor].basePower;
                                                break;
                                            case 1:
                                                GameConfig.currentHero.upgradeBonus = WeaponUpgradeLoader.upgradesLv1[GameConfig.weaponLevels[self.cursor] - 1].power;
                                                GameConfig.weaponPower[self.cursor] = GameConfig.currentHero.upgradeBonus + WeaponLoader.weapons[self.cursor].basePower;
                                                break;
                                            case 2:
                                                GameConfig.currentHero.upgradeBonus = WeaponUpgradeLoader.upgradesLv2[GameConfig.weaponLevels[self.cursor] - 1].power;
                                                GameConfig.weaponPower[self.cursor] = GameConfig.currentHero.upgradeBonus + WeaponLoader.weapons[self.cursor].basePower;
                                                break;
                                            case 3:
                                                GameConfig.currentHero.upgradeBonus = WeaponUpgradeLoader.upgradesLv3[GameConfig.weaponLevels[self.cursor] - 1].power;
                                                GameConfig.weaponPower[self.cursor] = GameConfig.currentHero.upgradeBonus + WeaponLoader.weapons[self.cursor].basePower;
                                                break;
                                        }

                                        GameConfig.messages.addElement(new MessageDialog("升级成功", true));
                                        // The -1 sentinel closes the dialog next frame through the
                                        // default branch, which sets subState back to 0.
                                        self.subState = -1;
                                        break;
                                    }
                                }
                            } else if (GameCanvas2.unlockedItems[0]) {
                                GameConfig.buyPending = true;
                            } else {
                                GameConfig.messages.addElement(new MessageDialog("金币不足", true));
                            }
                        } else if (GameConfig.buyPending && GameConfig.isConfirmPressed()) {
                            self.canvas.startPurchase(1);
                            GameConfig.buyPending = false;
                        } else if (!GameConfig.buyPending && GameConfig.isRightSoftPressed()) {
                            GameConfig.buyPending = false;
                            self.subState = -1;
                        } else if (GameConfig.buyPending && GameConfig.isRightSoftPressed()) {
                            GameConfig.buyPending = false;
                            self.subState = -1;
                        }
                        break;
                    default:
                        self.subState = 0;
                        break;
                }
                break;

            case 2: // 装备界面
                switch (self.subState) {
                    case 0:
                        // On the first frame of a visit, the cursor jumps to the equip position of
                        // the first potion type (itemCounts 3 to 5) with a nonzero count. Cursor 2k
                        // selects potion type k + 3, and cursor 2k + 1 is its use action.
                        if (!self.entered) {
                            self.entered = true;
                            // 光标定位到第一种持有的药剂
                            for (int i = 3; i < 6; i++) {
                                if (GameConfig.itemCounts[i] != 0) {
                                    self.cursor = (i - 3) << 1;
                                    self.cursorMoved = true;
                                    break;
                                }
                            }
                        }
                        // With no potions held, cursorMoved stays false and only the message on
                        // Confirm below is handled.
                        if (self.cursorMoved) {
                            // Up steps back one position and scans toward 0 for a position whose
                            // potion count, at itemCounts[cursor / 2 + 3], is positive. If the scan
                            // finds none, slotFound stays false and a second scan from the top
                            // of itemCounts picks the fallback position.
                            if (GameConfig.isUp()) {
                                self.cursor--;
                                for (int i = self.cursor; i >= 0; i--) {
                                    if (GameConfig.itemCounts[(self.cursor / 2) + 3] > 0) {
                                        self.slotFound = true;
                                        self.cursor = i;
                                        break;
                                    } else {
                                        self.cursor--;
                                    }
                                }
                                if (!self.slotFound) {
                                    for (int i = 5; i >= 0; i--) {
                                        if (GameConfig.itemCounts[i] > 0) {
                                            self.cursor = ((i - 3) << 1) + 1;
                                            break;
                                        }
                                    }
                                }
                                self.slotFound = false;
                            } else if (GameConfig.isDown()) {
                                self.cursor++;
                                for (int i = self.cursor; i < 6; i++) {
                                    if (GameConfig.itemCounts[(self.cursor / 2) + 3] > 0) {
                                        self.slotFound = true;
                                        self.cursor = i;
                                        break;
                                    } else {
                                        self.cursor++;
                                    }
                                }
                                if (!self.slotFound) {
                                    for (int i = 3; i < 6; i++) {
                                        if (GameConfig.itemCounts[i] > 0) {
                                            self.cursor = (i - 3) << 1;
                                            break;
                                        }
                                    }
                                }
                                self.slotFound = false;
                            } else if (GameConfig.isConfirmPressed()) {
                                if (GameConfig.itemCounts[(self.cursor / 2) + 3] > 0) {
                                    if (self.cursor % 2 == 0) {
                                        // 装备药剂
                                        GameConfig.healIndex = (self.cursor / 2) + 3;
                                    } else if (self.cursor % 2 == 1) {
                                        // 使用药品
                                        switch ((self.cursor / 2) + 3) {
                                            // Type 3 heals 20% of max HP, rounded down. Example:
                                            // max 150 and current 100 gives 150 * 20 / 100 = 30,
                                            // so current becomes 130. The result is clamped to
                                            // max, and a potion is consumed only when HP was below
                                            // max.
                                            case 3:
                                                if (GameConfig.currentHero.health[0] < GameConfig.currentHero.health[1]) {
                                                    GameConfig.currentHero.health[0] += GameConfig.currentHero.health[1] * 20 / 100;
                                                    if (GameConfig.currentHero.health[0] > GameConfig.currentHero.health[1]) {
                                                        GameConfig.currentHero.health[0] = GameConfig.currentHero.health[1];
                                                    }
                                                    GameConfig.itemCounts[(self.cursor / 2) + 3]--;
                                                } else {
                                                    GameConfig.messages.addElement(new MessageDialog("血已经满了", true));
                                                }
                                                break;
                                            // Type 4 heals 50% of max HP, with the same clamp and
                                            // the same rule of consuming one potion only when not
                                            // already full.
                                            case 4:
                                                if (GameConfig.currentHero.health[0] < GameConfig.currentHero.health[1]) {
                                                    GameConfig.currentHero.health[0] += GameConfig.currentHero.health[1] * 50 / 100;
                                                    if (GameConfig.currentHero.health[0] > GameConfig.currentHero.health[1]) {
                                                        GameConfig.currentHero.health[0] = GameConfig.currentHero.health[1];
                                                    }
                                                    GameConfig.itemCounts[(self.cursor / 2) + 3]--;
                                                } else {
                                                    GameConfig.messages.addElement(new MessageDialog("血已经满了", true));
                                                }
                                                break;
                                            // Type 5 restores HP to max. At full HP nothing is
                                            // consumed and a "health is full" message is queued.
                                            case 5:
                                                if (GameConfig.currentHero.health[0] < GameConfig.currentHero.health[1]) {
                                                    GameConfig.currentHero.health[0] = GameConfig.currentHero.health[1];
                                                    GameConfig.itemCounts[(self.cursor / 2) + 3]--;
                                                } else {
                                                    GameConfig.messages.addElement(new MessageDialog("血已经满了", true));
                                                }
                                                break;
                                        }
                                    }
                                } else {
                                    GameConfig.messages.addElement(new MessageDialog("当前没有药剂，不能装备和使用", true));
                                }
                            } else if (GameConfig.isRightSoftPressed()) {
                                self.entered = false;
                            }
                        } else if (GameConfig.isConfirmPressed()) {
                            GameConfig.messages.addElement(new MessageDialog("当前没有药剂，不能装备和使用", true));
                        }
                        break;
                    case 1:
                        break;
                    case 2:
                        break;
                    default:
                        self.subState = 0;
                        break;
                }
                break;

            case 3: // 物品界面
                switch (self.subState) {
                    case 0:
                        // Rebuilds shownTasks every frame: all tasks with flags 1 first, then those
                        // with flags 2, keeping source order within each group. fillCount counts
                        // the entries written.
                        for (int i = 0; i < GameConfig.tasks.length; i++) {
                            if (GameConfig.tasks[i].flags == 1) {
                                GameConfig.shownTasks[self.fillCount] = GameConfig.tasks[i];
                                self.fillCount++;
                            }
                        }
                        for (int i = 0; i < GameConfig.tasks.length; i++) {
                            if (GameConfig.tasks[i].flags == 2) {
                                GameConfig.shownTasks[self.fillCount] = GameConfig.tasks[i];
                                self.fillCount++;
                            }
                        }
                        // Shows at most 3 rows. Example: 5 entries gives itemCount 5 and
                        // visibleCount 3, so the scroll offset can run from 0 to 2.
                        if (self.fillCount >= 3) {
                            itemCount = self.fillCount;
                            visibleCount = 3;
                        } else {
                            itemCount = self.fillCount;
                            visibleCount = self.fillCount;
                        }
                        // The counter must be back at 0 before the next frame's rebuild, or writes
                        // would start past the end of the list.
                        self.fillCount = 0;
                        // Up and down scroll by one row and clamp to the range 0 to
                        // itemCount - visibleCount instead of wrapping. With 3 or fewer entries
                        // the only offset is 0.
                        if (GameConfig.isUp()) {
                            self.cursor--;
                            if (self.cursor < 0) {
                                self.cursor = 0;
                            }
                        } else if (GameConfig.isDown()) {
                            self.cursor += 1;
                            if (self.cursor > itemCount - visibleCount) {
                                self.cursor = itemCount - visibleCount;
                            }
                        } else if (GameConfig.isLeft() || GameConfig.isRight() || GameConfig.isRightSoftPressed()) {
                            self.cursor = 0;
                            self.subState = 0;
                        }
                        break;
                    case 1:
                        break;
                    default:
                        self.cursor = 0;
                        self.subState = 0;
                        break;
                }
                break;

            case 4:
                // 商店界面
                switch (self.subState) {
                    case 0:
                        // Six shop items, with the cursor wrapping between 0 and 5. Left and Right
                        // are matched here only so they do not fall through to Confirm; the tab
                        // change itself happens after the switch.
                        if (GameConfig.isUp()) {
                            self.cursor--;
                            if (self.cursor < 0) {
                                self.cursor = 5;
                            }
                        } else if (GameConfig.isDown()) {
                            self.cursor += 1;
                            if (self.cursor > 5) {
                                self.cursor = 0;
                            }
                        } else if (GameConfig.isLeft() || GameConfig.isRight()) {
                        } else if (GameConfig.isConfirmPressed()) {
                            self.subState = 2;
                        } else if (GameConfig.isRightSoftPressed()) {
                            self.subState = 0;
                        }
                        break;
                    case 1:
                        if (GameConfig.isUp()) {
                            self.cursor--;
                            if (self.cursor < 0) {
                                self.cursor = 5;
                            }
                        } else if (GameConfig.isDown()) {
                            self.cursor += 1;
                            if (self.cursor > 5) {
                                self.cursor = 0;
                            }
                        } else if (GameConfig.isLeft() || GameConfig.isRight()) {
                        } else if (GameConfig.isConfirmPressed()) {
                            self.subState = 2;
                        } else if (GameConfig.isRightSoftPressed()) {
                            self.subState = -1;
                        }
                        break;
                    // Total price is quantity * Assets.prices[cursor].cost, checked against
                    // GameConfig.gold. On success the bought item's counter, itemCounts[cursor],
                    // grows by quantity.
                    case 2: // 购买确认，可调整购买数量
                        if (!GameConfig.buyPending && GameConfig.isConfirmPressed()) {
                            // Example: quantity 3 with a unit cost of 50 needs a balance of at least
                            // 150. A shortfall takes the same pay-for-gold or short-of-gold path
                            // as the other dialogs.
                            if (quantity * Assets.prices[self.cursor].cost <= GameConfig.gold) {
                                for (int i = 0; i < 6; i++) {
                                    if (self.cursor == i) {
                                        GameConfig.itemCounts[self.cursor] += quantity;
                                        GameConfig.gold -= quantity * Assets.prices[self.cursor].cost;

                                        GameConfig.messages.addElement(new MessageDialog("购买成功", true));
                                        self.subState = -1;
                                        break;
                                    }
                                }
                            } else if (GameCanvas2.unlockedItems[0]) {
                                GameConfig.buyPending = true;
                            } else {
                                GameConfig.messages.addElement(new MessageDialog("金币不足", true));
                            }
                        } else if (GameConfig.buyPending && GameConfig.isConfirmPressed()) {
                            self.canvas.startPurchase(1);
                            GameConfig.buyPending = false;
                        } else if (!GameConfig.buyPending && GameConfig.isRightSoftPressed()) {
                            GameConfig.buyPending = false;
                            self.subState = -1;
                        } else if (GameConfig.buyPending && GameConfig.isRightSoftPressed()) {
                            GameConfig.buyPending = false;
                            self.subState = -1;
                        } else if (GameConfig.isRight() || OptionScreen.holdingRight) {
                            OptionScreen.holdingRight = true;
                            // Auto-repeat: the first press changes quantity once and sets repeatCount
                            // to 2. The count then grows each frame, and from its 9th value on
                            // quantity changes every frame. Example: press, six quiet frames, then one
                            // step per frame.
                            if (++repeatCount == 1) {
                                quantity++;
                                repeatCount = 2;
                            } else if (repeatCount > 8) {
                                quantity++;
                            }
                            // Quantity is capped at 999 and, in the branch below, floored at 1, so
                            // the total price stays a bounded multiple of the unit cost.
                            if (quantity > 999) {
                                quantity = 999;
                            }
                        } else if (GameConfig.isLeft() || OptionScreen.holdingLeft) {
                            OptionScreen.holdingLeft = true;
                            if (++repeatCount == 1) {
                                quantity--;
                                repeatCount = 2;
                            } else if (repeatCount > 8) {
                                quantity--;
                            }
                            if (quantity < 1) {
                                quantity = 1;
                            }
                        }
                        break;
                    // Closing a dialog with -1 lands here. Besides clearing subState, it resets
                    // the shared quantity, repeat counter and both hold flags, so the next dialog
                    // starts at 1.
                    default:
                        self.subState = 0;
                        quantity = 1;
                        repeatCount = 0;
                        holdingLeft = false;
                        holdingRight = false;
                        break;

                }
                break;

            // Selecting the last tab does not draw a page of its own. It replaces the canvas stage
            // with a new GameMenu and switches to it at once.
            case 5:
                // 切换到游戏菜单
                self.canvas.gameMenu = new GameMenu(self.canvas);
                self.canvas.setGameState(self.canvas.gameMenu, -1, false, true, false);
                break;

        }
        // Tab navigation and exit run only while no dialog is open. A close that set -1 this frame
        // blocks them until the default branch restores 0.
        if (self.subState == 0) {
            if (GameConfig.isLeft()) {
                self.entered = false;
                // Left goes to the previous tab and right to the next, wrapping between 0 and 5.
                // reloadForState then resets cursor and subState for the new tab.
                self.state--;
                if (self.state < 0) {
                    self.state = 5;
                }
                self.reloadForState();
            } else if (GameConfig.isRight()) {
                self.entered = false;
                self.state++;
                if (self.state > 5) {
                    self.state = 0;
                }
                self.reloadForState();
            } else if (GameConfig.isRightSoftPressed()) {
                self.release();
                if (GameMenu.uiSheet != null) {
                    GameMenu.uiSheet.release();
                    GameMenu.uiSheet = null;
                }

                if (GameMenu.menuSheet != null) {
                    GameMenu.menuSheet.release();
                    GameMenu.menuSheet = null;
                }
                self.canvas.setGameState(self.canvas.gameState, -1, false, false, false);
            }
        }
        // Runs last, after every branch has read this frame's key state.
        GameConfig.clearKeys();
    }

    /**
     * Called on every tab change. It zeroes subState and cursor and re-reads the new tab's cursor
     * frames from spriteBank, so init must have loaded the bank.
     */
    private void reloadForState() {
        subState = 0;
        cursor = 0;
        switch (state) {
            case 0:
                this.mainPositions = null;
                this.mainPositions = spriteBank.getSprite(0).getCursors();
                break;
            case 1: // 升级界面
                this.upgradePositions = null;
                this.upgradePositions = spriteBank.getSprite(1).getCursors();

                // Collects, in ascending order, the first four itemCounts indices with a positive count
                // into upgradeIndices. An empty result gives a zero-length array, not null.
                Vector vUpgrade = new Vector();

                for (int i = 0; i < 4; i++) {
                    if (GameConfig.itemCounts[i] > 0) {
                        vUpgrade.addElement(new Integer(i));
                    }
                }
                upgradeIndices = new Integer[vUpgrade.size()];
                vUpgrade.copyInto(upgradeIndices);
                break;
            case 2:
                // 装备界面
                // 初始化装备索引数组
                buildEquipIndices();

                this.equipPositions = null;
                this.equipPositions = spriteBank.getSprite(2).getCursors();
                break;
            case 3:
                this.itemPositions = null;
                this.itemPositions = spriteBank.getSprite(3).getCursors();
                break;
            case 4:
                // 商店界面
                this.buyPositions = null;
                this.buyPositions = spriteBank.getSprite(4).getCursors();
                break;
            case 5:
                break;
        }
    }

    /**
     * Paints the current game scene first, then the active tab over it. Offsets come from the
     * page's CursorFrame entries plus half the screen size.
     */
    public final void draw(Graphics g) {
        canvas.gameState.draw(g);

        switch (this.state) {
            case 0: // 主菜单
                // Main page: the background, the sprite at index 23 + weaponIndex, attack
                // for that weapon slot, current/max HP, hpLevel, and the sum of all upgrade
                // levels.
                spriteBank.getSprite(0).draw(g, GameConfig.screenWidth >> 1, GameConfig.screenHeight >> 1);
                spriteBank.drawAttachment(spriteBank.attachments[0], GameConfig.screenWidth >> 1, GameConfig.screenHeight >> 1, g, spriteBank.attachmentSprites[0]);

                spriteBank.getSprite(23 + GameConfig.weaponIndex).draw(g, this.mainPositions[0].offsetX + (GameConfig.screenWidth >> 1), this.mainPositions[0].offsetY + (GameConfig.screenHeight >> 1));

                if (GameConfig.weaponIndex == 0 || GameConfig.weaponIndex == 1) {
                    Hud.drawText(g, "" + GameConfig.weaponPower[GameConfig.weaponIndex], this.mainPositions[1].offsetX + (GameConfig.screenWidth >> 1), this.mainPositions[1].offsetY + (GameConfig.screenHeight >> 1), 8, 14, 11, 5, 0);
                } else {
                    Hud.drawText(g, "" + GameConfig.weaponPower[GameConfig.weaponIndex], this.mainPositions[1].offsetX + (GameConfig.screenWidth >> 1), this.mainPositions[1].offsetY + (GameConfig.screenHeight >> 1), 8, 14, 11, 5, 0);
                }
                Hud.drawText(g, "" + GameConfig.currentHero.health[0] + "/" + GameConfig.currentHero.health[1], this.mainPositions[2].offsetX + (GameConfig.screenWidth >> 1), this.mainPositions[2].offsetY + (GameConfig.screenHeight >> 1), 6, 8, 11, 2, 0);
                Hud.drawText(g, "" + GameConfig.hpLevel, this.mainPositions[6].offsetX + (GameConfig.screenWidth >> 1), this.mainPositions[6].offsetY + (GameConfig.screenHeight >> 1), 6, 9, 10, 0, 0);
                // totalStat is a field used as an accumulator. It is zeroed right after drawing,
                // so the next frame does not add onto the old sum.
                for (int i = 0; i < GameConfig.weaponLevels.length; i++) {
                    this.totalStat += GameConfig.weaponLevels[i];
                }
                Hud.drawText(g, "" + this.totalStat, this.mainPositions[7].offsetX + (GameConfig.screenWidth >> 1), this.mainPositions[7].offsetY + (GameConfig.screenHeight >> 1), 6, 9, 10, 0, 0);
                this.totalStat = 0;

                spriteBank.play(0, -1);
                spriteBank.draw(g, (GameConfig.screenWidth >> 1) + this.mainPositions[4].offsetX, (GameConfig.screenHeight >> 1) + this.mainPositions[4].offsetY);
                spriteBank.getSprite(10).draw(g, (GameConfig.screenWidth >> 1) + this.mainPositions[8].offsetX, (GameConfig.screenHeight >> 1) + this.mainPositions[8].offsetY);

                switch (this.subState) {
                    case 0:

                        break;
                    case 1:
                        switch (this.cursor) {
                            case 0:
                                spriteBank.getSprite(10).draw(g, (GameConfig.screenWidth >> 1) + this.mainPositions[8].offsetX, (GameConfig.screenHeight >> 1) + this.mainPositions[8].offsetY);
                                break;
                        }
                        break;
                    // The max-HP dialog shows the balance and one of two prompts, chosen by
                    // buyPending. The normal prompt uses the same hpLevel * 100 price and
                    // hpLevel * 10 gain that update applies.
                    case 2: // 提高生命上限的确认框
                        spriteBank.getSprite(6).draw(g, GameConfig.screenWidth >> 1, GameConfig.screenHeight >> 1);
                        Hud.drawText(g, "" + GameConfig.gold, this.goldPositions[0].offsetX + (GameConfig.screenWidth >> 1), this.goldPositions[0].offsetY + (GameConfig.screenHeight >> 1), 8, 14, 11, 5, 0);
                        if (GameConfig.buyPending) {
                            TextRenderer.drawWrappedText(GameCanvas.currentGraphics, "金币不足！是否付费购买金币？", this.goldPositions[1].offsetX + (GameConfig.screenWidth >> 1), this.goldPositions[1].offsetY + (GameConfig.screenHeight >> 1), this.goldPositions[1].width, 0, 0xffff00, 0);
                        } else {
                            TextRenderer.drawWrappedText(GameCanvas.currentGraphics, "是否花费" + GameConfig.hpLevel * 100 + "金币提高" + GameConfig.hpLevel * 10 + "生命上限值？", this.goldPositions[1].offsetX + (GameConfig.screenWidth >> 1), this.goldPositions[1].offsetY + (GameConfig.screenHeight >> 1), this.goldPositions[1].width, 0, 0xffff00, 0);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 1: // 升级界面
                renderUpgrade(g);
                break;
            case 2: // 装备界面
                renderEquip(g);
                break;
            case 3: // 物品界面
                renderItems(g);
                break;
            case 4:
                // 商店界面
                renderShop(g);
                break;
            case 5:
                spriteBank.getSprite(27).draw(g, GameConfig.screenWidth >> 1, GameConfig.screenHeight >> 1);
                break;
        }
    }

    /**
     * Draws the four weapon slots from upgradePositions in groups of four frames per slot: level
     * text, attack text, level sprite, and cursor marker at offsets 0 to 3 of index i * 4.
     */
    private void renderUpgrade(Graphics g) {
        spriteBank.getSprite(1).draw(g, GameConfig.screenWidth >> 1, GameConfig.screenHeight >> 1);
        // A slot whose own table's next cost is -1 gets only its level text, and its lockedSlots
        // entry is set to 0. That side effect is what stops update from opening its dialog.
        for (int i = 0; i < 4; i++) {
            if ((i == 0 ? WeaponUpgradeLoader.upgradesLv0 : i == 1 ? WeaponUpgradeLoader.upgradesLv1 : i == 2 ? WeaponUpgradeLoader.upgradesLv2 : WeaponUpgradeLoader.upgradesLv3)[GameConfig.weaponLevels[i]].cost != -1) {
                spriteBank.play(0, -1);
                spriteBank.draw(g, (GameConfig.screenWidth >> 1) + this.upgradePositions[2 + (i << 2)].offsetX, (GameConfig.screenHeight >> 1) + this.upgradePositions[2 + (i << 2)].offsetY);
                Hud.drawText(g, "" + GameConfig.weaponLevels[i], this.upgradePositions[0 + (i << 2)].offsetX + (GameConfig.screenWidth >> 1), this.upgradePositions[0 + (i << 2)].offsetY + (GameConfig.screenHeight >> 1), 6, 9, 10, 0, 0);
            } else {
                // 已达最高等级，禁止继续升级
                lockedSlots[i] = 0;
                Hud.drawText(g, "" + GameConfig.weaponLevels[i], this.upgradePositions[0 + (i << 2)].offsetX + (GameConfig.screenWidth >> 1), this.upgradePositions[0 + (i << 2)].offsetY + (GameConfig.screenHeight >> 1), 6, 9, 10, 0, 0);
            }
            // Attack for slot i is always drawn, whether or not the slot is at max.
            Hud.drawText(g, "" + GameConfig.weaponPower[i], this.upgradePositions[1 + (i << 2)].offsetX + (GameConfig.screenWidth >> 1), this.upgradePositions[1 + (i << 2)].offsetY + (GameConfig.screenHeight >> 1), 8, 14, 11, 5, 0);
        }

        // The marker sits at frame cursor * 4 + 3. Example: cursor 2 uses upgradePositions[11].
        switch (this.cursor) {
            case 0:
                spriteBank.getSprite(10).draw(g, (GameConfig.screenWidth >> 1) + this.upgradePositions[(this.cursor << 2) + 3].offsetX, (GameConfig.screenHeight >> 1) + this.upgradePositions[(this.cursor << 2) + 3].offsetY);
                break;
            case 1:
                spriteBank.getSprite(10).draw(g, (GameConfig.screenWidth >> 1) + this.upgradePositions[(this.cursor << 2) + 3].offsetX, (GameConfig.screenHeight >> 1) + this.upgradePositions[(this.cursor << 2) + 3].offsetY);
                break;
            case 2:
                spriteBank.getSprite(10).draw(g, (GameConfig.screenWidth >> 1) + this.upgradePositions[(this.cursor << 2) + 3].offsetX, (GameConfig.screenHeight >> 1) + this.upgradePositions[(this.cursor << 2) + 3].offsetY);
                break;
            case 3:
                spriteBank.getSprite(10).draw(g, (GameConfig.screenWidth >> 1) + this.upgradePositions[(this.cursor << 2) + 3].offsetX, (GameConfig.screenHeight >> 1) + this.upgradePositions[(this.cursor << 2) + 3].offsetY);
                break;
        }
        switch (this.subState) {
            case 0:

                break;
            case 1:
                break;
            // The dialog shows the price of the next level and the attack gain power[level] -
            // power[level - 1]. It reads index level - 1, so this needs a level of at least 1 in
            // weaponLevels.
            case 2: // 升级确认框
                spriteBank.getSprite(6).draw(g, GameConfig.screenWidth >> 1, GameConfig.screenHeight >> 1);
                Hud.drawText(g, "" + GameConfig.gold, this.goldPositions[0].offsetX + GameConfig.screenWidth / 2, this.goldPositions[0].offsetY + GameConfig.screenHeight / 2, 8, 14, 10, 1, 0);
                int upgradeCost = 0; // 升级所需金币
                int powerGain = 0; // 攻击力提升值
                switch (this.cursor) {
                    case 0:
                        upgradeCost = WeaponUpgradeLoader.upgradesLv0[GameConfig.weaponLevels[this.cursor]].cost;
                        powerGain = WeaponUpgradeLoader.upgradesLv0[GameConfig.weaponLevels[this.cursor]].power - WeaponUpgradeLoader.upgradesLv0[GameConfig.weaponLevels[this.cursor] - 1].power;
                        break;
                    case 1:
                        upgradeCost = WeaponUpgradeLoader.upgradesLv1[GameConfig.weaponLevels[this.cursor]].cost;
                        powerGain = WeaponUpgradeLoader.upgradesLv1[GameConfig.weaponLevels[this.cursor]].power - WeaponUpgradeLoader.upgradesLv1[GameConfig.weaponLevels[this.cursor] - 1].power;
                        break;
                    case 2:
                        upgradeCost = WeaponUpgradeLoader.upgradesLv2[GameConfig.weaponLevels[this.cursor]].cost;
                        powerGain = WeaponUpgradeLoader.upgradesLv2[GameConfig.weaponLevels[this.cursor]].power - WeaponUpgradeLoader.upgradesLv2[GameConfig.weaponLevels[this.cursor] - 1].power;
                        break;
                    case 3:
                        upgradeCost = WeaponUpgradeLoader.upgradesLv3[GameConfig.weaponLevels[this.cursor]].cost;
                        powerGain = WeaponUpgradeLoader.upgradesLv3[GameConfig.weaponLevels[this.cursor]].power - WeaponUpgradeLoader.upgradesLv3[GameConfig.weaponLevels[this.cursor] - 1].power;
                        break;
                }
                // With the pay-for-gold flag set, the price text is replaced by the purchase
                // prompt.
                if (GameConfig.buyPending) {
                    TextRenderer.drawWrappedText(GameCanvas.currentGraphics, "金币不足！是否付费购买金币？", this.goldPositions[1].offsetX + (GameConfig.screenWidth >> 1), this.goldPositions[1].offsetY + (GameConfig.screenHeight >> 1), this.goldPositions[1].width, 0, 0xffff00, 0);
                } else {
                    TextRenderer.drawWrappedText(GameCanvas.currentGraphics, "是否花费" + upgradeCost + "金币提高" + powerGain + "攻击力上限？", this.goldPositions[1].offsetX + (GameConfig.screenWidth >> 1), this.goldPositions[1].offsetY + (GameConfig.screenHeight >> 1), this.goldPositions[1].width, 0, 0xffff00, 0);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Draws an icon, sprite 11 + type, and a count for each potion type 3 to 5 with a nonzero
     * count. The count is placed at the bottom-right corner of that type's frame.
     */
    private void renderEquip(Graphics g) {
        spriteBank.getSprite(2).draw(g, GameConfig.screenWidth >> 1, GameConfig.screenHeight >> 1);
        for (int i = 3; i < 6; i++) {
            if (GameConfig.itemCounts[i] != 0) {
                spriteBank.getSprite(11 + i).draw(g, (GameConfig.screenWidth >> 1) + this.equipPositions[0 + i - 3].offsetX, (GameConfig.screenHeight >> 1) + this.equipPositions[0 + i - 3].offsetY);
                Hud.drawText(g, "" + GameConfig.itemCounts[i], this.equipPositions[0 + i - 3].offsetX + this.equipPositions[0 + i - 3].width + (GameConfig.screenWidth >> 1), this.equipPositions[0 + i - 3].offsetY + this.equipPositions[0 + i - 3].height + (GameConfig.screenHeight >> 1), 6, 8, 11, 2, 1);
            }
        }

        switch (this.subState) {
            case 0:
                // The marker for cursor c uses equipPositions[c + 3]. The loop draws only for a
                // cursor from 0 to 5, so any other value draws no marker.
                for (int i = 0; i < 6; i++) {
                    if (this.cursor == i) {
                        spriteBank.getSprite(10).draw(g, (GameConfig.screenWidth >> 1) + this.equipPositions[this.cursor + 3].offsetX, (GameConfig.screenHeight >> 1) + this.equipPositions[this.cursor + 3].offsetY);
                    }
                }
                break;
            case 1:
                break;
            case 2:
                // This subState 2 layout anchors sprite 22 at equipPositions[cursor + 11] and
                // places the marker at offsetPositions[0] from there.
                spriteBank.getSprite(22).draw(g, (GameConfig.screenWidth >> 1) + this.equipPositions[this.cursor + 11].offsetX, (GameConfig.screenHeight >> 1) + this.equipPositions[this.cursor + 11].offsetY);
                spriteBank.getSprite(10).draw(g, (GameConfig.screenWidth >> 1) + this.equipPositions[this.cursor + 11].offsetX + this.offsetPositions[0].offsetX, (GameConfig.screenHeight >> 1) + this.equipPositions[this.cursor + 11].offsetY + this.offsetPositions[0].offsetY);
                break;

        }
    }

    /**
     * Lists, in ascending order, every itemCounts index from 0 to 5 with a positive count. An empty
     * list gives a zero-length array.
     */
    private void buildEquipIndices() {
        Vector vEquip = new Vector();

        for (int i = 0; i < 6; i++) {
            if (GameConfig.itemCounts[i] > 0) {
                vEquip.addElement(new Integer(i));
            }
        }
        equipIndices = new Integer[vEquip.size()];
        vEquip.copyInto(equipIndices);
    }

    /**
     * Shows up to visibleCount rows starting at the scroll offset. Null slots are skipped, so a
     * short list leaves rows blank.
     */
    private void renderItems(Graphics g) {
        spriteBank.getSprite(3).draw(g, GameConfig.screenWidth >> 1, GameConfig.screenHeight >> 1);
        spriteBank.getSprite(19).draw(g, (GameConfig.screenWidth >> 1) + this.itemPositions[3].offsetX, (GameConfig.screenHeight >> 1) + this.itemPositions[3].offsetY);
        spriteBank.getSprite(20).draw(g, (GameConfig.screenWidth >> 1) + this.itemPositions[4].offsetX, (GameConfig.screenHeight >> 1) + this.itemPositions[4].offsetY);
        switch (this.subState) {
            case 0:
                for (int i = 0; i < visibleCount; i++) {
                    if (GameConfig.shownTasks[this.cursor + i] != null) {
                        // Entries with flags 1 use yellow text. Entries with flags 2 use the
                        // 0xa19964 colour and also get sprite 21 at itemPositions[row + 5].
                        switch (GameConfig.shownTasks[this.cursor + i].flags) {
                            case 1:
                                TextRenderer.drawWrappedText(GameCanvas.currentGraphics, GameConfig.shownTasks[this.cursor + i].label, this.itemPositions[i].offsetX + (GameConfig.screenWidth >> 1), this.itemPositions[i].offsetY + (GameConfig.screenHeight >> 1), this.itemPositions[i].width, 0, 0xffff00, 0);
                                break;
                            case 2:
                                TextRenderer.drawWrappedText(GameCanvas.currentGraphics, GameConfig.shownTasks[this.cursor + i].label, this.itemPositions[i].offsetX + (GameConfig.screenWidth >> 1), this.itemPositions[i].offsetY + (GameConfig.screenHeight >> 1), this.itemPositions[i].width, 0xa19964, 0xa19964, 0);
                                spriteBank.getSprite(21).draw(g, (GameConfig.screenWidth >> 1) + this.itemPositions[i + 5].offsetX, (GameConfig.screenHeight >> 1) + this.itemPositions[i + 5].offsetY);
                                break;
                        }
                    }
                }
                break;
            case 1:
                break;
        }
    }

    /**
     * Browsing shows a marker at buyPositions[cursor] and the balance at buyPositions[6].
     */
    private void renderShop(Graphics g) {
        spriteBank.getSprite(4).draw(g, GameConfig.screenWidth >> 1, GameConfig.screenHeight >> 1);
        switch (this.subState) {
            case 0:
                for (int i = 0; i < 6; i++) {
                    if (this.cursor == i) {
                        spriteBank.getSprite(10).draw(g, (GameConfig.screenWidth >> 1) + this.buyPositions[i].offsetX, (GameConfig.screenHeight >> 1) + this.buyPositions[i].offsetY);
                    }
                }

                Hud.drawText(g, "" + GameConfig.gold, this.buyPositions[6].offsetX + GameConfig.screenWidth / 2, this.buyPositions[6].offsetY + GameConfig.screenHeight / 2, 8, 14, 11, 5, 0);
                break;
            case 1:
                break;
            case 2: // 购买确认框
                // The quantity dialog draws the chosen item's icon, sprite cursor + 11, and then
                // the balance, the quantity and the total quantity * unit cost at statPositions 2 and
                // 3.
                spriteBank.getSprite(5).draw(g, GameConfig.screenWidth >> 1, GameConfig.screenHeight >> 1);
                spriteBank.getSprite(this.cursor + 11).draw(g, this.statPositions[0].offsetX + GameConfig.screenWidth / 2, this.statPositions[0].offsetY + GameConfig.screenHeight / 2);
                Hud.drawText(g, "" + GameConfig.gold, this.buyPositions[6].offsetX + GameConfig.screenWidth / 2, this.buyPositions[6].offsetY + GameConfig.screenHeight / 2, 8, 14, 11, 5, 0);

                Hud.drawText(g, "" + GameConfig.gold, this.statPositions[4].offsetX + GameConfig.screenWidth / 2, this.statPositions[4].offsetY + GameConfig.screenHeight / 2, 8, 14, 11, 5, 0);

                Hud.drawText(g, "" + quantity, this.statPositions[2].offsetX + GameConfig.screenWidth / 2, this.statPositions[2].offsetY + GameConfig.screenHeight / 2, 6, 9, 10, 0, 0);
                TextRenderer.drawOutlinedString(GameCanvas.currentGraphics, "总价：", this.statPositions[3].offsetX + (GameConfig.screenWidth >> 1), this.statPositions[3].offsetY + (GameConfig.screenHeight >> 1), 0, 0xffffff, 0);
                Hud.drawText(g, "" + quantity * Assets.prices[this.cursor].cost, this.statPositions[3].offsetX + GameConfig.charWidth * 3 + GameConfig.screenWidth / 2, this.statPositions[3].offsetY + GameConfig.screenHeight / 2, 8, 14, 11, 5, 0);

                // With the pay-for-gold flag set, the gold dialog is drawn on top of the quantity
                // dialog.
                if (GameConfig.buyPending) {
                    spriteBank.getSprite(6).draw(g, GameConfig.screenWidth >> 1, GameConfig.screenHeight >> 1);
                    TextRenderer.drawWrappedText(GameCanvas.currentGraphics, "金币不足！是否付费购买金币？", this.goldPositions[1].offsetX + (GameConfig.screenWidth >> 1), this.goldPositions[1].offsetY + (GameConfig.screenHeight >> 1), this.goldPositions[1].width, 0, 0xffff00, 0);
                }
                break;
        }
    }
}
