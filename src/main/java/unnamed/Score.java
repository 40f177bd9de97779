package unnamed;

/**
 * 分数数据模型，存储得分的短整型字段。
 */
public final class Score {
    /** 得分 */
    public short points;
}
