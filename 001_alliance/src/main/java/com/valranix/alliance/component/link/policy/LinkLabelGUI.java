/*
 * Shows an editable text label beside a link in a GF drawing. The label sits in a null-layout
 * panel, which a GFHostGO wraps inside a composite GO. Showing inserts that composite into the
 * link's drawing just after the link and ties it to the link with a connector; hiding disconnects
 * and removes it. setLinkLabelInfo copies a LinkLabelInfo record onto the label and installs a
 * visibility policy by class name. Selecting any label part selects the link instead.
 */
package com.valranix.alliance.component.link.policy;

import com.valranix.alliance.component.client.gf.connect.GF2DPercentPointLocator;
import com.valranix.alliance.component.client.gf.go.AllianceLinkGO;
import com.valranix.alliance.component.client.swing.JEditableLabel;
import com.valranix.alliance.service.beans.BeanFactory;
import com.valranix.alliance.util.MessageHandler;
import com.objectshare.gf.base.GF2DGO;
import com.objectshare.gf.base.GFCompositeGO;
import com.objectshare.gf.base.GFDrawingManager;
import com.objectshare.gf.base.GFGO;
import com.objectshare.gf.base.GFGOArray;
import com.objectshare.gf.base.event.GFDrawingEvent;
import com.objectshare.gf.base.event.GFDrawingSelectListener;
import com.objectshare.gf.base.geometry.GF2DDimension;
import com.objectshare.gf.base.geometry.GF2DPoint;
import com.objectshare.gf.base.geometry.GF2DRectangle;
import com.objectshare.gf.connect.GF2DCenteringPlug;
import com.objectshare.gf.connect.GF2DConnector;
import com.objectshare.gf.go.GFHostGO;
import com.objectshare.gf.go.event.GFGOEvent;
import com.objectshare.gf.go.event.GFGOHandleAdapter;
import com.objectshare.gf.go.event.GFGOHandleEvent;
import com.objectshare.gf.go.event.GFGOHandleListener;
import com.objectshare.gf.go.event.GFGOSelectingEvent;
import com.objectshare.gf.go.event.GFGOSelectionAdapter;
import com.objectshare.gf.go.event.GFGOSelectionListener;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;

/**
 * 
 * Wraps the information in a LinkLabelInfo.
 *
 */

public class LinkLabelGUI {

	protected transient AllianceLinkGO linkGO;
	protected transient JEditableLabel label;
	protected transient LinkLabelInfo linkLabelInfo;
	protected transient GFCompositeGO compositeGO;
	protected transient GFHostGO hostGO;
	protected transient GF2DConnector connector;
	/**
	 * Passed with the link to GF2DPercentPointLocator each time the label is connected, so
	 * changing them while shown needs a reconnect.
	 */
	protected transient GF2DPoint offset = new GF2DPoint(0.0f, 0.0f);
	protected transient float offsetPercent = 0.5f;
	/**
	 * Created but not started; setVisiblePolicy stops whatever is here before starting the
	 * replacement.
	 */
	protected transient LinkInfoPolicy visiblePolicy = new HideLinkInfoPolicy();


	/**
	 * Field initializers, including the listener fields below, run before this body, so init can
	 * register them; linkGO must be set first because init adds a listener to it.
	 */
	public LinkLabelGUI(AllianceLinkGO linkGO) {
		this.linkGO = linkGO;
		init();
	}
	
	
	/**
	 * Registered on the drawing manager only while the link is selected, so a change in the
	 * overall selection, such as a second GO joining it, re-evaluates the border.
	 */
	protected final GFDrawingSelectListener drawingSelectionListener = new GFDrawingSelectListener() {
		public void drawingSelectionChanged(GFDrawingEvent anEvent) {
			handleLinkGOSelected();
		}
	};
	protected final GFGOSelectionListener gfGOSelectionListener = new GFGOSelectionAdapter() {
		public void goSelected (GFGOEvent anEvent) {
			linkGO.getManager().addSelectionListener(drawingSelectionListener);
			handleLinkGOSelected();
		}
		public void goUnselected(GFGOEvent anEvent) {
			linkGO.getManager().removeSelectionListener(drawingSelectionListener);
			handleLinkGOSelected();
		}
	};

