package com.valranix.alliance.component.adapter;

import com.valranix.alliance.component.client.gf.tool.CreationToolRunner;
import com.valranix.alliance.component.organizer.ObjectReference;
import com.valranix.alliance.component.organizer.Organizer;
import com.valranix.alliance.service.object.OID;
import com.valranix.alliance.util.MessageHandler;
import com.objectshare.gf.base.GF2DGO;
import com.objectshare.gf.base.GFDrawingCanvas;
import com.objectshare.gf.base.GFGO;
import com.objectshare.gf.base.exception.GFException;
import com.objectshare.gf.go.GFHostGO;
import com.objectshare.gf.tool.GFCreationTool;
import com.objectshare.gf.tool.event.GFCreatingGOEvent;
import com.objectshare.gf.tool.event.GFCreationToolEvent;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Denotes that the adapter acts as a container of
 * exactly one graphic object. Adding a new child
 * replaces the existing one.
 *
 */
public class SingletonOrganizerAdapter extends OrganizerAdapterImpl 
{      
	/**
	 * Adapter whose panel shows at most one child view; adding a different child first removes the
	 * current one.
	 */
	static final long serialVersionUID = 7707010234826349169L;
	
    // ----------------------------------------
    // FIELDS
    // ----------------------------------------

    // child views
    protected JPanel panel;
    
    // ----------------------------------------
    // CONSTRUCTORS
    // ----------------------------------------

    /**
     * Creates a new server adapter.
     */
    public SingletonOrganizerAdapter() throws RemoteException
    {
        super();
    }
    
    // ----------------------------------------
    // GRAPHIC OBJECT CREATION PROTOCOL
    // ---------------------------------------- 
    

    /* (non-Javadoc)
     * @see com.valranix.alliance.component.adapter.OrganizerAdapter#toolCreatingGO(com.objectshare.gf.tool.event.GFCreatingGOEvent)
     */
    public void toolCreatingGO( GFCreatingGOEvent anEvent ) 
    {
        // Replace the creation tool default go with a
        // panel based host graphic object.
        panel = new JPanel();
        // With BorderLayout, add(c) without a constraint puts c in the center, so the panel is
        // laid out to show one child at a time.
        panel.setLayout( new BorderLayout() );
        // Each creation builds a fresh panel, and later child views are added to that panel.
        anEvent.setGraphicObject( new GFHostGO( panel ) );
    }
    

    /* (non-Javadoc)
     * @see com.valranix.alliance.component.adapter.OrganizerAdapter#toolGOCreationCompleted(com.objectshare.gf.tool.event.GFCreationToolEvent)
     */
    public void toolGOCreationCompleted( GFCreationToolEvent anEvent )
    {
    	try{
	        // Add the references in the model as children
	        Organizer orgModel = (Organizer) getModelObject();
	        // The model can return null. That case is skipped, and accessors are still enabled in
	        // the finally block.
	        Collection objectReferenceOIDs = orgModel.valuesAsOIDs();
	
	        // Only the first reference ends up in the panel
	        if ( objectReferenceOIDs != null ) {
	            // Only the first OID is used; addChildren ignores the rest.
	            addChildren( objectReferenceOIDs.iterator() );
	        }
    	}catch( Exception e ){
    		// A failed load is reported, not thrown, so the finally block still enables the
    		// accessors.
    		MessageHandler.error( e );
    	}finally{
	        // Handlers can now respond to events
	        enableComponentAccessors();
    	}
    }
    
    
    // ----------------------------------------
    // UTILITIES
    // ----------------------------------------
         
    /* (non-Javadoc)
     * @see com.valranix.alliance.component.adapter.AbstractComponentAdapter#clear()
     */
    public void clear()
    {
        super.clear();
        // The panel is rebuilt only by the next toolCreatingGO.
        panel = null;
    }

    // ----------------------------------------
    // CHILD VIEW MANAGEMENT
    // ---------------------------------------- 
    
    /**
     * Removes the view for the referenced object
     * from the panel.
     * 
     * @param objectReferenceOID the oid of the reference object
     */
    protected void basicRemoveChild( OID objectReferenceOID )
	{
    	// An OID with no child adapter is a no-op.
    	ComponentAdapterImpl ca = childComponentAdapterMap.get( objectReferenceOID );
    	
    	if( ca != null )
    	{
	        // The host component is read before the superclass removal, so the panel can still
	        // remove it afterwards.
	        Component c =  ((GFHostGO)ca.getComponent()).getHostComponent();
	
	        super.basicRemoveChild( objectReferenceOID );
			
	        panel.remove( c );
    	}
	}
    

