/*
 * Builds three CardLayout pages, named "0", "1" and "2", for the format, the options and the file,
 * with page holding the one shown. The WizardButtonPanel.Wizard methods move between them, and
 * vCard skips the options page. showPage enables the column list and the header box only for CSV,
 * and it rewrites the file name with the current format's extension each time the file page is
 * reached. finish checks its inputs, then reads the contacts and copies the options into finals. A
 * BackgroundTask then runs ContactTransfer, and its runSwingUpdate ends the busy state and closes
 * the dialog.
 */
package app.contact;

import com.uvc.core.AbstractApplication;
import com.uvc.data.ContactInfoData;
import com.uvc.gui.BackgroundTask;
import com.uvc.gui.FileChooser;
import com.uvc.gui.check.CheckItem;
import com.uvc.gui.dialogs.WizardButtonPanel;
import com.uvc.gui.list.CheckList;
import com.uvc.services.GlobalPoolInterface;
import com.uvc.ui.DialogUtils;
import com.uvc.utils.LocaleUtils;
import shared.ContactBookConfig;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * The pages of the export wizard: the format (CSV for mail merge, XML or vCard), then for CSV the
 * columns, the header row and the custom fields (for XML the custom fields only; vCard has no
 * options), then the file and its character set. Finish exports every contact of the signed-in
 * user's address book with ContactTransfer in the background and closes the dialog when done.
 */
public class ExportWizardPanel extends JPanel implements WizardButtonPanel.Wizard {
    private static final String CONTACT_BUNDLE = "Resources/Contact/LocaleInfo";
    private static final String MAIN_BUNDLE = "Resources/MainPackage/LocaleInfo";

    /** The CSV columns ContactTransfer.exportCsvXml knows, under the names its import reads. */
    private static final String[] COLUMNS = {"Title", "First Name", "Middle Name", "Last Name", "Nick Name", "Display Name",
            "Company", "Job Title", "Birthday", "Birth Year", "Birth Month", "Birth Day", "Home Phone", "Business Phone",
            "Business Phone 2", "Mobile Phone", "Pager", "Home Fax", "Business Fax", "Mailing Address", "Mailing City",
            "Mailing State", "Mailing Country", "Mailing Postal Code", "Home Street", "Home City", "Home State", "Home Country",
            "Home Postal Code", "Business Street", "Business City", "Business State", "Business Country",
            "Business Postal Code", "Other Street", "Other City", "Other State", "Other Country", "Other Postal Code",
            "Business URL", "Personal URL", "Personal Email", "Business Email", "Home Email"};
    /**
     * The first entry, UTF-8, is what the combo selects at first; the chosen name goes to
     * ContactTransfer unchanged.
     */
    private static final String[] CHARSETS = {"UTF-8", "ISO-8859-1", "windows-1252", "UTF-16", "US-ASCII"};
    /**
     * Indexed by getFormat's code: 0 vCard gives .vcf, 1 CSV gives .csv, 2 XML gives .xml.
     * Changing the order breaks the names withExtension builds.
     */
    private static final String[] EXTENSIONS = {".vcf", ".csv", ".xml"};
    /**
     * The index of the file page, card "2". hasNextPage and showNextPage stop here for every
     * format.
     */
    private static final int LAST_PAGE = 2;

    private final ExportDialog dialog;
    private final Frame owner;
    private final GlobalPoolInterface globalPool;
    private final AbstractApplication application;
    private final CardLayout cards = new CardLayout();
    private int page = 0;
    /**
     * Set only once finish has passed all its checks and started the task, and never reset in this
     * class. A second Finish during the export therefore does nothing.
     */
    private boolean exporting = false;

    private final JRadioButton csvButton = new JRadioButton(LocaleUtils.getString(CONTACT_BUNDLE, "Comma_separated_values_(CSV)"), true);
    private final JRadioButton xmlButton = new JRadioButton(LocaleUtils.getString(CONTACT_BUNDLE, "XML"));
    private final JRadioButton vCardButton = new JRadioButton(LocaleUtils.getString(CONTACT_BUNDLE, "vCard"));
    /**
     * Parallel to COLUMNS: item i is column i, so finish gathers the checked columns in COLUMNS
     * order, not in the order they were ticked.
     */
    private final CheckItem[] columnItems = new CheckItem[COLUMNS.length];
    private final CheckList columnList = new CheckList(false);
    private final JCheckBox headerBox = new JCheckBox(LocaleUtils.getString(CONTACT_BUNDLE, "Include_header_row"), true);
    private final JCheckBox customFieldsBox = new JCheckBox(LocaleUtils.getString(CONTACT_BUNDLE, "Include_custom_fields"), true);
    private final JComboBox charsetCombo = new JComboBox(CHARSETS);
    private final JTextField fileField = new JTextField(30);

