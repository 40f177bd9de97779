/*
 * Saves and restores game progress in record stores named GameConfig.savePrefix plus a number.
 * saveSlot and loadSlot handle one slot's state, while saveGlobals and loadGlobals handle the
 * shared strings and unlocked items under suffix 3. saveSlot writes GameConfig and hero fields in
 * a fixed order through RecordStoreWriter, and loadSlot reads them back in the same order straight
 * into GameConfig. A field added or moved on one side must therefore change on the other. loadSlot
 * also recomputes weapon power from WeaponUpgradeLoader's tables, so those tables must already be
 * loaded.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public final class SaveManager {
	
	private GameCanvas2 game;
	public Vector savedItems;

	public SaveManager(GameCanvas2 game)
	{
		savedItems = new Vector();
		this.game = game;
	}

	public void loadSlot(int slotIndex)
	{
		RecordStoreWriter writer = new RecordStoreWriter(GameConfig.savePrefix + slotIndex);
		// A null record, e.g. an empty slot, is read as an empty one: its first read ends the load.
		byte[] record = writer.readRecord();
		DataInputStream inputStream = new DataInputStream(new ByteArrayInputStream(record != null ? record : new byte[0]));
		try
		{
			// setMainHero runs before any read, so it takes effect even when the slot is empty.
			game.gameState.setMainHero();
			// The count and indices are taken from the save, so a saved index outside the tasks
			// array throws out of this method.
			int taskCount = inputStream.readInt();
			for (int i = 0; i < taskCount; i++)
			{
				int index = inputStream.readInt();
				// The saved task id is used as an array index, which assumes each task's id
				// equals its position in tasks.
				MenuOption task = GameConfig.tasks[index];
				task.flags = inputStream.readInt();
			}
			GameConfig.gold = inputStream.readInt();
			GameConfig.level = inputStream.readInt();
			GameConfig.exp = inputStream.readInt();
			GameConfig.currentHero.posX = inputStream.readInt();
			GameConfig.currentHero.posY = inputStream.readInt();
			// loadMap enters the saved map at the revive tile, so that tile is the saved position's.
			GameConfig.spawnX = GameConfig.currentHero.posX / Context.tileSize;
			GameConfig.spawnY = GameConfig.currentHero.posY / Context.tileSize;
			GameConfig.currentHero.health[0] = inputStream.readInt();
			GameConfig.currentHero.health[1] = inputStream.readInt();
			GameConfig.currentHero.charge[0] = inputStream.readInt();
			GameConfig.currentHero.power = inputStream.readInt();
			GameConfig.currentHero.armor = inputStream.readInt();
			GameConfig.mapId = inputStream.readInt();
			GameConfig.stamina = inputStream.readInt();
			GameConfig.strength = inputStream.readInt();
			GameConfig.agility = inputStream.readInt();
			GameConfig.shopUnlocked = inputStream.readBoolean();
			GameConfig.mapUnlocked = inputStream.readBoolean();
			GameConfig.skillUnlocked = inputStream.readBoolean();
			GameConfig.bossCleared = inputStream.readBoolean();
			GameConfig.gameCleared = inputStream.readBoolean();
			for (int i = 0; i < GameConfig.switches.length; i++)
			{
				GameConfig.switches[i] = inputStream.readInt();
			}
			GameConfig.counterA = inputStream.readInt();
			GameConfig.flagF = inputStream.readBoolean();
			GameConfig.flagG = inputStream.readBoolean();
			GameConfig.flagH = inputStream.readBoolean();
			GameConfig.flagI = inputStream.readBoolean();
			GameConfig.flagJ = inputStream.readBoolean();
			GameConfig.flagK = inputStream.readBoolean();
			GameConfig.flagL = inputStream.readBoolean();
			GameConfig.flagM = inputStream.readBoolean();
			GameConfig.flagN = inputStream.readBoolean();
			GameConfig.flagO = inputStream.readBoolean();
			GameConfig.flagP = inputStream.readBoolean();
			GameConfig.flagQ = inputStream.readBoolean();
			GameConfig.potionCount = inputStream.readInt();
			GameConfig.keyCount = inputStream.readInt();
			GameConfig.killTotal = inputStream.readInt();
			GameConfig.bossKills = inputStream.readInt();
			GameConfig.deathCount = inputStream.readInt();
			GameConfig.playFrames = inputStream.readInt();

            for (int i = 0; i < GameConfig.skillLevels.length; i++)
			{
				GameConfig.skillLevels[i] = inputStream.readInt();
				// The check runs on every pass, so once index 2 is read a saved 0 is lifted to 1
				// whenever unlockedItems[2] is set; for example, a saved 0 with the item unlocked
				// loads as 1. Because it reads skillLevels[2], the array needs at least three
				// elements.
				if (GameCanvas2.unlockedItems[2] && GameConfig.skillLevels[2] == 0)
				{
					GameConfig.skillLevels[2] = 1;
				}
			}
			for (int i = 0; i < GameConfig.weaponLevels.length; i++)
			{
				GameConfig.weaponLevels[i] = inputStream.readInt();
			}
			// Attack power follows the loaded levels, computed as a bought upgrade does (GameCanvas2
			// purchase 4): the level's upgrade bonus plus the weapon's base power.
			CellPosition[][] upgrades = {WeaponUpgradeLoader.upgradesLv0, WeaponUpgradeLoader.upgradesLv1,
					WeaponUpgradeLoader.upgradesLv2, WeaponUpgradeLoader.upgradesLv3};
			for (int i = 0; i < GameConfig.weaponLevels.length; i++)
			{
				// Levels are 1-based here, so level 3 reads upgrades[i][2]. A level of 0, or one
				// above the table length, throws ArrayIndexOutOfBoundsException, which the
				// IOException handler does not catch. upgradeBonus is left holding the last
				// weapon's bonus.
				GameConfig.currentHero.upgradeBonus = upgrades[i][GameConfig.weaponLevels[i] - 1].power;
				GameConfig.weaponPower[i] = GameConfig.currentHero.upgradeBonus + WeaponLoader.weapons[i].basePower;
			}
			for (int i = 0; i < GameConfig.itemCounts.length; i++)
			{
				GameConfig.itemCounts[i] = inputStream.readInt();
			}
			for (int i = 0; i < GameConfig.weaponOwned.length; i++)
			{
				GameConfig.weaponOwned[i] = inputStream.readInt();
			}
			for (int i = 0; i < GameConfig.taskStates.length; i++)
			{
				for (int k = 0; k < GameConfig.taskStates[i].length; k++)
				{
					// Only element [1] of each task entry is persisted.
					GameConfig.taskStates[i][k][1] = inputStream.readInt();
				}
			}
			GameConfig.weaponIndex = inputStream.readInt();
			// This second flags block is read by array position and overwrites the flags set from
			// the id pairs above; for a record written by saveSlot both hold the same values.
			for (int i = 0; i < GameConfig.tasks.length; i++)
			{
				MenuOption option = GameConfig.tasks[i];
				option.flags = inputStream.readInt();
			}
			GameConfig.pageIndex = inputStream.readInt();
			GameConfig.pageCount = inputStream.readInt();
			int variableCount = inputStream.readInt();
			// The map is emptied first, so after a complete load it holds only the saved
			// variables.
			GameConfig.variables.clear();
			for (int i = 0; i < variableCount; i++)
            {
				String name = inputStream.readUTF();
                int constVal = inputStream.readInt();
                // Each variable is rebuilt from its saved name and value.
                GameConfig.variables.put(name, new Variable(name, constVal));
            }
			inputStream.close();
			return;
		}
		catch (IOException e)
		{
			// A truncated record leaves every field read so far already overwritten, after setMainHero
			// has run.
			return;
		}
	}


    /**
     * saveStrings is written as a grid in which every row is taken to be as long as row 0,
     * followed by one boolean per unlocked item; loadGlobals reads the same shape.
     */
    public static void saveGlobals()
    {
        RecordStoreWriter recordStoreWriter = new RecordStoreWriter(
                GameConfig.savePrefix + 3);
        for (int i = 0; i < GameConfig.saveStrings.length; i++)
        {
            for (int k = 0; k < GameConfig.saveStrings[0].length; k++)
            {
                recordStoreWriter.writeUTF(GameConfig.saveStrings[i][k]);
            }
        }
        for (int i = 0; i < GameCanvas2.unlockedItems.length; i++)
        {
            recordStoreWriter.writeBoolean(GameCanvas2.unlockedItems[i]);
        }
        // recordLoaded[0] is set only when the record was written.
        if (recordStoreWriter.save())
            GameConfig.recordLoaded[0] = true;
    }

	public static void loadGlobals() {
		RecordStoreWriter recordStoreWriter = new RecordStoreWriter(GameConfig.savePrefix + 3);
		byte[] record = recordStoreWriter.readRecord();
		DataInputStream inputStream = new DataInputStream(new ByteArrayInputStream(record != null ? record : new byte[0]));
		for(int i = 0; i < GameConfig.saveStrings.length; i++)
		{
			for(int k = 0; k < GameConfig.saveStrings[0].length; k++)
			{
				// Each read has its own handler, so a short or missing record prints one error per
				// entry, leaves that entry's old value and lets the loop go on.
				try
				{
					GameConfig.saveStrings[i][k] = inputStream.readUTF();
				}
				catch (IOException e1)
				{
					System.out.println(e1);
					e1.printStackTrace();
				}
			}
		}
		
		// As above, an unlocked flag that cannot be read keeps its current value.
		for(int i = 0; i < GameCanvas2.unlockedItems.length; i++)
		{
			try
			{
				GameCanvas2.unlockedItems[i] = inputStream.readBoolean();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void saveSlot(int num)
	{
		RecordStoreWriter writer = new RecordStoreWriter(GameConfig.savePrefix + num);
		// Every task is written, so loadSlot reads the same count and looks up the tasks by id.
		writer.writeInt(GameConfig.tasks.length);

		for(int i = 0; i < GameConfig.tasks.length; i++)
		{
			MenuOption task = GameConfig.tasks[i];
			// Each task's id and flags are written as a pair here; the flags alone follow again
			// later in array order.
			writer.writeInt(task.id);
			writer.writeInt(task.flags);
		}

		writer.writeInt(GameConfig.gold);
		writer.writeInt(GameConfig.level);
		writer.writeInt(GameConfig.exp);
		writer.writeInt(GameConfig.currentHero.posX);
		writer.writeInt(GameConfig.currentHero.posY);
		// A hero with zero or negative health is saved with 1, and the live hero is set to 1 too;
		// for example, health -5 becomes 1 both in memory and in the record.
		if(GameConfig.currentHero.health[0] <= 0)	GameConfig.currentHero.health[0] = 1;
		writer.writeInt(GameConfig.currentHero.health[0]);
		writer.writeInt(GameConfig.currentHero.health[1]);
		writer.writeInt(GameConfig.currentHero.charge[0]);
		writer.writeInt(GameConfig.currentHero.power);
		writer.writeInt(GameConfig.currentHero.armor);
		writer.writeInt(GameConfig.mapId);
		writer.writeInt(GameConfig.stamina);
		writer.writeInt(GameConfig.strength);
		writer.writeInt(GameConfig.agility);
		writer.writeBoolean(GameConfig.shopUnlocked);
		writer.writeBoolean(GameConfig.mapUnlocked);
		writer.writeBoolean(GameConfig.skillUnlocked);
		writer.writeBoolean(GameConfig.bossCleared);
		writer.writeBoolean(GameConfig.gameCleared);
		for(int i = 0; i < GameConfig.switches.length; i++)
		{
			writer.writeInt(GameConfig.switches[i]);
		}
		writer.writeInt(GameConfig.counterA);
		writer.writeBoolean(GameConfig.flagF);
		writer.writeBoolean(GameConfig.flagG);
		writer.writeBoolean(GameConfig.flagH);
		writer.writeBoolean(GameConfig.flagI);
		writer.writeBoolean(GameConfig.flagJ);
		writer.writeBoolean(GameConfig.flagK);
		writer.writeBoolean(GameConfig.flagL);
		writer.writeBoolean(GameConfig.flagM);
		writer.writeBoolean(GameConfig.flagN);
		writer.writeBoolean(GameConfig.flagO);
		writer.writeBoolean(GameConfig.flagP);
		writer.writeBoolean(GameConfig.flagQ);
		writer.writeInt(GameConfig.potionCount);
		writer.writeInt(GameConfig.keyCount);
		writer.writeInt(GameConfig.killTotal);
		writer.writeInt(GameConfig.bossKills);
		writer.writeInt(GameConfig.deathCount);
		writer.writeInt(GameConfig.playFrames);
		if(Settings.debugEnabled)	System.out.println("put money" + GameConfig.gold);

		for(int i = 0; i < GameConfig.skillLevels.length; i++)			writer.writeInt(GameConfig.skillLevels[i]);
		for(int i = 0; i < GameConfig.weaponLevels.length; i++)			writer.writeInt(GameConfig.weaponLevels[i]);
		for(int i = 0; i < GameConfig.itemCounts.length; i++)				writer.writeInt(GameConfig.itemCounts[i]);
		for(int i = 0; i < GameConfig.weaponOwned.length; i++)		 		writer.writeInt(GameConfig.weaponOwned[i]);
		for(int i = 0; i < GameConfig.taskStates.length; i++)
			for(int k = 0; k < GameConfig.taskStates[i].length; k++)	writer.writeInt(GameConfig.taskStates[i][k][1]);
		writer.writeInt(GameConfig.weaponIndex);
		for(int i = 0; i < GameConfig.tasks.length; i++)
		{
			MenuOption option = GameConfig.tasks[i];
			writer.writeInt(option.flags);
		}

		writer.writeInt(GameConfig.pageIndex);
		writer.writeInt(GameConfig.pageCount);
		
		// The count goes first so loadSlot knows how many name and value pairs follow; the pairs
		// are written in the map's enumeration order.
		int cc = GameConfig.variables.size();
		if(Settings.debugEnabled)	System.out.println("saved const = " + cc);
		writer.writeInt(cc);
		Enumeration enu = GameConfig.variables.elements();
		while(enu.hasMoreElements())
		{
			Variable val = (Variable) enu.nextElement();
			writer.writeUTF(val.name);
			// The value stored here is what loadSlot passes back as the Variable constructor's
			// second argument.
			writer.writeInt(val.getValue());
		}

		// Marks the slot saved only when save wrote the record.
		if(writer.save())	GameConfig.slotUsed[num] = true;
	}
}
