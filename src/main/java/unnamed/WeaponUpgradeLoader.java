/*
 * Reads four upgrade tables from the resources /WeaponUpgrade_0.bin to /WeaponUpgrade_3.bin into
 * upgradesLv0 to upgradesLv3, one CellPosition per upgrade holding its power and cost.
 */
package unnamed;

import java.io.DataInputStream;

public final class WeaponUpgradeLoader {
	
	private static int[] data;
	public static CellPosition[] upgradesLv0;
	public static CellPosition[] upgradesLv1;
	public static CellPosition[] upgradesLv2;
	public static CellPosition[] upgradesLv3;

	public WeaponUpgradeLoader() {}

	public static void load()
	{
		try
		{
			for(int i = 0; i < 4; i++)
			{
				String name = "/WeaponUpgrade_" + i + ".bin";
				DataInputStream stream = TextRenderer.openResource(name);
				// Each file starts with a byte count and that many bytes, kept in data, which the
				// next file then replaces.
				int len = stream.readInt();
				data = new int[len];
				for(int k = 0; k < data.length; k++)
				{
					data[k] = stream.readByte();
				}
				// Next comes the upgrade count, followed by that many records, each a short, an
				// int power and an int cost.
				int cnt = stream.readInt();
				switch(i) {
				default:
					break;
				case 0:
					upgradesLv0 = new CellPosition[cnt];
					break;
				case 1:
					upgradesLv1 = new CellPosition[cnt];
					break;
				case 2:
					upgradesLv2 = new CellPosition[cnt];
					break;
				case 3:
					upgradesLv3 = new CellPosition[cnt];
					break;
				}
				
				for(int k = 0; k < cnt; k++)
				{
					CellPosition o = new CellPosition();
					// skipped, not used
					stream.readShort();
					o.power = stream.readInt();
					o.cost = stream.readInt();
					switch(i) {
					default:
						break;
					case 0:
						upgradesLv0[k] = o;
						break;
					case 1:
						upgradesLv1[k] = o;
						break;
					case 2:
						upgradesLv2[k] = o;
						break;
					case 3:
						upgradesLv3[k] = o;
						break;
					}
				}
				stream.close();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return;
		}
        
	}
}
