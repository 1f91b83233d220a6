/*
 * Extends the contact journal panel with a send-email button placed before the inherited toolbar
 * items. After data loads, it tells the detail panel whether a pending appointment exists. The
 * button's SendEmailAction command goes to the detail panel.
 */
package app.contact;

import com.uvc.core.AbstractApplication;
import com.uvc.gui.ActionFactory;
import com.uvc.gui.ToolBarButton;

import java.awt.Frame;

import javax.swing.JToolBar;

public class EmailToolBar extends ContactJournalPanel
{

    public EmailToolBar(Frame frame, ContactDetailPanel detailPanel, int contactId, int userId, String name, String surname, String code, String description, 
            AbstractApplication application)
    {
        super(application);
        setContactData(contactId, userId, name, surname, code, description);
        owner = detailPanel;
    }

    @Override
    protected void addToolBarItems(JToolBar jtoolbar)
    {
        ToolBarButton button = new ToolBarButton();
        button.setAction(ActionFactory.createAction("Resources/Contact/LocaleInfo", "Send_E-mail", "Send_E-mail...", "SendEmailAction", owner, true, false, false));
        button.setIconName("Messenger/New");
        jtoolbar.add(button);
        super.addToolBarItems(jtoolbar);
    }

    @Override
    protected void onDataLoaded()
    {
        // Only when bit 0x10 of activeIndex is set: with no pending appointment the date field
        // gets true and null, otherwise false and the appointment's start date.
        if(owner != null && (activeIndex & 0x10) > 0)
        {
            JournalActivity journalactivity = activityModel.findPendingAppointment();
            if(journalactivity == null)
                owner.setDateField(true, null);
            else
                owner.setDateField(false, journalactivity.startDate);
        }
    }

    private ContactDetailPanel owner;
}
