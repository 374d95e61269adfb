package se.bratato.api.models.response;

import se.bratato.deeplink.DeepLinkType;

import links.DeepLinkable;

/**
 * Always reports no type; callers of getType must accept null.
 */
public class DeepLinkVoid implements DeepLinkable {

    @Override
    public DeepLinkType getType() {
        return null;
    }
}
