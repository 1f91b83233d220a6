/*
 * Moves contact records between the contact database and CSV, XML and vCard files, in both
 * directions. Each export method runs a ContactDataQuery for the chosen contact codes, parses each
 * row into one reused ContactLoader and writes each record through the shared writer field. Import
 * is pull-based: openInputStream must first set the shared reader, then each readVcardContact or
 * parseCsvContact call consumes one record into the caller's loader until it returns false, and
 * closeReader releases the file. Every method binds the loader's address slots to the same local
 * names, so a given column or vCard property lands in the same slot on export and import.
 * importFiles only confirms, sizes and hands the files to a background ContactImportTask.
 */
package app.contact;

import com.uvc.core.AbstractApplication;
import com.uvc.core.RefreshScreenInterface;
import com.uvc.data.ContactInfoData;
import com.uvc.database.ResultSetInterface;
import com.uvc.ui.DialogUtils;
import com.uvc.ui.RichTextPane;
import com.uvc.services.GlobalPoolInterface;
import com.uvc.utils.CSVParser;
import com.uvc.utils.LocaleUtils;
import com.uvc.utils.NetworkUtils;
import com.uvc.utils.NumberUtils;
import com.uvc.utils.StringUtils;
import com.uvc.utils.UVCLogger;
import com.uvc.utils.Utils;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;

import javax.swing.JOptionPane;

import org.w3c.dom.Document;

import util.PhoneFormatter;
import resources.ResourceLoader;
import app.contacts.ContactDataQuery;
import model.CustomField;
import model.LinkedItemLoader;

/**
 * Import/export.
 */
public class ContactTransfer {
  /**
   * Set by openInputStream and read by readVcardContact and parseCsvContact, so one instance
   * handles one input file at a time, and it is null until openInputStream succeeds.
   */
  BufferedReader reader;
  /**
   * Replaced by each export call, so two exports must not run on the same instance at once.
   */
  private BufferedWriter writer;

  /**
   * Written before the root element in the XML format, with a space between them on the same line.
   */
  private static final String XML_HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

//---------------------------------------------------------------------------
//  Export
//---------------------------------------------------------------------------

