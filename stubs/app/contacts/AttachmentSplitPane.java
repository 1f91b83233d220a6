/* Stand-in for the client's shared editor-and-attachments pane: the editor above the attachment table, the divider kept in the preferences. */
package app.contacts;

import com.uvc.utils.PreferenceProperties;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.JSplitPane;

import model.attachment.AttachmentTable;

public class AttachmentSplitPane extends JPanel {
    private PreferenceProperties properties;
    private String key;
    private JSplitPane splitPane;

    public AttachmentSplitPane() {
        super(new BorderLayout());
    }

    /** Shows the editor alone when attachments is null; otherwise the editor above the attachments, the divider where it was saved under key. */
    public void install(PreferenceProperties properties, String key, Component editor, AttachmentTable attachments) {
        this.properties = properties;
        this.key = key;
        removeAll();
        if (attachments == null) {
            splitPane = null;
            add(editor, BorderLayout.CENTER);
        } else {
            splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, editor, attachments);
            splitPane.setResizeWeight(0.75);
            int location = properties.getInt(null, key, -1);
            if (location >= 0) {
                splitPane.setDividerLocation(location);
            }
            add(splitPane, BorderLayout.CENTER);
        }
        revalidate();
        repaint();
    }

    public void saveDividerLocation() {
        if (splitPane != null) {
            properties.setInt(null, key, splitPane.getDividerLocation());
        }
    }
}
