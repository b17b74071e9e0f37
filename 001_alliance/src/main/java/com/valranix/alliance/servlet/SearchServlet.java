package com.valranix.alliance.servlet;

import com.valranix.alliance.util.HTMLToText;
import com.valranix.alliance.util.SearchExpression;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The purpose of this servlet is to perform searches on files in a directory
 * tree.
 */
public class SearchServlet extends HttpServlet {

	/**
	 * Return a list of matching File objects within the directory tree rooted
	 * by the specified file.
	 */
	List getFiles(List fileList, File afile,
			List includePatternList, List excludePatternList) {
		if (afile.isDirectory()) {
			File[] files = afile.listFiles();
			for (int i = 0; files != null && i < files.length; i++) {
				fileList = getFiles(fileList, files[i], includePatternList,
						excludePatternList);
			}

			return fileList;
		}

		// See if the File matches a defined Pattern.
		try {
			String fullURLFileName = afile.toURL().getPath();
			boolean includeIt = false;

			// See if the File matches a defined include pattern.
			Iterator includeItr = includePatternList.iterator();
			while (includeItr.hasNext()) {
				Pattern p = (Pattern) includeItr.next();
				Matcher m = p.matcher(fullURLFileName);
				if (m.matches()) {
					includeIt = true;
					break;
				}
			}

			if (includeIt) {
				// See if the File matches a defined exclude pattern.
				boolean excludeIt = false;
				Iterator excludeItr = excludePatternList.iterator();
				while (excludeItr.hasNext()) {
					Pattern p = (Pattern) excludeItr.next();
					Matcher m = p.matcher(fullURLFileName);
					if (m.matches()) {
						excludeIt = true;
						break;
					}
				}

				// File will be Included and not Excluded.
				if (!excludeIt) {
					fileList.add(afile);
				}

				return fileList;
			}
		} catch (MalformedURLException ex) {
			System.out.println(ex.toString());
		}

		return fileList;
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doGet(request, response);
	}

   public static int indexOfCaseInsensitive(StringBuffer sb, String str, int fromIndex){
	    String mainString = sb.toString().toLowerCase();
	    int mainLength = mainString.length();
	    String searchString = str.toLowerCase();
	    int searchLength = searchString.length();
	    
	    int pos = 0;
	    
	    while(pos != -1){
	      pos = mainString.indexOf(searchString, fromIndex);
	      if(pos != -1){
	        boolean isWordStart = (pos == 0 ||(pos > 0 && !Character.isJavaIdentifierPart(mainString.charAt(pos-1))));
	        boolean isWordEnd = (pos+searchLength == mainLength ||(pos+searchLength < mainLength && !Character.isJavaIdentifierPart(mainString.charAt(pos+searchLength))));
	        if(isWordStart && isWordEnd)
	          return pos;
	        else
	          fromIndex += searchLength;
	      }
	    }
	    
	    return pos;
	  }

   public String highlight(String input, List lastMatchedStringList) {
	  StringBuffer sb = new StringBuffer(input);
	  int tokenLength;
	  int hitpos;
	  int startpos;
	  
	  Iterator itr = lastMatchedStringList.iterator();
	  while (itr.hasNext()) {
		  String token = (String)itr.next();
		  tokenLength = token.length();
		  
		  // Highlight all tokens at all positions within the source string.
		  startpos = 0;
		  hitpos = indexOfCaseInsensitive(sb, token, startpos);
		  while (hitpos != -1){
		      sb.insert(hitpos+tokenLength, "</B>");
		      sb.insert(hitpos, "<B>");
		      
		      startpos = hitpos+tokenLength+7;		// Adjust for added "<B>" and "</B>".
		      hitpos = indexOfCaseInsensitive(sb, token, startpos);
		  }
	  }
	  
      return (sb.toString());
   }

	private static boolean isWithinDirectory(File dir, File file) throws IOException {
		String dirPath = dir.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
		return filePath.startsWith(prefix);
	}

