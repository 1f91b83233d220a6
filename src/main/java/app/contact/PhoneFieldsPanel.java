/*
 * Edits a contact's country code, phone, fax, URL and phone template, reading and writing them on
 * the parent view's contactNotes record. The fields are built lazily: the constructor only
 * registers the panel as its own ComponentListener, and the first componentShown while the panel
 * is showing builds the layout, creates the country, phone and fax fields and fills them through
 * populateFields. Until then setFieldValue writes only to contactNotes and applyChanges returns 0.
 * applyChanges later copies edits back, marks each changed field dirty and returns a change count
 * that, for a new contact, ignores empty values and the template.
 */
package app.contact;

import com.uvc.ui.ContainerPanel;
import com.uvc.ui.FieldLabel;
import com.uvc.ui.LengthLimitedDocument;
import com.uvc.h.PhoneNumberField;
import com.uvc.ui.SeparatorLine;
import com.uvc.ui.TextField;
import com.uvc.style.Borders;
import com.uvc.utils.LocaleUtils;
import resources.ResourceLoader;
import ui.phone.PhoneTemplateButton;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

class PhoneFieldsPanel extends ContainerPanel implements ComponentListener
{
  // Contact dialog
  private ContactDetailPanel ivParentView;
  
  // "Did initial" flag...
  private boolean ivDidInitial = false;
  
  // A Resource bundle for locale strings
  private ResourceBundle ivResourceBundle = ResourceLoader.getBundle(
          "Resources/Contact/LocaleInfo");

  // Controls
  private TextField ivCountry;  
  /**
   * Created in initializeOnShow rather than buildComponents, so this and ivFaxField stay null
   * until the first showing; setFieldValue and applyChanges test ivDidInitial before touching
   * them.
   */
  private PhoneNumberField ivPhoneField;
  private PhoneNumberField ivFaxField;

  private JLabel ivCountryLabel;
  private JLabel ivCellLabel;
  private JLabel ivCell32Label;
  private JLabel ivURLLabel;
  private JLabel ivPagerLabel;
  private JPanel ivBlankPanel1;
  private JPanel ivURLPanel;
  private JLabel ivFaxLabel;
  private JPanel ivPhoneNumberPanel;

  /**
   * Declared as JButton but always created as a PhoneTemplateButton in buildComponents, which the
   * casts in populateFields, applyChanges and initializeOnShow rely on.
   */
  private JButton ivTemplatesButton;
  private JSeparator ivSeparator;

  private JTextField ivURLField;


  // PhoneFieldsPanel constructor
  PhoneFieldsPanel(ContactDetailPanel parentView)
  {
    super();
    ivParentView = parentView;

    setPreferredSize(new Dimension(550,200));
    // Listening to its own show events is what triggers the one-time build in componentShown.
    this.addComponentListener(this);
  }

  boolean isReady() 
  {
    // Both paths return true, so the result does not depend on whether the fields exist yet.
    if (! ivDidInitial)
      return true;
    
    return true;
  }

  void setFieldValue(int fieldType, String fieldValue)
  {
    // Store the value in the contact even before the panel's fields exist
    // (40 = phone, 43 = fax, 46 = e-mail, 49 = URL)
    if (fieldType == 40)
      ivParentView.contactNotes.phone = fieldValue;
    else if (fieldType == 43)
      ivParentView.contactNotes.fax = fieldValue;
    else if (fieldType == 46)
      ivParentView.contactNotes.email = fieldValue;
    else if (fieldType == 49)
      ivParentView.contactNotes.web = fieldValue;

    // If page has not been visited yet, exit now in order to leave the default value.
    if (! ivDidInitial)
      return;
    
    // Update the panel's fields...
    if (fieldType == 40)
    {
      // Reached only after the build, when the fields exist; before that, the value stored above
      // is shown later by populateFields. Type 46 updates contactNotes only, since this panel has
      // no e-mail field.
      ivPhoneField.setValue(fieldValue);
    }
    else if (fieldType == 43)
    {
      ivFaxField.setValue(fieldValue);
    }
    else if (fieldType == 49)
      ivURLField.setText(fieldValue);
  }
  
