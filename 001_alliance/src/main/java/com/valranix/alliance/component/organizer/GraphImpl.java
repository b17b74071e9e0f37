package com.valranix.alliance.component.organizer;

import com.valranix.alliance.component.link.Link;
import com.valranix.alliance.service.link.LinkManager;
import com.valranix.alliance.service.object.OID;
import com.valranix.alliance.util.MessageHandler;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * A reference implementation managed object provider for a directed acyclic graph.
 * 
 * <P>GraphImpl provides a default implementation of the Graph interface for managing
 * connected GraphNodes. Graph subclasses the 
 * OrganizerImpl class and is only directly usable with instances of classes that
 * implement the GraphNode interface.</P>
 * 
 */
public class GraphImpl extends OrganizerImpl implements Graph {

    /** The standard Java Serialization version identifier. */
    static final long serialVersionUID = -7391301835072769776L;

    /**
     * Creates a new instance of GraphImpl.
     *
     * @throws RemoteException If the super constructor throws one.
     */
    public GraphImpl() throws RemoteException
    {
        super();
    }

    //- Do nothing handlers

    private void readObject(ObjectInputStream in) throws java.io.IOException, ClassNotFoundException
    {
        // Only default field serialization runs, so changeListeners and suspendChangeNotices are
        // written and read with the graph like any other non-transient field.
        in.defaultReadObject();
    }


    private void writeObject(ObjectOutputStream out) throws java.io.IOException
    {
        out.defaultWriteObject();
    }

    /**
     * Adds node to this graph instance.
     *
     * @param nodeRef The node to add
     * @return True if succeeded, else false
     *
     */
    public synchronized boolean addNode(ObjectReference nodeRef)
    {
        boolean success;

        // The change notice below fires whether or not add succeeded, so listeners may hear of a
        // change that did not happen.
        success = add(nodeRef);
        fireChange();

        return success;
    }

    /**
     * Adds a new GraphNode object reference to this graph instance on the specified class name.
     */
    public synchronized ObjectReference addNode(String className)
    throws RemoteException, ClassNotFoundException, IOException
    {
        OID refOID = addObject(className);

        // addObject hands back the OID of the new reference entry, and resolving it gives the
        // ObjectReference that callers then use for links and lookups.
        return (ObjectReference) refOID.getObject();
    }

    /**
     * Adds a new node with a specified set of properties. This method is similar in function 
     * to the same method of organizers that support adding nodes by class name.
     */
    public synchronized ObjectReference addNode(String className, Map modelProperties)
    throws RemoteException, ClassNotFoundException, IOException
    {
        OID refOID = addObject(className, modelProperties);

        return (ObjectReference) refOID.getObject();
    }

    /**
     * Adds a new GraphNode object reference to this graph instance on the specified target object.
     */
    public synchronized ObjectReference addNode(Object nodeSpecifier) throws RemoteException
    {
        OID refOID = addObject(nodeSpecifier);

        return (ObjectReference) refOID.getObject();

    }

    /**
     * Adds a collection of nodes to this graph instance. If ! all nodes are
     * added, the graph's state is undefined.
     *
     * @param nodes The collection of nodes to add
     * @return True if all nodes were added, else false
     */
    public synchronized boolean addNodes(Collection nodes)
    {
        boolean success = true;

        // A null or empty collection returns false without a change notice.
        if  ((nodes == null) || (nodes.size() == 0))
        {
            return false;
        }

        success = addAll(nodes);
        // A notice fires only when addAll reports full success; a partial add stays silent.
        if  (success)
        {
            fireChange();
        }

        return success;
    }

    /**
     * Gets all nodes for a given node in the graph. The given node must be in the graph.
     *
     * @param root The root node
     * @return The collection of the nodes adjacent to root
     *
     */
    public Collection<OID<? extends ObjectReference>> getAdjacentNodes(ObjectReference root) throws RemoteException
    {
        // The link manager's set is copied into a new Vector, so callers may change the result
        // without touching the link manager. The order is the set's iteration order.
        java.util.List<OID<? extends ObjectReference>> nl = new Vector<OID<? extends ObjectReference>>();
        LinkManager lm = getWorkspace().getLinkManager();
        OID<? extends ObjectReference> rootOID = root.getOID();

        java.util.Set<OID> sourceTargets = lm.getLinkSourceTargets(rootOID);
        for (OID x : sourceTargets)
        {
            nl.add(x);
        }

        return nl;
    }

