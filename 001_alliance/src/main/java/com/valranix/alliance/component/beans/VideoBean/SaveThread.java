/*
 * A background thread that turns a recorded file into a remote file object for the player. It
 * reads the file through a stream and sends it with a MIME type derived from the content type. A
 * Scanbar dialog tracks progress: the progress callback moves the bar and the finish callback
 * closes it. The local file is marked for deletion when the JVM exits.
 */
package com.valranix.alliance.component.beans.VideoBean;

import com.valranix.alliance.service.object.RemoteFileObjectImpl;
import com.valranix.alliance.util.MessageHandler;

import java.awt.Frame;
import java.io.File;
import java.io.FileInputStream;
import java.util.ConcurrentModificationException;

import javax.media.format.AudioFormat;
import javax.media.format.VideoFormat;
import javax.swing.SwingUtilities;

class SaveThread
    extends Thread {

  private String fileName;
  private MediaPlayer player;
  private AudioFormat af;
  private String contentType;

  SaveThread(String fileName, MediaPlayer player, VideoFormat vf, AudioFormat af, String contentType) {
    // Default names look like Thread-3, so the suffix after Thread is kept, giving for example
    // Save Video[camcap.avi]-3.
    setName("Save Video[" + fileName + "]" + getName().substring("Thread".length()));
    this.fileName = fileName;
    this.af = af;
    this.player = player;
    this.contentType = contentType;
  }

  /**
   * Maps dotted content type names to MIME types, so video.quicktime becomes video/quicktime; any
   * unknown name is logged and treated as AVI.
   */
  private String getMIMEType(String arg) {
    String t = null;
    if (arg.equals("audio.x_aiff"))
      t = "audio/x-aiff";
    else if (arg.equals("audio.basic"))
      t = "audio/basic";
    else if (arg.equals("audio.x_gsm"))
      t = "audio/x-gsm";
    else if (arg.equals("audio.midi"))
      t = "audio/midi";
    else if (arg.equals("video.mpeg"))
      t = "video/mpeg";
    else if (arg.equals("audio.mpeg"))
      t = "audio/mpeg";
    else if (arg.equals("video.x_msvideo"))
      t = "video/x-msvideo";
    else if (arg.equals("video.quicktime"))
      t = "video/quicktime";
    else if (arg.equals("audio.rmf"))
      t = "audio/rmf";
    else if (arg.equals("video.vivo"))
      t = "video/vnd.vivo";
    else if (arg.equals("audio.x_wav"))
      t = "audio/x-wav";
    else {
      MessageHandler.debug("unknown type=" + arg + " defaulting to AVI");
      t = "video/x-msvideo";
    }
    return t;
  }

  public void run() {
    if (fileName == null)
      return;
    try {
      Frame frame = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, player);
      File vidFile = new File(fileName);
      FileInputStream is = new FileInputStream(vidFile);
      // The bar's maximum is the file length in bytes cast to int, matching the byte counts the
      // progress callback reports.
      final Scanbar scanbar = new Scanbar((int) vidFile.length(), "Saving recording", frame, player);

      RemoteFileObjectImpl.ProgressCallback progressCb = new RemoteFileObjectImpl.ProgressCallback() {
        public void progress(long bytes) {
          scanbar.update((int) bytes);
        }
      };
      RemoteFileObjectImpl.FinishCallback finishCb = new RemoteFileObjectImpl.FinishCallback() {
        public void finish() {
          scanbar.close();
        }
      };
      RemoteFileObjectImpl rfo = new RemoteFileObjectImpl(is, getMIMEType(contentType), vidFile.length(), progressCb, finishCb);
      player.setRemoteFile(rfo);
      
      // The file stays on disk until the JVM exits, so the stream handed to the remote file can
      // keep reading it.
      vidFile.deleteOnExit();
    }
    //
    // more info then a error
    //
    catch (ConcurrentModificationException ex) {
      MessageHandler.information(ex.getMessage());
    }
    catch (Exception ex) {
      MessageHandler.error(ex);
    }
  }
}
