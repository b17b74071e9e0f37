/*
 * Wraps a JTextArea in a scroll pane with undo and redo: an UndoManager collects each undoable
 * edit of the current document, actions bound to control Z and control Y replay them, and
 * setDocument moves the listener and clears the history. Appearance setters go to both pane and
 * text area, while getters read the text area. Caret, wrap, tab and view-position changes are
 * fired through a lazily created PropertyChangeSupport, margin and selection changes through the
 * inherited firePropertyChange. Toolbar calls are handed to JScrollTextToolBarSupport, and
 * showTextAreaDialog puts the pane itself in a modal dialog and returns the text on OK.
 */
package com.valranix.alliance.component.client.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.Document;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

public class JScrollTextArea extends JScrollPane implements ChangeListener {
	// scroll area wraps a text model
	protected JToolBar toolBar = null;
	/**
	 * Initialized after the JScrollPane constructor, so overridden setOpaque, setFont and similar
	 * calls made during superclass construction can see it as null; hence the null checks.
	 */
	protected JTextArea jTextArea1 = new JTextArea();
	/**
	 * Created on first use; carries caretPosition, lineWrap, wrapStyleWord, tabSize and
	 * viewPosition events to listeners added through addPropertyChangeListener.
	 */
	PropertyChangeSupport pcs;

	// Transient: the listener is not serializable, and stored panes keep their serialized form.
	private transient UndoManager undoManager;
	/**
	 * One listener instance is kept so setDocument can detach it from the old document and attach
	 * it to the new one.
	 */
	private transient UndoableEditListener undoListener;

	/**
	 * Creates our text area
	 */
	public JScrollTextArea() {
		// Every edit of the text area's document is recorded here for the undo and redo actions below.
		final UndoManager undo = new UndoManager();
		// The actions below capture the local undo; the field gives setDocument the same manager
		// to clear.
		undoManager = undo;
		Document doc = jTextArea1.getDocument();
		// Listen for undo and redo events
		doc.addUndoableEditListener(undoListener =
				new UndoableEditListener() {
					public void undoableEditHappened(UndoableEditEvent evt) {
						// Edits are only recorded here; UndoManager keeps at most 100 by default
						// and drops the oldest beyond that.
						undo.addEdit(evt.getEdit());
					}
				});
// Create an undo action and add it to the text component
		jTextArea1.getActionMap().put("Undo",
				new AbstractAction("Undo") {
					public void actionPerformed(ActionEvent evt) {
						try {
							// canUndo guards the call and the exception is swallowed, so control Z
							// with nothing to undo does nothing.
							if (undo.canUndo()) {
								undo.undo();
							}
						} catch (CannotUndoException e) {
						}
					}
				});
// Bind the undo action to ctl-Z
		jTextArea1.getInputMap().put(KeyStroke.getKeyStroke("control Z"), "Undo");

// Create a redo action and add it to the text component
		jTextArea1.getActionMap().put("Redo",
				new AbstractAction("Redo") {
					public void actionPerformed(ActionEvent evt) {
						try {
							if (undo.canRedo()) {
								undo.redo();
							}
						} catch (CannotRedoException e) {
						}
					}
				});

// Bind the redo action to ctl-Y
		jTextArea1.getInputMap().put(KeyStroke.getKeyStroke("control Y"), "Redo");

		setViewportView(jTextArea1);
		// Baseline taken before the change listener is added, since stateChanged compares against
		// it.
		viewPosition = getViewport().getViewPosition();

// we'll simply delegate certain properties to
// the text area since there is no anchor for them
		super.setBackground(jTextArea1.getBackground());
		super.setForeground(jTextArea1.getForeground());
		super.setOpaque(jTextArea1.isOpaque());
		super.setFont(jTextArea1.getFont());
		getViewport().addChangeListener(this);

		addFocusListener(new FocusAdapter() {

			public void focusGained(FocusEvent e) {
				// Focus given to the pane is passed on so typing lands in the text area.
				jTextArea1.requestFocusInWindow();
			}
		});
	}

	public JTextArea getJTextArea() {
		return jTextArea1;
	}

	public void setDocument(Document doc) {
		Document old = jTextArea1.getDocument();
		// Order matters: the listener leaves the old document, the history is cleared so undo
		// cannot replay old edits against the new text, then the listener joins the new document.
		if (old != null)
			old.removeUndoableEditListener(undoListener);
		jTextArea1.setDocument(doc);
		if (undoManager != null)
			undoManager.discardAllEdits();
		if (doc != null)
			doc.addUndoableEditListener(undoListener);
	}

