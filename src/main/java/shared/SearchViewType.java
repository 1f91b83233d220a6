package shared;

/**
 * The kind of item a saved search view applies to. The address book only has contact views.
 */
public enum SearchViewType {
    CONTACT
}
