package com.valranix.alliance.component.beans.VideoBean;

import javax.media.datasink.DataSinkErrorEvent;
import javax.media.datasink.DataSinkEvent;
import javax.media.datasink.DataSinkListener;
import javax.media.datasink.EndOfStreamEvent;

/**
 * Records whether the data sink has reported end of stream, so a caller can block until the file
 * is complete.
 */
class JmfDataSinkListener
    implements DataSinkListener {

  private volatile boolean endOfStream = false;

  public void dataSinkUpdate(DataSinkEvent event) {
    if (event instanceof EndOfStreamEvent || event instanceof DataSinkErrorEvent)
      endOfStream = true;
  }

  /**
   * Polls every minSleep milliseconds and returns only after an EndOfStreamEvent or a
   * DataSinkErrorEvent arrives;
   * interrupts are swallowed and polling continues.
   */
  public void waitEndOfStream(long minSleep) {
    while (!endOfStream) {
      try {
        Thread.sleep(minSleep);
      }
      catch (java.lang.InterruptedException ie) {
      }
    }
  }
}
