package com.valranix.alliance.component.client.swing;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Panel to choose a font: family list, style and size, with a preview line in the chosen font.
 * setFont selects a font in the chooser; getChooserFont returns the one chosen.
 */
public class JFontChooser extends JPanel {
	public static final String DEFAULT_PREVIEW_TEXT = "AaBbYyZz 0123456789";
	/** Style names in the order of their Font style values 0..3. */
	static final String[] STYLES = {"Plain", "Bold", "Italic", "Bold Italic"};

	protected final JList familyList;
	protected final JComboBox styleCombo = new JComboBox(STYLES);
	protected final JSpinner sizeSpinner = new JSpinner(new SpinnerNumberModel(12, 1, 500, 1));
	protected final JLabel previewLabel;
	/** false while the panel is being built, when the look and feel sets the panel's own font */
	private boolean ready = false;

	/**
	 * @param font the font chosen at first (the panel's font if null)
	 * @param previewText text of the preview line (DEFAULT_PREVIEW_TEXT if null)
	 * @param fixedWidthOnly list only the families whose characters all have one width
	 */
	public JFontChooser(Font font, String previewText, boolean fixedWidthOnly) {
		super(new BorderLayout(5, 5));
		familyList = new JList(families(fixedWidthOnly));
		familyList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		familyList.setVisibleRowCount(8);
		previewLabel = new JLabel(previewText == null ? DEFAULT_PREVIEW_TEXT : previewText, SwingConstants.CENTER);
		previewLabel.setPreferredSize(new Dimension(300, 60));
		previewLabel.setBorder(BorderFactory.createTitledBorder("Preview"));

		JPanel stylePanel = new JPanel(new GridLayout(2, 2, 5, 0));
		stylePanel.add(new JLabel("Style"));
		stylePanel.add(new JLabel("Size"));
		stylePanel.add(styleCombo);
		stylePanel.add(sizeSpinner);
		add(new JScrollPane(familyList), BorderLayout.CENTER);
		add(stylePanel, BorderLayout.NORTH);
		add(previewLabel, BorderLayout.SOUTH);

		familyList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent evt) {
				updatePreview();
			}
		});
		styleCombo.addActionListener(evt -> updatePreview());
		sizeSpinner.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent evt) {
				updatePreview();
			}
		});
		ready = true;
		setFont(font == null ? getFont() : font);
	}

	static String[] families(boolean fixedWidthOnly) {
		String[] all = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
		if (!fixedWidthOnly) {
			return all;
		}
		List<String> fixed = new ArrayList<String>();
		BufferedImage scratch = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
		for (String family : all) {
			FontMetrics fm = scratch.getGraphics().getFontMetrics(new Font(family, Font.PLAIN, 12));
			if (fm.charWidth('i') == fm.charWidth('W')) {
				fixed.add(family);
			}
		}
		return fixed.toArray(new String[fixed.size()]);
	}

	/**
	 * Selects the font's family (added to the list if missing), style and size.
	 */
	public void setFont(Font font) {
		if (!ready || font == null) {
			super.setFont(font);
			return;
		}
		familyList.setSelectedValue(font.getFamily(), true);
		if (familyList.getSelectedIndex() < 0) {
			javax.swing.ListModel model = familyList.getModel();
			String[] families = new String[model.getSize() + 1];
			families[0] = font.getFamily();
			for (int i = 0; i < model.getSize(); i++) {
				families[i + 1] = (String) model.getElementAt(i);
			}
			familyList.setListData(families);
			familyList.setSelectedIndex(0);
		}
		styleCombo.setSelectedIndex(font.getStyle() & (Font.BOLD | Font.ITALIC));
		sizeSpinner.setValue(font.getSize());
	}

	public Font getChooserFont() {
		String family = (String) familyList.getSelectedValue();
		return new Font(family == null ? Font.DIALOG : family, styleCombo.getSelectedIndex(), ((Number) sizeSpinner.getValue()).intValue());
	}

	protected void updatePreview() {
		previewLabel.setFont(getChooserFont());
	}
}
