/*
 * Builds a scene's event list from a stream. A count byte comes first, then one type byte per
 * event, followed by that event's own data.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * 事件列表：从数据流中读取的一组事件（TriggerEvent 或 TextEvent）。
 */
public final class EventList {
    /** 事件帧数组（TextEvent 或 TriggerEvent）。 */
    public SceneEvent[] events;
    /** 所属场景的加载上下文。 */
    Context context;
    /** 所属的地图场景引用。 */
    MapScene scene;

    /** 从 DataInputStream 中读取事件列表。第一个字节为事件数量，每个事件根据类型字节创建。 */
    public final void read(DataInputStream dataInputStream, MapScene scene) throws IOException {
        this.scene = scene;
        this.context = scene.context;
        // The count is a signed byte, so a list holds at most 127 events.
        byte eventCount = dataInputStream.readByte();
        this.events = new SceneEvent[eventCount];
        for (int i = 0; i < eventCount; ++i) {
            SceneEvent event;
            // A type byte of 1 gives a TriggerEvent and any other value gives a TextEvent. Each
            // event reads its own fields from the same stream, so the order must match the data.
            if (dataInputStream.readByte() == 1) {
                event = new TriggerEvent();
                event.readFrom(dataInputStream, scene);
            } else {
                event = new TextEvent();
                event.readFrom(dataInputStream, scene);
            }
            this.events[i] = event;
        }
    }
}
