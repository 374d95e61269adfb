/*
 * A DeepLink with no type: getType always returns null.
 */
package se.bratato.api.models.response;

import deeplink.DeepLinkType;

import deeplink.DeepLink;

public class DeepLinkVoid implements DeepLink {

    @Override
    public DeepLinkType getType() {
        return null;
    }
}
