package com.valranix.alliance.service.language.scripting.bash;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Array;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.script.AbstractScriptEngine;
import javax.script.Bindings;
import javax.script.Invocable;
import javax.script.ScriptContext;
import javax.script.ScriptEngineFactory;
import javax.script.ScriptException;
import javax.script.SimpleBindings;

/**
 * A JSR-223 implementation for Bash on the Java platform.<br/>
 * An external process is spawned for every call to <code>eval</code> or <code>invokeFunction</code>.
 * <p>
 * A Bash interpreter (executable) must be available in the file system.<br/>
 * The following system property may be set:
 * <table summary="Relevant system properties">
 * <thead><tr><th>Property</th><th>Type</th><th>Description</th></tr></thead>
 * <tbody>
 * <tr><td><code>com.valranix.alliance.scripting.bash</code></td><td>String</td><td>path to the Bash executable</td></tr>
 * </tbody>
 * </table>
 * otherwise, on non-Windows systems, the PATH environment variable (plus /bin, /usr/bin
 * and /opt/OpenSource/bin) will be searched for "bash"; on Windows the Cygwin
 * default location is used.
 * <p>
 * <b>Implementation Notes:</b><br/>
 * <ul>
 * <li>All char[] or Character values are
 *     converted to a String</li>
 * <li>Strings are enclosed in "" (double quotes)</li>
 * <li>Numbers are passed as their <code>toString()</code> value</li>
 * <li>Arrays, iterators and iterables are passed as bash arrays</li>
 * </ul>
 *
 */
public class BashScriptEngine extends AbstractScriptEngine implements Invocable
{

    private static String languageVersion = null;

    private final ScriptEngineFactory myFactory;
    private String savedScript = null;
    private static String bash = null;

    /**
     * Create a scripting engine.
     */
    public BashScriptEngine( ScriptEngineFactory factory )
    {
        myFactory = factory;
        findBash();
    }

    /**
     * Locates an executable for Bash on the Java platform.
     *
     * @throws IllegalStateException If an executable for Bash was not found.
     */
    private static void findBash() throws IllegalStateException
    {
        // The executable path is static, so it is located once and shared by every engine
        // instance.
        if ( bash != null ) return;

        String bsh = System.getProperty( "com.valranix.alliance.scripting.bash" );
        // The property is used only if it names an existing file; otherwise the search below runs.
        if ( bsh != null && new File( bsh ).exists() ) {
            bash = bsh;
        }

        if ( bash == null ) {
            if ( !System.getProperty( "os.name" ).startsWith( "Windows" ) ) {
                String path = System.getenv( "PATH" );
                if ( path == null ) {
                    path = "";
                }
                // The fixed directories are appended after PATH, so entries on PATH take
                // precedence.
                path += File.pathSeparator
                      + "/bin" + File.pathSeparator
                      + "/usr/bin" + File.pathSeparator
                      + "/opt/OpenSource/bin";
                // StringTokenizer skips empty tokens, so a missing PATH or a doubled separator
                // adds no empty directory.
                StringTokenizer st = new StringTokenizer( path, File.pathSeparator );
                while ( st.hasMoreTokens() ) {
                    String dirName = st.nextToken();
                    File bashf = new File( dirName, "bash" );
                    if ( bashf.exists() ) {
                        bash = bashf.toString();
                        break;
                    }
                }
            } else {
                bash = "c:\\Program Files\\cygwin\\bin\\bash.exe";
            }
        }
        // This also covers the Windows default, which is not checked until here.
        if ( bash == null || !( new File( bash ).exists() ) ) {
            throw new IllegalStateException( "Cannot locate 'bash'" );
        }
    }

