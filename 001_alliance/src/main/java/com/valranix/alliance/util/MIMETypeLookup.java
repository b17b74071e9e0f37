package com.valranix.alliance.util;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import javax.activation.FileDataSource;
import javax.activation.MimetypesFileTypeMap;

public class MIMETypeLookup {

	/**
	 * The file type map loaded from the mime.types file
	 */
	static MimetypesFileTypeMap mtftm = null;

	/**
	 * A Map of MIME types to the "standard" default suffix found in mime.types
	 */
	static Map<String,String> mimeTypesToDefaultSuffixMap = null;

	/**
	 * Opens the URL twice, once for the type map and once for the suffix map. Each call replaces
	 * both maps.
	 */
	public static void setMIMETypesFile(URL MIMETypesURL) throws IOException {

		InputStream is = new BufferedInputStream(MIMETypesURL.openStream());
		mtftm = new MimetypesFileTypeMap(is);
		is.close();

		mimeTypesToDefaultSuffixMap = new HashMap<String, String>();
		InputStreamReader ir = new InputStreamReader(MIMETypesURL.openStream());
		BufferedReader br = new BufferedReader(ir);
		try {

		String line;
		while((line = br.readLine()) != null) {
			if(line.startsWith("#"))
				continue;
			StringTokenizer tokenizer = new StringTokenizer(line," \t");
			String mimeType,suffix;
			if(!tokenizer.hasMoreTokens()) {
				continue;
			}
			mimeType = tokenizer.nextToken();
			if(!tokenizer.hasMoreTokens()) {
				// Apparently some lines are just a mimetype.  Bizarre.
				continue;
			}
			suffix = tokenizer.nextToken();
			// A type with no slash, or one starting with a slash, is skipped.
			if(mimeType == null || suffix == null || mimeType.indexOf('/') <= 0) {
				// Some line types we just take no notice of
				continue;
			}
			// Only the first suffix on a line is kept. If a type appears on several lines, the
			// last line wins.
			mimeTypesToDefaultSuffixMap.put(mimeType,suffix);
		}
		} finally {
			br.close();
		}

	}

	/**
	 * Get the default suffix associated with the MIME type,
	 * using the Map {@link #mimeTypesToDefaultSuffixMap}.
	 * @param mimeType The MIME type, the suffix of which we wish to determine
	 * @return The first suffix listed in the mime.types file for the MIME type, or null if none
	 */
	public static String getDefaultSuffixForMIMEType(String mimeType) {

		// The map stays null until setMIMETypesFile has run.
		return ((mimeTypesToDefaultSuffixMap == null)
				?
				null:mimeTypesToDefaultSuffixMap.get(mimeType));

	}

	/**
	 * If we were unable to map by default methods, try to analyze the contents.
	 * @param url The URL we are analyzing
	 * @return Our guess as to the MIME type of the URL contents
	 */
	public static String guessMIMETypeFromContents(URL url) {

		InputStream is = null;
		// Try to determine MIME type using JDK methods only
		String MIMEguess = null;
		try {
			is = new BufferedInputStream(url.openStream());
			// The stream is buffered because guessContentTypeFromStream needs mark support and
			// returns null without it. It resets the stream after peeking, so the reads below
			// start at the beginning.
			MIMEguess = URLConnection.guessContentTypeFromStream(is);
			if (MIMEguess != null) {
				is.close();
				return MIMEguess;
			}

			/*
			 *  If the JDK does not find a match, make a guess by
			 *  looking inside the file ourselves.  If the first 1000
			 *  characters contain <html>, it is highly likely that it is html.
			 */
			StringBuffer testBuf = new StringBuffer(1000);
			try {
				// Up to 1000 bytes are read, and each is widened to a char with no decoding.
				for(int i=0;i<1000;i++) {
					int c = is.read();
					if(c < 0)
						break;
					char cx = (char)c;
					testBuf.append(cx);
				}
			} catch (Exception e) {
				;
			}

			String testStr = testBuf.toString().toLowerCase();
			// Only the exact tag matches, so an opening tag with attributes, such as <html
			// lang="en">, is missed.
			if(testStr.indexOf("<html>") >= 0) {
				MIMEguess = "text/html";
			}
			is.close();
		} catch (IOException ex) {
			MessageHandler.error(ex);
			try {
				is.close();
			} catch (Exception e) {
				;
			}
		}

		return MIMEguess;

	}

