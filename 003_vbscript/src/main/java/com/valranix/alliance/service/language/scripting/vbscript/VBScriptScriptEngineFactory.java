/*
 * Describes the VBScript engine to javax.script, giving fixed names, the extension "vbs" and one
 * MIME type by which ScriptEngineManager can choose it. It also offers helpers that write VBScript
 * source. getParameter answers the standard keys from the same getters, and the language version
 * comes from VBScriptScriptEngine's static method. Each getScriptEngine call builds a new engine
 * tied to this factory.
 */
package com.valranix.alliance.service.language.scripting.vbscript;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineFactory;

/**
 * Factory of {@link VBScriptScriptEngine}, found by <code>ScriptEngineManager</code> through
 * <code>META-INF/services/javax.script.ScriptEngineFactory</code>.
 */
public class VBScriptScriptEngineFactory implements ScriptEngineFactory {
    /**
     * The first name, "vbscript", is the value given for ScriptEngine.NAME.
     */
    private static final List<String> names = Collections.unmodifiableList(Arrays.asList("vbscript", "VBScript", "vbs"));
    private static final List<String> extensions = Collections.unmodifiableList(Arrays.asList("vbs"));
    private static final List<String> mimeTypes = Collections.unmodifiableList(Arrays.asList("text/vbscript"));

    public String getEngineName() {
        return "VBScript Script Engine";
    }

    public String getEngineVersion() {
        return "1.0";
    }

    public List<String> getExtensions() {
        return extensions;
    }

    public List<String> getMimeTypes() {
        return mimeTypes;
    }

    public List<String> getNames() {
        return names;
    }

    public String getLanguageName() {
        return "VBScript";
    }

    /** Asks cscript once; "unknown" if that fails. */
    public String getLanguageVersion() {
        return VBScriptScriptEngine.getLanguageVersion();
    }

    public Object getParameter(String key) {
        // Unknown keys give null, and a null key throws NullPointerException.
        if (key.equals(ScriptEngine.ENGINE)) {
            return getEngineName();
        } else if (key.equals(ScriptEngine.ENGINE_VERSION)) {
            return getEngineVersion();
        } else if (key.equals(ScriptEngine.NAME)) {
            return names.get(0);
        } else if (key.equals(ScriptEngine.LANGUAGE)) {
            return getLanguageName();
        } else if (key.equals(ScriptEngine.LANGUAGE_VERSION)) {
            return getLanguageVersion();
        }
        return null;
    }

    public String getMethodCallSyntax(String obj, String m, String... args) {
        StringBuffer sb = new StringBuffer();
        sb.append(obj).append(".").append(m).append("(");
        // The counter is advanced inside the body, so a comma goes only between arguments. For
        // example, obj "o", m "m" and args "1","2" give "o.m(1,2)", while no args give "o.m()".
        for (int i = 0; i < args.length;) {
            sb.append(args[i]);
            if (++i < args.length)
                sb.append(",");
        }
        return sb.append(")").toString();
    }

    public String getOutputStatement(String toDisplay) {
        // VBScript escapes a quote inside a string by doubling it. For example, say "hi" gives
        // WScript.StdOut.Write "say ""hi""".
        return "WScript.StdOut.Write \"" + toDisplay.replace("\"", "\"\"") + "\"";
    }

    public String getProgram(String... statements) {
        StringBuffer sb = new StringBuffer();
        for (String statement : statements) {
            // Statements end with CRLF, the last one included.
            sb.append(statement).append("\r\n");
        }
        return sb.toString();
    }

    public ScriptEngine getScriptEngine() {
        return new VBScriptScriptEngine(this);
    }
}
