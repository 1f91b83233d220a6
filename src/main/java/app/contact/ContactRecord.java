/*
 * Holds one contact's record type, country code, two phone numbers with extensions, fax, email,
 * web address and phone template number. The constructor copies its eleven arguments in order and
 * checks none of them.
 */
package app.contact;

class ContactRecord {
   int code;
   int recordType;
   String countryCode;
   String phone;
   String phoneExt;
   String phone2;
   String phoneExt2;
   String fax;
   String email;
   String web;
   int phoneTemplate;

   ContactRecord(int code, int recordType, String countryCode, String phone, String phoneExt, String phone2, String phoneExt2, String fax, String email, String web, int phoneTemplate) {
      this.code = code;
      this.recordType = recordType;
      this.countryCode = countryCode;
      this.phone = phone;
      this.phoneExt = phoneExt;
      this.phone2 = phone2;
      this.phoneExt2 = phoneExt2;
      this.fax = fax;
      this.email = email;
      this.web = web;
      this.phoneTemplate = phoneTemplate;
   }
}
