/*
 * Builds a print dialog panel for contact lists, then turns the chosen options into a printable
 * table document. initializeComponents builds the General tab and adds the page setup tab, then
 * sets which range buttons and field boxes can be used. doOk(false) copies the field check boxes
 * into the show flags. prepareDocument then reads those flags, the range buttons and the
 * constructor's IDs and selection to query contacts and fill one table row per parsed record. The
 * column counter in the header loop and the one in the row loop must advance in the same order so
 * that cells line up.
 */
package app.contact.print;

import app.contact.Address;
import app.contact.ContactLoader;
import app.contact.ContactTableRow;
import app.contacts.ContactDataQuery;

import com.klg.jclass.page.EndOfFrameException;
import com.klg.jclass.page.JCDrawStyle;
import com.klg.jclass.page.JCFlow;
import com.klg.jclass.page.JCFrame;
import com.klg.jclass.page.JCPageTable;
import com.klg.jclass.page.JCTextStyle;
import com.klg.jclass.page.JCUnit;
import com.uvc.core.AbstractApplication;
import com.uvc.database.ResultSetInterface;
import com.uvc.ui.CheckBoxField;
import com.uvc.ui.ContainerPanel;
import com.uvc.ui.RadioButtonField;
import com.uvc.services.GlobalPoolInterface;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.UVCLogger;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.print.PageFormat;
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

/**
 * ContactPrintPanel provides the print panel for printing contact records.
 */
public class ContactPrintPanel extends PrintPanel
{
	// printing data
	private boolean showPhones = true;
	/**
	 * These flags, together with showPhones above, each add one table column when true;
	 * initializeComponents copies them into the check boxes and doOk(false) copies the boxes back.
	 */
	private boolean showEmails = true;
	private boolean showWebAddresses = true;
	private boolean showHomeAddress = false;
	private boolean showWorkAddress = false;
	/**
	 * Picks the wording of the table heading and of getTitle: 1 and 2 select the personal and
	 * business texts, and any other value the general one; prepareDocument also passes it to the
	 * query.
	 */
	private int type = 0;

	// internal use
	private int regionIndex;
	/**
	 * Used for the isGoldUser check, and handed to the ContactLoader and the ContactDataQuery in
	 * prepareDocument.
	 */
	private AbstractApplication application;
	private GlobalPoolInterface globalPool;
	/**
	 * Parent passed to the query on every print; it also becomes the common parent unless the
	 * parent range button is selected.
	 */
	private int parentContactID;
	private String parentName;
	private int contactID;
	/**
	 * Zero disables the parent range button when singleContact is false; otherwise it replaces the
	 * common parent when that button is selected.
	 */
	private int selectedParentID;
	/**
	 * When singleContact is false this must be non-null, because initializeComponents calls
	 * length() on it; an empty value disables the selected-contacts button.
	 */
	private String selection;
	/**
	 * When true, only the selected-contacts range can be used, and initializeComponents selects
	 * it.
	 */
	private boolean singleContact;
	/**
	 * Supplies the panel's labels, the column headings and the print labels; the page setup tab
	 * title and a few print labels come from other bundles through LocaleUtils.
	 */
	private ResourceBundle bundle = ResourceLoader.getBundle("Resources/Contact/LocaleInfo");

	// ui components
	private ButtonGroup rangeGroup;
	private ButtonGroup secondaryGroup;

	private JPanel generalPanel;
	private JPanel fieldsPanel;
	private JPanel rangePanel;
	/**
	 * The three range buttons share rangeGroup, so selecting one clears the others;
	 * prepareDocument reads only allContactsButton and parentButton, and treats neither being
	 * selected as the selected-contacts range.
	 */
	private JRadioButton selectedContactsButton;
	private JRadioButton allContactsButton;
	private JCheckBox emailCheck;
	private JCheckBox homeAddressCheck;
	private JCheckBox phoneCheck;
	private JRadioButton parentButton;
	private JCheckBox webCheck;
	private JCheckBox workAddressCheck;
	private JTabbedPane tabs;

