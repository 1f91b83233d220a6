package model;

import java.util.ArrayList;
import java.util.List;

/**
 * The criteria of an advanced contact search and whether a contact must meet any of them or all.
 */
public class SearchCriteria
{

    public boolean isMatchAny()
    {
        return matchAny;
    }

    public List<SearchCriterion> criteria = new ArrayList<SearchCriterion>();
    protected boolean matchAny;
}
