/* Stand-in for the client's shared group-sharing preference page: the users a group of the user's contacts is shared with. */
package groups;

import com.uvc.core.AbstractApplication;
import com.uvc.core.RefreshScreenInterface;
import com.uvc.data.GroupFolderData;
import com.uvc.module.AbstractPreferencePanel;

import java.awt.BorderLayout;
import java.util.ArrayList;

import sharing.SharingDialogPanel;

public class GroupSharingPanel extends AbstractPreferencePanel {
    private final int groupCode;
    private final AbstractApplication application;
    private final RefreshScreenInterface refreshScreen;
    private SharingDialogPanel sharingPanel;

    /** groupCode 0: all of the user's groups. */
    public GroupSharingPanel(int groupCode, AbstractApplication application, RefreshScreenInterface refreshScreen) {
        this.groupCode = groupCode;
        this.application = application;
        this.refreshScreen = refreshScreen;
    }

    protected void initializeComponents() {
        setLayout(new BorderLayout());
        sharingPanel = new SharingDialogPanel("GroupSharing", parentDialog, application.getGlobalPool().getUserIDCode(),
                GroupFolderData.RecordType.CONTACT, application);
        sharingPanel.load(groupCode, true, new ArrayList(), new ArrayList(), true);
        sharingPanel.setEditable(true);
        add(sharingPanel, BorderLayout.CENTER);
        if (parentDialog != null) {
            applyComponentOrientation(parentDialog.getComponentOrientation());
        }
        validate();
    }

    public boolean doOk(boolean flag) {
        if (bInitialized && sharingPanel != null) {
            saveWaitObj = sharingPanel.save(refreshScreen);
        }
        return true;
    }

    public String getTitle() {
        return "Group Sharing";
    }
}
