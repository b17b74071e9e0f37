package com.valranix.alliance.util;

import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A search expression is made up of words or phrases. Each may be preceded by a prefix of
 * "+" or "-". A string that contains all of the words or phrases prefixed by "+" matches,
 * and a string that contains any word or phrase prefixed by "-" never matches. Words or
 * phrases not preceded by a prefix are strings that MAY be present; a string that contains
 * any of them also matches. Phrases that contain multiple words are contained in single or
 * double quotes as demonstrated below.
 * <br>
 * Some Examples:
 * <br>
 * "fee +fie -foo";
 * <br>
 * This expression will match any string that contains "fie" or "fee" as long as it does
 * not also contain "foo".
 * <br>
 * "'has a fee' foo";
 * <br>
 * This expression will match any string that contains "has a fee" or "foo".
 * <br>
 * "+fee +foo";
 * <br>
 * This expression will match only strings that contain both "fee" and "foo". Strings that
 * contain only "fee" or only "foo" will not be matched.
 * <br>
 */
public class SearchExpression {

    /**
     * List of words or phrases that must be contained in a string in order to match.
     */
    List MUSTStringList = new Vector();

    /**
     * List of words or phrases that must NOT be contained in a string in order to match.
     */
    List MUSTNOTStringList = new Vector();

    /**
     * List of words or phrases where at least one of them must be contained in
     * a string in order to match if not all words or phrases from MUSTStringList are
     * contained in the string.
     */
    List MAYStringList = new Vector();

    /**
     * List of RegEx patterns that correspond to the words or phrases in MUSTStringList.
     */
    List MUSTPatternList = new Vector();

    /**
     * List of RegEx patterns that correspond to the words or phrases in MUSTNOTStringList.
     */
    List MUSTNOTPatternList = new Vector();

    /**
     * List of RegEx patterns that correspond to the words or phrases in MAYStringList.
     */
    List MAYPatternList = new Vector();

    /**
     * List of words or phrases from MUSTStringList and/or MAYStringList that correspond to
     * a RegEx Pattern that matched a string.
     */
    List lastMatchedStringList = new Vector();

