/*
 * Runs the title screen as a state machine keyed by the int field state. It covers splash logos, a
 * music prompt, the main menu, save-slot selection, paged help, scrolling credits and several
 * confirm screens. update() reads GameConfig key flags, moves between state numbers and starts or
 * loads a game. draw() renders the current state, and it also advances the logo timer and the
 * credits scroll, so those two only progress while frames are drawn. init() loads the two sprite
 * sheets whose cursor frames position every menu label, and builds the help and credit lines.
 * release() drops the sheets when a game begins, so init() has to run again before any menu state
 * other than the splash is drawn.
 */
package unnamed;

import cat.platform.j2me.MainLet;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenu implements GameScene
{
  /**
   * Wrapped help lines built by init() through buildHelp(); state 10 draws them one page slice at
   * a time.
   */
  public static String[] helpLines;
  private static int logoFrameInterval = 60;
  private SpriteSheet cover_Spr;
  private SpriteSheet menu_Spr;
  /**
   * Number of splash images actually found by loadLogo_Image(); draw() leaves the splash after
   * showing index logos_NO - 1.
   */
  private static int logos_NO = 1;
  /**
   * Highlighted save slot in state 8, kept in 0..2 by wrap-around.
   */
  private int select;
  /**
   * The first confirm in state 8 sets dialog_Create, and the next update() sets select_Dialog;
   * draw() shows the yes/no box only when both are true.
   */
  private boolean select_Dialog;
  private boolean dialog_Create;
  private static String[] creditLines;
  /**
   * Baseline y of the first credit line. It starts at half the screen height and drops by
   * scrollSpeed each credits frame.
   */
  private int scrollY = GameConfig.screenHeight >> 1;
  private int scrollSpeed = 2;
  /**
   * Pixels kept clear on each side when wrapping credits, so the wrap width is screenWidth - 150.
   */
  private static int horizontalMargin = 75;

  /**
   * Current help page, starting at 0; it is reset to 0 whenever help is left.
   */
  public int helpPage;

  /**
   * Written by buildHelp(): the page count, rounded up.
   */
  public static int helpPageCount;
  private int logoIndex;
  private int logoFrameIndex;

  /**
   * Screen number: 0 splash, 14 music prompt, 2-7 plus 17 and 21 menu entries, 8 slot selection,
   * 10 help, 11 credits, 12 quit prompt, 13 and 16 end screens, 22 and 23 link prompt, 20 a
   * one-frame switch back to the menu with music.
   */
  public int state;
  private int menuIndex = 0;
  /**
   * menuOrder holds the state of each menu entry from top to bottom, and menuIndex is the position
   * in it. For example, up from index 0 (state 2) wraps to index 5 (state 7).
   */
  private int[] menuOrder = new int[] { 2, 3, 4, 5, 6, 7 };

  /**
   * Caption offset for the highlighted menu entry; draw() renders cover sprite cover_Image_NO + 1,
   * then updates this value from state for the next frame.
   */
  private int cover_Image_NO = 0;

  private GameCanvas2 game;

  /**
   * Cursor rectangles taken from the sprite sheets; their offsetX and offsetY are measured from
   * the screen centre.
   */
  private CursorFrame[] creditLabel;

  private CursorFrame[] coverLabel;

  private CursorFrame[] menuLabel;

  private CursorFrame[] helpLabel;
  private Image[] logo;
  /**
   * Loads the splash images right away, because state 0 draws them before init() has loaded any
   * sprite sheet.
   */
  public MainMenu(GameCanvas2 game)
  {
    this.game = game;

    loadLogo_Image();
  }

  /**
   * Splits the help text on '|', wraps each piece to width minus both margins, and flattens the
   * result into one line array. As a side effect it stores the page count in helpPageCount.
   */
  public static String[] buildHelp(int margin, int width, int height)
  {
    String[] text = null;

    String rawText = "操作说明|导航左右键或4、6键左右移动；|导航上键或2键上跳；|导航中键或5键确定，攻击；|导航下键或8键切换武器；|1、3键左上跳和右上跳；|7键开启世界地图；|9键使用加血瓶；|0键使用杀神攻击；||左软键系统菜单/确定；|右软键打开商城/返回；|";

    text = TextRenderer.split(rawText, "|");

    Vector vector = new Vector();

    for (int i = 0; i < text.length; i++) {
      // margin << 1 covers both sides; for example, width 240 and margin 30 give a 180-pixel wrap
      // width.
      String[] lines = TextRenderer.wrapText(GameConfig.font, text[i], width - (margin << 1));

      for (int j = 0; j < lines.length; j++) {
        vector.addElement(lines[j]);
      }
    }
    String[] paragraphs = new String[vector.size()];
    vector.copyInto(paragraphs);
    // One line height is held back. For example, height 320 with lineHeight 20 gives (320-20)/20 =
    // 15 lines per page.
    int maxLines = (height - GameConfig.lineHeight) / GameConfig.lineHeight;
    // Rounds up: 31 lines at 15 per page gives 2 + 1 = 3 pages.
    helpPageCount = paragraphs.length / maxLines +
      (paragraphs.length % maxLines == 0 ? 0 : 1);

    return paragraphs;
  }

  /**
   * Same split-and-wrap as buildHelp(), but with a fixed width derived from horizontalMargin and
   * no page count.
   */
  private static String[] buildCredits() {
    String creditsText = "游戏版本：|V1.0|服务提供商：|示例游戏工作室|公司客服电话：|000-12345678|客服EMAIL：|service@studio.example|本公司致力于手机|AAA质量游戏的开|发和运营，在游戏|中向用户提供更多|情感和吸引力，为|手机用户提供全新|的娱乐互动生活方|式。";

    String[] paragraphs = TextRenderer.split(creditsText, "|");

    Vector vector = new Vector();
    for (int i = 0; i < paragraphs.length; i++) {
      String[] lines = TextRenderer.wrapText(GameConfig.font, paragraphs[i], GameConfig.screenWidth - (horizontalMargin << 1));
      for (int j = 0; j < lines.length; j++) {
        vector.addElement(lines[j]);
      }
    }
    String[] result = new String[vector.size()];
    vector.copyInto(result);
    return result;
  }

  /**
   * Loads the cover and menu sprite sheets and takes their cursor frames. helpLabel must be set
   * before buildHelp() is called, because the help margin is read from it.
   */
  public final void init()
  {
    this.cover_Spr = new SpriteSheet("/Cover", false);
    this.menu_Spr = new SpriteSheet("/U03", false);

    this.menuLabel = this.menu_Spr.getSprite(0).getCursors();
    this.coverLabel = this.cover_Spr.getSprite(0).getCursors();
    this.helpLabel = this.menu_Spr.getSprite(3).getCursors();
    this.creditLabel = this.menu_Spr.getSprite(4).getCursors();

    // Global settings are loaded only if the record named savePrefix + "3" already exists.
    if (GameConfig.recordExists(GameConfig.savePrefix + "3")) {
      SaveManager.loadGlobals();
    }
    // The margin is the left edge of the help box in screen coordinates, so the wrap width shrinks
    // by that amount on both sides.
    helpLines = buildHelp(this.helpLabel[0].offsetX + (GameConfig.screenWidth >> 1), GameConfig.screenWidth, GameConfig.screenHeight);

    creditLines = buildCredits();
  }

  /**
   * Tries /logo_0.png through /logo_2.png. An IOException leaves the image null. A missing file
   * after index 0 stops the scan, while a missing logo_0 sets state 14 and still tries the next
   * two names. For example, if only logo_0 and logo_1 exist, logos_NO is 2.
   */
  private void loadLogo_Image()
  {
    Vector vector = new Vector();
    int i;
    for (i = 0; i < 3; i++) {
      Image logoImg = null;
      try {
        logoImg = Image.createImage("/logo_" + i + ".png");
      }
      catch (IOException ioexception) {
      }
      if (logoImg == null) {
        if (i != 0) break;
        // no logo at all: go straight to the music prompt
        this.state = 14;
        continue;
      }
      vector.addElement(logoImg);
    }

    // Copies the found images into a right-sized array and empties the temporary vector.
    logos_NO = vector.size();
    this.logo = new Image[logos_NO];
    vector.copyInto(this.logo);
    vector.removeAllElements();
  }

  /**
   * Resets all progress to new-game values. Only weapons 0 and 1 stay owned, and the player gets
   * 500/500 HP and 100 MP. Shop stock and only element [1] of each task state are restored from
   * their default tables.
   */
  static void clearData()
  {
    // Levels are reset before WeaponLoader.loadWeapons() runs, so that call sees level 1 for every
    // weapon.
    for (int i = 0; i < GameConfig.weaponLevels.length; i++) {
      GameConfig.weaponLevels[i] = 1;
    }

    WeaponLoader.loadWeapons();

    for (int i = 0; i < GameConfig.weaponOwned.length; i++)
    {
      if ((i == 0) || (i == 1))
        GameConfig.weaponOwned[i] = 1;
      else {
        GameConfig.weaponOwned[i] = 0;
      }
    }
    GameConfig.score = 0;
    GameConfig.shopUnlocked = false;
    GameConfig.mapUnlocked = false;
    GameConfig.skillUnlocked = false;
    GameConfig.bossCleared = false;
    GameConfig.gameCleared = false;
    GameConfig.chapter = 1;
    GameConfig.stage = 1;
    GameConfig.exp = 0;
    GameConfig.kills = 0;
    // Both health entries become 500, matching the 500/500 noted above.
    GameConfig.currentHero.health[1] =
      (GameConfig.currentHero.health[0] = 500);
    GameConfig.currentHero.charge[0] = 100;
    GameConfig.combo = 0;
    GameConfig.gold = 0;
    GameConfig.potionCount = 0;
    GameConfig.keyCount = 0;
    GameConfig.killTotal = 0;
    GameConfig.bossKills = 0;
    GameConfig.deathCount = 0;
    GameConfig.playFrames = 0;

    for (int i = 0; i < GameConfig.itemCounts.length; i++) {
      GameConfig.itemCounts[i] = 0;
    }
    GameConfig.itemCounts[0] = 0;
    GameConfig.itemCounts[1] = 0;
    GameConfig.itemCounts[2] = 0;
    GameConfig.itemCounts[3] = 0;

    for (int i = 0; i < GameConfig.shopStock.length; i++) {
      GameConfig.shopStock[i] = GameConfig.defaultShopStock[i];
    }

    for (int i = 0; i < GameConfig.taskStates.length; i++) {
      for (int j = 0; j < GameConfig.taskStates[i].length; j++) {
        GameConfig.taskStates[i][j][1] = GameConfig.defaultTaskStates[i][j][1];
      }
    }

    for (int i = 0; i < GameConfig.tasks.length; i++) {
      GameConfig.tasks[i].flags = 0;
    }
    GameConfig.selectedMap = -1;
    GameConfig.currentRoom = 0;
    GameConfig.elapsedTime = 0;

    // Clears the static Enemy flags so the phase sequence starts again at firstPhase.
    Enemy.cooldownActive = false;
    Enemy.toggle = false;
    Enemy.lockedAttack = false;
    Enemy.counter = 0;
    Enemy.isAttacking = false;
    Enemy.firstPhase = true;
    Enemy.secondPhase = false;
    Enemy.thirdPhase = false;
  }

  /**
   * Handles at most one branch of key input per frame, moving state or acting on it, and then
   * clears the key flags.
   */
  public final void update(){
    switch (this.state) {
    case 0:
      break;
    case 2:
    case 3:
    case 4:
    case 5:
    case 6:
    case 7:
    case 17:
    case 21:
      // While state is 3, menuIndex is forced to 1 each frame, so up or down from that entry moves
      // relative to position 1.
      if (this.state == 3) {
        this.menuIndex = 1;
      }
      if (GameConfig.isUp()) {
        this.menuIndex -= 1;
        if (this.menuIndex < 0) {
          this.menuIndex = (this.menuOrder.length - 1);
        }

        this.state = this.menuOrder[this.menuIndex];
      } else if (GameConfig.isDown())
      {
        this.menuIndex += 1;
        if (this.menuIndex > this.menuOrder.length - 1) {
          this.menuIndex = 0;
        }
        this.state = this.menuOrder[this.menuIndex];
      } else if (GameConfig.isConfirmPressed()) {
        switch (this.state) {
        case 2:
          // The game is started first and clearData() runs afterwards. The loop that follows
          // leaves state at 3 if any slot is used, and at 2 otherwise.
          startNewGame();
          clearData();
          for (int i = 0; i < GameConfig.slotCount; i++) {
            if (GameConfig.slotUsed[i]) {
                this.state = 3;
              break;
            }
            this.state = 2;
          }
          break;
        case 3:
          this.state = 8;
          break;
        case 6:
          this.state = 11;
          break;
        case 5:
          this.state = 10;
          break;
        case 4:
          // Toggles music; turning it on loops 0.mid through the canvas.
          GameConfig.musicOn = !GameConfig.musicOn;
          if (GameConfig.musicOn) {
            MidiPlayer.enableLooping(true);
            GameConfig.musicFile = "0.mid";
            this.game.playSound();
          } else {
            this.game.stopSound(); } break;
        case 7:
          this.state = 12;
          break;
        case 21:
          this.state = 22;
          break;
        case 17:
          this.state = 18; }
      } else if (GameConfig.isRightSoftPressed()){
      }
      break;
    // Save-slot screen. While the dialog is open, confirm either loads the selected used slot or
    // starts a new game in an empty one, and the right soft key closes the dialog.
    case 8:
      if (this.dialog_Create)
      {
        this.select_Dialog = true;

        if ((GameConfig.isLeftSoftPressed()) || (GameConfig.isConfirmPressed()))
        {
          if (GameConfig.slotUsed[this.select]) {
            // Menu sprites are released before the slot and its map are loaded; the returned menu
            // state again depends on whether any slot is used.
            release();
            this.select_Dialog = false;
            this.dialog_Create = false;
            GameCanvas2.saveManager.loadSlot(this.select);
            this.game.gameState.loadMap(GameConfig.mapId);

            for (int i = 0; i < GameConfig.slotCount; i++) {
              if (GameConfig.slotUsed[i]) {
                this.state = 3;
                break;
              }
              this.state = 2;
            }

          }
          else
          {
            this.select_Dialog = false;
            this.dialog_Create = false;

            startNewGame();
            clearData();

            for (int i = 0; i < GameConfig.slotCount; i++) {
              if (GameConfig.slotUsed[i]) {
                this.state = 3;
                  break;
              }
              this.state = 2;
            }
          }

        }
        else if (GameConfig.isRightSoftPressed()) {
          this.select_Dialog = false;
          this.dialog_Create = false;
          this.state = 8;
        }
      } else if (GameConfig.isUp()) {
        this.select -= 1;
        if (this.select < 0) {
          // Wraps over the three slots: up from 0 gives 2, and down from 2 gives 0.
          this.select = 2;
        }
      } else if (GameConfig.isDown()) {
        this.select += 1;
        if (this.select > 2) {
          this.select = 0;
        }

      }
      else if ((GameConfig.isLeftSoftPressed()) || (GameConfig.isConfirmPressed()))
        this.dialog_Create = true;
      else if (GameConfig.isRightSoftPressed()) {
        this.state = 3;
      }
      break;
    case 10:
      if (GameConfig.isUp()) {
        // Paging is bounded below by 0 and above by helpPageCount.
        if (this.helpPage > 0) this.helpPage -= 1;
      } else if (GameConfig.isDown()) {
        if (this.helpPage < helpPageCount) this.helpPage += 1;
      } else if ((GameConfig.isConfirmPressed()) || (GameConfig.isRightSoftPressed())) {
        this.helpPage = 0;
        this.state = 5;
      }
      break;
    case 11:
      if ((GameConfig.isConfirmPressed()) || (GameConfig.isRightSoftPressed())) {
        this.state = 6;
        // Leaving the credits resets the scroll position and speed, so the next visit starts from
        // the middle again.
        this.scrollY = (GameConfig.screenHeight >> 1);
        this.scrollSpeed = 2;
      }
      break;
    case 12:
      if (GameConfig.isConfirmPressed()) {
        // Confirm quits, and the right soft key goes back to the quit entry of the menu.
        GameCanvas2.instance.exitGame();
      } else if (GameConfig.isRightSoftPressed()) {
        this.state = 7;
      }

      break;
    
    case 14:
      // Either answer stores the music choice through SaveManager.saveGlobals() before picking
      // state 3 or 2 with the same used-slot rule.
      if (GameConfig.isConfirmPressed()) {
        GameConfig.musicOn = true;
        MidiPlayer.enableLooping(true);
        GameConfig.musicFile = "0.mid";
        this.game.playSound();
        SaveManager.saveGlobals();
        for (int i = 0; i < GameConfig.slotCount; i++) {
          if (GameConfig.slotUsed[i]) {
            this.state = 3;
            break;
          }
          this.state = 2;
        }
      }
      else
      {
        if (GameConfig.isRightSoftPressed()) {
          GameConfig.musicOn = false;
          this.game.stopSound();
          SaveManager.saveGlobals();
          for (int i = 0; i < GameConfig.slotCount; i++) {
            if (GameConfig.slotUsed[i]) {
              this.state = 3;
              break;
            }
            this.state = 2;
          }

        }

      }

      break;
    case 20:
      // Passes through for a single frame, switching to the menu and looping 1.mid when music is
      // on.
      this.state = 2;
      if (GameConfig.musicOn) {
        MidiPlayer.enableLooping(true);
        GameConfig.musicFile = "1.mid";
        this.game.playSound();
      } else {
        this.game.stopSound();
      }
      break;
    case 16:
      if (GameConfig.isConfirmPressed()) {
        this.state = 2;
      }
      else if (GameConfig.isRightSoftPressed()) {
        GameCanvas2.instance.exitGame();
      }
      break;
    case 22:
    case 23:
      // Confirm stops sound, asks the MIDlet platform to open an external page, then exits. If
      // platformRequest throws ConnectionNotFoundException, exitGame() is skipped and the prompt
      // stays on screen.
      if (GameConfig.isConfirmPressed()) {
        try {
          this.game.stopSound();
          MainLet.instance.platformRequest("http://gamecenter.example/gamecms/go/jpgd");

          GameCanvas2.instance.exitGame();
        }
        catch (ConnectionNotFoundException connectionnotfoundexception)
        {
          connectionnotfoundexception.printStackTrace();
        }
      } else if (GameConfig.isRightSoftPressed()) this.state = 21;
      break;
    case 13:
      if (GameConfig.isConfirmPressed()) {
        this.state = 2;
      }
      else if (GameConfig.isRightSoftPressed()) {
        GameCanvas2.instance.exitGame();
      }
      break;
    case 9:
    case 15:
    case 18:
    case 19:
    }

    // Clears the key flags so one press is acted on only once.
    GameConfig.clearKeys();
  }

  /**
   * Marks loading, frees the menu sprites, then sets up the hero and starts the game state; the
   * initial map is printed only when debugging is on.
   */
  private void startNewGame()
  {
    GameConfig.loadingGame = true;
    release();
    this.game.gameState.setMainHero();

    if (Settings.debugEnabled) System.out.println(Settings.initMap);

    this.game.gameState.start();
    GameConfig.loadingGame = true;
  }

  /**
   * Draws the screen for the current state; the splash and credits branches also change state or
   * scroll values.
   */
  public final void draw(Graphics g)
  {
    switch (this.state) {
    case 0:
      // splash logos, each shown for logoFrameInterval + 1 frames
      if (this.logo == null) {
        loadLogo_Image();
      }
      // Both listed logos get a white background; any other index keeps the previous colour.
      // Anchor 3 centres the image both ways.
      switch (this.logoIndex) {
      case 0:
        g.setColor(16777215);
        break;
      case 1:
        g.setColor(16777215);
        break;
      }
      g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
      g.drawImage(this.logo[this.logoIndex], GameConfig.screenWidth >> 1, GameConfig.screenHeight >> 1, 3);

      if (this.logoFrameIndex < logoFrameInterval) {
        this.logoFrameIndex += 1;
      } else {
        this.logoFrameIndex = 0;
        // Each shown logo is nulled when the next one starts. After the last logo the array is
        // dropped and state moves to the music prompt.
        if (this.logoIndex < logos_NO - 1) {
          this.logo[this.logoIndex] = null;
          this.logoIndex += 1;
        } else {
          this.logo = null;
          this.state = 14;
        }
      }

      break;
    case 2:
    case 3:
    case 4:
    case 5:
    case 6:
    case 7:
    case 17:
    case 21:
      this.cover_Spr.getSprite(0).draw(g, GameConfig.screenWidth >> 1, GameConfig.screenHeight >> 1);
      if (this.state == 3) {
        this.cover_Image_NO = 1;
      }
      // With music off, the music entry shows sprite 11 instead of its normal caption. The y value
      // is the vertical centre of coverLabel[0].
      if ((this.state == 4) && (!GameConfig.musicOn)) {
        this.cover_Spr.getSprite(11).draw(g, GameConfig.screenWidth >> 1, (GameConfig.screenHeight >> 1) + this.coverLabel[0].offsetY + (this.coverLabel[0].height >> 1));
      }
      else {
        this.cover_Spr.getSprite(this.cover_Image_NO + 1).draw(g, GameConfig.screenWidth >> 1, (GameConfig.screenHeight >> 1) + this.coverLabel[0].offsetY + (this.coverLabel[0].height >> 1));
      }

      this.cover_Spr.play(0, -1);
      this.cover_Spr.draw(g, GameConfig.screenWidth >> 1, GameConfig.screenHeight >> 1);

      // Sets the caption for the next frame. For example, state 5 stores 5, so sprite 6 is drawn.
      switch (this.state) {
      case 2:
        this.cover_Image_NO = 0;
        break;
      case 3:
        this.cover_Image_NO = 1;
        break;
      case 4:
        this.cover_Image_NO = 2;
        break;
      case 5:
        this.cover_Image_NO = 5;
        break;
      case 6:
        this.cover_Image_NO = 6;
        break;
      case 7:
        this.cover_Image_NO = 7;
        break;
      case 17:
        this.cover_Image_NO = 4;
        break;
      case 21:
        this.cover_Image_NO = 3;
      case 18:
      case 19:
      case 20:
      }

      break;
    case 8:
      this.cover_Spr.getSprite(0).draw(g, GameConfig.screenWidth >> 1, GameConfig.screenHeight >> 1);
      g.setFont(GameConfig.font);
      this.menu_Spr.getSprite(1).draw(g, GameConfig.screenWidth >> 1, GameConfig.screenHeight >> 1);

      // The three slot backgrounds come from menuLabel[0..2]. The slot text boxes are
      // menuLabel[3..5], each with two lines of saveStrings.
      for (int i = 0; i < 3; i++) {
        // Sprite 7 marks the selected slot and sprite 8 marks the others.
        if (this.select == i)
          this.menu_Spr.getSprite(7).draw(g, GameConfig.screenWidth >> 1, (GameConfig.screenHeight >> 1) + this.menuLabel[i].offsetY);
        else {
          this.menu_Spr.getSprite(8).draw(g, GameConfig.screenWidth >> 1, (GameConfig.screenHeight >> 1) + this.menuLabel[i].offsetY);
        }
      }
      for (int i = 0; i < 3; i++) {
        // The text box is the label width plus five character widths, drawn in yellow; the second
        // save line sits one lineHeight below the first.
        TextRenderer.drawWrappedText(GameCanvas.currentGraphics, GameConfig.saveStrings[i][0], (GameConfig.screenWidth >> 1) +
          this.menuLabel[(i + 3)].offsetX, (GameConfig.screenHeight >> 1) + this.menuLabel[(i + 3)].offsetY, this.menuLabel[(i + 3)].width + GameConfig.charWidth * 5, 0, 16776960, 0);

        TextRenderer.drawWrappedText(GameCanvas.currentGraphics, GameConfig.saveStrings[i][1], (GameConfig.screenWidth >> 1) +
          this.menuLabel[(i + 3)].offsetX, (GameConfig.screenHeight >> 1) + this.menuLabel[(i + 3)].offsetY + GameConfig.lineHeight, this.menuLabel[(i + 3)].width + GameConfig.charWidth * 5, 0, 16776960, 0);
      }

      if (this.dialog_Create) {
        if ((this.select_Dialog) && (GameConfig.slotUsed[this.select])) {
          g.setColor(12023113);
          // A 176x76 frame with a 170x70 fill inset by 3 pixels. Anchor 17 is TOP|HCENTER, and
          // anchors 20 and 24 are TOP|LEFT and TOP|RIGHT.
          g.fillRect((GameConfig.screenWidth >> 1) - 88, (GameConfig.screenHeight >> 1) - 13, 176, 76);
          g.setColor(15919051);
          g.fillRect((GameConfig.screenWidth >> 1) - 85, (GameConfig.screenHeight >> 1) - 10, 170, 70);
          g.setColor(0);

          g.drawString("读取存档？", GameConfig.screenWidth >> 1, GameConfig.screenHeight >> 1, 17);

          g.drawString("是", (GameConfig.screenWidth >> 1) - 50, (GameConfig.screenHeight >> 1) + 35, 20);
          // Before the next update sets select_Dialog, the break leaves draw() without showing a
          // box.
          g.drawString("否", (GameConfig.screenWidth >> 1) + 50, (GameConfig.screenHeight >> 1) + 35, 24); } else { if (!this.select_Dialog) break;
          if (!GameConfig.slotUsed[this.select]) {
            g.setColor(12023113);
            g.fillRect((GameConfig.screenWidth >> 1) - 88, (GameConfig.screenHeight >> 1) - 13, 176, 76);
            g.setColor(15919051);
            g.fillRect((GameConfig.screenWidth >> 1) - 85, (GameConfig.screenHeight >> 1) - 10, 170, 70);
            g.setColor(0);

            g.drawString("开始新游戏？", GameConfig.screenWidth >> 1, GameConfig.screenHeight >> 1, 17);

            g.drawString("是", (GameConfig.screenWidth >> 1) - 50, (GameConfig.screenHeight >> 1) + 35, 20);
            g.drawString("否", (GameConfig.screenWidth >> 1) + 50, (GameConfig.screenHeight >> 1) + 35, 24);
          }
        }
      }break;
    case 10:
      this.cover_Spr.getSprite(0).draw(g, GameConfig.screenWidth >> 1, GameConfig.screenHeight >> 1);
      g.setFont(GameConfig.font);
      this.menu_Spr.getSprite(3).draw(g, GameConfig.screenWidth >> 1, GameConfig.screenHeight >> 1);
      g.setColor(0);

      // lines per help page
      int linesPerPage = this.helpLabel[0].height / GameConfig.lineHeight;
      for (int i = this.helpPage * linesPerPage; (i < helpLines.length) && (i < (this.helpPage + 1) * linesPerPage); i++)
      {
        g.drawString(helpLines[i], (GameConfig.screenWidth >> 1) + this.helpLabel[0].offsetX, (
          GameConfig.screenHeight >> 1) + this.helpLabel[0].offsetY +
          (i - this.helpPage * linesPerPage) * GameConfig.lineHeight, 20);
      }
      break;
    case 11:
      this.cover_Spr.getSprite(0).draw(g, GameConfig.screenWidth >> 1, GameConfig.screenHeight >> 1);
      this.menu_Spr.getSprite(4).draw(g, GameConfig.screenWidth >> 1, GameConfig.screenHeight >> 1);

      this.scrollY -= this.scrollSpeed;

      int lineY = 0;
      // restart the credits once they have scrolled out at the top
      if (this.scrollY < -GameConfig.lineHeight * creditLines.length) {
        this.scrollY = ((GameConfig.screenHeight >> 1) + this.creditLabel[0].offsetY + this.creditLabel[0].height);
      }
      g.setColor(0);
      // Clips drawing to the credit label rectangle, so lines appear only inside the box.
      g.setClip((GameConfig.screenWidth >> 1) + this.creditLabel[0].offsetX, (GameConfig.screenHeight >> 1) + this.creditLabel[0].offsetY, this.creditLabel[0].width,
        this.creditLabel[0].height);
      lineY = this.scrollY;
      for (int i = 0; i < creditLines.length; i++) {
        // Only lines whose y lies between 0 and screenHeight - lineHeight are drawn, and the loop
        // stops at the first line below that range.
        if ((lineY > 0) && (lineY < GameConfig.screenHeight - GameConfig.lineHeight))
          g.drawString(creditLines[i], (GameConfig.screenWidth >> 1) + 85 + this.creditLabel[0].offsetX, lineY, 20);
        else if (lineY > GameConfig.screenHeight - GameConfig.lineHeight) {
          break;
        }
        lineY += GameConfig.lineHeight;
      }
      // Restores the full-screen clip for later drawing.
      g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
      break;
    case 12:
      TextRenderer.drawWrappedText(g, "是否退出游戏？", GameConfig.screenWidth >> 1, GameConfig.screenHeight >> 1, GameConfig.screenWidth >> 1, 16711680, 16711680, 33);

      g.setColor(16777215);
      // Anchors 36 and 40 are BOTTOM|LEFT and BOTTOM|RIGHT, which places the soft-key labels in
      // the bottom corners.
      g.drawString("确定", 0, GameConfig.screenHeight, 36);
      g.drawString("返回", GameConfig.screenWidth, GameConfig.screenHeight, 40);
      break;
    case 13:
      // setColor ignores the high byte, so this is black and -1 is white.
      g.setColor(-16777216);
      g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
      g.setColor(-1);

      TextUtil.drawText(g, "游戏结束！", GameConfig.screenWidth >> 1, GameConfig.screenHeight >> 1, 33);
      TextUtil.drawText(g, "返回菜单", 0, GameConfig.screenHeight, 36);
      TextUtil.drawText(g, "退出游戏", GameConfig.screenWidth, GameConfig.screenHeight, 40);
      break;
    case 14:
      g.setColor(0);
      g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);

      // Anchor 65 is BASELINE|HCENTER, which centres the prompt horizontally on its baseline.
      TextRenderer.drawOutlinedString(GameCanvas.currentGraphics, "是否开启音乐？", GameConfig.screenWidth >> 1, GameConfig.screenHeight >> 1, 65280, 16711680, 65);

      TextRenderer.drawOutlinedString(GameCanvas.currentGraphics, "是", 0, GameConfig.screenHeight, 65280, 16711680, 36);

      TextRenderer.drawOutlinedString(GameCanvas.currentGraphics, "否", GameConfig.screenWidth, GameConfig.screenHeight, 16711680, 65280, 40);
      break;
    case 16:
      g.setColor(-16777216);
      g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
      g.setColor(-1);

      TextUtil.drawText(g, "游戏结束", GameConfig.screenWidth / 2, GameConfig.screenHeight / 2, 33);
      TextUtil.drawText(g, "返回菜单", 0, GameConfig.screenHeight, 36);
      TextUtil.drawText(g, "退出游戏", GameConfig.screenWidth, GameConfig.screenHeight, 40);
      break;
    case 22:
    case 23:
      g.setColor(16777215);
      // The prompt wraps to two thirds of the screen width.
      TextRenderer.drawWrappedText(g, "你确定要退出游戏并访问 QQ 游戏中心？", GameConfig.screenWidth >> 1, GameConfig.screenHeight >> 1, (GameConfig.screenWidth << 1) / 3, 16748544, 16748544, 17);
      g.setColor(255);
      g.drawString("确定", 0, GameConfig.screenHeight, 36);
      g.drawString("返回", GameConfig.screenWidth, GameConfig.screenHeight, 40);
      break;
    default:
      break;
    }
  }

  /**
   * Drops the logos, both sprite sheets and three of the cursor arrays; the sheets are null
   * afterwards until init() runs again.
   */
  public final void release()
  {
    this.logo = null;
    this.cover_Spr.release();
    this.cover_Spr = null;
    this.menu_Spr.release();
    this.menu_Spr = null;
    this.coverLabel = null;
    this.menuLabel = null;
    this.helpLabel = null;
  }
}
