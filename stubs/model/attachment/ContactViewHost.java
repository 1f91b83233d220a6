/* Stand-in for the client's shared attachment part: the view that shows an attachment table and hears of its changes. */
package model.attachment;

import javax.swing.JComboBox;
import javax.swing.event.TableModelEvent;

public interface ContactViewHost {
    /** contactChanged: the table now lists another contact's attachments (rather than one being added or removed). */
    void onAttachmentsChanged(TableModelEvent event, boolean contactChanged);

    /** Selects the combo entry whose text is the given text (ignoring case), else the matching choice. */
    static void selectMatching(JComboBox combo, Object[] choices, String text) {
        String wanted = text.trim();
        for (int i = 0; i < combo.getItemCount(); i++) {
            Object item = combo.getItemAt(i);
            if (item != null && wanted.equalsIgnoreCase(item.toString().trim())) {
                combo.setSelectedIndex(i);
                return;
            }
        }
        for (int i = 0; choices != null && i < choices.length; i++) {
            if (choices[i] != null && wanted.equalsIgnoreCase(choices[i].toString().trim())) {
                combo.setSelectedItem(choices[i]);
                return;
            }
        }
    }
}
