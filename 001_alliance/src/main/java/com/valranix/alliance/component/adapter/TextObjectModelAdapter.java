/*
 * Adapts a model's text to a transparent JTextArea hosted in a graphic object. The creation tool
 * first receives a 100 by 120 host. Once creation completes, the host is resized about its center
 * to the text area's preferred size, then refitted after word wrapping is switched on, keeping the
 * same top-left corner.
 */
package com.valranix.alliance.component.adapter;

import com.objectshare.gf.base.GFGO;
import com.objectshare.gf.base.geometry.GF2DDimension;
import com.objectshare.gf.base.geometry.GF2DRectangle;
import com.objectshare.gf.go.GFHostGO;
import com.objectshare.gf.tool.event.GFCreatingGOEvent;
import com.objectshare.gf.tool.event.GFCreationToolEvent;

import java.awt.Dimension;
import java.rmi.RemoteException;

import javax.swing.JTextArea;

/**
 * Adapts simple text.
 *
 */
public class TextObjectModelAdapter extends ComponentAdapterImpl
{    
	static final long serialVersionUID = 6625734887913766589L;
	
    /**
     * Creates a new adapter.
     */
    public TextObjectModelAdapter() throws RemoteException
    {
        super();
    }
 
    public void initializeProperties()
    {
        super.initializeProperties();

        // map the text property
        ComponentProperty cp = new ComponentProperty( "text", "text" );
        // The same ComponentProperty goes into both maps, so the component's text property and the
        // model's text property are paired under one name.
        cProperties.put( "text", cp );
        mProperties.put( "text", cp );
    }
    
    public void toolCreatingGO( GFCreatingGOEvent anEvent ) 
    {
        // Create a host graphic object for the JTextArea...
        JTextArea component = new JTextArea();
        GFHostGO aGO = new GFHostGO( component, new GF2DRectangle( 0.0F,0.0F,100.0F,120.0F ) );
        
        // Without an opaque background, whatever the canvas draws behind the host graphic object
        // shows through the text area.
        component.setOpaque( false );

        anEvent.setGraphicObject( aGO );
    }
    
    public void toolGOCreationCompleted( GFCreationToolEvent anEvent )
    {
    	GFGO aGO = anEvent.getGraphicObject();
    	
    	// Only a host graphic object carries a JTextArea to size, so any other graphic object is
    	// left as the tool made it.
    	if( ! (aGO instanceof GFHostGO ))
    		return;
    	
        GFHostGO hostGO = (GFHostGO) aGO;
        JTextArea component = (JTextArea) hostGO.getHostComponent();
        
        // First reshape the hostGO to the componentSize
        Dimension componentSize = component.getPreferredSize();
        GF2DRectangle hostGOBox = hostGO.displayBox();
        GF2DDimension adjustedComponentSize = hostGO.viewToWorld( componentSize );
        
        // The cap compares the world width against 500 but then converts a 500 by 250 view size,
        // so very wide text is clamped before wrapping is turned on.
        if( adjustedComponentSize.width > 500 )
        	adjustedComponentSize = hostGO.viewToWorld( new Dimension( 500, 250) );
        
        // center the box around the center of the host GO box
        float deltaX = ( adjustedComponentSize.width - hostGOBox.width )/2;
        float deltaY = ( adjustedComponentSize.height - hostGOBox.height )/2;
        
        int newX = (int) ( hostGOBox.x - deltaX );
        int newY = (int) ( hostGOBox.y - deltaY );
        
        hostGO.reshape( newX,newY,adjustedComponentSize.width,adjustedComponentSize.height );
        
        // Now set the line wrap mode and determine the adjusted component size
        component.setLineWrap( true );
        component.setWrapStyleWord( true );
        
        // With wrapping on, the preferred size is taken again, and the second reshape reuses newX
        // and newY so only width and height change.
        componentSize = component.getPreferredSize();
        GF2DDimension readjustedComponentSize = hostGO.viewToWorld( componentSize );
        
        hostGO.reshape( newX,newY,readjustedComponentSize.width,readjustedComponentSize.height );        
    }
}
