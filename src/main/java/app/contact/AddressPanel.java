/*
 * Edits one postal address (street, city, postal code, country and province or state) in a grid of
 * labelled inputs. The country combo drives which province input is shown: propertyChange listens
 * for the combo's textChanged event and switches to the province combo for CAN or USA and to a
 * free-text field otherwise. loadAddress fills the inputs from an Address, and updateAddress
 * writes them back, marks each changed field dirty and counts the edits. Default country and
 * province are stored by setDefaultCountryProvince and applied only to an empty form;
 * updateAddress also reads them to decide what counts as a change. The mailing checkbox reports to
 * the parent component through a MailingAddressFlag property change.
 */
package app.contact;

import com.uvc.ui.CheckBoxField;
import com.uvc.gui.CodeComboBox;
import com.uvc.ui.ContainerPanel;
import com.uvc.ui.LengthLimitedDocument;
import com.uvc.ui.TextArea;
import com.uvc.ui.TextField;
import resources.ResourceLoader;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.ParseException;
import java.util.ResourceBundle;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.MaskFormatter;

public class AddressPanel extends ContainerPanel implements PropertyChangeListener {
   /**
    * Set only by setDefaultCountryProvince and null before that call; updateAddress compares
    * against it so that a new record holding just the default country is not counted as changed.
    */
   private String defaultCountry;
   /**
    * Same role as defaultCountry, but for whichever province input is visible.
    */
   private String defaultProvince;
   private ResourceBundle res = ResourceLoader.getBundle("Resources/Contact/LocaleInfo");
   private JLabel addressLabel;
   private JTextArea addressArea;
   private JScrollPane addressScroll;
   private JLabel cityLabel;
   private JTextField cityField;
   private JLabel postalLabel;
   private JTextField postalField;
   private JLabel countryLabel;
   private JComboBox countryCombo;
   private JLabel provinceLabel;
   private JComboBox provinceCombo;
   private JLabel provinceTextLabel;
   private JTextField provinceTextField;
   private JCheckBox mailingCheckBox;
   /**
    * Target of the MailingAddressFlag property change; when it is null, fireMailingAddressFlag
    * does nothing.
    */
   private JComponent parent;

   /**
    * initComponents must run before the listener is added, because it is what creates
    * countryCombo; without that order the registration would hit a null field.
    */
   public AddressPanel(JComponent parent) {
      this.initComponents();
      this.parent = parent;
      this.countryCombo.addPropertyChangeListener(this);
   }

   /**
    * When the mask cannot be parsed, the error is printed to standard error and null is returned,
    * so callers must accept a null formatter.
    */
   protected MaskFormatter createMaskFormatter(String mask) {
      MaskFormatter formatter = null;

      try {
         formatter = new MaskFormatter(mask);
      } catch (ParseException ex) {
         System.err.println("formatter is bad: " + ex.getMessage());
      }

      return formatter;
   }

   /**
    * A focus request on the panel is passed to the street area, so the street is the first input
    * to get the caret.
    */
   @Override
   public boolean requestFocusInWindow() {
      return this.addressArea.requestFocusInWindow();
   }

