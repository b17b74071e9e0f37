/*
 * Runs a JMF capture session for a media player. Dialogs choose the capture devices and an output
 * format, which gives a processor that monitoring and recording share. startMonitor shows the
 * processor's monitor component in a container. startRecording, on the Swing event thread, sends
 * the processor output to a file data sink and starts it. pause and resume stop and restart the
 * processor while the sink stays open. stop closes the processor and the sink, then hands the file
 * to a background SaveThread, which passes it to the player.
 */
package com.valranix.alliance.component.beans.VideoBean;

import com.valranix.alliance.util.JmfManager;
import com.valranix.alliance.util.MessageHandler;

import java.awt.Component;
import java.awt.Container;

import javax.media.CaptureDeviceInfo;
import javax.media.DataSink;
import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.Processor;
import javax.media.control.MonitorControl;
import javax.media.format.AudioFormat;
import javax.media.format.VideoFormat;
import javax.media.protocol.DataSource;
import javax.swing.SwingUtilities;

import jmapps.jmstudio.CaptureDialog;
import jmapps.ui.JMDialog;
import jmapps.ui.JMFrame;

public class JmfRecorder {

  private DataSink dataSink = null;
  private JmfDataSinkListener dataSinkListener = null;
  private Processor processor = null;
  private DataSource mixedDataSource = null;
  private MediaPlayer player = null;

  private String recordFile = null;
  /**
   * The output file is this name plus the extension from the save dialog, so an extension of mov
   * gives camcap.mov, resolved through a relative file: locator.
   */
  private String recordFileBasename = "camcap";

  private String contentType;
  private String contentTypeExt;

  private VideoFormat vf = null;
  private AudioFormat af = null;
  private Component monitorCtlComp = null;
  private boolean isRecordingState = false;
  private boolean isMonitoringState = false;
  private CaptureDialog dlgCapture;
  private boolean recordPauseState = false;

  public boolean isRecording() {
    return isRecordingState;
  }

  public boolean isMonitoring() {
    return isMonitoringState;
  }

  public boolean isRecordPause() {
    return recordPauseState;
  }

  public JmfRecorder(MediaPlayer player) {
    this.player = player;
  }

