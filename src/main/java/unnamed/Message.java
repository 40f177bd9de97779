package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * One loaded ".sc" scene script and its run state. Line i holds opcode commands[i], its strings
 * cmdStrings[i] and its ints cmdArgs[i]; the get methods read the current line.
 */
public final class Message {
    public short[] commands;
    public int[][] cmdArgs;
    public String[][] cmdStrings;
    public int commandCount;
    public int line;
    public boolean running;
    public boolean waiting;
    public boolean suspended;
    public boolean skipWait;
    public boolean loop;
    public long waitTime;
    /** Label name to Jump, as read from the file. */
    public Hashtable labels = new Hashtable();
    /** Variables of the file and the bound call arguments. */
    public Vector variables = new Vector();
    /** Locals of opcodes 60 and 62. */
    public Vector localVariables = new Vector();
    public Sprite owner;

    public Message(Sprite owner) {
        this.owner = owner;
    }

    public final String getString(int i) {
        return this.cmdStrings[this.line][i];
    }

    public final int getInt(int i) {
        return this.cmdArgs[this.line][i];
    }

    public final boolean getBoolean(int i) {
        return getInt(i) != 0;
    }

    public final Variable findLocal(String name) {
        for (int i = 0; i < this.localVariables.size(); ++i) {
            Variable v = (Variable) this.localVariables.elementAt(i);
            if (v.name.equals(name)) {
                return v;
            }
        }
        return null;
    }

    /** Also rewinds to line 0, so a cached script can run again when it is started again. */
    public final void resetWait() {
        this.waiting = false;
        this.waitTime = 0L;
        this.line = 0;
    }

    /** Return from a call (opcode 63): the call's locals leave both lists. */
    public final void endCall() {
        for (int i = 0; i < this.localVariables.size(); ++i) {
            this.variables.removeElement(this.localVariables.elementAt(i));
        }
        this.localVariables.removeAllElements();
    }

    /** Opcode 66: the script keeps running but no longer takes control from the player. */
    public final void finish() {
        this.suspended = true;
    }
}
