/*
 * Imports contacts from a list of CSV or vCard files into one address book on a background thread,
 * then reports the totals on the event thread. run walks the files in order and stops between
 * files when the dialog is cancelled or the pool disconnects. For each file it opens, it sets
 * record defaults, prepares an existence check and an insert procedure, and checks the CSV header.
 * It then reads rows through the ContactLoader's objects until input ends, space runs out or the
 * user cancels. importedCount, skippedCount and failed carry over to runSwingUpdate, which shows
 * the summary.
 */
package app.contact;

import shared.ContactBookConfig;
import com.uvc.core.AbstractApplication;
import com.uvc.core.RefreshScreenInterface;
import com.uvc.database.RemoteProcedureInterface;
import com.uvc.gui.BackgroundTask;
import com.uvc.ui.DialogUtils;
import com.uvc.services.GlobalPoolInterface;
import com.uvc.utils.CSVParser;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.NetworkUtils;
import com.uvc.utils.UVCLogger;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import javax.swing.JOptionPane;

//*******************************************************
// Asynchronous import task, runs on a background worker thread.
//*******************************************************
class ContactImportTask implements BackgroundTask
{
   /**
    * Rows whose insert returned 0, summed over all files.
    */
   int                importedCount;
   /**
    * Rows not inserted because skipExisting was set and a contact with the same first and last
    * name already existed.
    */
   int                skippedCount;
   final File[]       files;
   final boolean      skipExisting;
   final ContactTransfer importer;
   /**
    * Set by a missing or unparsable CSV header. Because it is reset per opened file, after run it
    * describes only the last file that was opened.
    */
   boolean            failed;
   final int          userCode;
   final FileImportDialog         progressHandler;
   final GlobalPoolInterface          globalPool;
   final RefreshScreenInterface       screenRefresher;
   final AbstractApplication               application;
   /**
    * Pattern for the SimpleDateFormat handed to the CSV row parser.
    */
   final String       dateFormatPattern;

   //---------------------------------------------------------------------- ContactImportTask
   ContactImportTask(ContactTransfer importer, AbstractApplication application,
                             String dateFormatPattern, File[] files, FileImportDialog handler,
                             GlobalPoolInterface pool, int userCode, boolean skipExisting,
                             RefreshScreenInterface screenRefresher)
   {
      super();

      this.importer = importer;
      this.application = application;
      this.dateFormatPattern = dateFormatPattern;
      this.files = files;
      progressHandler = handler;
      globalPool = pool;
      this.userCode = userCode;
      this.skipExisting = skipExisting;
      this.screenRefresher = screenRefresher;
      failed = false;
      importedCount = 0;
      skippedCount = 0;
   }

