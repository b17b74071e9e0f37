/*
 * Builds a Swing toolbar with Cut, Copy, Paste, Undo and Redo buttons that act on a text component
 * found through the JScrollPaneToolBarSupport lookup, and gives typed access to that text
 * component. The support object wraps a JScrollPane. The static helpers cast whatever the base
 * class returns for a component, so callers must pass components for which the base class yields
 * this subclass or a JTextComponent.
 */
package com.valranix.alliance.component.client.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.text.JTextComponent;

public class JScrollTextToolBarSupport
	extends JScrollPaneToolBarSupport {
	public JScrollTextToolBarSupport(JScrollPane sp) {
		super(sp);
	}

	/**
	 * The cast only succeeds when the instance the base class holds for the component is this
	 * subclass.
	 */
	public static JScrollTextToolBarSupport getInstance(JComponent component) {
		return(JScrollTextToolBarSupport)JScrollPaneToolBarSupport.getInstance(component);
	}

	/**
	 * Static lookup keyed by any component; the button listeners below pass the toolbar itself as
	 * the key.
	 */
	public static JTextComponent getJTextComponent(JComponent component) {
		return(JTextComponent)JScrollPaneToolBarSupport.getComponent(component, JTextComponent.class);
	}

	public JTextComponent getJTextComponent() {
		return(JTextComponent)getComponent(JTextComponent.class);
	}

	/**
	 * Starts from the base toolbar and appends three clipboard buttons, a separator, then Undo and
	 * Redo. Each button shows an icon when the class loader finds its image and a text label
	 * otherwise, and gets a tooltip either way.
	 */
	public static JToolBar createDefaultToolBar() {
		// Create Toolbar
		JToolBar toolBar=JScrollPaneToolBarSupport.createDefaultToolBar();
		JButton newButton;

		// Add Cut
		String imgLocation="toolbarButtonGraphics/general/Cut24.gif";
		// getResource returns null when the image is not on the classpath, which selects the text
		// button below.
		URL imageURL=JScrollTextToolBarSupport.class.getClassLoader().getResource(imgLocation);
		if(imageURL!=null) {
			newButton=new JButton(new ImageIcon(imageURL));
		} else {
			newButton=new JButton("Cut");
		}
		newButton.setToolTipText("Cut");
		toolBar.add(newButton);
		newButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// The text component is looked up on every click rather than captured when the
				// toolbar is built, and a null result makes the click do nothing.
				JTextComponent textComponent=JScrollTextToolBarSupport.getJTextComponent(toolBar);
				if(textComponent!=null) {
					textComponent.cut();
					// Gives keyboard focus back to the text component after the button click so
					// the user can keep typing at the caret.
					textComponent.requestFocusInWindow();
				}
			}
		});

		// Add Copy
		imgLocation="toolbarButtonGraphics/general/Copy24.gif";
		imageURL=JScrollTextToolBarSupport.class.getClassLoader().getResource(imgLocation);
		if(imageURL!=null) {
			newButton=new JButton(new ImageIcon(imageURL));
		} else {
			newButton=new JButton("Copy");
		}
		newButton.setToolTipText("Copy");
		toolBar.add(newButton);
		newButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				JTextComponent textComponent=JScrollTextToolBarSupport.getJTextComponent(toolBar);
				if(textComponent!=null) {
					textComponent.copy();
					textComponent.requestFocusInWindow();
				}
			}
		});

		//Add Paste
		imgLocation="toolbarButtonGraphics/general/Paste24.gif";
		imageURL=JScrollTextToolBarSupport.class.getClassLoader().getResource(imgLocation);
		if(imageURL!=null) {  //image found
			newButton=new JButton(new ImageIcon(imageURL));
		} else {               //no image found
			newButton=new JButton("Paste");
		}
		newButton.setToolTipText("Paste");
		toolBar.add(newButton);
		newButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				JTextComponent textComponent=JScrollTextToolBarSupport.getJTextComponent(toolBar);
				if(textComponent!=null) {
					textComponent.paste();
					textComponent.requestFocusInWindow();
				}
			}
		});

		// Separator
		toolBar.addSeparator();

		//Add Undo
		imgLocation="toolbarButtonGraphics/general/Undo24.gif";
		imageURL=JScrollTextToolBarSupport.class.getClassLoader().getResource(imgLocation);
		if(imageURL!=null) {  //image found
			newButton=new JButton(new ImageIcon(imageURL));
		} else {               //no image found
			newButton=new JButton("Undo");
		}
		newButton.setToolTipText("Undo");
		toolBar.add(newButton);
		newButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				JTextComponent textComponent=JScrollTextToolBarSupport.getJTextComponent(toolBar);
				if(textComponent!=null) {
					// Undo runs only if an action has been registered under the key "Undo" in the
					// component's action map. When there is none, the click only restores focus.
					AbstractAction undo=(AbstractAction)textComponent.getActionMap().get("Undo");
					if(undo!=null) {
						// The action is invoked directly, with the text component as event source
						// and "Undo" as command, as if the component had triggered it.
						undo.actionPerformed(new ActionEvent(textComponent, 0, "Undo"));
					}
					textComponent.requestFocusInWindow();
				}
			}
		});

		//Add Redo
		imgLocation="toolbarButtonGraphics/general/Redo24.gif";
		imageURL=JScrollTextToolBarSupport.class.getClassLoader().getResource(imgLocation);
		if(imageURL!=null) {  //image found
			newButton=new JButton(new ImageIcon(imageURL));
		} else {               //no image found
			newButton=new JButton("Redo");
		}
		newButton.setToolTipText("Redo");
		toolBar.add(newButton);
		newButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				JTextComponent textComponent=JScrollTextToolBarSupport.getJTextComponent(toolBar);
				if(textComponent!=null) {
					// Same pattern as Undo, using the "Redo" key of the action map.
					AbstractAction redo=(AbstractAction)textComponent.getActionMap().get("Redo");
					if(redo!=null) {
						redo.actionPerformed(new ActionEvent(textComponent, 0, "Redo"));
					}
					textComponent.requestFocusInWindow();
				}
			}
		});

		// The toolbar is not attached to any container here; the caller places it.
		return toolBar;
	}
}
