/*
 * Stand-in for the client's shared attachment table: lists the files attached to a contact and
 * lets the user attach (file chooser or drop), open and delete them. The files are kept in a
 * folder per contact under the folder the system property uvc.attachments.dir names (default
 * ~/.uvc-contacts/attachments). Changes wait for commit(true), unless the table was made to
 * apply them at once.
 */
package model.attachment;

import com.uvc.core.AbstractApplication;
import com.uvc.utils.UVCLogger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.GraphicsEnvironment;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

public class AttachmentTable extends JPanel implements ActionListener {
    public static final String FOLDER_PROPERTY = "uvc.attachments.dir";

    private static final String ATTACH = "AttachAction";
    private static final String OPEN = "OpenAttachmentAction";
    private static final String DELETE = "DeleteAttachmentAction";
    private static final String[] COLUMNS = {"Name", "Size", "Modified"};

    private final int tableRef;
    private final boolean applyAtOnce;
    private final Model model = new Model();
    private final JTable table = new JTable(model);
    private final JScrollPane scrollPane = new JScrollPane(table);
    private final List<JMenuItem> menuItems = new ArrayList<JMenuItem>();
    private JMenu menu;
    private ContactViewHost host;

    private volatile int contactId;
    private volatile List<Attachment> attachments = new ArrayList<Attachment>();
    /** Files chosen but not stored yet, and names of stored files marked for deletion. */
    private final List<File> pendingAdds = new ArrayList<File>();
    private final List<String> pendingDeletes = new ArrayList<String>();

    private boolean readOnly;
    private boolean attachEnabled = true;
    private boolean deleteEnabled = true;
    private boolean openEnabled = true;

    /** tableRef: the kind of item the files belong to (0: contacts). */
    public AttachmentTable(int tableRef, AbstractApplication application) {
        this(tableRef, false, application);
    }