    /**
     * Adds a view to the panel for the referenced
     * object if it is a graphic object.
     * 
     * @param objectReferenceOID the oid of the reference object
     * @throws RemoteException if the model object's method call fails
     */
    public void addChild( OID objectReferenceOID )
        throws RemoteException
    {
    	// remove the existing child, should there be one
    	ComponentAdapterImpl childCA = getChildAdapter();
    	
    	// Removing the current child first keeps the panel at one child at most.
    	if( childCA != null )
    	{
    		OID childObjectReferenceOID = childCA.getObjectReferenceOID();
    		
    		// If the same reference is added again, nothing happens: its view is neither rebuilt
    		// nor duplicated.
    		if( childObjectReferenceOID.equals( objectReferenceOID ))
    			return;
    		else
    			basicRemoveChild( childObjectReferenceOID );
    	}
    	
    	// add the new child
        try {
        	
        	ComponentAdapterImpl ca = newChildForModel( objectReferenceOID );
            GFCreationTool viewTool = ca.getViewCreationTool();
			CreationToolRunner  runner = new CreationToolRunner( viewTool );
            // The runner runs the child's view creation tool to produce its graphic object.
            GFGO createdGO = runner.getGFGO();
            Component c = null;
            
            if( createdGO instanceof GFHostGO ) {
                c = ((GFHostGO)createdGO).getHostComponent();
            } else {
                // A child whose graphic object is not host based is shown as a label holding the
                // object's class name.
                c = new JLabel( createdGO.getClass().getName().toString() );
            }
            panel.add( c );
            
        } catch (RemoteException ex) {
            // RemoteException is passed on to the caller. The other caught failures leave the
            // panel without the new child.
            throw ex;
		} catch (GFException e) {
			MessageHandler.error( e );
			
        } catch (ClassNotFoundException ex) {
            MessageHandler.error( ex );
		} catch (IOException ex) {
			MessageHandler.error( ex );
		} catch (IllegalAccessException ex) {
			MessageHandler.error( ex );
		} catch (InstantiationException ex) {
			MessageHandler.error( ex );
		}
    }


    
    /**
     * Adds the first of the reference object OIDs in the specified
     * collection to the panel as a child
     * 
     * @param objectReferenceOIDItr an iterator of reference object OIDs
     */
    public void addChildren( Iterator objectReferenceOIDItr )
    {
    	// An empty iterator adds nothing. Only the first element is passed on, wrapped so the
    	// superclass sees a one-element iterator.
    	if( objectReferenceOIDItr.hasNext() )
    	{
    		Object obj = objectReferenceOIDItr.next();
    		Iterator singletonItr = Collections.singleton( obj ).iterator();
    		super.addChildren( singletonItr );
    	}   		
    }
    
    
	/**
     * Replace a model object within the SingletonOrganizer. Do this
     * by removing the old referenced object from the panel.
     * Add the view for the new object.
     *
     * @param  objectReferenceOID the new model object's OID
     * @exception RemoteException throws remote exception
     */
	public void replaceChild( OID< ? extends ObjectReference> objectReferenceOID )
			throws RemoteException 
	{	
		ComponentAdapterImpl ca = getChildAdapter( objectReferenceOID );
		
		// remove the pad go if present
		GF2DGO padGO = ca.getPadGO();
		ca.setPadGO( null );
		
		ca.beingReplaced();
		addChild( objectReferenceOID );
		
        if( padGO != null )
        {
        	// The adapter is looked up again, because addChild may have replaced the one found
        	// above.
        	ca = getChildAdapter( objectReferenceOID );
    		
    		// remove the pad go for the existing ca
    		GF2DGO removePadGO = ca.getPadGO();
    		// Any pad GO already on the current adapter is removed, so only the carried-over one
    		// remains.
    		if( removePadGO != null )
    			removePadGO.remove();
            
        	ca.setPadGO( padGO );
            // The carried-over pad is fitted to the current component's display box.
            padGO.reshape(ca.getComponent().displayBox());
        }
	}
    
    
    // ----------------------------------------
    // METHODS 
    // ----------------------------------------
    
	public void childReshaped(ComponentAdapterImpl childCA, Object extent,
			int anchorPoint) 
	{
		// The anchor point is not used; only the extent is passed to the child.
		childCA.reshapedAndTranslated( null, extent );
	}
	
	public GFDrawingCanvas getDrawingCanvas() 
	{		
		try 
		{
			OID modelOID = getModelOID();
			// Models that are not Organizers have no child canvas.
			if( ! modelOID.isObjectInstanceOf( "com.valranix.alliance.component.organizer.Organizer") )
				return null;
			
			Organizer orgModel = (Organizer) getModelObject();
	        Collection objectReferenceOIDs = orgModel.valuesAsOIDs();
	        
	        if( objectReferenceOIDs != null && objectReferenceOIDs.size() > 0 )
	        {
	        	// The first value is used, the same one addChildren shows.
	        	OID childRefOID = (OID) objectReferenceOIDs.iterator().next();
		        ComponentAdapterImpl childCA = getChildAdapter( childRefOID );
		        return childCA == null ? null : childCA.getDrawingCanvas();
	        }
	        else
	        	return null;
	        
		} catch (ClassNotFoundException e) {
			MessageHandler.error( e );
			return null;
		} catch (RemoteException e) {
			MessageHandler.error( e );
			return null;
		}	        
	}
	
	/**
	 * Returns the first child adapter, or null when there are none.
	 */
	public ComponentAdapterImpl getChildAdapter()
	{
		ComponentAdapterImpl childCA = null;
		Collection childCAs = getChildAdapters();
		
		if( ! childCAs.isEmpty() )
			childCA = (ComponentAdapterImpl) childCAs.iterator().next();
		
		return childCA;
	}
}
