package com.valranix.alliance.service.workflow;
import com.valranix.alliance.component.workflow.WorkflowActivityCategory;
import com.valranix.alliance.component.workflow.event.WorkflowInstanceStateChangeListener;
import com.valranix.alliance.component.workflow.node.WorkflowNode;
import com.valranix.alliance.component.workflow.node.WorkflowNodeCategory;
import com.valranix.alliance.service.activity.ActivityInfo;
import com.valranix.alliance.service.activity.ActivityInfoNameComparator;
import com.valranix.alliance.service.activity.ActivityManager;
import com.valranix.alliance.service.object.OID;
import com.valranix.alliance.service.workflow.event.WorkflowManagerException;
import com.valranix.alliance.service.workspace.WorkspaceManagerImpl;
import com.valranix.alliance.util.StringComparator;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.Icon;

/**
 * Keeps two pairs of Maps, one pair for workflow activity categories and one for workflow node
 * categories. Each pair maps a name to its category and that category to its member List. Both
 * Maps of a pair stay null until the first category is added, and every add, rename or remove must
 * touch both Maps so they never disagree.
 */
public class WorkflowManagerImpl extends WorkspaceManagerImpl implements WorkflowManager, Serializable, WorkflowInstanceStateChangeListener {
	protected Map<String,WorkflowActivityCategory> workflowActivityCategoryNameToWorkflowActivityCategoryMap;
	protected Map<WorkflowActivityCategory,List<ActivityInfo>> workflowActivityCategoryToWorkflowActivityInfoListMap;
	protected Map<String,WorkflowNodeCategory> workflowNodeCategoryNameToWorkflowNodeCategoryMap;
	protected Map<WorkflowNodeCategory,List<OID<WorkflowNode>>> workflowNodeCategoryToWorkflowNodeOIDListMap;
	public String removeWorkflowActivityFromCategory(String categoryName, String fullClassName) throws WorkflowManagerException {
		// Validate the arguments.
		if (categoryName == null) {
			String message = "A non-null category name must be specified.";
			throw new WorkflowManagerException(message);
		}
		if (fullClassName == null) {
			String message = "A non-null activity class name must be specified.";
			throw new WorkflowManagerException(message);
		}
		
		// Get the category...
		if (workflowActivityCategoryNameToWorkflowActivityCategoryMap == null) {
			String message = "There are no categories present.";
			throw new WorkflowManagerException(message);			
		}
		// The Map cannot hold null for a name here, because every put into it stores a newly built
		// category.
		if (!workflowActivityCategoryNameToWorkflowActivityCategoryMap.containsKey(categoryName)) {
			String message = "The specified category '" + categoryName + "' does not exist.";					
			throw new WorkflowManagerException(message);
		}
		WorkflowActivityCategory wac = workflowActivityCategoryNameToWorkflowActivityCategoryMap.get(categoryName);
		
		// Get its List of activity infos...
		List activityInfoList = workflowActivityCategoryToWorkflowActivityInfoListMap.get(wac);
		if (activityInfoList == null) { // shouldn't happen
			String message = "There is not a List of workflow activities for the specified category.";
			throw new WorkflowManagerException(message);			
		}
		
		// Iterate over List, remove if find a match.
		Iterator itr = activityInfoList.iterator();
		while (itr.hasNext()) {
			ActivityInfo ai = (ActivityInfo) itr.next();
			String infoClassName = ai.getClassName();
			// Matches on class name, so only the first entry with that class is removed. Entries
			// with a null class name never match.
			if (infoClassName != null && infoClassName.equals(fullClassName)) {
				activityInfoList.remove(ai);
				// Required right after List.remove: calling itr.next() again would throw
				// ConcurrentModificationException.
				break; // out of the Iterator loop
			}
		}
		
		// Marks the workspace modified and fires the event even when no entry matched. The given
		// class name is returned either way.
		markModified();
		this.fireWorkflowActivityCategoryRemoved(categoryName, fullClassName);
		return fullClassName;
	}
	/**
	 * Returns Map whose keys are the category names, and whose values are a
	 * List of ActivityInfo objects.
	 * <p>
	 * In addition to the categories present in the already existing system-wide category
	 * settings, there are two special ones present in the Map returned by this method:
	 * <pre>&lt;All&gt;: all ActivityInfos</pre>
	 * <pre>&lt;No&gt;: all ActivityInfos not in any category&nbsp; </pre>
	 */
	public Map<String,List<ActivityInfo>> getWorkflowActivityCategoryNameToActivityInfoMap(String interfaceFullClassName) throws WorkflowManagerException, RemoteException {
		ActivityManager am = this.getWorkspace().getActivityManager();
		if (am == null) {
			String message = "Cannot get the Activity Manager for the workspace.";
			throw new WorkflowManagerException(message);
		}
		
		// Ordered by ActivityInfoNameComparator. The TreeSet uses that comparator, not equals, for
		// duplicates and for contains, so two infos that compare equal by it count as one.
		SortedSet<ActivityInfo> allActivityInfos = new TreeSet<ActivityInfo>(ActivityInfoNameComparator.getInstance());
		if (interfaceFullClassName.compareTo("placeholder - no actual interface tag hierarchy is implemented to support it") == 0) {
			allActivityInfos.addAll(
					am.getActivityInfos("com.valranix.alliance.component.workflow.activity.BodyWorkflowActivity"));
			allActivityInfos.addAll(
					am.getActivityInfos("com.valranix.alliance.component.workflow.activity.EnterTopologyWorkflowActivity"));
			allActivityInfos.addAll(
					am.getActivityInfos("com.valranix.alliance.component.workflow.activity.ExitTopologyWorkflowActivity"));
		} else {
			allActivityInfos.addAll(
					am.getActivityInfos(interfaceFullClassName));
		}
		
		// Starts as every activity and loses each one found in some category. What remains becomes
		// the "<No>" list.
		SortedSet<ActivityInfo> uncategorizedActivityInfos = new TreeSet<ActivityInfo>(allActivityInfos);
		if (workflowActivityCategoryNameToWorkflowActivityCategoryMap != null && workflowActivityCategoryToWorkflowActivityInfoListMap != null) {
			// Real category names starting with '<' are refused by addWorkflowActivityCategory, so
			// the "<All>" and "<No>" keys put below cannot overwrite a real category.
			Map<String,List<ActivityInfo>> workflowActivityCategoryNameToWorkflowActivityInfosMap = new TreeMap<String,List<ActivityInfo>>(new StringComparator());
			
			Set<Map.Entry<String,WorkflowActivityCategory>> eset = workflowActivityCategoryNameToWorkflowActivityCategoryMap.entrySet();
			for (Map.Entry<String,WorkflowActivityCategory> nameEntry : eset) {
				String categoryName = nameEntry.getKey();
				WorkflowActivityCategory wac = nameEntry.getValue();
				List<ActivityInfo> activityInfos = workflowActivityCategoryToWorkflowActivityInfoListMap.get(wac);
				if (activityInfos != null) {
					activityInfos = new Vector<ActivityInfo>(activityInfos); // copy so removals below leave the category's List alone
					Iterator<ActivityInfo> AIItr = activityInfos.iterator();
					while (AIItr.hasNext()) {
						ActivityInfo ai = AIItr.next();
						if (uncategorizedActivityInfos.contains(ai)) {
							uncategorizedActivityInfos.remove(ai);
						}
						// Only the copy loses these entries. The stored category List keeps them.
						if (!allActivityInfos.contains(ai)) {							
							// Drop entries that no longer have an ActivityInfo.
							AIItr.remove();
						}
					}
				} else {
					// A category with no List still appears, with an empty List.
					activityInfos = new Vector<ActivityInfo>();
				}
				workflowActivityCategoryNameToWorkflowActivityInfosMap.put(categoryName, activityInfos);
			}
			
			// The two special categories
			workflowActivityCategoryNameToWorkflowActivityInfosMap.put("<All>", new Vector<ActivityInfo>(allActivityInfos));
			workflowActivityCategoryNameToWorkflowActivityInfosMap.put("<No>", new Vector<ActivityInfo>(uncategorizedActivityInfos));
			
			return workflowActivityCategoryNameToWorkflowActivityInfosMap;
		} else {
			String message = "The Workflow Manager's activity category Maps are null.";
			throw new WorkflowManagerException(message);
		}
	}
	/**
	 * Returns Map whose keys are the category names, and whose values are a
	 * List of ActivityInfo objects.  An "empty" map is returned if there are
	 * no categories yet.
	 * <p>
	 * This is really a trimmed down variation of <code>getWorkflowActivityCategoryNameToActivityInfoMap(String interfaceFullClassName)</code>
	 * where it does not try to be as informative in terms of it also returning "special"
	 * categories.
	 */
	public Map<String,List<ActivityInfo>> getWorkflowActivityCategoryNameToActivityInfoMap() {
		if (workflowActivityCategoryToWorkflowActivityInfoListMap == null) {
			// The empty Map returned here cannot be modified, unlike the TreeMap built below.
			return Collections.emptyMap();
		}
		Map<String,List<ActivityInfo>> categoryNameToActivityInfoMap = new TreeMap<String,List<ActivityInfo>>(new StringComparator());
		// Keys come from category.getName(), so this relies on renames keeping the name and the
		// Map key the same. The values are the stored Lists themselves, not copies, so a caller
		// that changes one changes the category.
		for (Map.Entry<WorkflowActivityCategory,List<ActivityInfo>> entry : workflowActivityCategoryToWorkflowActivityInfoListMap.entrySet()) {
			WorkflowActivityCategory category = entry.getKey();
			String categoryName = category.getName();
			List<ActivityInfo> activityInfos = entry.getValue();
			categoryNameToActivityInfoMap.put(categoryName, activityInfos);
		}
		return categoryNameToActivityInfoMap;
	}
	public boolean workflowActivityCategoryExists(String categoryName) {
		if (workflowActivityCategoryNameToWorkflowActivityCategoryMap == null) {
			return false;
		}
		return workflowActivityCategoryNameToWorkflowActivityCategoryMap.containsKey(categoryName);
	}
	/**
	 * @return true if the category exists and is deletable.
	 */
	public boolean isWorkflowActivityCategoryDeletable(String categoryName) throws WorkflowManagerException {
		// A name that does not exist yields false instead of an exception.
		if (!workflowActivityCategoryExists(categoryName)) {
			return false;
		}
		WorkflowActivityCategory wac = this.getWorkflowActivityCategory(categoryName);
		return wac.isDeletable();
	}
	/**
	 * Add a new WorkflowActivityCategory.
	 * 
	 * @param categoryName [required] - must be unique and not start with a '<'.
	 * @param description [optional]
	 * @param deletable [required] - can this category be removed.
	 * 
	 * @return WorkflowActivityCategory that was added.
	 * @throws WorkflowManagerException
	 */
	public WorkflowActivityCategory addWorkflowActivityCategory(String categoryName, String description, boolean deletable) throws WorkflowManagerException {
		// Validate...
		if (categoryName == null || categoryName.equals("")) {
			String message = "A non-null category name must be specified.";
			throw new WorkflowManagerException(message);
		}
		if (!isValidWorkflowActivityCategoryName(categoryName)) {
			String message = "The activity category name '" + categoryName + "' cannot start with a '<'.";
			throw new WorkflowManagerException(message);
		}
		
		// True when either Map had to be created. That branch skips the duplicate-name check and
		// does not call markModified.
		boolean createFromScratch = false;
		
		// Create the Maps if this is the first category created...
		if (workflowActivityCategoryNameToWorkflowActivityCategoryMap == null) {
			workflowActivityCategoryNameToWorkflowActivityCategoryMap = new HashMap<String,WorkflowActivityCategory>();
			createFromScratch = true;
		}
		if (workflowActivityCategoryToWorkflowActivityInfoListMap == null) {
			workflowActivityCategoryToWorkflowActivityInfoListMap = new HashMap<WorkflowActivityCategory,List<ActivityInfo>>();
			createFromScratch = true;
		}
		
		WorkflowActivityCategory wac = null;
		
		// Do it quick - we know there are no other categories & List instances.
		if (createFromScratch) {
			wac = new WorkflowActivityCategory(categoryName, description, deletable);
			workflowActivityCategoryNameToWorkflowActivityCategoryMap.put(categoryName, wac);
			// Each activity category starts with an empty Vector, so readers of this Map get a
			// List rather than null.
			workflowActivityCategoryToWorkflowActivityInfoListMap.put(wac, new Vector<ActivityInfo>());
			this.fireWorkflowActivityCategoryAdded(wac);
			return wac;
		} else {
			if (!workflowActivityCategoryExists(categoryName)) {
				wac = new WorkflowActivityCategory(categoryName, description, deletable);
				workflowActivityCategoryNameToWorkflowActivityCategoryMap.put(categoryName, wac);
				workflowActivityCategoryToWorkflowActivityInfoListMap.put(wac, new Vector<ActivityInfo>());
				this.markModified();
				this.fireWorkflowActivityCategoryAdded(wac);
				return wac;
			} else {
				String message = "The category '" + categoryName + "' already exists.";					
				throw new WorkflowManagerException(message);
			}
		}
	}
	/**
	 * Update an exisiting WorkflowActivityCategory.
	 * @param oldCategoryName [required] - pass in exact name there was before
	 * the update.
	 * @param newCategoryName [optional] - if non-null & different then rename.
	 * It must be unique and not start with a '<'.
	 * @param newDescription [optional] - null means leave alone else set.
	 * @param newDeletable [optional] - null means leave alone else set.
	 * @return WorkflowActivityCategory that was updated.
	 * @throws WorkflowManagerException
	 */
	public WorkflowActivityCategory updateWorkflowActivityCategory(String oldCategoryName, String newCategoryName, String newDescription, Boolean newDeletable) throws WorkflowManagerException {
		// Validate...
		if (oldCategoryName == null) {
			String message = "A non-null category name must be specified.";
			throw new WorkflowManagerException(message);
		}
		if (!isValidWorkflowActivityCategoryName(newCategoryName)) {
			String message = "The new activity category name '" + newCategoryName + "' cannot strt with a '<'.";
			throw new WorkflowManagerException(message);
		}
		if (workflowActivityCategoryNameToWorkflowActivityCategoryMap == null) {
			String message = "A category name to category Map is null.";
			throw new WorkflowManagerException(message);			
		}
		if (workflowActivityCategoryToWorkflowActivityInfoListMap == null) {
			String message = "A category to activity info List Map is null.";
			throw new WorkflowManagerException(message);			
		}
		if (!workflowActivityCategoryNameToWorkflowActivityCategoryMap.containsKey(oldCategoryName)) {
			String message = "A category named '" + oldCategoryName + "' does not exist.";					
			throw new WorkflowManagerException(message);
		}
		WorkflowActivityCategory wac = workflowActivityCategoryNameToWorkflowActivityCategoryMap.get(oldCategoryName);
		if (wac == null) {
			String message = "A category named '" + oldCategoryName + "' does not exist.";					
			throw new WorkflowManagerException(message);			
		}
		
		boolean gotChanges = false;
		
		// The category is renamed only when a new name is given and it differs from the old one. A
		// name already used by another category is refused before anything changes.
		if (newCategoryName != null && !newCategoryName.equals(oldCategoryName)) {
			if (workflowActivityCategoryNameToWorkflowActivityCategoryMap.containsKey(newCategoryName)) {
				String message = "A category named '" + newCategoryName + "' already exists.";					
				throw new WorkflowManagerException(message);
			}
			// 1. remove wac under its old key name
			workflowActivityCategoryNameToWorkflowActivityCategoryMap.remove(oldCategoryName);
			// 2. remove activity infos
			List<ActivityInfo> activityInfos = workflowActivityCategoryToWorkflowActivityInfoListMap.get(wac);
			workflowActivityCategoryToWorkflowActivityInfoListMap.remove(wac);
			// 3. rename wac
			wac.setName(newCategoryName);
			// 4. put wac back in under its new key name
			workflowActivityCategoryNameToWorkflowActivityCategoryMap.put(newCategoryName, wac);
			// 5. transition the activity infos List under wac
			workflowActivityCategoryToWorkflowActivityInfoListMap.put(wac, activityInfos);
			
			gotChanges = true;
		} 		
		String oldDescription = wac.getDescription();		
		// A null newDescription leaves the description alone, and an equal one counts as no
		// change. A description may go from null to a value but never back to null.
		if (oldDescription != null && newDescription != null) {
			if (!newDescription.equals(oldDescription)) {
				wac.setDescription(newDescription);
				gotChanges = true;
			}
		} else if (newDescription != null) {
			wac.setDescription(newDescription);
			gotChanges = true;
		}
		boolean oldDeletable = wac.isDeletable();
		if (newDeletable != null && newDeletable.booleanValue() != oldDeletable) {
			wac.setDeletable(newDeletable);
			gotChanges = true;
		}
		
		// The workspace is marked modified even when nothing changed, but the update event fires
		// only when something did.
		this.markModified();
		if (gotChanges) {
			// newCategoryName is passed as given, so it is null when the name was left alone.
			this.fireWorkflowActivityCategoryUpdated(newCategoryName, null, oldCategoryName);
		}
		return wac;
	}
	/**
	 * Remove the named WorkflowActivityCategory.
	 * 
	 * @param categoryName [required]
	 * @return the WorkflowActivityCategory removed
	 * @throws WorkflowManagerException - if things don't exist or are not
	 * deletable; exception is never thrown if it does exist and is deletable.
	 */
	public WorkflowActivityCategory removeWorkflowActivityCategory(String categoryName) throws WorkflowManagerException {
		// Validate...
		if (categoryName == null) {
			String message = "A non-null category name must be specified.";
			throw new WorkflowManagerException(message);
		}
		
		if (workflowActivityCategoryNameToWorkflowActivityCategoryMap == null) {
			String message = "There are no categories present.";
			throw new WorkflowManagerException(message);			
		}
		if (!workflowActivityCategoryExists(categoryName)) {
			String message = "The category '" + categoryName + "' does not exist.";					
			throw new WorkflowManagerException(message);
		}
		WorkflowActivityCategory wac = this.getWorkflowActivityCategory(categoryName);
		if (!wac.isDeletable()) {
			String message = "The category '" + categoryName + "' is not deletable.";					
			throw new WorkflowManagerException(message);			
		}
		
		wac = workflowActivityCategoryNameToWorkflowActivityCategoryMap.remove(categoryName);
		
		// Both branches mark the workspace modified and fire the removal. The second Map may lack
		// the category, for example when only the name Map held it.
		if ((workflowActivityCategoryToWorkflowActivityInfoListMap != null)
				&& workflowActivityCategoryToWorkflowActivityInfoListMap.containsKey(wac)) {
			workflowActivityCategoryToWorkflowActivityInfoListMap.remove(wac);
			this.markModified();
			this.fireWorkflowActivityCategoryRemoved(wac);
			return wac;
		} else {
			this.markModified();
			this.fireWorkflowActivityCategoryRemoved(wac);
			return wac;
		}
	}
	public void removeAllWorkflowActivityCategories() throws WorkflowManagerException {
		if (workflowActivityCategoryNameToWorkflowActivityCategoryMap == null) {
			return; // nothing present, nothing to remove
		}
		// Iterates over a copy of the entries because removeWorkflowActivityCategory removes from
		// the live Map. Iterating the Map itself would throw ConcurrentModificationException on
		// the next step.
		Set<Map.Entry<String,WorkflowActivityCategory>> copyForRemove = new HashSet<Map.Entry<String,WorkflowActivityCategory>>(workflowActivityCategoryNameToWorkflowActivityCategoryMap.entrySet());
		for (Map.Entry<String,WorkflowActivityCategory> entry : copyForRemove) {
			String categoryName = entry.getKey();
			// A non-deletable category makes this throw part way through. Categories already
			// removed stay removed, and the Maps are not set to null.
			this.removeWorkflowActivityCategory(categoryName);
		}		
		// After this the Maps are null again, so the next addWorkflowActivityCategory recreates
		// them.
		workflowActivityCategoryNameToWorkflowActivityCategoryMap = null;
		workflowActivityCategoryToWorkflowActivityInfoListMap = null;
		
		markModified();
	}
	/**
	 * Get the WorkflowActivityCategory with the given name.
	 * 
	 * @pre categoryName <> null
	 */
	public WorkflowActivityCategory getWorkflowActivityCategory(String categoryName) throws WorkflowManagerException {
		// An empty name is refused as well as null.
		if (categoryName == null || categoryName.equals("")) {
			String message = "A non-null category name must be specified.";
			throw new WorkflowManagerException(message);
		}
		
		if (workflowActivityCategoryNameToWorkflowActivityCategoryMap == null) {
			String message = "There are no categories present.";
			throw new WorkflowManagerException(message);			
		}
		if (!workflowActivityCategoryExists(categoryName)) {
			String message = "The category '" + categoryName + "' does not exist.";					
			throw new WorkflowManagerException(message);
		}
		
		WorkflowActivityCategory wac = workflowActivityCategoryNameToWorkflowActivityCategoryMap.get(categoryName);
		if (wac == null) {
			String message = "A null category was found.";
			throw new WorkflowManagerException(message);			
		}
		return wac;		
	}
	/**
	 * Removes the activity from every category it is in now, then adds it to each given one.
	 * Reversing the order would remove it again from a category that appears in both sets.
	 */
	public void setWorkflowActivityCategories(String activityName, Set activityCategories) throws WorkflowManagerException, RemoteException {
		// Get the complete ActivityInfo tag for the activity.
		ActivityInfo ai = this.getWorkspace().getActivityManager().getActivityInfoByName(activityName);
		String fullActivityClassName = ai.getClassName();
		
		// Remove existing categories in relation to activityName.
		Set oldCategories = getWorkflowActivityCategories(activityName);
		Iterator itr = oldCategories.iterator();
		while (itr.hasNext()) {
			WorkflowActivityCategory oldCategory = (WorkflowActivityCategory) itr.next();
			String categoryName = oldCategory.getName();
			// Each removal marks the workspace modified and fires its own event.
			this.removeWorkflowActivityFromCategory(categoryName, fullActivityClassName);
		}
		
		// Add new ones in relation to activityName.
		Iterator itr1 = activityCategories.iterator();
		while (itr1.hasNext()) {
			WorkflowActivityCategory newCategory = (WorkflowActivityCategory) itr1.next();
			this.addWorkflowActivityToCategory(newCategory.getName(), ai);
		}		
	}
	/**
	 * Return the Set of WorkflowActivityCategories to which the named
	 * workflow activity belongs.
	 */
	public Set<WorkflowActivityCategory> getWorkflowActivityCategories(String activityName) throws WorkflowManagerException, RemoteException {
		Set<WorkflowActivityCategory> categories = new HashSet<WorkflowActivityCategory>();
		
		if (activityName == null || activityName.equals("")) {
			throw new WorkflowManagerException("A non-null, non-empty Activity name is required.");
		}
		ActivityInfo ai = this.getWorkspace().getActivityManager().getActivityInfoByName(activityName);
		if (ai == null) {
			throw new WorkflowManagerException("No ActivityInfo record for activity '" + activityName + "'");
		}
		
		// Uses the variant without "<All>" and "<No>". Those names are not real categories, and
		// getWorkflowActivityCategory would throw for them.
		Map catToAIMap = this.getWorkflowActivityCategoryNameToActivityInfoMap();
		if (catToAIMap == null) {
			throw new WorkflowManagerException("No Category to ActivityINfo Map found");
		}
		Iterator itr = catToAIMap.entrySet().iterator();
		while (itr.hasNext()) {
			Map.Entry entry = (Map.Entry) itr.next();
			String categoryName = (String) entry.getKey();
			List activityInfos = (List) entry.getValue();
			// List.contains uses ActivityInfo.equals, not the name comparator used in the first
			// variant.
			if (activityInfos.contains(ai)) {
				WorkflowActivityCategory category = this.getWorkflowActivityCategory(categoryName);
				categories.add(category);
			}
		}
		return categories;
	}
	/**
	 * Get a shallow copy of the Set of workflow activity categories present.
	 */
	public Set<WorkflowActivityCategory> getWorkflowActivityCategories() {
		if (workflowActivityCategoryToWorkflowActivityInfoListMap == null) {
			return Collections.emptySet();
		} else {
			Set<WorkflowActivityCategory> keySet = workflowActivityCategoryToWorkflowActivityInfoListMap.keySet();
			// Returns a mutable copy, so callers can change it without touching the Map's keys.
			// The empty Set above cannot be modified.
			return new HashSet<WorkflowActivityCategory>(keySet);
		}
	}
	/**
	 * Get a sorted copy of the Set of all workflow activity category names
	 * present in the workspace.
	 */
	public Set<String> getWorkflowActivityCategoryNames() {
		if (workflowActivityCategoryNameToWorkflowActivityCategoryMap == null) {
			return Collections.emptySet();
		} else {
			Set<String> keySet = workflowActivityCategoryNameToWorkflowActivityCategoryMap.keySet();
			// Sorted by the natural String order, not by the StringComparator used for the
			// category Maps.
			return new TreeSet<String>(keySet); // sorted copy
		}
	}
	/**
	 * Get the Set of names of the workflow activity categories that contain
	 * an activity of the given class.
	 * 
	 * @pre workflowActivityClassName <> null
	 */
	public Set<String> getWorkflowActivityCategoryNames(String workflowActivityClassName) {
		if (workflowActivityClassName == null) {
			return Collections.emptySet();
		}
		
		if (workflowActivityCategoryToWorkflowActivityInfoListMap == null) {
			return Collections.emptySet();
		} else {
			// Natural String order, with each category name listed once however many of its
			// entries match.
			Set<String> rset = new TreeSet<String>();
			
			Set<Map.Entry<WorkflowActivityCategory,List<ActivityInfo>>> entrySet = workflowActivityCategoryToWorkflowActivityInfoListMap.entrySet();
			for (Map.Entry<WorkflowActivityCategory,List<ActivityInfo>> entry : entrySet) {
				WorkflowActivityCategory wac = entry.getKey();
				List<ActivityInfo> activityInfos = entry.getValue();
				if (activityInfos != null) {
					for (ActivityInfo ai : activityInfos) {
						String fullClassName = ai.getClassName();
						if (fullClassName.equals(workflowActivityClassName)) {
							rset.add(wac.getName());
						}
					}					
				}				
			}
			return rset;
		}		
	}
	public boolean workflowNodeCategoryExists(String categoryName) {
		if (workflowNodeCategoryNameToWorkflowNodeCategoryMap == null) {
			return false;
		}
		return workflowNodeCategoryNameToWorkflowNodeCategoryMap.containsKey(categoryName);
	}
	/**
	 * @return true if the category exists and is deletable.
	 */
	public boolean isWorkflowNodeCategoryDeletable(String categoryName) throws WorkflowManagerException {
		// A name that does not exist yields false instead of an exception.
		if (!workflowNodeCategoryExists(categoryName)) {
			return false;
		}
		WorkflowNodeCategory wnc = this.getWorkflowNodeCategory(categoryName);
		return wnc.isDeletable();
	}
	/**
	 * Add a new WorkflowNodeCategory.
	 * 
	 * @param categoryName [required] - must be unique.
	 * @param paletteIcon [optional] - the icon that would be displayed next
	 * to the category title.
	 * @param description [optional]
	 * @param deletable [required] - can this category be removed.
	 * 
	 * @return WorkflowNodeCategory
	 * @throws WorkflowManagerException
	 */
	public WorkflowNodeCategory addWorkflowNodeCategory(String categoryName, Icon paletteIcon, String description, boolean deletable) throws WorkflowManagerException {
		// Validate...
		if (categoryName == null || categoryName.equals("")) {
			String message = "A non-null category name must be specified.";
			throw new WorkflowManagerException(message);
		}
		
		boolean createFromScratch = false;
		
		// Create the Maps if this is the first category created...
		if (workflowNodeCategoryNameToWorkflowNodeCategoryMap == null) {
			workflowNodeCategoryNameToWorkflowNodeCategoryMap = new HashMap<String,WorkflowNodeCategory>();
			createFromScratch = true;
		}
		if (workflowNodeCategoryToWorkflowNodeOIDListMap == null) {
			workflowNodeCategoryToWorkflowNodeOIDListMap = new HashMap<WorkflowNodeCategory,List<OID<WorkflowNode>>>();
			createFromScratch = true;
		}
		
		WorkflowNodeCategory wnc = null;
		
		// Do it quick - we know there are no other categories & List instances.
		if (createFromScratch) {
			wnc = new WorkflowNodeCategory(categoryName, paletteIcon, description, deletable);
			workflowNodeCategoryNameToWorkflowNodeCategoryMap.put(categoryName, wnc);
			// Node categories are stored with a null OID List, unlike activity categories, so code
			// reading this Map must handle a null value.
			workflowNodeCategoryToWorkflowNodeOIDListMap.put(wnc, null);
			this.fireWorkflowNodeCategoryAdded(wnc);
			return wnc;
		} else {
			if (!workflowNodeCategoryExists(categoryName)) {
				wnc = new WorkflowNodeCategory(categoryName, paletteIcon, description, deletable);
				workflowNodeCategoryNameToWorkflowNodeCategoryMap.put(categoryName, wnc);
				workflowNodeCategoryToWorkflowNodeOIDListMap.put(wnc, null);
				this.fireWorkflowNodeCategoryAdded(wnc);
				this.markModified();
				return wnc;
			} else {
				String message = "The category '" + categoryName + "' already exists.";					
				throw new WorkflowManagerException(message);
			}
		}
	}
	
}
