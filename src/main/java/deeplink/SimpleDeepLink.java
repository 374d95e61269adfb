package deeplink;

/**
 * A link to a screen that needs nothing but its type.
 */
public class SimpleDeepLink implements DeepLink {

    private DeepLinkType type;

    public SimpleDeepLink(DeepLinkType type) {
        this.type = type;
    }

    @Override
    public DeepLinkType getType() {
        return type;
    }
}