   /**
    * Creates every control and places it on a GridBagLayout. Columns 0 to 4 hold labels and column
    * 5 onward holds inputs. Rows 0-1 hold the street, row 2 the city, row 4 the postal code with
    * the province combo at columns 7 and 9, row 6 the country with the province text field in
    * those same columns, and row 7 the mailing checkbox. The two province inputs sit in different
    * rows, and showProvinceControls keeps only one label-and-input pair visible.
    */
   private void initComponents() {
      this.addressLabel = new JLabel();
      this.cityField = new TextField();
      this.cityLabel = new JLabel();
      this.postalLabel = new JLabel();
      this.countryLabel = new JLabel();
      this.countryCombo = new CodeComboBox(ResourceLoader.getStringArray("CountryText"), 3);
      this.provinceLabel = new JLabel();
      this.provinceCombo = new CodeComboBox(ResourceLoader.getStringArray("ProvinceText"), 2);
      this.addressScroll = new JScrollPane();
      this.addressArea = new TextArea();
      this.provinceTextField = new TextField();
      this.provinceTextLabel = new JLabel();
      this.postalField = new TextField();
      this.mailingCheckBox = new CheckBoxField();
      this.setLayout(new GridBagLayout());
      this.addressLabel.setLabelFor(this.addressArea);
      this.addressLabel.setText(this.res.getString("Address:"));
      GridBagConstraints constraints = new GridBagConstraints();
      constraints.gridx = 0;
      constraints.gridy = 0;
      constraints.gridwidth = 5;
      constraints.anchor = GridBagConstraints.FIRST_LINE_START;
      this.add(this.addressLabel, constraints);
      this.cityField.setColumns(15);
      this.cityField.setDocument(new LengthLimitedDocument(50, false));
      constraints = new GridBagConstraints();
      constraints.gridx = 5;
      constraints.gridy = 2;
      constraints.gridwidth = 5;
      constraints.fill = GridBagConstraints.HORIZONTAL;
      constraints.anchor = GridBagConstraints.LINE_START;
      constraints.insets = new Insets(5, 10, 0, 0);
      this.add(this.cityField, constraints);
      this.cityLabel.setLabelFor(this.cityField);
      this.cityLabel.setText(this.res.getString("City:"));
      constraints = new GridBagConstraints();
      constraints.gridx = 0;
      constraints.gridy = 2;
      constraints.gridwidth = 5;
      constraints.anchor = GridBagConstraints.LINE_START;
      constraints.insets = new Insets(5, 0, 0, 0);
      this.add(this.cityLabel, constraints);
      this.postalLabel.setLabelFor(this.postalField);
      this.postalLabel.setText(this.res.getString("Postal/Zip:"));
      constraints = new GridBagConstraints();
      constraints.gridx = 0;
      constraints.gridy = 4;
      constraints.gridwidth = 5;
      constraints.anchor = GridBagConstraints.LINE_START;
      constraints.insets = new Insets(5, 0, 0, 0);
      this.add(this.postalLabel, constraints);
      this.countryLabel.setLabelFor(this.countryCombo);
      this.countryLabel.setText(this.res.getString("Country:"));
      constraints = new GridBagConstraints();
      constraints.gridx = 0;
      constraints.gridy = 6;
      constraints.gridwidth = 5;
      constraints.anchor = GridBagConstraints.LINE_START;
      constraints.insets = new Insets(5, 0, 0, 0);
      this.add(this.countryLabel, constraints);
      this.countryCombo.setMinimumSize(new Dimension(200, 25));
      constraints = new GridBagConstraints();
      constraints.gridx = 5;
      constraints.gridy = 6;
      constraints.fill = GridBagConstraints.HORIZONTAL;
      constraints.anchor = GridBagConstraints.LINE_START;
      constraints.weightx = 0.5;
      constraints.insets = new Insets(5, 10, 0, 0);
      this.add(this.countryCombo, constraints);
      this.provinceLabel.setLabelFor(this.provinceCombo);
      this.provinceLabel.setText(this.res.getString("Prov./State:"));
      constraints = new GridBagConstraints();
      constraints.gridx = 7;
      constraints.gridy = 4;
      constraints.gridwidth = 2;
      // Province labels hug their inputs.
      constraints.anchor = GridBagConstraints.LINE_END;
      constraints.insets = new Insets(5, 10, 0, 0);
      this.add(this.provinceLabel, constraints);
      this.provinceCombo.setMinimumSize(new Dimension(200, 25));
      constraints = new GridBagConstraints();
      constraints.gridx = 9;
      constraints.gridy = 4;
      constraints.fill = GridBagConstraints.HORIZONTAL;
      constraints.anchor = GridBagConstraints.LINE_START;
      constraints.weightx = 0.5;
      constraints.insets = new Insets(5, 10, 0, 0);
      this.add(this.provinceCombo, constraints);
      this.addressScroll.setPreferredSize(new Dimension(50, 36));
      // A column count of 1 keeps the area's own preferred width small, so its width comes from
      // the grid fill and weightx rather than from a text width.
      this.addressArea.setColumns(1);
      this.addressArea.setDocument(new LengthLimitedDocument(255, false));
      this.addressScroll.setViewportView(this.addressArea);
      constraints = new GridBagConstraints();
      constraints.gridx = 5;
      constraints.gridy = 0;
      constraints.gridwidth = 5;
      constraints.gridheight = 2;
      // Only the address area takes vertical weight, so it absorbs extra height.
      constraints.fill = GridBagConstraints.BOTH;
      // ipady adds 40 pixels to the scroll pane's height on top of its 36-pixel preferred height,
      // so the street cell asks for about 76 pixels.
      constraints.ipady = 40;
      constraints.weightx = 1.0;
      constraints.weighty = 1.0;
      constraints.insets = new Insets(0, 10, 0, 0);
      this.add(this.addressScroll, constraints);
      this.provinceTextField.setColumns(1);
      this.provinceTextField.setDocument(new LengthLimitedDocument(50, false));
      constraints = new GridBagConstraints();
      constraints.gridx = 9;
      constraints.gridy = 6;
      constraints.fill = GridBagConstraints.HORIZONTAL;
      constraints.anchor = GridBagConstraints.LINE_START;
      constraints.weightx = 0.5;
      constraints.insets = new Insets(5, 10, 0, 0);
      this.add(this.provinceTextField, constraints);
      this.provinceTextLabel.setLabelFor(this.provinceTextField);
      this.provinceTextLabel.setText(this.res.getString("Prov./State:"));
      constraints = new GridBagConstraints();
      constraints.gridx = 7;
      constraints.gridy = 6;
      constraints.gridwidth = 2;
      constraints.anchor = GridBagConstraints.LINE_END;
      constraints.insets = new Insets(5, 10, 0, 0);
      this.add(this.provinceTextLabel, constraints);
      this.postalField.setColumns(6);
      this.postalField.setDocument(new LengthLimitedDocument(20, true));
      constraints = new GridBagConstraints();
      constraints.gridx = 5;
      constraints.gridy = 4;
      constraints.fill = GridBagConstraints.HORIZONTAL;
      constraints.weightx = 0.5;
      constraints.insets = new Insets(5, 10, 0, 0);
      this.add(this.postalField, constraints);
      this.mailingCheckBox.setText(this.res.getString("This_is_the_mailing_address"));
      this.mailingCheckBox.addActionListener(new MailingAddressListener(this));
      constraints = new GridBagConstraints();
      constraints.gridx = 5;
      constraints.gridy = 7;
      // REMAINDER makes the checkbox span from column 5 to the last column of row 7.
      constraints.gridwidth = GridBagConstraints.REMAINDER;
      constraints.anchor = GridBagConstraints.LINE_START;
      constraints.insets = new Insets(5, 10, 0, 0);
      this.add(this.mailingCheckBox, constraints);
   }

