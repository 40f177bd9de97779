/*
 * Holds scroll and text layout state in a lazily created single instance. scroll moves the
 * position directly.
 */
package unnamed;

import javax.microedition.lcdui.Font;

/**
 * 滚动文本面板（单例），保存多行文本及滚动位置。
 */
public final class ScrollPanel {
    private static ScrollPanel instance;
    int startX;
    int startY;
    int viewWidth;
    int viewHeight;
    int scrollPos;
    int scrollMax;
    int scrollTarget;
    Font font;
    String[] lines;
    int lineCount;
    boolean wrapped;
    int lineHeight;
    int areaWidth, areaHeight, mode, tick, currentLine, charIndex;
    boolean finished;

    {
        // Every construction caches itself here, so the first getInstance call creates the
        // instance and later calls return it.
        ScrollPanel.instance = this;
    }

    private ScrollPanel() {
        // 私有构造函数，通过 getInstance() 获取单例
    }

    public static ScrollPanel getInstance() {
        if (ScrollPanel.instance == null) {
            return new ScrollPanel();
        }
        return ScrollPanel.instance;
    }

    public final void scroll(final int amount) {
        this.scrollPos += amount;
        // The target is set equal to the position, so no scroll remains pending after a direct
        // move.
        this.scrollTarget = this.scrollPos;
    }
}
