/*
 * Runs the game's frame loop, with each frame split into two passes. update() first settles any
 * pending purchase, then the pause state, then dialog, credits or menu input, and then lets
 * updateState() pass control to the current GameScene. drawFrame() paints that scene and layers
 * the screen shake, loading screen, sliding borders, dialog text, wipes, queued panels and flashes
 * on top of it. Most of the shared state lives in GameConfig statics that scripts and scenes set,
 * and this class reads and clears them frame by frame. The constructor builds the scene objects,
 * starts on the title scene and publishes itself through instance.
 */
package unnamed;

import cat.platform.j2me.MainLet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds the scene objects and the per-frame animation counters; only one scene is current at a
 * time.
 */
public final class GameCanvas2 extends KeyBindingScreen {
	/**
	 * Assigned near the end of the constructor, after the scene objects exist.
	 */
	public static GameCanvas2 instance;
	public MainMenu titleState;
	public OptionScreen optionState;
	public MenuScreen menuScreen;
	public GameMenu gameMenu;
	public MapSelectScreen mapSelectScreen;
	public MapManager gameState;
	public SceneLoader sceneLoader;
	/**
	 * Built in the constructor; gameState is registered in its savedItems.
	 */
	public static SaveManager saveManager;
	public MapScene mapScene;
	public MidiPlayer midiPlayer;
	/**
	 * Holds gameState and then mapScene, in the order the constructor adds them.
	 */
	public Vector screens = new Vector();
	/**
	 * Eight groups of scene ids; the first group has one id and the others have three or four.
	 */
	public static String[][] sceneIds = new String[][] { { "100" }, { "101", "102", "103" }, { "200", "201", "202", "203" },
			{ "300", "301", "302", "303" }, { "400", "401", "402", "403" }, { "500", "501", "502", "503" },
			{ "600", "601", "602", "603" }, { "700", "701", "702", "703" } };
	public static SpriteSheet dialogSprite;
	/**
	 * drawDialog plays the sprite for values 0 and 1 only, and both values draw it the same way at
	 * the screen centre.
	 */
	public static int dialogSpriteMode;
	/**
	 * Set to titleState by the constructor and replaced only through setGameState, so drawFrame
	 * can call it without a null check.
	 */
	private GameScene currentState;
	public GameScene previousState;
	/**
	 * Target edges for the black borders; drawBorders moves the current border* edges toward these
	 * one step per call.
	 */
	public int targetLeft;
	public int targetTop;
	public int targetRight = GameConfig.screenWidth;
	public int targetBottom = GameConfig.screenHeight;
	public int borderLeft;
	public int borderTop;
	public int borderRight = GameConfig.screenWidth;
	public int borderBottom = GameConfig.screenHeight;
	/**
	 * Shared by wipe-out and wipe-in and reset to 0 when either finishes, so running both at once
	 * would move it both ways.
	 */
	private static int wipeOffset = 0;
	/**
	 * Counts down once per drawFrame; while above zero the whole frame is shifted.
	 */
	public static int shakeFrames;
	public static byte shakeMode;
	private int shakeY;
	private int shakeX;
	private boolean shakeUp = true;
	private boolean shakeFlipped = true;
	/**
	 * Counts down once per drawFrame, filling the screen with flashColorA on even counts and
	 * flashColorB on odd counts.
	 */
	public static int flashFrames;
	public static int flashColorA;
	public static int flashColorB;
	/**
	 * Below 100 the loading screen replaces the scene; each drawn frame adds 10 while the value is
	 * below loadTarget.
	 */
	public static int loadProgress = 100;
	public static int loadTarget;
	/**
	 * Set true when a wipe-in finishes, and stays true until setStateHidden(false), so the scene
	 * is not drawn until then.
	 */
	private boolean stateHidden;
	/**
	 * Tile grid and full-screen snapshot built by initTiles for transition type 3.
	 */
	private Tile[][] tiles;
	private Image snapshot;
	private int tileSize = 24;
	private boolean transitionActive;
	private int fadeCounter;
	private int slideOffset;
	private int transitionType;
	private CursorFrame[] dialogFrames;
	/**
	 * Credits move by this many pixels on each scroll step.
	 */
	private int scrollSpeed = 1;
	private int scrollTick;
	/**
	 * Frames between credit scroll steps; scrollTick cycles from 0 to this value minus one.
	 */
	private int scrollInterval = 2;
	public SpriteSheet creditsSprite;
	private int reserved = 0;
	/**
	 * Index of the first dialog line on the current page.
	 */
	private int topLine;
	/**
	 * Lines shown per dialog page; drawMenu changes it for one call only.
	 */
	private static int maxLines = 2;
	/**
	 * Characters revealed so far on the current page; drawTypewriterText increments it and update
	 * resets it when the page turns.
	 */
	public static int charsShown;
	private static int textY = 5;
	/**
	 * Height of the bottom prompt box; for example, a lineHeight of 16 gives 16*2 + (5<<1) = 42.
	 */
	private static int textAreaHeight = (GameConfig.lineHeight * maxLines) + (textY << 1);
	public static int textX = 25;
	private GameCanvas canvas;
	private boolean paused;
	/**
	 * Indexed by purchaseItem; update sets the entry when a purchase succeeds.
	 */
	public static boolean[] unlockedItems = new boolean[7];
	/**
	 * True from startPurchase until Config.result reaches a final value, and while true update
	 * does nothing else.
	 */
	private boolean purchasing;
	private int purchaseItem;
	private Config payment;

