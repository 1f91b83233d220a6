/*
 * Opens a dialog with a map of one address from the preview panel, titled with that address.
 */
package app.contact;

import com.uvc.ui.DialogUtils;
import com.uvc.ui.ThemeUtils;
import com.uvc.gui.dialog.DialogButtons;
import com.uvc.gui.dialog.PanelDialog;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.StringUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ShowOnMapAction implements ActionListener
{

    ShowOnMapAction(ContactPreviewPanel owner, Address entry)
    {
        this.owner = owner;
        this.entry = entry;
    }

    public void actionPerformed(ActionEvent actionevent)
    {
        MapPanel mappanel = new MapPanel(owner.application, entry.street, entry.city, entry.getCountry());
        // Line breaks in the address become spaces so the title stays on one line.
        PanelDialog dialog = new PanelDialog(DialogUtils.getFrameForComponent(owner), false, mappanel, LocaleUtils.getString("Resources/Contact/LocaleInfo", "Show_on_Map") + ": " + StringUtils.replace(entry.toString(), "\n", " "), null, DialogButtons.CLOSE);
        ThemeUtils.applyTheme(dialog, true, true);
        dialog.setResizable(false);
        dialog.setVisible(true);
    }

    final ContactPreviewPanel owner;
    final Address entry;
}
