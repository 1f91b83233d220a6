package app.contact;

/**
 * One contact that can be linked to the contact or group shown in a GroupLinkPanel: the link's
 * id (0 while none is stored), the linked contact's code and name, and the link type (0 = not
 * linked). Entries sort by name.
 */
class LinkEntry implements Comparable {
    int linkId;
    final int code;
    final String name;
    int linkType;

    LinkEntry(int linkId, int code, String name, int linkType) {
        this.linkId = linkId;
        this.code = code;
        this.name = name;
        this.linkType = linkType;
    }

    public int compareTo(Object o) {
        return String.CASE_INSENSITIVE_ORDER.compare(name, ((LinkEntry) o).name);
    }

    public String toString() {
        return name;
    }
}