	/**
	 * Clears the screen to black and then paints in a fixed order, so later layers cover earlier
	 * ones. It also advances every time-based effect by one frame, which means each call moves the
	 * animations forward.
	 */
	public final void drawFrame(Graphics g) {
		g.setFont(GameConfig.font);
		g.setColor(0);
		g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		// Trace with shakeMode other than 1: shakeY goes -2, 0, 2, 0, -2 and so on. With shakeMode
		// 1 the >= test turns it back at 0, so it alternates between -2 and 0, and shakeX mirrors
		// it with a sign that flips each cycle.
		if (shakeFrames > 0) {
			shakeFrames--;
			if (this.shakeUp) {
				this.shakeY -= 2;
				if (this.shakeY < 0) {
					this.shakeUp = false;
					this.shakeFlipped = !this.shakeFlipped;
				}
			} else {
				this.shakeY += 2;
				if (shakeMode == 1) {
					if (this.shakeY >= 0) {
						this.shakeUp = true;
					}
				} else if (this.shakeY > 0) {
					this.shakeUp = true;
				}
			}

			// Outside mode 1, shakeX keeps whatever value it last had.
			if (shakeMode == 1) {
				if (this.shakeFlipped) {
					this.shakeX = this.shakeUp ? this.shakeY : -this.shakeY;
				} else {
					this.shakeX = this.shakeUp ? -this.shakeY : this.shakeY;
				}
			}

			// Every later draw in this call, including the loading text, overlays and flash, is
			// offset by this translation.
			g.translate(this.shakeX, this.shakeY);
		}

		// Draws only while loadProgress is below loadTarget. For example, with target 50 from 0
		// the frames show 10 through 50, and after that the screen stays black until loadTarget is
		// raised.
		if (loadProgress < 100) {
			if (loadProgress < loadTarget) {
				loadProgress += 10;
				g.setColor(16439945);
				// An anchor of 0x11 is HCENTER|TOP in MIDP Graphics.
				TextUtil.drawText(g, "武林异闻-玉女惊心", GameConfig.screenWidth >> 1, 20, 0x11);
				if (GameConfig.autoSave) {
					TextUtil.drawText(g, "自动存储完成！", GameConfig.screenWidth >> 1, GameConfig.screenHeight >> 1, 0x11);
				}

				g.setColor(0xFFFFFF);

				for (int line = 0; line < TextRenderer.lineCount; ++line) {
					if (TextRenderer.lines[line] != null) {
						g.drawString("" + TextRenderer.lines[line], 15, 50 + line * GameConfig.lineHeight, 0);
					}
				}

				g.setColor(3689850);
				// An anchor of 40 is RIGHT|BOTTOM, which puts the percentage in the bottom-right
				// corner.
				TextUtil.drawText(g, new StringBuffer().append("载入中").append(loadProgress).append("%").toString(),
						GameConfig.screenWidth - 2, GameConfig.screenHeight - 2, 40);
				// On reaching exactly 100, loadTarget is cleared so a later load has to set it
				// again.
				if (loadProgress == 100) {
					loadTarget = 0;
				}
			}
		} else {
			if (!this.stateHidden) {
				this.currentState.draw(g);
			}

			if (this.currentState instanceof MapManager) {
				// Called twice, so each border edge moves up to two pixels toward its target per
				// frame.
				this.drawBorders(g);
				this.drawBorders(g);
			}

			// Dialog, prompt, menu or credits are drawn over the scene and borders but under the
			// overlays, wipes, panels and flash.
			this.drawDialog(g);
			if (this.currentState instanceof MapManager) {
				for (int i = 0; i < GameConfig.overlays.size(); ++i) {
					((Overlay) GameConfig.overlays.elementAt(i)).paint(g, 0, 0);
				}
			}
			// Wipe-out slides black bands left by 20 px per frame until wipeOffset passes
			// -screenWidth, then resets the offset to 0.
			if (GameConfig.wipeOutActive) {
				g.setColor(0);
				g.fillRect(wipeOffset, 0, GameConfig.screenWidth - 40, GameConfig.screenHeight);
				g.fillRect(GameConfig.screenWidth - 40 + wipeOffset, 0, 10, GameConfig.screenHeight);
				g.fillRect(GameConfig.screenWidth + wipeOffset - 20, 0, 5, GameConfig.screenHeight);
				g.fillRect(GameConfig.screenWidth + wipeOffset, 0, 2, GameConfig.screenHeight);
				// With a screenWidth of 240, the offset steps from 0 down to -240 over 12 frames,
				// and the next frame resets it.
				if (wipeOffset > -GameConfig.screenWidth) {
					wipeOffset -= 20;
				} else {
					wipeOffset = 0;
					GameConfig.wipeOutActive = false;
				}
			}

			// Mirrors the wipe-out from the left edge, and when it finishes it hides the scene so
			// the screen stays black.
			if (GameConfig.wipeInActive) {
				g.setColor(0);
				g.fillRect(wipeOffset - GameConfig.screenWidth, 0, GameConfig.screenWidth - 40, GameConfig.screenHeight);
				g.fillRect(-40 + wipeOffset, 0, 10, GameConfig.screenHeight);
				g.fillRect(-20 + wipeOffset, 0, 5, GameConfig.screenHeight);
				g.fillRect(wipeOffset, 0, 2, GameConfig.screenHeight);
				if (wipeOffset < GameConfig.screenWidth) {
					wipeOffset += 20;
				} else {
					wipeOffset = 0;
					GameConfig.wipeInActive = false;
					this.stateHidden = true;
				}
			}

			// Panels are shown one at a time from GameConfig.messages. An expired panel is
			// replaced by the next one, and it is not painted on the frame it is swapped.
			if (!GameConfig.panelShowing) {
				if (GameConfig.messages.size() > 0) {
					showNextPanel();
				}
			} else {
				if (System.currentTimeMillis() - GameConfig.panelStartTime > GameConfig.panelDuration) {
					showNextPanel();
				} else {
					GameConfig.currentPanel.paint(g);
				}
			}

			// Drawn last, so the flash covers everything, including panels.
			if (flashFrames > 0) {
				if (flashFrames % 2 == 0) {
					g.setColor(flashColorA);
				} else {
					g.setColor(flashColorB);
				}

				g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
				--flashFrames;
			}
		}

	}

