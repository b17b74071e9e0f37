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
    /** The pom puts target/cscript on the tests' PATH; the cscript.exe stand-in goes there under the engine's fixed name. */
    @BeforeClass
    public static void linkCscriptStandIn() throws Exception
    {
        Path link = Paths.get("target", "cscript", "c:\\windows\\system32\\cscript.exe");
        Files.createDirectories(link.getParent());
        Files.deleteIfExists(link);
        Files.createSymbolicLink(link, new File("../stubs/cscript/cscript.exe").getCanonicalFile().toPath());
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
}
