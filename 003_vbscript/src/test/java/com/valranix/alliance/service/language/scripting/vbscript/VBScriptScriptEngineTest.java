package com.valranix.alliance.service.language.scripting.vbscript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import javax.script.ScriptContext;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;
import javax.script.SimpleScriptContext;

import org.junit.BeforeClass;
import org.junit.Test;

public class VBScriptScriptEngineTest
{
    static final Path CSCRIPT = Paths.get("target", "cscript", "c:\\windows\\system32\\cscript.exe");

    /** The pom puts target/cscript on the tests' PATH; the cscript.exe stand-in goes there under the engine's fixed name. */
    @BeforeClass
    public static void linkCscriptStandIn() throws Exception
    {
        Files.createDirectories(CSCRIPT.getParent());
        Files.deleteIfExists(CSCRIPT);
        Files.createSymbolicLink(CSCRIPT, new File("../stubs/cscript/cscript.exe").getCanonicalFile().toPath());
    }

    /** The script is written and cscript started; the stand-in's failure ends as a ScriptException of the run. */
    @Test
    public void evalRunsCscript() throws Exception
    {
        assertTrue(new ScriptEngineManager().getEngineByExtension("vbs") instanceof VBScriptScriptEngine);
        ScriptEngine engine = new ScriptEngineManager().getEngineByName("VBScript");
        try {
            engine.eval("WScript.StdOut.Write 1");
            fail("cscript stand-in ran no script");
        } catch (ScriptException ex) {
            assertNull("cscript was not started: " + ex.getCause(), ex.getCause());
        }
    }

    /** The host reads the context's reader to its end; an array in an array comes back as lists. */
    @Test(timeout = 30000)
    public void hostReadsTheContextReaderAndItsNestedArrayIsParsed() throws Exception
    {
        Files.delete(CSCRIPT);
        Files.write(CSCRIPT, "#!/bin/sh\nx=$(cat)\necho \"Array(\\\"$x\\\",Array(2,3))\"\n".getBytes());
        CSCRIPT.toFile().setExecutable(true);
        try {
            ScriptContext context = new SimpleScriptContext();
            context.setReader(new StringReader("a b\n"));
            context.setWriter(new StringWriter());
            assertEquals(Arrays.asList("a b", Arrays.asList(2L, 3L)),
                    new ScriptEngineManager().getEngineByName("VBScript").eval("WScript.StdOut.Write WScript.StdIn.ReadAll", context));
        } finally {
            linkCscriptStandIn();
        }
    }

    /**
     * A failing run's exception carries all of the host's error output: a host that writes 60000
     * characters at once just before its end, run ten times (each time, the output's reader is still behind).
     */
    @Test
    public void failureCarriesTheWholeErrorOutput() throws Exception
    {
        Files.delete(CSCRIPT);
        Files.write(CSCRIPT, "#!/bin/sh\nx=$(head -c 60000 /dev/zero | tr '\\0' x)\nprintf %s \"$x\" >&2\nexit 1\n".getBytes());
        CSCRIPT.toFile().setExecutable(true);
        try {
            for (int i = 0; i < 10; i++) {
                try {
                    new ScriptEngineManager().getEngineByName("VBScript").eval("WScript.StdErr.Write 1");
                    fail("the host failed");
                } catch (ScriptException ex) {
                    String m = ex.getMessage();
                    assertTrue("error text of " + m.length() + " characters", m.equals("x".repeat(60000)));
                }
            }
        } finally {
            linkCscriptStandIn();
        }
    }
}
