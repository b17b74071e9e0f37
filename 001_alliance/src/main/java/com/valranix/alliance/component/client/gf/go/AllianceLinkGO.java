package com.valranix.alliance.component.client.gf.go;

import com.valranix.alliance.component.client.gf.go.event.MouseEntryEvent;
import com.valranix.alliance.component.client.gf.go.event.MouseEntryListener;
import com.valranix.alliance.component.link.policy.LinkLabelGUI;
import com.valranix.alliance.component.link.policy.LinkLabelInfo;
import com.objectshare.gf.base.GFDrawingManager;
import com.objectshare.gf.base.GFGO;
import com.objectshare.gf.base.geometry.GF2DPoint;
import com.objectshare.gf.base.geometry.GF2DVector;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.event.EventListenerList;

/**
 * Connection line carrying three labels: type at 0.5, source at 0.2 and target at 0.8 of the
 * length. It also re-fires mouse entry events and bound property changes.
 */
public class AllianceLinkGO  extends AllianceConnectionLineGO
												  implements MouseEntryListener
{
	// ---- Instance variables ----

	// Link's Properties
	protected String typeName;
	protected LinkLabelGUI typeLinkLabelGUI; 
	protected LinkLabelInfo typeLinkLabelInfo;
	protected String sourceName;
	protected LinkLabelGUI sourceLinkLabelGUI; 
	protected LinkLabelInfo sourceLinkLabelInfo;
	protected String targetName;
	protected LinkLabelGUI targetLinkLabelGUI; 
	protected LinkLabelInfo targetLinkLabelInfo;

	// Lazily instantiated
	protected PropertyChangeSupport pcs = null;

	// Mouse enter/exit listeners
	protected final EventListenerList eventListenerList = new EventListenerList();

	public AllianceLinkGO()
	{
		init();
	}

	public AllianceLinkGO(float x1, float y1, float x2, float y2)
	{
		super(x1, y1, x2, y2);
		init();
	}

	public AllianceLinkGO(GF2DPoint start, GF2DPoint end)
	{
		super(start, end);
		init();
	}

	public AllianceLinkGO(GF2DVector line)
	{
		super(line);
		init();
	}


	/**
	 * Runs after the superclass constructor. Each label GUI is bound to this link and its info, in
	 * both directions.
	 */
	private void init()
	{

	 /*
      * Setup type name label
      */
		typeLinkLabelGUI = new LinkLabelGUI(this);

	 	typeLinkLabelInfo = new LinkLabelInfo();
	 	typeLinkLabelInfo.setLinkLabelGUI(typeLinkLabelGUI);

	   // halfway along link
	 	typeLinkLabelInfo.setOffsetPercent(0.5f);
 
	 	typeLinkLabelInfo.setVisiblePolicyType("com.valranix.alliance.component.link.policy.ShowOnMouseOverLinkInfoPolicy");
	 	typeLinkLabelInfo.setToolTipText("link type");
		typeLinkLabelGUI.setLinkLabelInfo(typeLinkLabelInfo);
		// Label text changes become "typeName" events. setTypeName therefore fires only through
		// this listener, and so does any direct edit of the label.
		typeLinkLabelGUI.getLabel().addPropertyChangeListener(new PropertyChangeListener() 
		{
		  public void propertyChange(PropertyChangeEvent evt) 
		  {
		  	String propName = evt.getPropertyName();
		  	if ("text".equals(propName))
		  		firePropertyChange("typeName", evt.getOldValue(), evt.getNewValue());
		  }
		} 
		);
	 	/*
	 	 * Setup source of link name label
	 	 */
		sourceLinkLabelGUI = new LinkLabelGUI(this);
		sourceLinkLabelInfo = new LinkLabelInfo();
		sourceLinkLabelInfo.setLinkLabelGUI(sourceLinkLabelGUI);

	   // near the source end of link
		sourceLinkLabelInfo.setOffsetPercent(0.2f);
 
		sourceLinkLabelInfo.setVisiblePolicyType("com.valranix.alliance.component.link.policy.ShowLinkInfoPolicy");
		sourceLinkLabelInfo.setToolTipText("source label");
		sourceLinkLabelGUI.setLinkLabelInfo(sourceLinkLabelInfo);
		sourceLinkLabelGUI.getLabel().addPropertyChangeListener(new PropertyChangeListener() 
		{
		  public void propertyChange(PropertyChangeEvent evt) 
		  {
		  	if (evt.getPropertyName().equals("text"))
		  		firePropertyChange("sourceName", evt.getOldValue(), evt.getNewValue());
		  }
		} 
		);
	 	/*
	 	 * Setup target of link name label
	 	 */
		targetLinkLabelGUI = new LinkLabelGUI(this);
		targetLinkLabelInfo = new LinkLabelInfo();
		targetLinkLabelInfo.setLinkLabelGUI(targetLinkLabelGUI);

	   // near the target end of link
		targetLinkLabelInfo.setOffsetPercent(0.8f);
 
		targetLinkLabelInfo.setVisiblePolicyType("com.valranix.alliance.component.link.policy.ShowLinkInfoPolicy");
		targetLinkLabelInfo.setToolTipText("target label");
		targetLinkLabelGUI.setLinkLabelInfo(targetLinkLabelInfo);
		targetLinkLabelGUI.getLabel().addPropertyChangeListener(new PropertyChangeListener() 
		{
		  public void propertyChange(PropertyChangeEvent evt) 
		  {
		  	if (evt.getPropertyName().equals("text"))
		  		firePropertyChange("targetName", evt.getOldValue(), evt.getNewValue());
		  }
		} 
		);
	}

	// ---- Public methods ----

	/**
	 * A new link with its own labels, as the connection line's copy would be a plain line.
	 */
	public GFGO copyForCreation()
	{
		return copyForCreationInto(new AllianceLinkGO());
	}

	/**
	 * Returns the typeName.
	 * @return String
	 */
	public String getTypeName()
	{
		// The label text is the value reported, not the typeName field.
		return typeLinkLabelGUI.getLabel().getText();
	}

	/**
	 * Sets the typeName.
	 * @param typeName The typeName to set
	 */
	public void setTypeName(String typeName)
	{
		String oldValue = getTypeName();
		// An equal value, including null for null, returns without touching the label, so no event
		// is fired.
		if ((oldValue == null && typeName == null) || ((oldValue != null && typeName != null) && oldValue.equals(typeName)))
			return;

		// The field is written, but the getter reads the label, so the label text decides the
		// value.
		this.typeName = typeName;
		typeLinkLabelGUI.getLabel().setText(typeName);
	}

	/**
	 * Returns the typeLinkLabelInfo.
	 * @return LinkLabelInfo
	 */
	public LinkLabelInfo getTypeLinkLabelInfo()
	{
		return typeLinkLabelInfo;
	}

	/**
	 * Sets the typeLinkLabelInfo.
	 * @param typeLinkLabelInfo The typeLinkLabelInfo to set
	 */
	public void setTypeLinkLabelInfo(LinkLabelInfo typeLinkLabelInfo)
	{
		LinkLabelInfo oldTypeLinkLabelInfo = this.typeLinkLabelInfo;
		this.typeLinkLabelInfo = typeLinkLabelInfo;
		// The GUI is updated before the event, so listeners see the new info already in place.
		typeLinkLabelGUI.setLinkLabelInfo(typeLinkLabelInfo);
		firePropertyChange("typeLinkLabelInfo", oldTypeLinkLabelInfo, typeLinkLabelInfo);
	}

	/**
	 * Returns the typeLinkLabelGUI.
	 * @return LinkLabelGUI
	 */
	public LinkLabelGUI getTypeLinkLabelGUI()
	{
		return typeLinkLabelGUI;
	}

	/**
	 * Returns the sourceName.
	 * @return String
	 */
	public String getSourceName()
	{
		return sourceLinkLabelGUI.getLabel().getText();
	}

	/**
	 * Sets the sourceName.
	 * @param sourceName The sourceName to set
	 */
	public void setSourceName(String sourceName)
	{
		String oldValue = getSourceName();
		if ((oldValue == null && sourceName == null) || ((oldValue != null && sourceName != null) && oldValue.equals(sourceName)))
			return;

		this.sourceName = sourceName;
		sourceLinkLabelGUI.getLabel().setText(sourceName);
	}

	/**
	 * Returns the sourceLinkLabelInfo.
	 * @return LinkLabelInfo
	 */
	public LinkLabelInfo getSourceLinkLabelInfo()
	{
		return sourceLinkLabelInfo;
	}

	/**
	 * Sets the sourceLinkLabelInfo.
	 * @param sourceLinkLabelInfo The sourceLinkLabelInfo to set
	 */
	public void setSourceLinkLabelInfo(LinkLabelInfo sourceLinkLabelInfo)
	{
		// Same order as setTypeLinkLabelInfo: swap, push to the GUI, then fire.
		LinkLabelInfo oldSourceLinkLabelInfo = getSourceLinkLabelInfo();
		this.sourceLinkLabelInfo = sourceLinkLabelInfo;
		sourceLinkLabelGUI.setLinkLabelInfo(sourceLinkLabelInfo);
		firePropertyChange("sourceLinkLabelInfo", oldSourceLinkLabelInfo, sourceLinkLabelInfo);
	}

	/**
	 * Returns the sourceLinkLabelGUI.
	 * @return LinkLabelGUI
	 */
	public LinkLabelGUI getSourceLinkLabelGUI()
	{
		return sourceLinkLabelGUI;
	}

	/**
	 * Returns the targetName.
	 * @return String
	 */
	public String getTargetName()
	{
		return targetLinkLabelGUI.getLabel().getText();
	}

	/**
	 * Sets the targetName.
	 * @param targetName The targetName to set
	 */
	public void setTargetName(String targetName)
	{
		String oldValue = getTargetName();
		if ((oldValue == null && targetName == null) || ((oldValue != null && targetName != null) && oldValue.equals(targetName)))
			return;

		this.targetName = targetName;
		targetLinkLabelGUI.getLabel().setText(targetName);
	}

	/**
	 * Returns the targetLinkLabelInfo.
	 * @return LinkLabelInfo
	 */
	public LinkLabelInfo getTargetLinkLabelInfo()
	{
		return targetLinkLabelInfo;
	}

	/**
	 * Sets the targetLinkLabelInfo.
	 * @param targetLinkLabelInfo The targetLinkLabelInfo to set
	 */
	public void setTargetLinkLabelInfo(LinkLabelInfo targetLinkLabelInfo)
	{
		LinkLabelInfo oldTargetLinkLabelInfo = this.targetLinkLabelInfo;
		this.targetLinkLabelInfo = targetLinkLabelInfo;
		targetLinkLabelGUI.setLinkLabelInfo(targetLinkLabelInfo);
		firePropertyChange("targetLinkLabelInfo", oldTargetLinkLabelInfo, targetLinkLabelInfo);
	}

	/**
	 * Returns the targetLinkLabelGUI.
	 * @return LinkLabelGUI
	 */
	public LinkLabelGUI getTargetLinkLabelGUI()
	{
		return targetLinkLabelGUI;
	}




	public void setLinkInfoShowing(LinkLabelGUI linkLabelGUI, boolean b)
	{
	  linkLabelGUI.setShowing(b);
	}

	public void basicSetManager(GFDrawingManager mgr) 
	{
		// An unchanged manager returns early and leaves the labels as they are.
		if (mgr == getManager()) 
			return;
		// Labels are hidden before the manager changes, whether the link is moved or removed with
		// null.
		LinkLabelGUI targetLabelGUI = getTargetLinkLabelGUI();
		if (targetLabelGUI != null)
	  	targetLabelGUI.setShowing(false);

		LinkLabelGUI sourceLabelGUI = getSourceLinkLabelGUI();
		if (sourceLabelGUI != null)
	  	sourceLabelGUI.setShowing(false);

		LinkLabelGUI typeLabelGUI = getTypeLinkLabelGUI();
		if (typeLabelGUI != null)
	  	typeLabelGUI.setShowing(false);
	 	super.basicSetManager(mgr);
	}

	/*
	 * MouseEntryListener Support
	 */

	/**
	 * Adds a mouse entry listener to the link.
	 */
	public void addMouseEntryListener(MouseEntryListener mel)
	{
		eventListenerList.add(MouseEntryListener.class, mel);
	}

	/**
	 * Removes a mouse entry listener from the link.
	 */
	public void removeMouseEntryListener(MouseEntryListener mel)
	{
		eventListenerList.remove(MouseEntryListener.class, mel);
	}

	/**
	 * Fire mouse entry event thru the exposed interface.
	 */
	protected void fireMouseEntryEvent(boolean mouseEntered, MouseEntryEvent evt)
	{
		Object[] listeners = eventListenerList.getListenerList();

		// EventListenerList stores (class, listener) pairs. Walking back from the last pair
		// notifies the most recently added listener first.
		for (int i = (listeners.length - 2); i >= 0; i -= 2)
		{
			if (listeners[i] == MouseEntryListener.class)
			{
				if (mouseEntered)
					((MouseEntryListener)listeners[i + 1]).mouseEnter(evt);
				else
					((MouseEntryListener)listeners[i + 1]).mouseExit(evt);
			}
		}

	}

	/**
	 * As a listener itself, this link passes events it receives on to its own listeners.
	 */
	public void mouseEnter(MouseEntryEvent evt)
	{
		fireMouseEntryEvent(true, evt);		
	}

	public void mouseExit(MouseEntryEvent evt)
	{
		fireMouseEntryEvent(false, evt);		
	}

	/*
	 * Property Change Support - JavaBean Bound Properties
	 */

	public void addPropertyChangeListener(PropertyChangeListener pcl)
	{
		// Support is created on first use. Remove and fire create it too, so either works before
		// any listener is added.
		if (pcs == null)
			pcs = new PropertyChangeSupport(this);
		pcs.addPropertyChangeListener(pcl);
	}
	public void removePropertyChangeListener(PropertyChangeListener pcl)
	{
		if (pcs == null)
			pcs = new PropertyChangeSupport(this);
		pcs.removePropertyChangeListener(pcl);
	}
	public void firePropertyChange(String parameterName, Object oldValue, Object newValue)
	{
		if (pcs == null)
			pcs = new PropertyChangeSupport(this);
		// PropertyChangeSupport skips the event when old and new are equal and non-null.
		pcs.firePropertyChange(parameterName, oldValue, newValue);
	}

}
