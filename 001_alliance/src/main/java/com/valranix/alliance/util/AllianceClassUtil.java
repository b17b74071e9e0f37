package com.valranix.alliance.util;

import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.Beans;
import java.beans.Customizer;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLDecoder;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * Class utility methods useful for support introspection not supported directly by {@link Class}.
 *
 */
public class AllianceClassUtil
{
    /**
     * Only static methods are offered, and the private constructor prevents instances.
     */
    private AllianceClassUtil()
    {
    }

    /**
     * Return the full class name, segmenting and trimming as necessary.
     * 
     * @param cls
     * @param maxElements
     *            the number of elements to show (prefixed by ".." if necessary)
     * @return a displayable class name
     */
    public static String displayClassName(Class cls, int maxElements)
    {
        // cls must be non-null.
        return displayClassName(cls.getName(), maxElements);
    }

    /**
     * Return the full class name, segmenting and trimming as necessary.
     * 
     * @param className
     * @param maxElements
     *            the number of elements to show (prefixed by ".." if necessary)
     * @return a displayable class name
     */
    public static String displayClassName(String className, int maxElements)
    {
        String displayClassName = className;
        // split takes a regular expression, so the dot is escaped; an unescaped "." would match
        // every character.
        String[] classNameElements = className.split("\\.");
        int len = classNameElements.length;

        // Keeps only the last maxElements dot-separated parts behind a ".." marker, with "."
        // joined before each kept part. "java.util.concurrent.ConcurrentHashMap" with maxElements
        // 2 becomes "...concurrent.ConcurrentHashMap". With maxElements zero or less, any name
        // becomes "..".
        if (len > maxElements)
        {
            displayClassName = "..";
            for (int i = maxElements; i >= 1; i--)
            {
                displayClassName = displayClassName + "." + classNameElements[len - i];
            }
            return displayClassName;
        }
        else
        {
            return displayClassName;
        }
    }

    /**
     * Create a new instance of the <code>classDeclaration</code>. The
     * classloader available via {@link Thread#getContextClassLoader()} is used to
     * locate the named class. If it is <code>null</code>, then the classloader by
     * which this class was loaded is used.
     * 
     * @param classDeclaration
     * @throws ClassNotFoundException
     */
    public static Object newInstance(String classDeclaration) throws ClassNotFoundException
    {
        // The thread's context class loader is preferred; when a thread has none, this class's own
        // loader is used.
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        if (cl == null)
        {
            cl = AllianceClassUtil.class.getClassLoader();
        }
        return newInstance(classDeclaration, cl);
    }

    /**
     * Create a new instance of the <code>classDeclaration</code>. The
     * <code>classloader</code> is used to locate the named class.
     * 
     * @param classDeclaration
     * @param cl
     * @throws ClassNotFoundException
     */
    public static Object newInstance(String classDeclaration, ClassLoader cl) throws ClassNotFoundException
    {
        Class classForDeclaration = forName(classDeclaration, cl);

        // Array declarations carry their sizes in the brackets, e.g. "int[3][4]". forName ignores
        // the sizes and resolves int[][], while the parsing below reads them so Array.newInstance
        // can build a 3 by 4 array.
        if (classForDeclaration.isArray())
        {
            try
            {
                int count = 0;
                int i = 0;
                // Counts every '[' after index 0, which gives an upper bound on the number of
                // sizes. For "int[3][4]" count is 2.
                while ((i = classDeclaration.indexOf('[', i + 1)) > 0)
                {
                    count++;
                }

                // Get multi-dimensional array
                int[] dims = new int[count];
                count = 0;
                boolean nodim = false;
                int pos = classDeclaration.indexOf('[');
                // Text before the first '[' is the element type. It is resolved separately because
                // Array.newInstance takes the component type plus one size per dimension.
                String baseClassName = classDeclaration.substring(0, pos);
                Class baseClassForDeclaration = forName(baseClassName, cl);
                int j;

                for (; pos < classDeclaration.length(); pos = j + 1)
                {
                    // Each step must start on a '['. Text between a ']' and the next '[', as in
                    // "int[3]x[4]", is a parse error.
                    if (classDeclaration.charAt(pos) != '[')
                    {
                        throw new ParseException("Missing '[': " + classDeclaration, pos);
                    }
                    pos++;
                    j = classDeclaration.indexOf(']', pos);
                    if (j < 0)
                    {
                        throw new ParseException("Missing ']': " + classDeclaration, pos);
                    }
                    String dimStr = classDeclaration.substring(pos, j).trim();

                    // One empty pair, as in "String[2][]", is accepted and contributes no size; a
                    // second empty pair throws.
                    if (dimStr.length() == 0)
                    {
                        if (nodim)
                        {
                            throw new ParseException("Expected ']': " + classDeclaration, pos);
                        }
                        else
                        {
                            nodim = true;
                        }
                    }
                    else
                    {
                        // Integer.parseInt throws NumberFormatException for non-numeric text. That
                        // exception is not a ParseException, so the handler below does not catch
                        // it.
                        int dim = Integer.parseInt(dimStr);
                        if (dim < 0)
                        {
                            throw new ParseException("Negative dimension: " + classDeclaration, pos);
                        }
                        dims[count++] = dim;
                    }
                }

                // Truncate the array, omitting zero dimensions;
                int[] actualDims = dims;
                // When an empty pair was skipped, fewer sizes were stored than '[' were counted,
                // so the array is trimmed to the sizes actually read.
                if (count < dims.length)
                {
                    actualDims = new int[count];
                    System.arraycopy(dims, 0, actualDims, 0, count);
                }
                // "int[]" yields no sizes at all and is rejected, since creating an array instance
                // needs a length.
                if (actualDims.length == 0)
                {
                    throw new ParseException("Must specify at least one dimension.", pos);
                }

                // The new array's elements start as null, zero or false according to the component
                // type.
                return java.lang.reflect.Array.newInstance(baseClassForDeclaration, actualDims);
            }
            catch (ParseException ex)
            {
                // Parse errors surface as ClassNotFoundException with the ParseException as cause,
                // so callers handle a single checked exception.
                throw new ClassNotFoundException(classDeclaration, ex);
            }
        }
        else
        {
            // Candidates are tried in this order: the no-argument constructor, then
            // single-argument constructors taking String "", int 0, long 0, float 0, double 0,
            // false, '\0' and byte 0. The first public constructor that completes wins. For
            // Integer, Integer("") fails and Integer(0) is returned.
            Class[] parameterTypes = new Class[]{null, String.class, int.class, long.class, float.class,
                    double.class, boolean.class, char.class, byte.class,};
            Object[] parameterValues = new Object[]{null, new String(""), new Integer(0), new Long(0),
                    new Float(0), new Double(0), Boolean.FALSE, new Character('\0'), new Byte((byte)0),};
            // Any exception, including one thrown inside a constructor, moves on to the next
            // candidate instead of propagating.
            for (int i = 0; i < parameterTypes.length; i++)
            {
                Class[] testParameterTypes = {};
                Object[] testParameterValues = {};

                // The first element of the array is null, meaning
                // try the default (no-argument) constructor first
                if (parameterTypes[i] != null)
                {
                    testParameterTypes = new Class[]{parameterTypes[i]};
                    testParameterValues = new Object[]{parameterValues[i]};
                }
                try
                {
                    Constructor constructor = classForDeclaration.getConstructor(testParameterTypes);
                    return constructor.newInstance(testParameterValues);
                }
                catch (Exception e)
                {
                    // keep trying
                }
            }
            // The only way we can get here is there is not a matching constructor
            // for this class.
            throw new ClassNotFoundException(classDeclaration);
        }
    }

