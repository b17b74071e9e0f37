package com.valranix.alliance.service.security;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.security.URIParameter;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;

/**
 * A JAAS login configuration read from one file in the standard login.config syntax. Besides the
 * entries it knows the names of the application configurations in the file, which the server
 * offers as login domains.
 */
public class AllianceConfigFile extends Configuration {

    private final Configuration config;

    private final Set<String> names = new LinkedHashSet<String>();

    /**
     * Parses the file; an unreadable or malformed file throws SecurityException, as the JDK's
     * configuration does.
     */
    public AllianceConfigFile(URL loginConfigFile) throws IOException {
        try {
            config = Configuration.getInstance("JavaLoginConfig", new URIParameter(loginConfigFile.toURI()));
        } catch (NoSuchAlgorithmException ex) {
            throw new SecurityException(ex);
        } catch (URISyntaxException ex) {
            throw new SecurityException(ex);
        }
        readNames(new InputStreamReader(loginConfigFile.openStream(), "UTF-8"));
    }

    /**
     * Collects each word that opens a brace at the outermost level: "Name { ... };".
     */
    private void readNames(Reader reader) throws IOException {
        try {
            StreamTokenizer st = new StreamTokenizer(reader);
            st.resetSyntax();
            st.wordChars('a', 'z');
            st.wordChars('A', 'Z');
            st.wordChars('0', '9');
            st.wordChars('.', '.');
            st.wordChars('_', '_');
            st.wordChars('$', '$');
            st.wordChars('-', '-');
            st.wordChars(128 + 32, 255);
            st.whitespaceChars(0, ' ');
            st.quoteChar('"');
            st.slashSlashComments(true);
            st.slashStarComments(true);
            int depth = 0;
            String lastWord = null;
            for (int t = st.nextToken(); t != StreamTokenizer.TT_EOF; t = st.nextToken()) {
                if (t == '{') {
                    if (depth == 0 && lastWord != null) {
                        names.add(lastWord);
                    }
                    depth++;
                } else if (t == '}') {
                    depth--;
                }
                lastWord = (t == StreamTokenizer.TT_WORD) ? st.sval : null;
            }
        } finally {
            reader.close();
        }
    }

    /**
     * @return the names of the application configurations, in file order
     */
    public Collection<String> getAppConfigurationNames() {
        return names;
    }

    @Override
    public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
        return config.getAppConfigurationEntry(name);
    }

    @Override
    public void refresh() {
        config.refresh();
    }
}
