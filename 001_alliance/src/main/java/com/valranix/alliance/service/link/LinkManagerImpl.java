/*
 * Keeps a two-way index of the link objects in a workspace: sourceTable maps each endpoint
 * object's OID to the OIDs of links that start at it, and targetTable does the same for links that
 * end at it. It also keeps tables from link and annotation type names to the class names
 * registered for them. addLink and removeLink update both endpoint tables together. The query
 * methods read those tables and copy or intersect the sets, so the endpoint queries never hand out
 * a stored set. Annotations sit in the same tables as links, and the annotation queries keep only
 * entries whose resolved object is an AnnotationModel. Class-based type-name lookups go to the
 * workspace's TypeManagerImpl, and custom deserialization upgrades older saved forms of the tables
 * according to the serialized versionID.
 */
package com.valranix.alliance.service.link;

import com.valranix.alliance.component.annotation.AnnotationModel;
import com.valranix.alliance.component.link.Link;
import com.valranix.alliance.component.link.LinkImpl;
import com.valranix.alliance.service.object.OID;
import com.valranix.alliance.service.type.TypeManagerImpl;
import com.valranix.alliance.service.workspace.WorkspaceImpl;
import com.valranix.alliance.service.workspace.WorkspaceManagerImpl;
import com.valranix.alliance.util.MessageHandler;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Warnings are suppressed because readObject, dump and the getLink and getAnnotation casts work
 * with raw Set, Map.Entry and OID types.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class LinkManagerImpl extends WorkspaceManagerImpl implements LinkManager, Serializable {

	// global constants
	static final long serialVersionUID = 11087647045777685L;

	// instance fields (all serializable)
	private int versionID = 3;
	// Maps a source object OID to the set of link OIDs whose getSourceObjectOID is that object.
	// removeLink drops a key once its set becomes empty, and hasLinksFrom treats any key that is
	// present as meaning there are links.
	protected Map<OID, Set<OID<? extends Link>>> sourceTable = new HashMap<>();
	// Mirror of sourceTable keyed by target object OID. addLink puts each link OID into both
	// tables, so a link that can be found from its source can also be found from its target.
	protected Map<OID, Set<OID<? extends Link>>> targetTable = new HashMap<>();
	// Maps a link type name to every class name registered for it through addLinkType, so one type
	// may have several classes. Before format version 3 the values were single names, and
	// readObject wraps them into sets.
	protected Map<String, Set<String>> linkTypeClassNameTable = new HashMap<>();
	// Same shape for annotation types. Streams written before version 1 do not carry this table,
	// so readObject creates it when upgrading from version 0.
	protected Map<String, Set<String>> annotationTypeClassNameTable = new HashMap<>();

	// constructors
	public LinkManagerImpl(WorkspaceImpl workspace) throws RemoteException {
		super(workspace);
	}

	// Upgrades saved state one step at a time. versionID comes from the stream, not from the
	// initializer, so a stream that predates the field leaves it at 0. The switch has no breaks.
	// For example, version 1 runs the case 1 and case 2 conversions and ends at 3, while version 3
	// matches no case and is left as read.
	private void readObject(ObjectInputStream in)
		throws IOException, ClassNotFoundException
	{
		// This call must come first, because it fills the tables and the versionID that the switch
		// below tests and rewrites.
		in.defaultReadObject();

		switch (versionID)
		{
			case 0:
				versionID++;
				// Without this line the field would be null after a version 0 read, and
				// addAnnotationType's containsKey call would throw NullPointerException.
				annotationTypeClassNameTable = new HashMap<>();
			case 1:

				versionID++;

				// The following is a conversion of OIDs from old to new OIDs.
				// We will also delete entries for any object that no longer exists.
				Set objectSet;
				Iterator objectItr;
				Iterator objectSubItr;
				Map.Entry entry;
				OID objLinkOID;
				Set linkObjectOIDSet;

				// Only the value sets are rewritten; the endpoint OID keys stay as read. A link
				// OID whose getResolvedObjectOID is null is dropped, and one that throws
				// RemoteException is logged and dropped. The new set can therefore be smaller than
				// the old one, or even empty.
				objectSet = sourceTable.entrySet();
				objectItr = objectSet.iterator();
				while (objectItr.hasNext())
				{
					entry = (Map.Entry) objectItr.next();
					linkObjectOIDSet = (Set) entry.getValue();
					if (linkObjectOIDSet != null)
					{
						OID resolvedLinkOID = null;
						// A fresh set is built and swapped in with entry.setValue, so the set
						// being iterated is never changed. Replacing a value through the entry is
						// allowed while iterating the entry set.
						Set newSet = new HashSet(linkObjectOIDSet.size());
						objectSubItr = linkObjectOIDSet.iterator();
						while (objectSubItr.hasNext())
						{
							objLinkOID = (OID) objectSubItr.next();
							try
							{
								resolvedLinkOID = objLinkOID.getResolvedObjectOID();
								if (resolvedLinkOID != null)
								{
									newSet.add(resolvedLinkOID);
								}
							}
							catch (RemoteException ex)
							{
								MessageHandler.error(ex, objLinkOID.toExternalForm());
							}
						}
						entry.setValue(newSet);
					}
				}

				// Now fix the target table to link to NEW OIDs instead of old ones.
				objectSet = targetTable.entrySet();
				// Applies the same resolution to the target table, so both tables hold the same
				// form of each link OID. removeLink and the retainAll intersections in isLinked
				// and getLinks rely on that match.
				objectItr = objectSet.iterator();
				while (objectItr.hasNext())
				{
					entry = (Map.Entry) objectItr.next();
					linkObjectOIDSet = (Set) entry.getValue();
					if (linkObjectOIDSet != null)
					{
						OID resolvedLinkOID = null;
						Set newSet = new HashSet(linkObjectOIDSet.size());
						objectSubItr = linkObjectOIDSet.iterator();
						while (objectSubItr.hasNext())
						{
							objLinkOID = (OID) objectSubItr.next();
							try
							{
								resolvedLinkOID = objLinkOID.getResolvedObjectOID();
								if (resolvedLinkOID != null)
								{
									newSet.add(resolvedLinkOID);
								}
							}
							catch (RemoteException ex)
							{
								MessageHandler.error(ex, objLinkOID.toExternalForm());
							}
						}
						entry.setValue(newSet);
					}
				}

				// Records that loading changed the tables, using the same call addLink makes after
				// altering them.
				markModified();
			case 2:

				versionID++;

				// The following is a conversion of single values of type and class in the linkTypeClassNameTable to being a Set.
				objectSet = linkTypeClassNameTable.entrySet();
				// Generics are erased at runtime, so an older stream can hold a plain String as a
				// value. The instanceof test wraps such a value in a one-element set; for example,
				// "t" -> "C" becomes "t" -> {"C"}.
				objectItr = objectSet.iterator();
				while (objectItr.hasNext())
				{
					entry = (Map.Entry) objectItr.next();
					// If the entry is something other than a Set - convert to a Set
					if (!(entry.getValue() instanceof Set)) {
			    	Set typeToClassSet = new HashSet();
			    	typeToClassSet.add(entry.getValue());
				    entry.setValue(typeToClassSet);
					}
				}

				// The following is a conversion of single values of type and class in the annotationTypeClassNameTable to being a Set.
				objectSet = annotationTypeClassNameTable.entrySet();
				// Same wrapping for the annotation table. After this step versionID is 3, the
				// current format.
				objectItr = objectSet.iterator();
				while (objectItr.hasNext())
				{
					entry = (Map.Entry) objectItr.next();
					// If the entry is something other than a Set - convert to a Set
					if (!(entry.getValue() instanceof Set)) {
			    	Set typeToClassSet = new HashSet();
			    	typeToClassSet.add(entry.getValue());
				    entry.setValue(typeToClassSet);
					}
				}

		}
	}

	// Uses default serialization only. versionID is written as 3, so reading the stream back skips
	// every conversion.
	private void writeObject(ObjectOutputStream out)
		throws IOException
	{
		out.defaultWriteObject();
	}

	// implementation of LinkManager interface
	public boolean isLink(OID linkObjectOID)
		throws RemoteException
	{
		try
		{
			// Tests for LinkModel first. A ClassNotFoundException there is ignored so the check
			// falls back to testing for Link, and one from the second test is logged and reads as
			// false. A RemoteException from either test reaches the caller.
			boolean islink = linkObjectOID.isResolvedObjectInstanceOf("com.valranix.alliance.component.link.LinkModel");
			if (islink)
			{
				return true;
			}
		}
		catch (ClassNotFoundException e) {}
		try
		{
			return linkObjectOID.isResolvedObjectInstanceOf("com.valranix.alliance.component.link.Link");
		}
		catch (ClassNotFoundException ex)
		{
			MessageHandler.error(ex);
			return false;
		}
	}

	// True when the resolved object is an AnnotationModel. A ClassNotFoundException is logged and
	// reads as false, while a RemoteException is passed to the caller.
	public boolean isAnnotation(OID linkObjectOID)
		throws RemoteException
	{
		boolean isAnnotation = false;
		try
		{
			isAnnotation = linkObjectOID.isResolvedObjectInstanceOf("com.valranix.alliance.component.annotation.AnnotationModel");
		}
		catch (ClassNotFoundException ex)
		{
			MessageHandler.error(ex);
		}
		return isAnnotation;
	}

	// Builds a LinkImpl and registers it with the workspace's object manager to get its OID. It
	// then sets the type name from getBestLinkTypeName on the two endpoint classes, leaving it
	// unset when that returns null. Finally it indexes the OID in both tables through
	// addLink(OID). A new link is created even when links between the same endpoints already
	// exist.
	public OID<? extends Link> addLink(OID sourceObjectOID, String sourceLabel, OID targetObjectOID, String targetLabel)
		throws RemoteException
	{
		// create the new link
		LinkImpl link = new LinkImpl(sourceObjectOID, sourceLabel, targetObjectOID, targetLabel);

		// add the link to the workspace
		OID<LinkImpl> linkOID = ((OID) getWorkspace().getObjectManager().addObject(link));

		// set the best-ranked link type name
		String rankedTypeName = getBestLinkTypeName(sourceObjectOID, targetObjectOID);
		if (rankedTypeName != null)
		{
			link.setTypeName(rankedTypeName);
		}
		// add the link and return it
		addLink(linkOID);

		return linkOID;
	}

	// Indexes an existing link under its source and its target, creating each per-endpoint set on
	// first use. A RemoteException while reading the link is logged and gives false.
	public boolean addLink(OID<? extends Link> linkObjectOID)
	{
		boolean result = false;

		try
		{
			// get the links
			Link aLink = linkObjectOID.getObject();

			// get the source and target object OIDs
			OID sourceOID = null;
			OID targetOID = null;

			sourceOID = aLink.getSourceObjectOID();
			targetOID = aLink.getTargetObjectOID();

			// update the source table
			Set<OID<? extends Link>> sourceSet = sourceTable.get(sourceOID);

			if (sourceSet == null)
			{
				sourceSet = new HashSet<OID<? extends Link>>();
				sourceTable.put(sourceOID, sourceSet);
			}

			result = sourceSet.add(linkObjectOID);

			// Now update the target table
			Set<OID<? extends Link>> targetSet = targetTable.get(targetOID);

			if (targetSet == null)
			{
				targetSet = new HashSet<OID<? extends Link>>();
				targetTable.put(targetOID,targetSet);
			}

			// The &= keeps the outcome of the source step. The method returns true only if the OID
			// was new to both sets, so adding a known link again returns false and changes
			// nothing.
			result &= targetSet.add(linkObjectOID);

			markModified();
		}
		catch (RemoteException ex)
		{
			MessageHandler.error(ex);
		}

		return result;
	}

	// Removes only the one link that getLink picks. If several links join the pair, the others
	// stay in place. Returns false when there is no link between the pair.
	public boolean removeLink(OID sourceObjectOID, OID targetObjectOID)
	{
		OID<? extends Link> linkObjectOID = getLink(sourceObjectOID, targetObjectOID);

		if (linkObjectOID != null)
		{
			return removeLink(linkObjectOID);
		}

		return false;
	}

	// Looks up and removes using the resolved OID, so the tables must hold that form for the
	// removal to match; readObject converts stored OIDs to it. After both tables are cleaned, the
	// link object itself is removed from the workspace. A RemoteException is logged and gives
	// false.
	public boolean removeLink(OID linkObjectOID)
	{
		boolean result = false;

		try
		{
			// Resolve Annotations also
			OID resolvedObjOID = linkObjectOID.getResolvedObjectOID();
			Object linkObj = resolvedObjOID.getObject();

			// Clean up the source table
			OID sourceOID = ((Link)linkObj).getSourceObjectOID();
			Set sourceSet = sourceTable.get(sourceOID);

			if (sourceSet != null)
			{
				// result is true only if the link was present in the source set and then also in
				// the target set.
				result = sourceSet.remove(resolvedObjOID);
				// Dropping the emptied set keeps hasLinksFrom accurate, because that method only
				// checks whether a key is present.
				if (sourceSet.isEmpty()) {sourceTable.remove(sourceOID);}
			}

			// Now do the same for the target table
			OID targetOID = ((Link)linkObj).getTargetObjectOID();
			Set targetSet = targetTable.get(targetOID);

			if (targetSet != null)
			{
				result &= targetSet.remove(resolvedObjOID);
				// Same cleanup for the target side, which isLinkedTo depends on.
				if (targetSet.isEmpty()) {targetTable.remove(targetOID);}
			}

			// Finally remove the link objects
			resolvedObjOID.removeObject();
		}
		catch (RemoteException ex)
		{
			MessageHandler.error(ex, linkObjectOID.toExternalForm());
			result = false;
		}
		finally
		{
			// Runs even after a RemoteException, so the workspace is flagged modified whether or
			// not anything was removed.
			getWorkspace().setModified(true);
		}

		return result;
	}

	// Always returns a new set, never the stored one, so callers may change it freely. With a type
	// name, each link object is fetched and kept only if its getTypeName equals that name exactly,
	// so links with a null type never match. A RemoteException on any fetch is logged and gives an
	// empty set, discarding any matches already found.
	public Set<OID<? extends Link>> getLinksFrom(OID sourceObjectOID, String linkTypeName)
	{
		try
		{
			Set<OID<? extends Link>> sourceSet = sourceTable.get(sourceObjectOID);
			if (sourceSet == null) {return new HashSet<OID<? extends Link>>();}
			if (linkTypeName != null)
			{
				Set<OID<? extends Link>> filterSet = new HashSet<OID<? extends Link>>();
				for (OID<? extends Link> linkObjectOID : sourceSet)
				{
					Link link = linkObjectOID.getObject();
					if (linkTypeName.equals(link.getTypeName()))
					{
						filterSet.add(linkObjectOID);
					}
				}
				return filterSet;
			}
			return (sourceSet == null) ? new HashSet<OID<? extends Link>>() : new HashSet<OID<? extends Link>>(sourceSet);
		}
		catch (RemoteException ex)
		{
			MessageHandler.error(ex);
			return new HashSet<OID<? extends Link>>();
		}
	}

	public Set<OID<? extends Link>> getLinksFrom(OID sourceObjectOID)
	{
		return getLinksFrom(sourceObjectOID, null);
	}

	// Incoming counterpart of getLinksFrom, with the same copying, exact type-name filter and
	// empty result on RemoteException.
	public Set<OID<? extends Link>> getLinksTo(OID targetObjectOID, String linkTypeName)
	{
		try
		{
			Set<OID<? extends Link>> targetSet = targetTable.get(targetObjectOID);
			if (linkTypeName != null && targetSet != null)
			{
				Set<OID<? extends Link>> filterSet = new HashSet<OID<? extends Link>>();
				for (OID<? extends Link> linkObjectOID : targetSet)
				{
					Link link = linkObjectOID.getObject();
					if (linkTypeName.equals(link.getTypeName()))
					{
						filterSet.add(linkObjectOID);
					}
				}
				return filterSet;
			}
			return (targetSet == null) ? new HashSet<OID<? extends Link>>() : new HashSet<OID<? extends Link>>(targetSet);
		}
		catch (RemoteException ex)
		{
			MessageHandler.error(ex);
			return new HashSet<OID<? extends Link>>();
		}
	}

	public Set<OID<? extends Link>> getLinksTo(OID targetObjectOID)
	{
		return getLinksTo(targetObjectOID, null);
	}

	public Set<OID> getLinkSourceTargets(OID sourceObjectOID)
		throws RemoteException
	{
		return getLinkSourceTargets(sourceObjectOID, null);
	}

	// Fetches every outgoing link unfiltered and applies the type filter itself. Links with a null
	// target are skipped, and several links to the same target yield that target once.
	public Set<OID> getLinkSourceTargets(OID sourceObjectOID, String linkTypeName)
		throws RemoteException
	{
			Set<OID> linkTargets = new HashSet<OID>();
			Set<OID<? extends Link>> links = getLinksFrom(sourceObjectOID);

			Iterator<OID<? extends Link>> i = links.iterator();
			while (i.hasNext())
			{
				OID<? extends Link> linkObjectOID = i.next();
				Link aLink = linkObjectOID.getObject();
				OID linkTargetObjectOID = null;
				String myLinkTypeName = null;

				linkTargetObjectOID = aLink.getTargetObjectOID();
				myLinkTypeName = aLink.getTypeName();

				// a null type name matches every link
				if (linkTargetObjectOID != null && (linkTypeName == null || linkTypeName.equals(myLinkTypeName)))
				{
					linkTargets.add(linkTargetObjectOID);
				}
			}
			return linkTargets;
	}

	public Set<OID> getLinkTargetSources(OID targetObjectOID)
		throws RemoteException
	{
		return getLinkTargetSources(targetObjectOID, null);
	}

	// Walks incoming links and collects their sources, first skipping any link whose object no
	// longer exists.
	public Set<OID> getLinkTargetSources(OID targetObjectOID, String linkTypeName)
		throws RemoteException
	{
			Set<OID> linkSources = new HashSet<OID>();

			Set<OID<? extends Link>> links = getLinksTo(targetObjectOID);
			Iterator<OID<? extends Link>> i = links.iterator();
			while (i.hasNext())
			{
				OID<? extends Link> linkObjectOID = i.next();
				if (!linkObjectOID.objectExists())
				{
					// skip link OIDs whose objects have been deleted
					MessageHandler.debug("Object for OID " + linkObjectOID.toExternalForm() + " deleted: removing");
					// i.remove() acts on the copy that getLinksTo returned, so it only skips the
					// link here; targetTable keeps the OID.
					i.remove();
					continue;
				}

				OID linkSourceObjectOID = null;
				String myLinkTypeName = null;
				Link aLink = linkObjectOID.getObject();
				linkSourceObjectOID = aLink.getSourceObjectOID();
				myLinkTypeName = aLink.getTypeName();
				// a null type name matches every link
				if (linkSourceObjectOID != null && (linkTypeName == null || linkTypeName.equals(myLinkTypeName)))
				{
					linkSources.add(linkSourceObjectOID);
				}
			}
			return linkSources;
	}

	// Union of the object's incoming and outgoing links, both filtered by the same type name. A
	// link from the object to itself appears once because the result is a set.
	public Set<OID<? extends Link>> getLinks(OID objectOID, String linkTypeName)
	{
		HashSet<OID<? extends Link>> allSet = new HashSet<OID<? extends Link>>();

		Set<OID<? extends Link>> sourceSet = getLinksTo(objectOID, linkTypeName);

		if(sourceSet != null)
		{
			allSet.addAll(sourceSet);
		}

		Set<OID<? extends Link>> targetSet = getLinksFrom(objectOID, linkTypeName);

		if(targetSet != null)
		{
			allSet.addAll(targetSet);
		}

		return allSet;
	}

	public Set<OID<? extends Link>> getLinks(OID objectOID)
	{
		// The cast to String selects the type-name overload instead of getLinks(OID, OID).
		return getLinks(objectOID, (String) null);
	}

	public boolean hasLinksFrom(OID sourceObjectOID)
	{
		if (sourceTable.get(sourceObjectOID)!= null)
		{
			return true;
		}
		return false;
	}

	public boolean isLinkedTo(OID targetObjectOID)
	{
		if (targetTable.get(targetObjectOID)!= null)
		{
			return true;
		}
		return false;
	}

	// Copies the source set before retainAll so the intersection does not shrink the stored set.
	// The objects count as linked when at least one link OID is both outgoing from the source and
	// incoming to the target.
	public boolean isLinked(OID sourceObjectOID, OID targetObjectOID)
	{
		Set<OID<? extends Link>> sourceSet = sourceTable.get(sourceObjectOID);
		Set<OID<? extends Link>> targetSet = targetTable.get(targetObjectOID);

		// if either set is null then the source and target object can't be linked
		if (sourceSet == null || targetSet == null) {return false;}

		// do the intersection
		Set<OID<? extends Link>> linkSet = new HashSet<OID<? extends Link>>(sourceSet);
		linkSet.retainAll(targetSet);
		return (!linkSet.isEmpty());
	}

	// The element comes from a HashSet, so when several links join the pair, which one is returned
	// is not defined.
	public OID<? extends Link> getLink(OID sourceObjectOID, OID targetObjectOID)
	{
		// return the first link - there should by only one
		Set<OID<? extends Link>> results = getLinks(sourceObjectOID, targetObjectOID);
		return (results.isEmpty()) ? null : ((OID) results.iterator().next());
	}

	// Direction matters here. For example, if the source has {L1, L2} and the target has {L2, L3},
	// the result is {L2}. getLinks(b, a) looks only for links from b to a.
	public Set<OID<? extends Link>> getLinks(OID sourceObjectOID, OID targetObjectOID)
	{
		// get the sets
		Set<OID<? extends Link>> sourceSet = sourceTable.get(sourceObjectOID);
		Set<OID<? extends Link>> targetSet = targetTable.get(targetObjectOID);

		// if either set is null then the source and target object can't be linked
		if (sourceSet == null || targetSet == null) {return new HashSet<OID<? extends Link>>();}

		// do the intersection
		Set<OID<? extends Link>> linkSet = new HashSet<OID<? extends Link>>(sourceSet);
		linkSet.retainAll(targetSet);
		return linkSet;
	}

	// Throws IllegalArgumentException when either name is null. Returns true only when the class
	// is new for this type, creating the type's set on first use, so repeating the same call
	// returns false.
	public boolean addLinkType(String linkTypeName, String linkClassName)
	{
		if (linkTypeName == null || linkClassName == null) {throw new IllegalArgumentException();}
		Set<String> linkClasses;
		if (linkTypeClassNameTable.containsKey(linkTypeName))
		{
			linkClasses = linkTypeClassNameTable.get(linkTypeName);
		}
		else
		{
			linkClasses = new HashSet<String>();
			linkTypeClassNameTable.put(linkTypeName, linkClasses);
		}
		boolean isNew = !linkClasses.contains(linkClassName);
		if (isNew)
		{
			linkClasses.add(linkClassName);
		}
		 return isNew;
	}

	// Returns the removed class-name set, or null when the type was not registered.
	public Set<String> removeLinkType(String linkTypeName)
	{
		return linkTypeClassNameTable.remove(linkTypeName);
	}

	// Returns the stored set itself, or null, so changes made by the caller alter the table.
	public Set<String> getLinkTypeLinkClassNames(String linkTypeName)
	{
		return linkTypeClassNameTable.get(linkTypeName);
	}

	// Inverse lookup that scans every registered type. The result is a fresh set of the type names
	// whose class-name set contains linkClassName by exact string match.
	public Set<String> getLinkTypesForLinkClassName(String linkClassName)
	{
		// This code rebuilds a set every time it is called
		// The problem is that we don't test if a class is derived from
		// the LinkModel.

		// copy all link type names
		Set<String> linkTypes = new HashSet<String>(linkTypeClassNameTable.keySet());

		// now strip out unwanted elements
		Iterator<String> i = linkTypes.iterator();
		while (i.hasNext())
		{
			Set classNames = linkTypeClassNameTable.get(i.next());
			if (!classNames.contains(linkClassName)) {i.remove();}
		}
		return linkTypes;
	}

	// Resolves each endpoint's class name, passing an empty string for a null OID, and asks the
	// workspace's type manager.
	public Set<String> getLinkTypeNames(OID sourceObjectOID, OID targetObjectOID)
		throws RemoteException
	{

		String sourceClassName = (sourceObjectOID == null) ? "" : sourceObjectOID.getResolvedObjectClassName();
		String targetClassName = (targetObjectOID == null) ? "" : targetObjectOID.getResolvedObjectClassName();

		WorkspaceImpl ws = getWorkspace();
		TypeManagerImpl tm = ws.getTypeManager();

		return tm.getLinkTypeNames(sourceClassName, targetClassName);
	}

	// Union of two type-manager lookups: one with the endpoint class as source and one with it as
	// target, with the other side given as an empty string each time.
	public Set<String> getLinkTypeNames(OID endpointObjectOID)
		throws RemoteException
	{

		String endpointClassName = (endpointObjectOID == null) ? "" : endpointObjectOID.getResolvedObjectClassName();

		WorkspaceImpl ws = getWorkspace();
		TypeManagerImpl tm = ws.getTypeManager();

		Set<String> typeNames = new HashSet<String>();
		Set<String> sourceSet = tm.getLinkTypeNames(endpointClassName, "");
		Set<String> targetSet = tm.getLinkTypeNames("", endpointClassName);
		typeNames.addAll(sourceSet);
		typeNames.addAll(targetSet);
		return typeNames;
	}

	// Uses the same class-name resolution as getLinkTypeNames. It may return null, and addLink
	// then leaves the link's type unset.
	public String getBestLinkTypeName(OID sourceObjectOID, OID targetObjectOID)
		throws RemoteException
	{
		String typeName = null;

		String sourceClassName = (sourceObjectOID == null) ? "" : sourceObjectOID.getResolvedObjectClassName();
		String targetClassName = (targetObjectOID == null) ? "" : targetObjectOID.getResolvedObjectClassName();

		WorkspaceImpl ws = getWorkspace();
		TypeManagerImpl tm = ws.getTypeManager();

		typeName = tm.getBestLinkTypeName(sourceClassName, targetClassName);

		return typeName;
	}

	// True only for type names added through addLinkType or loaded from a saved table.
	public boolean isLinkType(String linkTypeName)
	{
		if (linkTypeClassNameTable.containsKey(linkTypeName)) {return true;}
		{return false;}
	}

	// Same rules as addLinkType: null names throw, and the result is true only for a class that is
	// new to this annotation type.
	public boolean addAnnotationType(String annotationTypeName, String annotationClassName)
	{
		if (annotationTypeName == null || annotationClassName == null) {throw new IllegalArgumentException();}
		Set<String> annotationClassNames;
		if (annotationTypeClassNameTable.containsKey(annotationTypeName))
		{
			annotationClassNames = annotationTypeClassNameTable.get(annotationTypeName);
		}
		else
		{
			annotationClassNames = new HashSet<String>();
			annotationTypeClassNameTable.put(annotationTypeName, annotationClassNames);
		}
		boolean isNew = !annotationClassNames.contains(annotationClassName);
		if (isNew)
		{
			annotationClassNames.add(annotationClassName);
		}
		 return isNew;
	}

	public Set<String> removeAnnotationType(String annotationTypeName)
	{
		return annotationTypeClassNameTable.remove(annotationTypeName);
	}

	public Set<String> getAnnotationTypeAnnotationClassNames(String annotationTypeName)
	{
		return annotationTypeClassNameTable.get(annotationTypeName);
	}

	// Same scan as getLinkTypesForLinkClassName, applied to the annotation table.
	public Set<String> getAnnotationTypesForAnnotationClassName(String annotationClassName)
	{
		// copy all annotation type names
		Set<String> annotationTypes = new HashSet<String>(annotationTypeClassNameTable.keySet());

		// now strip out unwanted elements
		Iterator<String> i = annotationTypes.iterator();
		while (i.hasNext())
		{
			Set classNames = annotationTypeClassNameTable.get(i.next());
			if (!classNames.contains(annotationClassName)) {i.remove();}
		}
		return annotationTypes;
	}

	public boolean isAnnotationType(String annotationTypeName)
	{
		if (annotationTypeClassNameTable.containsKey(annotationTypeName)) {return true;}
		{return false;}
	}

	// Keeps only the OIDs whose resolved object is an AnnotationModel. An OID whose check throws
	// RemoteException is dropped silently, and the unchecked cast is backed by the isAnnotation
	// test.
	private Set<OID<? extends AnnotationModel>> retainAnnotations(Set<OID<? extends Link>> linkSet)
	{
		Set<OID<? extends AnnotationModel>> annotations = new HashSet<OID<? extends AnnotationModel>>();
		Iterator<OID<? extends Link>> i = linkSet.iterator();
		while (i.hasNext())
		{
			OID<? extends Link> linkOID = i.next();

			try
			{
				if (isAnnotation(linkOID))
				{
					annotations.add((OID<? extends AnnotationModel>) linkOID);
				}
			}
			catch (RemoteException ex) {}
		}
		return annotations;
	}

	public Set<OID<? extends AnnotationModel>> getAnnotationsFrom(OID sourceObjectOID)
	{
		Set<OID<? extends Link>> links = getLinksFrom(sourceObjectOID);
		return retainAnnotations(links);
	}

	public Set<OID<? extends AnnotationModel>> getAnnotationsTo(OID targetObjectOID)
	{
		Set<OID<? extends Link>> links = getLinksTo(targetObjectOID);
		return retainAnnotations(links);
	}

	// Targets of the source's outgoing annotations, each listed once, with null targets skipped.
	public Set<OID> getAnnotationSourceTargets(OID sourceObjectOID)
		throws RemoteException
	{
			Set<OID> annotationTargets = new HashSet<OID>();
			Set<OID<? extends AnnotationModel>> annotations = getAnnotationsFrom(sourceObjectOID);

			Iterator<OID<? extends AnnotationModel>> i = annotations.iterator();
			while (i.hasNext())
			{
				OID<? extends AnnotationModel> annotationObjectOID = i.next();
				AnnotationModel annotation = annotationObjectOID.getObject();
				OID annotationTargetObjectOID = annotation.getTargetObjectOID();
				if (annotationTargetObjectOID != null)
				{
					annotationTargets.add(annotationTargetObjectOID);
				}
			}
			return annotationTargets;
	}

	// Sources of the target's incoming annotations, each listed once, with null sources skipped.
	public Set<OID> getAnnotationTargetSources(OID targetObjectOID)
		throws RemoteException
	{
			Set<OID> annotationSources = new HashSet<OID>();
			Set<OID<? extends AnnotationModel>> annotations = getAnnotationsTo(targetObjectOID);

			Iterator<OID<? extends AnnotationModel>> i = annotations.iterator();
			while (i.hasNext())
			{
				OID<? extends AnnotationModel> annotationObjectOID = i.next();
				AnnotationModel annotation = annotationObjectOID.getObject();
				OID annotationSourceObjectOID = annotation.getSourceObjectOID();
				if (annotationSourceObjectOID != null)
				{
					annotationSources.add(annotationSourceObjectOID);
				}
			}
			return annotationSources;
	}

	public Set<OID<? extends AnnotationModel>> getAnnotations(OID sourceObjectOID, OID targetObjectOID)
	{
		Set<OID<? extends Link>> links = getLinks(sourceObjectOID, targetObjectOID);
		return retainAnnotations(links);
	}

	// Annotations in both directions and of any type, built on getLinks(objectOID).
	public Set<OID<? extends AnnotationModel>> getAnnotations(OID objectOID)
	{
		Set<OID<? extends Link>> links = getLinks(objectOID);
		return retainAnnotations(links);
	}

	// Resolves and tests every outgoing link, so the cost grows with the number of links from the
	// source.
	public boolean hasAnnotationsFrom(OID sourceObjectOID)
	{
		Set results = getAnnotationsFrom(sourceObjectOID);
		return (!(results.isEmpty()));
	}

	public boolean isAnnotated(OID targetObjectOID)
	{
		Set results = getAnnotationsTo(targetObjectOID);
		return (!(results.isEmpty()));
	};

	public boolean isAnnotated(OID sourceObjectOID, OID targetObjectOID)
	{
		Set results = getAnnotations(sourceObjectOID, targetObjectOID);
		return (!(results.isEmpty()));
	}

	// The choice is arbitrary when several annotations join the pair, as with getLink.
	public OID<? extends AnnotationModel> getAnnotation(OID sourceObjectOID, OID targetObjectOID)
	{
		// return the first annotation - there should by only one
		Set<OID<? extends AnnotationModel>> results = getAnnotations(sourceObjectOID, targetObjectOID);
		return (results.isEmpty()) ? null : ((OID) results.iterator().next());
	}

	// Logs each source entry with the key's resolved OID and each link's object OID, then the
	// target table the same way, then every type-to-class pair. A RemoteException from any OID
	// call ends the dump and reaches the caller.
	public void dump()
		throws RemoteException
	{
		MessageHandler.debug("Link Manager Internals:");
		MessageHandler.debug("Dumping the Start Ref OID->Set of Link Ref OIDs");

		Set objectSet = sourceTable.entrySet();
		Iterator objectItr = objectSet.iterator();
		while (objectItr.hasNext())
		{
			Map.Entry entry = (Map.Entry) objectItr.next();

			OID sourceObjectOID = (OID) entry.getKey();
			MessageHandler.debug("  Start Ref OID: " + sourceObjectOID);
			if (sourceObjectOID != null)
			{
				MessageHandler.debug("    -> " + sourceObjectOID.getResolvedObjectOID());
			}

			MessageHandler.debug("  Has LinkObjectOIDs:");

			Set linkObjectOIDs = (Set) entry.getValue();

			Iterator linkOIDItr = linkObjectOIDs.iterator();
			while (linkOIDItr.hasNext())
			{
				OID linkObjectOID = (OID) linkOIDItr.next();
				MessageHandler.debug("    " + linkObjectOID);
				if (linkObjectOID != null)
				{
					MessageHandler.debug("      -> " + linkObjectOID.getObjectOID());
				}
			}
		}

		MessageHandler.debug("Dumping the End Ref OID->Set of Link Ref OIDs");
		objectSet = targetTable.entrySet();
		objectItr = objectSet.iterator();
		while (objectItr.hasNext())
		{
			Map.Entry entry = (Map.Entry) objectItr.next();

			OID targetObjectOID = (OID) entry.getKey();
			MessageHandler.debug("  End Ref OID: " + targetObjectOID);
			if (targetObjectOID != null)
			{
				MessageHandler.debug("    -> " + targetObjectOID.getResolvedObjectOID());
			}

			MessageHandler.debug("  Has LinkObjectOIDs:");
			Set linkObjectOIDs = (Set) entry.getValue();
			Iterator linkOIDItr = linkObjectOIDs.iterator();
			while (linkOIDItr.hasNext())
			{
				OID linkObjectOID = (OID) linkOIDItr.next();
				MessageHandler.debug("    " + linkObjectOID);
				if (linkObjectOID != null)
				{
					MessageHandler.debug("      -> " + linkObjectOID.getObjectOID());
				}
			}
		}

		MessageHandler.debug("Dumping the Link Type Name -> Link Class Name Set");
		Set typedLinkClassNameSet = linkTypeClassNameTable.entrySet();
		Iterator typedLinkClassNameSetItr = typedLinkClassNameSet.iterator();
		while (typedLinkClassNameSetItr.hasNext())
		{
			Map.Entry entry = (Map.Entry) typedLinkClassNameSetItr.next();

			String linkTypeName = (String) entry.getKey();
			Set linkClassNameSet = (Set) entry.getValue();

			Iterator itr = linkClassNameSet.iterator();
			while (itr.hasNext())
			{
				String linkClassName = (String) itr.next();
				MessageHandler.debug("  Link Type: " + linkTypeName + "  Link Class: " + linkClassName);
			}
		}
	}
}
