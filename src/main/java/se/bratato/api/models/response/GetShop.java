/*
 * Holds a shop response and answers membership questions without null checks by the caller: each
 * check reads false, and the since-value null, when the response carries no membership details.
 */
package se.bratato.api.models.response;

/**
 * Response of GET /shops/{id}: the shop and its owner's membership.
 */
public class GetShop {

    private Shop shop;
    private SimpleAd.MemberShipDetails membershipDetails;

    public Shop getShop() {
        return shop;
    }

    public boolean hasMembership() {
        return membershipDetails != null;
    }

    public boolean isPremiumMember() {
        // Only PREMIUM counts; any other level reads false.
        return membershipDetails != null && membershipDetails.getLevel() == SimpleAd.Level.PREMIUM;
    }

    public boolean hasMemberSince() {
        return membershipDetails != null && membershipDetails.hasMemberSince();
    }

    public String getPaidMemberSince() {
        return membershipDetails == null ? null : membershipDetails.getPaidMemberSince();
    }
}