    /**
     * Gets all nodes for a given node in the graph. This method is the opposite of getAdjacentNodes(Object).
     * The given node must be in the graph.
     *
     * @param root The root node
     * @return The collection of the nodes adjacent to root
     *
     */
    public Collection<OID<? extends ObjectReference>> getPreviousNodes(ObjectReference root) throws RemoteException
    {
        java.util.List<OID<? extends ObjectReference>> nl = new Vector<OID<? extends ObjectReference>>();
        LinkManager lm = getWorkspace().getLinkManager();
        OID<? extends ObjectReference> rootOID = root.getOID();

        // This is the reverse of getAdjacentNodes: OIDs of nodes with links into rootOID. An empty
        // result marks a node with zero fan-in.
        java.util.Set<OID> targetTargets = lm.getLinkTargetSources(rootOID);
        for (OID x : targetTargets)
        {
            nl.add(x);
        }

        return nl;
    }

    /**
     * Gets all nodes in the graph. The returned collection should not be modified.
     *
     * @return A Collection of ObjectReference objects representing all the nodes in the graph.
     */
    public Collection<ObjectReference> getNodes()
    {
        java.util.List<ObjectReference> nodes = new Vector<ObjectReference>();

        // Organizer entries include link entries, not only nodes. Only entries whose resolved
        // object is a GraphNode are returned.
        Iterator itr = values().iterator();
        while (itr.hasNext())
        {
            ObjectReference ref = (ObjectReference) itr.next();
            try
            {
                // Any failure to resolve or test an entry drops it from the result instead of
                // failing the call, so a broken entry looks the same as a missing one.
                if  (ref.getResolvedObjectOID().isObjectInstanceOf(GraphNode.class.getName()))
                {
                    nodes.add(ref);
                }
            }
            catch (Exception e)
            {
                // Skip invalid graph OIDs
            }
        }

        return nodes;
    }

    /**
     * Gets the start node of this graph: the only node if there is just one, else the node
     * matching the start node label (preferring nodes with no incoming links), else the first
     * node with no incoming links, else null.
     */
    public ObjectReference getStartNodeReference()
    throws RemoteException
    {
        Collection          allNodeRefs = getNodes();
        
        // With exactly one node, that node is returned even if its label differs from the start
        // node label.
        if  (allNodeRefs.size() == 1)
        {
            // If there's only one node, return it as the start node in this graph
            //
            return (ObjectReference) allNodeRefs.iterator().next();
        }
        
        // Get the view of the graph with no incoming references
        //
        Collection          allZeroFanInNodeOIDs = getZeroFanInNodeReferenceOIDs(null);
        // The zero fan-in set is computed once, before the label is read. It serves both the label
        // search and the fallback below.
        String              startNodeLabel = getStartNodeLabel();

        if  (startNodeLabel != null)
        {
            // Find a zero req node that matches the start node label
            //
            OID<? extends ObjectReference> oid;
            GraphNode           graphNode;
        
            // Look at the nodes with no incoming requisites first
            for (Iterator iterator = allZeroFanInNodeOIDs.iterator(); iterator.hasNext();)
            {
                oid = (OID<? extends ObjectReference>) iterator.next();
                graphNode = (GraphNode) oid.getResolvedObject();
    
                // Matching ignores case. A GraphNodeImpl label is never null here, because its
                // getLabel turns null into an empty string.
                if  (startNodeLabel.equalsIgnoreCase(graphNode.getLabel())) {
                    return oid.getObject();
                }
            }
    
            // None found, look at all the nodes now
            Iterator iterator = allNodeRefs.iterator();
            ObjectReference ref;
            
            while (iterator.hasNext()) 
            {
                ref = (ObjectReference) iterator.next();
                
                graphNode = (GraphNode) ref.getResolvedObject();
    
                if  (startNodeLabel.equalsIgnoreCase(graphNode.getLabel())) 
                {
                    return ref;
                }
            }
        }
        
        // Winging it now
        if  (allZeroFanInNodeOIDs.size() > 0) 
        {
            // Return the first node with no dependencies
            OID node = (OID) allZeroFanInNodeOIDs.iterator().next();
            return (ObjectReference) node.getObject ();

        } 
     
        // Null comes back when the graph has no nodes, or has two or more nodes and every one has
        // an incoming link, as in a cycle.
        return null;
    }
    
