package adapters;

/**
 * What started a load of a paged list: the first page of a new list, a pull-to-refresh, or the
 * next page at the end of the list.
 */
public enum LoadType {
    NEW, REFRESH, PAGE
}