	/**
	 * Sets current and target edges together, so the borders jump straight to full screen with no
	 * animation.
	 */
	public final void resetBorders() {
		this.borderTop = 0;
		this.borderLeft = 0;
		this.targetTop = 0;
		this.targetLeft = 0;
		this.targetRight = this.borderRight = GameConfig.screenWidth;
		this.targetBottom = this.borderBottom = GameConfig.screenHeight;
	}

	// 边框每帧向目标位置移动一格后绘制
	private void drawBorders(Graphics g) {
		if (this.borderLeft < this.targetLeft) {
			++this.borderLeft;
		} else if (this.borderLeft > this.targetLeft) {
			--this.borderLeft;
		}

		if (this.borderRight > this.targetRight) {
			--this.borderRight;
		} else if (this.borderRight < this.targetRight) {
			++this.borderRight;
		}

		if (this.borderTop < this.targetTop) {
			++this.borderTop;
		} else if (this.borderTop > this.targetTop) {
			--this.borderTop;
		}

		if (this.borderBottom > this.targetBottom) {
			--this.borderBottom;
		} else if (this.borderBottom < this.targetBottom) {
			++this.borderBottom;
		}

		g.setColor(0);

		// The top and bottom bands span the full width, while the side bands cover only the height
		// between them so the fills don't overlap.
		if (this.borderTop > 0) {
			g.fillRect(0, 0, GameConfig.screenWidth, this.borderTop);
		}

		if (GameConfig.screenHeight - this.borderBottom > 0) {
			g.fillRect(0, this.borderBottom, GameConfig.screenWidth, GameConfig.screenHeight - this.borderBottom);
		}

		if (this.borderBottom - this.borderTop > 0) {
			g.fillRect(0, this.borderTop, this.borderLeft, this.borderBottom - this.borderTop);
		}

		if (this.borderBottom - this.borderTop > 0 && GameConfig.screenWidth - this.borderRight > 0) {
			g.fillRect(this.borderRight, this.borderTop, GameConfig.screenWidth - this.borderRight,
					this.borderBottom - this.borderTop);
		}

	}