    /**
     * Gets the label of a start node if specified, otherwise null.
     */
    public String getStartNodeLabel()
    throws RemoteException
    {
        Object  value = getProperty ("startNodeLabel");
        
        // A property that is unset or not a String counts as no label.
        if  (value instanceof String)
        {
            return (String) value;
        }
        
        return null;
    }
    
    /**
     * Gets the OIDs of all nodes that have no fan-in.
     */
    public Collection<OID<? extends ObjectReference>> getZeroFanInNodeReferenceOIDs(String label)
    	throws RemoteException
    {
        java.util.List<OID<? extends ObjectReference>> zeroFanInWorkflowNodeRefOIDs = new Vector<OID<? extends ObjectReference>>();
        Collection<ObjectReference> nodeRefs = getNodes();
        for (ObjectReference objRef : nodeRefs)
        {
            // Each node costs one link manager query, so this scans the whole graph on every call.
            // getStartNodeReference and dump both pay that cost.
            if (getPreviousNodes(objRef).isEmpty())
            {
                // A null label means no filter. Otherwise the label match ignores case.
                if (label == null)
                {
                    zeroFanInWorkflowNodeRefOIDs.add(objRef.getOID());
                }
                else
                {
                    if (label.equalsIgnoreCase(((GraphNode)objRef.getResolvedObject()).getLabel()))
                    {
                        zeroFanInWorkflowNodeRefOIDs.add(objRef.getOID());
                    }
                }
            }
        }

        return zeroFanInWorkflowNodeRefOIDs;
    }

    /**
     * Gets the OIDs of all nodes that have no fan-out.
     * 
     * @param label An optional node label to limit the results to any nodes with no outgoing links that match the
     * specified node label. A value of null places no limitation on the label of nodes to return.
     */
    public Collection<OID<? extends ObjectReference>> getZeroFanOutNodeReferenceOIDs(String label)
    	throws RemoteException
    {
        java.util.List<OID<? extends ObjectReference>> zeroFanOutWorkflowNodeRefOIDs = new Vector<OID<? extends ObjectReference>>();
        Collection<? extends ObjectReference> nodeRefs = getNodes();
        for (ObjectReference objRef : nodeRefs)
        {
            if (getAdjacentNodes(objRef).isEmpty())
            {
                OID<ObjectReference> refOID = objRef.getOID();
                if (label == null)
                {
                    zeroFanOutWorkflowNodeRefOIDs.add(refOID);
                }
                else
                {
                    // compareToIgnoreCase == 0 gives the same match as the equalsIgnoreCase test
                    // in getZeroFanInNodeReferenceOIDs.
                    if (label.compareToIgnoreCase(((GraphNode)objRef.getResolvedObject()).getLabel()) == 0)
                    {
                        zeroFanOutWorkflowNodeRefOIDs.add(refOID);
                    }
                }
            }
        }

        return zeroFanOutWorkflowNodeRefOIDs;
    }
    
    /**
     * Gets the number of nodes in the graph.
     *
     * @return An int containing the number of nodes in the graph.
     */
    public int numNodes()
    {
        // Only entries that resolve to a GraphNode are counted, so link entries are left out.
        return getNodes().size();
    }

