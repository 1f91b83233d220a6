/*
 * Stand-in for the client's shared invitation dialog: offers to send a contact a mail inviting
 * them to the groupware; Send hands the mail to the host's mail service.
 */
package mail;

import com.uvc.core.AbstractApplication;
import com.uvc.data.MessageRecipientData;
import com.uvc.services.GlobalPoolInterface;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class InvitationDialog extends JDialog {
    private final AbstractApplication application;
    private final JLabel nameLabel = new JLabel();
    private final JTextField addressField = new JTextField(30);
    private final JTextField subjectField = new JTextField("Invitation", 30);
    private final JTextArea messageArea = new JTextArea(6, 30);

    public InvitationDialog(Frame owner, boolean modal, GlobalPoolInterface globalPool, AbstractApplication application) {
        super(owner, "Invitation", modal);
        this.application = application;

        JPanel fields = new JPanel(new GridLayout(0, 2, 5, 5));
        fields.add(new JLabel("Name"));
        fields.add(nameLabel);
        fields.add(new JLabel("To"));
        fields.add(addressField);
        fields.add(new JLabel("Subject"));
        fields.add(subjectField);

        JButton send = new JButton("Send");
        send.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                send();
                dispose();
            }
        });
        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(send);
        buttons.add(cancel);

        JPanel content = new JPanel(new BorderLayout(5, 5));
        content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        content.add(fields, BorderLayout.NORTH);
        content.add(new JScrollPane(messageArea), BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        setContentPane(content);
    }

    /** addresses: e-mail addresses each followed by ';'. */
    public void setRecipients(String name, String addresses) {
        nameLabel.setText(name);
        addressField.setText(addresses);
        messageArea.setText("Hello " + name + ",\n\nI would like to invite you to join me on our groupware.");
    }

    /** Shows the dialog over parent; centred on it, or at its top left corner; over the owner when parent is not showing. */
    public void showIn(Component parent, boolean centered) {
        pack();
        if (parent == null || !parent.isShowing()) {
            setLocationRelativeTo(getOwner());
        } else if (centered) {
            setLocationRelativeTo(parent);
        } else {
            setLocation(parent.getLocationOnScreen());
        }
        setVisible(true);
    }

    /** Mails the invitation to each address in the To field. */
    void send() {
        List<MessageRecipientData> recipients = new ArrayList<MessageRecipientData>();
        for (String address : addressField.getText().split(";")) {
            if (address.trim().length() > 0) {
                recipients.add(new MessageRecipientData(5, 0, 0, address.trim()));
            }
        }
        if (!recipients.isEmpty()) {
            application.getBrowserInterface().sendMail(recipients, subjectField.getText(), messageArea.getText(), null, true, false);
        }
    }
}