	/**
	 * ContactPrintPanel constructor.
	 */
	public ContactPrintPanel(GlobalPoolInterface globalPool, AbstractApplication application, Properties properties,
							int parentContactID, String parentName, int contactID, int selectedParentID, String selection,
							int regionIndex, int type, boolean singleContact, boolean bDefaultPanel)
	{
		// save references
		this.globalPool = globalPool;
		this.application = application;

		// initialize fields
		this.parentContactID = parentContactID;
		// The constructor only stores values; every widget stays null until initializeComponents
		// calls buildComponents.
		this.parentName = parentName;
		this.contactID = contactID;
		this.selectedParentID = selectedParentID;
		this.selection = selection;
		this.type = type;
		this.singleContact = singleContact;
		this.bDefaultPanel = bDefaultPanel;
		this.properties = properties;
		this.regionIndex = regionIndex;
	}

	/**
	 * Build up the ui components.
	 */
	private void buildComponents()
	{
		// All widgets are created first, so the layout steps below only configure and add objects
		// that already exist.
		rangeGroup = new ButtonGroup();
		secondaryGroup = new ButtonGroup();
		tabs = new JTabbedPane();

		generalPanel = new ContainerPanel();
		fieldsPanel = new ContainerPanel();

		phoneCheck = new CheckBoxField();
		emailCheck = new CheckBoxField();
		webCheck = new CheckBoxField();
		homeAddressCheck = new CheckBoxField();
		workAddressCheck = new CheckBoxField();

		rangePanel = new ContainerPanel();
		allContactsButton = new RadioButtonField();
		selectedContactsButton = new RadioButtonField();
		parentButton = new RadioButtonField();

		setLayout(new BorderLayout());

		generalPanel.setLayout(new FlowLayout(FlowLayout.LEADING, 15, 20));

		// Zero rows and one column stack any number of boxes vertically with a 5 pixel gap, in the
		// order they are added.
		fieldsPanel.setLayout(new GridLayout(0, 1, 0, 5));

		phoneCheck.setText(bundle.getString("Show_phone_numbers"));

		fieldsPanel.add(phoneCheck);

		emailCheck.setText(bundle.getString("Show_e-mail_accounts"));

		fieldsPanel.add(emailCheck);

		webCheck.setText(bundle.getString("Show_web_addresses"));

		fieldsPanel.add(webCheck);

		homeAddressCheck.setText(bundle.getString("Show_home_address_(Gold_Edition_Only)"));

		fieldsPanel.add(homeAddressCheck);

		workAddressCheck.setText(bundle.getString("Show_work_address_(Gold_Edition_Only)"));

		fieldsPanel.add(workAddressCheck);

		generalPanel.add(fieldsPanel);
		// A fixed preferred size keeps the three range buttons together inside the titled border
		// that initializeComponents adds later.
		rangePanel.setPreferredSize(new Dimension(440, 105));
		rangePanel.setLayout(new FlowLayout(FlowLayout.CENTER, 25, 5));

		rangeGroup.add(allContactsButton);
		// All contacts is the default range; initializeComponents may disable it or move the
		// selection for a single contact.
		allContactsButton.setSelected(true);
		allContactsButton.setText(bundle.getString("All_Contacts"));

		rangePanel.add(allContactsButton);

		rangeGroup.add(selectedContactsButton);
		selectedContactsButton.setText(bundle.getString("Selected_Contacts"));

		rangePanel.add(selectedContactsButton);

		rangeGroup.add(parentButton);
		parentButton.setText(bundle.getString("Contacts_under_Selected_Parent"));

		rangePanel.add(parentButton);

		generalPanel.add(rangePanel);
		// General is the first tab; the page setup tab is added after it in initializeComponents.
		tabs.addTab(bundle.getString("General"), generalPanel);
		add(tabs, BorderLayout.CENTER);
	}
	
