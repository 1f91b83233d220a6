/*
 * Reads and writes address-book contacts, either through named server procedures or, when working
 * offline with local caching, directly against a local SQL cache. A query instance is built by one
 * of three constructors; its queryType then picks a branch in executeLocal, which prepares cache
 * SQL and makes this object its own result source, or in fetchRemote, which returns a configured
 * remote procedure. The static methods do the writes. Online, each calls one server procedure and
 * then marks four cached tables dirty for the affected user. Offline, each runs SQL on a pooled
 * connection, stamps localLastModifiedDate, bumps per-table modification dates and releases the
 * connection with a flag cleared by any throw. Reads keep only rows with Status below 128, and the
 * local delete sets Status to 128.
 */
package app.contacts;

import app.contact.ContactInfoDetails;
import app.contact.ContactLoader;

import com.uvc.core.AbstractApplication;
import com.uvc.database.RemoteProcedureInterface;
import com.uvc.database.ResultSetInterface;
import com.uvc.services.GlobalPoolInterface;
import com.uvc.utils.StringUtils;
import com.uvc.utils.UVCLogger;

import data.query.ContactQueryBase;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Calendar;

/**
 * Instance fields are set once by a constructor and read by executeLocal or fetchRemote.
 * executeLocal upper-cases searchText in place, so a second call on the same object sees the
 * already upper-cased text.
 */
public class ContactDataQuery extends ContactQueryBase {

    /**
     * Query-type code compared against the TABLE_ constants; it also indexes procedureNames and,
     * for values 0 to 5, sqlQueries. Any value outside 0 to 6 matches no branch in either method.
     */
    private int queryType = 0;

    private int parentCode;
    /**
     * Paging offset sent to the server as a short, so values above 32767 wrap; for example (short)
     * 40000 is -25536. The local queries never use it.
     */
    private int offset;
    /**
     * Search selector. The notes search binds the text for -1, 0 and 1, and the address search
     * binds it for -1, 0, 16 and 17. Only -1 adds the phone, fax, e-mail and URL columns, while -1
     * or 0 adds the name-related columns.
     */
    private int searchMode;
    /**
     * Must be non-null for the two local search types, because executeLocal calls toUpperCase on
     * it before binding.
     */
    private String searchText;
    /**
     * Comma-separated contact codes. Locally it is split, trimmed and parsed into an IN list;
     * remotely it is sent whole with a comma delimiter.
     */
    private String contactIds;
    /**
     * Record-type filter substituted into recordTypeParam; -1 makes the condition "-1 = -1" and so
     * disables filtering.
     */
    private int recordType;
    /**
     * With isLinkQuery false, true selects the user's own address book and false selects the
     * chat-permission query restricted to contactIds; it also becomes showPrivateParam as "1" or
     * "0".
     */
    private boolean showPrivate;
    /**
     * True selects the contacts linked to parentCode, whatever showPrivate is, and leaves the
     * contact-code list empty.
     */
    private boolean isLinkQuery;

    /**
     * Each constant picks a branch in executeLocal and fetchRemote. Go by those branches rather
     * than the names: 3 reads a single contact with its addresses, 4 runs the notes and name
     * search, 5 runs the address search and 6 runs the full address-book select.
     */
    public static final int TABLE_CONTACT = 0;
    public static final int TABLE_ADDRESS = 1;
    public static final int TABLE_CONTACT_LINKS = 2;
    public static final int TABLE_BLOB_ATTACHMENTS = 3;
    public static final int TABLE_USER_CONTACT = 4;
    public static final int TABLE_CHAT_PERMISSIONS = 5;
    public static final int TABLE_FILE_ATTACHMENTS = 6;

    //indexes will match the SQL queries indexes for query types in local cache
    private static final String[] procedureNames =
            {
                    "GV_SelectUserContactsNoAddress_301",
                    "GV_SelectUserContactAddresses_301",
                    "GV_SelectUserContactLinks_210",
                    "GV_SelectContact_320",
                    "GV_SearchUserContacts_210",
                    "",
                    "GV_SelectUserContactDetails_360"
            };

    /**
     * The four tables whose cached rows are flagged stale for a user after every successful online
     * write, via markTablesDirty.
     */
    private static final String[] dirtyTableNames =
            {
                    "Contact",
                    "Address",
                    "ContactLinks",
                    "BlobAttachments"
            };

    /**
     * Passed to the superclass with procedureNames; the order follows the TABLE_ constants.
     */
    private static final String[] tableNames =
            {
                    "Contact",
                    "Address",
                    "ContactLinks",
                    "BlobAttachments",
                    "UserContact",
                    "User_ChatContactPermissions",
                    "ContactFileAttachments"
            };

    /**
     * Statements run on the local cache, indexed by query type 0 to 5. Type 0 reports 129 instead
     * of FollowUpFlag when the flag is 1 and FollowUpDate has passed. Type 3 inner-joins one
     * address row for each of record types 0, 1 and 2, so a contact lacking any of them returns
     * nothing, and its left join on BlobAttachments can yield one row per attachment. In types 4
     * and 5 the additionalSearchCritereaParam token is replaced textually before preparing.
     */
    private static final String[] sqlQueries =
            {
                    //query to select user contacts [0]
                    "SELECT Code, RecordType, Title, Name, MiddleName, Surname, NickName, Company," +
                            " Status, BitFlags," +
                            "PersonalFlag, HomeFlag, BusinessFlag, OtherFlag, CategoryLinks," +
                            " CASE WHEN FollowUpFlag = 1 " +
                            "AND FollowUpDate Is NOT NULL " +
                            "AND FollowUpDate < CURRENT_TIMESTAMP THEN CAST(129 as smallint) " +
                            "ELSE Contact.FollowUpFlag END, " +
                            "DateOfBirth, CustomFieldValues, DisplayName, Occupation " +
                            " FROM Contact"
                            + " WHERE Contact.TableRef = 100 AND Contact.TableRefCode = ?"
                            + " AND Contact.Status < 128",

                    //query to get user addresses (phone, email, fax, etc) [1]
                    "SELECT Address.TableRefCode, Address.RecordType, Address.Phone, Address.Phone2, Address.Fax, Address.Email," +
                            " Address.Url, Address.PhoneExt, Address.PhoneExt2, Address.PhoneTemplate, Address.PhoneCountryCode" +
                            " FROM Contact INNER JOIN Address ON Contact.Code = Address.TableRefCode" +
                            " AND Address.TableRef = 0" +
                            " WHERE Address.UserCode = ?" +
                            " AND Contact.TableRefCode = Address.UserCode AND Contact.TableRef = 100" +
                            " AND Contact.Status < 128",

                    //query to get user contact link contacts [2]
                    "SELECT ContactLinks.LinkType, ContactLinks.TableRefCode, ContactLinks.ContactCodeTo," +
                            " ContactLinks.Code" +
                            " FROM ContactLinks INNER JOIN Contact ON ContactLinks.TableRefCode = Contact.Code" +
                            " WHERE ContactLinks.TableRef = 0 AND Contact.TableRefCode = ?" +
                            " AND ContactLinks.Status < 128",

                    //query to get single contact record and addresses from local cache [3]
                    "SELECT Contact.Code, Contact.RecordType, Contact.Title, Contact.Name, Contact.MiddleName, Contact.Surname," +
                            " Contact.NickName, Contact.Company, Contact.Occupation, Contact.Status, Contact.BitFlags," +
                            " Contact.PersonalFlag, Contact.HomeFlag, Contact.BusinessFlag, Contact.OtherFlag," +
                            " Contact.DateOfBirth, Contact.Notes, Contact.AccessType," +
                            " Address.Code, Address.Address, Address.City, Address.Province, Address.ProvinceText," +
                            " Address.PostalCode, Address.Country, Address.PhoneCountryCode," +
                            " Address.Phone, Address.Phone2, Address.Fax, Address.Email, Address.Url, Address.PhoneTemplate," +
                            " Address.Notes," +
                            " Address2.Code, Address2.Address, Address2.City, Address2.Province, Address2.ProvinceText," +
                            " Address2.PostalCode, Address2.Country, Address2.PhoneCountryCode," +
                            " Address2.Phone, Address2.Phone2, Address2.Fax, Address2.Email, Address2.PhoneTemplate," +
                            " Address2.Notes," +
                            " Address3.Code, Address3.Address, Address3.City, Address3.Province, Address3.ProvinceText," +
                            " Address3.PostalCode, Address3.Country, Address3.PhoneCountryCode," +
                            " Address3.Phone, Address3.Phone2, Address3.Fax, Address3.Email, Address3.Url, Address3.PhoneExt," +
                            " Address3.PhoneExt2, Address3.PhoneTemplate," +
                            " Address3.Notes," +
                            " Contact.CategoryLinks, Contact.ContactLinks, Contact.MailingAddressType, Contact.DisplayName," +
                            " Contact.CustomFieldValues, Contact.FollowUpFlag, Contact.FollowUpMessage, Contact.FollowUpDate," +
                            " {fn concat({fn concat(CreatedContact.Name, ' ')}, CreatedContact.Surname)}, Contact.CreatedDate, Contact.LastModifiedDate," +
                            " BlobAttachments.Code, BlobAttachments.ObjectType, BlobAttachments.ObjectData, BlobAttachments.BitFlags" +
                            " FROM Contact" +
                            " INNER JOIN Address" +
                            " ON Contact.Code = Address.TableRefCode AND Address.TableRef = 0 AND Address.RecordType = 0" +
                            " INNER JOIN Address Address2" +
                            " ON Contact.Code = Address2.TableRefCode AND Address2.TableRef = 0 AND Address2.RecordType = 1" +
                            " INNER JOIN Address Address3" +
                            " ON Contact.Code = Address3.TableRefCode AND Address3.TableRef = 0 AND Address3.RecordType = 2" +
                            " LEFT JOIN BlobAttachments ON Contact.Code = BlobAttachments.TableRefCode AND" +
                            " BlobAttachments.TableRef = 0" +
                            " LEFT JOIN UserContact CreatedContact ON Contact.CreatedUserCode = CreatedContact.TableRefCode AND CreatedContact.TableRef = 1" +
                            " WHERE Contact.Code = ? AND Contact.TableRefCode = ?",

                    //query to search contacts in local cache [4]
                    "SELECT Contact.Code FROM Contact" +
                            " WHERE Contact.TableRef = 100 AND Contact.TableRefCode = ?" +
                            " AND (CAST(Contact.Notes AS VARCHAR_IGNORECASE) LIKE ? additionalSearchCritereaParam)" +
                            "AND Contact.Status < 128",

                    //query to search contacts by address in local cache [5]
                    "SELECT Contact.Code FROM Address INNER JOIN Contact" +
                            " ON Address.TableRefCode = Contact.Code AND Address.TableRef = 0" +
                            " WHERE Contact.TableRef = 100 AND Contact.TableRefCode = ?" +
                            " AND ( CAST(Address.Address AS VARCHAR_IGNORECASE) LIKE ? OR" +
                            " CAST(Address.City AS VARCHAR_IGNORECASE) LIKE ? OR" +
                            " CAST(Address.Province AS VARCHAR_IGNORECASE) LIKE ? OR" +
                            " CAST(Address.PostalCode AS VARCHAR_IGNORECASE) LIKE ? OR" +
                            " CAST(Address.Country AS VARCHAR_IGNORECASE) LIKE ? OR" +
                            " CAST(Address.ProvinceText AS VARCHAR_IGNORECASE) LIKE ? OR" +
                            " CAST(Address.Notes AS VARCHAR_IGNORECASE) LIKE ? additionalSearchCritereaParam)" +
                            " AND Contact.Status < 128"
            };

