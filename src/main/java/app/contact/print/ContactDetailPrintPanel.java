/*
 * Builds a print options panel for contact details and turns the matching contact records into a
 * paged document. initializeComponents lays out a General tab (new-page choice and print range)
 * and the base class's Page Setup tab, enabling range buttons from singleContact, selectedKeys and
 * parentId. doOk(false) stores the new-page choice before prepareDocument runs the query.
 * prepareDocument then loads each row into one shared ContactLoader, tidies its address fields,
 * and prints each contact as a one-column table followed by its notes. printField and printAddress
 * write label/value lines with the bold and normal styles that prepareDocument rebuilds for every
 * contact.
 */
package app.contact.print;

import model.CustomField;
import model.LinkedItemLoader;

import app.contact.Address;
import app.contact.ContactLoader;
import app.contact.ContactTableRow;
import app.contacts.ContactDataQuery;

import com.klg.jclass.page.JCDrawStyle;
import com.klg.jclass.page.JCFlow;
import com.klg.jclass.page.JCFrame;
import com.klg.jclass.page.JCPageTable;
import com.klg.jclass.page.JCTableStyle;
import com.klg.jclass.page.JCTextStyle;
import com.klg.jclass.page.JCUnit;
import com.uvc.core.AbstractApplication;
import com.uvc.database.ResultSetInterface;
import com.uvc.ui.CheckBoxField;
import com.uvc.ui.ContainerPanel;
import com.uvc.widgets.HtmlTextPane;
import com.uvc.ui.RadioButtonField;
import com.uvc.services.GlobalPoolInterface;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.UVCLogger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.print.PageFormat;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.border.TitledBorder;

import printing.PrintPanel;

import util.PhoneFormatter;
import resources.ResourceLoader;

import org.w3c.dom.Document;

public class ContactDetailPrintPanel extends PrintPanel
{
    /**
     * Chooses the title in getTitle (1 personal, 2 business, anything else general) and is passed
     * unchanged to the contact query.
     */
    private int contactType = 0;
    private ResourceBundle strings = ResourceLoader.getBundle(
        "Resources/Contact/LocaleInfo");
    /**
     * Both styles stay null until prepareDocument clones them for the first contact; printField
     * and printAddress read them, so they only work inside that loop.
     */
    private JCTextStyle boldStyle = null;
    private JCTextStyle normalStyle = null;
    private boolean singleContact;
    /**
     * Set only by doOk(false); initializeComponents copies it into the checkbox, so a reused panel
     * shows the last stored choice.
     */
    private boolean newPageAfterEach;
    /**
     * Upper bound handed to the query, and also its lower bound unless the parent range is chosen.
     */
    private int contactIndex;
    private int maxRows;
    /**
     * Zero means no parent is selected, which disables the parent range option.
     */
    private int parentId;
    private String contactFilter;
    private String linkedItemsSource;
    private AbstractApplication application;
    private GlobalPoolInterface pool;
    /**
     * Must be non-null when singleContact is false, because initializeComponents calls length() on
     * it; an empty string disables the Selected option.
     */
    private String selectedKeys;
    /**
     * Phone template used for any number whose own phoneTemplate is 0.
     */
    private int defaultCountry;

    /**
     * Only stores its arguments; no Swing components exist until initializeComponents calls
     * buildLayout.
     */
    public ContactDetailPrintPanel(GlobalPoolInterface pool,
        AbstractApplication application, Properties properties, int contactIndex,
        String contactFilter, String linkedItemsSource, int maxRows,
        int parentId, String selectedKeys, int defaultCountry,
        int contactType, boolean singleContact, boolean bDefaultPanel)
    {
        this.pool = pool;
        this.application = application;
        this.contactIndex = contactIndex;
        this.linkedItemsSource = linkedItemsSource;
        this.contactFilter = contactFilter;
        this.maxRows = maxRows;
        this.singleContact = singleContact;
        this.parentId = parentId;
        this.selectedKeys = selectedKeys;
        this.contactType = contactType;
        this.bDefaultPanel = bDefaultPanel;
        this.properties = properties;
        this.defaultCountry = defaultCountry;
    }