	/**
	 * Only the first active mode in this chain is drawn, in the order dialog, prompt, menu,
	 * credits.
	 */
	private void drawDialog(Graphics g) {
		if (GameConfig.dialogActive) {
			if (dialogSprite != null) {
				if (dialogSpriteMode == 1) {
					dialogSprite.play(dialogSprite.action, -1);
					dialogSprite.draw(g, GameConfig.screenWidth >> 1, GameConfig.screenHeight >> 1);
				} else if (dialogSpriteMode == 0) {
					dialogSprite.play(dialogSprite.action, -1);
					dialogSprite.draw(g, GameConfig.screenWidth >> 1, GameConfig.screenHeight >> 1);
				}
			}

			// If dialogSprite is null or lacks the action, the exception is only logged.
			// dialogFrames then keeps its previous value; while null, the text keeps its last place.
			try {
				if (Messages.dialogLayout == 0) {
					this.dialogFrames = dialogSprite.getSprite(0).getCursors();
				} else if (Messages.dialogLayout == 1) {
					if (dialogSprite.animBank.sequences.length > 2) {
						this.dialogFrames = dialogSprite.getSprite(2).getCursors();
					} else {
						this.dialogFrames = dialogSprite.getSprite(0).getCursors();
					}
				} else if (dialogSprite.animBank.sequences.length > 2) {
					this.dialogFrames = dialogSprite.getSprite(2).getCursors();
				} else {
					this.dialogFrames = dialogSprite.getSprite(0).getCursors();
				}
			} catch (Exception e) {
				System.out.println("//默认第零帧 对话描述文字  错误");
			}

			// Text is placed at the screen centre plus the first cursor's offset. textX and textY
			// are static, so the prompt and menu reuse these values afterwards.
			if (this.dialogFrames != null) {
				textX = (GameConfig.screenWidth >> 1) + this.dialogFrames[0].offsetX;
				textY = (GameConfig.screenHeight >> 1) + this.dialogFrames[0].offsetY;
			}
			this.drawTypewriterText(g, textX, textY);
		} else if (GameConfig.promptActive) {
			// The prompt text sits inside the bottom box of height textAreaHeight. Its labels use
			// anchors 0x24 (LEFT|BOTTOM) and 0x28 (RIGHT|BOTTOM).
			this.drawTypewriterText(g, textX, GameConfig.screenHeight - textAreaHeight + textY);
			TextUtil.drawText(g, GameConfig.leftLabel, textX, GameConfig.screenHeight - textY, 0x24);
			TextUtil.drawText(g, GameConfig.rightLabel, GameConfig.screenWidth - textX, GameConfig.screenHeight - textY,
					0x28);
		} else if (GameConfig.menuActive) {
			this.drawMenu(g);
		} else if (GameConfig.creditsActive) {
			g.setColor(0);
			g.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
			this.drawCredits(g);
		}
	}

	private void drawMenu(Graphics g) {
		// Block height is all text lines plus all items plus one spare line. For example, 2 lines,
		// 3 items and a lineHeight of 16 give 96, so on a screen 320 high the block starts at
		// (320-96)>>1 = 112.
		int height = (GameConfig.textLines.length + GameConfig.menuItems.length + 1) * GameConfig.lineHeight;
		// maxLines is set temporarily so all menu text lines show, then restored to the dialog's 2.
		maxLines = GameConfig.textLines.length;
		this.drawTypewriterText(g, (GameConfig.screenWidth >> 3) + textX,
				(GameConfig.screenHeight - height >> 1) + textY);
		maxLines = 2;

		for (int index = 0; index < GameConfig.menuItems.length; ++index) {
			// The highlighted item is the value of the script global named by Keys.keys[2], which
			// update moves with up and down.
			if (ScriptOps.findGlobal(Keys.keys[2]).getValue() == index) {
				g.setColor(-65536);
			} else {
				g.setColor(-1);
			}

			TextUtil.drawText(g, GameConfig.menuItems[index], GameConfig.screenWidth >> 2,
					(GameConfig.screenHeight - height >> 1) + GameConfig.lineHeight / 2
							+ (GameConfig.textLines.length + index) * GameConfig.lineHeight,
					0x14);
		}

	}

	private void drawCredits(Graphics g) {
		g.setColor(0xFFFFFF);

		// Only lines whose y lies strictly between 0 and screenHeight are drawn.
		for (int line = 0; line < GameConfig.textLines.length; ++line) {
			if (GameConfig.creditsY + line * g.getFont().getHeight() > 0
					&& GameConfig.creditsY + line * g.getFont().getHeight() < GameConfig.screenHeight) {
				TextUtil.drawText(g, GameConfig.textLines[line], GameConfig.creditsX,
						GameConfig.creditsY + line * g.getFont().getHeight(), 20);
			}
		}

		if (this.creditsSprite != null) {
			this.creditsSprite.play(0, -1);
			this.creditsSprite.draw(g, GameConfig.screenWidth >> 1, GameConfig.screenHeight >> 1);
		}

		// With an interval of 2, the credits move scrollSpeed pixels every second frame.
		this.scrollTick = (this.scrollTick + 1) % this.scrollInterval;
		if (this.scrollTick == 0) {
			GameConfig.creditsY -= this.scrollSpeed;
		}

		// Ends once the bottom of the last line has scrolled above the top edge.
		if (GameConfig.creditsY + GameConfig.textLines.length * g.getFont().getHeight() < 0) {
			this.endCredits();
		}

		g.setColor(-1);
		// The skip label sits in the bottom-right corner (anchor 40), matching the right soft key
		// that ends the credits in update.
		TextUtil.drawText(g, "跳过", GameConfig.screenWidth, GameConfig.screenHeight, 40);
	}

