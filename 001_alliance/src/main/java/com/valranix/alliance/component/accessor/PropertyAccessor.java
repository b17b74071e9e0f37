package com.valranix.alliance.component.accessor;

import com.valranix.alliance.component.client.propertysheet.AlliancePropertyDescriptor;

import java.beans.IntrospectionException;
import java.beans.PropertyChangeListener;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.rmi.RemoteException;
import java.util.Map;
import java.util.SortedMap;

/**
 * Acts as an accessor class, serializable for remote access,
 * accessing properties by their property names in objects.
 *
 * This accessor is different than a standard accessor and standard
 * bean in that syncronous methods are specifically defined. That
 * is, there is an explicit gets() provided for getting properties
 * and explicit sets() provided for setting property values.
 *
 * @see com.valranix.alliance.component.accessor
 * @see com.valranix.alliance.component.accessor.AccessorImpl
 */
public interface PropertyAccessor
  extends Accessor
{
  /**
   * Given a property name, return true if an associated set method
   * is found. Method not only checks for existance of such a
   * method but then scans the methods argument for assignability of
   * the argument type.
   *
   * @param propertyName a String naming the property.
   * @return a boolean value indicating the existance of a set
   * property by that name.
   */
  public boolean hasSetProperty(String propertyName)
   throws RemoteException;
  /**
   * Given a property name and a value class, return true if an
   * associated set method is found having an argument matching
   * the classs value passed.
   *
   * @param propertyName a String naming the property.
   * @param clazzValue a Class object of the value to match
   * for existance.
   * @return a boolean value indicating the existance of a set
   * property by that name.
   */
  public boolean hasSetProperty(String propertyName, Class clazzValue)
   throws RemoteException;
  /**
   * Given a property name and an index, return true if an associated
   * set indexed method is found. Method not only checks for existance
   * of such a method but then scans the methods arguments for a
   * assignability of the value argument type.
   *
   * @param propertyName a String naming the property.
   * @param clazzIndex the class of the index value
   * @return a boolean value indicating the existance of a set
   * property by that name.
   */
  public boolean hasIndexedSetProperty(String propertyName, Class clazzIndex)
   throws RemoteException;
  /**
   * Given a property name, an index, and a value class, return true if
   * an associated set indexed method is found having arguments
   * matching the classes values passed.
   *
   * @param propertyName a String naming the property.
   * @param clazzIndex the class of the index value
   * @param clazzValue a Class object of the value to match
   * for existance.
   * @return a boolean value indicating the existance of a set
   * property by that name.
   */
  public boolean hasIndexedSetProperty(String propertyName,
                                       Class clazzIndex,
                                       Class clazzValue)
   throws RemoteException;
  /**
   * Given a property name, return true if an associated get method
   * is found.
   *
   * @param propertyName a String naming the property.
   * @return a boolean value indicating the existance of a get
   * property by that name.
   */
  public boolean hasGetProperty(String propertyName)
   throws RemoteException;
  /**
   * Given a property name and a value class, return true if an
   * associated get method is found returning a value matching
   * the classs value passed.
   *
   * @param propertyName a String naming the property.
   * @param clazzValue a Class object of the value to match
   * for existance.
   * @return a boolean value indicating the existance of a get
   * property by that name.
   */
  public boolean hasGetProperty(String propertyName, Class clazzValue)
   throws RemoteException;
  /**
   * Given a property name and an index, return true if an associated
   * get indexed method is found.
   *
   * @param propertyName a String naming the property.
   * @param clazzIndex a Class object specifying the index value class.
   * @return a boolean value indicating the existance of a get
   * property by that name.
   */
  public boolean hasIndexedGetProperty(String propertyName,
                                       Class clazzIndex)
   throws RemoteException;
  /**
   * Given a property name, an index, and a value class, return true if
   * an associated get indexed method is found having arguments
   * matching the classes values passed.
   *
   * @param propertyName a String naming the property.
   * @param clazzIndex the class of the index value
   * @param clazzValue a Class object of the value to match
   * for existance.
   * @return a boolean value indicating the existance of a get
   * property by that name.
   */
  public boolean hasIndexedGetProperty(String propertyName,
                                       Class clazzIndex,
                                       Class clazzValue)
   throws RemoteException;
  /**
   * Given a property name, return true if an associated get or set method
   * is found.
   *
   * @param propertyName a String naming the property.
   * @return a boolean value indicating the existance of a get
   * or set property by that name.
   */
  public boolean hasProperty(String propertyName)
   throws RemoteException;
  /**
   * Given a property name and a value class, return true if an
   * associated get or set method is found returning a value matching
   * the classs value passed.
   *
   * @param propertyName a String naming the property.
   * @param clazzValue a Class object of the value to match
   * for existance.
   * @return a boolean value indicating the existance of a get
   * property by that name.
   */
  public boolean hasProperty(String propertyName, Class clazzValue)
   throws RemoteException;
  /**
   * Given a property name and a value, set the property with that
   * value.
   *
   * @param propertyName a String naming the property.
   * @param value the object that will be set to the property.
   */
  public void setPropertyByName(String propertyName, Object value)
    throws IllegalArgumentException, IllegalAccessException,
           InvocationTargetException,
           NoSuchMethodException,
           RemoteException;
  /**
   * Given a property name, index, and a value, set the property with that
   * value at the given index.
   *
   * @param propertyName a String naming the property.
   * @param index the index into the property
   * @param value the object that will be set to the property.
   */
  public void setIndexedPropertyByName(String propertyName,
                                       Object index,
                                       Object value)
    throws IllegalArgumentException, IllegalAccessException,
           InvocationTargetException,
           NoSuchMethodException,
           RemoteException;
  /**
   * Given a property name, return a value of that property.
   *
   * @param propertyName a String naming the property.
   * @return an object representing the object named value
   * retrieved from the bean.
   */
  public Object getPropertyByName(String propertyName)
    throws IntrospectionException, InvocationTargetException,
           IllegalAccessException,
           NoSuchMethodException,
           RemoteException;
  /**
   * Given a property name, return a value of that property.
   *
   * @param propertyName a String naming the property.
   * @param index the index into the property
   * @return an object representing the object named value
   * retrieved from the bean.
   */
  public Object getIndexedPropertyByName(String propertyName, Object index)
    throws IntrospectionException, InvocationTargetException,
           IllegalAccessException,
           NoSuchMethodException,
           RemoteException;
  /**
   * Given a property name, return the class type of that property.
   *
   * @param propertyName a String naming the property.
   * @return an Class representing the class of the named property
   */
  public Class getPropertyTypeByName(String propertyName)
   throws InvocationTargetException, IntrospectionException,
          IllegalAccessException, RemoteException;
  /**
   * Given a property name and class of its index, return the class
   * type of that property.
   *
   * @param propertyName a String naming the property.
   * @param clazzIndex the class of the index value
   * @return an Class representing the class of the named property
   */
  public Class getIndexedPropertyTypeByName(String propertyName,
                                            Class clazzIndex)
    throws IntrospectionException, NoSuchMethodException,
           RemoteException;
  /**
   * Given a property name, return the class type of that property.
   *
   * @param propertyName a String naming the property.
   * @return an String representing the class name of the named
   *         property
   */
  public String getPropertyTypeNameByName(String propertyName)
    throws InvocationTargetException, IntrospectionException,
           IllegalAccessException, RemoteException;
  /**
   * Given a property name and class of its index, return the class name
   * of that property.
   *
   * @param propertyName a String naming the property.
   * @param clazzIndex the class type of the index
   * @return an String representing the class name of the named type.
   */
  public String getIndexedPropertyTypeNameByName(String propertyName,
                                                 Class clazzIndex)
    throws IntrospectionException, NoSuchMethodException,
           RemoteException;
  /**
   * Given a property change listener, add that listener
   * to the objects list of listeners.
   *
   * @param l the listener to add
   */
  public void addPropertyChangeListener(PropertyChangeListener l)
    throws RemoteException;
  /**
   * Given a property change listener, remove it from the object's list
   * of listeners.
   *
   * @param l the listener to remove
   */
  public void removePropertyChangeListener(PropertyChangeListener l)
    throws RemoteException;
  /**
   * Get a sorted map of all of the available properties for
   * a node.
   *
   * @return a sorted properties map
   */
  public SortedMap <String, ? extends Object> getProperties()
    throws RemoteException;
  /**
   * Get a sorted map of all of the available properties for
   * a node.
   *
   * @param isExpert a boolean condition specifying experts
   * @param isHidden a boolean condition specifying hidden
   * @param isPreferred a boolean condition specifying preferred
   * @return a sorted properties map
   */
  public SortedMap <String, ? extends Object> getProperties(
    boolean isExpert, boolean isHidden, boolean isPreferred)
      throws RemoteException;
  /**
   * Returns an AlliancePropertyDescriptor for the property
   * with the given name
   *
   * @param name a String naming the specified property
   * @return an AlliancePropertyDescriptor for the named property
   * @exception IntrospectionException if we have problems introspecting.
   * @exception IllegalAccessException if we have problems invoking the accessor method.
   * @exception InvocationTargetException if we have problems invoking the accessor method.
   * @exception NoSuchMethodException if we have problems finding an accessor method.
   */
  public AlliancePropertyDescriptor getAlliancePropertyDescriptorByName(String name)
    throws IntrospectionException, IllegalAccessException,
           InvocationTargetException, NoSuchMethodException,
           RemoteException;
  /**
   * Returns a map of our property descriptors
   *
   * @return a Map<String, AlliancePropertyDescriptor> of AlliancePropertyDescriptor objects
   *         for each descriptor we have.
   */
  public Map<String, AlliancePropertyDescriptor> getAlliancePropertyDescriptors()
    throws RemoteException;
  /**
   * Returns a map of our property descriptors
   *
   * @param isExpert a boolean condition specifying experts
   * @param isHidden a boolean condition specifying hidden
   * @param isPreferred a boolean condition specifying preferred
   * @return a Map<String,AlliancePropertyDescriptor> of AlliancePropertyDescriptor objects
   *         for each descriptor we have.
   */
  public Map<String, AlliancePropertyDescriptor> getAlliancePropertyDescriptors(
    boolean isExpert, boolean isHidden, boolean isPreferred)
      throws RemoteException;
  /**
   * Returns a map of our property descriptors
   *
   * @return a Map<String, PropertyDescriptor> of PropertyDescriptor objects
   *         for each descriptor we have.
   */
  public Map<String, PropertyDescriptor> getPropertyDescriptors()
    throws RemoteException;
  /**
   * Returns a map of our property descriptors
   *
   * @param isExpert a boolean condition specifying experts
   * @param isHidden a boolean condition specifying hidden
   * @param isPreferred a boolean condition specifying preferred
   * @return a Map<String, PropertyDescriptor> of PropertyDescriptor objects
   *         for each descriptor we have.
   */
  public Map<String, PropertyDescriptor> getPropertyDescriptors(
    boolean isExpert, boolean isHidden, boolean isPreferred)
      throws RemoteException;
  /**
   * Returns true if the passed class is a validly serializable object.
   *
   * @param clazz a Class to test
   * @return true if the class is a validly serializable object.
   */
  public boolean isSerializable(Class clazz)
    throws RemoteException;
  /**
   * Prints out the properties of a particular object for debugging
   * purposes
   *
   * @return a String listing the properties
   */
  public String printProperties()
    throws RemoteException;
}
