package com.valranix.alliance.component.client.workflow;

import java.awt.Color;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.swing.event.UndoableEditEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * Styled document for Java source that colours keywords, comments and string or character
 * literals. After each edit the text is coloured again from the start of the edited line; the
 * lexical mode (code, block comment, ...) at that point is found by setModeFromOffset. Colouring
 * is no undoable edit, but its change events reach the listeners, so text views show the colours.
 */
public class JavaSourceDocument extends DefaultStyledDocument {
	/** Lexical modes. */
	public static final int CODE = 0, BLOCK_COMMENT = 1, LINE_COMMENT = 2, STRING = 3, CHARACTER = 4;

	static final Set<String> KEYWORDS = new HashSet<String>(Arrays.asList(
		"abstract", "assert", "boolean", "break", "byte", "case", "catch", "char", "class", "const",
		"continue", "default", "do", "double", "else", "enum", "extends", "final", "finally", "float",
		"for", "goto", "if", "implements", "import", "instanceof", "int", "interface", "long", "native",
		"new", "package", "private", "protected", "public", "return", "short", "static", "strictfp",
		"super", "switch", "synchronized", "this", "throw", "throws", "transient", "try", "void",
		"volatile", "while", "true", "false", "null"));

	protected final SimpleAttributeSet plainStyle = new SimpleAttributeSet();
	protected final SimpleAttributeSet keywordStyle = new SimpleAttributeSet();
	protected final SimpleAttributeSet commentStyle = new SimpleAttributeSet();
	protected final SimpleAttributeSet literalStyle = new SimpleAttributeSet();

	/** The mode at the offset last given to setModeFromOffset. */
	protected int mode = CODE;
	private boolean colouring = false;

	public JavaSourceDocument() {
		StyleConstants.setForeground(plainStyle, Color.black);
		StyleConstants.setForeground(keywordStyle, new Color(0, 0, 128));
		StyleConstants.setBold(keywordStyle, true);
		StyleConstants.setForeground(commentStyle, new Color(0, 128, 0));
		StyleConstants.setItalic(commentStyle, true);
		StyleConstants.setForeground(literalStyle, new Color(160, 0, 0));
	}

	public void insertString(int offset, String str, AttributeSet a) throws BadLocationException {
		super.insertString(offset, str, a);
		colourFrom(offset);
	}

	public void remove(int offset, int length) throws BadLocationException {
		super.remove(offset, length);
		colourFrom(offset);
	}

	/**
	 * Colours the whole text again.
	 */
	public void refresh() {
		colourFrom(0);
	}

	/**
	 * Sets the mode to the one the text is in at the offset, scanning from the start.
	 */
	public void setModeFromOffset(int offset) {
		// Tokens are cut at the offset, so that one open there (a comment) leaves its mode.
		String text = getAllText();
		text = text.substring(0, Math.max(0, Math.min(offset, text.length())));
		mode = CODE;
		for (int i = 0; i < text.length(); ) {
			i = scan(text, i, null);
		}
	}

	/**
	 * Scans one token starting at i in the current mode, updates the mode and returns the end of
	 * the token. With a non-null style array the token's style is stored in it.
	 */
	protected int scan(String text, int i, AttributeSet[] style) {
		int n = text.length();
		int end;
		AttributeSet s = plainStyle;
		char c = text.charAt(i);
		if (mode == BLOCK_COMMENT) {
			int close = text.indexOf("*/", i);
			end = close < 0 ? n : close + 2;
			mode = close < 0 ? BLOCK_COMMENT : CODE;
			s = commentStyle;
		} else if (mode == LINE_COMMENT) {
			int nl = text.indexOf('\n', i);
			end = nl < 0 ? n : nl;
			mode = nl < 0 ? LINE_COMMENT : CODE;
			s = commentStyle;
		} else if (mode == STRING || mode == CHARACTER) {
			char quote = mode == STRING ? '"' : '\'';
			end = i;
			while (end < n && text.charAt(end) != quote && text.charAt(end) != '\n') {
				end += text.charAt(end) == '\\' ? 2 : 1;
			}
			end = Math.min(n, end < n && text.charAt(end) == quote ? end + 1 : end);
			mode = end < n || (end > i && text.charAt(end - 1) == quote) ? CODE : mode;
			s = literalStyle;
		} else if (text.startsWith("/*", i)) {
			mode = BLOCK_COMMENT;
			return scanOpened(text, i, 2, style);
		} else if (text.startsWith("//", i)) {
			mode = LINE_COMMENT;
			return scanOpened(text, i, 2, style);
		} else if (c == '"' || c == '\'') {
			mode = c == '"' ? STRING : CHARACTER;
			return scanOpened(text, i, 1, style);
		} else if (Character.isJavaIdentifierStart(c)) {
			end = i + 1;
			while (end < n && Character.isJavaIdentifierPart(text.charAt(end))) {
				end++;
			}
			s = KEYWORDS.contains(text.substring(i, end)) ? keywordStyle : plainStyle;
		} else {
			end = i + 1;
		}
		if (style != null) {
			style[0] = s;
		}
		return end;
	}

	/** Scans an opening mark of the given length together with the rest of what it opens. */
	private int scanOpened(String text, int i, int markLength, AttributeSet[] style) {
		return i + markLength >= text.length() ? text.length() : scan(text, i + markLength, style);
	}

	protected void colourFrom(int offset) {
		try {
			int start = getParagraphElement(offset).getStartOffset();
			setModeFromOffset(start);
			String text = getAllText();
			AttributeSet[] style = new AttributeSet[1];
			colouring = true;
			for (int i = start; i < text.length(); ) {
				style[0] = mode == CODE ? plainStyle : mode == BLOCK_COMMENT || mode == LINE_COMMENT ? commentStyle : literalStyle;
				int end = scan(text, i, style);
				setCharacterAttributes(i, end - i, style[0], true);
				i = end;
			}
		} finally {
			colouring = false;
		}
	}

	private String getAllText() {
		try {
			return getText(0, getLength());
		} catch (BadLocationException ex) {
			return "";
		}
	}

	protected void fireUndoableEditUpdate(UndoableEditEvent e) {
		if (!colouring) {
			super.fireUndoableEditUpdate(e);
		}
	}
}
