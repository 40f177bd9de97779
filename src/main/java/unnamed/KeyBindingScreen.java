package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/** Base screen that tracks the keys held down. */
public abstract class KeyBindingScreen implements GameScreen {
  /** Bit flags of the keys held down. */
  public static int pressedFlags = 0;
  
  /** Key codes held down, in press order. */
  static Vector pressedKeys = new Vector();
  
  /**
   * Constructing any subclass restores keyA and keyB to their defaults.
   */
  public KeyBindingScreen() {
    GameConfig.keyA = GameConfig.defaultKeyA;
    GameConfig.keyB = GameConfig.defaultKeyB;
  } // end KeyBindingScreen
  
  public final void paint(Graphics g) {
    drawFrame(g);
  } // end paint
  
  public abstract void drawFrame(Graphics g);
  
  /** Maps a key code to its bit flag. */
  public static int keyToFlag(int keyCode) {
    if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
      return 1 << (keyCode - Canvas.KEY_NUM0);
    }
    switch (keyCode) {
      case -7:
        return 131072;

      case -6:
        return 262144;

      case -5:
        return 65536;

      case -4:
        return 32768;

      case -3:
        return 16384;

      case -2:
        return 8192;

      case -1:
        return 4096;

      case 98:
        return 256;

      case 102:
        return 16;

      case 103:
        return 32;
      
      case 104:
        return 64;

      case 106:
        return 2048;

      case 109:
        return 1;

      case 110:
        return 512;
      
      case 114:
        return 2;
      
      case 116:
        return 4;
      
      case 117:
        return 1024;
      
      case 118:
        return 128;
      
      case 121:
        return 8;
      
      default:
        return 524288;
    } // end switch
  } // end keyToFlag
  
  public final void keyPressed(int keyCode) {
    // while a key is being captured, only remember it
    if (GameConfig.capturing) {
      GameConfig.capturedKey = keyCode;
      return;
    } // end if

    // contains compares with equals, so a repeated press is stored only once.
    Integer keyCodeObject = new Integer(keyCode);
    if (!pressedKeys.contains(keyCodeObject)) {
      pressedKeys.addElement(keyCodeObject);
    } // end if

    GameConfig.keyCode = keyCode;

    pressedFlags |= (KeyBindingScreen.keyToFlag(keyCode));
  } // end keyPressed
  
  public final void keyReleased(int keyCode) {
    // XOR with all ones inverts the mask, which clears only this key's bit.
    pressedFlags &= (KeyBindingScreen.keyToFlag(keyCode) ^ 0xFFFFFFFF);
    pressedKeys.removeElement(new Integer(keyCode));

    // fall back to the most recent key still held
    if (!pressedKeys.isEmpty()) {
      GameConfig.keyCode = ((Integer)pressedKeys.lastElement()).intValue();
    } else {
      GameConfig.clearKeys();
    } // end if

    // Every release resets these OptionScreen fields, even while other keys are still held.
    OptionScreen.repeatCount = 0;
    OptionScreen.holdingLeft = false;
    OptionScreen.holdingRight = false;
  } // end keyReleased
} // end KeyBindingScreen
