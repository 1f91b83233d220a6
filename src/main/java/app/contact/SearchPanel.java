package app.contact;

import com.uvc.ClientContext;
import com.uvc.data.UserInfoData;

import java.awt.BorderLayout;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The address books an advanced search or a saved search view can look in: the current user's
 * own book and the books shared with him.
 */
public class SearchPanel extends JPanel {
    private final JList userList = new JList();

    public SearchPanel(ClientContext context) {
        super(new BorderLayout());
        add(new JScrollPane(userList), BorderLayout.CENTER);
    }

    public void setUsers(UserInfoData[] users) {
        userList.setListData(users);
        if (users.length > 0) {
            userList.setSelectedIndex(0);
        }
    }
}
