/*
 * Holds one contact as a name plus a sorted list of detail entries: phones, faxes, e-mails, URLs,
 * addresses, dates and text fields. The long constructor is the hub. The other constructors chain
 * into it, and it keeps only the non-empty values of enabled sections and turns each into an entry
 * through addEntry or addNodeWithIndex. It then sorts the list, stores the name fields and builds
 * the shown name with formatName. Later calls such as addExtendedInfo, addPhoneNodes and
 * setCategoryLinks append to the same list without sorting it again. Readers such as getBirthday
 * and toEmailInfo find entries by type with findNode.
 */
package app.contact;

import model.ContactEntry;
import model.ContactFieldLink;
import com.uvc.data.ContactInfoData;
import com.uvc.data.ContactInfoNodeData;
import com.uvc.data.EmailInfoData;
import com.uvc.utils.LocaleUtils;

import java.awt.Font;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;

public final class ContactInfoDetails extends ContactInfoData implements Comparable {
    private String firstName;
    private String lastName;
    private String company;
    private String displayName;
    private String jobTitle;
    private String department;
    /**
     * Set by addNodeWithIndex whenever a BURL or URL entry is added; read by hasUrl.
     */
    private boolean urlFlag;
    /**
     * Set only by addEntry, so it turns true once a phone, second phone, fax or pager entry
     * exists; address, e-mail, URL and text entries leave it false.
     */
    private boolean nodesAdded;
    /**
     * The low three bits hold the priority (0 to 7) and bit 7 (value 128) the mark; as a short it
     * keeps only the low 16 bits of whatever setPriority is given.
     */
    private short priorityFlags;
    /**
     * Section switches copied from the constructor. addPhoneNodes checks mobileEnabled for type 0,
     * homeEnabled for 1 and businessEnabled for 2, while otherEnabled is set to true and is not
     * read in this class.
     */
    private boolean homeEnabled;
    private boolean businessEnabled;
    private boolean mobileEnabled;
    private boolean otherEnabled;
    /**
     * Holds ContactEntry objects: ContactFieldLink for phone-like values, AddressNode for
     * addresses and DateNode for everything else. It is null only for an object made by the
     * two-argument constructor.
     */
    private ArrayList nodes;
    /**
     * Turned on by addExtendedInfo.
     */
    private boolean extended = false;
    /**
     * Written by setNewlyAdded; nothing in this class reads it.
     */
    private boolean newlyAdded;
    static Font font;


    /**
     * Makes a bare entry with only an id and a shown name. nodes stays null, so getNodes returns
     * an empty array and sortNodes does nothing, and the name fields stay null.
     */
    ContactInfoDetails(int contactId,String display) {
        super(contactId,0,0,0,display);
    }


    /**
     * Copies a contact under a new id. The chained constructor rebuilds category, birthday and
     * custom-field entries from the source's getters, then the list is replaced by a clone of the
     * source's list, which drops those rebuilt entries and brings over every entry the source has.
     * The shown name is built anew with nameFormat, not copied.
     */
    ContactInfoDetails(ContactInfoDetails source, int contactId, int nameFormat) {
        this(contactId,source.getUserCode(), source.getContactType(), source.firstName,
                source.lastName, source.company,
                source.jobTitle, source.department, source.displayName,
                source.bitFlags, source.homeEnabled,
                source.businessEnabled, source.mobileEnabled,
                source.getCategoryLinks(), source.priorityFlags,
                source.getBirthday(), source.getCustomFieldValues(), nameFormat);
        // ArrayList.clone is shallow, so both contacts share the same entry objects and a setValue
        // through setCategoryLinks on either shows up in both. The source's nodes must be
        // non-null.
        this.nodes = (ArrayList)source.nodes.clone();
    }

