/*
 * Paints a Swing label after shrinking an image icon to fit the area left above one text line and
 * the icon gap, keeping its aspect ratio. paint builds the inset view rectangle, passes it to
 * scaleIcon, then lays out and paints the icon and text, using the label's HTML view when one is
 * set. The icon's original size is cached in the float fields and reset by propertyChange when the
 * icon changes, so each paint scales from the original dimensions. When text, font, foreground or
 * wordWrap changes and the label reports word wrap on, the text is escaped, wrapped in a centered
 * div and installed as an HTML view.
 */
package com.valranix.alliance.component.client.swing.plaf;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.lang.reflect.Method;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.plaf.basic.BasicHTML;
import javax.swing.text.View;

public class BasicLabelUI extends javax.swing.plaf.basic.BasicLabelUI {
	
	/**
	 * Original icon size; zero means unknown, and scaleIcon then takes the size from the icon it
	 * is given.
	 */
	transient float initialIconWidth = 0, initialIconHeight = 0;
	
	/**
	 * Reused on every paint; paint resets the icon and text rectangles before layout.
	 */
	private Rectangle paintIconR = new Rectangle();
	private Rectangle paintTextR = new Rectangle();
	private Rectangle paintViewR = new Rectangle();
	private Insets paintViewInsets = new Insets(0, 0, 0, 0);
	
	public void paint(Graphics g, JComponent c) {
        JLabel label = (JLabel)c;
        String text = label.getText();
        Icon icon = (label.isEnabled()) ? label.getIcon() : label.getDisabledIcon();

        if ((icon == null) && (text == null)) {
            return;
        }

        FontMetrics fm = g.getFontMetrics();
        Insets insets = c.getInsets(paintViewInsets);

        paintViewR.x = insets.left;
        paintViewR.y = insets.top;
        paintViewR.width = c.getWidth() - (insets.left + insets.right);
        paintViewR.height = c.getHeight() - (insets.top + insets.bottom);

        // Cleared so values from the previous paint cannot carry into this layout.
        paintIconR.x = paintIconR.y = paintIconR.width = paintIconR.height = 0;
        paintTextR.x = paintTextR.y = paintTextR.width = paintTextR.height = 0;
        
        // Scaling happens before layout so layoutCL positions the icon at its scaled size.
        icon = scaleIcon(icon, paintViewR, fm.getHeight(), label.getIconTextGap());

        String clippedText = layoutCL(label, fm, text, icon, paintViewR, paintIconR, paintTextR);
        
        if (icon != null) {
            icon.paintIcon(c, g, paintIconR.x, paintIconR.y);
        }

        if (text != null) {
            View v = (View) c.getClientProperty(BasicHTML.propertyKey);
            if (v != null) {
            	v.paint(g, paintTextR);
            } else {
                int textX = paintTextR.x;
                // Text is drawn at its baseline, so the ascent is added to the top of the text
                // rectangle.
                int textY = paintTextR.y + fm.getAscent();
                
                if (label.isEnabled()) {
                	paintEnabledText(label, g, clippedText, textX, textY);
                } else {
                	paintDisabledText(label, g, clippedText, textX, textY);
                }
            }
        }
    }
	
