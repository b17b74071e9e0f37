package com.valranix.alliance.service.workflow;

import com.valranix.alliance.component.accessor.Accessor;
import com.valranix.alliance.component.workflow.WorkflowActivityCategory;
import com.valranix.alliance.component.workflow.activity.BodyWorkflowActivity;
import com.valranix.alliance.component.workflow.activity.EnterTopologyWorkflowActivity;
import com.valranix.alliance.component.workflow.activity.ExitTopologyWorkflowActivity;
import com.valranix.alliance.component.workflow.activity.ManagedWorkflowActivityImpl;
import com.valranix.alliance.component.workflow.activity.WorkflowActivityImpl;
import com.valranix.alliance.component.workflow.event.WorkflowInstanceStateChangeListener;
import com.valranix.alliance.component.workflow.node.WorkflowNode;
import com.valranix.alliance.component.workflow.node.WorkflowNodeCategory;
import com.valranix.alliance.component.workflow.node.WorkflowNodeImpl;
import com.valranix.alliance.service.activity.ActivityInfo;
import com.valranix.alliance.service.activity.ActivityInfoNameComparator;
import com.valranix.alliance.service.activity.ActivityManager;
import com.valranix.alliance.service.language.ClassID;
import com.valranix.alliance.service.language.LanguageManager;
import com.valranix.alliance.service.language.LanguageManagerImpl;
import com.valranix.alliance.service.language.event.JavaCompilerException;
import com.valranix.alliance.service.object.OID;
import com.valranix.alliance.service.object.ObjectManager;
import com.valranix.alliance.service.workflow.event.WorkflowManagerException;
import com.valranix.alliance.service.workspace.Workspace;
import com.valranix.alliance.service.workspace.WorkspaceManagerImpl;
import com.valranix.alliance.util.MessageHandler;
import com.valranix.alliance.util.UniqueVector;
import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

/**
 * Keeps category maps for workflow nodes and workflow activities, and registers itself as a
 * property change listener on every node it files.
 */
