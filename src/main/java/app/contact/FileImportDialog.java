package app.contact;

import com.uvc.core.AbstractApplication;
import com.uvc.ui.ThemeUtils;
import com.uvc.ui.dialog.BaseDialog;
import com.uvc.utils.LocaleUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * Imports vCard (.vcf) and CSV files dropped on the contact list into the address book the module
 * panel shows. The import runs in the background (ContactTransfer.importFiles, ContactImportTask);
 * this window shows its progress and logs the messages of the entries, and Cancel stops it after
 * the current entry. The task shows the summary when it is done; the window then stays open with
 * the log until it is closed.
 */
public class FileImportDialog extends BaseDialog {
    private static final String CONTACT_BUNDLE = "Resources/Contact/LocaleInfo";
    private static final String MAIN_BUNDLE = "Resources/MainPackage/LocaleInfo";

    private final AbstractApplication application;
    private final ContactModulePanel modulePanel;
    private final JLabel statusLabel = new JLabel(" ");
    private final JProgressBar progressBar = new JProgressBar();
    private final DefaultListModel messages = new DefaultListModel();
    private final JButton closeButton = new JButton();
    /** Set by Cancel or by closing the window; the import task polls it. */
    private volatile boolean cancelled;
    private boolean running;

    public FileImportDialog(Frame owner, boolean modal, AbstractApplication application, ContactModulePanel modulePanel) {
        super(owner, modal);
        this.application = application;
        this.modulePanel = modulePanel;
        setTitle(LocaleUtils.getString(MAIN_BUNDLE, "Import"));

        JPanel content = new JPanel(new BorderLayout(0, 8));
        content.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
        JPanel progressPanel = new JPanel(new BorderLayout(0, 4));
        progressPanel.add(statusLabel, BorderLayout.NORTH);
        progressBar.setVisible(false);
        progressPanel.add(progressBar, BorderLayout.CENTER);
        content.add(progressPanel, BorderLayout.NORTH);
        JScrollPane scrollPane = new JScrollPane(new JList(messages));
        scrollPane.setPreferredSize(new Dimension(420, 160));
        content.add(scrollPane, BorderLayout.CENTER);
        getContentPane().add(content, BorderLayout.CENTER);

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        closeButton.setText(LocaleUtils.getString(MAIN_BUNDLE, "Close"));
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (running) {
                    cancelled = true;
                    closeButton.setEnabled(false);
                } else {
                    closeDialog();
                }
            }
        });
        buttonPanel.add(closeButton);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        packDialog(true);
        ThemeUtils.applyTheme(this, true, true);
    }

    /**
     * Asks whether contacts that already exist (same first and last name) are to be skipped, then
     * starts the import. CSV dates are read in the locale's short date pattern, the one the CSV
     * export writes. Cancelling the question, or declining ContactTransfer's question about the
     * CSV headers, closes the window without importing.
     */
    public void importFiles(File[] files) {
        if (running || files == null || files.length == 0)
            return;

        int answer = JOptionPane.showConfirmDialog(this, LocaleUtils.getString(CONTACT_BUNDLE, "Skip_contacts_that_already_exist?"),
                LocaleUtils.getString(MAIN_BUNDLE, "Info"), JOptionPane.YES_NO_CANCEL_OPTION);
        if (answer != JOptionPane.YES_OPTION && answer != JOptionPane.NO_OPTION) {
            closeDialog();
            return;
        }

        String csvDateFormat = ((SimpleDateFormat) LocaleUtils.getDateFormat(DateFormat.SHORT)).toPattern();
        cancelled = false;
        new ContactTransfer().importFiles(application.getGlobalPool(), modulePanel.currentUser.getUserCode(), files, this,
                csvDateFormat, answer == JOptionPane.YES_OPTION, application, modulePanel);
        // importFiles calls setProgress when it starts the task.
        if (!running)
            closeDialog();
    }

    /** busy: an import of total bytes starts (true) or has ended (false). */
    void setProgress(boolean busy, int total) {
        running = busy;
        progressBar.setMaximum(Math.max(total, 1));
        progressBar.setValue(busy ? 0 : progressBar.getMaximum());
        progressBar.setVisible(busy);
        closeButton.setText(LocaleUtils.getString(MAIN_BUNDLE, busy ? "Cancel" : "Close"));
        closeButton.setEnabled(true);
    }

    boolean isCancelled() {
        return cancelled;
    }

    /**
     * Called from the import thread: a message (null for none) is logged and shown, position is
     * the number of bytes read so far and count the number of entries done.
     */
    void updateProgress(final String message, final int position, final int count) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (message != null) {
                    messages.addElement(message);
                    statusLabel.setText(message);
                }
                progressBar.setValue(Math.min(position, progressBar.getMaximum()));
                progressBar.setString(LocaleUtils.getString(CONTACT_BUNDLE, "Entries_processed:") + ' ' + count);
                progressBar.setStringPainted(true);
            }
        });
    }

    /** Called on the Swing thread when the import task is done; the arguments are as for setProgress. */
    void setFinished(boolean busy, int total) {
        setProgress(busy, total);
    }

    /** Closing the window while an import runs cancels the import. */
    @Override
    public void closeDialog() {
        cancelled = true;
        super.closeDialog();
    }
}
