package app.contact;

import model.ContactPhoto;
import app.contacts.ContactDataQuery;
import com.uvc.core.AbstractApplication;
import com.uvc.database.ResultSetInterface;
import com.uvc.utils.UVCLogger;

import java.util.Date;

/**
 * Reads one contact row into these public fields. Columns are read strictly by position, so this
 * class and the query's select list have to change together.
 */
public class ContactLoader {
    private AbstractApplication application;

    public ContactRecord2 contactRecord ;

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
     * All holder objects are created here, so parseRecord can assign into them without null
     * checks. They are reused, so a later parse overwrites the earlier one.
     */
    public ContactLoader(AbstractApplication app) {
        this.application=app;
        contactRecord = new ContactRecord2();
        homeAddress=new Address();
        businessAddress=new Address();
        otherAddress=new Address();
        photo=new ContactPhoto();
    }

    /**
     * Only the first row is parsed, and always with flags 1 (dates and photo columns). With a null
     * result set or no row, the fields keep their previous values. The boolean from parseRecord is
     * not looked at.
     */
    void loadContact(int contactID, int userCode) {
        ResultSetInterface resultSet = new ContactDataQuery(3, contactID, userCode, 1,this.application ).execute();

        if (resultSet != null) {
            if (resultSet.moveNext()) {
                parseRecord(resultSet, 1);
            }

            resultSet.close();
        }
    }

