/*
 * Runs compiled scene scripts: loads ".sc" command files from resources into cached Message
 * objects, keeps a static list of active scripts, and runs them one command per call. play
 * adds a script and runs it at once, and runAll is the per-tick pass that calls step on every
 * pending script. step first checks a chain of blocking conditions: wait timers, global flags, a
 * playing movie, letterbox borders, a pending animation and remaining focus scroll. It
 * then dispatches the current command by its numeric opcode, advances the line and, in loop mode,
 * recurses into the next line. The static instance, the pending list, the script cache,
 * GameConfig.inGame and the shared value stack tie these parts together.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

public final class SceneLoader implements CommandTable {
   /**
    * Set by the constructor and used by the static play method to run a newly added script, so
    * a SceneLoader must be constructed before any play call.
    */
   private static SceneLoader instance;
   private GameCanvas2 view;
   private Listener listener;
   /**
    * Static and shared by every loader. Scripts leave it through unregister (when step finds them
    * no longer running, or through opcode 27) or all at once through clearPending.
    */
   private static Vector pendingScripts = new Vector();
   /**
    * Holds Integers pushed by opcode 61 and popped by opcode 62 (bind into a new local) and opcode
    * 63 (return to a line). One stack serves all scripts stepped by this loader, so pushes and
    * pops from different scripts interleave.
    */
   private Stack valueStack = new Stack();
   /**
    * Keyed by file name with the ".sc" suffix already added. A cache hit returns the stored
    * Message itself, so the owner and loop arguments of later loadScript calls have no effect on
    * it.
    */
   private static Hashtable scriptCache = new Hashtable();
   /**
    * Sprite most recently looked up by the sprite commands (5, 6, 7, 8, 28, 46); each such command
    * overwrites it.
    */
   private Sprite target;
   /**
    * Set by opcodes 38 and 59 when their last flag is nonzero; step then holds the script until
    * isFinished() reports true, and then clears the field.
    */
   private SpriteSheet pendingAction;
   /**
    * Set by opcode 51 from ScriptOps.playMovie; step blocks scripts while its transitioning flag is
    * true and clears the field once it is false.
    */
   private MapScene waitMovie;
   /**
    * Task ids that claimTask marks as taken but does not store in GameConfig.currentTaskId.
    */
   private int[] exemptTaskIds = {5, 6, 7, 8, 18};

   /**
    * initTables runs before instance is published.
    */
   public SceneLoader(GameCanvas2 view) {
      this.view = view;
      initTables();
      instance = this;
   }

   /**
    * Makes sure every name in Keys.keys and StatNames.names exists as a global Variable. Missing
    * names are added with value 0, and existing ones keep their current values, so calling this
    * again never resets them.
    */
   public static void initTables() {
      for(int i = 0; i < Keys.keys.length; ++i) {
         Variable variable;
         if((variable = ScriptOps.findGlobal(Keys.keys[i])) == null) {
            variable = new Variable(Keys.keys[i], 0);
            GameConfig.variables.put(Keys.keys[i], variable);
         }
      }

      for(int i = 0; i < StatNames.names.length; ++i) {
         Variable variable;
         if((variable = ScriptOps.findGlobal(StatNames.names[i])) == null) {
            variable = new Variable(StatNames.names[i], 0);
            GameConfig.variables.put(StatNames.names[i], variable);
         }
      }

   }

   /**
    * Drops every script from the active list without stopping them or clearing their variables,
    * unlike unregister.
    */
   public static void clearPending() {
      pendingScripts.removeAllElements();
   }

   /**
    * Ignores a script already in the list (Vector.contains uses equals). Otherwise it marks the
    * script running, resets its wait, appends it and runs one step at once, so the first command
    * takes effect without waiting for the next runAll.
    */
   public static void play(Message script) {
      if(!pendingScripts.contains(script)) {
         script.running = true;
         script.resetWait();
         pendingScripts.addElement(script);
         if(Settings.debugEnabled) {
            System.out.println("===================reg================");
         }

         // Debug listing of the script's opcodes by name, indexed through CommandTable.names.
         for(int i = 0; i < script.commands.length; ++i) {
            if(Settings.debugEnabled) {
               System.out.println(i + " " + CommandTable.names[script.commands[i]]);
            }
         }

         // In loop mode this single call can run many lines, because step recurses until something
         // blocks, waits or ends the script.
         instance.step(script);

         // If any active script is still running afterwards, GameConfig.inGame is cleared. When
         // none is running, the flag keeps whatever value it had.
         for(int i = 0; i < pendingScripts.size(); ++i) {
            if(((Message)pendingScripts.elementAt(i)).running) {
               GameConfig.inGame = false;
               return;
            }
         }
      } else if(Settings.debugEnabled) {
         System.out.println("script have been reg-ed already");
      }

   }

   /**
    * Clears the variables list as well. The same Message may still sit in scriptCache, so a later
    * load of that name returns the object with the list already emptied.
    */
   private static void unregister(Message script) {
      pendingScripts.removeElement(script);
      script.variables.removeAllElements();
   }

   public static void clearCache() {
      scriptCache.clear();
   }

   /**
    * Binary layout: a short line count; for each line a short opcode, then optional int counts,
    * then UTF strings and ints. After that come a short label count with (UTF name, byte kind,
    * short line) entries, a short global count with (UTF, int) pairs, and a short local count with
    * (UTF, int) pairs. On an IOException the partly built script is returned and is not cached.
    */
   public static Message loadScript(String name, Sprite owner, boolean loop) {
      Message script = null;
      if(!name.endsWith(".sc")) {
         name = name + ".sc";
      }

      if(scriptCache.containsKey(name)) {
         return (Message)scriptCache.get(name);
      } else {
         try {
            (script = new Message(owner)).loop = loop;
            if(Settings.debugEnabled) {
               System.out.println(name);
            }

            DataInputStream in = TextRenderer.openResource(name);
            // commandCount also bounds execution: step stops a script once its line reaches
            // commandCount - 1.
            short lineCount = in.readShort();
            script.commandCount = lineCount;
            script.commands = new short[lineCount];
            script.cmdArgs = new int[lineCount][];
            script.cmdStrings = new String[lineCount][];

            for(int line = 0; line < lineCount; ++line) {
               short cmd = in.readShort();
               if(Settings.debugEnabled) {
                  System.out.println("line=" + line + " " + CommandTable.names[cmd]);
               }

               script.commands[line] = cmd;
               // The tables give each opcode's fixed numbers of strings and ints, and -1 marks a
               // variable count. Example: with stringCounts 1 and intCounts -1, one int n is read
               // here, and readArgs then reads 1 UTF string followed by n ints.
               int stringCount = CommandTable.stringCounts[cmd];
               int intCount = CommandTable.intCounts[cmd];
               if(Settings.debugEnabled) {
                  System.out.println(" cmd var " + stringCount + " " + intCount);
               }

               // -1 means the count is stored in the file
               if(stringCount == -1) {
                  stringCount = in.readInt();
               }

               script.cmdStrings[line] = new String[stringCount];
               // The int count, when stored, follows the string count. The argument values
               // themselves come only after both counts, read by readArgs.
               if(intCount == -1) {
                  intCount = in.readInt();
               }

               script.cmdArgs[line] = new int[intCount];
               // The arrays must already be sized, because readArgs reads exactly as many values
               // as their lengths.
               readArgs(script, line, in);
            }

            // The label table comes only after every command line has been read.
            short labelCount = in.readShort();

            for(int i = 0; i < labelCount; ++i) {
               String label = in.readUTF();
               byte kind = in.readByte();
               short jumpLine = in.readShort();
               script.labels.put(label, new Jump(label, kind, jumpLine));
            }

            // Globals declared by the file are put into GameConfig.variables under their names with
            // the file's value, and are also listed in the script's own variables.
            short globalCount = in.readShort();

            for(int i = 0; i < globalCount; ++i) {
               String varName = in.readUTF();
               int value = in.readInt();
               Variable variable = new Variable(varName, value);
               GameConfig.variables.put(varName, variable);
               script.variables.addElement(variable);
            }

            // Locals read here go only into the script's variables list, never into
            // GameConfig.variables.
            short localCount = in.readShort();

            for(int i = 0; i < localCount; ++i) {
               script.variables.addElement(new Variable(in.readUTF(), in.readInt()));
            }

            in.close();
            // Reached only when the whole file was read, so a failed read never leaves a cache
            // entry.
            scriptCache.put(name, script);
         } catch (IOException e) {
            ;
         }

         return script;
      }
   }

   /**
    * Reads every string of the line first, then every int, into arrays that loadScript has already
    * sized; the order must match the file.
    */
   private static void readArgs(Message script, int line, DataInputStream in) throws IOException {
      for(int i = 0; i < script.cmdStrings[line].length; ++i) {
         script.cmdStrings[line][i] = in.readUTF();
         if(Settings.debugEnabled) {
            System.out.print(script.cmdStrings[line][i] + " ");
         }
      }

      for(int i = 0; i < script.cmdArgs[line].length; ++i) {
         script.cmdArgs[line][i] = in.readInt();
         if(Settings.debugEnabled) {
            System.out.print(script.cmdArgs[line][i] + " ");
         }
      }

      if(Settings.debugEnabled) {
         System.out.println();
      }

   }

   /**
    * Sets inGame to true first; any step that runs a running, non-suspended script clears it
    * again. The list size is read again on each pass of the loop, so a script added during this
    * pass is also stepped in it.
    */
   public final void runAll() {
      GameConfig.inGame = true;

      for(int i = 0; i < pendingScripts.size(); ++i) {
         Message script = (Message)pendingScripts.elementAt(i);
         this.step(script);
         if(!pendingScripts.contains(script)) {
            --i;
         }
      }

   }

   // Executes the current line of a script, unless it has to wait for something first.
   private void step(Message script) {
      // The flag swallows one whole step call: nothing runs and the flag is cleared.
      if(Settings.pauseOnStart) {
         Settings.pauseOnStart = false;
      } else if(script.running) {
         // A suspended script leaves GameConfig.inGame untouched; any other running script clears
         // it.
         if(!script.suspended) {
            GameConfig.inGame = false;
         }

         // The last stored line (index commandCount - 1) is never dispatched. With 5 lines,
         // indexes 0 to 3 run, and reaching index 4 stops the script, which the next step call
         // then unregisters.
         if(script.line >= script.commandCount - 1) {
            script.running = false;
            System.out.println("脚本结束");
         } else {
            script.running = true;
            // Set by opcode 13. Each call removes 50 from waitTime. Example: waitTime 120 leaves
            // 70 and then 20, both of which return; the third call reaches -30, ends the wait and
            // runs the command.
            if(script.waiting) {
               script.waitTime -= 50L;
               if(script.waitTime >= 0L) {
                  return;
               }

               script.waiting = false;
            }

            // skipWait, set by opcode 49, bypasses every blocking check below.
            if(!script.skipWait) {
               // These global flags hold all non-skipping scripts; opcodes 10, 16 and 12 clear
               // dialogActive, menuActive and creditsActive respectively.
               if(GameConfig.dialogActive || GameConfig.menuActive || GameConfig.creditsActive) {
                  return;
               }

               if(this.waitMovie != null) {
                  if(this.waitMovie.transitioning) {
                     return;
                  }

                  this.waitMovie = null;
               }

               // Holds the script until the view's letterbox borders have reached their target
               // values.
               if(this.view.targetLeft != this.view.borderLeft || this.view.targetTop != this.view.borderTop || this.view.targetRight != this.view.borderRight || this.view.targetBottom != this.view.borderBottom) {
                  return;
               }

               if(this.pendingAction != null) {
                  if(!this.pendingAction.isFinished()) {
                     return;
                  }

                  this.pendingAction = null;
               }

               // scrollX and scrollY hold the horizontal and vertical scroll still owed. While either
               // is nonzero, the script only scrolls and runs no command.
               if(GameConfig.scrollX != 0 || GameConfig.scrollY != 0) {
                  Context context = this.view.gameState.context;

                  // scroll at most 20 steps per tick toward the pending focus offset
                  for(int i = 0; i < 20; ++i) {
                     // Each counter moves one step toward zero per pass, even when the scroll is
                     // already clamped, so it always drains. Example: scrollX 45 is spent as 20, 20
                     // and 5 over three calls, and the command runs on the fourth.
                     if(GameConfig.scrollX > 0) {
                        --GameConfig.scrollX;
                        // Keeps scrollX within 0 to width - screenWidth, and scrollY below
                        // likewise within its screen-height bound.
                        if(context.scrollX < context.width - GameConfig.screenWidth) {
                           ++context.scrollX;
                        }
                     } else if(GameConfig.scrollX < 0) {
                        ++GameConfig.scrollX;
                        if(context.scrollX > 0) {
                           --context.scrollX;
                        }
                     }

                     if(GameConfig.scrollY > 0) {
                        --GameConfig.scrollY;
                        if(context.scrollY < context.height - GameConfig.screenHeight) {
                           ++context.scrollY;
                        }
                     } else if(GameConfig.scrollY < 0) {
                        ++GameConfig.scrollY;
                        if(context.scrollY > 0) {
                           --context.scrollY;
                        }
                     }
                  }

                  context.needsRedraw = false;
                  return;
               }
            }

            // Every case reads its arguments through getString and getInt on the current line. A
            // case that changes script.line stores the wanted line minus one, because the line is
            // incremented after the switch.
            short cmd = script.commands[script.line];
            if(Settings.debugEnabled) {
               System.out.println("run.cmd = " + cmd + "   line = " + script.line + "  " + CommandTable.names[cmd] + "  " + script.toString());
            }

            String name;
            int value;
            int jumpLine;
            int arg0;
            int arg1;
            int arg2;
            int arg3;
            int arg4;
            boolean flagValue;
            Variable variable;
            Flag flag;
            MenuOption task;
            switch(cmd) {
            // Defines a variable, or sets it if it exists. When findVariable finds nothing, the
            // new Variable is registered as a global in GameConfig.variables.
            case 0:
               name = script.getString(0);
               value = script.getInt(0);
               if((variable = ScriptOps.findVariable(script, name)) == null) {
                  variable = new Variable(name, value);
                  GameConfig.variables.put(name, variable);
               } else {
                  variable.setValue(value);
               }

               if(Settings.debugEnabled) {
                  System.out.println("def " + name + " " + value);
               }
               break;
            case 1:
               name = script.getString(0);
               value = script.getInt(0);
               jumpLine = script.getInt(1);
               if((variable = ScriptOps.findVariable(script, name)) != null) {
                  if(variable.getValue() != value) {
                     script.line = jumpLine - 1;
                  }
               } else {
                  if((flag = ScriptOps.findFlag(name)) != null) {
                     if(flag.value != value) {
                        script.line = jumpLine - 1;
                     }
                  } else {
                     if((task = ScriptOps.findTask(name)) != null) {
                        if(task.flags != value) {
                           script.line = jumpLine - 1;
                        }
                     } else {
                        script.line = jumpLine - 1;
                     }
                  }
               }
               break;
            // Same lookup chain as opcode 1, but jumps when the value is less than or equal to int
            // 0.
            case 2:
               name = script.getString(0);
               value = script.getInt(0);
               jumpLine = script.getInt(1);
               if((variable = ScriptOps.findVariable(script, name)) != null) {
                  if(variable.getValue() <= value) {
                     script.line = jumpLine - 1;
                  }
               } else {
                  if((flag = ScriptOps.findFlag(name)) != null) {
                     if(flag.value <= value) {
                        script.line = jumpLine - 1;
                     }
                  } else {
                     if((task = ScriptOps.findTask(name)) != null) {
                        if(task.flags <= value) {
                           script.line = jumpLine - 1;
                        }
                     } else {
                        script.line = jumpLine - 1;
                     }
                  }
               }
               break;
            // Same lookup chain, jumping when the value is greater than or equal to int 0.
            case 3:
               name = script.getString(0);
               value = script.getInt(0);
               jumpLine = script.getInt(1);
               if(Settings.debugEnabled) {
                  System.out.println("jms " + name + " " + value + " " + jumpLine);
               }

               if((variable = ScriptOps.findVariable(script, name)) != null) {
                  if(Settings.debugEnabled) {
                     System.out.println(variable.name + "=" + variable.getValue() + "?" + value);
                  }

                  if(variable.getValue() >= value) {
                     script.line = jumpLine - 1;
                     if(Settings.debugEnabled) {
                        System.out.println("jump to line " + script.line);
                     }
                  }
               } else {
                  if((flag = ScriptOps.findFlag(name)) != null) {
                     if(flag.value >= value) {
                        script.line = jumpLine - 1;
                     }
                  } else {
                     if((task = ScriptOps.findTask(name)) != null) {
                        if(task.flags >= value) {
                           script.line = jumpLine - 1;
                        }
                     } else {
                        script.line = jumpLine - 1;
                     }
                  }
               }
               break;
            // The whole string list of the line is a postfix expression whose first token names
            // the destination.
            case 4:
               resolveValue(script, script.cmdStrings[script.line]);
               break;
            // Sets both the current and the start position, then refreshes and redraws the
            // context. An unknown sprite id does nothing.
            case 5:
               arg0 = script.getInt(0);
               this.target = this.view.gameState.context.sprites.findSprite(arg0);
               if(this.target != null) {
                  if(Settings.debugEnabled) {
                     System.out.println("setpos owner=" + this.target.id);
                  }

                  this.target.posX = this.target.startX = script.getInt(1);
                  this.target.posY = this.target.startY = script.getInt(2);
                  this.view.gameState.context.refreshView();
                  this.view.gameState.context.needsRedraw = true;
                  if(Settings.debugEnabled) {
                     System.out.println("setpos loc=" + this.target.posX + " " + this.target.posY);
                  }
               }
               break;
            // Writes the movement offsets directly, with no null check on the looked-up sprite.
            case 6:
               arg0 = script.getInt(0);
               this.target = this.view.gameState.context.sprites.findSprite(arg0);
               this.target.moveX = script.getInt(1);
               this.target.moveY = script.getInt(2);
               break;
            case 7:
               arg0 = script.getInt(0);
               this.target = this.view.gameState.context.sprites.findSprite(arg0);
               if(this.target != null) {
                  this.target.setFrameDelay(script.getInt(1));
               }
               break;
            // The destination is given relative to the screen center and turned into an offset
            // from the sprite. Example: width 240, int 1 = 10 and sprite x 100 give destX 130 and
            // moveX 30.
            case 8:
               arg0 = script.getInt(0);
               this.target = this.view.gameState.context.sprites.findSprite(arg0);
               if(this.target != null) {
                  int destX = script.getInt(1) + (GameConfig.screenWidth >> 1);
                  int destY = script.getInt(2) + (GameConfig.screenHeight >> 1);
                  int dx = destX - this.target.posX;
                  int dy = destY - this.target.posY;
                  this.target.moveX = dx;
                  this.target.moveY = dy;
                  if(Settings.debugEnabled) {
                     System.out.println("move x=" + dx + " y=" + dy);
                  }
               }
               break;
            case 9:
               name = script.getString(0);
               arg0 = script.getInt(0);
               arg1 = script.getInt(1);
               System.out.println(name);
               ScriptOps.showText(script, arg0, arg1, name);
               break;
            // Opcodes 10, 12, 16 and 18 each clear one global flag. The first three release the
            // hold applied by the skipWait block above.
            case 10:
               GameConfig.dialogActive = false;
               break;
            case 11:
               ScriptOps.showCredits(this.view, script);
               break;
            case 12:
               GameConfig.creditsActive = false;
               break;
            // Starts a timed wait that the waiting block at the top of step counts down by 50 per
            // call. This opcode also stops loop-mode recursion after it.
            case 13:
               arg0 = script.getInt(0);
               script.waiting = true;
               script.waitTime = arg0;
               break;
            // Unconditional jump; int 0 is the target line and becomes the next line run.
            case 14:
               arg0 = script.getInt(0);
               script.line = arg0 - 1;
               break;
            case 15:
               showChoices(script);
               break;
            case 16:
               GameConfig.menuActive = false;
               break;
            case 17:
               ScriptOps.showPrompt(script, script.getString(0), script.getString(1), script.getString(2));
               break;
            case 18:
               GameConfig.promptActive = false;
               break;
            case 19:
               scanKey(script);
               break;
            case 20:
               claimTask(script);
               break;
            case 21:
               arg0 = script.getInt(0);
               // Sets the found task's flags to 2; an unknown id leaves the tasks unchanged.
               if((task = ScriptOps.findTaskById(arg0)) != null) {
                  task.flags = 2;
               }

               if(Settings.debugEnabled) {
                  System.out.println("脚本逻辑错误：未领取此任务！");
               }
               break;
            case 22:
               arg0 = script.getInt(0);
               // Int 0 indexes view.screens, and the element found there is entered as a
               // GameScene.
               this.view.setGameState((GameScene)this.view.screens.elementAt(arg0), -1, true, true, true);
               if(Settings.debugEnabled) {
                  System.out.println("不建议使用!");
               }
               break;
            case 23:
               arg0 = script.getInt(0);
               script.getInt(1);
               arg1 = script.getInt(1);
               arg2 = script.getInt(2);
               ScriptOps.setMapTile(this.view.gameState, arg0, arg1, arg2);
               break;
            case 24:
               placeSprite(script);
               break;
            // The debug output reports GameConfig.scrollX and GameConfig.scrollY, the counters that
            // the scroll block at the top of step drains before any later command runs.
            case 26:
               ScriptOps.moveFocus(this.view, script.getInt(0), script.getInt(1));
               if(Settings.debugEnabled) {
                  System.out.println("Global.focusMoveX=" + GameConfig.scrollX);
               }

               if(Settings.debugEnabled) {
                  System.out.println("Global.focusMoveY=" + GameConfig.scrollY);
               }
               break;
            // Changes the map, then stops this script and removes it from the active list at once,
            // clearing its variables.
            case 27:
               name = script.getString(0);
               arg0 = script.getInt(0);
               arg1 = script.getInt(1);
               ScriptOps.gotoMap(this.view, name, arg0, arg1);
               script.running = false;
               unregister(script);
               break;
            case 28:
               arg0 = script.getInt(0);
               this.target = this.view.gameState.context.sprites.findSprite(arg0);
               if(this.target != null) {
                  this.target.layer = script.getInt(1);
               }
               break;
            // Stores a value from TextRenderer.randomRange, with ints 0 and 1 as its range, into
            // the named variable.
            case 30:
               name = script.getString(0);
               arg0 = script.getInt(0);
               arg1 = script.getInt(1);
               variable = ScriptOps.findVariable(script, name);
               if(variable == null) {
                  variable = new Variable(name, 0);
                  GameConfig.variables.put(name, variable);
               }

               variable.setValue(TextRenderer.randomRange(arg0, arg1));
               if(Settings.debugEnabled) {
                  System.out.println("random " + variable.getValue());
               }
               break;
            case 31:
               script.getInt(0);
               ScriptOps.clearAll();
               break;
            case 32:
               script.getInt(0);
               ScriptOps.resetAll();
               break;
            case 34:
               ScriptOps.setGlobalFlag(script.getInt(0));
               break;
            case 35:
               ScriptOps.setFlag(script.getString(0), script.getInt(0) != 0);
               break;
            case 36:
               GameCanvas2.playNextQueuedMusic();
               if(Settings.debugEnabled) {
                  System.out.println("不建议使用");
               }
               break;
            // Handled by dispatchArgs, which reads every int of the line.
            case 37:
               dispatchArgs(script);
               break;
            // Loads an animation; when int 5 is nonzero, later steps hold the script until its
            // animator reports done.
            case 38:
               name = script.getString(0);
               arg0 = script.getInt(0);
               arg1 = script.getInt(1);
               arg2 = script.getInt(2);
               arg3 = script.getInt(3);
               arg4 = script.getInt(4);
               flagValue = script.getInt(5) != 0;
               AnimSprite anim = ScriptOps.loadAnim(this.view, name, arg0, arg1, arg2, arg3, arg4);
               if(flagValue) {
                  this.pendingAction = anim.animator;
               }
               break;
            case 39:
               arg0 = script.getInt(0);
               arg1 = script.getInt(1);
               flagValue = script.getInt(2) != 0;
               ScriptOps.shakeScreen(this.view, arg0, arg1, flagValue);
               break;
            case 40:
               if(Settings.debugEnabled) {
                  System.out.println("ScInterPreter.PlaySound()");
               }

               name = script.getString(0);
               arg0 = script.getInt(0);
               if(GameConfig.musicOn) {
                  ScriptOps.playSound(this.view, name, arg0);
               }
               break;
            case 41:
               this.view.stopSound();
               break;
            case 42:
               arg0 = script.getInt(0);
               flagValue = script.getInt(1) != 0;
               Sprite actor;
               if((actor = this.view.gameState.context.sprites.findSprite(arg0)) != null) {
                  actor.enabled = flagValue;
               }
               break;
            case 43:
               GameConfig.coinCount = script.getInt(0);
               this.view.gameState.context.needsRedraw = true;
               break;
            case 44:
               arg0 = script.getInt(0);
               arg1 = script.getInt(1);
               ScriptOps.setVolume(this.view, arg0, arg1);
               break;
            // Simulates one key press as a whole: press, one view update, then release, all within
            // this command.
            case 45:
               arg0 = script.getInt(0);
               this.view.keyPressed(arg0);
               if(Settings.debugEnabled) {
                  System.out.println("press " + arg0);
               }

               this.view.updateState();
               this.view.keyReleased(arg0);
               break;
            // Sets spriteMoving before moving the sprite. The spriteMoving check after the switch then returns
            // before the line increment, so this same line runs again on later calls while spriteMoving
            // stays set.
            case 46:
               GameConfig.spriteMoving = true;
               arg0 = script.getInt(0);
               this.target = this.view.gameState.context.sprites.findSprite(arg0);
               if(this.target != null) {
                  arg1 = script.getInt(1);
                  arg2 = script.getInt(2);
                  ScriptOps.moveSprite(this.target, arg1, arg2);
               }
               break;
            case 47:
               arg0 = script.getInt(0);
               if((task = ScriptOps.findTaskById(arg0)) != null) {
                  task.flags = 3;
                  if(task.id == 0) {
                     GameConfig.messages.addElement(new MessageDialog("放弃任务：" + task.label));
                  }
               } else if(Settings.debugEnabled) {
                  System.out.println("脚本逻辑错误：未领取此任务！");
               }
               break;
            case 48:
               script.getInt(0);
               break;
            // One flag drives both loop mode (keep running lines in one call) and skipWait (ignore
            // the blocking checks).
            case 49:
               flagValue = script.getInt(0) != 0;
               script.loop = flagValue;
               script.skipWait = flagValue;
               break;
            case 50:
               arg0 = script.getInt(0);
               arg1 = script.getInt(1);
               arg2 = script.getInt(2);
               ScriptOps.setMapTile(this.view.gameState, arg0, arg1, arg2);
               break;
            // The returned movie scene is kept in waitMovie, which holds the script while it
            // transitions.
            case 51:
               name = script.getString(0);
               this.waitMovie = ScriptOps.playMovie(this.view, name);
               break;
            // Returns before the line increment, leaving the line on this command; the next step
            // call finds the script not running and unregisters it.
            case 52:
               script.running = false;
               return;
            case 53:
               arg0 = script.getInt(0);
               arg1 = script.getInt(1);
               // No null check: the sprite id must exist in the context's sprite list.
               this.view.gameState.context.sprites.findSprite(arg0).startAnim(arg1);
               break;
            case 54:
               this.view.resetBorders();
               break;
            case 55:
               ScriptOps.showMenu();
               break;
            case 56:
               ScriptOps.hideMenu(this.view);
               break;
            case 57:
               script.getInt(0);
               script.getInt(1);
               script.getInt(2);
               script.getInt(3);
               script.getInt(4);
               script.getInt(5);
               script.getInt(6);
               script.getInt(7);
               script.getInt(8);
               script.getInt(9);
               script.getInt(10);
               break;
            case 58:
               flagValue = script.getInt(0) != 0;
               this.view.setStateHidden(flagValue);
               break;
            case 59:
               name = script.getString(0);
               String sheet = script.getString(1);
               arg0 = script.getInt(0);
               arg1 = script.getInt(1);
               arg2 = script.getInt(2);
               arg3 = script.getInt(3);
               flagValue = script.getInt(4) != 0;
               Overlay overlay = ScriptOps.addOverlay(name, sheet, arg0, arg1, arg2, arg3);
               if(flagValue) {
                  this.pendingAction = overlay.spriteRef;
               }
               break;
            // Like opcode 0 but scoped to the script: the variable lives in localVariables and is
            // looked up with findLocal.
            case 60:
               name = script.getString(0);
               value = script.getInt(0);
               variable = script.findLocal(name);
               if(variable == null) {
                  variable = new Variable(name, value);
                  script.localVariables.addElement(variable);
               } else {
                  variable.setValue(value);
               }

               if(Settings.debugEnabled) {
                  System.out.println("def local " + name + " " + value);
               }
               break;
            // Pushes either a numeric literal or the current value of a named variable.
            // Integer.parseInt failing on a non-number sends the token to findVariable.
            case 61:
               name = script.getString(0);
               int pushed;

               try {
                  pushed = Integer.parseInt(name);
               } catch (Exception e) {
                  pushed = ScriptOps.findVariable(script, name).getValue();
               }

               this.valueStack.push(new Integer(pushed));
               break;
            // Pops a value pushed by opcode 61 and binds it to a new local that appears in both
            // the local and the general variable lists.
            case 62:
               name = script.getString(0);
               arg0 = ((Integer)this.valueStack.pop()).intValue();
               variable = new Variable(name, arg0);
               script.localVariables.addElement(variable);
               script.variables.addElement(variable);
               break;
            // Return. An empty stack ends the script; otherwise the popped Integer is the line to
            // resume at. Example: popped 30 sets line to 29, and the increment makes it 30.
            case 63:
               if(this.valueStack.isEmpty()) {
                  script.running = false;
                  if(Settings.debugEnabled) {
                     System.out.println("script end!");
                  }
               } else {
                  script.endCall();
                  arg0 = ((Integer)this.valueStack.pop()).intValue();
                  script.line = arg0 - 1;
               }
               break;
            case 65:
               script.getInt(0);
               break;
            case 66:
               script.finish();
               break;
            case 67:
               GameConfig.variables.remove(script.getString(0));
               break;
            case 68:
               ScriptOps.setFlagValue(script.getInt(0), script.getInt(1));
               break;
            // Strings 0 and 1 are parsed as base-16 numbers; for example "1F" becomes 31.
            case 69:
               ScriptOps.setFlagBits(script.getInt(0), Integer.parseInt(script.getString(0), 16), Integer.parseInt(script.getString(1), 16));
               break;
            case 70:
               flagValue = script.getBoolean(0);
               ScriptOps.startWipe(this.view, flagValue);
               break;
            // Extension commands sent to the listener set by setListener. Int 0 selects the
            // sub-command, and the later ints are its arguments.
            case 71:
               if(this.listener == null) {
                  if(Settings.debugEnabled) {
                     System.out.println("无扩展接口！");
                  }
               } else {
                  Listener extension = this.listener;
                  switch(script.getInt(0)) {
                  // Looks up the sprite named by int 1, keeps it on the listener and sets its
                  // direction from int 2.
                  case 0:
                     extension.sprite = extension.view.gameState.context.sprites.findSprite(script.getInt(1));
                     extension.sprite.dir = script.getInt(2);
                     break;
                  case 4:
                     GameConfig.gold += script.getInt(1);
                     break;
                  case 5:
                     GameConfig.itemCounts[script.getInt(1)] = script.getInt(2);
                     break;
                  case 6:
                     GameConfig.won = true;
                     break;
                  case 7:
                     GameConfig.collected = true;
                     break;
                  case 8:
                     GameConfig.lost = true;
                     break;
                  case 9:
                     GameConfig.frozen = true;
                     GameConfig.positions[script.getInt(1)] = script.getInt(2);
                     break;
                  case 10:
                     GameConfig.weights[script.getInt(1)] = 1;
                     GameConfig.taskStates[script.getInt(1)][script.getInt(2)][1] = 1;
                     break;
                  case 11:
                     GameConfig.lastIndex = script.getInt(1);
                     break;
                  // Sub-commands 12 to 22 set a GameConfig boolean to true only when their int
                  // argument is exactly 1, and to false for any other value.
                  case 12:
                     if(script.getInt(1) == 1) {
                        GameConfig.alarmed = true;
                     } else {
                        GameConfig.alarmed = false;
                     }
                     break;
                  case 13:
                     if(script.getInt(1) == 1) {
                        GameConfig.hit = true;
                     } else {
                        GameConfig.hit = false;
                     }
                     break;
                  case 14:
                     if(script.getInt(1) == 1) {
                        GameConfig.shaking = true;
                     } else {
                        GameConfig.shaking = false;
                     }
                     break;
                  case 15:
                     if(script.getInt(1) == 1) {
                        GameConfig.flipped = true;
                     } else {
                        GameConfig.flipped = false;
                     }
                     break;
                  case 16:
                     if(script.getInt(1) == 1) {
                        GameConfig.locked = true;
                     } else {
                        GameConfig.locked = false;
                     }
                     break;
                  case 17:
                     if(script.getInt(1) == 1) {
                        GameConfig.hidden = true;
                     } else {
                        GameConfig.hidden = false;
                     }
                     break;
                  case 18:
                     if(script.getInt(1) == 1) {
                        GameConfig.falling = true;
                     } else {
                        GameConfig.falling = false;
                     }
                     break;
                  case 19:
                     if(script.getInt(1) == 1) {
                        GameConfig.landed = true;
                     } else {
                        GameConfig.landed = false;
                     }
                     break;
                  // Unlike its neighbors, this sub-command reads its boolean from int 2 and also
                  // stores int 1 as weaponIndex.
                  case 20:
                     if(script.getInt(2) == 1) {
                        GameConfig.attacking = true;
                     } else {
                        GameConfig.attacking = false;
                     }

                     GameConfig.weaponIndex = script.getInt(1);
                     break;
                  case 21:
                     if(script.getInt(1) == 1) {
                        GameConfig.blinking = true;
                     } else {
                        GameConfig.blinking = false;
                     }
                     break;
                  case 22:
                     if(script.getInt(1) == 1) {
                        GameConfig.exploded = true;
                     } else {
                        GameConfig.exploded = false;
                     }
                     break;
                  // Indexes at or past the end of stageScores are ignored; a negative index is not
                  // checked.
                  case 23:
                     if((arg0 = script.getInt(1)) < GameConfig.stageScores.length) {
                        GameConfig.stageScores[arg0] = 1;
                     }
                     break;
                  case 24:
                     if((arg0 = script.getInt(1)) == 0) {
                        GameConfig.hasBoss = true;
                        GameConfig.hasTimer = true;
                     }
                     break;
                  // Only an argument of 1 acts. It chooses between two map changes by
                  // GameCanvas2.unlockedItems[0], and the second branch also resets progress and
                  // offers the purchase.
                  case 25:
                     arg0 = script.getInt(1);
                     if(GameCanvas2.unlockedItems[0] && arg0 == 1) {
                        extension.view.gameState.context.changeMap("400", 7, 36, false, true);
                     } else if(!GameCanvas2.unlockedItems[0] && arg0 == 1) {
                        extension.view.gameState.context.changeMap("303", 55, 19, false, true);
                        MainMenu.clearData();
                        extension.view.startPurchase(0);
                     }
                     break;
                  default:
                     break;
                  }
               }
               break;
            case 72:
               ScriptOps.setBorders(this.view, script.getInt(0), script.getInt(1), script.getInt(2), script.getInt(3));
               break;
            // Same lookup chain as opcode 1, but jumps when the value equals int 0.
            case 73:
               name = script.getString(0);
               value = script.getInt(0);
               jumpLine = script.getInt(1);
               if(Settings.debugEnabled) {
                  System.out.println("jms " + name + " " + value + " " + jumpLine);
               }

               if((variable = ScriptOps.findVariable(script, name)) != null) {
                  if(Settings.debugEnabled) {
                     System.out.println(variable.name + "=" + variable.getValue() + "?" + value);
                  }

                  if(variable.getValue() == value) {
                     script.line = jumpLine - 1;
                     if(Settings.debugEnabled) {
                        System.out.println("jump to line " + script.line);
                     }
                  }
               } else {
                  if((flag = ScriptOps.findFlag(name)) != null) {
                     if(flag.value == value) {
                        script.line = jumpLine - 1;
                     }
                  } else {
                     if((task = ScriptOps.findTask(name)) != null) {
                        if(task.flags == value) {
                           script.line = jumpLine - 1;
                        }
                     } else {
                        script.line = jumpLine - 1;
                     }
                  }
               }
               break;
            case 74:
               removeOverlays(script);
               break;
            case 75:
               ScriptOps.setCamera(this.view, script.getInt(0), script.getInt(1));
               break;
            // Same lookup chain, jumping when the value is strictly less than int 0.
            case 76:
               name = script.getString(0);
               value = script.getInt(0);
               jumpLine = script.getInt(1);
               if(Settings.debugEnabled) {
                  System.out.println("jms " + name + " " + value + " " + jumpLine);
               }

               if((variable = ScriptOps.findVariable(script, name)) != null) {
                  if(Settings.debugEnabled) {
                     System.out.println(variable.name + "=" + variable.getValue() + "?" + value);
                  }

                  if(variable.getValue() < value) {
                     script.line = jumpLine - 1;
                     if(Settings.debugEnabled) {
                        System.out.println("jump to line " + script.line);
                     }
                  }
               } else {
                  if((flag = ScriptOps.findFlag(name)) != null) {
                     if(flag.value < value) {
                        script.line = jumpLine - 1;
                     }
                  } else {
                     if((task = ScriptOps.findTask(name)) != null) {
                        if(task.flags < value) {
                           script.line = jumpLine - 1;
                        }
                     } else {
                        script.line = jumpLine - 1;
                     }
                  }
               }
               break;
            // Same lookup chain, jumping when the value is strictly greater than int 0.
            case 77:
               name = script.getString(0);
               value = script.getInt(0);
               jumpLine = script.getInt(1);
               if(Settings.debugEnabled) {
                  System.out.println("jms " + name + " " + value + " " + jumpLine);
               }

               if((variable = ScriptOps.findVariable(script, name)) != null) {
                  if(Settings.debugEnabled) {
                     System.out.println(variable.name + "=" + variable.getValue() + "?" + value);
                  }

                  if(variable.getValue() > value) {
                     script.line = jumpLine - 1;
                     if(Settings.debugEnabled) {
                        System.out.println("jump to line " + script.line);
                     }
                  }
               } else {
                  if((flag = ScriptOps.findFlag(name)) != null) {
                     if(flag.value > value) {
                        script.line = jumpLine - 1;
                     }
                  } else {
                     if((task = ScriptOps.findTask(name)) != null) {
                        if(task.flags > value) {
                           script.line = jumpLine - 1;
                        }
                     } else {
                        script.line = jumpLine - 1;
                     }
                  }
               }
               break;
            case 78:
               ScriptOps.releaseTask(script.getString(0));
               break;
            case 79:
               script.getInt(0);
               break;
            case 80:
               arg0 = script.getInt(0);
               arg1 = script.getInt(1);
               arg2 = script.getInt(2);
               Sprite sprite;
               if((sprite = this.view.gameState.context.sprites.findSprite(arg0)) != null) {
                  ScriptOps.setSpriteAnim(sprite, arg1, arg2);
               }
               break;
            default:
               break;
            }

            // While spriteMoving is set, the line does not advance, so the current command repeats on
            // every call.
            if(GameConfig.spriteMoving) {
               return;
            }

            ++script.line;
            // In loop mode the next line runs inside this same call. The recursion ends at a wait
            // (opcode 13), a blocking check, opcode 52, spriteMoving or the end of the script.
            if(script.loop && cmd != 13) {
               this.step(script);
            }
         }
      } else {
         // Scripts that stopped running are dropped here, on the first step call after they stop.
         unregister(script);
      }
   }

   /**
    * Ends and removes every pending overlay whose name equals string 0.
    */
   private static void removeOverlays(Message script) {
      String name = script.getString(0);

      for(int i = 0; i < GameConfig.overlays.size(); ++i) {
         Overlay overlay;
         if(name.equals((overlay = (Overlay)GameConfig.overlays.elementAt(i)).name)) {
            overlay.end();
            GameConfig.overlays.removeElementAt(i);
            --i;
         }
      }

   }

   /**
    * Collects ints 1 onward into an array one shorter than the line's int list, because int 0 is
    * skipped.
    */
   private void dispatchArgs(Message script) {
      script.getInt(0);
      int[] args = new int[script.cmdArgs[script.line].length - 1];

      for(int i = 0; i < args.length; ++i) {
         args[i] = script.getInt(i + 1);
      }

      ScriptOps.dispatch();
   }

   // Evaluates a postfix expression and stores the result in the target named by the first token.
   private static void resolveValue(Message script, String[] tokens) {
      // Holds tokens as strings; intermediate results are pushed back as decimal strings so that
      // evalToken can parse them like literals.
      Stack stack = new Stack();
      // tokens[0] names the destination and is skipped by the loop below. Example: ["hp", "hp",
      // "5", "+", "2", "*"] stores (hp + 5) * 2 into hp.
      Variable result = ScriptOps.findCalcResult(script, tokens[0]);

      for(int i = 1; i < tokens.length; ++i) {
         String token = tokens[i];
         boolean isOperator = token.equals("+") || token.equals("-") || token.equals("*") || token.equals("/");
         if(isOperator) {
            // The first pop is the right operand, which matters for "-" and "/". Example: tokens
            // "9" "4" "-" give 9 - 4 = 5.
            int right = evalToken(script, (String)stack.pop());
            int left = evalToken(script, (String)stack.pop());
            // Division is Java int division, truncating toward zero, so 7 / 2 gives 3.
            int computed = token.equals("+")?left + right:(token.equals("-")?left - right:(token.equals("*")?left * right:left / right));
            stack.push((new Integer(computed)).toString());
         } else {
            stack.push(token);
         }
      }

      result.setValue(evalToken(script, (String)stack.pop()));
   }

   /**
    * A token whose first character is a digit, or a minus sign and then a digit, is parsed as an
    * int. Otherwise it is read as a variable, then as a flag, and 0 is returned when neither exists.
    */
   private static int evalToken(Message script, String token) {
      if(Character.isDigit(token.charAt(token.charAt(0) == '-' ? 1 : 0))) {
         return Integer.parseInt(token);
      } else {
         Variable variable;
         if((variable = ScriptOps.findVariable(script, token)) != null) {
            return variable.getValue();
         } else {
            Flag flag;
            if((flag = ScriptOps.findFlag(token)) != null) {
               return flag.value;
            } else {
               if(Settings.debugEnabled) {
                  System.out.println("get null of calc var");
               }

               return 0;
            }
         }
      }
   }

   /**
    * String 0 is a resource path to which "/" is prepended. Ints 0 to 7 give the id, the cell, two
    * further values, two flags and a value between them.
    */
   private void placeSprite(Message script) {
      int spriteId = script.getInt(0);
      int x = script.getInt(1);
      int y = script.getInt(2);
      int action = script.getInt(3);
      int dir = script.getInt(4);
      // -1 picks a random free cell
      if(x == -1 || y == -1) {
         // Tries random cells until collisionMap holds 0 there. Coordinates are kept within half
         // the map size: with mapCols 40, x ranges from 0 to 19.
         do {
            x = TextRenderer.nextPositiveInt() % (this.view.gameState.context.mapCols >> 1);
            y = TextRenderer.nextPositiveInt() % (this.view.gameState.context.mapRows >> 1);
         } while(this.view.gameState.context.collisionMap[y][x] != 0);

         if(Settings.debugEnabled) {
            System.out.println("x=" + x + " y=" + y);
         }
      }

      String path = "/" + script.getString(0);
      boolean hostile = script.getInt(5) != 0;
      int layer = script.getInt(6);
      boolean visible = script.getInt(7) != 0;
      ScriptOps.spawnSprite(this.view.gameState.context, x, y, action, dir, spriteId, hostile, path, layer, visible);
      if(Settings.debugEnabled) {
         System.out.println(path);
      }

   }

   /**
    * Moves a task from flags 0 to 1 and logs when it was already taken. Ids listed in exemptTaskIds
    * skip the currentTaskId update.
    */
   private void claimTask(Message script) {
      int taskId = script.getInt(0);
      MenuOption task;
      if((task = ScriptOps.findTaskById(taskId)) != null && task.flags == 0) {
         task.flags = 1;
      } else if(task != null) {
         System.out.println("脚本逻辑错误：已经领取任务！");
      }

      for(int i = 0; i < this.exemptTaskIds.length; ++i) {
         if(taskId == this.exemptTaskIds[i]) {
            return;
         }
      }

      GameConfig.currentTaskId = taskId;
   }

   // Waits until a key is pressed (any key, or one of the listed key codes) and stores it.
   private static void scanKey(Message script) {
      // With no ints, any nonzero key code is accepted; otherwise only a key equal to one of the
      // line's ints is.
      int argCount = script.cmdArgs[script.line].length;
      // Stays true while the command waits and is cleared once a key has been consumed.
      GameConfig.awaitingKey = true;
      if(argCount == 0) {
         if(GameConfig.keyCode != 0) {
            int key = GameConfig.keyCode;
            Variable variable;
            // The accepted key is stored in the variable named Keys.keys[0], which is created when
            // missing and then put into GameConfig.variables.
            if((variable = ScriptOps.findVariable(script, Keys.keys[0])) == null) {
               variable = new Variable(Keys.keys[0], key);
            } else {
               variable.setValue(key);
            }

            GameConfig.variables.put(Keys.keys[0], variable);
            GameConfig.awaitingKey = false;
            GameConfig.keyCode = 0;
         } else {
            // Moving the line back undoes the increment that follows the switch, so the same
            // command runs again next call, which makes it a wait for input.
            --script.line;
         }
      } else {
         int[] accepted = new int[argCount];

         for(int i = 0; i < accepted.length; ++i) {
            accepted[i] = script.getInt(i);
         }

         int matched = 0;

         // Checks every accepted code. Example: ints [5, 8] with keyCode 8 matches on the second
         // entry.
         for(int i = 0; i < accepted.length; ++i) {
            if(GameConfig.keyCode == accepted[i]) {
               matched = 1;
            }
         }

         if(matched == 0) {
            --script.line;
         } else {
            int key = GameConfig.keyCode;
            Variable variable;
            if((variable = ScriptOps.findVariable(script, Keys.keys[0])) == null) {
               variable = new Variable(Keys.keys[0], key);
            } else {
               variable.setValue(key);
            }

            GameConfig.variables.put(Keys.keys[0], variable);
            GameConfig.awaitingKey = false;
            GameConfig.keyCode = 0;
         }
      }

      if(Settings.debugEnabled) {
         System.out.println("scan key=" + GameConfig.keyCode);
      }

   }

   /**
    * String 0 is the question, and the remaining strings are copied in order as the choices.
    */
   private static void showChoices(Message script) {
      String question = script.getString(0);
      String[] choices = new String[script.cmdStrings[script.line].length - 1];

      for(int i = 0; i < choices.length; ++i) {
         choices[i] = script.getString(i + 1);
      }

      ScriptOps.showChoices(script, question, choices);
   }

   /**
    * Needed by opcode 71: while no listener is set, that opcode changes nothing.
    */
   public final void setListener(Listener listener) {
      this.listener = listener;
   }
}
