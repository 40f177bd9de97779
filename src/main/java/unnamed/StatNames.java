package unnamed;

/**
 * names is shorter than names2, so indexes past 4 are only valid in names2.
 */
public interface StatNames {
    String[] names = new String[]{
        "当前地图编号",
        "金钱",
        "等级",
        "经验",
        "道具00"
    };


    public static final String[] names2 = {
        "curMapNo", "money", "lv", "exp", "item00", 
        "item01", "item02", "item03", "item04", "item05", 
        "item06", "item07", "item08", "item09"
    };
}
