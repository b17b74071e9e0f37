package com.valranix.alliance.service.workspace;

import com.valranix.alliance.util.MessageHandler;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Routes callbacks into one queue per target. Each target's queue runs in order on one notifier at
 * a time, while different targets may run on separate notifiers.
 */
public class AsyncCallback implements NotifierListener {

	/**
	 * Matched with equals, so any String with the same characters as a target also runs its
	 * callbacks on the caller's thread.
	 */
	public final static Object SYNCHRONOUS = new String("SYNCHRONOUS");

	public static int fNumNotifiers = 0;
	/**
	 * One above the priority of the thread that first loads this class.
	 */
	public static int fPriority = Thread.currentThread().getPriority() + 1;

	private Map<Notifier, Object> fNotifiers = new HashMap<Notifier, Object>();
	private long fMaxCalltime = SIXTY_SECONDS;
	private Thread fSweeper = new SweeperThread();
	public static final long TEN_SECONDS = 10000L;
	public static final long THIRTY_SECONDS = 30000L;
	public static final long SIXTY_SECONDS = 60000L;
	public static int SWEEP_RATE = 4000;	// 4 seconds
	
	Map<Object, List<CallbackRequest>> targetMap = new HashMap<Object, List<CallbackRequest>>();
	// Targets whose callback queues are ready to be picked up by an idle notifier.
	// Each target's callback queue is processed serially, not in parallel.
	List readyQueue = new Vector();
	/**
	 * Read once per instance from fNumNotifiers. With the default 0 no notifier ever starts, and
	 * every callback runs synchronously in addCallbackRequests.
	 */
	final int fMaxNotifierCount = fNumNotifiers;
	int activeNotifierCount = 0;

	private static AsyncCallback instance = null;

	/**
	 * Construct the AsyncCallback manager with default concurrency and priority.
	 *
	 */
	public AsyncCallback() {
		// The sweeper starts only if a notifier could be created, so a zero notifier limit leaves
		// no background thread.
		if (addNotifier()) {
		 	// active sweeper thread.
			fSweeper.setName("AsyncCallback " +
							 "Sweeper" + fSweeper.getName().substring("Thread".length()));
			fSweeper.start();
		}
	}

	protected boolean addNotifier() {
		// Ids run from 1 up to fMaxNotifierCount, since the map only grows here and is emptied
		// only by stop.
		if (fNotifiers.size() >= fMaxNotifierCount) return false;
		Notifier n = new Notifier(fNotifiers.size()+1, fPriority, this);
		fNotifiers.put(n, null);
		n.start();
		return true;
	}


	public synchronized void stop() {
		synchronized(fNotifiers) {
			// Stop all the current notifiers
			for (Notifier n : fNotifiers.keySet()) {
				n.timeToStop();
			}
			fNotifiers.clear();
		}
	}

	/**
	 * Flush any pending callbacks for specified target object.
	 * Waits for flush to complete.
	 *
	 * @param target the target Object for which callbacks should be flushed.
	 */
	public static void flushCallbacks(Object target) {
		if (instance != null) {
			Collection<CallbackRequest> cbrs = instance.targetMap.get(target);
			if (cbrs != null && !cbrs.isEmpty()) {
				synchronized (cbrs) {
					try {
						while (!cbrs.isEmpty()) {
							cbrs.wait();
						}
					} catch (InterruptedException ex) {
						Thread.currentThread().interrupt();
					}
				}
			}
		}
	}

	public static void doCallback(Callback c) {
		doCallback(c, c, null);
	}

	public static void doCallback(Callback c, Object arg) {
		doCallback(c, c, arg);
	}

	public static void doCallback(Object target, Callback c) {
		doCallback(target, c, null);
	}

	public static void doCallback(Object target, Callback c, Object arg) {
		CallbackRequest cbr = new CallbackRequest(c, arg);
		doCallback(target, cbr);
	}

	public static void doCallbacks(Object target, Callback c, Iterator argItr) {
		List<CallbackRequest> cbrs = new Vector<CallbackRequest>();
		while (argItr.hasNext()) {
			Object arg = argItr.next();
			CallbackRequest cbr = new CallbackRequest(c, arg);
			cbrs.add(cbr);
		}
		doCallback(target, cbrs);
	}

	/**
	 * The class lock makes creating the shared instance and enqueueing one step.
	 */
	public static synchronized void doCallback(Object target, CallbackRequest cbr) {
		doCallback(target, (Collection) Collections.singletonList(cbr));
	}

	public static synchronized void doCallback(Object target, Collection cbrs) {

		if (instance == null) {
			instance = new AsyncCallback();
		}

		instance.addCallbackRequests(target, cbrs);
	}

	public int getNumThreads() {
		return fNotifiers.size();
	}

	public void setMaxCalltime(long t) {
		fMaxCalltime = t;
	}

	public long getMaxCalltime() {
		return fMaxCalltime;
	}