  /**
   * The work is queued with invokeLater, so this returns before capture begins. The recording
   * flags change only if startCapturing succeeds, but the monitor is switched on either way.
   */
  public void startRecording() {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        player.setMonitor(true);
        if (startCapturing() == false)
          return;
        recordPauseState = false;
        isRecordingState = true;
      }
    });
  }

  /**
   * Only the processor halts; the data sink stays open, so resume keeps writing to the same file.
   */
  public void pause() {
    if (processor != null)
      processor.stop();
    recordPauseState = true;
  }

  public void resume() {
    if (processor != null)
      processor.start();
    recordPauseState = false;
  }

  /**
   * Order matters here. The processor is stopped and closed first. The caller then blocks, polling
   * every 10 ms, until the sink reports end of stream or an error. Only after that is the sink
   * closed, so the file is complete before SaveThread reads it.
   */
  public void stop() {
    MessageHandler.debug(10, "stopping capture...");
    pause();
    recordPauseState = false;
    isRecordingState = false;
    stopProcessor();
    if (dataSinkListener != null)
      dataSinkListener.waitEndOfStream(10);
    dataSink.close();
    player.setMonitor(false);
    MessageHandler.debug(10, "capturing done");
    try {
      new SaveThread(recordFile, player, vf, af, contentType).start();
    }
    catch (Exception ex) {
      MessageHandler.error(ex);
    }
  }

  /**
   * If a processor is already held, this returns true at once, so monitoring and recording reuse
   * it. Otherwise it runs the capture dialog and then the save dialog. It returns false on cancel
   * or failure, disconnecting the mixed data source once one exists.
   */
  private boolean createProcessor() {
    //
    // already have one
    //
    if (processor != null)
      return true;

    jmapps.util.JMAppsCfg cfgJMApps = new jmapps.util.JMAppsCfg();

    JMFrame jmfr = new JMFrame();
    dlgCapture = new CaptureDialog(jmfr, cfgJMApps);
    dlgCapture.setVisible(true);
    //
    // not approved; messed up or canceled
    //
    String strAction = dlgCapture.getAction();
    if (!strAction.equals(JMDialog.ACTION_OK))
      return false;
    mixedDataSource = dlgCapture.createCaptureDataSource();
    if (mixedDataSource == null) {
      MessageHandler.warning("Unable to create mixed datasource");
      return false;
    }
    //
    // Use SaveAsDialog
    //
    SaveAsDialog dlgSaveAs = new SaveAsDialog(jmfr, mixedDataSource, cfgJMApps);
    dlgSaveAs.setVisible(true);
    if (dlgSaveAs.getDoCancel() == true) {
      mixedDataSource.disconnect();
      return false;
    }
    contentType = dlgSaveAs.getContentType();
    contentTypeExt = dlgSaveAs.getContentTypeExt();
    dlgSaveAs.doWaitFor();
    processor = dlgSaveAs.getProcessor();
    if (processor == null) {
      MessageHandler.error("Unable to create JMF processor model. Try a different format.");
      mixedDataSource.disconnect();
      return false;
    }
    //
    // attempt to save prefs
    //
    try {
      // A failure to save preferences is only logged and does not stop the processor from being
      // used.
      dlgSaveAs.savePrefs();
    }
    catch (Exception ex) {
      MessageHandler.debug("failed to save settings");
    }
    return true;
  }

  /**
   * Besides closing the processor, this releases the audio capture device's locator through
   * JmfManager. Nulling the field makes the next createProcessor show the dialogs again.
   */
  protected void stopProcessor() {
    if (processor != null) {
      processor.stop();
      processor.close();
      CaptureDeviceInfo audioCdi = dlgCapture.getAudioDevice();
      if (audioCdi != null)
        JmfManager.deallocate(audioCdi.getLocator());
      //
      // we will get another when we recreate it
      //
      processor = null;
    }
  }

  /**
   * Starts monitoring into the given container; logs when monitoring could
   * not be started.
   */
  public void startMonitor(Container cp) {
    if (startMonitoring(cp) == false) {
      MessageHandler.debug(10, "Monitoring did not start");
      return;
    }
  }

  /**
   * Creates the processor if needed and, when the processor offers a monitor
   * control with a component, adds that component to the container and shows
   * it as the player's monitor visual.
   */
  private boolean startMonitoring(Container cp) {
    player.resetGUI(false);
    //
    // no processor?
    //
    if (createProcessor() == false)
      return false;
    //
    // lets attempt to get a monitor
    //
    MonitorControl monitorControl = null;
    boolean foundCl = false;
    // The monitor component is added and enabled only when the processor returns this control and
    // the control has a component; otherwise monitoring is still flagged as started.
    monitorControl = (MonitorControl) processor.getControl("com.valranix.alliance.component.beans.VideoBean.MonitorStream");
    foundCl = true;
    //
    // add monitoring controls
    //
    if (monitorControl != null) {
      if (foundCl) {
        monitorCtlComp = monitorControl.getControlComponent();
        if (monitorCtlComp != null) {
          cp.add(monitorCtlComp);
          monitorControl.setEnabled(true);
          player.setVisual(3, monitorCtlComp);
        }
      }
    }
    isMonitoringState = true;
    MessageHandler.debug(10, "starting monitoring ...");
    return true;
  }

  /**
   * While recording, the processor is kept, because the data sink still reads its output; only the
   * monitor component is removed.
   */
  public void stopMonitor(Container cp) {
    if (isRecording() == false)
      stopProcessor();
    if (monitorCtlComp != null) {
      cp.remove(monitorCtlComp);
      player.resetGUI(true);
      monitorCtlComp = null;
    }
    isMonitoringState = false;
  }

  /**
   * Builds the processor if needed, then wires its output to a file data sink. The listener is
   * attached here so stop can wait on its end-of-stream flag. Each failure path logs, disconnects
   * the mixed source and returns false.
   */
  protected boolean startCapturing() {
    if (createProcessor() == false)
      return false;
    //
    // Connect to Processor
    //
    DataSource source = processor.getDataOutput();
    if (source == null) {
      MessageHandler.debug("Could not get DataSource from Processor");
      return false;
    }
    //
    // Setup write to MediaLocator
    //
    recordFile = recordFileBasename + "." + contentTypeExt;
    MediaLocator dest = new MediaLocator("file:" + recordFile);
    //
    // Use Manager to create DataSink and start it
    //
    try {
      dataSink = Manager.createDataSink(source, dest);
      dataSinkListener = new JmfDataSinkListener();
      dataSink.addDataSinkListener(dataSinkListener);
      dataSink.open();
    }
    catch (java.lang.RuntimeException e) {
      MessageHandler.warning("Please ensure that you have run the JMF registry program and enabled the \"Allow File Writing for Applets\" feature.");
      MessageHandler.error(e);
      mixedDataSource.disconnect();
      return false;
    }
    catch (Exception e) {
      MessageHandler.error(e);
      mixedDataSource.disconnect();
      return false;
    }
    //
    // now start data
    //
    try {
      dataSink.start();
    }
    catch (Exception e) {
      MessageHandler.error(e);
      mixedDataSource.disconnect();
      dataSink.close();
      return false;
    }
    //
    // setup Processor and initiate sink
    //
    this.resume();
    return true;
  }
}
