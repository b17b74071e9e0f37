/*
 * Declares the remote contract for a workspace service that records links and annotations between
 * objects identified by OIDs. Every method declares RemoteException, so callers must handle
 * remote-call failures on each access. Links are created and removed either by their own OID or by
 * a source and target pair, then queried from the source side, the target side or both. A registry
 * of type names to class names sits beside the links, and annotation types and queries follow the
 * same layout.
 */
package com.valranix.alliance.service.link;

import com.valranix.alliance.component.annotation.AnnotationModel;
import com.valranix.alliance.component.link.Link;
import com.valranix.alliance.service.object.OID;
import com.valranix.alliance.service.workspace.WorkspaceManager;

import java.rmi.RemoteException;
import java.util.Set;

/**
 * Extends WorkspaceManager, so any implementation is also a workspace manager.
 */
public interface LinkManager extends  WorkspaceManager {

	/**
	 * Return whether the given object is a link.
	 * 
	 * @return <code>true</code> if the object is a link
	 */
	public boolean isLink( OID oid ) throws RemoteException;
	/**
	 * Companion to isLink for annotations; both take only the object's OID.
	 */
	public boolean isAnnotation( OID oid ) throws RemoteException;

	/**
	 * Add a Link
	 * 
	 * @param link
	 * 
	 * @return <code>true</code> if the object was added successfully
	 */
	public boolean addLink( OID<? extends Link> link ) throws RemoteException;
	/**
	 * Unlike the single-argument addLink, which returns only a success flag, this overload takes
	 * both endpoints and their labels and returns the link's OID.
	 */
	public OID<? extends Link> addLink(OID source, String sourceLabel, OID target, String targetLabel) throws RemoteException;
	/**
	 * Remove a Link, either by its OID or by the source and target OIDs
	 * 
	 * @return The return <code>true</code> if the link was removed.
	 */


	public boolean removeLink( OID<? extends Link> link ) throws RemoteException;
	/**
	 * This overload identifies the link by its two endpoint OIDs instead of the link's own OID.
	 */
	public boolean removeLink( OID source, OID target ) throws RemoteException;

	/***********************************************************************
	 * Accessors
	 ***********************************************************************/

	public Set<OID<? extends Link>> getLinksFrom(OID source) throws RemoteException;

	/**
	 * Same as the single-argument form, narrowed to one link type name.
	 */
	public Set<OID<? extends Link>> getLinksFrom(OID source, String linkType) throws RemoteException;

	public Set<OID<? extends Link>> getLinksTo(OID target) throws RemoteException;

	public Set<OID<? extends Link>> getLinksTo(OID target, String linkType) throws RemoteException;

	/**
	 * Returns plain OIDs, not link OIDs, unlike getLinksFrom, which returns the links themselves.
	 */
	public Set<OID> getLinkSourceTargets(OID source) throws RemoteException;

	public Set<OID> getLinkSourceTargets(OID source, String linkType) throws RemoteException;

	public Set<OID> getLinkTargetSources(OID target) throws RemoteException;

	public Set<OID> getLinkTargetSources(OID target, String linkType) throws RemoteException;

	public Set<OID<? extends Link>> getLinks(OID source, OID target) throws RemoteException;

	public Set<OID<? extends Link>> getLinks(OID oid) throws RemoteException;

	public Set<OID<? extends Link>> getLinks(OID oid, String linkType) throws RemoteException;

	public boolean hasLinksFrom(OID source) throws RemoteException;

	public boolean isLinkedTo(OID target) throws RemoteException;

	public boolean isLinked(OID source, OID target) throws RemoteException;

	/**
	 * Returns one link OID for the pair, while getLinks(source, target) returns a set for the same
	 * pair.
	 */
	public OID<? extends Link> getLink(OID source, OID target) throws RemoteException;

	/***********************************************************************
	 * Link Types
	 ***********************************************************************/

	public boolean addLinkType(String linkType, String className) throws RemoteException;

	/**
	 * Returns a set of strings rather than the boolean that addLinkType returns.
	 */
	public Set<String> removeLinkType(String linkType) throws RemoteException;
	
	/**
	 * Paired with getLinkTypesForLinkClassName: this maps a type name to class names, and that one
	 * maps a class name back to type names.
	 */
	public Set<String> getLinkTypeLinkClassNames(String linkType) throws RemoteException;
	
	public Set<String> getLinkTypesForLinkClassName(String className) throws RemoteException;
	
	public Set<String> getLinkTypeNames(OID source, OID target) throws RemoteException;

	public Set<String> getLinkTypeNames(OID oid) throws RemoteException;

	/**
	 * Returns a single type name for the pair, where getLinkTypeNames(source, target) returns a
	 * set.
	 */
	public String getBestLinkTypeName(OID source, OID target) throws RemoteException;

	public boolean isLinkType(String linkType) throws RemoteException;

	/***********************************************************************
	 * Annotation Types
	 ***********************************************************************/

	public boolean addAnnotationType(String type, String className) throws RemoteException;

	public Set<String> removeAnnotationType(String type) throws RemoteException;
	
	public Set<String> getAnnotationTypeAnnotationClassNames(String type) throws RemoteException;
	
	public Set<String> getAnnotationTypesForAnnotationClassName(String className) throws RemoteException;
	
	public boolean isAnnotationType(String type) throws RemoteException;

	/***********************************************************************
	 * Annotation Access
	 ***********************************************************************/
	
	public Set<OID<? extends AnnotationModel>> getAnnotationsFrom(OID source) throws RemoteException;
	
	/**
	 * Annotation counterpart of getLinksTo, with no overload that filters by type.
	 */
	public Set<OID<? extends AnnotationModel>> getAnnotationsTo(OID target) throws RemoteException;
	
	public Set<OID> getAnnotationSourceTargets(OID source) throws RemoteException;
	
	public Set<OID> getAnnotationTargetSources(OID target) throws RemoteException;	

	public Set<OID<? extends AnnotationModel>> getAnnotations(OID source, OID target) throws RemoteException;

	public Set<OID<? extends AnnotationModel>> getAnnotations(OID oid) throws RemoteException;

	public boolean hasAnnotationsFrom(OID anyObj) throws RemoteException;

	public boolean isAnnotated(OID referredToObj) throws RemoteException;

	/**
	 * The two-argument form tests a specific annotating object against the referred-to object; the
	 * one-argument form takes only the referred-to object.
	 */
	public boolean isAnnotated(OID annoObj, OID referredToObj) throws RemoteException;

	/**
	 * Returns one annotation OID for the pair, while getAnnotations(source, target) returns a set.
	 */
	public OID<? extends AnnotationModel> getAnnotation(OID annoObj, OID referredToObj) throws RemoteException;

	/**
	 * Returns nothing, so its only result is whatever side effect the implementation produces.
	 */
	public void dump() throws RemoteException;

}
