package com.valranix.alliance.service.language.scripting.vbscript;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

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
