package com.valranix.alliance.component.client.workflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.swing.JTextPane;
import javax.swing.text.LabelView;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.undo.UndoableEdit;
import org.junit.Test;

public class JavaSourceDocumentTest {
    JavaSourceDocument doc = new JavaSourceDocument();

    /**
     * Reads the style of the character at the first occurrence of `at` in the given text.
     */
    boolean italic(String text, String at) {
        return StyleConstants.isItalic(doc.getCharacterElement(text.indexOf(at)).getAttributes());
    }

    @Test
    public void aBlockCommentIsColouredAcrossLinesUntilItIsClosed() throws Exception {
        List<UndoableEdit> edits = new ArrayList<UndoableEdit>();
        doc.addUndoableEditListener(e -> edits.add(e.getEdit()));
        JTextPane pane = new JTextPane(doc);
        String text = "int a; /* one\ntwo */ int b;";
        doc.insertString(0, text, null);

        // Offset 0 is the keyword "int", so it is bold.
        assertTrue(StyleConstants.isBold(doc.getCharacterElement(0).getAttributes()));
        // and a text view shows it so
        View view = pane.getUI().getRootView(pane);
        view.setSize(400, 100);
        // Following the first child down ends at the leaf view for the first run, a LabelView,
        // whose font must be bold too.
        while (view.getViewCount() > 0)
            view = view.getView(0);
        assertTrue(((LabelView) view).getFont().isBold());
        assertTrue(italic(text, "two"));
        assertFalse(italic(text, "b;"));
        // Colouring is not an edit the user can undo.
        assertEquals(1, edits.size());

        doc.remove(text.indexOf("/*"), 2);
        text = doc.getText(0, doc.getLength());
        assertFalse(italic(text, "two"));
    }

    @Test
    public void undoRightAfterOpeningKeepsTheLoadedSource() throws Exception {
        Map<String, Object> properties = new HashMap<String, Object>();
        properties.put("fullClassName", "a.b.Foo");
        properties.put("languageName", "Java");
        properties.put("sourceFileContents", "class Foo {\n}\n");
        ActivitySourceCodePanel panel = new ActivitySourceCodePanel(properties);

        // The Undo action is found by its name "Undo" in the action map and fired with a null
        // event.
        panel.sourcePanel.getActionMap().get("Undo").actionPerformed(null);

        assertEquals("class Foo {\n}\n", panel.getSourceFileContents());
    }
}