    /**
     * Builds a contact with no phone, e-mail or URL values and zero section indexes, so only
     * category links, birthday and custom field values can become entries.
     */
    ContactInfoDetails(int contactId, int userCode, int contactType, String firstName,
             String lastName, String company, String jobTitle,
             String department, String displayName,
             int bitFlags, boolean homeEnabled, boolean businessEnabled, boolean mobileEnabled,
             String categoryLinks, int priority,
             Date birthday, String customFieldValues,int nameFormat) {
        this(contactId,userCode,contactType,firstName,lastName,company,jobTitle,department,displayName,bitFlags,homeEnabled,
                businessEnabled,mobileEnabled, categoryLinks,priority,birthday,customFieldValues,(String)null,
                (String)null,(String)null,(String)null,(String)null,(String)null,(String)null,
                (String)null,(String)null,(String)null,(String)null,
                (String)null,(String)null,(String)null,(String)null,(String)null,(String)null,
                (String)null,(String)null,0,
                0,0,0,nameFormat);
    }

    /**
     * Maps a stored row and three addresses onto the long constructor. The nickname goes into the
     * company slot, the company into the job title slot and the occupation into department. The
     * first address feeds the home phones and e-mail, and the second feeds the business phones,
     * extensions, e-mail and web page. The third feeds the mobile phone, with its fax used as the
     * pager, plus the plain e-mail and URL. The three phone templates become the section indexes,
     * and the personal flag enables the mobile section.
     */
    ContactInfoDetails(ContactTableRow record, Address address1, Address address2, Address address3,  int priority,  int mainPhoneIndex,int nameFormat) {
        this(record.code, record.userCode, record.recordType, record.firstName,
                record.lastName, record.nickName, record.company,
                record.occupation, record.displayName, record.bitFlags,
                record.homeFlag, record.businessFlag,  record.personalFlag,
                record.categoryLinks, priority, record.birthday,
                record.customFieldValues, address1.phoneCountryCode, address1.phone,
                address1.phone2, address1.fax, address2.phoneCountryCode,
                address2.phone, address2.phoneExt,address2.phone2,address2.phoneExt2,
                address2.fax, address3.phoneCountryCode, address3.phone,
                address3.fax, address1.email, address2.email,
                address3.email, (String)null, address2.web,
                address3.web, address1.phoneTemplate, address2.phoneTemplate,  address3.phoneTemplate,  mainPhoneIndex,nameFormat);
    }


