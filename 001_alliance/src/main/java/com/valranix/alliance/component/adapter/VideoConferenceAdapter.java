/*
 * Hosts a VideoConferenceComponent in a fixed 300 by 300 graphic object and maps four model
 * properties for it after the superclass's own mappings.
 */
package com.valranix.alliance.component.adapter;

import com.valranix.alliance.component.client.swing.VideoConferenceComponent;
import com.objectshare.gf.base.geometry.GF2DRectangle;
import com.objectshare.gf.go.GFHostGO;
import com.objectshare.gf.tool.event.GFCreatingGOEvent;

import java.rmi.RemoteException;

public class VideoConferenceAdapter extends ComponentAdapterImpl
{       
	static final long serialVersionUID = 7740081234817161287L;

	/**
     * Creates a new adapter.
     */
    public VideoConferenceAdapter() throws RemoteException
    {
        super();
    }
    
    // ----------------------------------------
    // INITIAL STATE METHODS
    // ----------------------------------------
    
    /**
     * Builds a property and property accessor map.
     *
     * @pre none.
     * @post the table has been established.
     */
    public void initializeProperties()
    {
        // The base mappings are set up first, and the four names below are then added through
        // mapModelProperty.
        super.initializeProperties();
        
        mapModelProperty( "serverTarget" );
        mapModelProperty( "multicastTarget" );
        mapModelProperty( "conferenceMode" );
        mapModelProperty( "participants" );
    }
    

	public void toolCreatingGO( GFCreatingGOEvent anEvent ) 
	{
		VideoConferenceComponent component = new VideoConferenceComponent();
		// This box keeps its fixed size and is not taken from the component's preferred size,
		// unlike the text and bean adapters.
		GFHostGO aGO = new GFHostGO( component, new GF2DRectangle( 0.0F,0.0F,300.0F,300.0F ) );
			
		anEvent.setGraphicObject( aGO );
	}
}