    /**
     * Convert (Java) value to a (Bash) script string
     *
     * @param value the value to convert
     * @return null if <code>value</code> cannot be represented in script
     */
    private static String asScriptString( Object value )
    {
        // Null and unsupported types yield null, which callers treat as not representable.
        String bashValue = null;
        if ( value == null ) {
            bashValue = null;
        } else if ( value instanceof Number ) {
            bashValue = value.toString();
        } else if ( value instanceof Boolean ) {
            //
            //  bash format: use words for true/false
            //
            return( ( (Boolean) value ).booleanValue() ? "true" : "false" );
        } else if ( ( value instanceof String )
              || ( value instanceof Character )
              || ( value instanceof char[] ) )
        {
            // Backslashes are escaped first in the chain below, so the backslashes added before
            // quote, dollar and backtick are not doubled again; for example a"b$ becomes "a\"b\$"
            // once quoted.
            String s = ( value instanceof char[] ) ? new String( (char[]) value ) : ( value + "" );
            //
            //  escape characters that are special inside bash double quotes
            //
            s = s.replace( "\\", "\\\\" )
                 .replace( "\"", "\\\"" )
                 .replace( "$", "\\$" )
                 .replace( "`", "\\`" );
            bashValue = "\"" + s + "\"";
        } else if ( ( value instanceof Date ) || ( value instanceof File ) ) {
            bashValue = asScriptString( value.toString() );
        } else if ( value.getClass().isArray() ) {
            StringBuffer sb = new StringBuffer();
            sb.append( "(" );
            int itr = 0;
            int length = Array.getLength( value );
            while ( itr < length ) {
                Object item = Array.get( value, itr );
                String bashItem = asScriptString( item );
                sb.append( bashItem == null ? "\"\"" : bashItem );
                if ( ++itr < length ) {
                    sb.append( " " );
                }
            }
            sb.append( ")" );
            bashValue = sb.toString();
        } else if ( ( value instanceof Iterator<?> )
              || ( value instanceof Iterable<?> ) )
        {
            StringBuffer sb = new StringBuffer();
            sb.append( "(" );
            // An Iterator argument is consumed, so it is empty after conversion.
            Iterator<?> itr = ( ( value instanceof Iterator<?> )
                                ? (Iterator<?>) value
                                : ( (Iterable<?>) value ).iterator() );
            while ( itr.hasNext() ) {
                Object item = itr.next();
                String bashItem = asScriptString( item );
                sb.append( bashItem == null ? "\"\"" : bashItem );
                if ( itr.hasNext() ) {
                    sb.append( " " );
                }
            }
            sb.append( ")" );
            bashValue = sb.toString();
        }
        return bashValue;
    }

    /**
     * Check if name can be used as a bash variable name
     *
     * @param s the name to check
     * @return true iff name is valid
     */
    private static boolean isValidVariable( String s )
    {
        // Names must start with a letter, so names starting with an underscore are rejected.
        return s.matches( "[a-zA-Z][a-zA-Z0-9_]*" );
    }


    /**
     * Appends a binding to <code>sb</code>.
     *
     * @param sb the buffer
     * @param name the variable name
     * @param value the varaiable value (Java Object)
     */
    private static void appendBinding( StringBuffer sb, String name, Object value )
    {
        // Bindings with invalid names or unrepresentable values are skipped silently, leaving that
        // variable undefined in the script.
        if ( isValidVariable( name ) ) {
            String s_value = asScriptString( value );
            if ( s_value != null ) {
                sb.append( name );
                sb.append( "=" );
                sb.append( s_value );
                sb.append( "\n" );
            }
        }
    }

    /**
     * Executes <code>script</code> preceded by assignments for <code>bindings</code>
     * and remembers the combined script for <code>invokeFunction</code>.
     *
     * @param script the script to execute
     * @param scriptContext the context supplying the reader and writers
     * @param bindings the variables to define before the script
     * @return the result as a Java object
     * @throws javax.script.ScriptException thrown on a Bash error
     */
    private Object eval( String script, ScriptContext scriptContext, Bindings bindings )
          throws ScriptException
    {

        //
        //  Add bindings to the script
        //
        StringBuffer sb = new StringBuffer();
        for ( Map.Entry<String, Object> entry : bindings.entrySet() ) {
            String name = entry.getKey();
            Object value = entry.getValue();
            appendBinding( sb, name, value );
        }

        //
        //  Finally, add the actual script
        //
        sb.append( script );
        // The newline ends the script's last line even when the caller's script has none.
        sb.append( "\n" );

        // This combined text, not the bare script, is what invokeFunction replays, so the same
        // assignments precede it. It is stored only if the run below does not throw, so a failed
        // eval keeps the previous saved script.
        String sWithBindings = sb.toString();

        //
        //  Run the script
        //
        Object result = eval( sWithBindings, scriptContext.getReader(),
                              scriptContext.getWriter(), scriptContext.getErrorWriter() );

        //
        //  Save the script and return
        //
        savedScript = sWithBindings;
        return result;
    }

