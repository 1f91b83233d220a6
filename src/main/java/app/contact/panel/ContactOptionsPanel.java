/*
 * Builds and runs the contact book's display options page in a preferences dialog, and writes the
 * chosen values back into a shared ContactBookConfig. The constructor only stores the config;
 * createControls lays out the labels, combos, checkboxes and colour buttons on a grid, and
 * initializeComponents fills the combos and loads each widget from the config's fields. doOk reads
 * the widgets back, packs the three type checkboxes into a bitmask and the three colours into one
 * "V1 "-prefixed, tab-separated string, and updates the config only when something differs.
 * isModified then reports that change through the modified flag.
 */
package app.contact.panel;

import shared.ContactBookConfig;

import com.uvc.ui.SectionHeader;
import com.uvc.ui.ContainerPanel;
import com.uvc.ui.CheckBoxField;
import com.uvc.ui.StyledComboBox;
import com.uvc.ui.ListComboModel;
import com.uvc.ui.color.ColorButton;
import com.uvc.ui.icon.IconLoader;
import com.uvc.module.AbstractPreferencePanel;
import com.uvc.module.PluggablePanelInterface.IconType;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.StringUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import resources.ResourceLoader;

/**
 * Edits the ContactBookConfig passed to it in place; the change flags it keeps are what callers
 * query through isModified after doOk.
 */
public class ContactOptionsPanel extends AbstractPreferencePanel implements ActionListener 
{
	/**
	 * The same object the caller holds, so assignments in doOk are seen by the caller with no copy
	 * step.
	 */
	private ContactBookConfig preferences;
	/**
	 * Set to true by doOk when any stored value differed; nothing in this class clears it again.
	 */
	private boolean modified=false;
	private boolean secondaryModified=false;
	private ResourceBundle bundle = ResourceLoader.getBundle("Resources/Contact/LocaleInfo");
    private ColorButton basicViewBackground;
    private JLabel basicBackgroundLabel;
    /**
     * Holds the three type checkboxes; it is hidden after loading, yet doOk still reads the
     * checkboxes, so the loaded bits 0x01, 0x02 and 0x04 are written back. Any higher bit in
     * visibleTypes is dropped: a stored 9 (0x08|0x01) loads as Personal only, saves as 1, and so
     * counts as a change.
     */
    private JPanel typePanel;
    private JComboBox defaultTypeCombo;
    private ColorButton detailedViewBackground;
    private JComboBox fontSizeCombo;
    private ColorButton gridColor;
    private JComboBox gridStyleCombo;
    private JLabel detailedBackgroundLabel;
    private JLabel fontSizeLabel;
    private JLabel defaultTypeLabel;
    private JLabel gridStyleLabel;
    private JPanel mainPanel;
    private JCheckBox businessCheck;
    private JCheckBox personalCheck;
    private JCheckBox prospectCheck;
    private SectionHeader optionsHeader;
	
    /**
     * Widgets are not built here; they only exist after initializeComponents has run
     * createControls.
     */
    public ContactOptionsPanel(ContactBookConfig preferences) 
    {
    	this.preferences=preferences; 
    }
    
