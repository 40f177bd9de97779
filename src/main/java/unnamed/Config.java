/*
 * Runs a full-screen text dialog that walks the user through sending a series of SMS messages and
 * reports the outcome to the caller. show() starts a thread whose run() loop checks soft keys,
 * arrow keys and taps about every 100 ms. It moves a static state machine through setState(),
 * starts one SmsSender per message and polls that sender's status. setState() chooses the text for
 * each state and wraps it into lines on the shared ScrollPanel, which paint() draws under a title
 * bar with soft key labels and blinking scroll arrows. Progress per item is saved to a record
 * store. When state reaches STATE_RETURN, the loop copies orderResult into result and restores the
 * parent screen.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class Config extends Canvas implements Runnable {
  private Display display;
  
  private Displayable parent;
  
  /**
   * These are defaults until the constructor reads the real canvas size; paint() refreshes both
   * values, and setState() and drawButtons() lay out from them.
   */
  static int screenWidth = 240;
  
  public static int screenHeight = 320;
  
  private SmsSender sender;
  
  // current screen state; STATE_RETURN ends the loop in run()
  private static byte state = -1;
  
  /**
   * message holds the text of the current state, and smsText and smsTextAlt hold the item's first
   * and follow-up prompts, each ending in a newline.
   */
  private static String message = "", smsText = "", smsTextAlt = "";
  
  private static String orderSuccessText = "恭喜已经成功点播游戏！共发送了2条短信。请您继续体验精彩游戏，感谢您的支持！";
  private static String payRequiredText = "您还未完成付费，建议你继续付费。";
  
  /**
   * The constructor sets this to true, and it picks which set of result codes is used: 0, 1 and 2
   * when true, 3, 4 and 5 when false.
   */
  private boolean isTrial;
  
  // outcome copied to result when the screen closes
  private int orderResult;
  
  /**
   * The caller reads this after the dialog closes. It is -1 until run() ends, then the final
   * orderResult code, from 0 to 5.
   */
  public static int result = -1;
  /**
   * Index into the PaymentConfig prompt arrays, and the key under which progress is saved.
   */
  public static int itemIndex;
  
  /**
   * Because state starts at -1 and is never set back to it, this is -1 only after the first
   * setState() call since the class loaded.
   */
  private static byte previousState;
  
  /**
   * Counts paint() calls; its value modulo 12 times the blinking of the scroll arrows.
   */
  private int frameCounter = 0;
  
  /**
   * While this is true the left key scrolls the text instead of sending. paint() clears it once
   * the last page is reached.
   */
  private boolean hasNextPage;
  
  private static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
  
  public static final byte STATE_RETURN = 0;
  
  public static final byte STATE_INTRO = 1;
  
  public static final byte STATE_MENU = 2;
  
  public static final byte STATE_ORDER_MONTH = 3;
  
  public static final byte STATE_PAY_REQUIRED = 4;
  
  public static final byte STATE_CONFIRM_MONTH = 5;
  
  public static final byte STATE_ORDER_MONTH_PROCEED = 6;
  
  public static final byte STATE_ORDER_SENDING_MONTH = 7;
  
  public static final byte STATE_NO_CONDIF = 8;
  
  public static final byte STATE_ORDER_FAILED = 9;
  
  // touch areas of the left and right soft buttons
  private int[][] buttonAreas = {
      {      0, screenHeight - 80,       86, screenHeight}, 
      {screenWidth - 86, screenHeight - 80, screenWidth, screenHeight}
    };
  
  /**
   * A value of -10 means no tap is pending, since it lies outside every button area.
   */
  private int pointerX = -10;
  
  private int pointerY = -10;
  
  /**
   * Takes the display to draw on, the screen to restore on exit and the item whose prompts and
   * progress are used. It starts in STATE_MENU, or in STATE_NO_CONDIF when GameState fails
   * validation.
   */
  public Config(Display d, Displayable p, int itemIndex) {
    this.setFullScreenMode(true);
    display = d;
    parent = p;
    screenWidth = getWidth();
    screenHeight = getHeight();

    // Replaces the initial 86x80 areas with 40x40 squares in the bottom corners. For example, on a
    // 240x320 screen the right area spans x 200 to 240 and y 280 to 320. The guards keep
    // coordinates at zero if the canvas reports no size.
    buttonAreas = new int[][]{
        {      0, (screenHeight > 0? screenHeight - 40:0),       40, (screenHeight > 0? screenHeight:0)}, 
        {(screenWidth > 0? screenWidth - 40:0), (screenHeight > 0? screenHeight - 40:0),(screenWidth > 0? screenWidth:0), (screenHeight > 0? screenHeight:0)}    
};
    
    KeyState.chooseLayout();
    
    // Reset here so a caller never sees a previous dialog's outcome while this one is still open.
    result = -1;
    Config.itemIndex = itemIndex;
    
    if (!GameState.getInstance().validateState()) {
      setState(STATE_NO_CONDIF);
    } else {
      this.orderResult = 0;
      this.isTrial = true;
      setState(STATE_MENU);
    } // end if
    
    // setState() has already filled ScrollPanel by this point, so the test below sees the wrapped
    // first message. For example, 12 rows with 8 visible gives 0 < 4, which means there is another
    // page.
    hasNextPage = false;
    
    // the text is longer than one page
    if(ScrollPanel.getInstance().scrollPos < ( ScrollPanel.getInstance().viewHeight - ScrollPanel.getInstance().viewWidth))
        {
            hasNextPage = true;
        }
  } // end Config
  
  /**
   * The loop thread reads input and repaints on its own, so show() returns immediately.
   */
  public final void show() {
    Thread t = new Thread(this);
    t.start();
    
    display.setCurrent(this);
  } // end show
  
  /**
   * Each pass handles at most one input, because the tests are chained with else-if: left key or
   * area, then right, then scroll up, then scroll down.
   */
  public final void run() {
    while (state != Config.STATE_RETURN) {
      // left soft key or left touch area
      if (KeyState.consumePress(5) || this.hitButton(0)) {
        switch (state) {
          case Config.STATE_INTRO:
            setState(Config.STATE_MENU);
            break;
          
          case Config.STATE_MENU:
            if (hasNextPage) {
              ScrollPanel.getInstance().scroll(3);
            } else if (GameState.turn < GameState.round) {
              int index = GameState.turn;
              if (index == 0) {
                this.sender = null;
                this.sender = new SmsSender(GameState.tag, GameState.nameA);
              } else {
                this.sender = null;
                this.sender = new SmsSender(GameState.title, GameState.nameB);
              }
              
              // The loop stays in STATE_ORDER_MONTH_PROCEED until the worker moves status off 0.
              // Status 1 means sent, 2 leads to STATE_ORDER_SENDING_MONTH and 3 to
              // STATE_ORDER_FAILED.
              this.sender.status = 0;
              this.sender.worker = new Thread(sender);
              this.sender.worker.start();
              
              setState(STATE_ORDER_MONTH_PROCEED);
            }
            break;
          
          // Reached after the last message is sent. The left key closes the dialog with result 2
          // in trial mode, or 5 otherwise.
          case Config.STATE_ORDER_MONTH:
            if (isTrial) {
              orderResult = 2;
            } else {
              orderResult = 5;
            }
            state = Config.STATE_RETURN;
            break;
          
          case Config.STATE_PAY_REQUIRED:
            // Goes back to the state shown before the pay prompt. setState() then records
            // STATE_PAY_REQUIRED as the new previousState.
            setState(previousState);
            break;
          
          case Config.STATE_CONFIRM_MONTH:
            setState(Config.STATE_MENU);
            break;
          
          // Both failure screens go back to the menu without advancing turn, so the same message
          // is sent again on the next confirmation.
          case Config.STATE_ORDER_SENDING_MONTH:
          case Config.STATE_ORDER_FAILED:
            setState(Config.STATE_MENU);
            break;
          
          // The dialog closes with orderResult still at its default of 0, because this path never
          // assigns it.
          case Config.STATE_NO_CONDIF:
            state = Config.STATE_RETURN;
            break;
        } // end switch
        
      // right soft key or right touch area
      } else if (KeyState.consumePress(6) || this.hitButton(1)) {
        switch (state) {
          case Config.STATE_INTRO:
          case Config.STATE_CONFIRM_MONTH:
            // When no earlier state exists, the right key opens the pay prompt instead of closing
            // the dialog.
            if (previousState == -1) {
              setState(Config.STATE_PAY_REQUIRED);
            } else {
              state = Config.STATE_RETURN;
            }
            break;
          
          case Config.STATE_MENU:
            // In the menu, the right key opens the pay prompt only while messages remain; after
            // all are sent it does nothing.
            if (GameState.turn < GameState.round) {
              setState(STATE_PAY_REQUIRED);
            }
            break;
          
          // Leaving from the pay prompt keeps whatever orderResult was set so far.
          case Config.STATE_PAY_REQUIRED:
            state = Config.STATE_RETURN;
            break;
        } // end switch
        
      } else if (KeyState.consumePress(0)) {
        // Scrolling is clamped between 0 and the row count minus the visible rows. For example, 12
        // rows with 8 visible allows scrollPos from 0 to 4.
        if (ScrollPanel.getInstance().scrollPos > 0) {
          ScrollPanel.getInstance().scroll(-1);
        }
      } else if (KeyState.consumePress(1)) {
        if (ScrollPanel.getInstance().scrollPos < (ScrollPanel.getInstance().viewHeight - ScrollPanel.getInstance().viewWidth)) {
          ScrollPanel.getInstance().scroll(1);
        }
      } // end if
      
      KeyState.updateRepeats();
      
      // check the result of the message being sent
      if (state == Config.STATE_ORDER_MONTH_PROCEED) {
        if (sender.status == 1) {
          // The count is advanced and saved before the next state is chosen, so the record store
          // holds it even if the dialog closes afterwards.
          GameState.turn++;
          saveRecord(itemIndex, GameState.turn, GameState.round);
          if (GameState.turn == GameState.round) {
            setState(Config.STATE_ORDER_MONTH);
          } else {
            // Records how far a partial run got: 0 or 3 when nothing is counted as sent, 1 or 4
            // when some messages are.
            if (isTrial) {
              if (GameState.turn > 0) {
                orderResult = 1;
              } else {
                orderResult = 0;
              }
            } else {
              if (GameState.turn > 0) {
                orderResult = 4;
              } else {
                orderResult = 3;
              }
            }
            
            // This sleep blocks the loop, so for four seconds no input is read and no repaint is
            // requested before the menu shows the follow-up prompt.
            try {
              Thread.sleep(4000);
            } catch (InterruptedException e) {
              e.printStackTrace();
            }
            setState(Config.STATE_MENU);
          }
        } else if (sender.status == 2) {
          setState(Config.STATE_ORDER_SENDING_MONTH);
        } else if (sender.status == 3) {
          setState(Config.STATE_ORDER_FAILED);
        } // end if
      } // end if
      
      // One repaint per pass drives paint()'s counters, so a 12-frame blink cycle lasts about 1.2
      // seconds.
      repaint();
      
      try {
        Thread.sleep(100);
      } catch (InterruptedException iex) {
        iex.printStackTrace();
      } // end try
    } // end while
    
    // result is set only after the loop exits, and then the parent screen is restored.
    result = orderResult;
    
    display.setCurrent(parent);
  } // end run
  
  /**
   * Once the dialog is closing, paint() clears to black and stops. Otherwise it draws the panel in
   * the mode held by ScrollPanel.mode, which setState() always sets to 0. Modes 1 and 2 advance
   * the panel's tick, scrollPos and charIndex from inside paint.
   */
  protected final void paint(Graphics g) {
    screenWidth = getWidth();
    screenHeight = getHeight();
    g.setColor(0x000000);
    g.fillRect(0, 0, screenWidth, screenHeight);
    
    if (state == Config.STATE_RETURN) return;
    
    g.setColor(0xE9E8E8);
    g.fillRect(0, 0, screenWidth, screenHeight);
    
    // draw the visible lines of the text panel below the title bar
    ScrollPanel panel = ScrollPanel.getInstance();
    // Text starts one small-font line down, below the title bar that is drawn over the top
    // afterwards.
    int top = font.getHeight();
    g.setColor(0x000000);
    g.setFont(panel.font);
    switch (panel.mode) {
      case 0:
        // Draws at most viewWidth rows starting at scrollPos. For example, scrollPos 4 with 8
        // visible rows draws rows 4 to 11 in slots 0 to 7.
        for (int line = panel.scrollPos; line - panel.scrollPos < panel.viewWidth && line < panel.lines.length; line++) {
          g.drawString(panel.lines[line], 0, top + panel.font.getHeight() * (line - panel.scrollPos), Graphics.TOP | Graphics.LEFT);
        }
        break;
      
      // scrolls one line every 25 frames
      case 1:
        panel.tick++;
        if (!panel.finished) {
          for (int line = panel.scrollPos; line - panel.scrollPos < panel.viewWidth && line < panel.lines.length; line++) {
            g.drawString(panel.lines[line], 0, top + panel.font.getHeight() * (line - panel.scrollPos), Graphics.TOP | Graphics.LEFT);
          }
          // scrollPos advances every 25 ticks until it reaches the last page, where tick restarts.
          // The panel finishes once tick reaches 40 there.
          if (panel.tick % 25 == 0 && panel.scrollPos < panel.lines.length - panel.viewWidth) {
            panel.scrollPos++;
            if (panel.scrollPos == panel.lines.length - panel.viewWidth) {
              panel.tick = 0;
            }
          }
          if (panel.scrollPos >= panel.lines.length - panel.viewWidth && panel.tick == 40) {
            panel.finished = true;
          }
        }
        break;
      
      // types the text out one character every two frames
      case 2:
        panel.tick++;
        if (!panel.finished) {
          for (int line = panel.scrollPos; line - panel.scrollPos < panel.viewWidth && line < panel.lines.length; line++) {
            if (line < panel.currentLine) {
              g.drawString(panel.lines[line], 0, top + panel.font.getHeight() * (line - panel.scrollPos), Graphics.TOP | Graphics.LEFT);
            }
            if (line == panel.currentLine) {
              // The current row is drawn up to charIndex, which grows on even ticks. At the end of
              // the row the next row begins and tick restarts.
              g.drawSubstring(panel.lines[line], 0, panel.charIndex, 0, top + panel.font.getHeight() * (line - panel.scrollPos), Graphics.TOP | Graphics.LEFT);
              if (panel.charIndex != panel.lines[line].length() && panel.tick % 2 == 0) {
                panel.charIndex++;
                if (panel.charIndex == panel.lines[line].length() && panel.currentLine - panel.scrollPos < panel.viewWidth) {
                  panel.currentLine++;
                  panel.charIndex = 0;
                  panel.tick = 0;
                }
              }
            }
          }
          // After a full page is typed, the panel moves on a page 10 ticks later and finishes once
          // past the last row. A text that ends within the page finishes 10 ticks after its last
          // row.
          if (panel.currentLine - panel.scrollPos == panel.viewWidth && panel.tick == 10) {
            panel.scroll(panel.viewWidth);
            if (panel.scrollPos >= panel.viewHeight) {
              panel.finished = true;
            }
          } else if (panel.currentLine == panel.viewHeight && panel.tick == 10) {
            panel.finished = true;
          }
        }
        break;
    } // end switch
    
    // The title bar is drawn after the text, so it covers the top strip.
    g.setColor(0x999595);
    g.fillRect(0, 0, screenWidth, font.getHeight());
    
    g.setColor(0xEBE9E9);
    g.drawString("订购", screenWidth / 2, 0, Graphics.TOP | Graphics.HCENTER);
  
    g.setFont(font);
   
    // soft key labels for the current state
    switch (state) {
      case Config.STATE_INTRO:
      case Config.STATE_MENU:
            // The left label changes once the last-page check below clears hasNextPage.
            if(hasNextPage) drawButtons(g, "下页", "返回");
            else drawButtons(g, "下一步", "返回");
            break;
      
      case Config.STATE_ORDER_MONTH:
            drawButtons(g, "确定", null);
            break;
      
      case Config.STATE_PAY_REQUIRED:
            drawButtons(g, "付费", "退出");
            break;
      
      case Config.STATE_CONFIRM_MONTH:
            drawButtons(g, "确定", "返回");
            break;
      
      case Config.STATE_ORDER_SENDING_MONTH:
            drawButtons(g, "确定", null);
            break;
      
      case Config.STATE_NO_CONDIF:
      case Config.STATE_ORDER_FAILED:
            drawButtons(g, "确定", null);
            break;
    } // end switch
    
    this.frameCounter++;
    
    // blinking arrow: more text above
    if(ScrollPanel.getInstance().scrollPos > 0)
    {
        // The up arrow shows on counts 0 to 7 of each 12 and the down arrow on counts 5 to 11, so
        // both are visible on counts 5 to 7.
        if(frameCounter % 12 < 8)
            {
              g.setColor(0xFFFFFF);
                  g.fillTriangle( screenWidth/2 - 14, screenHeight - 3,  
                                screenWidth/2 - 4, screenHeight - 3, 
                                screenWidth/2 - 9, screenHeight - 12);
            }
    }
    
    // blinking arrow: more text below
    if(ScrollPanel.getInstance().scrollPos < ( ScrollPanel.getInstance().viewHeight - ScrollPanel.getInstance().viewWidth))
    {
        if(frameCounter % 12 > 4)
        {
            g.setColor(0xFFFFFF);
             g.fillTriangle( screenWidth/2 + 14, screenHeight - 12,  
                                screenWidth/2 + 3, screenHeight - 12, 
                                screenWidth/2 + 9, screenHeight - 3);
        }
    }
    
    // the last page has been reached
    if(ScrollPanel.getInstance().scrollPos > 0 && ScrollPanel.getInstance().scrollPos >= ( ScrollPanel.getInstance().viewHeight - ScrollPanel.getInstance().viewWidth) )
    {
        // This needs scrollPos > 0, so text that fits on one page never sets or clears the flag
        // here.
        hasNextPage = false;
    }
    
  } // end paint
  
  /**
   * Key events only reach KeyState; run() reads them on its next pass.
   */
  protected final void keyPressed(int keyCode) {
    KeyState.press(keyCode);
  } // end keyPressed
  
  protected final void keyReleased(int keyCode) {
    KeyState.release(keyCode);
  } // end keyReleased
  
  /** Returns whether the last touch hit the given button area, and clears it if so. */
  private boolean hitButton(int type) {
    // Bounds are exclusive, so a tap at x 200 misses a right area that starts at 200. The
    // non-short-circuit & evaluates all four tests. A hit resets the tap to -10 so it fires only
    // once.
    if ((pointerX > buttonAreas[type][0])&
        (pointerX < buttonAreas[type][2])&
        (pointerY > buttonAreas[type][1])&
        (pointerY < buttonAreas[type][3])) {
        pointerX = pointerY = -10;
        return true;
      
    } // end if
    
    return false;
  } // end hitButton
  
  /**
   * Only the latest tap is kept until run() tests it.
   */
  protected final void pointerPressed(int x, int y) {
    pointerX = x;
    pointerY = y;
  } // end pointerPressed
  
  /** Draws the soft key bar at the bottom of the screen. */
  private static void drawButtons(Graphics g, String leftText, String rightText) {
    // The bar is one small-font line high, with labels anchored to the bottom corners; a null
    // right label leaves that side blank.
    g.setColor(0x000000);
    g.fillRect(0, screenHeight - font.getHeight(), screenWidth, font.getHeight());
    g.setColor(0xEBE9E9);
    g.drawString(leftText, 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
    
    if (rightText != null) g.drawString(rightText, screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
  } // end drawButtons
  
  /** Stores the sent and total message counts of an item as int triples in record 1. */
  private static void saveRecord(int itemid, int turn, int round) 
    {
        try
          {
            // Opens the store, creating it if absent. Record 1 holds every item as one flat list
            // of ints.
            RecordStore recordStore = RecordStore.openRecordStore("SMS_DATA", true);
            
            if (recordStore.getNumRecords() > 0)
              {
                byte [] bytes = recordStore.getRecord(1);
                
                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
                DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
                
                // Four bytes per int. For example, a 24-byte record gives 6 ints, which is two
                // triples.
                int [] settings = new int [dataInputStream.available() / 4];
                
                int index = 0;
                while (index < settings.length)
                  {
                    settings[index++] = dataInputStream.readInt();
                  } // end while
                
                boolean found = false;
                // Stepping by 3 compares only the item ids, and only the first matching entry is
                // updated.
                for (int i = 0; i < settings.length; i += 3)
                  {
                    if (settings[i] == itemid)
                      {
                        settings[i+1] = turn;
                        settings[i+2] = round;
                        found = true;
                        break;
                      } // end if
                  } // end for
                                
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
                
                // The whole list is written back, with a new triple appended when the item was not
                // found.
                for (int i = 0; i < settings.length; i++)
                  {
                    dataOutputStream.writeInt(settings[i]);
                  } // end for
                
                // append a new entry for an item not stored yet
                if (!found)
                  {
                    dataOutputStream.writeInt(itemid);
                    dataOutputStream.writeInt(turn);
                    dataOutputStream.writeInt(round);
                  } // end if
                
                byte [] savedData = byteArrayOutputStream.toByteArray();
                recordStore.setRecord(1, savedData, 0, savedData.length);
                
                recordStore.closeRecordStore();
              }
            else
              {
                // On an empty store the first added record gets id 1, which the update branch
                // later reads and overwrites.
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(baos);
                dos.writeInt(itemid);
                dos.writeInt(turn);
                dos.writeInt(round);
                byte [] savedData = baos.toByteArray();
                recordStore.addRecord(savedData, 0, savedData.length);
                
                recordStore.closeRecordStore();
              }
          }
        catch (RecordStoreFullException exsrsf)
          {
              exsrsf.printStackTrace();
          }
        catch (RecordStoreNotFoundException exnsrsn)
          {
              exnsrsn.printStackTrace();
          }
        catch (Exception exe)
          {
              exe.printStackTrace();
          }
    }
    
  public final void hideNotify() {
  } // end hideNotify
  
  /**
   * Sets the message for the new state, then resets the shared ScrollPanel and re-wraps the text.
   * The constructor and run() both rely on the panel being ready right after this returns.
   */
  private static void setState(byte s) {
    previousState = state;
    
    state = s;
    message = null;
    
    switch (state) {
      case Config.STATE_INTRO:
             smsText = PaymentConfig.purchasePrompts[itemIndex].concat("\n");
             smsTextAlt = PaymentConfig.followUpPrompts[itemIndex].concat("\n");
             message = smsText.concat(GameState.message);
        break;
      
      case Config.STATE_MENU:
             smsText = PaymentConfig.purchasePrompts[itemIndex].concat("\n");
             smsTextAlt = PaymentConfig.followUpPrompts[itemIndex].concat("\n");
       // Before any message is sent the first prompt is shown; after that, the follow-up prompt.
       if(GameState.turn == 0)
       message = smsText.concat(GameState.message);
       else message = smsTextAlt.concat(GameState.message).concat("\n");
        break;
      
      case Config.STATE_ORDER_MONTH:
        message = orderSuccessText.concat("\n");
        break;
      
      case Config.STATE_PAY_REQUIRED:
        message = payRequiredText.concat("\n");
        break;
      
      case Config.STATE_CONFIRM_MONTH:
        // Shows the remaining and total counts. For example, round 2 and turn 1 gives 1 remaining
        // out of 2.
        message = "您上次还欠发 短信".concat(Integer.toString(GameState.round - GameState.turn))
            .concat("条，总共").concat(Integer.toString(GameState.round))
            .concat("条，点击\"确定\"继续。\n").concat(GameState.message);
        break;
      
      case Config.STATE_ORDER_MONTH_PROCEED:
        message = "信息发送中，请稍等...\n";
        break;
      
      case Config.STATE_ORDER_SENDING_MONTH:
        message = "信息发送失败，请检查手机网络状态以及是否欠费。\n";
        break;
      
      case Config.STATE_NO_CONDIF:
        message = "游戏配置文件读取失败，请检查jad文件中信息是否正确。\n";
        break;
      
      case Config.STATE_ORDER_FAILED:
        message = "用户取消短信发送\n或者您的手机设置为Java程序禁止发送短信，请退出游戏检查短信发送设置。\n";
        break;
    } // end switch
    
    // lay the message out in the text panel between title and soft key bar
    ScrollPanel panel = ScrollPanel.getInstance();
    // The text area excludes the title and soft key bars. For example, with a 16-pixel font on a
    // 320-pixel screen this is 288, which is 18 rows.
    int areaHeight = screenHeight - 2 * font.getHeight();
    int areaWidth = screenWidth;
    panel.font = font;
    panel.mode = 0;
    panel.finished = false;
    panel.scrollPos = 0;
    panel.currentLine = 0;
    panel.charIndex = 0;
    // The minimums keep at least one row visible and at least one wide character per row, so
    // wrapping can make progress.
    if (areaHeight < font.getHeight()) {
      panel.areaHeight = font.getHeight();
    } else {
      panel.areaHeight = areaHeight;
    }
    if (areaWidth < font.charWidth('哈')) {
      panel.areaWidth = font.charWidth('哈');
    } else {
      panel.areaWidth = areaWidth;
    }
    // Holds the number of rows that fit on one page.
    panel.viewWidth = panel.areaHeight / panel.font.getHeight();
    
    // split the message into lines that fit the panel width
    String text = message;
    if (text == null) {
      panel.lines = null;
    } else {
      // Wraps the text greedily by pixel width. pos scans the unconsumed text, and each row is cut
      // off its front.
      int pos = 0;
      int lineWidth = 0;
      Vector rows = new Vector();
      while (text.length() > pos) {
        char ch = text.charAt(pos);
        switch (ch) {
          case '\t': {
            // a tab becomes seven spaces
            StringBuffer buffer = new StringBuffer(text);
            buffer.deleteCharAt(pos);
            buffer.insert(pos, "       ");
            text = buffer.toString();
            break;
          }
          // The newline ends the row and is dropped. Since most messages end in a newline, they
          // gain a final empty row.
          case '\n':
            rows.addElement(text.substring(0, pos));
            text = text.substring(pos + 1);
            lineWidth = 0;
            pos = 0;
            break;
          default:
            // A character that would overflow starts the next row instead. For example, at width
            // 240 with 230 already used, a 12-pixel character breaks the row.
            if (lineWidth + font.charWidth(ch) > panel.areaWidth) {
              rows.addElement(text.substring(0, pos));
              text = text.substring(pos);
              lineWidth = 0;
              pos = 0;
            } else {
              lineWidth += font.charWidth(ch);
              pos++;
            }
            break;
        } // end switch
      } // end while
      // The leftover text becomes the last row, and may be empty. For example, "AB\n" yields two
      // rows, "AB" and "".
      rows.addElement(text);
      String[] lines = new String[rows.size()];
      rows.copyInto(lines);
      panel.lines = lines;
    }
    if (panel.lines != null) {
      // Total row count, used by the scroll limits together with viewWidth.
      panel.viewHeight = panel.lines.length;
    }
    panel.tick = 0;
  } // end setState
} // end Config
