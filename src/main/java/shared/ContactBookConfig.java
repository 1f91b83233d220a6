package shared;

import com.uvc.core.RefreshScreenInterface;
import com.uvc.services.UserPreferenceData;
import com.uvc.utils.NumberUtils;
import com.uvc.utils.PreferenceProperties;
import com.uvc.utils.StringUtils;
import model.SearchCriterion;

import java.awt.Color;
import java.io.File;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The address book's user preferences: the user's names, the display options of the Contact
 * Options page, the phone defaults, the saved searches and the access the user has to other
 * users' books. The values are kept in the preference stores of the base class, under keys that
 * start with "ContactBook." (the attachment folder and the space counts in the local store, the
 * rest in the remote store). The fields are read when the object is made and by reload;
 * saveSettings writes them back.
 */
public class ContactBookConfig extends UserPreferenceData {
    private static final String SECTION = "ContactBook";

    public String handle;
    public String firstName;
    public String lastName;
    /** The type of a new contact: 0 personal, 1 business, 2 prospect. */
    public int defaultContactType;
    /** Index in FontSizeText of the text size of the contact preview. */
    public int fontScaleIndex;
    /** The grid lines of the contact list: 0 none, 1 vertical, 2 horizontal, 3 both. */
    public int gridLineMode;
    /** The colours of the contact list, see getColor. Null for the look's own colours. */
    public String colorSettings;
    /** The column layout of the contact list, as the table stores it. */
    public String columnSettings;
    /** The contact types the basic view shows: 0x1 personal, 0x2 business, 0x4 prospect. */
    public int visibleTypes;
    /** The user's phone layout, an index of PhoneFormatter.FORMATS. */
    public int phoneFormat;
    /** The user's country calling code, added to numbers called that do not start with it. */
    public String countryCode;
    /** The country and province an empty address starts with. */
    public String defaultCountry;
    public String defaultProvince;
    /** The folder files to mail are written to; null for the temporary folder. */
    public String attachmentFolder;
    /** How a mail carries attached files. */
    public int attachmentOption;

    private final List refreshListeners = new ArrayList();

    public ContactBookConfig() {
        super();
        loadSettings();
    }

    public ContactBookConfig(File folder) {
        super(folder);
        loadSettings();
    }