    /**
     * Grid rows: 0 header, 1 font size, 2 default type, 3 grid style plus grid colour, 4 type
     * checkboxes, 6 basic background, 7 detailed background; row 5 holds nothing. Labels sit in
     * column 0, combos start at column 1, colour buttons sit in column 2 or 3.
     */
    private void createControls() 
    {
        mainPanel = new ContainerPanel();
        fontSizeLabel = new JLabel();
        fontSizeCombo = new StyledComboBox();
        typePanel = new ContainerPanel();
        personalCheck = new CheckBoxField();
        businessCheck = new CheckBoxField();
        prospectCheck = new CheckBoxField();
        defaultTypeLabel = new JLabel();
        defaultTypeCombo = new StyledComboBox();
        gridStyleLabel = new JLabel();
        gridStyleCombo = new StyledComboBox();
        basicBackgroundLabel = new JLabel();
        detailedBackgroundLabel = new JLabel();
        optionsHeader = new SectionHeader();
        gridColor = new ColorButton();
        basicViewBackground = new ColorButton();
        detailedViewBackground = new ColorButton();

        // mainPanel goes into NORTH, so it keeps its preferred height instead of stretching to
        // fill the dialog.
        this.setLayout(new BorderLayout());
        mainPanel.setLayout(new java.awt.GridBagLayout());

        // Binding the label to the combo lets assistive tools and label mnemonics reach the combo.
        fontSizeLabel.setLabelFor(fontSizeCombo);
        fontSizeLabel.setText(bundle.getString("Font_Size"));
        GridBagConstraints gridBagConstraints20 = new java.awt.GridBagConstraints();
        gridBagConstraints20.gridx = 0;
        gridBagConstraints20.gridy = 1;
        gridBagConstraints20.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints20.insets = new java.awt.Insets(10, 20, 0, 0);
        mainPanel.add(fontSizeLabel, gridBagConstraints20);

        GridBagConstraints gridBagConstraints21 = new java.awt.GridBagConstraints();
        gridBagConstraints21.gridx = 1;
        gridBagConstraints21.gridy = 1;
        gridBagConstraints21.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints21.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints21.anchor = java.awt.GridBagConstraints.LINE_START;
        // Only the combo column takes a weight, so extra width goes to the combos and the labels
        // keep their natural width.
        gridBagConstraints21.weightx = 1.0;
        gridBagConstraints21.insets = new java.awt.Insets(15, 10, 0, 10);
        mainPanel.add(fontSizeCombo, gridBagConstraints21);

        personalCheck.setText(bundle.getString("Personal"));
        typePanel.add(personalCheck);

        businessCheck.setText(bundle.getString("Business"));
        typePanel.add(businessCheck);

        prospectCheck.setText(bundle.getString("Prospect"));
        typePanel.add(prospectCheck);

        GridBagConstraints gridBagConstraints23 = new java.awt.GridBagConstraints();
        gridBagConstraints23.gridx = 0;
        gridBagConstraints23.gridy = 4;
        gridBagConstraints23.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints23.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints23.insets = new java.awt.Insets(15, 20, 0, 9);
        mainPanel.add(typePanel, gridBagConstraints23);

        defaultTypeLabel.setLabelFor(defaultTypeCombo);
        defaultTypeLabel.setText(bundle.getString("Default_Type:"));
        GridBagConstraints gridBagConstraints24 = new java.awt.GridBagConstraints();
        gridBagConstraints24.gridx = 0;
        gridBagConstraints24.gridy = 2;
        gridBagConstraints24.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints24.insets = new java.awt.Insets(10, 20, 0, 0);
        mainPanel.add(defaultTypeLabel, gridBagConstraints24);

        GridBagConstraints gridBagConstraints25 = new java.awt.GridBagConstraints();
        gridBagConstraints25.gridx = 1;
        gridBagConstraints25.gridy = 2;
        gridBagConstraints25.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints25.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints25.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints25.weightx = 1.0;
        gridBagConstraints25.insets = new java.awt.Insets(10, 10, 0, 10);
        mainPanel.add(defaultTypeCombo, gridBagConstraints25);

        gridStyleLabel.setLabelFor(gridStyleCombo);
        gridStyleLabel.setText(bundle.getString("Grid_Style:"));
        GridBagConstraints gridBagConstraints22 = new java.awt.GridBagConstraints();
        gridBagConstraints22.gridx = 0;
        gridBagConstraints22.gridy = 3;
        gridBagConstraints22.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints22.insets = new java.awt.Insets(10, 20, 0, 0);
        mainPanel.add(gridStyleLabel, gridBagConstraints22);

        GridBagConstraints gridBagConstraints7 = new java.awt.GridBagConstraints();
        gridBagConstraints7.gridx = 1;
        gridBagConstraints7.gridy = 3;
        // Spanning just columns 1 and 2 leaves column 3 free for the grid colour button on the
        // same row.
        gridBagConstraints7.gridwidth = 2;
        gridBagConstraints7.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints7.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints7.weightx = 1.0;
        gridBagConstraints7.insets = new java.awt.Insets(10, 10, 0, 0);
        mainPanel.add(gridStyleCombo, gridBagConstraints7);

        basicBackgroundLabel.setText(bundle.getString("BasicView_Background:"));
        GridBagConstraints gridBagConstraints15 = new java.awt.GridBagConstraints();
        gridBagConstraints15.gridx = 0;
        gridBagConstraints15.gridy = 6;
        // Spanning columns 0 and 1 puts this row's colour button in column 2, lined up under the
        // grid style combo.
        gridBagConstraints15.gridwidth = 2;
        gridBagConstraints15.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints15.insets = new java.awt.Insets(10, 20, 0, 0);
        mainPanel.add(basicBackgroundLabel, gridBagConstraints15);

        detailedBackgroundLabel.setText(bundle.getString("DetailedView_Background:"));
        GridBagConstraints gridBagConstraints7a = new java.awt.GridBagConstraints();
        gridBagConstraints7a.gridx = 0;
        gridBagConstraints7a.gridy = 7;
        gridBagConstraints7a.gridwidth = 2;
        gridBagConstraints7a.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints7a.insets = new java.awt.Insets(10, 20, 0, 0);
        mainPanel.add(detailedBackgroundLabel, gridBagConstraints7a);

        // Position comes from gridx and gridy, not from the order of add calls, so adding the
        // header last still puts it on row 0.
        optionsHeader.setTitle(bundle.getString("Options"));
        GridBagConstraints gridBagConstraints3 = new java.awt.GridBagConstraints();
        gridBagConstraints3.gridx = 0;
        gridBagConstraints3.gridy = 0;
        gridBagConstraints3.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints3.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints3.insets = new java.awt.Insets(15, 10, 0, 10);
        mainPanel.add(optionsHeader, gridBagConstraints3);

        GridBagConstraints gridBagConstraints7b = new java.awt.GridBagConstraints();
        gridBagConstraints7b.gridx = 3;
        gridBagConstraints7b.gridy = 3;
        gridBagConstraints7b.insets = new java.awt.Insets(10, 10, 0, 10);
        mainPanel.add(gridColor, gridBagConstraints7b);

        GridBagConstraints gridBagConstraints15b = new java.awt.GridBagConstraints();
        gridBagConstraints15b.gridx = 2;
        gridBagConstraints15b.gridy = 6;
        gridBagConstraints15b.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints15b.insets = new java.awt.Insets(10, 10, 0, 0);
        mainPanel.add(basicViewBackground, gridBagConstraints15b);

        GridBagConstraints gridBagConstraints7c = new java.awt.GridBagConstraints();
        gridBagConstraints7c.gridx = 2;
        gridBagConstraints7c.gridy = 7;
        gridBagConstraints7c.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints7c.insets = new java.awt.Insets(10, 10, 0, 0);
        mainPanel.add(detailedViewBackground, gridBagConstraints7c);

        this.add(mainPanel, java.awt.BorderLayout.NORTH);
    }
    