    /**
     * Finds the links of a given node in the graph: outgoing for direction 1, incoming for
     * direction 2, all links otherwise.
     *
     * @param nodeRef The node
     * @param direction The direction of the links to find
     * @param linkTypeName The link type name, or null for any type
     * @return The links found
     *
     * @exception RemoteException For object creation in RMI environments.
     */
    protected Collection<Link> findLinks(ObjectReference nodeRef, int direction, String linkTypeName) throws RemoteException
    {
        java.util.List<OID<? extends Link>> linkOIDs = new Vector<OID<? extends Link>>();
        LinkManager lm = getWorkspace().getLinkManager();
        OID<ObjectReference> refOID = nodeRef.getOID();
        // Direction 1 gives outgoing links and 2 gives incoming links. Any other value gives links
        // in both directions.
        if (direction == 1)
        {
            java.util.Set<OID<? extends Link>> fromLinks = lm.getLinksFrom(refOID, linkTypeName);
            linkOIDs.addAll(fromLinks);
        }
        else if (direction == 2)
        {
            java.util.Set<OID<? extends Link>> toLinks = lm.getLinksTo(refOID, linkTypeName);
            linkOIDs.addAll(toLinks);
        }
        else
        {
            java.util.Set<OID<? extends Link>> allLinks = lm.getLinks(refOID, linkTypeName);
            linkOIDs.addAll(allLinks);
        }
        // Each link OID is resolved here, so the caller receives Link objects rather than OIDs.
        java.util.List<Link> linksToFrom = new Vector<Link>(linkOIDs.size());
        for (OID<? extends Link> linkOID: linkOIDs)
        {
            linksToFrom.add(linkOID.getObject());
        }

        return linksToFrom;
    }

    /**
     * Finds the links of any type of a given node in the graph in the given direction.
     *
     * @param nodeRef The node
     * @param direction The direction of the links to find
     * @return The links found
     *
     */
    protected Collection<Link> findLinks(ObjectReference nodeRef, int direction) throws RemoteException
    {
        return findLinks(nodeRef, direction, null);
    }

    /**
     * Removes a given node in the graph.
     *
     * @param nodeRef The node to remove
     *
     */
    public synchronized void removeNode(ObjectReference nodeRef)
    {
        remove (nodeRef);
        
        fireChange();
    }

    /**
     * Removes a collection of nodes from the graph. If ! all nodes are
     * removed, the graph's state is undefined.
     *
     * @param nodes The collection of nodes
     * @return True if all nodes were removed, else false
     *
     */
    public synchronized boolean removeNodes(Collection nodes)
    {
        boolean rstatus = removeAll (nodes);

        if  (rstatus)
        {
            fireChange();
        }
        
        return rstatus;
    }

    /**
     * Adds a link between two nodes in the graph. If to or from is ! in the graph,
     * the program does nothing and null is returned. If the link is successfully
     * created, the graph consists of from and to.
     *
     * @param from The source node for the link
     * @param fromLabel The label of the link's source end
     * @param to The target node of the link.
     * @param toLabel The label of the link's target end
     * @return The Link created.
     *
     * @exception RemoteException For object creation in RMI environments.
     */
    public synchronized Link addLink(ObjectReference from, String fromLabel, ObjectReference to, String toLabel) throws RemoteException
    {
        // Both endpoints must already be entries of this graph; otherwise nothing is created and
        // null is returned.
        if  ((! contains(from)) || (! contains(to)))
        {
            return null;
        }

        // A node linked to itself is rejected, by identity of the reference object.
        if  (from == to)
        {
            return null;
        }

        // At most one link is kept per ordered pair. An existing from-to link is returned as is,
        // its labels are not changed, and no notice fires.
        Link link = findLink(from, to);
        if  (link == null)
        {
            // The link is created through the workspace of from, not through getWorkspace() of
            // this graph.
            LinkManager lm = from.getWorkspace().getLinkManager();
            OID<? extends Link> linkOID = lm.addLink(from.getOID(), fromLabel, to.getOID(), toLabel);
            link = linkOID.getObject();
            // The link OID also becomes an organizer entry, which is what getLinks and numLinks
            // count.
            add(linkOID);
            fireChange();
        }

        return link;
    }

    /**
     * Adds a link between two nodes in the graph. If to or from is ! in the graph,
     * the program does nothing and null is returned. If the link is successfully
     * created, the graph consists of from and to.
     *
     * @param from The source node for the link
     * @param to The target node of the link.
     * @return The Link created.
     *
     * @exception RemoteException For object creation in RMI environments.
     */
    public synchronized Link addLink(ObjectReference from, ObjectReference to) throws RemoteException
    {
        return addLink(from, null, to, null);
    }

    /**
     * Adds a link between two nodes in the graph. If to or from is ! in the graph,
     * the program does nothing and null is returned. If the link is successfully
     * created, the graph consists of from and to.
     * @param from The source node for the link
     * @param to The target node of the link.
     * @param label Label to which to set the link ends (if linksupports labels)
     * @return the newly created link
     *
     * @exception RemoteException For object creation in RMI environments.
     */
    public synchronized Link addLink(ObjectReference from, ObjectReference to, String label) throws RemoteException
    {
        return addLink(from, label, to, label);
    }

