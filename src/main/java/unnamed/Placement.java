package unnamed;

/**
 * 放置数据模型，存储帧索引、位置坐标和关键帧时间。
 */
public final class Placement {
    /** 帧索引 */
    public int frameIndex;
    /** 位置坐标 */
    public Point position = new Point();
    /** 关键帧时间 */
    public int time;

}
