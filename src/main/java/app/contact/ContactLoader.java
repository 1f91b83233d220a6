/*
 * Reads one contact row into reusable public holders: contactRecord, three Address objects, photo,
 * and the status, notes, sync and stamp fields. loadContact runs a ContactDataQuery for one
 * contact and owner and hands the first row to parseRecord. parseRecord reads the columns strictly
 * by position, so the query's column order must match the read order exactly. Each parse
 * overwrites the same objects, so a caller must take what it needs before the next row is parsed.
 * flags decides the tail of the row: 1 reads dates and the photo, and any other value reads the
 * owner's user code.
 */
package app.contact;

import model.ContactPhoto;
import app.contacts.ContactDataQuery;
import com.uvc.core.AbstractApplication;
import com.uvc.database.ResultSetInterface;
import com.uvc.utils.UVCLogger;

import java.util.Date;

public class ContactLoader {
    /**
     * Used only to convert the created and modified dates from server to local time.
     */
    private AbstractApplication application;

    public ContactTableRow contactRecord ;

    public Address homeAddress;
    public Address businessAddress ;
    public Address otherAddress ;
    public ContactPhoto photo ;
    public String serverStamp ;
    public Date createdDate;
    public Date modifiedDate ;
    public int status ;
    public String notes ;
    public Date lastSyncDate ;


    /**
     * The holders are created once here; parseRecord fills them in place and never replaces them.
     */
    public ContactLoader(AbstractApplication app) {
        this.application=app;
        contactRecord = new ContactTableRow();
        homeAddress=new Address();
        businessAddress=new Address();
        otherAddress=new Address();
        photo=new ContactPhoto();
    }

    /**
     * userCode is set before parsing because the flags-1 layout has no user code column and the
     * photo copies it from contactRecord. With no row, every holder keeps its earlier values.
     * parseRecord's result is ignored, and the result set is still closed after a failed parse
     * because parseRecord catches its own errors.
     */
    void loadContact(int contactID, int userCode) {
        ResultSetInterface resultSet = new ContactDataQuery(3, contactID, userCode, 1,this.application ).execute();

        if (resultSet != null) {
            if (resultSet.moveNext()) {
                contactRecord.userCode = userCode;
                parseRecord(resultSet, 1);
            }

            resultSet.close();
        }
    }

