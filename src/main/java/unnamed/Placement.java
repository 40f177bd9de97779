package unnamed;

/**
 * 放置数据模型，存储动作索引、位置坐标和关键帧时间。
 */
public final class Placement {
    /** 动作索引 */
    public int animIndex;
    /** 位置坐标 */
    public Point position = new Point();
    /** 关键帧时间 */
    public int time;

}
