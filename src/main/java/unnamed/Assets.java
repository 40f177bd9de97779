package unnamed;

/**
 * Unit prices of the six shop items of OptionScreen's shop tab, indexed like
 * GameConfig.itemCounts: 0-2 ammunition, 3-5 the potions that heal 20, 50 and 100 percent. The
 * real prices are not in the code; these placeholders follow the 500-gold half-health revive.
 */
public final class Assets {
    public static final class Price {
        public int cost;

        public Price(int cost) {
            this.cost = cost;
        }
    }

    public static Price[] prices = new Price[] { new Price(100), new Price(100), new Price(100),
            new Price(200), new Price(500), new Price(1000) };
}