	/**
	 * Releases the credits sprite as well as clearing the flag, so credits started again need a
	 * new sprite.
	 */
	private void endCredits() {
		GameConfig.creditsActive = false;
		if (this.creditsSprite != null) {
			this.creditsSprite.release();
			this.creditsSprite = null;
		}

	}

	/**
	 * charsShown grows by one per call, giving a typewriter effect. Drawing stops after charsShown
	 * characters counted from topLine.
	 */
	private void drawTypewriterText(Graphics g, int startTextX, int startTextY) {
		charsShown++;
		g.setColor(0xFFFFFF);
		int cursorX = startTextX;
		int cursorY = startTextY;
		int height = g.getFont().getHeight();
		int charIndex = 0;
		int drawn = 0;

		// charIndex starts at the number of characters before topLine, so colorBreaks are
		// positions in the whole text, not just the page.
		for (int line = 0; line < this.topLine; ++line) {
			charIndex += GameConfig.textLines[line].length();
		}

		int index;
		if (GameConfig.colorBreaks.length == 0) {
			g.setColor(0xFFFFFF);
		} else if (charIndex <= GameConfig.colorBreaks[GameConfig.colorBreaks.length - 1]) {
			for (index = 0; index < GameConfig.colorBreaks.length; ++index) {
				if (charIndex < GameConfig.colorBreaks[index]) {
					g.setColor(GameConfig.textColors[index - 1]);
					break;
				}
			}
		} else {
			g.setColor(GameConfig.textColors[GameConfig.colorBreaks.length - 1]);
		}

		for (int line = this.topLine; line < GameConfig.textLines.length
				&& line < this.topLine + maxLines; ++line) {
			for (int col = 0; col < GameConfig.textLines[line].length(); ++col) {
				for (index = 0; index < GameConfig.colorBreaks.length; ++index) {
					if (charIndex == GameConfig.colorBreaks[index]) {
						g.setColor(GameConfig.textColors[index]);
						break;
					}
				}

				char ch;
				// A 'W' character is drawn in colour 0, and that colour stays in effect until the
				// next colour break.
				if ((ch = GameConfig.textLines[line].charAt(col)) == 'W') {
					g.setColor(0);
				}

				g.drawChar(ch, cursorX, cursorY, 20);
				cursorX += g.getFont().charWidth(ch);
				++charIndex;
				++drawn;
				// charsShown is incremented before drawing, so the first call on a page shows one
				// character; once it exceeds the page length, the whole page is drawn.
				if (drawn == charsShown) {
					return;
				}
			}

			cursorX = startTextX;
			cursorY += height;
		}

	}

