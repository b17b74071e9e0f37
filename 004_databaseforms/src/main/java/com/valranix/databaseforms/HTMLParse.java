/*
 * Makes HTMLEditorKit's protected getParser public so other classes can obtain the HTML parser.
 */
package com.valranix.databaseforms;

import javax.swing.text.html.HTMLEditorKit;

public class HTMLParse extends HTMLEditorKit {

    public HTMLParse() {
    }
    public Parser getParser() {
        return super.getParser();
    }
}
