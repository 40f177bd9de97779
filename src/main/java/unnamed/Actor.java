/*
 * Runs one combatant sprite: melee contact hits, launching and flying projectiles, picking up coin
 * drops, and moving horizontally against a tile collision map. Aiming begins in updateAttacks,
 * which fills slots of the projectiles array and picks currentAnim. updateProjectiles then moves
 * the active slots and hit-tests them, and drawProjectiles renders them, both with that same
 * currentAnim. So updateAttacks must run before either of them, and projectiles must be assigned
 * by the owner first. Hits change the target's health, timers and state, shared Enemy and
 * GameConfig globals, and the static accumulatedDamage and hitFlag, which every actor shares. move
 * calls scanTiles after each 2-pixel step, and scanTiles relies on findPartBox, overlapCheck and
 * nudgeBox.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Actor extends Sprite implements GameConstants, AngleTable {
	/**
	 * Read as t.type on a struck actor to index damageTable and pick a case in the hit-reaction
	 * switches, so a struck actor needs a value from 0 to 11. init does not set it; setType does.
	 */
	public int type;
	public boolean reachedGoal = false;
	public int cooldownFrames=6;
	private SpriteSheet [] effectSheets;
	/**
	 * Damage percentage per target type, indexed by t.type. An entry of 80 cuts a hit to 80
	 * percent before the random spread.
	 */
	private int [] damageTable= new int[] {100,100,100,80,80,90,70,60,50,70,60,50};
	/**
	 * Index 0 is current health and index 1 is maximum health. Hit code lowers index 0 and reads
	 * index 1 for phase and cap thresholds.
	 */
	public int [] health = new int [] {500,500};
	/**
	 * Index 0 is the current charge and index 1 is its cap. Each hit adds one and then clamps to
	 * the cap.
	 */
	public int [] charge = new int [] {0,100};
	/**
	 * Attack value before armor. Hit formulas use power minus the target's armor, doubled when the
	 * current hero's rollChance() returns true.
	 */
	public int power=0;
	public int armor;
	public int rank=1;	
	public int offset[] = new int [] {0,0};
	public Minion []subUnits;
	/**
	 * Static scratch box returned by findPartBox and shared by every actor. Each call overwrites
	 * it, so scanTiles copies its four values into locals at once.
	 */
	private static int [] partBuffer=new int[4];
	public int [] animSequence = new int[] {6,7,8};
	/**
	 * Pixels the damage label has risen, indexed by timers[1] from 0 to 9. Once the last index is
	 * reached, drawDamageNumbers stops showing the label.
	 */
	private int[] labelRise = new int[] {5, 25, 39, 48, 50, 50, 50, 50, 50, 50};
	/**
	 * Frame window for timers[0]: attackTargets counts timers[0] up to frameCount + 1, and hit
	 * code compares the same timer against it.
	 */
	private int frameCount =12;
	private int labelY=0;
	/**
	 * Damage of the most recent hit on this actor. Hit code sets it and drawDamageNumbers prints
	 * it.
	 */
	private int lastDamage=0;
	/**
	 * Sprite sheets for projectile kinds 0 to 6, reached through weaponFrameMap.
	 */
	public SpriteSheet[] weapons = new SpriteSheet[4];
	/**
	 * Sheet chosen by the last launch in updateAttacks. Every active projectile of every kind is
	 * hit-tested and drawn with it, so it must be set before updateProjectiles or drawProjectiles
	 * runs.
	 */
	private SpriteSheet currentAnim;
	public boolean frozen = false;
	public int score = 0;
	public int attackType = 0;
	/**
	 * Maps attack kinds 0 to 6 to a slot of weapons. For example, kind 4 uses weapons[3] and kind
	 * 6 uses weapons[2].
	 */
	private int[] weaponFrameMap = new int[] {0, 1, 2, 3, 3, 3, 2};
	/**
	 * One row per attack kind, 0 to 14. Column 0 caps how many slots one updateAttacks call
	 * launches (5 for kind 6, 1 for the others). Column 1 is the x speed set for kinds 6 and up,
	 * column 2 is the aimed step for kinds below 3, and column 3 is the largest horizontal
	 * distance before a shot ends.
	 */
	public static int[][] attackTable = new int[][] { {1, 30, 30, GameConfig.screenWidth, 10},
		{1, 30, 30, GameConfig.screenWidth, 10}, {1, 30, 30, GameConfig.screenWidth, 10},
		{1, 20, 20, GameConfig.screenWidth, 10}, {1, 20, 20, GameConfig.screenWidth, 10},
		{1, 20, 20, GameConfig.screenWidth, 10}, {5, 30, 20, GameConfig.screenWidth, 60},
		{1, 20, 0, GameConfig.screenWidth, 2}, {1, 20, 0, GameConfig.screenWidth, 2},
		{1, 20, 0, GameConfig.screenWidth, 2}, {1, 20, 0, GameConfig.screenWidth, 2},
		{1, 20, 0, GameConfig.screenWidth, 2}, {1, 20, 0, GameConfig.screenWidth, 2},
		{1, 20, 0, GameConfig.screenWidth, 2}, {1, 20, 0, GameConfig.screenWidth, 2},
		 };
	/**
	 * Indexed [kind][slot][field], with at least 15 fields per slot. Field 0 is active, 1 and 2
	 * the launch point, 3 and 4 the current point, 5 the facing, 6 the frame index, 7 the sequence
	 * index, 10 the frame timer, 11 the weapon slot, 12 and 13 the velocity, and 14 the aimed
	 * flag.
	 */
	public int[][][] projectiles;		
	/**
	 * Static and shared by all actors. It sums hits on a type 6 target below half health and
	 * resets once the sum passes a tenth of that target's maximum.
	 */
	private static int accumulatedDamage;
	/**
	 * Set whenever a projectile strikes a team 1 target in its first hit test. Nothing in this
	 * class clears it.
	 */
	public static boolean hitFlag;
	/**
	 * Cycles 0, 1, 2, 3 and back to 0, one step per landed hit, and is passed to each effect
	 * spawn.
	 */
	private int shotIndex = 0;
	/**
	 * Aim index from 0 to 12 into the velocity switch of updateAttacks. 6 is straight horizontal
	 * and is also used when no target is found.
	 */
	private int angleIndex = 6;
	private int velocityX = 0;
	private int velocityY = 0;
	/**
	 * Squared distance to the last aimed target. Kinds 3 and up derive their step from it.
	 */
	private int range = 10000;
	/**
	 * Row y lists every theta value (0 to 24) that maps to angleIndex y. For example, theta 7 or 5
	 * gives index 1, and theta 0, 12 or 24 gives the horizontal index 6.
	 */
	private byte[][] angleRanges = new byte[][] {{6}, {5, 7}, {4, 8}, {3, 9},{2, 10}, {1, 11}, {0, 12, 24},{23, 13}, {22, 14}, 
		{21, 15}, {20, 16}, {19, 17}, {18}};
	public int deaths=0;
	public int speed=1;
	/**
	 * The constructor hands construction to Sprite and then runs init with the same type.
	 */
	public Actor(int type, Sprite next, HeroController ctrl, Context ctx){
		super(type, next, ctrl, ctx);
		init(type);
	}
	public final void init(int type){
		// The type argument goes to id, not to the type field, so type stays at its default until
		// setType is called.
		this.id = type;
		super.init(type);
		if(GameConfig.useFrames){
			// Loaded only when GameConfig.useFrames is set. The hit paths spawn with effectSheets[0], [1] and
			// [2], so they need this array and at least three effect names.
			effectSheets = new SpriteSheet[Settings.effectNames.length];
			for(int i=0; i<Settings.effectNames.length; i++){
				if(effectSheets[i]==null){
					effectSheets[i] = new SpriteSheet("/"+Settings.effectNames[i]);
				}
			}
		}
		// targetX starts at the current position, so move does nothing until given a step.
		this.startY=posY;
		this.targetX = posX;
	}
	/**
	 * Each call while timers[2] is 1 draws lastDamage at labelY, raised by labelRise[timers[1]],
	 * and then advances timers[1]. After ten calls both timers reset. The counter still advances
	 * when drawing is suppressed by invincibility or cheat mode, so the label's lifetime does not
	 * change.
	 */
	public final void drawDamageNumbers(Graphics g, int z, int camX, int camY){
		//画敌人受伤数字
		if (timers[2] == 1) {
			if (!Settings.invincible && !GameConfig.cheatMode) {
				Hud.drawText(g,""+lastDamage, posX - camX, labelY- labelRise[timers[1]]  - camY,  16, 21, 11, z, 1);
			}
			
			if (timers[1] < labelRise.length - 1) {
				timers[1]++;
			}else{
				timers[2]=0;
				timers[1]=0;
			}
		}
		
	}
	/**
	 * Deals melee damage from this actor's current frame to every other visible, living actor on
	 * an opposing team, walking the whole sprite list. Team 3 targets take scaled damage and run a
	 * per-type reaction. Other targets take the capped damage with the refill below. Every landed
	 * hit starts the target's damage label, spawns an effect and advances shotIndex.
	 */
	public final void attackTargets(Context ctx){
		// hp is fixed at 0 here. It serves as the health slot, the part index for hitTest, a spawn
		// argument, the start value of timers[1] and the lowest health allowed.
		int hp = 0;
		for (Sprite s = ctx.sprites.head; s != null; s = s.next) {
			if (s instanceof Actor) {
				Actor t = (Actor)s;
				// Only frames of animator kind 50 deal contact damage. Team 2 never hits and is
				// never hit, and same-team pairs are skipped.
				if ((animator.kind == 50) && (!t.equals(this)) && (t.health[hp] > 0)){
					if (t.visible && (t.team != team) && (t.team != 2) && (team != 2)) {
						if ((t != null) && (t != null) && (SpriteSheet.hitTest(animator.frame().getCursors(),  centerX(), centerY(), 1, team, dir, t.animator.frame().getCursors() , t.centerX(), t.centerY(), hp))) {
							int vx = TextRenderer.nextInt(9) - 4;
							int vy = TextRenderer.nextInt(11) - 6;
							int random=TextRenderer.randomRange(90, 110);
							// Team 3 damage: (power - armor) * damageTable * random / 10000. For
							// example, power 100, armor 20, a table entry of 80 and a random value
							// of 100 give 80 * 80 * 100 / 10000 = 64.
							if (t.team == 3) {
								// The current hero's power is overwritten here before the formula
								// below reads this actor's power. The two are the same field only
								// when this actor is the current hero.
								GameConfig.currentHero.power=WeaponLoader.weapons[4].basePower;
								if (GameConfig.currentHero.rollChance()){
									t.lastDamage = (power * 2 - t.armor) * damageTable[t.type] * random / 10000;
								}else{
									t.lastDamage = (power - t.armor) * damageTable[t.type] * random / 10000;
								}									
								if (PlatformerActor.specialActive) {
									int c=0;
									for (int b=0; b<GameConfig.weaponPower.length-1; b++)
										c+=GameConfig.weaponPower[b];
									// While specialActive is set, the base is the sum of all weaponPower
									// entries but the last. The minimum of 10 and the charge gain
									// are skipped.
									t.lastDamage = (c - t.armor) * damageTable[t.type] / 100* random / 100;
									t.health[hp] -= t.lastDamage;
								}else{
									// Normal team 3 hits do at least 10 damage and raise this
									// actor's charge by one, clamped to the cap.
									if (t.lastDamage < 10)
										t.lastDamage = 10;
									t.health[hp] -= t.lastDamage;
									charge[0]++;
									if (charge[0]>charge[1])
										charge[0] = charge[1];
								}
							
								// Spawns a hit effect from effectSheets[2] on the target, at a
								// random sub-index and with the random drift vx and vy.
								t.animator.spawn(t.animator.attachments, shotIndex, TextRenderer.randomRange(0, 2), vx, vy, 1, 1, 1, -1, 1, 1, effectSheets[2]);
								// The label anchor comes from the target's part of type 4. If
								// several parts have that type, the last one wins. If none does,
								// labelY keeps its old value.
								CursorFrame [] cfs =t.animator.frame().getCursors() ;
								for (int k = 0; k < cfs.length; k++) {
									CursorFrame cf = cfs[k];
									if (cf.type == 4) {
										t.labelY = t.posY- cf.offsetY;
									}
								}
								// Copies the struck target's type and health into the GameConfig
								// "last" fields, after the damage has been applied.
								GameConfig.lastType=t.type;
								GameConfig.lastHp=t.health[0];
								GameConfig.lastMaxHp=t.health[1]; 
								GameConfig.lastFlag=hp;
								// timers[1] = 0 with timers[2] = 1 starts the rising damage label
								// that drawDamageNumbers draws on later frames.
								t.timers[1]=hp;
								t.timers[2]=1;
								
								// Most cases follow one pattern keyed by a LEVEL_LIMITS entry.
								// Above the limit, the shared counter only resets to 0 while
								// Enemy.isAttacking is set. At or below it, the target enters
								// state 7, isAttacking clears and the counter grows; some types
								// then switch state once the limit is passed. For example, with
								// limit 3 and counter 3, a type 0 target enters state 7, the
								// counter becomes 4, and the target then enters state 2.
								switch (t.type) {
									case 0:
										if(LEVEL_LIMITS[1]<Enemy.counter){
											if (Enemy.isAttacking)
												Enemy.counter = 0;
										}else{
											Enemy.isAttacking=false;
											t.setState(7);
											Enemy.counter++;
											if(LEVEL_LIMITS[1]<Enemy.counter)t.setState(2);
										}
										break;
									case 1:
										if(LEVEL_LIMITS[1]<Enemy.counter){
											if (Enemy.isAttacking)
												Enemy.counter = 0;
										}else{
											Enemy.isAttacking=false;
											t.setState(7);
											Enemy.counter++;
											if(LEVEL_LIMITS[1]<Enemy.counter)t.setState(2);
										}
										break;
									case 2:
										if(LEVEL_LIMITS[2]<Enemy.counter){
											if (Enemy.isAttacking)
												Enemy.counter = 0;
										}else{
											Enemy.isAttacking=false;
											t.setState(7);
											Enemy.counter++;
											if(LEVEL_LIMITS[2]<Enemy.counter)t.setState(5);
										}
										break;
									case 3:
										if(LEVEL_LIMITS[3]<Enemy.counter){
											if (Enemy.isAttacking)
												Enemy.counter = 0;
										}else{
											Enemy.isAttacking=false;
											t.setState(7);
											Enemy.counter++;
											if(LEVEL_LIMITS[3]<Enemy.counter)t.setState(2);
										}
										break;
									case 4:
										if(LEVEL_LIMITS[4]<Enemy.counter){
											if (Enemy.isAttacking)
												Enemy.counter = 0;
										}else{
											Enemy.isAttacking=false;
											t.setState(7);
											Enemy.counter++;
											if(LEVEL_LIMITS[4]<Enemy.counter)t.setState(4);
										}
										break;
									case 5:
										if(LEVEL_LIMITS[5]<Enemy.counter){
											if (Enemy.isAttacking)
												Enemy.counter = 0;
										}else{
											Enemy.isAttacking=false;
											t.setState(7);
											Enemy.counter++;
											if(LEVEL_LIMITS[5]<Enemy.counter)t.setState(2);
										}
										break;
									// Type 6 below half health adds each hit to accumulatedDamage.
									// Passing a tenth of its maximum (50 of 500) sends it to state
									// 4, clears the sum and sets Enemy.lockedAttack, which stops
									// later state 7 reactions until something clears it.
									case 6:
										if(t.health[0]<(t.health[1]/2)){
											accumulatedDamage+=t.lastDamage;
											if(accumulatedDamage>t.health[1]/10){
												t.setState(4);  
												accumulatedDamage=0;
												Enemy.lockedAttack=true;
											}else if(accumulatedDamage<=t.health[1]/10){
												if(!Enemy.lockedAttack) {
													if(LEVEL_LIMITS[10]<Enemy.counter){
														if (Enemy.isAttacking)
															Enemy.counter = 0;
													}else{
														Enemy.isAttacking=false;
														t.setState(7);
														Enemy.counter++;
													}
												}
											}
										}else{
											if(LEVEL_LIMITS[10]<Enemy.counter){
												if (Enemy.isAttacking)
													Enemy.counter = 0;
											}else{
												Enemy.isAttacking=false;
												t.setState(7);
												Enemy.counter++;
											}
										}
										break;
									case 7:
										if(LEVEL_LIMITS[10]<Enemy.counter){
											if (Enemy.isAttacking)
												Enemy.counter = 0;
										}else{
											Enemy.isAttacking=false;
											t.setState(7);
											Enemy.counter++;
										}
										
										// For types 7 and 8, above half health sets firstPhase and
										// at or below half sets secondPhase. thirdPhase is always
										// cleared.
										if(t.health[0]>t.health[1]/2){
											Enemy.firstPhase=true;
											Enemy.secondPhase=false;
											Enemy.thirdPhase=false;
										}else if (t.health[0]<=t.health[1]/2){
											Enemy.firstPhase=false;
											Enemy.secondPhase=true;
											Enemy.thirdPhase=false;
										}
										break;
									case 8:
										if(LEVEL_LIMITS[8]<Enemy.counter){
											if (Enemy.isAttacking)
												Enemy.counter = 0;
										}else{
											Enemy.isAttacking=false;
											t.setState(7);
											Enemy.counter++;										
										}
										
										if(t.health[0]>t.health[1]/2){
											Enemy.firstPhase=true;
											Enemy.secondPhase=false;
											Enemy.thirdPhase=false;
										}else if (t.health[0]<=t.health[1]/2){
											Enemy.firstPhase=false;
											Enemy.secondPhase=true;
											Enemy.thirdPhase=false;
										} 

										break;	
									case 9:
										if(LEVEL_LIMITS[10]<Enemy.counter){
											if (Enemy.isAttacking)
												Enemy.counter = 0;
										}else{
											Enemy.isAttacking=false;
											t.setState(7);
											Enemy.counter++;										
										}
										
										if(t.health[0]>t.health[1]*7/10){
											Enemy.firstPhase=true;
											Enemy.secondPhase=false;
											Enemy.thirdPhase=false; 
										}else if (t.health[0]<=t.health[1]*7/10&&(t.health[0]>t.health[1]*4/10)){
											Enemy.firstPhase=false;
											Enemy.secondPhase=true;
											Enemy.thirdPhase=false;
										}else if (t.health[0]<=t.health[1]*4/10){
											Enemy.firstPhase=false;
											Enemy.secondPhase=false;
											Enemy.thirdPhase=true;
										}
										break;	
									// Type 10 may enter state 5 after passing the limit only if
									// thirdPhase was set by an earlier hit, because the phase
									// flags are updated after this check.
									case 10:
										if(LEVEL_LIMITS[10]<Enemy.counter){
											if (Enemy.isAttacking)
												Enemy.counter = 0;								
										}else{
											Enemy.isAttacking=false;
											t.setState(7);
											Enemy.counter++;
											if(LEVEL_LIMITS[10]<Enemy.counter){
												if(Enemy.thirdPhase) 
													t.setState(5);								
											}
										}											
										
										// Phase thresholds for type 10 are 75 and 50 percent; with
										// a maximum of 500 they are 375 and 250. In the middle
										// band, each named map plays its scene once, guarded by
										// its done flag, puts the target in state 4 and clears
										// PlatformerActor.specialActive.
										if(t.health[0]>t.health[1]*3/4){
											Enemy.firstPhase=true;
											Enemy.secondPhase=false;
											Enemy.thirdPhase=false; 
										}else if (t.health[0]<=t.health[1]*3/4&&(t.health[0]>t.health[1]/2)){
											Enemy.firstPhase=false;
											Enemy.secondPhase=true;
											Enemy.thirdPhase=false;
											
										if (ctx.mapName.equals("100.map")&&!GameConfig.done100) {
											t.setState(4);
											Message script=SceneLoader.loadScript("/100_4", ctx.owner.heroes[0], true);
											SceneLoader.play(script);
											GameConfig.done100 = true;
											GameConfig.bgmFlag = true;
											PlatformerActor.specialActive = false;
										}		
										if (ctx.mapName.equals("302.map")&&!GameConfig.done302) {
											t.setState(4);
											Message script=SceneLoader.loadScript("/302_2", ctx.owner.heroes[0], true);
											SceneLoader.play(script);
											GameConfig.done302 = true;
											GameConfig.bgmFlag = true;
											PlatformerActor.specialActive = false;
										}	
										}else if (t.health[0]<=t.health[1]/2&&(t.health[0]>0)){
											Enemy.firstPhase=false;
											Enemy.secondPhase=false;
											Enemy.thirdPhase=true;
											
											if((ctx.mapName.equals("703.map"))&&!GameConfig.done703_1) {
												Message script=SceneLoader.loadScript("/703_1", ctx.owner.heroes[0], true);
												SceneLoader.play(script);
												GameConfig.done703_1 = true;
												GameConfig.bgmFlag = false;
												PlatformerActor.specialActive = false;
											}									
										} else if(t.health[0]<=0){

											if((ctx.mapName.equals("703.map"))&&!GameConfig.done703_2) {
												Message script=SceneLoader.loadScript("/703_2", ctx.owner.heroes[0], true);
												SceneLoader.play(script);
												GameConfig.done703_2 = true;
												GameConfig.bgmFlag = false;
												PlatformerActor.specialActive = false;
											}	
											
										}
										break;	
									// Type 11 checks LEVEL_LIMITS[10] in this melee path. On the
									// third named map its death scene plays once.
									case 11:
										if(LEVEL_LIMITS[10]<Enemy.counter){
											if (Enemy.isAttacking)
												Enemy.counter = 0;								
										}else{
											Enemy.isAttacking=false;
											t.setState(7);
											Enemy.counter++;
										}
										
										if(t.health[0]<=0&&(ctx.mapName.equals("703.map"))&&!GameConfig.done703_3) {
											Message script=SceneLoader.loadScript("/703_3", ctx.owner.heroes[0], true);
											SceneLoader.play(script);
											GameConfig.done703_3 = true;
											GameConfig.bgmFlag = false;
											PlatformerActor.specialActive = false;
										}	
										break;
										
									default:
										break;
								}
							} else {
								// Any struck target not on team 3 falls here. The attacker's
								// timers[0] restarts, and item 6 being unlocked turns on
								// Settings.invincible before the damage check reads it.
								timers[0]=0;
								if (GameCanvas2.unlockedItems[6])
									Settings.invincible=true;
								if ((!Settings.invincible) && (!GameConfig.cheatMode)) {
									// Non-team-3 damage ignores damageTable: (power - armor) *
									// random / 100. Power 60, armor 10 and random 100 give 50.
									// Anything below 10 is replaced by a random value from the 10
									// to 20 range.
									t.lastDamage = (power - t.armor)  * random / 100;
									if (t.lastDamage < 10) {
										t.lastDamage = TextRenderer.randomRange(10, 20);
									}
									// Without item 0, a single hit above 30 percent of maximum
									// does not subtract. It sets health to 1 percent of maximum
									// instead. With a maximum of 500, a hit of 160 exceeds 150 and
									// leaves 5.
									if (!GameCanvas2.unlockedItems[0]) {
										if (t.lastDamage > t.health[1] * 3 / 10) {
											t.health[0] = t.health[1] / 100;
										}else{
											t.health[0] -= t.lastDamage;
										}
									}else{
										if (GameCanvas2.unlockedItems[0]) {
											t.health[0] -= t.lastDamage;
										}
									}
								}	
								//血量低于30%时回血
								if ((!GameCanvas2.unlockedItems[0])&&t.health[0] <= t.health[1] * 3 / 10) {
									// Adds a tenth of the maximum up to ten times, stopping at the
									// maximum. From 5 of 500 this gives 455 after nine steps, and
									// the tenth step clamps to 500. So health at or below 30
									// percent ends up full whenever the maximum is at least 10.
									for (int i=0; i<10; i++) {
										t.health[0] += t.health[1] / 10;
										if (t.health[0] >= t.health[1]) {
											t.health[0] = t.health[1];
											break;
										}
									}
								}
								
								
								t.animator.spawn(t.animator.attachments, shotIndex, hp, vx, vy, 1, 1, 1, -1, 1, 1, effectSheets[1]);
								// Hits on non-team-3 targets raise the current hero's charge, not
								// this actor's, clamped to the hero's cap.
								GameConfig.currentHero.charge[0]++;
								if (GameConfig.currentHero.charge[0]>GameConfig.currentHero.charge[1]) {
									GameConfig.currentHero.charge[0] = GameConfig.currentHero.charge[1];

								}
								t.timers[1]=hp;
								t.timers[2]=1;
								CursorFrame [] cfs_ =t.animator.frame().getCursors() ;
								for (int k = 0; k < cfs_.length; k++) {
									CursorFrame cf = cfs_[k];
									if (cf.type == 4) {
										t.labelY = t.posY- cf.offsetY;
									}
								}
								// Health at or below hp (0) is pinned to 0 and the target enters
								// state 13. Otherwise it enters state 11.
								if (t.health[0] <= hp) {
									t.health[0] = hp;
									t.setState(13);							
								}
								else{
									if ((t.lastDamage <= t.health[0] * 15 / 100) && (timers[0] <= t.frameCount)){
										switch (type) {
										default:	
										}
									}
									t.setState(11);
								}
								// The struck target turns to face this attacker, using facing 3
								// when the attacker is to its right and 2 otherwise.
								if (t.posX < posX) {
									t.dir = 3;
								} else {
									t.dir = 2;
								}
							}
							if (charge[0] > charge[1]) {
								charge[0] = charge[1];
							}
							// shotIndex wraps after 3, so consecutive hits cycle through four
							// spawn sub-indexes.
							this.shotIndex += 1;
							if (this.shotIndex > 3) {
								this.shotIndex = 0;
							}
						}
					}
				}
			}
		}
		// timers[0] counts frames since this actor was last reset by a hit on a non-team-3 target,
		// and stops at frameCount + 1.
		if (this.timers[0] < this.frameCount + 1) {
			this.timers[0]++;
		}
	}
	//捡金币
	public final void collectBounty(Context ctx){
		// Scans the sub-units of every actor for collectible drops touching this actor's current
		// frame, checked with hitTest mode 0 and part 4. Drop type 0, 1 or 2 picks a base reward
		// range, which is multiplied by GameConfig.rewardScale / 100 in integer math. A scale of
		// 250 multiplies by 2, and any scale below 100 gives 0.
		for (Sprite s = ctx.sprites.head; s != null; s = s.next){
			if ((s instanceof Actor)) {
				Actor t = (Actor)s;
				if (t.subUnits != null) {
					for (int j=0; j<t.subUnits.length; j++) {
						if ((t.subUnits[j] != null) && (t.subUnits[j].dropType != -1 )&& (t.subUnits[j].animator != null)) {
							if (SpriteSheet.hitTest(animator.frame().getCursors(),  centerX(), centerY(), 0, team, dir, t.subUnits[j].animator.frame().getCursors() ,  t.subUnits[j].centerX(), t.subUnits[j].centerY(), 4)) {
								if(t.subUnits[j].dropType==0){
									GameConfig.reward = TextRenderer.randomRange(8, 12) * (GameConfig.rewardScale / 100);
								}else if(t.subUnits[j].dropType==1){
									GameConfig.reward = TextRenderer.randomRange(45, 55) * (GameConfig.rewardScale / 100);
								}else if(t.subUnits[j].dropType==2){
									GameConfig.reward = TextRenderer.randomRange(90, 120) * (GameConfig.rewardScale / 100);
								}
								// reward + (reward << 1) triples the reward, so 10 becomes 30.
								if (GameCanvas2.unlockedItems[5]) {
									GameConfig.reward+=(GameConfig.reward<<1);
								}
								GameConfig.gold += GameConfig.reward;
							    ctx.owner.pushMessage("金钱x"+GameConfig.reward);
								// Clearing the slot means each drop pays out at most once.
								t.subUnits[j]=null;
							}
						}
					}
				}
			}
		}
	}
	/**
	 * Resets the animator only on an actual change. Hit code can call setState(7) on every hit
	 * without restarting an animation that is already playing.
	 */
	public void setState(int state) {
		if (this.state != state) {
			this.state = state;
			this.animator.reset();
			this.restartAnim();
		}
	}

	public final void setType(int t) {
		type = t;
	}
 
	/**
	 * Launches projectiles of kind attackType when the current animator frame has a duration entry
	 * of 0 and animator kind 50. Each new slot is aimed (team 1 seeks the nearest visible team 3
	 * sprite), placed at the frame's part of type 3 and given per-kind motion. baseX and baseY
	 * anchor kind 6. dirMultipliers turns facing into an x sign.
	 */
	public final void updateAttacks(Context ctx,int baseX,int baseY,int[] dirMultipliers) {
		int count = 0;
		if (this.active) {
			// A negative attackType disables launching. Every value from 0 to 14 must have rows in
			// attackTable and projectiles.
			int i=this.attackType;
			if (i < 0)return;
			int slot;
			// Weapon slots 0 and 1 both draw from itemCounts[0]. Slot n from 2 up uses itemCounts[n - 1].
			if ((GameConfig.weaponIndex == 1) || (GameConfig.weaponIndex == 0))
				slot =0;
			else
				slot = GameConfig.weaponIndex - 1;
			// Team 1 cannot fire kinds 0 to 5 with empty ammo. Instead the hero's power falls to
			// that of weapons[4] and its weapon slot is reset.
			if ((team == 1) && (i<=5) && (GameConfig.itemCounts[slot] <= 0)) {
				// Resets the hero's weapon slot through setWeaponSlot and drops its power to
				// weapons[4].basePower. Nothing launches in this call.
				GameConfig.currentHero.setWeaponSlot((byte)0);
				GameConfig.currentHero.power=WeaponLoader.weapons[4].basePower;
				return;
			}
			// Before any slot is filled, the hero's power is reloaded from the weapon table for
			// the current weapon index.
			GameConfig.currentHero.power=GameConfig.weaponPower[GameConfig.weaponIndex];
			// Launching happens only on a frame whose duration entry is 0 while the animator kind
			// is 50, the same kind that enables melee in attackTargets.
			if (animator.animBank.sequences[animator.action].durations[animator.frame] == 0)
				if (animator.kind == 50) {
					if (this.projectiles[i] != null) 
						for (int j = 0; j < this.projectiles[i].length; j++){
							int[] proj = this.projectiles[i][j];
							// Every kind except 3 marks all of its slots free first, so it reuses
							// slots from the start on each launch and cuts short shots still in
							// flight. Kind 3 only fills slots that are already free.
							if (i!=3) {proj[0] = 0;}
							// count caps the launches per call at column 0 of attackTable. Kind 6
							// fills up to five slots and the other kinds fill one.
							if ((proj[0] == 0) && (count < attackTable[i][0])){
								proj[0] = 1;
								proj[5] = dir;
								proj[14]=0;
								if(!GameConfig.infiniteAmmo){
									// No ammo is spent while GameConfig.infiniteAmmo is set, or for kind
									// 3 once item 2 is unlocked. Ammo never goes below 0.
									if(!(i==3&&GameCanvas2.unlockedItems[2])){
										if(i<=5){
											// For weapon index n of 2 or more, the cost comes off
											// itemCounts[n - 1]. Index 3, for example, spends from
											// itemCounts[2]. Indexes 0 and 1 share itemCounts[0].
											if ((GameConfig.weaponIndex != 0) && (GameConfig.weaponIndex != 1)) {
												GameConfig.itemCounts[GameConfig.weaponIndex - 1] -= WeaponLoader.weapons[GameConfig.weaponIndex].cost;
												if (GameConfig.itemCounts[GameConfig.weaponIndex - 1] <= 0)
													GameConfig.itemCounts[GameConfig.weaponIndex - 1] = 0;
											}else{
												if(GameConfig.weaponIndex ==0){
													GameConfig.itemCounts[0] -= WeaponLoader.weapons[GameConfig.weaponIndex].cost;
												}else if(GameConfig.weaponIndex==1){
													GameConfig.itemCounts[0] -= WeaponLoader.weapons[GameConfig.weaponIndex].cost;
												}
												if (GameConfig.itemCounts[0] <= 0)
													GameConfig.itemCounts[0] = 0;
											}
										}
									}									
								}	
								// proj[14] was cleared just above, so this aiming block runs for
								// every launched slot.
								if (proj[14]==0) {
									// Only team 1 aims. Other teams keep whatever angleIndex and
									// range were left from earlier.
									if (team == 1) {
										//按与自己的距离给精灵链表排序
										SpriteList list = ctx.sprites;
										int x0 = posX;
										int y0 = posY; 
										if (list.head != null) {
											Sprite prev = null, minPrev = null, min;
											// Sorts the sprite list in place by distance from this
											// actor, nearest first. Each pass finds the nearest
											// remaining node and splices it in front of a, fixing
											// head or prev.next. Distance uses posX with centerY.
											// The new order stays in ctx.sprites for every later
											// user.
											for (Sprite a = list.head; a.next != null; a = min.next) {
												// The outer loop stops when a has no successor. The
												// next pass starts after the node just placed, min.
												min = a;
												for (Sprite s1 = a; s1.next != null; s1 = s1.next){
													if (TextRenderer.squaredDistance(x0, y0, min.posX, min.centerY()) > TextRenderer.squaredDistance(x0, y0, s1.next.posX, s1.next.centerY())) {
														minPrev = s1;
														min = s1.next;
													}
												}
												if (a != min) {
													if (a == list.head)
														list.head = min;
													else
														prev.next = min;
													Sprite d = min.next;
													if (a.next == min) {
														min.next = a;
														a.next = d;
													} else {
														min.next = a.next;
														minPrev.next = a;
														a.next = d;
													}
												}
												prev = min;
											}
										}
										//找最近的存活敌人，算出射击方向
										Sprite target = list.head;
										while (true) {
											if (target == null) {
												this.angleIndex = 6;
												break;
											}
											if ((target.team == 3) && (target.visible)) {
												// range measures from this actor's mid-height to the
												// target's near side: the right edge when facing 3
												// and the left edge when facing 2.
												if (dir == 3) {
													this.range = TextRenderer.squaredDistance(posX, posY - height / 2, target.posX + target.width, target.posY - target.height / 2);
												} else if (dir == 2) {
													this.range = TextRenderer.squaredDistance(posX, posY - height / 2, target.posX - target.width, target.posY - target.height / 2);
												}
												// Half the size of the target's part of type 4 acts
												// as its centre offset. If the target has no such
												// part, the offset stays 0.
												int [] center = new int[2];  
												for (CursorFrame cf2 : target.animator.frame().getCursors()) {
													if (cf2.type == 4) {
														center[0] = cf2.width/2;
														center[1] = cf2.height/2;
													}
												}
												// dX and dY run from the target's centre to this
												// actor's point, fixed at an offset of +20 and +25.
												// Differences within 15 pixels count as 0, so nearly
												// level targets fire straight ahead.
												int dX=posX+20-(target.posX+center[0]);
												int dY=posY+25-(target.posY+center[1]);
												if ((dX <= 15) && (dX >= -15))
													dX = 0;
												if ((dY <= 15) && (dY >= -15))
													dY = 0;
												// Off-axis targets choose a quadrant q, which
												// selects a six-entry block of table. Targets on an
												// axis set theta directly to 0, 6, 12 or 18. If both
												// differences are 0, theta stays -1 and is matched
												// by slope.
												int theta = -1;
												int q = 0;
												if ((dX > 0) && (dY < 0))
													q = 3;
												else if ((dX > 0) && (dY > 0))
													q = 0;
												else if ((dX < 0) && (dY < 0))
													q = 2;
												else if ((dX < 0) && (dY > 0))
													q = 1;
												else if ((dX == 0) && (dY > 0))
													theta = 6;
												else if ((dX == 0) && (dY < 0))
													theta = 18;
												else if ((dY == 0) && (dX > 0))
													theta = 0;
												else if ((dY == 0) && (dX < 0))
													theta = 12;
												// Matches the target's slope against entries k = 5
												// down to 1 of the quadrant's block. Both sides use
												// 16.16 fixed point with the larger axis on top, and
												// the smallest difference wins. Because the test is
												// <=, ties go to the lower k. theta becomes k + q *
												// 6.
												if (theta < 0) {
													//用定点斜率在角度表中找最接近的一项
													int axisX = 0;
													long bestMatch = 0L;
													if (dX*dX > dY*dY)
														axisX = 1;  
													if (axisX != 0) { 
														if (dY != 0)
															bestMatch = (dX << 16) / dY;  
													}
													else if (dX != 0)
														bestMatch = (dY << 16) / dX;  
													long best = 0L;
													int md = 0;
													for(int k=5;k>0;k--){
														long slope;
														if (axisX != 0) {
															slope = ((long)table[k + q * 6][0] << 16) / table[k + q * 6][1];
														} else{   
															slope = ((long)table[k + q * 6][1] << 16) / table[k + q * 6][0];
														}        
														long diff = Math.abs(bestMatch - slope);  
														if (k == 5) {
															best = diff;
															md = k;
														} else if (diff <= best) {
															best = diff;
															md = k;
														}
													}
													theta = md + q * 6; 
												}
												// Converts theta to an aim index through
												// angleRanges. A theta found in no row leaves index
												// 6.
												int found = 6;
												for (int y = 0; y < angleRanges.length; y++){
													if (TextRenderer.indexOfByte((byte)theta, angleRanges[y]) >= 0) {
														found = y;
														break;
													}
												}
												this.angleIndex = found;
												break;
											}
											target = target.next;
										}
									}
									// Only kinds below 3 use the aimed sequence index. Other kinds
									// start from sequence 0 and may have it replaced in the kind
									// switch below.
									if (i < 3) {
										proj[7] = this.angleIndex;
									} else {
										proj[7] = 0;
									}
									// Kinds below 3 move at the fixed step in column 2 of
									// attackTable. Other kinds derive their step from the integer
									// square root of range divided by 24, so farther targets give
									// faster shots.
									int step;
									if (i < 3) {  
										 step = attackTable[i][2]; 
									} else {   
										 step = (int)TextRenderer.integerSqrt(this.range) / 24; 
									}
									// Velocity is the step scaled by table entries in 16.16 fixed
									// point (>> 16). Indexes 1 to 5 use table[6 - n] and 7 to 11
									// use table[30 - n]. Index 2, for example, reads table[4].
									// Indexes 0 and 12 are purely vertical and 6 is purely
									// horizontal.
									switch (this.angleIndex) {
									case 0: 
										this.velocityX = 0;
										this.velocityY = step;
										break;
									case 1: 
										this.velocityX = (step * table[5][0] >> 16); 
										this.velocityY = (step * table[5][1] >> 16);
										break;
									case 2:
										this.velocityX = (step * table[4][0] >> 16);
										this.velocityY = (step * table[4][1] >> 16);
										break;
									case 3: 
										this.velocityX = (step * table[3][0] >> 16);
										this.velocityY = (step * table[3][1] >> 16);
										break;
									case 4:
										this.velocityX = (step * table[2][0] >> 16);
										this.velocityY = (step * table[2][1] >> 16); 
										break;
									case 5:
										this.velocityX = (step * table[1][0] >> 16);
										this.velocityY = (step * table[1][1] >> 16);
										break;
									case 6:
										this.velocityX = step;
										this.velocityY = 0;
										break;
									case 7:
										this.velocityX = (step * table[23][0] >> 16);
										this.velocityY = (step * table[23][1] >> 16);
										break;
									case 8: 
										this.velocityX = (step * table[22][0] >> 16);
										this.velocityY = (step * table[22][1] >> 16);
										break;
									case 9:
										this.velocityX = (step * table[21][0] >> 16);
										this.velocityY = (step * table[21][1] >> 16);
										break;
									case 10: 
										this.velocityX = (step * table[20][0] >> 16);
										this.velocityY = (step * table[20][1] >> 16);
										break;
									case 11:
										this.velocityX = (step * table[19][0] >> 16);
										this.velocityY = (step * table[19][1] >> 16);
										break;
									case 12: 
										this.velocityX = 0;
										this.velocityY = (-step);
									}
									// Restarts the frame and frame timer, stores the velocity, and
									// marks the slot as aimed.
									proj[6] = 0;
									proj[10] = 0;
									proj[12] = this.velocityX;
									proj[13] = this.velocityY;
									proj[14] = 1;
								}
								// The launch point is this actor's part of type 3, with x mirrored
								// by dirMultipliers[dir]. Kinds 7 and up subtract the offset
								// instead of adding it. The current point starts at the launch
								// point.
								for (CursorFrame cf : animator.frame().getCursors()) {
									if (cf.type == 3) {
										if (i >= 7) {
											proj[1] = (this.posX - cf.offsetX * dirMultipliers[dir]);
										}else {
											proj[1] = (this.posX + cf.offsetX * dirMultipliers[dir]);
										}
										proj[2] = (this.posY + cf.offsetY);
										proj[3] = proj[1];
										proj[4] = proj[2];
									}
								}
								// Kinds 0 to 5 keep the aimed velocity and draw from a weapons
								// sheet.
								switch (i) {
									case 0:
									case 1:
									case 2:
									case 3:
									case 4:
									case 5:
										proj[11] = this.weaponFrameMap[i];
										this.currentAnim = this.weapons[proj[11]];
										break;
									case 6:
										// Kind 6 places each of its up to five shots from the da
										// row for its count, plus random jitter. It starts near
										// baseX when facing 3 and one screen width further along
										// otherwise. Each shot flies horizontally at column 1
										// speed plus jitter, using sequence 6.
										int [][] da=new int [][] {{-40,-10,0,-35,-25},{30,80,130,180,230}}; 
										if (proj[5] == 3) {
											proj[1] = baseX+ da[0][count]+ TextRenderer.nextInt(20); 
										} else {	
											proj[1] = baseX -da[0][count]+ TextRenderer.nextInt(20) + GameConfig.screenWidth;        
										}
										proj[2] = da[1][count]+ TextRenderer.nextInt(45)  + baseY;
										proj[3] = proj[1];  
										proj[4] = proj[2];
										proj[11] = this.weaponFrameMap[i];
										proj[12] = attackTable[i][1] + TextRenderer.nextInt(5);
										proj[13] = 0;
										proj[7] = 6;
										this.currentAnim = this.weapons[proj[11]];
										break;
									// Kinds 7 to 14 animate with this actor's own animator on
									// sequence 9 or 10. updateProjectiles moves them with
									// AttackFrames offsets, not with proj[12] or proj[13].
									case 7:
										proj[7] = 9;
										this.currentAnim = animator;
										proj[12] = attackTable[i][1];
										break;
									case 8:
										proj[7] = 9;
										this.currentAnim = animator;
										proj[12] = attackTable[i][1];
										break;
									case 9:
										proj[7] = 9;  
										this.currentAnim = animator;
										proj[12] = attackTable[i][1];
										break;  
									case 10:
										proj[7] = 10;  
										this.currentAnim = animator;  
										proj[12] = attackTable[i][1]; 
										proj[13] = 10;
										break; 
									case 11: 
										proj[7] = 10;  
										this.currentAnim = animator;   
										proj[12] = attackTable[i][1];
										break;   
									case 12: 
										proj[7] = 10;   
										this.currentAnim = animator;
										proj[12] = attackTable[i][1]; 
										break;      
									case 13: 
										proj[7] = 9;   
										this.currentAnim = animator;
										proj[12] = attackTable[i][1];
										break;
									case 14: 
										proj[7] = 9; 
										this.currentAnim = animator;
										proj[12] = attackTable[i][1];
										break;
									}
								// Counted only for launched slots, so the cap applies to new shots
								// and not to slots skipped.
								count++;
							}
						}
				}
		}
	}	
	/**
	 * Advances and hit-tests every active slot of every kind. kind is the caller's value, not the
	 * loop index i. It decides pass-through and damage style, while i picks the row of attackTable
	 * and the motion. All hit tests and frame timing use currentAnim's sequence proj[7] and frame
	 * proj[6].
	 */
	public final void updateProjectiles(int kind, Context ctx,int[] dirMultipliers) {
		int flag=0;
		if (this.projectiles == null) return;
		for (int i = 0; i < this.projectiles.length; i++){
			if (this.projectiles[i] != null)
				for (int j = 0; j < this.projectiles[i].length; j++) {
					int[] proj = this.projectiles[i][j];
					if (proj[0] == 1){
						int hp = 0;
						// The target walk stops as soon as the slot deactivates, so a projectile
						// that ends on its first hit damages only one target.
						for (Sprite s = ctx.sprites.head; (s != null) && (proj[0] > 0); s = s.next) {
							Actor t;
							if((s instanceof Actor)&&(!(t = (Actor)s).equals(this))){
									if ((t.visible) && (t.health[hp] > 0) && (t.team != team) && (t.team != 2) && (team != 2)){
									// A first test in mode 2 handles team 1 targets only. It puts
									// the target in state 14, adds charge, sets hitFlag and frees
									// the slot. The mode 1 test below still runs in the same
									// iteration.
									if ((SpriteSheet.hitTest(currentAnim.animBank.sequences[proj[7]].frames[proj[6]].getCursors(), proj[3], proj[4], 2, team, dir, t.animator.frame().getCursors(), t.centerX(), t.centerY(), hp))&& (t.team == 1)){
										t.setState(14);
										charge[0] += 1;
										if (charge[0] > charge[1])
											charge[0] = charge[1];
										hitFlag=true;
										proj[0] = 0;
										proj[14]=0;
									}
									if (SpriteSheet.hitTest(currentAnim.animBank.sequences[proj[7]].frames[proj[6]].getCursors(), proj[3], proj[4], 1, team, dir, t.animator.frame().getCursors(), t.centerX(), t.centerY(), hp)){  
										// From kind 3 a projectile ends on its first hit; below
										// that it keeps flying through targets.
										if (kind >= 3) {
											proj[0] = 0;
											proj[14]=0;
										}
										// Random drift for the hit effect, and the 90 to 110
										// percent damage spread.
										int vx = TextRenderer.nextInt(12) - 6;
										int vy = 5 + TextRenderer.nextInt(13);
										int random=TextRenderer.randomRange(90, 110);
										t.timers[2]=1;
										if (t.team == 3) {
											if (GameConfig.currentHero.rollChance()){
												// This path divides by 100 twice. Power 100, armor
												// 20, table 80 and random 110 give 80 * 80 / 100 =
												// 64, then 64 * 110 / 100 = 70. The result is at
												// least 10.
												t.lastDamage = (power * 2 - t.armor) * damageTable[t.type] / 100 * random / 100;
											}else{
												t.lastDamage = (power - t.armor) * damageTable[t.type] / 100 * random / 100;
											}
											if (t.lastDamage < 10)
												t.lastDamage = 10;
											t.health[hp] -= t.lastDamage;
											charge[0] += 1;
											if (charge[0] > charge[1])
												charge[0] = charge[1];
											// Follows the reaction pattern of attackTargets, but
											// with a few differences. Case 6 reads
											// LEVEL_LIMITS[6]. Case 11 reads LEVEL_LIMITS[11].
											// Case 10 sets thirdPhase after the 50 percent scene
											// rather than before it.
											switch (t.type) {
												case 0: 
													if(LEVEL_LIMITS[1]<Enemy.counter){
														if (Enemy.isAttacking)
															Enemy.counter = 0;
													}else{
														Enemy.isAttacking=false;
														t.setState(7);
														Enemy.counter++;
														if(LEVEL_LIMITS[1]<Enemy.counter)t.setState(2);
													}
													break;
												case 1: 
													if(LEVEL_LIMITS[1]<Enemy.counter){
														if (Enemy.isAttacking)
															Enemy.counter = 0;
													}else{
														Enemy.isAttacking=false;
														t.setState(7);
														Enemy.counter++;
														if(LEVEL_LIMITS[1]<Enemy.counter)t.setState(2);
													}
													break;
												case 2: 
													if(LEVEL_LIMITS[2]<Enemy.counter){
														if (Enemy.isAttacking)
															Enemy.counter = 0;
													}else{
														Enemy.isAttacking=false;
														t.setState(7);
														Enemy.counter++;
														if(LEVEL_LIMITS[2]<Enemy.counter)t.setState(5);
													}
													break;
												case 3: 
													if(LEVEL_LIMITS[3]<Enemy.counter){
														if (Enemy.isAttacking)
															Enemy.counter = 0;
													}else{
														Enemy.isAttacking=false;
														t.setState(7);
														Enemy.counter++;
														if(LEVEL_LIMITS[3]<Enemy.counter)t.setState(2);
													}
													break;
												case 4: 
													if(LEVEL_LIMITS[4]<Enemy.counter){
														if (Enemy.isAttacking)
															Enemy.counter = 0;
													}else{
														Enemy.isAttacking=false;
														t.setState(7);
														Enemy.counter++;
														if(LEVEL_LIMITS[4]<Enemy.counter)t.setState(4);
													}
													break;
												case 5:
													if(LEVEL_LIMITS[5]<Enemy.counter){
														if (Enemy.isAttacking)
															Enemy.counter = 0;
													}else{
														Enemy.isAttacking=false;
														t.setState(7);
														Enemy.counter++;
														if(LEVEL_LIMITS[5]<Enemy.counter)t.setState(2);
													}
													break;
												case 7:
													if(LEVEL_LIMITS[10]<Enemy.counter){
														if (Enemy.isAttacking)
															Enemy.counter = 0;
													}else{
														Enemy.isAttacking=false;
														t.setState(7);
														Enemy.counter++;
													}
													if(t.health[0]>t.health[1]/2){
														Enemy.firstPhase=true;
														Enemy.secondPhase=false;
														Enemy.thirdPhase=false;
													}else if (t.health[0]<=t.health[1]/2){
														Enemy.firstPhase=false;
														Enemy.secondPhase=true;
														Enemy.thirdPhase=false;
													}
													break; 
												case 8:
													if(LEVEL_LIMITS[8]<Enemy.counter){
														if (Enemy.isAttacking)
															Enemy.counter = 0;
													}else{
														Enemy.isAttacking=false;
														t.setState(7);
														Enemy.counter++;
													}
													if(t.health[0]>t.health[1]/2){
														Enemy.firstPhase=true;
														Enemy.secondPhase=false;
														Enemy.thirdPhase=false;
													}else if (t.health[0]<=t.health[1]/2){
														Enemy.firstPhase=false;
														Enemy.secondPhase=true;
														Enemy.thirdPhase=false;
													} 
													break;
												// While not locked, type 6 at low health goes
												// straight to state 7 without touching
												// Enemy.counter. Once locked, it uses the counter
												// pattern. Above half health, the counter pattern
												// runs only while it is not locked.
												case 6: 
													if(t.health[0]<(t.health[1]/2)){
														accumulatedDamage+=t.lastDamage;
														if(accumulatedDamage>t.health[1]/10){
															t.setState(4);  
															accumulatedDamage=0;
															Enemy.lockedAttack=true;
														}else if(accumulatedDamage<=t.health[1]/10){
															if(!Enemy.lockedAttack) {
																t.setState(7);
															}else{
																if(LEVEL_LIMITS[6]<Enemy.counter){
																	if (Enemy.isAttacking)
																		Enemy.counter = 0;
																}else{
																	Enemy.isAttacking=false;
																	t.setState(7);
																	Enemy.counter++;
																}
															}
														}
													}else{
														if(!Enemy.lockedAttack) {
															if(LEVEL_LIMITS[6]<Enemy.counter){
																if (Enemy.isAttacking)
																	Enemy.counter = 0;
															}else{
																Enemy.isAttacking=false;
																t.setState(7);
																Enemy.counter++;
															}
														}
													}
													break;
												case 9:
													if(LEVEL_LIMITS[10]<Enemy.counter){
														if (Enemy.isAttacking)
															Enemy.counter = 0;
													}else{
														Enemy.isAttacking=false;
														t.setState(7);
														Enemy.counter++;										
													}
													
													// Type 9 phases: above 70% firstPhase, 40 to 70%
													// secondPhase, at or below 40% thirdPhase. For
													// max 500 the bounds are 350 and 200.
													if(t.health[0]>t.health[1]*7/10){
														Enemy.firstPhase=true;
														Enemy.secondPhase=false;
														Enemy.thirdPhase=false; 
													}else if (t.health[0]<=t.health[1]*7/10&&(t.health[0]>t.health[1]*4/10)){
														Enemy.firstPhase=false;
														Enemy.secondPhase=true;
														Enemy.thirdPhase=false;
													}else if (t.health[0]<=t.health[1]*4/10){
														Enemy.firstPhase=false;
														Enemy.secondPhase=false;
														Enemy.thirdPhase=true;
													}
													break;	
												case 10:
													
												if(LEVEL_LIMITS[10]<Enemy.counter){
													if (Enemy.isAttacking)
														Enemy.counter = 0;								
												}else{
													Enemy.isAttacking=false;
													t.setState(7);
													Enemy.counter++;
													if(LEVEL_LIMITS[10]<Enemy.counter){
														if(Enemy.thirdPhase) 
															t.setState(5);								
													}
												}
												
												// Type 10 phases change at 75% and 50%. Each scene
												// plays once, guarded by its done flag, and clears
												// PlatformerActor.specialActive.
												if(t.health[0]>t.health[1]*3/4){
													Enemy.firstPhase=true;
													Enemy.secondPhase=false;
													Enemy.thirdPhase=false; 
												}else if (t.health[0]<=t.health[1]*3/4&&(t.health[0]>t.health[1]/2)){
													Enemy.firstPhase=false;
													Enemy.secondPhase=true;
													Enemy.thirdPhase=false;
												
													if (ctx.mapName.equals("100.map")&&!GameConfig.done100) {
														t.setState(4);
														Message script=SceneLoader.loadScript("/100_4", ctx.owner.heroes[0], true);
														SceneLoader.play(script);
														GameConfig.done100 = true;
														GameConfig.bgmFlag = true;
														PlatformerActor.specialActive = false;
													}		
													if (ctx.mapName.equals("302.map")&&!GameConfig.done302) {
														t.setState(4);
														Message script=SceneLoader.loadScript("/302_2", ctx.owner.heroes[0], true);
														SceneLoader.play(script);
														GameConfig.done302 = true;
														GameConfig.bgmFlag = true;
														PlatformerActor.specialActive = false;
													}	
												}else if (t.health[0]<=t.health[1]/2&&(t.health[0]>0)){
													if((ctx.mapName.equals("703.map"))&&!GameConfig.done703_1) {
														Message script=SceneLoader.loadScript("/703_1", ctx.owner.heroes[0], true);
														SceneLoader.play(script);
														GameConfig.done703_1 = true;
														GameConfig.bgmFlag = false;
														PlatformerActor.specialActive = false;
													}	
													Enemy.firstPhase=false;
													Enemy.secondPhase=false;
													Enemy.thirdPhase=true;									
												}else if(t.health[0]<=0){
													if((ctx.mapName.equals("703.map"))&&!GameConfig.done703_2) {
														Message script=SceneLoader.loadScript("/703_2", ctx.owner.heroes[0], true);
														SceneLoader.play(script);
														GameConfig.done703_2 = true;
														GameConfig.bgmFlag = false;
														PlatformerActor.specialActive = false;
													}	
												}
												break;	
											
												case 11:
													if(LEVEL_LIMITS[11]<Enemy.counter){
														if (Enemy.isAttacking)
															Enemy.counter = 0;								
													}else{
														Enemy.isAttacking=false;
														t.setState(7);
														Enemy.counter++;
													}
													
													if(t.health[0]<=0&&(ctx.mapName.equals("703.map"))&&!GameConfig.done703_3) {
														Message script=SceneLoader.loadScript("/703_3", ctx.owner.heroes[0], true);
														SceneLoader.play(script);
														GameConfig.done703_3 = true;
														GameConfig.bgmFlag = false;
														PlatformerActor.specialActive = false;
													}	
												break;	
												default:
													break;
											}
											// Kinds up to 2 spawn the effect from effectSheets[2];
											// larger kinds spawn it from effectSheets[0].
											if (kind <= 2) {
												t.animator.spawn(t.animator.attachments, shotIndex, TextRenderer.randomRange(0, 1), vx, vy, 1, 1, 1, -1, 1, 1, effectSheets[2]);
											} else {
												t.animator.spawn(t.animator.attachments, shotIndex, 1, vx, vy, 1, 1, 1, -1, 1, 1, effectSheets[0]);
											}
											CursorFrame [] cfs =t.animator.frame().getCursors() ;
											for (int k = 0; k < cfs.length; k++) {
												CursorFrame cf = cfs[k];
												if (cf.type == 4) {
													t.labelY = t.posY- cf.offsetY;
												}
											}
											GameConfig.lastType=t.type;
											GameConfig.lastFlag=hp;
											GameConfig.lastHp=t.health[0];
											GameConfig.lastMaxHp=t.health[1]; 
											t.timers[1]=hp;
											t.timers[2]=1;
										} else {
											// Non-team-3 hits restart timers[0] and add charge to
											// this actor itself, unlike the melee path.
											timers[0]=0;
											charge[0] += 1;
											if (charge[0] > charge[1])
												charge[0] = charge[1];
											if (GameCanvas2.unlockedItems[6])
												Settings.invincible=true;
											// Damage to this side applies only while
											// Settings.invincible and GameConfig.cheatMode are both false.
											// Unlocking item 6 sets invincible and so stops it.
											if ((!Settings.invincible) && (!GameConfig.cheatMode)) {
												// Same formula as melee, but the 10-point minimum
												// here is a fixed 10 rather than a random value.
												t.lastDamage = (power - t.armor)  * random / 100;
												if (t.lastDamage < 10) {
													t.lastDamage = 10;
												}
												if (!GameCanvas2.unlockedItems[0]) {
													if (t.lastDamage > t.health[1] * 3 / 10) {
														t.health[0] = t.health[1] / 100;
													}else{
														t.health[0] -= t.lastDamage;
													}
												}else{
													if (GameCanvas2.unlockedItems[0]) {
														t.health[0] -= t.lastDamage;
													}
												}
											}
											//血量低于30%时回血
											if ((!GameCanvas2.unlockedItems[0])&&t.health[0] <= t.health[1] * 3 / 10) {
												// The same refill as in melee: at or below 30
												// percent without item 0, health climbs back to its
												// maximum in tenths.
												for (int k=0; k<10; k++) {
													t.health[0] += t.health[1] / 10;
													if (t.health[0] >= t.health[1]) {
														t.health[0] = t.health[1];
														break;
													}
												}
											}
											// This path only restarts the damage label's timers.
											// GameConfig's last-hit fields and the hero's charge
											// are not touched.
											t.animator.spawn(t.animator.attachments, shotIndex, hp, vx, vy, 1, 1, 1, -1, 1, 1, effectSheets[1]);
											t.timers[1]=hp;
											t.timers[2]=1;
											CursorFrame [] cfs_ =t.animator.frame().getCursors() ;
											for (int k = 0; k < cfs_.length; k++) {
												CursorFrame cf = cfs_[k];
												if (cf.type == 4) {
													t.labelY = t.posY- cf.offsetY;
												}
											}
										}
										// Only team 1 targets get the death and hurt states and
										// turn toward the shooter. A team 3 target at 0 health
										// gets no state change here.
										if (t.team == 1) {
											if (t.health[0] <= hp) {
												t.health[0] = hp;
												t.setState(13);							
											}
											else{
												if ((t.lastDamage <= t.health[0] * 15 / 100) && (timers[0] <= t.frameCount)){
													switch (type) {
													default:	
													}
												}
												t.setState(11);
											}
											if (t.posX < posX) {
												t.dir = 3;
											} else {
												t.dir = 2;
											}
										}
										if (charge[0] > charge[1]) {
											charge[0] = charge[1];
										}
										this.shotIndex += 1;
										if (this.shotIndex > 3) {
											this.shotIndex = 0;
										}
									}
								}
							}
						}
							
						// Ends the shot once its horizontal travel from the launch point exceeds
						// column 3 of attackTable. With a limit of 240, a travel of 250 gives
						// 62500 > 57600.
						int w=proj[3]-proj[1];
						int dis=attackTable[i][3];
						if((w*w)>(dis*dis)) {
							proj[0]=0;
							proj[14]=0;
						}
						
						
						// Kinds 0 to 6 move by their stored velocity. Kinds 7 to 14 follow
						// per-frame offsets from
						// AttackFrames.offsets[type][sequence][axis][frame], with x mirrored by
						// facing. Any other row index leaves flag at 0, and once flag is set it
						// stays set for the remaining slots.
						switch(i) {
						default:
							break;
						case 0:
						case 1:
						case 2:
						case 3:
						case 4:
						case 5:
						case 6:
							flag = 1;
							// dirMultipliers[] turns facing into a sign for x. y velocity is subtracted,
							// so a positive proj[13] moves the shot up.
							proj[3] += proj[12]*dirMultipliers[proj[5]];
							proj[4] -= proj[13];
							break;
						case 7:
						case 9:
						case 11:
						case 12:
						case 13:
						case 14:
							flag = 1;
							proj[3] -= AttackFrames.offsets[type][proj[7]][0][proj[6]]*dirMultipliers[proj[5]];
							proj[4] += AttackFrames.offsets[type][proj[7]][1][proj[6]];	
							break;
						case 8:
							flag = 1;
							proj[3] -= AttackFrames.offsets[type][proj[7]][0][proj[6]]*dirMultipliers[proj[5]];
							proj[4] += AttackFrames.offsets[type][proj[7]][1][proj[6]];
							break;
						case 10:
							flag = 1;
							proj[3] -= AttackFrames.offsets[type][proj[7]][0][proj[6]]*dirMultipliers[proj[5]];
							proj[4] += AttackFrames.offsets[type][proj[7]][1][proj[6]];	
							break;
						}
						
						// The frame timer gains 50 per call, and the frame advances once the timer
						// reaches the frame's duration. The add follows the reset, so with a
						// duration of 100 the first advance comes on the third call and later ones
						// every second call. After the last frame, kinds 3 to 5 and 7 and up end,
						// while 0 to 2 and 6 loop.
						if ((flag == 1)&&(proj[0] == 1)){
							if (proj[10] >= this.currentAnim.animBank.sequences[proj[7]].durations[proj[6]]) {
								proj[10] = 0;
								if (proj[6] < this.currentAnim.animBank.sequences[proj[7]].frames.length - 1){
									proj[6] += 1;
								} else {
									proj[6] 	= 0;
									if ( ((i >= 3) && (i <= 5)) || (i >= 7)) {
										proj[0]=0;
										proj[14] = 0;
									}
								}	
							}
							proj[10] += 50;
						}
					}
				}
		}
	}	
	/**
	 * kind selects the attack kind row of projectiles.
	 */
	public final void drawProjectiles(Graphics g,int camX, int camY, int kind) {
		// Only active slots are drawn, using currentAnim for every kind. Facing 3 draws normally
		// and any other facing draws mirrored.
		if (this.projectiles == null) return;
		if (this.projectiles[kind] == null) return;
		for (int j = 0; j < this.projectiles[kind].length; j++) {
			int[] proj = this.projectiles[kind][j];
			if (proj[0] == 1) {
				if (proj[5] == 3)
					currentAnim.animBank.sequences[proj[7]].frames[proj[6]].draw(g, proj[3] - camX, proj[4] - camY);
				else {
					currentAnim.animBank.sequences[proj[7]].frames[proj[6]].drawMirrored(g, proj[3] - camX, proj[4] - camY);
				}
			}
		}
	}
	
	/**
	 * Probes collision tiles along one edge of the body part (type 4). Direction 0 is the bottom
	 * edge, 1 the top, 2 the left and 3 the right. It returns 1000 + tile for the first tile that
	 * blocks, and 3000 otherwise. Blocking tiles are nudged out of through nudgeBox. A negative
	 * direction returns 3000 at once.
	 */
	public final int scanTiles(Context ctx, int dir, boolean param2, int scanMode, int tileMode){
		if (dir > -1) {
			int [] fp = findPartBox(4);
			int px = fp[0];
			int py = fp[1];
			int w = fp[2];
			int h = fp[3] ;
			int index = 2;
			int bx = 0;
			int by = 0;
			switch (dir) {
			case 0:
				// Probe count is the edge length in tiles, rounded up, and the loop runs one extra
				// time. A 20-pixel edge with 16-pixel tiles takes 2 + 1 = 3 probes.
				index = w / Context.tileSize + (w % Context.tileSize != 0 ? 1 : 0);
				bx = px;
				by = py + h - 1;
				break;
			case 1:
				index = w / Context.tileSize + (w % Context.tileSize != 0 ? 1 : 0);
				bx = px;
				by = py;
				break;
			case 2:
				index = h / Context.tileSize + (h % Context.tileSize != 0 ? 1 : 0);
				bx = px;
				by = py;
				break;
			case 3:
				index = h / Context.tileSize + (h % Context.tileSize != 0 ? 1 : 0);
				bx = px + w - 1;
				by = py;
				break;
			}
			int res = 3000;
			scan:
			for (int j = 0; j <= index; j++) {
				// Snaps the probe to its tile's origin. Points outside the map's pixel bounds are
				// skipped rather than read.
				int z1 = bx - bx % Context.tileSize;
				int z2 = by - by % Context.tileSize;
				if ((z1 >= 0) && (z1 < ctx.width) && (z2 >= 0) && (z2 < ctx.height)) {
				 	byte tile = ctx.collisionMap[z2/Context.tileSize][z1/Context.tileSize];
					// Any tileMode other than 0 and 100 treats only tile 21 as solid, in every
					// direction.
					if ((tileMode != 0) && (tileMode != 100)) {
						switch (tile) {
							case 21:
								if (this.overlapCheck(px, py, w, h, z1, z2, Context.tileSize, Context.tileSize, dir) < 3000) {
									nudgeBox(makeBox(px, py, w, h), makeBox(z1, z2, Context.tileSize, Context.tileSize), dir);
									res = tile + 1000;
									break scan;
								}
								break;
							default:
								break;
						}
					} else {
						// In modes 0 and 100, tile 1 is solid on every side. Tile 2 blocks only a
						// downward probe against its top 2 pixels. Tile 3 blocks only an upward
						// probe against its bottom strip.
						switch (tile) {
							case 1:
								if (this.overlapCheck(px, py, w, h, z1, z2, Context.tileSize, Context.tileSize, dir) < 3000) {
									nudgeBox(makeBox(px, py, w, h), makeBox(z1, z2, Context.tileSize, Context.tileSize), dir);
									res = tile + 1000;
									break scan;
								}
								break;
							case 2:
								if ((dir == 0) && this.overlapCheck(px, py + h, w, 0, z1, z2, Context.tileSize, 2, 0) < 3000) {
									nudgeBox(makeBox(px, py + h, w, 0), makeBox(z1, z2, Context.tileSize, 1), 0);
									res = tile + 1000;
									break scan;
								}
								break;
							case 3:
								if ((dir == 1) && (this.overlapCheck(px, py, w, 0, z1, z2 + Context.tileSize - 2, Context.tileSize, 1, 1) < 3000)) {
									nudgeBox(makeBox(px, py, w, 0), makeBox(z1, z2 + Context.tileSize - 2, Context.tileSize, 2), 1);
									res = tile + 1000;
									break scan;
								}
								break;
							case 4:
								// Tile 4 ends the scan for a downward probe in mode 0 even without
								// overlap. The goal handling runs only when the foot line touches
								// the tile's top.
								if ((dir == 0) && (tileMode != 100)) {
									if (this.overlapCheck(px, py + h, w, 0, z1, z2, Context.tileSize, 2, 0) < 3000) {
										// Landing on tile 4 sets health to 0, puts the actor in
										// state 13 and sets GameConfig.menuMode and gameOver.
										this.reachedGoal = true;
										this.health[0]=0;
										if(this.health[0]<=0){
											this.setState(13);
											GameConfig.menuMode=1;
											GameConfig.gameOver=true;
										}
									}
									res = tile + 1000;
									break scan;
								}
								break;
							default:
								break;
						}
					}
				}
				
				// Steps the probe one tile along the edge. The x probe is clamped to the box's
				// right end so the last probe lands on the edge's end.
				switch (dir) {
					case 0:
					case 1:
						bx += Context.tileSize; 
						if (bx > px + w) {
							bx = px + w;
						}
						break;
					case 2:
					case 3:
						by += Context.tileSize;
						if (by < py - h)
							by = py - h;
						break;
				}
			}
			// Only tile hits in the range 1000 to 1999 are reported. Everything else comes back as
			// 3000.
			if ((res >= 1000) && (res < 2000))
				return res;
			return 3000;
		}
		return 3000;
	}
	
	
	/**
	 * Copies the box of the last part of the given type into the shared partBuffer and returns
	 * that buffer. If the frame has no such part, the previous call's values are returned
	 * unchanged.
	 */
	private int[] findPartBox(int partType){
		
		for (CursorFrame cf : animator.frame().getCursors()) {
			if (cf.type == partType) {
				try {
					partBuffer[0] = (posX + cf.offsetX);
					partBuffer[1] = (posY + cf.offsetY);
					partBuffer[2] = cf.width;
					partBuffer[3] = cf.height;
				} catch (Exception e) {e.printStackTrace();}
			}
		}
		return partBuffer;
	}
	/**
	 * Builds the four corners clockwise from top-left as x,y pairs with inclusive edges, followed
	 * by h. For example, 10, 20, 4, 3 gives {10,20, 13,20, 13,22, 10,22, 3}.
	 */
	private static int[] makeBox(int x, int y, int w, int h){
		int a = x + w - 1;
		int b = y + h - 1;
		int [] box = new int[] { x, y, a, y, a, b, x, b, h };
		return box;
	}
	/**
	 * Returns 1000 when the two boxes overlap and 2000 when the moving box sits exactly one pixel
	 * short of the tile on the side given by dir while overlapping it along the other axis.
	 * Otherwise it returns 3000. The tile box is always tileSize wide. scanTiles counts both 1000
	 * and 2000 as contact.
	 */
	private int overlapCheck(int px, int py, int w, int h, int bx, int by, int bw, int bh, int dir){
		int[] r1 = makeBox(px, py, w, h); 
		int[] r2 = makeBox(bx, by, Context.tileSize, bh);
		// A box with both width and height 0 never collides.
		if((w == 0) && (h == 0)){
			return 3000;
		}  
		// Overlap is found when any corner of either box lies inside the other. The two
		// containment checks below catch the remaining full-enclosure cases.
		for (int i=0; i<4; i++){
			if ((r1[i << 1] >= r2[0]) && (r1[i << 1] <= r2[2]) && (r1[(i << 1) + 1] >= r2[3]) && (r1[(i << 1) + 1] <= r2[5])) 
				return 1000;
			if ((r2[i << 1] >= r1[0]) && (r2[i << 1] <= r1[2]) && (r2[(i << 1) + 1] >= r1[3]) && (r2[(i << 1) + 1] <= r1[5])) 
				return 1000;
		}
		
		if ((r2[0] >= r1[0]) && (r2[2] <= r1[2]) && (r2[1] >= r1[3]) && (r2[7] <= r1[5]))  
			return 1000;
		
		if ((r1[0] >= r2[0]) && (r1[2] <= r2[2]) && (r1[1] >= r2[3]) && (r1[7] <= r2[5])) 
			return 1000;
		// For direction 0, the mover's bottom row sits directly above the tile's top row. For 1,
		// its top row sits directly below the tile's bottom. For 2 and 3, its left or right column
		// sits directly beside the tile.
		switch (dir) { 
			case 0:
				if( (r1[5] == r2[1]-1) && (((r1[0] >= r2[0]) && (r1[0] <= r2[2])) ||  ((r1[2] >= r2[0]) && (r1[2] <= r2[2])) || ((r2[0] >= r1[0]) && (r2[0] <= r1[2])) || ((r2[2] >= r1[0]) && (r2[2] <= r1[2])) )) 
					return 2000;
				break; 
			case 1:
				if( (r1[1] == r2[5]+1) && (((r1[0] >= r2[0]) && (r1[0] <= r2[2])) || ((r1[2] >= r2[0]) && (r1[2] <= r2[2])) || ((r2[0] >= r1[0]) &&(r2[0] <= r1[2])) || ((r2[2] >= r1[0] ) && (r2[2] <= r1[2])) )) 
					return 2000;
				break;
			case 2:
				if( (r1[0] == r2[2]+1) && (((r1[1] >= r2[1]) && (r1[1] <= r2[7])) || ((r1[7] >= r2[1]) && (r1[7] <= r2[7]))  || ((r2[1] >= r1[1]) && (r2[1] <= r1[7])) || ((r2[7] >= r1[1]) && (r2[7] <= r1[7])) )) 
					return 2000;
				break;
			case 3:
				if( (r1[2] == r2[0]-1) && (((r2[1] >= r1[1]) && (r2[1] <= r1[7])) || ((r2[7] >= r1[1]) && (r2[7] <= r1[7])) || ((r1[1] >= r2[1]) && (r1[1] <= r2[7])) || ((r1[7] >= r2[1]) && (r1[7] <= r2[7]) ) )) 
					return 2000;
				break;
			default:
				break;
		}
		return 3000;
	}
	/**
	 * Moves this actor, not the boxes, so that the next box built from posX and posY clears the
	 * other box.
	 */
	private void nudgeBox(int[] movingBox, int[] otherBox, int direction){
		if( direction == 1 ){
			// Moving up into a tile pushes the actor down by the tile bottom minus the mover's
			// top.
			this.posY += otherBox[5] - movingBox[1];
		}else if( direction == 0 ){
			// Moving down leaves the mover's bottom two pixels above the tile's top. A bottom one
			// row above the top moves up by 1 + 2 - 2 = 1, giving a bottom of top - 2.
			this.posY -= (movingBox[5] - otherBox[1]) + 2;
		}
		// A left probe sets the left edge one pixel past the tile's right edge. A right probe sets
		// the right edge one pixel before the tile's left edge.
		if( direction == 2 )
			this.posX += otherBox[2] - movingBox[0]+1;
		if( direction == 3 )   
			this.posX -= movingBox[2] - otherBox[0]+1;
	}
	/**
	 * Stores an x and y pair in offset. Nothing in this class reads it back.
	 */
	public final void setOffset(int x, int y){
		this.offset[0] = x;
		this.offset[1] = y;	
	}
	/**
	 * Moves the target x by step times the facing sign, clamped to 8 pixels inside the map width.
	 * posX then walks toward it 2 pixels at a time, probing the leading side after each step, and
	 * stops at the first contact. Example: posX 100, step 5 and a sign of 1 move to 102, 104 and
	 * then 105. Returns the last scanTiles code.
	 */
	public final int move(Context ctx, int step, int tileMode, int dirMultipliers[]){
		int minX = 8;
		int maxX = ctx.width - 8;
		targetX += (step * dirMultipliers[dir]);
		if (targetX <= minX)
			targetX = minX;
		if (targetX >= maxX)
			targetX = maxX;
		int collisionCode = 3000;
		// Stops as soon as a probe reports a tile or posX reaches the target. When nothing is hit,
		// the final step lands exactly on the target.
		while ((collisionCode == 3000) && (posX != targetX)) {
		 	if (posX < targetX) {
				posX += 2;
				if (posX > targetX)
					posX = targetX;
				collisionCode = scanTiles(ctx, 3, true, 4, tileMode);
			} else if (posX > targetX) {
				posX -= 2;
				if ((posX < targetX))
					posX = targetX;
				collisionCode = scanTiles(ctx, 2, true, 4, tileMode);
			}
		}
		// Resyncs targetX to where the actor actually stopped, so a blocked move does not keep
		// pulling it toward an unreached target on later calls.
		targetX = posX;
		return collisionCode;
	}
}
