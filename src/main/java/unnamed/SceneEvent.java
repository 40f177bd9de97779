package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Base of the cut-scene events read from a binary stream. Width and height default to 100 until
 * readFrom runs.
 */
public abstract class SceneEvent {
    public int width = 100;
    public int height = 100;
    public int offsetX, offsetY;
    /** Active tick range of an event (read by TriggerEvent). */
    public int startTime, endTime;
    private byte flagsA, flagsB;

    public abstract Point getFrame(int time);

    /**
     * Reads two flag bytes, then four big-endian signed shorts in the order x, y, width, height.
     * The scene parameter is not read.
     */
    public void readFrom(DataInputStream dataInputStream, MapScene scene) throws IOException {
        this.flagsA = dataInputStream.readByte();
        this.flagsB = dataInputStream.readByte();
        this.offsetX = dataInputStream.readShort();
        this.offsetY = dataInputStream.readShort();
        this.width = dataInputStream.readShort();
        this.height = dataInputStream.readShort();
    }
}
