package shared;

import com.uvc.core.AbstractApplication;
import com.uvc.database.LocalDatabaseManager;
import com.uvc.ui.DateChooser;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.UVCLogger;
import model.FollowUpEditor;
import model.SelectionResult;
import model.store.FollowUpStore;
import resources.ResourceLoader;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Edits the follow-up of a contact: its status (an index in FollowUpStatusText, 0 for none), date
 * and note. For a saved contact the dialog reads the follow-up from the contact database and, on
 * OK, writes it back through FollowUpStore. A caller that keeps the follow-up itself (a contact not
 * saved yet) hands it in with setFollowUp; then nothing is written and the caller reads the result.
 */
public class ContactFollowUpDialog extends DialogBase implements SelectionResult, FollowUpEditor {
    private final AbstractApplication application;
    private final int contactCode;
    private final int alertCode;
    private final int userCode;
    private boolean stored;
    private Object reminder;
    private final JComboBox statusCombo;
    private final DateChooser dateField;
    private final JTextArea noteArea;
    private int status;
    private Date date;
    private String note;

    /**
     * alertCode is the alert of an existing follow-up, 0 for a new one. tableRefCode is the item
     * the alert refers to; for a contact's follow-up that is the contact code again, so contactCode
     * serves for both. Code 0 is a contact not saved yet.
     */
    public ContactFollowUpDialog(Frame owner, boolean modal, int contactCode, int alertCode, int tableRefCode, int userCode, String name,
            AbstractApplication application) {
        super(owner, modal, LocaleUtils.getString("Resources/LocaleInfo", "Follow_Up") + " - " + name);
        this.application = application;
        this.contactCode = contactCode;
        this.alertCode = alertCode;
        this.userCode = userCode;
        statusCombo = new JComboBox(ResourceLoader.getStringArray("FollowUpStatusText"));
        dateField = new DateChooser();
        dateField.setAllowNull(true);
        noteArea = new JTextArea(4, 30);
        noteArea.setLineWrap(true);
        noteArea.setWrapStyleWord(true);
        stored = contactCode != 0;
        if (stored) {
            loadFollowUp();
        }
        buildLayout();
    }

    private void buildLayout() {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.anchor = GridBagConstraints.NORTHWEST;
        addRow(panel, c, 0, LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Status"), statusCombo, false);
        addRow(panel, c, 1, LocaleUtils.getString("Resources/LocaleInfo", "Follow_up_date:"), dateField, false);
        addRow(panel, c, 2, LocaleUtils.getString("Resources/Contact/LocaleInfo", "Note"), new JScrollPane(noteArea), true);
        setContent(panel, new JButton[0]);
        showValues();
    }

    private static void addRow(JPanel panel, GridBagConstraints c, int row, String label, java.awt.Component field, boolean grow) {
        c.gridy = row;
        c.gridx = 0;
        c.weightx = 0;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        panel.add(new JLabel(label), c);
        c.gridx = 1;
        c.weightx = 1;
        c.weighty = grow ? 1 : 0;
        c.fill = grow ? GridBagConstraints.BOTH : GridBagConstraints.HORIZONTAL;
        panel.add(field, c);
    }

    /**
     * Starts the dialog with a follow-up the caller keeps: status, date and note, and the
     * reminder that goes with them. The dialog then writes nothing.
     */
    public void setFollowUp(int status, Date date, String note, Object reminder) {
        this.stored = false;
        this.status = status & 0x07;
        this.date = date;
        this.note = note;
        this.reminder = reminder;
        showValues();
    }

    private void showValues() {
        statusCombo.setSelectedIndex(status >= 0 && status < statusCombo.getItemCount() ? status : 0);
        dateField.setDate(date);
        noteArea.setText(note == null ? "" : note);
    }

    /**
     * The follow-up flag (low three bits: the status; the server adds 0x80 for an overdue one),
     * message and date on the contact's row.
     */
    private void loadFollowUp() {
        LocalDatabaseManager db = application.getGlobalPool().getLocalDatabaseManager();
        Connection con = db.getPooledConnection(this, "ContactFollowUpDialog.load");
        boolean ok = false;
        try {
            PreparedStatement ps = con.prepareStatement(
                    "SELECT FollowUpFlag, FollowUpMessage, FollowUpDate FROM Contact WHERE Code = ? AND TableRefCode = ?");
            ps.setInt(1, contactCode);
            ps.setInt(2, userCode);
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                status = rs.getShort(1) & 0x07;
                note = rs.getString(2);
                Timestamp time = rs.getTimestamp(3);
                date = time == null ? null : new Date(time.getTime());
            }
            rs.close();
            ps.close();
            ok = true;
        } catch (Throwable e) {
            UVCLogger.log(e, "ContactFollowUpDialog.load: " + e, false);
        }
        db.releaseConnection(con, ok);
    }

    /**
     * Status "none" clears the date and note. A saved contact's follow-up is written here; when
     * that fails the dialog stays open.
     */
    @Override
    boolean apply() {
        if (!dateField.validate(true, false, true, LocaleUtils.getString("Resources/LocaleInfo", "Follow_up_date:"), null, this)) {
            return false;
        }
        int newStatus = statusCombo.getSelectedIndex();
        Calendar day = dateField.getDate();
        Date newDate = newStatus == 0 || day == null ? null : day.getTime();
        String newNote = newStatus == 0 ? null : noteArea.getText();
        if (stored && !FollowUpStore.insert(application.getGlobalPool(), 1, alertCode, 0, contactCode, newStatus, newDate, newNote, reminder,
                userCode)) {
            return false;
        }
        status = newStatus;
        date = newDate;
        note = newNote;
        return true;
    }

    public void showDialog(JRootPane parent, Runnable closeListener, boolean wait) {
        super.showDialog(parent, closeListener, wait);
    }

    public boolean isAccepted() {
        return isDialogAccepted();
    }

    public int getSelectedValue() {
        return status;
    }

    public String getSelectedItem() {
        return note;
    }

    public Date getSelectedDate() {
        return date;
    }

    public boolean showDialog() {
        return isDialogAccepted();
    }

    public model.ReminderSetting getFollowUp() {
        return (model.ReminderSetting) reminder;
    }

    public int getFollowUpType() {
        return status;
    }

    public String getFollowUpNote() {
        return note;
    }

    public Date getFollowUpDate() {
        return date;
    }
}
