package com.valranix.alliance.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLConnection;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

/**
 * Class to convert an HTML page to plain text.  Based on
 * the HTMLEditorKit parser.
 * 
 */

public class HTMLToText {

    /**
     * The buffer is never cleared, so text from several processURL calls on one instance is
     * joined.
     */
    StringBuffer buffer = new StringBuffer();

    /**
     * Extracted from the title tag of the HTML if present
     */
    String title;

    public class ParserCallback extends HTMLEditorKit.ParserCallback {
        HTMLToText h2t;
        HTML.Tag currentTag = null;

        /**
         * Default ctor
         * @param h2t  The HTMLToText object associated with this callback.
         */
        public ParserCallback(HTMLToText h2t) {
            this.h2t = h2t;
        }
        
        /**
         * @param t  Determine if this tag should be output as a line.
         */
        public boolean isOutputTag(HTML.Tag t) {
            // Block tags that break the flow, plus OPTION, each get their own line.
            if((t.breaksFlow() && t.isBlock())
            		|| t.equals(HTML.Tag.OPTION)) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * Take action on a start tag.  If isOutputTag is true, then
         * ensure there is a new line in the buffer at-the-ready for
         * the remaining text.
         */
        public void handleStartTag(HTML.Tag t, MutableAttributeSet a, int pos) {

            if(isOutputTag(t)) {
               // A newline is added only while another output tag is still open, so nested or
               // unclosed blocks still start on a fresh line.
               if(currentTag != null)
                 h2t.getBuffer().append("\n");
               currentTag = t;
            }
        }

        /**
         * Take action on end tag
         */
        public void handleEndTag(HTML.Tag t, int pos) {
            // Only the end tag matching the last output tag opened adds a newline; any other end
            // tag is ignored.
            if(!isOutputTag(t) ||
               currentTag == null ||
               !currentTag.equals(t))
                return;
            h2t.getBuffer().append("\n");
            currentTag = null;
        }

        /**
         * Take action on text
         */
        public void handleText(char[] data, int pos) {
        	String operatingSystemName = System.getProperty("os.name");
        	boolean isWindows = operatingSystemName.startsWith("Windows");
        	
            StringBuffer buffer = h2t.getBuffer();
            for(int i=0; i<data.length; i++) {
            	// On Windows every char is kept; elsewhere the three char values below are
            	// dropped.
            	if(isWindows) {
            		buffer.append(""+data[i]);
            	} else {
            		if(data[i]==(char)174 || data[i]==(char)169 || data[i]==(char)194)
            			continue;
            		buffer.append(""+data[i]);
            	}
            }
            // At least get the first title
            if(h2t.getTitle()==null &&
               currentTag != null &&
               currentTag.equals(HTML.Tag.TITLE))
                h2t.setTitle(new String(data));
        }

        /**
         * Take action on end of line. If there is a current 
         * tag that is an output tag then append the newline string.
         */
        public void handleEndOfLineString(String eol) {
            // The end of line also closes the current tag, whether or not a newline was appended.
            if(currentTag != null)
                h2t.getBuffer().append(eol);
            currentTag = null;
        }
    }
    
    /**
     * Gives access to the protected getParser method.
     */
    public class HTMLParse extends HTMLEditorKit {
        public HTMLEditorKit.Parser getParser() {
            return super.getParser();
        }
    }

    /**
     * Process an URL.  The reason for a failure is reported
     * through MessageHandler.
     */
    public void processURL(URL url) {
    	InputStream is;
    	URLConnection connection;
    	Reader r;
    	
        try {
            connection = url.openConnection();
            // A missing content type is still parsed. Only a non-null type outside text/ is
            // refused, and the check ignores case.
            if(connection.getContentType() != null && 
               !connection.getContentType().toLowerCase().startsWith("text/")) {
                MessageHandler.error("Not processing because content type is: " + 
                        connection.getContentType());
                return;
            }

            is = connection.getInputStream();
            // The stream is decoded with the platform default charset.
            r = new InputStreamReader(is);
            try {
                HTMLEditorKit.Parser parse = new HTMLParse().getParser();
                // Passing true makes the parser ignore a charset declared inside the document.
                parse.parse(r, new ParserCallback(this), true);
            } finally {
                r.close();
            }
        }
        catch( IOException ex ) {
            // Failures are reported, not thrown. Text appended before the failure stays in the
            // buffer.
            MessageHandler.error(ex);
            return;
        }
    }

    public String getTitle() {
        return title;
    }
    
    public void setTitle(String title) {
        this.title = title;
    }

    public StringBuffer getBuffer() {
        return buffer;
    }

    /**
     * Get the contents of this as a string.
     */
    public String toString() {
        return buffer.toString();
    }
}
