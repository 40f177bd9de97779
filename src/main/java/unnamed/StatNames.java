package unnamed;

/**
 * names is shorter than codeNames, so indexes past 4 are only valid in codeNames.
 */
public interface StatNames {
    String[] names = new String[]{
        "当前地图编号",
        "金钱",
        "等级",
        "经验",
        "道具00"
    };


    public static final String[] codeNames = {
        "curMapNo", "money", "lv", "exp", "item00", 
        "item01", "item02", "item03", "item04", "item05", 
        "item06", "item07", "item08", "item09"
    };
}
