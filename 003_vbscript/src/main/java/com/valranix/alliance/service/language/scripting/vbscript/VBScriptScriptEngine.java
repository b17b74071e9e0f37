/*
 * Runs VBScript through the Windows cscript host for the javax.script API. Each evaluation writes
 * a temporary .vbs file holding Dim statements for the engine-scope bindings, the caller's script
 * and three helper functions, runs it, and turns what it printed to standard output back into Java
 * values. Java values enter VBScript as literal source text through asScriptString. They return
 * through a small recursive parser (asJavaObject with its list, map and plainEnd helpers) over the
 * text format that the helper CString writes. savedScript links the two entry points: a successful
 * eval stores its generated source, and invokeFunction reruns it behind a line that prints one
 * function's result, so eval must succeed first.
 */
package com.valranix.alliance.service.language.scripting.vbscript;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Array;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;

import javax.script.AbstractScriptEngine;
import javax.script.Bindings;
import javax.script.Invocable;
import javax.script.ScriptContext;
import javax.script.ScriptEngineFactory;
import javax.script.ScriptException;
import javax.script.SimpleBindings;

/**
 * The only state kept between calls is savedScript; the generated source and the cscript process
 * are built anew for every evaluation.
 */
public class VBScriptScriptEngine extends AbstractScriptEngine implements Invocable {
    /**
     * Factory given at construction; may be null, in which case getFactory builds a new factory on
     * each call.
     */
    private final ScriptEngineFactory myFactory;
    /**
     * Full source of the last eval whose process exited normally, bindings and helper functions
     * included; null until then, and invokeFunction refuses to run while it is null.
     */
    private String savedScript = null;

    public VBScriptScriptEngine(ScriptEngineFactory factory) {
        myFactory = factory;
    }

    /** returns the string representation of value as a VBScript expression */
    private static String asScriptString(Object value) {
        // Stays null for any type no branch matches, such as an arbitrary object; appendBinding
        // then skips the binding and invokeFunction rejects the argument.
        String vbValue = null;
        if (value == null) {
            vbValue = "Null";
        } else if (value instanceof Number) {
            vbValue = value.toString();
        } else if (value instanceof String || value instanceof Character
                || value instanceof char[]) {
            String s = (value instanceof char[]) ? new String((char[])value) : ("" + value);
            // Quotes are doubled first, as VBScript string literals require, so the quotes
            // inserted by the line-break replacements below are not doubled again. Example: He
            // said "hi" becomes "He said ""hi""" once wrapped.
            s = s.replaceAll("\"","\"\"");
            // CRLF pairs are replaced before lone CR and LF, so a pair becomes one vbCRLF rather
            // than chr(13) and chr(10); the Java text a\r\nb becomes "a"&vbCRLF&"b".
            if (s.indexOf("\r\n") >= 0)
                s = s.replaceAll("\r\n","\"&vbCRLF&\"");
            if (s.indexOf("\r") >= 0)
                s = s.replaceAll("\r","\"&chr(13)&\"");
            if (s.indexOf("\n") >= 0)
                s = s.replaceAll("\n","\"&chr(10)&\"");
            vbValue = "\"" + s + "\"";
        } else if (value instanceof Boolean) {
            return ((Boolean)value).booleanValue() ? "True" : "False";
        } else if (value instanceof java.util.Date) {
            // Dates are formatted in the JVM's default time zone and converted back inside the
            // script by the built-in CDate.
            vbValue = "CDate(\"" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((java.util.Date)value) + "\")";
        } else if (value instanceof java.io.File) {
            // CFile is one of the helpers emitted by appendLibraryFunctions; it turns the path
            // into a file object through Scripting.FileSystemObject.
            vbValue = "CFile(\"" + value + "\")";
        } else if (value.getClass().isArray()) {
            // Any Java array, primitive ones included, is walked through java.lang.reflect.Array
            // and each element converted recursively; elements that cannot be expressed become
            // Null. Example: new int[]{1,2} gives Array(1,2) and an empty array gives Array().
            StringBuffer sb = new StringBuffer();
            sb.append("Array(");
            int length = Array.getLength(value);
            for (int i = 0; i < length;) {
                Object item =  Array.get(value, i);
                String vbItem = asScriptString(item);
                sb.append((vbItem == null) ? "Null" : vbItem);
                // The pre-increment both advances the loop and decides whether a comma is needed,
                // so none follows the last element.
                if (++i < length)
                    sb.append(",");
            }
            sb.append(")");
            vbValue = sb.toString();
        } else if (value instanceof java.util.Iterator || value instanceof java.lang.Iterable) {
            StringBuffer sb = new StringBuffer();
            sb.append("Array(");
            // An Iterator passed in is consumed by this walk, while an Iterable supplies a fresh
            // iterator of its own.
            java.util.Iterator itr = (value instanceof java.util.Iterator) ?
                    (java.util.Iterator)value : ((java.lang.Iterable)value).iterator();
            while (itr.hasNext()) {
                Object item = itr.next();
                String vbItem = asScriptString(item);
                sb.append((vbItem == null) ? "Null" : vbItem);
                if (itr.hasNext())
                    sb.append(",");
            }
            sb.append(")");
            vbValue = sb.toString();
        } else if (value instanceof java.util.Map) {
            java.util.Map map = (java.util.Map)value;

            StringBuffer sb = new StringBuffer();
            // Keys and values alternate in one flat array that the CDictionary helper pairs up
            // again, each pair on its own source line through VBScript's _ line continuation.
            // Example: a map of "a" to 1 yields CDictionary(Array(_ and then "a",1)) on the next
            // line.
            sb.append("CDictionary(Array(_\r\n");
            java.util.Iterator itr = map.entrySet().iterator();
            while (itr.hasNext()) {
                java.util.Map.Entry entry = (java.util.Map.Entry)itr.next();
                String keyItem = asScriptString(entry.getKey());
                String valItem = asScriptString(entry.getValue());
                sb.append(keyItem);
                sb.append(",");
                sb.append(valItem);
                if (itr.hasNext())
                    sb.append(",_\r\n");
            }
            sb.append("))");
            vbValue = sb.toString();
        }
        return vbValue;
    }