    /**
     * Finds an Link between two nodes.
     *
     * @param from Source node
     * @param to Target node
     * @return The Link between from and to if a Link exists between them,
     *         else null
     */
    public Link findLink(ObjectReference from, ObjectReference to) throws RemoteException
    {
        // Null, identical or non-member endpoints return null without a link manager query.
        if  ((from == null) || (to == null) || (from == to) || (! contains(from)) || (! contains(to)))
        {
            return null;
        }

        LinkManager lm = getWorkspace().getLinkManager();

        // The lookup is directional: only a from-to link is found, not a to-from one.
        OID<? extends Link> linkOID = lm.getLink(from.getOID(), to.getOID());
        if  (linkOID != null)
        {
            return linkOID.getObject();
        }

        return null;
    }

    /**
     * Returns the links of a node in the graph in the given direction.
     *
     * @param nodeRef The node
     * @param direction The direction of the links
     * @return A collection of Link objects of the node.
     *
     */
    public Collection<Link> getAdjacentLinks(ObjectReference nodeRef, int direction) throws RemoteException
    {
        return findLinks(nodeRef, direction);
    }
    
   /**
     * Gets a collection of all links in this graph instance.
     */
    public Collection<Link> getLinks() throws RemoteException
    {
        java.util.List<Link> links = new Vector<Link>();
        
        OID             resolvedObjectOID;
        ObjectReference ref;

        Iterator itr = iterator();
        while (itr.hasNext())
        {
            ref = (ObjectReference) itr.next();
            
            // The resolved OID is taken outside the try. Only ClassNotFoundException from the type
            // test is logged, and that entry is then skipped.
            resolvedObjectOID = ref.getResolvedObjectOID();
            
            try
            {
                if  (resolvedObjectOID.isObjectInstanceOf(Link.class.getName()))
                {
                    links.add((Link) resolvedObjectOID.getObject());
                }
            }
            catch (ClassNotFoundException ex)
            {
                MessageHandler.error (ex);
            }
        }
        
        return links;
    }

   /**
     * Gets the number of links in this graph instance.
     */
    public int numLinks() throws RemoteException
    {
        int             count = 0;
        OID             resolvedObjectOID;
        ObjectReference ref;

        Iterator        itr = iterator();
        while (itr.hasNext())
        {
            ref = (ObjectReference) itr.next();
            
            resolvedObjectOID = ref.getResolvedObjectOID();
            
            try
            {
                if  (resolvedObjectOID.isObjectInstanceOf(Link.class.getName()))
                {
                    count++;
                }
            }
            catch (ClassNotFoundException ex)
            {
                MessageHandler.error (ex);
            }
        }
        
        return count;
    }

    /**
     * Removes a specified link from the graph, if it exists.
     *
     * @param linkToRemove The link to remove
     */
    public synchronized boolean removeLink(Link linkToRemove)
    {
        if  (linkToRemove == null)
        {
            return false;
        }

        // The notice fires even when remove reports that nothing was removed.
        boolean rstatus = remove(linkToRemove);
        fireChange();
        
        return rstatus;
    }

    /**
     * Removes a collection of specified links from the graph, if they exist.
     *
     * @param links The collection of links to remove
     */
    public synchronized boolean removeLinks(Collection<Link> links)
    {
        if  ((links == null) || (links.size() == 0))
        {
            return false;
        }

        // Suspend change notifications until we're done
        boolean oldState = suspendChanges(true);
        
        // Notices are suspended while the links are removed, so the whole batch produces exactly
        // one notice. The method returns true whatever the individual removes report.
        for (Link link : links)
        {
            remove(link);
        }
        
        // Restore previous notification state
        suspendChanges(oldState);

        // Fire a single change notice for the whole batch
        fireChange();
        
        return true;
    }

    /**
     * Determines whether a path exists between two nodes in this graph instance.
     */
    public boolean isConnected(ObjectReference from, ObjectReference to)
    throws RemoteException
    {
        return isConnected (from, to, null);
    }
        