   //--------------------------------------------------------------- run
   public void run()
   {
      String headerLine;
      String progressMessage;
      RemoteProcedureInterface proc;
      int prevPos;
      ContactLoader dataLoader;
      ContactTableRow contactRecord;
      Address homeAddr;
      Address businessAddr;
      Address otherAddr;
      RemoteProcedureInterface procCheckExists;
      boolean csvFile;
      CSVParser cp;
      SimpleDateFormat dateFormat;
      int fileIdx;
      int recordId;
      FileInputStream fis;

      // prevPos is the total length of the files already handled; it is the base of the byte
      // position shown in the progress bar.
      prevPos = 0;

      // Read once per run; its space check and change mark are used for every row of every file.
      ContactBookConfig   cfg = (ContactBookConfig)application.getUserPreferenceData();
      dateFormat = new SimpleDateFormat(dateFormatPattern);

      // Cancel and disconnect are checked only between files here; within a file, cancel is
      // checked per row below.
      for (fileIdx = 0 ; fileIdx < files.length && !progressHandler.isCancelled() &&
              !globalPool.isDisconnected() ; ++fileIdx)
      {
         fis = importer.openInputStream(files[fileIdx]);
         
         if (fis != null)
         {
            // The extension alone picks the format: a name ending in .csv, in any case, is parsed
            // as CSV, and anything else is read as vCard.
            csvFile = files[fileIdx].getName().toLowerCase().endsWith(".csv");
            cp = new CSVParser();
            dataLoader = new ContactLoader(application);
            // These are the loader's own record and address objects, the same ones the row readers
            // are given and the ones bound to the insert procedure below.
            contactRecord = dataLoader.contactRecord;
            homeAddr = dataLoader.homeAddress;
            businessAddr = dataLoader.businessAddress;
            otherAddr = dataLoader.otherAddress;
            // These defaults are set once per file, on the record object that the loader fills for
            // every row of that file. 100 is the address book's table reference and userCode is
            // the book the contacts go to; they are filed as Personal (1), as a new contact is.
            contactRecord.tableRef = 100;
            contactRecord.userCode = userCode;
            contactRecord.recordType = 1;
            contactRecord.status = 1;
            contactRecord.bitFlags = 1;
            contactRecord.personalFlag = true;
            contactRecord.homeFlag = true;
            contactRecord.businessFlag = true;
            contactRecord.otherFlag = true;
            failed = false;

            // Takes two parameters, first name and last name, bound per row when skipExisting is
            // set.
            procCheckExists = globalPool.getRemoteProcedure(
                               "GV_ABContactExists", 2, null);
            // The parameter count is one leading slot plus every field of the record and of the
            // three addresses, so it matches the offsets bound per row.
            proc = globalPool.getRemoteProcedure(
                               "GV_ABContact_Trx_630",
                                  1 + contactRecord.getNumFields() +
                                      homeAddr.getNumFields() +
                                      businessAddr.getNumFields() +
                                      otherAddr.getNumFields(), null);
            // Warnings are turned off; a failed insert is reported through progressMessage
            // instead.
            proc.setShowWarningMessage(false);

            try
            {
               // Only CSV files have a header line; vCard files start straight at the first
               // contact.
               if (csvFile)
               {
                  // A null line (nothing to read) or a header that parses to zero fields marks the
                  // file failed.
                  headerLine = NetworkUtils.readLine(
                     importer.reader, 1000000);
                  if (headerLine == null || cp.parseLine(headerLine) == 0)
                     failed = true;
               }
            }
            catch (Throwable e)
            {
               // Any error while reading the header is treated like a bad header.
               UVCLogger.log(e, "doImport: " + e, false);

               failed = true;
            }

            // failed is reset for each file, so a bad header skips the rows of that file only.
            if (failed)
               progressHandler.updateProgress(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Invalid_Header._Import_failed."),
                                              prevPos,
                                              importedCount + skippedCount);
            else
               progressHandler.updateProgress(LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Import_in_progress._Please_wait..."),
                                              prevPos,
                                              importedCount + skippedCount);

            // One row per pass. The loop ends through break when a reader reports no more input,
            // when the space check fails or when the user cancels.
            while (!failed)
            {
               if (!progressHandler.isCancelled())
               {
                  progressMessage = null;
                  // Lets the CSV parser leave a row message; its first element, if any, becomes
                  // the progress text.
                  ArrayList csvDataVec = new ArrayList(1);

                  try
                  {
                     if (!csvFile)
                     {
                        // A false return from either reader means there are no more contacts in
                        // this file.
                        if (!importer.readVcardContact(dataLoader, application))
                           break;
                     }
                     else if (!importer.parseCsvContact(dataLoader, cp, dateFormat, csvDataVec, application))
                        break;
                     else if (csvDataVec.size() > 0)
                        progressMessage = csvDataVec.get(0).toString();

                     // recordId first acts as a flag: 0 means insert this row and 1 means it was
                     // skipped. Later it holds the running parameter offset and then the insert
                     // result.
                     recordId = 0;
                     if (skipExisting)
                     {
                        procCheckExists.setParamValue(0, contactRecord.firstName);
                        procCheckExists.setParamValue(1, contactRecord.lastName);
                        procCheckExists.executeQuery(true);

                        // Any returned row counts as a match on both names.
                        if (procCheckExists.moveNext())
                        {
                           progressMessage = LocaleUtils.getString("Resources/Contact/LocaleInfo",
                                                                    "Contact_exists:") +
                                      ' ' + contactRecord.firstName + ' ' +
                                      contactRecord.lastName;

                           ++skippedCount;
                           recordId = 1;
                        }
                     }

                     if (recordId == 0)
                     {
                        // When the check fails, the rest of this file is abandoned. The next file
                        // is still opened, and it stops at its first new row if space is still
                        // short.
                        if (cfg.checkAvailableSpace(4,
                                                      userCode, true, true))
                        {
                           // Slot 0 takes a short 0. The record binds from slot 1 and each address
                           // binds from a running offset. With a 24-field record and 17-field
                           // addresses, the first address starts at 25, the second at 42 and the
                           // third at 59, for 76 parameters in all.
                           proc.setParamValue(0, (short)0);
                           contactRecord.setParamValues(proc, 1);

                           recordId = 1 + contactRecord.getNumFields();
                           homeAddr.setParamValues(proc, recordId);

                           recordId += homeAddr.getNumFields();
                           businessAddr.setParamValues(proc, recordId);

                           recordId += businessAddr.getNumFields();
                           otherAddr.setParamValues(proc, recordId);

                           // A zero result counts as success; any other value is counted as
                           // neither imported nor skipped, and the contact is named in the
                           // progress text.
                           recordId = proc.executeSql(2);

                           if (recordId == 0)
                           {
                              // The change is marked after each successful row, not once per file.
                              cfg.markChanged(4, userCode,
                                         false);
                              ++importedCount;
                           }
                           else
                              progressMessage = LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Import_failed_for:") +
                                 ' ' + contactRecord.firstName + ' ' + contactRecord.lastName;
                        }
                        else
                           break;
                     }
                  }
                  catch (Throwable e)
                  {
                     // A row error is logged and the loop goes on to the next row; a message the
                     // row already set, such as the skip notice, is kept.
                     UVCLogger.log(e, "doImport: " + e, false);

                     if (progressMessage == null)
                        progressMessage = LocaleUtils.getString("Resources/Contact/LocaleInfo",
                                                                 "Exception_in_contact_entry:") +
                                   ' ' + contactRecord.firstName + ' ' +
                                   contactRecord.lastName;
                  }

                  // Any error while working out or showing the position is ignored, so the import
                  // carries on.
                  try
                  {
                     // The position is the bytes of earlier files plus the bytes consumed of this
                     // one. With a 1000-byte first file and 300 of a 500-byte second file still
                     // available, it is 1000 + 500 - 300 = 1200.
                     progressHandler.updateProgress(progressMessage,
                           (int)(prevPos + files[fileIdx].length() -
                                 fis.available()),
                           importedCount + skippedCount);
                  }
                  catch (Throwable e)
                  {
                  }
               }
               else
               {
                  // Cancelling reports position 0 and leaves this file; the outer loop then stops
                  // before the next one.
                  progressHandler.updateProgress(LocaleUtils.getString("Resources/MainPackage/LocaleInfo",
                                                                           "Import_cancelled..."), 0,
                                                 importedCount + skippedCount);
                  break;
               }
            }

            // The whole file length is added whether or not the file was fully read, so the next
            // file's positions start after it.
            prevPos += files[fileIdx].length();
            importer.closeReader();

            // Both procedures are made per file and closed here, after the reader.
            procCheckExists.close();
            proc.close();
         }
         else
         {
            // The file could not be opened. It is reported, and its length is still added to
            // prevPos so that positions for later files stay in step.
            prevPos += files[fileIdx].length();
            progressHandler.updateProgress("Failed to open file: " +
                                           files[fileIdx].getName(),
                                           prevPos, importedCount + skippedCount);
         }
      }
   }

