/*
 * Applies a name built by NameBuilder to field 33 of the detail panel when the builder was
 * accepted and gave a non-null result; otherwise nothing changes.
 */
package app.contact;

import model.NameBuilder;

class ValidationTask implements Runnable
{

    ValidationTask(ContactDetailPanel contactdetailpanel, NameBuilder nameBuilder)
    {
        owner = contactdetailpanel;
        item = nameBuilder;
    }

    public void run()
    {
        if(!item.isAccepted())
            return;
        String s = item.getResult();
        if(s != null)
            owner.applyFieldValue(33, s);
    }

    final ContactDetailPanel owner;
    final NameBuilder item;
}
