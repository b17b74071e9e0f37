/*
 * Declares a remote registry of type names, and every method throws RemoteException, so callers
 * must handle remote failures. Entries come in families. Component adapters, property editors and
 * property renderers are keyed by a type name and a toolkit name. Converters and links are keyed
 * by a source and target type pair, and a separate table maps a MIME content type to a model type
 * name. Each family offers some of these: add and remove calls, a makeDefault choice, the set of
 * registered names, a default name, a best name, and ClassID forms of those lookups.
 */
package com.valranix.alliance.service.type;

import com.valranix.alliance.service.language.ClassID;
import com.valranix.alliance.service.workspace.WorkspaceManager;

import java.rmi.RemoteException;
import java.util.Map;
import java.util.Set;

/**
 * Extends WorkspaceManager, so an implementation must also serve that interface's calls.
 * invokeClassMethod is the only method declared to throw any Exception; it takes argument types as
 * strings alongside an Object array of arguments. dump returns nothing, so whatever it reports
 * stays on the implementing side.
 */
public interface TypeManager extends WorkspaceManager {


   /** setPolicies
      */
   void setPolicies(Map<String, ?> aMap) throws RemoteException;

   /** getPolicies
      */
   Map<String, ?> getPolicies() throws RemoteException;


   /** setDefaultSystemComponentAdapterTypeName
      */
   void setDefaultSystemComponentAdapterTypeName(String typeName) throws RemoteException;

   /** getDefaultSystemComponentAdapterTypeName
      */
   String getDefaultSystemComponentAdapterTypeName() throws RemoteException;

   /** setDefaultSystemContainerAdapterTypeName
      */
   void setDefaultSystemContainerAdapterTypeName(String typeName) throws RemoteException;

   /** getDefaultSystemContainerAdapterTypeName
      */
   String getDefaultSystemContainerAdapterTypeName() throws RemoteException;

   /** getBestComponentAdapterTypeName
      */
   String getBestComponentAdapterTypeName(String typeName, String toolkitName) throws RemoteException;

   /** getBestComponentAdapterClassID
      */
   ClassID getBestComponentAdapterClassID(String typeName, String toolkitName) throws RemoteException;

   /** addComponentAdapterType
      */
   boolean addComponentAdapterType(String typeName, String adapterName, String toolkitName, boolean makeDefault) throws RemoteException;

   /** addDefaultComponentAdapterType
      */
   boolean addDefaultComponentAdapterType(String typeName, String adapterName, String toolkitName) throws RemoteException;

   /** removeComponentAdapterType
      */
   boolean removeComponentAdapterType(String typeName, String adapterName, String toolkitName, boolean inWorkspace) throws RemoteException;

   /** removeDefaultComponentAdapterType
      */
   boolean removeDefaultComponentAdapterType(String typeName, String adapterName, String toolkitName) throws RemoteException;

   /** isComponentAdapterTypeName
      */
   boolean isComponentAdapterTypeName(String typeName, String adapterName, String toolkitName) throws RemoteException;

   /** getComponentAdapterTypeNames
      */
   Set<String> getComponentAdapterTypeNames(String typeName, String toolkitName) throws RemoteException;

   /** getDefaultComponentAdapterTypeName
      */
   String getDefaultComponentAdapterTypeName(String typeName, String toolkitName) throws RemoteException;

   /** getDefaultComponentAdapterClassID
      */
   ClassID getDefaultComponentAdapterClassID(String typeName, String toolkitName) throws RemoteException;


   /** setDefaultSystemConverterTypeName
      */
   void setDefaultSystemConverterTypeName(String typeName) throws RemoteException;

   /** getDefaultSystemConverterTypeName
      */
   String getDefaultSystemConverterTypeName() throws RemoteException;

   /** addConverterType
      */
   boolean addConverterType(String sourceType, String targetType, String typeName, boolean makeDefault) throws RemoteException;

   /** addDefaultConverterType
      */
   boolean addDefaultConverterType(String sourceType, String targetType, String typeName) throws RemoteException;


   /** getConverterTypeNames
      */
   Set<String> getConverterTypeNames(String sourceType, String targetType) throws RemoteException;

   /** getBestConverterTypeName
      */
   String getBestConverterTypeName(String sourceType, String targetType) throws RemoteException;