   //---------------------------------------------------------------------------- runSwingUpdate
   public void runSwingUpdate()
   {
      String str;

      // The summary and screen refresh happen unless the only files read had a bad header.
      // setFinished is always called so the dialog leaves its progress state.
      if (!failed || importedCount + skippedCount > 0)
      {
         // The message has two lines, the skipped count then the imported count; with 3 skipped
         // and 10 imported, the first line starts with 3 and the second with 10.
         str = Integer.toString(skippedCount) + ' ' +
               LocaleUtils.getString("Resources/Contact/LocaleInfo",
                                         "Entries_Skipped_(Contact_exists)") +
               '\n' + Integer.toString(importedCount) + ' ' +
               LocaleUtils.getString("Resources/MainPackage/LocaleInfo",
                                         "Entries_Imported_Successfully...");

         DialogUtils.showMessage(progressHandler, str,
                                 LocaleUtils.getString("Resources/MainPackage/LocaleInfo",
                                                           "Info"),
                                 JOptionPane.INFORMATION_MESSAGE, false);
         // Refreshes the account maintenance screen so the new contacts show there.
         screenRefresher.refreshScreen(RefreshScreenInterface.RefreshType.ACCOUNTMAINTENANCE, null);
      }

      // Called on every path, including when no summary was shown.
      progressHandler.setFinished(false, 0);
   }
}