    //used to append search criterea to search text queries
    private static final String[] searchClauses =
            {
                    " OR CAST(Contact.MiddleName AS VARCHAR_IGNORECASE) LIKE ? OR" +
                    " CAST(Contact.NickName AS VARCHAR_IGNORECASE) LIKE ? OR" +
                    " CAST(Contact.Company AS VARCHAR_IGNORECASE) LIKE ? OR" +
                    " CAST(Contact.Occupation AS VARCHAR_IGNORECASE) LIKE ? OR" +
                    " CAST(Contact.CategoryLinks AS VARCHAR_IGNORECASE) LIKE ? OR" +
                    " CAST(Contact.ContactLinks AS VARCHAR_IGNORECASE) LIKE ?",

                    " OR CAST(Address.Phone AS VARCHAR_IGNORECASE) LIKE ? OR" +
                    " CAST(Address.Fax AS VARCHAR_IGNORECASE) LIKE ? OR" +
                    " CAST(Address.Phone2 AS VARCHAR_IGNORECASE) LIKE ? OR" +
                    " CAST(Address.Email AS VARCHAR_IGNORECASE) LIKE ? OR" +
                    " CAST(Address.URL AS VARCHAR_IGNORECASE) LIKE ?"
            };

    /**
     * Full contact selects for query type 6. The userCodeParam, parentCodeParam, recordTypeParam,
     * showPrivateParam and serverUserCodeParam tokens are replaced with literal integers, not
     * bound, before preparing. In [1], rows owned by the server user always pass; other owners
     * pass only when ContactABModuleAccess is 1, 2, 129 or 130, and 1 or 2 further require
     * AccessType 0. [1] has no ORDER BY of its own; executeLocal appends an IN list and the
     * ordering.
     */
    private static final String[] contactQueries =
            {
                    //select from address book [0]
                    "SELECT Contact.Code, Contact.RecordType, Contact.Title, Contact.Name, Contact.MiddleName, Contact.Surname," +
                            " Contact.NickName, Contact.Company, Contact.Occupation, Contact.Status, Contact.BitFlags," +
                            " Contact.PersonalFlag, Contact.HomeFlag, Contact.BusinessFlag, Contact.OtherFlag," +
                            " Contact.DateOfBirth, Contact.Notes, Contact.AccessType," +
                            " Address.Code, Address.Address, Address.City, Address.Province, Address.ProvinceText," +
                            " Address.PostalCode, Address.Country, Address.PhoneCountryCode," +
                            " Address.Phone, Address.Phone2, Address.Fax, Address.Email, Address.Url, Address.PhoneTemplate," +
                            " Address.Notes," +
                            " Address2.Code, Address2.Address, Address2.City, Address2.Province, Address2.ProvinceText," +
                            " Address2.PostalCode, Address2.Country, Address2.PhoneCountryCode," +
                            " Address2.Phone, Address2.Phone2, Address2.Fax, Address2.Email, Address2.PhoneTemplate," +
                            " Address2.Notes," +
                            " Address3.Code, Address3.Address, Address3.City, Address3.Province, Address3.ProvinceText," +
                            " Address3.PostalCode, Address3.Country, Address3.PhoneCountryCode," +
                            " Address3.Phone, Address3.Phone2, Address3.Fax, Address3.Email, Address3.Url, Address3.PhoneExt," +
                            " Address3.PhoneExt2, Address3.PhoneTemplate," +
                            " Address3.Notes," +
                            " Contact.CategoryLinks, Contact.ContactLinks, Contact.MailingAddressType, Contact.DisplayName," +
                            " Contact.CustomFieldValues, Contact.FollowUpFlag, Contact.FollowUpMessage, Contact.FollowUpDate," +
                            " {fn concat({fn concat(CreatedContact.Name, ' ')}, CreatedContact.Surname)}, Contact.TableRefCode" +
                            " FROM Contact" +
                            " INNER JOIN Address" +
                            " ON Contact.Code = Address.TableRefCode AND Address.TableRef = 0 AND Address.RecordType = 0" +
                            " INNER JOIN Address Address2" +
                            " ON Contact.Code = Address2.TableRefCode AND Address2.TableRef = 0 AND Address2.RecordType = 1" +
                            " INNER JOIN Address Address3" +
                            " ON Contact.Code = Address3.TableRefCode AND Address3.TableRef = 0 AND Address3.RecordType = 2" +
                            " LEFT JOIN Users ON Contact.CreatedUserCode = Users.Code" +
                            " LEFT JOIN UserContact CreatedContact ON Users.Code = CreatedContact.TableRefCode AND CreatedContact.TableRef = 1" +
                            " WHERE Contact.TableRef = 100" +
                            " AND (recordTypeParam = -1 OR Contact.RecordType = recordTypeParam)" +
                            " AND Contact.TableRefCode = userCodeParam AND (showPrivateParam = 1 OR Contact.AccessType = 0)" +
                            " AND Contact.Status < 128" +
                            " ORDER BY UCASE(Contact.Name), UCASE(Contact.Surname)"
                    ,

                    //select from address book available via chat permissions [1]
                    "SELECT Contact.Code, Contact.RecordType, Contact.Title, Contact.Name, Contact.MiddleName, Contact.Surname," +
                            " Contact.NickName, Contact.Company, Contact.Occupation, Contact.Status, Contact.BitFlags," +
                            " Contact.PersonalFlag, Contact.HomeFlag, Contact.BusinessFlag, Contact.OtherFlag," +
                            " Contact.DateOfBirth, Contact.Notes, Contact.AccessType," +
                            " Address.Code, Address.Address, Address.City, Address.Province, Address.ProvinceText," +
                            " Address.PostalCode, Address.Country, Address.PhoneCountryCode," +
                            " Address.Phone, Address.Phone2, Address.Fax, Address.Email, Address.Url, Address.PhoneTemplate," +
                            " Address.Notes," +
                            " Address2.Code, Address2.Address, Address2.City, Address2.Province, Address2.ProvinceText," +
                            " Address2.PostalCode, Address2.Country, Address2.PhoneCountryCode," +
                            " Address2.Phone, Address2.Phone2, Address2.Fax, Address2.Email, Address2.PhoneTemplate," +
                            " Address2.Notes," +
                            " Address3.Code, Address3.Address, Address3.City, Address3.Province, Address3.ProvinceText," +
                            " Address3.PostalCode, Address3.Country, Address3.PhoneCountryCode," +
                            " Address3.Phone, Address3.Phone2, Address3.Fax, Address3.Email, Address3.Url, Address3.PhoneExt," +
                            " Address3.PhoneExt2, Address3.PhoneTemplate," +
                            " Address3.Notes," +
                            " Contact.CategoryLinks, Contact.ContactLinks, Contact.MailingAddressType, Contact.DisplayName," +
                            " Contact.CustomFieldValues, Contact.FollowUpFlag, Contact.FollowUpMessage, Contact.FollowUpDate," +
                            " {fn concat({fn concat(CreatedContact.Name, ' ')}, CreatedContact.Surname)}, Contact.TableRefCode" +
                            " FROM Contact" +
                            " INNER JOIN Address" +
                            " ON Contact.Code = Address.TableRefCode AND Address.TableRef = 0 AND Address.RecordType = 0" +
                            " INNER JOIN Address Address2" +
                            " ON Contact.Code = Address2.TableRefCode AND Address2.TableRef = 0 AND Address2.RecordType = 1" +
                            " INNER JOIN Address Address3" +
                            " ON Contact.Code = Address3.TableRefCode AND Address3.TableRef = 0 AND Address3.RecordType = 2" +
                            " LEFT JOIN Users ON Contact.CreatedUserCode = Users.Code" +
                            " LEFT JOIN UserContact CreatedContact ON Users.Code = CreatedContact.TableRefCode AND CreatedContact.TableRef = 1" +
                            " INNER JOIN User_ChatContactPermissions ON Contact.TableRefCode = User_ChatContactPermissions.ContactUserCode" +
                            " WHERE User_ChatContactPermissions.UserCode = serverUserCodeParam" +
                            " AND ( Contact.TableRefCode = serverUserCodeParam OR" +
                            " (    User_ChatContactPermissions.ContactABModuleAccess IN (1,2,129,130) AND" +
                            "    (User_ChatContactPermissions.ContactABModuleAccess >= 128 OR Contact.AccessType = 0)" +
                            "    ) )" +
                            " AND (recordTypeParam = -1 OR Contact.RecordType = recordTypeParam)" +
                            " AND Contact.Status < 128 "
                    ,

                    //select contacts linked to parent [2]
                    "SELECT Contact.Code, Contact.RecordType, Contact.Title, Contact.Name, Contact.MiddleName, Contact.Surname," +
                            " Contact.NickName, Contact.Company, Contact.Occupation, Contact.Status, Contact.BitFlags," +
                            " Contact.PersonalFlag, Contact.HomeFlag, Contact.BusinessFlag, Contact.OtherFlag," +
                            " Contact.DateOfBirth, Contact.Notes, Contact.AccessType," +
                            " Address.Code, Address.Address, Address.City, Address.Province, Address.ProvinceText," +
                            " Address.PostalCode, Address.Country, Address.PhoneCountryCode," +
                            " Address.Phone, Address.Phone2, Address.Fax, Address.Email, Address.Url, Address.PhoneTemplate," +
                            " Address.Notes," +
                            " Address2.Code, Address2.Address, Address2.City, Address2.Province, Address2.ProvinceText," +
                            " Address2.PostalCode, Address2.Country, Address2.PhoneCountryCode," +
                            " Address2.Phone, Address2.Phone2, Address2.Fax, Address2.Email, Address2.PhoneTemplate," +
                            " Address2.Notes," +
                            " Address3.Code, Address3.Address, Address3.City, Address3.Province, Address3.ProvinceText," +
                            " Address3.PostalCode, Address3.Country, Address3.PhoneCountryCode," +
                            " Address3.Phone, Address3.Phone2, Address3.Fax, Address3.Email, Address3.Url, Address3.PhoneExt," +
                            " Address3.PhoneExt2, Address3.PhoneTemplate," +
                            " Address3.Notes," +
                            " Contact.CategoryLinks, Contact.ContactLinks, Contact.MailingAddressType, Contact.DisplayName," +
                            " Contact.CustomFieldValues, Contact.FollowUpFlag, Contact.FollowUpMessage, Contact.FollowUpDate," +
                            " {fn concat({fn concat(CreatedContact.Name, ' ')}, CreatedContact.Surname)}, Contact.TableRefCode" +
                            " FROM Contact" +
                            " INNER JOIN Address" +
                            " ON Contact.Code = Address.TableRefCode AND Address.TableRef = 0 AND Address.RecordType = 0" +
                            " INNER JOIN Address Address2" +
                            " ON Contact.Code = Address2.TableRefCode AND Address2.TableRef = 0 AND Address2.RecordType = 1" +
                            " INNER JOIN Address Address3" +
                            " ON Contact.Code = Address3.TableRefCode AND Address3.TableRef = 0 AND Address3.RecordType = 2" +
                            " LEFT JOIN Users ON Contact.CreatedUserCode = Users.Code" +
                            " LEFT JOIN UserContact CreatedContact ON Users.Code = CreatedContact.TableRefCode AND CreatedContact.TableRef = 1" +
                            " INNER JOIN ContactLinks ON Contact.Code = ContactLinks.TableRefCode" +
                            " WHERE Contact.TableRef = 100" +
                            " AND Contact.TableRefCode = userCodeParam" +
                            " AND (recordTypeParam = -1 OR Contact.RecordType = recordTypeParam)" +
                            " AND (showPrivateParam = 1 OR Contact.AccessType = 0)" +
                            " AND ContactLinks.LinkTypeLinked >= 2" +
                            " AND ContactLinks.ContactCodeTo = parentCodeParam" +
                            " AND ContactLinks.Status < 128" +
                            " AND Contact.Status < 128" +
                            " ORDER BY UCASE(Contact.Name), UCASE(Contact.Surname)"
            };

