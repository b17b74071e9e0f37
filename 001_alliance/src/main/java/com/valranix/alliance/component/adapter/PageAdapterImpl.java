package com.valranix.alliance.component.adapter;

import com.valranix.alliance.component.client.gf.base.PageDrawingCanvas;
import com.valranix.alliance.component.client.swing.DrawingCanvasRootPane;
import com.valranix.alliance.component.client.swing.JImagePanel;
import com.valranix.alliance.service.beans.BeanFactory;
import com.valranix.alliance.service.workspace.Workspace;
import com.valranix.alliance.util.MessageHandler;
import com.objectshare.gf.base.GFDrawingLayer;
import com.objectshare.gf.base.event.GFDrawingEvent;
import com.objectshare.gf.base.event.GFDrawingXFormListener;
import com.objectshare.gf.go.GFHostContainerGO;
import com.objectshare.gf.go.GFHostGO;
import com.objectshare.gf.tool.event.GFCreatingGOEvent;
import com.objectshare.gf.tool.event.GFCreationToolEvent;

import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.beans.PropertyChangeEvent;
import java.net.URL;
import java.net.URLClassLoader;
import java.rmi.RemoteException;

/** <p>The generic implementation of the PageAdapter.</p>
 *  <p>This is where page width and height information is kept. It is also here that background paper types are
 *  managed as Stationery, which is placed in the background layer of the page drawing canvas.</p>
 *
 * @see com.valranix.alliance.component.adapter.CanvasAdapterImpl
 * @see com.valranix.alliance.component.adapter.PageAdapter
 */
public class PageAdapterImpl extends CanvasAdapterImpl implements PageAdapter
{
    static final long serialVersionUID = -8799441887477232937L;

    ////////////////////////////////////////////////////////////////////
    // Nested classes
    ////////////////////////////////////////////////////////////////////
    /**
    The background design for a page. The base version has a fixed width and height, and supports
    drawing as part of the page repaint.
    */
    public static class Stationery extends JImagePanel
                                   implements ComponentListener, GFDrawingXFormListener
    {
        static final long serialVersionUID = 9183553446566779269L;

        //////////////////////////////////////////////////////////////////////////
        // Class Variables
        //////////////////////////////////////////////////////////////////////////
        public static final Color PAPER_WHITE_BACKGROUND = new Color(240,240,240);
        public static final Color PAPER_LIGHTGREEN_BACKGROUND = new Color(224,240,205);
        public static final Color PAPER_LIGHTYELLOW_BACKGROUND = new Color(240,240,205);
        public static final Color PAPER_BLUE_RULE = new Color(58,186,186);
        public static final Color PAPER_RED_RULE = new Color(255,94,94);

        /**
         * Pixel sizes at the 96 dpi the stationery assumes. Each value is half the one above it,
         * so 12 px is an eighth of an inch.
         */
        static final int INCH = 96;
        static final int HALF_INCH = 48;
        static final int QUARTER_INCH = 24;
        static final int EIGHTH_INCH = 12;

        //////////////////////////////////////////////////////////////////////////
        // Constructors
        //////////////////////////////////////////////////////////////////////////
        /** Create a full page of stationery. The resolution is assumed to be 96dpi.
        */
        public Stationery()
        {
            // 816 px is 8.5 inches at 96 dpi, and 11*INCH is 1056 px, so the default sheet is 8.5
            // by 11 inches. Subclasses that call setSize again replace this size.
            setSize(816, 11*INCH);
        }

        //////////////////////////////////////////////////////////////////////////
        // ComponentListener implementation
        //////////////////////////////////////////////////////////////////////////
        /** Does nothing. Override to react to canvas resizing.
        */
        public void componentResized(ComponentEvent e)
        {
        }

        /**
         * These empty methods only satisfy ComponentListener. setPageBackground registers the
         * stationery as a listener on the canvas.
         */
        public void componentMoved(ComponentEvent e){}
        public void componentShown(ComponentEvent e){}
        public void componentHidden(ComponentEvent e){}

        //////////////////////////////////////////////////////////////////////////
        // GFDrawingXFormListener implementation
        //////////////////////////////////////////////////////////////////////////
        /** Does nothing. Override to react to changes in the drawing transform.
        */
        public void drawingTransformChanged(GFDrawingEvent anEvent)
        {
        }
    }