	/**
	 * Obtain a reasonable guess about the MIME type of a file.
	 * @param docName The String path or name of the file
	 * @return What we think the MIME type of the file is.
	 */
	public static String guessMIMEType(String docName) {

		// Create the file url.  Sort of a kludgy way to do this, but it works.
		if(docName != null) {
			URL url;
			try {
				// The name is tried as a URL first; anything that fails to parse is taken as a
				// file path.
				url = new URL(docName);
			} catch(Exception ex) {
				try {
					url = new File(docName).toURI().toURL();
				} catch(Exception ex2) {
					// give up
					return null;
				}
			}
			return guessMIMEType(url);
		} else {
			return null;
		}
	}

	/**
	 * Obtain a reasonable guess about the MIME type of the content of a URL.
	 * For http and https the server's content type is used when available, otherwise
	 * the file suffix is matched against the loaded list of known MIME types.
	 * @param url The URL
	 * @return What we think the MIME type of the content of the URL is.
	 */
	public static String guessMIMEType(URL url)  {

		if(url==null)
			return null;

		String MIMEType = null;

		// Try to determine MIME type based on the protocol.
		if (url.getProtocol().equals("http") || url.getProtocol().equals("https")) {
			// Use the hint from the remote web server to guess the MIME type.
			try{
				// Any failure here is ignored and the content is examined instead, which opens a
				// second connection.
				MIMEType = url.openConnection().getContentType();
			} catch (Throwable e) {
				;  // pass
			}

			if( MIMEType == null ) {
				MIMEType = guessMIMETypeFromContents(url);
			}

			if( MIMEType != null ) {
				return MIMEType;
			}
		}

		// Try to determine the MIME type by using the loaded FileTypeMap,
		// and failing that, analyze the contents. For plain text, try to
		// determine the character set.

		// getPath() gets the file path from the URL.
		String fileName = url.getPath();
		// The path is lowercased so that suffix matching ignores case.
		FileDataSource fds = new FileDataSource(fileName.toLowerCase());
		fds.setFileTypeMap(mtftm);
		MIMEType = fds.getContentType();

		/* if we still haven't got a MIME type, analyze the contents */
		if (MIMEType == null) {
			MIMEType = guessMIMETypeFromContents(url);
		}

		// A charset is added only to exactly text/plain.
		if( MIMEType != null && MIMEType.equals("text/plain") ) {
			String charset = getPlainTextCharset(url);
			if( charset != null ) {
				MIMEType += "; charset=" + charset;
			}
		}

		return MIMEType;

	}

	/**
	 * Guesses the character set of a plain text URL from its first bytes.
	 * Returns null for unknown character set.
	 */
	public static String getPlainTextCharset( URL url) {

		String charset=null;

		InputStream is = null;
		try {
			is = url.openConnection().getInputStream();

			final int howMuchWeAreWillingToReadToGuessCharset = 20;
			int bytesAvailable = is.available();

			// At most 20 bytes are examined, and no more than available() reports.
			int bytesRead = (howMuchWeAreWillingToReadToGuessCharset < bytesAvailable
					?
						howMuchWeAreWillingToReadToGuessCharset:bytesAvailable);
			// Fewer than 3 bytes gives null.
			if(bytesRead < 3)
				return charset;

			byte[] bytes = new byte[bytesRead];
			is.read(bytes);

			// Java bytes are signed, so the byte-order-mark values appear as negatives.
			if(bytes[0]==-17 && bytes[1]==-69 && bytes[2]==-65)
				return "UTF8";
			else if(bytes[0]==-1 && bytes[1]==-2)
				return "UnicodeLittle";
			else if(bytes[0]==-2 && bytes[1]==-1)
				return "UnicodeBig";

			boolean gotAlternatingZeros = true;

			boolean checkThis=false;
			// Is this a Unicode file with no byte-order-marker?
			if(bytes[0]==0) {
				checkThis=true;
				charset="UnicodeBig";
			} else if(bytes[1]==0) {
				checkThis=false;
				charset="UnicodeLittle";
			} else {
				return null;
			}

			for(int i=0;i<bytesRead;i++) {
				if(checkThis) {
					if(bytes[i]!=0) {
						gotAlternatingZeros=false;
						break;
					}
				}
				checkThis=!checkThis;
			}

			// One nonzero byte in those positions gives null. Example: 00 41 00 42 gives
			// UnicodeBig.
			if(!gotAlternatingZeros)
				charset=null;

		} catch (IOException ex) {
			// I/O failures end in null and are logged only at debug level.
			MessageHandler.debug(ex.getMessage());
		} finally {
			if(is!=null)
				try {
					is.close();
				} catch(IOException ex) {
					MessageHandler.debug(ex.getMessage());
				}
		}
		return charset;

	}

}