    /**
     * Given a class and a string representation, return a corresponding
     * object instance of the object. If it cannot do this, then it should at
     * least return some sensible type (possibly even null)
     * 
     * @param type
     *            the type of the object to return
     * @param value
     *            the string representation of the object
     * @exception NoSuchMethodException
     *                if no appropriate constructor could be found.
     */
    public static Object valueOf(Class type, String value) throws NoSuchMethodException
    {
        Constructor theCon = null;
        // Boxing lets primitive types use their wrapper's constructors; valueOf(int.class, "12")
        // returns Integer 12.
        type = boxClass(type);
        try
        {
            // Throwable is caught, so both a missing constructor and a constructor rejecting the
            // text, such as Integer("abc"), fall through to the next attempt.
            theCon = getMatchingConstructor(type, new Class[]{String.class});
            return theCon.newInstance(value);
        }
        catch (Throwable e)
        {
            // we try a lang primitive with a single char constructor as well.
        }
        // This attempt serves Character, which has no String constructor. valueOf(char.class, "x")
        // returns Character 'x', because a char parameter is equivalent to Character.
        if (value != null && value.length() == 1)
        {
            try
            {
                theCon = getMatchingConstructor(type, new Class[]{Character.class});
                return theCon.newInstance(value.charAt(0));
            }
            catch (Throwable e)
            {
            }
        }
        // A null value that no constructor accepted yields null; a non-null value that nothing
        // could convert throws.
        if (value == null)
        {
            return null;
        }
        else
        {
            throw new NoSuchMethodException("Cannot coerce string to " + type.getName());
        }
    }

    /**
     * Given a class and a string representation, return a corresponding
     * object instance of the object. If it cannot do this, then it should at
     * least return some sensible type (possibly even null)
     * 
     * @param type
     *            the type of the object to return
     * @param value
     *            the string representation of the object
     * @exception NoSuchMethodException
     *                if no appropriate constructor could be found.
     */
    public static Object valueOf(String type, String value) throws ClassNotFoundException, NoSuchMethodException,
            InvocationTargetException, IllegalAccessException, InstantiationException
    {
        // Class.forName is used directly, so only names it accepts work here. Primitive names like
        // "int" and array names like "int[]" are not resolved.
        return valueOf(Class.forName(type), value);
    }

    /**
     * Map primitive type names to their corresponding wrapper class names.
     * 
     * @param className
     *            the class name to test for mapping to a bindable class
     */
    public static String boxClassName(String className)
    {
        if(className.equals(int.class.getName()))
        {
            return Integer.class.getName();
        }
        else if(className.equals(long.class.getName()))
        {
            return Long.class.getName();
        }
        else if(className.equals(float.class.getName()))
        {
            return Float.class.getName();
        }
        else if(className.equals(double.class.getName()))
        {
            return Double.class.getName();
        }
        else if(className.equals(short.class.getName()))
        {
            return Short.class.getName();
        }
        else if(className.equals(char.class.getName()))
        {
            return Character.class.getName();
        }
        else if(className.equals(boolean.class.getName()))
        {
            return Boolean.class.getName();
        }
        else if(className.equals(byte.class.getName()))
        {
            return Byte.class.getName();
        }
        return className;
    }

    /**
     * Map primitives to their corresponding wrapper classes.
     * 
     * @param cls
     *            the class name to test for mapping to a bindable class
     */
    public static Class boxClass(Class cls)
    {
        if(cls.equals(int.class))
        {
            return Integer.class;
        }
        else if(cls.equals(long.class))
        {
            return Long.class;
        }
        else if(cls.equals(float.class))
        {
            return Float.class;
        }
        else if(cls.equals(double.class))
        {
            return Double.class;
        }
        else if(cls.equals(short.class))
        {
            return Short.class;
        }
        else if(cls.equals(char.class))
        {
            return Character.class;
        }
        else if(cls.equals(boolean.class))
        {
            return Boolean.class;
        }
        else if(cls.equals(byte.class))
        {
            return Byte.class;
        }
        return cls;
    }

    /**
     * Map wrapper class names to their corresponding primitive type names.
     * 
     * @param className
     *            the class name to test for mapping to a primitive type
     */
    public static String unboxClassName(String className)
    {
        if(className.equals(Integer.class.getName()))
        {
            return int.class.getName();
        }
        else if(className.equals(Long.class.getName()))
        {
            return long.class.getName();
        }
        else if(className.equals(Float.class.getName()))
        {
            return float.class.getName();
        }
        else if(className.equals(Double.class.getName()))
        {
            return double.class.getName();
        }
        else if(className.equals(Short.class.getName()))
        {
            return short.class.getName();
        }
        else if(className.equals(Character.class.getName()))
        {
            return char.class.getName();
        }
        else if(className.equals(Boolean.class.getName()))
        {
            return boolean.class.getName();
        }
        else if(className.equals(Byte.class.getName()))
        {
            return byte.class.getName();
        }
        return className;
    }

    /**
     * Returns the unboxed primitive type
     */
    public static Class unboxClass(Class cls)
    {
        if(cls.equals(Integer.class))
        {
            return int.class;
        }
        else if(cls.equals(Long.class))
        {
            return long.class;
        }
        else if(cls.equals(Float.class))
        {
            return float.class;
        }
        else if(cls.equals(Double.class))
        {
            return double.class;
        }
        else if(cls.equals(Short.class))
        {
            return short.class;
        }
        else if(cls.equals(Character.class))
        {
            return char.class;
        }
        else if(cls.equals(Boolean.class))
        {
            return boolean.class;
        }
        else if(cls.equals(Byte.class))
        {
            return byte.class;
        }
        return cls;
    }

