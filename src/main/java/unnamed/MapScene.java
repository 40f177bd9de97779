package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Scene that plays a timed transition over a tile map, then hands control back to the scene that
 * was active when it was built, or to the title where the file says so.
 */
public final class MapScene implements GameScene
{
    public int mode;
    public GameCanvas2 game;
    public EventList eventList;
    public SpriteTrack[] backLayer, midLayer, frontLayer, objects;
    public Effect[] events;
    public Context context;
    public int elapsed, duration;
    public boolean transitioning, returnToTitle;
    private GameScene previousScene;

    public MapScene(GameCanvas2 game)
    {
        this.game = game;
        // Captured at construction, so the scene to return to is whichever was current before this
        // one was installed.
        this.previousScene = game.gameState;
    }

    public final void init() {}

    /**
     * Requires eventList to be non-null; context and events may be null and are skipped.
     */
    public final void release()
    {
        if (events != null)
        {
            for(int i = 0; i < events.length; i++)
        	{
        		events[i] = null;
        	}
            events = null;
        }
        for(int i = 0; i < eventList.events.length; i++)
        {
            eventList.events[i] = null;
        }
        eventList.events = null;
        eventList = null;
        if (context != null) context.release();
    }

    public final void update()
    {
        // Time only advances while transitioning and no script menu is open, so a menu freezes both
        // events and the elapsed counter.
        if (transitioning && !GameConfig.menuActive)
	    {
            if (events != null)
            {
                for(int i = 0; i < events.length; i++)
	        	{
	        		Effect pEvent = events[i];
                    // Each effect fires exactly once, on the tick whose elapsed value equals its
                    // start time; effects whose start lies past duration never fire.
                    if (pEvent.startTime == elapsed)
                    {
                        pEvent.update();
                    }
	        	}
            }
            // Runs for duration + 1 ticks: elapsed goes 0..duration, and the tick that finds
            // elapsed == duration ends the transition.
            if (elapsed < duration)
	        {
                ++elapsed;
            }
	        else
	        {
                transitioning = false;
                if (returnToTitle)
                {
                    // The context is dropped here and also in the mode 1 branch, so draw must not
                    // run after either branch, since it dereferences context.
                    context.release();
                    context = null;
                    System.gc();
                    game.setGameState(game.titleState, 0, true, true, true);
                }
	            else 
	            {
                    if (mode == 1)
	                {
	                    // Layers are added in back, middle, front order with depths 0, 1, 2 after
	                    // init, matching the order drawObjects paints them.
	                    context.init();
	                    context.addLayer(backLayer, 0);
	                    context.addLayer(midLayer, 1);
	                    context.addLayer(frontLayer, 2);
	                    context = null;
	                    System.gc();
	                }
                    game.setGameState(previousScene, -1, false, false, false);
                }
            }
        }
    }

    public final void draw(Graphics graphics)
    {
        graphics.setColor(0);
	    graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        context.paint(graphics, 0, 0, false);
        if (eventList != null)
        {
	        SceneEvent found = null;
	        // first frame whose time range contains the elapsed time
	        for (int i = 0; i < eventList.events.length; i++)
	        {
	            SceneEvent frame = eventList.events[i];
	            if (frame.startTime <= elapsed && frame.endTime >= elapsed)
	            {
	                found = frame;
	                break;
	            }
	        }
	        
            if (found != null)
            {
                // Frame size is a percentage of the screen, e.g. width 50 on a 240-wide screen
                // gives w = 120.
                int w = found.width * GameConfig.screenWidth / 100;
    	        int h = found.height * GameConfig.screenHeight / 100;
                Point point = found.getFrame(elapsed);
                if (point != null)
                {
                    // Half-size offsets are negated before shifting, so an odd size rounds away
                    // from zero, e.g. w = 121 gives -61.
                    int frameOffsetY = -h >> 1;
                    int frameOffsetX = -w >> 1;
                    point.x += frameOffsetX;
                    point.y += frameOffsetY;
                    // Shift binds looser than minus, so this is (screenWidth - w) / 2: the clip is
                    // the centred w by h box.
                    graphics.setClip(GameConfig.screenWidth - w >> 1, GameConfig.screenHeight - h >> 1, w, h);
                    if (eventList.scene.mode == 1)
                    {
                        eventList.context.init();
                        eventList.context.frozen = true;
                        eventList.context.active = true;
                        Context eventContext = eventList.context;
                        eventContext.setOffset(point.x, point.y);
                        eventContext.paint(graphics, 0, 0, false);
                    }
    		        else 
                    {
    			        eventList.scene.drawObjects(graphics, point.x, point.y);
    		        }
	            }
            }
        }
    }

    /**
     * Back, middle, then front, so later layers overdraw earlier ones.
     */
    private void drawObjects(Graphics graphics, int offsetX, int offsetY)
    {
        for(int i = 0; i < backLayer.length; i++)
    	{
            backLayer[i].paint(graphics, offsetX, offsetY);
    	}
        for(int i = 0; i < midLayer.length; i++)
    	{
            midLayer[i].paint(graphics, offsetX, offsetY);
        }
        for(int i = 0; i < frontLayer.length; i++)
    	{
            frontLayer[i].paint(graphics, offsetX, offsetY);
    	}
    }
}
