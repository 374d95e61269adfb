/*
 * A SimpleDeepLink fixed to MY_ADS that needs no constructor argument.
 */
package deeplink;

public class MyAdsDeepLink extends SimpleDeepLink {

    public MyAdsDeepLink() {
        super(DeepLinkType.MY_ADS);
    }
}