    private ButtonGroup rangeGroup;
    private ButtonGroup secondaryGroup;
    private JTabbedPane tabs;
    private JPanel generalPanel;
    private JPanel rangePanel;
    private JPanel checkPanel;
    private JRadioButton allRadio;
    private JRadioButton selectedRadio;
    private JRadioButton parentRadio;
    private JCheckBox newPageCheckBox;

    /**
     * Creates every component the rest of the class touches, so it must run before the range
     * buttons, checkbox or tabs are used. The General tab is added here, which makes Page Setup
     * the second tab.
     */
    private void buildLayout()
    {
        this.rangeGroup = new ButtonGroup();
        this.secondaryGroup = new ButtonGroup();
        this.tabs = new JTabbedPane();
        this.generalPanel = new ContainerPanel();
        this.checkPanel = new ContainerPanel();
        this.newPageCheckBox = new CheckBoxField();
        this.rangePanel = new ContainerPanel();
        this.allRadio = new RadioButtonField();
        this.selectedRadio = new RadioButtonField();
        this.parentRadio = new RadioButtonField();
        this.setLayout(new BorderLayout());
        this.generalPanel.setLayout(new FlowLayout(FlowLayout.LEADING, 15, 20));
        this.checkPanel.setLayout(new GridLayout(0, 1, 0, 5));
        this.newPageCheckBox.setText(this.strings.getString("New_page_after_each_contact"));
        this.checkPanel.add(this.newPageCheckBox);
        this.generalPanel.add(this.checkPanel);
        this.rangePanel.setPreferredSize(new Dimension(440, 105));
        this.rangePanel.setLayout(new FlowLayout(FlowLayout.CENTER, 25, 5));
        // All three range buttons share rangeGroup, so selecting one later deselects the others.
        this.rangeGroup.add(this.allRadio);
        // All is the default; initializeComponents may move the selection to Selected.
        this.allRadio.setSelected(true);
        this.allRadio.setText(this.strings.getString("All_Contacts"));
        this.rangePanel.add(this.allRadio);
        this.rangeGroup.add(this.selectedRadio);
        this.selectedRadio.setText(this.strings.getString(
            "Selected_Contacts"));
        this.rangePanel.add(this.selectedRadio);
        this.rangeGroup.add(this.parentRadio);
        this.parentRadio.setText(this.strings.getString(
            "Contacts_under_Selected_Parent"));
        this.rangePanel.add(this.parentRadio);
        this.generalPanel.add(this.rangePanel);
        this.tabs.addTab(this.strings.getString("General"), this.generalPanel);
        this.add(this.tabs, BorderLayout.CENTER);
    }

    protected void initializeComponents()
    {
        buildLayout();

        /* Clear the header property if none is saved or if it still
           holds the default title. */
        String key = ContactDetailPrintPanel.getPanelName();

        // A header that is missing or equal to the localized default title is stored as empty, so
        // only a header the user changed survives.
        if ((this.properties.getProperty(key + ".Header") == null) ||
            this.properties.getProperty(key + ".Header").equals(strings.getString(
                    "Contact_Detail")))
        {
            this.properties.setProperty(key + ".Header", "");
        }

        // Runs before pageSetupPanel is added as a tab further down.
        this.initPageSetup(key, true, "", "Letter", false, 0.25, 0.5, 0.5, 0.5);
        this.rangePanel.setBorder(new TitledBorder(this.strings.getString(
                    "Print_Range")));

        /* If only a single contact is being printed, set the range to
           Selected Contacts and disable the Parent and All Contacts
           options. */
        if (this.singleContact)
        {
            this.allRadio.setEnabled(false);
            this.parentRadio.setEnabled(false);
            this.selectedRadio.setSelected(true);
        }
        else
        {
            /* Disable the selected contacts option if nothing is
               selected, otherwise preselect it. */
            if (this.selectedKeys.length() == 0)
            {
                this.selectedRadio.setEnabled(false);
            }
            else
            {
                // Preselecting Selected clears All through the shared button group.
                this.selectedRadio.setSelected(true);
            }

            /* Disable the parent contacts option if there is no
               selected parent. */
            if (this.parentId == 0)
            {
                this.parentRadio.setEnabled(false);
            }
        }

        /* Add the Page Setup tab provided by the base class. */
        this.tabs.addTab(
            LocaleUtils.getString("Resources/MainPackage/LocaleInfo",
                "Page_Setup"), this.pageSetupPanel);
        // Restores the choice kept by an earlier doOk(false).
        this.newPageCheckBox.setSelected(this.newPageAfterEach);

        /* Apply the component orientation of the parent dialog to this
           panel and its components. */
        this.applyComponentOrientation(parentDialog.getComponentOrientation());
        this.validate();
    }

