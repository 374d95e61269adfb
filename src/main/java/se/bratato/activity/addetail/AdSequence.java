package se.bratato.activity.addetail;

import java.util.ArrayList;
import java.util.List;

import se.bratato.api.models.response.SimpleAd;

/**
 * The list of ads the detail screen can swipe through and the one shown. It travels as JSON in
 * the intent, so next and previous return moved copies instead of changing this one.
 */
public class AdSequence {

    private final List<SimpleAd> ads;
    private final int position;

    public AdSequence(List<SimpleAd> ads, int position) {
        this.ads = new ArrayList<>(ads);
        this.position = position;
    }

    public SimpleAd current() {
        return position >= 0 && position < ads.size() ? ads.get(position) : null;
    }

    public boolean hasNext() {
        return position + 1 < ads.size();
    }

    public boolean hasPrevious() {
        return position > 0;
    }

    public AdSequence next() {
        return new AdSequence(ads, position + 1);
    }

    public AdSequence previous() {
        return new AdSequence(ads, position - 1);
    }
}