    //////////////////////////////////////////////////////////////////////////
    /** Blank Paper stationary, with no rules...
    */
    public static class BlankPaperStationery extends Stationery
    {
        ////////////////////////////////////////////////////////////////////
        // Constuctors
        ////////////////////////////////////////////////////////////////////
        /** Create a piece of blank paper!
        */
        public BlankPaperStationery()
        {
            // Only the color changes here. The size stays at the default from the Stationery
            // constructor.
            setBackground(PAPER_WHITE_BACKGROUND);
        }
    }

    //////////////////////////////////////////////////////////////////////////
    /** Ruled paper stationary.
    */
    public static class RuledPaperStationery extends BlankPaperStationery
    {
        ////////////////////////////////////////////////////////////////////
        // Methods
        ////////////////////////////////////////////////////////////////////
        /** Draw ruled paper...
        */
        @Override
        protected void paintComponent(Graphics g)
        {
            super.paintComponent(g);
            int height = getHeight();
            int width = getWidth();

            g.setColor(PAPER_BLUE_RULE);
            // Rules start one inch down (4 × 24 = 96 px) and repeat every quarter inch, stopping
            // before the bottom edge. A 1056 px sheet gets lines at 96, 120, … 1032.
            for(int y = 4*QUARTER_INCH; y < height; y+=QUARTER_INCH)
            {
                g.drawLine(0, y, width, y);
            }

            g.setColor(Stationery.PAPER_RED_RULE);
            // A single vertical margin at 5 × 24 = 120 px, which is 1.25 inches from the left
            // edge.
            int x = 5*QUARTER_INCH;
            g.drawLine(x, 0, x, height);
        }
    }

    /** Legal paper stationary.
    */
    public static class LegalPaperStationery extends BlankPaperStationery
    {
        ////////////////////////////////////////////////////////////////////
        // Constuctors
        ////////////////////////////////////////////////////////////////////
        /** Create legal paper!
        */
        public LegalPaperStationery()
        {
            super();
            // 14*INCH is 1344 px, which replaces the default 1056 px height. The width stays 816
            // px (8.5 inches).
            setSize(816, 14*INCH);
            setBackground(PAPER_LIGHTYELLOW_BACKGROUND);
        }

        ////////////////////////////////////////////////////////////////////
        // Methods
        ////////////////////////////////////////////////////////////////////
        /** Draw ruled legal-type paper...
        */
        @Override
        protected void paintComponent(Graphics g)
        {
            super.paintComponent(g);
            int height = getHeight();
            int width = getWidth();

            g.setColor(PAPER_BLUE_RULE);
            for(int y = 4*QUARTER_INCH; y < height; y+=QUARTER_INCH)
            {
                g.drawLine(0, y, width, y);
            }

            g.setColor(Stationery.PAPER_RED_RULE);
            // The two extra red lines at 114 and 117 px sit 6 and 3 px left of the 120 px margin
            // drawn last.
            int x = 114;
            g.drawLine(x, 0, x, height);
            x = 117;
            g.drawLine(x, 0, x, height);
            x = 5*QUARTER_INCH;
            g.drawLine(x, 0, x, height);
        }
    }

    /** Graph paper stationary.
    */
    public static class GraphPaperStationery extends BlankPaperStationery
    {
        ////////////////////////////////////////////////////////////////////
        // Constuctors
        ////////////////////////////////////////////////////////////////////
        /** Create graph paper!
        */
        public GraphPaperStationery()
        {
            super();
            setBackground(PAPER_LIGHTGREEN_BACKGROUND);
        }