    /**
     * The parameters are positional and many share a type, so a shifted argument still compiles.
     * The ignored parameter is not read. The final order of the list comes from sortNodes, not
     * from the order of the calls below.
     */
    ContactInfoDetails(int contactId, int userCode, int contactType, String firstName,
             String lastName, String company, String jobTitle, String department,
             String displayName, int bitFlags, boolean homeEnabled, boolean businessEnabled,  boolean mobileEnabled,
             String categoryLinks,  int priority, Date birthday,
             String customFieldValues, String homeAreaCode, String homePhone, String homePhone2, String homeFax,
             String businessAreaCode, String businessPhone, String businessExt, String businessPhone2, String businessExt2,
             String businessFax, String mobileAreaCode, String mobilePhone, String pager,
             String homeEmail, String businessEmail, String email, String ignored, String businessUrl,
             String url, int homeIndex, int businessIndex, int mobileIndex, int mainPhoneIndex, int nameFormat) {
        // The section flags are stored for addPhoneNodes; the gating below uses the parameters.
        super(contactId, userCode, contactType, bitFlags, "");
        // Six is only the starting capacity; the list grows as entries are added.
        this.nodes = new ArrayList(6);
        this.homeEnabled=homeEnabled;
        this.businessEnabled=businessEnabled;
        this.mobileEnabled=mobileEnabled;
        this.otherEnabled=true;

        // A blank string counts as missing. Each e-mail and URL is nulled when it is blank or its
        // section is off, so the checks further down need only a null test.
        if (!mobileEnabled || email == null || email.length() == 0) {
            email = null;
        }

        if (!mobileEnabled || url == null || url.length() == 0) {
            url = null;
        }

        if (!homeEnabled || homeEmail == null || homeEmail.length() == 0) {
            homeEmail = null;
        }

        if (!businessEnabled || businessEmail == null || businessEmail.length() == 0) {
            businessEmail = null;
        }

        if (!businessEnabled || businessUrl == null || businessUrl.length() == 0) {
            businessUrl = null;
        }

        // a section index of 0 falls back to the main phone index
        if (homeEnabled && homePhone != null && homePhone.length() > 0) {
            // With homeIndex 3 the stored index is 2, and with homeIndex 0 and mainPhoneIndex 1 it
            // is 1. Section indexes therefore count from one, while the main index is passed
            // through unchanged.
            this.addEntry(ContactInfoNodeData.ContactInfoNodeType.HPHONE, homeAreaCode, homePhone, null, homeIndex==0? mainPhoneIndex:homeIndex - 1);
        }

        if (homeEnabled && homePhone2 != null && homePhone2.length() > 0) {
            this.addEntry(ContactInfoNodeData.ContactInfoNodeType.HPHONE2, homeAreaCode, homePhone2, null, homeIndex==0? mainPhoneIndex:homeIndex - 1);
        }

        if (homeEnabled && homeFax != null && homeFax.length() > 0) {
            this.addEntry(ContactInfoNodeData.ContactInfoNodeType.HFAX, homeAreaCode, homeFax, null, homeIndex==0? mainPhoneIndex:homeIndex - 1);
        }

        // The mobile phone and the pager share the mobile area code and index.
        if (mobileEnabled && mobilePhone != null && mobilePhone.length() > 0) {
            this.addEntry(ContactInfoNodeData.ContactInfoNodeType.MPHONE, mobileAreaCode, mobilePhone, null, mobileIndex==0? mainPhoneIndex:mobileIndex - 1);
        }

        if (mobileEnabled && pager != null && pager.length() > 0) {
            this.addEntry(ContactInfoNodeData.ContactInfoNodeType.MPAGER, mobileAreaCode, pager, null, mobileIndex==0? mainPhoneIndex:mobileIndex - 1);
        }

        if (businessEnabled && businessPhone != null && businessPhone.length() > 0) {
            // Only the two business numbers carry extensions; home and mobile entries get a null
            // extension.
            this.addEntry(ContactInfoNodeData.ContactInfoNodeType.BPHONE, businessAreaCode, businessPhone, businessExt, businessIndex== 0? mainPhoneIndex:businessIndex - 1);
        }

        if (businessEnabled && businessPhone2 != null && businessPhone2.length() > 0) {
            this.addEntry(ContactInfoNodeData.ContactInfoNodeType.BPHONE2, businessAreaCode, businessPhone2, businessExt2, businessIndex== 0? mainPhoneIndex:businessIndex - 1);
        }

        if (businessEnabled && businessFax != null && businessFax.length() > 0) {
            this.addEntry(ContactInfoNodeData.ContactInfoNodeType.BFAX, businessAreaCode, businessFax, null, businessIndex== 0? mainPhoneIndex:businessIndex - 1);
        }

        // URL entries also set urlFlag through addNodeWithIndex.
        if (businessEnabled && businessUrl != null) {
            this.addNode(ContactInfoNodeData.ContactInfoNodeType.BURL, businessUrl);
        }

        if (mobileEnabled && url != null) {
            this.addNode(ContactInfoNodeData.ContactInfoNodeType.URL, url);
        }

        if (homeEnabled && homeEmail != null) {
            this.addNode(ContactInfoNodeData.ContactInfoNodeType.HEMAIL, homeEmail);
        }

        if (mobileEnabled && email != null) {
            this.addNode(ContactInfoNodeData.ContactInfoNodeType.EMAIL, email);
        }

        if (businessEnabled && businessEmail != null) {
            this.addNode(ContactInfoNodeData.ContactInfoNodeType.BEMAIL, businessEmail);
        }

        // Category links, birthday and custom field values depend on no section switch. An empty
        // string is kept here, unlike for e-mails and URLs.
        if (categoryLinks != null) {
            this.addNode(ContactInfoNodeData.ContactInfoNodeType.CATEGORYLINKS, categoryLinks);
        }

        if (birthday != null) {
            // The Date is stored as given; getBirthday casts the entry value back to Date.
            this.addNode(ContactInfoNodeData.ContactInfoNodeType.DATEOFBIRTH, birthday);
        }

        if (customFieldValues != null) {
            this.addNode(ContactInfoNodeData.ContactInfoNodeType.CUSTOMFIELDVALUES, customFieldValues);
        }

        // Sorting uses the entries' own ordering and runs before the name fields are set.
        // Collections.sort is stable, so entries that compare equal keep the order they were added
        // in.
        this.sortNodes();
        this.firstName = firstName;
        this.lastName = lastName;
        this.company = company;
        // company defaults to an empty string because formatName calls length() on it for formats
        // 2 and 3. firstName and lastName get no default, so they must be non-null when formatName
        // builds from them, and displayName must be non-null for format 4.
        if (this.company == null) {
            this.company = "";
        }

        this.jobTitle = jobTitle;
        this.department = department;
        this.displayName = displayName;
        // The cast keeps the low 16 bits; getPriority and isMarked read bits 0 to 2 and bit 7 from
        // it.
        this.priorityFlags = (short)priority;
        this.userCode = userCode;
        // Must come last, because formatName reads the name fields assigned just above.
        this.refreshName(nameFormat);
    }