	/**
	 * Only busy notifiers, mapped to a target, are checked; idle ones map to null.
	 */
	void checkForTimeout(long curr, long max) {
		synchronized(fNotifiers) {
			// Iterate the fNotifiers DB and call checkForTimeout(max)
			Iterator itr = fNotifiers.entrySet().iterator();
			while (itr.hasNext()) {
				Map.Entry notifierEntry = (Map.Entry) itr.next();
				if (notifierEntry.getValue() != null) {
					// non-idle notifier
					Notifier n = (Notifier)notifierEntry.getKey();
					n.checkForTimeout(curr, max);
				}
			}
		}
	}

	public CallbackRequest waitForCallbackRequest(Notifier n) throws InterruptedException {
		// Marks n idle. A non-null previous value means n has just finished the head request of
		// that target.
		final Object oldTarget = fNotifiers.put(n, null);
		if (oldTarget != null) {
			synchronized(targetMap) {
			// the notifier has finished the head request of oldTarget's queue
			synchronized(readyQueue) {
				activeNotifierCount--;
			}
			List<CallbackRequest> cbrs = targetMap.get(oldTarget);
			// The head leaves only now, so while it runs the queue stays non-empty and new
			// requests are appended without queueing the target again.
			cbrs.remove(0);
			if (cbrs.isEmpty()) {
				// No more callback requests for oldTarget -- remove
				targetMap.remove(oldTarget);
				// notify anyone waiting for callbacks to flush
				synchronized(cbrs) {
					cbrs.notifyAll();
				}
			} else {
				// Re-add oldTarget since has more callback requests
				readyQueue.add(oldTarget);
			}
			}
		}
		synchronized(readyQueue) {
			Object target = null;
			List<CallbackRequest> cbrs = null;
			while(true) {
				if (!readyQueue.isEmpty()) {
					target = readyQueue.remove(0);	
					// Get target callback requests
					cbrs = targetMap.get(target);
					// Skips targets whose queue has left targetMap since they were queued.
					if (cbrs != null) {
						break;
					}
				} else {
					// Woken by addCallbackRequests after it appends a target.
					readyQueue.wait();
				}
			}
			// Head of the target's queue; it is removed once the callback completes
			CallbackRequest req = cbrs.get(0);
			fNotifiers.put(n, target);
			activeNotifierCount++;
			return req;
		}
	}

	class SweeperThread extends Thread {

		SweeperThread() {
			setPriority(Thread.MIN_PRIORITY);
			setDaemon(true);
		}

		public void run() {
			while(true) {
				try {
					// A callback is interrupted between fMaxCalltime and fMaxCalltime plus
					// SWEEP_RATE after it starts, e.g. 60000 to 64000 ms by default.
					sleep(SWEEP_RATE);
				} catch (InterruptedException ex) {
					// ignore
				}
				// Sniffem out, tracem down...
				final long max = fMaxCalltime;
				final long curr = System.currentTimeMillis();
				checkForTimeout(curr, max);
			}
		}
	}

	public void addCallbackRequest(Object target, CallbackRequest cbr) {
		addCallbackRequests(target, (Collection) Collections.singletonList(cbr));
	}

	public void addCallbackRequests(Object target, Collection cbrs) {

		// A null or empty batch is ignored and creates no queue for the target.
		if (cbrs == null || cbrs.isEmpty()) return;
		if (SYNCHRONOUS.equals(target) || fMaxNotifierCount == 0) {
			// process this synchronously without having to update
			// all the indexes...
			Iterator itr = cbrs.iterator();
			while (itr.hasNext()) {
				CallbackRequest cbr = (CallbackRequest) itr.next();
				try {
					// A failing callback is logged and the rest of the batch still runs.
					cbr.callback();
				} catch (Exception ex) {
					MessageHandler.error(ex);
				}
			}
			return;
		}

		// One lookup: a notifier may take the target's emptied queue out of the map between two.
		synchronized(targetMap) {
		List<CallbackRequest> targetCbrs = targetMap.get(target);

		if (targetCbrs == null) {
			targetCbrs = new Vector<CallbackRequest>();
			targetMap.put(target, targetCbrs);
		}

		synchronized(targetCbrs) {
			Iterator itr = cbrs.iterator();
			while (itr.hasNext()) {
				CallbackRequest cbr = (CallbackRequest) itr.next();
				targetCbrs.add(cbr);
				// Size 1 means no notifier owns this target, so it must enter readyQueue.
				// Otherwise the running notifier requeues it after its current request.
				if (targetCbrs.size() == 1) {
					// This is the first cbr for this target
					// so queue the target which is applicable as a
					// work item that is READY for comsumption.

					// NOTE: If this callback request is added to an existing queue,
					// then NO NEW ENTRIES should be added to the readyQueue.

					// add notifiers until there are enough idle ones for the ready queue
					synchronized(fNotifiers) {
						// Adds notifiers while idle ones (total minus active) cannot cover the
						// ready targets plus this one, stopping at fMaxNotifierCount.
						while (readyQueue.size() >=
							   (fNotifiers.size() - activeNotifierCount)) {
							if (!addNotifier()) {
								break;
							}
						}
					}
					synchronized (readyQueue) {
						readyQueue.add(target);
						readyQueue.notify();
					}
				}
			}
		}
		}
	}
}
