/*
 * Each constructor sets visibility and display time, then wraps the text through setText to a
 * width derived from the screen width.
 */
package unnamed;

/**
 * 消息对话框（继承 TextPanel）。
 * 可设置是否立即显示，以及显示时长。
 */
public final class MessageDialog extends TextPanel {
    /** 创建立即显示的消息对话框。 */
    public MessageDialog(String text) {
        this.visible = true;
        // Text width is three quarters of screenWidth, e.g. 240 gives 180.
        setText(text, (GameConfig.screenWidth >> 2) * 3);
    }

    /** 创建指定是否显示的消息对话框。 */
    public MessageDialog(String text, boolean visible) {
        this.visible = visible;
        setText(text, (GameConfig.screenWidth >> 2) * 3);
    }

    /** 创建不立即显示、时长固定为 3000 的消息对话框；后两个参数不被使用。 */
    public MessageDialog(String text, boolean visible, int durationMs) {
        this.visible = false;
        int duration = 3000;
        if (duration == -1) {
            this.displayTime = Integer.MAX_VALUE;
        } else {
            this.displayTime = duration;
        }
        // This width is 18 pixels wider than the other constructors use: 240 gives 198.
        setText(text, (GameConfig.screenWidth >> 2) * 3 + 18);
    }
}