    /**
     * Executes <code>script</code> with no <code>Bindings</code>.
     *
     * @return the result as a Java object
     * @throws ScriptException thrown on a Bash error
     */
    private static Object eval( String script, Reader in, Writer out, Writer err ) throws ScriptException
    {
        try {

            File f = File.createTempFile( "shellscript", ".bash" );
            @SuppressWarnings( "resource" )
            PrintStream bout = new PrintStream( new FileOutputStream( f ) );
            bout.print( script );
            bout.close();

            ProcessBuilder pb = new ProcessBuilder();
            pb.command( bash, f.getAbsolutePath() );

            final Process p = pb.start();
            
            // Input is copied on a separate thread so that a script waiting on stdin does not
            // stall this caller while it waits for the process.
            if (in != null) {
                new Thread() {
                	public void run() {
                		try {
                			Writer pout = new OutputStreamWriter( p.getOutputStream() );
                			int c;
                			while ( p.isAlive() ) {
                				if ( !in.ready() ) {
                					Thread.sleep( 10 );
                					continue;
                				}
                				if ( ( c = in.read() ) < 0 ) {
                					break;
                				}
                				pout.write(c);
                				pout.flush();
                			}
                			pout.close();
                		}
                		catch (Exception e) { }
                	}
                }.start();
            }

            // Output and error are drained on their own threads, because a child process can block
            // once an undrained pipe buffer fills.
            final StringWriter soutWriter = new StringWriter();
            Thread outThread = new Thread() {
            	// Synchronized on the thread object so that the notify at the end pairs with the
            	// isAlive check and wait done by the caller under the same monitor.
            	public synchronized void run() {
            		try {
            			Reader pin = new InputStreamReader( p.getInputStream() );
            			int c;
            			while ((c = pin.read()) >= 0) {
            				soutWriter.write(c);
            			}
            		} catch ( Throwable t ) { }
            		this.notify();
            	}
            };
            outThread.start();
            
            final StringWriter serrWriter = new StringWriter();
            Thread errThread = new Thread() {
            	public synchronized void run() {
            		try {
            			Reader pin = new InputStreamReader( p.getErrorStream() );
            			int c;
            			while ((c = pin.read()) >= 0) {
            				serrWriter.write(c);
            			}
            		} catch ( Throwable t ) { }
            		this.notify();
            	}
            };
            errThread.start();

            //
            //  Wait for process to finish
            //
            int status = p.waitFor();
            f.delete();

            Object result = null;

            // A nonzero exit status becomes a ScriptException whose message is the whole error
            // text, read once the error stream's reader is done.
            if ( status != 0 ) {
                //
                //  convert error to script exception
                //
                throw new ScriptException( collected( errThread, serrWriter ) );
            }
            String outstr = collected( outThread, soutWriter );

            // Empty output leaves the result null; otherwise the trimmed text is converted, and
            // text that cannot be converted is returned as a String.
            if ( outstr.length() > 0 ) {
                String s = outstr.trim();
                if ( s.endsWith( "\n" ) ) {
                    s = s.substring( 0, s.lastIndexOf( '\n' ) );
                }
                try {
                    result = asJavaObject( s );
                } catch (ParseException e) {
                    result = s;
                }
            }

            //
            //  Convert output string to writer
            //
            if ( out != null ) {
                try {
                    // The writer receives the untrimmed output, including any trailing newline.
                    out.write( outstr );
                } catch ( Exception ex ) {
                } // unlikely
            }

            // The error stream is waited for only when the caller supplied an error writer.
            if ( err != null ) {
                try {
                    err.write( collected( errThread, serrWriter ) );
                } catch ( Exception ex ) {
                } // unlikely
            }

            return( result );
        } catch ( ScriptException ex ) {
            throw ( ex );
        } catch ( Throwable ex ) {
            ScriptException ex2 = new ScriptException( "Shell Script" );
            ex2.initCause( ex );
            throw ex2;
        }
    }

    /**
     * The text that reader, a thread copying a process stream into text, collected, read only after
     * the reader is done. The reader's run method holds its own monitor from start to finish, so it
     * cannot reach its notify between the isAlive test and the wait.
     */
    private static String collected( Thread reader, StringWriter text ) throws InterruptedException
    {
        synchronized ( reader ) {
            if ( reader.isAlive() ) {
                reader.wait();
            }
            return( text.toString() );
        }
    }

    /**
     * Executes <code>script</code> with the <code>Bindings</code>
     * from {@link javax.script.ScriptContext#ENGINE_SCOPE}.
     *
     * @param script the script to execute
     * @param scriptContext the context
     * @return the result as a Java object
     * @throws ScriptException thrown on a Bash error
     */
    @Override
    public Object eval( String script, ScriptContext scriptContext ) throws ScriptException
    {
        Bindings bindings = scriptContext.getBindings( ScriptContext.ENGINE_SCOPE );
        return( eval( script, scriptContext, bindings ) );
    }

