package com.valranix.alliance.component.client.gf.go.event;

import com.objectshare.gf.base.GFGO;
import com.objectshare.gf.base.GFGOArray;
import com.objectshare.gf.base.GFHandle;
import com.objectshare.gf.go.event.GFGOHandleAdapter;
import com.objectshare.gf.go.event.GFGOHandleEvent;
import com.objectshare.gf.tool.GFFillColorHandle;
import com.objectshare.gf.tool.event.GFCreatingGOEvent;
import com.objectshare.gf.tool.event.GFCreationToolEvent;
import com.objectshare.gf.tool.event.GFCreationToolListener;

import java.io.Serializable;

/**
 *  An adapter class that registers itself as handle listener on
	GOs created by a creation tool and filters the handles
	those GOs receive.
 */
public class ToolHandleAdapter extends
			GFGOHandleAdapter
			implements GFCreationToolListener, Serializable {
				
	/**
	 * A fixed serialVersionUID keeps serialized adapters readable after compatible changes to the
	 * class.
	 */
	static final long serialVersionUID = -7550872309595992412L;
				
	/** This method is sent to the listener periodically while a Tool is in the process of creating a
		GO.  The event passed in will have access
		to all of the info necessary to print a status string of the form:
		"Creating Rectangle, Width = [GFCreatedGOEvent.getNewGO().displayWidth] Height = [GFCreatedGOEvent.getNewGO().displayHeight]"
		for example.
	  */
	public void toolCreatingGO(GFCreatingGOEvent anEvent) {
    
}

	/** A GFCreationToolEvent listener can receive the
		event that an GO has been created, and
		may modify the new GO, or listen to events coming from
		that GO later.  Here the adapter registers itself as
		handle listener of the new GO.
	  */
	public void toolCreatedGO(GFCreationToolEvent anEvent) {
		// all GFGO's use this adapter to know when they should respond to
		// changing handles	
    GFGO aGO= anEvent.getGraphicObject();
		// Every GO this tool creates shares this one adapter as its handle listener. As a result,
		// goNeedsHandles filters the handles of all of them.
		aGO.addHandleListener(this);
	}

	/** A GFCreationToolEvent listener can receive the
		event that the creation of a GO has been completed, and may then make modifications to it.
	  */
	public void toolGOCreationCompleted(GFCreationToolEvent anEvent) {

	}


/**
 * Rebuilds the list of GFGO Handles, leaving out fill color handles.
 */
	public void goNeedsHandles(GFGOHandleEvent anEvent) {
		// first, get all of the handles
		GFGOArray defaultHandles = anEvent.getHandles();
		// then null out the default list
		anEvent.setHandle(null);
		
		// add back every default handle except the fill color handles
		for (int i = 0; i < defaultHandles.size();i++) {
			// Because instanceof also matches subclasses, subclasses of GFFillColorHandle are
			// dropped too. Each kept element is cast to GFHandle, so any entry that is not a
			// handle throws a ClassCastException.
			if (!(defaultHandles.elementAt(i) instanceof GFFillColorHandle)) {
				anEvent.addHandle((GFHandle) defaultHandles.elementAt(i));
			}
		}
		
		// override this method to add handles dynamically, or
		// to remove some diagram-specific/state-specific handles
	}
}
