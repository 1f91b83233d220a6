/* Stand-in for the client framework's shared folder data: the kinds of record a folder holds. */
package com.uvc.data;

public class GroupFolderData {
    public enum RecordType { CONTACT }
}