        ////////////////////////////////////////////////////////////////////
        // Methods
        ////////////////////////////////////////////////////////////////////
        /** Draw grid
        */
        @Override
        protected void paintComponent(Graphics g)
        {
            super.paintComponent(g);
            int height = getHeight();
            int width = getWidth();

            g.setColor(PAPER_BLUE_RULE);
            // The grid starts a quarter inch in on both axes, so no line falls on the top or left
            // edge. Spacing is 24 px each way.
            for(int y = QUARTER_INCH; y < height; y+=QUARTER_INCH)
            {
                g.drawLine(0, y, width, y);
            }

            for(int x = QUARTER_INCH; x < width; x+=QUARTER_INCH)
            {
                g.drawLine(x, 0, x, height);
            }
        }
    }

    /** Steno pad paper stationary!
    */
    public static class StenoPaperStationery extends BlankPaperStationery
    {
        ////////////////////////////////////////////////////////////////////
        // Constuctors
        ////////////////////////////////////////////////////////////////////
        /** Create steno paper!
        */
        public StenoPaperStationery()
        {
            super();
            // This sheet is taller than it is wide: 6*INCH gives 576 px across and 816 px down.
            setSize(6*INCH, 816);
            setBackground(PAPER_LIGHTGREEN_BACKGROUND);
        }

        ////////////////////////////////////////////////////////////////////
        // Methods
        ////////////////////////////////////////////////////////////////////
        /** Draw ruled steno paper...
        */
        @Override
        protected void paintComponent(Graphics g)
        {
            super.paintComponent(g);
            int height = getHeight();
            int width = getWidth();

            g.setColor(PAPER_BLUE_RULE);
            for(int y = QUARTER_INCH; y < height; y+=QUARTER_INCH)
            {
                g.drawLine(0, y, width, y);
            }

            g.setColor(PAPER_RED_RULE);
            // Center line. With a 576 px width it falls at x = 288, and integer division rounds
            // down for odd widths.
            g.drawLine(width/2, 0, width/2, height);
        }
    }

    ////////////////////////////////////////////////////////////////////
    // Instance Variables
    ////////////////////////////////////////////////////////////////////
    /** The background drawing layer for the canvas. */
    protected transient GFDrawingLayer backgroundLayer;

    /** The background container.
    */
    protected transient Container background;

    /** Backing store for the containing GO that hosts the background
    * component.
    */
    protected transient GFHostGO backgroundGO;

    /** Page orientation (0 is portrait, 1 is landscape).
    */
    protected transient int pageOrientation = 0;


    ////////////////////////////////////////////////////////////////////
    /**
     * Default constructor.
     */
    public PageAdapterImpl() throws RemoteException
    {
        super();
    }

    ////////////////////////////////////////////////////////////////////
    // Methods
    ////////////////////////////////////////////////////////////////

    /**
     * Set up the component property conversion descriptors, and initialize any instance variables.
     */
    public void initializeProperties()
    {
        super.initializeProperties();

        ignoreComponentPropertiesForView.add("border");
        ignoreComponentPropertiesForView.add("manager");
    }

    // from GFTool
    public void toolCreatingGO(GFCreatingGOEvent anEvent)
    {
        // The canvas must exist before setPageType, because setPageBackground does nothing when
        // there is no drawing canvas.
        setDrawingCanvas(new PageDrawingCanvas(this));
        setPageType(getDefaultPageType());
        // The canvas becomes the content pane of a root pane. The host container GO wraps that
        // root pane, not the canvas itself.
        DrawingCanvasRootPane rootPane = new DrawingCanvasRootPane();
        rootPane.setContentPane(drawingCanvas);
        anEvent.setGraphicObject(new GFHostContainerGO(rootPane));
    }

    /**
     * Runs after creation and copies the canvas color onto the stationery, so both start with the
     * same background.
     */
    public void toolCreatedGO(GFCreationToolEvent anEvent)
    {
        // apply the canvas background color to the page background
        setPageBackgroundColor(getDrawingCanvas().getBackground());
    }
    
