package com.valranix.alliance.service.language;

import java.io.File;
import java.io.Serializable;
import java.security.CodeSource;
import java.text.DateFormat;
import java.util.Date;
import java.util.jar.Manifest;

/**
 * 
 *
 * Generic, fully-qualified profile for a resource that is handled by a registry-type object.  The profile holds the full container file name, the modification date, the loaded state and an optional manifest and code source.
 */
public class ResourceProfile implements Serializable  {
    /**
     * A fixed serialVersionUID keeps serialized profiles readable across recompiles, as long as
     * the fields stay compatible.
     */
    private static final long serialVersionUID = 1360907170345013831L;
    
    /**
     * Last modification time of the containing file, or the construction time if the file doesn't exist.
     */
    Date modificationDate;

    /**
     * The name of the container file.  Null if it is a loose file.
     */
    String fullContainingFileName = null;
    /**
     * Regardless of whether the containing file has been loaded, this should be set when the profile is contructed, or after a resource
     * profile's containing file has been updated.
     */
    boolean loaded = false;
    /**
     * The manifest is optional. toString reports only whether it is present. A Manifest is not
     * serializable, so a serialized profile carries none.
     */
    transient Manifest manifest = null;
    CodeSource codeSource = null;

    //----------------------------------------------------------------------
	//	CONSTRUCTORS
	//----------------------------------------------------------------------
	/**
	 * Delegates with a null containing file name, so it always throws IllegalArgumentException.
	 */
	public ResourceProfile() {
		// Deserialization does not run this constructor, so restored profiles skip the null check
		// below.
		this(null, null, null);
	}

	/**
	 * Constructor for transient and memory-based resources.
	 * 
	 * Modification date is the containing file's last modified time, or now() if the file doesn't exist.
	 * 
	 * @param fullContainingFileName
	 * @param manifest
	 * @param codeSource
	 */
	public ResourceProfile(String fullContainingFileName, Manifest manifest, CodeSource codeSource) {

        // This check ensures a new profile has a containing file name. The setter may still set
        // it to null later.
        if (fullContainingFileName == null)
            throw new IllegalArgumentException("fullContainingFileName cannot be null");
        this.fullContainingFileName = fullContainingFileName;
        this.manifest = manifest;
        this.codeSource = codeSource;
		// Set the modification date if the containing file exist; otherwise use now().
		File containingFile = new File(fullContainingFileName);
		if (containingFile.exists()) {
			// lastModified is milliseconds since the epoch, the unit Date expects.
			modificationDate = new Date(containingFile.lastModified());
		} else {
			modificationDate = new Date();
		}
		// The profile always starts unloaded, even when the containing file already exists.
		loaded = false;
	}

	/**
	 * A simple string designed for logging use that contains the date modified, the file name (or whether put in unpacked files), the loaded
	 * status and whether a manifest is present.
	 * 
	 * @return date,filename,loaded=<true,false>,hasManifest=<true,false>
	 */
	@Override
	public String toString() {				
		// The date uses DateFormat's default locale and style. "date?" and "unpacked" cover nulls
		// set through the setters.
		return (modificationDate == null ? "date?" : DateFormat.getInstance().format(modificationDate)) + "," 
				+ (fullContainingFileName == null ? "unpacked" : fullContainingFileName) + ",loaded=" + loaded
				+ ",hasManifest=" + (manifest != null);
					
	}
	
    /**
     * Two resource profiles are equal if they have the same containing file name.
     * 
     * @param obj
     * @return
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ResourceProfile))
            return false;
        ResourceProfile profile = (ResourceProfile)obj;
        // The reference comparison also covers both names being null. If only this name is null,
        // the profiles are unequal. If only the other is null, equals returns false.
        if (this.fullContainingFileName != profile.getFullContainingFileName()) {
            if ((fullContainingFileName == null) || (!fullContainingFileName.equals(profile.getFullContainingFileName())))
                return false;
        }            
        return true;
    }

    /**
	 * @return fullContainingFileName.hashCode(), or 0 if it is null
	 */
	@Override
	public int hashCode() {
		// This is consistent with equals, because equal profiles share the same containing file
		// name. A null name hashes to 0.
		return fullContainingFileName == null ? 0 : fullContainingFileName.hashCode();
	}


    /**
     * @return the manifest
     */
    public Manifest getManifest() {
        return manifest;
    }

    /**
     * @return the codeSource
     */
    public CodeSource getCodeSource() {
        return codeSource;
    }

    //----------------------------------------------------------------------
	//	GET/SET METHODS
	//----------------------------------------------------------------------
	/**
	 * @param modificationDate the modificationDate to set
	 */
	public void setModificationDate(Date modificationDate) {
		this.modificationDate = modificationDate;
	}

	/**
	 * @return the modificationDate
	 */
	public Date getModificationDate() {
		return modificationDate;
	}

	/**
	 * @param fullContainingFileName the name of the file containing this resource
	 */
	public void setFullContainingFileName(String fullContainingFileName) {
		this.fullContainingFileName = fullContainingFileName;
	}

	/**
	 * @return the name of the file containing this resource
	 */
	public String getFullContainingFileName() {
		return fullContainingFileName;
	}

    /**
	 * @param loaded the loaded to set
	 */
	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	/**
	 * @return the loaded
	 */
	public boolean isLoaded() {
		return loaded;
	}

}