   /** getBestConverterClassID
      */
   ClassID getBestConverterClassID(String sourceType, String targetType) throws RemoteException;

   /** getDefaultConverterTypeName
      */
   String getDefaultConverterTypeName(String sourceType, String targetType) throws RemoteException;

   /** getDefaultConverterClassID
      */
   ClassID getDefaultConverterClassID(String sourceType, String targetType) throws RemoteException;


   /** invokeClassMethod
      */
   Object invokeClassMethod(String className, String methodName, String[] argumentTypes, Object[] arguments)
      throws RemoteException, Exception;


   /** getBestPropertyEditorTypeName
      */
   String getBestPropertyEditorTypeName(String typeName, String toolkitName) throws RemoteException;

   /** getBestPropertyEditorClassID
      */
   ClassID getBestPropertyEditorClassID(String typeName, String toolkitName) throws RemoteException;

   /** addDefaultPropertyEditorType
      */
   boolean addDefaultPropertyEditorType(String typeName, String adapterName, String toolkitName)
      throws RemoteException;

   /** getDefaultPropertyEditorTypeName
      */
   String getDefaultPropertyEditorTypeName(String typeName, String toolkitName) throws RemoteException;

   /** getDefaultPropertyEditorClassID
      */
   ClassID getDefaultPropertyEditorClassID(String typeName, String toolkitName) throws RemoteException;

   /** removeDefaultPropertyEditorType
      */
   boolean removeDefaultPropertyEditorType(String typeName, String adapterName, String toolkitName)
      throws RemoteException;

   /** addDefaultPropertyRendererType
      */
   boolean addDefaultPropertyRendererType(String typeName, String adapterName, String toolkitName)
      throws RemoteException;

   /** getPropertyEditorTypeNames
      */
   Set<String> getPropertyEditorTypeNames(String typeName, String toolkitName) throws RemoteException;

   /** getDefaultPropertyRendererTypeName
      */
   String getDefaultPropertyRendererTypeName(String typeName, String toolkitName) throws RemoteException;

   /** getBestPropertyRendererTypeName
      */
   String getBestPropertyRendererTypeName(String typeName, String toolkitName) throws RemoteException;

   /** getPropertyRendererTypeNames
      */
   Set<String> getPropertyRendererTypeNames(String typeName, String toolkitName) throws RemoteException;

   /** getBestPropertyRendererClassID
      */
   ClassID getBestPropertyRendererClassID(String typeName, String toolkitName) throws RemoteException;

   /** getDefaultPropertyRendererClassID
      */
   ClassID getDefaultPropertyRendererClassID(String typeName, String toolkitName) throws RemoteException;

   /** removeDefaultPropertyRendererType
      */
   boolean removeDefaultPropertyRendererType(String typeName, String adapterName, String toolkitName)
      throws RemoteException;


   /** setMIMEModelTypeName
      */
   Object setMIMEModelTypeName(String contentType, String modelTypeName) throws RemoteException;

   /** getMIMEModelTypeName
      */
   String getMIMEModelTypeName(String contentType) throws RemoteException;

   /** setDefaultSystemMIMEModelTypeName
      */
   void setDefaultSystemMIMEModelTypeName(String typeName) throws RemoteException;

   /** getDefaultSystemMIMEModelTypeName
      */
   String getDefaultSystemMIMEModelTypeName() throws RemoteException;


   /** setDefaultSystemLinkTypeName
      */
   void setDefaultSystemLinkTypeName(String typeName) throws RemoteException;

   /** getDefaultSystemLinkTypeName
      */
   String getDefaultSystemLinkTypeName() throws RemoteException;

   /** addLinkType
      */
   boolean addLinkType(String sourceType, String targetType, String typeName, boolean makeDefault)
      throws RemoteException;

   /** addDefaultLinkType
      */
   boolean addDefaultLinkType(String sourceType, String targetType, String typeName)
      throws RemoteException;

   /** getLinkTypeNames
      */
   Set<String> getLinkTypeNames(String sourceType, String targetType) throws RemoteException;

   /** getDefaultLinkTypeName
      */
   String getDefaultLinkTypeName(String sourceType, String targetType) throws RemoteException;

   /** getBestLinkTypeName
      */
   String getBestLinkTypeName(String sourceType, String targetType) throws RemoteException;


   /** dump
      */
   void dump() throws RemoteException;

}
