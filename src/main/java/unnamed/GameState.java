/*
 * Keeps game progress in static fields behind a lazily created instance. validateState resets the
 * round to 2 and the turn and mode to 0. It then copies the pay code for Config.itemIndex into
 * both nameA and nameB, and the two PaymentConfig ports into tag and title.
 */
package unnamed;

/**
 * 游戏状态单例（持久化用）。存储游戏模式、回合数、玩家名/标签和任务标题。
 */
public final class GameState {
    private static GameState instance = null;
    private static int counter = 1;
    public static int mode = 0;
    public static int turn = 0;
    public static int round = 0;
    public static String nameA = null;
    public static String nameB = null;
    public static String tag = null;
    public static String title = null;
    public static String message = "";
    public static int selected = -1;

    {
        // Every construction stores itself here, so the first getInstance call both creates and
        // caches the instance.
        instance = this;
    }

    private GameState(){

    }

    /**
     * 获取单例实例。
     * 如果游戏状态未初始化，则返回新建的实例。
     *
     * @return GameState 单例实例
     */
    public static GameState getInstance() {
        if (instance == null) {
            return new GameState();
        } else {
            return instance;
        }
    }

    /**
     * 验证游戏状态。
     * 从 PaymentConfig 设置游戏状态数据，并检查这些数据是否都不为 null。
     *
     * @return true 如果游戏状态数据可用，false 如果游戏状态数据丢失
     */
    public final boolean validateState() {
        counter = counter;
        int initialRound = 2;
        round = initialRound;
        turn = 0;
        mode = 0;
        nameA = PaymentConfig.payCodes[Config.itemIndex];
        tag = PaymentConfig.smsPortPrimary;
        nameB = PaymentConfig.payCodes[Config.itemIndex];
        title = PaymentConfig.smsPortSecondary;
        // The result is false if either port or the indexed pay code is null.
        return nameA != null && tag != null && nameB != null && title != null;
    }

}
