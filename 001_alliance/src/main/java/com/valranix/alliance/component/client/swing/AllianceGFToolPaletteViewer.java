/*
 * Shows one category of a GF tool palette at a time: a combo box lists the categories, and a
 * scrolling inner tool bar holds one toggle button per tool of the selected category. updateTools
 * rebuilds those buttons from scratch, refills paletteMap with a two-way button-to-tool link,
 * reattaches registered drop targets and sizes the scroll pane to fit the buttons. Clicking a
 * button sets the palette's category and tool, and the viewer listens to palette events to
 * rebuild, reselect or remove entries. Buttons for AllianceTool instances act as drag sources that
 * start a copy drag of the tool's transferable. Popup menus and drop targets are kept per palette
 * element in popupMap and dtMap.
 */
package com.valranix.alliance.component.client.swing;

import com.valranix.alliance.component.client.gf.tool.AllianceTool;
import com.valranix.alliance.component.client.transferable.DnDUtil;
import com.objectshare.gf.tool.GFTool;
import com.objectshare.gf.tool.GFToolCategory;
import com.objectshare.gf.tool.GFToolPalette;
import com.objectshare.gf.tool.GFToolPaletteElement;
import com.objectshare.gf.tool.event.GFPaletteCategoryEvent;
import com.objectshare.gf.tool.event.GFPaletteListener;
import com.objectshare.gf.tool.event.GFPaletteToolEvent;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.basic.BasicToolBarUI;

/**
 * A component for viewing the contents of a tool palette.
 * At the top is a combo box to select the category to display.
 * The main part is a scroll pane with a tool bar holding a
 * toggle button for each tool of the selected category.
 * 
 */