    public ExportWizardPanel(ExportDialog dialog, Frame owner, GlobalPoolInterface globalPool, AbstractApplication application) {
        super();
        this.dialog = dialog;
        this.owner = owner;
        this.globalPool = globalPool;
        this.application = application;
        setLayout(cards);
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        setPreferredSize(new Dimension(460, 320));

        // Format
        JPanel formatPage = createPage("Export_format:");
        // The group keeps one format selected at a time; CSV is selected from the start, so
        // getFormat begins at 1.
        ButtonGroup group = new ButtonGroup();
        JRadioButton[] formats = {csvButton, xmlButton, vCardButton};
        for (int i = 0; i < formats.length; i++) {
            group.add(formats[i]);
            formatPage.add(formats[i]);
        }
        // Card names must match Integer.toString(page) in showPage.
        add(formatPage, "0");

        // Options
        JPanel optionsPage = createPage("Columns:");
        for (int i = 0; i < COLUMNS.length; i++) {
            // For example, "Birth Year", "Birth Month" and "Birth Day" start unchecked, while
            // "Birthday" stays checked because it lacks the space.
            columnItems[i] = new CheckItem(COLUMNS[i], COLUMNS[i]);
            // The birth date parts repeat the birthday column and are left out unless chosen.
            columnItems[i].setChecked(!COLUMNS[i].startsWith("Birth "));
        }
        columnList.setListData(columnItems);
        JScrollPane scrollPane = new JScrollPane(columnList);
        scrollPane.setAlignmentX(LEFT_ALIGNMENT);
        optionsPage.add(scrollPane);
        optionsPage.add(Box.createVerticalStrut(5));
        optionsPage.add(headerBox);
        // This box stays enabled for every format. Only the CSV and XML export reads it; the vCard
        // call never gets it.
        optionsPage.add(customFieldsBox);
        add(optionsPage, "1");

        // File
        JPanel filePage = createPage("File:");
        JPanel fileRow = new JPanel(new BorderLayout(5, 0));
        fileRow.setAlignmentX(LEFT_ALIGNMENT);
        fileRow.add(fileField, BorderLayout.CENTER);
        JButton browseButton = new JButton(LocaleUtils.getString(CONTACT_BUNDLE, "Browse..."));
        browseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                chooseFile();
            }
        });
        fileRow.add(browseButton, BorderLayout.EAST);
        // Fixing the height to the preferred one stops BoxLayout from stretching the row down the
        // page, while its width can still grow.
        fileRow.setMaximumSize(new Dimension(Integer.MAX_VALUE, fileRow.getPreferredSize().height));
        filePage.add(fileRow);
        filePage.add(Box.createVerticalStrut(10));
        filePage.add(createLabel("Character_set:"));
        charsetCombo.setAlignmentX(LEFT_ALIGNMENT);
        // Kept at its preferred size so the vertical BoxLayout does not widen it across the page.
        charsetCombo.setMaximumSize(charsetCombo.getPreferredSize());
        filePage.add(charsetCombo);
        add(filePage, "2");
    }

    /**
     * Each page is a vertical box headed by a localized label; its parts are left-aligned so they
     * line up under the label.
     */
    private JPanel createPage(String labelKey) {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.add(createLabel(labelKey));
        panel.add(Box.createVerticalStrut(5));
        return panel;
    }

    private static JComponent createLabel(String key) {
        JLabel label = new JLabel(LocaleUtils.getString(CONTACT_BUNDLE, key));
        label.setAlignmentX(LEFT_ALIGNMENT);
        return label;
    }

    /** 1 CSV, 2 XML (exportCsvXml's formats), 0 vCard. */
    private int getFormat() {
        return csvButton.isSelected() ? 1 : xmlButton.isSelected() ? 2 : 0;
    }

    public boolean hasPreviousPage() {
        return page > 0;
    }

    public boolean hasNextPage() {
        // The check ignores the format: from page 0 with vCard there is still a next page, and
        // showNextPage reaches it by jumping straight to 2.
        return page < LAST_PAGE;
    }

    /** vCard has no options, so its wizard goes from the format to the file. */
    public void showPreviousPage() {
        // For example, CSV or XML on page 2 goes back to 1, but vCard goes back to 0.
        if (page > 0)
            showPage((page == LAST_PAGE && getFormat() == 0) ? 0 : page - 1);
    }

    public void showNextPage() {
        // For example, vCard on page 0 goes to 2, and XML on page 0 goes to 1, where only the
        // custom-fields box stays live.
        if (page < LAST_PAGE)
            showPage((page == 0 && getFormat() == 0) ? LAST_PAGE : page + 1);
    }

    private void showPage(int newPage) {
        page = newPage;
        // Worked out again on every page change, so a format changed on page 0 decides what is
        // enabled on the options page that follows.
        boolean csv = getFormat() == 1;
        columnList.setEnabled(csv);
        headerBox.setEnabled(csv);
        // After going back and choosing XML, "list.csv" comes back here as "list.xml", and an
        // empty field is filled with the default name.
        if (page == LAST_PAGE)
            fileField.setText(withExtension(fileField.getText()).getPath());
        cards.show(this, Integer.toString(page));
    }

    /**
     * The file named by text, or Contacts in the home folder when it is empty, with the
     * extension of the chosen format in place of another format's one.
     */
    private File withExtension(String text) {
        String path = text.trim();
        // The default still gets the format's extension, so vCard yields Contacts.vcf in the home
        // folder.
        if (path.length() == 0)
            path = new File(System.getProperty("user.home"), "Contacts").getPath();
        // The match ignores case, so ".CSV" is removed too. Only one known extension is stripped,
        // and any other is kept: "list.txt" becomes "list.txt.csv" for CSV.
        for (int i = 0; i < EXTENSIONS.length; i++) {
            if (path.toLowerCase().endsWith(EXTENSIONS[i])) {
                path = path.substring(0, path.length() - EXTENSIONS[i].length());
                break;
            }
        }
        return new File(path + EXTENSIONS[getFormat()]);
    }

    /** Lets the user pick the file; false when cancelled. */
    private boolean chooseFile() {
        FileChooser chooser = new FileChooser();
        // The dialog opens on the name as it will be written, extension already applied.
        chooser.setSelectedFile(withExtension(fileField.getText()));
        // Cancel, or no file chosen, leaves the field as it was.
        if (chooser.showSaveDialog(this) != FileChooser.APPROVE_OPTION || chooser.getSelectedFile() == null)
            return false;
        // The path is stored as chosen; withExtension applies the format's extension later, in
        // showPage or finish.
        fileField.setText(chooser.getSelectedFile().getPath());
        return true;
    }

    /**
     * Starts the export and answers false: the dialog is closed by the export task once the file
     * is written. Nothing starts when no file is chosen, no CSV column is checked, an existing file
     * is not to be replaced or the book has no contacts.
     */
    public boolean finish() {
        if (exporting)
            return false;
        // With an empty field the chooser opens; cancelling it ends finish with nothing started.
        if (fileField.getText().trim().length() == 0 && !chooseFile())
            return false;
        // The same rewriting as on the file page, so the file checked for existence below is the
        // file that gets written.
        final File file = withExtension(fileField.getText());
        final int format = getFormat();

        final ArrayList columns = new ArrayList();
        for (int i = 0; i < columnItems.length; i++) {
            if (columnItems[i].isChecked())
                columns.add(columnItems[i].getValue());
        }
        // Only CSV needs a column. XML and vCard pass with none checked, because the vCard call
        // never receives the list.
        if (format == 1 && columns.isEmpty()) {
            DialogUtils.showMessage(this, LocaleUtils.getString(CONTACT_BUNDLE, "Select_at_least_one_column."),
                    LocaleUtils.getString(MAIN_BUNDLE, "Info"), JOptionPane.INFORMATION_MESSAGE, true);
            return false;
        }
        // Any answer but Yes, closing the dialog included, keeps the existing file and stops.
        if (file.exists() && JOptionPane.showConfirmDialog(this, LocaleUtils.getString(CONTACT_BUNDLE, "The_file_exists._Replace_it?") + '\n' + file.getPath(),
                LocaleUtils.getString(MAIN_BUNDLE, "Info"), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
            return false;

        // The contacts are fetched here on the calling thread, before any task starts, so the
        // empty check below can show its message from this panel.
        final ContactInfoData[] records = application.getAddressBookModule().getContacts(globalPool.getUserIDCode(), -1, false);
        if (records.length == 0) {
            DialogUtils.showMessage(this, LocaleUtils.getString(CONTACT_BUNDLE, "No_contacts_to_export."),
                    LocaleUtils.getString(MAIN_BUNDLE, "Info"), JOptionPane.INFORMATION_MESSAGE, true);
            return false;
        }

        // These options are read from the Swing components now and kept as finals, so the
        // background task uses these copies and never touches the components.
        final String charset = (String) charsetCombo.getSelectedItem();
        final boolean includeHeaderRow = headerBox.isSelected();
        final boolean includeCustomFields = customFieldsBox.isSelected();
        // Assumes the preference data is a ContactBookConfig; only the CSV and XML export uses the
        // phone format.
        final int phoneFormat = ((ContactBookConfig) application.getUserPreferenceData()).phoneFormat;
        // Set only after every check has passed, so an aborted finish can simply be tried again.
        exporting = true;
        dialog.setBusy(true);
        application.getThreadPool().invokeInBackground(new BackgroundTask() {
            public void run() {
                ContactTransfer transfer = new ContactTransfer();
                // The vCard export gets no columns, header flag or custom-field flag, only the
                // file, the records and the charset.
                if (format == 0)
                    transfer.exportVcardFile(owner, globalPool, file, records, charset, application);
                else
                    transfer.exportCsvXml(owner, globalPool, phoneFormat, format, file, records, columns.toArray(), includeHeaderRow,
                            includeCustomFields, charset, application);
            }

            // Runs once run has finished; the dialog closes here rather than in finish, which
            // answers false.
            public void runSwingUpdate() {
                dialog.setBusy(false);
                dialog.closeDialog();
            }
        });
        return false;
    }
}
