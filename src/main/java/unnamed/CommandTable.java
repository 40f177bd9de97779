package unnamed;

/**
 * Opcode tables of the ".sc" scene scripts, indexed by opcode 0..80. The counts give how many UTF
 * strings and ints each line stores; -1 means the count is stored in the file (an int before the
 * values, strings' count first). The names serve only the debug prints.
 */
public interface CommandTable {
    String[] names = new String[] {
        /* 0*/ "def", "jne", "jle", "jge", "calc", "setpos", "setmove", "delay", "moveto", "say",
        /*10*/ "endsay", "credits", "endcredits", "wait", "goto", "menu", "endmenu", "prompt", "endprompt", "scankey",
        /*20*/ "taketask", "donetask", "scene", "maptile", "spawn", "op25", "focus", "gomap", "layer", "op29",
        /*30*/ "random", "clearall", "resetall", "op33", "gflag", "flag", "nextmusic", "dispatch", "anim", "playerflag",
        /*40*/ "sound", "stopsound", "enable", "coins", "volume", "press", "walk", "droptask", "nop48", "loop",
        /*50*/ "settile", "movie", "end", "action", "clearscreen", "showmenu", "hidemenu", "nop57", "screenflag", "effect",
        /*60*/ "local", "push", "pop", "ret", "op64", "nop65", "finish", "undef", "flagval", "flagbits",
        /*70*/ "visible", "ext", "borders", "jeq", "rmeffect", "camera", "jlt", "jgt", "releasetask", "nop79",
        /*80*/ "anim2" };
    int[] stringCounts = new int[] {
        1, 1, 1, 1, -1, 0, 0, 0, 0, 1,
        0, -1, 0, 0, 0, -1, 0, 3, 0, 0,
        0, 0, 0, 0, 1, 0, 0, 1, 0, 0,
        1, 0, 0, 0, 0, 1, 0, 0, 1, 0,
        1, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 1, 0, 0, 0, 0, 0, 0, 0, 2,
        1, 1, 1, 0, 0, 0, 0, 1, 0, 2,
        0, 0, 0, 1, 1, 0, 1, 1, 1, 0,
        0 };
    int[] intCounts = new int[] {
        1, 2, 2, 2, 0, 3, 3, 2, 3, 2,
        0, 0, 0, 1, 1, 0, 0, 0, 0, -1,
        1, 1, 1, 3, 8, 0, 2, 2, 2, 0,
        2, 1, 1, 0, 1, 1, 0, -1, 6, 3,
        1, 0, 2, 1, 2, 1, 3, 1, 1, 1,
        3, 0, 0, 2, 0, 0, 0, 11, 1, 5,
        1, 0, 0, 0, 0, 1, 0, 0, 2, 1,
        1, -1, 4, 2, 0, 2, 2, 2, 0, 1,
        3 };
}
