/*
 * Formats home, business and other address entries, adding a localized mailing-address heading
 * when the entry's type matches the stored address type. Every other entry type is formatted by
 * DateNode.
 */
package app.contact;

import com.uvc.data.ContactInfoNodeData;
import com.uvc.utils.LocaleUtils;

class AddressNode extends DateNode implements Comparable {
   private int addressType;

   public AddressNode(ContactInfoNodeData.ContactInfoNodeType entryType, Object value, int addressType) {
      super(entryType, value);
      this.addressType = addressType;
   }

   @Override
   public Object clone() {
      // The address type is carried over, so a clone shows the heading in the same cases as the
      // original.
      return new AddressNode(this.entryType, this.value, this.addressType);
   }

   @Override
   public String formatValue(boolean emphasize, boolean validate) {
      // Only the three address types take the branch below; DateNode handles the two date types
      // and hands anything else to ContactEntry.
      if (this.entryType != ContactInfoNodeData.ContactInfoNodeType.HADDRESS && this.entryType != ContactInfoNodeData.ContactInfoNodeType.BADDRESS && this.entryType != ContactInfoNodeData.ContactInfoNodeType.OADDRESS) {
         return super.formatValue(emphasize, validate);
      } else {
         StringBuilder builder = new StringBuilder();
         // The address whose type matches the stored mailing type gets a heading line
         if (this.entryType == ContactInfoNodeData.ContactInfoNodeType.HADDRESS && this.addressType == 1 || this.entryType == ContactInfoNodeData.ContactInfoNodeType.BADDRESS && this.addressType == 2 || this.entryType == ContactInfoNodeData.ContactInfoNodeType.OADDRESS && this.addressType == 3) {
            // For example, HADDRESS with addressType 1 gets the heading, but BADDRESS with
            // addressType 1 does not.
            builder.append(LocaleUtils.getString("Resources/Contact/LocaleInfo", "Mailing_Address")).append('\n');
         }

         ((Address)this.value).appendTo(builder);
         // The value is cast to Address, so every address-typed entry must hold an Address.
         return builder.toString();
      }
   }
}
