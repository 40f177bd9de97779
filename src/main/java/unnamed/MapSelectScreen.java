/*
 * A map selection screen. init loads the /U02 sheet and takes the cursors of sprite 7 as map point
 * offsets and those of sprite 10 as the label frame. The first pointCount points are unlocked, one
 * for each chapter flag equal to 1. update moves the cursor with wraparound. Confirm releases the
 * sheet, loads the MapTable entry under the cursor and sets the next state to 3. draw places
 * everything relative to the screen centre.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MapSelectScreen implements GameScene {
    private SpriteSheet uiSheet;
    private GameCanvas2 game;
    private CursorFrame[] mapPoints;
    private CursorFrame[] labels;
    /**
     * The cursor indexes both mapPoints and MapTable.entries, so the two must list points in the
     * same order.
     */
    private int cursor = 0;
    private int pointCount = 0;

    public MapSelectScreen(final GameCanvas2 game) {
        this.game = game;
    }

    public final void release() {
        this.uiSheet.release();
        this.uiSheet = null;
        this.mapPoints = null;
        this.labels = null;
    }

    public final void init() {
        if (this.uiSheet == null) {
            // The sheet is created only when null, so init after release loads it again.
            this.uiSheet = new SpriteSheet("/U02");
        }
        this.mapPoints = this.uiSheet.getSprite(7).getCursors();
        this.labels = this.uiSheet.getSprite(10).getCursors();
        // Only the count matters, not which flags are set. For example, flags {1,0,1} give 2 and
        // show points 0 and 1.
        for (int i = 0; i < GameConfig.chapterFlags.length; ++i) {
            if (GameConfig.chapterFlags[i] == 1) {
                ++this.pointCount;
            }
        }
        // draw needs at least one flag equal to 1, because it indexes mapPoints with pointCount -
        // 1 and with the cursor.
        this.cursor = this.pointCount - 1;
    }

    public final void update() {
        if (GameConfig.isUp()) {
            --this.cursor;
            if (this.cursor < 0) {
                // Pressing up at 0 wraps to the last point, for example to 2 with three points.
                this.cursor = this.pointCount - 1;
            }
        } else if (GameConfig.isDown()) {
            ++this.cursor;
            if (this.cursor > this.pointCount - 1) {
                this.cursor = 0;
            }
        } else if (GameConfig.isLeft() || GameConfig.isRight()) {
            // 这两个键在此界面不做处理
        } else if (GameConfig.isConfirmPressed()) {
            // The sheet is released before the map change, so drawing this screen again requires
            // init first.
            this.release();
            this.game.gameState.context.changeMap(MapTable.entries[this.cursor].fileName + ".map",
                    MapTable.entries[this.cursor].startX, MapTable.entries[this.cursor].startY, false, true);
            GameConfig.nextState = 3;
        } else if (GameConfig.isRightSoftPressed()) {
            // When selectedPoint is 999, a prompt is queued instead of returning to the game
            // state.
            if (GameConfig.selectedPoint == 999) {
                GameConfig.messages.addElement(new MessageDialog("请选择你要去的地点", true));
            } else {
                this.game.setGameState(this.game.gameState, -1, true, false, false);
            }
        }
        // Keys are cleared every frame, so each press acts once.
        GameConfig.clearKeys();
    }

    public final void draw(final Graphics graphics) {
        // 0xFF0000 (red) is the colour used by the drawString below.
        graphics.setColor(16711680);
        this.uiSheet.getSprite(7).draw(graphics, GameConfig.screenWidth / 2, GameConfig.screenHeight / 2);
        for (int i = 0; i < this.pointCount; ++i) {
            this.uiSheet.getSprite(9).draw(graphics, GameConfig.screenWidth / 2 + this.mapPoints[i].offsetX,
                    GameConfig.screenHeight / 2 + this.mapPoints[i].offsetY);
        }
        // Sprite 8 marks the last unlocked point.
        this.uiSheet.getSprite(8).draw(graphics,
                GameConfig.screenWidth / 2 + this.mapPoints[this.pointCount - 1].offsetX,
                GameConfig.screenHeight / 2 + this.mapPoints[this.pointCount - 1].offsetY);
        // The label is centred horizontally on the cursor's point and raised by its own height, so
        // it sits above the point's centre.
        this.uiSheet.getSprite(10).draw(graphics,
                GameConfig.screenWidth / 2 + this.mapPoints[this.cursor].offsetX + (this.mapPoints[this.cursor].width >> 1),
                GameConfig.screenHeight / 2 + this.mapPoints[this.cursor].offsetY - this.labels[0].height + (this.mapPoints[this.cursor].height >> 1));
        // Cursors 8 and 9 of sprite 7 act as fixed anchors for the name and the hint, so that
        // sprite needs at least 10 cursors.
        graphics.drawString(MapTable.entries[this.cursor].label,
                this.mapPoints[8].offsetX + (GameConfig.screenWidth >> 1),
                this.mapPoints[8].offsetY + (GameConfig.screenHeight >> 1), 0);
        // The hint wraps to cursor 9's width in colour 0xFFFF00.
        TextRenderer.drawWrappedText(GameCanvas.currentGraphics, "红色为任务地点，上下方向键移动",
                this.mapPoints[9].offsetX + (GameConfig.screenWidth >> 1),
                this.mapPoints[9].offsetY + (GameConfig.screenHeight >> 1),
                this.mapPoints[9].width, 0, 16776960, 0);
    }
}
