/* Stand-in for the client framework's item handler: a module that opens or deletes its items for the host. */
package com.uvc.module;

import com.uvc.data.ContactInfoNodeData;
import com.uvc.data.ModuleItemData;

public interface ModuleItemInterface {
    /** Answers true when this handler opened the item; whenDone may be null. */
    boolean openItem(ModuleItemData item, Runnable whenDone);

    boolean deleteItems(ModuleItemData[] items, Runnable whenDone);

    /** One detail entry of a contact (given as a ContactInfoData), or null. */
    ContactInfoNodeData getContactInfoNode(Object contact, ContactInfoNodeData.ContactInfoNodeType type);
}