    /**
     * Convert a class name from internal form to external form. This form
     * leaves primitives alone but converts object arrays to external form
     * and leaves other class names intact. Internal form class names look
     * like Java internal class names. Specifically: <blockquote>
     * 
     * <pre>
     * internal                external
     * ----------------------  ----------
     * java.lang.Object        java.lang.Object
     * short                   short
     * [Ljava.lang.Object;     java.lang.Object[]
     * [[C                     char[][]
     * [Z                      boolean[]
     * </pre>
     * 
     * </blockquote>
     * 
     * @param className
     *            the class name in internal form.
     * @return the class name in external form.
     */
    public static String externalClassName(String className)
    {
        // Normalizing first lets either form be passed in: "int[][]" becomes "[[I" here and comes
        // back as "int[][]".
        className = internalClassName(className); // normalize internal name
        // className must be non-empty, or charAt(0) throws StringIndexOutOfBoundsException.
        if(className.charAt(0) == '[')
        {
            int ndim = 0;
            // ndim counts leading '[' characters, one per dimension. "[[Ljava.lang.String;" gives
            // 2 and leaves "Ljava.lang.String;".
            while (className.charAt(ndim) == '[')
            {
                ndim++;
            }
            className = className.substring(ndim);

            if("C".equals(className))
            {
                className = "char";
            }
            else if("Z".equals(className))
            {
                className = "boolean";
            }
            else if("I".equals(className))
            {
                className = "int";
            }
            else if("J".equals(className))
            {
                className = "long";
            }
            else if("F".equals(className))
            {
                className = "float";
            }
            else if("D".equals(className))
            {
                className = "double";
            }
            else if("B".equals(className))
            {
                className = "byte";
            }
            else if("S".equals(className))
            {
                className = "short";
            }
            else if(className.startsWith("L") && className.endsWith(";"))
            {
                // Stripping 'L' and ';' leaves "java.lang.String", and the loop below appends "[]"
                // once per dimension.
                className = className.substring(1, className.length() - 1);
            }
            else
            {
                // An element code not listed here is returned as it stands after removing the '['
                // prefixes, with no "[]" suffix.
                return className; // give up
            }
            for (; ndim > 0; ndim--)
            {
                className += "[]";
            }
        }
        return className;
    }

    /**
     * Convert a class name from external form to internal form. This form
     * leaves primitives alone but converts object arrays to internal form
     * and leaves other class names intact. Internal form class names look
     * like Java internal class names. Specifically: <blockquote>
     * 
     * <pre>
     * internal                external
     * ----------------------  ----------
     * java.lang.Object        java.lang.Object
     * short                   short
     * [Ljava.lang.Object;     java.lang.Object[]
     * [[C                     char[][]
     * [Z                      boolean[]
     * </pre>
     * 
     * </blockquote>
     * 
     * @param className
     *            the class name in external form.
     * @return the class name in internal form.
     */
    public static String internalClassName(String className)
    {
        // Handle array names of the form Type[]; names starting with '[' are left alone
        int i = className.indexOf('[');
        // Sizes inside the brackets are dropped, so "int[3]" and "int[]" both give "[I".
        if(i > 0)
        {
            String baseClassName = className.substring(0, i);
            if("char".equals(baseClassName))
            {
                baseClassName = "C";
            }
            else if("boolean".equals(baseClassName))
            {
                baseClassName = "Z";
            }
            else if("int".equals(baseClassName))
            {
                baseClassName = "I";
            }
            else if("long".equals(baseClassName))
            {
                baseClassName = "J";
            }
            else if("float".equals(baseClassName))
            {
                baseClassName = "F";
            }
            else if("double".equals(baseClassName))
            {
                baseClassName = "D";
            }
            else if("byte".equals(baseClassName))
            {
                baseClassName = "B";
            }
            else
            {
                // Any other element name is wrapped as an object type: "java.lang.String[]"
                // becomes "[Ljava.lang.String;".
                baseClassName = "L" + baseClassName + ";";
            }
            baseClassName = '[' + baseClassName;
            // One more '[' is prefixed for each further bracket found; "char[][]" gives "[[C".
            while ((i = className.indexOf('[', i + 1)) > 0)
            {
                baseClassName = '[' + baseClassName;
            }
            className = baseClassName;
            return className;
        }
        return className;
    }

    /**
     * Lookup a class given its name. This method is only necessary because
     * Class.forName() does not support primitive types or array names of the
     * form <code>int[]</code> or <code>java.lang.Object[]</code>.
     * 
     * @param className
     *            the name of the class to lookup
     * @see #newInstance
     * @return the requested class
     * @throws ClassNotFoundException
     *             if the named type is not found.
     */
    public static Class forName(String className) throws ClassNotFoundException
    {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        if (cl == null)
        {
            cl = AllianceClassUtil.class.getClassLoader();
        }
        return forName(className, cl);
    }

    /**
     * Lookup a class given its name. This method is only necessary because
     * Class.forName() does not support primitive types or array names of the
     * form <code>int[]</code> or <code>java.lang.Object[]</code>.
     * 
     * @param className
     *            the name of the class to lookup
     * @param loader
     *            the loader to use to look up the class
     * @see #newInstance
     * @return the requested class
     * @throws ClassNotFoundException
     *             if the named type is not found.
     */
    public static Class forName(String className, ClassLoader loader) throws ClassNotFoundException
    {
        // Deal with array syntax other than Class.forName()
        int i = className.lastIndexOf('[');
        // Internal names such as "[I" or "[[Ljava.lang.String;" are rewritten to "int[]" or
        // "java.lang.String[][]" and then resolved by the bracket branch below.
        if(className.startsWith("["))
        {
            // internal form JNI lookup
            return forName(externalClassName(className), loader);
        }
        else if(i > 0)
        {
            // Each recursion strips the last "[...]" pair and resolves the rest. "int[][]"
            // resolves int, then int[], then int[][]; text between the brackets is not checked.
            if(!className.endsWith("]"))
            {
                throw new ClassNotFoundException(className, new ParseException("missing closing ']'", 0));
            }
            Class baseClass = forName(className.substring(0, i), loader);
            // A zero-length array is created only to obtain its class.
            return java.lang.reflect.Array.newInstance(baseClass, 0).getClass();
        }
        // Primitive names are matched before Class.forName, which does not resolve them.
        if("boolean".equals(className))
        {
            return boolean.class;
        }
        if("char".equals(className))
        {
            return char.class;
        }
        if("byte".equals(className))
        {
            return byte.class;
        }
        if("short".equals(className))
        {
            return short.class;
        }
        if("int".equals(className))
        {
            return int.class;
        }
        if("long".equals(className))
        {
            return long.class;
        }
        if("float".equals(className))
        {
            return float.class;
        }
        if("double".equals(className))
        {
            return double.class;
        }
        // initialize is true, so loading a class here runs its static initializers.
        return Class.forName(className, true, loader);
    }