    /**
     * Run alongside an Address in-place update so that the owning Contact row also gets a fresh
     * localLastModifiedDate.
     */
    private static final String updateLastModifiedQuery =
            "UPDATE Contact SET localLastModifiedDate = CURRENT_TIMESTAMP WHERE Code = ? AND TableRefCode = ?";

    /**
     * Used by the offline branch of updateInPlace, chosen by idColumn. The address entries
     * subtract the idColumn base to get RecordType; for example, idColumn 44 on the fax query
     * gives RecordType 44 - 43 = 1. Each statement's third parameter is the contact's user code,
     * bound against TableRefCode or UserCode as written.
     */
    private static final String[] updateQueries =
            {
                    //follow-up flag update [0]
                    "UPDATE Contact SET FollowUpFlag = CAST(? AS smallint), localLastModifiedDate = CURRENT_TIMESTAMP WHERE Code = ? AND TableRefCode = ?",

                    //update contact category links [1]
                    "UPDATE Contact SET CategoryLinks = ?, localLastModifiedDate = CURRENT_TIMESTAMP WHERE Code = ? AND TableRefCode = ?",

                    //update company name in single field update [2]
                    "UPDATE Contact SET Company = ?, localLastModifiedDate = CURRENT_TIMESTAMP WHERE Code = ? AND TableRefCode = ?",

                    //phone in place update [3]
                    "UPDATE Address SET Phone = ?, localLastModifiedDate = CURRENT_TIMESTAMP WHERE Address.TableRef = 0 AND TableRefCode = ? AND UserCode = ? AND RecordType = (? - 40)",

                    //fax in place update [4]
                    "UPDATE Address SET Fax = ?, localLastModifiedDate = CURRENT_TIMESTAMP WHERE Address.TableRef = 0 AND TableRefCode = ? AND UserCode = ? AND RecordType = (? - 43)",

                    //e-mail in place update [5]
                    "UPDATE Address SET Email = ?, localLastModifiedDate = CURRENT_TIMESTAMP WHERE Address.TableRef = 0 AND TableRefCode = ? AND UserCode = ? AND RecordType = (? - 46)",

                    //URL in place update [6]
                    "UPDATE Address SET URL = ?, localLastModifiedDate = CURRENT_TIMESTAMP WHERE Address.TableRef = 0 AND TableRefCode = ? AND UserCode = ? AND RecordType = (? - 49)",

                    //note in place update [7]
                    "UPDATE Contact SET Notes = ?, localLastModifiedDate = CURRENT_TIMESTAMP WHERE Code = ? AND UserCode = ?"

            };