    /**
     * Fills the combos, loads every widget from the config, then hides the type checkboxes and the
     * basic view colour; doOk relies on every widget having been created here.
     */
    protected void initializeComponents() 
    {
		createControls();
		{
			typePanel.setBorder(new TitledBorder(bundle.getString("Basic_View_Show")));
			// The order here defines defaultContactType: 0 Personal, 1 Business, 2 Prospect.
			String[] strings1 = new String[] { bundle.getString("Personal"), bundle.getString("Business"), bundle.getString("Prospect") };
			// The order here defines gridLineMode: 0 None, 1 Vertical, 2 Horizontal, 3 Both, as the
			// contact list reads it. Reordering it changes the meaning of stored values.
			String[] strings2 = new String[] { LocaleUtils.getString("Resources/LocaleInfo", "None"),
							                   LocaleUtils.getString("Resources/LocaleInfo", "Vertical_Grids"),
							                   LocaleUtils.getString("Resources/LocaleInfo", "Horizontal_Grids"),
							                   LocaleUtils.getString("Resources/LocaleInfo", "Both") };
			// Each stored index must fit the length of its list. The Personal, Business, Prospect
			// order in strings1 is what defaultContactType indexes.
			fontSizeCombo.setModel(new ListComboModel(ResourceLoader.getStringArray("FontSizeText"), true));
			defaultTypeCombo.setModel(new ListComboModel(strings1, true));
			gridStyleCombo.setModel(new ListComboModel(strings2, true));
			fontSizeCombo.setSelectedIndex(preferences.fontScaleIndex);
			defaultTypeCombo.setSelectedIndex(preferences.defaultContactType);
			gridStyleCombo.setSelectedIndex(preferences.gridLineMode);
			// Each checkbox tests one bit: visibleTypes 5 (0b101) checks Personal and Prospect and
			// leaves Business clear.
			personalCheck.setSelected((preferences.visibleTypes & 0x01) > 0);
			businessCheck.setSelected((preferences.visibleTypes & 0x02) > 0);
			prospectCheck.setSelected((preferences.visibleTypes & 0x04) > 0);
			// Defaults are set first, so any colour that fails to parse below keeps its default.
			basicViewBackground.setColor(Color.white,null);
			detailedViewBackground.setColor(Color.white,null);
			gridColor.setColor(UIManager.getColor("Table.gridColor"),null);
			// The length check keeps substring(3) from throwing; the prefix itself is not
			// compared, so any three leading characters are skipped.
			if(preferences.colorSettings!=null && preferences.colorSettings.length()>=3)
			{
				// skip the "V1 " prefix, then read the tab-separated colours
				String[] tokens = StringUtils.split(preferences.colorSettings.substring(3),'\t');
				// Tokens are applied one by one: if the second fails to parse, the first colour is
				// already set and the last two keep their defaults. The catch also covers fewer
				// than three tokens.
				try {
					basicViewBackground.setRgb(Integer.parseInt(tokens[0]));
					detailedViewBackground.setRgb(Integer.parseInt(tokens[1]));
					gridColor.setRgb(Integer.parseInt(tokens[2]));
				} catch (Throwable t) {}
			}
			
			// Hide the type selection and the basic view background settings
			typePanel.setVisible(false);
			// The hidden basic view colour is still loaded and saved, so its stored value
			// round-trips unchanged.
			basicBackgroundLabel.setVisible(false);
			basicViewBackground.setVisible(false);
			
			// parentDialog comes from the base class; copying its orientation lays the grid out
			// mirrored in right-to-left locales.
			applyComponentOrientation(parentDialog.getComponentOrientation());
			validate();
		}		
    }
    
