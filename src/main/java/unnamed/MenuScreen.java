/*
 * Shows a six-entry purchase menu over the current game scene, with a cursor the player moves to
 * pick an entry. init loads the sprite sheet once and fetches the cursor offsets. Each update
 * handles at most one of up, down, confirm or the right soft key. Confirm either queues a message
 * dialog or calls game.startPurchase with the entry number 1 to 6. release drops the sheet so the
 * next init reloads it, and the right soft key releases the menu and hands control to
 * game.gameState.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MenuScreen implements GameScene
{
    private GameCanvas2 game;
    private SpriteSheet spriteSheet;
    private int selectedIndex = 0;
    /**
     * One offset per menu entry, indexed by selectedIndex, so the array needs at least six
     * elements.
     */
    private CursorFrame[] cursorFrames;

    public MenuScreen(GameCanvas2 game)
    {
        this.game = game;
    }

    public final void init()
    {
        // The sheet survives repeated init calls and is reloaded only after release has set it to
        // null, while the cursor frames are fetched again on every init.
        if (spriteSheet == null)
        {
            spriteSheet = new SpriteSheet("/U02");
        }
        cursorFrames = spriteSheet.getSprite(0x26).getCursors();
    }

    public final void update()
    {
        // The sound plays only when both pending flags agree, and pendingAction is reset so it
        // plays once.
        if (GameConfig.pendingAction == 2 &&
                GameConfig.hasPendingAction)
        {
            game.playSound();
            GameConfig.pendingAction = 0;
        }
        // Up and down wrap around entries 0 to 5: up from 0 goes to 5, and down from 5 goes to 0.
        if (GameConfig.isUp())
        {
            selectedIndex--;
            if (selectedIndex < 0)
            {
                selectedIndex = 5;
            }
        }
        else if (GameConfig.isDown())
        {
            selectedIndex++;
            if (selectedIndex > 5)
            {
                selectedIndex = 0;
            }
        }
        else if (GameConfig.isConfirmPressed())
        {
            // The entry number is selectedIndex + 1. For entries 2, 3, 5 and 6 the same number
            // indexes unlockedItems, so an entry already bought shows a message instead of
            // starting a second purchase.
            switch (selectedIndex + 1)
            {
                case 1:
                    // Gold at or above 99999999 blocks this entry with a message dialog instead of
                    // a purchase.
                    if (GameConfig.gold >= 99999999)
                    {
                        GameConfig.messages.addElement(new MessageDialog("金钱达到上限", true));
                    }
                    else
                    {
                        GameConfig.clearKeys();
                        game.startPurchase(selectedIndex + 1);
                    }
                    break;

                case 2:
                    if (GameCanvas2.unlockedItems[selectedIndex + 1])
                    {
                        GameConfig.messages.addElement(new MessageDialog("已经激活成功", true));
                    }
                    else
                    {
                        GameConfig.clearKeys();
                        game.startPurchase(selectedIndex + 1);
                    }
                    break;

                case 3:
                    if (GameCanvas2.unlockedItems[selectedIndex + 1])
                    {
                        GameConfig.messages.addElement(new MessageDialog("已经激活成功", true));
                    }
                    else
                    {
                        GameConfig.clearKeys();
                        game.startPurchase(selectedIndex + 1);
                    }
                    break;

                case 4:
                    // Entry 4 is refused only when all four weapon levels are 21 or more; if any
                    // one is lower, the purchase starts.
                    if (GameConfig.weaponLevels[0] >= 21 &&
                            GameConfig.weaponLevels[1] >= 21 &&
                            GameConfig.weaponLevels[2] >= 21 &&
                            GameConfig.weaponLevels[3] >= 21)
                    {
                        GameConfig.messages.addElement(new MessageDialog("等级达到上限", true));
                    }
                    else
                    {
                        GameConfig.clearKeys();
                        game.startPurchase(selectedIndex + 1);
                    }
                    break;

                case 5:
                    if (GameCanvas2.unlockedItems[selectedIndex + 1])
                    {
                        GameConfig.messages.addElement(new MessageDialog("已经激活成功", true));
                    }
                    else
                    {
                        GameConfig.clearKeys();
                        game.startPurchase(selectedIndex + 1);
                    }
                    break;

                case 6:
                    if (GameCanvas2.unlockedItems[selectedIndex + 1])
                    {
                        GameConfig.messages.addElement(new MessageDialog("已经激活成功", true));
                    }
                    else
                    {
                        GameConfig.clearKeys();
                        game.startPurchase(selectedIndex + 1);
                    }
                    break;

                default:
                    break;
            }
        }
        else if (GameConfig.isRightSoftPressed())
        {
            // The sheet is released before the state change, so init must run again before this
            // screen is drawn.
            release();
            game.setGameState(game.gameState, -1, false, true, false);
        }
        GameConfig.clearKeys();
    }

    public final void draw(Graphics graphics)
    {
        // The scene held in game.gameState is painted first, so the menu sprites appear on top of
        // it.
        game.gameState.draw(graphics);
        spriteSheet.getSprite(0x26).draw(graphics,
                GameConfig.screenWidth >> 1, GameConfig.screenHeight >> 1);
        // The cursor sprite is drawn at the screen centre plus the selected entry's cursor offset.
        spriteSheet.getSprite(0x27).draw(graphics,
                (GameConfig.screenWidth >> 1) + cursorFrames[selectedIndex].offsetX,
                (GameConfig.screenHeight >> 1) + cursorFrames[selectedIndex].offsetY);
        spriteSheet.getSprite(0x28).draw(graphics,
                GameConfig.screenWidth >> 1, GameConfig.screenHeight >> 1);
    }

    public final void release()
    {
        if (spriteSheet != null)
        {
            spriteSheet.release();
            spriteSheet = null;
        }
        cursorFrames = null;
    }

}