    /**
    Installs the background stationery component on the page drawing canvas.
    */
    public void setPageBackground(Container pageBackground)
    {
        // Replaces the page background. Nothing happens and no events fire when either the canvas
        // or the new background is null. The cast requires a PageDrawingCanvas.
        PageDrawingCanvas canvas = (PageDrawingCanvas) getDrawingCanvas();

        // nothing
        if(canvas == null) return;
        if(pageBackground == null) return;

        // for reporting changes
        int oldPageWidth = background == null ? 0 : getPageWidth();
        // Old sizes are read only when a background exists, because getPageWidth and getPageHeight
        // dereference it. The first install reports 0 as the old width and height.
        int oldPageHeight = background == null ? 0 : getPageHeight();

        // don't forget to unset
        canvas.getBackgroundLayer().removeAll();
        if(background instanceof ComponentListener)
            canvas.removeComponentListener((ComponentListener) background);
        if(background instanceof GFDrawingXFormListener)
            canvas.getManager().removeTransformListener((GFDrawingXFormListener) background);

        // keep a reference to the background
        background = pageBackground;
        // Stationery implements both listener interfaces, so it hears canvas resizes and transform
        // changes. Other containers are installed without listeners.
        if(background instanceof ComponentListener)
            canvas.addComponentListener((ComponentListener) background);

        if(background instanceof GFDrawingXFormListener)
            canvas.getManager().addTransformListener((GFDrawingXFormListener) background);

        // keep the drawing canvas to whatever the background is
        canvas.setBackground(background.getBackground());

        // wrap it in a GO and add to canvas as the backing store, and...
        backgroundGO = new GFHostGO(background);
        // The background layer was cleared above, so after this add it holds exactly this one GO.
        canvas.getBackgroundLayer().add(backgroundGO);

        // report changes
        canvas.firePropertyChange("pageWidth", new Integer(oldPageWidth), new Integer(background.getWidth()));
        // The events carry the new component's own size. For the default page on first install
        // that is 0 → 816 wide and 0 → 1056 high.
        canvas.firePropertyChange("pageHeight", new Integer(oldPageHeight), new Integer(background.getHeight()));
    }

    /**
     * Sets the color of the page background component.
     *
     * @param  c the new background color for the component.
     */
    public void setPageBackgroundColor(Color c)
    {
        // With no background the color is dropped, not kept for later.
        if(background != null)
            background.setBackground(c);
    }

    /**
     * Gets the color of the page background component.
     *
     * @return  the background color for the component, or null if there is no background.
     */
    public Color getPageBackgroundColor()
    {
        if(background != null)
            return background.getBackground();
        return null;
    }
    
    /** Set the stationery class.
    */
    public void setPageType(String pageType)
    {
        // Read before the new stationery is installed, so the pageType event carries the previous
        // class name (null on the first call).
        String oldPageType = getPageType();

        try
        {
            // Create object of the class that is identified by pageType
            Workspace workspace = getModelOID().getObjectWorkspace();
            // Get codebase
            String URLString = workspace.getCodeBase();
            // The class named by pageType loads through the workspace codebase URL. The parent is
            // this class's loader and is asked first, so the stationery classes in this file
            // resolve there.
            URL[] urls = {new URL(URLString)};
            URLClassLoader loader = new URLClassLoader(urls, this.getClass().getClassLoader());
            Object page = BeanFactory.instantiate(loader, pageType);

            // The cast fails unless the created object is a Container.
            setPageBackground((Container) page);

            PageDrawingCanvas canvas = (PageDrawingCanvas) getDrawingCanvas();
            canvas.firePropertyChange("pageType", oldPageType, pageType);
        }
        catch(Exception ex)
        {
            // Any failure (bad URL, unknown class, wrong type) is reported and not rethrown. A
            // failure before setPageBackground leaves the old background in place.
            MessageHandler.error(ex);
        }
    }

	public String getPageType()
	{
		// The page type is the stationery's class name, so a value from here can be passed back to
		// setPageType.
		return background == null ? null : background.getClass().getName();
	}
	
	public String getDefaultPageType()
	{
		// New pages start on ruled paper.
		return RuledPaperStationery.class.getName();
	}

    /**
     * Gets the pageWidth.
     *
     * @return pageWidth the pageWidth value.
     */
    public int getPageWidth()
    {
        // Requires an installed background; there is no null check.
        return background.getWidth();
    }

