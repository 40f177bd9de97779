package unnamed;

/**
 * 二维坐标点值对象，存储整型 x/y 坐标。
 */
public final class Point {
    /** x 坐标。 */
    public int x;
    /** y 坐标。 */
    public int y;

    /** 默认构造函数，x/y 初始化为 0。 */
    public Point() {
        this.x = 0;
        this.y = 0;
    }

    /** 创建坐标点。 */
    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /** 返回格式化的坐标字符串 "pt x y"。 */
    public final String toString() {
        // For example x=3, y=-2 gives "pt 3 -2".
        return new StringBuffer().append("pt ").append(this.x).append(" ").append(this.y).toString();
    }
}
