/*
 * Runs the in-game pause menu as a state machine drawn over the game. Each frame, update reads the
 * keys and changes state, slot and subState, and draw paints the game scene and then the overlay
 * for the current state. State 6 is the main list; confirming entry n moves to state n, except
 * entry 3, which toggles music in place. The save and load screens use subState to step through
 * their dialogs. init must run before draw, since it loads the static sheets and cursor layouts
 * that draw indexes; release drops them when back resumes the game, on return to the title and on
 * loading a slot.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GameMenu implements GameScene {
    /**
     * Static, so every GameMenu shares these sheets; release nulls them, and the next init reloads
     * them from "/U02" and "/U03".
     */
    public static SpriteSheet uiSheet;
    public static SpriteSheet menuSheet;
    /**
     * Cursor layout from uiSheet sprite 27. Entries 0 to 5 place the six item labels and entries 7
     * to 12 place the highlight, so it needs at least 13 cursors.
     */
    private CursorFrame[] mainLayout;
    /**
     * Cursors 0 to 2 give the vertical offsets of the three slot rows; cursors 3 to 5 give where
     * each slot's label and timestamp text start.
     */
    private CursorFrame[] menuItems;
    /**
     * Cursor 0 is the help text box: its offsets place the first line, and its height sets how
     * many lines fit on a page.
     */
    private CursorFrame[] textLayout;
    /**
     * Cursors 0 and 1 place the score line and the message line on the score panel.
     */
    private CursorFrame[] scoreLayout;
    /**
     * Save or load slot under the cursor, wrapping within 0 to 2; it resets to 0 when back leaves
     * a slot screen.
     */
    private int slot;
    /**
     * Highest main-list index, so there are six entries, 0 to 5; up from 0 wraps to 5 and down
     * from 5 wraps to 0.
     */
    private int maxIndex = 5;
    /**
     * Starts on 6, the main list. Other values name a sub-screen: 0 resume, 1 save, 2 load, 3
     * sound, 4 help, 5 return to title, 8 score.
     */
    private int state = 6;
    private int selectedIndex = 0;
    private int scrollOffset = 0;
    /**
     * -1 means no dialog is open on a slot screen; 0 is the confirm dialog and 1 is the follow-up
     * notice (saved, or empty slot when loading).
     */
    private int subState = -1;
    private GameCanvas2 game;

    public GameMenu(GameCanvas2 game) {
        this.game = game;
    }

    /**
     * Because the sheets are static, this nulls them for every GameMenu; afterwards init must run
     * again before draw can index the layouts.
     */
    public final void release() {
        if (uiSheet != null) {
            uiSheet.release();
            uiSheet = null;
        }
        if (menuSheet != null) {
            menuSheet.release();
            menuSheet = null;
        }
        if (menuItems != null) {
            menuItems = null;
        }
        if (this.mainLayout != null) {
            this.mainLayout = null;
        }
        this.textLayout = null;
        this.scoreLayout = null;
        // MainMenu holds the help lines that init builds, so they are dropped here as well.
        MainMenu.helpLines = null;
    }

    /**
     * Loads the sheets before any getSprite call. menuSheet must exist before scoreLayout is read
     * from it.
     */
    public final void init() {
        if (uiSheet == null) {
            uiSheet = new SpriteSheet("/U02");
        }
        if (menuSheet == null) {
            menuSheet = new SpriteSheet("/U03");
        }
        scoreLayout = menuSheet.getSprite(5).getCursors();
        // Global save info is only loaded when the record with suffix 3 exists; otherwise saveStrings
        // keeps its current contents.
        if (GameConfig.recordExists(new StringBuffer().append(GameConfig.savePrefix).append(3).toString())) {
            SaveManager.loadGlobals();
        }
        // Each layout comes from a fixed sprite index: 27 of uiSheet for the main list, and 0 and
        // 3 of menuSheet for the slots and the help box.
        mainLayout = uiSheet.getSprite(27).getCursors();
        menuItems = menuSheet.getSprite(0).getCursors();
        textLayout = menuSheet.getSprite(3).getCursors();
        // Help lines are wrapped from the help box's x offset plus half the screen width, the same
        // x that renderText draws them at.
        MainMenu.helpLines = MainMenu.buildHelp(textLayout[0].offsetX + (GameConfig.screenWidth >> 1), GameConfig.screenWidth, GameConfig.screenHeight);
    }

    /**
     * Handles one frame of input for the current state. Key state is cleared at the end with
     * clearKeys, so each press acts only once.
     */
    public final void update() {
        switch (this.state) {
            case 6: {
                // A pending return request jumps straight to the save screen with the cursor on
                // entry 1; the key checks below still run in the same frame.
                if (GameConfig.returnRequested) {
                    this.selectedIndex = 1;
                    this.state = this.selectedIndex;
                }
                if (GameConfig.isUp()) {
                    this.selectedIndex--;
                    if (this.selectedIndex < 0) {
                        this.selectedIndex = this.maxIndex;
                    }
                } else if (GameConfig.isDown()) {
                    this.selectedIndex++;
                    if (this.selectedIndex > this.maxIndex) {
                        this.selectedIndex = 0;
                    }
                } else if (GameConfig.isLeft()) {
                    // Left and right both open the option screen; only left also sets
                    // shopTabRequested.
                    GameConfig.shopTabRequested = true;
                    // A new OptionScreen is built on each press, replacing whatever one the game
                    // held before.
                    this.game.optionState = new OptionScreen(this.game);
                    this.game.setGameState(this.game.optionState, -1, false, true, false);
                } else if (GameConfig.isRight()) {
                    this.game.optionState = new OptionScreen(this.game);
                    this.game.setGameState(this.game.optionState, -1, false, true, false);
                } else if (GameConfig.isRightSoftPressed()) {
                    // Back resumes the game. It frees this menu's sheets and the option screen
                    // first, so both are rebuilt on their next use.
                    this.release();
                    if (this.game.optionState != null) {
                        this.game.optionState.release();
                        this.game.optionState = null;
                    }
                    this.game.setGameState(this.game.gameState, -1, true, true, false);
                } else if (GameConfig.isConfirmPressed()) {
                    // entry 3 toggles sound in place instead of opening a sub-screen
                    if (this.selectedIndex == 3) {
                        GameConfig.musicOn = !GameConfig.musicOn;
                        if (GameConfig.musicOn) {
                            this.game.playSound();
                        } else {
                            this.game.stopSound();
                        }
                    } else {
                        // Entries 0, 1, 2, 4 and 5 become the state with the same number, which
                        // the next update handles.
                        this.state = this.selectedIndex;
                    }
                }
                break;
            }
            case 0: {
                // State 0 only hands control back to the game scene, without releasing the sheets.
                this.game.setGameState(this.game.gameState, -1, true, true, false);
                break;
            }
            case 8: {
                // Restarts the music when an earlier fire or confirm press stopped it and music is
                // still on.
                if (GameConfig.soundFlag == 1 && GameConfig.musicOn) {
                    this.game.playSound();
                    GameConfig.soundFlag = 0;
                }
                // A fire or confirm press stops the music and sets soundFlag, so the next update
                // with music on starts it again.
                if ((GameConfig.isFire() || GameConfig.isConfirmPressed()) && GameConfig.musicOn) {
                    this.game.stopSound();
                    GameConfig.soundFlag = 1;
                }
                if (GameConfig.isRightSoftPressed()) {
                    this.state = 6;
                }
                break;
            }
            case 2: {
                // Left and up both step back, and right and down step forward; back from slot 0
                // goes to 2, and forward from 2 goes to 0.
                if (GameConfig.isLeft() || GameConfig.isUp()) {
                    this.slot--;
                    if (this.slot < 0) {
                        this.slot = 2;
                    }
                } else if (GameConfig.isRight() || GameConfig.isDown()) {
                    this.slot++;
                    if (this.slot > 2) {
                        this.slot = 0;
                    }
                } else if (GameConfig.isFire() || GameConfig.isConfirmPressed()) {
                    // The first confirm picks the dialog: 0 asks whether to load a used slot, and
                    // 1 reports an empty one. A second confirm acts on it.
                    if (this.subState == -1) {
                        if (GameConfig.slotUsed[this.slot]) {
                            this.subState = 0;
                        } else {
                            this.subState = 1;
                        }
                    } else {
                        switch (this.subState) {
                            case 0: {
                                // Frees the game menu and option scenes before the game state is
                                // reset and the slot is loaded. The map id is read only after
                                // loadSlot has set it.
                                this.release();
                                this.game.gameMenu.release();
                                this.game.optionState.release();
                                this.game.gameState.setMainHero();
                                GameCanvas2.saveManager.loadSlot(this.slot);
                                this.game.gameState.loadMap(GameConfig.mapId);
                                break;
                            }
                            case 1: {
                                // Confirming the empty-slot notice only closes it.
                                this.subState = -1;
                            }
                        }
                    }
                } else if (GameConfig.isRightSoftPressed()) {
                    // Back closes an open dialog first; only when no dialog is open does it return
                    // to the main list.
                    if (this.subState == -1) {
                        this.state = 6;
                        this.slot = 0;
                    } else {
                        this.subState = -1;
                    }
                }
                break;
            }
            case 1: {
                // Slot wrapping works the same way as on the load screen.
                if (GameConfig.isLeft() || GameConfig.isUp()) {
                    this.slot--;
                    if (this.slot < 0) {
                        this.slot = 2;
                    }
                } else if (GameConfig.isRight() || GameConfig.isDown()) {
                    this.slot++;
                    if (this.slot > 2) {
                        this.slot = 0;
                    }
                } else if (GameConfig.isFire() || GameConfig.isConfirmPressed()) {
                    // Confirm steps through three phases: open the confirm dialog (0), write the
                    // slot, its label and timestamp and the globals and show the success dialog
                    // (1), then on the next confirm close it.
                    if (this.subState == -1) {
                        this.subState = 0;
                    } else {
                        switch (this.subState) {
                            case 0: {
                                SaveManager.saveSlot(this.slot);
                                System.out.println("\u4fdd\u5b58\u6e38\u620f");
                                // Slot 0 gets label suffix 1 and slot 2 gets suffix 3; the second
                                // row holds the save time shown under the label.
                                GameConfig.saveStrings[this.slot][0] = new StringBuffer().append("\u5b58\u6863").append(this.slot + 1).toString();
                                GameConfig.saveStrings[this.slot][1] = TextRenderer.getTimestamp();
                                SaveManager.saveGlobals();
                                this.subState = 1;
                                break;
                            }
                            case 1: {
                                this.subState = -1;
                            }
                        }
                    }
                } else if (GameConfig.isRightSoftPressed()) {
                    // When a return request opened the save screen, back leaves straight for the
                    // game and clears the request instead of going to the main list.
                    if (GameConfig.returnRequested) {
                        this.release();
                        this.game.setGameState(this.game.gameState, -1, false, true, false);
                        GameConfig.returnRequested = false;
                    } else if (this.subState == -1) {
                        this.state = 6;
                        this.slot = 0;
                    } else {
                        this.subState = -1;
                    }
                }
                break;
            }
            case 3: {
                // This state lasts one update: music is toggled, and state returns to 6 whether or
                // not back was pressed.
                if (GameConfig.isRightSoftPressed()) {
                    this.state = 6;
                }
                GameConfig.musicOn = !GameConfig.musicOn;
                if (GameConfig.musicOn) {
                    this.game.playSound();
                } else {
                    this.game.stopSound();
                }
                this.state = 6;
                break;
            }
            case 4: {
                if (GameConfig.isRightSoftPressed()) {
                    this.state = 6;
                }
                // Pages run from 0 to helpPageCount inclusive; presses past either end are
                // ignored.
                if (GameConfig.isUp() || GameConfig.isLeft()) {
                    if (this.game.titleState.helpPage > 0) {
                        this.game.titleState.helpPage -= 1;
                    }
                } else if (GameConfig.isDown() || GameConfig.isRight()) {
                    if (this.game.titleState.helpPage < MainMenu.helpPageCount) {
                        this.game.titleState.helpPage += 1;
                    }
                } else if (GameConfig.isConfirmPressed() || GameConfig.isRightSoftPressed()) {
                    this.game.titleState.helpPage = 0;
                    this.state = 6;
                }
                break;
            }
            case 5: {
                if (GameConfig.isRightSoftPressed()) {
                    this.state = 6;
                }
                // Confirm resets to the title screen, clears the game objects and the option
                // screen, and switches the music to looping "0.mid".
                if (GameConfig.isConfirmPressed()) {
                    this.release();
                    if (this.game.optionState != null) {
                        this.game.optionState.release();
                        this.game.optionState = null;
                    }
                    // The game's context is released before switching to the title scene.
                    this.game.gameState.context.release();
                    this.game.setGameState(this.game.titleState, -1, true, true, true);
                    MidiPlayer.enableLooping(true);
                    GameConfig.musicFile = "0.mid";
                    break;
                }
            }
        }
        GameConfig.clearKeys();
    }

    public final void draw(Graphics g) {
        // The game scene is drawn first, so every overlay below appears on top of it.
        this.game.gameState.draw(g);
        switch (this.state) {
            case 0: {
                break;
            }
            case 3: {
                break;
            }
            case 8: {
                // The score panel is centered; both text lines use 16776960, which equals
                // 0xFFFF00, the colour of the slot labels.
                menuSheet.getSprite(5).draw(g, GameConfig.screenWidth >> 1, GameConfig.screenHeight >> 1);
                TextRenderer.drawWrappedText(GameCanvas.currentGraphics, new StringBuffer().append("\u5f53\u524d\u79ef\u5206:").append(GameConfig.score).toString(), this.scoreLayout[0].offsetX + (GameConfig.screenWidth >> 1), this.scoreLayout[0].offsetY + (GameConfig.screenHeight >> 1), this.scoreLayout[0].width, 0, 16776960, 0);
                TextRenderer.drawWrappedText(GameCanvas.currentGraphics, "\u4e0a\u4f20\u79ef\u5206\uff0c\u5411\u5176\u4ed6\u73a9\u5bb6\u70ab\u8000\u4e00\u4e0b\u5427\uff01", this.scoreLayout[1].offsetX + (GameConfig.screenWidth >> 1), this.scoreLayout[1].offsetY + (GameConfig.screenHeight >> 1), this.scoreLayout[1].width, 0, 16776960, 0);
                break;
            }
            case 5: {
                g.setFont(GameConfig.font);
                // The prompt is drawn only while the main-list cursor is on entry 5.
                if (this.selectedIndex == 5) {
                    g.setColor(12023113);
                    // An outer 176 by 76 rectangle with a 170 by 70 one inset 3 pixels on each
                    // side forms a framed box. Anchor 17 is HCENTER|TOP, 20 is LEFT|TOP and 24 is
                    // RIGHT|TOP, so the two choices sit 50 pixels either side of center.
                    g.fillRect((GameConfig.screenWidth >> 1) - 88, (GameConfig.screenHeight >> 1) - 13, 176, 76);
                    g.setColor(15919051);
                    g.fillRect((GameConfig.screenWidth >> 1) - 85, (GameConfig.screenHeight >> 1) - 10, 170, 70);
                    g.setColor(0);
                    g.drawString("\u8fd4\u56de\u4e3b\u83dc\u5355\uff1f", GameConfig.screenWidth >> 1, GameConfig.screenHeight >> 1, 17);
                    g.drawString("\u662f", (GameConfig.screenWidth >> 1) - 50, (GameConfig.screenHeight >> 1) + 35, 20);
                    g.drawString("\u5426", (GameConfig.screenWidth >> 1) + 50, (GameConfig.screenHeight >> 1) + 35, 24);
                    break;
                }
                break;
            }
            case 4: {
                this.renderText(g);
                break;
            }
            case 6: {
                uiSheet.getSprite(27).draw(g, GameConfig.screenWidth >> 1, GameConfig.screenHeight >> 1);
                // The highlight for entry n sits at layout cursor n + 7; for example, entry 2 uses
                // cursor 9.
                uiSheet.getSprite(10).draw(g, (GameConfig.screenWidth >> 1) + this.mainLayout[this.selectedIndex + 7].offsetX, (GameConfig.screenHeight >> 1) + this.mainLayout[this.selectedIndex + 7].offsetY);
                // Entry 3 is the sound toggle, drawn below with sprites chosen by musicOn instead
                // of 28 + index.
                if (this.selectedIndex != 3) {
                    // The selected label sprite is 28 + index; for example, entry 4 uses sprite
                    // 32.
                    uiSheet.getSprite(28 + this.selectedIndex).draw(g, (GameConfig.screenWidth >> 1) + this.mainLayout[this.selectedIndex].offsetX, (GameConfig.screenHeight >> 1) + this.mainLayout[this.selectedIndex].offsetY);
                }
                // With music on, sprite 37 marks the toggle, and 36 is laid over it when it is
                // selected. With music off, 35 is drawn, and selecting it adds 31, the same sprite
                // that 28 + 3 would give.
                if (GameConfig.musicOn) {
                    uiSheet.getSprite(37).draw(g, (GameConfig.screenWidth >> 1) + this.mainLayout[3].offsetX, (GameConfig.screenHeight >> 1) + this.mainLayout[3].offsetY);
                    if (this.selectedIndex == 3) {
                        uiSheet.getSprite(36).draw(g, (GameConfig.screenWidth >> 1) + this.mainLayout[3].offsetX, (GameConfig.screenHeight >> 1) + this.mainLayout[3].offsetY);
                        break;
                    }
                    break;
                }
                uiSheet.getSprite(35).draw(g, (GameConfig.screenWidth >> 1) + this.mainLayout[3].offsetX, (GameConfig.screenHeight >> 1) + this.mainLayout[3].offsetY);
                if (this.selectedIndex != 3) break;
                uiSheet.getSprite(31).draw(g, (GameConfig.screenWidth >> 1) + this.mainLayout[3].offsetX, (GameConfig.screenHeight >> 1) + this.mainLayout[3].offsetY);
                break;
            }
            case 1: {
                menuSheet.getSprite(0).draw(g, GameConfig.screenWidth >> 1, GameConfig.screenHeight >> 1);
                // Sprite 7 marks the current slot row and sprite 8 marks the others.
                int i = 0;
                while (i < 3) {
                    if (this.slot == i) {
                        menuSheet.getSprite(7).draw(g, GameConfig.screenWidth >> 1, (GameConfig.screenHeight >> 1) + this.menuItems[i].offsetY);
                    } else {
                        menuSheet.getSprite(8).draw(g, GameConfig.screenWidth >> 1, (GameConfig.screenHeight >> 1) + this.menuItems[i].offsetY);
                    }
                    ++i;
                }
                i = 0;
                while (i < 3) {
                    // Text width is the cursor width plus five character widths; the timestamp
                    // line sits one lineHeight below the label.
                    TextRenderer.drawWrappedText(GameCanvas.currentGraphics, GameConfig.saveStrings[i][0], (GameConfig.screenWidth >> 1) + this.menuItems[i + 3].offsetX, (GameConfig.screenHeight >> 1) + this.menuItems[i + 3].offsetY, this.menuItems[i + 3].width + GameConfig.charWidth * 5, 0, 0xFFFF00, 0);
                    TextRenderer.drawWrappedText(GameCanvas.currentGraphics, GameConfig.saveStrings[i][1], (GameConfig.screenWidth >> 1) + this.menuItems[i + 3].offsetX, (GameConfig.screenHeight >> 1) + this.menuItems[i + 3].offsetY + GameConfig.lineHeight, this.menuItems[i + 3].width + GameConfig.charWidth * 5, 0, 0xFFFF00, 0);
                    ++i;
                }
                switch (this.subState) {
                    case 0: {
                        g.setColor(12023113);
                        g.fillRect((GameConfig.screenWidth >> 1) - 88, (GameConfig.screenHeight >> 1) - 13, 176, 76);
                        g.setColor(15919051);
                        g.fillRect((GameConfig.screenWidth >> 1) - 85, (GameConfig.screenHeight >> 1) - 10, 170, 70);
                        g.setColor(0);
                        // A used slot shows an overwrite warning wrapped to 170 pixels, the inner
                        // box width; an empty slot gets a plain centered question.
                        if (GameConfig.slotUsed[this.slot]) {
                            TextRenderer.drawWrappedText(GameCanvas.currentGraphics, "\u5b58\u6863\u5c06\u88ab\u8986\u76d6\u3002", GameConfig.screenWidth >> 1, (GameConfig.screenHeight >> 1) - 10, 170, 0, 0, 17);
                            g.drawString("\u662f", (GameConfig.screenWidth >> 1) - 50, (GameConfig.screenHeight >> 1) + 35, 20);
                            g.drawString("\u5426", (GameConfig.screenWidth >> 1) + 50, (GameConfig.screenHeight >> 1) + 35, 24);
                            break;
                        }
                        g.drawString("\u786e\u5b9a\u5b58\u6863\uff1f", GameConfig.screenWidth >> 1, GameConfig.screenHeight >> 1, 17);
                        g.drawString("\u662f", (GameConfig.screenWidth >> 1) - 50, (GameConfig.screenHeight >> 1) + 35, 20);
                        g.drawString("\u5426", (GameConfig.screenWidth >> 1) + 50, (GameConfig.screenHeight >> 1) + 35, 24);
                        break;
                    }
                    // Shown after saveSlot until the next confirm or back closes it.
                    case 1: {
                        g.setColor(12023113);
                        g.fillRect((GameConfig.screenWidth >> 1) - 88, (GameConfig.screenHeight >> 1) - 13, 176, 76);
                        g.setColor(15919051);
                        g.fillRect((GameConfig.screenWidth >> 1) - 85, (GameConfig.screenHeight >> 1) - 10, 170, 70);
                        g.setColor(0);
                        g.drawString("\u4fdd\u5b58\u6210\u529f", GameConfig.screenWidth >> 1, GameConfig.screenHeight >> 1, 17);
                    }
                }
                break;
            }
            case 2: {
                // The load screen uses sprite 1 as its panel instead of 0, but shares the slot
                // rows and text layout with the save screen.
                menuSheet.getSprite(1).draw(g, GameConfig.screenWidth >> 1, GameConfig.screenHeight >> 1);
                int i = 0;
                while (i < 3) {
                    if (this.slot == i) {
                        menuSheet.getSprite(7).draw(g, GameConfig.screenWidth >> 1, (GameConfig.screenHeight >> 1) + this.menuItems[i].offsetY);
                    } else {
                        menuSheet.getSprite(8).draw(g, GameConfig.screenWidth >> 1, (GameConfig.screenHeight >> 1) + this.menuItems[i].offsetY);
                    }
                    ++i;
                }
                // Global save info is reloaded on every frame while the load screen is drawn, but
                // only when the record with suffix 3 exists.
                if (GameConfig.recordExists(new StringBuffer().append(GameConfig.savePrefix).append(3).toString())) {
                    SaveManager.loadGlobals();
                }
                i = 0;
                while (i < 3) {
                    TextRenderer.drawWrappedText(GameCanvas.currentGraphics, GameConfig.saveStrings[i][0], (GameConfig.screenWidth >> 1) + this.menuItems[i + 3].offsetX, (GameConfig.screenHeight >> 1) + this.menuItems[i + 3].offsetY, this.menuItems[i + 3].width + GameConfig.charWidth * 5, 0, 0xFFFF00, 0);
                    TextRenderer.drawWrappedText(GameCanvas.currentGraphics, GameConfig.saveStrings[i][1], (GameConfig.screenWidth >> 1) + this.menuItems[i + 3].offsetX, (GameConfig.screenHeight >> 1) + this.menuItems[i + 3].offsetY + GameConfig.lineHeight, this.menuItems[i + 3].width + GameConfig.charWidth * 5, 0, 0xFFFF00, 0);
                    ++i;
                }
                switch (this.subState) {
                    case 0: {
                        g.setColor(12023113);
                        g.fillRect((GameConfig.screenWidth >> 1) - 88, (GameConfig.screenHeight >> 1) - 13, 176, 76);
                        g.setColor(15919051);
                        g.fillRect((GameConfig.screenWidth >> 1) - 85, (GameConfig.screenHeight >> 1) - 10, 170, 70);
                        g.setColor(0);
                        g.drawString("\u8bfb\u53d6\u5b58\u6863\uff1f", GameConfig.screenWidth >> 1, GameConfig.screenHeight >> 1, 17);
                        g.drawString("\u662f", (GameConfig.screenWidth >> 1) - 50, (GameConfig.screenHeight >> 1) + 35, 20);
                        g.drawString("\u5426", (GameConfig.screenWidth >> 1) + 50, (GameConfig.screenHeight >> 1) + 35, 24);
                        break;
                    }
                    // Notice for an empty slot, drawn while subState is 1.
                    case 1: {
                        g.setColor(12023113);
                        g.fillRect((GameConfig.screenWidth >> 1) - 88, (GameConfig.screenHeight >> 1) - 13, 176, 76);
                        g.setColor(15919051);
                        g.fillRect((GameConfig.screenWidth >> 1) - 85, (GameConfig.screenHeight >> 1) - 10, 170, 70);
                        g.setColor(0);
                        g.drawString("\u7a7a", GameConfig.screenWidth >> 1, GameConfig.screenHeight >> 1, 17);
                    }
                }
            }
        }
    }

    private void renderText(Graphics g) {
        menuSheet.getSprite(3).draw(g, GameConfig.screenWidth >> 1, GameConfig.screenHeight >> 1);
        g.setFont(GameConfig.font);
        g.setColor(0);
        // number of text lines that fit on one help page
        int linesPerPage = this.textLayout[0].height / GameConfig.lineHeight;
        int line = this.game.titleState.helpPage * linesPerPage;
        // The loop also stops at the end of the array, so the last page may be short.
        while (line < MainMenu.helpLines.length && line < (this.game.titleState.helpPage + 1) * linesPerPage) {
            g.drawString(MainMenu.helpLines[line], (GameConfig.screenWidth >> 1) + this.textLayout[0].offsetX, (GameConfig.screenHeight >> 1) + this.textLayout[0].offsetY + (line - this.game.titleState.helpPage * linesPerPage) * GameConfig.lineHeight, 20);
            ++line;
        }
    }
}