    /** returns true if string s is a valid VBScript variable */
    private static boolean isValidVariable(String s) {
        // Names must start with an ASCII letter and hold only ASCII letters, digits and
        // underscores; any other name, such as one with a dot or a leading underscore, is silently
        // left out of the script.
        return s.matches("[a-zA-Z][a-zA-Z0-9_]*");
    }

    /** appends a variable declaration and assignment to a string buffer */
    private static void appendBinding(StringBuffer sb, String name, Object value) {
        // Example: name count with value 3 appends Dim count: count = 3 and a CRLF, the two
        // statements sharing one line joined by the colon.
        if (isValidVariable(name)) {
            String scriptValue = asScriptString(value);
            if (scriptValue != null) {
                sb.append("Dim ");
                sb.append(name);
                sb.append(": ");
                // Values built by CFile or CDictionary are objects, and VBScript needs Set to
                // assign an object reference.
                if (scriptValue.startsWith("CFile") || scriptValue.startsWith("CDictionary"))
                    sb.append("set ");
                sb.append(name);
                sb.append(" = ");
                sb.append(scriptValue);
                sb.append("\r\n");
            }
        }
    }

    /** appends coerce functions to a string buffer */
    private static void appendLibraryFunctions(StringBuffer sb) {
        // CDictionary walks the flat key/value array from its upper bound down in steps of two,
        // adding x(i-1) as key and x(i) as value. Example: Array("a",1,"b",2) has upper bound 3,
        // so b is added first, then a at i = 1, and the loop stops at -1; an empty array has upper
        // bound -1 and adds nothing.
        sb.append("Function CDictionary(x)\r\n");
        sb.append("  set CDictionary = CreateObject(\"Scripting.Dictionary\")\r\n");
        sb.append("  i = Ubound(x)\r\n");
        sb.append("  while i >= 0\r\n");
        sb.append("    CDictionary.Add x(i-1), x(i)\r\n");
        sb.append("    i = i-2\r\n");
        sb.append("  Wend\r\n");
        sb.append("End Function\r\n");
        sb.append("Function CFile(x)\r\n");
        sb.append("  set fs = CreateObject(\"Scripting.FileSystemObject\")\r\n");
        sb.append("  set CFile = fs.GetFile(x)\r\n");
        sb.append("End Function\r\n");
        // CString serializes a VBScript value into the text asJavaObject parses: Null for Empty or
        // Null, quoted strings with doubled quotes, Date("...") and File("...") wrappers,
        // Dictionary(key:value,...) with a colon between key and value, Array(...) built
        // recursively, and Object("TypeName") for other objects. Object(...) is not a form
        // asJavaObject accepts, so output containing it comes back as the raw text string.
        sb.append("Function CString(x)\r\n");
        sb.append("  If isEmpty(x) OR isNull(x) Then\r\n");
        sb.append("    CString = \"Null\"\r\n");
        sb.append("  ElseIf TypeName(x) = \"String\" Then\r\n");
        sb.append("    CString = \"\"\"\" & Replace(x, \"\"\"\", \"\"\"\"\"\") & \"\"\"\"\r\n");
        sb.append("  ElseIf TypeName(x) = \"Boolean\" Then\r\n");
        sb.append("    CString = \"\" & x\r\n");
        sb.append("  ElseIf TypeName(x) = \"Date\" Then\r\n");
        sb.append("    CString = \"Date(\"\"\" & x & \"\"\")\"\r\n");
        sb.append("  ElseIf TypeName(x) = \"Dictionary\" Then\r\n");
        sb.append("    r = \"Dictionary(\"\r\n");
        sb.append("    keys = x.keys\r\n");
        sb.append("    max = x.Count-1\r\n");
        sb.append("    For i = 0 To max\r\n");
        sb.append("      k = keys(i)\r\n");
        sb.append("      r = r & CString(k) & \":\" & CString(x.Item(k))\r\n");
        sb.append("      If i < max Then\r\n");
        sb.append("        r = r & \",\"\r\n");
        sb.append("      End If\r\n");
        sb.append("    Next\r\n");
        sb.append("    CString = r & \")\"\r\n");
        sb.append("  Elseif TypeName(x) = \"File\" Then\r\n");
        sb.append("    CString = \"File(\"\"\" & x.Path & \"\"\")\"\r\n");
        sb.append("  Elseif isObject(x) Then\r\n");
        sb.append("    CString = \"Object(\"\"\" & TypeName(x) & \"\"\")\"\r\n");
        sb.append("  ElseIf isNumeric(x) Then\r\n");
        sb.append("    CString = \"\" & x\r\n");
        sb.append("  ElseIf IsArray(x) Then\r\n");
        sb.append("    r = \"Array(\"\r\n");
        sb.append("    max = UBound(x)\r\n");
        sb.append("    For i = 0 To max\r\n");
        sb.append("      r = r & CString(x(i))\r\n");
        sb.append("      If i < max Then\r\n");
        sb.append("        r = r & \",\"\r\n");
        sb.append("      End If\r\n");
        sb.append("    Next\r\n");
        sb.append("    CString = r & \")\"\r\n");
        sb.append("  Else\r\n");
        sb.append("    CString = \"Object(\"\"\" & TypeName(x) & \"\"\")\"\r\n");
        sb.append("  End If\r\n");
        sb.append("End Function\r\n");
    }
    