	public Document getDocument() {
		return jTextArea1.getDocument();
	}

	protected JToolBar createDefaultToolBar() {
		return JScrollTextToolBarSupport.createDefaultToolBar();
	}

	public JToolBar getJToolBar() {
		return JScrollTextToolBarSupport.getJToolBar(this);
	}

	public void setJToolBar(JToolBar tb) {
		JScrollTextToolBarSupport support = JScrollTextToolBarSupport.getInstance(this);
		// A support is created on first use when none is found.
		if (support == null)
			support = new JScrollTextToolBarSupport(this);
		support.setJToolBar(tb);
	}

	/**
	 * @return checks if toolbar is in column header of scrollPane
	 */
	public boolean isToolBarEnabled() {
		JScrollTextToolBarSupport support = JScrollTextToolBarSupport.getInstance(this);
		return ((support != null) ? support.isToolBarEnabled() : false);
	}

	/**
	 * Set toolBar into the column header
	 *
	 * @param enable to disable set to false
	 */
	public void setToolBarEnabled(boolean enable) {
		JScrollTextToolBarSupport support = JScrollTextToolBarSupport.getInstance(this);
		// Disabling with no support does nothing; enabling creates one holding a default toolbar.
		// The event fires only when the support reports a change, with !enable as the old value.
		if (support == null && enable) {
			support = new JScrollTextToolBarSupport(this);
			support.setJToolBar(createDefaultToolBar());
		}

		// if support was created returns changed if toolbar was enabled or disabled
		if (support != null && support.setToolBarEnabled(enable))
			firePropertyChange("toolBarEnabled", !enable, enable);
	}

	public void setOpaque(boolean isOpaque) {
		super.setOpaque(isOpaque);
		getViewport().setOpaque(isOpaque);
		if (jTextArea1 != null)
			jTextArea1.setOpaque(isOpaque);
	}

	public boolean isOpaque() {
		return (jTextArea1 != null) ? jTextArea1.isOpaque() : super.isOpaque();
	}

	public void setToolTipText(String toolTipText) {
		super.setToolTipText(toolTipText);
		if (jTextArea1 != null)
			jTextArea1.setToolTipText(toolTipText);
	}

	public String getToolTipText() {
		return (jTextArea1 != null) ? jTextArea1.getToolTipText() : super.getToolTipText();
	}

	public void setCaretPosition(int position) {

		// Positions past the end are ignored without an event: with 10 characters, 11 is dropped
		// while 10, just after the last character, is accepted.
		if (position > jTextArea1.getDocument().getLength())
			return;
		int old = jTextArea1.getCaretPosition();
		jTextArea1.setCaretPosition(position);
		if (pcs == null)
			pcs = new PropertyChangeSupport(this);

		// Sent through pcs, so only listeners added via addPropertyChangeListener see it.
		pcs.firePropertyChange("caretPosition", old, position);
	}

	public int getCaretPosition() {
		return jTextArea1.getCaretPosition();
	}

	public void moveCaretPosition(int position) {
		// No bounds check and no event, unlike setCaretPosition.
		jTextArea1.moveCaretPosition(position);
	}

	public void setLineWrap(boolean wrap) {
		boolean old = jTextArea1.getLineWrap();
		jTextArea1.setLineWrap(wrap);
		if (pcs == null)
			pcs = new PropertyChangeSupport(this);

		pcs.firePropertyChange("lineWrap", old, wrap);
	}

	public boolean getLineWrap() {
		return jTextArea1.getLineWrap();
	}

	public void setWrapStyleWord(boolean word) {
		boolean old = jTextArea1.getWrapStyleWord();
		jTextArea1.setWrapStyleWord(word);
		if (pcs == null)
			pcs = new PropertyChangeSupport(this);

		pcs.firePropertyChange("wrapStyleWord", old, word);
	}

	public boolean getWrapStyleWord() {
		return jTextArea1.getWrapStyleWord();
	}

	public void setTabSize(int nChars) {
		int old = jTextArea1.getTabSize();
		jTextArea1.setTabSize(nChars);
		if (pcs == null)
			pcs = new PropertyChangeSupport(this);

		pcs.firePropertyChange("tabSize", old, nChars);
	}

	public int getTabSize() {
		return jTextArea1.getTabSize();
	}