    /**
     * Adds the phone, second phone, fax, e-mail and URL of one section after construction.
     * contactType 0 is mobile, 1 is home and 2 is business, and the matching switch must be on.
     * Any other type passes all three checks and is stored under home types. Unlike the
     * constructor, this appends entries without sorting.
     */
    void addPhoneNodes(int contactType, String areaCode,
                       String phone, String ext, String phone2, String ext2,
                       String fax, String email, String url, int phoneIndex
            , int mainPhoneIndex) {
        if (contactType != 0 || this.mobileEnabled) {
            if (contactType != 1 || this.homeEnabled) {
                if (contactType != 2 || this.businessEnabled) {
                    ContactInfoNodeData.ContactInfoNodeType phoneType = ContactInfoNodeData.ContactInfoNodeType.HPHONE;
                    ContactInfoNodeData.ContactInfoNodeType phone2Type = ContactInfoNodeData.ContactInfoNodeType.HPHONE2;
                    ContactInfoNodeData.ContactInfoNodeType faxType = ContactInfoNodeData.ContactInfoNodeType.HFAX;
                    ContactInfoNodeData.ContactInfoNodeType emailType = ContactInfoNodeData.ContactInfoNodeType.HEMAIL;
                    ContactInfoNodeData.ContactInfoNodeType urlType = ContactInfoNodeData.ContactInfoNodeType.BURL;
                    // For type 0 only the phone, fax, e-mail and URL types switch, so a second
                    // phone still goes in as HPHONE2 and the fax as MPAGER. For home, type 1, the
                    // URL goes in as BURL.
                    if (contactType == 0) {
                        phoneType = ContactInfoNodeData.ContactInfoNodeType.MPHONE;
                        faxType = ContactInfoNodeData.ContactInfoNodeType.MPAGER;
                        emailType = ContactInfoNodeData.ContactInfoNodeType.EMAIL;
                        urlType = ContactInfoNodeData.ContactInfoNodeType.URL;
                    } else if (contactType == 2) {
                        phoneType = ContactInfoNodeData.ContactInfoNodeType.BPHONE;
                        phone2Type = ContactInfoNodeData.ContactInfoNodeType.BPHONE2;
                        faxType = ContactInfoNodeData.ContactInfoNodeType.BFAX;
                        emailType = ContactInfoNodeData.ContactInfoNodeType.BEMAIL;
                        urlType = ContactInfoNodeData.ContactInfoNodeType.BURL;
                    }

                    // Same index rule as the constructor: phoneIndex 0 uses mainPhoneIndex,
                    // otherwise phoneIndex minus one, so 2 becomes 1.
                    if (phone != null && phone.length() > 0) {
                        this.addEntry(phoneType, areaCode, phone, ext, phoneIndex == 0 ? mainPhoneIndex : phoneIndex - 1);
                    }

                    if (phone2 != null && phone2.length() > 0) {
                        this.addEntry(phone2Type, areaCode, phone2, ext2, phoneIndex == 0 ? mainPhoneIndex : phoneIndex - 1);
                    }

                    if (fax != null && fax.length() > 0) {
                        this.addEntry(faxType, areaCode, fax, null, phoneIndex == 0 ? mainPhoneIndex : phoneIndex - 1);
                    }

                    // email is stored under the chosen e-mail type and url under the chosen
                    // URL type.
                    if (email != null && email.length() > 0) {
                        this.addNode(emailType, email);
                    }

                    if (url != null && url.length() > 0) {
                        this.addNode(urlType, url);
                    }

                }
            }
        }
    }

