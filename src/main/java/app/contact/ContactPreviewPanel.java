/*
 * Swing panel that previews one contact. Its upper half holds tabs with a styled read-only details
 * document, an attachments table and sometimes a journal; its lower half holds a note input above
 * the contact's rendered notes. showContact is the central path: it cancels any pending delayed
 * load and records the contact. It then either shows the name with a busy overlay and schedules a
 * load after 200 ms, or, once the contact is extended and a picture entry is cached, rebuilds the
 * details document section by section. loadContactData fills the picture cache and the extended
 * info that a full render needs, and run replays the last showContact call.
 */
package app.contact;

import static com.uvc.data.ContactInfoNodeData.ContactInfoNodeType.*;

import com.uvc.core.AbstractApplication;
import com.uvc.data.MessageRecipientData;
import com.uvc.data.UserInfoData;
import com.uvc.look.ScrollBorders;
import com.uvc.services.UserPreferenceDataInterface;
import com.uvc.swingext.AdvancedTabbedPaneInterface;
import com.uvc.swingext.SwingPluggableExtensions;
import com.uvc.gui.ActionFactory;
import com.uvc.ui.BusyIndicatorFactory;
import com.uvc.ui.BusyIndicatorStyle;
import com.uvc.ui.ContainerPanel;
import com.uvc.ui.DetailEditorKit;
import com.uvc.ui.RichTextPane;
import com.uvc.ui.StyledScrollPane;
import com.uvc.ui.StyledSplitPane;
import com.uvc.ui.ThemeUtils;
import com.uvc.ui.TitledScrollHeader;
import com.uvc.ui.ToolbarButton;
import com.uvc.ui.button.Icon2;
import com.uvc.ui.button.IconButton;
import com.uvc.ui.html.HtmlScanner;
import com.uvc.ui.html.NotesEditorKit;
import com.uvc.ui.icon.FramedIcon;
import com.uvc.ui.image.ImageScaler;
import com.uvc.ui.layout.OverlayLayoutWrapper;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.LookUtils;
import com.uvc.utils.SystemUtils;
import com.uvc.utils.UVCLogger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.lang.ref.SoftReference;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.ScheduledFuture;

import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TableModelEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;
import javax.swing.text.TabSet;
import javax.swing.text.TabStop;
import javax.swing.text.html.HTML;

import shared.ContactBookConfig;
import model.ContactEntry;
import model.ContactGroupLink;
import model.CustomField;
import model.LinkedItemLoader;
import model.ContactFieldLink;
import model.attachment.AttachmentTable;
import model.attachment.ContactRelation;
import model.attachment.ContactViewHost;

import org.w3c.dom.Document;

import resources.ResourceLoader;

/**
 * Hosts the attachment table and listens for its own Add note and linked-contact buttons. It is
 * also the Runnable that re-renders the current contact and the document listener of the note
 * input.
 */
