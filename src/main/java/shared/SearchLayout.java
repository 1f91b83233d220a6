package shared;

import com.uvc.core.AbstractApplication;
import model.CustomField;
import model.LinkedItemLoader;
import model.SearchCriterion;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Matches advanced-search criteria on custom fields (field 18) against a contact's stored custom
 * field values. A criterion names no particular field, so it is tried on every value: a positive
 * operator needs one value to match, a negative one ("does not contain", "is not") needs all of
 * them to. Fields the signed-in user's template hides are left out.
 */
public class SearchLayout {
    private final AbstractApplication application;
    private final int moduleCode;
    private String template;
    private Set hiddenFields = new HashSet();

    public SearchLayout(AbstractApplication application, int moduleCode) {
        this.application = application;
        this.moduleCode = moduleCode;
    }

    public boolean matches(SearchCriterion criterion, String customFieldValues) {
        List values = getValues(customFieldValues);
        if (values.isEmpty()) {
            return criterion.matches("");
        }
        boolean negative = criterion.operator == 1 || criterion.operator == 3;
        for (Iterator it = values.iterator(); it.hasNext(); ) {
            boolean match = criterion.matches((String) it.next());
            if (match && !negative) {
                return true;
            }
            if (!match && negative) {
                return false;
            }
        }
        return negative;
    }

    private List getValues(String customFieldValues) {
        List values = new ArrayList();
        Document doc = customFieldValues == null || customFieldValues.length() == 0 ? null
                : LinkedItemLoader.parseDocument(customFieldValues);
        if (doc == null) {
            return values;
        }
        Set hidden = getHiddenFields();
        NodeList nodes = doc.getElementsByTagName("Field");
        for (int i = 0; i < nodes.getLength(); i++) {
            Element element = (Element) nodes.item(i);
            if (!hidden.contains(element.getAttribute("name"))) {
                values.add(element.getTextContent());
            }
        }
        return values;
    }

    /**
     * The template is parsed again only when it has changed since the last call.
     */
    private synchronized Set getHiddenFields() {
        String current = application.getUserPreferenceData().getModuleCustomFieldsTemplate(moduleCode,
                application.getGlobalPool().getUserIDCode());
        if (current == null ? template == null : current.equals(template)) {
            return hiddenFields;
        }
        template = current;
        Set hidden = new HashSet();
        List fields = current == null ? null : LinkedItemLoader.parseTemplate(current);
        for (int i = 0; fields != null && i < fields.size(); i++) {
            CustomField field = (CustomField) fields.get(i);
            if (field.hidden) {
                hidden.add(field.name);
            }
        }
        hiddenFields = hidden;
        return hidden;
    }
}