    /**
     * Builds the shown name from firstName, lastName and the company field, which the row
     * constructor fills with the nickname. With first Ann, last Lee and company Annie, format 0
     * gives Ann Lee, 1 gives Lee, Ann, 2 gives Annie - Ann Lee and 3 gives Ann Lee (Annie). Format
     * 4 gives displayName, or Ann Lee when displayName is empty, and any other format gives an
     * empty string.
     */
    String formatName(int format) {
        String result = "";
        if (format == 4 && this.displayName.length() > 0) {
            return this.displayName;
        } else {
            if (format == 2 && this.company.length() > 0) {
                result = result + this.company + " - ";
            }

            // Formats 0, 2, 3 and 4 share the first-last branch below; in this branch only format
            // 1 builds anything.
            if (format != 0 && format != 2 && format != 3 && format != 4) {
                if (format == 1) {
                    if (this.lastName.length() > 0) {
                        result = this.lastName;
                        if (this.firstName.length() > 0) {
                            result = result + ", ";
                        }
                    }

                    result = result + this.firstName;
                } else if (format == 3 && this.company.length() > 0) {
                    result = result + '(' + this.company + ')';
                }
            } else {
                // Only firstName is trimmed, and only here; the length checks below use the
                // untrimmed value.
                result = result + this.firstName.trim();
                if (this.lastName.length() > 0) {
                    if (this.firstName.length() > 0) {
                        result = result + " ";
                    }

                    result = result + this.lastName;
                }
            }
            // Format 3 is "first last (nickname)".
            if (format == 3 && this.company.length() > 0) {
                result = result + " (" + this.company + ')';
            }

            return result;
        }
    }

    /**
     * Stores the result in the inherited name field. The setters in this class do not call it, so
     * changing a name field leaves name as it was.
     */
    void refreshName(int format) {
        this.name = this.formatName(format);
    }

    boolean hasUrl() {
        return this.urlFlag;
    }

    boolean hasNodes() {
        return this.nodesAdded;
    }

    boolean isExtended() {
        return this.extended;
    }

