/*
 * Stand-in for the client's shared sharing editor: the users a folder is shared with. The list is
 * kept in the user's preferences (the remote store), as user codes under
 * "<scope>.<record type>.<folder>.<group>"; the list of an address book (scope "Sharing") is kept
 * by the server instead, as the permission rows of the users who may read and change the book.
 */
package sharing;

import com.uvc.WaitSignal;
import com.uvc.core.AbstractApplication;
import com.uvc.core.RefreshScreenInterface;
import com.uvc.data.GroupFolderData;
import com.uvc.data.UserInfoData;
import com.uvc.database.LocalDatabaseManager;
import com.uvc.services.MessengerModuleInterface.UserInfoType;
import com.uvc.services.UserPreferenceDataInterface.StoreType;
import com.uvc.utils.PreferenceProperties;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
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
            String saved = sharesBook() ? String.join(",", permissions()) : store().getString(null, key(), "");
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
        if (sharesBook()) {
            savePermissions(codes);
        } else {
            store().setString(null, key(), String.join(",", codes));
        }
        if (refreshScreen != null) {
            refreshScreen.refreshScreen(RefreshScreenInterface.RefreshType.NORMAL, null);
        }
        WaitSignal done = new WaitSignal();
        done.done();
        return done;
    }

    private boolean sharesBook() {
        return "Sharing".equals(scope);
    }

    /** The codes of the users the server lets read the book (folderId is its owner). */
    private List<String> permissions() {
        LocalDatabaseManager db = application.getGlobalPool().getLocalDatabaseManager();
        Connection con = db.getPooledConnection(this, "SharingDialogPanel.load");
        List<String> codes = new ArrayList<String>();
        try {
            PreparedStatement ps = con.prepareStatement("SELECT UserCode FROM User_ChatContactPermissions"
                    + " WHERE ContactUserCode = ? AND UserCode <> ContactUserCode ORDER BY UserCode");
            ps.setInt(1, folderId);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                codes.add(Integer.toString(rs.getInt(1)));
            }
            ps.close();
        } catch (SQLException e) {
            System.err.println("SharingDialogPanel.load: " + e);
        } finally {
            db.releaseConnection(con, false);
        }
        return codes;
    }

    /** The server's part of the save: a row (read and write, 2) for each user added, none for a user taken off. */
    private void savePermissions(List<String> codes) {
        List<String> had = permissions();
        LocalDatabaseManager db = application.getGlobalPool().getLocalDatabaseManager();
        Connection con = db.getPooledConnection(this, "SharingDialogPanel.save");
        boolean saved = false;
        try {
            PreparedStatement delete = con.prepareStatement("DELETE FROM User_ChatContactPermissions"
                    + " WHERE UserCode = ? AND ContactUserCode = ?");
            PreparedStatement insert = con.prepareStatement("INSERT INTO User_ChatContactPermissions"
                    + " (UserCode, ContactUserCode, ContactABModuleAccess) VALUES (?, ?, 2)");
            for (String code : had) {
                if (!codes.contains(code)) {
                    delete.setInt(1, Integer.parseInt(code));
                    delete.setInt(2, folderId);
                    delete.executeUpdate();
                }
            }
            for (String code : codes) {
                if (!had.contains(code)) {
                    insert.setInt(1, Integer.parseInt(code));
                    insert.setInt(2, folderId);
                    insert.executeUpdate();
                }
            }
            delete.close();
            insert.close();
            saved = true;
        } catch (SQLException e) {
            System.err.println("SharingDialogPanel.save: " + e);
        } finally {
            db.releaseConnection(con, saved);
        }
    }

    private PreferenceProperties store() {
        return application.getUserPreferenceData().getUserProperties(StoreType.REMOTESTORE);
    }

    private String key() {
        return scope + '.' + recordType + '.' + folderId + '.' + groupCode;
    }
}