    /**
     * Column indexes start at 0 and advance by one per read. The contact block uses 0 to 17, home
     * 18 to 32, business 33 to 46, other 47 to 63 and the trailing fields 64 to 72. Flags 1 then
     * reads six more (73 to 78, 79 columns in all), while any other value reads the user code at
     * 73 (74 columns).
     */
    public boolean parseRecord(ResultSetInterface resultSet,int flags)
    {
        try
        {
            int index=0;
            contactRecord.code = resultSet.getLong(index++);
            contactRecord.recordType =resultSet.getShort(index++);
            contactRecord.title =resultSet.getShort(index++);
            contactRecord.firstName =resultSet.getStringNoNull(index++);
            contactRecord.middleName =resultSet.getStringNoNull(index++);
            contactRecord.lastName =resultSet.getStringNoNull(index++);
            contactRecord.nickName =resultSet.getStringNoNull(index++);
            contactRecord.company =resultSet.getStringNoNull(index++);
            contactRecord.occupation =resultSet.getStringNoNull(index++);
            contactRecord.status =resultSet.getShort(index++);
            contactRecord.bitFlags =resultSet.getShort(index++);
            contactRecord.personalFlag =resultSet.getBoolean(index++);
            contactRecord.homeFlag =resultSet.getBoolean(index++);
            contactRecord.businessFlag =resultSet.getBoolean(index++);
            contactRecord.otherFlag =resultSet.getBoolean(index++);
            
            // the stored flags are read but every section is always enabled
            contactRecord.personalFlag= contactRecord.homeFlag= contactRecord.businessFlag= contactRecord.otherFlag=true;


            contactRecord.birthday =resultSet.getDate(index++);
            contactRecord.notes =resultSet.getString(index++);
            contactRecord.accessType =resultSet.getShort(index++);
            homeAddress.code =resultSet.getLong(index++);
            homeAddress.street =resultSet.getStringNoNull(index++);
            homeAddress.city =resultSet.getStringNoNull(index++);
            homeAddress.state =resultSet.getStringNoNull(index++);
            homeAddress.provinceText =resultSet.getStringNoNull(index++);
            homeAddress.postalCode =resultSet.getStringNoNull(index++);
            homeAddress.country =resultSet.getStringNoNull(index++);
            homeAddress.phoneCountryCode =resultSet.getStringNoNull(index++);
            homeAddress.phone =resultSet.getStringNoNull(index++);
            homeAddress.phone2 =resultSet.getStringNoNull(index++);
            homeAddress.fax =resultSet.getStringNoNull(index++);
            homeAddress.email =resultSet.getStringNoNull(index++);
            homeAddress.web =resultSet.getStringNoNull(index++);
            homeAddress.phoneTemplate =resultSet.getShort(index++);
            homeAddress.notes =resultSet.getString(index++);
            // The address blocks differ in width. Home has 15 columns, business has 14 (no web
            // page) and other has 17 (adds the two phone extensions).
            businessAddress.code =resultSet.getLong(index++);
            businessAddress.street =resultSet.getStringNoNull(index++);
            businessAddress.city =resultSet.getStringNoNull(index++);
            businessAddress.state =resultSet.getStringNoNull(index++);
            businessAddress.provinceText =resultSet.getStringNoNull(index++);
            businessAddress.postalCode =resultSet.getStringNoNull(index++);
            businessAddress.country =resultSet.getStringNoNull(index++);
            businessAddress.phoneCountryCode =resultSet.getStringNoNull(index++);
            businessAddress.phone =resultSet.getStringNoNull(index++);
            businessAddress.phone2 =resultSet.getStringNoNull(index++);
            businessAddress.fax =resultSet.getStringNoNull(index++);
            businessAddress.email =resultSet.getStringNoNull(index++);
            businessAddress.phoneTemplate =resultSet.getShort(index++);
            businessAddress.notes =resultSet.getString(index++);
            otherAddress.code =resultSet.getLong(index++);
            otherAddress.street =resultSet.getStringNoNull(index++);
            otherAddress.city =resultSet.getStringNoNull(index++);
            otherAddress.state =resultSet.getStringNoNull(index++);
            otherAddress.provinceText =resultSet.getStringNoNull(index++);
            otherAddress.postalCode =resultSet.getStringNoNull(index++);
            otherAddress.country =resultSet.getStringNoNull(index++);
            otherAddress.phoneCountryCode =resultSet.getStringNoNull(index++);
            otherAddress.phone =resultSet.getStringNoNull(index++);
            otherAddress.phone2 =resultSet.getStringNoNull(index++);
            otherAddress.fax =resultSet.getStringNoNull(index++);
            otherAddress.email =resultSet.getStringNoNull(index++);
            otherAddress.web =resultSet.getStringNoNull(index++);
            otherAddress.phoneExt =resultSet.getStringNoNull(index++);
            otherAddress.phoneExt2 =resultSet.getStringNoNull(index++);
            otherAddress.phoneTemplate =resultSet.getShort(index++);
            otherAddress.notes =resultSet.getString(index++);
            // These trailing fields belong to the contact, not to the other address. The status
            // and notes read after them go to this loader's own fields, not to contactRecord.
            contactRecord.categoryLinks =resultSet.getStringNoNull(index++);
            contactRecord.contactLinks =resultSet.getStringNoNull(index++);
            contactRecord.mailingAddressType =resultSet.getShort(index++);
            contactRecord.displayName =resultSet.getString(index++);
            contactRecord.customFieldValues =resultSet.getString(index++);
            status =resultSet.getShort(index++);
            notes =resultSet.getString(index++);
            lastSyncDate =resultSet.getDate(index++);
            serverStamp =resultSet.getString(index++);
            // Flags 1 is the layout that loadContact uses.
            if(flags == 1) {
                createdDate =resultSet.getDate(index++);
                modifiedDate =resultSet.getDate(index++);
                // Only the created and modified dates are converted to local time; birthday and
                // lastSyncDate stay as read.
                createdDate = (application.getGlobalPool()).convertServerTimeToLocalTime(createdDate).getTime();
                modifiedDate = (application.getGlobalPool()).convertServerTimeToLocalTime(modifiedDate).getTime();
                photo.photoId =resultSet.getLong(index++);
                photo.photoType =resultSet.getShort(index++);
                photo.imageData =resultSet.getBlob(index++);
                photo.photoFlags =resultSet.getShort(index++);
                photo.state =0;
                // The photo takes its owner ids from contactRecord. In this layout the user code
                // is not read from the row: loadContact sets it to the owner it selected by.
                photo.contactId = contactRecord.code;
                photo.userCode = contactRecord.userCode;
            } else {
                // In this layout the photo columns are absent, so photo keeps whatever the last
                // flags-1 parse left in it.
                contactRecord.userCode =resultSet.getLong(index++);
            }
             // Trimming runs after all reads, on fields that come from getStringNoNull. Only the
             // phone country code, country, province and postal code are trimmed. The other
             // strings keep their whitespace.
             homeAddress.phoneCountryCode=homeAddress.phoneCountryCode.trim();
             businessAddress.phoneCountryCode=businessAddress.phoneCountryCode.trim();
             otherAddress.phoneCountryCode=otherAddress.phoneCountryCode.trim();
             homeAddress.country= homeAddress.country.trim();
             businessAddress.country= businessAddress.country.trim();
             otherAddress.country= otherAddress.country.trim();
             homeAddress.state=homeAddress.state.trim();
             businessAddress.state=businessAddress.state.trim();
             otherAddress.state=otherAddress.state.trim();
             homeAddress.postalCode= homeAddress.postalCode.trim();
             businessAddress.postalCode= businessAddress.postalCode.trim();
             otherAddress.postalCode= otherAddress.postalCode.trim();



            return true;
        }
        catch(Throwable e)
        {
            // Catches every Throwable, so a short row or a failed conversion ends here. Fields
            // read before the failure hold the new row's values and the rest keep the previous
            // row's, so the holders are mixed after a false return.
            UVCLogger.log(e, "ContactBaseObject.parseSingleEntry: " + e, false);
            return false;
        }
    }
}
