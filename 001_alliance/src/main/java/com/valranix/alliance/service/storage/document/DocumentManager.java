/*
 * Declares a contract for managing named documents in a repository, callable over RMI because
 * every method declares RemoteException. Most queries and setters take the document name as their
 * key and read or change its metadata, such as version, length, MIME type, creator and
 * last-modified date. Other calls take a RemoteFileObject to check repository support, build a
 * DocObjectModel or store the file, and one lists the documents as OIDs.
 */
package com.valranix.alliance.service.storage.document;

import com.valranix.alliance.component.object.DocObjectModel;
import com.valranix.alliance.service.object.OID;
import com.valranix.alliance.service.object.RemoteFileObject;
import com.valranix.alliance.service.workspace.WorkspaceManager;

import java.io.IOException;
import java.rmi.RemoteException;
import java.security.Principal;
import java.util.Collection;
import java.util.Date;

public interface DocumentManager extends WorkspaceManager
{
    public abstract long getVersionNumber(String docName) throws RemoteException;

    public abstract void setVersionNumber(String docName, long versionNumber) throws RemoteException;

    public abstract Collection<String> getDocumentRepositoryFileNames() throws RemoteException;

    public abstract boolean isDocumentEncrypted(String documentName) throws RemoteException;

    public abstract boolean isDocumentInRepository(String documentName) throws RemoteException;

    public abstract String getDocumentRepositoryURL(String docName) throws RemoteException;

    public abstract String getDocumentSourceURL(String docName) throws RemoteException;

    public abstract String getDocumentRepositoryFileName(String docName) throws RemoteException;

    public abstract long getDocumentLength(String docName) throws RemoteException;

    /**
     * Only this length has a setter; the file length read by getDocumentFileLength is exposed
     * read-only.
     */
    public abstract void setDocumentLength(String docName, long length) throws RemoteException;

    public abstract long getDocumentFileLength(String docName) throws RemoteException;

    public abstract Date getDocumentLastModified(String docName) throws RemoteException;

    public abstract Principal getCreator(String docName) throws RemoteException;

    public abstract String getDocumentMIMETypeString(String docName) throws RemoteException;

    /**
     * The boolean result reports the outcome, so callers should check it rather than assume
     * removal happened.
     */
    public abstract boolean removeDocument(String docName) throws RemoteException;
        
    public abstract boolean isDocumentRepositorySupported(final RemoteFileObject doc) throws RemoteException;
    
    /**
     * RemoteException is a subclass of IOException, so a single IOException catch covers both
     * declared failures.
     */
    public abstract DocObjectModel newDocument(final RemoteFileObject doc) throws IOException, RemoteException;
    
    public abstract Collection<OID<DocObjectModel>> getDocuments() throws RemoteException;
    
    public abstract String storeDocument(final RemoteFileObject doc) throws RemoteException;
}
