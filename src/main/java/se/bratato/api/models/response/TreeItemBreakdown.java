/*
 * A value object pairing a tree id with a result count. Two instances are equal when both fields
 * match, with null equal only to null. hashCode mixes the same two fields, so it stays consistent
 * with equals.
 */
package se.bratato.api.models.response;

/**
 * How many results a search has in one category or location (by tree id).
 */
public class TreeItemBreakdown {

    private Integer id;
    private Integer count;

    public Integer getId() {
        return id;
    }

    public Integer getCount() {
        return count;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TreeItemBreakdown)) return false;
        TreeItemBreakdown that = (TreeItemBreakdown) o;
        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        return count != null ? count.equals(that.count) : that.count == null;
    }

    @Override
    public int hashCode() {
        // Computes 31 times the id hash plus the count hash, with a null field counting as 0; for
        // example, id 5 and count 2 give 157.
        return 31 * (id != null ? id.hashCode() : 0) + (count != null ? count.hashCode() : 0);
    }
}
