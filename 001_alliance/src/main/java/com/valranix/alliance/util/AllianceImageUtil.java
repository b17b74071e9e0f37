/*
 * Loads, converts and inspects AWT images. The File and URL getImage methods share one lazily
 * created cache keyed by the File or URL and, on a miss, call the matching createImage. It sends
 * GIF, JPEG and PNG, judged by guessed MIME type, to the AWT Toolkit and everything else to Jimi,
 * falling back to the Toolkit if Jimi throws. toBufferedImage draws any Image into a
 * BufferedImage, using hasAlpha to choose a transparent or opaque target.
 * convertPictInputStreamToJpeg writes PICT data to a temporary file and exports it as JPEG through
 * QuickTime.
 */
package com.valranix.alliance.util;

import com.sun.jimi.core.Jimi;

import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.PixelGrabber;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

import quicktime.QTSession;
import quicktime.io.QTFile;
import quicktime.std.image.GraphicsExporter;
import quicktime.std.image.GraphicsImporter;

public class AllianceImageUtil {

    /**
     * Shared by both getImage overloads; created on the first call rather than at class load.
     */
    private static Map imageCache = null;
    private AllianceImageUtil() {
    }

    /**
     * A null result is cached too, but since a null lookup counts as a miss the image is created
     * again on the next call.
     */
    public static java.awt.Image getImage(File file) {
    	Image image = null;
    	if(imageCache==null) {
    		imageCache = new HashMap();
    	} else {
        	image = (java.awt.Image)imageCache.get(file);
    	}
    	
    	if(image==null) {
    		image = createImage(file);    		
    		imageCache.put(file,image);
    	}
        return image;
    }
    
    public static java.awt.Image getImage(URL imageURL) {
    	Image image = null;
    	if(imageCache==null) {
    		imageCache = new HashMap();
    	} else {
        	image = (java.awt.Image)imageCache.get(imageURL);
    	}
    	
    	if(image==null) {
    		image = createImage(imageURL);    		
    		imageCache.put(imageURL,image);
    	}
        return image;
    }

    public static java.awt.Image createImage(URL imageURL) {   
    	if (imageURL == null) {
			return null;
		}
    	
    	String type = MIMETypeLookup.guessMIMEType(imageURL);
        
        Image image;
        // Formats the Toolkit decodes itself skip Jimi; Jimi gets the rest, and if it throws
        // anything, even an Error, the Toolkit is tried anyway.
        if (type.startsWith("image/gif")
            || type.startsWith("image/jpg")
            || type.startsWith("image/jpeg")
            || type.startsWith("image/png")) {
            image = Toolkit.getDefaultToolkit().createImage(imageURL);
        } else {
            try {
                image = Jimi.getImage(imageURL, 18);
            } catch (Throwable ex) {
                image = Toolkit.getDefaultToolkit().createImage(imageURL);
            }
        }
        
        return image;   
    }    


    public static java.awt.Image createImage(File file) {
    	if (file == null) {
			return null;
		}
    	
    	// type stays null if building the URL or guessing throws, and a null type goes to the Jimi
    	// branch.
    	String type = null;
        try {
            type = MIMETypeLookup.guessMIMEType(file.toURL());
        } catch (Exception e) {
        }
        
        String fileName = file.toString();
        
        Image image;
        if (type != null 
        	&& (type.startsWith("image/gif")
        		|| type.startsWith("image/jpg")
        		|| type.startsWith("image/jpeg")
        		|| type.startsWith("image/png"))) {
            // The Toolkit and Jimi are given the path string rather than the File.
            image = Toolkit.getDefaultToolkit().createImage(fileName);
        } else {
            try {
                image = Jimi.getImage(fileName, 18);
            } catch (Throwable ex) {
                image = Toolkit.getDefaultToolkit().createImage(fileName);
            }
        }
        
        return image;   
    }
    
    public static java.awt.Image createImage(byte [] bytes) {
        ByteArrayInputStream bi = new ByteArrayInputStream(bytes);
        
        return createImage(bi); 
    }
        
    public static java.awt.Image createImage(byte [] bytes, String mimeType) {
        ByteArrayInputStream bi = new ByteArrayInputStream(bytes);
        return createImage(bi, mimeType); 
    }
    
    /**
     * No format hint is given, so Jimi works out the type from the data; any Throwable yields null
     * rather than an exception.
     */
    public static java.awt.Image createImage(InputStream in) { 
        Image image = null;
        try {
				image = Jimi.getImage(in);
        } catch (Throwable e) {
        }
        return image;
    }
        
    /**
     * The MIME type is passed to Jimi as a hint; failures again return null.
     */
    public static java.awt.Image createImage(InputStream in, String mimeType) {
        Image image = null;
        try {
				image = Jimi.getImage(in, mimeType);
        } catch (Throwable e) {
        }
        return image;
    }
           	
	public static boolean hasAlpha(Image image) {
		if (image instanceof BufferedImage) {
			BufferedImage bimage = (BufferedImage) image;
			return bimage.getColorModel().hasAlpha();
		}

		// A one-pixel grab with forceRGB false reports the image's own color model; if the grab is
		// interrupted or gives no model, the image is treated as opaque.
		PixelGrabber pg = new PixelGrabber(image, 0, 0, 1, 1, false);
		try {
			pg.grabPixels();
		} catch (InterruptedException e) {
		}

		ColorModel cm = pg.getColorModel();
		return cm == null ? false : cm.hasAlpha();
	}
	