    /**
     * Address nodes are added only when street or city is non-empty. An address with only a
     * postal code or country adds no node. Those two fields must be non-null.
     */
    void addExtendedInfo(ContactTableRow record, Address homeAddress,
                         Address businessAddress, Address otherAddress, String createdBy,
                         String followUpMessage, Date followUpDate) {
        // The flag is set first, even when none of the arguments adds an entry.
        this.extended = true;
        if (createdBy != null) {
            this.addNode(ContactInfoNodeData.ContactInfoNodeType.CREATEDBYNAME, createdBy);
        }

        if (followUpMessage != null) {
            this.addNode(ContactInfoNodeData.ContactInfoNodeType.FOLLOWUPMESSAGE, followUpMessage);
        }

        if (followUpDate != null) {
            // setTime replaces the calendar's whole time, so this starting date never reaches the
            // entry. The follow-up is stored as a Calendar, whereas the birthday is stored as a
            // Date.
            Calendar followUp = new GregorianCalendar(1970, Calendar.FEBRUARY, 1);
            followUp.setTime(followUpDate);
            this.addNode(ContactInfoNodeData.ContactInfoNodeType.FOLLOWUPDATE, followUp);
        }

        // Notes and contact links come from the record and are added only when non-empty.
        // Everything added here goes after the sorted entries, since sortNodes is not called
        // again.
        if (record.notes != null && record.notes.length() > 0) {
            this.addNode(ContactInfoNodeData.ContactInfoNodeType.NOTES, record.notes);
        }

        if (record.contactLinks != null && record.contactLinks.length() > 0) {
            this.addNode(ContactInfoNodeData.ContactInfoNodeType.CONTACTLINKS, record.contactLinks);
        }

        // All three addresses use record.mailingAddressType as their index, which the AddressNode
        // receives.
        if (record.homeFlag && (homeAddress.street.length() > 0 || homeAddress.city.length() > 0)) {
            this.addNodeWithIndex(ContactInfoNodeData.ContactInfoNodeType.HADDRESS, homeAddress, (String)null, record.mailingAddressType);
        }

        if (record.businessFlag && (businessAddress.street.length() > 0 || businessAddress.city.length() > 0)) {
            this.addNodeWithIndex(ContactInfoNodeData.ContactInfoNodeType.BADDRESS, businessAddress, (String)null, record.mailingAddressType);
        }

        if ( record.otherFlag && (otherAddress.street.length() > 0 || otherAddress.city.length() > 0)) {
            this.addNodeWithIndex(ContactInfoNodeData.ContactInfoNodeType.OADDRESS, otherAddress, (String)null, record.mailingAddressType);
        }
    }

    void setPriority(int priority) {
        this.priorityFlags = (short)priority;
    }

    /**
     * Masks bits 0 to 2, so flags of 130 give priority 2 and also count as marked.
     */
    public int getPriority() {
        return this.priorityFlags & 7;
    }

    /**
     * Bit 7 (value 128) of priorityFlags.
     */
    public boolean isMarked() {
        return (this.priorityFlags & 128) > 0;
    }

    public void setUserCode(int code) {
        this.userCode = code;
    }
    public void setContactId(int code){
        this.contactID=code;
    }

    int getContactType() {
        return this.contactType;
    }

    public void setContactType(int type) {
        this.contactType = (short)type;
    }

    public int getBitFlags() {
        return this.bitFlags;
    }

    /**
     * Bit 12 (value 4096) of the flags.
     */
    public boolean isPrivate() {
        return (this.getBitFlags() & 4096) > 0;
    }

    /**
     * Writes bit 0, the same bit isShowOnRootContact reads. The mask 65534 clears bit 0 and keeps
     * only bits 1 to 15.
     */
    public void setPreferred(boolean preferred) {
        this.bitFlags &= 65534;
        if (preferred) {
            this.bitFlags |= 1;
        }

    }

    /** Bit 0 of the flags: the contact is shown at the root of the tree, not only in its groups. */
    public boolean isShowOnRootContact() {
        return (this.bitFlags & 1) != 0;
    }

    /** Bit 1 of the flags: the contact is a group that other contacts are linked to. */
    public boolean isGroupContact() {
        return (this.bitFlags & 2) != 0;
    }

    /** Set on a contact that was just created in a book, e.g. as a copy. */
    public void setNewlyAdded(boolean newlyAdded) {
        this.newlyAdded = newlyAdded;
    }

    /** Contacts sort by their shown name, ignoring case, then by code. */
    public int compareTo(Object o) {
        // Throws ClassCastException for anything that is not a ContactInfoData. The code tiebreak
        // orders two contacts with the same name consistently, and the result is 0 only when both
        // name and code match.
        ContactInfoData other = (ContactInfoData)o;
        int order = this.toString().compareToIgnoreCase(other.toString());
        return order != 0 ? order : Integer.compare(this.getCode(), other.getCode());
    }

