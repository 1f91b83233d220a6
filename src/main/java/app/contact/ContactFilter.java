/*
 * Decides row by row which contacts a list shows by combining the view's type or group filter, the
 * chosen category, and either a free-text search or the advanced criteria. The constructor reads
 * the panel's selections once, so a new filter is needed whenever they change. include() applies
 * those checks in that order and stops at the first one that fails. Searches run through
 * searchUserContacts fill the panel's shared pendingContactCodes and dirtyContactCodes sets via
 * refreshSearchResults and collectMatches, and include() rebuilds them when contactsDirty is set
 * and otherwise only tests membership in them.
 */
package app.contact;

import com.uvc.data.ContactInfoNodeData;
import com.uvc.utils.StringUtils;
import resources.ResourceLoader;
import model.ContactEntry;
import model.ContactGroupLink;
import model.SearchCriteria;
import model.SearchCriterion;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

 class ContactFilter
 {
	/**
	 * Copy of the view selector index: 0 applies no type or group filter, values below the length
	 * of the PersonalBusinessText array are compared with the contact type, and higher values pick
	 * a group entry in viewCombo.
	 */
	private int fieldType;
	private List groupMembers;
	private List selectedGroups;
	private boolean hasSelection;
	private boolean hasText;
	private ContactInfoDetails targetContact;
	private String categoryName;
	private String searchText;
	private String lowerSearchText;
	/**
	 * True only when the advanced search button is selected and the panel's search is enabled; it
	 * switches include() from text matching to the criteria list.
	 */
	private boolean searchAcross;

	final ContactModulePanel panel;
	ContactFilter(ContactModulePanel panel)
	{
		this.panel=panel;
		fieldType=panel.selectedViewIndex;
		if(fieldType>=ResourceLoader.getStringArray("PersonalBusinessText").length)
		{
			groupMembers=panel.filterGroupContacts(panel.getCachedContacts());
			selectedGroups=panel.getCachedContactNodes();
			targetContact=(ContactInfoDetails)panel.viewCombo.getItemAt(fieldType);
		}
		// Index 0 means no category filter, so categoryName stays null; an index past the combo's
		// item count is ignored as well.
		if(panel.selectedCategoryIndex>0&&panel.selectedCategoryIndex<panel.categoryCombo.getItemCount())
			categoryName=panel.categoryCombo.getItemAt(panel.selectedCategoryIndex).toString();
		searchText=panel.getSearchText();
		lowerSearchText=searchText.toLowerCase();
		hasSelection=panel.advancedSearchButton.isSelected();
		searchAcross=hasSelection&&panel.isSearchEnabled();
		// Plain text search applies only when the advanced search is off and some text was typed.
		hasText=!hasSelection&&searchText.length()>0;
	}
	public boolean include(int row,Object value)
	{
		if(!(value instanceof ContactInfoDetails)) return false;
		ContactInfoDetails contact=(ContactInfoDetails)value;
		if(panel.getViewMode()==1&&!panel.contactListPanel.matchesFilter(contact))
			return false;
		if(fieldType!=0)
		{
			if(fieldType<ResourceLoader.getStringArray("PersonalBusinessText").length)
			{
				if(fieldType!=contact.getContactType()) return false;
			}
			else if(!ContactGroupLink.isMember(targetContact.getCode(),contact,groupMembers,selectedGroups))
				return false;
		}
		boolean doInclude=false;
		if(categoryName!=null)
		{
			// Categories must match exactly and case-sensitively: with links "Work,Golf" and
			// category "Golf", the second entry matches.
			String[] categories=StringUtils.split(contact.getCategoryLinks(),',');
			for(int i=0;i<categories.length;i++)
			{
				if(categoryName.equals(categories[i]))
				{
					doInclude=true;
					break;
				}
			}
			if(!doInclude) return false;
		}
		// Everything passes when neither search is active, or when the advanced button is selected
		// but search is disabled and no text was typed.
		if((hasSelection||hasText)&&((searchAcross||searchText.length()>0)))
		{
			if(searchAcross&&panel.getSearchView().criteria.isEmpty())
				return true;
			// The code sets are rebuilt here and read for each contact, so both happen under this
			// lock. contactsDirty makes the rebuild happen once and then clears.
			synchronized(panel.pendingContactCodes)
			{
				if(panel.contactsDirty&&(hasSelection||hasText))
				{
					if(searchAcross||searchText.length()>0)
					{
						refreshSearchResults(searchText,
							hasSelection||hasText,searchAcross);
					}
					panel.contactsDirty=false;
				}
				if(searchAcross)
				{
					doInclude = false;
					// The loop's last value is the answer: match-any stops at the first passing
					// criterion, match-all at the first failing one. With A failing and B passing,
					// match-any returns true after B, while match-all stops at A with false.
					for(Iterator crs=panel.getSearchView().criteria.iterator();
						crs.hasNext();)
					{
						SearchCriterion cr=(SearchCriterion)crs.next();
						// Group criteria rely on the precomputed sets: a contact passes only if it
						// is not in the dirty set and, for a criterion that is not negative
						// (operators 1 and 3 are), is in the pending set.
						if(isGroupCriterion(cr))
						{
							doInclude=!panel.dirtyContactCodes.contains(contact.getCode());
							if(doInclude&&cr.operator!=1&&cr.operator!=3)
							{
								doInclude=panel.pendingContactCodes.contains(contact.getCode());
							}
						}
						else
							doInclude=criterionMatches(cr,contact);
						if(doInclude&&panel.getSearchView().isMatchAny())
							break;
						else if(doInclude||panel.getSearchView().isMatchAny())
							continue;
						else
							break;
					}
				}
				else
				{
					// A contact passes on an in-memory text hit or, failing that, if the stored
					// search for the same text found its code.
					if(matchesText(contact,lowerSearchText))
					{
						return true;
					}
					else if(panel.pendingContactCodes.contains(contact.getCode()))
					{
						return true;
					}
					return false;
				}
				return doInclude;
			}
		}
		return true;
	}

	/**
	 * Case-insensitive substring test on one contact node, against both its formatted value and
	 * its name; a missing node never matches.
	 */
	private boolean hasFieldMatch(ContactInfoDetails contact,
		String lowerText,ContactInfoNodeData.ContactInfoNodeType type)
	{
		ContactEntry n=contact.findNode(type);
		if(n==null) return false;
		return n.formatValue(false,false).toLowerCase().
			indexOf(lowerText)!=-1||n.getName().toLowerCase().indexOf(lowerText)!=-1;
	}

	/**
	 * Tries the display text, job title and custom field values, then the listed phone, fax,
	 * e-mail and web nodes, returning on the first hit.
	 */
	private boolean matchesText(ContactInfoDetails contact,String lowerText)
	{
		if(contact.toString().toLowerCase().indexOf(lowerText)!=-1)
			return true;
		else if(contact.getJobTitle()!=null&&contact.getJobTitle().
				toLowerCase().indexOf(lowerText)!=-1)
			return true;
		else if(contact.getCustomFieldValues()!=null&&
				contact.getCustomFieldValues().toLowerCase().indexOf(lowerText)!=-1)
			return true;
		else if(hasFieldMatch(contact,lowerText,ContactInfoNodeData.ContactInfoNodeType.HPHONE)
			||hasFieldMatch(contact,lowerText,ContactInfoNodeData.ContactInfoNodeType.HPHONE2)
			||hasFieldMatch(contact,lowerText,ContactInfoNodeData.ContactInfoNodeType.BPHONE)
			||hasFieldMatch(contact,lowerText,ContactInfoNodeData.ContactInfoNodeType.BPHONE2)
			||hasFieldMatch(contact,lowerText,ContactInfoNodeData.ContactInfoNodeType.MPHONE)
			||hasFieldMatch(contact,lowerText,ContactInfoNodeData.ContactInfoNodeType.MPAGER)
			||hasFieldMatch(contact,lowerText,ContactInfoNodeData.ContactInfoNodeType.HFAX)
			||hasFieldMatch(contact,lowerText,ContactInfoNodeData.ContactInfoNodeType.BFAX)
			||hasFieldMatch(contact,lowerText,ContactInfoNodeData.ContactInfoNodeType.HEMAIL)
			||hasFieldMatch(contact,lowerText,ContactInfoNodeData.ContactInfoNodeType.BEMAIL)
			||hasFieldMatch(contact,lowerText,ContactInfoNodeData.ContactInfoNodeType.EMAIL)
			||hasFieldMatch(contact,lowerText,ContactInfoNodeData.ContactInfoNodeType.URL)
			||hasFieldMatch(contact,lowerText,ContactInfoNodeData.ContactInfoNodeType.BURL))
			return true;
		else
			return false;
	}
	/**
	 * Fields 1, 16 and 17 are answered from the stored searches built in collectMatches, not from
	 * the contact in memory.
	 */
	private boolean isGroupCriterion(SearchCriterion cr)
	{
		return cr.field==1||cr.field==16||cr.field==17;
	}
	private boolean fieldMatches(SearchCriterion cr,ContactInfoDetails contact,ContactInfoNodeData.ContactInfoNodeType type)
	{
		ContactEntry n=contact.findNode(type);
		if(n==null) return false;
		if(cr.matches(n.formatValue(false,false))) return true;
		if(cr.matches(n.getName())) return true;
		return false;
	}
	/**
	 * Maps each criterion field to the contact data it tests; group fields and fields with no case
	 * here give false. Fields 3 and 4 try both home or both business phone entries.
	 */
	private boolean criterionMatches(SearchCriterion cr,ContactInfoDetails contact)
	{
		boolean ok=false;
		if(isGroupCriterion(cr)) return false;
		switch(cr.field)
		{
		case 0:
			ok=cr.matches(contact.toString());
			break;
		case 2:
			if(contact.getBirthday()==null) break;
			// The date passed to the constructor is replaced by setTime; cr.matches only needs a
			// calendar holding the birthday.
			GregorianCalendar gc=new GregorianCalendar(1970,Calendar.FEBRUARY,1);
			gc.setTime(contact.getBirthday());
			ok=cr.matches(gc);
			break;
		case 3:
			ok=fieldMatches(cr,contact,ContactInfoNodeData.ContactInfoNodeType.HPHONE);
			if(!ok)
				ok=fieldMatches(cr,contact,ContactInfoNodeData.ContactInfoNodeType.HPHONE2);
			break;
		case 4:
			ok=fieldMatches(cr,contact,ContactInfoNodeData.ContactInfoNodeType.BPHONE);
			if(!ok)
				ok=fieldMatches(cr,contact,ContactInfoNodeData.ContactInfoNodeType.BPHONE2);
			break;
		case 5:
			ok=fieldMatches(cr,contact,ContactInfoNodeData.ContactInfoNodeType.MPHONE);
			break;
		case 6:
			ok=fieldMatches(cr,contact,ContactInfoNodeData.ContactInfoNodeType.EMAIL);
			break;
		case 7:
			ok=fieldMatches(cr,contact,ContactInfoNodeData.ContactInfoNodeType.BEMAIL);
			break;
		case 8:
			ok=fieldMatches(cr,contact,ContactInfoNodeData.ContactInfoNodeType.HEMAIL);
			break;
		case 9:
			ok=cr.matches(contact.getJobTitle());
			break;
		case 10:
			ok=fieldMatches(cr,contact,ContactInfoNodeData.ContactInfoNodeType.URL);
			break;
		case 11:
			ok=fieldMatches(cr,contact,ContactInfoNodeData.ContactInfoNodeType.BURL);
			break;
		case 12:
			ok=fieldMatches(cr,contact,ContactInfoNodeData.ContactInfoNodeType.HFAX);
			break;
		case 13:
			ok=fieldMatches(cr,contact,ContactInfoNodeData.ContactInfoNodeType.BFAX);
			break;
		case 14:
			ok=fieldMatches(cr,contact,ContactInfoNodeData.ContactInfoNodeType.MPAGER);
			break;
		case 15:
			ok=cr.matches(contact.getContactType());
			break;
		case 18:
			ok=panel.searchPanelLayout.matches(cr,contact.getCustomFieldValues());
			break;
		}
		return ok;
	}
	/**
	 * Empties both shared code sets before refilling them. Plain text search calls
	 * searchUserContacts with field 0 and the text wrapped in %, so "ann" becomes "%ann%"; an
	 * advanced search goes through collectMatches instead.
	 */
	void refreshSearchResults(String searchText,boolean hasSelection,boolean searchAcross)
	{
		panel.pendingContactCodes.clear();
		panel.dirtyContactCodes.clear();
		String pattern;
		SearchCriteria searchPanel=null;
		if(hasSelection&&searchAcross)
		{
			searchPanel=panel.getSearchView();
		}
		if(!searchAcross)
		{
			pattern="%"+searchText+"%";
			panel.pendingContactCodes.addAll(panel.searchUserContacts(0,panel.currentUser.getUserCode(),panel.isCurrentUserAccessible(),pattern));
		}
		else
		{
			collectMatches(panel.pendingContactCodes,panel.dirtyContactCodes,searchPanel,panel.currentUser.getUserCode(),panel.isCurrentUserAccessible());
		}
	}
	/**
	 * Runs one stored search per group criterion and merges the results: positive criteria feed
	 * pendingContactCodes, negative ones (operators 1 and 3) feed dirtyContactCodes. The first
	 * result of each kind is added; later ones are intersected (positives under match-all,
	 * negatives under match-any) or added. Under match-all, positives matching {1,2,3} and {2,3,4}
	 * leave pending {2,3}, and a negative matching {3} leaves dirty {3}, so include() passes only
	 * contact 2.
	 */
	private void collectMatches(HashSet pendingContactCodes,HashSet dirtyContactCodes,SearchCriteria searchPanel,int userCode,boolean accessible)
	{
		boolean addedToInclude=false;
		boolean addedToMinus=false;
		String pattern;
		for(Iterator crs=searchPanel.criteria.iterator();crs.hasNext();)
		{
			SearchCriterion cr=(SearchCriterion)crs.next();
			if(!isGroupCriterion(cr))
				continue;
			// By default the value is wrapped as "%v%"; operators 2 and 3 use it unchanged, 4 as
			// "v%" and 5 as "%v". Value "ann" with operator 4 gives "ann%".
			pattern="%"+cr.getValue()+"%";
			if(cr.operator==2||cr.operator==3)
			{
				pattern=cr.getValue();
			}
			else if(cr.operator==4)
			{
				pattern=cr.getValue()+"%";
			}
			else if(cr.operator==5)
			{
				pattern="%"+cr.getValue();
			}
			ArrayList matches=panel.searchUserContacts(cr.field,userCode,accessible,pattern);
			if(cr.operator!=1&&cr.operator!=3)
			{
				if(addedToInclude&&!searchPanel.isMatchAny())
				{
					pendingContactCodes.retainAll(matches);
				}
				else
				{
					pendingContactCodes.addAll(matches);
					addedToInclude=true;
				}
			}
			else
			{
				if(addedToMinus&&searchPanel.isMatchAny())
				{
					dirtyContactCodes.retainAll(matches);
				}
				else
				{
					dirtyContactCodes.addAll(matches);
					addedToMinus=true;
				}
			}
		}
		// Under match-any one passing criterion is enough, so contacts found by any positive
		// criterion are taken out of the excluded set.
		if(searchPanel.isMatchAny())
		{
			dirtyContactCodes.removeAll(pendingContactCodes);
		}
	}
 }