  public boolean exportCsvXml(Frame owner, GlobalPoolInterface globalPool, int defaultPhoneType, int exportFormat, File f, ContactInfoData[] records, Object[] columns, boolean includeHeaderRow,
      boolean includeCustomFields, String charset, AbstractApplication app) {
    // Reused for the header row and then for each record; it is cleared at the start of every
    // record so only that record's text is written.
    StringBuilder buf = new StringBuilder();
    Address homeAddress, businessAddress, otherAddress;

    // Create writer
    ArrayList customFields = null;
    // The user code whose custom-field template is loaded in customFields. XML export reloads when
    // a record's user code differs, while CSV export keeps the first record's template.
    int fieldUserCode = 0;
    // Kept outside the try so the catch can close the stream when the writer cannot be built, for
    // example for an unknown charset name.
    FileOutputStream out = null;
    try {
      out = new FileOutputStream(f);
      // Without a charset the platform default encoding is used and no byte order mark is written.
      if (charset != null) {
        writer = new BufferedWriter(new OutputStreamWriter(out, charset));
        if (charset.equals("UTF-8")) {
          writer.write('\ufeff');
        }
      } else
        writer = new BufferedWriter(new OutputStreamWriter(out));

      // Load custom fields
      if (includeCustomFields) {
        // The custom field columns come from the first record's user template, so records must
        // not be empty here. Later CSV rows get custom cells only when their userCode matches
        // this one; other rows end after the regular columns. They are loaded with or without a
        // header row.
        fieldUserCode = records[0].getUserCode();
        String template = app.getUserPreferenceData().getModuleCustomFieldsTemplate(0, fieldUserCode);
        if (template != null)
          customFields = LinkedItemLoader.parseTemplate(template);
      }

      // Format 2 opens the XML root element and never writes a CSV header row, even when
      // includeHeaderRow is set.
      if (exportFormat == 2)
        writer.write(XML_HEADER + " <UVCContacts>");
      else if (includeHeaderRow) {
        // Header cells are the column objects' toString values, the same strings that the record
        // loop later compares against the known field names.
        for (int c=0; c<columns.length; c++) {
          if (c != 0)
            buf.append(',');
          buf.append(CSVParser.quote(columns[c].toString()));
        }

        // Custom field names follow the regular columns in template order, matching the order of
        // the custom cells appended to each qualifying row.
        if (customFields != null && customFields.size() > 0) {
          for (Iterator i=customFields.iterator(); i.hasNext();) {
            CustomField field = (CustomField)i.next();
            buf.append(',');
            buf.append(CSVParser.quote(field.name));
          }
        }

        // Rows end with CR LF in both the header and the records.
        buf.append("\r\n");
        writer.write(buf.toString());
        writer.flush();
      }
    } catch(Throwable e) {
      // Any failure before the records are read, including an empty records array, ends the export
      // here with false and no completion message.
      UVCLogger.log(e, "Export: ", true);
      try {
        if (out != null)
          out.close();
      } catch(IOException e2) {
      }
      // The file may already have been created and left with partial content.
      return false;
    }

    // Load each record
    ResultSetInterface rs = new ContactDataQuery(6, globalPool.getUserIDCode(), globalPool.getUserIDCode(), joinContactCodes(records),
        -1, 1, false, false, app).execute();
    // With no result set no rows are written, but the XML root is still closed, the completion
    // message shown and true returned.
    if (rs != null) {
      // Create data object
      ContactLoader contactLoader = new ContactLoader(app);
      ContactTableRow contactRecord = contactLoader.contactRecord;
      // The loader's slots by RecordType: homeAddress 0 (personal/mobile), businessAddress 1
      // (home), otherAddress 2 (business).
      homeAddress = contactLoader.businessAddress;
      businessAddress = contactLoader.otherAddress;
      otherAddress = contactLoader.homeAddress;

      // The locale's short date pattern, with the year in full so that the import, which reads
      // the same pattern (FileImportDialog), gets the century back.
      SimpleDateFormat dateFormat = (SimpleDateFormat)LocaleUtils.getDateFormat(DateFormat.SHORT);
      dateFormat.applyPattern(dateFormat.toPattern().replaceAll("y+", "yyyy"));

      // The contactLoader fields and the three Address objects are overwritten by each parseRecord
      // call, so everything read below belongs to the current row.
      while (rs.moveNext()) {
        // Rows the loader cannot parse are skipped silently.
        if (!contactLoader.parseRecord(rs, 0))
          continue;

        // A failure inside one record is logged and only that record is dropped; since the write
        // happens at the end of the block, no partial row reaches the file.
        try {
          // Output record
          buf.delete(0, buf.length());

          // Null extensions become "" and others are trimmed, so the length checks below cannot
          // throw and a blank extension adds no "Ext" suffix.
          if (businessAddress.phoneExt == null)
            businessAddress.phoneExt = "";
          else
            businessAddress.phoneExt = businessAddress.phoneExt.trim();
          if (businessAddress.phoneExt2 == null)
            businessAddress.phoneExt2 = "";
          else
            businessAddress.phoneExt2 = businessAddress.phoneExt2.trim();

          // Fill mailing address
          String mailingAddress1 = null, mailingAddress2 = null, mailingState = null, mailingCountry = null, mailingZipCode = null;
          // Mailing type 1, 2 or 3 copies the fields of the home, business or other local slot.
          // Any other type leaves all five null, so the Mailing columns come out as empty cells.
          if (contactRecord.mailingAddressType == 1) {
            mailingAddress1 = homeAddress.street;
            mailingAddress2 = homeAddress.city;
            mailingState = homeAddress.getState();
            mailingCountry = homeAddress.country;
            mailingZipCode = homeAddress.postalCode;
          } else if (contactRecord.mailingAddressType == 2) {
            mailingAddress1 = businessAddress.street;
            mailingAddress2 = businessAddress.city;
            mailingState = businessAddress.getState();
            mailingCountry = businessAddress.country;
            mailingZipCode = businessAddress.postalCode;
          } else if (contactRecord.mailingAddressType == 3) {
            mailingAddress1 = otherAddress.street;
            mailingAddress2 = otherAddress.city;
            mailingState = otherAddress.getState();
            mailingCountry = otherAddress.country;
            mailingZipCode = otherAddress.postalCode;
          }

          // Only format 1 produces a CSV row; any other format goes to the XML branch.
          if (exportFormat == 1) {
            for (int c=0; c<columns.length; c++) {
              String field = columns[c].toString();

              String value = null;
              // Each column name is matched exactly and case-sensitively. A name that matches
              // nothing leaves value null, so the row gets an empty cell and stays aligned with
              // the header.
              if (field.equals("Title")) {
                value = "";
                // Title codes outside 0 to 7 produce an empty cell rather than an index error.
                if (contactRecord.title >= 0 && contactRecord.title < 8)
                  value = ResourceLoader.getStringArray("TitleText")[contactRecord.title];
              } else if (field.equals("First Name"))
                value = contactRecord.firstName;
              else if (field.equals("Last Name"))
                value = contactRecord.lastName;
              else if (field.equals("Middle Name"))
                value = contactRecord.middleName;
              else if (field.equals("Nick Name"))
                value = contactRecord.nickName;
              else if (field.equals("Display Name"))
                value = contactRecord.displayName;
              else if (field.equals("Company") || field.equals("Organization"))
                value = contactRecord.company;
              else if (field.equals("Job Title"))
                value = contactRecord.occupation;
              else if (field.startsWith("Birth")) {
                // With no birthday, all four Birth columns stay empty.
                if (contactRecord.birthday != null) {
                  Calendar cal = new GregorianCalendar();
                  cal.setTime(contactRecord.birthday);
                  // Calendar.MONTH counts from 0, hence the +1 for Birth Month. For 5 March 1980
                  // the cells are "1980", "3" and "5", and Birthday uses the four-digit-year
                  // pattern built above.
                  if (field.equals("Birthday"))
                    value = dateFormat.format(contactRecord.birthday);
                  else if (field.equals("Birth Year"))
                    value = Integer.toString(cal.get(Calendar.YEAR));
                  else if (field.equals("Birth Month"))
                    value = Integer.toString(cal.get(Calendar.MONTH)+1);
                  else if (field.equals("Birth Day"))
                    value = Integer.toString(cal.get(Calendar.DATE));
                }
              } else if (field.equals("Home Phone"))
                value = PhoneFormatter.format(homeAddress.phone, homeAddress.phoneTemplate == 0 ? defaultPhoneType : (homeAddress.phoneTemplate-1));
              else if (field.equals("Business Phone") || field.equals("Work Phone")) {
                // A phone template of 0 selects the caller's defaultPhoneType; any other template
                // t selects type t-1, so template 3 formats as type 2.
                value = PhoneFormatter.format(businessAddress.phone, businessAddress.phoneTemplate == 0 ? defaultPhoneType : (businessAddress.phoneTemplate-1));
                // The localized word for "Ext" and the trimmed extension follow the formatted
                // number, separated by single spaces.
                if (businessAddress.phoneExt.length() > 0) 
                  value = value + ' ' + LocaleUtils.getString("Resources/Contact/LocaleInfo", "Ext") + ' ' + businessAddress.phoneExt;
              } else if (field.equals("Business Phone 2") || field.equals("Work Phone 2")) {
                value = PhoneFormatter.format(businessAddress.phone2, businessAddress.phoneTemplate == 0 ? defaultPhoneType : (businessAddress.phoneTemplate-1));
                if (businessAddress.phoneExt2.length() > 0) 
                  value = value + ' ' + LocaleUtils.getString("Resources/Contact/LocaleInfo", "Ext") + ' ' + businessAddress.phoneExt2;
              } else if (field.equals("Mobile Phone") || field.equals("Mobile Number"))
                value = PhoneFormatter.format(otherAddress.phone, otherAddress.phoneTemplate == 0 ? defaultPhoneType : (otherAddress.phoneTemplate-1));
              else if (field.equals("Pager") || field.equals("Pager Number"))
                value = otherAddress.fax;
              else if (field.equals("Home Fax"))
                value = homeAddress.fax;
              else if (field.equals("Business Fax") || field.equals("Fax Number"))
                value = businessAddress.fax;
              else if (field.equals("Mailing Address"))
                value = mailingAddress1;
              else if (field.equals("Mailing City"))
                value = mailingAddress2;
              else if (field.equals("Mailing State"))
                value = mailingState;
              else if (field.equals("Mailing Country"))
                value = mailingCountry;
              else if (field.equals("Mailing Postal Code"))
                value = mailingZipCode;
              else if (field.equals("Home Street") || field.equals("Home Address"))
                value = homeAddress.street;
              else if (field.equals("Home City"))
                value = homeAddress.city;
              else if (field.equals("Home State"))
                value = homeAddress.getState();
              else if (field.equals("Home Country"))
                value = homeAddress.country;
              else if (field.equals("Home Postal Code") || field.equals("Home ZipCode"))
                value = homeAddress.postalCode;
              else if (field.equals("Business Street") || field.equals("Work Address"))
                value = businessAddress.street;
              else if (field.equals("Business City") || field.equals("Work City"))
                value = businessAddress.city;
              else if (field.equals("Business State") || field.equals("Work State"))
                value = businessAddress.getState();
              else if (field.equals("Business Country") || field.equals("Work Country"))
                value = businessAddress.country;
              else if (field.equals("Business Postal Code") || field.equals("Work ZipCode"))
                value = businessAddress.postalCode;
              else if (field.equals("Other Street"))
                value = otherAddress.street;
              else if (field.equals("Other City"))
                value = otherAddress.city;
              else if (field.equals("Other State"))
                value = otherAddress.getState();
              else if (field.equals("Other Country"))
                value = otherAddress.country;
              else if (field.equals("Other Postal Code"))
                value = otherAddress.postalCode;
              else if (field.equals("Business URL") || field.equals("Web Page 2"))
                value = businessAddress.web;
              else if (field.equals("Personal URL") || field.equals("Web Page 1"))
                value = otherAddress.web;
              else if (field.equals("Personal Email") || field.equals("Primary Email"))
                value = otherAddress.email;
              else if (field.equals("Business Email") || field.equals("Secondary Email"))
                value = businessAddress.email;
              else if (field.equals("Home Email"))
                value = homeAddress.email;

              // The separator is written even when the value is null, so the count of cells always
              // equals the count of columns.
              if (c != 0)
                buf.append(',');
              // CSVParser.quote is applied only to values that are present; missing values leave
              // the cell empty between commas.
              if (value != null)
                buf.append(CSVParser.quote(value));
            }

            // Add custom fields
            if (customFields != null && customFields.size() > 0 && contactRecord.customFieldValues != null && fieldUserCode == contactRecord.userCode) {
              // Custom cells are added only when the record belongs to the user whose template was
              // loaded; rows of other users stop after the regular columns and so have fewer cells
              // than the header.
              applyCustomFields(contactRecord.customFieldValues, customFields);
              for (Iterator i=customFields.iterator(); i.hasNext();) {
                CustomField field = (CustomField)i.next();
                String value = field.getValue();
                buf.append(',');
                if (value != null)
                  buf.append(CSVParser.quote(value));
              }
            }
          } else {
            // Reload custom fields
            if (includeCustomFields && fieldUserCode != contactRecord.userCode) {
              // Unlike CSV, each record in XML is written with its own user's template, reloaded
              // only when the user code changes from the previous record.
              fieldUserCode = contactRecord.userCode;
              String template = app.getUserPreferenceData().getModuleCustomFieldsTemplate(0, fieldUserCode);
              if (template == null)
                customFields = null;
              else
                customFields = LinkedItemLoader.parseTemplate(template);
            }

            // Write XML
            appendContactXml(buf, contactRecord, homeAddress, businessAddress, otherAddress, customFields);
          }

          // In XML each contact element goes on its own line inside the root element.
          buf.append("\r\n");
          writer.write(buf.toString());
          writer.flush();
        } catch(Throwable e) {
          // Logged without stopping the loop, so the remaining records are still exported.
          UVCLogger.log(e, "doExportCSV_XML: " + e, false);
        }
      }
      rs.close();
    }

    // The closing root tag is written only for format 2, matching the opening written before the
    // records.
    try {
      if (exportFormat == 2)
        writer.write("</UVCContacts>");
      writer.close();
    } catch(Throwable e) {
      UVCLogger.log(e, "doExportCSV_XML: " + e, false);
    }
    
    // Shown and true returned even when some records failed and were only logged.
    DialogUtils.showMessage(owner, LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Export_completed..."), LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Info"), JOptionPane.INFORMATION_MESSAGE, false);
    return true;
  }

  /**
   * Codes are joined with commas in array order, so codes 12 and 40 give "12,40". A null or empty
   * array gives null, which the export methods pass on to ContactDataQuery.
   */
  public static String joinContactCodes(ContactInfoData[] records) {
    if (records == null || records.length == 0)
      return null;
    StringBuilder buf = new StringBuilder();
    for (int i=0; i<records.length; i++) {
      if (i > 0)
        buf.append(',');
      buf.append(records[i].getCode());
    }
    return buf.toString();
  }

  /**
   * Writes one vCard per parsed record to the file, with the same writer setup, charset handling
   * and per-record error handling as the CSV/XML export.
   */
  public boolean exportVcardFile(Frame owner, GlobalPoolInterface globalPool, File f, ContactInfoData[] records, String charset, AbstractApplication app) {
    // Create writer
    FileOutputStream out = null;
    try {
      // Open writer
      out = new FileOutputStream(f);
      // For UTF-8 a byte order mark is written first, so a later import through openInputStream
      // picks UTF-8 from it.
      if (charset != null) {
        writer = new BufferedWriter(new OutputStreamWriter(out, charset));
        if (charset.equals("UTF-8")) {
          writer.write('\ufeff');
        }
      } else
        writer = new BufferedWriter(new OutputStreamWriter(out));
    } catch(IOException e) {
      UVCLogger.log(e, "Export: ", true);
      try {
        if (out != null)
          out.close();
      } catch(IOException e2) {
      }
      return false;
    }

    // Create data object
    ContactLoader contactLoader = new ContactLoader(app);
    ContactTableRow contactRecord = contactLoader.contactRecord;
    // The same slot mapping as in the other methods, so each vCard property comes from the slot
    // the CSV and XML exports use.
    Address homeAddress = contactLoader.businessAddress;
    Address businessAddress = contactLoader.otherAddress;
    Address otherAddress = contactLoader.homeAddress;

    // One formatter is reused for every record; birthday and note are reset to null on each pass
    // because they are set only conditionally.
    VCardFormatter format = new VCardFormatter();
    RichTextPane notes = new RichTextPane();
    GregorianCalendar birthdayCal = new GregorianCalendar();

    // Load each record
    ResultSetInterface rs = new ContactDataQuery(6, globalPool.getUserIDCode(), globalPool.getUserIDCode(), joinContactCodes(records),
        -1, 1, false, false, app).execute();
    if (rs != null) {
      // Query, parsing and extension trimming follow the CSV/XML export.
      while (rs.moveNext()) {
        if (!contactLoader.parseRecord(rs, 0))
          continue;

        try {
          // Output record
          if (businessAddress.phoneExt == null)
            businessAddress.phoneExt = "";
          else
            businessAddress.phoneExt = businessAddress.phoneExt.trim();
          if (businessAddress.phoneExt2 == null)
            businessAddress.phoneExt2 = "";
          else
            businessAddress.phoneExt2 = businessAddress.phoneExt2.trim();

          // Set properties
          format.setName(contactRecord.firstName, contactRecord.lastName, contactRecord.middleName, contactRecord.title);
          format.jobTitle = contactRecord.occupation;
          format.company = contactRecord.company;
          // Without this reset a contact with no birthday would inherit the previous contact's
          // birthday.
          format.birthday = null;
          if (contactRecord.birthday != null) {
            birthdayCal.setTime(contactRecord.birthday);
            format.birthday = StringUtils.formatDate(birthdayCal);
          }
          // Cleared so a contact without notes does not inherit the previous card's note.
          format.note = null;
          if (contactRecord.notes != null && contactRecord.notes.length() > 0) {
            notes.setRichText(contactRecord.notes);
            // The stored notes are rich text; loading them into the pane and reading back its
            // document text gives the plain text used in the card.
            format.note = notes.getDocument().getText(0, notes.getDocument().getLength());
          }

          format.mobilePhone = otherAddress.phone;
          format.pager = otherAddress.fax;
          format.homePhone = homeAddress.phone;
          format.businessPhone = businessAddress.phone;
          // Unlike XML export, the vCard uses the raw stored number, with the localized "Ext"
          // suffix only when an extension is present.
          if (businessAddress.phoneExt.length() > 0) 
            format.businessPhone = format.businessPhone + ' ' + LocaleUtils.getString("Resources/Contact/LocaleInfo", "Ext") + ' ' + businessAddress.phoneExt;
          format.businessPhone2 = businessAddress.phone2;
          if (businessAddress.phoneExt2.length() > 0) 
            format.businessPhone2 = format.businessPhone2 + ' ' + LocaleUtils.getString("Resources/Contact/LocaleInfo", "Ext") + ' ' + businessAddress.phoneExt2;
          format.homeFax = homeAddress.fax;
          format.businessFax = businessAddress.fax;
          format.businessEmail = businessAddress.email;
          format.homeEmail = homeAddress.email;
          format.otherEmail = otherAddress.email;
          format.businessWeb = businessAddress.web;
          format.otherWeb = otherAddress.web;

          // Set addresses
          format.loadAddress(1, homeAddress);
          // The formatter's address indexes are 1 for home, 2 for business and 0 for other, the
          // same indexes readVcardContact passes to fillAddress.
          format.loadAddress(2, businessAddress);
          format.loadAddress(0, otherAddress);

          // Get string
          String vc = format.toText(true);
          // Each card is flushed as soon as it is written, so cards written before a later failure
          // are already in the file.
          writer.write(vc);
          writer.flush();
        } catch(Throwable e) {
          UVCLogger.log(e, "doExport: " + e, false);
        }
      }
      rs.close();
    }

    // A failure while closing is ignored and the completion message is still shown.
    try {
      writer.close();
    } catch(Throwable e) {
    }
    
    // Reached even when the result set was null, in which case the file holds at most the byte
    // order mark.
    DialogUtils.showMessage(owner, LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Export_completed..."), LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Info"), JOptionPane.INFORMATION_MESSAGE, false);
    return true;
  }

  /**
   * Returns the vCard text for the given contact record.
   */
  public static String buildVcardString(AbstractApplication app, int userCode, int recordCode) {
    // Collects the text of every matching row; if the query yields nothing, the result is an empty
    // string, never null.
    StringBuilder buf = new StringBuilder();

    // Create data object
    ContactLoader contactLoader = new ContactLoader(app);
    ContactTableRow contactRecord = contactLoader.contactRecord;
    Address homeAddress = contactLoader.businessAddress;
    Address businessAddress = contactLoader.otherAddress;
    Address otherAddress = contactLoader.homeAddress;

    VCardFormatter format = new VCardFormatter();
    RichTextPane notes = new RichTextPane();
    GregorianCalendar birthdayCal = new GregorianCalendar();

    // Load each record
    ResultSetInterface rs = new ContactDataQuery(6, userCode, userCode, Integer.toString(recordCode), -1, 1, false, false, app).execute();
    // The query is built from the one record code, with the given user code passed for both user
    // arguments, and the row is formatted as in exportVcardFile.
    if (rs != null) {
      while (rs.moveNext()) {
        if (!contactLoader.parseRecord(rs, 0))
          continue;

        try {
          // Output record
          if (businessAddress.phoneExt == null)
            businessAddress.phoneExt = "";
          else
            businessAddress.phoneExt = businessAddress.phoneExt.trim();
          if (businessAddress.phoneExt2 == null)
            businessAddress.phoneExt2 = "";
          else
            businessAddress.phoneExt2 = businessAddress.phoneExt2.trim();

          // Set properties
          format.setName(contactRecord.firstName, contactRecord.lastName, contactRecord.middleName, contactRecord.title);
          format.jobTitle = contactRecord.occupation;
          format.company = contactRecord.company;
          format.birthday = null;
          if (contactRecord.birthday != null) {
            birthdayCal.setTime(contactRecord.birthday);
            format.birthday = StringUtils.formatDate(birthdayCal);
          }
          format.note = null;
          if (contactRecord.notes != null && contactRecord.notes.length() > 0) {
            notes.setRichText(contactRecord.notes);
            format.note = notes.getDocument().getText(0, notes.getDocument().getLength());
          }

          format.mobilePhone = otherAddress.phone;
          format.pager = otherAddress.fax;
          format.homePhone = homeAddress.phone;
          format.businessPhone = businessAddress.phone;
          if (businessAddress.phoneExt.length() > 0) 
            format.businessPhone = format.businessPhone + ' ' + LocaleUtils.getString("Resources/Contact/LocaleInfo", "Ext") + ' ' + businessAddress.phoneExt;
          format.businessPhone2 = businessAddress.phone2;
          if (businessAddress.phoneExt2.length() > 0) 
            format.businessPhone2 = format.businessPhone2 + ' ' + LocaleUtils.getString("Resources/Contact/LocaleInfo", "Ext") + ' ' + businessAddress.phoneExt2;
          format.homeFax = homeAddress.fax;
          format.businessFax = businessAddress.fax;
          format.businessEmail = businessAddress.email;
          format.homeEmail = homeAddress.email;
          format.otherEmail = otherAddress.email;
          format.businessWeb = businessAddress.web;
          format.otherWeb = otherAddress.web;

          // Set addresses
          format.loadAddress(0, otherAddress);
          format.loadAddress(1, homeAddress);
          format.loadAddress(2, businessAddress);

          // Append vCard text
          buf.append(format.toText(true));
        } catch(Throwable e) {
          UVCLogger.log(e, "doExport: " + e, false);
        }
      }
      rs.close();
    }

    // A row that failed is only logged and adds nothing to the returned text.
    return buf.toString();
  }