    /**
     * colorSettings holds "V1 " and then the RGB values of the basic view background, the detailed
     * view background and the grid, separated by tabs. slot counts from 0 in that list. Null when
     * the slot is missing or not a number.
     */
    public static Color getColor(String colorSettings, int slot) {
        if (colorSettings == null || !colorSettings.startsWith("V1 ")) {
            return null;
        }
        String[] tokens = StringUtils.split(colorSettings.substring(3), '\t');
        if (slot < 0 || slot >= tokens.length) {
            return null;
        }
        try {
            return new Color(Integer.parseInt(tokens[slot].trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private void loadSettings() {
        PreferenceProperties remote = getUserProperties(StoreType.REMOTESTORE);
        PreferenceProperties local = getUserProperties(StoreType.LOCALSTORE);
        String user = System.getProperty("user.name", "");
        handle = remote.getString(SECTION, "Handle", user);
        firstName = remote.getString(SECTION, "FirstName", user);
        lastName = remote.getString(SECTION, "LastName", "");
        defaultContactType = remote.getInt(SECTION, "DefaultContactType", 0);
        fontScaleIndex = Math.max(0, remote.getInt(SECTION, "FontScaleIndex", 0));
        gridLineMode = remote.getInt(SECTION, "GridLineMode", 0);
        colorSettings = remote.getString(SECTION, "ColorSettings", null);
        columnSettings = remote.getString(SECTION, "ColumnSettings", null);
        visibleTypes = remote.getInt(SECTION, "VisibleTypes", 0x7);
        phoneFormat = remote.getInt(SECTION, "PhoneFormat", 0);
        countryCode = remote.getString(SECTION, "CountryCode", "");
        defaultCountry = remote.getString(SECTION, "DefaultCountry", "");
        defaultProvince = remote.getString(SECTION, "DefaultProvince", "");
        attachmentOption = remote.getInt(SECTION, "AttachmentOption", 0);
        attachmentFolder = local.getString(SECTION, "AttachmentFolder", null);
    }

    /**
     * Writes the fields to the preference stores.
     */
    public void saveSettings() {
        PreferenceProperties remote = getUserProperties(StoreType.REMOTESTORE);
        remote.setString(SECTION, "Handle", handle);
        remote.setString(SECTION, "FirstName", firstName);
        remote.setString(SECTION, "LastName", lastName);
        remote.setInt(SECTION, "DefaultContactType", defaultContactType);
        remote.setInt(SECTION, "FontScaleIndex", fontScaleIndex);
        remote.setInt(SECTION, "GridLineMode", gridLineMode);
        remote.setString(SECTION, "ColorSettings", colorSettings);
        remote.setString(SECTION, "ColumnSettings", columnSettings);
        remote.setInt(SECTION, "VisibleTypes", visibleTypes);
        remote.setInt(SECTION, "PhoneFormat", phoneFormat);
        remote.setString(SECTION, "CountryCode", countryCode);
        remote.setString(SECTION, "DefaultCountry", defaultCountry);
        remote.setString(SECTION, "DefaultProvince", defaultProvince);
        remote.setInt(SECTION, "AttachmentOption", attachmentOption);
        getUserProperties(StoreType.LOCALSTORE).setString(SECTION, "AttachmentFolder", attachmentFolder);
    }

    /**
     * The listeners are told when the preferences are read again (see reload).
     */
    public void addRefreshListener(RefreshScreenInterface listener) {
        synchronized (refreshListeners) {
            refreshListeners.add(listener);
        }
    }

    public void removeRefreshListener(RefreshScreenInterface listener) {
        synchronized (refreshListeners) {
            refreshListeners.remove(listener);
        }
    }

    /**
     * Reads the fields again from the stores, dropping changes not saved.
     * listIndex and userCode name the list whose change caused the reload; with notify the refresh
     * listeners are told, with the user code as data.
     */
    public void reload(int listIndex, int userCode, boolean showMessage, boolean notify) {
        loadSettings();
        if (!notify) {
            return;
        }
        Object[] listeners;
        synchronized (refreshListeners) {
            listeners = refreshListeners.toArray();
        }
        for (int i = 0; i < listeners.length; i++) {
            ((RefreshScreenInterface) listeners[i]).refreshScreen(RefreshScreenInterface.RefreshType.NORMAL, Integer.valueOf(userCode));
        }
    }

    /**
     * Access list listIndex (0 is the address book's) holds, for each user whose book is shared
     * with the signed-in user, the access type; it is kept as "userCode:accessType" pairs joined by
     * commas.
     */
    public synchronized UserAccess[] getUserAccessList(int listIndex) {
        String value = getUserProperties(StoreType.REMOTESTORE).getString(SECTION, "UserAccess" + listIndex, "");
        String[] entries = StringUtils.split(value, ',');
        List list = new ArrayList();
        for (int i = 0; i < entries.length; i++) {
            int colon = entries[i].indexOf(':');
            if (colon <= 0) {
                continue;
            }
            int userCode = NumberUtils.parseInt(entries[i].substring(0, colon).trim(), 0);
            if (userCode != 0) {
                list.add(new UserAccess(userCode, NumberUtils.parseInt(entries[i].substring(colon + 1).trim(), 0), null));
            }
        }
        return (UserAccess[]) list.toArray(new UserAccess[list.size()]);
    }

    /**
     * The user's entry in access list listIndex. A user not in it has no access: with create the
     * answer is then an entry with access type 0, otherwise null.
     */
    public UserAccess getUserAccess(int listIndex, int userCode, boolean create) {
        UserAccess[] list = getUserAccessList(listIndex);
        for (int i = 0; i < list.length; i++) {
            if (list[i].userCode == userCode) {
                return list[i];
            }
        }
        return create ? new UserAccess(userCode, 0, null) : null;
    }

    /**
     * Takes the entry of the given user code out of access list listIndex.
     */
    public synchronized void removeItem(int listIndex, int code) {
        UserAccess[] list = getUserAccessList(listIndex);
        StringBuilder value = new StringBuilder();
        for (int i = 0; i < list.length; i++) {
            if (list[i].userCode == code) {
                continue;
            }
            if (value.length() > 0) {
                value.append(',');
            }
            value.append(list[i].userCode).append(':').append(list[i].accessType);
        }
        getUserProperties(StoreType.REMOTESTORE).setString(SECTION, "UserAccess" + listIndex, value.toString());
    }

    /**
     * Counts the items a user keeps in a module: one more after an item was stored, one less after
     * one was released. The count is kept in the local store.
     */
    public synchronized void markChanged(int moduleCode, int userCode, boolean released) {
        PreferenceProperties local = getUserProperties(StoreType.LOCALSTORE);
        String key = "UsedSpace." + moduleCode + "." + userCode;
        int used = local.getInt(SECTION, key, 0) + (released ? -1 : 1);
        local.setInt(SECTION, key, Math.max(0, used));
    }

    /**
     * The saved searches of the given type, in the order they were first saved.
     */
    public synchronized SearchView[] getSearchViews(SearchViewType type) {
        PreferenceProperties remote = getUserProperties(StoreType.REMOTESTORE);
        String[] codes = StringUtils.split(remote.getString(SECTION, "SearchViews." + type, ""), ',');
        List views = new ArrayList();
        for (int i = 0; i < codes.length; i++) {
            int code = NumberUtils.parseInt(codes[i].trim(), 0);
            String value = code == 0 ? null : remote.getString(SECTION, "SearchView." + type + "." + code, null);
            if (value != null) {
                views.add(decodeView(code, type, value));
            }
        }
        return (SearchView[]) views.toArray(new SearchView[views.size()]);
    }

    /**
     * Stores a copy of the view among the saved searches of its type. A view with code 0 is new and
     * gets the next free code, which is set on it.
     */
    public synchronized void saveSearchView(SearchView view) {
        PreferenceProperties remote = getUserProperties(StoreType.REMOTESTORE);
        String listKey = "SearchViews." + view.type;
        String codes = remote.getString(SECTION, listKey, "");
        if (view.code == 0) {
            int next = remote.getInt(SECTION, "NextSearchViewCode", 1);
            view.code = next;
            remote.setInt(SECTION, "NextSearchViewCode", next + 1);
        }
        if (!containsCode(codes, view.code)) {
            remote.setString(SECTION, listKey, codes.length() == 0 ? Integer.toString(view.code) : codes + ',' + view.code);
        }
        remote.setString(SECTION, "SearchView." + view.type + "." + view.code, encodeView(view));
    }

    public synchronized void removeSearchView(SearchView view) {
        PreferenceProperties remote = getUserProperties(StoreType.REMOTESTORE);
        String listKey = "SearchViews." + view.type;
        String[] codes = StringUtils.split(remote.getString(SECTION, listKey, ""), ',');
        StringBuilder value = new StringBuilder();
        for (int i = 0; i < codes.length; i++) {
            if (NumberUtils.parseInt(codes[i].trim(), 0) == view.code) {
                continue;
            }
            if (value.length() > 0) {
                value.append(',');
            }
            value.append(codes[i].trim());
        }
        remote.setString(SECTION, listKey, value.toString());
        remote.setString(SECTION, "SearchView." + view.type + "." + view.code, null);
    }

    private static boolean containsCode(String codes, int code) {
        String[] list = StringUtils.split(codes, ',');
        for (int i = 0; i < list.length; i++) {
            if (NumberUtils.parseInt(list[i].trim(), 0) == code) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tab-separated: the name, 1 for match-all or 0 for match-any, the default field, the row
     * count, then one "field:operator:value" item per criterion. Name and values are URL-encoded so
     * they cannot hold the separators.
     */
    private static String encodeView(SearchView view) {
        StringBuilder value = new StringBuilder();
        value.append(encode(view.name)).append('\t').append(view.isMatchAny() ? 0 : 1).append('\t')
                .append(view.defaultField).append('\t').append(view.rowCount);
        for (int i = 0; i < view.criteria.size(); i++) {
            SearchCriterion criterion = (SearchCriterion) view.criteria.get(i);
            value.append('\t').append(criterion.field).append(':').append(criterion.operator).append(':').append(encode(criterion.getValue()));
        }
        return value.toString();
    }

    private static SearchView decodeView(int code, SearchViewType type, String value) {
        String[] tokens = StringUtils.split(value, '\t');
        List criteria = new ArrayList();
        for (int i = 4; i < tokens.length; i++) {
            String[] parts = StringUtils.split(tokens[i], ':');
            if (parts.length >= 2) {
                criteria.add(new SearchCriterion(NumberUtils.parseInt(parts[0], 0), NumberUtils.parseInt(parts[1], 0),
                        parts.length > 2 ? decode(parts[2]) : ""));
            }
        }
        return new SearchView(code, tokens.length > 0 ? decode(tokens[0]) : "", type, criteria, tokens.length > 2 ? NumberUtils.parseInt(tokens[2], 0) : 0,
                tokens.length > 3 ? NumberUtils.parseInt(tokens[3], 1) : 1, tokens.length < 2 || !"0".equals(tokens[1]));
    }

    private static String encode(String text) {
        return URLEncoder.encode(text == null ? "" : text, StandardCharsets.UTF_8);
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }
}