	public Icon scaleIcon(Icon icon, Rectangle viewR, int textHeight, int iconGap) {
		Icon scaledIcon = icon;
		// Only an ImageIcon can be scaled, because its Image is needed; other icons are returned
		// unchanged.
		if (icon != null && icon instanceof ImageIcon) {
			if (initialIconWidth == 0)
				initialIconWidth = icon.getIconWidth();
			if (initialIconHeight == 0)
				initialIconHeight = icon.getIconHeight();
			
			double vRectWidth = viewR.getWidth();
			// Reserves room for one text line plus the gap. For example, a 100x80 view with text
			// height 16 and gap 4 leaves 60; a 120x90 icon gives ratios 60/90=0.667 and
			// 100/120=0.833, so the smaller one yields 80x60.
			double vRectHeight = viewR.getHeight() - textHeight - iconGap;
	
			// Compute the scale factor that maintains the aspect ratio
			float actualIconWidth = initialIconWidth != 0 ?
	                       initialIconWidth : icon.getIconWidth();
	        float actualIconHeight = initialIconHeight != 0 ?
	                       initialIconHeight : icon.getIconHeight();
	        float minDiv = 1;
	
	        // If the icon is larger than either the available width or height
	        // of the view, adjust the icon size.
	        // The icon is sized so as to maintain the aspect ratio.
		    if(actualIconHeight > vRectHeight) {
	            minDiv = Math.min(minDiv, (float)(vRectHeight/actualIconHeight));
		    }
		    if (actualIconWidth > vRectWidth){
		        minDiv = Math.min(minDiv, (float)(vRectWidth/actualIconWidth));
		    }
		    // minDiv stays 1 when the icon fits, so icons are never enlarged.
		    if(minDiv != 1) {
	            Image scaledImg = ((ImageIcon)icon).getImage().
	                              getScaledInstance(
	                                 Math.max((int)(actualIconWidth*minDiv),1),
	                                 Math.max((int)(actualIconHeight*minDiv),1),
	                                 0);
	            scaledIcon = new ImageIcon(scaledImg);
		    }
		}

	    return scaledIcon;
	}
	
	
    /**
     * This method gets called when a bound property is changed.
     * We are looking for changes to the icon, font, the text, foreground
     * color and word wrap properties.
     *
     * @param e A PropertyChangeEvent object describing the event source
     *          and the property that has changed.
     */
	@Override
    public void propertyChange(PropertyChangeEvent e) {
        String propertyName = e.getPropertyName();
        if ("icon".equals(propertyName)) {
            Icon newIcon = (Icon) e.getNewValue();
            if(newIcon != null) {
	            initialIconWidth = newIcon.getIconWidth();
	            initialIconHeight = newIcon.getIconHeight();
            } else {
            	initialIconWidth = 0;
            	initialIconHeight = 0;
            }
        } else if ("text".equals(propertyName)
                    || "font".equals(propertyName)
                    || "foreground".equals(propertyName)
                    || "wordWrap".equals(propertyName)) {
            JLabel c = (JLabel)e.getSource();

            String text = c.getText();

            try {
            	Method m = null;
            	try {
            		// JLabel has no word-wrap property, so a getWordWrap or isWordWrap getter is
            		// looked up by reflection; if neither exists or invoke fails, the outer catch
            		// ignores it and super.propertyChange runs.
            		m = c.getClass().getMethod("getWordWrap");
            	} catch (Exception exc) {
            		m = c.getClass().getMethod("isWordWrap");
            	}
            	
				boolean wordwrap = ((Boolean)m.invoke(c)).booleanValue();
            	
            	if (wordwrap) {
            		if (!BasicHTML.isHTMLString(text)) {
            			// The ampersand is replaced first so the entities added by later
            			// replacements are not escaped again.
            			text = text.replaceAll("\\&", "&amp;");
            			text = text.replaceAll("\\<", "&lt;");
            			text = text.replaceAll("\\>", "&gt;");
            			text = text.replaceAll("\\\"", "&quot;");
            			text = text.replaceAll("\\\'", "&#039;");
            			text = text.replaceAll("\\\\", "&#092;");

            			text = "<div align='center'>" + text + "</div>";
            		}

            		View value = BasicHTML.createHTMLView(c, text);
            		c.putClientProperty(BasicHTML.propertyKey, value);
            		// Returning skips super.propertyChange, which would otherwise rebuild the
            		// renderer from the text and drop the view just set.
            		return;
            	} 
            	
            	// Without word wrap, the renderer is rebuilt from the raw text before the
            	// superclass handles the event.
            	BasicHTML.updateRenderer(c, text);
            } catch (Exception exc) {
            }
        }
        
        super.propertyChange(e);
    }
    
}
