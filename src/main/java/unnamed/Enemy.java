/*
 * Runs one on-map foe: the constructor loads its sprite sheet and derives health, power and armor
 * from the config's type and the stage level matched to the current map. updateAI is the per-frame
 * state machine. It sets visibility, advances attacks and projectiles, and picks a state through
 * setState from the player's distance band; a second decision pass runs once the current animation
 * finishes. updateBullets moves the coin drops and then the body, and paint draws the flash, body,
 * projectiles, attachments, drops and damage numbers. The static flags and actionTimer are shared
 * by every instance, so enemies on one map affect each other's choices. A death in state 8 pays
 * gold and launches coins into the 15 Minion slots, which updateBullets then moves.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Enemy extends Actor {
	/**
	 * Shared by all enemies. Types 6 and 8 set it when they enter close attack state 2 or finish
	 * action 3, and types 6, 8 and 9 clear it after action 2 finishes. While it is set, the walk
	 * logic of types 6 and 9 does not pick action 3 in range band 3, and type 8 takes no new state
	 * in that band.
	 */
	public static boolean cooldownActive;
	/**
	 * Within this class these three phase flags are written only by the static initializer and the
	 * death branch of state 8, and both leave firstPhase true and the other two false.
	 */
	public static boolean firstPhase;
	public static boolean secondPhase;
	public static boolean thirdPhase;
	public static int counter;
	/**
	 * Shared alternation flag. Each branch that reads it flips it right after, so two enemies
	 * using it on the same map take turns flipping it.
	 */
	public static boolean toggle;
	/**
	 * Set true in many completion branches of updateAI. This class never sets it back to false.
	 */
	public static boolean isAttacking;
	/**
	 * Cleared when a type 6 enemy finishes action 4.
	 */
	public static boolean lockedAttack;
	/**
	 * Passed to the movement, attack and projectile calls in Actor on every frame. The same array is
	 * used for all enemies.
	 */
	private static int[] facingDirs;
	/**
	 * Shared frame counter that wraps at actionPeriod. Each visible simple enemy advances it once
	 * per updateAI call, and so do type 11 enemies while walking. With three simple enemies on
	 * screen it moves three steps per frame.
	 */
	private static int actionTimer;
	/**
	 * May be null. In that case loaded stays false and the enemy is never visible, so the death
	 * branch, which reads deathScript, is never reached.
	 */
	private EnemyConfig config;
	/**
	 * Gates visibility in updateAI. It is set once the sprite and stats are built and cleared
	 * again on death.
	 */
	private boolean loaded;
	/**
	 * Percent multipliers applied to the base health. For example, type 6 uses 1000, which is ten
	 * times the base.
	 */
	private int[] healthRates;
	private int[] powerRates;
	private int[] armorRates;
	private int tick;
	private Context context;
	/**
	 * Modulus for actionTimer. Simple enemies act only while the timer is above 25, so with one
	 * such enemy they decide on 4 frames out of every 30 (26 to 29).
	 */
	private int actionPeriod;
	/**
	 * Screen-flash colours for the death sequence. timers[3] indexes this array and counts
	 * from 0 up to at most 4, which matches the five entries.
	 */
	private int[] flashColors;

	static {
		Enemy.cooldownActive = false;
		Enemy.toggle = false;
		Enemy.lockedAttack = false;
		Enemy.counter = 0;
		Enemy.isAttacking = false;
		Enemy.firstPhase = true;
		Enemy.secondPhase = false;
		Enemy.thirdPhase = false;
		Enemy.facingDirs = new int[] { 1, 1, 1, -1 };
	}

	/**
	 * Builds an enemy from its config. If config is null, no animator, health, power or armor is set up,
	 * loaded stays false, and the enemy is never made visible.
	 */
	public Enemy(final Sprite next, final HeroController ctrl, final Context context, final EnemyConfig config) {
		super(-1, next, ctrl, context);
		this.loaded = false;
		// The three rate tables below are indexed by type, so types must stay within 0 to 11.
		this.healthRates = new int[] { 50, 100, 200, 400, 500, 600, 1000, 1200, 1600, 1800, 2400, 1000 };
		this.powerRates = new int[] { 100, 100, 150, 200, 200, 250, 250, 300, 300, 350, 450, 500 };
		this.armorRates = new int[] { 100, 100, 120, 150, 200, 120, 200, 200, 250, 250, 250, 250 };
		this.tick = 0;
		this.actionPeriod = 30;
		this.flashColors = new int[] { 15527148, 16777215, 15527148, 13619151, 11184810 };
		this.config = config;
		this.context = context;
		// Without a config, type keeps whatever value the superclass constructor gave it.
		if (config != null) {
			this.type = config.typeId;
		}
		if (Settings.debugEnabled) {
			System.out.println("生成怪物");
		}
		// The size is set before the sprite and tiles are loaded.
		super.setSize(Context.tileSize);
		if (this.config != null) {
			if (Settings.debugEnabled) {
				System.out.println("load enemy /" + this.config.spriteFile);
			}
			// Releases any animator left by the superclass constructor before replacing it.
			if (this.animator != null) {
				this.animator.release();
				this.animator = null;
			}
			this.animator = new SpriteSheet("/" + this.config.spriteFile);
			this.animator.play(0, -1);
			this.initTiles();
			// This call must come before the power and armor lines because it sets
			// GameConfig.stageLevel, which both formulas read.
			this.health = this.calcStageHealth();
			// speeds[1] holds the walk speed. It is copied into speeds[0] in the moving states (1,
			// 6, 20 and 21), while speeds[0] is the speed that movement actually uses.
			this.speeds[1] = TextRenderer.WALK_SPEEDS[this.type];
			// The gold a kill pays (updateAI, state 8) is the kind's reward in the monster table.
			this.reward = this.config.reward;
			this.loaded = true;
			// Integer arithmetic, evaluated left to right. For stageLevel 2 and type 0: (100 +
			// 4/2) * 100 / 100 = 102, plus 5000 / 504 = 9, giving a power of 111.
			this.power = (100 + GameConfig.stageLevel * GameConfig.stageLevel / 2) * this.powerRates[this.type] / 100
					+ 5000 / (GameConfig.stageLevel * GameConfig.stageLevel + 500);
			// At the largest rate, 500, the cap takes effect near stageLevel 62: (100 + 3844/2) *
			// 500 / 100 = 10110. Adding 500 to the divisor keeps it positive even when stageLevel
			// is 0.
			if (this.power > 9999) {
				this.power = 9999;
			}
			// Evaluated left to right as ((L*L/4) * rate) / 100. For stageLevel 2 and rate 100
			// this is 50 + 1 = 51. For stageLevel 1 the first term floors to 0, so the armor is
			// 50.
			this.armor = 50 + GameConfig.stageLevel * GameConfig.stageLevel / 4 * this.armorRates[this.type] / 100;
			if (this.armor > 9999) {
				this.armor = 9999;
			}
			// Only the rows listed in extraActions get projectile storage, and their number of
			// rows comes from column 4 of the attack table. These are the same attack types 7 to
			// 14 that updateAI assigns: 7 for type 6, 8 or 12 for type 8, 9 or 11 for type 9, 10
			// for type 10, 13 for type 5 and 14 for type 2. All other rows stay null.
			if (this.type >= 6 || this.type == 5 || this.type == 2) {
				final byte[] extraActions = { 7, 8, 9, 10, 11, 12, 13, 14 };
				this.projectiles = new int[attackTable.length][][];
				for (int i = 0; i < this.projectiles.length; ++i) {
					if (TextRenderer.indexOfByte((byte) i, extraActions) >= 0) {
						this.projectiles[i] = new int[attackTable[i][4]][15];
					}
				}
			}
		}
		// Every enemy starts in mode 1 and team 3. The death handling in updateAI only runs its
		// drop logic while team is 3.
		this.setMode(1);
		this.team = 3;
		// Fixed pool of 15 slots, which are all used as coin drops. A dropType of -1 marks a
		// slot that paint skips.
		this.subUnits = new Minion[15];
		for (int i = 0; i < this.subUnits.length; ++i) {
			this.subUnits[i] = new Minion(Context.tileSize, next, ctrl, context);
			this.subUnits[i].dropType = -1;
		}
	}

	/**
	 * Finds the current level in sceneIds, matching the name either bare or with ".map"
	 * appended. From the matching enemy info it returns the same health value in both slots. If
	 * nothing matches, both slots stay 0. As a side effect it sets GameConfig.stageLevel to the
	 * matched level.
	 */
	private int[] calcStageHealth() {
		// If the map matches a scene but no enemy info has that scene's name, health stays 0.
		// updateAI then sends the enemy to state 8 on its first visible frame, and
		// GameConfig.stageLevel keeps its earlier value for the power and armor formulas.
		final int[] stageHealth = new int[2];
		for (int i = 0; i < GameCanvas2.sceneIds.length; ++i) {
			for (int levelIndex = 0; levelIndex < GameCanvas2.sceneIds[i].length; ++levelIndex) {
				if (GameCanvas2.sceneIds[i][levelIndex].equals(this.context.mapName)
						|| (new StringBuffer()
								.append(GameCanvas2.sceneIds[i][levelIndex])
								.append(".map")
								.toString())
										.equals(this.context.mapName)) {
					for (int j = 0; j < EnemyData.enemyInfos.length; ++j) {
						if (GameCanvas2.sceneIds[i][levelIndex].equals(EnemyData.enemyInfos[j].name)) {
							// Level steps add extra sums at every 5th, 10th and 20th level. For
							// example, level 10 gives 500 + 500 + 500 + 1000 + 0 = 2500. For
							// type 0 that is 2500 * 50 / 100 = 1250, which is then multiplied
							// by the stageLevel.
							stageHealth[0] = stageHealth[1] = (500 + this.config.level * 50 + this.config.level / 5 * 250
									+ this.config.level / 10 * 1000 + this.config.level / 20 * 3000)
									* this.healthRates[this.type] / 100 * EnemyData.enemyInfos[j].level;
							GameConfig.stageLevel = EnemyData.enemyInfos[j].level;
							// This break leaves only the search through enemy infos.
							break;
						}
					}
					// This break leaves only the scan of the current scene group. The outer loop
					// continues, so a later group that also contains the map's name overwrites the
					// result.
					break;
				}
			}
		}
		return stageHealth;
	}

	/**
	 * Moves the live drops first, then applies the enemy's own frame offset and movement.
	 * The movement step is skipped while the enemy is not visible.
	 */
	public final void updateBullets(final Context ctx) {
		// Drops move even while the enemy is hidden. Death clears visible, so coins launched at
		// death keep falling after the body is gone.
		if (this.subUnits != null) {
			for (int i = 0; i < this.subUnits.length; ++i) {
				if (this.subUnits[i] != null) {
					final Minion drop = this.subUnits[i];
					// 3000 is the "nothing hit" value from scanTiles. Any smaller result means the
					// drop hit something.
					int hit = 3000;
					// flying is set to 1 when a coin is launched and to 0 once it lands, so a
					// landed coin is no longer moved.
					if (drop.flying != 0) {
						drop.posX += drop.velocity[0];
						// Horizontal position is clamped to the range 0 to ctx.width.
						if (drop.posX < 0) {
							drop.posX = 0;
						}
						if (drop.posX > ctx.width) {
							drop.posX = ctx.width;
						}
						drop.posY += drop.velocity[1];
						// Gravity is added after the position step, and the fall speed is capped
						// at 10 pixels per frame.
						drop.velocity[1] += drop.accel;
						if (drop.velocity[1] >= 10) {
							drop.velocity[1] = 10;
						}
						if (drop.velocity[1] > 0) {
							// step down two pixels at a time until something is hit
							while (hit == 3000 && drop.posY - 2 >= drop.targetY) {
								drop.targetY += 2;
								if ((hit = drop.scanTiles(ctx, 0, true, 4, drop.collisionMask)) < 3000) {
									drop.flying = 0;
								}
							}
						} else {
							// While rising, the sweep limit follows the coin, so the next
							// descent only tests the new distance.
							drop.targetY = drop.posY;
						}
					}
				}
			}
		}
		if (!this.visible) {
			return;
		}
		if (Settings.debugEnabled) {
			System.out.println(this.type + "--enemyId");
		}
		if (Settings.debugEnabled) {
			System.out.println(this.animator.action + "--ag.currActionId");
		}
		if (Settings.debugEnabled) {
			System.out.println(this.animator.frame + "--ag.currentFrameID");
		}
		// The frame offset table is indexed by enemy, current action and axis, so every action and
		// frame id of the sprite must exist in AttackFrames for this enemy.
		this.setOffset(AttackFrames.offsets[this.type][this.animator.action][0][this.animator.frame],
				AttackFrames.offsets[this.type][this.animator.action][1][this.animator.frame]);
		// The x offset of the current frame is subtracted from the movement speed. That offset was
		// stored just above.
		super.move(ctx, this.speeds[0] - this.offset[0], this.collisionMask, Enemy.facingDirs);
	}

	/**
	 * Classifies the player's distance using the three radii in RANGE_RADII[enemy]. It returns 2
	 * inside radius [2], 3 inside [1] but outside [2], 1 inside [0] but outside [1], and 0
	 * otherwise. Radius [2] is checked first, so it wins if the radii overlap.
	 */
	private int getRangeIndex(final int enemy) {
		if (TextRenderer.inRange(this.player.posX, this.player.posY, this.posX, this.posY,
				TextRenderer.RANGE_RADII[enemy][2], 0)) {
			return 2;
		}
		if (TextRenderer.inRange(this.player.posX, this.player.posY, this.posX, this.posY,
				TextRenderer.RANGE_RADII[enemy][1], 0)
				&& !TextRenderer.inRange(this.player.posX, this.player.posY, this.posX, this.posY,
						TextRenderer.RANGE_RADII[enemy][2], 0)) {
			return 3;
		}
		if (TextRenderer.inRange(this.player.posX, this.player.posY, this.posX, this.posY,
				TextRenderer.RANGE_RADII[enemy][0], 0)
				&& !TextRenderer.inRange(this.player.posX, this.player.posY, this.posX, this.posY,
						TextRenderer.RANGE_RADII[enemy][1], 0)) {
			return 1;
		}
		return 0;
	}

	/**
	 * Per-frame AI. First it sets visibility, then runs attacks and projectiles, then picks behaviour
	 * for the current state. Once the sprite's action finishes, it picks the next action.
	 */
	public final void updateAI(final Context ctx) {
		// While logic is off, nothing updates: not visibility, attacks, projectiles nor state.
		if (!GameConfig.logicEnabled) {
			return;
		}
		final int left = ctx.scrollX;
		final int top = ctx.scrollY;
		if (this.loaded) {
			if (this.type <= 5) {
				// simple enemies are only active near the visible area
				this.visible = this.posX >= left - 20 - 20 && this.posX <= left + GameConfig.screenWidth + 5 + 20
						&& this.posY >= top - 5 - 20 && this.posY <= top + GameConfig.screenHeight + 20 + 50;
			} else {
				// Types 6 and up stay active anywhere on the map once loaded.
				this.visible = true;
			}
		} else {
			this.visible = false;
		}
		// Attacks and projectiles advance before the special and visibility checks, so shots
		// already fired keep moving while the enemy stands still or is off screen.
		this.updateAttacks(ctx, ctx.scrollX, ctx.scrollY, Enemy.facingDirs);
		super.updateProjectiles(this.attackType, ctx, Enemy.facingDirs);
		// While the special-attack flag specialActive is set, enemies stop moving horizontally and skip all
		// AI.
		if (PlatformerActor.specialActive) {
			this.speeds[0] = 0;
			return;
		}
		if (!this.visible) {
			return;
		}
		// Given types 0 to 11, this branch runs types 6 to 11. In it the state number mostly
		// matches the sprite action, except that state 19 plays action 11, 20 plays 12, 21 plays
		// 13, and type 10's death plays action 9.
		if (this.type != 0 && this.type != 1 && this.type != 3 && this.type != 5 && this.type != 4
				&& this.type != 2) {
			switch (this.state) {
				case 0:
					this.speeds[0] = 0;
					this.animator.play(0, 1);
					break;
				case 1:
					// The walk state picks its next state from the range band on every frame. The
					// speed, facing and walk animation lines after this switch still run in the
					// same frame, whatever state was just chosen.
					switch (this.type) {
						case 6:
							switch (this.getRangeIndex(6)) {
								case 0:
									this.setState(0);
									break;
								case 1:
									this.setState(1);
									break;
								case 2:
									this.setState(2);
									// Raising the cooldown here keeps band 3 from starting action
									// 3 until action 2 finishes and clears it.
									Enemy.cooldownActive = true;
									break;
								case 3:
									if (!Enemy.cooldownActive) {
										this.setState(3);
									}
									break;
								default:
									break;
							}
							break;
						case 7:
							switch (this.getRangeIndex(7)) {
								case 0:
									this.setState(0);
									break;
								case 1:
									this.setState(1);
									break;
								case 2:
									this.setState(2);
									break;
								case 3:
									this.setState(1);
									break;
								default:
									break;
							}
							break;
						case 8:
							switch (this.getRangeIndex(8)) {
								case 0:
									this.setState(0);
									break;
								case 1:
									this.setState(1);
									break;
								case 2:
									this.setState(2);
									Enemy.cooldownActive = true;
									break;
								case 3:
									if (!Enemy.cooldownActive) {
										if (Enemy.firstPhase) {
											// In the first phase band 3 alternates between idle
											// and action 3. In later phases it alternates between
											// action 3 and action 4.
											if (Enemy.toggle) {
												this.setState(0);
											} else {
												this.setState(3);
											}
										} else if (Enemy.toggle) {
											this.setState(3);
										} else {
											this.setState(4);
										}
										Enemy.toggle = !Enemy.toggle;
									}
									break;
								default:
									break;
							}
							break;
						case 9:
							switch (this.getRangeIndex(9)) {
								case 0:
									this.setState(0);
									break;
								case 1:
									this.setState(1);
									break;
								case 2:
									this.setState(2);
									break;
								case 3:
									if (!Enemy.cooldownActive) {
										this.setState(3);
									}
									break;
								default:
									break;
							}
							break;
						case 10:
							switch (this.getRangeIndex(10)) {
								case 0:
									this.setState(0);
									break;
								case 1:
									this.setState(1);
									break;
								case 2: {
									if (Enemy.firstPhase) {
										this.setState(2);
										break;
									}
									// Outside the first phase, action 21 has about a 19% chance (81 to
									// 99), action 2 about 35% (46 to 80), and action 5 the rest.
									final int roll = TextRenderer.nextInt(100);
									if (roll > 80) {
										this.setState(21);
										break;
									}
									if (roll > 45) {
										this.setState(2);
										break;
									}
									this.setState(5);
									break;
								}
								case 3:
									if (Enemy.firstPhase) {
										if (Enemy.toggle) {
											this.setState(0);
										} else {
											this.setState(3);
										}
									} else {
										this.setState(3);
									}
									Enemy.toggle = !Enemy.toggle;
									break;
								default:
									break;
							}
							break;
						case 11:
							// Type 11 switches to state 4 on every 30th frame of its own count, or
							// sooner when the player is within 4 pixels horizontally. For example,
							// a gap of 3 pixels triggers it at once.
							Enemy.actionTimer = (Enemy.actionTimer + 1) % this.actionPeriod;
							if (Enemy.actionTimer == 0) {
								this.setState(4);
								break;
							}
							if (Math.abs(this.player.posX - this.posX) < 4) {
								this.setState(4);
							}
							break;
						default:
							break;
					}
					this.speeds[0] = this.speeds[1];
					if (this.player.posX < this.posX) {
						// Dir 3 turns toward a player on the left and dir 2 toward a player
						// on the right. The same rule is repeated throughout this method.
						this.dir = 3;
					} else {
						this.dir = 2;
					}
					this.animator.play(1, 0);
					break;
				case 2:
					this.speeds[0] = 0;
					this.animator.play(2, 1);
					this.attackTargets(ctx);
					break;
				case 3:
					this.animator.play(3, 1);
					switch (this.type) {
						case 6:
							this.active = true;
							// attackType selects the projectile row allocated in the constructor.
							// queuedState is set to the same number.
							this.attackType = 7;
							this.queuedState = 7;
							this.speeds[0] = 0;
							break;
						case 7:
							this.active = true;
							this.speeds[0] = 0;
							this.attackTargets(ctx);
							break;
						case 8:
							this.active = true;
							this.speeds[0] = 0;
							this.attackTargets(ctx);
							break;
						case 9:
							this.active = true;
							if (Enemy.firstPhase) {
								this.attackType = 9;
								this.queuedState = 9;
							} else {
								this.attackType = 11;
								this.queuedState = 11;
							}
							this.speeds[0] = 0;
							this.attackTargets(ctx);
							break;
						case 10:
							this.active = true;
							this.attackType = 10;
							this.queuedState = 10;
							this.speeds[0] = 0;
							this.attackTargets(ctx);
							break;
						default:
							break;
					}
					break;
				case 4:
					switch (this.type) {
						case 6:
							this.animator.play(4, 1);
							this.speeds[0] = 0;
							break;
						case 7:
							this.animator.play(4, 1);
							this.speeds[0] = 0;
							break;
						case 8:
							this.animator.play(4, 1);
							this.speeds[0] = 0;
							this.active = true;
							if (Enemy.firstPhase) {
								this.attackType = 8;
								this.queuedState = 8;
								break;
							}
							// Outside the first phase type 8 uses attack row 12 instead of 8.
							this.attackType = 12;
							this.queuedState = 12;
							break;
						case 9:
							this.animator.play(4, 1);
							this.speeds[0] = 0;
							this.attackTargets(ctx);
							break;
						case 10:
							this.animator.play(4, 0);
							this.speeds[0] = 0;
							break;
						case 11:
							this.animator.play(4, 1);
							this.speeds[0] = 0;
							this.attackTargets(ctx);
							break;
						default:
							break;
					}
					break;
				case 5:
					switch (this.type) {
						case 6:
						case 7:
						case 9:
							this.speeds[0] = 0;
							break;
						case 8:
							this.speeds[0] = 1;
							break;
						case 10:
							this.speeds[0] = 0;
							break;
						default:
							break;
					}
					if (this.player.posX < this.posX) {
						this.dir = 3;
					} else {
						this.dir = 2;
					}
					this.animator.play(5, 1);
					break;
				case 6:
					switch (this.type) {
						case 6:
						case 8:
						case 9:
							if (this.player.posX >= this.posX) {
								this.dir = 2;
								break;
							}
							this.dir = 3;
							break;
						case 10:
							// Type 10 takes the opposite of the usual facing rule here, so it
							// turns away from the player during action 6.
							if (this.player.posX < this.posX) {
								this.dir = 2;
								break;
							}
							this.dir = 3;
							break;
						default:
							break;
					}
					this.animator.play(6, 1);
					this.speeds[0] = this.speeds[1];
					this.attackTargets(ctx);
					break;
				case 7:
					if (this.player.posX < this.posX) {
						this.dir = 3;
					} else {
						this.dir = 2;
					}
					this.animator.play(7, 1);
					this.speeds[0] = 0;
					break;
				case 8:
					switch (this.type) {
						case 6:
						case 7:
						case 8:
						case 9:
							// In the death state types 6 to 9 and 11 play action 8, while type 10
							// plays action 9. All of them step the flash the same way.
							this.animator.play(8, 1);
							// timers[3] advances the death flash to at most 4, which keeps
							// it a valid flashColors index. Once it reaches 4, the flash is
							// switched off.
							if (this.timers[3] < 4) {
								this.timers[3]++;
								break;
							}
							this.timers[4] = 0;
							break;
						case 10:
							this.animator.play(9, 1);
							if (this.timers[3] < 4) {
								this.timers[3]++;
								break;
							}
							this.timers[4] = 0;
							break;
						case 11:
							this.animator.play(8, 1);
							if (this.timers[3] < 4) {
								this.timers[3]++;
								break;
							}
							this.timers[4] = 0;
							break;
						default:
							break;
					}
					// A death resets the shared boss-phase flags for every enemy.
					Enemy.firstPhase = true;
					Enemy.secondPhase = false;
					Enemy.thirdPhase = false;
					break;
				case 19:
					if (this.player.posX < this.posX) {
						this.dir = 3;
					} else {
						this.dir = 2;
					}
					this.animator.play(11, 1);
					this.speeds[0] = 0;
					this.attackTargets(ctx);
					break;
				case 20:
					if (this.player.posX < this.posX) {
						this.dir = 3;
					} else {
						this.dir = 2;
					}
					this.animator.play(12, 1);
					this.speeds[0] = this.speeds[1];
					this.attackTargets(ctx);
					break;
				case 21:
					if (this.player.posX < this.posX) {
						this.dir = 3;
					} else {
						this.dir = 2;
					}
					this.animator.play(13, 1);
					this.speeds[0] = this.speeds[1];
					this.attackTargets(ctx);
					break;
				default:
					break;
			}
		} else {
			// Only types 0 to 5 reach this branch.
			Enemy.actionTimer = (Enemy.actionTimer + 1) % this.actionPeriod;
			switch (this.state) {
				case 0:
					this.animator.play(0, 0);
					// The player between radius [0] and radius [1] makes the enemy walk, except
					// type 4, which waits for the shared timer to pass 25 and then attacks. The
					// player inside radius [1] triggers action 2, or action 3 for type 2.
					if (TextRenderer.inRange(this.player.posX, this.player.posY, this.posX, this.posY,
							TextRenderer.RANGE_RADII[this.type][0], 0)
							&& !TextRenderer.inRange(this.player.posX, this.player.posY, this.posX, this.posY,
									TextRenderer.RANGE_RADII[this.type][1], 0)) {
						if (this.type == 4) {
							if (Enemy.actionTimer > 25) {
								this.setState(2);
								break;
							}
							this.setState(0);
							break;
						}
						this.setState(1);
						break;
					}
					if (TextRenderer.inRange(this.player.posX, this.player.posY, this.posX, this.posY,
							TextRenderer.RANGE_RADII[this.type][1], 0)) {
						if (this.type == 2) {
							this.setState(3);
							break;
						}
						this.setState(2);
					}
					break;
				case 1:
					this.animator.play(1, 0);
					this.speeds[0] = this.speeds[1];
					// While walking, a simple enemy turns and re-checks range only when the shared
					// timer is above 25. For the rest of the cycle it keeps walking in its current
					// direction.
					if (Enemy.actionTimer > 25) {
						if (this.player.posX < this.posX) {
							this.dir = 3;
						} else {
							this.dir = 2;
						}
						if (TextRenderer.inRange(this.player.posX, this.player.posY, this.posX, this.posY,
								TextRenderer.RANGE_RADII[this.type][0], 0)
								&& !TextRenderer.inRange(this.player.posX, this.player.posY, this.posX, this.posY,
										TextRenderer.RANGE_RADII[this.type][1], 0)) {
							if (this.type == 4) {
								this.setState(0);
								break;
							}
							this.setState(1);
							break;
						}
						if (TextRenderer.inRange(this.player.posX, this.player.posY, this.posX, this.posY,
								TextRenderer.RANGE_RADII[this.type][1], 0)) {
							if (this.type == 2) {
								this.setState(3);
								break;
							}
							this.setState(2);
						}
					}
					break;
				case 2:
					// Type 5 attacks through projectile row 13, and type 2 (in state 3 below)
					// through row 14.
					if (this.type == 5) {
						this.active = true;
						this.attackType = 13;
						this.queuedState = 13;
					}
					this.speeds[0] = 0;
					if (this.player.posX < this.posX) {
						this.dir = 3;
					} else {
						this.dir = 2;
					}
					this.animator.play(2, 1);
					this.attackTargets(ctx);
					break;
				case 3:
					if (this.type == 2) {
						this.active = true;
						this.attackType = 14;
						this.queuedState = 14;
					}
					this.animator.play(3, 1);
					this.speeds[0] = 0;
					this.attackTargets(ctx);
					break;
				case 4:
					this.animator.play(4, 1);
					this.speeds[0] = 1;
					this.attackTargets(ctx);
					break;
				case 5:
					this.speeds[0] = 1;
					this.animator.play(5, 1);
					break;
				case 6:
					this.speeds[0] = 1;
					this.animator.play(6, 1);
					break;
				case 7:
					this.animator.play(7, 1);
					this.speeds[0] = 0;
					break;
				case 8:
					this.animator.play(8, 1);
					this.speeds[0] = 0;
					break;
				default:
					break;
			}
		}
		// The death check runs after the state logic for every type and overrides any state picked
		// above.
		if (this.health[0] <= 0) {
			this.setState(8);
			this.speeds[0] = 0;
		}
		// Everything below runs only once the current action's animation has finished.
		if (!this.animator.isFinished()) {
			return;
		}
		// The enemy turns to face the player before choosing what to do after an action.
		if (this.player.posX < this.posX) {
			this.dir = 3;
		} else {
			this.dir = 2;
		}
		if (this.state == 0) {
			switch (this.type) {
				case 6:
					switch (this.getRangeIndex(6)) {
						case 0:
							this.setState(0);
							break;
						case 1:
							this.setState(1);
							break;
						case 2:
							this.setState(2);
							break;
						case 3:
							this.setState(3);
							break;
						default:
							break;
					}
					break;
				case 7:
					switch (this.getRangeIndex(7)) {
						case 0:
							this.setState(0);
							break;
						case 1:
							this.setState(1);
							break;
						case 2:
							this.setState(2);
							break;
						default:
							break;
					}
					break;
				case 8:
					switch (this.getRangeIndex(8)) {
						case 0:
							this.setState(0);
							break;
						case 1:
							this.setState(1);
							break;
						case 2:
							this.setState(2);
							break;
						case 3:
							if (Enemy.firstPhase) {
								this.setState(3);
								break;
							}
							this.setState(4);
							break;
						default:
							break;
					}
					break;
				case 9:
					switch (this.getRangeIndex(9)) {
						case 0:
							this.setState(0);
							break;
						case 1:
							this.setState(1);
							break;
						case 2:
							this.setState(2);
							break;
						case 3:
							if (!Enemy.firstPhase && !Enemy.secondPhase && Enemy.thirdPhase) {
								this.setState(4);
								break;
							}
							this.setState(3);
							break;
						default:
							break;
					}
					break;
				case 10:
					switch (this.getRangeIndex(10)) {
						case 0:
							this.setState(0);
							break;
						case 1:
							this.setState(1);
							break;
						case 2:
							if (Enemy.firstPhase) {
								if (Enemy.toggle) {
									this.setState(0);
								} else {
									this.setState(2);
								}
								Enemy.toggle = !Enemy.toggle;
								break;
							}
							this.setState(5);
							break;
						case 3:
							this.setState(3);
							break;
						default:
							break;
					}
					break;
				case 11:
					// Type 11 goes to state 4 in every range band once idle finishes.
					switch (this.getRangeIndex(11)) {
						case 0:
						case 1:
						case 2:
						case 3:
							this.setState(4);
							break;
						default:
							break;
					}
					break;
				default:
					break;
			}
			return;
		}
		// A walking enemy leaves state 1 only through the per-frame logic above.
		if (this.state == 1) {
			return;
		}
		if (this.state == 2) {
			switch (this.type) {
				case 0:
				case 1:
				case 3:
					// After an attack, types 0, 1 and 3 restart the shared timer at 0, so they
					// need 26 steps to pass 25. Types 2 and 5 restart it at 1 and need 25. All of
					// them walk off in a random direction.
					Enemy.actionTimer = 0;
					if (TextRenderer.nextInt(2) == 0) {
						this.dir = 3;
						this.setState(1);
					} else {
						this.dir = 2;
						this.setState(1);
					}
					this.active = false;
					Enemy.isAttacking = true;
					break;
				case 2:
				case 5:
					Enemy.actionTimer = 1;
					if (TextRenderer.nextInt(2) == 0) {
						this.dir = 3;
						this.setState(1);
					} else {
						this.dir = 2;
						this.setState(1);
					}
					Enemy.isAttacking = true;
					this.active = false;
					break;
				case 4:
					this.setState(0);
					break;
				case 6:
					Enemy.isAttacking = true;
					this.active = false;
					Enemy.cooldownActive = false;
					switch (this.getRangeIndex(6)) {
						case 0:
							this.setState(0);
							break;
						case 1:
							this.setState(1);
							break;
						case 2:
							// In band 2, type 6 alternates between idle and walking after a
							// finished attack instead of attacking again right away.
							if (Enemy.toggle) {
								this.setState(0);
							} else {
								this.setState(1);
							}
							Enemy.toggle = !Enemy.toggle;
							break;
						case 3:
							this.setState(3);
							break;
						default:
							break;
					}
					this.active = false;
					break;
				case 7:
					Enemy.isAttacking = true;
					switch (this.getRangeIndex(7)) {
						case 0:
							this.setState(0);
							break;
						case 1:
							if (Enemy.firstPhase) {
								this.setState(1);
								break;
							}
							this.setState(5);
							break;
						case 2:
							if (Enemy.firstPhase) {
								if (Enemy.toggle) {
									this.setState(0);
								} else {
									// State 2 is entered again here, so the sprite is reset first
									// to restart the attack.
									this.animator.reset();
									this.setState(2);
								}
							} else {
								this.animator.reset();
								this.setState(2);
							}
							Enemy.toggle = !Enemy.toggle;
							break;
						case 3:
							if (Enemy.firstPhase) {
								this.setState(1);
								break;
							}
							this.setState(5);
							break;
						default:
							break;
					}
					break;
				case 8:
					Enemy.isAttacking = true;
					Enemy.cooldownActive = false;
					switch (this.getRangeIndex(8)) {
						case 0:
							this.setState(0);
							break;
						case 1:
							this.setState(0);
							break;
						case 2:
							if (Enemy.toggle) {
								this.setState(0);
							} else {
								this.setState(2);
							}
							Enemy.toggle = !Enemy.toggle;
							break;
						case 3:
							if (Enemy.firstPhase) {
								if (Enemy.toggle) {
									this.setState(0);
									break;
								}
								this.setState(3);
								break;
							}
							if (Enemy.toggle) {
								this.setState(4);
								break;
							}
							this.setState(3);
							break;
						default:
							break;
					}
					break;
				case 9:
					Enemy.cooldownActive = false;
					Enemy.isAttacking = true;
					switch (this.getRangeIndex(9)) {
						case 0:
							this.setState(0);
							break;
						case 1:
							this.setState(1);
							break;
						case 2:
							if (Enemy.toggle) {
								this.setState(0);
							} else {
								this.setState(2);
							}
							Enemy.toggle = !Enemy.toggle;
							break;
						case 3:
							if (Enemy.firstPhase) {
								this.setState(3);
								break;
							}
							if (Enemy.secondPhase) {
								this.setState(3);
								break;
							}
							if (Enemy.thirdPhase) {
								this.setState(4);
								break;
							}
							this.setState(1);
							break;
						default:
							break;
					}
					break;
				case 10:
					Enemy.isAttacking = true;
					switch (this.getRangeIndex(10)) {
						case 0:
							this.setState(0);
							break;
						case 1:
							this.setState(1);
							break;
						case 2:
							if (Enemy.firstPhase) {
								if (Enemy.toggle) {
									this.setState(0);
								} else {
									this.setState(2);
								}
							} else {
								this.setState(5);
							}
							Enemy.toggle = !Enemy.toggle;
							break;
						case 3:
							// Unless the third phase is on, an attack that finished with toggle
							// clear leads to idle. Otherwise the first phase picks action 3 and
							// later phases pick state 19, which leads to a random choice between
							// states 20 and 21.
							if (!Enemy.thirdPhase && !Enemy.toggle) {
								this.setState(0);
							} else if (Enemy.firstPhase) {
								this.setState(3);
							} else if (Enemy.secondPhase) {
								this.setState(19);
							} else if (Enemy.thirdPhase) {
								this.setState(19);
							} else {
								this.setState(1);
							}
							Enemy.toggle = !Enemy.toggle;
							break;
						default:
							break;
					}
					break;
				default:
					break;
			}
		} else if (this.state == 3) {
			switch (this.type) {
				case 0:
				case 1:
					this.setState(0);
					break;
				case 2:
					Enemy.actionTimer = 0;
					if (TextRenderer.nextInt(2) == 0) {
						this.dir = 3;
						this.setState(1);
					} else {
						this.dir = 2;
						this.setState(1);
					}
					Enemy.isAttacking = true;
					this.active = false;
					break;
				case 6:
					Enemy.isAttacking = true;
					this.active = false;
					// After its action 3, type 6 raises the cooldown, so walking will not pick
					// action 3 again until action 2 completes.
					Enemy.cooldownActive = true;
					switch (this.getRangeIndex(6)) {
						case 0:
							this.setState(0);
							break;
						case 1:
							this.setState(1);
							break;
						case 2:
							this.setState(2);
							break;
						case 3:
							this.setState(1);
							break;
						default:
							break;
					}
					break;
				case 8:
					Enemy.isAttacking = true;
					Enemy.cooldownActive = true;
					switch (this.getRangeIndex(8)) {
						case 0:
							this.setState(0);
							break;
						case 1:
							this.setState(0);
							break;
						case 2:
							this.setState(2);
							break;
						case 3:
							if (Enemy.firstPhase) {
								if (Enemy.toggle) {
									this.setState(1);
								} else {
									this.setState(4);
								}
							} else if (Enemy.toggle) {
								this.setState(5);
							} else {
								this.setState(4);
							}
							Enemy.toggle = !Enemy.toggle;
							break;
						default:
							break;
					}
					break;
				case 9:
					Enemy.isAttacking = true;
					switch (this.getRangeIndex(9)) {
						case 0:
							this.setState(0);
							break;
						case 1:
							this.setState(0);
							break;
						case 2:
							this.setState(2);
							break;
						case 3:
							// When blocked, type 9 gives up action 3, raises the cooldown and
							// walks instead.
							if (!this.blocked) {
								if (!Enemy.thirdPhase && !Enemy.toggle) {
									this.setState(0);
								} else if (Enemy.firstPhase) {
									this.setState(3);
								} else if (Enemy.secondPhase) {
									this.setState(3);
								} else if (Enemy.thirdPhase) {
									this.setState(4);
								} else {
									this.setState(1);
								}
								Enemy.toggle = !Enemy.toggle;
								break;
							}
							Enemy.cooldownActive = true;
							this.setState(1);
							break;
						default:
							break;
					}
					break;
				case 10:
					Enemy.isAttacking = true;
					switch (this.getRangeIndex(10)) {
						case 0:
							this.setState(0);
							break;
						case 1:
							this.setState(0);
							break;
						case 2:
							this.setState(2);
							break;
						case 3:
							if (!Enemy.secondPhase && !Enemy.thirdPhase) {
								if (Enemy.toggle) {
									this.setState(1);
									break;
								}
								this.setState(0);
								break;
							}
							this.setState(19);
							break;
						default:
							break;
					}
					break;
				default:
					break;
			}
		} else if (this.state == 4) {
			switch (this.type) {
				case 4:
					Enemy.isAttacking = true;
					this.setState(2);
					break;
				case 6:
					Enemy.isAttacking = true;
					Enemy.lockedAttack = false;
					// A type 6 enemy that has run out of health after action 4 starts the death
					// sequence with the flash on, and skips the effect.
					if (this.health[0] <= 0) {
						if (this.type >= 6) {
							this.timers[4] = 1;
						}
						this.setState(8);
						break;
					}
					// Draws effect 1 jittered to each side of its position, around the switch to
					// action 1.
					Renderer.draw(ctx.layer, 1, this.posX + TextRenderer.randomRange(0, 2), this.posY);
					this.setState(1);
					Renderer.draw(ctx.layer, 1, this.posX - TextRenderer.randomRange(0, 2), this.posY);
					break;
				case 8:
					Enemy.isAttacking = true;
					switch (this.getRangeIndex(8)) {
						case 0:
						case 1:
							this.setState(0);
							break;
						case 2:
							this.setState(2);
							break;
						case 3:
							if (Enemy.firstPhase) {
								if (Enemy.toggle) {
									this.setState(0);
									break;
								}
								this.setState(3);
								break;
							}
							if (Enemy.toggle) {
								this.setState(5);
								break;
							}
							// Action 4 is entered again here, so the sprite is reset first.
							this.animator.reset();
							this.setState(4);
							break;
						default:
							break;
					}
					break;
				case 9:
					Enemy.cooldownActive = false;
					Enemy.isAttacking = true;
					switch (this.getRangeIndex(9)) {
						case 0:
							// falls on to action 1 after action 0
							this.setState(0);
							this.setState(1);
							break;
						case 1:
							this.setState(1);
							break;
						case 2:
							this.setState(2);
							break;
						case 3:
							if (Enemy.firstPhase) {
								this.setState(3);
								break;
							}
							if (Enemy.secondPhase) {
								this.setState(3);
								break;
							}
							if (Enemy.thirdPhase) {
								this.setState(3);
								break;
							}
							this.setState(1);
							break;
						default:
							break;
					}
					break;
				case 11:
					Enemy.isAttacking = true;
					switch (this.getRangeIndex(11)) {
						case 0:
						case 1:
						case 2:
						case 3:
							if (Enemy.toggle) {
								this.setState(0);
							} else {
								this.setState(1);
							}
							Enemy.toggle = !Enemy.toggle;
							break;
						default:
							break;
					}
					break;
				default:
					break;
			}
		} else if (this.state == 5) {
			switch (this.type) {
				case 2:
					this.setState(6);
					break;
				case 7:
					// Type 7 sets frame 6 and then falls through into the type 10 case with no
					// break, so both go to state 6.
					this.animator.setFrame(6);
				case 10:
					this.setState(6);
					break;
				case 8:
					this.setState(1);
					Enemy.cooldownActive = true;
					break;
				default:
					break;
			}
		} else if (this.state == 6) {
			switch (this.type) {
				case 2:
					Enemy.isAttacking = true;
					this.setState(3);
					break;
				case 7:
					// Type 7 falls through here as well, so it sets the attack flag and then
					// returns to walking like type 10.
					Enemy.isAttacking = true;
				case 10:
					this.setState(1);
					break;
				case 8:
					this.setState(0);
					break;
				default:
					break;
			}
		} else if (this.state == 7) {
			// hp at zero or below during this state starts the death sequence. For types 6 and up
			// it also turns on the screen flash through timers[4].
			if (this.health[0] <= 0) {
				if (this.type >= 6) {
					this.timers[4] = 1;
				}
				this.setState(8);
				return;
			}
			this.setState(0);
		} else if (this.state == 8) {
			// Death completion runs only for team 3. It hides and unloads the enemy, pays its
			// reward into gold, optionally starts a dialog, and scatters drops.
			if (this.team == 3) {
				this.timers[3] = 0;
				this.state = 0;
				this.visible = false;
				this.loaded = false;
				if (this instanceof Enemy) {
					// GameConfig.reward keeps the last kill's reward, and the same amount is added
					// to gold.
					GameConfig.reward = this.reward;
					GameConfig.gold += GameConfig.reward;
					// A death script of "0" means no dialog is run after death.
					if (!this.config.deathScript.equals("0")) {
						SceneLoader.play(
								SceneLoader.loadScript("/" + this.config.deathScript, this, true));
					}
				}
				// A fresh count is drawn for each coin size. Large coins are kept only for types 6
				// and up, and medium coins only when the second roll is 90 or more.
				GameConfig.smallCoins = TextRenderer.randomRange(1, 5);
				GameConfig.mediumCoins = TextRenderer.randomRange(1, 5);
				GameConfig.largeCoins = TextRenderer.randomRange(1, 5);
				if (this.type < 6) {
					GameConfig.largeCoins = 0;
				}
				if (TextRenderer.randomRange(1, 100) < 90) {
					GameConfig.mediumCoins = 0;
				}
				// The three groups take consecutive slots: smallCoins first, then mediumCoins, then
				// largeCoins. With at most five per group, they fit in the 15-slot pool.
				for (int i = 0; i < GameConfig.smallCoins; ++i) {
					// For example, with 3 small coins, no medium coins and 2 large coins, slots 0
					// to 2 get small coins and slots 3 and 4 get large ones, because the medium
					// count adds 0 to the offset.
					this.subUnits[i].dropType = this.animSequence[0] - 6;
					this.subUnits[i].launch(this.posX, this.posY - TextRenderer.nextInt(8),
							this.subUnits[i].dropType);
					this.subUnits[i].velocity[0] = TextRenderer.nextInt(3);
					this.subUnits[i].flying = 1;
					this.subUnits[i].collisionMask = 100;
				}
				if (GameConfig.mediumCoins != 0) {
					for (int i = 0; i < GameConfig.mediumCoins; ++i) {
						this.subUnits[i + GameConfig.smallCoins].dropType = this.animSequence[1] - 6;
						this.subUnits[i + GameConfig.smallCoins].launch(this.posX,
								this.posY - TextRenderer.nextInt(8),
								this.subUnits[i + GameConfig.smallCoins].dropType);
						this.subUnits[i + GameConfig.smallCoins].velocity[0] = TextRenderer.nextInt(3);
						this.subUnits[i + GameConfig.smallCoins].flying = 1;
						this.subUnits[i + GameConfig.smallCoins].collisionMask = 100;
					}
				}
				if (GameConfig.largeCoins != 0) {
					for (int i = 0; i < GameConfig.largeCoins; ++i) {
						this.subUnits[i + GameConfig.smallCoins + GameConfig.mediumCoins]
								.dropType = this.animSequence[2] - 6;
						this.subUnits[i + GameConfig.smallCoins + GameConfig.mediumCoins].launch(this.posX,
								this.posY - TextRenderer.nextInt(8), this.subUnits[i + GameConfig.smallCoins
										+ GameConfig.mediumCoins].dropType);
						this.subUnits[i + GameConfig.smallCoins + GameConfig.mediumCoins].velocity[0] = TextRenderer
								.nextInt(3);
						this.subUnits[i + GameConfig.smallCoins + GameConfig.mediumCoins].flying = 1;
						this.subUnits[i + GameConfig.smallCoins + GameConfig.mediumCoins].collisionMask = 100;
					}
				}
			}
		} else if (this.state == 19) {
			if (this.type == 10) {
				// State 19 leads only type 10 to a random choice between states 20 and 21. Both of
				// those return it to walking once they finish.
				if (TextRenderer.nextInt(2) == 0) {
					this.setState(20);
				} else {
					this.setState(21);
				}
			}
		} else if (this.state == 20 || this.state == 21) {
			if (this.type == 10) {
				this.setState(1);
			}
		} else {
			// Any other finished state falls back to idle.
			this.setState(0);
		}
	}

	/**
	 * If the death flash is on, it fills the whole screen first. Then it draws the body, the
	 * projectiles, the frames flagged in column 7, the drops in use, and the damage numbers on top.
	 */
	public final void paint(final Graphics graphics, final int camX, final int camY) {
		// timers[4] is set to 1 when a boss-type death starts and cleared once timers[3] reaches
		// 4. The flash is painted before the body, so it lies behind the enemy.
		if (this.timers[4] == 1) {
			graphics.setColor(this.flashColors[this.timers[3]]);
			graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
		}
		super.paint(graphics, camX, camY);
		super.drawProjectiles(graphics, camX, camY, this.attackType);
		for (int i = 0; i < this.animator.attachments.length; ++i) {
			// Attachments are drawn relative to the body's vertical centre, half the height above
			// posY.
			if (this.animator.attachments[i][7] > 0) {
				this.animator.drawAttachment(this.animator.attachments[i], this.posX - camX,
						this.posY - camY - (this.height >> 1), graphics, this.animator.attachmentSprites[i]);
			}
		}
		for (int i = 0; i < this.subUnits.length; ++i) {
			if (this.subUnits[i] != null && this.subUnits[i].dropType != -1) {
				this.subUnits[i].paint(graphics, camX, camY);
			}
		}
		super.drawDamageNumbers(graphics, 3, camX, camY);
	}
}