	/**
	 * A black line border appears only when the link is selected, the label is editable, the link
	 * has a manager and exactly one GO is selected; with two selected GOs the border is removed.
	 * The parent is the panel built in init.
	 */
	private void handleLinkGOSelected() {
		Border border = null;
		if (linkGO.isSelected() && label.isEditable()) {
			GFDrawingManager mgr = linkGO.getManager();
			if (mgr != null) {
				if (mgr.getSelectedGOs().size() == 1) {
					border = new LineBorder(Color.black);
				}
			}
		}
		JPanel panel = (JPanel) label.getParent();
		panel.setBorder(border);
	}
	
    /**
     * Answers handle requests from the label parts with the link's own start and end connection
     * handles.
     */
    private final GFGOHandleListener goHandleListener  = new GFGOHandleAdapter () {
		public void goNeedsStartConnectionHandles(GFGOHandleEvent anEvent) {
			GFGOArray handles = linkGO.getStartConnectionHandles();
			anEvent.setHandles(handles);
		}
		public void goNeedsEndConnectionHandles(GFGOHandleEvent anEvent) {
			GFGOArray handles = linkGO.getEndConnectionHandles();
			anEvent.setHandles(handles);
		}
	};
		
	/**
	 * Vetoes selection of any label part and selects the link instead, so selecting the label
	 * selects the link.
	 */
	private final GFGOSelectionListener goSelectionListener = new GFGOSelectionAdapter() {
		public void aboutToSelectGO(GFGOSelectingEvent anEvent) {
			linkGO.select();
			anEvent.veto();
		}
	};
		
	
	private void init() {
		// Overrides add so every child, including hostGO below, gets the same selection and handle
		// listeners as the composite.
		compositeGO = new GFCompositeGO() {
			public void add(GFGO aGO) {
				super.add(aGO);
				aGO.addSelectionListener(goSelectionListener);
				aGO.addHandleListener(goHandleListener);
			}
		};
		compositeGO.setGroupMode(false);
		compositeGO.addSelectionListener(goSelectionListener);
		compositeGO.addHandleListener(goHandleListener);

		
		// Editable and visible are set before the property listener is attached, so they do not
		// trigger updateSize while linkLabelInfo is still null.
		label = new JEditableLabel();
		label.setEditable(true);
		label.setVisible(true);
		// Any label property change recomputes the size; a change named editable also re-evaluates
		// the border.
		label.addPropertyChangeListener(
			new java.beans.PropertyChangeListener() {
				public void propertyChange(java.beans.PropertyChangeEvent evt) {
					updateSize();
					String p = evt.getPropertyName();
					if ("editable".equals(p))
						handleLinkGOSelected();
				}
			}
		);
		JPanel textPanel = new JPanel();	
		textPanel.setBackground(label.getBackground());
		textPanel.setVisible(true);
		textPanel.setOpaque(label.isOpaque());
		// Null layout: updateSize places the label with explicit bounds inside this panel.
		textPanel.setLayout(null);
		textPanel.add(label);
		
		hostGO = new GFHostGO(textPanel);

		compositeGO.add(hostGO);
		
		linkGO.addSelectionListener(gfGOSelectionListener);
		
	}
	
	
	/**
	 * Copies the properties of the given LinkLabelInfo onto the label.
	 * @param linkLabelGraphicsInfo   The LinkLabelInfo to copy out
	 * of.
	 */
	public void setLinkLabelInfo(LinkLabelInfo linkLabelGraphicsInfo) {
		if (linkLabelGraphicsInfo == null) {
			MessageHandler.error("Cannot set label properties on a (null) label.");
			return;
		}
		if (label == null) {
			MessageHandler.error("Cannot set label properties on a (null) label.");
			return;
		}
		// Stored before the setters because they can fire label property changes whose listener
		// calls updateSize, which reads this record. Offset and percent are set before the policy,
		// so a policy that shows the label connects with the new values.
		this.linkLabelInfo = linkLabelGraphicsInfo;
		setBackground(linkLabelGraphicsInfo.getBackground());
		setBorder(linkLabelGraphicsInfo.getBorder());
		setFont(linkLabelGraphicsInfo.getFont());
		setForeground(linkLabelGraphicsInfo.getForeground());
		setHorizontalTextPosition(linkLabelGraphicsInfo.getHorizontalTextPosition());
		setVerticalTextPosition(linkLabelGraphicsInfo.getVerticalTextPosition());
		setIcon(linkLabelGraphicsInfo.getIcon());
		setIconTextGap(linkLabelGraphicsInfo.getIconTextGap());
		setToolTipText(linkLabelGraphicsInfo.getToolTipText());
		setOpaque(linkLabelGraphicsInfo.isOpaque());
		setNameEditable(linkLabelGraphicsInfo.isNameEditable());
		setOffset(linkLabelGraphicsInfo.getOffset());
		setOffsetPercent(linkLabelGraphicsInfo.getOffsetPercent());
		setVisiblePolicyType(linkLabelGraphicsInfo.getVisiblePolicyType());
	}
	
	
	/**
	 * Each property setter reports a null label, returns early when the new value equals the
	 * current one (two nulls count as equal), and otherwise writes through to the label.
	 */
	public void setBackground (Color background) {
		if (label == null) {
			MessageHandler.error("Cannot set a property on a (null) label.");
			return;
		}
		Color oldValue = label.getBackground();
		if ((oldValue == null && background == null) ||
			(oldValue != null && background != null && oldValue.equals(background)))
			return;
		label.setBackground(background);
		// The hosting panel takes the same background so the area around the label matches.
		label.getParent().setBackground(background);
	}
	