   /**
    * Fires with old value 0 and new value 1 so the values always differ and the change is never
    * suppressed as equal; the event carries no checkbox state, which is read through
    * isMailingAddress.
    */
   void fireMailingAddressFlag(ActionEvent event) {
      if (this.parent != null) {
         this.parent.firePropertyChange("MailingAddressFlag", 0, 1);
      }

   }

   void setMailingAddress(boolean selected) {
      this.mailingCheckBox.setSelected(selected);
   }

   boolean isMailingAddress() {
      return this.mailingCheckBox.isSelected();
   }

   /**
    * Both province inputs are filled whatever the country, so switching country later shows a
    * value that is already loaded. An empty country forces the free-text province. Otherwise the
    * country is selected, and province visibility then follows through propertyChange if the combo
    * reports the edit as textChanged.
    */
   void loadAddress(Address info) {
      this.addressArea.setText(info.street);
      this.cityField.setText(info.city);
      this.postalField.setText(info.postalCode);
      this.provinceCombo.setSelectedItem(info.state);
      this.provinceTextField.setText(info.provinceText);
      if (info.country.length() == 0) {
         this.showProvinceControls(false);
      } else {
         this.countryCombo.setSelectedItem(info.country);
      }

   }

   /**
    * The defaults are kept even when the form is not empty, because updateAddress still needs them
    * to judge later edits.
    */
   void setDefaultCountryProvince(String country, String province) {
      this.defaultCountry = country;
      this.defaultProvince = province;
      // defaults are only applied to an empty address
      if (this.addressArea.getText().length() <= 0 && this.cityField.getText().length() <= 0 && ((CodeComboBox)this.countryCombo).getText().length() <= 0) {
         if (country != null && country.length() != 0) {
            this.countryCombo.setSelectedItem(country);
         } else {
            this.showProvinceControls(false);
         }

         // The province goes to the combo only for CAN or USA, ignoring case: "usa" selects it in
         // the combo, while null, "" or "FRA" put it in the text field. The null test must come
         // first so compareToIgnoreCase never receives null.
         if (country == null || "CAN".compareToIgnoreCase(country) != 0 && "USA".compareToIgnoreCase(country) != 0) {
            this.provinceTextField.setText(province);
         } else {
            this.provinceCombo.setSelectedItem(province);
         }

      }
   }