public final class ContactPreviewPanel extends JPanel
    implements ContactViewHost, ActionListener, Runnable, DocumentListener
{
    /**
     * Text styles for the details document, all made in the constructor's StyleContext; name,
     * header, phone and note derive from normalStyle, while icon and paragraph styles stand alone.
     */
    private Style nameStyle;
    private Style headerStyle;
    private Style normalStyle;
    private Style phoneStyle;
    private Style noteStyle;
    private Style iconStyle;
    private Style paragraphStyle;

    private StyleContext styleContext;
    private JComponent overlayComponent;
    private FramedIcon defaultContactIcon;
    private FramedIcon groupContactIcon;
    private ContactBookConfig session;
    /**
     * Renders the notes pane; showContact and onAttachmentsChanged reset it before each
     * setContent, and applyFontScale keeps its scale in step with the pane.
     */
    private NotesEditorKit noteEditorKit = new NotesEditorKit();
    private ContactModulePanel contactModel;
    /**
     * CustomField template parsed by loadRelations; the same objects are reused for every contact,
     * which is why showContact blanks their values before filling them.
     */
    private List relationEntries;
    private UserInfoData currentUser;
    private AttachmentTable attachmentTable;
    /**
     * Created in the constructor but only added as a tab by setSession.
     */
    private ContactJournalPanel journalPanel;
    private AdvancedTabbedPaneInterface tabPaneFactory;
    /**
     * Maps a contact to its picture: an empty byte array once loaded without a picture, or a
     * SoftReference to the bytes, which the garbage collector may clear and so force a reload.
     */
    private HashMap imageCache = new HashMap();
    /**
     * Set when showContact skips reloading attachments because the table is hidden;
     * refreshAttachments clears it.
     */
    boolean attachmentsStale = false;
    AbstractApplication application;
    private ResourceBundle resourceBundle = ResourceLoader.getBundle("Resources/Contact/LocaleInfo");
    /**
     * Delayed load scheduled by showContact; it is read and written while holding this panel's
     * lock, so a new selection can cancel a load that has not started.
     */
    ScheduledFuture pendingLoadTask = null;
    /**
     * Contact and flags from the latest showContact call, replayed by run.
     */
    ContactInfoDetails contact;
    int loadFlags;

    JButton addNoteButton;
    private JPanel noteInputPanel;
    private JTextPane noteInput;
    private JPanel detailsContainer;
    private JTextPane notesPane;
    private JPanel bottomPanel;
    private JScrollPane detailsScroll;
    private JScrollPane notesScroll;
    private JScrollPane noteInputScroll;
    private JSplitPane mainSplit;
    private JTabbedPane tabs;
    private JTextPane detailsPane;

    public ContactPreviewPanel(ContactModulePanel contactModel, AbstractApplication application)
    {
        // The tabbed pane must exist before initComponents, which takes its component from this
        // factory.
        this.tabPaneFactory = SwingPluggableExtensions.createTabbedPane();
        this.tabPaneFactory.setBoldActiveTab(true);
        this.tabPaneFactory.setTabStyle(2);
        // Builds the component tree; every later step in the constructor uses fields it assigns.
        initComponents();

        this.contactModel = contactModel;
        this.application = application;

        detailsPane.setEditorKit(new DetailEditorKit(0, true));
        // Wraps the existing BorderLayout so the busy overlay added below can sit above the tabs.
        detailsContainer.setLayout(new OverlayLayoutWrapper(detailsContainer.getLayout()));
        new TitledScrollHeader(false,
            "Resources/Contact/LocaleInfo",
            "Contact_Notes")
            .attach(notesScroll);

        // Add note button and callback
        addNoteButton.setAction(ActionFactory.createAction("Resources/LocaleInfo", "Add_Note", "AddAction", this));

        // Special panes: detail,notes,noteInput
        ((RichTextPane) detailsPane).setApplication(application);
        ((RichTextPane) notesPane).setApplication(application);
        ((RichTextPane) detailsPane).getViewHelper().setAutoScroll(false);
        ((RichTextPane) notesPane).getViewHelper().setAutoScroll(false);
        ((RichTextPane) detailsPane).setLinksEnabled(true);
        ((RichTextPane) notesPane).setLinksEnabled(true);
        ((RichTextPane) noteInput).setApplication(application);
        ((RichTextPane) noteInput).setEditingMode(true);
        ((RichTextPane) noteInput).setLinksEnabled(true);
        // Each edit of the note input re-evaluates whether the Add note button is enabled.
        noteInput.getDocument().addDocumentListener(this);
        // Remap the enter key to CTRL-enter

        InputMap inputMap = noteInput.getInputMap();
        // The Enter binding already in the input map is copied to Ctrl+Enter, so that combination
        // keeps the original text action, while plain Enter is rebound to a fresh key whose action
        // is an EnabledActionListener built on this panel.
        KeyStroke enterKeyStroke = KeyStroke.getKeyStroke( KeyEvent.VK_ENTER, 0 );
        Object enterKey = inputMap.get( enterKeyStroke );
        // If the map had no Enter binding, nothing is copied to Ctrl+Enter, but plain Enter is
        // still rebound below.
        if (enterKey!=null)
        {
            inputMap.put( KeyStroke.getKeyStroke( KeyEvent.VK_ENTER, KeyEvent.CTRL_MASK ), enterKey );
        }
        ActionMap actionMap = noteInput.getActionMap();
        // A new Object serves as the action map key, so it cannot clash with any existing action
        // name.
        Object newkey = new Object();
        inputMap.put( enterKeyStroke , newkey );
        actionMap.put( newkey, new EnabledActionListener(this) );

        // Styles
        this.styleContext = new StyleContext();
        // Styles derived from normalStyle inherit its font family and any attribute they do not
        // set themselves; applyFontScale sets their sizes later.
        this.normalStyle = this.styleContext.addStyle("normalAttr", null);
        this.nameStyle = this.styleContext.addStyle("nameAttr", this.normalStyle);
        // The name keeps a fixed 20 point size; applyFontScale does not scale it.
        StyleConstants.setFontSize(this.nameStyle, 20);
        StyleConstants.setBold(this.nameStyle, true);

        this.headerStyle = this.styleContext.addStyle("headerAttr", this.normalStyle);

        this.phoneStyle = this.styleContext.addStyle("phoneAttr", this.normalStyle);

        this.noteStyle = this.styleContext.addStyle("noteAttr", this.normalStyle);

        // Stock pictures used when a contact's cached picture is an empty array; group contacts
        // get the second one.
        this.defaultContactIcon =  new FramedIcon(
            new ImageIcon(getClass().getResource("/Icons/ArtisticMan32.png")).getImage(),
            98,
            FramedIcon.DEFAULT_FRAME,
            true);
        this.groupContactIcon =  new FramedIcon(
            new ImageIcon(getClass().getResource("/Icons/Recipient32.png")).getImage(),
            98,
            FramedIcon.DEFAULT_FRAME,
            true);

        // iconStyle has no parent and is shared: showContact sets its icon for the contact being
        // rendered before inserting it.
        iconStyle = styleContext.addStyle("iconAttr", null);
        // paragraphStyle carries only the tab stops applyFontScale computes for the label and
        // value columns.
        paragraphStyle = styleContext.addStyle("paragraphAttr", null);

        // Overlay
        overlayComponent = BusyIndicatorFactory.create(BusyIndicatorStyle.OVERLAY, false);
        // Fixed 40 by 40 bounds; it is shown only while a contact's details are pending.
        overlayComponent.setBounds(0, 0, 40, 40);
        overlayComponent.setVisible(false);
        // Index 0 makes the overlay the container's first child, which Swing paints above the
        // tabs.
        detailsContainer.add(overlayComponent, "overlay", 0);

        // Attachments
        attachmentTable = new AttachmentTable( 0, true, application);
        // Attach, delete and open are enabled, and this panel is the host, so onAttachmentsChanged
        // hears table changes.
        attachmentTable.setAttachEnabled( true );
        attachmentTable.setDeleteEnabled(true);
        attachmentTable.setOpenEnabled(true);
        attachmentTable.setContentBorder( BorderFactory.createEmptyBorder() );
        attachmentTable.setColumnsVisible( true, true, false );
        attachmentTable.setHost( this );
        attachmentTable.setForceOpaque( true );
        attachmentTable.setBackground( Color.white );
        detailsPane.setBorder( BorderFactory.createEmptyBorder( 5, 5, 0, 0) );
        // The attachments tab follows the details tab that initComponents added.
        tabs.addTab(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "File_Attachments"),
                    attachmentTable);

        // journalPanel gets added in setSession() if the user is GOLD1
        journalPanel = new ContactJournalPanel( application );

        // Starts in the no-selection state, which also empties attachments and the journal and
        // disables Add note.
        showContact(null, 0);

        // Listens to the attachment table's component events; it is registered after the first
        // render, alongside the attachmentsStale flag that showContact sets while the table is
        // hidden.
        attachmentTable.addComponentListener(new ShownAdapter(this));
    }

    /**
     * Stores the session and finishes the setup that needs it; refresh, setCurrentUser and
     * saveSplitPosition all read the session, so this must come first.
     */
    public void setSession(ContactBookConfig session)
    {
        this.session = session;
        // The note kit is configured with this panel, the application thread pool and the sandbox
        // flag before it becomes the notes pane's editor kit.
        this.noteEditorKit.configure( null, this, application.getThreadPool(), false, application.isSandboxRestricted() );
        this.notesPane.setEditorKit(this.noteEditorKit);
        // session.fontScaleIndex indexes a three-entry factor table, so it must be 0, 1 or 2.
        applyFontScale(session.fontScaleIndex);

        // Restores the divider from the local store, falling back to 300 pixels; saveSplitPosition
        // writes the same key.
        mainSplit.setDividerLocation(
            session.getUserProperties(UserPreferenceDataInterface.StoreType.LOCALSTORE).getInt(
            null,
            "ContactDetailNoteSplitPane",
            300));

        // Add journalPanel if user is GOLD1
        if (this.application.getUserPreferenceData().isGoldUser("GOLD1", false, null, null)) {
            // The journal tab appears only when the gold check for GOLD1 passes.
            tabs.addTab(
                LocaleUtils.getString("Resources/Contact/LocaleInfo", "Journal_Activities"),
                journalPanel);
        }
    }

    /**
     * Recomputes the shared text styles from the look and feel's TextPane font times a factor
     * chosen by scaleIndex, then passes the same factor to the notes pane and its kit.
     */
    public void applyFontScale(int scaleIndex)
    {
        // Normal and compact looks use different factor tables; a scaleIndex outside 0 to 2 throws
        // ArrayIndexOutOfBoundsException.
        float[] fs = {1.0f, 1.3f, 1.6f};
        if (LookUtils.isCompactLook())
        {
            fs = new float[] {0.9f, 1.1f, 1.3f};
        }
        Font font = UIManager.getFont("TextPane.font");
        // Falls back to 12 point Dialog when the look and feel defines no TextPane font.
        if (font == null)
        {
            font = new Font("Dialog", Font.PLAIN, 12);
        }
        StyleConstants.setFontFamily(this.normalStyle, font.getFamily());
        // The product is truncated: a 12 point font with factor 1.3 gives 15.6, stored as 15; in
        // the compact look index 2 also gives 12 × 1.3 = 15.
        int fontSize = (int)(font.getSize() * fs[scaleIndex]);
        StyleConstants.setFontSize(this.normalStyle, fontSize);
        StyleConstants.setFontSize(this.headerStyle, fontSize);
        StyleConstants.setBold(this.headerStyle, true);
        StyleConstants.setFontSize(this.phoneStyle, fontSize);
        StyleConstants.setBold(this.phoneStyle, true);
        StyleConstants.setForeground(this.phoneStyle, Color.blue);

        StyleConstants.setFontSize(this.noteStyle, fontSize);

        // Any failure in this block, such as a missing or non-numeric resource entry, is swallowed
        // and the previous tab set stays in place.
        try
        {
            // Two tab stops from the ContactDetailTabStops resource, each scaled by the same
            // factor; an entry of 100 at factor 1.6 becomes a stop at 160. They align the label,
            // tab, value rows that showContact writes.
            TabStop[] ts = new TabStop[2];
            ts[0] = new TabStop((float)(Integer.parseInt(ResourceLoader.getStringArray("ContactDetailTabStops")[0])*fs[scaleIndex]));
            ts[1] = new TabStop((float)(Integer.parseInt(ResourceLoader.getStringArray("ContactDetailTabStops")[1])*fs[scaleIndex]));
            StyleConstants.setTabSet(this.paragraphStyle, new TabSet(ts));
            // The true argument replaces the details pane's paragraph attributes rather than
            // merging with them.
            this.detailsPane.setParagraphAttributes(this.paragraphStyle, true);
        }
        catch (Throwable t)
        {
        }

        ((RichTextPane) this.notesPane).applyScale(null, fs[scaleIndex], null);
        // The note kit gets the same factor so notes rendered later match the pane's scale.
        this.noteEditorKit.setScale(fs[scaleIndex]);
    }

    void clearCache()
    {
        // Dropping the cached pictures makes the next showContact of each contact schedule a fresh
        // load.
        this.imageCache.clear();
        this.attachmentTable.clear();
    }

    @Override
    public void updateUI()
    {
        // JPanel's own constructor calls updateUI before this class's fields are set, so the
        // session check keeps this away from null styles; after setSession it reapplies the scale
        // and re-renders.
        super.updateUI();
        if (this.session != null)
        {
            applyFontScale(this.session.fontScaleIndex);
            run();
        }
    }

    public void updateLayout(int options)
    {
        // Option 1 stacks details above notes; any other value puts them side by side.
        if (options == 1)
        {
            // Details at top, notes at bottom
            this.mainSplit.setOrientation(JSplitPane.VERTICAL_SPLIT);
        }
        else
        {
            // Details at left, notes at right
            this.mainSplit.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
        }
        // The availability of the pluggable extensions is passed to the border helper for the
        // attachment and details panes, while the notes pane always gets false.
        boolean wideTabStrip = SwingPluggableExtensions.isAvailable();
        ScrollBorders.apply(this.attachmentTable, wideTabStrip, false, false, false, null, 480);
        if (SystemUtils.isMacOS())
        {
            this.detailsScroll.setViewportBorder( BorderFactory.createEmptyBorder( 2, 2, 2, 2 ) );
            this.notesScroll.setViewportBorder( BorderFactory.createEmptyBorder( 2, 2, 2, 2 ) );
        }
        ScrollBorders.apply(this.detailsScroll, wideTabStrip, false, false, false, null, 480);
        ScrollBorders.apply(this.notesScroll, false, false, false, false, null, 480);
        // Borderless themes border all sides of both panels; otherwise the sides depend on the
        // split orientation and, when stacked, on whether the locale reads left to right.
        if (ThemeUtils.isBorderlessTheme())
        {
            ThemeUtils.setPanelBorders(this.detailsContainer, true, true, true, true, true);
            ThemeUtils.setPanelBorders(this.bottomPanel, true, true, true, true, true);
        }
        else if (options == 1)
        {
            ThemeUtils.setPanelBorders(this.detailsContainer, false, true, LocaleUtils.getComponentOrientation().isLeftToRight(), true, true);
            ThemeUtils.setPanelBorders(this.bottomPanel, false, true, LocaleUtils.getComponentOrientation().isLeftToRight(), true, true);
        }
        else
        {
            ThemeUtils.setPanelBorders(this.detailsContainer, false, true, false, true, true);
            ThemeUtils.setPanelBorders(this.bottomPanel, false, true, true, true, true);
        }
    }

    /**
     * Reads the session's custom field template for this user's code, so setSession must have been
     * called.
     */
    public void setCurrentUser(UserInfoData user)
    {
        this.currentUser = user;
        loadRelations(this.session.getModuleCustomFieldsTemplate(0, user.getUserCode()));
    }

    /**
     * Reloads the template only when a user has been set, then reapplies the font scale and
     * re-renders the current contact.
     */
    public void refresh()
    {
        if (this.currentUser != null)
        {
            loadRelations(this.session.getModuleCustomFieldsTemplate(0, this.currentUser.getUserCode()));
        }
        applyFontScale(this.session.fontScaleIndex);
        run();
    }

    /**
     * Stores the divider position under the key setSession reads back.
     */
    public void saveSplitPosition()
    {
        this.session.getUserProperties(UserPreferenceDataInterface.StoreType.LOCALSTORE).setInt(
            null,
            "ContactDetailNoteSplitPane",
            this.mainSplit.getDividerLocation());
    }

    public void paintComponent(Graphics g)
    {
        // ThemeUtils graphics setup is applied before the normal panel painting.
        ThemeUtils.setupGraphics(g, false);
        super.paintComponent(g);
    }

    /**
     * Re-renders the most recent contact with its stored flags; refresh and updateUI call it
     * directly.
     */
    public void run()
    {
        showContact(this.contact, this.loadFlags);
    }

    /**
     * Returns null when the contact was never loaded or its SoftReference was cleared, and an
     * empty array when it was loaded without a picture; showContact treats null as a reason to
     * schedule a load.
     */
    private byte[] getCachedIcon(ContactInfoDetails contact)
    {
        Object cachedObject = this.imageCache.get(contact);
        if ((cachedObject == null) || (cachedObject instanceof byte[]))
        {
            return (byte[])cachedObject;
        }
        return (byte[])((SoftReference)cachedObject).get();
    }

    /**
     * Shows the given contact, scheduling a background load when its details
     * or picture are not available yet.
     */
    void showContact(ContactInfoDetails contact, int options)
    {
        // Cancelling with false lets a load that already started finish; only a pending one is
        // dropped. The lock keeps this in step with the scheduling further down.
        synchronized (this)
        {
            if (this.pendingLoadTask != null)
            {
                this.pendingLoadTask.cancel(false);
                this.pendingLoadTask = null;
            }
            this.contact = contact;
            this.loadFlags = options;
        }

        // Update details pane
        StyledDocument doc = this.detailsPane.getStyledDocument();

        // With no contact the pane shows the localized no-selection text in the name style and the
        // notes pane is emptied.
        if (contact == null)
        {
            this.overlayComponent.setVisible(false);
            // No contact: show the no-selection text
            try
            {
                doc.remove(0, doc.getLength());
                doc.insertString(
                    doc.getLength(),
                    LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "No_Selection"),
                    this.nameStyle);
                this.notesPane.getDocument().remove(0, notesPane.getDocument().getLength());
            }
            catch (Throwable t)
            {
                UVCLogger.log(t, null, true);
            }
            // Clear the attachment table
            refreshAttachments();
            // With contact null, refreshAttachments has emptied a non-empty table; the journal is
            // reset too and Add note stays disabled.
            updateJournalPanel();
            this.addNoteButton.setEnabled(false);

            return;
        }
        else
        {
            // With a contact, the Add note button depends on read-only state and on whether the
            // note input holds text.
            updateAddNoteButton();
        }
        byte [] iconData = getCachedIcon(contact);
        // Until the contact is extended and a picture entry is cached, only its name shows with
        // the busy overlay and a RefreshTask runs on the application pool after 200 ms; another
        // selection within that delay cancels it above.
        if (!(contact.isExtended()) || (iconData == null))
        {
            try
            {
                doc.remove(0, doc.getLength());
                doc.insertString(doc.getLength(),
                                 contact.toString() + "\n\n", this.nameStyle);
                this.overlayComponent.setVisible(true);
                this.notesPane.getDocument().remove(0, notesPane.getDocument().getLength());
            }
            catch (Throwable t)
            {
                UVCLogger.log(t, null, true);
            }
            synchronized (this)
            {
                // Assigned under the lock so a concurrent showContact sees either no task or this
                // one when it cancels.
                pendingLoadTask = application.getThreadPool().schedule(new RefreshTask(this), 200L);
            }
        }
        else
        {
            // Full render: the overlay is hidden and the details document is rebuilt from scratch
            // in a fixed order of sections.
            this.overlayComponent.setVisible(false);
            try
            {
                doc.remove(0, doc.getLength());
                if (iconData != null)
                {
                    // A non-empty array is a real picture, scaled to 96 by 96 and framed at 98; an
                    // empty array means loadContactData found none, so a stock icon is chosen by
                    // group status.
                    if (iconData.length > 0)
                    {
                        try
                        {
                            Image image = ImageScaler.scale(new ImageIcon(iconData).getImage(),
                                                           96, 96, true);
                            StyleConstants.setIcon(iconStyle, new FramedIcon(image, 98, null, false));
                        }
                        catch (Throwable t)
                        {
                            UVCLogger.log(t, null, true);
                        }
                    }
                    else
                    {
                        if (contact.isGroupContact())
                        {
                            StyleConstants.setIcon(iconStyle, groupContactIcon);
                        }
                        else
                        {
                            StyleConstants.setIcon(iconStyle, defaultContactIcon);
                        }
                    }
                }
                // The single space carries the icon attribute, so the picture appears before the
                // name on the first line.
                doc.insertString(doc.getLength(), " ", iconStyle);
                doc.insertString(doc.getLength(),
                                 " " + contact.toString() + "\n\n", this.nameStyle);
                // A positive priority indexes the FollowUpStatusText resource array, so it must
                // lie within that array; priority 2 gives element 2 followed by a colon and a tab.
                if (contact.getPriority() > 0)
                {
                    String followUpCaption = ResourceLoader.getStringArray("FollowUpStatusText")[contact.getPriority()]
                                             + ":\t";
                    doc.insertString(doc.getLength(), followUpCaption, this.headerStyle);

                    // Message and date are each optional; the newline is written even without a
                    // message so the date row starts on its own line.
                    ContactEntry entry = contact.findNode(FOLLOWUPMESSAGE);
                    if (entry != null)
                    {
                        doc.insertString(doc.getLength(), entry.toString(), this.normalStyle);
                    }
                    doc.insertString(doc.getLength(), "\n", this.normalStyle);

                    entry = contact.findNode(FOLLOWUPDATE);
                    if (entry != null)
                    {
                        doc.insertString(doc.getLength(),
                                         LocaleUtils.getString("Resources/LocaleInfo", "Follow_up_date:") + '\t',
                                         this.headerStyle);
                        doc.insertString(doc.getLength(), entry.toString() + '\n', this.normalStyle);
                    }
                }
                // Each simple field follows one pattern: a bold localized label ending in a tab,
                // then the value in the normal style, skipped when null or empty.
                String value = contact.getJobTitle();
                if (value != null && value.length() > 0)
                {
                    doc.insertString(doc.getLength(),
                                     LocaleUtils.getString("Resources/Contact/LocaleInfo", "Company:") + '\t',
                                     this.headerStyle);
                    doc.insertString(doc.getLength(), value + '\n', this.normalStyle);
                }
                value = contact.getDisplayName();
                if (value != null && value.length() > 0)
                {
                    doc.insertString(doc.getLength(),
                                     LocaleUtils.getString("Resources/Contact/LocaleInfo", "Display_Name:") + '\t',
                                     this.headerStyle);
                    doc.insertString(doc.getLength(), value + '\n', this.normalStyle);
                }
                value = contact.getDepartment();
                if (value != null && value.length() > 0)
                {
                    doc.insertString(doc.getLength(),
                                     LocaleUtils.getString("Resources/Contact/LocaleInfo", "Occupation:") + '\t',
                                     this.headerStyle);
                    doc.insertString(doc.getLength(), value + '\n', this.normalStyle);
                }

                // findNode returns null when the contact lacks that field, which skips the whole
                // row.
                ContactEntry entry = contact.findNode(DATEOFBIRTH);
                if (entry != null)
                {
                    doc.insertString(doc.getLength(),
                                     LocaleUtils.getString("Resources/Contact/LocaleInfo", "Birthday:") + '\t',
                                     this.headerStyle);
                    doc.insertString(doc.getLength(), entry.toString() + '\n', this.normalStyle);
                }

                entry = contact.findNode(CREATEDBYNAME);
                if (entry != null)
                {
                    doc.insertString(doc.getLength(),
                                     LocaleUtils.getString("Resources/Contact/LocaleInfo", "Created_by:") + '\t',
                                     this.headerStyle);
                    doc.insertString(doc.getLength(), entry.toString() + '\n', this.normalStyle);
                }

                // Addresses get a blank line and a label on its own line, the formatted address,
                // then a space styled as a Show on Map button; when offline the style is null and
                // a plain space is written.
                entry = contact.findNode(HADDRESS);
                if (entry != null)
                {
                    doc.insertString(doc.getLength(),
                                     '\n' + LocaleUtils.getString("Resources/Contact/LocaleInfo", "Home_Address:") + '\n',
                                     this.headerStyle);
                    doc.insertString(doc.getLength(), entry.toString() + '\n', this.normalStyle);
                    doc.insertString(doc.getLength(), " ", createAddressLink((Address)entry.getValue()));
                    doc.insertString(doc.getLength(), "\n", this.normalStyle);
                }

                entry = contact.findNode(BADDRESS);
                if (entry != null)
                {
                    doc.insertString(doc.getLength(),
                                     '\n' + LocaleUtils.getString("Resources/Contact/LocaleInfo", "Business_Address:") + '\n',
                                     this.headerStyle);
                    doc.insertString(doc.getLength(), entry.toString() + '\n', this.normalStyle);
                    doc.insertString(doc.getLength(), " ", createAddressLink((Address)entry.getValue()));
                    doc.insertString(doc.getLength(), "\n", this.normalStyle);
                }

                entry = contact.findNode(OADDRESS);
                if (entry != null)
                {
                    doc.insertString(doc.getLength(),
                                     '\n' + LocaleUtils.getString("Resources/Contact/LocaleInfo", "Other_Address:") + '\n',
                                     this.headerStyle);
                    doc.insertString(doc.getLength(), entry.toString() + '\n', this.normalStyle);
                    doc.insertString(doc.getLength(), " ", createAddressLink((Address)entry.getValue()));
                    doc.insertString(doc.getLength(), "\n", this.normalStyle);
                }

                // A blank line separates the address block from the phone rows.
                doc.insertString(doc.getLength(), "\n", this.headerStyle);
                entry = contact.findNode(HPHONE);
                if (entry != null)
                {
                    // Dialable rows insert the formatted number as a link button whose command
                    // carries the call target; the cast requires the phone node to be a
                    // ContactFieldLink.
                    doc.insertString(doc.getLength(),
                                     LocaleUtils.getString("Resources/Contact/LocaleInfo", "Home_Phone:") + '\t',
                                     this.headerStyle);
                    // The action command is built from the owner code, the contact code and the
                    // number to dial, separated by semicolons. contactModel receives the click.
                    doc.insertString(doc.getLength(), entry.formatValue(false, false),
                                     createButtonStyle(
                                        entry.formatValue(false, false),
                                        "CallToAction" + contact.getUserCode() + ";" + contact.getCode() + ";" + ((ContactFieldLink) entry).getNumber(),
                                        this.contactModel));
                    doc.insertString(doc.getLength(), "\n", this.headerStyle);
                }

                // Same as the home phone; with user code 7, contact code 42 and number 123 the
                // command reads CallToAction7;42;123.
                entry = contact.findNode(HPHONE2);
                if (entry != null)
                {
                    doc.insertString(doc.getLength(),
                                     LocaleUtils.getString("Resources/Contact/LocaleInfo", "Home_Phone2:") + '\t',
                                     this.headerStyle);
                    doc.insertString(doc.getLength(), entry.formatValue(false, false),
                                     createButtonStyle(
                                        entry.formatValue(false, false),
                                        "CallToAction" + contact.getUserCode() + ";" + contact.getCode() + ";" + ((ContactFieldLink) entry).getNumber(),
                                        this.contactModel));
                    doc.insertString(doc.getLength(), "\n", this.headerStyle);
                }

                entry = contact.findNode(BPHONE);
                if (entry != null)
                {
                    doc.insertString(doc.getLength(),
                                     LocaleUtils.getString("Resources/Contact/LocaleInfo", "Business_Phone:") + '\t',
                                     this.headerStyle);
                    doc.insertString(doc.getLength(), entry.formatValue(false, false),
                                     createButtonStyle(
                                        entry.formatValue(false, false),
                                        "CallToAction" + contact.getUserCode() + ";" + contact.getCode() + ";" + ((ContactFieldLink) entry).getNumber(),
                                        this.contactModel));
                    doc.insertString(doc.getLength(), "\n", this.headerStyle);
                }

                entry = contact.findNode(BPHONE2);
                if (entry != null)
                {
                    doc.insertString(doc.getLength(),
                                     LocaleUtils.getString("Resources/Contact/LocaleInfo", "Business_Phone_2:") + '\t',
                                     this.headerStyle);
                    doc.insertString(doc.getLength(), entry.formatValue(false, false),
                                     createButtonStyle(
                                        entry.formatValue(false, false),
                                        "CallToAction" + contact.getUserCode() + ";" + contact.getCode() + ";" + ((ContactFieldLink) entry).getNumber(),
                                        this.contactModel));
                    doc.insertString(doc.getLength(), "\n", this.headerStyle);
                }

                // Fax numbers are plain text, not buttons, so they end with their own newline in
                // the normal style.
                entry = contact.findNode(HFAX);
                if (entry != null)
                {
                    doc.insertString(doc.getLength(),
                                     LocaleUtils.getString("Resources/Contact/LocaleInfo", "Home_Fax:") + '\t',
                                     this.headerStyle);
                    doc.insertString(doc.getLength(), entry.formatValue(false, false) + '\n', this.normalStyle);
                }

                entry = contact.findNode(BFAX);
                if (entry != null)
                {
                    doc.insertString(doc.getLength(),
                                     LocaleUtils.getString("Resources/Contact/LocaleInfo", "Business_Fax:") + '\t',
                                     this.headerStyle);
                    doc.insertString(doc.getLength(), entry.formatValue(false, false) + '\n', this.normalStyle);
                }

                entry = contact.findNode(MPHONE);
                if (entry != null)
                {
                    doc.insertString(doc.getLength(),
                                     LocaleUtils.getString("Resources/Contact/LocaleInfo", "Mobile_Phone:") + '\t',
                                     this.headerStyle);
                    doc.insertString(doc.getLength(), entry.formatValue(false, false),
                                     createButtonStyle(
                                        entry.formatValue(false, false),
                                        "CallToAction" + contact.getUserCode() + ";" + contact.getCode() + ";" + ((ContactFieldLink) entry).getNumber(),
                                        this.contactModel));
                    doc.insertString(doc.getLength(), "\n", this.headerStyle);
                }

                entry = contact.findNode(MPAGER);
                if (entry != null)
                {
                    doc.insertString(doc.getLength(),
                                     LocaleUtils.getString("Resources/Contact/LocaleInfo", "Pager:") + '\t',
                                     this.headerStyle);
                    doc.insertString(doc.getLength(), entry.formatValue(false, false),
                                     createButtonStyle(
                                        entry.formatValue(false, false),
                                        "CallToAction" + contact.getUserCode() + ";" + contact.getCode() + ";" + ((ContactFieldLink) entry).getNumber(),
                                        this.contactModel));
                    doc.insertString(doc.getLength(), "\n", this.headerStyle);
                }

                // Email rows use a SendEmailAction5 command: user code, contact code and the
                // recipient string MessageRecipientData builds from the contact's name and the
                // address, separated by semicolons; contactModel handles the click.
                entry = contact.findNode(HEMAIL);
                if (entry != null)
                {
                    doc.insertString(doc.getLength(),
                                     LocaleUtils.getString("Resources/Contact/LocaleInfo", "Home_Email:") + '\t',
                                     this.headerStyle);
                    doc.insertString(
                        doc.getLength(),
                        entry.formatValue(false, false),
                        createButtonStyle(
                        entry.formatValue(false, false),
                        "SendEmailAction5;" + contact.getUserCode()
                        + ";"+ contact.getCode() + ";"
                        + MessageRecipientData.toString(5, contact.toString(), entry.formatValue(false, false), false),
                        this.contactModel));
                    doc.insertString(doc.getLength(), "\n", this.headerStyle);
                }

                entry = contact.findNode(EMAIL);
                if (entry != null)
                {
                    doc.insertString(doc.getLength(),
                                     LocaleUtils.getString("Resources/Contact/LocaleInfo", "Email:") + '\t',
                                     this.headerStyle);
                    doc.insertString(
                        doc.getLength(),
                        entry.formatValue(false, false),
                        createButtonStyle(
                        entry.formatValue(false, false),
                        "SendEmailAction5;" + contact.getUserCode()
                        + ";"+ contact.getCode() + ";"
                        + MessageRecipientData.toString(5, contact.toString(), entry.formatValue(false, false), false),
                        this.contactModel));
                    doc.insertString(doc.getLength(), "\n", this.headerStyle);
                }

                entry = contact.findNode(BEMAIL);
                if (entry != null)
                {
                    doc.insertString(doc.getLength(),
                                     LocaleUtils.getString("Resources/Contact/LocaleInfo", "Work_Email:") + '\t',
                                     this.headerStyle);
                    doc.insertString(
                        doc.getLength(),
                        entry.formatValue(false, false),
                        createButtonStyle(
                        entry.formatValue(false, false),
                        "SendEmailAction5;" + contact.getUserCode()
                        + ";"+ contact.getCode() + ";"
                        + MessageRecipientData.toString(5, contact.toString(), entry.formatValue(false, false), false),
                        this.contactModel));
                    doc.insertString(doc.getLength(), "\n", this.headerStyle);
                }

                // Web addresses are shown as plain text, not links.
                entry = contact.findNode(BURL);
                if (entry != null)
                {
                    doc.insertString(doc.getLength(),
                                     LocaleUtils.getString("Resources/Contact/LocaleInfo", "Work_Web:") + '\t',
                                     this.headerStyle);
                    doc.insertString(doc.getLength(), entry.formatValue(false, false) + '\n', this.normalStyle);
                }

                entry = contact.findNode(URL);
                if (entry != null)
                {
                    doc.insertString(doc.getLength(),
                                     LocaleUtils.getString("Resources/Contact/LocaleInfo", "Web:") + '\t',
                                     this.headerStyle);
                    doc.insertString(doc.getLength(), entry.formatValue(false, false) + '\n', this.normalStyle);
                }
                // Linked categories arrive as one ready-formatted string.
                String categoryLinks = contact.getCategoryLinks();
                if (categoryLinks != null && categoryLinks.length() > 0)
                {
                    doc.insertString(doc.getLength(),
                                     LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Linked_Categories:") + '\t',
                                     this.headerStyle);
                    doc.insertString(doc.getLength(), categoryLinks + '\n', this.normalStyle);
                }

                entry = contact.findNode(CONTACTLINKS);
                if (entry != null)
                {
                    doc.insertString(doc.getLength(),
                                     LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Linked_Contacts:") + '\t',
                                     this.headerStyle);
                    doc.insertString(doc.getLength(), entry.formatValue(false, false) + '\n', this.normalStyle);
                }

                // Custom fields render only when the contact has a stored value string and the
                // template has entries.
                String customFields = contact.getCustomFieldValues();
                if (customFields != null && this.relationEntries != null
                    && this.relationEntries.size() > 0)
                {
                    // Values are blanked first because the same CustomField objects served the
                    // previous contact.
                    Iterator it = this.relationEntries.iterator();
                    while (it.hasNext())
                    {
                        CustomField e = (CustomField)it.next();
                        e.setValue("");
                    }
                    // If the stored string does not parse, the whole custom field block is
                    // skipped.
                    Document fieldsDocument = LinkedItemLoader.parseDocument(customFields);
                    if (fieldsDocument != null)
                    {
                        LinkedItemLoader.fillValues(this.relationEntries, fieldsDocument);
                        doc.insertString(doc.getLength(), "\n", this.headerStyle);
                        it = this.relationEntries.iterator();
                        while (it.hasNext())
                        {
                            CustomField e = (CustomField)it.next();
                            String text = e.getValue();
                            // Only null values are skipped; a field still holding the empty string
                            // from the reset prints its label with an empty value.
                            if (text != null)
                            {
                                doc.insertString(doc.getLength(), e.label + '\t', this.headerStyle);
                                doc.insertString(doc.getLength(), text + '\n', this.normalStyle);
                            }
                        }
                    }
                }
                // Relations come from the module's cached nodes and contacts, not from this
                // contact's own record.
                doc.insertString(doc.getLength(), '\n' +
                                 LocaleUtils.getString("Resources/Contact/LocaleInfo", "Links_and_Relationships:") + '\n',
                                 this.headerStyle);
                List relations = this.contactModel.getCachedContactNodes();
                List contacts = this.contactModel.getCachedContacts();
                Iterator it = relations.iterator();
                while (it.hasNext())
                {
                    ContactGroupLink relation = (ContactGroupLink)it.next();
                    // Inactive links are ignored.
                    if (!relation.isActive())
                    {
                        continue;
                    }
                    // The contact can sit on either side of a link; the code on the other side is
                    // looked up among the cached contacts.
                    if ((contact.getCode() == relation.contactCode)
                        || (contact.getCode() == relation.groupCode))
                    {
                        ContactInfoDetails linkedContact = null;
                        if (contact.getCode() == relation.contactCode)
                        {
                            linkedContact = this.contactModel.findContactByCode(relation.groupCode, contacts);
                        }
                        else
                        {
                            linkedContact = this.contactModel.findContactByCode(relation.contactCode, contacts);
                        }
                        // A link whose other side is not in the cache prints nothing.
                        if (linkedContact != null)
                        {
                            // The button command is LinkedContact followed by the code, for
                            // example LinkedContact42, which actionPerformed handles by opening
                            // that contact.
                            doc.insertString(doc.getLength(),
                                             linkedContact.toString(),
                                             createButtonStyle(
                                                linkedContact.toString(),
                                                "LinkedContact" + Integer.toString(
                                                linkedContact.getCode()),
                                                this));
                            doc.insertString(doc.getLength(), "\n", this.normalStyle);
                        }
                    }
                }

                entry = contact.findNode(NOTES);
                // The kit is reset and its attachment owner cleared for each contact;
                // onAttachmentsChanged reloads the notes with the owner set once attachments
                // exist.
                this.noteEditorKit.reset();
                this.noteEditorKit.attachmentCode = null;
                ((RichTextPane) this.notesPane).setContent(
                    entry != null ? entry.toString() : null,
                    null, this.noteEditorKit);

                // Reloading a hidden table is deferred through attachmentsStale.
                if (this.attachmentTable.isShowing())
                {
                    refreshAttachments();
                }
                else
                {
                    this.attachmentsStale = true;
                }

                updateJournalPanel();

                // Both panes return to the top so a new contact does not open scrolled to where
                // the previous one was.
                this.detailsPane.setCaretPosition(0);
                this.notesPane.setCaretPosition(0);
                ((RichTextPane) this.detailsPane).getViewHelper().scrollTo(0);
                ((RichTextPane) this.notesPane).getViewHelper().scrollTo(0);
            }
            catch (Throwable t)
            {
                UVCLogger.log(t, null, true);
            }
        }
    }

    /**
     * Loads attachments for the current contact, or empties the table when there is no contact or
     * its code is 0.
     */
    final void refreshAttachments()
    {
        // Check if there is a valid contact
        if (this.contact != null && contact.getCode() != 0)
        {
            // Contacts with bit 0x00001000 set in their flags use the load overload taking 0; the
            // rest pass an empty ContactRelation array.
            if ((contact.getBitFlags() & 0x00001000) > 0)
            {
                attachmentTable.load(contact.getCode(), contact.getUserCode(), 0);
            }
            else
            {
                attachmentTable.load(contact.getCode(), contact.getUserCode( ), new ContactRelation[0]);
            }
        }
        else
        {
            // The empty load is skipped when the table already holds nothing.
            if (attachmentTable.getAttachmentCount() != 0)
            {
                attachmentTable.load(0, 0, new ContactRelation[0]);
            }
        }
        // Cleared on every path, so a stale mark does not outlive this reload.
        this.attachmentsStale = false;
    }

    /**
     * Gives the journal the contact's code, owner, display name and three email addresses, each
     * null when absent, and reloads only if the journal is showing; without a contact it resets to
     * code 0 and clears activities.
     */
    private void updateJournalPanel()
    {
        if (contact != null && contact.getCode() != 0)
        {
            String workEmail = null;
            String email = null;
            String homeEmail = null;
            ContactEntry entry = contact.findNode(EMAIL);
            if (entry != null)
            {
                email = entry.toString();
            }
            entry = contact.findNode(BEMAIL);
            if (entry != null)
            {
                workEmail = entry.toString();
            }
            entry = contact.findNode(HEMAIL);
            if (entry != null)
            {
                homeEmail = entry.toString();
            }
            journalPanel.setContactData(
                contact.getCode(), contact.getUserCode(),contact.getDisplayName(),
                email,workEmail, homeEmail);
            journalPanel.reloadIfShowing();
        }
        else
        {
            journalPanel.setContactData(
                0,0,"",null,null,null);
            journalPanel.clearActivities();
        }
    }

    /**
     * Returns null while the global pool reports disconnected; otherwise a Show on Map button with
     * an empty command, whose listener is a ShowOnMapAction for the address.
     */
    private AttributeSet createAddressLink(Address address)
    {
        if (application.getGlobalPool().isDisconnected() )
        {
            return null;
        }
        return createButtonStyle(
                   LocaleUtils.getString("Resources/Contact/LocaleInfo",
                                             "Show_on_Map"), "", new ShowOnMapAction(this, address));
    }

    /**
     * Wraps a new link IconButton in a style whose component attribute makes the text pane show
     * the button in place of the inserted text. Each call adds a same-named style to the default
     * StyleContext and returns the new Style, so every inserted link keeps its own button and
     * listener.
     */
    private AttributeSet createButtonStyle(String text, String action, ActionListener listener)
    {
        Style buttonStyle = StyleContext.getDefaultStyleContext().addStyle("DefaultTextPaneButtonStyle", null);
        IconButton button = new IconButton(Icon2.LINK, 16);
        button.setText(text);
        button.setActionCommand(action);
        button.addActionListener(listener);
        StyleConstants.setComponent(buttonStyle, button);
        return buttonStyle;
    }

    /**
     * Parses the template into relationEntries and reports whether parsing gave a list;
     * setCurrentUser and refresh ignore the result.
     */
    private boolean loadRelations(String categoryValues)
    {
        this.relationEntries = LinkedItemLoader.parseTemplate(categoryValues);
        if (relationEntries == null)
        {
            return false;
        }
        return true;
    }

    /**
     * Fetches the record and picture through a ContactLoader and stores what showContact needs: a
     * picture cache entry and, for a contact not yet extended, its extended info.
     */
    final void loadContactData(ContactInfoDetails contact, int loadFlags)
    {
        ContactLoader loader = new ContactLoader(this.application);
        loader.loadContact(contact.getCode(), loadFlags);
        // A record code of 0 means nothing was found; nothing is cached then, so showContact still
        // sees no picture entry.
        if (loader.contactRecord.code == 0)
        {
            return;
        }
        // An empty array marks a picture already looked up and absent, which is distinct from the
        // null getCachedIcon returns for one never loaded.
        if (loader.photo.imageData == null)
        {
            this.imageCache.put(contact, new byte[0]);
        }
        else
        {
            // The bytes are held softly so memory pressure may drop them, making a later render
            // schedule another load.
            this.imageCache.put(contact,
                                new SoftReference(loader.photo.imageData));
        }
        if (contact.isExtended())
        {
            // Bail out if already extended, we only want to update icon
            return;
        }
        // Once the record, three addresses, server stamp, notes and last sync date are added,
        // isExtended lets showContact do a full render.
        contact.addExtendedInfo(
            loader.contactRecord,
            loader.businessAddress,
            loader.otherAddress,
            loader.homeAddress,
            loader.serverStamp,
            loader.notes,
            loader.lastSyncDate);
    }

    /**
     * Adds a time-stamped paragraph holding the input text to the contact's notes, submits the
     * result through contactModel, then clears the input.
     */
    final void saveNote()
    {
        if (this.contact == null) {
            return;
        }
        String body = noteInput.getText();
        // The paragraph has no top margin and holds the current date and time in bold, a line
        // break, the body, then two more breaks.
        String note = "<p style=\"margin-top: 0\"><b>" + LocaleUtils.getDateTimeFormat().format(Calendar.getInstance().getTime())
            + "</b><br>" + body + "<br><br></p>";

        // A contact without notes starts from an empty string.
        String notes = "";
        ContactEntry entry = contact.findNode(NOTES);
        if (entry != null) {
            notes = entry.toString();
        }
        notes = insertNoteIntoHtml(notes, note);

        // The complete notes text is submitted, not just the new paragraph.
        contactModel.updateContactFields(
            new ContactInfoDetails[] {contact},
            notes,
            34);

        // Clearing the input fires removeUpdate, which disables Add note again.
        this.noteInput.setText("");
    }

    /**
     * Converts HTML to the text NotesEditorKit produces in textOnly mode, using a throwaway pane
     * and kit.
     */
    private static String htmlToPlainText(String htmlBody)
    {
        RichTextPane txtPane = new RichTextPane();
        NotesEditorKit kit = new NotesEditorKit();
        kit.textOnly = true;
        txtPane.setEditorKit(kit);
        txtPane.setText(htmlBody);
        return txtPane.getText();
    }

    /**
     * Inserts the note at the position HtmlScanner reports for the BODY tag, with -1 meaning none;
     * if that position is 20, the first 20 characters stay, then the note, then the rest.
     */
    private String insertNoteIntoHtml(String docBody, String note)
    {
        int insertPos = HtmlScanner.findTagPosition(docBody, 0, false, true, new HTML.Tag[] {HTML.Tag.BODY});
        // Might be a non html note
        if (insertPos == -1) {
            // Without a body tag the notes pass through htmlToPlainText and are scanned again; if
            // there is still none, the note is simply placed in front.
            docBody = ContactPreviewPanel.htmlToPlainText(docBody);
            insertPos = HtmlScanner.findTagPosition(docBody, 0, false, true, new HTML.Tag[] {HTML.Tag.BODY});
        }
        if (insertPos != -1) {
            docBody = docBody.substring(0, insertPos) + note + docBody.substring(insertPos, docBody.length());
        } else {
            docBody = note + docBody;
        }

        return docBody;
    }

    /**
    * Creates and lays out the components of the panel.
    */
    private void initComponents() {
        // The split's top is detailsContainer holding the tabs, whose first tab is the read-only
        // details pane; its bottom is bottomPanel, with the note input row to the north and the
        // notes pane in the centre.
        this.mainSplit = new StyledSplitPane(true, false);
        this.detailsContainer = new ContainerPanel();
        this.tabs = this.tabPaneFactory.getTabbedPane();
        this.detailsScroll = new StyledScrollPane();
        this.detailsPane = new RichTextPane();
        this.bottomPanel = new ContainerPanel();
        this.noteInputPanel = new ContainerPanel(true);
        this.addNoteButton = new ToolbarButton();
        this.noteInputScroll = new JScrollPane();
        this.noteInput = new RichTextPane();
        this.notesScroll = new StyledScrollPane();
        this.notesPane = new RichTextPane();

        setMinimumSize(new Dimension(50, 40));
        setPreferredSize(new Dimension(240, 40));
        setLayout(new BorderLayout());

        // Default divider and vertical split; setSession and updateLayout may change both.
        this.mainSplit.setDividerLocation(300);
        this.mainSplit.setOrientation(JSplitPane.VERTICAL_SPLIT);
        this.mainSplit.setContinuousLayout(true);
        this.detailsContainer.setLayout(new BorderLayout());

        this.detailsPane.setEditable(false);
        this.detailsScroll.setViewportView(this.detailsPane);

        // The title comes from the bundle set in the field initializer, which runs before the
        // constructor body and so before this method.
        this.tabs.addTab(this.resourceBundle.getString("Contact_Detail"),
            this.detailsScroll);

        this.detailsContainer.add(this.tabs, BorderLayout.CENTER);

        this.mainSplit.setTopComponent(this.detailsContainer);

        this.bottomPanel.setLayout(new BorderLayout());

        // Note input row: a white strip of fixed preferred height with the Add note button at its
        // east edge.
        this.noteInputPanel.setBackground(new Color(255, 255, 255));
        this.noteInputPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        this.noteInputPanel.setMinimumSize(new Dimension(10, 45));
        this.noteInputPanel.setPreferredSize(new Dimension(10, 50));
        this.noteInputPanel.setLayout(new BorderLayout(5, 0));

        // The button does not request focus when clicked, so focus stays in the note input.
        this.addNoteButton.setRequestFocusEnabled(false);
        this.noteInputPanel.add(this.addNoteButton, BorderLayout.EAST);

        this.noteInputScroll.setViewportView(this.noteInput);

        this.noteInputPanel.add(this.noteInputScroll, BorderLayout.CENTER);

        this.bottomPanel.add(this.noteInputPanel, BorderLayout.NORTH);

        // The notes pane's 80 pixel minimum height is kept when the divider is dragged.
        this.notesScroll.setMinimumSize(new Dimension(100, 80));
        this.notesScroll.setPreferredSize(new Dimension(100, 80));
        this.notesPane.setEditable(false);
        this.notesScroll.setViewportView(this.notesPane);

        this.bottomPanel.add(this.notesScroll, BorderLayout.CENTER);

        this.mainSplit.setBottomComponent(this.bottomPanel);

        add(this.mainSplit, BorderLayout.CENTER);
    }

    /**
    * @see ActionListener
    */
    public void actionPerformed(ActionEvent event)
    {
        // Dispatches the Add note command and the LinkedContact buttons built in showContact.
        String action = event.getActionCommand();
        if (action == "AddAction")
        {
            saveNote();
        }
        if (action.startsWith("LinkedContact"))
        {
            // LinkedContact is 13 characters long, so substring(13) yields the code:
            // LinkedContact42 gives 42.
            int contactId = Integer.parseInt(action.substring(13));
            ContactInfoDetails linkedContact =
                this.contactModel.findContactByCode(contactId, this.contactModel.getCachedContacts());
            this.contactModel.openContactWindow(linkedContact, -1, null, false, false);
            return;
        }
    }

    @Override
    public void onAttachmentsChanged(TableModelEvent event, boolean objectChanged)
    {
        // Runs only when the table is showing the current contact's attachments.
        if ((this.contact != null) && (contact.getCode() == this.attachmentTable.getContactCode()))
        {
            // Once attachmentCode is set it is no longer null, so later table changes skip this
            // reload until showContact clears it for the next contact.
            if ((attachmentTable.getAttachmentCount() > 0) && this.noteEditorKit.showsAttachments && (this.noteEditorKit.attachmentCode == null))
            {
                ContactEntry entry = contact.findNode(NOTES);
                if (entry != null)
                {
                    // Reload the notes with the current attachment owner
                    this.noteEditorKit.reset();
                    this.noteEditorKit.attachmentCode = this.attachmentTable.getContactCode();
                    ((RichTextPane) this.notesPane).setContent(
                        entry != null ? entry.toString() : null,
                        null, this.noteEditorKit);
                }
            }
            return;
        }
    }

    /**
    * @see DocumentListener
    */
    public void insertUpdate(DocumentEvent e)
    {
        // All three document events lead to the same check.
        updateAddNoteButton();
    }

    public void removeUpdate(DocumentEvent e)
    {
        updateAddNoteButton();
    }
    public void changedUpdate(DocumentEvent e)
    {
        updateAddNoteButton();
    }

    /**
     * Enabled only for a user who is not read-only, with a contact selected and a non-empty note
     * input.
     */
    private void updateAddNoteButton()
    {
        addNoteButton.setEnabled(
            !this.contactModel.isUserReadOnly()
            && (this.contact!=null) && (this.noteInput.getDocument().getLength() > 0));
    }
}