	// Escapes request-supplied text before it is written into the HTML page.
	static String escapeHtml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;");
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String messageBody = null;
		
		// Initialize initialization parameters and request parameters.
		Map propertyMap = ServletUtil.loadInitParameters(getServletConfig());

		// The root base directory, taken from the servlet configuration.
		String baseDir = (String) propertyMap.get("baseDir");

		propertyMap.putAll(ServletUtil.loadRequestParameters(request));
		
		if ((baseDir == null) || baseDir.equals("")) {
			messageBody = "ERROR: A non-null, non-empty value must be specified for 'baseDir'.";
			outputPage(response, messageBody);
			return;
		}
		
		// Name of template file.
		String templateFile = (String) propertyMap.get("templateFile");
		if ((templateFile == null) || templateFile.equals("")) {
			messageBody = "ERROR: A non-null, non-empty value must be specified for 'templateFile'.";
			outputPage(response, messageBody);
			return;
		}
		String fullname = baseDir + "/" + templateFile;
		File template = new File(fullname);
		if (!isWithinDirectory(new File(baseDir), template)) {
			messageBody = "ERROR: The specified template file '" + escapeHtml(templateFile) + "' is not within 'baseDir'.";
			outputPage(response, messageBody);
			return;
		}
		if (!template.exists()) {
			messageBody = "ERROR: The specified template file '" + escapeHtml(fullname) + "' does not exist.";
			outputPage(response, messageBody);
			return;
		}
		
		// The root base URL for the files.
		String baseURL = (String) ServletUtil.loadInitParameters(getServletConfig()).get("baseURL");
		if ((baseURL == null) || baseURL.equals("")) {
			messageBody = "ERROR: A non-null, non-empty value must be specified for 'baseURL'.";
			outputPage(response, template, messageBody);
			return;
		}
		
		// Get the string to search for.
		String searchFor = (String) propertyMap.get("searchFor");
		if ((searchFor == null) || searchFor.equals("")) {
			messageBody = "ERROR: A non-null, non-empty value must be specified for a search string.";
			outputPage(response, template, messageBody);
			return;
		}

		// Include all files.
		String includeFiles = (String) propertyMap.get("includeFiles");
		if ((includeFiles == null) || includeFiles.equals("")) {
			messageBody = "ERROR: A non-null, non-empty value must be specified for 'includeFiles'.";
			outputPage(response, template, messageBody);
			return;
		}

		// Exclude some files.
		String excludeFiles = (String) propertyMap.get("excludeFiles");
		if ((excludeFiles == null) || excludeFiles.equals("")) {
			messageBody = "ERROR: A non-null, non-empty value must be specified for 'excludeFiles'.";
			outputPage(response, template, messageBody);
			return;
		}

		// Parse and compile defined global pattern filters.
		List includePatternList = new Vector();
		List excludePatternList = new Vector();
		try {
			StringTokenizer ist = new StringTokenizer(includeFiles, ",\n");
			while (ist.hasMoreTokens()) {
				String token = ist.nextToken();
				Pattern p = Pattern.compile(token, Pattern.CASE_INSENSITIVE);
				includePatternList.add(p);
			}

			StringTokenizer est = new StringTokenizer(excludeFiles, ",\n");
			while (est.hasMoreTokens()) {
				String token = est.nextToken();
				Pattern p = Pattern.compile(token, Pattern.CASE_INSENSITIVE);
				excludePatternList.add(p);
			}
		} catch (PatternSyntaxException ex) {
			messageBody = "ERROR: The file pattern '" + escapeHtml(ex.getPattern()) + "' is not a valid regular expression.";
			outputPage(response, template, messageBody);
			return;
		}

		// Make the root File object. This is the top of our directory tree.
		File root = new File(baseDir);

