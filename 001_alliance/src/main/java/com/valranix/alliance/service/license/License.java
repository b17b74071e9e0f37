/*
 * Checks an XML license text against the running process and records an outcome for each entry.
 * validate(String) parses a license or licenses document, picks the license element whose name
 * attribute matches, and walks its children; validateElement dispatches each one by name to a
 * check of type, expiry, server ID, license ID, host, user or version. Each check records a name
 * as validated, invalidated or ignored through a shared current-element field, and a name that
 * already has an outcome becomes a duplicate instead. The license is valid when no exception was
 * recorded, and type and expiry are derived afterward from the validated values. main lists
 * license names read from standard input.
 */
package com.valranix.alliance.service.license;

import com.valranix.alliance.service.license.event.LicenseValidationException;
import com.valranix.alliance.service.workspace.WorkspaceServerManager;

import java.io.PrintStream;
import java.io.Serializable;
import java.io.StringReader;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import net.jini.core.lookup.ServiceID;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class License implements Serializable {
	private static final long serialVersionUID = -6479862826073979107L;

	private final String licenseName;
	private String licenseText= null;
	private List<String> requiredElements= null;
	
	/**
	 * Validated values keyed by element name as written in the XML. Together with
	 * licenseExceptions and ignoredNames it forms the three outcome records that testDuplicate
	 * consults, so a name lands in at most one of them.
	 */
	private Map<String,Object> licenseInfo= null;
	private Set<String> ignoredNames= null;
	/**
	 * Names that reached a set method after they already had an outcome; the first outcome is kept
	 * and later attempts only land here.
	 */
	private Set<String> duplicateNames= null;
	private Map<String,LicenseValidationException> licenseExceptions= null;
	
	/**
	 * Element currently being validated. The validate and set methods read its name and text, so
	 * it must point at the right child before they run, and validate resets it to null when done.
	 */
	protected Element element= null;
	/**
	 * Server ID that the serverid entry must equal; while this is null, any parseable ID is
	 * accepted.
	 */
	private ServiceID workspaceServerID= null;
	
	private final License parentLicense;
	private String licenseVersion;
	/**
	 * Separates version components in validateVersion; it is '.' unless changed through
	 * setVersionSeparator.
	 */
	private char vsep= '.';
	
	/**
	 * License
	 *
	 * @param licenseName
	 */
	public License(String licenseName) {
		this(licenseName,null);
	}
	/**
	 * License
	 *
	 * @param licenseName
	 * @param parentLicense
	 */
	public License(String licenseName,License parentLicense) {
		if(licenseName == null) throw new IllegalArgumentException("License name required");
		
		this.licenseName= licenseName;
		this.parentLicense= parentLicense;
		// Every license requires a server ID entry, so validationCompleted below records it as
		// invalidated and a freshly built License reports isValid false until validate replaces
		// the outcome records.
		addRequiredElements("license-serverid");
		
		validationCompleted();
	}
	
	/**
	 * isValid
	 *
	 * @return boolean
	 */
	public boolean isValid() { if(licenseExceptions==null) return true; return false; }
	
	/**
	 * @return Returns the licenseExceptions.
	 */
	public Map<String,LicenseValidationException> getLicenseValidationExceptions() {
		return licenseExceptions==null? Collections.emptyMap():licenseExceptions;
	}
	
	/**
	 * getElement
	 *
	 * @return Element
	 */
	protected Element getElement() { return element; }
	
	/**
	 * @return ignoredNames
	 */
	public Set<String> getIgnored() {
		// The getters return empty collections rather than null when nothing of that kind has been
		// recorded.
		return ignoredNames==null? Collections.emptySet():Collections.unmodifiableSet(ignoredNames);
	}
	
	/**
	 * isIgnored
	 *
	 * @param name
	 * @return boolean
	 */
	public boolean isIgnored(String name) {
		if(ignoredNames != null && ignoredNames.contains(name)) return true;
		return false;
	}
	
	/**
	 * @return licenseInfo
	 */
	public Map<String,Object> getValidated() {
		return licenseInfo==null? Collections.emptyMap():Collections.unmodifiableMap(licenseInfo);
	}
	
	/**
	 * @return the validated value for name
	 */
	public Object getValidated(String name) {
		return licenseInfo==null? null:licenseInfo.get(name);
	}
	
	/**
	 * isValidated
	 *
	 * @param name
	 * @return boolean
	 */
	public boolean isValidated(String name) {
		return licenseInfo==null? false:licenseInfo.containsKey(name);
	}
	
	/**
	 * @return whether name has been invalidated
	 */
	public boolean isInvalidated(String name) {
		return licenseExceptions==null? false:licenseExceptions.containsKey(name);
	}
	
	/**
	 * @return the validation exception for name
	 */
	public LicenseValidationException getInvalidated(String name) {
		return licenseExceptions==null? null:licenseExceptions.get(name);
	}
	
	/**
	 * @return licenseExceptions
	 */
	public Map<String,LicenseValidationException> getInvalidated() {
		return licenseExceptions==null? Collections.emptyMap():Collections.unmodifiableMap(licenseExceptions);
	}
	
	/**
	 * @return duplicateNames
	 */
	public Set<String> getDuplicates() {
		return duplicateNames==null? Collections.emptySet():Collections.unmodifiableSet(duplicateNames);
	}
	
	/**
	 * hasDuplicate
	 *
	 * @param name
	 * @return boolean
	 */
	public boolean hasDuplicate(String name) {
		return duplicateNames==null? false:duplicateNames.contains(name);
	}
	
	/**
	 * addRequiredElements
	 *
	 * @param requiredElements
	 */
	public void addRequiredElements(String... requiredElements) {
		// Names accumulate, duplicates included. validate marks an unknown element invalid instead
		// of ignored when its name is listed here, and validationCompleted invalidates any listed
		// name that was never seen.
		if(this.requiredElements == null)
			this.requiredElements=new ArrayList<String>(Arrays.asList(requiredElements));
		else
			this.requiredElements.addAll(Arrays.asList(requiredElements));
	}
	
	/**
	 * @return Returns the licenseName.
	 */
	public String getLicenseName() {
		return licenseName;
	}
	
	/**
	 * setWorkspaceServerID
	 *
	 * @param workspaceServerID
	 */
	public void setWorkspaceServerID(ServiceID workspaceServerID) {
		this.workspaceServerID = workspaceServerID;
	}
	
	/**
	 * setVersion
	 *
	 * @param version
	 */
	public void setVersion(String version) { 
		this.licenseVersion = version;
	}
	
	/**
	 * setVersionSeparator
	 *
	 * @param vsep
	 */
	public void setVersionSeparator(char vsep) {
		// In validateVersion, '+' marks a minimum version and whitespace splits version tokens, so
		// neither character can also serve as the component separator.
		if(vsep=='+' || Character.isWhitespace(vsep))
			throw new IllegalArgumentException("Invalid version separator: '"+vsep+"'");
		this.vsep=vsep;
	}
	
	/**
	 * validate
	 *
	 * @param licenseText
	 * @return boolean
	 * @throws LicenseValidationException
	 */
	protected boolean validate(String licenseText) throws LicenseValidationException {
		// A parse failure of any kind is wrapped in a LicenseValidationException with the parser's
		// error as its cause; a root other than license or licenses is rejected the same way.
		Element rootElement= null;
		try {
			SAXBuilder builder= new SAXBuilder();
			Document document= builder.build(new StringReader(licenseText));
			rootElement= document.getRootElement();
		} catch(Exception ex) {
			LicenseValidationException ex2= new LicenseValidationException(this,"Error reading license");
			ex2.initCause(ex);
			throw ex2;
		}
		Set<Element> elements= new HashSet<Element>();
		String rootName=rootElement.getName();
		
		// A single license root is used only when its name attribute equals licenseName exactly,
		// case included.
		if(rootName.equals("license")) {
			String elementLicenseName= rootElement.getAttributeValue("name");
			// Ignore license names which don't match exactly
			if(elementLicenseName != null && elementLicenseName.equals(licenseName))
				elements.add(rootElement);
		} else if(rootName.equals("licenses")) {
			for(Object child: rootElement.getChildren()) {
				Element element= (Element)child;
				String elementName= element.getName();
				if(elementName.equals("license")) {
					String elementLicenseName= element.getAttributeValue("name");
					// Ignore license names which don't match exactly
					if(elementLicenseName != null && elementLicenseName.equals(licenseName)) {
						elements.add(element);
						// Only the first license child with the matching name is taken, so
						// elements holds at most one entry.
						break;
					}
				}
			}
		} else {
			throw new LicenseValidationException(this,"Unrecognized root license element: \"" +
			                                             rootName+"\"");
		}
		
		// Stored before any checking so that toString returns the raw text from the latest call.
		this.licenseText= licenseText;	
		
		// Keep the best of the matching license elements.
		Map<String,Object> bestLicenseInfo= null;
		Set<String> bestIgnoredNames= null;
		Set<String> bestDuplicateNames= null;
		Map<String,LicenseValidationException> bestLicenseExceptions= null;
		boolean bestLicenseValid= false;
	
		// Each candidate starts from fresh outcome records; validate(Element, Element) fills them,
		// and compareValidated decides, against the best so far, whether this candidate's records
		// replace it.
		for(Element anElement: elements) {
			this.licenseInfo= new HashMap<String,Object>();
			this.ignoredNames= null;
			this.duplicateNames= null;
			this.licenseExceptions= null;
			
			validate(anElement, rootElement);
			
			if(compareValidated(bestLicenseInfo, bestLicenseValid) >= 0) {
				bestLicenseInfo= licenseInfo;
				bestIgnoredNames= ignoredNames;
				bestDuplicateNames= duplicateNames;
				bestLicenseExceptions= licenseExceptions;
				bestLicenseValid= isValid();
			}
		}
		
		// The kept records become the license's state and decide the return value.
		this.licenseInfo= bestLicenseInfo;
		this.ignoredNames= bestIgnoredNames;
		this.duplicateNames= bestDuplicateNames;
		this.licenseExceptions= bestLicenseExceptions;
		return isValid();
	}
	
	/**
	 * validate
	 *
	 * @param licenseElement
	 * @param rootElement
	 * @return boolean
	 * @throws LicenseValidationException
	 */
	protected boolean validate(Element licenseElement,Element rootElement) throws LicenseValidationException {
		// validationStarted runs before any child is read; if it throws, the element cursor is
		// cleared and the exception propagates with no outcomes recorded.
		this.element= licenseElement;		
		try { validationStarted(); } catch(LicenseValidationException ex) { this.element=null; throw ex; }
		
		// element is reassigned inside the loop, but the for-each already holds the iterator over
		// the license element's children, obtained before the first reassignment.
		for(Object child: element.getChildren()) {
			this.element=(Element)child;
			
			String elementName= element.getName();
			// validateElement returns false for names it has no check for. Such an entry
			// invalidates the license when its name is required; otherwise it is only noted as
			// ignored.
			if(!validateElement()) {
				// Unknown entries are ignored unless required
				if(requiredElements != null && requiredElements.contains(elementName))
					setInvalidated("Required entry not processed: "+elementName);
				else
				setIgnored();
			}
		}
		
		// In a licenses document, entries beside the license elements act as shared defaults. Each
		// is checked only if the chosen license did not already give that name an outcome, so a
		// license's own entry wins.
		if(rootElement.getName().equals("licenses")) {
			for(Object child: rootElement.getChildren()) {
			     this.element= (Element)child;
			     
			     String elementName= element.getName();
			     // Don't process any license elements; they have already been processed above.
			     if(!elementName.equals("license") && !isProcessed(elementName) &&
			        !validateElement()) {
						// Unknown entries are ignored unless required
						if(requiredElements != null && requiredElements.contains(elementName))
			     		setInvalidated("Required entry not processed: "+elementName);
			     	else
							setIgnored();
						}
			}
		}
			
		this.element= null;
		// Runs after all entries so that any required name still without a validated or
		// invalidated outcome is recorded as an exception.
		validationCompleted();
		return isValid();
	}
	   
	/**
	 * compareValidated
	 *
	 * @param compareValidated
	 * @param compareValid
	 * @return int
	 */
	protected int compareValidated(Map<String,Object> compareValidated, boolean compareValid) {
		// A result of 0 or more makes validate keep the candidate just checked. With no valid best
		// yet it returns 1, so the first candidate is always kept.
		if(!isValid() || !compareValid) return compareValid? 0:1;
		
		LicenseType compareLicenseType= compareValid?
				(LicenseType)getValidated("license-type"):
				LicenseType.personal;
		LicenseType licenseType= getLicenseType();
		// Among valid candidates the license type decides first, using the enum's declaration
		// order; a missing type counts as personal.
		int comp= licenseType.compareTo(compareLicenseType==null?LicenseType.personal:compareLicenseType);
		if(comp != 0) return comp;
		
		Date compareExpiration= null;
		if(compareValid && !"personal".equals(compareValidated.get("license-type")))
			compareExpiration= (Date)getValidated("license-expires");
		Date licenseExpiration= getExpiration();
		// With equal types, expiration breaks the tie: when both dates exist, the later one
		// compares higher.
		if(compareExpiration==null) return licenseExpiration!=null? 1:0;
		else return licenseExpiration!=null? licenseExpiration.compareTo(compareExpiration):1;
	}

	/**
	 * validateElement
	 *
	 * @return boolean
	 */
	protected boolean validateElement() {
		// Matching ignores case, but the set methods record the outcome under the name exactly as
		// written in the XML.
		String elementName= element.getName();
		elementName= elementName.toLowerCase();
		
		if(elementName.equals("license-type")) {
			validateLicenseType();
		} else if(elementName.equals("license-expires")) {
			validateExpires();
		} else if(elementName.equals("license-serverid")) {
			validateServerID();
		} else if(elementName.equals("license-id")) {
			validateLicenseID();
		} else if(elementName.equals("license-host")) {
			validateHost();
		} else if(elementName.equals("license-user")) {
			validateUser();
		} else if(elementName.equals("license-version")) { 
			validateVersion();
		} else {
			// Returning false leaves the caller to decide between treating the entry as
			// required-but-invalid or as ignored.
			return false;
		}
		return true;
	}
	
	/**
	 * setInvalidated
	 *
	 * @param message
	 */
	protected void setInvalidated(String message) { setInvalidated(null,message,null); }
	
	/**
	 * setInvalidated
	 *
	 * @param message
	 * @param invalidValue
	 */
	protected void setInvalidated(String message, Object invalidValue) {
		setInvalidated(null,message,invalidValue);
	}

	/**
	 * setInvalidated
	 *
	 * @param cause
	 * @param message
	 */
	protected void setInvalidated(Exception cause,String message) { setInvalidated(cause,message,null); }

	/**
	 * setInvalidated
	 *
	 * @param cause
	 * @param message
	 * @param invalidValue
	 */
	protected void setInvalidated(Exception cause,String message,Object invalidValue) {
		// The outcome is keyed by the current element's name, so element must be set when this
		// runs.
		String name= element.getName();
		setInvalidated(name,cause,message,invalidValue);
	}
	
	/**
	 * setInvalidated
	 *
	 * @param name
	 * @param cause
	 * @param message
	 * @param invalidValue
	 */
	protected void setInvalidated(String name,Exception cause,String message,Object invalidValue) {
		// A name that already has an outcome keeps it; this call then only marks the name as a
		// duplicate.
		if(testDuplicate(name)) return;

		// The exception carries this license, the current element and the offending value. element
		// is null when this is reached from validationCompleted.
		LicenseValidationException ex= new LicenseValidationException(this,element,invalidValue,message);
		if(cause != null) ex.initCause(cause);
		if(licenseExceptions==null) 
			licenseExceptions= new HashMap<String,LicenseValidationException>();
		licenseExceptions.put(name,ex);
	}
	
	/**
	 * setIgnored 
	 *
	 */
	protected void setIgnored() { setIgnored(element.getName()); }
	
	/**
	 * setIgnored 
	 *
	 * @param name
	 */
	protected void setIgnored(String name) {
		if(testDuplicate(name)) return;
		
		if(ignoredNames==null)
			ignoredNames= new HashSet<String>();
		ignoredNames.add(name);
	}
	
	/**
	 * setValidated
	 *
	 * @param validValue
	 */
	protected void setValidated(Object validValue) {
		setValidated(element.getName(),validValue);
	}
	
	/**
	 * setValidated
	 *
	 * @param name
	 * @param validValue
	 */
	protected void setValidated(String name,Object validValue) {
		if(testDuplicate(name)) return;
		
		if(licenseInfo==null) licenseInfo= new HashMap<String,Object>();
		licenseInfo.put(name,validValue);
	}
	
	/**
	 * isProcessed
	 *
	 * @param name
	 * @return boolean
	 */
	public boolean isProcessed(String name) {
		boolean isprocessed= 
			isIgnored(name) || isValidated(name) || isInvalidated(name);
		return isprocessed;
	}
	
	/**
	 * getProcessed 
	 *
	 * @return Set<String>
	 */
	public Set<String> getProcessed() { 
		// Builds a fresh set on each call, holding the union of all three outcome records, so
		// callers may change it freely.
		Set<String> processedNames= licenseInfo==null? new HashSet<String>():new HashSet<String>(licenseInfo.keySet());
		if(licenseExceptions != null)
			processedNames.addAll(licenseExceptions.keySet());
		if(ignoredNames != null)
			processedNames.addAll(ignoredNames);
		return processedNames;
	}
	
	/**
	 * testDuplicate
	 *
	 * @param name
	 * @return boolean
	 */
	private boolean testDuplicate(String name) {
		// A name counts as a duplicate if it already appears among the validated, invalidated or
		// ignored entries; the duplicate set is created on first use.
		boolean isdup= isProcessed(name);
		if(isdup) {
			if(duplicateNames==null) duplicateNames= new HashSet<String>();
			duplicateNames.add(name);
		}
		return isdup;
	}
	
	/**
	 * validationStarted
	 *
	 */
	protected void validationStarted() throws LicenseValidationException {}
	
	/**
	 * validationCompleted
	 *
	 */
	protected void validationCompleted() { 
		if(requiredElements != null) {
			for(String requiredElement:requiredElements) {
				if(!isValidated(requiredElement) && !isInvalidated(requiredElement))
					setInvalidated(
						requiredElement,
						null, 
						"Required element not validated: "+requiredElement,
						null);
			}
		}
	}

	/**
	 * validateLicenseType 
	 *
	 */
	protected void validateLicenseType() {
		// The trimmed text is lower-cased and must equal an enum constant name for valueOf to
		// succeed. Otherwise the IllegalArgumentException records the text as the invalid value.
		String nodeText= element.getTextTrim().toLowerCase();
		
		try {
			LicenseType licenseType= LicenseType.valueOf(nodeText);
			setValidated(licenseType);
		} catch(IllegalArgumentException ex) {
			setInvalidated("Invalid license type",nodeText);
		}
	}
	   
	/**
	 * validateHost
	 *
	 */
	protected void validateHost() {
		String hostName= element.getTextTrim();	     
		
		try {
			String localHostName= WorkspaceServerManager.getLocalHostName();
			// Uses an exact, case-sensitive comparison with the name WorkspaceServerManager
			// reports for this machine; a lookup failure invalidates the entry instead of
			// throwing.
			if(hostName.equals(localHostName)) 
				setValidated(hostName);
			else 
				setInvalidated("Not licensed for host: "+localHostName,hostName);
		} catch(UnknownHostException ex) {
			setInvalidated("Cannot verify license for this host",hostName);
		}
	}
	   
	/**
	 * validateUser
	 *
	 */
	protected void validateUser() {
		String userName= element.getTextTrim();	     
		
		String localUserName= (String)WorkspaceServerManager.getLocalUserNameAndHost();
		// The entry must equal exactly the string returned by
		// WorkspaceServerManager.getLocalUserNameAndHost.
		if(userName.equals(localUserName)) 
			setValidated(userName);
		else 
			setInvalidated("Not licensed for user: "+localUserName,userName);
	}
	
	/**
	 * validateExpires
	 *
	 */
	protected void validateExpires() {
		long expiresTime=0L;
		long currentTime= System.currentTimeMillis();
		DateFormat df= DateFormat.getDateInstance();
		
		String expires= element.getTextTrim();
		try {
			// The text is first read as epoch milliseconds; if that fails, it is parsed with the
			// default locale's date format.
			expiresTime= Long.parseLong(expires);
		} catch(Exception ex) {
			try {
				// A parsed date lands at the midnight that starts the day, so adding one day minus
				// a millisecond keeps the license valid through the whole named day: midnight plus
				// 86,399,999 ms gives 23:59:59.999.
				expiresTime= df.parse(expires).getTime() + /* 23:59:59:999 */(24*60*60*1000 - 1);
			} catch(ParseException ex1) {
				setInvalidated(ex,"Cannot verify license for expiration date");
				return;
			}
		}
		
		Date expiresDate= new Date(expiresTime);
		// A license that expires exactly now still counts as valid, and the date itself is the
		// recorded value in both cases.
		if(expiresTime >= currentTime)
			setValidated(expiresDate);
		else
			setInvalidated("License expired on "+df.format(expiresDate),expiresDate);
	}
	
	/**
	 * validateServerID
	 *
	 */
	protected void validateServerID() {
		String serviceIDStr= element.getTextTrim();
		
		try {
			// Text that WorkspaceServerManager cannot parse as a service ID invalidates the entry.
			ServiceID serviceID= WorkspaceServerManager.parseServiceID(serviceIDStr);
			
			if(workspaceServerID==null)
				setValidated(serviceID);
			else if(serviceID.equals(workspaceServerID))
				setValidated(serviceID);
			else
				setInvalidated("Not licensed for server ID: "+workspaceServerID,serviceID);
		} catch(java.text.ParseException ex) {
			setInvalidated(ex,"Cannot validate license for server");
		}
	}
	
	/**
	 * validateLicenseID 
	 *
	 */
	protected void validateLicenseID() {
		String licenseID= element.getTextTrim();
		if(licenseID != null)
			setValidated(licenseID);
		else
			setInvalidated("Cannot validate licenseID", licenseID);
	}
	
	/**
	 * validateVersion 
	 *
	 */
	protected void validateVersion() {
		String versionSpec= element.getTextTrim().toLowerCase();		
		
		// The wildcard specs and an empty spec pass without looking at licenseVersion and are
		// recorded as the spec text.
		if(versionSpec.equals("*") ||
		   versionSpec.equals("+") ||
		   versionSpec.equals("")   ) {
		   	setValidated(versionSpec);
		   	return;
		}
		
		// If no version was set through setVersion, any spec passes and "*" is recorded.
		if(licenseVersion == null) {
			setValidated("*");
		   	return;				
		}

		String version= licenseVersion.toLowerCase();
		
		boolean licensed= false;
		// Spec tokens are split on whitespace, and the first token that matches licenses the
		// version.
		StringTokenizer st= new StringTokenizer(versionSpec);
		while(st.hasMoreTokens()) {
			String verpat= st.nextToken();
			if(verpat.endsWith("+")) {
				// A trailing '+' sets a minimum for one component. The text up to and including
				// the last separator must prefix the version, and then the component after it is
				// compared. For spec "2.3+" and version "2.5.1" with '.', nstart is 2, the prefix
				// "2." matches, minver is "3", ver is "5", and 5 >= 3 licenses it.
				int nstart= verpat.lastIndexOf(vsep)+1;
				if(!version.startsWith(verpat.substring(0,nstart)))
					continue;
				int nend= nstart;
				while(nend < verpat.length()-1 && verpat.charAt(nend) != vsep) nend++;
				String minver= verpat.substring(nstart,nend);
				nend= nstart;
				while(nend < version.length() && version.charAt(nend) != vsep) nend++;
				String ver= version.substring(nstart,nend);
				// The comparison is numeric when both parts parse as integers, so "10" beats "9";
				// otherwise it falls back to string order.
				try {
					if(Integer.parseInt(ver) < Integer.parseInt(minver))
						continue;
				} catch(NumberFormatException ex) {
					if(ver.compareTo(minver) < 0) continue;
				}
				licensed= true;
				break;
			}
			else if(version.equals(verpat) || version.startsWith(verpat+vsep)) {
				licensed= true;
				break;
			}
		}
		if(licensed)
			setValidated(licenseVersion);
		else
	    	setInvalidated("Not licensed for version",licenseVersion);						
	}
	
	/**
	 * @return Returns the parent license.
	 */
	public License getParentLicense() {
		return parentLicense;
	}
	
	/**
	 * @return Returns the licenseType.
	 */
	public LicenseType getLicenseType() {
		// An invalid license, or one without a validated type, is treated as personal.
		if(!isValid()) return LicenseType.personal;
		
		LicenseType licenseType= (LicenseType)getValidated("license-type");
		if(licenseType==null) 
			licenseType= LicenseType.personal; // default type
		else if(parentLicense!=null) {
			LicenseType parentLicenseType= parentLicense.getLicenseType();
			// With a parent, the type is passed through downGradeTo with the parent's effective
			// type, which is itself computed by this method up the parent chain.
			licenseType= licenseType.downGradeTo(parentLicenseType);
		}
		return licenseType;
	}
	
	/**
	 * @return Returns the expires.
	 */
	public Date getExpiration() {
		Date expires= null;
		// An expiry date is reported only for a valid license with a validated license-expires
		// entry; otherwise the result is null, which printLicense shows as no expiry.
		if(isValid() &&
		   !"personal".equals(getValidated("license-type")) &&
		   isValidated("license-expires"))
			expires= (Date)getValidated("license-expires");
		return expires;
	}
	
	/**
	 * @return Returns the license version.
	 */
	public String getVersion() {
		return licenseVersion;		
	}
	

	/**
	 * @return Returns the version separator.
	 */
	public char getVersionSeparator() {
		return vsep;
	}
	
	/**
	 * printLicense 
	 *
	 * @param stream
	 */
	public void printLicense(PrintStream stream) {
		// Prints the same outcome records that the getters expose, followed by the effective type
		// and expiry computed from them.
		if(isValid())
			stream.println("License is valid: \""+licenseName+"\"");
		else
			stream.println("License is not valid \""+licenseName+"\"");
		stream.println("Validated keys:");
		for(Map.Entry<String,Object> entry : getValidated().entrySet())
			stream.println(entry.getKey()+": "+entry.getValue());
		stream.println("Ignored keys (ignored):");
		for(String key : getIgnored())
			stream.println(key);
		stream.println("Duplicate keys (ignored):");
		for(String key : getDuplicates())
			stream.println(key);
		stream.println("Invalidated keys:");
		for(Map.Entry<String,LicenseValidationException> entry : getLicenseValidationExceptions().entrySet())
			stream.println(entry.getKey()+": "+entry.getValue().getMessage());
		LicenseType effectiveLicenseType= getLicenseType();
		stream.println("Effective license type: "+effectiveLicenseType);
		Date expires= getExpiration();
		if(expires==null)
			stream.println("License does not expire");
		else
			stream.println("License expires: "+DateFormat.getDateInstance().format(expires));
	}
	
	/**
	 * @return licenseText
	 */
	@Override
	public String toString() {
		// Returns the text passed to the latest validate call, or an empty licenses element before
		// any call.
		return licenseText == null? "<licenses />":licenseText;
	}
	
	/**
	 * Prints the license names of a license file read from standard input.
	 *
	 * @param args
	 */
	public static void main(String... args) {
		// Exits with status 1 for unreadable input or an unknown root, 2 when any license lacks a
		// name attribute, and 0 otherwise.
		Element rootElement= null;
		try {
			SAXBuilder builder= new SAXBuilder();
			Document document= builder.build(System.in);
			rootElement= document.getRootElement();
		} catch(Exception ex) {
			System.err.println("Error parsing input license file");
			ex.printStackTrace(System.err);
			System.exit(1);
		}
		String rootName=rootElement.getName();
		
		if(rootName.equals("license")) {
			String elementLicenseName= rootElement.getAttributeValue("name");
			if(elementLicenseName == null) {
				System.err.println("Name missing for license.");
				System.exit(2);
			}				
			System.out.println(elementLicenseName);
		} else if(rootName.equals("licenses")) {
			// Names that are found are still printed; missing ones are counted and reported
			// together before exiting with status 2.
			int nerrors= 0;
			for(Object child: rootElement.getChildren()) {
				Element element= (Element)child;
				String elementName= element.getName();
				if(elementName.equals("license")) {
					String elementLicenseName= element.getAttributeValue("name");
					if(elementLicenseName == null) {
						nerrors++;
						continue;
					}
					System.out.println(elementLicenseName);
				}
			}
			if(nerrors > 0) {
				System.err.println("Name missing for "+nerrors+" licenses");
				System.exit(2);
			}
		} else {
			System.err.println("Unrecognized root license element: \"" + rootName+"\"");
			System.exit(1);
		}
		System.exit(0);
	}
}
