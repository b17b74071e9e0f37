/*
 * Adapts a bean-based model whose values live in one properties map. On each view creation it
 * reads the component class name, initial property values, ignored names and model-only names from
 * the model's top-level properties. It then loads the class through a loader over the workspace
 * code base, applies the initial values in sorted order and wraps the component in a host graphic
 * object. If the class cannot be found, a labelled placeholder stands in and is resized once
 * created. Property reads and writes by name are routed into the model's properties map.
 */
package com.valranix.alliance.component.adapter;

import com.valranix.alliance.component.accessor.PropertyAccessorImpl;
import com.valranix.alliance.component.client.swing.UniversalComponent;
import com.valranix.alliance.service.beans.BeanFactory;
import com.valranix.alliance.service.workspace.Workspace;
import com.valranix.alliance.util.MessageHandler;
import com.objectshare.gf.base.geometry.GF2DDimension;
import com.objectshare.gf.base.geometry.GF2DRectangle;
import com.objectshare.gf.go.GFHostGO;
import com.objectshare.gf.tool.event.GFCreatingGOEvent;
import com.objectshare.gf.tool.event.GFCreationToolEvent;

import java.awt.Component;
import java.awt.Dimension;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.swing.JLabel;

/**
 * Adapter for bean based model.
 * The model object simply contains values.
 */
public class UniversalAdapter extends ComponentAdapterImpl
{       
	static final long serialVersionUID = 3106778546885133385L;
	
	protected String componentClassName;
	protected SortedMap initialComponentProperties = new TreeMap();
	protected Set modelONLYProperties = new HashSet();
	protected Set ignoredProperties = new HashSet();
	
    /**
     * Creates a new adapter.
     */
    public UniversalAdapter() throws RemoteException
    {
        super();
    }

	public String getComponentClassName() {
		return componentClassName;
	}

	public void setComponentClassName(String string) {
		componentClassName = string;
	}

	/**
	 * @see com.valranix.alliance.component.adapter.ComponentAdapterImpl#getComponentProperties()
	 */
	public SortedMap getComponentProperties()
	{
		return initialComponentProperties;
	}
	
	/**
	 * Sets the initial component properties.
	 * @param map
	 */
	public void setComponentProperties(Map map)
	{	
		// this is a TreeMap, so the properties are initialized in the
		// order of their names
		initialComponentProperties =
			map == null
				? new TreeMap()
				: new TreeMap(map);
	}
	
	public Set getModelONLYProperties() 
	{
		return modelONLYProperties;
	}
	
	public void setModelONLYProperties(Set modelONLYProperties) 
	{
		// The argument must be a HashSet or null; any other Set fails this cast with a
		// ClassCastException. setIgnoredProperties below has the same rule.
		this.modelONLYProperties = (HashSet) modelONLYProperties;
	}
	
	public Set getIngnoredProperties() 
	{
		return ignoredProperties;
	}
	
	public void setIgnoredProperties(Set ignoredProperties)
	{
		this.ignoredProperties = (HashSet) ignoredProperties;
	}
	
	/**
	 * Every setting is reloaded from the model on each call, so a value absent from the model
	 * leaves its field null. For example, a null initialComponentProperties makes toolCreatingGO
	 * apply no initial values. Any exception is reported and skips the remaining steps, while
	 * fields assigned before it keep their new values.
	 */
	public void initializePropertiesFromModel() 
	{
		try 
		{
			// These reads go through super to reach the model's top-level properties, bypassing
			// the override below that looks inside the properties map.
			componentClassName =
				(String) super.getModelProperty( "componentClassName" );
	
			initialComponentProperties =
				(SortedMap) super.getModelProperty(	"initialComponentProperties" );
			
			ignoredProperties = (Set) super.getModelProperty( "ignoredProperties" );
			if( ignoredProperties != null )
			{
				Iterator props = ignoredProperties.iterator();
				while( props.hasNext() )
				{
					String propertyName = (String) props.next();
					// Ignored names are only kept off the view; unlike model-only names, they get
					// no property mapping.
					ignoreComponentPropertiesForView.add( propertyName );
				}
			}
			
			modelONLYProperties = (Set) super.getModelProperty( "modelONLYProperties" );
			if( modelONLYProperties != null )
			{
				Iterator props = modelONLYProperties.iterator();
				while( props.hasNext() )
				{
					String propertyName = (String) props.next();
					ignoreComponentPropertiesForView.add( propertyName );
					// Model-only names are kept off the view and also mapped to a same-named
					// ComponentProperty in both maps.
					ComponentProperty cp = new ComponentProperty( propertyName, propertyName );
					cProperties.put( propertyName, cp );
					mProperties.put( propertyName, cp );
				}
			}
		} 
		catch (Exception ex) 
		{
			MessageHandler.error( ex );
		}
	}
	
	// ----------------------------------------
	// INITIALIZE AND ACCESS METHODS
	// ----------------------------------------