    /**
     * Passes the current per-contact styles; the last argument receives the orientation flag from
     * prepareDocument.
     */
    protected void printField(JCFrame frame, String visibleName, String value,
        boolean singleLine)
    {
        this.printLabeledField(frame, visibleName, value, this.boldStyle, this.normalStyle,
            singleLine);
    }

    /**
     * Builds the document for every contact the query returns and returns this.document, not the
     * value from createDocument.
     */
    public Object prepareDocument(Object documentObject, PageFormat format)
    {
        this.createDocument(documentObject, false, this.pageSetupPanel.getPageSettings(), null);

        final JCFlow contentFlow = new JCFlow(this.document);

        ContactLoader loader = new ContactLoader(application);
        // For example, with the parent option chosen and parentId 12, the query gets 12 and
        // contactIndex; for the other ranges it gets contactIndex twice.
        int minIndex = this.contactIndex;

        if (this.parentRadio.isSelected())
        {
            minIndex = this.parentId;
        }

        ContactDataQuery query = new ContactDataQuery(
            6, minIndex, this.contactIndex,
            this.selectedKeys, this.contactType, this.maxRows,
            this.allRadio.isSelected(), this.parentRadio.isSelected(), application);

        // A null result skips the loop, so the returned document has no contact content.
        final ResultSetInterface rs = query.execute();
        // Parsed once; the same field objects are reused for every contact and their values are
        // reset each time.
        final List list = LinkedItemLoader.parseTemplate(this.linkedItemsSource);
        // The loader refills these same objects for each row, which is why the final references
        // taken here stay valid inside the loop.
        final ContactTableRow contactRecord = loader.contactRecord;

        // The loader's homeAddress is the personal section (Mobile, Pager and the "Other" address),
        // its businessAddress the home one and its otherAddress the business one.
        final Address otherAddress = loader.homeAddress;
        final Address homeAddress = loader.businessAddress;
        final Address businessAddress = loader.otherAddress;
        // One date format and one HTML pane serve every contact in the loop.
        final DateFormat dateFormat = LocaleUtils.getDateFormat(DateFormat.LONG);
        final HtmlTextPane editor = new HtmlTextPane();

        int count = 0;

        if (rs != null)
        {
            while (rs.moveNext())
            {
                try
                {
                    // Rows the loader rejects print nothing.
                    if (!loader.parseRecord(rs, 0))
                    {
                        continue;
                    }

                    /* Trim the "ext" fields so that the retrieved
                       values will have leading and trailing spaces
                       removed. */
                    if (businessAddress.phoneExt == null)
                    {
                        // Null extensions become empty strings so the length checks further down
                        // cannot meet null.
                        businessAddress.phoneExt = "";
                    }
                    else
                    {
                        businessAddress.phoneExt = businessAddress.phoneExt.trim();
                    }

                    if (businessAddress.phoneExt2 == null)
                    {
                        businessAddress.phoneExt2 = "";
                    }
                    else
                    {
                        businessAddress.phoneExt2 = businessAddress.phoneExt2.trim();
                    }

                    /* Drop the e-mail and web values that are empty or
                       belong to a section that isn't printed. */
                    if (!contactRecord.personalFlag ||
                         (otherAddress.email.length() == 0))
                    {
                        otherAddress.email = null;
                    }

                    if (!contactRecord.personalFlag ||
                         (otherAddress.web.length() == 0))
                    {
                        otherAddress.web = null;
                    }

                    // Only this check guards against a null email before calling length().
                    if (!contactRecord.homeFlag ||
                         (homeAddress.email == null) ||
                         (homeAddress.email.length() == 0))
                    {
                        homeAddress.email = null;
                    }

                    if (!contactRecord.businessFlag ||
                         (businessAddress.email.length() == 0))
                    {
                        businessAddress.email = null;
                    }

                    if (!contactRecord.businessFlag ||
                         (businessAddress.web.length() == 0))
                    {
                        businessAddress.web = null;
                    }

                    JCTableStyle style = JCTableStyle.STYLE_1;

                    // One column, 5 inches wide, per contact.
                    JCPageTable table = new JCPageTable(document,
                            JCUnit.doublesToMeasures(JCUnit.INCHES,
                                new double[]
                                { 5.0 }), style);

                    JCDrawStyle tableStyle = new JCDrawStyle();

                    // The header row holds the contact's full name as a heading, e.g. first name
                    // "Ann" and last name "Lee" print "Ann Lee".
                    JCPageTable headersTable = table.createHeaders();

                    prepareTable(table, contentFlow.getCurrentFrame(),
                        contentFlow.getCurrentTextStyle());

                    headersTable.getCellFrame(0, 0).print(JCTextStyle.HEADING5,
                        contactRecord.firstName + ' ' + contactRecord.lastName);

                    JCFrame cellFrame = table.getCellFrame(0, 0);

                    // Clones are taken for every contact so the tab stops added below start fresh
                    // each time and the shared BOLD and NORMAL constants are left untouched.
                    boldStyle = (JCTextStyle) JCTextStyle.BOLD.clone();
                    normalStyle = (JCTextStyle) JCTextStyle.NORMAL.clone();

                    final boolean leftToRight = LocaleUtils.getComponentOrientation()
                                                           .isLeftToRight();

                    // Right-to-left gets two tab stops, at the column width minus 2 inches and at
                    // the column width; for a 5.0-inch column that is 3.0 and 5.0 inches.
                    // Left-to-right gets one stop at 2.0 inches where values start.
                    if (!leftToRight)
                    {
                        boldStyle.setAlignment(3);
                        normalStyle.setAlignment(3);

                        normalStyle.addTab(2,
                            new JCUnit.Measure(JCUnit.INCHES,
                                cellFrame.getColumnWidth().getAs(JCUnit.INCHES) - 2.0));
                        normalStyle.addTab(2,
                            new JCUnit.Measure(JCUnit.INCHES,
                                cellFrame.getColumnWidth().getAs(JCUnit.INCHES)));
                    }
                    else
                    {
                        normalStyle.addTab(1,
                            new JCUnit.Measure(JCUnit.INCHES, 2.0));
                    }

                    // First and last names always print, even when empty; the optional fields
                    // below print only when non-null and non-empty.
                    printField(cellFrame, this.strings.getString("First_Name:"),
                        contactRecord.firstName, leftToRight);

                    if ((contactRecord.middleName != null) &&
                            (contactRecord.middleName.length() > 0))
                    {
                        printField(cellFrame, this.strings.getString("Middle_Name:"),
                            contactRecord.middleName, leftToRight);
                    }

                    printField(cellFrame, this.strings.getString("Last_Name:"),
                        contactRecord.lastName, leftToRight);

                    if ((contactRecord.displayName != null) &&
                            (contactRecord.displayName.length() > 0))
                    {
                        printField(cellFrame, this.strings.getString("Display_Name:"),
                            contactRecord.displayName, leftToRight);
                    }

                    if ((contactRecord.nickName != null) &&
                            (contactRecord.nickName.length() > 0))
                    {
                        printField(cellFrame, this.strings.getString("Nick_Name:"),
                            contactRecord.nickName, leftToRight);
                    }

                    if ((contactRecord.company != null) &&
                            (contactRecord.company.length() > 0))
                    {
                        printField(cellFrame, this.strings.getString("Company:"),
                            contactRecord.company, leftToRight);
                    }

                    if ((contactRecord.occupation != null) &&
                            (contactRecord.occupation.length() > 0))
                    {
                        printField(cellFrame, this.strings.getString("Occupation:"),
                            contactRecord.occupation, leftToRight);
                    }

                    if (contactRecord.birthday != null)
                    {
                        printField(cellFrame, this.strings.getString("Birthday:"),
                            dateFormat.format(contactRecord.birthday), leftToRight);
                    }

                    if ((contactRecord.categoryLinks != null) &&
                            (contactRecord.categoryLinks.length() > 0))
                    {
                        printField(cellFrame,
                            LocaleUtils.getString("Resources/MainPackage/LocaleInfo",
                                "Linked_Categories:"), contactRecord.categoryLinks,
                            leftToRight);
                    }

                    if ((contactRecord.contactLinks != null) &&
                            (contactRecord.contactLinks.length() > 0))
                    {
                        printField(cellFrame,
                            LocaleUtils.getString("Resources/MainPackage/LocaleInfo",
                                "Linked_Contacts:"), contactRecord.contactLinks,
                            leftToRight);
                    }

                    // Always printed, whatever the stamp holds.
                    printField(cellFrame, this.strings.getString("Created_By:"),
                        loader.serverStamp, leftToRight);

                    // A blank line separates the identity block from the follow-up block.
                    cellFrame.newLine(boldStyle);

                    /* Display the Follow-up Status and Notes if not
                       None. */
                    if (loader.status > 0)
                    {
                        // status indexes the string array directly; an index past its end throws,
                        // and the catch below logs it and drops the rest of this contact.
                        String s = ResourceLoader.getStringArray(
                                "FollowUpStatusText")[loader.status] + ':';
                        printField(cellFrame, s,
                            (loader.notes != null) ? loader.notes : "",
                            leftToRight);

                        if (loader.lastSyncDate != null)
                        {
                            // The starting date is irrelevant because setTime replaces it; the
                            // calendar is only used to read the hour and minute.
                            GregorianCalendar cal = new GregorianCalendar(1970,
                                    1, 1);
                            cal.setTime(loader.lastSyncDate);

                            // A midnight time is treated as a date alone: 00:00 prints the long
                            // date, while 09:30 prints the full date with a medium time.
                            if ((cal.get(Calendar.HOUR_OF_DAY) == 0) &&
                                    (cal.get(Calendar.MINUTE) == 0))
                            {
                                printField(cellFrame,
                                    LocaleUtils.getString("Resources/LocaleInfo",
                                        "Follow_up_date:"),
                                    dateFormat.format(loader.lastSyncDate),
                                    leftToRight);
                            }
                            else
                            {
                                printField(cellFrame,
                                    LocaleUtils.getString("Resources/LocaleInfo",
                                        "Follow_up_date:"),
                                    LocaleUtils.getDateTimeFormat(DateFormat.FULL,
                                        DateFormat.MEDIUM).format(
                                        loader.lastSyncDate), leftToRight);
                            }
                        }

                        cellFrame.newLine(boldStyle);
                    }

                    // Each address prints only when its section flag is set and it has a street or
                    // a city; the 1, 2 or 3 passed in is matched against mailingAddressType by
                    // printAddress.
                    if (contactRecord.homeFlag)
                    {
                        if ((homeAddress.street.length() > 0) ||
                                (homeAddress.city.length() > 0))
                        {
                            printAddress(cellFrame, 1,
                                contactRecord.mailingAddressType, homeAddress, leftToRight);
                        }
                    }

                    if (contactRecord.businessFlag)
                    {
                        if ((businessAddress.street.length() > 0) ||
                                (businessAddress.city.length() > 0))
                        {
                            printAddress(cellFrame, 2,
                                contactRecord.mailingAddressType, businessAddress, leftToRight);
                        }
                    }

                    if (contactRecord.otherFlag)
                    {
                        if ((otherAddress.street.length() > 0) ||
                                (otherAddress.city.length() > 0))
                        {
                            printAddress(cellFrame, 3,
                                contactRecord.mailingAddressType, otherAddress, leftToRight);
                        }
                    }

                    cellFrame.newLine(boldStyle);

                    if (contactRecord.homeFlag)
                    {
                        if ((homeAddress.phone != null) &&
                                (homeAddress.phone.length() > 0))
                        {
                            // A phoneTemplate of 0 falls back to defaultCountry; any other value
                            // is shifted down by one, so template 3 formats with 2.
                            printField(cellFrame, this.strings.getString("Home:"),
                                PhoneFormatter.format(homeAddress.phone,
                                    (homeAddress.phoneTemplate == 0)
                                    ? this.defaultCountry
                                    : (homeAddress.phoneTemplate - 1)),
                                leftToRight);
                        }

                        if ((homeAddress.phone2 != null) &&
                                (homeAddress.phone2.length() > 0))
                        {
                            printField(cellFrame, this.strings.getString("Home2:"),
                                PhoneFormatter.format(homeAddress.phone2,
                                    (homeAddress.phoneTemplate == 0)
                                    ? this.defaultCountry
                                    : (homeAddress.phoneTemplate - 1)),
                                leftToRight);
                        }

                        if ((homeAddress.fax != null) &&
                                (homeAddress.fax.length() > 0))
                        {
                            printField(cellFrame,
                                this.strings.getString("Home_Fax:"),
                                PhoneFormatter.format(homeAddress.fax,
                                    (homeAddress.phoneTemplate == 0)
                                    ? this.defaultCountry
                                    : (homeAddress.phoneTemplate - 1)),
                                leftToRight);
                        }
                    }

                    if (contactRecord.businessFlag)
                    {
                        if ((businessAddress.phone != null) &&
                                (businessAddress.phone.length() > 0))
                        {
                            String number = PhoneFormatter.format(businessAddress.phone,
                                    (businessAddress.phoneTemplate == 0)
                                    ? this.defaultCountry
                                    : (businessAddress.phoneTemplate - 1));

                            // The extension is appended after the localized "Ext" word, e.g. a
                            // formatted number followed by " Ext 204".
                            if ((businessAddress.phoneExt != null) &&
                                    (businessAddress.phoneExt.length() > 0))
                            {
                                number += (' ' +
                                LocaleUtils.getString("Resources/LocaleInfo", "Ext") +
                                ' ' + businessAddress.phoneExt);
                            }

                            printField(cellFrame,
                                this.strings.getString("Business:"), number,
                                leftToRight);
                        }

                        if ((businessAddress.phone2 != null) &&
                                (businessAddress.phone2.length() > 0))
                        {
                            String number = PhoneFormatter.format(businessAddress.phone2,
                                    (businessAddress.phoneTemplate == 0)
                                    ? this.defaultCountry
                                    : (businessAddress.phoneTemplate - 1));

                            if ((businessAddress.phoneExt2 != null) &&
                                    (businessAddress.phoneExt2.length() > 0))
                            {
                                number += (' ' +
                                LocaleUtils.getString("Resources/LocaleInfo", "Ext") +
                                ' ' + businessAddress.phoneExt2);
                            }

                            printField(cellFrame,
                                this.strings.getString("Business2:"), number,
                                leftToRight);
                        }

                        if ((businessAddress.fax != null) &&
                                (businessAddress.fax.length() > 0))
                        {
                            printField(cellFrame,
                                this.strings.getString("Business_Fax:"),
                                PhoneFormatter.format(businessAddress.fax,
                                    (businessAddress.phoneTemplate == 0)
                                    ? this.defaultCountry
                                    : (businessAddress.phoneTemplate - 1)),
                                leftToRight);
                        }
                    }

                    if (contactRecord.personalFlag)
                    {
                        // The personal section prints the other address's phone as Mobile and its
                        // fax as Pager. The other address itself prints under otherFlag.
                        if ((otherAddress.phone != null) &&
                                (otherAddress.phone.length() > 0))
                        {
                            printField(cellFrame, this.strings.getString("Mobile:"),
                                PhoneFormatter.format(otherAddress.phone,
                                    (otherAddress.phoneTemplate == 0)
                                    ? this.defaultCountry
                                    : (otherAddress.phoneTemplate - 1)),
                                leftToRight);
                        }

                        if ((otherAddress.fax != null) &&
                                (otherAddress.fax.length() > 0))
                        {
                            printField(cellFrame, this.strings.getString("Pager:"),
                                PhoneFormatter.format(otherAddress.fax,
                                    (otherAddress.phoneTemplate == 0)
                                    ? this.defaultCountry
                                    : (otherAddress.phoneTemplate - 1)),
                                leftToRight);
                        }

                        if ((otherAddress.email != null))
                        {
                            printField(cellFrame, this.strings.getString("Email:"),
                                otherAddress.email, leftToRight);
                        }
                    }

                    if (contactRecord.homeFlag)
                    {
                        if ((homeAddress.email != null))
                        {
                            printField(cellFrame,
                                this.strings.getString("Home_Email:"),
                                homeAddress.email, leftToRight);
                        }
                    }

                    if (contactRecord.businessFlag)
                    {
                        if ((businessAddress.email != null))
                        {
                            printField(cellFrame,
                                this.strings.getString("Work_Email:"),
                                businessAddress.email, leftToRight);
                        }
                    }

                    /* Print only the web addresses remaining. */
                    if (contactRecord.personalFlag)
                    {
                        if ((otherAddress.web != null))
                        {
                            printField(cellFrame, this.strings.getString("Web:"),
                                otherAddress.web, leftToRight);
                        }
                    }

                    if (contactRecord.businessFlag)
                    {
                        if ((businessAddress.web != null))
                        {
                            printField(cellFrame, this.strings.getString("Work_Web:"),
                                businessAddress.web, leftToRight);
                        }
                    }

                    // Every value is cleared first so a previous contact's values cannot carry
                    // over when this contact has none.
                    if (list != null)
                    {
                        Iterator i = list.iterator();
                        CustomField field;

                        while (i.hasNext())
                        {
                            field = (CustomField) i.next();
                            field.setValue("");
                        }

                        Document doc = LinkedItemLoader.parseDocument(
                                contactRecord.customFieldValues);

                        // When the stored values cannot be parsed into a document, no custom
                        // fields print.
                        if (doc != null)
                        {
                            LinkedItemLoader.fillValues(list, doc);
                            cellFrame.newLine(boldStyle);
                            i = list.iterator();

                            while (i.hasNext())
                            {
                                field = (CustomField) i.next();
                                String displayValue = field.getDisplayValue();

                                // Hidden fields and fields without a display value are skipped.
                                if ((displayValue != null) && !field.hidden)
                                {
                                    printField(cellFrame, field.label, displayValue,
                                        leftToRight);
                                }
                            }
                        }
                    }

                    cellFrame.newLine(boldStyle);
                    // The table goes into the flow only after all its cells are filled; an
                    // exception before this point leaves the contact out entirely.
                    contentFlow.print(table);

                    // Notes print below the table, outside the 5-inch column, through the flow
                    // itself.
                    if ((contactRecord.notes != null) &&
                            (contactRecord.notes.length() > 0))
                    {
                        contentFlow.setCurrentTextStyle(boldStyle);
                        contentFlow.print(this.strings.getString("Notes:"));
                        contentFlow.newLine();
                        contentFlow.setCurrentTextStyle(normalStyle);
                        // The HTML notes are converted to plain text by the editor, and the result
                        // overwrites the loader's field until the next record refills it.
                        editor.setHtmlText(contactRecord.notes);
                        contactRecord.notes = editor.getDocument().getText(0,
                                editor.getDocument().getLength());
                        this.printLongField(contentFlow, contactRecord.notes,
                            false);
                    }

                    contentFlow.newParagraph();

                    // When chosen, a page break follows every contact, including the last.
                    if (this.newPageAfterEach)
                    {
                        contentFlow.newPage();
                    }

                    count++;
                }
                catch (Throwable err)
                {
                    UVCLogger.log(err,
                        "ContactDetailPrintPanel: " + err, true);
                }
            }

            rs.close();
        }

        return this.document;
    }

