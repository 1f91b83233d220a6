package shared;

import model.SearchCriteria;
import model.SearchCriterion;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An advanced search, as edited in a SearchViewPanel and kept by name among the saved searches
 * (ContactBookConfig.getSearchViews). Code 0 is a view that has not been saved.
 */
public class SearchView extends SearchCriteria {
    public int code;
    public String name;
    final SearchViewType type;
    /** The field a new criterion row starts with. */
    final int defaultField;
    /** How many criterion rows the editor shows at least. */
    final int rowCount;

    /**
     * criteria may be null for none. matchAll makes a contact meet every criterion, otherwise one
     * is enough.
     */
    public SearchView(int code, String name, SearchViewType type, List criteria, int defaultField, int rowCount, boolean matchAll) {
        this.code = code;
        this.name = name;
        this.type = type;
        this.defaultField = defaultField;
        this.rowCount = rowCount;
        this.matchAny = !matchAll;
        if (criteria != null) {
            this.criteria = copy(criteria);
        }
    }

    /**
     * A copy whose criteria can be edited without changing the original.
     */
    public SearchView(SearchView view) {
        this(view.code, view.name, view.type, view.criteria, view.defaultField, view.rowCount, !view.matchAny);
    }

    void setMatchAny(boolean matchAny) {
        this.matchAny = matchAny;
    }

    static List copy(List criteria) {
        List list = new ArrayList(criteria.size());
        for (Iterator it = criteria.iterator(); it.hasNext(); ) {
            SearchCriterion criterion = (SearchCriterion) it.next();
            list.add(new SearchCriterion(criterion.field, criterion.operator, criterion.getValue()));
        }
        return list;
    }

    /**
     * The name, as listed among the saved searches.
     */
    @Override
    public String toString() {
        return name;
    }
}
