/*
 * Shows one activity's source text in an editable styled pane above a read-only-by-use status
 * pane, with a header giving the class name, language and current line. The constructor installs
 * the shared JavaSourceDocument, sets tab stops, builds the layout and listeners in jbInit, then
 * wires undo/redo and loads the fields from the property map in myInit. Caret moves keep the line
 * field current. Entering a number there, or double-clicking a "Line N:" status line, selects that
 * source line through goToLine. Inserts and removes raise the modified flag, which fires a
 * "modified" property change; loading resets it to false.
 */
package com.valranix.alliance.component.client.workflow;

import com.valranix.alliance.component.client.swing.JScrollTextToolBarSupport;
import com.valranix.alliance.util.AllianceClassUtil;
import com.valranix.alliance.util.MessageHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.TabSet;
import javax.swing.text.TabStop;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

public class ActivitySourceCodePanel extends javax.swing.JPanel {
	
	private static final long serialVersionUID = 4224898649174662447L;

	JPanel titlePanel = new JPanel();
	JPanel bodyPanel = new JPanel();
	BorderLayout borderLayout1 = new BorderLayout();

	JPanel linePanel = new JPanel();
	JPanel namePanel = new JPanel();
	JPanel languagePanel = new JPanel();
	BorderLayout borderLayout2 = new BorderLayout();
	JSplitPane jSplitPane1 = new JSplitPane();

	JScrollPane jScrollPane1 = new JScrollPane();
	JScrollPane jScrollPane2 = new JScrollPane();

	JLabel classValueLabel = new JLabel();
	JLabel classLabel = new JLabel();
	JLabel languageValueLabel = new JLabel();
	JLabel languageLabel = new JLabel();

	JTextField lineValueField = new JTextField(4);
	JTextPane sourcePanel = new JTextPane();
	JTextPane statusPanel = new JTextPane();
	JLabel lineLabel = new JLabel();

	BorderLayout borderLayout3 = new BorderLayout();

	/**
	 * Styled document shared with sourcePanel; mouse clicks pass it the caret offset through
	 * setModeFromOffset, and repaintSourcePanel asks it to refresh.
	 */
	JavaSourceDocument doc = new JavaSourceDocument();

	/**
	 * Read only in myInit, as String values under "fullClassName", "languageName" and
	 * "sourceFileContents".
	 */
	Map propertyMap = null;

	/**
	 * Starts true and is set false only at the end of myInit, so a load that stops at a missing
	 * key leaves the panel marked modified.
	 */
	boolean modified = true;