    /**
     * Return the file name of the jar file from which the class came.
     * 
     * @param thisClass
     * @return jarFileName
     */
    public static String getJarFileName(Class thisClass)
    {
        try
        {
            String myClassName = thisClass.getName().replace('.', '/') + ".class";
            // The resource is looked up through the class's own loader. A class from the bootstrap
            // loader has a null loader, and the resulting NullPointerException ends in the null
            // return below.
            URL urlJar = thisClass.getClassLoader().getResource(myClassName);

            String protocol = urlJar.getProtocol();
            // A class loaded from a directory gives a "file" URL and yields null here.
            if(!protocol.equals("jar"))
            {
                return null; // not loaded from a jar file
            }

            // For a jar resource, getFile returns the nested URL, e.g.
            // "file:/lib/app.jar!/a/B.class".
            String fileName = urlJar.getFile();
            if(!fileName.startsWith("file:"))
            {
                return null; // must use 'file' protocol
            }

            StringBuffer sbuf = new StringBuffer(fileName);
            // On Windows the drive follows a slash, as in "file:/C:/lib/app.jar", so "file:/" is
            // removed to leave "C:/lib/app.jar". Elsewhere only "file:" is removed, keeping the
            // leading '/' of "/lib/app.jar".
            if(System.getProperty("os.name").startsWith("Windows"))
            {
                sbuf.delete(0, "file:/".length());
            }
            else
            {
                sbuf.delete(0, "file:".length());
            }
            // Everything from "!/" onward names the entry inside the jar and is cut off.
            sbuf.delete(sbuf.indexOf("!/"), sbuf.length());
            // The path is still URL-encoded; decoding turns "%20" back into a space.
            String jarFileName = URLDecoder.decode(sbuf.toString().replace("+", "%2B"), "UTF8");

            return jarFileName;
        }
        catch(Exception ex)
        {
            // Any failure means the jar file name cannot be determined
            return null;
        }
    }

    /**
     * Return the class of this method's caller.
     * 
     * @param level
     * @return Class or null
     */
    public static Class getCallerClass(int level)
    {
        Class caller = null;
        try
        {
            // getClassContext is a protected method of SecurityManager, so it is reached by
            // reflection on the installed manager. With no manager installed jsm is null; invoking
            // an instance method on null throws, and the method returns null.
            SecurityManager jsm = System.getSecurityManager();
            Method m = SecurityManager.class.getDeclaredMethod("getClassContext");
            m.setAccessible(true);
            Class[] context = (Class[])m.invoke(jsm);
            // The first entry of the class context is skipped. Each increment of level moves one
            // frame further up the stack, and an index past the end also ends in null.
            caller = context[1 + level];
        }
        catch(Exception e)
        {
        }
        return caller;
    }

    /**
     * Return the ClassLoader of this method's caller.
     * 
     * @param level
     * @return ClassLoader or null
     */
    public static ClassLoader getCallerClassLoader(int level)
    {
        // level + 1 accounts for this method's own frame between the caller and getCallerClass.
        Class caller = getCallerClass(level + 1);
        // Null both when no caller class was found and when the caller came from the bootstrap
        // loader.
        return caller == null ? null : caller.getClassLoader();
    }

    /**
     * Recursively search for and add non-duplicate interfaces for a
     * particular class to a list.
     * 
     * @param interfaces
     *            the list of interfaces.
     * @param aClass
     *            the class for which to search for interfaces.
     */
    @SuppressWarnings("unchecked")
    protected static void getInterfaceHierarchy(List<Class> interfaces, Class aClass)
    {
        // Only aClass's directly declared interfaces and their super-interfaces are collected;
        // interfaces implemented by its superclasses are not.
        Class[] allInterfacesForClass = aClass.getInterfaces();

        for (int i = 0; i < allInterfacesForClass.length; i++)
        {
            // The contains check keeps each interface once even when several paths reach it, and
            // skips re-walking its parents. The order is depth-first: an interface comes before
            // those it extends, and they come before the next directly declared interface.
            if(!interfaces.contains(allInterfacesForClass[i]))
            {
                interfaces.add(allInterfacesForClass[i]);
                getInterfaceHierarchy(interfaces, allInterfacesForClass[i]);
            }
        }
    }

    /**
     * Return a list of the interfaces declared by the class, together with
     * the interfaces those interfaces extend.
     * 
     * @return the list of interfaces.
     */
    public static List<Class> getInterfaceHierarchy(Class aClass)
    {
        List<Class> allInterfaces = new ArrayList<Class>();
        getInterfaceHierarchy(allInterfaces, aClass);
        return allInterfaces;
    }

    /**
     * Return a list of the names of the interfaces declared by the named
     * class, together with the interfaces those interfaces extend.
     * 
     * @return the list of interface names.
     */
    public static List<String> getInterfaceNameHierarchy(String className)
    {
        List<Class> allInterfaces = new ArrayList<Class>();
        try
        {
            // An unknown name yields an empty list rather than an exception.
            Class aClass = forName(className);
            getInterfaceHierarchy(allInterfaces, aClass);
        }
        catch(ClassNotFoundException e)
        {
        }
        List<String> allInterfaceNames = new ArrayList<String>(allInterfaces.size());
        for (int i = 0; i < allInterfaces.size(); i++)
        {
            allInterfaceNames.add(allInterfaces.get(i).getName());
        }

        return allInterfaceNames;

    }

    /**
     * Return a list of the class type inheritance that has the first class
     * in the list is the class and the last class in the list is
     * java.lang.Object.
     * 
     * @return the list of class names.
     */
    public static List<String> getClassNameHierarchy(String className)
    {
        List<String> allClassNames = new ArrayList<String>();
        // Null or unknown names give an empty list.
        if(className != null)
        {
            try
            {
                Class aClass = forName(className);
                List<Class> allClasses = getClassHierarchy(aClass);
                for (int i = 0; i < allClasses.size(); i++)
                {
                    allClassNames.add(allClasses.get(i).getName());
                }
            }
            catch(ClassNotFoundException e)
            {
            }
        }
        return allClassNames;
    }

    /**
     * Return a list of the class type inheritance that has the first class
     * in the list is the class and the last class in the list is
     * java.lang.Object.
     * 
     * @return the list of classes.
     */
    @SuppressWarnings("unchecked")
    public static List<Class> getClassHierarchy(Class aClass)
    {
        List<Class> classes = new ArrayList<Class>();
        if(aClass != null)
        {
            classes.add(aClass);
            // For an interface, a primitive or Object itself, getSuperclass is null, so the list
            // holds only aClass.
            Class superClass = aClass.getSuperclass();

            while (superClass != null)
            {
                classes.add(superClass);
                superClass = superClass.getSuperclass();
            }
        }
        return classes;
    }