//---------------------------------------------------------------------------
//  Import
//---------------------------------------------------------------------------

  public boolean readVcardContact(ContactLoader contactLoader, AbstractApplication app) {
    // Create formatter
    VCardFormatter format = new VCardFormatter();

    // Read
    String vc = readVcardBlock(reader);
    // Null means the input ended before a complete card, and the caller treats that as end of
    // file.
    if (vc == null)
      return false;
    // The parsed values are copied one by one into the loader below; fields the card lacks come
    // out null except where noted.
    format.parse(vc);

    // Create data object
    ContactTableRow contact = contactLoader.contactRecord;
    Address homeAddress = contactLoader.businessAddress;
    Address businessAddress = contactLoader.otherAddress;
    Address otherAddress = contactLoader.homeAddress;

    // Copy to contact
    format.loadFrom(contact);
    // Display name, company and job title are set directly from the card, so a missing property
    // clears the previous value in the reused loader.
    contact.displayName = format.displayName;
    contact.company = format.company;
    contact.occupation = format.jobTitle;

    // The birthday is always assigned, so a card without one cannot keep the previous contact's
    // date.
    if (format.birthday != null)
      contact.birthday = StringUtils.parseDate(format.birthday, null);
    else
      contact.birthday = null;

    contact.notes = format.note;
    // Notes longer than the user's limit are cut to it; with a limit of 1000, a 1500-character
    // note keeps its first 1000 characters.
    if (contact.notes != null && contact.notes.length() > app.getUserPreferenceData().getNoteSizeLimit(0))
      contact.notes = contact.notes.substring(0, app.getUserPreferenceData().getNoteSizeLimit(0));

    // The mobile phone and pager go into the other slot, the same slot the vCard export reads them
    // from.
    otherAddress.phone = VCardFormatter.normalizePhone(format.mobilePhone);
    otherAddress.fax = VCardFormatter.normalizePhone(format.pager);

    homeAddress.phone = VCardFormatter.normalizePhone(format.homePhone);
    homeAddress.phone2 = VCardFormatter.normalizePhone(format.homePhone2);
    businessAddress.phone = VCardFormatter.normalizePhone(format.businessPhone);
    businessAddress.phone2 = VCardFormatter.normalizePhone(format.businessPhone2);
    homeAddress.fax = VCardFormatter.normalizePhone(format.homeFax);
    businessAddress.fax = VCardFormatter.normalizePhone(format.businessFax);

    homeAddress.email = format.homeEmail;
    businessAddress.email = format.businessEmail;
    otherAddress.email = format.otherEmail;
    businessAddress.web = format.businessWeb;
    otherAddress.web = format.otherWeb;

    // fillAddress uses the same indexes as the export's loadAddress calls: 1 home, 2 business, 0
    // other.
    format.fillAddress(1, homeAddress);
    format.fillAddress(2, businessAddress);
    format.fillAddress(0, otherAddress);

    // Validate
    if (contact.firstName == null)
      contact.firstName = "";
    // Names and the three e-mail fields are never left null on return; missing values become "".
    if (contact.lastName == null)
      contact.lastName = "";
    if (otherAddress.email == null)
      otherAddress.email = "";
    if (homeAddress.email == null)
      homeAddress.email = "";
    if (businessAddress.email == null)
      businessAddress.email = "";

    // Always true once a card was read, even if individual values were empty.
    return true;
  }

  /**
   * Reads one record from a CSV file and fills the specified contact data.
   * @param contactLoader the contact data to be filled
   * @param errors optional error messages. null for no output.
   * @return true: the contact record was filled, false: the end of the file was reached.
   */
  public boolean parseCsvContact(ContactLoader contactLoader, CSVParser csvParser, DateFormat dateFormat, ArrayList errors, AbstractApplication app) {
    // Create data object
    ContactTableRow contact = contactLoader.contactRecord;
    // The same slot mapping as the exports, so each CSV header name fills the slot the CSV export
    // reads for it.
    Address homeAddress = contactLoader.businessAddress;
    Address businessAddress = contactLoader.otherAddress;
    Address otherAddress = contactLoader.homeAddress;

    // Read
    String vc = csvParser.readRecord(reader);
    // Null from readRecord ends the import loop. vc is the raw record that getValue then searches
    // by header name.
    if (vc == null)
      return false;

    // Load
    String value;

    // The loader is reused for every row, so title and birthday are cleared before they are read.
    contact.title = -1;
    contact.birthday = null;
    // Where a second header name is passed to getValue it is the alternate spelling also written
    // by the CSV export, such as "Work Phone" for "Business Phone".
    value = csvParser.getValue(vc, "Title", null);
    if (value != null) {
      String[] titleText = ResourceLoader.getStringArray("TitleText");
      // One trailing period is removed and the match ignores case, so "X." matches the entry "X".
      // When nothing matches, the contact has no title (-1).
      if (value.endsWith(".")) 
        value = value.substring(0, value.length() - 1);
      for (int ti=0; ti<titleText.length; ti++) {
        if (titleText[ti].equalsIgnoreCase(value)) {
          contact.title = ti;
          break;
        }
      }
    }
    // Unlike title and birthday, these fields are assigned on every row, so a missing column sets
    // them to null rather than keeping the previous row's value.
    contact.firstName = csvParser.getValue(vc, "First Name", null);
    contact.middleName = csvParser.getValue(vc, "Middle Name", null);
    contact.lastName = csvParser.getValue(vc, "Last Name", null);
    contact.displayName = csvParser.getValue(vc, "Display Name", null);
    contact.nickName = csvParser.getValue(vc, "Nick Name", null);

    contact.occupation = csvParser.getValue(vc, "Job Title", null);
    // "Company" and "Organization" both fill the company, matching the two names the export
    // accepts.
    contact.company = csvParser.getValue(vc, "Company", "Organization");

    // "Business Address" is a third fallback for the street. The street is set before
    // setAddressFields, because overflowing city, state, postal code or country values are
    // appended to it.
    businessAddress.street = csvParser.getValue(vc, "Business Street", "Work Address");
    if (businessAddress.street == null)
      businessAddress.street = csvParser.getValue(vc, "Business Address", null);
    // The business slot takes both Business and Work headers; home and other addresses have fewer
    // alternates.
    setAddressFields(businessAddress, csvParser.getValue(vc, "Business City", "Work City"), 
        csvParser.getValue(vc, "Business State", "Work State"), csvParser.getValue(vc, "Business Postal Code", "Work ZipCode"), csvParser.getValue(vc, "Business Country", "Work Country"));

    homeAddress.street = csvParser.getValue(vc, "Home Street", "Home Address");
    setAddressFields(homeAddress, csvParser.getValue(vc, "Home City", null), 
        csvParser.getValue(vc, "Home State", null), csvParser.getValue(vc, "Home Postal Code", "Home ZipCode"), csvParser.getValue(vc, "Home Country", null));

    otherAddress.street = csvParser.getValue(vc, "Other Street", null);
    setAddressFields(otherAddress, csvParser.getValue(vc, "Other City", null), 
        csvParser.getValue(vc, "Other State", null), csvParser.getValue(vc, "Other Postal Code", null), csvParser.getValue(vc, "Other Country", null));

    // Phone values are normalized by VCardFormatter.normalizePhone, the same routine the vCard
    // import uses.
    otherAddress.phone = VCardFormatter.normalizePhone(csvParser.getValue(vc, "Mobile Phone", "Mobile Number"));
    otherAddress.fax = VCardFormatter.normalizePhone(csvParser.getValue(vc, "Pager", "Pager Number"));

    // The other slot's e-mail tries "E-mail Address", then "Primary Email", then "Personal Email",
    // so the first non-null one wins.
    otherAddress.email = csvParser.getValue(vc, "E-mail Address", "Primary Email");
    if (otherAddress.email == null)
      otherAddress.email = csvParser.getValue(vc, "Personal Email", null);
    otherAddress.web = csvParser.getValue(vc, "Web Page", "Web Page 1");
    if (otherAddress.web == null)
      otherAddress.web = csvParser.getValue(vc, "Personal URL", null);
    homeAddress.phone = VCardFormatter.normalizePhone(csvParser.getValue(vc, "Home Phone", null));
    homeAddress.fax = VCardFormatter.normalizePhone(csvParser.getValue(vc, "Home Fax", null));
    businessAddress.phone = VCardFormatter.normalizePhone(csvParser.getValue(vc, "Business Phone", "Work Phone"));
    businessAddress.phone2 = VCardFormatter.normalizePhone(csvParser.getValue(vc, "Business Phone 2", "Work Phone 2"));
    businessAddress.fax = VCardFormatter.normalizePhone(csvParser.getValue(vc, "Business Fax", "Fax Number"));

    // Any failure here, from an unparsable date to an out-of-range one, leaves birthday null and
    // only records an error message; the row is still imported.
    try {
      String value2 = csvParser.getValue(vc, "Birthday", null);
      if (value2 != null && value2.length() > 0) {
        // The constructor's date only gives the calendar a starting state; setTime replaces it
        // with the parsed date.
        GregorianCalendar cal = new GregorianCalendar(1970, 1, 1);
        cal.setTime(dateFormat.parse(value2));
        if (!Utils.isValidDate(cal))
          throw new Exception("Date out of range");
        contact.birthday = cal.getTime();
      } else {
        // The split columns are used only when Birthday is empty or missing. Month is 1-based in
        // the file and made 0-based below, so day 5, month 3, year 1980 gives 5 March 1980.
        int day = NumberUtils.parseInt(csvParser.getValue(vc, "Birth Day", null), -1);
        int month = NumberUtils.parseInt(csvParser.getValue(vc, "Birth Month", null), -1);
        int year = NumberUtils.parseInt(csvParser.getValue(vc, "Birth Year", null), -1);
        // If any of the three is -1 no birthday is set and no error is recorded.
        if (day != -1 && month != -1 && year != -1) {
          GregorianCalendar cal = new GregorianCalendar(year, month - 1, day);
          if (!Utils.isValidDate(cal))
            throw new Exception("Date out of range");
          contact.birthday = cal.getTime();
        }
      }
    } catch(Throwable e) {
      // One message per bad row, naming the contact, is added only when the caller passed a list.
      if (errors != null)
        errors.add(LocaleUtils.getString("Resources/Contact/LocaleInfo", "Invalid_date_of_birth_for:") + ' '
            + contact.firstName + ' ' + contact.lastName);
    }
    // The Categories cell is stored as-is in categoryLinks, the same field the XML export writes
    // as Categories.
    contact.categoryLinks = csvParser.getValue(vc, "Categories", null);

    // Business e-mail tries four header names in turn: "Business Email", "Secondary Email",
    // "E-mail 2 Address" and "Business E-mail Address".
    homeAddress.email = csvParser.getValue(vc, "Home Email", "Home E-mail Address");
    businessAddress.email = csvParser.getValue(vc, "Business Email", "Secondary Email");
    if (businessAddress.email == null)
      businessAddress.email = csvParser.getValue(vc, "E-mail 2 Address", "Business E-mail Address");
    businessAddress.web = csvParser.getValue(vc, "Business URL", "Web Page 2");

    // Notes start empty on each row and never stay null.
    contact.notes = "";
    // A third e-mail address has no field of its own, so it is kept as the first line of the
    // notes, ahead of the Notes cell.
    value = csvParser.getValue(vc, "E-mail 3 Address", null);
    if (value != null && value.length() > 0)
      contact.notes += value + '\n';
    value = csvParser.getValue(vc, "Notes", null);
    if (value != null && value.length() > 0)
      contact.notes += value;
    // The combined text is cut to the user's note limit, so the Notes cell is cut first when the
    // e-mail line already takes room.
    if (contact.notes.length() > app.getUserPreferenceData().getNoteSizeLimit(0))
      contact.notes = contact.notes.substring(0, app.getUserPreferenceData().getNoteSizeLimit(0));

    // Only a Private cell equal to "true" in any case makes the contact private; anything else, or
    // no cell, leaves it at 0.
    contact.accessType = 0;
    if ("True".equalsIgnoreCase(csvParser.getValue(vc, "Private", null)))
      contact.accessType = 1;

    // Validate
    if (contact.firstName == null)
      contact.firstName = "";
    if (contact.lastName == null)
      contact.lastName = "";

    // The row counts as read even when some values failed, such as a bad birthday.
    return true;
  }

  /**
   * Returns the stream under the current reader, which the caller may use to follow read progress,
   * or null after logging when the file cannot be opened.
   */
  public FileInputStream openInputStream(File f) {
    FileInputStream fIn = null;
    try {
      fIn = new FileInputStream(f);
      // The first reader uses the platform character set and stays in use when no byte order mark
      // or leading zero byte is found.
      reader = new BufferedReader(new InputStreamReader(fIn), 1024);

      // Try to detect a byte order mark at the start of the stream. Without one,
      // the platform character set is used. The first bytes are read from a second stream, since
      // the reader would already have decoded them.
      if (fIn.available() > 5) {
        // The probe is a separate stream that is closed at once and leaves the reader's position
        // untouched.
        FileInputStream probe = new FileInputStream(f);
        int byte1 = probe.read();
        int byte2 = probe.read();
        int byte3 = probe.read();
        probe.close();
        // A leading zero byte or either UTF-16 byte order mark selects UTF-16. Java's UTF-16
        // decoder uses a byte order mark when present and reads big-endian otherwise, which fits
        // text that starts with a zero byte.
        if (byte1 == 0 || ((byte1 == 0xfe && byte2 == 0xff) || (byte1 == 0xff && byte2 == 0xfe))) {
          // UTF-16
          reader.close();
          // The reader cannot switch its character set, so the file is opened again from the
          // start. fIn is replaced too, so the returned stream is always the one under the
          // current reader.
          fIn = new FileInputStream(f);
          reader = new BufferedReader(new InputStreamReader(fIn, "UTF-16"), 1024);
        } else if (byte1 == 0xef && byte2 == 0xbb && byte3 == 0xbf) {
          // UTF-8; the decoder would keep the byte order mark as a character, so it is skipped.
          reader.close();
          fIn = new FileInputStream(f);
          fIn.skip(3);
          reader = new BufferedReader(new InputStreamReader(fIn, "UTF-8"), 1024);
        }
      }
    } catch(Throwable e) {
      UVCLogger.log(e, "setupInputStream: ", true);
      // reader may be left pointing at a stream that was opened before the failure.
      return null;
    }

    // Files of five bytes or fewer skip detection and are read in the platform character set.
    return fIn;
  }

  /**
   * Failures while closing are ignored, including a reader that was never opened.
   */
  public void closeReader() {
    try {
      reader.close();
    } catch(Throwable e) {
    }
  }

  /**
   * storeIndex is the user code of the address book the contacts are added to; with skipExisting
   * a contact whose first and last name are already there is skipped.
   */
  public void importFiles(GlobalPoolInterface globalPool, int storeIndex, File[] files, FileImportDialog dlg, String csvDateFormat, boolean skipExisting, AbstractApplication app, RefreshScreenInterface refreshScreen) {
    // Check for header row
    boolean isCSV = (files.length > 0 && files[0].getName().toLowerCase().endsWith(".csv"));
    // CSV mode is judged from the first file's extension only. Only an explicit No cancels; any
    // other answer goes on with the import.
    if (isCSV && (JOptionPane.showConfirmDialog(dlg, LocaleUtils.getString("Resources/Contact/LocaleInfo", "This_import_assumes_the_following_headers_are_defined_in_the_file..."), 
        LocaleUtils.getString("Resources/MainPackage/LocaleInfo", "Info"), JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION))
      return;

    // Set progress
    int totalLen = 0;
    // The background task gets its own array, separate from the caller's.
    File[] filesCopy = new File[files.length];
    for (int i=0; i<files.length; i++) {
      filesCopy[i] = files[i];
      // Progress is measured in bytes; files of 1000 and 500 bytes give a total of 1500.
      totalLen += filesCopy[i].length();
    }
    // The dialog is switched to progress mode before the task starts; this method returns at once
    // and the import itself runs in the thread pool.
    dlg.setProgress(true, totalLen);

    // Run in background
    app.getThreadPool().invokeInBackground(new ContactImportTask(this, app, csvDateFormat, filesCopy, dlg, globalPool, storeIndex, skipExisting, refreshScreen));
  }

  /**
   * Values too long for their field are not dropped but appended to the street on a new line, so
   * the caller must set the street before calling this. Limits: city 50, state 2, postal code 20,
   * country 3 characters. For example, state "Texas" (5 characters) leaves state null and turns
   * street "1 Main" into "1 Main\nTexas". Values that fit are stored in upper case, except the
   * city. A missing street becomes the overflow text alone.
   */
  private static void setAddressFields(Address address, String city, String state, String postalCode, String country) {
    // Each field is cleared first because the same Address is reused for every row; an absent
    // column must not keep the previous row's value.
    address.city = null;
    if (city != null) {
      if (city.length() > 50)
        address.street = addLine(address.street, city);
      else
        address.city = city;
    }
    // A two-letter state such as "tx" is stored as "TX"; longer names go to the street.
    address.state = null;
    if (state != null) {
      if (state.length() > 2)
        address.street = addLine(address.street, state);
      else
        address.state = state.toUpperCase();
    }
    address.postalCode = null;
    if (postalCode != null) {
      if (postalCode.length() > 20)
        address.street = addLine(address.street, postalCode);
      else
        address.postalCode = postalCode.toUpperCase();
    }
    address.country = null;
    if (country != null) {
      if (country.length() > 3)
        address.street = addLine(address.street, country);
      else
        address.country = country.toUpperCase();
    }
  }

  /**
   * Joins with a newline and never leaves a leading newline, so a null or empty street plus
   * "Texas" gives just "Texas".
   */
  private static String addLine(String street, String line) {
    return (street == null || street.length() == 0) ? line : street + '\n' + line;
  }

  /**
   * Collects lines up to and including the first one containing END:VCARD, each ending with a
   * newline, so any lines before BEGIN:VCARD are kept too.
   */
  private static String readVcardBlock(BufferedReader reader) {
    StringBuilder buf = new StringBuilder();
    String line;
    while (true) {
      // Null means the stream ended, so a card without an END:VCARD line is discarded and the
      // caller sees end of input.
      line = NetworkUtils.readLine(reader, 100000);
      if (line == null)
        return null;

      buf.append(line).append('\n');

      // Matched anywhere in the line and case-sensitively.
      if (line.indexOf("END:VCARD") != -1)
        break;
    }

    return buf.toString();
  }

  /**
   * Fills the parsed template fields with the values stored for one contact as XML; the fields are
   * shared between records and are overwritten on each call.
   */
  private void applyCustomFields(String xml, ArrayList fields) {
    if (fields == null || fields.size() == 0 || xml == null)
      return;

    // Reset
    for (Iterator i=fields.iterator(); i.hasNext();) {
      CustomField field = (CustomField)i.next();
      // Every value is reset to "" first, so a field missing from this contact's XML, or XML that
      // fails to parse, comes out empty rather than holding the previous contact's value.
      field.setValue("");
    }

    // Parse
    Document doc = LinkedItemLoader.parseDocument(xml);
    // When the document cannot be parsed, every field stays "".
    if (doc != null)
      LinkedItemLoader.fillValues(fields, doc);
  }

  /**
   * Appends one contact element to buf and returns the builder's whole content, including anything
   * it held before this call.
   */
  public String appendContactXml(StringBuilder buf, ContactTableRow contactRecord, Address homeAddress, Address businessAddress, Address otherAddress, ArrayList customFields) {
    buf.append("<contact>");

    // The notes go out as stored, without the rich-text to plain-text conversion the vCard export
    // does.
    appendXmlElement(buf, "Body", contactRecord.notes);
    
    // Title codes outside 0 to 7 omit the Title element entirely.
    if (contactRecord.title >= 0 && contactRecord.title < 8) {
      String[] titleText = ResourceLoader.getStringArray("TitleText");
      appendXmlElement(buf, "Title", titleText[contactRecord.title]);
    }
    appendXmlElement(buf, "FirstName", contactRecord.firstName);
    appendXmlElement(buf, "MiddleName", contactRecord.middleName);
    appendXmlElement(buf, "LastName", contactRecord.lastName);
    appendXmlElement(buf, "FileAs", contactRecord.displayName);
    appendXmlElement(buf, "NickName", contactRecord.nickName);
    if (contactRecord.birthday != null) {
      // The constructor's date is only a starting state; setTime replaces it with the contact's
      // birthday.
      GregorianCalendar birthdayCal = new GregorianCalendar(1970, 1, 1);
      birthdayCal.setTime(contactRecord.birthday);
      appendXmlElement(buf, "Birthday", StringUtils.formatDate(birthdayCal));
    }
    appendXmlElement(buf, "JobTitle", contactRecord.occupation);
    appendXmlElement(buf, "CompanyName", contactRecord.company);

    appendXmlElement(buf, "HomeAddressStreet", homeAddress.street);
    appendXmlElement(buf, "HomeAddressCity", homeAddress.city);
    // State, postal code and country are trimmed; a null among them throws, and the caller then
    // logs the error and drops the record.
    appendXmlElement(buf, "HomeAddressState", homeAddress.getState().trim());
    appendXmlElement(buf, "HomeAddressPostalCode", homeAddress.postalCode.trim());
    appendXmlElement(buf, "HomeAddressCountry", homeAddress.country.trim());
    appendXmlElement(buf, "OtherAddressStreet", otherAddress.street);
    appendXmlElement(buf, "OtherAddressCity", otherAddress.city);
    appendXmlElement(buf, "OtherAddressState", otherAddress.getState().trim());
    appendXmlElement(buf, "OtherAddressPostalCode", otherAddress.postalCode.trim());
    appendXmlElement(buf, "OtherAddressCountry", otherAddress.country.trim());
    appendXmlElement(buf, "BusinessAddressStreet", businessAddress.street);
    appendXmlElement(buf, "BusinessAddressCity", businessAddress.city);
    appendXmlElement(buf, "BusinessAddressState", businessAddress.getState().trim());
    appendXmlElement(buf, "BusinessAddressPostalCode", businessAddress.postalCode.trim());
    appendXmlElement(buf, "BusinessAddressCountry", businessAddress.country.trim());

    appendXmlElement(buf, "WebPage", otherAddress.web);
    appendXmlElement(buf, "HomeWebPage", homeAddress.web);
    appendXmlElement(buf, "BusinessWebPage", businessAddress.web);

    appendXmlElement(buf, "HomeTelephoneNumber", homeAddress.phone);
    appendXmlElement(buf, "Home2TelephoneNumber", homeAddress.phone2);
    appendXmlElement(buf, "HomeFaxNumber", homeAddress.fax);
    // The XML extension suffix is the fixed text " Ext ", not the localized word used in CSV and
    // vCard export.
    if (businessAddress.phoneExt.length() > 0)
      appendXmlElement(buf, "BusinessTelephoneNumber", businessAddress.phone + " Ext " + businessAddress.phoneExt);
    else
      appendXmlElement(buf, "BusinessTelephoneNumber", businessAddress.phone);
    if (businessAddress.phoneExt2.length() > 0)
      appendXmlElement(buf, "Business2TelephoneNumber", businessAddress.phone2 + " Ext " + businessAddress.phoneExt2);
    else
      appendXmlElement(buf, "Business2TelephoneNumber", businessAddress.phone2);
    appendXmlElement(buf, "BusinessFaxNumber", businessAddress.fax);
    appendXmlElement(buf, "MobileTelephoneNumber", otherAddress.phone);
    appendXmlElement(buf, "PagerNumber", otherAddress.fax);

    appendXmlElement(buf, "Email1Address", otherAddress.email);
    appendXmlElement(buf, "Email2Address", homeAddress.email);
    appendXmlElement(buf, "Email3Address", businessAddress.email);

    appendXmlElement(buf, "Categories", contactRecord.categoryLinks);

    // Bit 1 of accessType marks a private contact, written as Sensitivity 2; all other contacts
    // get 0.
    appendXmlElement(buf, "Sensitivity", (contactRecord.accessType & 1) > 0 ? "2" : "0");
    
    // Save custom fields
    if (customFields != null && customFields.size() > 0 && contactRecord.customFieldValues != null) {
      // The values of this contact are loaded into the shared field objects just before they are
      // written.
      applyCustomFields(contactRecord.customFieldValues, customFields);
      for (Iterator i=customFields.iterator(); i.hasNext();) {
        CustomField field = (CustomField)i.next();
        String value = field.getValue();
        // Fields without a value are skipped, but values reset to "" become empty elements through
        // appendXmlElement.
        if (value == null)
          continue;
        appendXmlElement(buf, field.name, value);
      }
    }

    buf.append("</contact>");

    // The XML export ignores this return value and writes buf itself.
    return buf.toString();
  }
  
  /**
   * Writes nothing for null, a self-closing element for "", and otherwise an element whose text is
   * escaped with XmlEscaper; the tag name is written unchanged.
   */
  private void appendXmlElement(StringBuilder buf, String tagName, String tagValue) {
    if (tagValue != null) {
      if (tagValue.length() > 0)
        buf.append('<').append(tagName).append('>').append(com.uvc.text.xml.XmlEscaper.escape(tagValue)).append("</").append(tagName).append('>');
      else
        buf.append('<').append(tagName).append("/>");
    }
  }
}
