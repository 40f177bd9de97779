/*
 * Plays one animated sprite along a timed path in a MapScene. readData loads keyframes (position,
 * animation index, time) and a sheet path. paint and intersects use the owner's elapsed time: the
 * position comes from linear interpolation between keyframes, the animation from the latest
 * keyframe, and the frame from the time since that animation's run of keyframes began.
 * interpolatePosition also stores the result in posX and posY. readData must run before paint or
 * intersects, and after releaseResources, reloadResources must rebuild the sheet before either is
 * used again.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class SpriteTrack extends SceneObject {
    private Placement[] keyframes; // [物理文件]
     public int     kind;              // [物理文件]
    private String resourcePath;      // [物理文件]     
    private int    rangeStart;        // [物理文件]          
    private int    rangeEnd;          // [物理文件]
    private SpriteSheet  sheet;           // [运行时]
    private MapScene  owner;                 // [运行时]
/** 动画精灵轨道 */
    
    public SpriteTrack(int kind, MapScene owner) {
 
        // The kind argument is not stored; the kind field is set by readData.
        this.owner = owner;
    }

    /**
     * 绘制精灵动画帧 
     */
    public final void paint(Graphics g, int mapX, int mapY) {
        // Drawn only while rangeStart <= elapsed < rangeEnd; keyframe times are not checked here.
        if (owner.elapsed >= rangeStart && owner.elapsed < rangeEnd) {
            Point pos = interpolatePosition(owner.elapsed);
            int frameIdx = findAnimIndex(owner.elapsed);
            int offset = frameOffset(owner.elapsed);
            Frame frame = sheet.getAnimation(frameIdx).getFrame(offset);
            frame.draw(g, 
                       pos.x - mapX, 
                       pos.y - mapY);
        }
    }

    /** 查找对应当前时间的动画索引 */
    private int findAnimIndex(int elapsed) {
        // Takes the animIndex of the last keyframe whose time is at or before elapsed. Before the
        // second keyframe it is the first key's, and from the last key's time on the last key's.
        for (int i = 1; i < keyframes.length; i++) {
            if (keyframes[i].time > elapsed) 
                return keyframes[i-1].animIndex;
        }
        return keyframes[keyframes.length - 1].animIndex;
    }

    /** 计算在精灵动画中的帧偏移 */
    private int frameOffset(int elapsed) {
        Placement target = null;
        Placement prev = null;
        int targetIdx = -1;
        int frameOffset = 0;
        for (int i = 0; i < keyframes.length; i++) {
            Placement kf=keyframes[i];
            if ( kf.time> elapsed) {
                // Reached only when i > 0, so keyframes[0].time must not exceed any elapsed value
                // passed in, or this reads index -1.
                target = keyframes[i - 1];
                targetIdx = i - 1;
                frameOffset = elapsed - target.time;
                break;
            }
            else if (kf.time == elapsed) {
                target = kf;
                targetIdx = i;
                break;
            }
        }

        // -1 results when elapsed is past the last keyframe's time.
        if (target == null) return -1;

        // 在目标关键帧之前查找不同animIndex的帧 
        for (int i =targetIdx - 1; i >-1; i--) {
             Placement kf=keyframes[i];
            if (kf.animIndex != target.animIndex) {
                prev = keyframes[i + 1];
                break;
            }
        }
        if (prev == null) prev = keyframes[0]; // 第一个关键帧  

        // Example: keys at times 0, 10, 20 and 30 with animIndex 1, 2, 2 and 3, and elapsed 25.
        // The target is the key at 20 with offset 5, and the walk back stops at the key at time 0.
        // So prev is the key at 10, and the result is 5 + 10 = 15, the time since animIndex 2
        // began.
        return frameOffset + (target.time - prev.time); // 返回帧偏移
    }
    
	public final Point interpolatePosition(int elapsed) {
		Point localPoint = null;
		int dx = 0;
		int dy = 0;
		int deltaTime = 0;
		int offsetTime = 0;

		
		for (int i = 1; i < keyframes.length; ++i) {
	
			Placement current= keyframes[ i];
			Placement currentLast= keyframes[i - 1];
			
			
			// Finds the first segment whose end time is at or after elapsed, so an elapsed equal
			// to a key's time uses the segment ending there.
			if(current.time<elapsed)
				continue;
			
			
			
			dx = current.position.x - currentLast.position.x;
			dy = current.position.y - currentLast.position.y;
			deltaTime = current.time - currentLast.time;
			offsetTime = elapsed - currentLast.time;
			// Integer division truncates: from (0, 0) at time 0 to (100, 50) at time 20, elapsed 5
			// gives (25, 12).
			localPoint = new Point(currentLast.position.x + dx * offsetTime / deltaTime,currentLast.position.y + dy * offsetTime / deltaTime);

		
			break;
			
			
		}
		// With no such segment, as past the last keyframe or with fewer than two keys, the point
		// is (-10000, -10000).
		if (localPoint == null)
			localPoint = new Point(-10000, -10000);
		// Writes the inherited position as a side effect, so paint and intersects also move the
		// object.
		posX = localPoint.x;
		posY = localPoint.y;

		return localPoint;
	}


    
    /**
     * Record order: kind, start, end, count, then count × (x, y, animIndex, time) as shorts, then
     * the UTF path. The reads must stay in this order.
     */
    public final void readData(DataInputStream dis) throws IOException {
		kind = dis.readByte();
		rangeStart = dis.readShort();
		rangeEnd = dis.readShort();
		short len = dis.readShort();
		keyframes = new Placement[len];
		for (int i = 0; i < len; i++) {
			Placement keyFrame = new Placement();
			keyFrame.position.x = dis.readShort();
			keyFrame.position.y = dis.readShort();
			keyFrame.animIndex = dis.readShort();
			keyFrame.time = dis.readShort();
			keyframes[i] = keyFrame;
		}
		resourcePath = dis.readUTF();
		// The sheet is loaded at once, from the path with a leading slash.
		sheet = new SpriteSheet("/" + resourcePath);
	}

    public final void reloadResources() {
        sheet = new SpriteSheet("/" + resourcePath);
    }
    
    public final void releaseResources() {
        if(sheet != null) 
            sheet.release();
        sheet = null;
    }
    
    public final boolean intersects(int x, int y, int w, int h) {
        // Uses the keyframe time span, inclusive at both ends, rather than rangeStart and
        // rangeEnd.
        if(owner.elapsed < keyframes[0].time || 
           owner.elapsed > keyframes[keyframes.length-1].time) 
           {
            return false;
           }
        Point pos = interpolatePosition(owner.elapsed);
        int fid = findAnimIndex(owner.elapsed);
        Frame frame = sheet.getAnimation(fid).getFrame(frameOffset(owner.elapsed));
        CursorFrame hb = frame.getBounds();
        
        // Edges are inclusive, so boxes that only touch count as intersecting: a box spanning x 10
        // to 15 meets a query starting at x 15.
        return (pos.x + hb.offsetX + hb.width >= x &&
                pos.x + hb.offsetX <= x + w &&
                pos.y + hb.offsetY + hb.height >= y &&
                pos.y + hb.offsetY <= y + h);
    }
    
}