	/**
	 * Initializes the print panel.
	 */
	protected void initializeComponents()
	{
		// Widgets must exist before the steps below enable, disable or select them.
		buildComponents();

		String key = panelKey();

		// A missing header, or one equal to the localized default list name, is stored as empty.
		// This happens before initPageSetup reads the same key.
		if (properties.getProperty(key+".Header") == null
			|| properties.getProperty(key+".Header").equals(bundle.getString("Contact_List")))
		{
			properties.setProperty(key+".Header", "");
		}

		// Runs after the header property has been normalized, so the page setup reads the stored
		// value.
		initPageSetup(key, true, "", "Letter", false, 0.25, 0.5, 0.5, 0.5);
		rangePanel.setBorder(new TitledBorder(bundle.getString("Print_Range")));

		// Selecting selectedContactsButton through the group clears allContactsButton, which was
		// selected by default.
		if (singleContact)
		{
			allContactsButton.setEnabled(false);
			parentButton.setEnabled(false);
			selectedContactsButton.setSelected(true);
		}
		else
		{
			// Example: with singleContact false, an empty selection and selectedParentID 0, only
			// All Contacts stays enabled, and it is already selected.
			if (selection.length() == 0)
			{
				selectedContactsButton.setEnabled(false);
			}
			if (selectedParentID == 0)
			{
				parentButton.setEnabled(false);
			}
		}

		// not gold user?
		if (!application.getUserPreferenceData().isGoldUser("GOLD1", false, null, null))
		{
			// A disabled box keeps its selected state, and doOk(false) still reads it, so these
			// two flags stay as last set here.
			homeAddressCheck.setEnabled(false);
			workAddressCheck.setEnabled(false);
		}

		// add page setup panel to tabbed pane
		tabs.addTab(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Page_Setup"), pageSetupPanel);

		// update the gui components
		phoneCheck.setSelected(showPhones);
		// The boxes show the current flag values, so choices stored by an earlier doOk(false) on
		// this panel appear again.
		emailCheck.setSelected(showEmails);
		webCheck.setSelected(showWebAddresses);
		homeAddressCheck.setSelected(showHomeAddress);
		workAddressCheck.setSelected(showWorkAddress);


		// orient like the parent dialog
		applyComponentOrientation((parentDialog.getComponentOrientation()));
		// Orientation is applied after all components and both tabs exist, so it reaches every
		// child; validate then lays them out.
		validate();
	}
	
	/**
	 * Prepares the document to print.
	 */
	public Object prepareDocument(Object pageDocument, PageFormat pg)
	{
		// The rest of this method uses the field this.document set up by createDocument, not
		// the pageDocument parameter.
		createDocument(pageDocument, false, pageSetupPanel.getPageSettings(), null);

		// create the flow
		JCFlow flow = new JCFlow(this.document);

		// count the number of columns for the table
		int count = 1;				// name column
		// NAME_COLUMN is 1, so the name always goes into column index 0 and the optional columns
		// follow from index 1.
		final int NAME_COLUMN = count;

		// Example: with phones and e-mails shown and web, home and work hidden, count ends at 3.
		if (showPhones)
		{
			count++;
		}

		if (showEmails)
		{
			count++;
		}

		if (showWebAddresses)
		{
			count++;
		}

		if (showHomeAddress)
		{
			count++;
		}

		if (showWorkAddress)
		{
			count++;
		}

		// Every column gets a width of 1 inch, so the table is count inches wide; with count 3
		// that is 3 inches.
		double[] columnWidths = new double[count];

		columnWidths[0] = 1.0;

		for (int i=1; i < count; ++i)
		{
			columnWidths[i] = 1.0;
		}

		// create the table
		JCPageTable table = new JCPageTable(this.document, JCUnit.doublesToMeasures(JCUnit.INCHES, columnWidths));
		table.setColumnBorder(JCDrawStyle.LINE_1POINT);
		table.setHeaderBorder(JCDrawStyle.LINE_DOUBLE);
		JCPageTable headers = table.createHeaders();
		// Runs after the headers are created and before any header cell is spanned or printed.
		prepareTable(table, flow.getCurrentFrame(), flow.getCurrentTextStyle());

		// the title spans the columns after the first, or sits over the name column when it is the only one
		int titleColumn = count > 1 ? 1 : 0;
		// With count 3 the span starts at column 1 and covers 3 - 1 = 2 columns; with count 1 it
		// starts at column 0 and covers 1 column.
		headers.spanCells(0, titleColumn, 1, count - titleColumn);

		try
		{
			JCFrame frame = headers.getCellFrame(0, titleColumn);
			// The shared heading style is cloned, so changing its alignment does not affect other
			// users of HEADING4.
			JCTextStyle style = (JCTextStyle) JCTextStyle.HEADING4.clone();
			style.setAlignment(4);

			if (type == 1)
			{
				frame.print(style, bundle.getString("Personal_Contact_Details"));
			}
			else if (type == 2)
			{
				frame.print(style, bundle.getString("Business_Contact_Details"));
			}
			else
			{
				frame.print(style, bundle.getString("Contact_Details"));
			}

			style = (JCTextStyle) JCTextStyle.HEADING_BOLD.clone();
			style.setAlignment(4); 
			style.makeImmutable();
			// Header row 1 gets the column headings; colIndex advances through the flags in the
			// same order as column does in the row loop below.
			int colIndex = NAME_COLUMN - 1;
			headers.getCellFrame(1, colIndex).print(style, bundle.getString("Name"));

			if (showPhones)
			{
				++colIndex;

				headers.getCellFrame(1, colIndex).print(style, bundle.getString("Phone_Numbers"));
			}

			if (showEmails)
			{
				++colIndex;
				headers.getCellFrame(1, colIndex).print(style, bundle.getString("Email_Accounts"));
			}

			if (showWebAddresses)
			{
				++colIndex;
				headers.getCellFrame(1, colIndex).print(style, bundle.getString("Web_Address"));
			}

			if (showHomeAddress)
			{
				++colIndex;
				headers.getCellFrame(1, colIndex).print(style, bundle.getString("Home_Address"));
			}

			if (showWorkAddress)
			{
				++colIndex;
				headers.getCellFrame(1, colIndex).print(style, bundle.getString("Business_Address"));
			}
		}
		catch (EndOfFrameException e)
		{
		}

		// now get the contact records
		ContactLoader loader = new ContactLoader(application);
		// The common parent is parentContactID unless the parent range button is selected, in
		// which case it becomes selectedParentID.
		int commonParentID = parentContactID;

		if (parentButton.isSelected())
		{
			// selected parent button was selected
			commonParentID = selectedParentID;
		}

		ContactDataQuery transaction = new ContactDataQuery(
											6,
											commonParentID,
											parentContactID,
											selection,
											type,
											contactID,
											allContactsButton.isSelected(),
											parentButton.isSelected(),
											application);


		// A null cursor skips the row loop, so the document then holds only the headers.
		ResultSetInterface cursor = transaction.execute();

		// iteration objects
		ContactTableRow contactRecord = loader.contactRecord;
		// These references are taken once before the loop, so each pass reads whatever these same
		// objects hold after parseRecord fills them.
		Address homeAddress = loader.homeAddress;
		Address businessAddress = loader.businessAddress;
		Address otherAddress = loader.otherAddress;

		int rowIndex = 0;
		// for every record ...
		if (cursor != null)
		{

			// rowIndex counts only records that reach the table, so it can fall behind the cursor
			// position.
			while (cursor.moveNext())
			{
				try
				{

				// populate the data objects
				if (!loader.parseRecord(cursor,0))
				{
					// A record that fails to parse is skipped without advancing rowIndex, so it
					// leaves no empty row.
					continue;
				}

				// Both extensions are set to a non-null, trimmed value before the Work lines below
				// test their length.
				if (otherAddress.phoneExt == null)
				{
					otherAddress.phoneExt = "";
				}
				else
				{
					otherAddress.phoneExt = otherAddress.phoneExt.trim();
				}

				if (otherAddress.phoneExt2 == null)
				{
					otherAddress.phoneExt2 = "";
				}
				else
				{
					otherAddress.phoneExt2 = otherAddress.phoneExt2.trim();
				}
				// print the name in bold
				int column = NAME_COLUMN - 1;
				table.getCellFrame(rowIndex, column).print(
								JCTextStyle.HEADING_BOLD,
								contactRecord.firstName + ' ' + contactRecord.lastName);

				// clear e-mail and web entries that are empty or not shown
				if (!contactRecord.personalFlag || homeAddress.email.length() == 0)
				{
					// Example: when personalFlag is false, homeAddress.email becomes null even if
					// it holds text, so the e-mail column leaves out the P: line.
					homeAddress.email = null;
				}

				if (!contactRecord.personalFlag || homeAddress.web.length() == 0)
				{
					homeAddress.web = null;
				}

				if (!contactRecord.homeFlag || businessAddress.email == null || businessAddress.email.length() == 0)
				{
					businessAddress.email = null;
				}

				if (!contactRecord.businessFlag || otherAddress.email.length() == 0)
				{
					otherAddress.email = null;
				}

				if (!contactRecord.businessFlag || otherAddress.web.length() == 0)
				{
					otherAddress.web = null;
				}

				// output phone text
				if (showPhones)
				{
					// Each shown column moves column by one, in the same order as the header loop,
					// so cells stay under their headings.
					++column;

					// builds text for multiple phone number
					StringBuilder text = new StringBuilder();

					// The labels follow the flags, not the field names. homeFlag prints
					// businessAddress as Home. personalFlag prints homeAddress as Mobile and Pager.
					// businessFlag prints otherAddress as Work. The e-mail, web and address columns use
					// the same pairing.
					if (contactRecord.homeFlag)
					{
						if (businessAddress.phone != null && businessAddress.phone.length() > 0)
						{
							text.append(bundle.getString("Home:"));
							text.append(' ');
							// A phoneTemplate of 0 falls back to regionIndex; any other value is
							// used minus one, so a template of 3 gives index 2.
							text.append(PhoneFormatter.format(businessAddress.phone, businessAddress.phoneTemplate == 0 ? regionIndex :
																	businessAddress.phoneTemplate - 1));
							text.append('\n');
						}

						if (businessAddress.phone2 != null && businessAddress.phone2.length() > 0)
						{
							text.append(bundle.getString("Home2:"));
							text.append(' ');
							text.append(PhoneFormatter.format(businessAddress.phone2, businessAddress.phoneTemplate == 0 ? regionIndex :
																	businessAddress.phoneTemplate - 1));
							text.append('\n');
						}

						if (businessAddress.fax != null && businessAddress.fax.length() > 0)
						{
							text.append(bundle.getString("Home_Fax:"));
							text.append(' ');
							text.append(PhoneFormatter.format(businessAddress.fax, businessAddress.phoneTemplate == 0 ? regionIndex :
																	businessAddress.phoneTemplate - 1));
							text.append('\n');
						}
					}

					if (contactRecord.personalFlag)
					{
						if (homeAddress.phone != null && homeAddress.phone.length() > 0)
						{
							text.append(bundle.getString("Mobile:"));
							text.append(' ');
							text.append(PhoneFormatter.format(homeAddress.phone, homeAddress.phoneTemplate == 0 ? regionIndex :
																	homeAddress.phoneTemplate - 1));
							text.append('\n');
						}

						if (homeAddress.fax != null && homeAddress.fax.length() > 0)
						{
							text.append(bundle.getString("Pager:"));
							text.append(' ');
							text.append(PhoneFormatter.format(homeAddress.fax, homeAddress.phoneTemplate == 0 ? regionIndex :
																	homeAddress.phoneTemplate - 1));
							text.append('\n');
						}
					}

					if (contactRecord.businessFlag)
					{
						if (otherAddress.phone != null && otherAddress.phone.length() > 0)
						{
							text.append(bundle.getString("Work:"));
							text.append(' ');

							text.append(PhoneFormatter.format(otherAddress.phone, otherAddress.phoneTemplate == 0 ? regionIndex :
																otherAddress.phoneTemplate - 1));


							// The extension is added to the end of the Work line, before its
							// newline, so it prints on the same line as the number.
							if (otherAddress.phoneExt != null && otherAddress.phoneExt.length() > 0)
							{
								text.append(' ');
								text.append(LocaleUtils.getString("Resources/LocaleInfo", "Ext")); 
								text.append(' ');
								text.append(otherAddress.phoneExt);
							}
							
							text.append('\n');
						}

						if (otherAddress.phone2 != null && otherAddress.phone2.length() > 0)
						{
							text.append(bundle.getString("Work2:"));
							text.append(' ');

							text.append(PhoneFormatter.format(otherAddress.phone2, otherAddress.phoneTemplate == 0 ? regionIndex :
																	otherAddress.phoneTemplate - 1));


							if (otherAddress.phoneExt2 != null && otherAddress.phoneExt2.length() > 0)
							{
								text.append(' ');
								text.append(LocaleUtils.getString("Resources/LocaleInfo", "Ext")); 
								text.append(' ');
								text.append(otherAddress.phoneExt2);
							}

							text.append('\n');
						}

						if (otherAddress.fax != null && otherAddress.fax.length() > 0)
						{
							text.append(bundle.getString("Fax:"));
							text.append(' ');
							text.append(PhoneFormatter.format(otherAddress.fax, otherAddress.phoneTemplate == 0 ? regionIndex :
																	otherAddress.phoneTemplate - 1));
							text.append('\n');
						}
					}

					// Example: the text "Home: A\nMobile: B\n" ends up as "Home: A\nMobile: B "
					// before it is printed; an empty builder leaves the cell blank.
					int length = text.length();

					if (length > 0)
					{
						text.setCharAt(length-1, ' ');   // take out trailing '\n'
						printStyledText(table.getCellFrame(rowIndex, column), JCTextStyle.NORMAL, text.toString(), true);
					}
				}

				// output email text
				if (showEmails)
				{
					++column;

					// builds multiple email text
					StringBuilder text = new StringBuilder();

					// These labels come from the shared Resources/LocaleInfo bundle, while the web
					// column below reads its P: and W: labels from this panel's bundle.
					if (contactRecord.personalFlag && homeAddress.email != null)
					{
						text.append(LocaleUtils.getString("Resources/LocaleInfo", "P:"));
						text.append(' ');
						text.append(homeAddress.email);
						text.append('\n');
					}

					if (contactRecord.homeFlag && businessAddress.email != null)
					{
						text.append(LocaleUtils.getString("Resources/LocaleInfo", "H:"));
						text.append(' ');
						text.append(businessAddress.email);
						text.append('\n');
					}

					if (contactRecord.businessFlag && otherAddress.email != null)
					{
						text.append(LocaleUtils.getString("Resources/LocaleInfo", "W:"));
						text.append(' ');
						text.append(otherAddress.email);
						text.append('\n');
					}

					int length = text.length();

					if (length > 0)
					{
						text.setCharAt(length-1, ' ');   // take out trailing '\n'
						printStyledText(table.getCellFrame(rowIndex, column), JCTextStyle.NORMAL, text.toString(), true);
					}
				}

				// output web address text
				if (showWebAddresses)
				{
					++column;

					// builds multiple web addres text
					StringBuilder text = new StringBuilder();

					if (contactRecord.personalFlag&& homeAddress.web != null)
					{
						text.append(bundle.getString("P:"));
						text.append(' ');
						text.append(homeAddress.web);
						text.append('\n');
					}

					// The web column has no entry for homeFlag; only the personal and business web
					// values can appear.
					if (contactRecord.businessFlag && otherAddress.web != null)
					{
						text.append(bundle.getString("W:"));
						text.append(' ');
						text.append(otherAddress.web);
						text.append('\n');
					}

					int length = text.length();

					if (length > 0)
					{
						text.setCharAt(length-1,' ');   // take out trailing '\n'
						printStyledText(table.getCellFrame(rowIndex, column), JCTextStyle.NORMAL, text.toString(), true);
					}
				}

				// output home address text
				if (showHomeAddress)
				{
					++column;

					// The home address column prints businessAddress, following the flag pairing
					// above, and only when its street or city has text.
					if (contactRecord.homeFlag && (businessAddress.street.length() > 0
						|| businessAddress.city.length() > 0))
					{
						StringBuilder address = new StringBuilder();
						// appendTo writes the whole address into the builder, which is then
						// printed as one cell.
						businessAddress.appendTo(address);
						printStyledText(table.getCellFrame(rowIndex, column), JCTextStyle.NORMAL, address.toString(), true);
					}
				}

				// output work address text
				if (showWorkAddress)
				{
					++column;

					// The work address column prints otherAddress under businessFlag, and only
					// when its street or city has text.
					if (contactRecord.businessFlag && (otherAddress.street.length() > 0
						|| otherAddress.city.length() > 0))
					{
						StringBuilder address = new StringBuilder();
						otherAddress.appendTo(address);
						printStyledText(table.getCellFrame(rowIndex, column), JCTextStyle.NORMAL, address.toString(), true);
					}
				}

				// go to next row of table
				++rowIndex;
				}catch(Throwable e)
				{
					// A failure is logged and the loop moves on to the next record. The record's
					// row keeps what was printed into it, and the next record starts a new row.
					UVCLogger.log(e, "ContactPrintPanel: "+ e, true);
					// Advancing here means the row keeps any cells printed before the failure, and
					// the next record gets a fresh row.
					++rowIndex;
				}
			}

			// close the cursor
			cursor.close();
		}

		// The table is put into the flow only after every row has been filled, and the document
		// built by createDocument is returned.
		flow.print(table);
		return this.document;
	}

	/**
	 * Stores the chosen fields, or saves the page setup when closing.
	 */
	public boolean doOk(boolean close)
	{
		// doOk(false) copies the boxes into the fields used by prepareDocument. doOk(true) calls
		// saveSettings instead. Both return true.
		if(!close)
		{
			// These copies are what prepareDocument uses for its column count and cells; the
			// disabled home and work boxes are read as well.
			showPhones = phoneCheck.isSelected();
			showEmails = emailCheck.isSelected();
			showWebAddresses = webCheck.isSelected();
			showHomeAddress = homeAddressCheck.isSelected();
			showWorkAddress = workAddressCheck.isSelected();
		
			return true;
		}
		
		// Closing saves the settings and leaves the show flags as the last doOk(false) set them.
		saveSettings();	
		return true;
	}

	/**
	 * Returns the key used for locating the contact print panel.
	 */
	public static String panelKey()
	{
		// The key names the stored properties; initializeComponents reads and writes key plus
		// ".Header" and passes the key to initPageSetup.
		return "ContactPrintPanel";
	}
	
	public String getTitle()
	{
		// Uses the same type values as the table heading: 1 and 2 pick the personal and business
		// list titles, and any other value the general title.
		if (type == 1)
		{
			return bundle.getString("Contacts\\Personal_Contact_List");
		}
		else if (type == 2)
		{
			return bundle.getString("Contacts\\Business_Contact_List");
		}
		else
		{
			return bundle.getString("Contacts\\Contact_List");
		}
	
	}
}
