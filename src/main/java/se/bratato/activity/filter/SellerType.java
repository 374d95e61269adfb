package se.bratato.activity.filter;

import com.drarato.R;

/**
 * Whose ads the search shows. The filter screen lists them in this order and selects by ordinal.
 */
enum SellerType {
    ALL(R.string.seller_type_all),
    MEMBER(R.string.seller_type_member),
    NON_MEMBER(R.string.seller_type_non_member),
    AUTHORIZED_DEALER(R.string.seller_type_authorized_dealer);

    private final int labelResourceId;

    SellerType(int labelResourceId) {
        this.labelResourceId = labelResourceId;
    }

    int getLabelResourceId() {
        return labelResourceId;
    }
}
