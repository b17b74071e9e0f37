/*
 * Holds the data for one Alliance copy or drag: a list of clipboard objects, document URLs to
 * offer as files, an optional image and optional text. Each setter or add call registers its
 * matching DataFlavor, so getTransferDataFlavors reflects what has been added. getTransferData
 * then serves the list, files created on demand, the text or the image. Files made for a URL are
 * cached in clipboardFiles. clear empties every collection, clears each clipboard object and
 * schedules those files for delayed deletion.
 */
package com.valranix.alliance.component.client.transferable;

import com.valranix.alliance.service.object.OID;
import com.valranix.alliance.util.AllianceIOUtil;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.Timer;

public  class AllianceTransferable  implements Transferable {
  public final static String allianceClipboardListMimeType =
    "application/x-alliance-clipboard-list;class=java.util.ArrayList";
  /**
   * This flavor has no sourceOID parameter, but isMimeTypeEqual ignores parameters, so it still
   * matches the per-source flavor built in the constructor.
   */
  public final static DataFlavor allianceClipboardListFlavor =
    DnDUtil.getDataFlavor(allianceClipboardListMimeType);
    
  protected final List clipboardFlavors = new ArrayList();
  protected final List clipboardList = new ArrayList();
  protected final List clipboardDocs = new ArrayList();
  protected final List clipboardDocLinks = new ArrayList();
  /**
   * Maps each document URL to the File created for it on the first file-list request; a null value
   * records that creation failed for that URL.
   */
  protected final Map clipboardFiles = new HashMap();
  protected BufferedImage clipboardImage = null;
  protected String clipboardText = null;
  
  public AllianceTransferable(OID parentOID) {
    try {
      // Tags the list flavor with the parent OID as a MIME parameter. A null parentOID, as from
      // the no-argument constructor, throws on toString, and the catch falls back to the flavor
      // without the parameter.
      String mimeType = allianceClipboardListMimeType + ";sourceOID=" +
                        parentOID.toString();
      DataFlavor flavor = new DataFlavor(mimeType, null, getClass().getClassLoader());
      clipboardFlavors.add(flavor);
    } catch (Exception ex) {
      try {
        DataFlavor flavor = new DataFlavor(allianceClipboardListMimeType, null, getClass().getClassLoader());
        clipboardFlavors.add(flavor);
      } catch (java.lang.ClassNotFoundException e) {}
    }
  }
  
  public AllianceTransferable() {
    this(null);  
  }
  
  public void setImage(BufferedImage image) {
    clipboardImage = image;
    if(image != null && !clipboardFlavors.contains(DataFlavor.imageFlavor) ) {
      clipboardFlavors.add(DataFlavor.imageFlavor);    
    }      
  }
  
  public void setText(String text) {
    clipboardText = text;
    if(text != null && !clipboardFlavors.contains(DataFlavor.stringFlavor) ) {
      clipboardFlavors.add(DataFlavor.stringFlavor);    
    }        
  }
  
  /**
   * A non-null docURL makes this transferable also offer a file list; isLink decides whether
   * getTransferData later creates a link file or a content file for that URL.
   */
  public void addClipboardObject(ClipboardObject cbo, URL docURL, boolean isLink) {
    clipboardList.add(cbo); 
    if(docURL != null) {
      if( !clipboardFlavors.contains(DataFlavor.javaFileListFlavor) ) {
        clipboardFlavors.add(DataFlavor.javaFileListFlavor);
      }
      clipboardDocs.add(docURL);
      if(isLink) {
        clipboardDocLinks.add(docURL); 
      }
    }
  }  
  
  public void addClipboardObject(ClipboardObject cbo) {
    clipboardList.add(cbo); 
  }
  
  public List getClipboardObjects() {
    return Collections.unmodifiableList(clipboardList); 
  }
  