	public void setBackground(Color color) {
		super.setBackground(color);

		if (jTextArea1 != null)
			jTextArea1.setBackground(color);
	}

	public Color getBackground() {
		return (jTextArea1 != null) ? jTextArea1.getBackground() : super.getBackground();
	}

	public void setForeground(Color color) {
		super.setForeground(color);
		if (jTextArea1 != null)
			jTextArea1.setForeground(color);
	}

	public Color getForeground() {
		return (jTextArea1 != null) ? jTextArea1.getForeground() : super.getForeground();
	}

	public void setFont(Font font) {
		super.setFont(font);
		if (jTextArea1 != null)
			jTextArea1.setFont(font);
	}

	public Font getFont() {
		return (jTextArea1 != null) ? jTextArea1.getFont() : super.getFont();
	}

	public void setMargin(Insets m) {
		if (jTextArea1 != null) {
			Insets old = jTextArea1.getMargin();
			jTextArea1.setMargin(m);
			// The Object form of firePropertyChange sends nothing when old and new are equal and
			// non-null.
			firePropertyChange("margin", old, m);
		}
	}

	public Insets getMargin() {
		return (jTextArea1 != null) ? jTextArea1.getMargin() : null;
	}

	public Color getSelectedTextColor() {
		return (jTextArea1 != null) ? jTextArea1.getSelectedTextColor() : null;
	}

	public void setSelectedTextColor(Color c) {
		if (jTextArea1 != null) {
			Color old = jTextArea1.getSelectedTextColor();
			jTextArea1.setSelectedTextColor(c);
			firePropertyChange("selectedTextColor", old, c);

		}
	}

	public int getSelectionStart() {
		return (jTextArea1 != null) ? jTextArea1.getSelectionStart() : -1;
	}

	public void setSelectionStart(int selectionStart) {
		if (jTextArea1 != null) {
			int old = jTextArea1.getSelectionStart();
			jTextArea1.setSelectionStart(selectionStart);
			firePropertyChange("selectionStart", old, selectionStart);

		}
	}

	public int getSelectionEnd() {
		return (jTextArea1 != null) ? jTextArea1.getSelectionEnd() : -1;
	}

	public void setSelectionEnd(int selectionEnd) {
		if (jTextArea1 != null) {
			int old = jTextArea1.getSelectionEnd();
			jTextArea1.setSelectionEnd(selectionEnd);
			firePropertyChange("selectionEnd", old, selectionEnd);

		}
	}

	Point viewPosition;

	public void setViewPosition(Point p) {
		// The viewport moves first and the event follows, with the last recorded point as old
		// value.
		getViewport().setViewPosition(p);
		if (pcs == null)
			pcs = new PropertyChangeSupport(this);

		pcs.firePropertyChange("viewPosition", viewPosition, p);
		viewPosition = p;
	}

	public Point getViewPosition() {
		return getViewport().getViewPosition();
	}

	public void addPropertyChangeListener(PropertyChangeListener pcl) {
		if (pcs == null)
			pcs = new PropertyChangeSupport(this);
		pcs.addPropertyChangeListener(pcl);
		super.addPropertyChangeListener(pcl);
	}

	public void removePropertyChangeListener(PropertyChangeListener pcl) {
		if (pcs == null)
			pcs = new PropertyChangeSupport(this);
		pcs.removePropertyChangeListener(pcl);
		super.removePropertyChangeListener(pcl);
	}

	public void stateChanged(ChangeEvent e) {
		if (e.getSource() == getViewport()) {
			Point currPosition = getViewPosition();
			// Republishes scrolls that bypass setViewPosition; a change event that leaves the
			// point as recorded fires nothing.
			if (!viewPosition.equals(currPosition))
				setViewPosition(currPosition);
		}
	}

	public String showTextAreaDialog(Component comp, String message, String title) {
		// The message is this pane itself, so showing the dialog takes it out of any container it
		// was in; the modal dialog blocks in setVisible until closed.
		JOptionPane op = new JOptionPane(this, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
		if (comp != null)
			op.setComponentOrientation(comp.getComponentOrientation());
		JDialog od = op.createDialog(comp, title);
		od.setResizable(true);
		od.setVisible(true);
		od.dispose();
		// copy text
		Object result = op.getValue();
		String text = null;
		// Only OK returns the text; cancel, closing the window or any non-Integer value gives
		// null.
		if (result instanceof Integer && ((Integer) result).intValue() == JOptionPane.OK_OPTION)
			text = getJTextArea().getText();
		return text;
	}

}
