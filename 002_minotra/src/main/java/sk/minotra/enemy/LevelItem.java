package sk.minotra.enemy;

/**
 * An item of the shop. A star item's level is its count of stars; the level of a bonus item (8 to
 * 10) is its count of uses left.
 */
public final class LevelItem {
    public int id;
    public String name;
    public int price;
    public int level;
    /**
     * How often a star item was bought, its level, so 2 marks the third star, which is paid for.
     * Item 8's is 1 once continues were paid for; items 9 and 10, bought with coins only, keep 0.
     */
    public int type;

    public LevelItem(int id, String name, int price) {
        this.id = id;
        this.name = name;
        this.price = price;
    }
}