	public void setBorder(Border border) {
		if (label == null) {
			MessageHandler.error("Cannot set a property on a (null) label.");
			return;
		}
		Border oldValue = label.getBorder();
		if ((oldValue == null && border == null) ||
			(oldValue != null && border != null && oldValue.equals(border)))
			return;
		label.setBorder(border);
	}
	
	public void setFont(Font font) {
		if (label == null) {
			MessageHandler.error("Cannot set a property on a (null) label.");
			return;
		}
		Font oldValue = label.getFont();
		if ((oldValue == null && font == null) ||
			(oldValue != null && font != null && oldValue.equals(font)))
			return;
		label.setFont(font);
	}

	public void setForeground(Color foreground) {
		if (label == null) {
			MessageHandler.error("Cannot set a property on a (null) label.");
			return;
		}
		Color oldValue = label.getForeground();
		if ((oldValue == null && foreground == null) ||
			(oldValue != null && foreground != null && oldValue.equals(foreground)))
			return;
		label.setForeground(foreground);
	}
	
	public void setHorizontalTextPosition(int horizontalTextPosition) {
		if (label == null) {
			MessageHandler.error("Cannot set a property on a (null) label.");
			return;
		}
		int oldValue = label.getHorizontalTextPosition();
		if (horizontalTextPosition == oldValue)
			return;
		label.setHorizontalTextPosition(horizontalTextPosition);
	}

	public void setVerticalTextPosition(int verticalTextPosition) {
		if (label == null) {
			MessageHandler.error("Cannot set a property on a (null) label.");
			return;
		}
		int oldValue = label.getVerticalTextPosition();
		if (verticalTextPosition == oldValue)
			return;
		label.setVerticalTextPosition(verticalTextPosition);
	}
	
	public void setIcon(javax.swing.Icon icon) {
		if (label == null) {
			MessageHandler.error("Cannot set a property on a (null) label.");
			return;
		}
		javax.swing.Icon oldValue = label.getIcon();
		if ((oldValue == null && icon == null) ||
			(oldValue != null && icon != null && oldValue.equals(icon)))
			return;
		label.setIcon(icon);
	}

	public void setIconTextGap(int iconTextGap) {
		if (label == null) {
			MessageHandler.error("Cannot set a property on a (null) label.");
			return;
		}
		int oldValue = label.getIconTextGap();
		if (iconTextGap == oldValue)
			return;
		label.setIconTextGap(iconTextGap);
	}
	
	public void setToolTipText(String toolTipText) {
		if (label == null) {
			MessageHandler.error("Cannot set a property on a (null) label.");
			return;
		}
		String oldValue = label.getToolTipText();
		if ((oldValue == null && toolTipText == null) ||
			(oldValue != null && toolTipText != null && oldValue.equals(toolTipText)))
			return;
		label.setToolTipText(toolTipText);
	}

	public void setOpaque(boolean opaque) {
		if (label == null) {
			MessageHandler.error("Cannot set a property on a (null) label.");
			return;
		}
		boolean oldValue = label.isOpaque();
		if (opaque == oldValue)
			return;
		// The panel's opacity follows the label's, as set up in init.
		label.setOpaque(opaque);
		((JPanel) (label.getParent())).setOpaque(opaque);
	}

	public void setNameEditable(boolean nameEditable) {
		if (label == null) {
			MessageHandler.error("Cannot set a property on a (null) label.");
			return;
		}
		boolean oldEditable = label.isEditable();
		if (nameEditable == oldEditable)
			return;
		label.setEditable(nameEditable);
	}
	