    /**
     * Reads bits 4 and 5, since the shift binds tighter than the mask. Flags of 32 give 32 >> 4 =
     * 2 and 2 & 3 = 2, which is HEMAIL; 1 gives EMAIL, 3 gives BEMAIL and 0 gives OTHER.
     */
    public ContactInfoNodeData.ContactInfoNodeType getEmailType() {
        int emailKind = this.bitFlags >> 4 & 3;
        if (emailKind == 1) {
            return ContactInfoNodeData.ContactInfoNodeType.EMAIL;
        } else if (emailKind == 2) {
            return ContactInfoNodeData.ContactInfoNodeType.HEMAIL;
        } else {
            return emailKind == 3 ? ContactInfoNodeData.ContactInfoNodeType.BEMAIL : ContactInfoNodeData.ContactInfoNodeType.OTHER;
        }
    }

    /**
     * The Company column. The constructors take Name, Surname, NickName, Company, Occupation and
     * DisplayName in that order, so the company is kept in jobTitle and the nickname in company.
     */
    public String getCompany() {
        return this.jobTitle;
    }

    /**
     * Writes the same jobTitle field as setJobTitle, and getJobTitle reads that field too, so
     * company and job title cannot differ here.
     */
    public void setCompany(String company) {
        this.jobTitle = company;
    }

    void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public String getJobTitle() {
        return this.jobTitle;
    }