    /**
     * Executes the content of <code>reader</code> with the <code>Bindings</code>
     * from {@link javax.script.ScriptContext#ENGINE_SCOPE}.
     *
     * @param reader the script to read and execute
     * @param scriptContext the context
     * @return the result as a Java object, or null if the reader fails
     * @throws ScriptException thrown on a Bash error
     */
    @Override
    public Object eval( Reader reader, ScriptContext scriptContext )
          throws ScriptException
    {
        // The whole reader is read before anything runs; an IOException returns null instead of
        // throwing.
        try {
            StringWriter script = new StringWriter();
            int data;
            while ( ( data = reader.read() ) != -1 ) {
                script.write( data );
            }
            script.flush();
            return( eval( script.toString(), scriptContext ) );
        } catch ( IOException e ) {
            return null;
        }
    }

    /**
     * Creates new, empty bindings.
     *
     * @return an empty <code>Bindings</code>
     */
    @Override
    public Bindings createBindings()
    {
        return( new SimpleBindings() );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ScriptEngineFactory getFactory()
    {
        // Without a factory, each call returns a new factory instance.
        if ( myFactory == null ) {
            return( new BashScriptEngineFactory() );
        }
        return( myFactory );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public <T> T getInterface( Class<T> clasz )
    {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public <T> T getInterface( Object thiz, Class<T> clasz )
    {
        return null;
    }

    /**
     * Convert a bash array, as a string, into Java objects added to <code>list</code>.
     * <br/>
     * Elements are separated by spaces; quoted strings and nested
     * arrays are supported.
     *
     * @param s the string representing the Bash array.
     * @param i the location of the opening "("
     * @param list the list receiving the converted elements
     * @return the location just after the closing ")"
     */
    private static int asJavaListObject( String s, int i, List<Object> list ) throws ParseException {
        final char endch = ')';
        final char sepch = ' ';
        // The index i starts at the opening "(" and is moved past it; on return it points just
        // after the matching ")".
        for ( i += "(".length(); ; ) {
            //
            //  Skip over any leading white space
            //
            while ( Character.isWhitespace(s.charAt(i)) ) {
                i++;
            }
            //
            //  Check for end of list
            //
            if ( s.charAt( i ) == endch ) {
                i++;
                break;
            }
            else if ( s.startsWith( "\"", i ) ) {
	            //
	            //  extract string object up to the closing quote
	            //
	            int j = i;
	            // A doubled quote inside a quoted element is taken as an escaped quote and
	            // scanning continues past it; for example "a""b" yields a"b.
	            for ( ; ; ) {
		            j = s.indexOf( '"', j + 1 );
		            if ( s.charAt( j + 1 ) != '"' ) break;
		            j++;
	            }
	            String subs = s.substring( i, j + 1 );
	            Object obj = asJavaObject( subs );
	            list.add( obj );
	            i = j + 1;
            }
            else if ( s.startsWith( "(", i ) ) {
            	List<Object> sublist = new ArrayList<Object>();
            	i = asJavaListObject( s, i, sublist );
            	list.add(sublist);
            }
            else {
	            //
	            //  extract object up to next separator
	            //
	            int j = s.indexOf( sepch, i + 1 );
	            int k = s.indexOf( endch, i + 1 );
	            if (j < 0 || ( k >= 0 && k < j )) {
		            j = k;
	            }
	            String subs = s.substring( i, j );
	            Object obj = asJavaObject( subs );
	            list.add( obj );
               i = j;
            }

            //
            //  look for separator or list end
            //
            if ( s.charAt( i++ ) == endch ) {
            	break;
            }
        }
		return( i );
    }

    /**
     * Convert bash object as a string to Java object.
     * <br/>
     *
     * @param s the string representation of the Bash object.
     * @return Java object
     */
    private static Object asJavaObject( String s )
          throws ParseException
    {
        if ( s == null ) {
            return null;
        } else if ( s.startsWith( "(" ) ) {

            //
            //  array of objects to convert back
            //
            List<Object> list = new ArrayList<Object>();
            // The returned end index is ignored, so any text after the matching ")" is dropped;
            // for example "(1 2) x" yields [1, 2].
            asJavaListObject( s, 0, list );
            return list;

        } else if ( s.equals( "false" ) ) {

            //  special case: a lower case false keyword
            return( Boolean.FALSE );

        } else if ( s.equals( "true" ) ) {

            //  special case: a lower case true keyword
            return( Boolean.TRUE );

        } else if ( s.startsWith( "\"" ) && s.endsWith( "\"" ) ) {

            //
            //  quoted string.  Note, a string could be "123456789abcd"
            //
            return( s.substring( 1, s.length() - 1 ).replaceAll( "\"\"", "\"" ) );

        } else {

            //
            //  string, date, int, or double that did not include quotes
            //  return date?
            //
            try {
                return new SimpleDateFormat().parse( s );
            } catch ( Exception ex ) {
            }

            //  return long (int) ?
            if ( s.indexOf( " " ) < 0 ) {
                try {
                    return Long.parseLong( s );
                } catch ( Exception ex ) {
                }

                //  return double?
                try {
                    return Double.parseDouble( s );
                } catch ( Exception ex ) {
                }

                return( s );
            } else {
                // Unquoted text containing a space that is not a date is rejected; eval catches
                // this and returns the trimmed output string instead.
                throw new ParseException( s, 0 );
            }
        }
    }

    /**
     * Calls a procedure compiled in the script.
     *
     * @param name the method name
     * @param args arguments to pass to the procedure or function
     *
     * @throws ScriptException if an argument cannot be represented in bash
     *   or the script fails.
     * @throws NoSuchMethodException if no script was evaluated yet or the call
     *   produced error output.
     * @throws NullPointerException if method name is null.
     */
    @Override
    public Object
    invokeFunction( String name, Object... args )
          throws ScriptException, NoSuchMethodException
    {
        if ( name == null ) {
            throw new NullPointerException( "name cannot be null" );
        } else if ( savedScript == null ) {
            // Functions can only be invoked after a successful eval has saved a script.
            throw new NoSuchMethodException( name );
        } else {
            try {

                //
                //  Saved script first (it defines the function; its output is dropped), then the call
                //
                StringBuffer sb = new StringBuffer();

                sb.append( "{\n" );
                sb.append( savedScript );
                sb.append( "} >/dev/null 2>&1\n" );
                sb.append( name );
                sb.append( " " );
                // A null or unsupported argument fails the call and names the argument's index.
                for ( int i = 0; i < args.length; i++ ) {
                    String s = asScriptString( args[ i ] );
                    if ( s == null ) {
                        throw new ScriptException( "arg[" + i
                              + "]: Invalid bash parameter value" );
                    }
                    // an array's elements are passed as separate arguments
                    sb.append( s.startsWith( "(" ) ? s.substring( 1, s.length() - 1 ) : s );
                    if ( i + 1 < args.length ) {
                        sb.append( " " );
                    }
                }

                sb.append( "; " );
                sb.append( "exit 0;\n" );
                String s = sb.toString();
                StringWriter err = new StringWriter();
                // No input or output writer is passed; the result is converted from the captured
                // stdout.
                Object result = eval( s, null, null, err );
                String errStr = err.toString().trim();
                // Any error output, even when the exit status is zero, is reported as
                // NoSuchMethodException.
                if ( errStr.length() > 0 ) {
                    throw new NoSuchMethodException(name + ": " + errStr);
                }
                return result;
            } catch ( ScriptException ex ) {
                // Both checked exceptions are rethrown as they are; anything else is wrapped with
                // its cause.
                throw ( ex );
            } catch ( NoSuchMethodException ex ) {
                throw ( ex );
            } catch ( Throwable ex ) {
                ScriptException ex2 = new ScriptException( "bash" );
                ex2.initCause( ex );
                throw ex2;
            }
        }
    }

    /**
     * Not supported.
     *
     * @param thiz ignored
     * @param name ignored
     * @param args ignored
     * @return always null
     */
    @Override
    public Object
    invokeMethod( Object thiz, String name, Object... args )
          throws ScriptException, NoSuchMethodException
    {
        return( null );
    }

    /**
     * Return the version of the Script Language.<br/>
     * The version is obtained by running <code>echo $BASH_VERSION</code>.<br/>
     * <br/>
     *
     * @return the language version or "unknown"
     */
    static String getLanguageVersion()
    {
        if ( languageVersion == null ) {
            //
            //  Default to unknown
            //
            languageVersion = "unknown";

            try {
                String script = "echo $BASH_VERSION";
                StringWriter sr = new StringWriter();
                eval( script, null, sr, null );
                // The stored value is the raw echo output, including its trailing newline.
                languageVersion = sr.toString();
            } catch ( Throwable t ) {
            }
        }
        return( languageVersion );
    }
}