	/* (non-Javadoc)
	 * @see com.valranix.alliance.component.adapter.ComponentAdapterImpl#setModelProperty(java.lang.String, java.lang.Object, boolean)
	 */
	public boolean setModelProperty( String propertyName, 
									 Object propertyValue,
									 boolean disableModelAccessors )
	{
		// A write is sent as a one-entry map under the properties key; for example, setting width
		// to 40 sends properties = {width=40}.
		String newPropertyName = "properties";
		
		Map newPropertyValue = new HashMap();
		newPropertyValue.put( propertyName, propertyValue );
		
		return super.setModelProperty( newPropertyName, newPropertyValue, disableModelAccessors );
	}

	/* (non-Javadoc)
	 * @see com.valranix.alliance.component.adapter.ComponentAdapterImpl#getModelProperty(java.lang.String)
	 */
	public Object getModelProperty( String propertyName )
	{
		// Reads are resolved inside the model's properties map, mirroring how setModelProperty
		// writes.
		Map propertyMap =
			(Map) super.getModelProperty( "properties" );

		return propertyMap.get( propertyName );
	}
	
	// ----------------------------------------
	// GRAPHIC OBJECT CREATION PROTOCOL
	// ---------------------------------------- 


	public void toolCreatingGO( GFCreatingGOEvent anEvent ) 
	{
		// Settings are re-read on every creation; with no class name, the event gets no graphic
		// object.
		initializePropertiesFromModel();
		
		/**
		 * Get the class name of the component which
		 * GF should create for the view
		 */
		if( componentClassName == null) 
		{
			MessageHandler.debug("Null component class name detected");
			return;
		}

		Component component = null;
		
		try 
		{
			// A component is built only when objectReferenceOID is set; otherwise component stays
			// null and the check after this try returns.
			if( objectReferenceOID != null )
			{
				Workspace workspace = getModelOID().getObjectWorkspace();
				String URLString = workspace.getCodeBase();
				
				URL[] urls = { new URL( URLString ) };
				// A new loader is made for each creation over the workspace code base, with this
				// class's loader as parent, so the bean's class can come from the workspace.
				URLClassLoader loader = new URLClassLoader( urls, this.getClass().getClassLoader() );
           
				Object obj = BeanFactory.instantiate( loader, componentClassName );
				
				if( ! ( obj instanceof Component ))
				{
					MessageHandler.debug( "non-component bean=" + obj );
					return;
				}
				
				component = (Component) obj;		
			}
			
		} catch (IOException e) {
			// A malformed code-base URL lands here, because MalformedURLException is an
			// IOException, and creation is abandoned.
			MessageHandler.error( e );
			return;
		} catch (ClassNotFoundException e) {
			MessageHandler.error( e );
			// A missing class still yields a view: a class named Chart shows as the label ?Chart?
			// inside a UniversalComponent placeholder.
			JLabel label = new JLabel( "?" + componentClassName + "?" );
			component = new UniversalComponent( label );
		}
		
		if( component == null )
		{
			MessageHandler.debug( "No object reference OID, no component created" );
			return;
		}
					
		/**
		 * Set the properties of the component to be created
		 */	
		try
		{
			// Values are applied in the sorted key order of the SortedMap. A failure on one
			// property is reported and the loop goes on, while a RemoteException from building the
			// accessor skips them all.
			PropertyAccessorImpl cAccessor = new PropertyAccessorImpl( component );
		
			if( initialComponentProperties != null ) 
			{
				Iterator props = initialComponentProperties.entrySet().iterator();
				
				while(props.hasNext()) 
				{
					Map.Entry entry = (Map.Entry) props.next();
					String propertyName = (String) entry.getKey();
					Object propertyValue = entry.getValue();
					
					try
					{
						cAccessor.setPropertyByName( propertyName, propertyValue );
					}
					catch( Exception ex )
					{
						MessageHandler.error( ex );
					}
				}
			}
		} catch (RemoteException e1) {
			MessageHandler.error( e1 );
		}
		
		// create a host graphic object
		Dimension componentSize = component.getPreferredSize();
		// The host box starts at the origin and takes the preferred pixel size directly as its
		// width and height.
		GFHostGO hostGO = new GFHostGO( component, new GF2DRectangle( 0.0F,0.0F,(float) componentSize.getWidth(),(float) componentSize.getHeight() ) );
			
		anEvent.setGraphicObject( hostGO );
	}
    
	public void toolCreatedGO(GFCreationToolEvent       anEvent)
	{
		GFHostGO hostGO = (GFHostGO) anEvent.getGraphicObject();
		Component component = hostGO.getHostComponent();
		
		// only the placeholder component is sized to its preferred size
		if( component instanceof UniversalComponent )
		{
			// Only the placeholder is refitted to its preferred size in world units, keeping the
			// box's top-left corner.
			Dimension componentSize = component.getPreferredSize();
			GF2DDimension adjustedComponentSize = hostGO.viewToWorld( componentSize );
			GF2DRectangle hostGOBox = hostGO.displayBox();
			
			hostGO.reshape( hostGOBox.x,hostGOBox.y,adjustedComponentSize.width,adjustedComponentSize.height );
		}
		 
		// Revalidating the parent container lays out the hosted component again after any reshape.
		hostGO.getHostComponent().getParent().validate();
	}
}
