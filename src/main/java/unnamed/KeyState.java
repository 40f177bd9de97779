/*
 * keyCodes maps each of the 19 slots to a device key code, and state and keyRepeat hold each
 * slot's status and press time. Input handlers call press and release with raw key codes,
 * updateRepeats runs once per frame, and game logic polls with consumePress by slot index.
 * chooseLayout must run before any lookup: until then every slot holds code 0.
 */
package unnamed;

/**
 * 按键状态管理器。维护 19 个键位的状态，支持按下、松开、消费以及按住超过 500 毫秒后的长按状态。
 */
public final class KeyState
{
    /** 按键布局表：第 0 行不会被选用，其余每行 19 个键码。 */
    private static final byte[][] layouts = {
    	{1,3,2,1,1,1,1,2,4},
        {1,2,3,4,5,6,7,42,35,48,49,50,51,52,53,54,55,56,57},
        {1,6,2,5,20,21,22,42,35,48,49,50,51,52,53,54,55,56,57},
        {1,2,3,4,5,21,22,42,35,48,49,50,51,52,53,54,55,56,57},
        {15,16,17,18,24,22,21,42,35,48,49,50,51,52,53,54,55,56,57},
    };
    /**
     * A slot number is the index into this array. All three per-slot arrays share that index.
     */
    private static byte[] keyCodes = new byte[19];
    private static byte[] state = new byte[19];
    /**
     * The press time in milliseconds, used to measure the 500 ms hold.
     */
    private static long[] keyRepeat = new long[19];
    /**
     * chooseLayout compares this with column 5 of each row, and maxKeyCode with column 6.
     */
    private static int lastKeyCode = 6;
    private static int maxKeyCode  = 7;

    public static void chooseLayout()
    {
        // The loop starts at 1, so row 0, which has only 9 entries, is never copied as 19 bytes.
        for(int i = 1 ; i < layouts.length ; i++)
        {
            // With lastKeyCode 6, row 1 matches on the first pass, because its column 5 is 6.
            if(layouts[i][5] == lastKeyCode || layouts[i][6] == maxKeyCode)
            {
                if(i==2)
                {
                    // On widths 320 or 149, a match on row 2 copies row 3 instead.
                    if(Config.screenWidth == 320 || Config.screenWidth == 149)
                        i = 3;
                }
                // If no row matches, keyCodes keeps its previous contents.
                System.arraycopy(layouts[i], 0, keyCodes, 0, 19);
                return;
            }
        }
    }

    public static void press(int key)
    {
        update(0, key);
    }

    public static void release(int key)
    {
        update(1, key);
    }

    public static void updateRepeats()
    {
        for(int i = 0; i < state.length; i++)
        {
            switch(state[i])
            {
                // A key pressed at t=1000 becomes a long press on the first pass after t=1500.
                case 2:
                    if(System.currentTimeMillis() - keyRepeat[i] > 500L)
                        update(2, keyCodes[i]);
                    break;

                // A released slot returns to idle on the next pass, so the released state lasts
                // until one updateRepeats call.
                case 1:
                    update(3, keyCodes[i]);
                    break;
                // A press already consumed still turns into a long press once held past 500 ms.
                case 4:
                    if(System.currentTimeMillis() - keyRepeat[i] > 500L)
                        update(2, keyCodes[i]);
                    break;
            }
        }
    }

    public static boolean consumePress(int key)
    {
        // The argument is a slot index from 0 to 18, not a key code, and it is turned into its
        // code for the lookup. This returns true once per press, because state moves from 2 to 4.
        return update(5, keyCodes[key]);
    }

    private static int indexOf(int key)
    {
        // Negative codes are folded to positive, so -6 finds the same slot as 6. The search
        // returns the first matching slot.
        if(key < 0)
            key = -key;
        for(int i = 0; i < keyCodes.length; i++)
            if(keyCodes[i] == key)
                return i;

        return -1;
    }

    /**
     * 按键状态处理核心方法。操作码：0=按下 1=松开 2=标记长按 3=重置单键 4=重置全部
     * 5=消费一次按下 6=检查是否长按 7=检查是否刚松开 8=重置全部(返回是否有键被重置) 9=检查是否有按键活跃。
     * 状态值：0=空闲 1=已松开 2=按下 3=长按 4=按下已被消费。
     */
    private static boolean update(int operation, int keyCode)
    {
        switch(operation)
        {
            case 0:
                int index = indexOf(keyCode);
                // An unknown code returns false and changes nothing.
                if(index < 0)
                    return false;
                state[index] = 2;
                // The timer restarts on every press, so the 500 ms hold is measured from the
                // latest press.
                keyRepeat[index] = System.currentTimeMillis();
                return true;

            case 1:
                index = indexOf(keyCode);
                if(index < 0)
                    return false;
                state[index] = 1;
                return true;

            case 3:
                index = indexOf(keyCode);
                if(index < 0)
                    return false;
                state[index] = 0;
                keyRepeat[index] = 0L;
                return true;

            case 2:
                index = indexOf(keyCode);
                if(index < 0)
                    return false;
                state[index] = 3;
                return true;

            case 4:
                for(int i = 0; i < state.length; i++)
                {
                    state[i] = 0;
                    keyRepeat[i] = 0L;
                }

                return true;

            case 5:
                index = indexOf(keyCode);
                if(index < 0)
                    return false;
                if(state[index] == 2)
                {
                    state[index] = 4;
                    return true;
                } else
                {
                    return false;
                }

            case 6:
                index = indexOf(keyCode);
                if(index < 0)
                    return false;
                if(state[index] == 3)
                    return true;
                else
                    return false;

            case 7:
                index = indexOf(keyCode);
                if(index < 0)
                    return false;
                if(state[index] == 1)
                    return true;
                else
                    return false;

            case 8:
                int count = 0;
                for(int i = 0; i < state.length; i++)
                    if(state[i] != 0)
                    {
                        count++;
                        state[i] = 0;
                        keyRepeat[i] = 0L;
                    }

                return count > 0;

            case 9:
                for(int i = 0; i < state.length; i++)
                    if(state[i] != 0)
                        return true;

                return false;
        }
        return false;
    }
}
