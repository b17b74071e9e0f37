/*
 * Shows one page component at a time in a layered pane, with a corner panel above it in the
 * palette layer. The corner panel holds a horizontal scrollbar for choosing the page and a toggle
 * labelled "current/total". The scrollbar holds the page count as its maximum and the position as
 * its value, and the pageIndex field mirrors the index last stored. managePageSection places every
 * child by hand, because the layout is null. It runs on resize and show and after each state
 * change, and fires property changes for offsetControls, scrollBarExpanded, pageCount, pageIndex
 * and pageIndexAdjusting. While the thumb is dragged, the adjustment listener flags adjusting and
 * shows pageName in a floating popup above the cursor.
 */
package com.valranix.alliance.component.client.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

public class PageSectionPanel extends JLayeredPane
{
    /**
     * Only this component is kept visible. It is sized to fill the pane, less 20 pixels when
     * offsetControls is set.
     */
    protected transient Component pageComponent = null;
    protected transient JPanel pagesCornerPanel = new JPanel();
    protected transient JScrollBar pagesScrollBar = new JScrollBar();
    protected transient JToggleButton pagesToggleButton = new JToggleButton();

    protected boolean scrollBarExpanded = false;
    protected boolean offsetControls = false;
    /**
     * The collapsed corner panel is this width plus the toggle button's width.
     */
    protected final int initialScrollbarWidth = 32;
    /**
     * Holds the index last stored by setPageIndex. setPageCount writes it back into the scrollbar
     * after the range changes.
     */
    protected int pageIndex = 0;

    protected transient String pageName = null;
    protected transient boolean isAdjusting = false;
    /**
     * Created on the first drag, and only when a Frame ancestor exists to own it.
     */
    protected transient Dialog popup = null;
    protected transient JLabel popupLabel = null;