    /**
     * Used for the non-search types. The third argument goes to the superclass in the same slot
     * the other constructors use for the user code. searchText, contactIds and the flags keep
     * their defaults, so null, 0 and false.
     */
    public ContactDataQuery(
            int queryCode,
            int parentCode,
            int userOrRecordTypeCode,
            int offset,
            AbstractApplication a) {
        super(userOrRecordTypeCode, a, true, tableNames, procedureNames);

        this.queryType = queryCode;
        this.parentCode = parentCode;
        this.offset = offset;
    }

    /**
     * Used for the two search types. parentCode stays 0, and searchText must not be null when
     * executeLocal runs.
     */
    public ContactDataQuery(
            int queryCode,
            int userCode,
            int offset,
            int searchMode,
            String searchText,
            AbstractApplication a) {
        super(userCode, a, true, tableNames, procedureNames);

        this.queryType = queryCode;

        this.offset = offset;
        this.searchMode = searchMode;
        this.searchText = searchText;
    }

    /**
     * Used for query type 6, carrying every filter that executeLocal substitutes and fetchRemote
     * sends as its eight parameters.
     */
    public ContactDataQuery(
            int queryCode,
            int parentCode,
            int userCode,
            String contactCodes,
            int recordType,
            int offset,
            boolean showPrivate,
            boolean isLinkRequest,
            AbstractApplication a) {
        super(userCode, a, true, tableNames, procedureNames);

        this.queryType = queryCode;

        this.parentCode = parentCode;
        this.contactIds = contactCodes;
        this.recordType = recordType;
        this.offset = offset;

        this.showPrivate = showPrivate;
        this.isLinkQuery = isLinkRequest;
    }