    /**
     * Returns true when every read succeeds. Any Throwable is logged and gives false. Fields
     * assigned before the failing column keep their new values.
     */
    public boolean parseRecord(ResultSetInterface resultSet,int flags)
    {
        try
        {
            // index advances once per read, so adding or removing one read shifts every later
            // column.
            int index=0;
            contactRecord.contactId = resultSet.getLong(index++);
            contactRecord.contactType =resultSet.getShort(index++);
            contactRecord.sortKey =resultSet.getShort(index++);
            contactRecord.firstName =resultSet.getStringNoNull(index++);
            contactRecord.lastName =resultSet.getStringNoNull(index++);
            contactRecord.company =resultSet.getStringNoNull(index++);
            contactRecord.displayName =resultSet.getStringNoNull(index++);
            contactRecord.jobTitle =resultSet.getStringNoNull(index++);
            contactRecord.department =resultSet.getStringNoNull(index++);
            contactRecord.phoneType =resultSet.getShort(index++);
            contactRecord.bitFlags =resultSet.getShort(index++);
            contactRecord.mobileEnabled =resultSet.getBoolean(index++);
            contactRecord.homeEnabled =resultSet.getBoolean(index++);
            contactRecord.businessEnabled =resultSet.getBoolean(index++);
            contactRecord.otherEnabled =resultSet.getBoolean(index++);
            
            // the stored flags are read but every section is always enabled
            contactRecord.mobileEnabled= contactRecord.homeEnabled= contactRecord.businessEnabled= contactRecord.otherEnabled=true;


            contactRecord.birthday =resultSet.getDate(index++);
            contactRecord.notes =resultSet.getString(index++);
            contactRecord.priority =resultSet.getShort(index++);
            homeAddress.addressId =resultSet.getLong(index++);
            homeAddress.poBox =resultSet.getStringNoNull(index++);
            homeAddress.extendedAddress =resultSet.getStringNoNull(index++);
            homeAddress.street =resultSet.getStringNoNull(index++);
            homeAddress.locality =resultSet.getStringNoNull(index++);
            homeAddress.region =resultSet.getStringNoNull(index++);
            homeAddress.postalCode =resultSet.getStringNoNull(index++);
            homeAddress.country =resultSet.getStringNoNull(index++);
            homeAddress.city =resultSet.getStringNoNull(index++);
            homeAddress.state =resultSet.getStringNoNull(index++);
            homeAddress.zip =resultSet.getStringNoNull(index++);
            homeAddress.formatted =resultSet.getStringNoNull(index++);
            homeAddress.label =resultSet.getStringNoNull(index++);
            homeAddress.type =resultSet.getShort(index++);
            homeAddress.note =resultSet.getString(index++);
            // The address blocks differ in width. Home has 15 columns, business has 14 (no label)
            // and other has 17 (adds county and district).
            businessAddress.addressId =resultSet.getLong(index++);
            businessAddress.poBox =resultSet.getStringNoNull(index++);
            businessAddress.extendedAddress =resultSet.getStringNoNull(index++);
            businessAddress.street =resultSet.getStringNoNull(index++);
            businessAddress.locality =resultSet.getStringNoNull(index++);
            businessAddress.region =resultSet.getStringNoNull(index++);
            businessAddress.postalCode =resultSet.getStringNoNull(index++);
            businessAddress.country =resultSet.getStringNoNull(index++);
            businessAddress.city =resultSet.getStringNoNull(index++);
            businessAddress.state =resultSet.getStringNoNull(index++);
            businessAddress.zip =resultSet.getStringNoNull(index++);
            businessAddress.formatted =resultSet.getStringNoNull(index++);
            businessAddress.type =resultSet.getShort(index++);
            businessAddress.note =resultSet.getString(index++);
            otherAddress.addressId =resultSet.getLong(index++);
            otherAddress.poBox =resultSet.getStringNoNull(index++);
            otherAddress.extendedAddress =resultSet.getStringNoNull(index++);
            otherAddress.street =resultSet.getStringNoNull(index++);
            otherAddress.locality =resultSet.getStringNoNull(index++);
            otherAddress.region =resultSet.getStringNoNull(index++);
            otherAddress.postalCode =resultSet.getStringNoNull(index++);
            otherAddress.country =resultSet.getStringNoNull(index++);
            otherAddress.city =resultSet.getStringNoNull(index++);
            otherAddress.state =resultSet.getStringNoNull(index++);
            otherAddress.zip =resultSet.getStringNoNull(index++);
            otherAddress.formatted =resultSet.getStringNoNull(index++);
            otherAddress.label =resultSet.getStringNoNull(index++);
            otherAddress.county =resultSet.getStringNoNull(index++);
            otherAddress.district =resultSet.getStringNoNull(index++);
            otherAddress.type =resultSet.getShort(index++);
            otherAddress.note =resultSet.getString(index++);
            contactRecord.categoryLinks =resultSet.getStringNoNull(index++);
            contactRecord.links =resultSet.getStringNoNull(index++);
            contactRecord.addressFormat =resultSet.getShort(index++);
            contactRecord.url =resultSet.getString(index++);
            contactRecord.customFieldValues =resultSet.getString(index++);
            status =resultSet.getShort(index++);
            notes =resultSet.getString(index++);
            lastSyncDate =resultSet.getDate(index++);
            serverStamp =resultSet.getString(index++);
            // With flags 1 the row ends in two dates and four photo columns. With any other value
            // it ends in the user code instead.
            if(flags == 1) {
                createdDate =resultSet.getDate(index++);
                modifiedDate =resultSet.getDate(index++);
                // The dates arrive in server time and are replaced by their local equivalent.
                createdDate = (application.getGlobalPool()).convertServerTimeToLocalTime(createdDate).getTime();
                modifiedDate = (application.getGlobalPool()).convertServerTimeToLocalTime(modifiedDate).getTime();
                photo.photoId =resultSet.getLong(index++);
                photo.photoType =resultSet.getShort(index++);
                photo.imageData =resultSet.getBlob(index++);
                photo.photoFlags =resultSet.getShort(index++);
                photo.state =0;
                // The photo takes its owner ids from contactRecord. In this layout the user code
                // is not read from the row.
                photo.contactId = contactRecord.contactId;
                photo.userCode = contactRecord.userCode;
            } else {
                contactRecord.userCode =resultSet.getLong(index++);
            }
             // Trimming runs after all reads, on fields that come from getStringNoNull. Only
             // country, postal code, street and region are trimmed. The other strings keep their
             // whitespace.
             homeAddress.country=homeAddress.country.trim();
             businessAddress.country=businessAddress.country.trim();
             otherAddress.country=otherAddress.country.trim();
             homeAddress.postalCode= homeAddress.postalCode.trim();
             businessAddress.postalCode= businessAddress.postalCode.trim();
             otherAddress.postalCode= otherAddress.postalCode.trim();
             homeAddress.street=homeAddress.street.trim();
             businessAddress.street=businessAddress.street.trim();
             otherAddress.street=otherAddress.street.trim();
             homeAddress.region= homeAddress.region.trim();
             businessAddress.region= businessAddress.region.trim();
             otherAddress.region= otherAddress.region.trim();



            return true;
        }
        catch(Throwable e)
        {
            UVCLogger.logException(e, "ContactBaseObject.parseSingleEntry: " + e, false);
            return false;
        }
    }
}
