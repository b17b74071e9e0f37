/*
 * Displays one page of a Pages document at a time in a scroll pane that sits on the right of a
 * horizontal split pane, with an optional outline tree on the left. Page changes made by keys, by
 * setPageNumber or by tree selection end in showpage, which swaps the scroll pane's view for
 * pages.currentPage() and reapplies zoom and rotation. Zoom is stored as scaleFactor, where a
 * negative value means a multiple of fit-to-page, zero means fit-to-width and a positive value is
 * used as is. getAbsoluteScaleFactor turns this into the value passed to Page.setZoom, using the
 * viewport size. Changes to page, scale, rotation and divider position are announced as bound
 * properties.
 */
package com.valranix.alliance.component.beans.pdf;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

class PagesPeer extends JPanel implements TreeSelectionListener,
        ComponentListener {
    /**
     * Its viewport view is replaced with the current Page on every showpage call.
     */
    JScrollPane scrollpane;

    /**
     * Left side holds the outline tree when one is set and visible; right side holds the scroll
     * pane.
     */
    JSplitPane splitpane;

    Pages pages;

    /**
     * DocumentObserver instances, called in insertion order by notifyObservers.
     */
    private Vector observers = new Vector();

    /**
     * Stays null until setOutlines is called.
     */
    OutlinesPeer outlinespeer;

    /**
     * Kept even while no outline tree is set; setOutlinesVisible applies it only once outlinespeer
     * exists.
     */
    private boolean outlinesVisible = true;

    /**
     * zoomIn multiplies by this and zoomOut divides by it, so 1.0 goes to 1.2, then 1.44.
     */
    public static final float ZOOM_FACTOR = 1.2f;

    /**
     * Exactly fit-to-page; other negative values scale the fit-to-page size, for example -1.5
     * gives 1.5 times that size.
     */
    public static final float SCALE_FITPAGE = -1.0f;

    public static final float SCALE_FITWIDTH = 0.0f;

    /**
     * The initial value -2 means twice the fit-to-page size.
     */
    float scaleFactor = -2f;

    float zoomfactor = Float.NaN;

    /**
     * Starts at -1 so that a first setPageNumber(0) counts as a change and shows the page.
     */
    int pageNumber = -1;

    int rotation = 0; // no rotation

    /** divider location between the pdf view and outlines view in percent */
    int dividerLocationPercent = 0;

    PagesPeer(Pages p) {
        try {
            pages = p;
            setLayout(new BorderLayout());
            // currentPage() is read here, so pages must already have a current page when the peer
            // is built.
            scrollpane = new JScrollPane(currentPage());
            splitpane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
            splitpane.setOneTouchExpandable(true);
            splitpane.setDividerSize(10);
            splitpane.setRightComponent(scrollpane);
            splitpane.setDividerLocation(0.2f);
            add(splitpane, BorderLayout.CENTER);

            // patch for scroll keys
            InputMap inputMap = SwingUtilities.getUIInputMap(scrollpane,
                    JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
            inputMap.put(KeyStroke.getKeyStroke("HOME"), "scrollHome");
            inputMap.put(KeyStroke.getKeyStroke("END"), "scrollEnd");
            ActionMap actionMap = SwingUtilities.getUIActionMap(scrollpane);
            // Replaces the look and feel's scrollUp and scrollDown actions, so the keys bound to
            // them change pages instead of scrolling. At the first or last page the index falls
            // out of range and setPageNumber ignores it.
            actionMap.put("scrollUp", new AbstractAction() {
                public void actionPerformed(ActionEvent evt) {
                    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    setPageNumber(pages.currentpage - 1);
                    setCursor(Cursor.getDefaultCursor());
                }
            });
            actionMap.put("scrollDown", new AbstractAction() {
                public void actionPerformed(ActionEvent evt) {
                    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    setPageNumber(pages.currentpage + 1);
                    setCursor(Cursor.getDefaultCursor());
                }
            });
            actionMap.put("scrollHome", new AbstractAction() {
                public void actionPerformed(ActionEvent evt) {
                    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    setPageNumber(0);
                    setCursor(Cursor.getDefaultCursor());
                }
            });
            actionMap.put("scrollEnd", new AbstractAction() {
                public void actionPerformed(ActionEvent evt) {
                    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    // With an empty document this asks for page -1, which setPageNumber rejects.
                    setPageNumber(pages.getNumberOfPages() - 1);
                    setCursor(Cursor.getDefaultCursor());
                }
            });
            addComponentListener(this);

            // Turns pixel divider moves into a percentage of the usable width. For example, width
            // 1010 minus divider 10 gives 1000, and a location of 250 becomes 25. The width check
            // avoids dividing by zero before layout.
            splitpane.addPropertyChangeListener(new PropertyChangeListener() {
                public void propertyChange(PropertyChangeEvent evt) {
                    if (evt.getPropertyName().equals("dividerLocation")) {
                        Integer Ival = (Integer) evt.getNewValue();
                        int splitpaneWidth = splitpane.getWidth();
                        if (splitpaneWidth > 0) {
                            int aWidth = splitpaneWidth
                                    - splitpane.getDividerSize();
                            int dividerPct = Math
                                    .round(Ival.intValue() * 100f / aWidth);

                            setDividerLocationPercent(dividerPct);
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Errors during setup are only printed, so the panel can be left partly built.
            e.printStackTrace();
        }
    }

    /**
     * Returns the location of the divider between the pdf view and outlines
     * view as a percentage.
     * 
     * @return divider location
     */
    public int getDividerLocationPercent() {
        return dividerLocationPercent;
    }

    /**
     * Sets the location of the divider between the pdf view and outlines view
     * as a percentage.
     * 
     * @param dividerLocationPercent
     *          divider location
     */
    public void setDividerLocationPercent(int dividerLocationPercent) {
        // Values outside 0..100 are dropped silently.
        if (dividerLocationPercent < 0 || dividerLocationPercent > 100)
            return;

        int oldDividerLocationPercent = this.dividerLocationPercent;
        this.dividerLocationPercent = dividerLocationPercent;

        // Before the first paint the split pane has no width, so the value is only stored and
        // paint applies it later. For example, usable width 1000 at 30 percent puts the divider at
        // 300 pixels.
        if (!firstpaint && dividerLocationPercent != oldDividerLocationPercent) {
            int aWidth = splitpane.getWidth() - splitpane.getDividerSize();
            int dividerLocationPixels = Math.round(
                    aWidth * (float) dividerLocationPercent / 100f);

            splitpane.setDividerLocation(dividerLocationPixels);

            firePropertyChange("dividerLocationPercent",
                    oldDividerLocationPercent, dividerLocationPercent);
        }
    }

    boolean firstpaint = true;

    public void paint(Graphics g) {
        if (firstpaint) {
            firstpaint = false;
            // The stored percent is reset to 0 so the change check in setDividerLocationPercent
            // passes and the real value is applied now that sizes are known. A stored 0 therefore
            // applies nothing, and the constructor's 0.2 proportional position remains.
            int newDividerLocationPercent = dividerLocationPercent;
            dividerLocationPercent = 0;
            setDividerLocationPercent(newDividerLocationPercent);
        }
        super.paint(g);
    }

    public int getPageNumber() {
        return pageNumber;
    }

    /**
     * Requests for the current page or an index outside 0..count-1 do nothing and fire no event.
     */
    public void setPageNumber(int pageNumber) {
        int oldPageNumber = this.pageNumber;
        if (pageNumber != oldPageNumber && pageNumber >= 0
                && pageNumber < pages.getNumberOfPages()) {
            this.pageNumber = pageNumber;
            showpage(pageNumber);
            firePropertyChange("pageNumber", oldPageNumber, pageNumber);
        }
    }

    public float getScaleFactor() {
        return scaleFactor;
    }

    // getScaleFactor returns 0.0 for fit to width, less than zero for fit to
    // page, and greater than zero as the scale factor
    public void setScaleFactor(float scaleFactor) {
        float oldScaleFactor = this.scaleFactor;
        if (scaleFactor != oldScaleFactor) {
            this.scaleFactor = scaleFactor;

            // The absolute factor is computed once from the current viewport and used for both the
            // page zoom and the new view position.
            int ph = currentPage().getMaxHeight();
            float absoluteScaleFactor = getAbsoluteScaleFactor();
            currentPage().setZoom(absoluteScaleFactor, getRotation());
            setViewPosition(new Point(0, (int) (-ph * absoluteScaleFactor)));
            revalidate();
            repaint();

            // The event carries the stored mode value, such as -1 or 0, not the absolute factor.
            firePropertyChange("scaleFactor", oldScaleFactor, scaleFactor);
        }
    }

    /**
     * Positive factors are returned unchanged. Negative ones scale fit-to-page by their magnitude,
     * using 2 and 4 percent margins. For example, a viewport of 800x600 and a page of 600x800:
     * 800/600 is not below 600/800, so height limits, 600/816 = 0.735, and with -2 this gives
     * 1.47. Fit-to-width gives 800/624 = 1.282.
     */
    public float getAbsoluteScaleFactor() {
        float absoluteScaleFactor = (scaleFactor != Float.NaN) ? scaleFactor
                : -1.0f;

        Page p = currentPage();
        float pw = p.getMaxWidth();
        float ph = p.getMaxHeight();
        float cw = scrollpane.getViewport().getSize().width;
        float ch = scrollpane.getViewport().getSize().height;
        // Before layout any zero size returns the raw mode value, which may be zero or negative.
        if ((pw == 0f) || (ph == 0f) || (cw == 0f) || (ch == 0f))
            return scaleFactor;

        if (scaleFactor < 0.0f) {
            // compute absolute scale factor for fit to page (-1.x)
            if (cw > 0.0f) {
                if ((cw / ch) < (pw / ph)) {
                    absoluteScaleFactor = cw / (pw * 1.02f);
                } else {
                    absoluteScaleFactor = ch / (ph * 1.02f);
                }
            } else {
                absoluteScaleFactor = 1.0f;
            }
            absoluteScaleFactor *= Math.abs(scaleFactor);
        } else if (scaleFactor == SCALE_FITWIDTH) {
            // compute absolutescale factor for fit to width (0.0)
            if (cw > 0.0f) {
                absoluteScaleFactor = cw / (pw * 1.04f);
            } else {
                absoluteScaleFactor = 1.0f;
            }
        }

        return absoluteScaleFactor;
    }

    /**
     * Expresses a scale as a negative multiple of fit-to-page, so zoomIn and zoomOut can scale
     * fit-to-width like the other modes. With the sizes above, fit-to-width gives -(1.282/0.735) =
     * -1.744. A positive input is multiplied by the inverse fit-page factor and negated, so 1.5
     * gives -(800/612) * 1.5 = -1.96.
     */
    public float getRelativeScaleFactor(float scaleFactor) {
        float relativeScaleFactor = (scaleFactor != Float.NaN) ? scaleFactor
                : -1.0f;
        Page p = currentPage();
        float pw = p.getMaxWidth();
        float ph = p.getMaxHeight();
        float cw = scrollpane.getViewport().getSize().width;
        float ch = scrollpane.getViewport().getSize().height;
        if ((pw == 0f) || (ph == 0f) || (cw == 0f) || (ch == 0f))
            return scaleFactor;

        if (scaleFactor > 0.0f) {
            // compute relative scale factor for fit to page (-1.x)
            if (cw > 0.0f) {
                if ((cw / ch) < (pw / ph)) {
                    relativeScaleFactor = (pw / (cw * 1.02f));
                } else {
                    relativeScaleFactor = (ph / (ch * 1.02f));
                }
            } else {
                relativeScaleFactor = 1.0f;
            }
            relativeScaleFactor *= -scaleFactor;
        } else if (scaleFactor == SCALE_FITWIDTH) {
            // compute relative scale factor for fit to width (0.0)
            if (cw > 0.0f) {
                // For the example sizes, 1.257/0.743 gives -1.692.
                float fitPageFactor = ((cw / ch) < (pw / ph)) ? cw / (pw * 1.02f)
                        : ch / (ph * 1.02f);
                relativeScaleFactor = -(cw / (pw * 1.04f)) / fitPageFactor;
            } else {
                relativeScaleFactor = -1.0f;
            }
        }
        return relativeScaleFactor;
    }

    /**
     * Outline entries give a destination directly or through their action. Entries with neither,
     * or whose reference maps to a negative page index, are ignored.
     */
    public void valueChanged(TreeSelectionEvent e) {
        OutlinesPeer.Entry o = (OutlinesPeer.Entry) e.getPath()
                .getLastPathComponent();
        Destination dest = o.dest;
        if (dest == null && o.action != null)
            dest = o.action.dest;

        if (dest != null) {
            int i = pages.getPageNumber(dest.getRef());
            if (i >= 0) {
                int oldPageNumber = pageNumber;
                // Sets pageNumber directly rather than through setPageNumber, so the event fires
                // even when the page is unchanged.
                pageNumber = i;
                showpage(i);
                firePropertyChange("pageNumber", oldPageNumber, i);
                JViewport v = scrollpane.getViewport();
                if (!Float.isNaN(dest.top)) {
                    Point p = v.getViewPosition();
                    // PDF y grows upward from the bottom of the page, so the top of the
                    // destination is measured down from the mediabox height, then scaled.
                    p.y = (int) ((currentPage().mediabox.height - dest.top)
                            * getAbsoluteScaleFactor());
                    // With a mediabox height of 792, a top of 700 and a factor of 1.5, the view
                    // moves to y 138.
                    v.setViewPosition(p);
                }
            }
        }
    }

    /**
     * Does not change scaleFactor or the page zoom. It only repositions and repaints using the
     * factor already set.
     */
    void fitWidth() {
        int ph = currentPage().getMaxHeight();
        float absoluteScaleFactor = getAbsoluteScaleFactor();
        setViewPosition(new Point(0, (int) (-ph * absoluteScaleFactor)));

        revalidate();
        repaint();
    }

    public boolean isFitToWidth() {
        return (scaleFactor == SCALE_FITWIDTH) ? true : false;
    }

    /**
     * Same steps as fitWidth, and it relies on scaleFactor already holding the fit-to-page value.
     */
    void fitPage() {
        int ph = currentPage().getMaxHeight();
        float absoluteScaleFactor = getAbsoluteScaleFactor();
        setViewPosition(new Point(0, (int) (-ph * absoluteScaleFactor)));

        revalidate();
        repaint();
    }

    boolean isFitToPage() {
        return (scaleFactor == SCALE_FITPAGE) ? true : false;
    }

    /**
     * The value is stored as is, so a negative argument selects a fit-to-page multiple.
     */
    void zoomTo(float zoomFactor) {
        setScaleFactor(zoomFactor);
    }

    /**
     * Fit-to-width is first turned into its fit-page multiple, since 0 times 1.2 would stay 0. For
     * example, -1.744 becomes -2.093. Negative values grow in magnitude, so every mode zooms in.
     */
    void zoomIn() {
        float zoomFactor = (scaleFactor == SCALE_FITWIDTH) ? getRelativeScaleFactor(scaleFactor)
                : scaleFactor;
        setScaleFactor((zoomFactor * ZOOM_FACTOR));
    }

    /**
     * Same conversion as zoomIn, dividing instead, so -1.744 becomes -1.453.
     */
    void zoomOut() {
        float zoomFactor = (scaleFactor == SCALE_FITWIDTH) ? getRelativeScaleFactor(scaleFactor)
                : scaleFactor;
        setScaleFactor((zoomFactor / ZOOM_FACTOR));
    }

    void showpage(int nPage) {
        try {
            // Out-of-range page indexes are ignored, and any exception while showing a page is
            // printed.
            if (nPage >= 0 && nPage < pages.numOfPages()) {
                // The index is stored on pages before the no-argument showpage reads
                // currentPage().
                pages.currentpage = nPage;
                showpage();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void showpage() {
        Page p = currentPage();
        // The old view is detached before the new page is installed. The new page then gets the
        // current zoom and rotation.
        scrollpane.setViewportView(null);
        System.gc();
        scrollpane.setViewportView(p);
        p.setZoom(getAbsoluteScaleFactor(), getRotation());
        revalidate();
        repaint();
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        Page currentPage = currentPage();
        int oldRotation = this.rotation;
        if (rotation != oldRotation) {
            // Negative angles are turned into their positive equivalents, so -90 gives 270. Note
            // that -360 gives 360.
            if (rotation >= 0) {
                rotation %= 360;
            } else {
                rotation = (rotation * -1) % 360;
                rotation = 360 - rotation;
            }

            // Only the change from the old angle is applied to the page. For example, going from 0
            // to 270 gives delta 270, which is one left turn, and from 270 to 0 gives -270, one
            // right turn. A delta that is not a multiple of 90 is stored without rotating the
            // page.
            int delta = rotation - oldRotation;
            if (delta == 90 || delta == -270) {
                currentPage.rotateRight();
            } else if (delta == -90 || delta == 270) {
                currentPage.rotateLeft();
            } else if (delta == 180 || delta == -180) {
                currentPage.rotateRight();
                currentPage.rotateRight();
            }

            this.rotation = rotation;

            firePropertyChange("rotation", oldRotation, rotation);

            revalidate();
            repaint();
        }
    }

    void rotateLeft() {
        setRotation(getRotation() - 90);
    }

    void rotateRight() {
        setRotation(getRotation() + 90);
    }

    public Point getViewPosition() {
        return scrollpane.getViewport().getViewPosition();
    }

    public void setViewPosition(Point newLocation) {
        scrollpane.getViewport().setViewPosition(newLocation);
    }

    public void componentHidden(ComponentEvent e) {
    }

    public void componentMoved(ComponentEvent e) {
    }

    /**
     * Only the fit modes depend on the viewport size, so a fixed positive scale is left alone on
     * resize.
     */
    public void componentResized(ComponentEvent e) {
        if (scaleFactor <= 0.0f) {
            float absoluteScaleFactor = getAbsoluteScaleFactor();
            currentPage().setZoom(absoluteScaleFactor, getRotation());
        }
    }

    public void componentShown(ComponentEvent e) {
    }

    void setOutlines(OutlinesPeer o) {
        outlinespeer = o;
        // Registering here makes a selection in the outline tree jump to its destination through
        // valueChanged.
        outlinespeer.addTreeSelectionListener(this);
        splitpane.setLeftComponent(outlinespeer);
        revalidate();
        repaint();
    }

    public void addDocumentObserver(DocumentObserver o) {
        observers.add(o);
    }

    public void deleteDocumentObserver(DocumentObserver o) {
        observers.remove(o);
    }

    void notifyObservers() {
        Enumeration e = observers.elements();
        // Each observer receives update(null), in the order it was added.
        while (e.hasMoreElements())
            ((DocumentObserver) e.nextElement()).update(null);
    }

    Page currentPage() {
        // All page access goes through pages, so the page shown follows pages.currentpage.
        return pages.currentPage();
    }

    void setOutlinesVisible(boolean visible) {
        outlinesVisible = visible;
        // Without an outline tree only the flag changes. It takes effect on a later call made
        // after setOutlines.
        if (outlinespeer != null) {
            if (outlinesVisible)
                splitpane.setLeftComponent(outlinespeer);
            else
                splitpane.setLeftComponent(null);
            revalidate();
            repaint();
        }
    }

    boolean isOutlinesVisible() {
        return outlinesVisible;
    }
}
