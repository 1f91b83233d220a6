/*
 * Offers a print panel that prints the contact JTable as shown on screen. initializeComponents
 * builds a General tab with an info label plus the base class's Page Setup tab, clearing a default
 * header. prepareDocument only creates the document; doOk(true) fills it with a page table built
 * from the JTable and then saves settings, so it has to run after prepareDocument.
 */
package app.contact.print;

import com.klg.jclass.page.JCDrawStyle;
import com.klg.jclass.page.JCFlow;
import com.klg.jclass.page.JCPageTable;
import com.uvc.core.AbstractApplication;
import com.uvc.ui.ContainerPanel;
import com.uvc.utils.LocaleUtils;

import ui.table.printing.ContactDataLoader;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.print.PageFormat;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

import printing.PrintPanel;

import resources.ResourceLoader;

public class ContactTablePrintPanel extends PrintPanel
{
    private ResourceBundle strings = ResourceLoader.getBundle(
        "Resources/Contact/LocaleInfo");
    private AbstractApplication application;
    /**
     * The on-screen table whose rows and columns become the printed page table.
     */
    private JTable contactTable;

    public ContactTablePrintPanel(AbstractApplication application,
        Properties properties, JTable table, boolean bDefaultPanel)
    {
        this.application = application;
        this.bDefaultPanel = bDefaultPanel;
        this.properties = properties;
        this.contactTable = table;
    }

    private JTabbedPane tabs;
    private JPanel generalPanel;
    private JLabel infoLabel;

    private void buildLayout()
    {
        this.tabs = new JTabbedPane();
        this.generalPanel = new ContainerPanel();
        this.infoLabel = new JLabel();
        this.setLayout(new BorderLayout());
        this.generalPanel.setLayout(new FlowLayout(FlowLayout.LEADING, 15, 20));
        this.infoLabel.setText(this.strings.getString(
            "This_shows_the_contacts_as_listed_on_your_screen"));
        this.generalPanel.add(this.infoLabel);
        this.tabs.addTab(this.strings.getString("General"), this.generalPanel);
        this.add(this.tabs, BorderLayout.CENTER);
    }

    protected void initializeComponents()
    {
        buildLayout();

        String key = ContactTablePrintPanel.getPanelName();

        // A missing header, or one still equal to the default title, is stored as empty.
        if ((this.properties.getProperty(key + ".Header") == null) ||
            this.properties.getProperty(key + ".Header").equals(strings.getString(
                    "Contact_Table_List")))
        {
            this.properties.setProperty(key + ".Header", "");
        }

        this.initPageSetup(key, true, "", "Letter", false, 0.25, 0.5, 0.5, 0.5);

        /* Add the Page Setup tab provided by the base class. */
        this.tabs.addTab(
            LocaleUtils.getString("Resources/MainPackage/LocaleInfo",
                "Page_Setup"), this.pageSetupPanel);

        /* Apply the component orientation of the parent dialog to this
           panel and its components. */
        this.applyComponentOrientation(parentDialog.getComponentOrientation());
        this.validate();
    }

    /**
     * Returns the new document empty; its table is added later in doOk(true).
     */
    public Object prepareDocument(Object documentObject, PageFormat format)
    {
        return this.createDocument(documentObject, false, this.pageSetupPanel.getPageSettings(),
            null);
    }

    public boolean doOk(boolean previewing)
    {
        // Users who fail the check get false and nothing is printed. When not previewing, true
        // returns at once, with no table added and nothing saved: the host calls doOk(false)
        // before prepareDocument and doOk(true) after it, for a preview and a print alike.
        if (!this.application.getUserPreferenceData().isGoldUser("GOLD1", true,
                    null, this.parentDialog))
        {
            return false;
        }
        else if (!previewing)
        {
            return true;
        }

        // Writes into the document that prepareDocument created, so this path depends on that call
        // having run first.
        final JCFlow contentFlow = new JCFlow(this.document);
        JCPageTable table = ContactDataLoader.createPageTable(this.document,
                this.contactTable, true);
        // The header row gets a 2-point border line.
        table.setHeaderBorder(JCDrawStyle.LINE_2POINT);
        this.prepareTable(table, contentFlow.getCurrentFrame(),
            contentFlow.getCurrentTextStyle());
        contentFlow.print(table);

        saveSettings();

        return true;
    }

    /**
     * Also the prefix for property keys such as the ".Header" entry.
     */
    public static String getPanelName()
    {
        return "ContactTablePrintPanel";
    }

    public String getTitle()
    {
        return this.strings.getString("Contacts\\Contact_Table_List");
    }
}