	/**
	 * Runs one logic step per frame; a pending purchase, then a pause, each end the step before
	 * any scene logic runs.
	 */
	public final void update() {
		if (this.purchasing) {
			// Undoes the logic lock set by startPurchase on the first update after the payment
			// screen opens.
			GameConfig.logicEnabled = true;
			// 购买
			switch (Config.result) {
				// Result -1 means still pending, so the step ends here until the result changes.
				case -1:
					return;
				case 0:
				case 1:
				case 3:
				case 4:
					// These results close the purchase without unlocking anything.
					this.purchasing = false;
					this.payment = null;
					return;
				case 2:
				case 5:
					{
						// 购买成功
						switch (this.purchaseItem) {
							case 0:
								unlockedItems[0] = true;
								this.gameState.context.changeMap("400", 7, 36, false, true);
								break;
							case 1:
								unlockedItems[1] = true;
								GameConfig.gold += 20000;
								break;
							case 2:
								unlockedItems[2] = true;
								if (GameConfig.skillLevels[2] == 0) {
									GameConfig.skillLevels[2] = 1;
								}
								break;
							case 3:
								unlockedItems[3] = true;
								break;
							case 4:
								unlockedItems[4] = true;

								int weapon;
								// Adds 5 levels per weapon, capped at 21; for example, 18 goes to
								// 23 and is then clamped to 21.
								for (weapon = 0; weapon < GameConfig.weaponLevels.length; ++weapon) {
									GameConfig.weaponLevels[weapon] += 5;
									if (GameConfig.weaponLevels[weapon] >= 21) {
										GameConfig.weaponLevels[weapon] = 21;
									}
								}

								// Recomputes power as the upgrade-table entry at level-1 plus the
								// base power, so level 21 reads entry 20. Only weapons 0 to 3 have
								// tables, and currentHero.upgradeBonus ends up holding the bonus
								// of the last weapon processed.
								for (weapon = 0; weapon < GameConfig.weaponLevels.length; ++weapon) {
									switch (weapon) {
										case 0:
											GameConfig.currentHero.upgradeBonus = WeaponUpgradeLoader.upgradesLv0[GameConfig.weaponLevels[weapon]
													- 1].power;
											GameConfig.weaponPower[weapon] = GameConfig.currentHero.upgradeBonus
													+ (WeaponLoader.weapons[weapon]).basePower;
											break;
										case 1:
											GameConfig.currentHero.upgradeBonus = WeaponUpgradeLoader.upgradesLv1[GameConfig.weaponLevels[weapon]
													- 1].power;
											GameConfig.weaponPower[weapon] = GameConfig.currentHero.upgradeBonus
													+ (WeaponLoader.weapons[weapon]).basePower;
											break;
										case 2:
											GameConfig.currentHero.upgradeBonus = WeaponUpgradeLoader.upgradesLv2[GameConfig.weaponLevels[weapon]
													- 1].power;
											GameConfig.weaponPower[weapon] = GameConfig.currentHero.upgradeBonus
													+ (WeaponLoader.weapons[weapon]).basePower;
											break;
										case 3:
											GameConfig.currentHero.upgradeBonus = WeaponUpgradeLoader.upgradesLv3[GameConfig.weaponLevels[weapon]
													- 1].power;
											GameConfig.weaponPower[weapon] = GameConfig.currentHero.upgradeBonus
													+ (WeaponLoader.weapons[weapon]).basePower;
											break;
										default:
											break;
									}
								}
								break;
							case 5:
								unlockedItems[5] = true;
								break;
							case 6:
								unlockedItems[6] = true;
								Settings.invincible = true;
								break;
							default:
								break;
						}

						// Saves the global data right after the grant, before the purchase state
						// is cleared.
						SaveManager.saveGlobals();
						int boughtItem = this.purchaseItem;
						Messages.show("购买成功请及时保存", true);
						this.purchasing = false;
						this.payment = null;
						break;
					}
				default:
					break;
			}
			return;
		}
		if (this.paused) {
			if (GameConfig.isAnyKeyDown()) {
				// The key that resumes is cleared so it does not also act in the game.
				this.resumeGame();
				GameConfig.clearKeys();
			}

		} else {
			if (!GameConfig.dialogActive && !GameConfig.menuActive && !GameConfig.creditsActive) {
				// Scripts run only when no dialog, menu or credits are open and no visible panel
				// is showing.
				if (!GameConfig.panelShowing || GameConfig.currentPanel == null || !GameConfig.currentPanel.visible) {
					this.sceneLoader.runAll();
				}
			} else {
				if (GameConfig.dialogActive) {
					if (GameConfig.isConfirmPressed()) {
						// Length covers the two lines on the page. For example, with lines of 10
						// and 8 characters and charsShown at 7, the first confirm reveals all 18,
						// and the next either turns the page or closes the dialog.
						int length = GameConfig.textLines[this.topLine].length();
						if (GameConfig.textLines.length > this.topLine + 1) {
							length += GameConfig.textLines[this.topLine + 1].length();
						}

						if (charsShown < length) {
							charsShown = length;
						} else if (this.topLine + maxLines >= GameConfig.textLines.length) {
							this.topLine = 0;
							if (dialogSprite != null) {
								dialogSprite.release();
								dialogSprite = null;
							}

							GameConfig.dialogActive = false;
						} else {
							charsShown = 0;
							// Pages advance by maxLines, the two lines this length check sums.
							this.topLine += maxLines;
							if (Settings.debugEnabled) {
								System.out.println(new StringBuffer().append("nextLine maxline=").append(maxLines)
										.append(" start=").append(this.topLine).toString());
							}
						}
					} else if (GameConfig.isRightSoftPressed()) {
						this.topLine = 0;
						if (dialogSprite != null) {
							dialogSprite.release();
							dialogSprite = null;
						}

						GameConfig.dialogActive = false;
					}
				} else if (GameConfig.creditsActive) {
					if (GameConfig.isRightSoftPressed()) {
						this.endCredits();
					} else {
						// Runs on every credits update without the right soft key, so speed is 2
						// from the first such frame and nothing here sets it back.
						this.scrollSpeed = 2;
					}
				} else if (GameConfig.menuActive) {
					Variable selector = ScriptOps.findGlobal(Keys.keys[2]);
					if (GameConfig.isUp()) {
						// Adding the item count before taking the remainder keeps the index
						// non-negative; for example, with 3 items, up from 0 gives (0+3-1)%3 = 2.
						selector.setValue((selector.getValue() + GameConfig.menuItems.length - 1)
								% GameConfig.menuItems.length);
					} else if (GameConfig.isDown()) {
						selector.setValue((selector.getValue() + GameConfig.menuItems.length + 1)
								% GameConfig.menuItems.length);
					} else if (GameConfig.isConfirmPressed()) {
						GameConfig.menuActive = false;
					}
				}

				// Keys are cleared after dialog, credits or menu handling, so the same press does
				// not reach the scene in updateState.
				GameConfig.clearKeys();
			}

			// The scene still updates while a dialog or menu is open; only the scripts are held
			// back.
			this.updateState();
		}
	}