	/**
	 * The connector captures the offset when built, so a showing label is hidden and shown again
	 * to reconnect with the new value; a hidden label just stores it.
	 */
	public void setOffset(GF2DPoint offset) {
		GF2DPoint oldValue = this.offset;
		if ((oldValue == null && offset == null) ||
			(oldValue != null && offset != null && oldValue.equals(offset)))
			return;
			
		boolean linkInfoShowing = isShowing();
		if (linkInfoShowing) {
			setShowing(false);
			this.offset = offset;
			setShowing(true);
		} else 
			this.offset = offset;
	
	}
	public GF2DPoint getOffset() {
		return offset;
	}
	
	
	/**
	 * Same reconnect rule as setOffset; values are compared exactly.
	 */
	public void setOffsetPercent(float offsetPercent) {
		float oldValue = this.offsetPercent;
		if (offsetPercent == oldValue)
			return;
			
		boolean linkInfoShowing = isShowing();
		if (linkInfoShowing) {
			setShowing(false);
			this.offsetPercent = offsetPercent;
			setShowing(true);
		}  else 
			this.offsetPercent = offsetPercent;
	}
	
	public float getOffsetPercent() {
		return offsetPercent;
	}
	
	
	/**
	 * Uses equals on the policy objects; the old policy is stopped for this label before the new
	 * one is started with the same link and label.
	 */
	protected void setVisiblePolicy(LinkInfoPolicy visiblePolicy) {
		LinkInfoPolicy oldValue = getVisiblePolicy();
		if ((oldValue == null && visiblePolicy == null) ||
			(oldValue != null && visiblePolicy != null && oldValue.equals(visiblePolicy)))
			return;
		if (this.visiblePolicy != null)
			this.visiblePolicy.stopLinkPolicy(linkGO, this);
		this.visiblePolicy = visiblePolicy;
		this.visiblePolicy.startLinkPolicy(linkGO, this);
	}
	
	
	private LinkInfoPolicy getVisiblePolicy() {
		return this.visiblePolicy;
	}
	
	
	/**
	 * Compares fully qualified class names, so requesting the current type keeps the existing
	 * instance. A failure to create the bean or to cast it to LinkInfoPolicy is reported through
	 * MessageHandler and the current policy stays.
	 */
	public void setVisiblePolicyType(String typeName) {
		String oldValue = getVisiblePolicyType();
		if ((oldValue == null && typeName == null) ||
			(oldValue != null && typeName != null && oldValue.equals(typeName)))
			return;
		try {
			LinkInfoPolicy policy = 
					( LinkInfoPolicy) BeanFactory.instantiate(null, typeName);
			setVisiblePolicy(policy);
		} catch (Exception ex) {
			MessageHandler.error(ex);
		}
	}
	
	
	/**
	 * Fully qualified name of the current policy's class; before any change this is
	 * HideLinkInfoPolicy's.
	 */
	public String getVisiblePolicyType() {
		return this.visiblePolicy.getClass().getName();
	}
	
	

	/**
	 * Shows the label at once for certain policy names and never hides. Example:
	 * a.b.ShowOnSelectionLinkInfoPolicy reduces to ShowOnSelectionLinkInfoPolicy and shows only
	 * while the link is selected; other names leave visibility unchanged.
	 */
	public void conditionallyDisplay () {
		if (linkLabelInfo == null) {
			MessageHandler.error("The information record cannot be (null).");
			return;
		}
		// A name without a dot gives lastIndexOf -1, so the whole name is kept as the leaf.
		String policyTypeName = linkLabelInfo.getVisiblePolicyType();
				
		// strip the package to leave the simple class name
		String leafPolicyTypeName = policyTypeName.substring(policyTypeName.lastIndexOf('.') + 1);
		
		// We do not instantiate the policy class; just compare its name.
		if (leafPolicyTypeName.equals("ShowLinkInfoPolicy") ||
			leafPolicyTypeName.equals("HideOnMouseOverLinkInfoPolicy") ||
			(leafPolicyTypeName.equals("ShowOnSelectionLinkInfoPolicy") &&
			  linkGO.isSelected()))
			setShowing(true);
	}
	
	
	public JEditableLabel getLabel() {
		return this.label;
	}
	public GFCompositeGO getCompositeGO() {
		return compositeGO;
	}
	
	
	