    public String getDepartment() {
        return this.department;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    /**
     * Looks up the first DATEOFBIRTH entry and returns null when there is none; the value must be
     * a Date, or the cast throws.
     */
    public Date getBirthday() {
        ContactEntry entry = this.findNode(ContactInfoNodeData.ContactInfoNodeType.DATEOFBIRTH);
        if (entry == null) {
            return null;
        } else {
            return (Date)entry.getValue();
        }
    }

    /**
     * Null when there is no such entry; otherwise the entry's text from formatValue with both
     * options off.
     */
    public String getCustomFieldValues() {
        ContactEntry entry = this.findNode(ContactInfoNodeData.ContactInfoNodeType.CUSTOMFIELDVALUES);
        if (entry == null) {
            return null;
        } else {
            return entry.formatValue(false, false);
        }
    }

    public String getCategoryLinks() {
        ContactEntry entry = this.findNode(ContactInfoNodeData.ContactInfoNodeType.CATEGORYLINKS);
        if (entry == null) {
            return null;
        } else {
            return entry.formatValue(false, false);
        }
    }

    /**
     * Changes the first CATEGORYLINKS entry in place, an entry that copies made with the copy
     * constructor share. With no such entry, a new one is appended after the sorted entries.
     */
    public void setCategoryLinks(String categoryLinks) {
        ContactEntry entry = this.findNode(ContactInfoNodeData.ContactInfoNodeType.CATEGORYLINKS);
        if (entry != null) {
            entry.setValue(categoryLinks);
        } else {
            this.addNode(ContactInfoNodeData.ContactInfoNodeType.CATEGORYLINKS, categoryLinks);
        }

    }

    /**
     * Always returns null.
     */
    String getDetails() {
        return null;
    }

    @Override
    public boolean equals(Object o) {
        // Two distinct ContactInfoDetails objects are equal when their codes match. Everything else,
        // including the same instance, goes to the superclass.
        if (o != this && o instanceof ContactInfoDetails) {
            ContactInfoDetails other = (ContactInfoDetails)o;
            return this.getCode() == other.getCode();
        } else {
            return super.equals(o);
        }
    }

    /**
     * A separate object holding the code, user code, type, flags and current shown name; later
     * changes to this contact do not reach it.
     */
    ContactInfoData toContactInfoData() {
        return new ContactInfoData(this.getCode(), this.getUserCode(), this.getContactType(), this.getBitFlags(), this.toString());
    }

    /**
     * Builds a new array on each call, empty when nodes is null; the entries in it are the same
     * objects the list holds.
     */
    ContactEntry[] getNodes() {
        return this.nodes == null ? new ContactEntry[0] : (ContactEntry[])this.nodes.toArray(new ContactEntry[this.nodes.size()]);
    }

    /**
     * Returns null when the contact has no entry of the given type. With format -1 the title is
     * the shown name, a dash, a localized work or home label for BEMAIL or HEMAIL, and the entry's
     * getName() text, and the name part then uses format 0. With any other format the title is the
     * shown name alone and the name part uses that format.
     */
    EmailInfoData toEmailInfo(ContactInfoNodeData.ContactInfoNodeType type, int format) {
        ContactEntry entry = this.findNode(type);
        if (entry == null) {
            return null;
        } else {
            String title = this.toString();
            if (format == -1) {
                String bundle = "Resources/LocaleInfo";
                String prefix = title + " - ";
                if (type == ContactInfoNodeData.ContactInfoNodeType.BEMAIL) {
                    prefix = prefix + LocaleUtils.getString(bundle, "W:") + ' ';
                }

                if (type == ContactInfoNodeData.ContactInfoNodeType.HEMAIL) {
                    prefix = prefix + LocaleUtils.getString(bundle, "H:") + ' ';
                }

                title = prefix + entry.getName();
                format = 0;
            }

            return new EmailInfoData(this.getCode(), this.getUserCode(), this.getContactType(), this.getBitFlags(), this.formatName(format), title, entry.getName());
        }
    }

    /**
     * No label and index 0; the index only matters for address entries.
     */
    void addNode(ContactInfoNodeData.ContactInfoNodeType type, Object value) {
        this.addNodeWithIndex(type, value, (String)null, 0);
    }

    /**
     * Phone-like values go in as a ContactFieldLink with area code, extension and index. This is
     * the only method that sets nodesAdded.
     */
    void addEntry(ContactInfoNodeData.ContactInfoNodeType type, String areaCode, Object value, String ext, int index) {
        this.nodesAdded = true;
        ContactFieldLink link = new ContactFieldLink(type, areaCode, value, ext, index);
        this.nodes.add(link);
    }

    /**
     * The label parameter is not used. URL types also set urlFlag, and the three address types
     * become an AddressNode with the index. Every other type, whatever its value's class, becomes
     * a DateNode and the index is dropped.
     */
    void addNodeWithIndex(ContactInfoNodeData.ContactInfoNodeType type, Object value, String label, int index) {
        if (type != ContactInfoNodeData.ContactInfoNodeType.BURL && type != ContactInfoNodeData.ContactInfoNodeType.URL) {
            if (type != ContactInfoNodeData.ContactInfoNodeType.HADDRESS && type != ContactInfoNodeData.ContactInfoNodeType.BADDRESS && type != ContactInfoNodeData.ContactInfoNodeType.OADDRESS) {
                this.nodes.add(new DateNode(type, value));
            } else {
                this.nodes.add(new AddressNode(type, value, index));
            }
        } else {
            this.urlFlag = true;
            this.nodes.add(new DateNode(type, value));
        }

    }

    /**
     * A linear scan that returns the first entry whose type matches by reference, or null. When a
     * type appears more than once, the later entries are never returned here.
     */
    ContactEntry findNode(ContactInfoNodeData.ContactInfoNodeType type) {
        Iterator iterator = this.nodes.iterator();

        ContactEntry entry;
        do {
            if (!iterator.hasNext()) {
                return null;
            }

            entry = (ContactEntry)iterator.next();
        } while(entry.getEntryType() != type);

        return entry;
    }

    /**
     * Does nothing when nodes is null; the entries' own compareTo decides the order.
     */
    void sortNodes() {
        if (this.nodes != null) {
            Collections.sort(this.nodes);
        }

    }

}
