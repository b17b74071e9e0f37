/*
 * Links a property on the client component (cName) to a property on the model (mName), optionally
 * through a Converter. convertM2C calls the converter's forward method and convertC2M its reverse
 * method. Both find these methods lazily through reflection and cache them in transient fields.
 * The controlFlow bitmask decides which direction is allowed. The type names follow the same
 * pairing: the converter's from-type is the model side and its to-type is the component side.
 */
package com.valranix.alliance.component.adapter;

import com.valranix.alliance.service.type.Converter;
import com.valranix.alliance.util.MessageHandler;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ComponentProperty implements Serializable
{
    static final long serialVersionUID = 7136955768557441440L;
    protected String cName;
    protected String mName;
    protected Converter converter;
    /**
     * Method is not Serializable, so these caches are transient. After deserialization they are
     * null and are looked up again on the first conversion.
     */
    protected transient Method c2mMethod = null;
    protected transient Method m2cMethod = null;
    /**
     * Defaults to true; adapters such as DocObjectModelAdapter set it to false for particular
     * properties like "remoteFile".
     */
    protected boolean disableModelAccessors = true;
///////////////////////////
// Class Constants
///////////////////////////
    public static final int ALLOW_C2M = 1;
    public static final int ALLOW_M2C = 2;
    /**
     * Equals 3, which allows both directions. Passing ALLOW_M2C (2) alone makes a property flow
     * from the model to the component only.
     */
    public static final int DEFAULT_CONTROL_FLOW = ALLOW_C2M | ALLOW_M2C;

    protected int controlFlow = DEFAULT_CONTROL_FLOW;
///////////////////////////
// Constructors
///////////////////////////
    public ComponentProperty()
    {
        super();
    }
    /**
     * With no converter, both conversions return their input unchanged.
     */
    public ComponentProperty(String cName, String mName)
    {
        super();
        this.cName = cName;
        this.mName = mName;
        this.converter = null;
    }
    public ComponentProperty(String cName, String mName, Converter converter)
    {
        super();
        this.cName = cName;
        this.mName = mName;
        this.converter = converter;
    }
    public ComponentProperty(String cName, String mName, int controlFlow)
    {
        super();
        this.cName = cName;
        this.mName = mName;
        this.converter = null;
        this.controlFlow = controlFlow;
    }
    public ComponentProperty(String cName, String mName, Converter converter,
                             int controlFlow)
    {
        super();
        this.cName = cName;
        this.mName = mName;
        this.converter = converter;
        this.controlFlow = controlFlow;
    }
///////////////////////////
// Instance Methods
///////////////////////////
    private void readObject (ObjectInputStream in)
        throws IOException, ClassNotFoundException
    {
        // Default deserialization leaves c2mMethod and m2cMethod null, and convertC2M and
        // convertM2C refill them on demand.
        in.defaultReadObject();
    }

    private void writeObject (ObjectOutputStream out)
        throws IOException
    {
        out.defaultWriteObject();
    }
    public String getCName ()
    {
        return cName;
    }
    public String getMName ()
    {
        return mName;
    }
    public Object convertC2M (Object in)
        throws UnsupportedOperationException
    {
        try
        {
            // For example, with controlFlow = ALLOW_M2C: 2 & 1 = 0, which is not 1, so the call
            // throws. That exception is not caught by the handlers below and reaches the caller.
            if ( (controlFlow & ALLOW_C2M) != ALLOW_C2M)
            {
                throw new UnsupportedOperationException
                    ("Component to Model Conversion is not allowed.");
            }
            if (converter == null)
                return in;
            if (c2mMethod == null)
                c2mMethod = converter.getReverseMethod();
            Object [] args = new Object [1];
            args[0] = in;
            // Any exception thrown inside the converter arrives wrapped in
            // InvocationTargetException. It is reported and null is returned, so the caller cannot
            // tell a failure apart from a converted null.
            return c2mMethod.invoke(converter, args);
        }
        catch (InvocationTargetException e)
        {
            MessageHandler.error(e);
            return null;
        }
        catch (IllegalAccessException e)
        {
           MessageHandler.error(e);
           return null;
        }
   }
    public Object convertM2C (Object in)
        throws UnsupportedOperationException
    {
        try
        {
            if ( (controlFlow & ALLOW_M2C) != ALLOW_M2C)
            {
                throw new UnsupportedOperationException
                    ("Model to Component Conversion is not allowed.");
            }
            if (converter == null)
                return in;
            // The forward method converts in the model-to-component direction, matching
            // getMTypeName (the from-type) and getCTypeName (the to-type).
            if (m2cMethod == null)
                m2cMethod = converter.getForwardMethod();
            Object [] args = new Object [1];
            args[0] = in;
            return m2cMethod.invoke(converter, args);
        }
        catch (InvocationTargetException e)
        {
            MessageHandler.error(e);
            return null;
        }
        catch (IllegalAccessException e)
        {
           MessageHandler.error(e);
           return null;
        }
   }
    public String getCTypeName ()
    {
        // Returns null when no converter is set.
        return (converter == null ? null :
                   converter.getToTypeName());
    }
    public String getMTypeName ()
    {
        return (converter == null ? null :
            converter.getFromTypeName());
    }
    public boolean getDisableModelAccessors()
    {
        return disableModelAccessors;
    }
    public void setDisableModelAccessors(boolean disableModelAccessors)
    {
        this.disableModelAccessors = disableModelAccessors;
    }
}