	// 显示队列中的下一个提示面板
	public static void showNextPanel() {
		if (GameConfig.messages.size() != 0) {
			GameConfig.panelShowing = true;
			TextPanel panel = (TextPanel) GameConfig.messages.elementAt(0);
			GameConfig.currentPanel = panel;
			GameConfig.panelDuration = panel.displayTime;
			GameConfig.messages.removeElement(panel);
			GameConfig.panelStartTime = System.currentTimeMillis();
		} else {
			GameConfig.panelShowing = false;
		}

	}

	/** Called by the scripts; there is no music queue, so nothing is played. */
	public static void playNextQueuedMusic() {
	}

	// 更新状态
	public final void updateState() {
		if (loadProgress >= 100) {
			if (GameConfig.panelShowing && GameConfig.currentPanel != null && GameConfig.currentPanel.visible) {
				if (GameConfig.isConfirmPressed()) {
					showNextPanel();
					GameConfig.clearKeys();
					return;
				}
				return;
			}

			this.currentState.update();
		}

	}

	public final void exitGame() {
		this.canvas.exit();
	}

	public final void setScreen(GameCanvas canvas) {
		this.canvas = canvas;
	}

	/**
	 * Requests a repaint and waits for it to finish before returning.
	 */
	public final void repaintNow() {
		this.canvas.repaint();
		this.canvas.serviceRepaints();
	}

	public final void pauseGame() {
		if (GameConfig.musicOn) {
			this.stopSound();
		}

		this.paused = true;
	}

	public final void resumeGame() {
		if (GameConfig.musicOn) {
			this.playSound();
		}

		this.paused = false;
	}

	/**
	 * Stops music, locks game logic and opens the payment screen for the item, whose result update
	 * then polls through Config.result.
	 */
	public final void startPurchase(int item) {
		if (GameConfig.musicOn) {
			this.stopSound();
			GameConfig.soundPaused = 1;
		}

		GameConfig.logicEnabled = false;

		this.purchaseItem = item;
		this.purchasing = true;
		this.payment = new Config(MainLet.instance.display, MainLet.instance.canvas, item);
		this.payment.show();
	}

	/**
	 * Copies the purchase descriptions into PaymentConfig.purchasePrompts, builds the scenes, and
	 * makes the title scene current and initialised.
	 */
	public GameCanvas2() {
		// 支付界面介绍
		String[] purchaseDescriptions = new String[] {
				"门内究竟隐藏着什么？男主角又会碰到怎样的遭遇？柔弱少女被强人绑架后又会如何？购买正版游戏，探寻神秘莫测的武林世界。只需信息费4元，需发送2条短信，4元/条（不含通信费）。点击确定开始享受服务，返回则不扣费。",
				"立刻获得10000金币（另赠送10000金币）。只需信息费2元，需发送1条短信，2元/条（不含通信费）。点击确定开始享受服务，返回则不扣费。",
				"使用大杀器技能将不再消耗炸弹，赶快享受一路冲杀的快感吧。只需信息费2元，需发送1条短信，2元/条（不含通信费）。点击确定开始享受服务，返回则不扣费。",
				"死了不怕，马上复活，不消耗金币，练就不死之身。只需信息费2元，需发送1条短信，2元/条（不含通信费）。点击确定开始享受服务，返回则不扣费。" };
		String[] purchaseTitles = new String[] { "正版", "获得000金币", "获得无限大杀器", "无限复活" };
		// Only the four descriptions are copied; the titles and ids stay local to this
		// constructor.
		System.arraycopy(purchaseDescriptions, 0, PaymentConfig.purchasePrompts, 0, purchaseDescriptions.length);

		this.purchasing = false; // 置为无效
		int[] purchaseIds = new int[] { 0, 1, 2, 3, 4, 5, 6 };

		this.titleState = new MainMenu(this);
		// 主游戏类
		this.gameState = new MapManager(this);
		// 保存管理
		saveManager = new SaveManager(this);
		this.mapScene = new MapScene(this);
		this.sceneLoader = new SceneLoader(this);
		// gameState is both a screen and a saved item, so the save manager can reach it.
		this.screens.addElement(this.gameState);
		this.screens.addElement(this.mapScene);
		saveManager.savedItems.addElement(this.gameState);
		this.currentState = this.titleState;
		this.currentState.init();

		// instance is assigned before Startup and the listener are constructed.
		instance = this;
		new Startup();
		this.sceneLoader.setListener(new Listener(this));

	}