    /**
     * Determines whether a path exists between two nodes in this graph instance
     * that traverses the specified link, if one is given.
     */
    public boolean isConnected(ObjectReference from, ObjectReference to, Link byLink)
    throws RemoteException
    {
        java.util.Stack<Link> linksToCheck = new java.util.Stack<Link>();
        java.util.Set<Link>  visitedLinks = new HashSet<Link>();
        // With no byLink, every path qualifies from the start.
        boolean         pathIncludesLink = (byLink == null);
        
        // 1: outgoing links
        linksToCheck.addAll (getAdjacentLinks (from, 1));
        
        while (! linksToCheck.isEmpty())
        {
            Link                    link = linksToCheck.pop();
            
            // The flag holds only when no link is required. A required link is handled below by
            // searching onward from its own target.
            pathIncludesLink |= (byLink == null);
            
            OID<? extends ObjectReference> targetOID = link.getTargetObjectOID();
            // A link without a target OID is skipped and its branch is not followed.
            if  (targetOID == null)
            {
                continue;
            }
            
            ObjectReference         target = (ObjectReference) targetOID.getObject();

            if  ((byLink != null) && byLink.equals(link))
            {
                return target.equals (to) || isConnected (target, to, null);
            }
                
            // A link is required, so from equal to to with no cycle back to it gives false.
            if  ((pathIncludesLink) && (target.equals (to)))
            {
                return true;
            }

            // Not done checking this link, so push any links we haven't reached yet
            // onto the stack.
            Collection<Link> adjacentLinks = getAdjacentLinks (target, 1);
            // Links are marked visited when pushed, so links reached here are pushed at most once.
            // This bounds the search even when links form a cycle. The first links from from are
            // not marked and may be pushed once more.
            adjacentLinks.removeAll (visitedLinks);
            visitedLinks.addAll (adjacentLinks);
            linksToCheck.addAll (adjacentLinks);
        }
        
        return false;
    }
    
    /**
     * Marks the graph dirty and fires a corresponding change notice.
     */
    public void markDirty()
    {
        fireChange();
    }

    /**
     * Marks the graph modified.
     */
    @Override
    public void markModified()
    {
        super.markModified();
    }

    /**
     * Adds a change listener to this graph instance. 
     */
    public void addChangeListener(PropertyChangeListener listener)
    {
        changeListeners.addPropertyChangeListener(listener);
    }

    /**
     * Removes a change listener from this graph instance. 
     */
    public void removeChangeListener(PropertyChangeListener listener)
    {
        changeListeners.removePropertyChangeListener(listener);
    }

    /**
     * Fires a graph change notice to any attached change listeners.
     */
    protected void fireChange()
    {
        if  (! suspendChangeNotices)
        {
            // Old and new values 0 and 1 always differ, so PropertyChangeSupport never drops the
            // event as unchanged. Listeners learn only that something changed.
            changeListeners.firePropertyChange ("change", 0, 1);
        }
    }

    /**
     * Suspends and resumes the firing of change notices.
     */
    protected boolean suspendChanges (boolean suspend)
    {
        // The previous state is returned so a caller can restore it afterwards rather than force
        // notices back on. This keeps nested batches suspended.
        boolean old = suspendChangeNotices;
        
        suspendChangeNotices = suspend;
        
        return old;
    }

    /**
     * Renders the graph as an HTML table, starting from the nodes with no incoming links.
     */
    public String dump()
    throws RemoteException
    {
        String graphString = "<table>\n";
        
        Collection<OID<? extends ObjectReference>>  zeroFanInNodeRefOIDs = getZeroFanInNodeReferenceOIDs(null);
        OID<? extends ObjectReference> nodeRefOID;
        long                                        nodeID;
        GraphNode                                   node;
        String                                      nodeName;
        java.util.Set<OID<? extends ObjectReference>> visitedWorkflowNodeSet = new HashSet<OID<? extends ObjectReference>>();
        
        // Output starts only from zero fan-in nodes, so nodes reachable only inside a cycle with
        // no such root are not listed.
        for (Iterator iterator = zeroFanInNodeRefOIDs.iterator(); iterator.hasNext();)
        {
            nodeRefOID = (OID<? extends ObjectReference>) iterator.next();
            
            graphString += "<tr>";
            
            node = (GraphNode) nodeRefOID.getResolvedObject();

            nodeName = (node.getLabel() == null) ? "" : node.getLabel();
            
            nodeID = nodeRefOID.getObjectID();
            
            // Each cell reads label(reference object id/node object id), for example Start(12/7).
            graphString += "<td nowrap>" + nodeName + "(" + nodeID + "/" + node.getOID().getObjectID() + ")";

            // The visited set is shared by all roots. A node reached a second time is printed with
            // "..." and not expanded again.
            if  (! visitedWorkflowNodeSet.add (nodeRefOID))
            {
                // If we've been here, don't follow
                graphString += "...</td></tr>\n";
                continue;
            }
            else
            {
                // Get this node's successors
                graphString += "</td>";
            }
            
            // Traverse the graph from this node
            graphString = traverseLink (graphString, (ObjectReference) nodeRefOID.getObject(), visitedWorkflowNodeSet, 1);
        }
        
        graphString += "</table>\n";
        
        return graphString;
    }