public class WorkflowManagerImpl extends WorkspaceManagerImpl implements WorkflowManager, Serializable,
        WorkflowInstanceStateChangeListener{

    protected Map<String,WorkflowActivityCategory> workflowActivityCategoryNameToWorkflowActivityCategoryMap;
    protected Map<WorkflowActivityCategory,List<ActivityInfo>> workflowActivityCategoryToWorkflowActivityInfoListMap;
    protected Map<String,WorkflowNodeCategory> workflowNodeCategoryNameToWorkflowNodeCategoryMap;
    protected Map<WorkflowNodeCategory,List<OID<WorkflowNode>>> workflowNodeCategoryToWorkflowNodeOIDListMap;

    /**
     * Adds a copy of the WorkflowNode referred to by the given OID to
     * the named WorkflowNodeCategory.
     * @param categoryName the name of the category
     * @param workflowNodeOID the OID of the node to copy
     * @return the newly created clone of WorkflowNode referred to by the
     * given OID
     */
    public WorkflowNode addWorkflowNode(String categoryName, OID workflowNodeOID)
            throws WorkflowManagerException, java.rmi.RemoteException{
        
        if (categoryName==null){
            String message = "A non-null category name must be specified.";
            throw new WorkflowManagerException(message);
        }
        if (workflowNodeOID==null){
            String message = "A non-null workflow node OID must be specified.";
            throw new WorkflowManagerException(message);
        }
        // The license is checked before the category is looked up, so an unlicensed OID fails even
        // if the category name is unknown.
        checkLicense(workflowNodeOID);

        if (workflowNodeCategoryNameToWorkflowNodeCategoryMap==null){
            String message = "There are no categories present.";
            throw new WorkflowManagerException(message);
        }
        if (! workflowNodeCategoryNameToWorkflowNodeCategoryMap.containsKey(categoryName)){
            String message = "The specified category '"+categoryName+"' does not exist.";
            throw new WorkflowManagerException(message);
        }

        WorkflowNodeCategory wnc = workflowNodeCategoryNameToWorkflowNodeCategoryMap.get(categoryName);
        WorkflowNode oldWorkflowNode = (WorkflowNode)workflowNodeOID.getObject();

        String oldWorkflowNodeClassName = oldWorkflowNode.getClass().getName();
        Map<String,Object> modelArgs = new HashMap<String,Object>();
        // The new node is built from the "fromNode" entry, which holds the OID of the node being
        // copied.
        modelArgs.put("fromNode",workflowNodeOID);

        //The ObjectManager constructs a new instance of the old node's class, passing it
        //the Map whose "fromNode" entry refers to the node to copy.
        ObjectManager om = getWorkspace().getObjectManager();
        OID newWorkflowNodeOID;
        try {
            // RemoteException passes through unchanged; class loading and I/O failures are wrapped
            // so callers see WorkflowManagerException.
            newWorkflowNodeOID = om.addObject(oldWorkflowNodeClassName,modelArgs);
        } catch (java.rmi.RemoteException ex) {
            throw ex;
        } catch (ClassNotFoundException ex) {
            throw new WorkflowManagerException(ex.getMessage(),ex);
        } catch (java.io.IOException ex) {
            throw new WorkflowManagerException(ex.getMessage(),ex);
        }
        
        WorkflowNode newWorkflowNode = (WorkflowNode)newWorkflowNodeOID.getObject();
        addWorkflowNode(wnc,newWorkflowNode);

        markModified();

        return newWorkflowNode;
    }
    
    /**
     * Adds the specified Workflow WorkflowNode description to the named WorkflowNodeCategory.
     */
    public WorkflowNode addWorkflowNode(String categoryName,
            String label, String description, javax.swing.Icon icon,
            String enterActivityClassName,String exitActivityClassName,
            List bodyActivityClassNameList)
            throws ClassNotFoundException, WorkflowManagerException, java.rmi.RemoteException{
                        
        if (categoryName==null){
            String message = "A non-null category name must be specified.";
            throw new WorkflowManagerException(message);
        }

        if (workflowNodeCategoryNameToWorkflowNodeCategoryMap==null){
            String message = "There are no categories present.";
            throw new WorkflowManagerException(message);
        }
        if (! workflowNodeCategoryNameToWorkflowNodeCategoryMap.containsKey(categoryName)){
            String message = "The specified category '"+categoryName+"' does not exist.";
            throw new WorkflowManagerException(message);
        }

        WorkflowNodeCategory wnc =
                (WorkflowNodeCategory)workflowNodeCategoryNameToWorkflowNodeCategoryMap.get(categoryName);

        Workspace workspace = getWorkspace();
        // A null enter or exit class name gives a null ClassID rather than an error.
        ClassID enterActivityClassID = enterActivityClassName==null?
            null:new ClassID<>(workspace,enterActivityClassName);
        ClassID exitActivityClassID = exitActivityClassName==null?
            null:new ClassID<>(workspace,exitActivityClassName);

        List<ClassID> bodyActivityClassIDList=null;
        // A null body list stays null in the node, not empty.
        if (bodyActivityClassNameList!=null){
            bodyActivityClassIDList=new Vector<ClassID>(bodyActivityClassNameList.size());
            for (Iterator itr=bodyActivityClassNameList.iterator();itr.hasNext();){
                // Every element must be a String; any other element fails this cast with
                // ClassCastException.
                String bodyActivityClassName = (String)itr.next();
                ClassID activityID = new ClassID<>(workspace,bodyActivityClassName);
                bodyActivityClassIDList.add(activityID);
            }//end for
        }//end if        
        WorkflowNode newWorkflowNode=
            new WorkflowNodeImpl(label,description,icon
                ,enterActivityClassID
                ,exitActivityClassID
                ,bodyActivityClassIDList);        

        // The node is added to the ObjectManager before it is filed under the category and
        // listeners are notified.
        workspace.getObjectManager().addObject(newWorkflowNode);

        addWorkflowNode(wnc,newWorkflowNode);

        markModified();
        
        return newWorkflowNode;
    }

    /**
     * Adds the WorkflowNode  to the internal data structures and
     * notifies any registered listeners.
     * @param wnc the WorkflowNodeCategory
     * @param newWorkflowNode the WorkflowNode to add
     */
    protected void addWorkflowNode(WorkflowNodeCategory wnc, WorkflowNode newWorkflowNode)
            throws WorkflowManagerException, java.rmi.RemoteException {
        
        // Assumes the category-to-node map is non-null; callers check only the name map. The list
        // for a category is created on first use.
        List<OID<WorkflowNode>> nodeOIDList = workflowNodeCategoryToWorkflowNodeOIDListMap.get(wnc);
        if (nodeOIDList==null){
            nodeOIDList = new UniqueVector<OID<WorkflowNode>>();
            workflowNodeCategoryToWorkflowNodeOIDListMap.put(wnc,nodeOIDList);
        }

        //register this object as a property change listener on the node
        try {
            Accessor ac=newWorkflowNode.getAccessor(
                "com.valranix.alliance.component.accessor.PropertyChangeListenerAccessorImpl");
            ac.addListener(this);
        }
        catch (java.lang.ClassNotFoundException ex) {                      
            // A failure to get the accessor is reported, not thrown, so the node is still filed
            // and announced without this listener attached.
            MessageHandler.error(ex);
        }

        nodeOIDList.add(newWorkflowNode.getOID());
        // Listeners are notified after the OID is in the list, so they can already find the node
        // in its category.
        fireWorkflowNodeAdded(wnc.getName(),newWorkflowNode);
    }

    public Map<String,Object> getWorkflowNodeInfoMap(String categoryName,OID<WorkflowNode> workflowNodeOID){
        
        // Failures here are reported through MessageHandler and answered with an empty map instead
        // of an exception.
        if (categoryName==null){
            MessageHandler.error("A non-null category name must be specified.");
            return Collections.emptyMap();
        }
        if (workflowNodeOID==null){
            MessageHandler.error("A non-null workflow node OID must be specified.");
            return Collections.emptyMap();
        }

        if (workflowNodeCategoryNameToWorkflowNodeCategoryMap==null){
            MessageHandler.error("There are no categories present.");
            return Collections.emptyMap();
        }
        if (! workflowNodeCategoryNameToWorkflowNodeCategoryMap.containsKey(categoryName)){
            MessageHandler.error("The specified category '" + categoryName + "' does not exist.");
            return Collections.emptyMap();
        }

        WorkflowNodeCategory wnc =
                (WorkflowNodeCategory)workflowNodeCategoryNameToWorkflowNodeCategoryMap.get(categoryName);
        
        List<OID<WorkflowNode>> nodeOIDList = workflowNodeCategoryToWorkflowNodeOIDListMap.get(wnc);
        if (nodeOIDList==null){
            MessageHandler.error("There is not a List of workflow nodes for the specified category.");
            return Collections.emptyMap();
        }
        // The node must belong to the named category; an OID from another category gives an empty
        // map.
        if (! nodeOIDList.contains(workflowNodeOID)){
            MessageHandler.error("The given workflow node OID is not in the specified category.");
            return Collections.emptyMap();
        }

        return getWorkflowNodeInfoMap(workflowNodeOID);
    }

    /**
     * Returns a List of Map instances for each WorkflowNode instance in the specified category.
     * @param categoryName the name of the category
     * @return a List of Map instances for each workflowNode or an empty List
     */         
    public Collection<Map<String,Object>> getWorkflowNodeInfoMaps(String categoryName){
                
        if (categoryName==null){
            MessageHandler.error("A non-null category name must be specified.");
            return Collections.emptyList();
        }

        if (workflowNodeCategoryNameToWorkflowNodeCategoryMap==null){
            MessageHandler.error("There are no categories present.");
            return Collections.emptyList();
        }
        if (! workflowNodeCategoryNameToWorkflowNodeCategoryMap.containsKey(categoryName)){
            MessageHandler.error("The specified category '" + categoryName + "' does not exist.");            
            return Collections.emptyList();
        }

        WorkflowNodeCategory wnc =
                (WorkflowNodeCategory)workflowNodeCategoryNameToWorkflowNodeCategoryMap.get(categoryName);
        
        List<OID<WorkflowNode>> nodeOIDList = workflowNodeCategoryToWorkflowNodeOIDListMap.get(wnc);    
        // A category with no list yet has no nodes, so an empty list is returned without reporting
        // an error.
        if (nodeOIDList==null){
            return Collections.emptyList();
        }

        List<Map<String,Object>> nodeMaps = new Vector<Map<String,Object>>();
        for (Iterator itr=nodeOIDList.iterator();itr.hasNext();){
            OID<WorkflowNode> workflowNodeOID = (OID<WorkflowNode>)itr.next();
            Map<String,Object> nodeMap = getWorkflowNodeInfoMap(workflowNodeOID);
            nodeMaps.add(nodeMap);
        }//end for

        return nodeMaps;
    }
        
    /**
     * Returns whether the given name can be a valid category name.
     * @return whether the given name can be a valid category name.
     */
    public boolean isValidWorkflowActivityCategoryName(String categoryName){
        
        // Null is treated as the empty string, which is a valid name; only names starting with "<"
        // are rejected, for example "<x>".
        if (categoryName==null) categoryName="";
        if (categoryName.startsWith("<")) return false;
        
        return true;
    }
                            
    /**
     * Returns whether the given class is a workflow activity.
     * <br>A workflow activity extends WorkflowActivityImpl or ManagedWorkflowActivityImpl
     * and implements one of
     *
     * <br><br>com.valranix.alliance.component.workflow.activity.BodyWorkflowActivity
     * <br>com.valranix.alliance.component.workflow.activity.EnterTopologyWorkflowActivity
     * <br>com.valranix.alliance.component.workflow.activity.ExitTopologyWorkflowActivity.
     *
     * @return true if the given class is a workflow activity
     * @throws WorkflowManagerException if the class cannot be loaded or is not a workflow activity
     */
    public boolean isWorkflowActivity(String fullClassName)
            throws WorkflowManagerException, java.rmi.RemoteException{
        
        // This method only returns true or throws; every failed check becomes a
        // WorkflowManagerException.
        try{
            // The cast requires the workspace's LanguageManager to be a LanguageManagerImpl; any
            // other implementation fails with ClassCastException.
            LanguageManagerImpl lm = (LanguageManagerImpl)getWorkspace().getLanguageManager();
            Class workflowActivityClass = lm.loadClass(fullClassName);
        
            // Both superclass checks must fail to reject the class; extending either one is enough
            // to continue.
            if ((! WorkflowActivityImpl.class.isAssignableFrom(workflowActivityClass)) &&
                (! ManagedWorkflowActivityImpl.class.isAssignableFrom(workflowActivityClass)) ){
                String message = "The class named '"+fullClassName+"' does not extend [Managed]WorkflowActivityImpl.";
                throw new WorkflowManagerException(message);
            }
        
            //Finally, verify that the class implements a workflow activity interface (not just
            //an extension of WorkflowActivityImpl or ManagedWorkflowActivityImpl.
            if (BodyWorkflowActivity.class.isAssignableFrom(workflowActivityClass)){
                return true;
            }
            if (EnterTopologyWorkflowActivity.class.isAssignableFrom(workflowActivityClass)){
                return true;
            }
            if (ExitTopologyWorkflowActivity.class.isAssignableFrom(workflowActivityClass)){
                return true;
            }
        
            String message = "The class named '"+fullClassName+"' does not implement a workflow activity interface.";
            throw new WorkflowManagerException(message);
        }
        catch (ClassNotFoundException ex){
            String message = "Cannot load the class '"+fullClassName+"'. "+
                    "Please check class name validity.";
            // The message replaces the ClassNotFoundException, which is not passed on as the
            // cause.
            throw new WorkflowManagerException(message);
        }        
    }
        
    /**
     * Creates a new workflow activity through the Activity Manager.
     * @param name the name of the activity
     * @param fullClassName the full class name of the newly implemented activity
     * @param description the description of the activity
     * @param extendsFullClassName the full name of the class that the new activity extends
     * @param implementsFullInterfaceName the full name of the interface that the new activity implements
     * @param languageName the registered name of the programming language
     * @return an ActivityInfo instance describing the newly implemented activity
     * @throws java.lang.ClassNotFoundException if the specified class cannot be loaded
     * @throws com.valranix.alliance.service.language.event.JavaCompilerException
     */
    public ActivityInfo createWorkflowActivity(String name, String fullClassName,
            String description, String extendsFullClassName, String implementsFullInterfaceName,
            String languageName)
            throws ClassNotFoundException, JavaCompilerException,
            java.rmi.RemoteException{

        ActivityManager am = getWorkspace().getActivityManager();
        // The "workflow" key is the same activity type used by importWorkflowActivity when asking
        // for language extensions.
        return am.createActivity("workflow",name,fullClassName,description,
            extendsFullClassName, implementsFullInterfaceName, languageName);        
    }
    
    /**
     * Returns the ActivityInfo of a newly imported workflow activity that is already defined and
     * compiled.
     * @param name the name of the activity
     * @param fullClassName the full class name of the imported workflow activity.
     * @param description the description of the activity
     * @param languageName the unique (registered name) of the programming language
     * @throws java.lang.ClassNotFoundException if the specified class cannot be loaded
     */
    public ActivityInfo importWorkflowActivity(String name,
        String fullClassName,
        String description,
        String languageName)
        throws ClassNotFoundException,
        WorkflowManagerException,
        java.rmi.RemoteException{

        if (languageName!=null){
            ActivityManager am = getWorkspace().getActivityManager();
            List<String> languageExtensions = am.getActivityLanguageExtensions("workflow",languageName);
            if (languageExtensions.size()>0){
                String languageExtension = languageExtensions.get(0);
                LanguageManager lm = getWorkspace().getLanguageManager();
                // The extension is recorded before registration, so it stays set even if
                // registerWorkflowActivity below throws. Only the first extension the
                // ActivityManager lists is used; with none, nothing is set.
                lm.setLanguageExtension(fullClassName,languageExtension);
            }
        }
        
        ActivityInfo ai = new ActivityInfo(name,fullClassName,description);
        registerWorkflowActivity(ai);
        return ai;
    }
    
    /**
     * Registers the given ActivityInfo of an already implemented and compiled activity
     * with the Activity Manager.
     */
    private void registerWorkflowActivity(ActivityInfo ai)
            throws ClassNotFoundException, WorkflowManagerException, java.rmi.RemoteException{

        // Checks run in this order: empty name, empty class name, duplicate name, duplicate class
        // name, then loading and checking the class. markModified runs only if all pass.
        if (ai.getName()==null||ai.getName().equals("")){
            String message = "A non-null name must be specified.";
            throw new WorkflowManagerException(message);
        }

        if (ai.getClassName()==null||ai.getClassName().equals("")){
            String message = "A non-null class name must be specified.";
            throw new WorkflowManagerException(message);
        }

        ActivityManager am = getWorkspace().getActivityManager();
        
        if (am.activityExistsByName(ai.getName())){
            String message = "An activity already exists with the name '"+ai.getName()+"'.";
            throw new WorkflowManagerException(message);
        }

        if (am.activityExistsByClassName(ai.getClassName())){
            String message = "An activity already exists with the class name '"+ai.getClassName()+"'.";
            throw new WorkflowManagerException(message);
        }

        // isWorkflowActivity throws rather than returning false, so a class that fails the check
        // reaches the caller as that method's WorkflowManagerException.
        if (!isWorkflowActivity(ai.getClassName())){
            String message = "An activity with the class name '"+ai.getClassName()+"' does not exist.";
            throw new WorkflowManagerException(message);
        }
        am.registerActivity(ai);
        
        markModified();
    }

    /**
     * Register the given workflow activity and replace the previous registered activity
     * that has the same FullClassName.
     * <br>If the previous activity name maps to a different FullClassName, then
     * generate a new activity name to preserve activity name uniqueness.
     */
    private ActivityInfo replaceWorkflowActivityByClassName(String name, String fullClassName, String description)
            throws ClassNotFoundException, WorkflowManagerException, java.rmi.RemoteException{

        if (name==null||name.equals("")){
            String message = "A non-null name must be specified.";
            throw new WorkflowManagerException(message);
        }
        if (fullClassName==null||fullClassName.equals("")){
            String message = "A non-null class name must be specified.";
            throw new WorkflowManagerException(message);
        }

        // isWorkflowActivity never returns false, so an invalid class ends the call with its
        // exception rather than a null result.
        if (! isWorkflowActivity(fullClassName)) return null;
        
        ActivityManager am = getWorkspace().getActivityManager();

        boolean activityNameExists = am.activityExistsByName(name);
        boolean classNameExists = am.activityExistsByClassName(fullClassName);
        
        ActivityInfo nameAI = activityNameExists?am.getActivityInfoByName(name):null;
        ActivityInfo classAI = classNameExists?am.getActivityInfoByClassName(fullClassName):null;
        ActivityInfo ai = null;

        // Four outcomes: class and name both registered to the same ActivityInfo updates its
        // description; class registered under another name, or under no matching name, throws;
        // class new and name free registers a fresh entry; class new and name taken renames the
        // holder first.
        if (classNameExists){
            if (!activityNameExists){
                String message = "Cannot create an activity which shares the same activity class (fullClassName='" + fullClassName + "').";
                throw new WorkflowManagerException(message);
            }
            if (!classAI.equals(nameAI)){
                String message = "Cannot create an activity which shares the same activity class (name='" + name + "').";
                throw new WorkflowManagerException(message);
            }
            ai = classAI;
            // This changes the ActivityInfo held by the ActivityManager in place; no new
            // registration is made.
            ai.setDescription(description);
        }
        else{
            //the class name does not exist
            //if the name exists, then generate a unique name
            if (activityNameExists){
                // The activity already holding the name gives it up, so the new class keeps the
                // requested name. For example, with "A" held by p.X, registering "A" for p.Y
                // renames p.X's entry to a generated name and registers p.Y as "A".
                String uniqueActivityName = am.generateActivityName(name);
                nameAI.setName(uniqueActivityName);
            }
            ai = new ActivityInfo(name,fullClassName,description);
            am.registerActivity(ai);
        }

        markModified();

        return ai;
    }
            
    /**
     * Unregister the named workflow activity.
     */
    public String deleteWorkflowActivity(String fullClassName) throws java.rmi.RemoteException{

        return unregisterWorkflowActivity(fullClassName);
    }

    private String unregisterWorkflowActivity(String fullClassName) throws java.rmi.RemoteException{

        if (fullClassName==null){
            MessageHandler.error("A non-null activity class name must be specified.");
            return null;
        }
        
        if (workflowActivityCategoryToWorkflowActivityInfoListMap==null){
            MessageHandler.error("There are no categories present.");
            return null;
        }
        
        ActivityManager am = getWorkspace().getActivityManager();
        for (Iterator itr=workflowActivityCategoryToWorkflowActivityInfoListMap.entrySet().iterator();itr.hasNext();){
            Map.Entry entry = (Map.Entry)itr.next();
            List activityInfos = (List)entry.getValue();
            // The lookup gives the same result on every pass; an entry is removed from each
            // category list that contains it, so an activity filed under several categories leaves
            // all of them.
            ActivityInfo ai = am.getActivityInfoByClassName(fullClassName);
            if (activityInfos!=null&&activityInfos.contains(ai)){
                activityInfos.remove(ai);
            }                
        }

        // Entries must leave the category lists before this call, because the loop above finds
        // them through getActivityInfoByClassName, which needs the activity to still be
        // registered.
        am.unregisterActivity(fullClassName);
        
        markModified();
        
        // The class name is returned whether or not any category held the activity; null is
        // returned only for the two error cases above.
        return fullClassName;
    }
        
    /**
     * @return a SortedSet of ActivityInfo Objects (sorted by name)
     * @param interfaceClassName - the name of the interface that the
     * compiled WorkflowActivity for which an ActivityInfo is registered implements.
     */
    public SortedSet<ActivityInfo> getWorkflowActivities(String interfaceClassName)
            throws java.rmi.RemoteException{

        // A null interface name is mapped to the sentinel string, so null and the sentinel both
        // select all three workflow activity interfaces.
        if (interfaceClassName==null) interfaceClassName="placeholder - no actual interface tag hierarchy is implemented to support it";

        ActivityManager am = getWorkspace().getActivityManager();
        // The TreeSet keeps one entry for any ActivityInfos its comparator ranks equal, so this
        // set can be smaller than the sum of the three lookups.
        SortedSet<ActivityInfo> activityInfos = new TreeSet<ActivityInfo>(new ActivityInfoNameComparator());

        // The sentinel is matched ignoring case; any other string is passed straight to the
        // ActivityManager as an interface name.
        if (interfaceClassName.compareToIgnoreCase("placeholder - no actual interface tag hierarchy is implemented to support it")
                == 0){
            activityInfos.addAll(am.getActivityInfos(BodyWorkflowActivity.class.getName()));
            activityInfos.addAll(am.getActivityInfos(EnterTopologyWorkflowActivity.class.getName()));
            activityInfos.addAll(am.getActivityInfos(ExitTopologyWorkflowActivity.class.getName()));
        }
        else {
            activityInfos.addAll(am.getActivityInfos(interfaceClassName));
        }
        
        return activityInfos;
    }
    
    /**
     * Query the underlying Language Manager for resources, filtered by the class
     * files of the registered workflow activities.
     */
    public String[][] queryWorkflowActivities(Map<String,Object> queryInputMap) 
        throws java.lang.IllegalArgumentException, java.rmi.RemoteException{
        
        if (queryInputMap==null) throw new java.lang.IllegalArgumentException("The input Map must be non-null.");
        
        Set<String> workflowActivityClassNameSet = new HashSet<String>();
        SortedSet activityInfos = getWorkflowActivities("placeholder - no actual interface tag hierarchy is implemented to support it");        
        for (Iterator itr=activityInfos.iterator();itr.hasNext();){
            ActivityInfo info = (ActivityInfo)itr.next();
            if (info!=null){
                // Class names become resource paths, so "p.q.R" yields "p/q/R.class".
                workflowActivityClassNameSet.add(
                    info.getClassName().replace('.','/')+".class");
            }
        }//end for
        
        //Add a filter containing the identified workflow activity class names
        queryInputMap.put("classNameFilterSet",workflowActivityClassNameSet);
        
        //query
        LanguageManager lm = getWorkspace().getLanguageManager();
        String[][] data = lm.queryResources(queryInputMap);
        
        return data;
    }
    
    /**
     * Returns all of the ActivityInfos <br>(that are implementions of the
     * given Interface class name)<br> as a Map of class name to ActivityInfo -- 
     * note: derivative class hierarchies are ignored.
     */
    public Map<String,ActivityInfo> getWorkflowActivityClassNameToActivityInfoMap(String interfaceFullClassName)
        throws  java.rmi.RemoteException{
        
        ActivityManager am = getWorkspace().getActivityManager();
        Collection<ActivityInfo> activityInfos = am.getActivityInfos(interfaceFullClassName);
        Map<String,ActivityInfo> wacnToAIMap = new HashMap<String,ActivityInfo>();
        for (ActivityInfo activityInfo:activityInfos){
            if (activityInfo!=null){
                // If two ActivityInfos share a class name, the later one overwrites the earlier;
                // null entries are skipped.
                wacnToAIMap.put(activityInfo.getClassName(),activityInfo);
            }
        }
        return wacnToAIMap;                
    }
    
    /**
     * Add the workflow activity (specified by the given ActivityInfo instance)
     * to the named WorkflowActivityCategory.
     */
    public ActivityInfo addWorkflowActivityToCategory(String categoryName,ActivityInfo activityInfo)
            throws WorkflowManagerException, java.rmi.RemoteException{
        
        // Unlike the node methods, an empty category name is rejected here as well as null.
        if (categoryName==null||categoryName.equals("")){
            String message = "A non-null category name must be specified.";
            throw new WorkflowManagerException(message);
        }
        if (activityInfo==null){
            String message = "A non-null activityInfo must be specified.";
            throw new WorkflowManagerException(message);
        }

        if (workflowActivityCategoryNameToWorkflowActivityCategoryMap==null){
            String message = "There are no categories present.";
            throw new WorkflowManagerException(message);
        }
        
        if (workflowActivityCategoryToWorkflowActivityInfoListMap==null){
            String message = "There are no category to activity infos Map present.";
            throw new WorkflowManagerException(message);
        }
        if (! workflowActivityCategoryNameToWorkflowActivityCategoryMap.containsKey(categoryName)){
            String message = "The specified category '"+categoryName+"' does not exist.";
            throw new WorkflowManagerException(message);
        }

        WorkflowActivityCategory wac = 
            workflowActivityCategoryNameToWorkflowActivityCategoryMap.get(categoryName);

        //Use the ActivityInfo currently registered with the Activity Manager
        //rather than the instance passed in.
        String fullClassName = activityInfo.getClassName();
        ActivityManager am = getWorkspace().getActivityManager();
        // A null ActivityManager or an unregistered class name both end in the same exception.
        if (am==null || am.getActivityInfoByClassName(fullClassName)==null){
            String message = "Cannot determine if the activity has been registered with the Activity Manager.";
            throw new WorkflowManagerException(message);
        }
        // The category list must hold the instance the ActivityManager holds, since
        // unregisterWorkflowActivity removes entries by comparing against that registered instance
        // rather than the caller's copy.
        ActivityInfo ai = am.getActivityInfoByClassName(fullClassName);
        List<ActivityInfo> activityInfoList = workflowActivityCategoryToWorkflowActivityInfoListMap.get(wac);
        // The list is created on first use; an ActivityInfo already in the list is not added
        // twice, but markModified still runs.
        if (activityInfoList == null){
            activityInfoList = new Vector<ActivityInfo>();
            workflowActivityCategoryToWorkflowActivityInfoListMap.put(wac,activityInfoList);
            activityInfoList.add(ai);
        }
        else if (! activityInfoList.contains(ai)){
            activityInfoList.add(ai);
        }

        markModified();
                
        return ai;
    }
}
