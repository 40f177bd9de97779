package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Cut-scene view event: after the base record it reads its active tick range (short startTime,
 * short endTime). Its frame is the view centre in map coordinates (offsetX, offsetY).
 */
public class TriggerEvent extends SceneEvent {

    public void readFrom(DataInputStream dataInputStream, MapScene scene) throws IOException {
        super.readFrom(dataInputStream, scene);
        this.startTime = dataInputStream.readShort();
        this.endTime = dataInputStream.readShort();
    }

    /** A fresh Point each call, because MapScene shifts it in place. */
    public Point getFrame(int time) {
        return new Point(this.offsetX, this.offsetY);
    }
}