    /**
     * Generated source order is bindings, then the caller's script, then the helper functions,
     * each part ending in CRLF. savedScript is assigned only after the run returns normally, so a
     * failing script leaves the previously saved source in place.
     */
    private Object eval(String script, ScriptContext scriptContext, Bindings bindings) throws ScriptException {
        StringBuffer sb = new StringBuffer();
        for (java.util.Map.Entry<String,Object> entry : bindings.entrySet()) {
            String name = entry.getKey();
            Object value = entry.getValue();
            appendBinding(sb,name,value);
        }
        sb.append(script);
        sb.append("\r\n");
        appendLibraryFunctions(sb);
        String sWithBindings = sb.toString();
        Object result = eval(sWithBindings,scriptContext.getReader(),scriptContext.getWriter(),
                scriptContext.getErrorWriter());
        savedScript = sWithBindings;
        return result;
    }

    /** executes the specified script with cscript and converts its standard output
     * into a java object.
     * @param script The script to be executed.
     * @param in The input stream for this VB Script engine.
     * @param out The output stream for this VB Script engine.
     * @param err The error stream for this VB Script engine.
     * @return The value written by the script to its standard output, or null if it wrote nothing.
     * @exception ScriptException if the script exits with an error status or cannot be run.
     */
    private static Object eval(String script, Reader in, Writer out, Writer err)
            throws ScriptException {
        File tempFile = null;
        try {
            // PrintStream encodes the script in the platform default charset; the file is deleted
            // after the process ends and again in finally for the failure paths.
            tempFile = File.createTempFile("vbscript", ".vbs");
            PrintStream scriptStream = new PrintStream(new FileOutputStream(tempFile));
            scriptStream.print(script);
            scriptStream.close();
            ProcessBuilder processBuilder = new ProcessBuilder();
            // //Nologo suppresses the host banner, which would otherwise be mixed into the
            // standard output that is parsed as the result; //I selects interactive mode.
            processBuilder.command("c:\\windows\\system32\\cscript.exe","//Nologo",
                    "//I",tempFile.getAbsolutePath());
            final Process process = processBuilder.start();
            // Input is pumped on its own thread, character by character, only when the context
            // supplies a reader.
            if (in != null) {
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            OutputStream pout = process.getOutputStream();
                            int c;
                            // Only a ready reader is read, so a console reader left without input
                            // does not hold this thread once the script has ended.
                            while (process.isAlive()) {
                                if (!in.ready()) {
                                    Thread.sleep(10);
                                    continue;
                                }
                                if ((c = in.read()) < 0)
                                    break;
                                pout.write(c);
                                // Flushing only when no more input is ready sends a burst as one
                                // write yet still delivers a partial line the script may be
                                // waiting on.
                                if (!in.ready())
                                    pout.flush();
                            }
                            // Closing the process input signals end of input to the script once
                            // the reader ends or the process exits; any exception silently ends
                            // the pump.
                            pout.close();
                        } catch (Exception ex) {
                        }
                    }
                }.start();
            }
            // Standard output and error are drained on two threads while this thread waits for
            // exit, so neither pipe can fill and stall cscript; each is collected whole in memory.
            final StringWriter soutWriter = new StringWriter();
            Thread outThread = new Thread() {
                @Override
                public synchronized void run() {
                    try {
                        InputStream pin = process.getInputStream();
                        int c;
                        while ((c = pin.read()) >= 0) {
                            soutWriter.write(c);
                        }
                    } catch (Throwable ex) {
                    }
                    notify();
                }
            };
            outThread.start();
            final StringWriter serrWriter = new StringWriter();
            Thread errThread = new Thread() {
                @Override
                public synchronized void run() {
                    try {
                        InputStream pin = process.getErrorStream();
                        int c;
                        while ((c = pin.read()) >= 0) {
                            serrWriter.write(c);
                        }
                    } catch (Throwable ex) {
                    }
                    notify();
                }
            };
            errThread.start();
            // waitFor can return before the reader threads have copied their last bytes, so each
            // text is taken only through collected, which waits for its reader.
            int status = process.waitFor();
            tempFile.delete();
            Object result = null;
            if (status != 0) {
                // A non-zero exit status makes the captured error text the exception message;
                // standard output is then dropped and the caller's writers receive nothing.
                throw new ScriptException(collected(errThread, serrWriter));
            } else {
                String outstr = collected(outThread, soutWriter);
                // Surrounding whitespace, including any trailing line break, is removed before
                // parsing.
                String s = outstr.trim();
                if (s.endsWith("\r"))
                    s = s.substring(0,s.lastIndexOf('\r'));
                else if (s.endsWith("\n"))
                    s = s.substring(0,s.lastIndexOf('\n'));
                // The test uses the untrimmed text, so output of only whitespace parses the empty
                // string, fails both number parses and yields "" rather than null, while no output
                // at all yields null. Only ParseException falls back to the raw text; other
                // runtime errors the parser throws on malformed text reach the Throwable handler
                // and become a ScriptException.
                if (outstr.length() > 0) {
                    try {
                        result = asJavaObject(s);
                    } catch (ParseException pex) {
                        result = s;
                    }
                }
                // The untrimmed output and the error text go to the caller's writers only after a
                // successful run; failures writing to them are ignored.
                if (out != null) {
                    try {
                        out.write(outstr); 
                    } catch (Exception ex2) {
                    }
                }
                if (err != null) {
                    try {
                        err.write(collected(errThread, serrWriter));
                    } catch (Exception ex2) {
                    }
                }
            }
            return result;
        } catch (ScriptException ex) {
            throw ex;
        } catch (Throwable ex) {
            ScriptException scriptException = new ScriptException("VBScript");
            scriptException.initCause(ex);
            throw scriptException;
        } finally {
            if (tempFile != null)
                tempFile.delete();
        }
    }

    /**
     * The text that reader, a thread copying a process stream into text, collected, read only after
     * the reader is done. The reader's run method holds its own monitor from start to finish, so it
     * cannot reach its notify between the isAlive test and the wait.
     */
    private static String collected(Thread reader, StringWriter text) throws InterruptedException {
        synchronized(reader) {
            if (reader.isAlive())
                reader.wait();
            return text.toString();
        }
    }

    /** overrides default method by adding all of the variable bindings as VB
     * Script variables. Dictionaries are created for maps, arrays are created
     * for arrays (Java and VB), and files are created for Java File objects.
     */
    @Override
    public Object eval(String script, ScriptContext scriptContext)
            throws ScriptException {
        // Only engine-scope bindings become VBScript variables; global-scope bindings are not
        // passed to the script.
        Bindings bindings = scriptContext.getBindings(ScriptContext.ENGINE_SCOPE);
        return eval(script,scriptContext,bindings);
    }

    /**
     * The reader is read to its end but not closed here.
     */
    @Override
    public Object eval(Reader reader, ScriptContext scriptContext)
            throws ScriptException {
        try {
            StringWriter script = new StringWriter();
            int data;
            // The whole reader is read into memory before evaluating. An IOException is reported
            // as a ScriptException.
            while ((data = reader.read()) != -1) {
                script.write(data);
            }
            script.flush();
            return eval(script.toString(),scriptContext);
        } catch (java.io.IOException ioex) {
            ScriptException scriptException = new ScriptException("VBScript");
            scriptException.initCause(ioex);
            throw scriptException;
        }
    }

    @Override
    public Bindings createBindings() {
        return new SimpleBindings();
    }

    @Override
    public ScriptEngineFactory getFactory() {
        // Without a factory from the constructor a new VBScriptScriptEngineFactory is created on
        // every call, so successive calls do not return the same instance.
        if (myFactory == null) {
            return new VBScriptScriptEngineFactory();
        } else {
            return myFactory;
        }
    }

    /**
     * Used to call top-level procedures and functions defined in scripts.
     *
     * @param  name  The name of the procedure or function to be called.
     * @param  args  Arguments to pass to the procedure or function
     * @return The value returned by the procedure or function
     *
     * @exception ScriptException  if an error occurrs during invocation
     *            of the method.
     * @exception NoSuchMethodException  if method with given name or
     *            matching argument types cannot be found.
     *
     * @exception NullPointerException if method name is null.
     */
    @Override
    public Object invokeFunction(String name, Object... args)
            throws ScriptException, NoSuchMethodException {
        if (name == null) {
            throw new NullPointerException("name cannot be null");
        }
        // Functions are found only in the source saved by the last successful eval, so nothing can
        // be called before one.
        if (savedScript == null) {
            throw new NoSuchMethodException(name);
        }
        try {
            // The generated source starts with one line that prints CString of the call and quits,
            // followed by the saved source, whose Function definitions serve the call; its
            // top-level statements, binding assignments included, come after WScript.Quit and do
            // not run. Example: name Add with arguments 1 and 2 gives WScript.StdOut.Write
            // CString(Add(1,2)) : WScript.Quit.
            StringBuffer sb = new StringBuffer();
            sb.append("WScript.StdOut.Write CString(");
            sb.append(name);
            sb.append("(");
            for (int i = 0; i < args.length;) {
                String s = asScriptString(args[i]);
                if (s == null) {
                    // An argument that asScriptString cannot express, such as an arbitrary object,
                    // stops the call with a ScriptException naming its index.
                    throw new ScriptException("arg["+i+"]: Invalid VBScript parameter value");
                }
                sb.append(s);
                if (++i < args.length) {
                    sb.append(",");
                }
            }
            sb.append(")) : ");
            sb.append("WScript.Quit\r\n");
            sb.append(savedScript);
            sb.append("\r\n");
            String s = sb.toString();
            StringWriter err = new StringWriter();
            // There is no reader or output writer: the result comes only from parsing standard
            // output, and standard error is captured into err. A non-zero exit still surfaces as a
            // ScriptException from eval, while error text under a zero exit status is reported as
            // NoSuchMethodException.
            Object result = eval(s,null,null,err);
            String errStr = err.toString().trim();
            if (errStr.length() > 0) {
                throw new NoSuchMethodException(name+": "+errStr);
            }
            return result;
        } catch (ScriptException ex) {
            throw ex;
        } catch (NoSuchMethodException ex) {
            throw ex;
        } catch (Throwable ex) {
            ScriptException scriptException = new ScriptException("VBScript");
            scriptException.initCause(ex);
            throw scriptException;
        }
    }

    /**
     * Method invocation on script objects is not supported; always returns null.
     */
    @Override
    public Object invokeMethod(final Object thiz, final String name, final Object... args)
            throws ScriptException, NoSuchMethodException {
        return null;
    }

    /**
     * Interface implementations are not supported; always returns null.
     */
    @Override
    public <T> T getInterface(Class<T> clasz) {
        return null;
    }

    /**
     * Interface implementations are not supported; always returns null.
     */
    @Override
    public <T> T getInterface(Object thiz, Class<T> clasz) {
        return null;
    }

    /**
     * Parses an Array(...) whose A sits at index i, adding each element to list, and returns the
     * index just past the matching closing parenthesis so a caller can continue there. Example:
     * Array(1,"x") adds 1L and "x".
     */
    private static int asJavaListObject(String s, int i, java.util.List<Object> list)
            throws ParseException {
        String sep = ",";
        char endch = ')';
        i += "Array(".length();
        while (true)
        {
            // Whitespace before an element or the closing parenthesis is skipped, so Array( )
            // gives an empty list; running off the end of s throws
            // StringIndexOutOfBoundsException, not ParseException.
            if (Character.isWhitespace(s.charAt(i))) {
                i++;
                continue;
            }
            if (s.charAt(i) == endch) {
                return i+1;
            }
            Object obj = null;
            // A quoted element ends at the first quote not followed by another quote, so doubled
            // quotes stay inside it. Example: for "a""b" followed by a comma, the quote pair in
            // the middle is stepped over and the element ends at the last quote, which
            // asJavaObject turns into a"b.
            if (s.startsWith("\"", i)) {
                int j = i;
                while (true)
                {
                    j = s.indexOf('"',j+1);
                    if (s.charAt(j+1) != '"')
                        break;
                    j++;
                }
                String subs = s.substring(i,j+1);
                obj = asJavaObject(subs);
                i = j+1;
            } else if (s.startsWith("Array(", i)) {
                java.util.List<Object> sublist = new java.util.ArrayList<Object>();
                i = asJavaListObject(s, i, sublist);
                obj = sublist;
            } else if (s.startsWith("Dictionary(", i)) {
                java.util.Map<Object,Object> submap = new java.util.HashMap<Object,Object>();
                i = asJavaMapObject(s, i, submap);
                obj = submap;
            } else {
                // A plain element such as a number ends at the next comma or ")", whichever comes
                // first. For example Array(1,2) yields 1 and then 2.
                int j = plainEnd(s, i, sep, endch);
                if (j < 0) {
                    j = s.indexOf(endch,i+1);
                }
                String subs = s.substring(i,j);
                obj = asJavaObject(subs);
                i = j;
            }
            list.add(obj);
            // the character after an element is either a separator or the closing parenthesis
            if (s.charAt(i++) == endch)
                return i;
        }
    }

    /**
     * Parses Dictionary(key:value,...) starting at i like asJavaListObject, with a colon between
     * key and value and a comma between entries, and returns the index past the closing
     * parenthesis. The map is a HashMap, so entry order is not kept. Example:
     * Dictionary("a":1,"b":2) maps "a" to 1L and "b" to 2L.
     */
    private static int asJavaMapObject(String s, int i, java.util.Map<Object,Object> map)
            throws ParseException {
        String sep = ":";
        char endch = ')';
        i += "Dictionary(".length();
        while (true)
        {
            if (Character.isWhitespace(s.charAt(i))) {
                i++;
                continue;
            }
            if (s.charAt(i) == endch) {
                return i+1;
            }
            Object key = null;
            if (s.startsWith("\"", i)) {
                int j = i;
                while (true) {
                    j = s.indexOf('"',j+1);
                    if (s.charAt(j+1) != '"')
                        break;
                    j++;
                }
                String subs = s.substring(i,j+1);
                key = asJavaObject(subs);
                i = j+1;
            } else if (s.startsWith("Array(", i)) {
                java.util.List<Object> sublist = new java.util.ArrayList<Object>();
                i = asJavaListObject(s, i, sublist);
                key = sublist;
            } else if (s.startsWith("Dictionary(", i)) {
                java.util.Map<Object,Object> submap = new java.util.HashMap<Object,Object>();
                i = asJavaMapObject(s, i, submap);
                key = submap;
            } else {
                // A plain key runs up to the next colon and is trimmed; with no later colon the
                // key stays null and i is left at the key's start.
                int j = s.indexOf(sep,i+1);
                if (j >= 0) {
                    String subs = s.substring(i,j).trim();
                    key = asJavaObject(subs);
                    i = j;
                }
            }
            // The colon between key and value is required; without it a ParseException reports the
            // position just after the key.
            if (!s.startsWith(sep,i++))
                throw new ParseException("Malformed Dictionary entry",i);
            if (s.startsWith("\"", i)) {
                int j = i;
                while (true) {
                    j = s.indexOf('"',j+1);
                    if (s.charAt(j+1) != '"')
                        break;
                    j++;
                }
                String subs = s.substring(i,j+1);
                Object value = asJavaObject(subs);
                map.put(key,value);
                i = j+1;
            } else if (s.startsWith("Array(", i)) {
                java.util.List<Object> sublist = new java.util.ArrayList<Object>();
                i = asJavaListObject(s, i, sublist);
                map.put(key,sublist);
            } else if (s.startsWith("Dictionary(", i)) {
                java.util.Map<Object,Object> submap = new java.util.HashMap<Object,Object>();
                i = asJavaMapObject(s, i, submap);
                map.put(key,submap);
            } else {
                // a plain value ends at the next entry separator or at the closing parenthesis
                int j = plainEnd(s, i, ",", endch);
                if (j < 0) {
                    j = s.indexOf(endch,i+1);
                }
                if (j >= 0) {
                    String subs = s.substring(i,j);
                    Object value = asJavaObject(subs);
                    map.put(key,value);
                    i = j;
                }
            }
            if (s.charAt(i++) == endch)
                return i;
        }
    }

    /** index of the separator or closing parenthesis, whichever comes first, that ends the plain
     * item at i; a quoted Name("...") argument is skipped. */
    private static int plainEnd(String s, int i, String sep, char endch) {
        int p = i;
        while (p < s.length() && Character.isLetter(s.charAt(p)))
            p++;
        // Example: in Array(Object("a,b"),2) with i at the O, the letters Object are skipped, the
        // quoted argument ends at the quote before its ), i moves to that ), and the search from
        // the next character finds the comma before 2, so the comma inside the quotes does not
        // split the item.
        int q = s.startsWith("(\"", p) ? s.indexOf("\")", p) : -1;
        if (q >= 0)
            i = q + 1;
        // Both searches begin after i, so the item's first character is never taken as its end; -1
        // is returned only when neither is found.
        int j = s.indexOf(sep, i+1);
        int k = s.indexOf(endch, i+1);
        return (j < 0 || (k >= 0 && k < j)) ? k : j;
    }

    /** returns the java Object represented by the string s using VBScript syntax.
     * DATES CANNOT BE PARSED CORRECTLY IF THEY CONTAIN COMMAS!
     */
    private static Object asJavaObject(String s) throws ParseException {
        if (s == null || s.equals("Null")) {
            return null;
        } else if (s.startsWith("Array(")) {
            java.util.List<Object> list = new java.util.ArrayList<Object>();
            asJavaListObject(s, 0, list);
            return list;
        } else if (s.startsWith("Dictionary(")) {
            java.util.Map<Object,Object> map = new java.util.HashMap<Object,Object>();
            asJavaMapObject(s, 0, map);
            return map;
        } else if (s.startsWith("Date(")) {
            // This strips the leading Date(" and the trailing "). The rest is parsed with the
            // default locale's short date and time formats, with or without seconds, or either alone.
            String dateStr = s.substring("Date(".length()+1,s.length()-2);
            java.util.Date date = null;
            DateFormat[] formats = {
                    DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM),
                    SimpleDateFormat.getInstance(),
                    DateFormat.getDateInstance(DateFormat.SHORT),
                    DateFormat.getTimeInstance(DateFormat.MEDIUM) };
            // A format is accepted only if it consumed the whole string, so a date-only format
            // cannot match text that also carries a time; formats are tried in array order and the
            // first full match wins.
            for (int f = 0; date == null && f < formats.length; f++) {
                ParsePosition pos = new ParsePosition(0);
                java.util.Date parsed = formats[f].parse(dateStr, pos);
                if (pos.getIndex() == dateStr.length())
                    date = parsed;
            }
            if (date != null)
                return date;
            throw new ParseException(s,0);
        } else if (s.startsWith("File(")) {
            // Strips the leading File(" and the trailing ") around the path.
            String fileStr = s.substring("File(".length()+1,s.length()-2);
            return new java.io.File(fileStr);
        } else if (s.equals("False")) {
            return Boolean.FALSE;
        } else if (s.equals("True")) {
            return Boolean.TRUE;
        } else if (s.startsWith("\"") && s.endsWith("\"")) {
            // Doubled quotes inside a quoted string become single quotes again. Example: "say
            // ""hi""" becomes say "hi".
            return s.substring(1, s.length()-1).replaceAll("\"\"", "\"");
        } else {
            try {
                // Whole numbers become Long and others Double, so 42 gives 42L and 2.5 gives 2.5;
                // text that neither parse accepts raises ParseException.
                return Long.parseLong(s);
            } catch (Exception ex) {
            }
            try {
                return Double.parseDouble(s);
            } catch (Exception ex) {
                throw new ParseException(s,0);
            }
        }
    }

    /**
     * Cached version text: null until first asked, then either "unknown" or what the version
     * script printed.
     */
    private static String languageVersion = null;
    
    /**
     * The first call runs cscript through the static eval directly, without bindings or helper
     * functions; later calls return the cached text.
     */
    static String getLanguageVersion() {
	    if (languageVersion == null) {
	    	languageVersion = "unknown"; // avoid doing this multiple times
	    	// Any failure, including a non-zero exit or cscript not starting, leaves "unknown" in
	    	// place and is not retried. The raw standard output is taken from the writer rather
	    	// than the parsed result, so the version stays text of the form major.minor.
	    	try {
		    	String script = "WScript.StdOut.write ScriptEngineMajorVersion" +
		    				" & \".\" & ScriptEngineMinorVersion";
		    	StringWriter versionWriter = new StringWriter();
		    	eval(script,null,versionWriter,null);
		    	languageVersion = versionWriter.toString();
	    	} catch (Throwable t) {
	    	}
	    }
        return languageVersion;
    }
}
