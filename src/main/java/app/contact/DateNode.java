/*
 * Formats date of birth and follow-up date entries with locale date formats, and hands contact
 * names and other types to ContactEntry.
 */
package app.contact;

import com.uvc.data.ContactInfoNodeData;
import com.uvc.utils.LocaleUtils;

import java.text.DateFormat;
import java.util.Calendar;

import model.ContactEntry;

class DateNode extends ContactEntry implements Comparable {
   public DateNode(ContactInfoNodeData.ContactInfoNodeType entryType, Object value) {
      super(entryType, value);
   }

   @Override
   public Object clone() {
      return new DateNode(this.entryType, this.value);
   }

   /**
    * This dispatches to the subclass's formatValue, so AddressNode entries also print with their
    * heading rule.
    */
   @Override
   public String toString() {
      return this.formatValue(false, false);
   }

   @Override
   public String formatValue(boolean emphasize, boolean validate) {
      if (this.entryType == ContactInfoNodeData.ContactInfoNodeType.CONTACTNAME) {
         return super.formatValue(emphasize, validate);
      } else {
         String value = "";
         if (this.entryType == ContactInfoNodeData.ContactInfoNodeType.DATEOFBIRTH) {
            // A date-of-birth value is passed straight to DateFormat.format, so it must be a type
            // that format accepts.
            value = value + LocaleUtils.getDateFormat(DateFormat.MEDIUM).format(this.value);
         } else if (this.entryType == ContactInfoNodeData.ContactInfoNodeType.FOLLOWUPDATE) {
            // A follow-up value must be a Calendar. Example: 09:30 prints with the time, 00:00
            // without it. Only hour and minute are checked, so 00:00 with nonzero seconds still
            // prints date-only.
            Calendar calendar = (Calendar)this.value;
            // Dates without a time of day are shown without the time part
            if (calendar.get(Calendar.HOUR_OF_DAY) == 0 && calendar.get(Calendar.MINUTE) == 0) {
               value = value + LocaleUtils.getDateFormat(DateFormat.FULL).format(calendar.getTime());
            } else {
               value = value + LocaleUtils.getDateTimeFormat(DateFormat.FULL, DateFormat.MEDIUM).format(calendar.getTime());
            }
         } else {
            return super.formatValue(emphasize, validate);
         }

         if (value.startsWith("<html>")) {
            value = value + "</u></font></html>";
         }

         return value;
      }
   }
}
