package com.valranix.alliance.component.client.propertysheet.editors;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyEditor;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Title:        InsetsEditor.java - Insets property editor
 *
 */
public class InsetsEditor extends Panel implements PropertyEditor {
	/**
	 * insets is null until setValue or setAsText runs, and the placeholder field texts are not
	 * numbers, so the field handlers, getValue and getAsText throw until a value has been set.
	 */
	Insets insets;					//current values
	PropertyChangeSupport support;	//for editor notification callbacks
	JPanel jPanel3 = new JPanel();
	BorderLayout borderLayout1 = new BorderLayout();
	JPanel jPanel4 = new JPanel();
	JLabel jLabel1 = new JLabel();
	JTextField RField = new JTextField();
	JLabel jLabel2 = new JLabel();
	JTextField LField = new JTextField();
	GridLayout gridLayout1 = new GridLayout();
	GridBagLayout gridBagLayout1 = new GridBagLayout();
	JLabel jLabel3 = new JLabel();
	JLabel jLabel4 = new JLabel();
	JTextField TField = new JTextField();
	GridBagLayout gridBagLayout2 = new GridBagLayout();
	JTextField BField = new JTextField();

	/**
	 * InsetsEditor constructor.
	 */
	public InsetsEditor() {
		super();
		insets = null;
		support = null;

		try {
			jbInit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * build up the GUI
	 *
	 * @throws Exception
	 */
	private void jbInit() throws Exception {
		setLayout(borderLayout1);
		jPanel3.setLayout(gridLayout1);
		jLabel1.setText("right:");
		LField.setText("jTextField1");
		LField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				LField_actionPerformed(e);
			}
		});
		jLabel2.setText("left:");
		RField.setText("jTextField2");
		RField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				RField_actionPerformed(e);
			}
		});
		jPanel4.setLayout(gridBagLayout1);
		jLabel3.setText("bottom:");
		jLabel4.setText("top:");
		TField.setText("jTextField1");
		TField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				TField_actionPerformed(e);
			}
		});
		BField.setText("jTextField2");
		BField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				BField_actionPerformed(e);
			}
		});
		gridLayout1.setColumns(1);
		add(jPanel3, BorderLayout.CENTER);
		jPanel3.add(jPanel4, null);
		// Row 0 holds left then right, row 1 holds top then bottom; each label sits in the column
		// before its field. The label names do not follow the order of their texts.
		jPanel4.add(jLabel2, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(5, 0, 5, 0), 0, 0));
		jPanel4.add(LField, new GridBagConstraints(2, 0, 1, 1, 2.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 15), 0, 0));
		jPanel4.add(jLabel1, new GridBagConstraints(3, 0, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(5, 0, 5, 0), 0, 0));
		jPanel4.add(RField, new GridBagConstraints(4, 0, 1, 1, 2.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 15), 0, 0));
		jPanel4.add(jLabel3, new GridBagConstraints(3, 1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(5, 0, 5, 0), 0, 0));
		jPanel4.add(jLabel4, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(5, 0, 5, 0), 0, 0));
		jPanel4.add(TField, new GridBagConstraints(2, 1, 1, 1, 2.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 15), 0, 0));
		jPanel4.add(BField, new GridBagConstraints(4, 1, 1, 1, 2.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 15), 0, 0));
		Color bg = this.getBackground();
		jPanel3.setBackground(bg);
		jPanel4.setBackground(bg);
	}

	/**
	 * Apply the left inset from its text field.
	 */
	void LField_actionPerformed(ActionEvent e) {
		String sval = LField.getText();
		// A non-numeric entry throws NumberFormatException and leaves insets unchanged. A new
		// Insets is built rather than the old one changed, since getValue hands out the current
		// object.
		Insets newInsets = new Insets(insets.top, Integer.parseInt(sval), insets.bottom, insets.right);
		insets = newInsets;
		firePropertyChange();
	}

	/**
	 * Apply the right inset from its text field.
	 */
	void RField_actionPerformed(ActionEvent e) {
		String sval = RField.getText();
		Insets newInsets = new Insets(insets.top, insets.left, insets.bottom, Integer.parseInt(sval));
		insets = newInsets;
		firePropertyChange();
	}

	/**
	 * Apply the top inset from its text field.
	 */
	void TField_actionPerformed(ActionEvent e) {
		String sval = TField.getText();
		Insets newInsets = new Insets(Integer.parseInt(sval), insets.left, insets.bottom, insets.right);
		insets = newInsets;

		firePropertyChange();
	}

	/**
	 * Apply the bottom inset from its text field.
	 */
	void BField_actionPerformed(ActionEvent e) {
		String sval = BField.getText();
		Insets newInsets = new Insets(insets.top, insets.left, Integer.parseInt(sval), insets.right);
		insets = newInsets;

		firePropertyChange();
	}

	/**
	 * This is here mostly to instill class cast exceptions at
	 * the calling sites instead of in any bean implementation that
	 * tries to cast an Insets value from a node.
	 */
	@Override
	public void setValue(Object obj) {
		// Non-Insets values throw ClassCastException; null fails in changeInsets.
		insets = (Insets) obj;
		changeInsets(insets);
	}

	/**
	 * Return preferred size of customization panel.
	 *
	 * @return Dimension
	 */
	@Override
	public Dimension getPreferredSize() {
		return new Dimension(200, 62);
	}

	/**
	 * Set insets from a "top,left,bottom,right" specifier string.
	 */
	@Override
	public void setAsText(String s) throws IllegalArgumentException {
		// Needs top,left,bottom,right as plain integers: "5,10,5,10" gives top 5, left 10, bottom
		// 5, right 10. Spaces, an empty part or a fifth value ("1,2,3,4,5" leaves "4,5" for right)
		// fail parsing and become IllegalArgumentException; fewer than three commas is rejected
		// before parsing.
		int i = s.indexOf(',');
		int j = s.indexOf(',', i + 1);
		int k = s.indexOf(',', j + 1);
		if (i >= 0 && j >= 0 && k >= 0) {
			try {
				int t = Integer.parseInt(s.substring(0, i));
				int l = Integer.parseInt(s.substring(i + 1, j));
				int b = Integer.parseInt(s.substring(j + 1, k));
				int r = Integer.parseInt(s.substring(k + 1));

				Insets newInsets = new Insets(t, l, b, r);
				changeInsets(newInsets);

			} catch (Exception ex) {
				throw new IllegalArgumentException(s);
			}
		} else {
			throw new IllegalArgumentException(s);
		}
	}

	/**
	 * Return insets property in generated Java code.
	 *
	 * @return String
	 */
	@Override
	public String getJavaInitializationString() {
		// The comma order matches the Insets constructor, so 5,10,5,10 yields new
		// java.awt.Insets(5,10,5,10).
		return new StringBuilder("new java.awt.Insets(").append(getAsText()).append(")").toString();
	}

	/**
	 * Change insets and propagate to subscribers.
	 *
	 * @param i the new insets value
	 */
	private void changeInsets(Insets i) {
		// Writing all four fields keeps them in step with insets, so a later updateInsets sees no
		// change and fires nothing extra.
		insets = i;
		TField.setText(String.valueOf(i.top));
		LField.setText(String.valueOf(i.left));
		BField.setText(String.valueOf(i.bottom));
		RField.setText(String.valueOf(i.right));
		firePropertyChange();
	}

	/**
	 * Return current insets.
	 *
	 * @return Object
	 */
	@Override
	public Object getValue() {
		// Text typed but not confirmed with Enter is picked up here, and may fire a change event
		// from inside this getter.
		updateInsets();
		return insets;
	}

	/**
	 * test to see if the insets value should be changed given the current text fields.
	 */
	protected void updateInsets() {
		Insets newInsets = new Insets(Integer.parseInt(TField.getText()), Integer.parseInt(LField.getText()), Integer.parseInt(BField
				.getText()), Integer.parseInt(RField.getText()));

		// Insets.equals compares the four values, so the event fires only on a real change.
		if (!newInsets.equals(insets)) {
			insets = newInsets;
			firePropertyChange();
		}
	}

	/**
	 * Return whether editor paints its value.
	 *
	 * @return boolean
	 */
	@Override
	public boolean isPaintable() {
		return false;
	}

	/**
	 * Does nothing; the editor is not paintable.
	 */
	@Override
	public void paintValue(Graphics g, Rectangle rectangle) {
	}

	/**
	 * Return current specifier for insets.
	 *
	 * @return String
	 */
	@Override
	public String getAsText() {
		updateInsets();
		return insets.top + "," + insets.left + "," + insets.bottom + "," + insets.right;
	}

	/**
	 * getTags
	 *
	 * @return String[]
	 */
	@Override
	public String[] getTags() {
		return null;
	}

	/**
	 * Return reference to integrated property sheet.    
	 *
	 * @return Component
	 */
	@Override
	public Component getCustomEditor() {
		return this;
	}

	/**
	 * Return status of integrated property sheet.    
	 *
	 * @return boolean
	 */
	@Override
	public boolean supportsCustomEditor() {
		return true;
	}

	/**
	 * Register a listener for value changes.
	 */
	@Override
	public void addPropertyChangeListener(PropertyChangeListener propertychangelistener) {
		if (support == null) {
			support = new PropertyChangeSupport(this);
		}
		support.addPropertyChangeListener(propertychangelistener);
	}

	/**
	 * Unregister a listener for value changes.
	 */
	@Override
	public void removePropertyChangeListener(PropertyChangeListener propertychangelistener) {
		if (support != null) {
			support.removePropertyChangeListener(propertychangelistener);
		}
	}

	/**
	 * Propagate change in state to subscribers.
	 */
	public void firePropertyChange() {
		if (support != null) {
			support.firePropertyChange(null, null, null);
		}
	}
}
