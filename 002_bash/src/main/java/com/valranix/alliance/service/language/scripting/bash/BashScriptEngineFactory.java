/*
 * Describes the bash engine to javax.script, giving fixed names, extensions and MIME types by
 * which ScriptEngineManager can choose it. It also offers helpers that write bash source text.
 * getParameter answers the standard keys from the same getters, and the language version comes
 * from BashScriptEngine's static method. getScriptEngine builds a new engine on each call and
 * hands it this factory.
 */
package com.valranix.alliance.service.language.scripting.bash;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineFactory;

/**
 * Factory of {@link BashScriptEngine}, found by <code>ScriptEngineManager</code> through
 * <code>META-INF/services/javax.script.ScriptEngineFactory</code>.
 */
public class BashScriptEngineFactory implements ScriptEngineFactory
{
    /**
     * The lists are unmodifiable, so callers that receive them cannot change what later lookups
     * see. The first name, "bash", is the value given for ScriptEngine.NAME.
     */
    private static final List<String> names = Collections.unmodifiableList( Arrays.asList( "bash", "Bash", "sh" ) );
    /**
     * "sh" is what a lookup by extension "sh" matches.
     */
    private static final List<String> extensions = Collections.unmodifiableList( Arrays.asList( "bash", "sh" ) );
    private static final List<String> mimeTypes = Collections.unmodifiableList( Arrays.asList( "application/x-sh", "text/x-sh" ) );

    public String getEngineName()
    {
        return( "Bash Script Engine" );
    }

    public String getEngineVersion()
    {
        return( "1.0" );
    }

    public List<String> getExtensions()
    {
        return( extensions );
    }

    public List<String> getMimeTypes()
    {
        return( mimeTypes );
    }

    public List<String> getNames()
    {
        return( names );
    }

    public String getLanguageName()
    {
        return( "Bash" );
    }

    /**
     * Runs bash once to ask; "unknown" if that fails.
     */
    public String getLanguageVersion()
    {
        return( BashScriptEngine.getLanguageVersion() );
    }

    public Object getParameter( String key )
    {
        // Any key other than the five standard ones gives null, and a null key throws
        // NullPointerException from equals.
        if ( key.equals( ScriptEngine.ENGINE ) ) {
            return( getEngineName() );
        } else if ( key.equals( ScriptEngine.ENGINE_VERSION ) ) {
            return( getEngineVersion() );
        } else if ( key.equals( ScriptEngine.NAME ) ) {
            return( names.get( 0 ) );
        } else if ( key.equals( ScriptEngine.LANGUAGE ) ) {
            return( getLanguageName() );
        } else if ( key.equals( ScriptEngine.LANGUAGE_VERSION ) ) {
            return( getLanguageVersion() );
        }
        return( null );
    }

    /**
     * A bash function call: the object is not used, the arguments follow the name.
     */
    public String getMethodCallSyntax( String obj, String m, String... args )
    {
        // Arguments are added as they stand, with no quoting, so an argument containing spaces
        // splits into several words. For example, m "f" with args "a" and "b" gives "f a b".
        StringBuffer sb = new StringBuffer( m );
        for ( String arg : args ) {
            sb.append( " " );
            sb.append( arg );
        }
        return( sb.toString() );
    }

    public String getOutputStatement( String toDisplay )
    {
        // The text is single-quoted, and each ' becomes '\'' (close the quote, add an escaped
        // quote, reopen). For example, it's gives echo 'it'\''s'.
        return( "echo '" + toDisplay.replace( "'", "'\\''" ) + "'" );
    }

    public String getProgram( String... statements )
    {
        StringBuffer sb = new StringBuffer();
        for ( String statement : statements ) {
            sb.append( statement );
            // Every statement, the last one included, ends with a newline.
            sb.append( "\n" );
        }
        return( sb.toString() );
    }

    /**
     * Throws IllegalStateException if no bash executable is found.
     */
    public ScriptEngine getScriptEngine()
    {
        return( new BashScriptEngine( this ) );
    }
}
