/*
 * Shows the journal activities of one contact in a table, with a view filter, an Open action and
 * menu and toolbar items contributed by modules. Nothing is built until the panel is first shown;
 * componentShown then creates the table, model, overlay, popup menu and toolbar and starts the
 * first load. Each load runs an ActivityLoader on the application's thread pool with the selected
 * view index and contactId. The loader takes and clears needsReload and, when done, updates the
 * model, hides the overlay and calls onDataLoaded. setContactData only stores the contact, so a
 * caller follows it with reloadIfShowing, or relies on the next show, to see new entries.
 */
package app.contact;

import com.uvc.core.AbstractApplication;
import com.uvc.core.ApplicationInterface.ModuleType;
import com.uvc.data.ModuleActionComponentData;
import com.uvc.data.ModuleItemData;
import com.uvc.graphics.StatusIcon;
import com.uvc.gui.ActionFactory;
import com.uvc.gui.BusyIndicator;
import com.uvc.ui.BusyIndicatorStyle;
import com.uvc.ui.ContactTable;
import com.uvc.ui.ContainerPanel;
import com.uvc.ui.DialogUtils;
import com.uvc.ui.FieldLabel;
import com.uvc.gui.PopupMenuSeparator;
import com.uvc.ui.SeparatorLine;
import com.uvc.ui.StyledComboBox;
import com.uvc.gui.StyledMenuItem;
import com.uvc.gui.StyledPopupMenu;
import com.uvc.gui.StyledToolBar;
import com.uvc.gui.TableColumnHeader;
import com.uvc.ui.ThemeUtils;
import com.uvc.gui.ToolBarButton;
import com.uvc.gui.frames.EmbeddedFrame;
import com.uvc.gui.icons.CompositeIcon;
import com.uvc.gui.layout.OverlayPaneLayout;
import com.uvc.ui.icon.IconLoader;
import com.uvc.module.ModuleActionComponentsInterface.ParentType;
import com.uvc.module.ModuleItemInterface;
import com.uvc.module.ModuleUILinkInterface;
import com.uvc.module.ModuleUILinkInterface.ItemType;
import com.uvc.module.ModuleUtils;
import com.uvc.services.GlobalPoolInterface;
import com.uvc.services.UserPreferenceDataInterface.StoreType;
import com.uvc.utils.LocaleUtils;
import resources.ResourceLoader;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ContactJournalPanel extends ContainerPanel implements ActionListener, ComponentListener,
                                                                      MouseListener, Runnable, ListSelectionListener
{
   protected String          contactDescription;
   protected String          contactCode;
   protected AbstractApplication  application;
   protected String          contactSurname;
   protected String          contactName;
   /**
    * 0 means no contact, and run then empties the table instead of loading. ActivityLoader
    * compares this field with its own request id to drop results for an earlier contact.
    */
   protected int             contactId;
   /**
    * When 0, ModuleLinkActionListener falls back to the pool's user id code.
    */
   protected int             userId;
   /**
    * Set to the status of the activity last opened through openSelectedActivity.
    */
   protected int             activeIndex = 0;
   protected GlobalPoolInterface     globalPool;
   protected JournalTableModel     activityModel;
   /**
    * Becomes true on the first componentShown. Methods that use the table, model or header return
    * early until then.
    */
   private boolean                       initialized = false;
   ContactTable        activityTable;
   /**
    * Shares the scroll pane's overlay slot with offlineMessage; run keeps only one of the two
    * added at a time.
    */
   JComponent                    loadingOverlay;
   private FieldLabel    offlineMessage;
   private TableColumnHeader         columnHeader;
   private StyledPopupMenu         popupMenu;
   private StyledMenuItem       openMenuItem;
   private ToolBarButton      openButton;
   private StyledComboBox             viewTypeCombo;
   Icon                          attentionIcon;
   Icon                          okIcon;
   /**
    * Stays true until a load is started, which takes and clears it. It is passed to the model so
    * it knows whether cached entries can be reused.
    */
   boolean                       needsReload = true;
   ResourceBundle                localeBundle = ResourceLoader.getBundle("Resources/Contact/LocaleInfo");
   /**
    * The menu given to addMenuItems, kept so releaseMenuItems can release the items put there.
    */
   private JMenu menu;
   private JLabel contactLabel;
   private JPanel panel;
   private JScrollPane jScrollPane1;
   private JSeparator jSeparator1;
   private JToolBar contactActions;
   private JPanel contactToolbarPanel;
   private JPanel jPanel4;
   private JPanel jPanel5;
   
   //---------------------------------------------------------------------- ContactJournalPanel (constructor)
   public ContactJournalPanel(AbstractApplication application)
   {
      super();

      this.application = application;
      globalPool = application.getGlobalPool();

      setPreferredSize(new Dimension(800, 400));

      attentionIcon = new CompositeIcon(
            new Icon[]{IconLoader.getIcon("Attention")}, 16, 16, 0, 0);

      okIcon = new StatusIcon(false);
      ((StatusIcon)okIcon).setColor(new Color(64, 192, 64));
      ((StatusIcon)okIcon).setIconSize(16);

      // Listens to its own component events so that being shown triggers the lazy build and any
      // pending reload.
      addComponentListener(this);
   }

   //--------------------------------------------------------------- setContactData
   public void setContactData(int contactId, int userId, String name, String surname,
                              String code, String description)
   {
      // The values are read later, by run and by ModuleLinkActionListener when an action fires.
      this.contactId = contactId;
      this.userId = userId;
      contactName = name;
      contactSurname = surname;
      contactCode = code;
      contactDescription = description;
   }

   //--------------------------------------------------------------- clearActivities
   public void clearActivities()
   {
      // Before the first show there is no model to clear.
      if (!initialized)
         return;

      activityModel.setEntries(new ArrayList(0));
      activityModel.fireTableDataChanged();
   }

   //--------------------------------------------------------------- buildComponents
   private void buildComponents()
   {
      panel = new ContainerPanel();
      contactLabel = new FieldLabel(6);
      jSeparator1 = new SeparatorLine(5);
      jPanel4 = new ContainerPanel();
      jScrollPane1 = new JScrollPane();
      contactToolbarPanel = new ContainerPanel();
      contactActions = new StyledToolBar(2);
      jPanel5 = new ContainerPanel();

      // The title area goes NORTH, and the toolbar and table go in CENTER; the scroll pane's view
      // is filled in later by componentShown.
      setLayout(new java.awt.BorderLayout(0, 5));

      panel.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 10, 5, 10));
      panel.setLayout(new java.awt.BorderLayout(0, 10));

      contactLabel.setText(localeBundle.getString("Journal_Activities"));
      contactLabel.setVerticalTextPosition(SwingConstants.BOTTOM);
      panel.add(contactLabel, java.awt.BorderLayout.NORTH);

      panel.add(jSeparator1, java.awt.BorderLayout.CENTER);

      add(panel, java.awt.BorderLayout.NORTH);

      jPanel4.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 5, 5, 5));
      jPanel4.setLayout(new java.awt.BorderLayout());
      jPanel4.add(jScrollPane1, java.awt.BorderLayout.CENTER);

      contactToolbarPanel.setLayout(new java.awt.BorderLayout());

      contactActions.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 0, 2, 0));
      contactActions.setFloatable(false);
      contactActions.setRollover(true);
      contactToolbarPanel.add(contactActions, java.awt.BorderLayout.CENTER);

      jPanel5.setLayout(new BoxLayout(jPanel5, BoxLayout.LINE_AXIS));
      contactToolbarPanel.add(jPanel5, java.awt.BorderLayout.EAST);

      jPanel4.add(contactToolbarPanel, java.awt.BorderLayout.NORTH);

      add(jPanel4, java.awt.BorderLayout.CENTER);
   }

   //--------------------------------------------------------------- valueChanged
   public void valueChanged(ListSelectionEvent e)
   {
      // Intermediate events fired while the selection is still changing are skipped.
      if (e.getValueIsAdjusting())
         return;

      int row = activityTable.getSelectedRow();

      // Open is enabled only while a row is selected.
      openButton.setEnabled(row >= 0);
   }

   //--------------------------------------------------------------- openSelectedActivity
   private void openSelectedActivity()
   {
      int row = activityTable.getSelectedRow();

      if (row == -1)
         return;

      JournalActivity activity = activityModel.getEntry(row);
      // Handlers are looked up from the item type derived from the activity's table reference.
      // Each is asked in turn to open the item until one returns true; if none does, or there are
      // none, nothing happens.
      ModuleItemInterface[] moduleItemHandlers = application.getModuleItemHandlers(
              ModuleUtils.getItemTypeFromTableRef(activity.tableRefType, activity.tableRefId));

      for (int i = 0 ; i < moduleItemHandlers.length ; ++i)
      {
         activeIndex = activity.activityStatus;

         if (moduleItemHandlers[i].openItem(new ModuleItemData(activity.itemId,
                 activity.itemId, activity.itemSubId, activity.contactId,
                 activity.tableRefId), this))
            break;
      }
   }

   //----------------------------------------------------------------------- componentShown
   public void componentShown(ComponentEvent e)
   {
      if (initialized)
      {
         // A later show loads only when a reload was asked for while the panel was hidden or since
         // the last load.
         if (needsReload)
            run();
      }
      else
      {
         initialized = true;
         buildComponents();

         activityTable = new ContactTable();
         // The model is built after the table it is given to.
         activityModel = new JournalTableModel(this);
         // Columns come from the model's column list through TableColumnHeader, not from the model
         // itself.
         activityTable.setAutoCreateColumnsFromModel(false);
         activityTable.setModel(activityModel);
         // Row height follows the font size plus 8 pixels, so a 12-point font gives 20.
         activityTable.setRowHeight(activityTable.getFont().getSize() + 8);
         activityTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
         // OverlayPaneLayout lets the 40 by 40 busy indicator sit over the table in the same
         // scroll pane, under the "overlay" constraint.
         jScrollPane1.setLayout(new OverlayPaneLayout());
         loadingOverlay = BusyIndicator.create(BusyIndicatorStyle.STANDARD, false);
         loadingOverlay.setBounds(0, 0, 40, 40);
         loadingOverlay.setVisible(false);
         jScrollPane1.add(loadingOverlay, "overlay", 0);

         columnHeader = new TableColumnHeader(activityModel.columns);
         activityTable.setTableHeader(columnHeader);
         jScrollPane1.setViewportView(activityTable);

         columnHeader.attachTo(jScrollPane1);
         // Saved column properties are read from the remote user store under the key
         // JournalActivitiesColumns; when none give a sorted column, column index 2 is sorted.
         columnHeader.loadColumnProperties(
            application.getUserPreferenceData().getUserProperties(StoreType.REMOTESTORE),
            "JournalActivitiesColumns");

         if (columnHeader.getSortedColumn() == -1)
            columnHeader.setSortedColumn(2, true);

         //popup menu
         popupMenu = new StyledPopupMenu();

         // The menu item and the toolbar button get separate actions with the same EditAction
         // command, and both are handled in actionPerformed.
         openMenuItem = new StyledMenuItem(ActionFactory.createAction(
               "Resources/MainPackage/LocaleInfo", "Open",
               "EditAction", this), true);

         popupMenu.add(openMenuItem);
         popupMenu.add(new PopupMenuSeparator());
         openButton = new ToolBarButton();
         openButton.setAction(ActionFactory.createAction("Resources/MainPackage/LocaleInfo", "Open",
                                            "EditAction", this));
         openButton.setIconName("Task/Open");
         contactActions.add(openButton);
         openButton.setEnabled(false);
         contactActions.add(Box.createHorizontalStrut(10));
         // Called at this point so that module popup items land between the two separators, after
         // Open and before Refresh.
         addToolBarItems(contactActions);
         popupMenu.add(new PopupMenuSeparator());

         StyledMenuItem refreshItem =
            new StyledMenuItem(ActionFactory.createAction(
                  "Resources/MainPackage/LocaleInfo", "Refresh",
                  "RefreshAction", this));

         popupMenu.add(refreshItem);

         FieldLabel  lbl = new FieldLabel();

         lbl.setLocalizedText("Resources/LocaleInfo", "View:");
         jPanel5.add(Box.createHorizontalStrut(10));
         jPanel5.add(lbl);
         jPanel5.add(Box.createHorizontalStrut(4));
         // Index 0 is All, 1 is All_Active and 2 is Completed; the selected index is the viewIndex
         // passed to ActivityLoader.
         viewTypeCombo = new StyledComboBox(100);
         lbl.setLabelFor(viewTypeCombo);
         viewTypeCombo.setRequestFocusEnabled(false);
         viewTypeCombo.addItem(LocaleUtils.getString("Resources/LocaleInfo", "All"));
         viewTypeCombo.addItem(LocaleUtils.getString("Resources/LocaleInfo", "All_Active"));
         viewTypeCombo.addItem(LocaleUtils.getString("Resources/LocaleInfo", "Completed"));
         viewTypeCombo.setSelectedIndex(0);
         viewTypeCombo.setActionCommand("ViewTypeAction");
         viewTypeCombo.addActionListener(this);
         jPanel5.add(viewTypeCombo);

         // Inside an EmbeddedFrame the title area is hidden.
         if (DialogUtils.getTopLevelWindow(this) instanceof EmbeddedFrame)
            panel.setVisible(false); 

         activityTable.getSelectionModel().addListSelectionListener(this);
         activityTable.addMouseListener(this);
         applyComponentOrientation(LocaleUtils.getComponentOrientation());
         validate();
         // Starts the first load now that the components exist.
         run();
      }
   }

   //--------------------------------------------------------------- addToolBarItems
   protected void addToolBarItems(JToolBar toolBar)
   {
      // One listener instance is shared by every module item added here and forwards their actions
      // back to the module links.
      ActionListener actionListener = createActionListener();
      ModuleUILinkInterface[] moduleUILinks = application.getModuleUILinks(ModuleType.CONTACT);
      ModuleActionComponentData[] actionItems;

      for (int i = 0; i < moduleUILinks.length; i++) 
      {
         // Each link is asked for popup items and for toolbar items; a null array means it gives
         // none of that kind.
         actionItems = moduleUILinks[i].getModuleUILinkItems(ItemType.POPUPMENU, popupMenu);

         if (actionItems != null) 
         {
            for (ModuleActionComponentData actionItem : actionItems) 
            {
               if (actionItem.getComponent() instanceof AbstractButton) 
               {
                  ((AbstractButton)actionItem.getComponent()).addActionListener(actionListener);
               }

               popupMenu.add(actionItem.getComponent());
            }
         }

         actionItems = moduleUILinks[i].getModuleUILinkItems(ItemType.TOOLBAR, toolBar);

         if (actionItems != null) 
         {
            for (ModuleActionComponentData actionItem : actionItems) 
            {
               if (actionItem.getComponent() instanceof AbstractButton) 
               {
                  ((AbstractButton)actionItem.getComponent()).addActionListener(actionListener);
               }

               toolBar.add(actionItem.getComponent());
            }
         }
      }
   }

   //---------------------------------------------------------------------- createActionListener
   private ActionListener createActionListener() 
   {
       return new ModuleLinkActionListener(this);
   }

   //---------------------------------------------------------------------- addMenuItems
   public void addMenuItems(JMenu menu)
   {
      this.menu = menu;
      ActionListener actionListener = createActionListener();
      ModuleUILinkInterface[] moduleUILinks = application.getModuleUILinks(ModuleType.CONTACT);
      ModuleActionComponentData[] actionItems;

      for (int i = 0; i < moduleUILinks.length; i++) 
      {
         actionItems = moduleUILinks[i].getModuleUILinkItems(ItemType.MENU, menu);

         if (actionItems != null) 
         {
            for (ModuleActionComponentData actionItem : actionItems) 
            {
               if (actionItem.getComponent() instanceof AbstractButton) 
               {
                  ((AbstractButton)actionItem.getComponent()).addActionListener(actionListener);
               }

               // Only items whose parent is DEFAULT are added to the menu here; the others still
               // get the listener.
               if (actionItem.getParentID() == ParentType.DEFAULT) 
               {
                  menu.add(actionItem.getComponent());
               }
            }
         }
      }
   }

   //---------------------------------------------------------------------- refreshColumnHeader
   /* package */ void refreshColumnHeader()
   {
      // The header exists only after the first show.
      if (!initialized)
         return;

      columnHeader.refreshColumns();
   }

   //---------------------------------------------------------------------- releaseMenuItems
   /* package */ void releaseMenuItems()
   {
      // Releases items of all three kinds from every contact module link, matching what
      // addMenuItems and addToolBarItems asked for.
      ModuleUILinkInterface[] moduleUILinks = application.getModuleUILinks(ModuleType.CONTACT);

      for (int i = 0; i < moduleUILinks.length; i++) 
      {
         moduleUILinks[i].releaseModuleUILinkItems(ItemType.MENU, menu);
         moduleUILinks[i].releaseModuleUILinkItems(ItemType.POPUPMENU, popupMenu);
         moduleUILinks[i].releaseModuleUILinkItems(ItemType.TOOLBAR, contactActions);
      }
   }

   public void componentMoved(ComponentEvent e)
   {
   }

   public void componentResized(ComponentEvent e)
   {
   }

   public void componentHidden(ComponentEvent e){}

   //--------------------------------------------------------------- run
   public void run()
   {
      // Returns before the first show, since componentShown calls run once the components are
      // built.
      if (!initialized)
         return;

      // With no contact set, the table is emptied rather than queried.
      if (contactId == 0)
      {
         clearActivities();
         return;
      }
      
      if (globalPool.isWorkingOffline())
      {
         // The message label is made on first need and then kept.
         if (offlineMessage == null)
         {
            offlineMessage = new FieldLabel(5);
            offlineMessage.setForeground(Color.gray);

            offlineMessage.setLocalizedText("Resources/LocaleInfo",
                                                        "ModuleNotAvailableOffline");
         }

         // The busy overlay is swapped out for the message only once; when it has already been
         // swapped, this check fails and nothing changes.
         if (loadingOverlay.getParent() != null)
         {
            jScrollPane1.remove(loadingOverlay);
            offlineMessage.setSize(offlineMessage.getPreferredSize());
            jScrollPane1.add(offlineMessage, "overlay", 0);
         }

         return;
      }

      // Coming back online. The overlay is removed only after offlineMessage has been created, so
      // offlineMessage is set whenever this branch runs.
      if (loadingOverlay.getParent() == null)
      {
         jScrollPane1.remove(offlineMessage);
         jScrollPane1.add(loadingOverlay, "overlay", 0);
      }

      // The overlay and the wait cursor stay until ActivityLoader.runSwingUpdate resets them.
      loadingOverlay.setVisible(true);
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      // Building the loader takes and clears needsReload on this thread, before the background
      // work starts.
      application.getThreadPool().invokeInBackground(
         new ActivityLoader(this, viewTypeCombo.getSelectedIndex(), contactId));
   }

   //--------------------------------------------------------------- onDataLoaded
   protected void onDataLoaded()
   {
   }

   //------------------------------------------------------------------------- mouseClicked
   public void mouseClicked(MouseEvent e)
   {
      // A double click opens the selected row, as the Open action does.
      if (e.getClickCount() == 2)
         openSelectedActivity();
   }

   public void mouseEntered(MouseEvent e)
   {
   }

   public void mouseExited(MouseEvent e)
   {
   }

   //------------------------------------------------------------------------- mousePressed
   public void mousePressed(MouseEvent e)
   {
      // Checked on both press and release because Swing reports the popup trigger on either one,
      // depending on the platform.
      showPopupIfTriggered(e);
   }

   //------------------------------------------------------------------------- mouseReleased
   public void mouseReleased(MouseEvent e)
   {
      showPopupIfTriggered(e);
   }

   //------------------------------------------------------------------------- showPopupIfTriggered
   private void showPopupIfTriggered(MouseEvent e)
   {
      if (e.isPopupTrigger())
      {
         Point  p = e.getPoint();
         int selRow = activityTable.getSelectedRow();

         // The popup shows even with no selection, so Refresh stays reachable; only Open is
         // disabled.
         openMenuItem.setEnabled(selRow >= 0);

         ThemeUtils.showPopupMenu(popupMenu,
                                                e.getComponent(), p);
      }
   }

   //-------------------------------------------------------------------------- reloadIfShowing
   public void reloadIfShowing()
   {
      // The flag is set even while hidden, so the next componentShown loads.
      needsReload = true;

      if (initialized && isShowing())
         run();
   }

   //------------------------------------------------------------------ actionPerformed
   public void actionPerformed(ActionEvent e)
   {
      String  c = e.getActionCommand();

      // ViewTypeAction calls run without setting needsReload, so the model is asked with reload
      // false unless a reload is already pending.
      if (c == "EditAction")
         openSelectedActivity();
      else if (c == "RefreshAction")
         reloadIfShowing();
      else if (c == "ViewTypeAction")
         run();
   }
}
