/*
 * Relays accessor events from a target object to a source object. setTargetContext subscribes this
 * model to the target's AccessorListenerAccessorImpl, so the target's events arrive in
 * accessorFired. setSourceContext registers the resolved source object as a listener on the
 * model's own accessor, which accessorFired uses to pass each event on. It also registers the
 * source's organizer on the source object's own accessor. Membership events that announce only
 * this model's addition are held back.
 */
package com.valranix.alliance.component.annotation;

import com.valranix.alliance.component.accessor.Accessor;
import com.valranix.alliance.component.accessor.AccessorImpl;
import com.valranix.alliance.component.accessor.event.AccessorEvent;
import com.valranix.alliance.component.accessor.event.AccessorListener;
import com.valranix.alliance.component.organizer.ObjectReference;
import com.valranix.alliance.component.organizer.ObjectReferenceContext;
import com.valranix.alliance.service.object.OID;
import com.valranix.alliance.util.MessageHandler;

import java.beans.beancontext.BeanContextMembershipEvent;
import java.rmi.RemoteException;
import java.util.Iterator;

/** The type of annotation that forwards accessor events of its target object
  * to the listeners registered on its source object.
  */
public class AccessorListenerAnnotationModel extends AnnotationModelImpl
implements AccessorListener {
	static final long serialVersionUID = -2583277510586710441L;
	/**
	 * Created on the first setSourceContext with this model as owner; while it is null,
	 * accessorFired drops every event.
	 */
	protected AccessorImpl sourceAccessorListenerAccessor = null;
		
	public AccessorListenerAnnotationModel() throws RemoteException {
	}
	
	public void setSourceContext(ObjectReferenceContext sourceReferenceContext) {
		MessageHandler.debug("sourceReferenceContext="+sourceReferenceContext);
		try {
			if (sourceAccessorListenerAccessor == null) {
				sourceAccessorListenerAccessor = new AccessorImpl(this);
			}
			// Read before the superclass call replaces the source, so the previous source can
			// still be deregistered afterwards.
			OID oldSourceReferenceOID = getSourceObjectOID();
			// set new source object; a source that is already set cannot be reset, and this throws
			// before the old source's listeners are removed
			super.setSourceContext(sourceReferenceContext);
			// deregister old source object, so it no longer receives events from this model
			if (oldSourceReferenceOID != null) {
				OID oldSourceObjectOID = oldSourceReferenceOID.getResolvedObjectOID();
				sourceAccessorListenerAccessor.removeListener(oldSourceObjectOID);
				OID oldSourceOrganizerOID = ((ObjectReference)oldSourceReferenceOID.getObject()).getOrganizerOID();
				Accessor oldSourceAccessor =
				oldSourceObjectOID.getObjectAccessor(
				"com.valranix.alliance.component.accessor.AccessorListenerAccessorImpl");
				oldSourceAccessor.removeListener(oldSourceOrganizerOID);
			}
			// register new source object
			OID sourceReferenceOID = sourceReferenceContext.getLeafOID();
			if (sourceReferenceOID != null) {
				OID sourceObjectOID = sourceReferenceOID.getResolvedObjectOID();
				sourceAccessorListenerAccessor.addListener(sourceObjectOID);
				OID sourceOrganizerOID = ((ObjectReference)sourceReferenceOID.getObject()).getOrganizerOID();
				Accessor sourceAccessor =
				sourceObjectOID.getObjectAccessor(
				"com.valranix.alliance.component.accessor.AccessorListenerAccessorImpl");
				sourceAccessor.addListener(sourceOrganizerOID);
			}
		} catch (Exception ex) {
			// Every failure, including the superclass rejecting a second source or an empty
			// context, is only logged here and is not passed to the caller.
			MessageHandler.error(ex);
		}
	}
	
	public void setTargetContext(ObjectReferenceContext targetReferenceContext) {
		MessageHandler.debug("targetReferenceContext="+targetReferenceContext);
		try {
			// deregister old target object
			OID oldTargetReferenceOID = getTargetObjectOID();
			if (oldTargetReferenceOID != null) {
				Accessor targetAccessorListenerAccessor =
				oldTargetReferenceOID.getResolvedObjectAccessor(
				"com.valranix.alliance.component.accessor.AccessorListenerAccessorImpl");
				targetAccessorListenerAccessor.removeListener(this);
			}
			// set new target object
			super.setTargetContext(targetReferenceContext);
			// register new target object
			OID targetLeafOID = targetReferenceContext.getLeafOID();
			if (targetLeafOID != null) {
				Accessor targetAccessorListenerAccessor =
				targetLeafOID.getResolvedObjectAccessor(
				"com.valranix.alliance.component.accessor.AccessorListenerAccessorImpl");
				targetAccessorListenerAccessor.addListener(this);
			}
		} catch (Exception ex) {
			MessageHandler.error(ex);
		}
	}

	public void accessorFired(AccessorEvent ace) {
		if (sourceAccessorListenerAccessor == null) {
			return;
		}

		// ignore childrenAdded BeanContextEvent which contains only this
		// model's OID
		Object evt = ace.getEvent();
		boolean ignoreThisAdded = false;
		// Only a childrenAdded membership event can be held back; any other event is forwarded as
		// is.
		if (evt instanceof BeanContextMembershipEvent) {
			if ("childrenAdded".equals(ace.getMethodName())) {
				BeanContextMembershipEvent bce = (BeanContextMembershipEvent)evt;
				OID thisOID = getOID();
				// The loop stops at the first member that is not this model, so the event is held
				// back only when every member resolves to this model's OID: members {this} are
				// suppressed, while {this, other} are forwarded. An empty event never enters the
				// loop and is forwarded.
				for(Iterator i = bce.iterator(); i.hasNext();) {
					ObjectReference objRef = (ObjectReference)i.next();
					try {
						OID objOID = objRef.getResolvedObjectOID();
						ignoreThisAdded = objOID.equals(thisOID);
						if (!ignoreThisAdded) {
							break;
						}
					} catch (RemoteException ex) {
						ignoreThisAdded = false;
						break;
					}
				}
			}
		}
		if (!ignoreThisAdded) {
			sourceAccessorListenerAccessor.fireAccessorFired(ace);
		}
	}
}
