package com.valranix.alliance.component.organizer;

import com.valranix.alliance.component.link.Link;
import com.valranix.alliance.service.object.OID;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Map;

/**
 * Every operation declares RemoteException, so a caller must allow for failure on any call.
 * addNodes and removeNodes return false if any single element fails, so false does not mean that
 * nothing changed. findLink returns null when no link exists, whereas getLinks returns a
 * zero-length collection rather than null. The two-argument isConnected treats a link in either
 * direction as a connection, while the three-argument form asks about a specific link.
 * getAdjacentLinks takes a bit mask: OR the from and to flags together to get both directions.
 * dump must put the node portion before the link portion. The adjacency, previous-node and
 * zero-fan queries return OIDs rather than the references themselves.
 */
public interface Graph
	extends Organizer
{

    /**
     * Interface fields are implicitly public static final, so this is a shared compile-time
     * constant. The string value is the key itself, so editing it changes the property name used
     * everywhere it is referenced.
     */
    String START_NODE_PROPERTY_NAME = "startNodeLabel";

    /**
     * Adds the node to the Graph.
     * This method does the equivalent for a Graph that the
     * <code>add(ObjectReference ref)</code> method does for an AbstractMapOrganizer 
     *
     * @param node The node to be added.
     * @return True if the node was added, otherwise false.
     */
    boolean addNode(ObjectReference node)
    	throws RemoteException;

    /**
     * Creates a new <i>best fit</i> subclass of <code>ObjectReference<...></code>, which is
     * local to the child, and invokes
     * <code>ObjectReference addNode(String, Map)</code>.
     *
     * @see #addNode(String, Map)
     */
    ObjectReference addNode(String className)
		throws RemoteException, ClassNotFoundException, IOException;

    /**
     * Creates a new <i>best fit</i> subclass of <code>ObjectReference<...></code>, which is
     * local to the child, using the given model properties, and adds it to the Graph.
     */
    ObjectReference addNode(String className, Map modelProperties) 
    	throws RemoteException, ClassNotFoundException, IOException;
    
    /**
     * Adds the node to the Graph.
     * This method does the equivalent for a Graph that the
     * <code>add(Object obj)</code> method does for an AbstractMapOrganizer 
     */
    ObjectReference addNode(Object ref)
		throws RemoteException; 

    /**
     * Adds a collection of nodes to the Graph.
     * You should use this in cases where you have more than one node to add
     * at a time. Doing so enables batch processing of transport requests/results
     * to interested VPSs instead of one request/result per node. For larger
     * numbers of additions, this will significantly improve performance.
     * @param nodes
     * @return True if all nodes were added, otherwise false. Note that false is
     * returned if any of the nodes were not successfully added.
     * @throws RemoteException
     */
    boolean addNodes(Collection<ObjectReference> nodes) throws RemoteException;
    
    /**
     * Returns the nodes adjacent to the specified node.
     * @param node
     * @return the OIDs of the nodes adjacent to the specified node
     * @throws RemoteException
     */
    Collection<OID<? extends ObjectReference>> getAdjacentNodes(ObjectReference node)
    	throws RemoteException; 

    /**
     * @return The startNode ObjectReference
     */
    ObjectReference getStartNodeReference()
        throws RemoteException; 
    
    /**
     * @return The startNode Label
     */
    String getStartNodeLabel() throws RemoteException;
    

    /**
     * @return zero-fan-in ObjectReference collection
     */
    Collection<OID<? extends ObjectReference>> getZeroFanInNodeReferenceOIDs(String graphTypeCode) 
		throws RemoteException;
    
    /**
     * @return return zero-fan-out ObjectReference collection.
     */
    Collection<OID<? extends ObjectReference>> getZeroFanOutNodeReferenceOIDs(String graphTypeCode)
		throws RemoteException;

    /**
     * @return a collection of ObjectReferences that are previous to the specified node
     */
    Collection<OID<? extends ObjectReference>> getPreviousNodes(ObjectReference node)
    	throws RemoteException;
	
	/**
     * @return a collection of nodes
     */
    Collection<ObjectReference> getNodes()
		throws RemoteException; 
    
    /**
     * @return the number of nodes
     */
    int numNodes() 
    	throws RemoteException;
    
    /**
     * Removes the node from the graph.
	 * @param node
     */
    void removeNode(ObjectReference node)
		throws RemoteException;
    
    /**
     * Removes a collection of nodes from the Graph.
     * You should use this in preference to single node
     * removal when you have more than one node to remove
     * at a time. Doing so enables batch processing of transport requests/results
     * to interested VPSs instead of one request/result per node. For larger
     * numbers of removals, this will significantly improve performance.
     * @return True if all nodes were removed, otherwise false. Note that false is
     * returned if any of the nodes were not successfully removed.
     */
    boolean removeNodes(Collection nodes)
		throws RemoteException;
    
    /**
     * Adds a link to the graph. Label may be used by
     * graph implementations for certain purposes such
     * as to denote the type of link. The interpretation
     * of the label for purposes other than display is left
     * to the graph implementation. If it is used it should be
     * encoded in the graph property information.<br><br>
	 *	@param fromNode ObjectReference
     * @param toNode ObjectReference
     * @return Link that was added to the Graph
     * @throws RemoteException
     */
    Link addLink(ObjectReference fromNode, ObjectReference toNode) 
    	throws RemoteException;

    /**
     * Adds a link to the graph. Label may be used by
     * graph implementations for certain purposes such
     * as to denote the type of link. The interpretation
     * of the label for purposes other than display is left
     * to the graph implementation. If it is used it should be
     * encoded in the graph property information.<br><br>
     * @param fromNode ObjectReference
     * @param toNode ObjectReference
     * @param label String
     * @return Link that was added to the Graph
     * @throws RemoteException
     */
    Link addLink(ObjectReference fromNode, ObjectReference toNode, String label) 
    	throws RemoteException;
    
    /**
     * Adds a link to the Graph.
     * Label may be used by graph implementations for certain
     * purposes such as to denote the type of link. The interpretation of
     * the labels for other than display purposes is left to the graph
     * implementation. If label is used it should be encoded in the graph
     * property information<br><br>
     *
     * @param fromLabel label of the source port
     * @param toLabel label of the destination port
     * @param fromNode ObjectReference of the source port
     * @param toNode ObjectReference of the destination port
     * @return Link that was added to the Graph
     * @throws RemoteException
     */
    Link addLink(ObjectReference fromNode, String fromLabel, ObjectReference toNode, String toLabel) 
    	throws RemoteException;
    
    /**
     * Finds the link between the two nodes, if it exists.
     *
     * @param fromNode The from node
     * @param toNode The to node
     * @return The link between the two nodes or null if link does not exist.
     */
    Link findLink(ObjectReference fromNode, ObjectReference toNode) 
    	throws RemoteException;
	
    /**
     * Returns all of the links for the given node of the
     * specified direction as returned from the following mask:
     *
     * LINK_DIRECTION_FROM => link that originates from node
     * LINK_DIRECTION_TO => link that ends at node
     * LINK_DIRECTION_FROM | LINK_DIRECTION_TO => links originating and terminating at node
	 * @param node
	 * @param direction
	 * @return the links of the node in the given direction
	 * @throws RemoteException
     */
    Collection<Link> getAdjacentLinks(ObjectReference node, int direction) 
    	throws RemoteException;
	
    /**
     * Returns all of the links in the graph.
     *
     * @return All of the links in the graph or a zero length list.
     */
    Collection<Link> getLinks()
		throws RemoteException;
    
    /**
     * Return the number of links in the graph
     * @return the number of links
     */
    int numLinks() 
    	throws RemoteException;
    
    /**
     * Remove a link from the graph.
     * @param link
     * @return true if the link was removed
     */
    boolean removeLink(Link link) 
    	throws RemoteException;
    
    /**
     * Remove a collection of links from the graph.
     * You should use this in preference to removeLink(Link)
     * when you have more than one link to remove. Doing so enables
     * batching of tranport requests/results thereby dramatically
     * reducing network traffic.
     * @param links
     * @return true if the links were removed
     */
    boolean removeLinks(Collection<Link> links) 
    	throws RemoteException;
    
    /**
     * Mark the graph as needing to be recalculated for rendering.
     *
	 */
    void markDirty()
		throws RemoteException;
    
    /**
     * Return a debug representation of this Graph.<br><br>
     * The first portion of this string should be
     * the String generated by nodeDump() and the
     * second portion should be the String generated by
     * linkDump().
     * @return String a dump of nodes and links
     * @throws RemoteException
     */
    String dump()
    	throws RemoteException;
    
    /**
     * Returns true if a link from source node to destination node exists in the graph. The links from
     * destination node to source node are considered equal to the links from
     * source node to destination node.
     */
    boolean isConnected(ObjectReference source, ObjectReference destination)
    	throws RemoteException;
    
    /**
     * Returns true if the <code>link</code> from source node to destination node exists in the graph.
     */
    boolean isConnected(ObjectReference source, ObjectReference destination, Link link) 
    	throws RemoteException;

}