		// Recursively find all File objects under the given directory that
		// match the include and exclude patterns.
		List fileList = new Vector();
		fileList = getFiles(fileList, root, includePatternList, excludePatternList);

		// Search through each file, one at a time.
		int numberMatches = 0;
		StringBuffer sb = new StringBuffer();
		
		// Create and initialize the search expression.
		SearchExpression searchExpr = new SearchExpression();
		searchExpr.setExpression(searchFor);
      	List lastMatchedStringList = searchExpr.getLastMatchedStringList();

		// For each file, translate it to text and search it for the string.
		Iterator itr = fileList.iterator();
		while (itr.hasNext()) {
			File afile = (File) itr.next();

			// Info about file.
			URL url = afile.toURL();

			// Parse the HTML document.
			HTMLToText h2t = new HTMLToText();
			h2t.processURL(url);
			String title = h2t.getTitle();

			// Get fully qualified URL of file.
			String fullURLPathName = afile.toURL().getPath();
			
			// If the full path file name starts with the base directory
			// name (which it should unless a file can live outside the 
			// base directory somehow), then strip off the base part of it.
			String fileLinkURL = "<unknown>";
			String basePath = root.toURL().getPath();
			if (fullURLPathName.indexOf(basePath) == 0) {
				// The base path already ends with the "/" before "<filename>".
				String leafURL = fullURLPathName.substring(basePath.length());
				fileLinkURL = baseURL + "/" + leafURL;
			}
			
			// Get the full text data.
			String text = h2t.toString();

			// Find each line with the search data.
			StringTokenizer st = new StringTokenizer(text, "\n");
			boolean gotOne = false;
			while (st.hasMoreTokens()) {
				String aline = st.nextToken();

				// See if we found a line matching our search string.
				if (searchExpr.match(aline)) {
					// Start the document link information.
					if (!gotOne) {
						sb.append("<li><a href=\"" + fileLinkURL + "\">" + title + ": </a>\n");
						gotOne = true;
					}

					// Add the paragraph with highlighting.
					sb.append("<p>" + highlight(aline.trim(),lastMatchedStringList) + "</p>");
					numberMatches++;
				}
			}

			// End the document link information.
			if (gotOne)
				sb.append("</li>\n");
		}

		if (numberMatches == 0) {
			sb.append("<li><i>No matches were found.</i></li>\n");
		}
		
		// Information about the search.
		messageBody = "<h3>Search criteria:</h3>\n";
		messageBody += "<ul><li><b>Search For: </b>" + escapeHtml(searchFor) + "</li></ul>\n";
		
		// Information about the matching found.
		messageBody += "<h3>Search results:</h3>\n";
		messageBody += "<ul>\n";
		messageBody += sb.toString();
		messageBody += "</ul>\n";
		
		// Embed the this search information into the resulting Web page.
		outputPage(response, template, messageBody);
	}

	public void outputPage(HttpServletResponse response, File template,
			String message) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream(1024);
		PrintStream ps = new PrintStream(bytes);

		outputPageContents(ps, template, message);

		response.setContentType("text/html");
		response.setContentLength(bytes.size());
		bytes.writeTo(response.getOutputStream());
	}

	public void outputPage(HttpServletResponse response, String message)
			throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream(1024);
		PrintStream ps = new PrintStream(bytes);

		ps.println(message);
		response.setContentType("text/html");
		response.setContentLength(bytes.size());
		bytes.writeTo(response.getOutputStream());
	}

	void outputPageContents(PrintStream ps, File template, String message)
			throws FileNotFoundException, IOException {
		// Open up the template file and find the substitution string.
		BufferedReader in = new BufferedReader(new FileReader(template));

		try {
			String aline = null;
			while ((aline = in.readLine()) != null) {
				if (aline.startsWith("INSERT SEARCH RESULTS HERE")) {
					ps.println(message);
				} else {
					ps.println(aline);
				}
			}
		} finally {
			in.close();
		}
	}
}