    /**
     * Determine if one class is a subclass of another class. java.lang.Object is considered the
     * super class of every class.
     * 
     * @param cls the subclass
     * @param superType the suspected super type.
     * @return <code>true</code> if cls is a subclass of superType.
     */
    public static boolean isSubclass(Class cls, Class superType)
    {
        if(cls == null || superType == null)
        {
            return false;
        }
        // Object is accepted for any non-null cls, including primitives and interfaces, which the
        // superclass walk would not reach.
        if(superType == Object.class)
        {
            return true;
        }

        return isSubclass0(cls, superType);
    }

    /**
     * Walk the superclass chain (and interfaces, if superType is an interface).
     * 
     * @param cls the subclass
     * @param superType the suspected super type.
     * @return <code>true</code> if cls is a subclass of superType.
     */
    private static boolean isSubclass0(Class cls, Class superType)
    {
        for (Class x = cls; x != null; x = x.getSuperclass())
        {
            if(x == superType)
            {
                return true;
            }
            // Interfaces are searched only when superType is an interface, since a class never
            // appears among them.
            if(superType.isInterface())
            {
                Class[] interfaces = x.getInterfaces();

                for (int i = 0; i < interfaces.length; i++)
                {
                    // Recursing on an interface walks its super-interfaces. An interface's
                    // getSuperclass is null, so the loop runs once for it.
                    if(isSubclass0(interfaces[i], superType))
                    {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Determine if one class is a subclass of another class. java.lang.Object is considered the
     * super class of every class.
     * 
     * @param cls the subclass
     * @param superName the name of the suspected super type.
     * @return <code>true</code> if cls is a subclass of superName.
     */
    public static boolean isSubclass(Class cls, String superName)
    {
        if(cls == null || superName == null)
        {
            return false;
        }

        // Only the exact name "java.lang.Object" short-circuits.
        if(superName.equals("java.lang.Object"))
        {
            return true;
        }
        // The name is converted to internal form because Class.getName reports arrays that way.
        // "java.lang.String[]" is compared as "[Ljava.lang.String;".
        return isSubclass0(cls, internalClassName(superName));
    }

    /**
     * Walk the superclass chain and interfaces comparing class names.
     * 
     * @param cls the subclass
     * @param superName the name of the suspected super type.
     * @return <code>true</code> if cls is a subclass of superName.
     */
    private static boolean isSubclass0(Class cls, String superName)
    {
        for (Class x = cls; x != null; x = x.getSuperclass())
        {
            if(x.getName().equals(superName))
            {
                return true;
            }
            // Unlike the Class overload, interfaces are always searched, since a name alone does
            // not say whether it names an interface.
            Class[] interfaces = x.getInterfaces();

            for (int i = 0; i < interfaces.length; i++)
            {
                if(isSubclass0(interfaces[i], superName))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Use the BeanInfo for a bean to see if there is an appropriate
     * customizer.
     * 
     * @param beanClass
     *            the class to inspect
     * @return the customizing class if there is one, otherwise return class
     *         named beanClass + "Customizer" that implements Customizer, or
     *         <code>null</code>.
     */
    public static Class getCustomizerClass(Class beanClass)
    {
        // Get customizer class from BeanInfo class
        ClassLoader cl = beanClass.getClassLoader();
        String beanClassName = beanClass.getName();

        return getCustomizerClass(beanClassName, cl);
    }

    /**
     * Use the BeanInfo for a bean to see if there is an appropriate
     * customizer.
     * 
     * @param beanClassName
     *            the name of the class to inspect
     * @param cl
     *            the ClassLoader
     * @return the customizing class if there is one, otherwise return class
     *         named beanClassName + "Customizer" that implements Customizer,
     *         or <code>null</code>.
     */
    public static Class getCustomizerClass(String beanClassName, ClassLoader cl)
    {
        Class customizerClass = null;
        // Get customizer class from BeanInfo class
        String beanInfoClassName = beanClassName + "BeanInfo";

        try
        {
            // Beans.instantiate loads and creates the xxxBeanInfo class through cl. A missing
            // class, a class that is not a BeanInfo, or any other failure drops to the naming
            // convention below.
            BeanInfo bi = (BeanInfo)Beans.instantiate(cl, beanInfoClassName);
            BeanDescriptor bd = bi.getBeanDescriptor();
            if(bd != null)
            {
                customizerClass = bd.getCustomizerClass();
            }
        }
        catch(Exception e)
        {
        }

        if(customizerClass == null)
        {
            // try looking for xxxCustomizer class directly
            String customizerClassName = beanClassName + "Customizer";
            try
            {
                Class cls = Class.forName(customizerClassName, true, cl);
                // The xxxCustomizer class counts only if it implements Customizer. Loading it with
                // initialize true runs its static initializers.
                if(isSubclass(cls, Customizer.class))
                {
                    customizerClass = cls;
                }
            }
            catch(Exception e)
            {
            }
        }

        return customizerClass;
    }

    /**
     * Get the constructor for a class that corresponds to the parameter
     * types given. If no such constructor is found, then generate a
     * <code>NoSuchMethodException</code>.
     * 
     * @param theClass
     *            the class to search.
     * @param params
     *            the parameter types
     * @exception NoSuchMethodException
     *                if no corresponding constructor can be found.
     * @see java.lang.Class#getConstructor
     */
    public static Constructor getMatchingConstructor(Class theClass, Class[] params) throws NoSuchMethodException
    {
        // Boxing first means asking about int.class searches Integer's constructors.
        theClass = boxClass(theClass);

        Constructor theConstructor;

        try
        {
            // getConstructor needs an exact match on parameter types among public constructors.
            // The loop below relaxes this through isEquivalentType.
            theConstructor = theClass.getConstructor(params);
            try
            {
                // A SecurityException from setAccessible is ignored and the constructor is
                // returned anyway.
                theConstructor.setAccessible(true);
            }
            catch(SecurityException e)
            {
            }
            return theConstructor;
        }
        catch(NoSuchMethodException e)
        {
        }

        // The relaxed search runs only for public classes; a non-public class with no exact match
        // goes straight to the exception.
        if(!Modifier.isPublic(theClass.getModifiers()))
        {
            // don't try to match private/protected/default access constructors
        }
        else
        {

            Constructor[] constructors = theClass.getConstructors();
            for (int i = 0; i < constructors.length; i++)
            {
                if(Modifier.isPublic(constructors[i].getModifiers()))
                {
                    Class[] cParamTypes = constructors[i].getParameterTypes();
                    if(cParamTypes.length == params.length)
                    {
                        boolean found = true;
                        for (int j = 0; j < cParamTypes.length; j++)
                        {
                            // A declared parameter accepts the given type when it is assignable
                            // from it, or when it is a primitive and the given type is its
                            // wrapper. So Integer.class matches an int parameter and String.class
                            // matches an Object parameter.
                            if(!isEquivalentType(cParamTypes[j], params[j]))
                            {
                                found = false;
                                break;
                            }
                        }
                        if(found)
                        {
                            try
                            {
                                constructors[i].setAccessible(true);
                            }
                            catch(SecurityException e)
                            {
                            }
                            // The first match in getConstructors order is returned. That order is
                            // not specified, so with several matches the choice is not fixed.
                            return constructors[i];
                        }
                    }
                }
            }
        }

        // The only way we can get here is there is not a matching constructor
        // for this class.
        String msg = "Constructor for " + theClass.getName() + "(";

        // The message lists the requested types, e.g. "Constructor for
        // java.lang.Integer(java.lang.Character)".
        for (int i = 0; i < params.length; i++)
        {
            msg += params[i].getName();
            if(i + 1 < params.length)
            {
                msg += ", ";
            }
        }
        msg += ")";
        throw new NoSuchMethodException(msg);
    }

    /**
     * @param fullClassName
     * @return True if the fullClassName represents an Interface.
     */
    public static boolean isInterface(String fullClassName)
    {
        boolean isIF = false;
        Class testClass;

        try
        {
            // Null or unresolvable names count as not an interface.
            if(fullClassName != null)
            {
                testClass = forName(fullClassName);
                isIF = testClass.isInterface();
            }
        }
        catch(ClassNotFoundException e)
        {
            // If it's not a class we can see, it's not an interface
        }

        return isIF;
    }

    /**
     * Check to see if the property type of a field is acceptable and can be
     * used to set or get a property value using the field's indicated type.
     * Acceptable means one of:
     * <ul>
     * <li>the classes are assignable, i.e.
     * <code>AllianceClassUtil.isEquivalentType (Object.class, Integer.class)</code>
     * , or</li>
     * <li>the classes correspond as a wrapper class to a primitive, i.e.
     * <code>AllianceClassUtil.isEquivalentType (int.class, Integer.class)</code>
     * , or</li>
     * <li>the classes do NOT correspond to primitive and/or wrappers
     * collectively and are the same class, i.e.
     * <code>AllianceClassUtil.isEquivalentType (String.class, String.class)</code>
     * .</li>
     * </ul>
     * 
     * @param fieldPropertyType the class of the field
     * @param propertyType the class of the property.
     * @return <code>true</code> if the property type is acceptable.
     */
    public static boolean isEquivalentType(Class fieldPropertyType, Class propertyType)
    {
        // Assignability covers identical types and supertypes. isEquivalentType(Object.class,
        // Integer.class) is true, and the reverse is false.
        if(fieldPropertyType.isAssignableFrom(propertyType))
        {
            return true;
        }
        // Only a primitive declared type accepts a wrapper, and only its own. (int.class,
        // Integer.class) is true and (long.class, Integer.class) is false. (Integer.class,
        // int.class) is also false, because no wrapper is assignable from a primitive.
        if(fieldPropertyType.isPrimitive())
        {
            // Must be the wrapper for the field's primitive type
            if(fieldPropertyType == boolean.class)
            {
                return propertyType.getName().equals("java.lang.Boolean");
            }

            if(fieldPropertyType == char.class)
            {
                return propertyType.getName().equals("java.lang.Character");
            }

            if(fieldPropertyType == byte.class)
            {
                return propertyType.getName().equals("java.lang.Byte");
            }
            if(fieldPropertyType == short.class)
            {
                return propertyType.getName().equals("java.lang.Short");
            }
            if(fieldPropertyType == int.class)
            {
                return propertyType.getName().equals("java.lang.Integer");
            }
            if(fieldPropertyType == long.class)
            {
                return propertyType.getName().equals("java.lang.Long");
            }
            if(fieldPropertyType == float.class)
            {
                return propertyType.getName().equals("java.lang.Float");
            }
            if(fieldPropertyType == double.class)
            {
                return propertyType.getName().equals("java.lang.Double");
            }
        }
        return false;
    }

    /**
     * Get the method of a class that corresponds to the method name and
     * parameter types given. If no such method is found, then generate a
     * <code>NoSuchMethodException</code>.
     * 
     * @param theClass
     *            the class to search.
     * @param methodName
     *            the method name to look for
     * @param paramTypes
     *            the parameter types.
     * @exception NoSuchMethodException
     *                if no corresponding method can be found.
     * @see java.lang.Class#getMethod
     */
    public static Method getMatchingMethod(Class theClass, String methodName, Class[] paramTypes)
            throws NoSuchMethodException
    {

        // A null returnType accepts any return type.
        return getMatchingMethod(theClass, methodName, paramTypes, null);
    }

    /**
     * Get the method of a class that corresponds to the method name and
     * parameter types given. If no such method is found, then generate a
     * <code>NoSuchMethodException</code>.
     * 
     * @param theClass
     *            the class to search.
     * @param methodName
     *            the method name to look for
     * @param paramTypes
     *            the parameter types.
     * @param returnType
     *            The return type expected.
     * @exception NoSuchMethodException
     *                if no corresponding method can be found.
     * @see java.lang.Class#getMethod
     */
    public static Method getMatchingMethod(Class theClass, String methodName, Class[] paramTypes, Class returnType)
            throws NoSuchMethodException
    {
        // Boxing means methods of a primitive class are looked up on its wrapper.
        theClass = boxClass(theClass);

        // getMethods returns only public methods, inherited ones included.
        Method[] methods = theClass.getMethods();
        for (int i = 0; i < methods.length; i++)
        {
            if(methods[i].getName().equals(methodName))
            {
                Class[] ptypes = methods[i].getParameterTypes();
                if(ptypes.length == paramTypes.length)
                {
                    boolean gotMismatch = false;

                    // Check to see if the parameter types match, skip if null
                    for (int j = 0; j < paramTypes.length; j++)
                    {
                        // A null entry in paramTypes matches any declared parameter type.
                        if(paramTypes[j] == null)
                        {
                            continue;
                        }
                        if(!isEquivalentType(ptypes[j], paramTypes[j]))
                        {
                            gotMismatch = true;
                            break;
                        }
                    }
                    if(!gotMismatch)
                    {
                        if(returnType != null)
                        {
                            Class methodReturnType = methods[i].getReturnType();
                            // The declared return type must accept returnType under the same
                            // equivalence rules, so an Object-returning method matches any
                            // requested return type.
                            if(!isEquivalentType(methodReturnType, returnType))
                            {
                                continue;
                            }
                        }

                        Method method = methods[i];
                        method.setAccessible(true);
                        // The first match in getMethods order is returned.
                        return method;
                    }
                }
            }
        }
        // The exception carries no message.
        throw new NoSuchMethodException();
    }

    /**
     * A surrogate class for void. Its single instance is returned by
     * invokeMethod for methods with a void return type.
     */
    public static final class Void implements Serializable
    {
        /**
         * Used to designate void return types objects
         */
        public static final Class TYPE = void.class;

        /**
         * The only instance of Void.
         */
        public static final Void instance = new Void();

        /**
         * The private constructor keeps instance the only Void made through code. equals compares
         * by type rather than identity, so a Void produced by deserialization still equals it.
         */
        private Void()
        {
        }

        /**
         * Return true if the object is the same type as Void.
         * 
         * @param obj
         *            the object to check
         * @return true if it is the same type
         */
        public static boolean isVoid(Object obj)
        {
            return obj instanceof Void;
        }

        /**
         * Return the ultimate value of an object; if it is a Void it returns
         * null.
         * 
         * @param obj
         *            the object to dereference
         */
        public static Object getValue(Object obj)
        {
            // Converts the marker that invokeMethod returns for void methods back to null.
            return isVoid(obj) ? null : obj;
        }

        @Override
        public String toString()
        {
            return TYPE.getName();
        }

        /**
         * Return true if the other object is Void.
         */
        @Override
        public boolean equals(Object obj)
        {
            return isVoid(obj);
        }

        /**
         * Return the hashCode of the type's name.
         */
        @Override
        public int hashCode()
        {
            // Consistent with equals: every Void hashes to "void".hashCode().
            return toString().hashCode();
        }
    }

    /**
     * Invoke a method on an object with the parameters given. Guess the
     * types based on the types of the actual arguments (null counts as
     * Object.class). Normally this should work fine. If it doesn't, then
     * resort to getMethods () to find the method that matches, and then see if
     * each actual argument can be <code>valueOf</code> into one of the
     * actual values.
     * 
     * @param theObject
     *            the object to invoke the method on. If <code>null</code>,
     *            then look for a static class method.
     * @param methodName
     *            the name of the method.
     */
    public static Object invokeMethod(Object theObject, String methodName, Object[] args) throws NoSuchMethodException,
            InvocationTargetException, IllegalAccessException
    {
        return invokeMethod(theObject, null, methodName, args);
    }

    /**
     * Invoke a method on an object with the parameters given. Guess the
     * types based on the types of the actual arguments (null counts as
     * Object.class). Normally this should work fine. If it doesn't, then
     * resort to getMethods () to find the method that matches, and then see if
     * each actual argument can be <code>valueOf</code> into one of the
     * actual values.
     * 
     * @param theObject
     *            the object to invoke the method on. If <code>null</code>,
     *            then look for a static class method.
     * @param theClass
     *            the class on which the method is invoked. If class is null,
     *            then try to use theObject's class. If both theObject and
     *            theClass are <code>null</code>, then throw an
     *            <code>IllegalArgumentException</code>.
     * @param methodName
     *            the name of the method.
     */
    public static Object invokeMethod(Object theObject, Class theClass, String methodName, Object[] args)
            throws NoSuchMethodException, InvocationTargetException, IllegalAccessException
    {
        // The cast selects the Class[] overload, so no type names are resolved and the types are
        // inferred from args.
        return invokeMethod(theObject, theClass, methodName, (Class[])null, args);
    }

    /**
     * Invoke a method on an object with the parameters given. Guess the
     * types based on the types of the actual arguments (null counts as
     * Object.class). Normally this should work fine. If it doesn't, then
     * resort to getMethods () to find the method that matches, and then see if
     * each actual argument can be <code>valueOf</code> into one of the
     * actual values.
     * 
     * @param theObject
     *            the object to invoke the method on. If <code>null</code>,
     *            then look for a static class method.
     * @param theClass
     *            the class on which the method is invoked. If class is null,
     *            then try to use theObject's class. If both theObject and
     *            theClass are <code>null</code>, then throw an
     *            <code>IllegalArgumentException</code>.
     * @param methodName
     *            the name of the method.
     * @param paramTypeNames
     *            an array of argument type names
     * @param args
     *            the arguments.
     */
    public static Object invokeMethod(Object theObject, Class theClass, String methodName, String[] paramTypeNames,
            Object[] args) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException,
            IllegalAccessException
    {
        Class[] paramTypes = (Class[])null;

        if(theClass != null)
        { // check for the special case where we are boxing primitives.
            theClass = boxClass(theClass);
        }
        if(paramTypeNames != null)
        {
            // Parameter type names are resolved with the loader of theObject's class. So theObject
            // must be non-null whenever paramTypeNames is given, even for a static call.
            ClassLoader cl = theObject.getClass().getClassLoader();
            paramTypes = new Class[paramTypeNames.length];
            for (int i = 0; i < paramTypeNames.length; i++)
            {
                paramTypes[i] = forName(paramTypeNames[i], cl);
            }
        }
        return invokeMethod(theObject, theClass, methodName, paramTypes, args);
    }

    /**
     * Invoke a method on an object with the parameters given. Guess the
     * types based on the types of the actual arguments (null counts as
     * Object.class). Normally this should work fine. If it doesn't, then
     * resort to getMethods () to find the method that matches, and then see if
     * each actual argument can be <code>valueOf</code> into one of the
     * actual values.
     * 
     * @param theObject
     *            the object to invoke the method on. If <code>null</code>,
     *            then look for a static class method.
     * @param theClass
     *            the class on which the method is invoked. If class is null,
     *            then try to use theObject's class. If both theObject and
     *            theClass are <code>null</code>, then throw an
     *            <code>IllegalArgumentException</code>.
     * @param methodName
     *            the name of the method.
     * @param paramTypes
     *            an array of argument types
     * @param args
     *            the arguments.
     */
    public static Object invokeMethod(Object theObject, Class theClass, String methodName, Class[] paramTypes,
            Object[] args) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException
    {
        if(args == null)
        {
            args = new Object[0];
        }

        if(paramTypes == null)
        {
            paramTypes = new Class[args.length];
            for (int i = 0; i < args.length; i++)
            {
                // Types are inferred from runtime classes, so primitives always appear as their
                // wrappers and a null argument counts as Object.class. A null therefore matches on
                // the fast path only where the parameter is declared as Object; otherwise the slow
                // path is needed.
                paramTypes[i] = args[i] == null ? Object.class : args[i].getClass();
            }
        }
        else if(args.length != paramTypes.length)
        {
            // Explicit types and arguments must pair up one to one. The inferred case cannot
            // mismatch because its types are built from args.
            throw new IllegalArgumentException("different number of arguments (" + args.length + ") and "
                    + "argument types (" + paramTypes.length + ") for method \"" + methodName + "\"");
        }

        if(theClass == null)
        {
            if(theObject == null)
            {
                throw new IllegalArgumentException("neither object nor class specified");
            }
            else
            {
                // With no class given, the object's runtime class is searched, and only its public
                // methods are considered.
                theClass = theObject.getClass();
            }
        }
        else
        {
            // Boxing lets a primitive class stand for its wrapper. For example, invokeMethod(null,
            // int.class, "valueOf", new Object[]{"5"}) calls Integer.valueOf(String) and returns
            // Integer 5.
            theClass = boxClass(theClass);
        }

        Method method = null;
        Object[] normalizedArgs = args;

        // Try the easy way
        try
        {
            method = getMatchingMethod(theClass, methodName, paramTypes);
        }
        catch(NoSuchMethodException ex)
        {
        }

        // The slow path runs only when no public method matched the inferred or given types. It
        // takes the first method with the right name and arity whose every non-null argument
        // either already fits the boxed parameter type or can be rebuilt from its toString() by
        // valueOf. For example, a String "42" passed to an int parameter becomes Integer 42, and
        // an Integer 5 passed to a long parameter becomes Long 5 through a Long constructor taking
        // the text "5".
        if(method == null)
        {
            // that didn't work, so try the harder way.
            Method[] methods = theClass.getMethods();
            method: for (int i = 0; i < methods.length; i++)
            {
                if(methods[i].getName().equals(methodName))
                {
                    Class[] ptypes = methods[i].getParameterTypes();
                    if(ptypes.length == args.length)
                    {
                        try
                        {
                            // The theory is that the parameter types are primitive,
                            // and must be boxed into the wrapper types. Then, we must
                            // instantiate a new instance of the wrapper class. If
                            // no such class can be instantiated, then it is not a
                            // candidate. We have to do this regardless of the arg type
                            // to see if there is an equivalent type there.
                            normalizedArgs = new Object[args.length];
                            // normalizedArgs is rebuilt from scratch for each candidate, so values
                            // converted for a rejected candidate never reach the call made on a
                            // later one.
                            for (int j = 0; j < args.length; j++)
                            {
                                // A null argument stays null in normalizedArgs. It passes for any
                                // reference parameter, but Method.invoke rejects it for a
                                // primitive parameter with IllegalArgumentException.
                                if(args[j] == null)
                                {
                                    continue;
                                }
                                // Boxing the declared parameter lets a primitive parameter be
                                // compared against, and converted into, its wrapper class, which
                                // is the form reflection accepts for primitive arguments.
                                Class paramType = boxClass(ptypes[j]);
                                if(isEquivalentType(paramType, paramTypes[j]))
                                {
                                    normalizedArgs[j] = args[j];
                                    continue;
                                }
                                // Any failure here disqualifies only this candidate, because it is
                                // caught below. That includes a missing String constructor or a
                                // NumberFormatException from a wrapper.
                                normalizedArgs[j] = valueOf(paramType, args[j].toString());
                            }
                            method = methods[i];
                            method.setAccessible(true);
                            break;
                        }
                        catch(Exception e)
                        {
                            // If we got here, then this method is not the one
                            // because it did not have equivalent type, so we keep trying
                            // other methods on the chance we will find one.
                            continue method;
                        }
                    }
                }
            }
        }
        // Reached when neither the exact match nor any converted candidate succeeded.
        if(method == null)
        {
            throw new NoSuchMethodException("No matching method " + "\"" + methodName + "\" for class \""
                    + theClass.getName() + "\"");
        }

        // theObject may be null only for static methods; an instance method invoked on null throws
        // NullPointerException from Method.invoke.
        Object returnValue = method.invoke(theObject, normalizedArgs);
        // A void method returns Void.instance rather than null, so callers can tell "no return
        // value" apart from a method that returned null.
        return method.getReturnType().equals(void.class) ? Void.instance : returnValue;
    }

    /**
     * Instantiate a new instance of a class with the parameters given.
     * 
     * @param theClass
     *            the class on which the method is invoked.
     * @param args
     *            the arguments.
     */
    public static Object newInstance(Class theClass, Object[] args) throws IllegalAccessException,
            InvocationTargetException, InstantiationException, NoSuchMethodException
    {
        // Boxing first means a primitive class builds its wrapper. newInstance(int.class, new
        // Object[]{"7"}) constructs Integer 7 through Integer(String).
        theClass = boxClass(theClass);
        if(args == null)
        {
            args = new Object[0];
        }

        Class[] argTypes = new Class[args.length];
        for (int i = 0; i < args.length; i++)
        {
            argTypes[i] = args[i] == null ? Object.class : args[i].getClass();
        }

        Constructor constructor = null;
        Object[] normalizedArgs = args;
        try
        {
            constructor = getMatchingConstructor(theClass, argTypes);
        }
        catch(NoSuchMethodException ex)
        {
        }

        // Same two-stage match as invokeMethod: equivalent types first, then the first public
        // constructor of the right arity whose arguments convert through valueOf.
        // newInstance(Integer.class, new Object[]{Long.valueOf(7)}) finds no Integer(Long) and
        // falls through to here. Whichever one-argument Integer constructor is tried first, the
        // result is Integer 7.
        if(constructor == null)
        {
            // that didn't work, so try the harder way.
            Constructor[] constructors = theClass.getConstructors();
            method: for (int i = 0; i < constructors.length; i++)
            {
                Class[] ptypes = constructors[i].getParameterTypes();
                if(ptypes.length == args.length)
                {
                    try
                    {
                        // The theory is that the parameter types are primitive,
                        // and must be boxed into the wrapper types. Then, we must
                        // instantiate a new instance of the wrapper class. If
                        // no such class can be instantiated, then it is not a candidate.
                        // We have to do this regardless of the arg type to see if there is
                        // an equivalent type there.
                        normalizedArgs = new Object[args.length];
                        for (int j = 0; j < args.length; j++)
                        {
                            if(args[j] == null)
                            {
                                continue;
                            }
                            Class paramType = boxClass(ptypes[j]);
                            if(isEquivalentType(paramType, argTypes[j]))
                            {
                                normalizedArgs[j] = args[j];
                                continue;
                            }
                            normalizedArgs[j] = valueOf(paramType, args[j].toString());
                        }
                        constructor = constructors[i];
                        break;
                    }
                    catch(Exception e)
                    {
                        // If we got here, then this constructor is not the one
                        // because it did not have equivalent type, so we keep trying
                        // other constructors on the chance we will find one.
                        continue method;
                    }
                }
            }
        }
        if(constructor == null)
        {
            throw new NoSuchMethodException("No matching constructor for class \"" + theClass.getName() + "\"");
        }

        // Abstract classes fail here with InstantiationException. Exceptions thrown by the
        // constructor itself arrive wrapped in InvocationTargetException.
        return constructor.newInstance(normalizedArgs);
    }
}