    /**
     * Sets the pageWidth.
     *
     * @param pageWidth the value to assign pageWidth.
     */
    public void setPageWidth(int pageWidth)
    {
        // Zero or negative widths are rejected before anything changes. An installed background
        // and backgroundGO are required.
        if(pageWidth <= 0) throw new IllegalArgumentException("pageWidth must be positive");

        // for reporting changes
        int oldPageWidth = background.getWidth();

        // resize both the page and the go
        background.setSize(pageWidth, background.getHeight());
        // The GO is reshaped to the component's new bounds converted from view to world
        // coordinates, so the stationery and its GO keep the same size.
        backgroundGO.reshape(backgroundGO.viewToWorld(background.getBounds()));

        // report changes
        PageDrawingCanvas canvas = (PageDrawingCanvas) getDrawingCanvas();
        canvas.firePropertyChange("pageWidth", new Integer(oldPageWidth), new Integer(background.getWidth()));
    }

    /**
     * Gets the pageHeight.
     *
     * @return pageHeight the pageHeight value.
     */
    public int getPageHeight()
    {
        return background.getHeight();
    }

    /**
     * Sets the pageHeight.
     *
     * @param pageHeight the value to assign pageHeight.
     */
    public void setPageHeight(int pageHeight)
    {
        // Same rules as setPageWidth: the value must be positive, and a background and its GO must
        // exist.
        if(pageHeight <= 0) throw new IllegalArgumentException("pageHeight must be positive");

        // for reporting changes
        int oldPageHeight = background.getHeight();

        // resize both the page and the go
        background.setSize(background.getWidth(), pageHeight);
        backgroundGO.reshape(backgroundGO.viewToWorld(background.getBounds()));

        // report changes
        PageDrawingCanvas canvas = (PageDrawingCanvas) getDrawingCanvas();
        canvas.firePropertyChange("pageHeight", new Integer(oldPageHeight), new Integer(background.getHeight()));
    }

    /**
     * Gets the page orientation, 0 for portrait or 1 for landscape.
     *
     * @return the orientation value.
     */
    public int getPageOrientation()
    {
        return pageOrientation;
    }

    /**
     * Sets the page orientation, 0 for portrait or 1 for landscape. Swaps the page width and height
     * when the orientation changes.
     *
     * @param pageOrientation the orientation value.
     */
    public void setPageOrientation(int pageOrientation)
    {
        // Only 0 (portrait) and 1 (landscape) are accepted.
        if(pageOrientation != 0 && pageOrientation != 1)
            throw new IllegalArgumentException("pageOrientation must be PORTRAIT or LANDSCAPE");

        int oldPageOrientation = this.pageOrientation;
        // The field changes before the swap. The swap fires its own pageWidth and pageHeight
        // events ahead of the pageOrientation event.
        this.pageOrientation = pageOrientation;

        // swap width and height if necessary
        if(oldPageOrientation != pageOrientation)
        {
            // Both sizes are read before either setter runs, so 816×1056 becomes 1056×816. Any
            // change of orientation swaps them, and repeating the same orientation leaves the size
            // alone.
            int width = getPageWidth();
            int height = getPageHeight();
            setPageWidth(height);
            setPageHeight(width);
        }

        // report changes
        PageDrawingCanvas canvas = (PageDrawingCanvas) getDrawingCanvas();
        canvas.firePropertyChange("pageOrientation", new Integer(oldPageOrientation), new Integer(pageOrientation));
    }

    /**
     * Applies component-side background changes to the page background, then lets the superclass
     * handle the event.
     *
     * @param   evt the incoming PropertyChangeEvent instance.
     */
    public void propertyChange(PropertyChangeEvent evt)
    {
        // Only a component-side background change is copied to the stationery. Every event,
        // handled or not, still reaches the superclass.
        if(isComponentPropertyChange(evt))
        {
            if("background".equals(evt.getPropertyName()))
            {
                setPageBackgroundColor((Color)evt.getNewValue());
            }
        }
        super.propertyChange(evt);
    }
}