  /**
   * Each clipboard object is cleared before the list is emptied, so its own workspace cleanup runs
   * first. After clear no flavor is offered at all, including the list flavor added by the
   * constructor.
   */
  public void clear() {
    Iterator itr = clipboardList.iterator();
    while(itr.hasNext()) {
      ClipboardObject cbo = (ClipboardObject)itr.next();
      cbo.clear();
    }
    clipboardList.clear();
    
    // Give Alliance 10 seconds or so to read the file before we delete it
    itr = clipboardFiles.values().iterator();
      while(itr.hasNext()) {
        final File file = (File)itr.next();
        if(file != null) {        
          // The delay is read in milliseconds from a system property, 10000 if unset. The one-shot
          // Swing timer gives a drop target time to read the file before it is deleted;
          // deleteOnExit covers files still present at exit.
          int delay = Integer.getInteger("com.nouveusystems.alliance.dnd.removeTempFileDelay", 
                                          10000).intValue();
          Timer timer = new Timer(delay, new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
              try {
                file.delete();
              } catch(Exception ex) {}
            }
          } );
          timer.setRepeats(false);
          timer.start();
        }
      }
      clipboardFiles.clear();
    // Done cleaning up temporary files    
    
    clipboardDocs.clear();
    clipboardDocLinks.clear();
    clipboardFlavors.clear();
    clipboardImage = null;
    clipboardText = null;
  }
  
  public DataFlavor[] getTransferDataFlavors() {
      return (DataFlavor[])clipboardFlavors.toArray(new DataFlavor[0]);  
  }
  
  /**
   * Only MIME types are compared, so parameters such as sourceOID or a charset do not affect the
   * match.
   */
  public boolean isDataFlavorSupported(DataFlavor flavor) {
    DataFlavor[] flavors = getTransferDataFlavors();
    for(int i=0; i<flavors.length; i++) {
      if(flavors[i].isMimeTypeEqual(flavor)) {
        return true;  
      }
    }
    return false;
  }
  
  /**
   * Records the last flavor served by getTransferData; it stays set until the next successful
   * call.
   */
  protected DataFlavor transferedDataFlavor = null;
  public DataFlavor getTransferedDataFlavor() {
	return transferedDataFlavor;
  }
  
  public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
    if(flavor.isMimeTypeEqual(allianceClipboardListMimeType)) {
      transferedDataFlavor = flavor;
      // Returns the internal list object itself, not the read-only view that getClipboardObjects
      // gives.
      return clipboardList; 
    } else if(flavor.isMimeTypeEqual(DataFlavor.javaFileListFlavor)) {
      List fileList = new ArrayList(clipboardDocs.size());
      Iterator itr = clipboardDocs.iterator();
      while(itr.hasNext()) {
        URL url = (URL)itr.next();
        File file = (File)clipboardFiles.get(url);
        // Files are created once per URL. Testing containsKey rather than null means a URL whose
        // creation failed is not retried.
        if( !clipboardFiles.containsKey(url) ) {
          if( clipboardDocLinks.contains(url) ) {
            file = AllianceIOUtil.createLinkFile(url);
          } else {
            file = AllianceIOUtil.createFile(url);
          }
          if(file != null) {
            file.deleteOnExit();  
          }
          clipboardFiles.put(url, file);
        }
       
        if(file != null) {
          fileList.add(file);  
        } else {
          // A URL whose file could not be made is dropped from the documents. Once none remain,
          // the file-list flavor is withdrawn and later flavor queries no longer offer it.
          itr.remove();
          if(clipboardDocs.isEmpty()) {
            clipboardFlavors.remove(DataFlavor.javaFileListFlavor);  
          }
        }
      }
      transferedDataFlavor = flavor;
      return fileList;
    } else if(flavor.isMimeTypeEqual(DataFlavor.stringFlavor)) {
      transferedDataFlavor = flavor;
      return clipboardText;
    } else if(flavor.isMimeTypeEqual(DataFlavor.imageFlavor)) {
      transferedDataFlavor = flavor;
      return clipboardImage;
    }
    throw new UnsupportedFlavorException(flavor);  
  }
  
} // AllianceTransferable
