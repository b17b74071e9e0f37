/*
 * Declares the operations a bean manager offers remotely. Every method may throw RemoteException,
 * so each call can fail in the Java RMI transport. Jar files are checked, loaded or uploaded as
 * raw bytes, and the manager exposes maps from strings to sets of names for jar and SER files.
 * Bean models are created from a bean name, either by default or from a class with property maps
 * and sets. They are then added, looked up and removed by model name, with SER map entries kept
 * per bean name and model name.
 */
package com.valranix.alliance.service.beans;

import com.valranix.alliance.component.object.UniversalModel;
import com.valranix.alliance.service.workspace.WorkspaceManager;

import java.rmi.RemoteException;
import java.util.Map;
import java.util.Set;

public interface BeanManager extends WorkspaceManager {

  /**
   * Four distinct codes from 0 to 3; checkJarFile is the only method in this interface that
   * returns an int.
   */
  public static final int UNREGISTERED_JARFILE = 0;
  public static final int REGISTERED_SAME_JARFILE = 1;
  public static final int REGISTERED_DIFFERENT_JARFILE = 2;
  public static final int UNKNOWN_JARFILE = 3;
    
  // Getters

  public Map<String, String> getBeanModelMap() throws RemoteException;

  public AllianceJarInfo getJarInfo(String jarFileName)
  throws RemoteException;

  /**
   * Identifies the jar by its name plus its size in bytes as a long.
   */
  public int checkJarFile(String jarFileName, long fileSize) 
  throws RemoteException;

  public Map<String, Set<String>> getJarFileMap() 
  throws RemoteException;

  public Map<String, Set<String>> getSERFileMap() 
  throws RemoteException;

  // Common methods

  public void loadJarFiles() throws RemoteException;

  public AllianceJarInfo addJarFile(String jarFileName, 
    byte jarFileBytes[])
  throws RemoteException;

  public UniversalModel createDefaultBeanModel(String beanName) 
  throws RemoteException;

  /**
   * Raw Map and Set types leave element types unchecked at compile time, so the compiler will not
   * catch entries of the wrong type.
   */
  public UniversalModel createCustomBeanModel(String beanName,
                                  Class beanClass,
                                  Map initializedViewproperties,
                                  Map initializedModelProperties,
                                  Set modelPropertyNames,
                                  Set ignoredPropertyNames) 
  throws RemoteException;

  public boolean beanModelExists(String modelName) 
    throws RemoteException;

  /**
   * The model name and component name here are the same pair that a BeanManagerEvent carries.
   */
  public String addBeanModel(String modelName,
                             UniversalModel model,
                             String componentName) 
    throws RemoteException;
   
  public String addDefaultBeanModel(String beanName,
                                    String modelName) 
    throws RemoteException;

  public String addCustomBeanModel(String beanName, 
                                   String modelName, 
                                   Class beanClass, 
                                   Map initializedViewproperties, 
                                   Map initializedModelProperties, 
                                   Set modelPropertyNames, 
                                   Set ignoredPropertyNames)
    throws RemoteException;
   
  public String removeBeanModel(String modelName,
                                String componentName)
    throws RemoteException;
 
  public void addSerFileMapEntry(String beanName, 
                                 String modelName)
      throws RemoteException;

  public void removeSerFileMapEntry(String beanName, 
                                    String modelName)
      throws RemoteException;
   
  // Listener 

  public void addBeanManagerListener(BeanManagerListener bml) 
    throws RemoteException;
   
  public void removeBeanManagerListener(BeanManagerListener bml) 
    throws RemoteException;

  // Other

  public void dump() throws RemoteException;

}