public class AllianceGFToolPaletteViewer extends JToolBar 
		implements DragSourceListener, DragGestureListener, GFPaletteListener {

	/**
	 * True while a drag started from a tool button is in progress.
	 */
	protected transient boolean inDnD = false;

	/**
	 * Holds the tool buttons and serves as the scroll pane's view; updateTools empties and refills
	 * it on every rebuild.
	 */
	protected final JToolBar viewPanel = new JToolBar();

	protected final JScrollPane scrollPane = new JScrollPane();

	/**
	 * Its model is cast to DefaultComboBoxModel throughout, so it must stay that type; it is the
	 * only record of which categories the viewer shows.
	 */
	protected final JComboBox chooser = new JComboBox();

	protected final GFToolPalette palette;

	/**
	 * Maps each button to its tool and each tool to its button, only for the displayed category;
	 * cleared at every rebuild.
	 */
	final Map paletteMap = new HashMap();

	/**
	 * Drop target per palette element, either a category or a tool; a target is attached to a
	 * component only while its element is on screen.
	 */
	protected Map dtMap = new HashMap();

 /**
  * Draws a category as its scaled image or, with no image, as its possibly shortened description;
  * the tooltip always carries the full description.
  */
 class GFToolCategoryComboBoxRenderer extends JLabel implements ListCellRenderer {
	GFToolCategoryComboBoxRenderer(){
		setBorder(new EmptyBorder(7, 0, 7, 0));
		setOpaque(true);
		setVerticalAlignment(SwingConstants.CENTER);
		setHorizontalAlignment(SwingConstants.CENTER);
	}
	public Component getListCellRendererComponent(
		JList list,
		Object value,
		int index,
		boolean isSelected,
		boolean cellHasFocus) {
		GFToolCategory category = (GFToolCategory) value;
		if (isSelected) {
			setBackground(list.getSelectionBackground());
			setForeground(list.getSelectionForeground());
		} else {
			setBackground(list.getBackground());
			setForeground(list.getForeground());
		}
		if (category != null) {
			Image im = category.getImage();
			if (im != null) {
				ImageIcon icon = getScaledIcon(im, maxCategoryIcon);
				setIcon(icon);
				setText(null);
			} else {
				setIcon(null);
				String desc = category.getDescription();
				// Descriptions over 13 characters keep their first 10 plus "...", so "Connectors
				// and links" (20 characters) becomes "Connectors...".
				if(desc != null && desc.length() > 13) {
					desc = desc.substring(0,10) + "...";
				}
				setText(desc);
			}
			String text = category.getDescription();
			setToolTipText(text);
		}
		return this;
	}
}
	/**
	 * Stands in as the popup lookup key when no category is selected, so a popup can be registered
	 * for the empty viewer.
	 */
	public static final GFToolCategory NO_TOOL_CATEGORY = new GFToolCategory();
	/**
	 * Starting value of the summed button sizes in updateTools, adding a little room beyond the
	 * buttons themselves.
	 */
	protected static final int minScrollPane = 16;
	protected static final int maxCategoryIcon = 32;
	protected static final int maxPaletteIcon = 48;

	/**
	 * Popup menu per palette element, read by popupMouseListener when a popup trigger arrives.
	 */
	Map popupMap = new HashMap();

	/**
	 * Drag origin in screen coordinates, set when a drag starts and read when it ends.
	 */
	transient Point dgePoint = null;

	/**
	 * Resolves the element under the mouse: the tool behind a button via paletteMap, else the
	 * selected category, else NO_TOOL_CATEGORY. Press, release and click are all forwarded because
	 * the popup trigger arrives on different events on different platforms.
	 */
	protected final MouseListener popupMouseListener = new MouseAdapter() {
		public void processMouseEvent(MouseEvent e) {
			Object toolPaletteElement = paletteMap.get(e.getSource());
			if (toolPaletteElement == null) {
				toolPaletteElement = getSelectedToolCategory();
				if (toolPaletteElement == null) {
					toolPaletteElement = NO_TOOL_CATEGORY;
				} else {
					GFTool tool = palette.getTool();
					// containsValue is true only for a tool shown here, so a click on empty space
					// completes the palette's current tool only if it belongs to this view and is
					// managed.
					if (paletteMap.containsValue(tool) && tool.getManager() != null) {
						tool.complete();
					}
				}
			}
			if (e.isPopupTrigger()) {
				if (toolPaletteElement instanceof GFTool) {
					// Selecting the tool before showing its popup makes the menu act on the tool
					// that was right-clicked.
					palette.setCategory(getSelectedToolCategory());
					palette.setTool((GFTool) toolPaletteElement);
				}
				JPopupMenu popup =
					(JPopupMenu) popupMap.get(toolPaletteElement);
				if (popup != null)
					popup.show((Component) e.getSource(), e.getX(), e.getY());
			}
		}
		public void mouseClicked(MouseEvent e) {
			processMouseEvent(e);
		}
		public void mousePressed(MouseEvent e) {
			processMouseEvent(e);
		}
		public void mouseReleased(MouseEvent e) {
			processMouseEvent(e);
		}
	};

	/**
	 * Construct a viewer for the given palette
	 * @param palette the palette to view
	 */
	public AllianceGFToolPaletteViewer(final GFToolPalette palette) {

		this.palette = palette;
		// The screen size becomes the maximum size, which later caps the scroll pane in
		// updateTools.
		setMaximumSize(
			Toolkit.getDefaultToolkit().getScreenSize());
		setMargin(new Insets(0, 0, 0, 0));
		palette.addToolPaletteListener(this);

		chooser.setRenderer(new GFToolCategoryComboBoxRenderer());
		chooser.addMouseListener(popupMouseListener);
		// Each change of chosen category rebuilds the buttons for the new category.
		chooser.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				requestFocusInWindow();
				updateTools();
			}
		});
		chooser.setAlignmentX(0.5f);
		chooser.setAlignmentY(0.5f);
		// Hidden until the first category is added.
		chooser.setVisible(false);
		add(chooser);

		viewPanel.setFloatable(false);
		viewPanel.addMouseListener(popupMouseListener);
		scrollPane.getViewport().setView(viewPanel);
		add(scrollPane);

	}
	/**
	 * When false, updateTools returns at once, so many changes can be made and the buttons rebuilt
	 * once when it is set back to true.
	 */
	protected boolean updateEnabled = true;
	/**
	 * True by default.
	 */
	public void setUpdateEnabled(boolean state){
		updateEnabled = state;
		if(updateEnabled) {
			updateTools();
		}
	}
	public GFToolPalette getPalette() {
		return palette;
	}

	/**
	 * Reinstalling the same renderer makes the combo box redraw, so category icons are rescaled
	 * for the new orientation, since getScaledIcon depends on it.
	 */
	public void setOrientation(int orient) {
		super.setOrientation(orient);
		if(chooser != null ) {
			Object selectedItem = chooser.getSelectedItem();
			if(selectedItem != null) {
				ListCellRenderer renderer = chooser.getRenderer();
				chooser.setRenderer(null);
				chooser.setRenderer(renderer);
				updateTools();
			}
		}
	}
	
	/**
	 * A category already present is ignored; the first one added shows the chooser and becomes the
	 * selection.
	 */
	public void addToolCategory(GFToolCategory category) {
		DefaultComboBoxModel model = (DefaultComboBoxModel) chooser.getModel();
		if ( model.getIndexOf(category) < 0 ) {
			model.addElement(category);
			if ( model.getSize() == 1 ) {
				chooser.setVisible(true);
				model.setSelectedItem(category);
			}
		}
	}

	/**
	 * Drop targets of the category and each of its tools are detached and forgotten before
	 * removal; the buttons are rebuilt only if the removed category was on display.
	 */
	public void removeToolCategory(GFToolCategory category) {
		// Remove drop targets
		setDropTarget(category, null);
		Vector tools = category.getTools();
		for (Iterator itr = tools.iterator(); itr.hasNext();) {
			setDropTarget((GFTool) itr.next(), null);
		}

		DefaultComboBoxModel model = (DefaultComboBoxModel) chooser.getModel();
		GFToolCategory selectedCategory = (GFToolCategory) model.getSelectedItem();
		model.removeElement(category);
		if ( model.getSize() == 0 ) {
			chooser.setVisible(false);
		}
		// The displayed category was removed
		if (category == selectedCategory) updateTools();
	}

	/**
	 * Every drop target is detached and forgotten; with nothing selected, the rebuild leaves the
	 * view empty.
	 */
	public void removeAllToolCategories() {
		DefaultComboBoxModel model = (DefaultComboBoxModel) chooser.getModel();
		for (Iterator itr = dtMap.values().iterator(); itr.hasNext();) {
			((DropTarget) itr.next()).setComponent(null);
		}
		dtMap.clear();
		model.removeAllElements();
		updateTools();
	}

	public GFToolCategory getSelectedToolCategory() {
		DefaultComboBoxModel model = (DefaultComboBoxModel) chooser.getModel();
		return (GFToolCategory) model.getSelectedItem();
	}

	/**
	 * Categories not in the chooser are ignored; a valid change fires the chooser's action
	 * listener and so rebuilds the buttons.
	 */
	public void setSelectedToolCategory(GFToolCategory category) {
		DefaultComboBoxModel model = (DefaultComboBoxModel) chooser.getModel();
		int index = model.getIndexOf(category);
		if ( index >= 0 )
			model.setSelectedItem(category);
	}

	/**
	 * Copies the categories in chooser order.
	 */
	public GFToolCategory[] getToolCategories() {
		DefaultComboBoxModel model = (DefaultComboBoxModel) chooser.getModel();
		int size = model.getSize();
		GFToolCategory[] categories = new GFToolCategory[size];
		for ( int i = 0; i < size; i++ ) {
			categories[i] = (GFToolCategory) model.getElementAt(i);
		}
		return categories;
	}

	public int getToolCategorySize() {
		DefaultComboBoxModel model = (DefaultComboBoxModel) chooser.getModel();
		return model.getSize();
	}

	/**
	 * A null popup unregisters any menu for the element.
	 */
	public void setPopupMenu(
		GFToolPaletteElement toolPaletteElement,
		javax.swing.JPopupMenu popup) {
		if (popup == null) {
			popupMap.remove(toolPaletteElement);
		} else {
			popupMap.put(toolPaletteElement, popup);
		}
	}

	/**
	 * Replacing a target detaches the old one unless it is the same object. A new target goes on
	 * the scroll view if its element is the selected category, otherwise on the element's button;
	 * an element not on display has no button, so the target is attached to no component until a
	 * rebuild.
	 */
	public void setDropTarget(GFToolPaletteElement toolPaletteElement, DropTarget dt) {
		DropTarget oldDt;
		if (dt == null) {
			// unregister existing drop target
			oldDt = (DropTarget) dtMap.remove(toolPaletteElement);
		} else {
			// otherwise, register it
			oldDt = (DropTarget) dtMap.put(toolPaletteElement, dt);
		}
		if ( oldDt != null && oldDt != dt ) {
			oldDt.setComponent(null);
		}
		// If dt is null, don't want to set a null reference
		if ( dt != null ) {
			java.awt.Component c;
			// If requested element is the current chooser item, use viewport
			if ( chooser.getSelectedItem() == toolPaletteElement ) {
				c = 
					scrollPane.getViewport().getView();
			} else {
				c = (java.awt.Component) paletteMap.get(toolPaletteElement);
			}
			dt.setComponent(c);
		}
	}

	/**
	 * Only shrinks, never enlarges. Horizontal: height at most maxSize and width at most
	 * maxSize×1.618034. A 100×40 image with maxSize 48 gives scaleH 1.2, width limit 77, scaleW
	 * 0.77, so 77×30. Vertical limits only width: 0.48, so 48×19. Each side stays at least one
	 * pixel.
	 */
	protected ImageIcon getScaledIcon(Image im, int maxSize) {
		ImageIcon icon = null;
		if ( im != null ) {
			icon = new ImageIcon(im);
			float scale = 1.0f;
			if ( getOrientation() == SwingConstants.HORIZONTAL ) {
				float scaleH = (float) maxSize / (float) icon.getIconHeight();
				// Horizontal icons may be up to the golden ratio wider than high
				int maxHorizontalWidth = (int)((double)maxSize * 1.618034);
				float scaleW = (float) maxHorizontalWidth / (float) icon.getIconWidth();
				scale = Math.min(scaleW,scaleH);
			} else {
				scale = (float) maxSize / (float) icon.getIconWidth();
			}
			if (scale < 1.0f) {
				int sdimX = Math.max((int)(icon.getIconWidth() * scale),1);
				int sdimY = Math.max((int)(icon.getIconHeight() * scale),1);
				icon.setImage(im.getScaledInstance(
					sdimX,
					sdimY,
					0));
			}
		}
		return icon;
	}

	/**
	 * Rebuilds the view for the selected category, then resizes the scroll pane and chooser and
	 * revalidates the enclosing window.
	 */
	public void updateTools() {
		if(!updateEnabled) return;
		// Set alignment
		if ( getOrientation() == SwingConstants.VERTICAL ) {
			scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
			viewPanel.setOrientation(SwingConstants.VERTICAL);
		} else {
			scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
			scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			viewPanel.setOrientation(SwingConstants.HORIZONTAL);
		}
		// All targets are detached first, so afterwards only those of displayed elements are
		// reattached.
		viewPanel.removeAll();
		for (Iterator itr = dtMap.values().iterator(); itr.hasNext();) {
			DropTarget dt = (DropTarget) itr.next();
			dt.setComponent(null);
		}
		GFToolCategory category = (GFToolCategory) chooser.getSelectedItem();
		// With no selected category the view stays empty.
		if(category == null) return;
		DropTarget dt = (DropTarget) dtMap.get(category);
		if (dt != null) {
			// A category's target is attached to the viewer itself.
			dt.setComponent(this);
		}

		chooser.setToolTipText(category.getDescription());
		// Maxima start from the chooser's size, so the scroll pane is never narrower or shorter
		// than the chooser in its cross direction.
		Dimension chooserPreferredSize = chooser.getPreferredSize();
		int maxWidth = chooserPreferredSize.width;
		int maxHeight = chooserPreferredSize.height;
		int totalWidth = minScrollPane;
		int totalHeight = minScrollPane;
		Vector tools = category.getTools();
		paletteMap.clear();
		for (int i = 0; i < tools.size(); i++) {
			final GFTool tool = (GFTool) tools.get(i);
			Image im = tool.getImage();
			String text = null;
			// A tool without an image shows a shortened description, drawn centered over a blank
			// transparent 32×32 image that keeps buttons a similar size; getScaledIcon does not
			// enlarge it to 48.
			if (im == null) {
				text = tool.getDescription();
				if ( text != null && text.length() > 13 ) {
					text = text.substring(0,10) + "...";
				}
			}
			if (im == null) {
				im =
					new BufferedImage(
						maxCategoryIcon,
						maxCategoryIcon,
						BufferedImage.TYPE_INT_ARGB);
			}
			ImageIcon icon = getScaledIcon(im,maxPaletteIcon);
			final JToggleButton toolButton =
				new JToggleButton(text, icon);
			Insets noInsets = new Insets(1,1,1,1);
			toolButton.setMargin(noInsets);
			toolButton.setHorizontalTextPosition(SwingConstants.CENTER);
			toolButton.setVerticalTextPosition(SwingConstants.CENTER);
			Dimension toolSize = toolButton.getPreferredSize();
			totalWidth += toolSize.width;
			totalHeight += toolSize.height;
			maxWidth = Math.max(maxWidth,toolSize.width);
			maxHeight = Math.max(maxHeight,toolSize.height);
			toolButton.setAlignmentX(0.5f);
			toolButton.setAlignmentY(0.5f);
			toolButton.setToolTipText(tool.getDescription());
			toolButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					// While a drag is in progress, the button's action is ignored so starting a
					// drag does not also select the tool.
					if(inDnD) return;
					JToggleButton button = (JToggleButton) evt.getSource();
					GFTool tool = (GFTool) paletteMap.get(button);
					palette.setCategory(getSelectedToolCategory());
					palette.setTool(tool);
				}
			});
			// Only AllianceTool buttons get a drag gesture recognizer; other tools cannot be
			// dragged.
			if ( tool instanceof AllianceTool ) {
				DragSource ds = DragSource.getDefaultDragSource();
				ds.createDefaultDragGestureRecognizer(toolButton,DnDConstants.ACTION_COPY,this);
			}
			toolButton.addMouseListener(popupMouseListener);
			viewPanel.add(toolButton);
			dt = (DropTarget) dtMap.get(tool);
			if (dt != null) {
				dt.setComponent(toolButton);
			}
			// Both directions are stored: button to tool for clicks and drags, tool to button for
			// setDropTarget.
			paletteMap.put(toolButton,tool);
			paletteMap.put(tool,toolButton);
		}
		// Vertical: width is scrollbar width plus widest element, height is summed heights capped
		// by maximum height less chooser height; buttons 50 and 60 high give 16+50+60 = 126.
		// Horizontal mirrors this with widths.
		if ( getOrientation()==SwingConstants.VERTICAL ) {
			scrollPane.setSize(
				scrollPane.getVerticalScrollBar().getPreferredSize().width + maxWidth,
				Math.min(getMaximumSize().height - chooser.getHeight(),totalHeight)
			);
			chooser.setSize(
				scrollPane.getWidth(),
				chooserPreferredSize.height
			);
		} else {
			scrollPane.setSize(
				Math.min(totalWidth,getMaximumSize().width - chooser.getWidth()),
				scrollPane.getHorizontalScrollBar().getPreferredSize().height + maxHeight
			);
			chooser.setSize(chooserPreferredSize);
		}
		// Pinning preferred, minimum and maximum sizes makes the layout keep the computed sizes.
		scrollPane.setPreferredSize(scrollPane.getSize());
		chooser.setMinimumSize(chooser.getSize());
		chooser.setMaximumSize(chooser.getSize());
		
		// A floating tool bar's window is resized to the new preferred size; a UI that is not
		// BasicToolBarUI skips the resize but the window is still revalidated.
		Window window = SwingUtilities.getWindowAncestor(this);
		if ( window != null ) {
			// A floating tool bar's window is resized to the preferred size
			try {
				BasicToolBarUI toolBarUI = (BasicToolBarUI) this.getUI();
				boolean isFloating = toolBarUI.isFloating();
				if(isFloating) {
					window.setSize(this.getPreferredSize());
				}
			} catch (ClassCastException e) {
				
			}
			window.invalidate();
			window.validate();
		}
		repaint();
	}

	/**
	 * Drag source callbacks update the cursor through DnDUtil for each drag state.
	 */
	public void dragEnter(DragSourceDragEvent dsde) {
		DnDUtil.setCursorForDragSourceEvent(dsde);
	}
	public void dragOver(DragSourceDragEvent dsde) {
		DnDUtil.setCursorForDragSourceEvent(dsde);
	}
	public void dropActionChanged(DragSourceDragEvent dsde) {
		DnDUtil.setCursorForDragSourceEvent(dsde);
	}
    public void dragExit(DragSourceEvent dse) {
        dse.getDragSourceContext().setCursor(DragSource.DefaultCopyNoDrop);
    }
	public void dragDropEnd(DragSourceDropEvent dsde) {
		DnDUtil.setCursorForDragSourceEvent(dsde);
		// With rollover enabled, move the mouse from the drag origin to the drop location
		if ( isRollover() ) {
			Point point = dsde.getLocation();
			DnDUtil.moveMouse(dgePoint.x,dgePoint.y,point.x,point.y);
		}
		// Clearing both fields lets the buttons react to clicks again.
		dgePoint = null;
		inDnD = false;
	}
	
	/**
	 * inDnD is set first so the button's action is suppressed for this gesture. For an
	 * AllianceTool, the button is unpressed unless its tool is current, the current tool is
	 * completed or told it completed, and a copy drag of the tool's transferable starts. Other
	 * tools reset the recognizer and clear inDnD.
	 */
	public void dragGestureRecognized(DragGestureEvent dge) {
		inDnD = true;
		Component component = dge.getComponent();
		GFTool tool = (GFTool) paletteMap.get(component);
		dgePoint = dge.getDragOrigin();
		SwingUtilities.convertPointToScreen(dgePoint,component);
		if ( tool instanceof AllianceTool ) {
			// Release the pressed state of button drag sources
			GFTool currentTool = palette.getTool();
			if ( tool != currentTool && component instanceof AbstractButton ) {
				( (AbstractButton) component ).getModel().setPressed(false);
			}
			if ( currentTool.isActive() ) {
				currentTool.complete();
			} else {
				currentTool.triggerCompletedEvent();
			}
			AllianceTool.AllianceToolTransferable transferable = ((AllianceTool) tool).getTransferable();
			Image image = tool.getImage();
			if ( image != null && DragSource.isDragImageSupported() ) {
				// The negative half-size offset centers the drag image on the cursor, so a 32×32
				// image is offset by (-16,-16).
				Point point = new Point(
					-image.getWidth(null)/2,
					-image.getHeight(null)/2
				);
				dge.startDrag(DragSource.DefaultCopyNoDrop,
					image,point,transferable,this);
			} else {
				dge.startDrag(DragSource.DefaultCopyNoDrop,transferable,this);
			}
		} else {
			dge.getSourceAsDragGestureRecognizer().resetRecognizer();
			inDnD = false;
		}
	}
	
	/*************** GFPaletteListener  *********************************/

	public void toolRemoved(GFPaletteToolEvent anEvent) {
		GFTool tool = anEvent.getTool();
		setDropTarget(tool, null);
		GFToolCategory category = (GFToolCategory) chooser.getSelectedItem();
		if ( anEvent.getCategory() == category ) {
			if (tool.getManager() != null) {
				tool.complete();
			}
			updateTools();
		}
	}

	public void toolAdded(GFPaletteToolEvent anEvent) {
		GFToolCategory category = (GFToolCategory) chooser.getSelectedItem();
		if ( anEvent.getCategory() == category ) {
			updateTools();
		}
	}

	/**
	 * Relies on buttons being added in the category's tool order, so the button at the tool's
	 * index is selected; a tool not in the category gives -1 and deselects every button.
	 */
	public void toolSelected(GFPaletteToolEvent anEvent) {
		GFToolCategory category = (GFToolCategory) chooser.getSelectedItem();
		if ( category != null ) {
			Vector tools = category.getTools();
			GFTool selectedTool = anEvent.getTool();
			int index = tools.indexOf(selectedTool);
			for ( int i = 0; i < viewPanel.getComponentCount(); i++ ) {
				JToggleButton button = (JToggleButton) viewPanel.getComponent(i);
				button.setSelected(i == index);
			}
		}
	}

	public void toolCategoryAdded(GFPaletteCategoryEvent anEvent) {
	}

	public void toolCategoryRemoved(GFPaletteCategoryEvent anEvent) {
		GFToolCategory paletteCategory = anEvent.getCategory();
		removeToolCategory(paletteCategory);
	}

	/**
	 * Mirrors the palette's selection only for categories in the chooser, which fires the
	 * chooser's action listener and rebuilds the buttons.
	 */
	public void toolCategorySelected(GFPaletteCategoryEvent anEvent) {
		GFToolCategory paletteCategory = anEvent.getCategory();
		DefaultComboBoxModel model = (DefaultComboBoxModel) chooser.getModel();
		int index = model.getIndexOf(paletteCategory);
		if ( index >= 0 ) {
			model.setSelectedItem(paletteCategory);
		}
	}
}
