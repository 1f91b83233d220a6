package model;

import java.util.HashSet;
import java.util.Set;

/**
 * A contact's picture, kept as a BlobAttachments row: photoId is its Code, photoType its
 * ObjectType, imageData its ObjectData and photoFlags its BitFlags; contactId and userCode name
 * the contact it belongs to. state is 0 when loaded.
 */
public class ContactPhoto {
    public int photoId;
    public short photoType;
    public byte[] imageData;
    public short photoFlags;
    public int state;
    public int contactId;
    public int userCode;

    private final Set<String> dirtyFields = new HashSet<String>();

    /** Marks a column (e.g. "ObjectData") changed since the photo was loaded, or not. */
    public void setFieldDirty(String column, boolean dirty) {
        if (dirty)
            dirtyFields.add(column.toUpperCase());
        else
            dirtyFields.remove(column.toUpperCase());
    }
}
