/*
 * Holds a serializable record of a link label's appearance (colors, border, font, icon, text
 * positions, tooltip, opacity, editability), plus the label's offset on its link and the
 * visibility policy that governs it. setLinkLabelGUI fills the record from a LinkLabelGUI and its
 * JEditableLabel through the setters. Each setter ignores a value equal to the current one;
 * otherwise it stores the value and fires a property change. The record is also a
 * PropertyChangeListener: a source it listens to can push changes in by property name, and
 * propertyChange applies them and forwards the event to this record's own listeners. Change
 * support exists only after the first listener is added, and until then every fire call does
 * nothing.
 */
package com.valranix.alliance.component.link.policy;

import com.valranix.alliance.component.client.swing.JEditableLabel;
import com.valranix.alliance.service.beans.BeanFactory;
import com.valranix.alliance.util.MessageHandler;
import com.objectshare.gf.base.geometry.GF2DPoint;

import java.awt.Color;
import java.awt.Font;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.swing.Icon;
import javax.swing.border.Border;

public class LinkLabelInfo implements Serializable, PropertyChangeListener {
	static final long serialVersionUID = 6574766575904624874L;
	protected Color background;
	protected Border border;
	protected Font font;
	protected Color foreground;
	protected int horizontalTextPosition;
	protected Icon icon;
	protected int iconTextGap;
	protected String toolTipText;
	protected int verticalTextPosition;
	protected boolean opaque;
	protected boolean nameEditable;
	
	protected GF2DPoint offset = new GF2DPoint(0.0f, 0.0f);
	protected float offsetPercent = 0.5f;
	/**
	 * Starts as a HideLinkInfoPolicy, so getVisiblePolicyType, which calls getClass on this field,
	 * has a value before any policy is set.
	 */
	protected LinkInfoPolicy visiblePolicy = new HideLinkInfoPolicy();
	/**
	 * Set once per instance; it is not part of equals or hashCode.
	 */
	protected long creationTime;
	/**
	 * Stays null until addPropertyChangeListener runs. Every firePropertyChange overload checks
	 * for null, so changes made while no listener exists are stored but not announced.
	 */
	protected transient PropertyChangeSupport pcs = null;
	
	public LinkLabelInfo() {
		super();
		creationTime = System.currentTimeMillis();
	}
	
