/*
 * Acts as an undo step for a contact deletion, as a progress listener that starts batch work, and
 * as the file-chooser listener for a single-contact vCard export. One constructor sets a mode and
 * a target contact for export. The other keeps the contacts, their group links and a count so that
 * undo can rebuild the work with MODE_RESTORE. Batch work goes to the module's thread pool with
 * the wait cursor set.
 */
package app.contact;

import com.uvc.gui.FileChooser;
import com.uvc.gui.ProgressListener;
import com.uvc.ui.DialogUtils;
import com.uvc.utils.LocaleUtils;
import model.ContactGroupLink;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileWriter;

import javax.swing.JOptionPane;
import javax.swing.undo.AbstractUndoableEdit;

class DeleteUndoableEdit extends AbstractUndoableEdit implements ProgressListener, ActionListener {
   ContactInfoDetails[] items;
   ContactGroupLink[] details;
   int count;
   ContactInfoDetails target;
   int mode;
   boolean done = false;
   static final int MODE_REMOVE = 1;
   static final int MODE_RESTORE = 2;
   static final int MODE_EXPORT = 10;
   static final int PROGRESS_DONE = 100;
   final ContactModulePanel panel;

   /**
    * Used with a mode and one contact; items stays null, so getPresentationName then yields just
    * the "Delete" text.
    */
   DeleteUndoableEdit(ContactModulePanel panel, int mode, ContactInfoDetails target) {
      this.panel = panel;
      this.mode = mode;
      this.target = target;
   }

   DeleteUndoableEdit(ContactModulePanel panel, ContactInfoDetails[] items, ContactGroupLink[] details, int count) {
      this.panel = panel;
      this.items = items;
      this.details = details;
      this.count = count;
   }

   /**
    * Only status 0 or PROGRESS_DONE starts the work; intermediate statuses are ignored. The
    * operation value is handed to the background task unchanged, which is how undo requests a
    * restore.
    */
   public void progressChanged(int operation, int status) {
      if (status == 0 || status == PROGRESS_DONE) {
         this.panel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
         this.panel.moduleContext.getThreadPool().invokeInBackground(new BatchOperationTask(this, operation));
      }

   }

   public void actionPerformed(ActionEvent e) {
      if (e.getActionCommand().equals("ApproveSelection")) {
         FileChooser chooser = (FileChooser)e.getSource();
         // An exception while writing or closing the file is shown to the user.
         if (this.mode == MODE_EXPORT) {
            // The vCard text is built before the file is opened, so the content is ready before
            // anything is written.
            String vcard = ContactTransfer.buildVcardString(this.panel.moduleContext, this.target.getUserCode(), this.target.getCode());
            FileWriter writer = null;

            try {
               writer = new FileWriter(chooser.getSelectedFile());
               writer.write(vcard);
            } catch (Throwable t) {
               DialogUtils.showMessage(this.panel, t.toString(), LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Error"), JOptionPane.ERROR_MESSAGE, true);
            } finally {
               if (writer != null) {
                  try {
                     writer.close();
                  } catch (Throwable t) {
                     DialogUtils.showMessage(this.panel, t.toString(), LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Error"), JOptionPane.ERROR_MESSAGE, true);
                  }
               }

            }
         }
      }

   }

   @Override
   public void undo() {
      // super.undo runs first, so the base class's state checks apply. A new edit built from the
      // same contacts, links and count then starts a MODE_RESTORE batch, because PROGRESS_DONE
      // passes the status test.
      super.undo();
      DeleteUndoableEdit restore = new DeleteUndoableEdit(this.panel, this.items, this.details, this.count);
      restore.progressChanged(MODE_RESTORE, PROGRESS_DONE);
   }

   @Override
   public String getPresentationName() {
      String name;
      if (this.items != null && this.items.length > 0 && this.items[0] != null) {
         name = "\"" + this.items[0].toString() + "\"";
      } else {
         name = "";
      }

      String title = LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Delete") + " " + name;
      // The title is cut to 50 characters plus "...": a 62-character title becomes 53 characters.
      if (title.length() > 50) {
         title = title.substring(0, 50) + "...";
      }

      return title;
   }
}
