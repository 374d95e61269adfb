/*
 * Pairs a result key with its count and gives it value equality, so two breakdowns with the same
 * key and count, nulls included, compare equal and hash alike.
 */
package se.bratato.api.models.response;

/**
 * How many results a search has of one kind (e.g. an ad type key).
 */
public class ItemKeyBreakdown {

    private String key;
    private Integer count;

    public String getKey() {
        return key;
    }

    public Integer getCount() {
        return count;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ItemKeyBreakdown)) return false;
        ItemKeyBreakdown that = (ItemKeyBreakdown) o;
        if (key != null ? !key.equals(that.key) : that.key != null) return false;
        return count != null ? count.equals(that.count) : that.count == null;
    }

    @Override
    public int hashCode() {
        // Combines the two field hashes as 31 times the key hash plus the count hash, a null field
        // adding 0; e.g. a null key with count 5 hashes to 5.
        return 31 * (key != null ? key.hashCode() : 0) + (count != null ? count.hashCode() : 0);
    }
}
