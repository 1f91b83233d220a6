/*
 * Stand-in for the client's shared sharing editor: the users a folder is shared with. The list is
 * kept in the user's preferences (the remote store), as user codes under
 * "<scope>.<record type>.<folder>.<group>".
 */
package sharing;

import com.uvc.WaitSignal;
import com.uvc.core.AbstractApplication;
import com.uvc.core.RefreshScreenInterface;
import com.uvc.data.GroupFolderData;
import com.uvc.data.UserInfoData;
import com.uvc.services.MessengerModuleInterface.UserInfoType;
import com.uvc.services.UserPreferenceDataInterface.StoreType;
import com.uvc.utils.PreferenceProperties;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class SharingDialogPanel extends JPanel {
    private final String scope;
    private final int folderId;
    private final GroupFolderData.RecordType recordType;
    private final AbstractApplication application;
    private final DefaultListModel<UserInfoData> shared = new DefaultListModel<UserInfoData>();
    private final JList<UserInfoData> sharedList = new JList<UserInfoData>(shared);
    private final JComboBox<UserInfoData> userCombo = new JComboBox<UserInfoData>();
    private final JButton addButton = new JButton("Add");
    private final JButton removeButton = new JButton("Remove");
    private int groupCode;

    public SharingDialogPanel(Window owner, int folderId, GroupFolderData.RecordType recordType, AbstractApplication application) {
        this("Sharing", owner, folderId, recordType, application);
    }

    /** scope: the name the list is kept under, so that two editors of one folder keep two lists. */
    public SharingDialogPanel(String scope, Window owner, int folderId, GroupFolderData.RecordType recordType,
                              AbstractApplication application) {
        super(new BorderLayout(5, 5));
        this.scope = scope;
        this.folderId = folderId;
        this.recordType = recordType;
        this.application = application;
        setBorder(BorderFactory.createTitledBorder("Shared with"));
        add(new JScrollPane(sharedList), BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEADING));
        buttons.add(userCombo);
        buttons.add(addButton);
        buttons.add(removeButton);
        add(buttons, BorderLayout.SOUTH);
        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                UserInfoData user = (UserInfoData) userCombo.getSelectedItem();
                if (user != null && !shared.contains(user)) {
                    shared.addElement(user);
                }
            }
        });
        removeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                for (UserInfoData user : sharedList.getSelectedValuesList()) {
                    shared.removeElement(user);
                }
            }
        });
        setEditable(false);
    }

    /**
     * Shows the users the folder (or one group of it, groupCode != 0) is shared with: the saved
     * ones when readSaved is set, then the given users. With listOthers, the other users the host
     * knows are offered for adding. Groups of users are not shared in this stand-in.
     */
    public void load(int groupCode, boolean readSaved, ArrayList users, ArrayList groups, boolean listOthers) {
        this.groupCode = groupCode;
        shared.clear();
        if (readSaved) {
            String saved = store().getString(null, key(), "");
            for (String code : saved.split(",")) {
                if (code.trim().length() > 0) {
                    UserInfoData user = application.getMessengerModule().getUserInfoDataFromCode(
                            Integer.parseInt(code.trim()), UserInfoType.UVCLIST);
                    if (user != null) {
                        shared.addElement(user);
                    }
                }
            }
        }
        for (Object user : users) {
            if (user instanceof UserInfoData && !shared.contains(user)) {
                shared.addElement((UserInfoData) user);
            }
        }
        userCombo.removeAllItems();
        if (listOthers) {
            int self = application.getGlobalPool().getUserIDCode();
            for (UserInfoData user : application.getMessengerModule().getUserInfoData(UserInfoType.UVCLIST)) {
                if (user.getUserCode() != self) {
                    userCombo.addItem(user);
                }
            }
        }
    }

    public void setEditable(boolean editable) {
        userCombo.setEnabled(editable);
        addButton.setEnabled(editable);
        removeButton.setEnabled(editable);
    }

    /** Keeps the list, has the screen refreshed, and answers a signal that is already set (the save is done). */
    public Object save(RefreshScreenInterface refreshScreen) {
        List<String> codes = new ArrayList<String>();
        for (int i = 0; i < shared.size(); i++) {
            codes.add(Integer.toString(shared.get(i).getUserCode()));
        }
        store().setString(null, key(), String.join(",", codes));
        if (refreshScreen != null) {
            refreshScreen.refreshScreen(RefreshScreenInterface.RefreshType.NORMAL, null);
        }
        WaitSignal done = new WaitSignal();
        done.done();
        return done;
    }

    private PreferenceProperties store() {
        return application.getUserPreferenceData().getUserProperties(StoreType.REMOTESTORE);
    }

    private String key() {
        return scope + '.' + recordType + '.' + folderId + '.' + groupCode;
    }
}