	public ActivitySourceCodePanel(Map propertyMap) {
		super();

		// The document is set before setTabs so the tab attributes land on JavaSourceDocument. Any
		// exception during setup is printed and swallowed, which can leave the panel only partly
		// built.
		try {
			this.propertyMap = propertyMap;
			this.sourcePanel.setDocument(this.doc);
			this.setTabs(4);
			jbInit();
			myInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void jbInit() throws Exception {
		this.setLayout(borderLayout1);
		titlePanel.setLayout(borderLayout2);
		classLabel.setText("Class Name: ");
		lineValueField.setText("00");
		lineValueField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					// A non-numeric entry (NumberFormatException) and an out-of-range line
					// (IllegalArgumentException from goToLine) are both shown to the user as a
					// message.
					goToLine( Integer.parseInt( lineValueField.getText() ));
				} catch( Exception ex ) {
					MessageHandler.information( lineValueField, ex.getMessage() );
				}
			}
		});
		lineLabel.setText("Line: ");
		languageLabel.setText("Language: ");
		bodyPanel.setLayout(borderLayout3);
		jSplitPane1.setOrientation(JSplitPane.VERTICAL_SPLIT);
		jSplitPane1.setLeftComponent(null);
		jSplitPane1.setRightComponent(null);
		this.add(titlePanel, BorderLayout.NORTH);
		this.add(bodyPanel, BorderLayout.CENTER);
		titlePanel.add(namePanel, BorderLayout.WEST);
		titlePanel.add(languagePanel, BorderLayout.CENTER);
		titlePanel.add(linePanel, BorderLayout.EAST);		
		bodyPanel.add(jSplitPane1, BorderLayout.CENTER);
		jSplitPane1.add(jScrollPane1, JSplitPane.TOP);
		jScrollPane1.getViewport().add(sourcePanel, null);
		jSplitPane1.add(jScrollPane2, JSplitPane.BOTTOM);
		jScrollPane2.getViewport().add(statusPanel, null);
		namePanel.add(classLabel, null);
		namePanel.add(classValueLabel, null);
		linePanel.add(lineLabel, null);
		linePanel.add(lineValueField, null);
		languagePanel.add(languageLabel, null);
		languagePanel.add(languageValueLabel, null);
		// Sizes come from 80% of the screen. On a 1000-pixel-tall screen: adjusted height 800,
		// source 800*0.8*0.8 = 512, status 288, and the divider is placed at 512.
		int adjustedScreenHeight = (int)( Toolkit.getDefaultToolkit().getScreenSize().height * 0.80f);
		int adjustedScreenWidth = (int)( Toolkit.getDefaultToolkit().getScreenSize().width * 0.80f);
		int sourceHeight = (int)( (adjustedScreenHeight * 0.80f) * 0.80f );
		int statusHeight = adjustedScreenHeight - sourceHeight;
		sourcePanel.setPreferredSize( new Dimension( adjustedScreenWidth, sourceHeight ) );
		statusPanel.setPreferredSize( new Dimension( adjustedScreenWidth, statusHeight ) );
		jSplitPane1.setDividerLocation( sourceHeight );
		this.sourcePanel.addCaretListener( new CaretListener() {
			public void caretUpdate(CaretEvent ce ) {
				// The root element holds one paragraph element per line, so a caret anywhere in
				// the third line gives index 2, shown as 3.
				int offset = ce.getDot();
				Element root = sourcePanel.getDocument().getDefaultRootElement();
				int currentLineNumber = root.getElementIndex( offset ) + 1;
				lineValueField.setText( String.valueOf( currentLineNumber ) );
			}
		});
		this.sourcePanel.addMouseListener( new MouseAdapter() {
			public void mouseClicked( MouseEvent e ) {
				int caretPosition = sourcePanel.getCaretPosition();
				// Tells the document where the caret landed so it can choose its mode from that
				// offset.
				doc.setModeFromOffset(caretPosition);
			}
		} );
		this.sourcePanel.getDocument().addDocumentListener( new DocumentListener() {
		      public void changedUpdate(DocumentEvent de ) { 
		    	  // Only colouring changes attributes here; it changes no source.
		      }
		      // The setText in myInit also arrives here, which is why myInit clears the flag after
		      // loading.
		      public void insertUpdate(DocumentEvent de)  {
		    	  documentChanged();
		      }
		      public void removeUpdate(DocumentEvent de)  {
		    	  documentChanged();
		      }
	    });
		// Double-clicking a status line of the form "Line N: ..." jumps to line N
		this.statusPanel.addMouseListener( new MouseAdapter() {
			public void mouseClicked( MouseEvent e ) {
				try {
					int clickCount = e.getClickCount();
					// By the time a double-click is reported, the caret has already moved to the
					// clicked point, so it identifies the clicked status line.
					if( clickCount == 2 ) {
						int caretPosition = statusPanel.getCaretPosition();
						Element root = statusPanel.getDocument().getDefaultRootElement();
						int statusLineNumber = root.getElementIndex( caretPosition );
						Element statusLine = root.getElement(statusLineNumber);
						int startOfLine = statusLine.getStartOffset();
						int endOfline = statusLine.getEndOffset();
						// The text includes the line's trailing newline, if any.
						String lineText = statusPanel.getText( startOfLine, endOfline - startOfLine );
						if( lineText.indexOf("Line ") != -1 ) {
							int linePos = lineText.indexOf("Line ");
							int colon = lineText.indexOf( ':' );
							if( colon != -1 ) {
								String lineNumberString = lineText.substring( linePos + 5, colon );
								goToLine( Integer.parseInt( lineNumberString ) );
							}
						}
					}
				} catch( BadLocationException e1 ) {
				}
			}
		} );
	}

	private void documentChanged() {
		// Checks first, so a property change fires once on the clean-to-dirty transition rather
		// than on every keystroke.
		if( !isModified() ) {
			setModified(true);
		}
	}

	private void myInit() throws Exception {

	    // Local to myInit but captured by the edit listener and both actions, so it lives as long
	    // as they do.
	    UndoManager undo = new UndoManager();
	    Document doc = sourcePanel.getDocument();

	    // Listen for undo and redo events
	    doc.addUndoableEditListener(new UndoableEditListener() {
	        public void undoableEditHappened(UndoableEditEvent evt) {
	            undo.addEdit(evt.getEdit());
	        }
	    });

	    // Create an undo action and add it to the text component
	    sourcePanel.getActionMap().put("Undo",
	        new AbstractAction("Undo") {
	            public void actionPerformed(ActionEvent evt) {
	                try {
	                    if (undo.canUndo()) {
	                        undo.undo();
	                    }
	                } catch (CannotUndoException e) {
	                }
	            }
	    });

	    // Bind the undo action to ctl-Z
	    sourcePanel.getInputMap().put(KeyStroke.getKeyStroke("control Z"), "Undo");

	    // Create a redo action and add it to the text component
	    sourcePanel.getActionMap().put("Redo",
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
	    sourcePanel.getInputMap().put(KeyStroke.getKeyStroke("control Y"), "Redo");		
		
		// Each missing key shows an error and returns, so later labels and the text stay unset.
		String fullClassName = (String)propertyMap.get( "fullClassName" );
		if( fullClassName == null ) {
			MessageHandler.error( this, "Cannot locate the full class name." );
			return;
		}
		classValueLabel.setText( AllianceClassUtil.displayClassName( fullClassName, 2 ) );
		// The label shows a shortened form; the tooltip keeps the full name.
		classValueLabel.setToolTipText( fullClassName );
		String languageName = (String)propertyMap.get( "languageName" );
		if( languageName == null ) {
			MessageHandler.error( this, "Cannot locate the language name." );
			return;
		}
		languageValueLabel.setText( languageName );
		String sourceFileContents = (String)propertyMap.get( "sourceFileContents" );
		if( sourceFileContents == null ) {
			MessageHandler.error( this, "Cannot acquire source file contents." );
			return;
		}
		setSourceFileContents( sourceFileContents );
		// The edits from loading the text are discarded so the first undo cannot erase the loaded
		// file.
		undo.discardAllEdits();
		// Comes after setSourceFileContents because the insert listener has just set the flag to
		// true.
		setModified( false );
		// Selects the first line, which also sets the line field to 1 through the caret listener.
		goToLine(1);
	}

	protected JToolBar createDefaultToolBar() {
	    return JScrollTextToolBarSupport.createDefaultToolBar();
	}

	public javax.swing.JToolBar getJToolBar() {
		return JScrollTextToolBarSupport.getJToolBar( this );
	}

	/**
	 * Reuses any support already registered for this panel, otherwise wraps the source scroll
	 * pane.
	 */
	public void setJToolBar(javax.swing.JToolBar toolBar) {
		JScrollTextToolBarSupport support = JScrollTextToolBarSupport.getInstance( this );
		if( support == null ) {
			support = new JScrollTextToolBarSupport( this.jScrollPane1 );
		}
		support.setJToolBar( toolBar );
	}

	public boolean isToolBarEnabled() {
		JScrollTextToolBarSupport support = JScrollTextToolBarSupport.getInstance( this );
	    return ( support != null ) ? support.isToolBarEnabled() : false;
	}

	/**
	 * Disabling with no support does nothing. Enabling creates one with the default toolbar. The
	 * event fires only when support.setToolBarEnabled reports a change.
	 */
	public void setToolBarEnabled(boolean enable) {
		JScrollTextToolBarSupport support = JScrollTextToolBarSupport.getInstance( this );
		if( support == null ) {
			if( enable ) {
				support = new JScrollTextToolBarSupport( this.jScrollPane1 );
				support.setJToolBar( createDefaultToolBar() );
			}
		}
		if( support != null ) {
		    if( support.setToolBarEnabled( enable ) ) {
			    firePropertyChange("toolBarEnabled", !enable, enable);
		    }
		}
	}

	public JTextPane getSourceTextPane() {
		return this.sourcePanel;
	}

	public void setModified( boolean modified ) {
		boolean oldValue = this.modified;
		this.modified = modified;
		// Fires on every call, but firePropertyChange drops the event when the old and new values
		// are equal.
		firePropertyChange("modified", new Boolean(oldValue), new Boolean(modified));
	}

	public boolean isModified() {
		return( this.modified );
	}

	public String getSourceFileContents() {
		return sourcePanel.getText();
	}

	/**
	 * Null is treated as empty text. Replacing the text goes through the document listener and
	 * marks the panel modified.
	 */
	public void setSourceFileContents( String contents ) {
		if( contents == null ) {
			contents = "";
		}
		sourcePanel.setText( contents );
	}

	public void clearStatus() {
		this.statusPanel.setText("");
	}

	/**
	 * Appends with no separator, so callers must supply newlines. The double-click handler expects
	 * each "Line N:" message on a line of its own.
	 */
	public void addStatus( String message ) {
		String existingText = this.statusPanel.getText();
		this.statusPanel.setText( existingText + message );
	}

	public void setStatus( String message ) {
		this.statusPanel.setText( message );
	}

	/**
	 * Counts paragraph elements, so an empty document still reports one line.
	 */
	public int getLineCount() {
		Element root = sourcePanel.getDocument().getDefaultRootElement();
		return( root.getElementCount() );
	}

	/**
	 * Valid lines are 1 to getLineCount(). The selection stops before the line's newline. For
	 * example, a line with offsets 20 to 31 is selected from 20 to 30. The caret and selection are
	 * forced visible so the highlight shows even when the pane lacks focus.
	 */
	public void goToLine( int lineNumber ) throws IllegalArgumentException {
		if( lineNumber < 1 || lineNumber > getLineCount() ) {	
			throw new IllegalArgumentException( "Specified line# '" + lineNumber + "' out of range (" + 1 + "-" + getLineCount() + ").");
		}
		Element root = sourcePanel.getDocument().getDefaultRootElement();
		Element line = root.getElement( lineNumber - 1 );
		int startOfLine = line.getStartOffset();
		int endOfline = line.getEndOffset();
		this.sourcePanel.select( startOfLine, endOfline - 1 );
		Caret caret = sourcePanel.getCaret();
		caret.setVisible( true );
		caret.setSelectionVisible( true );
	}

	public void repaintSourcePanel() {
		if( this.doc != null ) {
			doc.refresh();
		}
	}
	
	/**
	 * Stops are multiples of the width of 's'. With a 7-pixel 's' and 4 characters, the stops are
	 * at 28, 56, and so on up to 280. Only ten stops are defined. The attributes are merged
	 * (replace=false) over the whole current document.
	 */
	public void setTabs(int charactersPerTab){
		FontMetrics fm = sourcePanel.getFontMetrics( sourcePanel.getFont() );
		int charWidth = fm.charWidth( 's' );
		int tabWidth = charWidth * charactersPerTab;
		TabStop[] tabs = new TabStop[10];
		for ( int j = 0; j < tabs.length; j++ ) {
			int tab = j + 1;
			tabs[j] = new TabStop( tab * tabWidth );
		}
		TabSet tabSet = new TabSet( tabs );
		SimpleAttributeSet attributes = new SimpleAttributeSet();
		StyleConstants.setTabSet( attributes, tabSet );
		int length = sourcePanel.getDocument().getLength();
		sourcePanel.getStyledDocument().setParagraphAttributes( 0, length, attributes, false);
	}

}
