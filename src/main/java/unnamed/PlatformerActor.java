/*
 * Drives the player-controlled hero. The input methods (attack, jump, move and special) change
 * state, jumpCount and velocity. updateFrame turns state into an animation and moves state on when
 * that animation finishes. updateGravity moves the body vertically, detects ground and ceiling
 * hits, and resets jumps on landing. The constructor sets up stats, weapon sheets and projectile
 * slots from GameConfig and Settings. The input methods, updateFrame, updateState and
 * updateGravity all read and write the same state field, so each state number must mean the same
 * thing in all of them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PlatformerActor extends Actor implements Controllable {
 
    /**
     * Indexed by dir: dir 2 (left) gives -1 and dir 3 (right) gives +1 in
     * applyVelocity and move.
     */
    private static int[] directionSigns = new int[]{1,1,-1,1};
 

	/**
	 * Set by tryJumpLeft, which clears jumpingRight, and by tryJumpRight, which clears this one; a
	 * landing in updateGravity clears both.
	 */
	public boolean jumpingLeft = false;
	public boolean jumpingRight = false;
    /**
     * Values set here: 1 by grounded moves, dropping back to 0 when not moving; 2 and 3 alternate
     * as the melee combo; 6 is the attack with no nearby target; 7 and 8 are the first and second
     * jump; 9 is set while falling; 10 on landing; 34 by the special attack.
     */
    public int state = 0;
    public int weaponSlot = 0;
    /**
     * Added to state to choose the animation for states 0 to 14 in updateFrame; setOrientation
     * resets it to 0.
     */
    public int frameIndex  = 0;
    /**
     * Static, so one flag is shared by every instance; trySpecialAttack sets it and the end of
     * state 34's animation clears it.
     */
    public static boolean  specialActive  = false;
    public int upgradeBonus = 0;
    private String[] spriteNames = new String[]{"D_10", "D_11", "D_12", "D_20"};
 
    /**
     * Jumps used since the last landing; updateGravity resets it to 0 on landing, and the jump
     * methods refuse once it reaches maxJumps.
     */
    private byte jumpCount = 0;
    private int maxJumps = 0;
    /**
     * updateState copies animator actions at or above this value into state unchanged and folds
     * lower ones with % 17.
     */
    private int threshold = 34;
    /**
     * Percent value compared by rollChance, refreshed by updateChance and capped at 95.
     */
    private int chance;
    public boolean airborne = false;
    /**
     * Vertical speed cap: starting from 0 and adding 4 per updateGravity call, it is reached after
     * 9 calls.
     */
    private int maxFallSpeed = 36;
    private int gravity = 4;
    private int velocityY = 0;
    /**
     * With gravity 4 added before each move, a jump rises 20, 16, 12, 8 and 4, so it climbs up to
     * 60 units before velocityY reaches 0, not counting velocity[1].
     */
    private int jumpVelocity = -24;

	public PlatformerActor(int idx, Sprite spawn, HeroController ctrl, Context ctx) {
		// Only ctrl and ctx reach the superclass; idx and spawn are not read in this constructor.
		super(0, null, ctrl, ctx);
		// Body sheet: the first "hero" entry of setting.ini.
		if (Settings.vHero.size() > 0)
			animator = new SpriteSheet("/" + Settings.vHero.elementAt(0));

		setType(id);

		// Each empty weapon slot i is loaded from spriteNames[i]; slots that already hold a sheet
		// are kept.
		for (int i = 0; i < weapons.length; ++i) {
			if (weapons[i] == null) {
				weapons[i] = new SpriteSheet("/" + spriteNames[i]);
			}
		}

		this.team = 1;
		// Ground speed, as landing and revive set it; Actor's default of 1 would make a hero that
		// starts on the ground crawl until its first landing.
		this.speed = 0x8;
		this.weaponSlot = 1;
		// Also resets frameIndex. tryNormalAttack copies orientation into attackType, and values
		// above 5 skip its nearby-target search.
		this.setOrientation(4);

		// Allocate projectile slots for attack kinds 0-6 only
		byte[] heroAttackKinds = { 0, 1, 2, 3, 4, 5, 6 };
		// Only attack kinds 0-6 get projectile slots; the other rows stay null.
		projectiles = new int[attackTable.length][][];
		for (int i = 0; i < projectiles.length; i++) {
			if (TextRenderer.indexOfByte((byte) i,
					heroAttackKinds) >= 0) {
				// Each row holds attackTable[i][4] projectiles of 15 ints each.
				projectiles[i] = new int[attackTable[i][4]][15];
			}
		}

		// Initialize stats
		maxHp = (GameConfig.level - 1) * GameConfig.hpGrowth + GameConfig.hpBonus;
		// Example: at level 1 the growth term is 0, so maxHp is hpBonus alone.
		if (maxHp > 9999)
			maxHp = 9999;

		// Example: level 3 gives 50 + 57 = 107 before mpBonus is added.
		maxMp = 50 + GameConfig.level * 19 + GameConfig.mpBonus;
		if (maxMp > 9999)
			maxMp = 9999;

		// Calculate initial chance
		updateChance();
	}

    /**
     * Both entries are 500 plus 10 per level above 1, capped at 9999. The second argument is not
     * read.
     */
    public static int[] computeHealth(int level, int unused) {
        int[] health = new int[2];
        // Example: level 20 gives 690. The cap first applies at level 951, where the formula would
        // give 10000.
        health[1] = 500 + (level - 1) * 10;
        if (health[1] > 9999) health[1] = 9999;
        health[0]=health[1];
        return health;
    }

    /**
     * The level term uses integer division, so it grows by 1 every 4 levels: level 10 with agility
     * 3 and luck 2 gives 5 + 2 + 3 + 2 = 12.
     */
    private void updateChance() {
        chance = 5 + (GameConfig.level * 25) / 100 + GameConfig.agility + GameConfig.luck;
        if (chance > 95) chance = 95;
    }
    
	public final boolean rollChance() {
		// Recomputed on each roll, so changes to GameConfig level, agility or luck apply at once.
		updateChance();
		int random = TextRenderer.nextInt(100);
		// The comparison is <=, so the success range covers chance + 1 of the values returned by
		// TextRenderer.nextInt(100).
		if (random <= chance) {
			return true;
		}
		return false;
	}

	public final void setOrientation(int direction) {
		this.orientation = direction;
		this.frameIndex = 0;
	}

	public final void setWeaponSlot(byte slot) {
		this.weaponSlot = slot;
	}

    /**
     * States 0 and 2 can start or chain an attack. On the ground, a visible team-3 sprite
     * closer than 40 gives a melee combo (state 2); otherwise state 6 is used. When airborne, the
     * state moves to 7 instead.
     */
    public final boolean tryNormalAttack(final Context ctx) {
        // In any other state nothing changes, and the method returns true in every case.
        if (this.state == 0 || state == 0x2 || state == 0x3 
        		|| state == 0x4 || state == 0x5 || state == 0x6) {
            // In states 3 to 6 only this flag is set. When state 3's animation finishes,
            // updateFrame reads it to go back to state 2 and continue the combo.
            this.inputHeld = true;
            // Only states 0 and 2 can start or chain an attack; attackType takes the current
            // orientation.
            if (state == 0 || state == 0x2) {
                this.attackType = this.orientation;
                if (this.airborne) {
                    this.state = 0x7;
                } else {
                	// weaponIndex 0 and 1 share item count 0; higher indexes use weaponIndex - 1,
                	// so weaponIndex 3 reads itemCounts[2].
                	int equipIndex =(GameConfig.weaponIndex == 0x1 || GameConfig.weaponIndex == 0x0)? 0: (GameConfig.weaponIndex - 1);
                    // The nearby-target search runs only for team 1, attackType up to 5 and a
                    // positive item count. Otherwise the else branch starts or chains the melee
                    // combo without any search.
                    if (this.team == 1 && this.attackType <= 0x5 && GameConfig.itemCounts[equipIndex] > 0) {
                        Sprite actor = ctx.sprites.head;
                        while (actor != null) {
                            
                            if (actor.team == 0x3 && distanceTo(actor) < 40 && actor.visible) {
                                GameConfig.currentHero.power = WeaponLoader.weapons[4].basePower;
                                // Chaining from state 2 only queues the next hit: when state 2
                                // finishes, updateFrame goes to 3 because inputHeld and
                                // comboQueued are both set. Starting from 0 clears inputHeld, so a
                                // new combo does not chain straight away.
                                if (this.state == 0x2) {
                                    this.comboQueued = true;
                                } else {
                                    this.comboQueued = false;
                                    this.inputHeld = false;
                                    this.state = 0x2;
                                }
                                this.actionActive = true;
                               
                                {
                                	this.targetFound = true;
                                    break;
                                }
                          
                            }
                            // Cleared for each sprite that is not a match, so after the loop it is
                            // true only when the break ran.
                            this.targetFound = false;
                            actor = actor.next;
                        }
                        // With no target nearby, power comes from weaponPower for the current
                        // weapon and state 6 plays; when its animation finishes, it returns to 0.
                        if (!this.targetFound) {
                            GameConfig.currentHero.power = GameConfig.weaponPower[GameConfig.weaponIndex];
                            this.state = 0x6;
                            this.actionActive = true;
                        }
                   
                    } else {
                        GameConfig.currentHero.power = WeaponLoader.weapons[4].basePower;
                        if (this.state == 0x2) {
                            this.comboQueued = true;
                        } else {
                            this.comboQueued = false;
                            this.inputHeld = false;
                            this.state = 0x2;
                        }
                    }
                    
                    
                }
            }
        }
      
		return true;
	}
  
    private boolean canAct() {
        // State 14 blocks moveLeft and moveRight, and it is also the only state in which
        // updateFrame keeps hurt set.
        return this.state != 14;
    }

    public final void tryJump() {
        // Recomputed on each call, so toggling doubleJump takes effect before the next jump.
        this.maxJumps = GameConfig.doubleJump ? 2 : 1;
        
        
        if (this.jumpCount >= this.maxJumps) return;
       // Plain jumps start only from states 0, 1, 7, 9 and 10. tryJumpLeft and tryJumpRight also
       // allow the attack states 2 to 6.
       if(! (this.state == 0 || this.state == 1 || 
           this.state == 7 || this.state == 9 || this.state == 10)) return;
       
        this.airborne = true;
        this.velocityY = this.jumpVelocity;
        // jumpCount is read before the increment below, so the first jump gives state 7 and the
        // second gives 8.
        this.state = 0x7 + this.jumpCount;
        GameConfig.releaseKey();
        this.jumpCount++;
    }
    
    
    
  
	public final void tryJumpLeft() {
		this.maxJumps = GameConfig.doubleJump ? 2 : 1;
		if (this.jumpCount >= this.maxJumps) return;

		if(! (this.state == 0 || this.state == 1 || this.state == 7 ||
				this.state == 9 || this.state == 0x2 ||
				this.state == 0x3 || this.state == 0x4 ||
				this.state == 0x5 || this.state == 0x6  || this.state == 10) ) return;
		
		this.airborne = true;
		this.velocityY = this.jumpVelocity;
		this.state = 0x7 + this.jumpCount;
		GameConfig.releaseKey();
		this.jumpCount++;
		this.dir = 2;
		// Clearing the opposite flag keeps at most one side set.
		this.jumpingLeft = true;
		this.jumpingRight = false;
	 
	
	}

	public final void tryJumpRight() {
		this.maxJumps = GameConfig.doubleJump ? 2 : 1;
		if (this.jumpCount >= this.maxJumps)return;
		if(! (this.state == 0 || this.state == 1 || this.state == 7 ||
				this.state == 9 || this.state == 0x2 ||	this.state == 0x3 || this.state == 0x4 ||
				this.state == 0x5 || this.state == 0x6 || this.state == 10)) return;
		
	
		this.state = 0x7 + this.jumpCount;
		this.airborne = true;
		this.velocityY = this.jumpVelocity;
		GameConfig.releaseKey();
		this.jumpCount++;
		this.dir = 3;
		
		this.jumpingRight = true;
		this.jumpingLeft = false;
	}
  

    public final void moveRight(Context ctx,  boolean check) {
        // Needs health above 0 and a state other than 14; the check argument is not read.
        if (this.health[0] > 0 && this.canAct()) {
            // In the air the jump or fall state is kept, so only grounded moves switch to state 1.
            if (!this.airborne)
                this.state = 0x1;
            this.dir = 3;
            // The distance per call is speed, which updateGravity sets to 8 after landing, 6 while
            // airborne with no hit, and 4 after a ceiling hit.
            super.move(ctx, this.speed, this.collisionMask, directionSigns);
        }
    }
    
      public final void moveLeft(Context ctx, boolean check) {
        if (this.health[0] > 0 && this.canAct()) {
            if (!this.airborne)
                this.state = 0x1;
            this.dir = 2;
            super.move(ctx, this.speed, this.collisionMask,  directionSigns);
        }
    }
      
      
     public final void trySpecialAttack() {
        GameConfig.releaseKey();
        // The free special skips the health and charge checks, sets the animator action directly,
        // and is used up after one use.
        if (GameConfig.freeSpecial) {
            this.specialActive = true;
            this.state = 0x22;
            this.animator.action = 15;
            this.actionActive = true;
            this.inputHeld = true;
            this.attackType = 0x6;
            GameConfig.freeSpecial = false;
            return;
        }
        // The paid special needs 100 charge, while GameConfig.freeSpecial skips that cost. Both use
        // state 0x22 (34), which updateGravity leaves out of gravity.
        if (this.health[0] > 0 && this.charge[0] >= 100){
            this.specialActive = true;
            this.speed = 0x8;
            this.state = 0x22;
            this.actionActive = true;
            this.inputHeld = true;
            this.attackType = 0x6;
            // Example: a charge of 130 leaves 30.
            this.charge[0] -= 100;
            if (this.charge[0] < 0)
                this.charge[0] = 0;
        }
    }
    
	public final void keepMoving(final Context ctx) {
		// Keeps moving in the current dir at the current speed, without the health and state
		// checks of moveLeft and moveRight.
		super.move(ctx, this.speed, this.collisionMask, directionSigns);
	}

	public final void updateState() {
		// Example: action 20 gives state 3 and action 34 gives state 34; forceIdle applies only to
		// actions below threshold.
		if (this.animator.action >= threshold) {
			this.state = this.animator.action;
		} else if (GameConfig.forceIdle) {
			this.state = 0;
		} else {
			this.state = this.animator.action % 17;
		}
	}

	public final void applyVelocity() {
		// velocity[0] is multiplied by the sign for dir, so with dir 2 and velocity[0] 3, posX
		// drops by 3. Copying pos into target makes the next updateGravity start from the new
		// position.
		this.posX += this.velocity[0] * directionSigns[this.dir];
		this.targetX = this.posX;
		this.posY += this.velocity[1];
		this.targetY = this.posY;
	
	}

	public final void updateFrame(final Context ctx) {
		// Offsets come from the action and frame that were current before this call picks the next
		// animation.
		setOffset(ActionOffsets.offsets[this.animator.action][0][this.animator.frame],
				ActionOffsets.offsets[this.animator.action][1][this.animator.frame]);
		if (GameConfig.targetId == this.id) {
			ctx.followActor = true;
		}
		// A dead actor only steps its animation and calls onDeath when the animation reports
		// finished; no attacks, movement or state changes run.
		if (this.dead) {
			this.animator.step();
			if (this.animator.isFinished()) {
				this.onDeath();
			}
		} else {
		
			updateAttacks(ctx, ctx.scrollX, ctx.scrollY, directionSigns);
			ctx.refreshView();
			// A frozen actor still updates attacks and the view, but skips targeting, projectiles,
			// auto-run and the state machine.
			if (this.frozen) {
				return;
			}
			this.attackTargets(ctx);
			updateProjectiles(this.attackType, ctx, directionSigns);
			if (GameConfig.autoRun) {
				super.move(ctx, this.velocity[0], this.collisionMask, directionSigns);
			}

			// States 0 to 14 play frameIndex + state, and states 37 to 46 play the action with the
			// same number. State 35 calls no play, and any other state replays the current action.
			// The second play argument is -1 for states 0, 1, 9, 37, 42, 45, 46 and the default,
			// and 1 for the rest.
			switch (this.state) {
			case 0: {
				this.animator.play(this.frameIndex, -1);
				break;
			}
			case 1: {
				this.animator.play(this.frameIndex + 1, -1);
				// The move state lasts only while moving stays set; otherwise it falls back to 0.
				if (!this.moving)
					this.state = 0x0;
				break;
			}
			case 2: {
				this.animator.play(this.frameIndex + 2, 1);
				break;
			}
			case 3: {
				this.animator.play(this.frameIndex + 3, 1);
				break;
			}
			case 4: {
				this.animator.play(this.frameIndex + 4, 1);
				break;
			}
			case 5: {
				this.animator.play(this.frameIndex + 5, 1);
				break;
			}
			case 6: {
				this.animator.play(this.frameIndex + 6, 1);
				break;
			}
			case 7: {
				this.animator.play(this.frameIndex + 7, 1);
				break;
			}
			case 8: {
				this.animator.play(this.frameIndex + 8, 1);
				break;
			}
			case 9: {
				this.animator.play(this.frameIndex + 9, -1);
				break;
			}
			case 10: {
				this.animator.play(this.frameIndex + 10, 1);
				break;
			}
			case 11: {
				this.animator.play(this.frameIndex + 11, 1);
				break;
			}
			case 12: {
				// Set again on each frame, so the actor is still airborne when state 12 turns into
				// 9; updateGravity skips state 12.
				this.airborne = true;
				this.animator.play(this.frameIndex + 12, 1);
				break;
			}
			case 13: {
				this.animator.play(this.frameIndex + 13, 1);
				// Zero speed stops moveLeft, moveRight and keepMoving from shifting the actor
				// during state 13.
				this.speed = 0;
				break;
			}
			case 14: {
				this.animator.play(this.frameIndex + 14, 1);
				break;
			}
			case 34: {
				this.animator.play(0xF, 1);
				// During the special, targets are attacked a second time in each frame.
				this.attackTargets(ctx);
				break;
			}
			case 35: {
				break;
			}
			case 37: {
				this.animator.play(0x25, -1);
				break;
			}
			case 38: {
				this.animator.play(0x26, 1);
				break;
			}
			case 39: {
				this.animator.play(0x27, 1);
				break;
			}
			case 40: {
				this.animator.play(0x28, 1);
				break;
			}
			case 41: {
				this.animator.play(0x29, 1);
				break;
			}
			case 42: {
				this.animator.play(0x2A, -1);
				break;
			}
			case 43: {
				this.animator.play(0x2B, 1);
				break;
			}
			case 44: {
				this.animator.play(0x2C, 1);
				break;
			}
			case 45: {
				this.animator.play(0x2D, -1);
				break;
			}
			case 46: {
				this.animator.play(0x2E, -1);
				break;
			}
			default: {
				this.animator.play(this.animator.action, -1);
			}
			}

			if (this.state != 14) {
				this.hurt = false;
			}
			// Zero health forces the death state 13 after the animation is chosen. Its finish sets
			// owner.mode to 1.
			if (this.health != null) {
				if (this.health[0] <= 0) {
					this.state = 0xD;
				}
			}
			// Transitions run only when the animation finishes, and inputHeld and actionActive are
			// cleared after any finished animation. States 7 to 9 have no case here; updateGravity
			// ends them with state 10 on landing.
			if (this.animator.isFinished()) {
				switch (this.state) {
				case 2: {
					// Combo trace: an attack in state 2 sets comboQueued and inputHeld, so 2 goes
					// to 3. An attack during 3 sets inputHeld again, so 3 goes back to 2. With no
					// press, either state returns to 0.
					if (this.inputHeld && this.comboQueued) {
						this.state = 0x3;
					} else {
						this.state = 0x0;
					}
				
					
					break;
				}
				case 3: {
					if (this.inputHeld) {
						this.state = 0x2;
					} else {
						this.state = 0x0;
					}
				
				
					break;
				}
				case 4:
				case 5:
				case 6: {
					// The animations of states 4 to 6 are reset before returning to state 0.
					this.animator.reset();
					this.state = 0x0;
					break;
				}
				case 10: {
					this.state = 0x0;
					break;
				}
				case 11: {
					this.state = 0x0;
					break;
				}
				case 12: {
					// State 12 ends in the falling state 9 and stays airborne for updateGravity.
					this.state = 0x9;
					this.airborne = true;
					break;
				}
				case 13: {
					ctx.owner.mode = 0x1;
					this.airborne = true;
					break;
				}
				case 14: {
					this.animator.reset();
					this.state = 0x0;
					break;
				}
				case 34: {
					this.state = 0x0;
					this.specialActive = false;
					break;
				}
				case 39: {
					// State 39 leads into state 46.
					this.state = 0x2E;
					break;
				}
				}
				this.inputHeld = false;
				this.actionActive = false;
			}
		}
	}

	public final void setState(final int state) {
		this.state = state;
	}

	public final void paint(final Graphics g, final int mapOriginX, final int mapOriginY) {
		// Nothing is drawn while animator is null.
		if (null != this.animator) {
			super.paint(g, mapOriginX, mapOriginY);
			drawProjectiles(g, mapOriginX, mapOriginY, this.attackType);
			for (int i = 0; i < this.animator.attachments.length; ++i) {
				if (this.animator.attachments[i][7] > 0) {
					// Only attachments whose entry 7 is positive are drawn, at the actor's screen
					// position raised by half its height.
					animator.drawAttachment(this.animator.attachments[i], this.posX - mapOriginX, this.posY
							- mapOriginY - (this.height >> 1), g, this.animator.attachmentSprites[i]);
				}
			}
			drawDamageNumbers(g, 0x4, mapOriginX, mapOriginY);
		}
	}

	public final void updateGravity(final Context ctx) {
		// Runs before the early return, so bounty is still collected in states 34, 12 and 13,
		// which are kept out of gravity.
		collectBounty(ctx);
		if (state == 34 || state == 12 || state == 13) {
			return;
		}

		this.velocityY += this.gravity;
		if (this.velocityY > this.maxFallSpeed) {
			this.velocityY = this.maxFallSpeed;
		}
		// The target moves by the capped fall speed plus velocity[1]. The loops below step posY
		// toward it 2 units at a time and check tiles after each step.
		this.targetY += this.velocityY + this.velocity[1];
		// 3000 is kept when no step finds a tile.
		int collisionY = 3000;
		// A remainder under 2 is dropped when targetY is reset to posY: a move of 7 steps 2, 4 and
		// 6, then stops.
		if (this.velocityY > 0) {
			while ( collisionY == 3000  
					&& this.targetY - 2 >= this.posY) {
				this.posY += 2;
                
				collisionY = scanTiles(ctx, 0, true, 4, this.collisionMask);
			}
			
		} else if (this.velocityY < 0) {
			while ( collisionY == 3000
					&& this.posY - 2 >= this.targetY) {
				this.posY -= 2;
                
				collisionY = scanTiles(ctx, 1, true, 4,this.collisionMask);
			}
		}
		 
		this.targetY = this.posY;
		
		// Values from 1000 to 2999 count as a hit, and anything below 1000 is handled like no hit.
		// A hit while already grounded matches neither branch, so nothing changes.
		if (collisionY >= 1000 && collisionY < 3000) {
			// Only a downward hit while airborne ends the jump: it resets jumpCount for the jump
			// methods, sets state 10 and restores ground speed 8.
			if (this.airborne && this.velocityY > 0) {
				this.airborne = false;
				this.jumpCount = 0;
				this.velocityY = 0;
				this.state = 0xA;
				this.jumpingRight = false;
				this.jumpingLeft = false;
				this.speed = 0x8;
				return;
			}
			// With velocityY 0 no scan runs, so this branch is only reached by an upward hit; it
			// stops the rise and sets speed 4.
			if (this.airborne && this.velocityY <= 0) {
				this.velocityY = 0;
				this.speed = 0x4;
				return;
			}
		} else {
			// While grounded, velocityY builds toward maxFallSpeed on each call, because both hit
			// branches above need airborne. Zeroing it here makes a walk-off fall start from 0.
			if (!this.airborne) {
				this.velocityY = 0;
			}
			this.airborne = true;
			if (this.velocityY > 0) {
				// Only a downward move switches to state 9, so the top of a jump keeps its jump
				// state.
				this.state = 0x9;
			}
			this.speed = 0x6;
		}
	}
	
}
