/*
 * Base for reflective converters. A converter records a from type name and a to type name, and
 * builds a method name such as "String2int" from their simple names. It then looks up a public
 * one-argument method of that name on its own runtime class, with the parameter type resolved by
 * forName. Subclasses add such methods and override forName so that alias names map onto real
 * classes. The transform object is the shared parameter those methods read, and
 * setForwardDirection must be called before either lookup, because buildMethodName dereferences
 * both names.
 */
package com.valranix.alliance.service.type;

import com.valranix.alliance.util.MessageHandler;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Method;

public class Converter implements Serializable {

   static final long serialVersionUID = -8543514566128787476L;

   protected String fromTypeName;
   protected String toTypeName;
   /**
    * Written with the converter by defaultWriteObject, so a value that is not Serializable makes
    * writing fail with NotSerializableException.
    */
   protected Object transform;

   /** readObject
     */
   private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
      stream.defaultReadObject();
   }

   /** writeObject
     */
   private void writeObject(ObjectOutputStream stream) throws IOException {
      stream.defaultWriteObject();
   }


   /**
     * setTransform
     */
   public void setTransform(Object transform) {
      this.transform = transform;
   }


   /**
     * getTransform
     */
   public Object getTransform() {
      return transform;
   }


   /**
     * setForwardDirection
     */
   public void setForwardDirection(String fromTypeName, String toTypeName) {
      this.fromTypeName = fromTypeName;
      this.toTypeName = toTypeName;
   }

   /**
     * getFromTypeName
     */
   public String getFromTypeName() {
      return fromTypeName;
   }

   /**
     * getToTypeName
     */
   public String getToTypeName() {
      return toTypeName;
   }


   /**
     * getForwardMethod
     */
   public Method getForwardMethod() {

      // For example, "java.lang.String" to "int" gives "String2int", which matches the static
      // method below.
      String methodName = buildMethodName(fromTypeName, toTypeName);

      try {

         Class[] cTypes = {forName(fromTypeName)};
         // getClass() resolves against the subclass, so methods it adds are found; getMethod sees
         // only public methods, inherited ones included.
         return getClass().getMethod(methodName, cTypes);
      }
      catch(ClassNotFoundException e) {MessageHandler.error(e);}
      catch(NoSuchMethodException e)  {MessageHandler.error(e);}

      // Both lookup failures are logged and reported as null, so callers must check the result.
      return null;
   }


   /** forName
     */
   public Class forName(String aName) throws ClassNotFoundException {

      // Primitive names need this table because Class.forName cannot load them. Any other name
      // goes to Class.forName, which needs a fully qualified name.
      if ("boolean".equals(aName)) {return boolean.class;}
      else if ("char".equals(aName)) {return char.class;}
      else if ("byte".equals(aName)) {return byte.class;}
      else if ("short".equals(aName)) {return short.class;}
      else if ("int".equals(aName)) {return int.class;}
      else if ("long".equals(aName)) {return long.class;}
      else if ("float".equals(aName)) {return float.class;}
      else if ("double".equals(aName)) {return double.class;}
      else {return Class.forName(aName);}

   }

   /**
     * buildMethodName
     */
   protected String buildMethodName(String fromTypeName, String toTypeName) {

      // Only the text after the last dot is kept. A name with no dot (index -1) is used whole, and
      // so is one whose only dot is at position 0.
      int index = fromTypeName.lastIndexOf('.');
      String methodName;

      if (index > 0) {methodName = fromTypeName.substring(index + 1) + "2";}
      else {methodName = fromTypeName + "2";}

      index = toTypeName.lastIndexOf('.');

      if (index > 0) {methodName += toTypeName.substring(index + 1);}
      else {methodName += toTypeName;}

      return methodName;
   }


   /**
     * getReverseMethod
     */
   public Method getReverseMethod() {

      // The names are swapped, so "int" and "java.lang.String" give "int2String" with an int
      // parameter.
      String methodName = buildMethodName(toTypeName, fromTypeName);

      try {

         Class[] cTypes = {forName(toTypeName)};
         return getClass().getMethod(methodName, cTypes);
      }
      catch(ClassNotFoundException e) {MessageHandler.error(e);}
      catch(NoSuchMethodException e)  {MessageHandler.error(e);}

      return null;
   }

   public static int String2int(String arg) {

      // Throws NumberFormatException for text that is not a decimal int, e.g. "12a" or a value
      // beyond the int range.
      return Integer.parseInt(arg);

   }

   public static String int2String(int arg) {

      return String.valueOf(arg);

   }
}
