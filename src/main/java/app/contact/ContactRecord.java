package app.contact;

/**
 * Plain holder with package-visible, mutable fields. Constructor arguments are stored as given,
 * without null or length checks.
 */
class ContactRecord {
   int code;
   int level;
   String title;
   String lastName;
   String firstName;
   String middleName;
   String phone;
   String email;
   String fax;
   String web;
   int flags;

   ContactRecord(int code, int level, String title, String lastName, String firstName, String middleName, String phone, String email, String fax, String web, int flags) {
      this.code = code;
      this.level = level;
      this.title = title;
      this.lastName = lastName;
      this.firstName = firstName;
      this.middleName = middleName;
      this.phone = phone;
      this.email = email;
      this.fax = fax;
      this.web = web;
      this.flags = flags;
   }
}
