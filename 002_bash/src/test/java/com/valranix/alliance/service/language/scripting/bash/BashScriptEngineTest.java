package com.valranix.alliance.service.language.scripting.bash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Date;

import javax.script.Bindings;
import javax.script.Invocable;
import javax.script.ScriptContext;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;
import javax.script.SimpleScriptContext;

import org.junit.Test;

public class BashScriptEngineTest
{
    static final Date DATE = new Date( 0 );

    /** The engine a script activity gets for its extension, with the function f defined. */
    static ScriptEngine engine() throws Exception
    {
        ScriptEngine engine = new ScriptEngineManager().getEngineByExtension( "sh" );
        engine.eval( "f() { echo \"(\\\"$1\\\" $(($2+1)) $3 $4 \\\"$5\\\")\"; }" );
        return( engine );
    }

    /** Strings keep spaces, newlines and '$'; arrays become bash arrays; dates their text. */
    @Test
    public void evalSeesBindings() throws Exception
    {
        ScriptEngine engine = new ScriptEngineManager().getEngineByName( "bash" );
        assertTrue( engine instanceof BashScriptEngine );
        Bindings bindings = engine.createBindings();
        bindings.put( "n", 41 );
        bindings.put( "s", "a b\n$c" );
        bindings.put( "arr", new int[] { 1, 2, 3 } );
        bindings.put( "d", DATE );
        engine.setBindings( bindings, ScriptContext.ENGINE_SCOPE );
        assertEquals( Arrays.asList( 3L, 42L, "a b\n$c", DATE.toString() ),
              engine.eval( "echo \"(${#arr[@]} $((n+1)) \\\"$s\\\" \\\"$d\\\")\"" ) );
    }

    /** An array argument is passed as its elements. */
    @Test
    public void invokeFunctionPassesEachKindOfArgument() throws Exception
    {
        assertEquals( Arrays.asList( "x y", 42L, 1L, 2L, DATE.toString() ),
              ( (Invocable) engine() ).invokeFunction( "f", "x y", 41, new int[] { 1, 2 }, DATE ) );
    }

    /**
     * A failing script's exception carries all of its error output: 60000 characters written at
     * once just before the end, ten times (each time, the output's reader is still behind).
     */
    @Test
    public void failureCarriesTheWholeErrorOutput() throws Exception
    {
        for ( int i = 0; i < 10; i++ ) {
            try {
                engine().eval( "x=$(head -c 60000 /dev/zero | tr '\\0' x); printf %s \"$x\" >&2; exit 3" );
                fail( "the script failed" );
            } catch ( ScriptException expected ) {
                String m = expected.getMessage();
                assertTrue( "error text of " + m.length() + " characters", m.equals( "x".repeat( 60000 ) ) );
            }
        }
    }

    /** The script reads the context's reader to its end; a nested array comes back as lists. */
    @Test( timeout = 30000 )
    public void scriptReadsTheContextReaderAndReturnsANestedArray() throws Exception
    {
        ScriptContext context = new SimpleScriptContext();
        context.setReader( new StringReader( "a b\n" ) );
        context.setWriter( new StringWriter() );
        assertEquals( Arrays.asList( "a b", Arrays.asList( 1L, 2L ) ),
              engine().eval( "echo \"(\\\"$(cat)\\\" (1 2))\"", context ) );
    }

    @Test
    public void unknownFunctionIsNoSuchMethod() throws Exception
    {
        try {
            ( (Invocable) engine() ).invokeFunction( "g" );
            fail( "g is not defined" );
        } catch ( NoSuchMethodException expected ) {
            assertTrue( expected.getMessage().startsWith( "g: " ) );
        }
    }
}