    public PageSectionPanel()
    {
        setLayout(null);
        addComponentListener(new ComponentAdapter()
        {
            public void componentResized(ComponentEvent e)
            {
                managePageSection();
            }

            public void componentShown(ComponentEvent e)
            {
                managePageSection();
            }
        });

        // Minimum, maximum and visible amount of 0 mean zero pages. With N pages, setPageCount
        // sets the maximum to N and the visible amount to 1, so values run 0 to N-1. Increments of
        // 1 move one page per click.
        pagesScrollBar.setOrientation(JScrollBar.HORIZONTAL);
        pagesScrollBar.setMinimum(0);
        pagesScrollBar.setMaximum(0);
        pagesScrollBar.setValue(0);
        pagesScrollBar.setVisibleAmount(0);
        pagesScrollBar.setUnitIncrement(1);
        pagesScrollBar.setBlockIncrement(1);
        pagesScrollBar.setOpaque(true);
        pagesScrollBar.addAdjustmentListener(pageSectionAdjustmentListener);

        pagesToggleButton.setMargin(new Insets(0, 0, 0, 0));
        pagesToggleButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                setScrollBarExpanded(!isScrollBarExpanded());
            }
        });

        pagesCornerPanel.setLayout(new BorderLayout());
        pagesCornerPanel.add(pagesScrollBar, BorderLayout.CENTER);
        pagesCornerPanel.add(pagesToggleButton, BorderLayout.EAST);

        // The palette layer keeps the corner panel drawn over the page component, which is added
        // to the default layer.
        add(pagesCornerPanel, JLayeredPane.PALETTE_LAYER);
    }

    public boolean isOffsetControls()
    {
        return offsetControls;
    }

    /**
     * Repeating the current value does nothing. Otherwise the pane is laid out again, and the old
     * value is passed as the negation of the new one.
     */
    public void setOffsetControls(boolean offsetControls)
    {
        if(this.offsetControls == offsetControls)
        {
            return;
        }

        this.offsetControls = offsetControls;
        managePageSection();
        firePropertyChange("offsetControls", !offsetControls, offsetControls);
    }

    public boolean isScrollBarExpanded()
    {
        return scrollBarExpanded;
    }

    public void setScrollBarExpanded(boolean scrollBarExpanded)
    {
        if(this.scrollBarExpanded == scrollBarExpanded)
        {
            return;
        }

        this.scrollBarExpanded = scrollBarExpanded;
        managePageSection();
        firePropertyChange("scrollBarExpanded", !scrollBarExpanded, scrollBarExpanded);
    }

    protected void managePageSection()
    {
        if(pageComponent != null)
        {
            pageComponent.setLocation(0, 0);
            // For example, a pane 300 high with offsetControls set gives a page 280 high, leaving
            // a 20-pixel strip for the controls.
            pageComponent.setSize(getWidth(), getHeight() - (offsetControls?20:0));
            pageComponent.setVisible(true);
        }

        int pageCount = getPageCount();
        // The label is one-based: value 0 of 5 pages shows "1/5", and no pages shows "0/0".
        int value = (pageCount > 0) ? pagesScrollBar.getValue() + 1 : 0;
        pagesToggleButton.setText(value + "/" + getPageCount());

        // The corner panel's height comes from an earlier setSize here, so it is 20 once the panel
        // has been sized.
        int pagesCornerPanelY = getHeight() - pagesCornerPanel.getHeight();
        // Expanded, the panel spans the whole width from x 0. Collapsed, it hugs the right edge:
        // in a pane 400 wide with a 40-wide toggle, it is 72 wide at x 328.
        if(scrollBarExpanded)
        {
            pagesCornerPanel.setLocation(0, pagesCornerPanelY);
            pagesCornerPanel.setSize(getWidth(), 20);
        }
        else
        {
            pagesCornerPanel.setSize(initialScrollbarWidth + pagesToggleButton.getWidth(), 20);
            int pagesCornerPanelX = getWidth()-pagesCornerPanel.getWidth();
            pagesCornerPanel.setLocation(pagesCornerPanelX, pagesCornerPanelY);
        }

        validate();
        repaint();
    }

    /**
     * The listener is detached while the range is changed, so the scrollbar's own events cannot
     * call setPageIndex mid-update. For example, with pageIndex 7 and a new count of 3, the value
     * clamps to 2 and setPageIndex(2) fires pageIndex 7 to 2.
     */
    public void setPageCount(int pageCount)
    {
        int oldPageCount = pagesScrollBar.getMaximum();
        if(pageCount == oldPageCount)
        {
            return;
        }

        pagesScrollBar.removeAdjustmentListener(pageSectionAdjustmentListener);
        pagesScrollBar.setMaximum(pageCount);
        pagesScrollBar.setVisibleAmount((pageCount == 0) ? 0 : 1);
        // The stored index is restored as far as the new range allows; a clamped value is then
        // stored and fired by setPageIndex.
        pagesScrollBar.setValue(pageIndex);
        pagesScrollBar.addAdjustmentListener(pageSectionAdjustmentListener);
        setPageIndex(pagesScrollBar.getValue());

        firePropertyChange("pageCount", oldPageCount, pageCount);
    }

    public int getPageCount()
    {
        return pagesScrollBar.getMaximum();
    }

    public boolean isPageIndexAdjusting()
    {
        return isAdjusting;
    }

    public void setPageIndexAdjusting(boolean isAdjusting)
    {
        if(isAdjusting == this.isAdjusting)
        {
            return;
        }

        boolean oldIsAdjusting = this.isAdjusting;
        this.isAdjusting = isAdjusting;
        firePropertyChange("pageIndexAdjusting", oldIsAdjusting, isAdjusting);
    }

    public int getPageIndex()
    {
        // Returns -1 when there are no pages, even though the scrollbar value is then 0.
        return (getPageCount() > 0) ? pagesScrollBar.getValue() : -1;
    }

    /**
     * An unchanged index still lays out the pane, which refreshes the label, but fires nothing. A
     * changed value makes the scrollbar notify the adjustment listener, which re-enters this
     * method and stores and fires first. The outer firePropertyChange then sees equal old and new
     * values and fires nothing more. The field stores the argument, while the scrollbar holds its
     * own clamped value.
     */
    public void setPageIndex(int pageIndex) throws IndexOutOfBoundsException
    {
        if(pageIndex == this.pageIndex)
        {
            managePageSection();
            return;
        }

        pagesScrollBar.setValue(pageIndex);
        managePageSection();

        int oldPageIndex = this.pageIndex;
        this.pageIndex = pageIndex;
        firePropertyChange("pageIndex", oldPageIndex, pageIndex);
    }

    /**
     * The drag popup shows this text; while it is null, dragging hides the popup.
     */
    public void setPageName(String pageName)
    {
        this.pageName = pageName;
    }

    /**
     * A null component, or the current one, is ignored. A new child is added hidden to the default
     * layer, then shown by managePageSection. The previous page is hidden only afterwards and
     * stays a child of the pane.
     */
    public void setPageComponent(Component pageComponent)
    {
        if(pageComponent == null || pageComponent.equals(this.pageComponent))
        {
            return;
        }

        if(!isAncestorOf(pageComponent))
        {
            pageComponent.setVisible(false);
            add(pageComponent, JLayeredPane.DEFAULT_LAYER);
        }

        Component oldComponent = this.pageComponent;
        this.pageComponent = pageComponent;
        managePageSection();

        if(oldComponent != null)
        {
            oldComponent.setVisible(false);
        }
    }

    /**
     * If the removed child was the current page, the reference is cleared, so managePageSection
     * stops sizing it.
     */
    public void removePageComponent(Component pageComponent)
    {
        if(isAncestorOf(pageComponent) == false)
        {
            return;
        }

        remove(pageComponent);
        if(pageComponent != null && pageComponent.equals(this.pageComponent))
        {
            this.pageComponent = null;
        }
        managePageSection();
    }

    public Component getPageComponent()
    {
        return pageComponent;
    }

    /**
     * The font reported is the toggle button's, which setFont keeps in step with the pane's own.
     */
    public Font getFont()
    {
        return pagesToggleButton.getFont();
    }

    public void setFont(Font font)
    {
        super.setFont(font);
        pagesToggleButton.setFont(font);
    }

    public Color getForeground()
    {
        return super.getForeground();
    }

    public void setForeground(Color color)
    {
        super.setForeground(color);
        pagesScrollBar.setForeground(color);
        pagesToggleButton.setForeground(color);
    }

    public Color getBackground()
    {
        return super.getBackground();
    }

    public void setBackground(Color color)
    {
        super.setBackground(color);
        pagesScrollBar.setBackground(color);
        pagesToggleButton.setBackground(color);
    }

    /**
     * Mouse listeners are attached to the toggle button instead of the pane, so they receive only
     * clicks on the page label.
     */
    public void addMouseListener(MouseListener l)
    {
        pagesToggleButton.addMouseListener(l);
    }

    public void removeMouseListener(MouseListener l)
    {
        pagesToggleButton.removeMouseListener(l);
    }

    /**
     * Centres the popup on the cursor's x position, clamped so it stays over the scrollbar. Its
     * bottom sits on the scrollbar's top edge, converted to screen coordinates. For example, with
     * a popup 80 wide over a 300-wide scrollbar, a cursor at x 10 clamps to 40 and puts the left
     * edge at 0. A cursor at x 290 clamps to 260, giving a left edge of 220.
     */
    protected final MouseMotionListener pageSectionScrollbarMouseListener = new MouseMotionAdapter()
    {
        public void mouseDragged(MouseEvent e)
        {
            if(pageName == null)
            {
                popup.setVisible(false);
                return;
            }
            popupLabel.setText(" " + pageName + " ");
            popup.validate();
            popup.repaint();

            Dimension dialogSize = popup.getPreferredSize();
            int dialogWidth2 = (dialogSize.width / 2);

            int xpoint = Math.min(Math.max(dialogWidth2, e.getX()), pagesScrollBar.getWidth() - dialogWidth2);
            Point popupPoint = new Point(xpoint - dialogWidth2, -dialogSize.height);

            SwingUtilities.convertPointToScreen(popupPoint, pagesScrollBar);
            popup.setBounds(popupPoint.x, popupPoint.y, dialogSize.width, dialogSize.height);
            popup.setVisible(true);
        }
    };

    /**
     * Acts only when valueIsAdjusting changes. On a drag start it flags adjusting, creates the
     * popup if needed and attaches the drag listener. On a drag end it hides the popup and
     * detaches that listener. Every event, dragging or not, then passes the scrollbar value to
     * setPageIndex, so the page follows the thumb live.
     */
    AdjustmentListener pageSectionAdjustmentListener = new AdjustmentListener()
    {
        // Runs during field initialisation, which works only because pagesScrollBar is declared,
        // and therefore created, before this field.
        boolean iAmAdjusting = pagesScrollBar.getValueIsAdjusting();

        public void adjustmentValueChanged(AdjustmentEvent e)
        {
            if(iAmAdjusting != pagesScrollBar.getValueIsAdjusting())
            {
                iAmAdjusting = !iAmAdjusting;
                setPageIndexAdjusting(iAmAdjusting);

                if(iAmAdjusting)
                {
                    if(popup == null)
                    {
                        // Without a Frame ancestor no popup is made and no drag listener is added,
                        // but paging still works.
                        Frame frame = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, pagesScrollBar);
                        if(frame != null)
                        {
                            popup = new Dialog(frame);
                            popup.setBackground(null);
                            popup.setUndecorated(true);
                            popup.setModal(false);
                            popup.setLayout(new BorderLayout());

                            popupLabel = new JLabel();
                            // The light-yellow background has alpha 128, so it is half
                            // transparent.
                            popupLabel.setBackground(new Color(255, 255, 224, 128));
                            popupLabel.setOpaque(true);
                            popupLabel.setVerticalAlignment(JLabel.CENTER);
                            popupLabel.setHorizontalAlignment(JLabel.CENTER);
                            popupLabel.setBorder(BorderFactory.createLineBorder(Color.black));
                            popup.add(popupLabel, BorderLayout.CENTER);
                        }
                    }
                    if(popup != null)
                    {
                        pagesScrollBar.addMouseMotionListener(pageSectionScrollbarMouseListener);
                    }
                }
                else
                {
                    if(popup != null)
                    {
                        popup.setVisible(false);
                    }
                    pagesScrollBar.removeMouseMotionListener(pageSectionScrollbarMouseListener);
                }
            }

            setPageIndex(pagesScrollBar.getValue());
        }
    };
}