    /**
     * Set the search expression.
     *
     * @param expression An expression comprising words or phrases that may be preceded by
     * a "+" or "-", this search expression informs the engine to match any string that
     * contain any or combination of the words or phrases while adhering to the limitations
     * of any "+" or "-" modifiers.
     */
    public void setExpression(String expression) {
        // Every list is emptied first so a second call replaces the previous expression instead of
        // adding to it, and no match results from an older expression are left over.
        MUSTStringList.clear();
        MUSTNOTStringList.clear();
        MAYStringList.clear();
        MUSTPatternList.clear();
        MUSTNOTPatternList.clear();
        MAYPatternList.clear();
        lastMatchedStringList.clear();
        
        List preCategorizationList = new Vector();
        // With no double (34) or single (39) quote character anywhere in the expression,
        // whitespace splitting alone gives the final tokens.
        if (expression.indexOf(34) == -1 && expression.indexOf(39) == -1) {
            StringTokenizer st = new StringTokenizer(expression);
            while (st.hasMoreTokens()) {
                String token = st.nextToken();
                preCategorizationList.add(token.trim());
            }
        }
        else {
            // First pass splits on whitespace only. The loop below then rejoins the words of each
            // quoted phrase.
            List firstPassTokenList = new Vector();
            StringTokenizer st = new StringTokenizer(expression);
            while (st.hasMoreTokens()) {
                String token = st.nextToken();
                firstPassTokenList.add(token.trim());
            }
            // At most one of the two flags is true at a time. cumulativeToken holds the open
            // phrase with its words joined by one space, so runs of whitespace inside a phrase
            // collapse. Example: "'has a fee' foo" first splits into 'has, a, fee', foo and then
            // becomes "'has a fee'" and "foo".
            boolean inDoubleQuote = false;
            boolean inSingleQuote = false;
            String cumulativeToken = "";
            Iterator itr = firstPassTokenList.iterator();
            while (itr.hasNext()) {
                String token = (String) itr.next();
                String body = (token.startsWith("+") || token.startsWith("-")) ? token.substring(1) : token;
                if (body.startsWith("\"")) {
                    // A quote at the start of a word only opens a phrase when none is open. Inside
                    // a phrase it is kept as ordinary text.
                    if (inDoubleQuote || inSingleQuote) {
                        cumulativeToken += ' ' + token;
                    }
                    else if (body.length() > 1 && body.endsWith("\"")) {
                        preCategorizationList.add(token.trim());
                    }
                    else {
                        cumulativeToken = token;
                        inDoubleQuote = true;
                    }
                }
                else if (body.startsWith("'")) {
                    if (inDoubleQuote || inSingleQuote) {
                        cumulativeToken += ' ' + token;
                    }
                    else if (body.length() > 1 && body.endsWith("'")) {
                        preCategorizationList.add(token.trim());
                    }
                    else {
                        cumulativeToken = token;
                        inSingleQuote = true;
                    }
                }
                else if (token.endsWith("\"")) {
                    // A closing quote ends a phrase only if it matches the kind that opened it. A
                    // closing quote of the other kind stays inside the phrase as text.
                    if (inDoubleQuote) {
                        cumulativeToken += ' ' + token;
                        preCategorizationList.add(cumulativeToken.trim());
                        inDoubleQuote = false;
                    }
                    else if (inSingleQuote) {
                        cumulativeToken += ' ' + token;
                    }
                    else {
                        // A word that ends with a quote while no phrase is open is kept as a token
                        // of its own.
                        preCategorizationList.add(token.trim());
                    }
                }
                else if (token.endsWith("'")) {
                    if (inDoubleQuote) {
                        cumulativeToken += ' ' + token;
                    }
                    else if (inSingleQuote) {
                        cumulativeToken += ' ' + token;
                        preCategorizationList.add(cumulativeToken.trim());
                        inSingleQuote = false;
                    }
                    else {
                        preCategorizationList.add(token.trim());
                    }
                }
                else {
                    if (inDoubleQuote || inSingleQuote) {
                        cumulativeToken += ' ' + token;
                    }
                    else {
                        preCategorizationList.add(token.trim());
                    }
                }
            }
        }

        // The first character decides the list. The prefix is cut off before trimQuotes, so
        // "+'fee'" yields "fee".
        Iterator itr = preCategorizationList.iterator();
        while (itr.hasNext()) {
            String token = (String) itr.next();
            if (token.startsWith("+")) {
                // This token starts with a plus sign.
                token = token.substring(1);
                token = trimQuotes(token);
                MUSTStringList.add(token);
                // Pattern.matcher(...).matches() must cover the whole test string, so the leading
                // and trailing ".*" let the term appear anywhere. The term is literal text; the
                // look-arounds stop "fee" from matching inside "feet", as \b did, and also hold
                // for a term that begins or ends with a sign such as "c++". Each string and its
                // pattern are added together, so index i in the string list names pattern i.
                // match() depends on this.
                MUSTPatternList.add(Pattern.compile(".*(?<!\\w)" + Pattern.quote(token) +
                                                    "(?!\\w).*",
                                                    Pattern.CASE_INSENSITIVE));
            }
            else if (token.startsWith("-")) {
                // This token starts with a minus sign.
                token = token.substring(1);
                token = trimQuotes(token);
                MUSTNOTStringList.add(token);
                MUSTNOTPatternList.add(Pattern.compile(".*(?<!\\w)" + Pattern.quote(token) +
                                                       "(?!\\w).*",
                                                       Pattern.CASE_INSENSITIVE));
            }
            else {
                // This token starts with neither a plus nor a minus sign.
                token = trimQuotes(token);
                MAYStringList.add(token);
                MAYPatternList.add(Pattern.compile(".*(?<!\\w)" + Pattern.quote(token) +
                                                   "(?!\\w).*",
                                                   Pattern.CASE_INSENSITIVE));
            }

        }

    }

    /**
     * Remove any leading or trailing single or double quotes.
     *
     * @param input String Input string to trim quotes from.
     *
     * @return The input string with leading or trailing single or double quotes removed.
     */
    public String trimQuotes(String input) {
        // Quotes are stripped only when the same kind appears at both ends. One-sided or mixed
        // quotes are left as they are.
        if ((input.startsWith("'") && input.endsWith("'")) ||
            (input.startsWith("\"") && input.endsWith("\""))) {
            input = input.substring(1);
            input = input.substring(0, input.length() - 1);
        }
        return input;
    }

    /**
     * For the given pattern list, return a list of the positions in the list of the regular
     * expressions that match the test string.
     *
     * @param patternList List the list of regular expressions to test against.
     *
     * @param testString String the string to detect the presence of regular expressions in.
     *
     * @return List the list of positions of the regular expression within the searched list.
     */
    public List findMatches(List patternList, String testString) {
        List positions = new Vector();
        // count is the index of the current pattern. The returned positions are in ascending order
        // and index the parallel string list.
        int count = 0;
        Iterator itr = patternList.iterator();
        while(itr.hasNext()) {
            Pattern p = (Pattern) itr.next();
            Matcher m = p.matcher(testString);
            if(m.matches()) positions.add(new Integer(count));
            count++;
        }
        return positions;
    }


