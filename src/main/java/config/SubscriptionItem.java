package config;

/**
 * A subscription of a vehicle: its category (the package name in upper case) and its status
 * ("manage_subscription_active" or "manage_subscription_inactive").
 */
public class SubscriptionItem {
    private final String category;
    private final String status;

    public SubscriptionItem(String category, String status) {
        this.category = category;
        this.status = status;
    }

    public String getCategory() {
        return category;
    }

    public String getStatus() {
        return status;
    }
}