    /**
     * Picks a label from the address kind and the mailing kind, then prints the address on one
     * line. For example, address 2 with mailing kind 2 uses the business-and-mailing label, while
     * address 2 with mailing kind 1 uses the plain business label. Kinds outside 1 to 3 leave the
     * label empty.
     */
    private void printAddress(JCFrame frame, int address, int displayAddress,
        Address addressObject, boolean leftToRight)
    {
        String displayText = "";

        /* 1 = home, 2 = business, 3 = other address. */
        if (address == displayAddress)
        {
            if (address == 1)
            {
                displayText = this.strings.getString(
                        "Home_&_Mailing_Address:");
            }
            else if (address == 2)
            {
                displayText = this.strings.getString(
                        "Business_&_Mailing_Address:");
            }
            else if (address == 3)
            {
                displayText = this.strings.getString(
                        "Mailing_Address:");
            }
        }
        else
        {
            if (address == 1)
            {
                displayText = this.strings.getString(
                        "Home_Address:");
            }
            else if (address == 2)
            {
                displayText = this.strings.getString(
                        "Business_Address:");
            }
            else if (address == 3)
            {
                displayText = this.strings.getString(
                        "Other_Address:");
            }
        }

        // Left-to-right prints the label and tabs to the 2-inch stop so the address sits beside
        // it. Right-to-left tabs twice before the label and ends the line, so the address goes on
        // the next line.
        if (leftToRight)
        {
            frame.print(this.boldStyle, displayText);
            frame.tab(this.normalStyle);
        }
        else
        {
            frame.tab(this.normalStyle);
            frame.tab(this.normalStyle);
            frame.print(this.boldStyle, displayText);
            frame.newLine(this.boldStyle);
        }

        // The whole address is flattened into one string by appendInline before printing.
        StringBuilder inlineAddress = new StringBuilder();
        addressObject.appendInline(inlineAddress);
        this.printStyledText(frame, this.normalStyle, inlineAddress.toString(),
            leftToRight);
        frame.newLine(this.boldStyle);
    }

    /**
     * The new-page choice is stored only when previewing is false. Settings are saved only when
     * previewing is true, and both paths return true. The host makes both calls for a preview and
     * a print alike: doOk(false) before prepareDocument, doOk(true) after it.
     */
    public boolean doOk(boolean previewing)
    {
        if (!previewing)
        {
            this.newPageAfterEach = this.newPageCheckBox.isSelected();
            return true;
        }
        else
        {
            // Saving happens only on this path, which the host reaches after prepareDocument has
            // run.
            this.saveSettings();
            return true;
        }
    }

    /**
     * Also the prefix for this panel's property keys, such as the ".Header" entry.
     */
    public static String getPanelName()
    {
        return "ContactDetailPrintPanel";
    }

    /**
     * contactType 1 and 2 pick the personal and business titles; every other value uses the
     * general title.
     */
    public String getTitle()
    {
        if (this.contactType == 1)
        {
            return this.strings.getString(
                "Contacts\\Personal_Contact_Detail");
        }
        else if (this.contactType == 2)
        {
            return this.strings.getString(
                "Contacts\\Business_Contact_Detail");
        }

        return this.strings.getString("Contacts\\Contact_Details");
    }
}