    /**
     * Test a string against the search expression.
     *
     * @param testString The string to see if there is a match in the expression or not.
     *
     * @return boolean True if the string passes the test of there is a match within the
     * expression, or False, if the test fails. The following tests are made against
     * the expression:
     * <br>
     * 1) The string must not contain any words or phrases prefixed by a minus sign in
     * the search expression. If the string contains any of these words or phrases, the
     * test fails immediately.
     * <br>
     * 2) If the string contains all of the words or phrases prefixed by a plus sign in
     * the search expression, the test passes.
     * <br>
     * 3) Otherwise, the test passes if any of the other words or phrases in the search
     * expression are detected in the string.
     */
    public boolean match(String testString) {
        // Holds only the terms matched by this call.
        lastMatchedStringList.clear();

        // Get a list of NOT REGEX position numbers that match.
        List excludePositions = findMatches(MUSTNOTPatternList, testString);
        // Exclusion is checked first. Any "-" hit returns false before anything is added to
        // lastMatchedStringList.
        if (excludePositions.isEmpty()) {
            // Get a list of MUST REGEX position numbers that match.
            List mustIncludePositions = findMatches(MUSTPatternList, testString);
            // "+" terms go in before optional ones, so lastMatchedStringList lists them first. It
            // is filled before the verdict, so it can hold terms even when match returns false.
            Iterator itr = mustIncludePositions.iterator();
            while(itr.hasNext()) {
                Integer position = (Integer) itr.next();
                lastMatchedStringList.add(MUSTStringList.get(position.intValue()));
            }

            // Get a list of MAY REGEX position numbers that match.
            List mayIncludePositions = findMatches(MAYPatternList, testString);
            Iterator mayItr = mayIncludePositions.iterator();
            while(mayItr.hasNext()) {
                Integer position = (Integer) mayItr.next();
                lastMatchedStringList.add(MAYStringList.get(position.intValue()));
            }

            // If we get to here, no pattern that should not be matched was found. The
            // test passes if every pattern in MUSTPatternList matched, or failing that,
            // if any pattern in MAYPatternList matched.
            if (mustIncludePositions.isEmpty() ||
                mustIncludePositions.size() != MUSTPatternList.size()) {
                if(mayIncludePositions.isEmpty()) {
                    return false;
                }
            }
        }
        else {
            return false;
        }
        return true;
    }

    /**
     * @return List A list of the words or phrases found in the search expression
     * that contained a match for the string previously tested against the expression
     * using the match method.
     */
    public List getLastMatchedStringList() {
        // This is the internal list itself. The next match() or setExpression() call clears it.
        return lastMatchedStringList;
    }

    /**
     * For debug purposes.
     */
    public void dump() {
        System.out.println("MUSTStringList:");
        Iterator itr = MUSTStringList.iterator();
        while(itr.hasNext()) {
            String token = (String) itr.next();
            System.out.println("\t" + token);
        }
        System.out.println("MUSTNOTStringList:");
        itr = MUSTNOTStringList.iterator();
        while(itr.hasNext()) {
            String token = (String) itr.next();
            System.out.println("\t" + token);

        }
        System.out.println("MAYStringList:");
        itr = MAYStringList.iterator();
        while(itr.hasNext()) {
            String token = (String) itr.next();
            System.out.println("\t" + token);

        }

        System.out.println("MUSTPatternList:");
        itr = MUSTPatternList.iterator();
        while(itr.hasNext()) {
            Pattern pattern = (Pattern) itr.next();
            System.out.println("\t" + pattern.pattern());
        }
        System.out.println("MUSTNOTPatternList:");
        itr = MUSTNOTPatternList.iterator();
        while(itr.hasNext()) {
            Pattern pattern = (Pattern) itr.next();
            System.out.println("\t" + pattern.pattern());
        }
        System.out.println("MAYPatternList:");
        itr = MAYPatternList.iterator();
        while(itr.hasNext()) {
            Pattern pattern = (Pattern) itr.next();
            System.out.println("\t" + pattern.pattern());
        }
        System.out.println("lastMatchedStringList:");
        itr = lastMatchedStringList.iterator();
        while(itr.hasNext()) {
            String token = (String) itr.next();
            System.out.println("\t" + token);
        }
    }

    /**
     * Test application.
     */
    public static void main(String[] args) {
        // These are the expressions from the class comment, each tested against every sample
        // string.
        String[] searchFor = {
             "fee +fie -foo",
             "'has a fee' foo",
             "+fee +foo"
        };
        String[] matchAgainst = {
            "This has a fee",
            "This has a fie",
            "This has a foo",
            "This has a fee and a foo",
            "This has a fie and a foo",
            "This has a fee and a fie"
        };
        SearchExpression se = new SearchExpression();
        for (int s = 0; s < searchFor.length; ++s) {
            System.out.println("searchFor = '" + searchFor[s] + "'");
            se.setExpression(searchFor[s]);
            se.dump();
            for (int i = 0; i < matchAgainst.length; ++i) {
                boolean isMatch = se.match(matchAgainst[i]);
                System.out.println("matchAgainst = '" + matchAgainst[i] +
                                   "' isMatch = " + isMatch);
                if (isMatch) {
                    // Terms are joined with a trailing space after each one.
                    String lastMatchedStringList = "";
                    Iterator itr = se.getLastMatchedStringList().iterator();
                    while (itr.hasNext()) {
                        String expr = (String) itr.next();
                        lastMatchedStringList += expr + ' ';
                    }

                System.out.println("\tmatched = '" + lastMatchedStringList + "'");
                }
            }
        }

    }
}