    /**
     * Called when the user has selected OK. This method
     * stores the user options in the preferences.
     * @return boolean
     */
    public boolean doOk(boolean asNewUser) 
    {
		// bInitialized comes from the base class; returning early avoids reading widgets that
		// createControls may never have built.
		if(!bInitialized) return true;
		
    	int fontSizeIndex = fontSizeCombo.getSelectedIndex();
    	int defaultType = defaultTypeCombo.getSelectedIndex();
    	int gridStyle = gridStyleCombo.getSelectedIndex();
    	// Bits match the loading code: Personal with Prospect gives 0x01|0x04 = 5.
    	int typeBitmask = 0;

    	if(personalCheck.isSelected()) typeBitmask|=0x01;
    	if(businessCheck.isSelected()) typeBitmask|=0x02;
    	if(prospectCheck.isSelected()) typeBitmask|=0x04;

    	// Written as "V1 " followed by basic, tab, detailed, tab, grid RGB, which
    	// initializeComponents reads by skipping three characters and splitting on tabs.
    	String settings="V1 ";
    	
    	settings = settings + basicViewBackground.getRgb() + "\t";
    	settings = settings + detailedViewBackground.getRgb() + "\t";
    	settings = settings + gridColor.getRgb();

		// A null colorSettings never equals settings, so the first save of colours always counts as a
		// change.
		if(preferences.fontScaleIndex!=fontSizeIndex ||
		   preferences.defaultContactType!=defaultType ||
		   preferences.gridLineMode!=gridStyle ||
		   preferences.visibleTypes!=typeBitmask ||
		   !settings.equals(preferences.colorSettings))
		{
			// All five fields are written together even when only one differed, so the config
			// always holds a consistent set.
			modified = true;

			preferences.fontScaleIndex = fontSizeIndex;
			preferences.defaultContactType = defaultType;
			preferences.gridLineMode = gridStyle;
			preferences.visibleTypes = typeBitmask;
			preferences.colorSettings = settings;
		}
		// Always true, so this panel never blocks the dialog from closing.
		return true;
    }
    
	/**
     * Return the panel's title that appears on the left side list.
     * Each level of the path is separated with '\'.
     * @return a title for this panel. 
     */
    public String getTitle() 
    {
    	// The bundle key itself contains the backslash path, so the translated value carries the
    	// path levels.
    	return bundle.getString("Contact\\Contact_Options");
    }

    /**
     * Checks if the given options have been modified.
     * @param option which set of options to check.
     * @return boolean True if the options have been modified,false otherwise.
     */
    public boolean isModified(int option) 
    {
		// 1 selects the main options flag and 2 the secondary one; any other value reports no
		// change.
		if (option==1) return modified;
		else if (option==2) return secondaryModified;
		return false;
    }

	/**
     * ActionListener interface
     */
    public void actionPerformed(ActionEvent e) 
    {
    	String actionCommand = e.getActionCommand();
    }
    
	public ImageIcon getIcon(IconType type) 
	{
		// Only LARGE gets an icon; every other type returns null.
		if(type == IconType.LARGE)
		{
			return IconLoader.getIcon("SpecialViewABIcon"); 
		}
		return null;
	}
}
