package events;

/**
 * What a shop tab asks the shop screen to do, sent inside an Event: buy productId, show the
 * rewarded ad, claim the gift, or refresh the reward status.
 */
public class ShopCommand {
    public static final int BUY = 1;
    public static final int WATCH_AD = 2;
    public static final int CLAIM_GIFT = 3;
    public static final int REFRESH = 4;

    public final int action;
    public final String productId;

    public ShopCommand(int action, String productId) {
        this.action = action;
        this.productId = productId;
    }
}
