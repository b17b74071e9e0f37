/*
 * Worker thread that repeatedly asks its listener for the next request and runs it. While a
 * request runs, it records the start time, so a periodic checker can interrupt calls that run too
 * long through checkForTimeout. timeToStop sets the stop flag and interrupts the thread, which
 * ends the loop.
 */
package com.valranix.alliance.service.workspace;

import com.valranix.alliance.util.MessageHandler;

public class Notifier extends Thread {

	private boolean fStopNow;
	private volatile long fStartedCallback;
	private final NotifierListener listener;

	Notifier(int id, int pri, NotifierListener listener) {
		super("Notifier "+pri+":"+id);
		setPriority(pri);
		this.listener = listener;
	}

	public void run() {
		while (!fStopNow) {
			try {
				final CallbackRequest fToCallback = listener.waitForCallbackRequest(this);
				// The start time is taken only after a request arrives, so blocking in
				// waitForCallbackRequest never counts as callback time.
				fStartedCallback = System.currentTimeMillis();
				fToCallback.callback();
			} catch (InterruptedException ex) {
              // An interrupt caused by timeToStop exits the loop, while one caused by a timeout is
              // logged and the thread keeps serving requests.
              if (fStopNow) break;
			  MessageHandler.error(
				"Callback exceeded maximum time or time to stop");
			} catch (Throwable ex) {
				MessageHandler.error(ex);
			} finally {
				// A value of zero marks the thread idle, so isCallbackActive returns false and
				// timeout checks skip it.
				fStartedCallback = 0;
			}
		}
	}

	public void timeToStop() {
		fStopNow = true;
		interrupt();
	}

	public long getElapsedCallbackTime() {
		return getElapsedCallbackTime(System.currentTimeMillis());
	}

	public long getElapsedCallbackTime(long curr) {
		return curr - fStartedCallback;
	}

	public boolean isCallbackActive() {
		if (fStartedCallback > 0) return true;
		return false;
	}

	final void checkForTimeout(long curr, long max) {
		if (!isCallbackActive()) return;
		if (getElapsedCallbackTime(curr) > max) {
			// Skipping an already interrupted thread keeps the error from being logged twice for
			// one overrun.
			if (!isInterrupted()) {
				MessageHandler.error("Notifier timed out. Possible client notification lost.");
				interrupt();
			}
		}
	}
}
