/*
 * Holds static configuration defaults and replaces some of them from the resource /setting.ini.
 * loadSettings reads the whole file into memory, splits it on CRLF into lines and each line on
 * spaces, and picks the action from the first token. The second token becomes the new value.
 * Unknown keys on lines with exactly two tokens are kept in extraSettings.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public final class Settings {
	/**
	 * Turned on or off together with verboseLog by a debug line in setting.ini.
	 */
	public static boolean debugEnabled = false;
	public static boolean verboseLog = false;
	public static boolean usePng = true;
	public static boolean showFps = false;
	public static boolean invincible = false;
	public static boolean pauseOnStart = false;

    public static final String[] effectNames = {
            "Effects",
            "S_02",
            "Effects00"
        };
    /**
     * loadSettings overwrites this, the item, mission, npc and enemy names, initMap and initScript
     * when setting.ini has the matching key; nameFile, textFile and stageFile are never set there.
     */
    public static String teleportMap = "Teleport";
    public static String initScript = "init";
    public static String initMap = "map0_1";
    public static String itemFile = "Item";
    public static String missionFile = "Mission";
    public static String npcFile = "Npc";
    public static String enemyFile = "Enemy";
    /** Base names (without ".bin") of the name, text and stage tables GameConfig.init reads. */
    public static String nameFile = "Name";
    public static String textFile = "Text";
    public static String stageFile = "Stage";
    /** Set while the map screen offers the paid revive. */
    public static boolean reviving;
    /** Hero sprite-sheet names from the "hero" lines of setting.ini, in file order. */
    public static Vector vHero = new Vector();
    private static Hashtable extraSettings = new Hashtable();

	public Settings() {
	}

public static void loadSettings()
{ 
    try
    {
    DataInputStream fin = TextRenderer.openResource("/setting.ini");
    // Read to the end: available() need not give the whole length, nor one read fill a buffer.
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    for (int b = fin.read(); b != -1; b = fin.read()) out.write(b);
    fin.close();
    byte bytes[] = out.toByteArray();

    // Only CRLF separates lines, so a file with bare LF endings arrives as one line. The bytes are
    // decoded with the platform's default encoding.
    String lines[] = TextRenderer.split(new String(bytes), "\r\n");
    Vector vVoc = new Vector();
    Vector vVocValues = new Vector();
    // Reset on each load so a second call does not list the heroes twice; this runs after the file
    // is read, so a read failure keeps the previous list.
    vHero = new Vector();
    if (Settings.debugEnabled)
    {
        System.out.println(Settings.initMap);
    }
    for (int i = 0; i < lines.length; i++)
    {
        String tokens[] = TextRenderer.split(lines[i], " ");
        // Lines with fewer than two tokens, such as blank ones, are skipped, and so are magic
        // lines.
        if (tokens.length < 2 || tokens[0].equals("magic"))
	{
	    continue;
	}
        else if (tokens[0].equals("item"))
        {
            Settings.itemFile = tokens[1];
        }
	    else 
	    {
		if(tokens[0].equals("enemy"))
		{
		    Settings.enemyFile = tokens[1];
		}
		else
		{
		    if(tokens[0].equals("mission"))
		    {
			Settings.missionFile = tokens[1];
		    }
		    else
		    {
			if(tokens[0].equals("npc"))
			{
			    Settings.npcFile = tokens[1];
			}
			else
			if(tokens[0].equals("box"))
			    {
			}
			else
			{
			    if(tokens[0].equals("map"))
			    {
				Settings.initMap = tokens[1];
				if(Settings.debugEnabled)
				{
				    System.out.println("initMap = " + Settings.initMap);
				}
			    }
			    else
			    {
				if(tokens[0].equals("voc"))
				{
				    // A voc line needs a third token; with only two, tokens[2] throws
				    // ArrayIndexOutOfBoundsException, which the IOException handler does not
				    // catch.
				    vVoc.addElement(tokens[1]);
				    vVocValues.addElement(tokens[2]);
				}
				else
				{
				    if(tokens[0].equals("hero"))
				    {
					vHero.addElement(tokens[1]);
				    }
				    else
				    {
					if(tokens[0].equals("roleTask"))
					{
					}
					else
					{
					    if(tokens[0].equals("mapLink"))
					    {
						Settings.teleportMap = tokens[1];
					    }
					    else
					    {
						if(tokens[0].equals("roleEmo"))
						{
						}
						else
						{
						    if(tokens[0].equals("initScript"))
						    {
							Settings.initScript = tokens[1];
						    }
						    else
						    {
							if(tokens[0].equals("boxSpr"))
							{
							    
							}
							else
							{
							    if(tokens[0].equals("debug"))
							    {
							        // Any value other than exactly true turns both debug flags
							        // off.
							        if(tokens[1].equals("true"))
							        {
								        Settings.debugEnabled = true;
								        Settings.verboseLog = true;
							        }
							        else
							        {
								        Settings.debugEnabled = false;
								        Settings.verboseLog = false;
							        }
							    }
							    else
							    {
							        if(tokens[0].equals("usePng"))
							        {
								    if(tokens[1].equals("true"))
								    {
								        Settings.usePng = true;
								    }
								    else
								    {
								        Settings.usePng = false;
								    }
							        }
							        else
							        {
								    // Unknown keys are kept only when the line has exactly two
								    // tokens; longer lines are dropped.
								    if(tokens.length == 2)
								    {
								        extraSettings.put(tokens[0], tokens[1]);
								    }
							        }
							    }
							}
						    }
						}
					    }
					}
				    }
				}
			    }
			}
		    }
		}
	    }
    }
	
    }
    catch (IOException e)
    {
    }
}
	

}