    protected String displayLink (Link link) throws RemoteException {
        String linkLabel = link.getName();

        if  ((linkLabel == null) || linkLabel.equals(""))
        {
            // The arrow is written as an HTML entity, so the table shows --> for unnamed links and
            // -(name)-> for named ones.
            linkLabel = "<td nowrap>--&gt;</td>";
        } 
        else 
        {
            linkLabel = "<td nowrap>-(" + linkLabel + ")-&gt;</td>";
        }
        
        return linkLabel;
    }
    
    protected String traverseLink(String message, 
                                     ObjectReference nodeRef, 
                                     java.util.Set<OID<? extends ObjectReference>> visitedNodeRefOIDSet,
                                     int indent)
    throws RemoteException
    {
        StringBuffer                                indentString = new StringBuffer();
        OID<? extends ObjectReference>              nextNodeRefOID;
        Link                                        link;
        Collection<? extends Link>                  links;
        String                                      nodeLabel;
        GraphNode                                   nextNode;
        long                                        nodeID;
        boolean                                     firstLink = true;
        String                                      linkLabel;

        // Padding cells keep later rows aligned under the first. The root uses one cell and each
        // level adds two, for the link and the node. For example, indent 1 is for the root's links
        // and indent 3 for their targets' links.
        for (int i = 0; i < indent; i++) {
            indentString .append ("<td nowrap></td>");
        }
        indent += 2;
        
        // 1: outgoing links
        links = getAdjacentLinks (nodeRef, 1);
        for (Iterator iterator = links.iterator(); iterator.hasNext();)
        {
            link = (Link) iterator.next();
            
            linkLabel = displayLink (link);
            
            nextNodeRefOID = link.getTargetObjectOID();
            nextNode = (GraphNode) nextNodeRefOID.getResolvedObject();
            nodeLabel = (nextNode.getLabel() == null) ? "" : nextNode.getLabel();
            
            nodeID = nextNodeRefOID.getObjectID();
            
            nodeLabel = "<td nowrap>" + nodeLabel + "(" + nodeID 
                      + "/" + nextNode.getOID().getObjectID()
                      + ")";
            
                
            // The first outgoing link continues the current row; each later link starts a new
            // padded row.
            if  (firstLink) 
            {
                message += linkLabel + nodeLabel;
                firstLink = false;
            }
            else
            {
                message += "<tr>" + indentString.toString() + linkLabel + nodeLabel;
            }

            if  (! visitedNodeRefOIDSet.add (nextNodeRefOID))
            {
                // If we've been here, don't follow
                message += "...</td></tr>\n";
                continue;
            }
            else
            {
                // Get this node's successors
                message += "</td>";
            }

            message = traverseLink (message, (ObjectReference) nextNodeRefOID.getObject(), visitedNodeRefOIDSet, indent);
        }
        
        // A node with no outgoing links closes its own row. Otherwise the row was closed by the
        // recursion or by the "..." branch.
        if  (firstLink) 
        {
            // This must be a leaf node if we got here
            message += "</tr>\n";
        }
        
        return message;
    }

    /** The set of change listeners. */
    protected PropertyChangeSupport changeListeners = new PropertyChangeSupport(this);
    
    /** 
     * When set to true, suspends firing any change listener notifications. Set
     * to true while performing batch add/delete operations that would invoke 
     * an excessive number of notices.
     */
    protected boolean suspendChangeNotices;

}