	/**
	 * Swaps the current scene, optionally releasing the old one and initialising the new one.
	 * Transition code -1 turns transitions off, and the other codes prime the counters for the
	 * chosen effect.
	 */
	public final void setGameState(GameScene state, int transition, boolean clearOld, boolean initNew, boolean playMusic) {
		if (Settings.debugEnabled) {
			System.out.print(new StringBuffer().append("====SimpleGame.setGameState from")
					.append(this.currentState).append(" ").toString());
		}

		this.previousState = this.currentState;
		this.currentState = state;
		if (Settings.debugEnabled) {
			System.out.println(new StringBuffer().append("====to ").append(this.currentState).toString());
		}

		if (clearOld) {
			if (Settings.debugEnabled) {
				System.out.println(new StringBuffer().append("====").append(this.previousState).append(" clear").toString());
			}

			// Release happens after the swap, so previousState keeps a reference to the released
			// scene.
			this.previousState.release();
		}

		if (initNew) {
			if (Settings.debugEnabled) {
				System.out.println(new StringBuffer().append("====").append(this.currentState).append(" init").toString());
			}

			this.currentState.init();
		}

		if (transition != -1) {
			switch (this.transitionType = transition) {
				case 0:
					this.fadeCounter = 40;
					break;
				case 1:
					this.slideOffset = 72;
					break;
				// Case 3 builds the tiles and then falls through to the shared break; codes 2 and
				// other unlisted codes change nothing.
				case 3:
					this.initTiles();
				case 2:
				default:
					break;
				case 100:
					this.slideOffset = 0;
			}
		} else {
			this.transitionActive = false;
		}

		if (playMusic && GameConfig.musicOn) {
			this.playSound();
		}

		// Clearing keys keeps the press that caused the switch from reaching the new scene.
		GameConfig.clearKeys();
	}

	public final void stopSound() {
		if (this.midiPlayer != null) {
			this.midiPlayer.stop();
			this.midiPlayer.close();
			this.midiPlayer = null;
		}

	}

	public final void setStateHidden(boolean hidden) {
		this.stateHidden = hidden;
	}

	/**
	 * Always closes the old player and creates a new one for GameConfig.musicFile; if creation
	 * returns null, nothing plays.
	 */
	public final void playSound() {
		if (this.midiPlayer != null) {
			this.midiPlayer.stop();
			this.midiPlayer.close();
			this.midiPlayer = null;
		}

		this.midiPlayer = MidiPlayer.create(GameConfig.musicFile);
		if (this.midiPlayer != null) {
			this.midiPlayer.start();
		}

		if (Settings.debugEnabled) {
			System.out.println("play");
		}

		System.out.println(new StringBuffer().append("Global.sound = ").append(GameConfig.musicFile).toString());
	}

	private void initTiles() {
		// The grid is columns by rows and drops partial tiles; for example, 240x320 with 24-pixel
		// tiles gives 10 by 13, and the bottom 8 pixels are left out.
		this.tiles = new Tile[GameConfig.screenWidth / this.tileSize][GameConfig.screenHeight / this.tileSize];

		for (int col = 0; col < this.tiles.length; ++col) {
			for (int row = 0; row < this.tiles[col].length; ++row) {
				this.tiles[col][row] = new Tile();
				this.tiles[col][row].x = col * this.tileSize;
				this.tiles[col][row].y = row * this.tileSize;
				// Offsets fall in -5..4, as nextPositiveInt() is never negative.
				this.tiles[col][row].dx = TextRenderer.nextPositiveInt() % 10 - 5;
				this.tiles[col][row].dy = TextRenderer.nextPositiveInt() % 10 - 5;
			}
		}

		this.snapshot = Image.createImage(GameConfig.screenWidth, GameConfig.screenHeight);
		// Capturing the snapshot runs a full drawFrame, so the shake, wipe, panel and flash
		// counters advance an extra frame.
		this.drawFrame(this.snapshot.getGraphics());
	}
}
