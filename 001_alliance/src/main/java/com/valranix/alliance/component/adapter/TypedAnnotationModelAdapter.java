package com.valranix.alliance.component.adapter;

import com.valranix.alliance.component.client.gf.go.AllianceLinkGO;
import com.valranix.alliance.component.client.propertysheet.AllianceLineEndPolicy;
import com.valranix.alliance.component.link.policy.LinkLabelInfo;
import com.objectshare.gf.go.lineend.GFGOLineEnd;

import java.awt.Color;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

/**
 * An Annotation that maintains its type and styles view
 * attributes according to the type.
 *
 */
public class TypedAnnotationModelAdapter extends AnnotationModelAdapter
{
	static final long serialVersionUID = -6402480941814555135L;

	// ---------------------------
	// Constructor
	// ---------------------------
	
	/**
    * Creates a new adapter.
    */
	public TypedAnnotationModelAdapter() throws RemoteException
	{
        super();
	}
    
    
    // ---------------------------
    // Utilities
    // ---------------------------

    /**
     * Set up the properties map for a specified type.
	 */
    protected Map getLinkTypeViewArgs( String linkTypeName )
    {
    	// The result holds a single "properties" entry that maps to the view properties.
    	Map args = new HashMap();
    	Map viewProps = new HashMap();
    	
        // set the color of the lines
        viewProps.put("lineColor", new Color(64,160,220) );
        	
        // set up the display of the endpoint lineend
        GFGOLineEnd endLineEnd = (GFGOLineEnd) com.objectshare.gf.go.lineend.GFGOLineEnd.newArrow( (float) 8.0, (float) 12.0, Color.blue, Color.green );
        endLineEnd.setLineEndPolicy(new AllianceLineEndPolicy( true, false ) );
        viewProps.put("endPointLineEnd", endLineEnd );
        
        // turn off the display of the claims     
        AllianceLinkGO protoLinkGO = new AllianceLinkGO();
        
        // hide the source label info
        LinkLabelInfo sourceLinkLabelInfo = protoLinkGO.getSourceLinkLabelInfo();
        // The policy is named by a class-name string, so renaming that class breaks this line
        // without a compile error.
        sourceLinkLabelInfo.setVisiblePolicyType( "com.valranix.alliance.component.link.policy.HideLinkInfoPolicy" );
        viewProps.put( "sourceLinkLabelInfo", sourceLinkLabelInfo );
        
        LinkLabelInfo targetLinkLabelInfo = protoLinkGO.getTargetLinkLabelInfo();
        targetLinkLabelInfo.setVisiblePolicyType( "com.valranix.alliance.component.link.policy.HideLinkInfoPolicy" );
        viewProps.put( "targetLinkLabelInfo", targetLinkLabelInfo );
        
        LinkLabelInfo typeLinkLabelInfo = protoLinkGO.getTypeLinkLabelInfo();
        typeLinkLabelInfo.setVisiblePolicyType( "com.valranix.alliance.component.link.policy.HideLinkInfoPolicy" );
        viewProps.put( "typeLinkLabelInfo", typeLinkLabelInfo );
        
        args.put( "properties", viewProps );
        return args;
    }    
}
