/*
 * Plays a MIDI resource from the jar. create prefixes "/" to the name and takes its loop count
 * from the static looping flag, while the public constructor also appends ".mid" and takes an
 * explicit loop count. Both realize and prefetch the player. If creation fails, player stays null
 * and start, stop and close do nothing.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * MIDI 音频播放器，封装 J2ME Manager/Player，支持播放和停止控制以及循环设置。
 */
public final class MidiPlayer
{
    /** JavaME 媒体播放器实例。 */
    private Player player;
    /** 是否启用循环播放。 */
    private static boolean looping = false;

    /**
     * The flag is read only when create builds a player, so it affects later players and not
     * existing ones.
     */
    public static void enableLooping(boolean flag)
    {
        looping = true;
    }

    /** 创建 MIDI 播放器。内部调用 Manager.createPlayer(InputStream, "audio/midi")。 */
    private MidiPlayer(String resourceName)
    {
        // A null name leaves player null.
        if(resourceName == null)
            return;
        resourceName = new StringBuffer().append("/").append(resourceName).toString();
        InputStream midiStream = getClass().getResourceAsStream(resourceName);
        try
        {
            // A missing resource gives a null stream, and createPlayer rejects it. The exception
            // is caught and player stays null.
            player = Manager.createPlayer(midiStream, "audio/midi");
            player.realize();
            player.prefetch();
            if(looping)
                player.setLoopCount(-1);
            else
                player.setLoopCount(1);
        }
        catch(Exception e)
        {
            // If realize or prefetch fails, player is non-null but not PREFETCHED, so start does
            // nothing.
            return;
        }
    }

    public static MidiPlayer create(String resourceName)
    {
        return new MidiPlayer(resourceName);
    }

    public MidiPlayer(String resourceName, int loopCount)
    {
        resourceName = new StringBuffer().append("/").append(resourceName).append(".mid").toString();
        InputStream midiStream = getClass().getResourceAsStream(resourceName);
        try
        {
            player = Manager.createPlayer(midiStream, "audio/midi");
            player.realize();
            player.prefetch();
            // MMAPI rejects 0 here. That exception is caught after prefetch, leaving the default
            // single play.
            player.setLoopCount(loopCount);
        }
        catch(Exception e)
        {
            return;
        }
    }

    public final void stop()
    {
        // Stopping is only tried while playing.
        if(player != null && player.getState() == Player.STARTED)
            try
            {
                player.stop();
                return;
            }
            catch(MediaException e)
            {
                return;
            }
    }

    /**
     * stop returns an MMAPI player to PREFETCHED, so start can resume a stopped track.
     */
    public final void start()
    {
        // PREFETCHED is the state both constructors leave it in.
        if(player != null && player.getState() == Player.PREFETCHED)
            try
            {
                player.start();
                return;
            }
            catch(MediaException e)
            {
                return;
            }
    }

    /**
     * After close, player is null, so a closed player cannot be restarted. A new instance is
     * needed.
     */
    public final void close()
    {
        if(player == null)
        {
            return;
        } else
        {
            player.close();
            player = null;
            return;
        }
    }
}