	/* The transient change support is not restored here; it is created lazily when a listener is added. */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
	}
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
	}
	
	/**
	 * Null-safe equality: two nulls are equal, a single null is not, and otherwise the first
	 * argument's equals decides.
	 */
	private boolean isEqual(Object a, Object b) {
		if (a == null) {
			if (b == null)
				return true;
			else
				return false;
		}

		if (b == null)
			return false;

		return a.equals(b);
	}
	@Override
	public boolean equals( Object obj ) {
		if ( obj == null )			 return false;
		// Because instanceof is used, a subclass instance with the same values compares equal to a
		// plain LinkLabelInfo.
		if (!(obj instanceof LinkLabelInfo))     return false;

		LinkLabelInfo testObj = (LinkLabelInfo)obj;
		// Compares eight object fields null-safely and five primitive fields with ==. nameEditable
		// and creationTime take no part, so two records that differ only in those fields are
		// equal.
		if (
		isEqual(testObj.background, background) &&
		isEqual(testObj.border, border) &&
		isEqual(testObj.font, font) &&
		isEqual(testObj.foreground, foreground) &&
		isEqual(testObj.icon, icon) &&
		isEqual(testObj.toolTipText, toolTipText) &&
		isEqual(testObj.offset, offset) &&
		isEqual(testObj.visiblePolicy, visiblePolicy) &&
				
		testObj.horizontalTextPosition == horizontalTextPosition &&
		testObj.iconTextGap == iconTextGap &&
		testObj.verticalTextPosition == verticalTextPosition &&
		testObj.opaque == opaque &&
		testObj.offsetPercent == offsetPercent
		) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Uses the font's hash code, which equal records share.
	 */
	@Override
	public int hashCode() {
		// A null font maps to the constant 3456, which puts every record without a font in one
		// bucket.
		return (font == null)?3456: font.hashCode();
	}
	
	/**
	 * Copies the label's Swing properties, and the GUI's offset, offsetPercent and policy type,
	 * into this record through the setters, so each value that differs fires its own change event.
	 * A null label is reported and leaves the record untouched; linkLabelGUI itself must not be
	 * null.
	 */
	public void setLinkLabelGUI(LinkLabelGUI linkLabelGUI) {
		JEditableLabel label = linkLabelGUI.getLabel();
		if (label == null) {
			MessageHandler.error("Cannot initialize the label info record from a (null) label.");
			return;
		}
		
		setBackground(label.getBackground());
		setBorder(label.getBorder());
		setFont(label.getFont());
		setForeground(label.getForeground());
		setHorizontalTextPosition(label.getHorizontalTextPosition());
		setIcon(label.getIcon());
		setIconTextGap(label.getIconTextGap());
		setToolTipText(label.getToolTipText());
		setVerticalTextPosition(label.getVerticalTextPosition());
		setOpaque(label.isOpaque());
		setNameEditable(label.isEditable());
		
		setOffset(linkLabelGUI.getOffset());
		setOffsetPercent(linkLabelGUI.getOffsetPercent());
		// Rebuilds the policy from its class name instead of sharing the GUI's policy object.
		setVisiblePolicyType(linkLabelGUI.getVisiblePolicyType());
	}
	
	
	public void setVisiblePolicy(LinkInfoPolicy policy) {
		LinkInfoPolicy oldValue = getVisiblePolicy();
		// Equal policies, or two nulls, leave the field alone and fire nothing; every
		// object-valued setter below uses the same guard.
		if ((oldValue == null && policy == null) || (oldValue != null && policy != null && oldValue.equals(policy)))
			return;
		
		// The field is assigned before the event fires, so a listener that reads back from this
		// record sees the new policy.
		visiblePolicy = policy;
		firePropertyChange("visiblePolicy", oldValue, policy);
	}

	private LinkInfoPolicy getVisiblePolicy() {
		return visiblePolicy;
	}
	
	/**
	 * Creates a policy from a class name through BeanFactory and installs it with
	 * setVisiblePolicy, which fires visiblePolicy if the policy differs. It then fires
	 * visiblePolicyType with the old and new names. If creation or the cast to LinkInfoPolicy
	 * throws, the error goes to MessageHandler and the current policy stays in place.
	 */
	public void setVisiblePolicyType(String policyType) {
		// Get the old value
		String oldPolicyType = getVisiblePolicyType();
		
		// Make the switch
		try {
			LinkInfoPolicy policy = (LinkInfoPolicy) BeanFactory.instantiate(null, policyType);
			setVisiblePolicy(policy);
			// PropertyChangeSupport drops this event when the old and new names are equal, so
			// re-applying the current class name fires no visiblePolicyType change.
			firePropertyChange("visiblePolicyType", oldPolicyType, policyType);
		} catch (Exception ex) {
			MessageHandler.error(ex);
		}
			
	}
	
	public String getVisiblePolicyType() {
		// Returns the class name of the installed policy; visiblePolicy must be non-null at this
		// point.
		return visiblePolicy.getClass().getName();
	}
	
	public void setOffsetPercent(float percent) {
		float oldValue = getOffsetPercent();
		// Exact float comparison: setting 0.5f on a fresh record is a no-op and fires nothing.
		if (percent == oldValue)
			return;
		
		offsetPercent = percent;
		// The values are boxed because this class has no float overload of firePropertyChange,
		// only Object, boolean and int.
		firePropertyChange("offsetPercent", new Float(oldValue), new Float(percent));
	}

	public float getOffsetPercent() {
		return offsetPercent;
	}
	public void setOffset(GF2DPoint newOffset) {
		GF2DPoint oldValue = getOffset();
		if ((oldValue == null && newOffset == null) || (oldValue != null && newOffset != null && oldValue.equals(newOffset)))
			return;
		
		offset = newOffset;
		firePropertyChange("offset", oldValue, newOffset);
	}

	public GF2DPoint getOffset() {
		return offset;
	}
	public void setHorizontalTextPosition(int horizontalTextPosition) {
		int oldValue = getHorizontalTextPosition();
		// Primitive setters compare with == and pass old and new values to the int or boolean
		// overload, which hands them on to PropertyChangeSupport.
		if (horizontalTextPosition == oldValue)
			return;
		
		this.horizontalTextPosition = horizontalTextPosition;
		firePropertyChange("horizontalTextPosition", oldValue, horizontalTextPosition);
	}

	public int getHorizontalTextPosition() {
		return horizontalTextPosition;
	}
	public void setVerticalTextPosition(int verticalTextPosition) {
		int oldValue = getVerticalTextPosition();
		if (verticalTextPosition == oldValue)
			return;
		
		this.verticalTextPosition = verticalTextPosition;
		firePropertyChange("verticalTextPosition", oldValue, verticalTextPosition);
	}

	public int getVerticalTextPosition() {
		return verticalTextPosition;
	}
	public void setBackground(Color background) {
		Color oldValue = getBackground();
		if ((oldValue == null && background == null) || (oldValue != null && background != null && oldValue.equals(background)))
			return;
		
		this.background = background;
		firePropertyChange("background", oldValue, background);
	}

	public Color getBackground() {
		return background;
	}
	public void setBorder(Border border) {
		Border oldValue = getBorder();
		if ((oldValue == null && border == null) || (oldValue != null && border != null && oldValue.equals(border)))
			return;
		
		this.border = border;
		firePropertyChange("border", oldValue, border);
	}

	public Border getBorder() {
		return border;
	}
	public void setFont(Font font) {
		Font oldValue = getFont();
		if ((oldValue == null && font == null) || (oldValue != null && font != null && oldValue.equals(font)))
			return;
		
		this.font = font;
		firePropertyChange("font", oldValue, font);
	}

	public Font getFont() {
		return font;
	}
	public void setForeground(Color foreground) {
		Color oldValue = getForeground();
		if ((oldValue == null && foreground == null) || (oldValue != null && foreground != null && oldValue.equals(foreground)))
			return;
		
		this.foreground = foreground;
		firePropertyChange("foreground", oldValue, foreground);
	}

	public Color getForeground() {
		return foreground;
	}
	public void setIcon(Icon icon) {
		Icon oldValue = getIcon();
		if ((oldValue == null && icon == null) || (oldValue != null && icon != null && oldValue.equals(icon)))
			return;
		
		this.icon = icon;
		firePropertyChange("icon", oldValue, icon);
	}

	public Icon getIcon() {
		return icon;
	}
	public void setIconTextGap(int iconTextGap) {
		int oldValue = getIconTextGap();
		if (iconTextGap == oldValue)
			return;
		
		this.iconTextGap = iconTextGap;
		firePropertyChange("iconTextGap", oldValue, iconTextGap);
	}

	public int getIconTextGap() {
		return iconTextGap;
	}
	public void setOpaque(boolean isOpaque) {
		boolean oldValue = isOpaque();
		if (isOpaque == oldValue)
			return;
		
		opaque = isOpaque;
		firePropertyChange("opaque", oldValue, isOpaque);
	}

	public boolean isOpaque() {
		return opaque;
	}
	public void setNameEditable(boolean isEditable) {
		boolean oldValue = isNameEditable();
		if (isEditable == oldValue)
			return;
		
		nameEditable = isEditable;
		firePropertyChange("nameEditable", oldValue, isEditable);
	}

	public boolean isNameEditable() {
		return nameEditable;
	}
	public void setToolTipText(String toolTipText) {
		String oldValue = getToolTipText();
		if ((oldValue == null && toolTipText == null) || (oldValue != null && toolTipText != null && oldValue.equals(toolTipText)))
			return;
		
		this.toolTipText = toolTipText;
		firePropertyChange("toolTipText", oldValue, toolTipText);
	}

	public String getToolTipText() {
		return toolTipText;
	}
	
	/**
	 * This method catches changes in other components and sets the 
	 * values locally, then passes the event on to this record's listeners.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		// Routes each known property name to its setter, which stores the value and fires its own
		// change when the value differs, and then forwards the original event. Each value is cast
		// to the type its setter needs; a null value for an int, float or boolean property fails
		// on unboxing.
		String propName = evt.getPropertyName();
		MessageHandler.debug("propName=" + propName);
		// propName must be non-null; an event with a null property name throws here.
		if (propName.equals("background"))
			setBackground((Color)evt.getNewValue());
		else if (propName.equals("border"))
			setBorder((Border)evt.getNewValue());
		else if (propName.equals("font"))
			setFont((Font)evt.getNewValue());
		else if (propName.equals("foreground"))
			setForeground((Color)evt.getNewValue());
		else if (propName.equals("horizontalTextPosition"))
			setHorizontalTextPosition(((Integer)evt.getNewValue()).intValue());
		else if (propName.equals("icon"))
			setIcon((Icon)evt.getNewValue());
		else if (propName.equals("iconTextGap"))
			setIconTextGap(((Integer)evt.getNewValue()).intValue());
		else if (propName.equals("offset"))
			setOffset((GF2DPoint)evt.getNewValue());
		else if (propName.equals("offsetPercent"))
			setOffsetPercent(((Float)evt.getNewValue()).floatValue());
		else if (propName.equals("opaque"))
			setOpaque(((Boolean)evt.getNewValue()).booleanValue());
		else if (propName.equals("toolTipText"))
			setToolTipText((String)evt.getNewValue());
		else if (propName.equals("verticalTextPosition"))
			setVerticalTextPosition(((Integer)evt.getNewValue()).intValue());
		else if (propName.equals("visiblePolicy"))
			setVisiblePolicy((LinkInfoPolicy)evt.getNewValue());
		else if (propName.equals("visiblePolicyType"))
			setVisiblePolicyType((String) evt.getNewValue());
		else if (propName.equals("nameEditable"))
			setNameEditable(((Boolean) evt.getNewValue()).booleanValue());
		else {
			// Unknown names are reported and are not forwarded.
			MessageHandler.error("Unknown property: " + propName);
			return;
		}

		// Forwards the incoming event as it is, with its own source and values, to this record's
		// listeners.
		firePropertyChange(evt);
	}
	public void addPropertyChangeListener(PropertyChangeListener pcl) {
		// The first listener creates the support object, with this record as the event source.
		if (pcs == null)
			pcs = new PropertyChangeSupport( this );
		pcs.addPropertyChangeListener(pcl);
	  }

		public void removePropertyChangeListener(PropertyChangeListener pcl) {
		// Removing a listener before any has been added is a no-op.
		if (pcs != null)
			pcs.removePropertyChangeListener(pcl);
	  }
	  public void firePropertyChange( PropertyChangeEvent evt ) {
	    if (pcs != null)
			pcs.firePropertyChange( evt );
	  }
	  
	  /**
	   * PropertyChangeSupport skips the event when old and new are equal and non-null.
	   */
	  public void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
	    if (pcs != null)
			  pcs.firePropertyChange(propertyName,oldValue,newValue);
	  }
	  public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {
	    if (pcs != null)
			pcs.firePropertyChange(propertyName,oldValue,newValue);
	  }
	  
	  public void firePropertyChange(String propertyName, int oldValue, int newValue) {
	    if (pcs != null)
			pcs.firePropertyChange(propertyName,oldValue,newValue);
	  }


}