	public static BufferedImage toBufferedImage(Image image) {
		if (image == null) {
			return null;
		}
			
		if (image instanceof BufferedImage) {
			return (BufferedImage) image;
		}

		// The platform image class is converted through its private convertToBI and getConvertedBI
		// methods, called in that order; any failure is logged and null returned.
		if (image.getClass().getName().equals("apple.awt.CImage")) {
			BufferedImage bi = null;
			try {
				Class class_CImage = image.getClass();
				Method convertToBI = class_CImage.getDeclaredMethod("convertToBI");
				convertToBI.setAccessible(true);
				convertToBI.invoke(image);
				Method getConvertedBI = class_CImage.getDeclaredMethod("getConvertedBI");
				getConvertedBI.setAccessible(true);
				bi = (BufferedImage) getConvertedBI.invoke(image);
			} catch (Exception ex) {
				MessageHandler.debug(ex,"Converting apple.awt.CImage");
			}			
			return bi;
		}

		// Wrapping in ImageIcon waits for the image to finish loading, so width and height are
		// known before the target is sized.
		ImageIcon imageIcon = new ImageIcon(image);
		image = imageIcon.getImage();

		boolean hasAlpha = hasAlpha(image);
		BufferedImage bimage = null;
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		try {
			// TRANSLUCENT keeps partial alpha, as ARGB does in the headless branch.
			int transparency = hasAlpha ? Transparency.TRANSLUCENT : Transparency.OPAQUE;

			GraphicsDevice gs = ge.getDefaultScreenDevice();
			GraphicsConfiguration gc = gs.getDefaultConfiguration();
			bimage = gc.createCompatibleImage(image.getWidth(null), image.getHeight(null), transparency);
		} catch (HeadlessException e) {
			// With no display, a plain ARGB or RGB image is made instead; any other failure leaves
			// bimage null, and null is returned.
			int type = hasAlpha ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB;
			bimage = new BufferedImage(image.getWidth(null), image.getHeight(null), type);
		} catch (Exception e) {
			MessageHandler.debug(e,"Converting to a BufferedImage");
		}

		if (bimage != null) {
			Graphics g = bimage.createGraphics();

			g.drawImage(image, 0, 0, null);

			g.dispose();
		}

		return bimage;
	}
	
	/**
	 * The caller owns the returned JPEG temporary file; the intermediate PICT file is deleted
	 * after export.
	 */
	public static File convertPictInputStreamToJpeg(InputStream is) throws IOException {
		try {
			byte[] signature = { 0, 17, 2, -1, 12, 0, -1, -2 };
			// Up to 18 bytes are read and pushed back so the stream still starts at its first
			// byte; the pushback buffer holds 512 plus 18 bytes so the zero padding also fits in
			// front of them.
			byte[] peekbytes = new byte[10+ signature.length];
			byte[] zeros = new byte[512];
			PushbackInputStream pbis = new PushbackInputStream(is, zeros.length + peekbytes.length);

			int n = 0;
			int r;
			// read may return fewer bytes than asked, so it loops until the buffer is full or the
			// stream ends.
			while (n < peekbytes.length && (r = pbis.read(peekbytes, n, peekbytes.length - n)) > 0) {
				n += r;
			}
			pbis.unread(peekbytes, 0, n);

			// PICT data without its 512-byte file header gets zero padding pushed in front
			byte[] section = new byte[signature.length];
			System.arraycopy(peekbytes, 10, section, 0, section.length);
			// The 8 bytes at offset 10 are compared with the signature; a short stream leaves the
			// unfilled tail of peekbytes at zero.
			if (Arrays.equals(section,  signature)) {
				pbis.unread(zeros);
			}

			// The whole stream, padding included, is written to a temporary file with the PICT
			// suffix, since the importer is given a QTFile.
			File inFile = AllianceIOUtil.createFile(pbis, "QTpict", MIMETypeLookup.getDefaultSuffixForMIMEType("image/x-pict"));

			File outFile = File.createTempFile("QTpict", MIMETypeLookup.getDefaultSuffixForMIMEType("image/jpeg"));

			// The session is opened before any QuickTime object is made and closed after the
			// export.
			QTSession.open();
			QTFile qtf_in = new QTFile(inFile);
			GraphicsImporter gi = new GraphicsImporter(qtf_in);
			// file type 'JPEG'
			GraphicsExporter ge = new GraphicsExporter(1246774599);
			ge.setInputGraphicsImporter(gi);
			QTFile qtf_out = new QTFile(outFile);
			ge.setOutputFile(qtf_out);
			ge.doExport();
			QTSession.close();

			inFile.delete();
			return outFile;
		} catch (ClassCastException ex) {
			UnsupportedOperationException uoe = new UnsupportedOperationException("QuickTime not available");
			uoe.initCause(ex);
			throw uoe;
		} catch (IOException ex) {
			throw ex;
		} catch (Throwable t) {
			IllegalArgumentException iae = new IllegalArgumentException("Conversion error");
			iae.initCause(t);
			throw iae;
		}
	}
}