  // Populates this panel's fields
  void populateFields()
  {
    // Starts from the stored template, but if the button reports that it needs replacing for the
    // stored phone, the button's default is used. A substituted default then differs from
    // contactNotes.phoneTemplate, so applyChanges counts it for an existing contact.
    int pt = ivParentView.contactNotes.phoneTemplate;

    if ( ( (PhoneTemplateButton) ivTemplatesButton).needsDefaultTemplate(pt, ivParentView.contactNotes.phone))
      pt = PhoneTemplateButton.getDefaultTemplate();
    ( (PhoneTemplateButton) ivTemplatesButton).setTemplate(pt);

    // Null or empty stored values leave the country, phone and fax fields as they are, while the
    // URL is set even when null.
    if (ivParentView.contactNotes.phoneCountryCode != null && ivParentView.contactNotes.phoneCountryCode.length() > 0)
      ivCountry.setText(ivParentView.contactNotes.phoneCountryCode);    
    if (ivParentView.contactNotes.phone != null && ivParentView.contactNotes.phone.length() > 0)
      ivPhoneField.setValue(ivParentView.contactNotes.phone);
    if (ivParentView.contactNotes.fax != null && ivParentView.contactNotes.fax.length() > 0)
      ivFaxField.setValue(ivParentView.contactNotes.fax);
    ivURLField.setText(ivParentView.contactNotes.web);
    // Runs after the stored code is applied, so the store's country code fills the field only when
    // the contact had none; for example, a stored null with store code "1" shows "1".
    if (ivCountry.getText().length() == 0) {
      ivCountry.setText(ivParentView.storeContext.countryCode);    // default country code
    }
    
  }

  // Applies any changes made by the user to this panel's fields and returns
  // the number of changes
  int applyChanges()
  {
    // Before the first showing the fields do not exist, and contactNotes already holds anything
    // passed through setFieldValue, so there is nothing to compare.
    if (! ivDidInitial)
      return 0;
    int changes = 0;
    
    String country = ivCountry.getText();    
    if ( ! country.equals(ivParentView.contactNotes.phoneCountryCode) )
    {
      ivParentView.contactNotes.phoneCountryCode = country; 
      ivParentView.contactNotes.setFieldDirty("PhoneCountryCode", true);
      // Any difference is written and marked dirty, but for an existing contact it counts only if
      // it differs from the store's default code. For example, with store code "1", a stored "44"
      // and a field value of "1", the field is marked dirty but nothing is added. For a new
      // contact, whose stored code may be null while the field was defaulted, any difference
      // counts.
      if ( ivParentView.newContact || ! country.equals(ivParentView.storeContext.countryCode)) {
    	changes++;
      }
    }
	

    // A null value is a change only when a non-empty phone was stored; a non-null value is a
    // change whenever it differs, including empty text against a stored null.
    String phone = ivPhoneField.getValue(true);
    if ( (phone == null && ivParentView.contactNotes.phone != null 
    		&& ivParentView.contactNotes.phone.length() > 0) ||
        (phone != null && ! phone.equals(ivParentView.contactNotes.phone)) )
    {
      ivParentView.contactNotes.phone = phone; 
      ivParentView.contactNotes.setFieldDirty("Phone", true);
      // A new contact counts only a non-empty phone, so a blank entry on a fresh contact is
      // written and marked dirty without counting; an existing contact counts every change,
      // including a cleared phone.
      if (! ivParentView.newContact || ( phone != null && phone.length() > 0 ))
        changes++;
    }
    
    // Same rules as the phone, applied to the fax field and contactNotes.fax.
    String fax = ivFaxField.getValue(true);
    if ( (fax == null && ivParentView.contactNotes.fax != null 
    		&& ivParentView.contactNotes.fax.length() > 0) ||
        (fax != null && ! fax.equals(ivParentView.contactNotes.fax)) )
    {
      ivParentView.contactNotes.fax = fax;
      ivParentView.contactNotes.setFieldDirty("Fax", true);
      if (! ivParentView.newContact || (fax != null && fax.length() > 0))
        changes++;
    }
    
    String url = ivURLField.getText(); 
    // The field shows a null URL as empty text, so empty against null is no change.
    if ( ! url.equals(ivParentView.contactNotes.web == null ? "" : ivParentView.contactNotes.web) )
    {
      ivParentView.contactNotes.web = url;
      ivParentView.contactNotes.setFieldDirty("URL", true);
      // As with the phone, an empty URL on a new contact is saved and marked dirty but not
      // counted.
      if (! ivParentView.newContact || url.length() > 0)
        changes++;
    }
    
    int pt = ((PhoneTemplateButton) ivTemplatesButton).getTemplate();
    // A new contact always has the template written and marked dirty, but only an existing
    // contact's changed template adds to the count.
    if ( ivParentView.newContact || ivParentView.contactNotes.phoneTemplate != pt)
    {
      ivParentView.contactNotes.phoneTemplate = pt;
      ivParentView.contactNotes.setFieldDirty("PhoneTemplate", true);
      if (! ivParentView.newContact)
        changes++;
    }
    
    return changes;
  }

