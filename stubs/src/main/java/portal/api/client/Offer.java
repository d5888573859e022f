package portal.api.client;

/**
 * Stand-in for the game portal's client, which cannot be had: a pack of coins for sale.
 */
public final class Offer {
    private final String id;
    private final String value;
    private final String price;
    private final String currency;

    Offer(String id, String value, String price, String currency) {
        this.id = id;
        this.value = value;
        this.price = price;
        this.currency = currency;
    }

    public String getId() {
        return id;
    }

    /** The coins of the pack, as a number in text. */
    public String getValue() {
        return value;
    }

    public String getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }
}
