package com.valranix.alliance.util;

/** A simple tokenizer. Supports numbers, identifiers and special characters. Numbers
*   may have optional units (%, \u00B0 or deg).
*   @invisible
*/
class Tokenizer {

    /** tokentype constants */
    static final int EOS = 0, NUMBER = 1, ID = 2, OTHER = 3;

    /**
     * Reading never goes past maxpos, which is an exclusive end index into text.
     */
    private String text; // the complete text to process
    private int pos, // the next position to read from text
                mark; // the marked position

    private int maxpos; // maxpos of text to consider

    private String token; // the last token read
    private int type; // the token's type
    private String whitespaces;

    public Tokenizer (final String text) {
        this(text, 0);
    }

    public Tokenizer (final String text, final int pos) {
        this(text, pos, text.length());
    }

    public Tokenizer (final String text, final int pos, final int maxpos)
    {
        this.text = text;
        this.maxpos = maxpos;
        this.pos = pos;
    }

    /**
     * There is a single mark slot. reset() restores only the position, not token or type.
     */
    public void mark () {
        mark = pos;
    }

    public void reset () {
        pos = mark;
    }

    public String getToken () {
        return token;
    }

    public int getType () {
        return type;
    }

    public void nextToken () {
        nextToken(true);
    }

    public String getWhiteSpaces()
    {
        return whitespaces;
    }

    /** Get the next Token of input text. Updates instance state.
    *   Units % and deg are interpreted: % divides the token's value by 100
    *   and deg converts it to radians (e.g. "33deg" will be translated to
    *   about "0.57596")
    */
    public void nextToken (final boolean skipSpaces) {
        final int startsp = pos;
        if (skipSpaces) {
            while(pos<maxpos && Character.isWhitespace(text.charAt(pos))) {
                ++pos;
            }
        }
        // Keeps the skipped whitespace so a caller can rebuild the source text. It is empty when
        // skipSpaces is false or nothing was skipped.
        whitespaces = pos>startsp ? text.substring(startsp,pos) : "";

        //read numbers
        if(pos<maxpos && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.') ) {
            final StringBuffer sb = new StringBuffer();
            if(Character.isDigit(text.charAt(pos))) {
                // read numbers
                do {
                    sb.append(""+text.charAt(pos++));
                }
                while (pos<maxpos && Character.isDigit(text.charAt(pos)));
            }

            if(pos<maxpos && text.charAt(pos) == '.') {
                // read decimal part
                do {
                    sb.append(""+text.charAt(pos++));
                }
                while (pos<maxpos && Character.isDigit(text.charAt(pos)));
            }

            // The exponent may carry a sign, e.g. "1.5e-3".
            if(pos<maxpos && (text.charAt(pos) == 'e' || text.charAt(pos) == 'E')) {
                // read exponent
                sb.append(""+text.charAt(pos++));
                if (pos<maxpos && (text.charAt(pos) == '+' || text.charAt(pos) == '-')) {
                    sb.append(""+text.charAt(pos++));
                }
                if(pos<maxpos && Character.isDigit(text.charAt(pos))) {
                    // read numbers
                    do {
                        sb.append(""+text.charAt(pos++));
                    } while (pos<maxpos && Character.isDigit(text.charAt(pos)));
                }
            }
            type = NUMBER;
            token = sb.toString();

            // post-processing for units
            if(pos<maxpos) {
                if (text.charAt(pos) == '%') {// divide by 100
                    ++pos;
                    token = "" + (Double.parseDouble(token)/100);
                } else if (text.charAt(pos) == '\u00B0') { // convert degrees to radians
                    ++pos;
                    token = ""+Math.toRadians(Double.parseDouble(token)) ;
                } else if (pos + 3 <= maxpos && text.indexOf("deg",pos) == pos && (pos + 3 == maxpos ||
                        !Character.isJavaIdentifierPart(text.charAt(pos+3)))) { // convert degrees to radians
                    pos += 3;
                    token = ""+Math.toRadians(Double.parseDouble(token)) ;
                }
            }
            return;
        } // end of numbers reading

        //read identifiers
        if(pos<maxpos && Character.isJavaIdentifierStart(text.charAt(pos))) {
            final StringBuffer sb = new StringBuffer();
            do {
                sb.append(""+text.charAt(pos++));
            } while (pos<maxpos && Character.isJavaIdentifierPart(text.charAt(pos)));
            type = ID;
            token = sb.toString();
        } // end of identifier reading
        else

        //read special characters
        if(pos<maxpos) {
            token = "" + (text.charAt(pos++));
            type = OTHER;
        } // end of special characters reading
        else {
            token = "";
            type = EOS;
        }
    } // end of nextToken
} // end of Tokenizer