    /** applyAtOnce: attaching and deleting change the stored files at once, with no commit. */
    public AttachmentTable(int tableRef, boolean applyAtOnce, AbstractApplication application) {
        super(new BorderLayout());
        this.tableRef = tableRef;
        this.applyAtOnce = applyAtOnce;
        table.setAutoCreateColumnsFromModel(false);
        setColumnsVisible(true, true, true);
        add(scrollPane, BorderLayout.CENTER);

        final JPopupMenu popup = new JPopupMenu();
        addItems(popup);
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                showPopup(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                showPopup(e);
            }

            private void showPopup(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    popup.show(table, e.getX(), e.getY());
                }
            }
        });
    }

    /** Lists the contact's stored files (a contact's code is unique, so the owner is not needed); flags and relations add nothing here. */
    public void load(int contactId, int ownerId, int flags) {
        this.contactId = contactId;
        synchronized (this) {
            pendingAdds.clear();
            pendingDeletes.clear();
        }
        refresh(true);
    }

    public void load(int contactId, int ownerId, ContactRelation[] relations) {
        load(contactId, ownerId, 0);
    }

    public void clear() {
        load(0, 0, 0);
    }

    /** Lists the files again and answers how many there are. */
    public int update() {
        refresh(false);
        return attachments.size();
    }

    public int getAttachmentCount() {
        return attachments.size();
    }

    public int getContactCode() {
        return contactId;
    }

    /** The contact a new table's files go to on commit. */
    public void setContactId(int contactId) {
        this.contactId = contactId;
    }

    public synchronized boolean isModified() {
        return !pendingAdds.isEmpty() || !pendingDeletes.isEmpty();
    }

    /** store false: checks that every chosen file can still be read. store true: stores the changes for the contact. */
    public boolean commit(boolean store) {
        List<File> adds;
        List<String> deletes;
        synchronized (this) {
            adds = new ArrayList<File>(pendingAdds);
            deletes = new ArrayList<String>(pendingDeletes);
        }
        for (File file : adds) {
            if (!file.canRead()) {
                return false;
            }
        }
        if (!store || adds.isEmpty() && deletes.isEmpty()) {
            return true;
        }
        if (contactId == 0) {
            return false;
        }
        try {
            store(adds, deletes);
        } catch (IOException e) {
            UVCLogger.log(e, "AttachmentTable: cannot store the attachments of contact " + contactId, false);
            return false;
        }
        synchronized (this) {
            pendingAdds.removeAll(adds);
            pendingDeletes.removeAll(deletes);
        }
        refresh(false);
        return true;
    }

    /** Notes hold no attachment references in this stand-in: they are kept as they are. */
    public String processNotes(String notes) {
        return notes;
    }

    /** What the note editor asks for the contact's attachments: this table. */
    public AttachmentTable getAttachmentHandler() {
        return this;
    }

    public JMenu getMenu() {
        if (menu == null) {
            menu = new JMenu("Attachments");
            addItems(menu);
        }
        return menu;
    }

    /** Files dropped on the component are attached (the note editor and the panel alike). */
    public void addDropTarget(Component component, boolean noteEditor) {
        if (GraphicsEnvironment.isHeadless()) {
            return;
        }
        new DropTarget(component, DnDConstants.ACTION_COPY, new DropTargetAdapter() {
            @Override
            public void drop(DropTargetDropEvent event) {
                if (!event.isDataFlavorSupported(DataFlavor.javaFileListFlavor) || !canAttach()) {
                    event.rejectDrop();
                    return;
                }
                event.acceptDrop(DnDConstants.ACTION_COPY);
                try {
                    List<?> files = (List<?>) event.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
                    List<File> chosen = new ArrayList<File>();
                    for (Object file : files) {
                        chosen.add((File) file);
                    }
                    attach(chosen);
                    event.dropComplete(true);
                } catch (Exception e) {
                    UVCLogger.log(e, "AttachmentTable: drop failed", false);
                    event.dropComplete(false);
                }
            }
        });
    }

    public void setHost(ContactViewHost host) {
        this.host = host;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
        updateItems();
    }

    public void setAttachEnabled(boolean enabled) {
        attachEnabled = enabled;
        updateItems();
    }

    public void setDeleteEnabled(boolean enabled) {
        deleteEnabled = enabled;
        updateItems();
    }

    public void setOpenEnabled(boolean enabled) {
        openEnabled = enabled;
        updateItems();
    }

    public void setContentBorder(Border border) {
        scrollPane.setBorder(border);
    }

    public void setForceOpaque(boolean opaque) {
        setOpaque(opaque);
        scrollPane.setOpaque(opaque);
        scrollPane.getViewport().setOpaque(opaque);
        table.setOpaque(opaque);
    }

    /** Which of the name, size and date columns show. */
    public void setColumnsVisible(boolean name, boolean size, boolean modified) {
        boolean[] visibleColumns = {name, size, modified};
        while (table.getColumnModel().getColumnCount() > 0) {
            table.getColumnModel().removeColumn(table.getColumnModel().getColumn(0));
        }
        for (int i = 0; i < COLUMNS.length; i++) {
            if (visibleColumns[i]) {
                TableColumn column = new TableColumn(i);
                column.setHeaderValue(COLUMNS[i]);
                table.addColumn(column);
            }
        }
    }

    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        if (ATTACH.equals(command)) {
            if (canAttach()) {
                JFileChooser chooser = new JFileChooser();
                chooser.setMultiSelectionEnabled(true);
                if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                    attach(Arrays.asList(chooser.getSelectedFiles()));
                }
            }
        } else if (OPEN.equals(command)) {
            if (openEnabled) {
                open();
            }
        } else if (DELETE.equals(command)) {
            if (deleteEnabled && !readOnly) {
                delete();
            }
        }
    }

    private boolean canAttach() {
        return attachEnabled && !readOnly;
    }

    void attach(List<File> files) {
        if (applyAtOnce && contactId != 0) {
            try {
                store(files, new ArrayList<String>());
            } catch (IOException e) {
                UVCLogger.log(e, "AttachmentTable: cannot attach", false);
            }
        } else {
            synchronized (this) {
                pendingAdds.addAll(files);
            }
        }
        refresh(false);
    }

    private void delete() {
        List<Attachment> current = model.rows;
        List<String> names = new ArrayList<String>();
        for (int row : table.getSelectedRows()) {
            Attachment attachment = current.get(table.convertRowIndexToModel(row));
            synchronized (this) {
                if (!pendingAdds.remove(attachment.file)) {
                    names.add(attachment.file.getName());
                }
            }
        }
        if (applyAtOnce) {
            try {
                store(new ArrayList<File>(), names);
            } catch (IOException e) {
                UVCLogger.log(e, "AttachmentTable: cannot delete", false);
            }
        } else {
            synchronized (this) {
                pendingDeletes.addAll(names);
            }
        }
        refresh(false);
    }

    private void open() {
        int row = table.getSelectedRow();
        if (row < 0 || !Desktop.isDesktopSupported()) {
            return;
        }
        try {
            Desktop.getDesktop().open(model.rows.get(table.convertRowIndexToModel(row)).file);
        } catch (IOException e) {
            UVCLogger.log(e, "AttachmentTable: cannot open", false);
        } catch (UnsupportedOperationException e) {
            UVCLogger.log(e, "AttachmentTable: cannot open", false);
        }
    }

    private File folder(int contact) {
        String root = System.getProperty(FOLDER_PROPERTY);
        File base = root != null ? new File(root)
                : new File(new File(System.getProperty("user.home"), ".uvc-contacts"), "attachments");
        return new File(new File(base, Integer.toString(tableRef)), Integer.toString(contact));
    }

    private void store(List<File> adds, List<String> deletes) throws IOException {
        File folder = folder(contactId);
        Files.createDirectories(folder.toPath());
        for (File file : adds) {
            Files.copy(file.toPath(), new File(folder, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        for (String name : deletes) {
            Files.deleteIfExists(new File(folder, name).toPath());
        }
    }

    /** Lists the stored files (less those marked for deletion) and the chosen ones, then shows them. */
    private void refresh(final boolean contactChanged) {
        List<Attachment> list = new ArrayList<Attachment>();
        File[] stored = contactId == 0 ? null : folder(contactId).listFiles();
        synchronized (this) {
            if (stored != null) {
                Arrays.sort(stored);
                for (File file : stored) {
                    if (file.isFile() && !pendingDeletes.contains(file.getName())) {
                        list.add(new Attachment(file));
                    }
                }
            }
            for (File file : pendingAdds) {
                list.add(new Attachment(file));
            }
        }
        attachments = list;
        final List<Attachment> shown = list;
        Runnable show = new Runnable() {
            public void run() {
                model.rows = shown;
                model.fireTableDataChanged();
                if (host != null) {
                    host.onAttachmentsChanged(new TableModelEvent(model), contactChanged);
                }
            }
        };
        if (SwingUtilities.isEventDispatchThread()) {
            show.run();
        } else {
            SwingUtilities.invokeLater(show);
        }
    }

    private void addItems(java.awt.Container container) {
        String[][] items = {{"Attach...", ATTACH}, {"Open", OPEN}, {"Delete", DELETE}};
        for (String[] entry : items) {
            JMenuItem item = new JMenuItem(entry[0]);
            item.setActionCommand(entry[1]);
            item.addActionListener(this);
            container.add(item);
            menuItems.add(item);
        }
        updateItems();
    }

    private void updateItems() {
        for (JMenuItem item : menuItems) {
            String command = item.getActionCommand();
            item.setEnabled(ATTACH.equals(command) ? canAttach()
                    : DELETE.equals(command) ? deleteEnabled && !readOnly : openEnabled);
        }
    }

    private static final class Attachment {
        final File file;
        final long size;
        final long modified;

        Attachment(File file) {
            this.file = file;
            this.size = file.length();
            this.modified = file.lastModified();
        }
    }

    private static final class Model extends AbstractTableModel {
        List<Attachment> rows = new ArrayList<Attachment>();

        public int getRowCount() {
            return rows.size();
        }

        public int getColumnCount() {
            return COLUMNS.length;
        }

        @Override
        public String getColumnName(int column) {
            return COLUMNS[column];
        }

        public Object getValueAt(int row, int column) {
            Attachment attachment = rows.get(row);
            switch (column) {
                case 0:
                    return attachment.file.getName();
                case 1:
                    return Math.max(1, (attachment.size + 1023) / 1024) + " KB";
                default:
                    return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(attachment.modified));
            }
        }
    }
}
