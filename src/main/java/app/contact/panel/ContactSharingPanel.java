package app.contact.panel;

import com.uvc.core.AbstractApplication;
import com.uvc.core.RefreshScreenInterface;
import com.uvc.data.GroupFolderData.RecordType;
import com.uvc.ui.ContainerPanel;
import com.uvc.ui.icon.IconLoader;
import com.uvc.module.AbstractPreferencePanel;
import com.uvc.module.PluggablePanelInterface.IconType;

import sharing.SharingDialogPanel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import resources.ResourceLoader;

/**
 * Preference page for the sharing settings of one contact folder.
 */
public class ContactSharingPanel extends AbstractPreferencePanel 
{
	private boolean modified=false;
	private int folderId;
	private AbstractApplication application;
	private ResourceBundle bundle = ResourceLoader.getBundle("Resources/Contact/LocaleInfo");
	private SharingDialogPanel sharingPanel;
	private RefreshScreenInterface refreshScreen;
	private JPanel topPanel;
	
    public ContactSharingPanel(int folderId, RefreshScreenInterface refreshScreen, AbstractApplication application) 
    {
    	this.folderId=folderId;
    	this.refreshScreen=refreshScreen;
    	this.application=application;
    }

	private void createControls() 
	{
        topPanel = new ContainerPanel();

        this.setLayout(new BorderLayout());        
        topPanel.setBorder(BorderFactory.createEmptyBorder(15, 10, 5, 10));
        topPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 0));

        this.add(topPanel, java.awt.BorderLayout.NORTH);
	}

    protected void initializeComponents() 
    {
		createControls();
		// Only users who pass the isGoldUser check get the sharing editor. For everyone else
		// sharingPanel stays null, and doOk relies on that null.
		if(application.getUserPreferenceData().isGoldUser("GOLD1",false,null,null))
		{
			// The cast requires parentDialog to be a JDialog, otherwise it throws
			// ClassCastException.
			sharingPanel = new SharingDialogPanel((JDialog)parentDialog, folderId, RecordType.CONTACT,application);
			
			add(sharingPanel, BorderLayout.CENTER);

			sharingPanel.load(0, true, new ArrayList(), new ArrayList(), true);
			sharingPanel.setEditable(true);
		}	
		else
		{
			// The leading spaces indent the notice from the panel edge.
			JLabel label = new JLabel("    "+bundle.getString("---For_Gold_Users_Only---"));
			add(label, BorderLayout.CENTER);
		}

		applyComponentOrientation(parentDialog.getComponentOrientation());
		validate();
    }
    
    /**
     * Called when the user has selected OK. This method
     * saves the sharing settings.
     * @return boolean
     */
    public boolean doOk(boolean asNewUser) 
    {
		// If the page was never opened, nothing is saved.
		if(!bInitialized) return true;
		if(sharingPanel!=null)
		{
			// The object returned by save is kept in the inherited saveWaitObj field.
			saveWaitObj = sharingPanel.save(refreshScreen);
		}
		return true;
    }
    
	/**
     * Return the panel's title that appears on the left side list.
     * Each level of the path is separated with '\'.
     * @return a title for this panel. 
     */
    public String getTitle() 
    {
    	return bundle.getString("Contact\\Contact_Sharing");
    }

    /**
     * Checks if the given options have been modified.
     * @param option which set of options to check.
     * @return boolean True if the options have been modified,false otherwise.
     */
    public boolean isModified(int option) 
    {
		// Only option 1 is tracked here.
		if (option==1) return modified;
		return false;
    }

	public ImageIcon getIcon(IconType type) 
	{
		if(type == IconType.LARGE)
		{
			return IconLoader.getIcon("SpecialViewABIcon"); 
		}
		return null;
	}
}