	/**
	 * Does nothing if already in the requested state. Hiding drops the connector and removes the
	 * composite; showing inserts the composite just after the link and then connects it, but only
	 * when the link has a manager. One redraw covers the change.
	 */
	public void setShowing(boolean showing) {
		boolean oldShowing = isShowing();
		if (showing != oldShowing) {
			GFDrawingManager mgr = linkGO.getManager();
			if (!showing) {
				if (connector != null) {
					connector.disconnect();
					connector = null;
				}
				compositeGO.remove();
			} else if (mgr != null) {
				mgr.addAfter(compositeGO, linkGO);
				connector = connectLinkInfo(compositeGO);
			}
			if (mgr != null)
				mgr.redraw();
		}
	}


	
	/**
	 * Visibility means the composite is in a drawing, that is, it has a manager.
	 */
	protected boolean isShowing() {
		boolean linkInfoShowing = false; 
		if (compositeGO.getManager() != null) {
			linkInfoShowing = true;
		}
		return linkInfoShowing;
	}
	

	
	
	
	/**
	 * Anchors the composite's center, through a centering plug, to a point on the link located
	 * from offset.x, offset.y and offsetPercent. The caller redraws.
	 */
	protected GF2DConnector connectLinkInfo(GF2DGO compositeGO) {
			// now connect it
			GF2DConnector linkInfoConnector =
				new GF2DConnector(
					new GF2DPercentPointLocator(linkGO, offset.x, offset.y, offsetPercent), 
					new GF2DCenteringPlug(compositeGO));
			// DON'T REDRAW!
			return linkInfoConnector;
	}





	/**
	 * Sizes from the record's font, icon, gap and text positions rather than the label's own,
	 * together with the label's current text.
	 */
	protected void updateSize() {


		if (linkLabelInfo == null) {
			MessageHandler.error("The information record cannot be (null).");
			return;
		}
		
		// a. calculate the label and icon rect
		 
		Font font = linkLabelInfo.getFont();
		FontMetrics fm = label.getFontMetrics(font);
		
		

		String text = label.getText();
		int text_w = fm.stringWidth(text == null? "" : text);
		int text_h = fm.getHeight();

		Icon icon = linkLabelInfo.getIcon();
		int icon_w = (icon == null) ? 0 : icon.getIconWidth();
		int icon_h = (icon == null) ? 0 : icon.getIconHeight();

		int label_w, label_h;
		

		// No icon and no text: the width is 0 and the height is one font line before the 5-pixel
		// minimum below.
		if (icon == null && (text == null || text.length() == 0)) {

			label_w = text_w;
			label_h = text_h; 
		}
		else {

			// get the insets etc.

			Insets insets = (label).getInsets();
			label_h = insets.top + insets.bottom;
			label_w = insets.left + insets.right;

			int verticalTextPosition = linkLabelInfo.getVerticalTextPosition();
			int iconTextGap = linkLabelInfo.getIconTextGap();;

			// Example: icon 16x16, text 40x12, gap 4, zero insets, vertical CENTER, horizontal
			// RIGHT gives height max(12,16)=16 and width 40+16+4=60. A non-centered vertical
			// position adds the gap even without an icon.
			if (verticalTextPosition == SwingConstants.CENTER) {
				label_h += Math.max(text_h, icon_h);
			}
			else
				label_h += text_h + icon_h + iconTextGap;


			int horizontalTextPosition = linkLabelInfo.getHorizontalTextPosition();
			if (horizontalTextPosition == SwingConstants.CENTER) {
				label_w += Math.max(text_w, icon_w);
			}
			else {
				label_w += text_w;

				if (icon != null)
					label_w += icon_w + iconTextGap;
			}
		}

		label_w = Math.max(label_w, 5);
		label_h = Math.max(label_h, 5); 


		// b. resize the label

		JPanel textPanel = (JPanel) label.getParent();

		// The panel is 6 pixels wider than the label, which sits at x=3, leaving 3 pixels each
		// side; for 60x16 the panel is 66x16.
		textPanel.setSize(label_w + 6, label_h);
		textPanel.setPreferredSize(textPanel.getSize());


		label.setBounds(3, 0, label_w, label_h);
		label.setPreferredSize(label.getSize());


		// c. resize the hostGO, which affects the compositeGO's size,
		// keeping it centered on its current center.


		GF2DDimension dim = hostGO.getPreferredSize();
		
	
		
		// Reshapes around the current center: center (100,50) and preferred size 66x16 give a
		// rectangle at (67,42) sized 66x16.
		GF2DPoint center = hostGO.displayCenter(); 
		GF2DRectangle rect = new GF2DRectangle(
						center.x - dim.width/2f,
						center.y - dim.height/2f,
						dim.width, dim.height);
		hostGO.reshape(rect);
	}

}