    /**
     * Builds a comma-joined run of count placeholders for an IN list, for example 3 gives "?,?,?".
     * A count of 0 gives an empty string.
     */
    private static String buildParameterList(int count)
    {
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < count; i++)
            sb.append(i == 0 ? "?" : ",?");
        return sb.toString();
    }

    /**
     * Does nothing unless local caching is on. Otherwise it flags Contact, Address, ContactLinks
     * and BlobAttachments as dirty for userCode only.
     */
    public static void markTablesDirty(GlobalPoolInterface gpi, int userCode)
    {
        if(gpi.isLocalCachingEnabled())
            gpi.getLocalDatabaseManager().getTableManager().setTablesDirty(userCode,
                    dirtyTableNames);
    }

    /**
     * Prepares and binds the cache statement for queryType, then hands it to setResultSource and
     * returns this object as the result set. Any throw, including from a null searchText or an
     * unparsable contact code, is logged, sets hasError, closes this object and returns null.
     */
    public ResultSetInterface executeLocal()
    {
        try
        {
            //perform local cache query and return results without passing to server

            PreparedStatement pstmt = null;

            // All three statements take only the owning user code as parameter 1.
            if(queryType == TABLE_CONTACT ||
                    queryType == TABLE_ADDRESS ||
                    queryType == TABLE_CONTACT_LINKS)
            {
                pstmt = prepareQuery(sqlQueries[queryType]);
                pstmt.setInt(1, userCode);
            }
            else if(queryType == TABLE_BLOB_ATTACHMENTS)
            {
                // The single-contact query binds the contact code first and the owner second,
                // matching "Contact.Code = ? AND Contact.TableRefCode = ?".
                pstmt = prepareQuery(sqlQueries[queryType]);
                pstmt.setInt(1, this.parentCode);
                pstmt.setInt(2, userCode);
            }
            else if(queryType == TABLE_USER_CONTACT)
            {
                // After the token is replaced, the statement has 8 parameters with the extra name
                // columns (user code, Notes and six more) or 2 without them.
                String query = sqlQueries[queryType];

                //allow name and address search criterea fields
                if(searchMode == 0 || searchMode == -1)
                    query = StringUtils.replace(query, "additionalSearchCritereaParam", searchClauses[0]);
                else
                    query = StringUtils.replace(query, "additionalSearchCritereaParam",
                            "");

                pstmt = prepareQuery(query);

                pstmt.setInt(1, userCode);

                //update parameters with searchText
                searchText = searchText.toUpperCase();

                // When searchMode is not one of the listed values, every LIKE parameter gets this
                // fixed placeholder instead of the search text.
                String queryParam = "<skipme~!>";

                // No wildcard characters are added here, so each LIKE matches the text exactly as
                // it was given, apart from upper-casing.
                if(searchMode == -1 || searchMode == 0 || searchMode == 1)
                    queryParam = searchText;

                // Binds every parameter after the first to the same string, counting them from the
                // prepared statement's metadata so that the loop adapts to whether the extra
                // clause was inserted.
                for(int i = 2; i<=pstmt.getParameterMetaData().getParameterCount();
                    i++)
                    pstmt.setString(i, queryParam);
            }
            else if(queryType == TABLE_CHAT_PERMISSIONS)
            {
                // With the extra clause the statement has 13 parameters: the user code, seven
                // address columns and five contact-detail columns. Without it, it has 8.
                String query = sqlQueries[queryType];

                //allow phone, fax, e-mail and url search criterea fields
                if(searchMode == -1)
                    query = StringUtils.replace(query, "additionalSearchCritereaParam", searchClauses[1]);
                else
                    query = StringUtils.replace(query, "additionalSearchCritereaParam",
                            "");

                pstmt = prepareQuery(query);

                pstmt.setInt(1, userCode);

                //update parameters with searchText
                searchText = searchText.toUpperCase();

                String queryParam = "<skipme~!>";

                // Unlike the notes search, modes 16 and 17 bind the text here and mode 1 does not.
                if(searchMode == -1 || searchMode == 0 || searchMode == 16 || searchMode == 17)
                    queryParam = searchText;

                for(int i = 2; i<=pstmt.getParameterMetaData().getParameterCount();
                    i++)
                    pstmt.setString(i, queryParam);
            }
            else if(queryType == TABLE_FILE_ATTACHMENTS)
            {
                // Codes are split only for the chat-permission variant, the only one with an IN
                // list. An empty contactIds splits to one empty entry, which fails parseInt and
                // ends in the catch block.
                String[] contactCodeList = !isLinkQuery && !showPrivate ?
                        contactIds.split(",") : new String[0];

                // Chooses one of three selects: own address book (not a link query, private
                // shown), chat-permission contacts limited to contactIds (not a link query,
                // private hidden), or contacts linked to parentCode (link query). It then replaces
                // each token with its integer text. Example: contactIds "5, 7" adds "IN (?,?)"
                // with ordering, and recordType -1 turns its condition into "-1 = -1".
                String query = StringUtils.replace(StringUtils.replace(StringUtils.replace(StringUtils.replace(StringUtils.replace( !isLinkQuery && showPrivate ?
                                contactQueries[0] : !isLinkQuery ?
                                contactQueries[1] + " AND Contact.Code IN (" + buildParameterList(contactCodeList.length) + ") ORDER BY UCASE(Contact.Name), UCASE(Contact.Surname)" : contactQueries[2],
                                "userCodeParam", Integer.toString(userCode)),
                        "parentCodeParam", Integer.toString(parentCode)),
                        "recordTypeParam", Integer.toString(recordType)),
                        "showPrivateParam", showPrivate ? "1" : "0"),
                        "serverUserCodeParam", Integer.toString(application.getUserIDCode()));

                pstmt = prepareQuery(query);

                // Binds the split codes in order after trimming. For "5, 7" this binds 5 to
                // parameter 1 and 7 to parameter 2.
                for(int i = 0; i < contactCodeList.length; i++)
                    pstmt.setInt(i + 1, Integer.parseInt(contactCodeList[i].trim()));
            }

            //run the query and use it as our result source
            setResultSource(pstmt);

            //return this object as result source
            return this;
        }
        catch(Throwable err)
        {
            // The third argument is true here, in the write methods' catch blocks and in
            // deleteContact's inner catches, but false for the failed-procedure log in
            // fetchRemote.
            UVCLogger.log(err,
                    null, true);

            // Closing here releases whatever the superclass opened, so a failed call leaves
            // nothing for the caller to close.
            hasError = true;
            close();
            return null;
        }
    }

    /**
     * Configures the server procedure named for queryType and runs it. On success the procedure
     * object itself is returned as the result set and the caller must close it; on failure it is
     * logged, closed and null is returned.
     */
    public ResultSetInterface fetchRemote()
    {
        // Returning before the lookup means procedureNames for this type is never sent to the
        // server.
        if(queryType == TABLE_CHAT_PERMISSIONS) //no server support, only local query
            return null;

        RemoteProcedureInterface rm = null;

        // Set only for the single-contact query, and passed to executeQuery.
        boolean needResultSetWithKey = false;

        //all remote queries use procedure name as SQL statement
        if(queryType == TABLE_CONTACT || queryType == TABLE_ADDRESS)
        {
            // Contacts and addresses are fetched in pages of 100 records, starting at offset.
            rm = application.getRemoteProcedure(procedureNames[queryType], 2, null);
            rm.setRecordReqCount(100);
            rm.setParamValue(0, userCode); //userCode
            rm.setParamValue(1, (short)offset); //offset
        }
        else if(queryType == TABLE_CONTACT_LINKS)
        {
            // Contact links have no offset parameter and request up to 200 records.
            rm = application.getRemoteProcedure(procedureNames[queryType], 1, null);
            rm.setRecordReqCount(200);
            rm.setParamValue(0, userCode); //userCode
        }
        else if(queryType == TABLE_BLOB_ATTACHMENTS)
        {
            needResultSetWithKey = true;

            rm = application.getRemoteProcedure(procedureNames[queryType], 2, null);
            // Parameter order is contact code first and owner second, the same as the local
            // single-contact statement.
            rm.setParamValue(0, parentCode); //contact code
            rm.setParamValue(1, userCode); //userCode
        }
        else if(queryType == TABLE_USER_CONTACT)
        {
            // The search sends the text as given. Unlike the local search it is not upper-cased
            // here and no searchMode is passed.
            rm = application.getRemoteProcedure(procedureNames[queryType], 3, null);

            rm.setRecordReqCount(200);

            rm.setParamValue(0, userCode); //userCode
            rm.setParamValue(1, (short)offset); //offset
            rm.setParamValue(2, searchText); //search text
        }
        else if(queryType == TABLE_FILE_ATTACHMENTS)
        {
            // The eight parameters mirror the local variant's inputs, so the server gets the raw
            // filters and applies its own selection.
            rm = application.getRemoteProcedure(procedureNames[queryType], 8, null);
            rm.setParamValue(0, userCode);
            rm.setParamValue(1, parentCode);
            rm.setParamValue(2, contactIds);
            // The delimiter character for contactIds, matching the comma that executeLocal splits
            // on.
            rm.setParamValue(3, ',');
            rm.setParamValue(4, (short)recordType);
            rm.setParamValue(5, (short)offset);
            rm.setParamValue(6, showPrivate);
            rm.setParamValue(7, isLinkQuery);
        }

        // Reached only for query types without a branch, which then yield no result set.
        if(rm == null)
            return null;

        // A zero return from executeQuery counts as success.
        if(rm.executeQuery(needResultSetWithKey) == 0)
            return rm;

        UVCLogger.log(null, "getRemoteResultSet failed for: " + rm.toString(),
                false);
        rm.close();

        return null;
    }

    /**
     * Sends a contact and its three addresses as one server transaction, or writes them to the
     * local cache when working offline. A new contact's code is stored back on
     * contactLoader.contactRecord. Returns false when offline without caching, when the server
     * call fails or when a local write throws.
     */
    public static boolean saveContact(GlobalPoolInterface gp,
                                      ContactLoader contactLoader, boolean addContact)
    {
        boolean retFlag = false;
        // The server is used whenever not offline; the cache is used only when offline with
        // caching enabled.
        if(!gp.isWorkingOffline())
        {
            //send the contact to the server
            RemoteProcedureInterface rpi = gp.getRemoteProcedure(
                    "GV_ABContact_Trx_630", 1+
                            contactLoader.contactRecord.getNumFields() +
                            contactLoader.homeAddress.getNumFields() +
                            contactLoader.businessAddress.getNumFields() +
                            contactLoader.otherAddress.getNumFields(), null);
            rpi.setShowWarningMessage(false);

            // Flag 0 is sent when adding and 1 when updating.
            if(addContact)
                rpi.setParamValue(0, (short) 0);
            else
                rpi.setParamValue(0, (short) 1);

            // Each record starts right after the previous ones. Example: with 20 contact fields
            // and 15 fields per address, home starts at 21, business at 36, other at 51, for 66
            // parameters in total.
            contactLoader.contactRecord.setParamValues(rpi, 1);
            contactLoader.homeAddress.setParamValues(rpi, 1+
                    contactLoader.contactRecord.getNumFields());
            contactLoader.businessAddress.setParamValues(rpi, 1+
                    contactLoader.contactRecord.getNumFields() +
                    contactLoader.homeAddress.getNumFields());
            contactLoader.otherAddress.setParamValues(rpi, 1+
                    contactLoader.contactRecord.getNumFields() +
                    contactLoader.homeAddress.getNumFields() +
                    contactLoader.businessAddress.getNumFields());

            if(addContact)
            {
                // For an add, success means the server returned a nonzero primary key, and that
                // key becomes the contact's code. For an update, success is a zero return from
                // executeSql(2).
                contactLoader.contactRecord.code = rpi.executeSqlWithPKey();
                retFlag = (contactLoader.contactRecord.code != 0);
            }
            else
                retFlag = (rpi.executeSql(2) == 0);

            rpi.close();

            // Cached tables are flagged dirty for the contact's owner only when the server
            // reported success.
            if(retFlag)
                markTablesDirty(gp, contactLoader.contactRecord.userCode);
        }
        else if(gp.isLocalCachingEnabled())
        {
            Connection con = null;
            boolean rollback = false;

            // The connection is taken from the pool outside the try block and released after it,
            // with the release flag decided by whether anything threw.
            con = gp.getLocalDatabaseManager().getPooledConnection(null,
                    "ContactDb.addUpdateContact");

            try {
                Statement st = con.createStatement();

                //contact record table reference
                contactLoader.contactRecord.tableRef = 100;

                // All fields are marked dirty before executeAdd. Any field left clean might
                // otherwise be left out of the insert.
                if (addContact) {
                    contactLoader.contactRecord.setAllFieldsDirty(true);
                    // A zero identity from the table manager means no row is inserted and the save
                    // reports failure. No address rows are written in that case.
                    contactLoader.contactRecord.code = gp.getLocalDatabaseManager().getTableManager().
                            getNextLocalIdentity("Contact");

                    if (contactLoader.contactRecord.code != 0)
                        contactLoader.contactRecord.executeAdd(con, "Contact");

                    retFlag = (contactLoader.contactRecord.code != 0);

                    //create address records and assign code of added contact
                    if (retFlag) {
                        //mark address fields dirty
                        contactLoader.homeAddress.setAllFieldsDirty(true);
                        contactLoader.businessAddress.setAllFieldsDirty(true);
                        contactLoader.otherAddress.setAllFieldsDirty(true);

                        //update FK's of addresses
                        contactLoader.homeAddress.ownerUserCode = contactLoader.contactRecord.userCode;
                        contactLoader.businessAddress.ownerUserCode = contactLoader.contactRecord.userCode;
                        contactLoader.otherAddress.ownerUserCode = contactLoader.contactRecord.userCode;

                        // These values tie each address to its slot in the single-contact and
                        // address-book selects, which join Address by RecordType 0, 1 and 2.
                        contactLoader.homeAddress.recordType = 0;
                        contactLoader.businessAddress.recordType = 1;
                        contactLoader.otherAddress.recordType = 2;

                        // Each address is keyed to the contact's newly assigned code, so the
                        // contact must be inserted before its addresses.
                        contactLoader.homeAddress.tableRefCode = contactLoader.contactRecord.code;
                        contactLoader.businessAddress.tableRefCode = contactLoader.contactRecord.code;
                        contactLoader.otherAddress.tableRefCode = contactLoader.contactRecord.code;

                        //get address id's and execute insert statements
                        contactLoader.homeAddress.code = gp.getLocalDatabaseManager().getTableManager().
                                getNextLocalIdentity("Address");

                        // Each address gets its own identity from the table manager before its
                        // insert; any address given 0 is not inserted.
                        if (contactLoader.homeAddress.code != 0)
                            contactLoader.homeAddress.executeAdd(con, "Address");

                        contactLoader.businessAddress.code = gp.getLocalDatabaseManager().getTableManager().
                                getNextLocalIdentity("Address");

                        if (contactLoader.businessAddress.code != 0)
                            contactLoader.businessAddress.executeAdd(con, "Address");

                        contactLoader.otherAddress.code = gp.getLocalDatabaseManager().getTableManager().
                                getNextLocalIdentity("Address");

                        if (contactLoader.otherAddress.code != 0)
                            contactLoader.otherAddress.executeAdd(con, "Address");
                    }
                } else {
                    //update contact and addresses
                    contactLoader.contactRecord.executeUpdate(con, "Contact", "localLastModifiedDate = CURRENT_TIMESTAMP");

                    // The update path writes the contact and each address with the same
                    // localLastModifiedDate stamp, and it does not reassign codes, record types or
                    // owners.
                    contactLoader.homeAddress.executeUpdate(con, "Address", "localLastModifiedDate = CURRENT_TIMESTAMP");

                    contactLoader.businessAddress.executeUpdate(con, "Address", "localLastModifiedDate = CURRENT_TIMESTAMP");

                    contactLoader.otherAddress.executeUpdate(con, "Address", "localLastModifiedDate = CURRENT_TIMESTAMP");

                    // Set after all four updates; a throw from any of them skips this and the
                    // catch block sets the result to false.
                    retFlag = true;
                }

                st.close();

                //update table modification dates
                gp.getLocalDatabaseManager().getTableManager().updateLocalLastModifiedDate("Contact",
                        Calendar.getInstance().getTime());

                // Both the Contact and Address modification dates are updated on every successful
                // local save, whether it was an add or an update.
                gp.getLocalDatabaseManager().getTableManager().updateLocalLastModifiedDate("Address",
                        Calendar.getInstance().getTime());
            }
            catch (Throwable err)
            {
                // Any throw marks the connection for rollback, so a partial local save, such as a
                // contact without some of its addresses, is not kept.
                UVCLogger.log(err,
                        null, true);
                rollback = true;
                retFlag = false;
            }

            // The connection is null only if the pool returned none. The createStatement call then
            // throws and is caught, and there is nothing to release.
            if (con != null)
                gp.getLocalDatabaseManager().releaseConnection(con, !rollback);
        }

        return retFlag;
    }

    /**
     * strings[i] is the new value for contacts[i], so strings must be at least as long as
     * contacts. Null entries are skipped. The method returns true if any single update succeeded
     * and nothing threw (a throw rolls back every update).
     */
    public static boolean updateInPlace(GlobalPoolInterface gp, ContactInfoDetails[] contacts,
                                        String[] strings, int idColumn)
    {
        // Stays false unless at least one non-null contact is updated.
        boolean retFlag = false;

        //don't directly query server if in offline mode
        if(!gp.isWorkingOffline())
        {
            RemoteProcedureInterface rpi = null;

            // idColumn 34 sends to the note procedure; every other idColumn goes to the name
            // procedure, with the column id as its first parameter.
            if(idColumn == 34)
                rpi = gp.getRemoteProcedure(
                        "GV_UpdateInPlaceNote_380", 5, null);
            else
                rpi = gp.getRemoteProcedure(
                        "GV_UpdateInPlaceName_550", 5, null);

            rpi.setShowWarningMessage(false);

            //try to update all contacts; return true if one update successful
            for(int i = 0; i<contacts.length; i++)
            {
                if(contacts[i] != null)
                {
                    rpi.setParamValue(0, (short) idColumn); //column id
                    rpi.setParamValue(1, contacts[i].getCode()); //code of contact to be updated
                    rpi.setParamValue(2, strings[i]); //updated value
                    rpi.setParamValue(3, contacts[i].getUserCode()); //user code
                    // The fifth parameter is always 0 for every contact in this call.
                    rpi.setParamValue(4, 0);

                    // Each contact is sent as its own call, so one failure neither stops the loop
                    // nor undoes earlier successes on the server.
                    if(rpi.executeSql(2) == 0)
                        retFlag = true;
                }
            }

            rpi.close();

            // contacts[0] is read unconditionally, so the online path needs a non-empty array.
            // Tables are flagged dirty only for the first entry's user, and only when that entry
            // is not null.
            if(contacts[0] != null)
                markTablesDirty(gp, contacts[0].getUserCode());
        }
        else
        {
            // Offline without local caching, nothing is written and the method returns false.
            if(gp.isLocalCachingEnabled())
            {
                Connection con = null;
                boolean rollback = false;
                PreparedStatement pst = null;

                con = gp.getLocalDatabaseManager().getPooledConnection(null,
                        "ContactDb.updateInPlace");

                try
                {
                    // An idColumn matching no range leaves this null. Then no statement runs, no
                    // modification dates change and the method returns false.
                    String prepQuery = null; //controlled by field type
                    PreparedStatement pstAll = null;

                    //select query
                    if (idColumn == 31)
                        prepQuery = updateQueries[0];
                    else if (idColumn == 33)
                        prepQuery = updateQueries[1];
                    else if (idColumn == 34)
                        prepQuery = updateQueries[7];
                    else if (idColumn == 36)
                        prepQuery = updateQueries[2];
                    else if (idColumn >= 40 &&
                            idColumn <= 42)
                        prepQuery = updateQueries[3];
                    else if (idColumn >= 43 &&
                            idColumn <= 45)
                        prepQuery = updateQueries[4];
                    else if (idColumn >= 46 &&
                            idColumn <= 48)
                        prepQuery = updateQueries[5];
                    else if (idColumn >= 49 &&
                            idColumn <= 51)
                        prepQuery = updateQueries[6];

                    // For idColumn 41 the phone query runs with parameter 4 set to 41, which gives
                    // RecordType 41 - 40 = 1. That is the business address as assigned in
                    // saveContact.
                    if (prepQuery != null)
                    {
                        pst = con.prepareStatement(prepQuery);

                        //update Contact table when updating address
                        if(idColumn >= 40)
                            pstAll = con.prepareStatement(updateLastModifiedQuery);

                        // One prepared statement is reused for every contact, with its parameters
                        // cleared between rows.
                        for (int i = 0; i < contacts.length; i++) {
                            if (contacts[i] != null) {
                                pst.clearParameters();

                                // The value is bound as a string in every case. For idColumn 31
                                // the SQL casts it to smallint, so a non-numeric value throws and
                                // the whole batch rolls back.
                                pst.setString(1, strings[i]); //updated value
                                pst.setInt(2, contacts[i].getCode()); //code of contact to be updated
                                pst.setInt(3, contacts[i].getUserCode()); //user code

                                // Only address statements have a fourth parameter, the idColumn
                                // from which the SQL subtracts the base.
                                if(idColumn >= 40)
                                    pst.setInt(4, idColumn);

                                // The row count is not checked, so a contact whose row does not
                                // match still counts towards the result.
                                pst.executeUpdate();

                                //needed to mark local contact record dirty
                                if (pstAll != null)
                                {
                                    pstAll.clearParameters();
                                    pstAll.setInt(1, contacts[i].getCode());
                                    pstAll.setInt(2, contacts[i].getUserCode());

                                    pstAll.executeUpdate();
                                }

                                retFlag = true;
                            }
                        }

                        pst.close();

                        if(pstAll != null)
                            pstAll.close();

                        //update table modification dates
                        gp.getLocalDatabaseManager().getTableManager().updateLocalLastModifiedDate("Contact",
                                Calendar.getInstance().getTime());

                        // The Address date is updated even when only a Contact column changed.
                        gp.getLocalDatabaseManager().getTableManager().updateLocalLastModifiedDate("Address",
                                Calendar.getInstance().getTime());
                    }
                }
                catch (Throwable err)
                {
                    UVCLogger.log(err,
                            null, true);
                    rollback = true;
                    retFlag = false;
                }

                // The release flag is false after any throw, matching the rollback described in
                // the method comment.
                if (con != null)
                    gp.getLocalDatabaseManager().releaseConnection(con, !rollback);
            }
        }

        return retFlag;
    }

    /**
     * Sets a contact's BitFlags to (BitFlags AND andMask) OR orParam, either through the server or
     * in the local cache. Returns true on server success or when the local row exists.
     */
    public static boolean updateContactBitFlags(GlobalPoolInterface gp, int contactCode,
                                             int andMask, int orParam, int userCode)
    {
        boolean retFlag = false;

        //don't directly query server if in offline mode
        if(!gp.isWorkingOffline())
        {
            RemoteProcedureInterface rpi = null;

            // The server receives the masks as shorts, so only the low 16 bits of each are sent.
            // It also receives a fixed first parameter 0.
            rpi = gp.getRemoteProcedure(
                    "GV_UpdateContactBitFlags_320", 5, null);

            rpi.setParamValue(0, (short) 0);
            rpi.setParamValue(1, contactCode); //code of contact to be updated
            rpi.setParamValue(2, (short)andMask); //and mask
            rpi.setParamValue(3, (short)orParam); //or mask
            rpi.setParamValue(4, userCode); //user code

            if(rpi.executeSql(2) == 0)
                retFlag = true;

            rpi.close();

            // Cached tables are flagged dirty for userCode even when the server call failed.
            markTablesDirty(gp, userCode);
        }
        else
        {
            if(gp.isLocalCachingEnabled())
            {
                Connection con = null;
                boolean rollback = false;

                con = gp.getLocalDatabaseManager().getPooledConnection(null,
                        "ContactDb.updateContactBitFlags");

                try
                {
                    Statement st = con.createStatement();
                    Statement stTemp = con.createStatement();

                    // The read matches on Code alone, while the update below also requires
                    // TableRefCode = userCode.
                    ResultSet rst = stTemp.executeQuery("SELECT BitFlags FROM Contact WHERE Code = " + contactCode);

                    // With no matching row nothing is written and the result stays false, but the
                    // Contact modification date is still updated.
                    if (rst.next())
                    {
                        int bitFlags = rst.getShort(1);

                        // The AND runs before the OR, so a bit cleared by andMask can be set again
                        // by orParam. Example: flags 6, andMask 5 gives 4, and orParam 8 then
                        // gives 12.
                        bitFlags &= andMask; //apply and mask

                        bitFlags |= orParam; //apply or mask

                        // The SQL is built from integer values only; no user-supplied text goes
                        // into it.
                        String query = "UPDATE Contact SET BitFlags = " + bitFlags + ", localLastModifiedDate = CURRENT_TIMESTAMP " +
                                "WHERE Code = " + contactCode + " AND TableRefCode = " + userCode;

                        st.executeUpdate(query);

                        retFlag = true;
                    }

                    rst.close();
                    st.close();
                    stTemp.close();

                    //update table modification date
                    gp.getLocalDatabaseManager().getTableManager().updateLocalLastModifiedDate("Contact",
                            Calendar.getInstance().getTime());
                }
                catch (Throwable err)
                {
                    UVCLogger.log(err,
                            null, true);
                    rollback = true;
                    retFlag = false;
                }

                if (con != null)
                    gp.getLocalDatabaseManager().releaseConnection(con, !rollback);
            }
        }

        return retFlag;
    }

    /**
     * Soft-deletes a contact through the server only, even when working offline. It differs from
     * deleteContact in sending transaction code 10 instead of 0.
     */
    public static boolean markContactDeleted(GlobalPoolInterface gp, int contactCode, int userCode)
    {
        boolean retFlag = false;

        RemoteProcedureInterface rm = gp.getRemoteProcedure("GV_DeleteUndeleteABContact_740", 3, null);
        rm.setParamValue(0, (short) 10); //trx code
        rm.setParamValue(1, contactCode); //contact code to delete
        rm.setParamValue(2, userCode); //user code to delete contact from

        if(rm.executeSql(2) == 0)
            retFlag = true;

        rm.close();
        // Flags the cached tables dirty for userCode whether or not the server call succeeded.
        markTablesDirty(gp, userCode);

        return retFlag;
    }

    /**
     * Deletes a contact through the server when online. Offline with caching, it soft-deletes the
     * contact and its file attachments, alerts and links in the local cache by setting Status to
     * 128.
     */
    public static boolean deleteContact(GlobalPoolInterface gp, int contactCode, int userCode)
    {
        boolean retFlag = false;
        if(!gp.isWorkingOffline())
        {
            RemoteProcedureInterface rm = gp.getRemoteProcedure("GV_DeleteUndeleteABContact_740", 3, null);
            // Transaction code 0 here; markContactDeleted sends 10 through the same procedure.
            rm.setParamValue(0, (short) 0); //trx code
            rm.setParamValue(1, contactCode); //contact code to delete
            rm.setParamValue(2, userCode); //user code to delete contact from

            if(rm.executeSql(2) == 0)
                retFlag = true;

            rm.close();
            // As in markContactDeleted, this runs regardless of the server result.
            markTablesDirty(gp, userCode);
        }
        else
        {
            // Offline without local caching, nothing happens and the method returns false.
            if(gp.isLocalCachingEnabled())
            {
                Connection con = null;
                boolean rollback = false;

                con = gp.getLocalDatabaseManager().getPooledConnection(null,
                        "ContactDb.deleteAddressBookContact");

                try
                {
                    // Each dependent update below has its own try block, so a failure is logged
                    // and flagged but the remaining updates still run before the final decision.
                    Statement st = con.createStatement();

                    //delete files
                    try
                    {
                        // The EXISTS check limits the attachment update to contacts owned by
                        // userCode, because ContactFileAttachments is matched by contact code
                        // alone.
                        st.executeUpdate("UPDATE ContactFileAttachments SET localLastModifiedDate = CURRENT_TIMESTAMP, Status = 128 " +
                                "WHERE TableRef = 0 AND TableRefCode = " +
                                contactCode + " AND Status < 128 AND EXISTS(SELECT Code FROM Contact WHERE " +
                                "Contact.TableRefCode = " + userCode + " AND Contact.Code = " + contactCode + ")");

                        gp.getLocalDatabaseManager().getTableManager().updateLocalLastModifiedDate("ContactFileAttachments",
                                Calendar.getInstance().getTime());
                    }
                    catch(Throwable retErr)
                    {
                        UVCLogger.log(retErr,
                                null, true);

                        // Setting rollback here later makes retFlag false and releases the
                        // connection without keeping any of the changes, including the contact
                        // itself.
                        rollback = true;
                    }

                    //delete alerts
                    try
                    {
                        // Alerts are matched on both the contact code and UserCode.
                        st.executeUpdate("UPDATE Alert SET localLastModifiedDate = CURRENT_TIMESTAMP, Status = 128 " +
                                "WHERE TableRef = 0 AND TableRefCode = " +
                                contactCode + " AND UserCode = " + userCode + " AND Status < 128");

                        gp.getLocalDatabaseManager().getTableManager().updateLocalLastModifiedDate("Alert",
                                Calendar.getInstance().getTime());
                    }
                    catch(Throwable retErr)
                    {
                        UVCLogger.log(retErr,
                                null, true);
                        rollback = true;
                    }

                    //delete contact links from and to this contact
                    try
                    {
                        // Both directions are covered: links owned by this contact and links from
                        // other contacts pointing to it.
                        st.executeUpdate("UPDATE ContactLinks SET localLastModifiedDate = CURRENT_TIMESTAMP, Status = 128 " +
                                "WHERE ((TableRef = 0 AND TableRefCode = " +
                                contactCode + ") OR ContactCodeTo = " + contactCode + ") AND UserCode = " +
                                userCode + " AND Status < 128");

                        gp.getLocalDatabaseManager().getTableManager().updateLocalLastModifiedDate("ContactLinks",
                                Calendar.getInstance().getTime());
                    }
                    catch(Throwable retErr)
                    {
                        UVCLogger.log(retErr,
                                null, true);
                        rollback = true;
                    }

                    //mark contact deleted
                    st.executeUpdate("UPDATE Contact SET localLastModifiedDate = CURRENT_TIMESTAMP, Status = 128 " +
                            "WHERE Code = " +
                            contactCode + " AND TableRefCode = " + userCode + " AND Status < 128");

                    // The contact is soft-deleted with Status 128, which drops it from every
                    // Status < 128 query; a dependent update that threw rolls it all back.
                    retFlag = !rollback;

                    // The Contact modification date is updated even when the contact update
                    // matched no row, for example a contact already at Status 128.
                    st.close();

                    //update table modification date
                    gp.getLocalDatabaseManager().getTableManager().updateLocalLastModifiedDate("Contact",
                            Calendar.getInstance().getTime());
                }
                catch (Throwable err)
                {
                    UVCLogger.log(err,
                            null, true);
                    // A throw from the contact update itself, which has no inner try, reaches this
                    // block and discards all the soft-deletes.
                    rollback = true;
                    retFlag = false;
                }

                // The release flag is false whenever a dependent update or the contact update
                // threw.
                if (con != null)
                    gp.getLocalDatabaseManager().releaseConnection(con, !rollback);
            }
        }

        return retFlag;
    }

    /**
     * Moves a contact between users, or changes its record type. Online, the server procedure does
     * the work with the caller's trxCode. Offline with caching, only the same-user case is
     * handled, by rewriting RecordType locally.
     */
    public static boolean moveContact(GlobalPoolInterface gp, int trxCode, int contactCode,
                                      int sourceUserCode, int destinationUserCode,
                                      int contactRecordType, boolean showMessage)
    {
        boolean retFlag = false;
        if(!gp.isWorkingOffline())
        {
            RemoteProcedureInterface rm = gp.getRemoteProcedure("GV_MoveAddressBookContact_650", 5, null);
            // The server's warning message is shown only when showMessage is true.
            if(!showMessage)
                rm.setShowWarningMessage(false);
            rm.setParamValue(0, (short) trxCode); //trx code
            rm.setParamValue(1, contactCode); //contact code to move
            rm.setParamValue(2, sourceUserCode); //user to move contact from
            rm.setParamValue(3, destinationUserCode); //user to move to
            // The record type goes to the server as a short.
            rm.setParamValue(4, (short) contactRecordType); //contact record type

            if(rm.executeSql(2) == 0)
                retFlag = true;

            rm.close();

            if(retFlag)
            {
                // On success both the source and the destination caches are flagged dirty, but the
                // destination only when it is a different user.
                markTablesDirty(gp, sourceUserCode);

                if(sourceUserCode != destinationUserCode)
                    markTablesDirty(gp, destinationUserCode);
            }
        }
        else
        {
            //locally this can only be done when source and destination users are same
            if(gp.isLocalCachingEnabled() &&
                    sourceUserCode == destinationUserCode)
            {
                // When offline with different users, or without caching, nothing runs and the
                // method returns false.
                Connection con = null;
                boolean rollback = false;

                con = gp.getLocalDatabaseManager().getPooledConnection(null,
                        "ContactDb.copyAddressBookContact");

                try
                {
                    Statement st = con.createStatement();
                    Statement stTemp = con.createStatement();

                    // The read matches on Code alone, while the update requires TableRefCode =
                    // sourceUserCode.
                    ResultSet rst = stTemp.executeQuery("SELECT BitFlags FROM Contact WHERE Code = " + contactCode);

                    if (rst.next())
                    {
                        int bitFlags = rst.getShort(1);

                        // Bit 1 is set in addition to the existing flags. Example: flags 4 become
                        // 5, and flags already holding 1 are unchanged.
                        bitFlags |= 1; //apply or mask

                        // RecordType is written as given, so -1 is stored literally here, unlike
                        // copyContact, which skips -1.
                        String query = "UPDATE Contact SET RecordType = " + contactRecordType +", BitFlags = " + bitFlags + ", localLastModifiedDate = CURRENT_TIMESTAMP " +
                                "WHERE Code = " + contactCode + " AND TableRefCode = " + sourceUserCode;

                        st.executeUpdate(query);

                        // Set only when the contact row was found; the Contact modification date
                        // is updated in either case.
                        retFlag = true;
                    }

                    rst.close();
                    st.close();
                    stTemp.close();

                    //update table modification date
                    gp.getLocalDatabaseManager().getTableManager().updateLocalLastModifiedDate("Contact",
                            Calendar.getInstance().getTime());
                }
                catch (Throwable err)
                {
                    UVCLogger.log(err,
                            null, true);
                    rollback = true;
                    retFlag = false;
                }

                if (con != null)
                    gp.getLocalDatabaseManager().releaseConnection(con, !rollback);
            }
        }

        return retFlag;
    }

    /**
     * Copies a contact to another user through the server and turns sourceContact into a
     * description of the new copy. When working offline no copy is made and the method returns
     * false.
     */
    public static boolean copyContact(GlobalPoolInterface gp, ContactInfoDetails sourceContact,
                                      int destinationUserCode, int contactRecordType)
    {
        boolean retFlag = false;
        if(!gp.isWorkingOffline())
        {
            RemoteProcedureInterface rm = gp.getRemoteProcedure("GV_CopyAddressBookContact_301", 5, null);
            rm.setParamValue(0, (short) 0); //trx code
            // The second parameter is always 0.
            rm.setParamValue(1, 0);
            rm.setParamValue(2, sourceContact.getCode()); //contact code to copy
            rm.setParamValue(3, destinationUserCode); //user to copy contact
            rm.setParamValue(4, (short) contactRecordType); //contact record type

            // The server's new key replaces the contact's id on the same object, so the caller's
            // copy of the source contact now refers to the copy.
            sourceContact.setContactId(rm.executeSqlWithPKey());

            // Success is judged by reading the code back from the object after setContactId. A
            // zero key means failure, and the object then keeps that zero id.
            retFlag = (sourceContact.getCode() != 0);

            rm.close();

            if(retFlag)
            {
                markTablesDirty(gp, destinationUserCode);
                // The object is moved to the destination user so that it matches the server-side
                // copy.
                sourceContact.setUserCode(destinationUserCode);

                // -1 leaves the contact's existing type in place; any other value becomes the
                // copy's type.
                if(contactRecordType != -1)
                    sourceContact.setContactType(contactRecordType);

                // Marked as newly added only on success; on failure the object keeps its old user
                // and type.
                sourceContact.setNewlyAdded(true);
            }
        }
        else
        {
            //Copy operation cannot be performed locally
            if(gp.isLocalCachingEnabled())
            {
            }
        }

        return retFlag;
    }

    /**
     * Returns the procedure name for queryType, an entry of procedureNames, so queryType must be
     * in the range 0 to 6.
     */
    @Override
    public String toString(){

        return procedureNames[queryType];

    }
}
