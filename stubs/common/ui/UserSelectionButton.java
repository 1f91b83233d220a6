/*
 * Stand-in for the client's shared user picker: a button that pops up the users whose books can
 * be shown and tells the module which one was chosen (setCurrentUser).
 */
package common.ui;

import com.uvc.data.UserInfoData;
import com.uvc.module.PluggableModuleInterface;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class UserSelectionButton extends JButton {
    /** What a module offers to pick from; a module that is not one offers nothing. */
    public interface UserListSource {
        List getAccessibleUserList();
    }

    private final PluggableModuleInterface module;

    /** userType: the kind of users listed (0: users whose address books can be shown). */
    public UserSelectionButton(int userType, PluggableModuleInterface module) {
        super("Users \u25be");
        this.module = module;
        addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showUsers();
            }
        });
    }

    private void showUsers() {
        if (!(module instanceof UserListSource)) {
            return;
        }
        JPopupMenu popup = new JPopupMenu();
        for (Object entry : ((UserListSource) module).getAccessibleUserList()) {
            if (entry instanceof UserInfoData) {
                final UserInfoData user = (UserInfoData) entry;
                JMenuItem item = new JMenuItem(user.getFullName().length() > 0 ? user.getFullName() : user.toString());
                item.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        module.setCurrentUser(user);
                    }
                });
                popup.add(item);
            }
        }
        if (popup.getComponentCount() > 0) {
            popup.show(this, 0, getHeight());
        }
    }
}