   // the province combo is used for Canada and the USA, the free text field otherwise
   private void showProvinceControls(boolean useCombo) {
      this.provinceCombo.setVisible(useCombo);
      this.provinceTextField.setVisible(!useCombo);
      this.provinceLabel.setVisible(useCombo);
      this.provinceTextLabel.setVisible(!useCombo);
   }

   // copies the entered values into the info and returns the number of fields that count as changed
   int updateAddress(Address info, boolean isNew) {
      int changes = 0;
      String text = this.addressArea.getText();
      if (!text.equals(info.street)) {
         info.street = text;
         info.setFieldDirty("Address", true);
         // A changed value is always written and marked dirty, but it is counted only for an
         // existing record or when non-empty. For example, a new record whose city goes from null
         // to "" is stored and dirty, yet adds nothing to the count.
         if (!isNew || text.length() > 0) {
            ++changes;
         }
      }

      text = this.cityField.getText();
      if (!text.equals(info.city)) {
         info.city = text;
         info.setFieldDirty("City", true);
         if (!isNew || text.length() > 0) {
            ++changes;
         }
      }

      text = this.postalField.getText();
      if (!text.equals(info.postalCode)) {
         info.postalCode = text;
         info.setFieldDirty("PostalCode", true);
         if (!isNew || text.length() > 0) {
            ++changes;
         }
      }

      String value = ((CodeComboBox)this.provinceCombo).getText();
      // Only the province input currently visible is compared, so a stale value in the hidden
      // input is neither written nor counted.
      if (this.provinceCombo.isVisible() && !value.equals(info.state)) {
         // The count test reads the old info.state, so it has to run before the assignment below.
         // It counts when an existing record had a province, or when the new value differs from
         // the default. For example, with a new record, default "ON", the combo showing "ON" and
         // info.state "", the value is stored and dirty but not counted.
         if (!isNew && info.state.length() > 0 || !value.equals(this.defaultProvince)) {
            ++changes;
         }

         info.state = value;
         info.setFieldDirty("Province", true);
      }

      value = this.provinceTextField.getText();
      if (this.provinceTextField.isVisible() && !value.equals(info.provinceText)) {
         if (!isNew && info.provinceText.length() > 0 || !value.equals(this.defaultProvince)) {
            ++changes;
         }

         info.provinceText = value;
         info.setFieldDirty("ProvinceText", true);
      }

      value = ((CodeComboBox)this.countryCombo).getText();
      if (!value.equals(info.country)) {
         // Same rule as for the province: on a new record, choosing exactly the default country
         // marks the field dirty without raising the count.
         if (!isNew && info.country.length() > 0 || !value.equals(this.defaultCountry)) {
            ++changes;
         }

         info.country = value;
         info.setFieldDirty("Country", true);
      }

      return changes;
   }

   /**
    * "CAN" or "USA" in any letter case selects the combo; every other code, including an empty
    * one, selects the text field.
    */
   private void updateProvinceVisibility(String country) {
      boolean useCombo = false;
      if ("CAN".compareToIgnoreCase(country) == 0 || "USA".compareToIgnoreCase(country) == 0) {
         useCombo = true;
      }

      this.showProvinceControls(useCombo);
   }

   /**
    * The panel registers itself only on countryCombo, so this handler re-reads that combo's text
    * whenever it reports a text change.
    */
   public void propertyChange(PropertyChangeEvent event) {
      if ("UVCCodeComboBox.textChanged".equals(event.getPropertyName())) {
         this.updateProvinceVisibility(((CodeComboBox)this.countryCombo).getText());
      }

   }
}