  // Creates and lays out the panel's labels, panels and the URL field.
  private void buildComponents()
  {
    // Creates every control except the country, phone and fax fields, which initializeOnShow adds
    // afterwards into ivPhoneNumberPanel at column 4 of rows 1 to 3.
    ivBlankPanel1 = new ContainerPanel();
    ivCellLabel = new FieldLabel(6);
    ivSeparator = new SeparatorLine(5);
    ivPhoneNumberPanel = new ContainerPanel();
    ivFaxLabel = new JLabel();
    ivPagerLabel = new JLabel();
    ivTemplatesButton = new PhoneTemplateButton();
    ivCell32Label = new JLabel();
    ivCountryLabel = new JLabel();
    ivURLPanel = new ContainerPanel();
    ivURLField = new TextField();
    ivURLLabel = new JLabel();
    
    setLayout(new GridBagLayout());
    GridBagConstraints gridBagConstraints1;

    // The blank panel sits at row 10 with weighty 1, so it takes all spare height and keeps the
    // rows above packed at the top.
    gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.gridx = 0; gridBagConstraints1.gridy = 10;
    gridBagConstraints1.gridwidth = GridBagConstraints.REMAINDER;
    gridBagConstraints1.fill = GridBagConstraints.BOTH;
    gridBagConstraints1.weighty = 1.0;
    add(ivBlankPanel1, gridBagConstraints1);

    ivCellLabel.setText(ivResourceBundle.getString("Personal/Mobile"));
    ivCellLabel.setVerticalTextPosition(SwingConstants.BOTTOM);
    gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.gridx = 0; gridBagConstraints1.gridy = 0;
    gridBagConstraints1.gridwidth = 3;
    gridBagConstraints1.anchor = GridBagConstraints.LINE_START;
    gridBagConstraints1.insets = new Insets(10,10,0,0);
    add(ivCellLabel, gridBagConstraints1);

    gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.gridx = 0; gridBagConstraints1.gridy = 1;
    gridBagConstraints1.gridwidth = GridBagConstraints.REMAINDER;
    gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints1.insets = new Insets(10,10,0,10);
    add(ivSeparator, gridBagConstraints1);

    ivPhoneNumberPanel.setLayout(new GridBagLayout());
    // ivFaxLabel carries the mobile phone text and heads row 2, which initializeOnShow gives to
    // the phone field; ivPagerLabel heads row 3, the fax field's row.
    ivFaxLabel.setText(ivResourceBundle.getString("Mobile_Phone:"));
    gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.gridx = 1; gridBagConstraints1.gridy = 2;
    gridBagConstraints1.gridwidth = 3;
    gridBagConstraints1.anchor = GridBagConstraints.LINE_START;
    gridBagConstraints1.insets = new Insets(5,10,0,0);
    ivPhoneNumberPanel.add(ivFaxLabel, gridBagConstraints1);

    ivPagerLabel.setText(ivResourceBundle.getString("Pager:"));
    gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.gridx = 1; gridBagConstraints1.gridy = 3;
    gridBagConstraints1.gridwidth = 3;
    gridBagConstraints1.anchor = GridBagConstraints.LINE_START;
    gridBagConstraints1.insets = new Insets(5,10,0,0);
    ivPhoneNumberPanel.add(ivPagerLabel, gridBagConstraints1);

    ivTemplatesButton.setToolTipText(ivResourceBundle.getString("Phone_Template"));    
    gridBagConstraints1 = new GridBagConstraints();
    // The template button sits in column 4 at row 4, directly under the phone and fax fields it is
    // attached to.
    gridBagConstraints1.gridx = 4; gridBagConstraints1.gridy = 4;
    gridBagConstraints1.anchor = GridBagConstraints.LINE_START;
    gridBagConstraints1.insets = new Insets(2,10,0,0);
    ivPhoneNumberPanel.add(ivTemplatesButton, gridBagConstraints1);

    ivCell32Label.setIcon(new ImageIcon(getClass().getResource("/Icons/Cell32.gif")));
    gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.gridx = 0; gridBagConstraints1.gridy = 1;
    // The icon occupies column 0 from row 1 through the last row, anchored top-left beside all the
    // number rows.
    gridBagConstraints1.gridheight = GridBagConstraints.REMAINDER;
    gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
    ivPhoneNumberPanel.add(ivCell32Label, gridBagConstraints1);

    ivCountryLabel.setText(LocaleUtils.getString("Resources/LocaleInfo", "Country_Code:"));
    gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.gridx = 1; gridBagConstraints1.gridy = 1;
    gridBagConstraints1.anchor = GridBagConstraints.LINE_START;
    gridBagConstraints1.insets = new Insets(0,10,0,0);
    ivPhoneNumberPanel.add(ivCountryLabel, gridBagConstraints1);

    gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.gridx = 0; gridBagConstraints1.gridy = 2;
    gridBagConstraints1.gridwidth = GridBagConstraints.REMAINDER;
    gridBagConstraints1.anchor = GridBagConstraints.LINE_START;
    gridBagConstraints1.weightx = 1.0;
    gridBagConstraints1.insets = new Insets(15,10,0,10);
    add(ivPhoneNumberPanel, gridBagConstraints1);

    ivURLPanel.setBorder(Borders.panelBorder());
    ivURLPanel.setLayout(new GridBagLayout());
    ivURLField.setColumns(1);
    // setColumns(1) keeps the preferred width small so that the HORIZONTAL fill with weightx 1
    // sets the real width; the document passed here has a limit of 255.
    ivURLField.setDocument(new LengthLimitedDocument(255, false));
    gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.gridx = 3; gridBagConstraints1.gridy = 3;
    gridBagConstraints1.gridwidth = GridBagConstraints.REMAINDER;
    gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints1.weightx = 1.0;
    gridBagConstraints1.insets = new Insets(10,10,0,0);
    ivURLPanel.add(ivURLField, gridBagConstraints1);

    ivURLLabel.setLabelFor(ivURLField);
    ivURLLabel.setText(ivResourceBundle.getString("URL_Address:"));
    gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.gridx = 1; gridBagConstraints1.gridy = 3;
    gridBagConstraints1.gridwidth = 2;
    gridBagConstraints1.fill = GridBagConstraints.BOTH;
    gridBagConstraints1.insets = new Insets(10,0,0,0);
    ivURLPanel.add(ivURLLabel, gridBagConstraints1);

    gridBagConstraints1 = new GridBagConstraints();
    gridBagConstraints1.gridx = 0; gridBagConstraints1.gridy = 8;
    gridBagConstraints1.gridwidth = GridBagConstraints.REMAINDER;
    gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints1.anchor = GridBagConstraints.LINE_START;
    gridBagConstraints1.insets = new Insets(20,10,0,10);
    add(ivURLPanel, gridBagConstraints1);
  }

  
  // Called from componentShown(); builds the panel the first time it is shown.
  private void initializeOnShow()
  {
    // Ignores the event once the panel is built or while it is not actually on screen. Because the
    // flag is set before building, any later componentShown returns at once.
    if (ivDidInitial || (! isShowing()))
      return;
    ivDidInitial = true;
    
    // Components creation and initialization
    buildComponents();
    
    // Create country field. Add country field to panel.
    ivCountry = new TextField();  
    GridBagConstraints gridBagConstraints2;
    
    // The country field goes at column 4 of row 1, beside ivCountryLabel and above the phone and
    // fax fields.
    gridBagConstraints2 = new GridBagConstraints();
    gridBagConstraints2.gridx = 4; gridBagConstraints2.gridy = 1;
    gridBagConstraints2.fill = GridBagConstraints.NONE;
    gridBagConstraints2.anchor = GridBagConstraints.LINE_START;
    gridBagConstraints2.insets = new Insets(0,10,0,0);
    ivPhoneNumberPanel.add(ivCountry, gridBagConstraints2);
    
    ivPhoneField = new PhoneNumberField();
    gridBagConstraints2 = new GridBagConstraints();
    gridBagConstraints2.gridx = 4; gridBagConstraints2.gridy = 2;
    gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints2.anchor = GridBagConstraints.CENTER;
    gridBagConstraints2.insets = new Insets(5,10,0,0);
    ivPhoneNumberPanel.add(ivPhoneField, gridBagConstraints2);

    ivFaxField = new PhoneNumberField();
    gridBagConstraints2 = new GridBagConstraints();
    gridBagConstraints2.gridx = 4; gridBagConstraints2.gridy = 3;
    gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints2.anchor = GridBagConstraints.CENTER;
    gridBagConstraints2.insets = new Insets(5,10,0,0);
    ivPhoneNumberPanel.add(ivFaxField, gridBagConstraints2);
    
    // The country field is 4 columns wide while its document allows 5, so the longest code may
    // scroll slightly.
    ivCountry.setColumns(4);
    ivPhoneField.setColumns(10);
    ivFaxField.setColumns(10);
    
    ivCountryLabel.setLabelFor(ivCountry);
    ivFaxLabel.setLabelFor(ivPhoneField);
    ivPagerLabel.setLabelFor(ivFaxField);
       
    ivCountry.setDocument(new LengthLimitedDocument(5, true));                 // max country code length
    ( (PhoneTemplateButton) ivTemplatesButton).attachFields(
        ivPhoneField, ivFaxField, null, ivParentView.storeContext.phoneFormat);
    
    // These components were added after the panel was shown, so the parent's orientation is
    // applied to them and validate() lays them out before they are filled.
    applyComponentOrientation(ivParentView.getComponentOrientation());
    validate();       

    // populateFields needs the country, phone and fax fields and the template button to exist, so
    // it runs last; focus then goes to the phone field.
    populateFields();
    ivPhoneField.requestFocusInWindow();    
  }

  // ComponentListener methods
  public void componentResized(ComponentEvent e) {}
  public void componentMoved (ComponentEvent e) {}
  public void componentShown (ComponentEvent e)
  {
    // Runs on every showing, but only the first one while the panel is showing builds anything.
    initializeOnShow();
  }
  
  public void componentHidden(ComponentEvent e) {}
  
}  // end PhoneFieldsPanel class

/* end of PhoneFieldsPanel.java */
