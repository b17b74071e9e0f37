/*
 * Runs timed position and visibility changes of one component on background threads, and posts
 * each Swing update through invokeLater. Each operation thread locks this Animate, so operations
 * queued on one instance run one after another. Each one first waits on the optional trigger
 * object, then sleeps initialDelay, then does its work, and finally notifies threads waiting on
 * this Animate. Passing one Animate as another's trigger object therefore chains them.
 * WaitForTriggers waits for a count of notifications across several trigger objects.
 */
package com.valranix.alliance.component.client.swing;

import java.awt.Component;

import javax.swing.SwingUtilities;

class Animate {
	/**
	 * Counts notifications from several monitors and calls notifyAll on itself when the count
	 * reaches minTriggerCount.
	 */
	public static class WaitForTriggers {
		int minTriggerCount = 0;
		int triggerCount = 0;

		public WaitForTriggers() {
		}

		public WaitForTriggers(int minTriggerCount) {
			this.minTriggerCount = minTriggerCount;
		}

		/**
		 * With minTriggerCount 0 the counter drops by one for each added object, so the notify
		 * fires once every object has notified; for example, two objects give -2, then -1, then 0.
		 * A nonzero minTriggerCount counts up from 0 instead.
		 */
		public void addTriggerObject(final Object triggerObj) {
			if (minTriggerCount == 0) {
				synchronized (this) {
					triggerCount--;
				}
			}

			(new Thread(new Runnable() {
				public void run() {
					synchronized (triggerObj) {
						try {
							triggerObj.wait();
						} catch (InterruptedException e) {
						}
						synchronized (WaitForTriggers.this) {
							if (++triggerCount == minTriggerCount) {
								WaitForTriggers.this.notifyAll();
							}
						}
					}
				}
			})).start();
		}
	};

	int initialDelay = 0;

	/**
	 * Milliseconds slept between steps after the first; the first step uses initialDelay.
	 */
	int delay = 50;

	final Component component;
	final Object triggerObj;

	public Animate(Component component) {
		this.component = component;
		this.triggerObj = null;
	}

	public Animate(Component component, Object triggerObj) {
		this.component = component;
		this.triggerObj = triggerObj;
	}

	public Animate(Component component, int initialDelay) {
		this(component);
		this.initialDelay = initialDelay;
	}

	public Animate(Component component, Object triggerObj, int initialDelay) {
		this(component, triggerObj);
		this.initialDelay = initialDelay;
	}

	public Animate(Component component, int initialDelay, int delay) {
		this(component, initialDelay);
		this.delay = delay;
	}

	public Animate(Component component, Object triggerObj, int initialDelay,
			int delay) {
		this(component, triggerObj, initialDelay);
		this.delay = delay;
	}

	// Wait for the trigger object to come here
	// (used within thread)
	public void waitForTrigger() {
		if (triggerObj != null) {
			synchronized (triggerObj) {
				try {
					triggerObj.wait();
				} catch (InterruptedException e) {
				}
			}
		}
	}

	// Fire trigger object
	// (used outside thread)
	public void fireTrigger() {
		synchronized (this) {
			notifyAll();
		}
	}

	// Wait for the given period in milliseconds (for timing)
	public void waitForDelay(int period) {
		// sleep rejects a negative period, so a zero or negative period skips the wait.
		if (period > 0) {
			synchronized (this) {
				try {
					Thread.sleep(period);
				} catch (InterruptedException e) {
				}
			}
		}
	}

	/**
	 * Uses the component's current location as the end point.
	 */
	public void stepTo(int dx, int dy, int nsteps) {
		stepTo(component.getX(), component.getY(), dx, dy, nsteps);
	}

	/**
	 * Ends at (x, y): stepCount runs from nsteps-1 down to 0, so x=100, dx=10, nsteps=3 gives 80,
	 * 90, 100. The do-while always makes at least one step, even for nsteps 0 or less.
	 */
	public void stepTo(int x, int y, int dx, int dy, int nsteps) {
		final int finalX = x;
		final int finalY = y;
		final int finalDx = dx;
		final int finalDy = dy;
		final int nSteps = nsteps;
		Thread thread = new Thread(new Runnable() {
			int stepCount;
			{
				stepCount = nSteps - 1;
			}

			public void run() {
				synchronized (Animate.this) {
					waitForTrigger();
					int period = initialDelay;
					do {
						waitForDelay(period);
						period = delay;
						final int xpos = finalX - stepCount * finalDx;
						final int ypos = finalY - stepCount * finalDy;
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								component.setLocation(xpos, ypos);
								component.setVisible(true);
							}
						});
					} while (--stepCount >= 0);
				}
				fireTrigger();
			}
		});

		thread.start();
	}

	/**
	 * Uses the component's current location as the start point.
	 */
	public void stepFrom(int dx, int dy, int nsteps) {
		stepFrom(component.getX(), component.getY(), dx, dy, nsteps);
	}

	/**
	 * Starts at (x, y) and moves dx, dy per step: x=100, dx=10, nsteps=3 gives 100, 110, 120.
	 */
	public void stepFrom(int x, int y, int dx, int dy, int nsteps) {
		final int finalX = x;
		final int finalY = y;
		final int finalDx = dx;
		final int finalDy = dy;
		final int nSteps = nsteps;
		Thread thread = new Thread(new Runnable() {
			int stepCount = 0;

			public void run() {
				synchronized (Animate.this) {
					waitForTrigger();
					int period = initialDelay;
					do {
						waitForDelay(period);
						period = delay;
						final int xpos = finalX + stepCount * finalDx;
						final int ypos = finalY + stepCount * finalDy;
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								component.setLocation(xpos, ypos);
								component.setVisible(true);
							}
						});
					} while (++stepCount < nSteps);
				}
				fireTrigger();
			}
		});

		thread.start();
	}

	/**
	 * Jumps once after initialDelay and, unlike the step methods, leaves visibility alone.
	 */
	public void moveTo(int x, int y) {
		final int finalX = x;
		final int finalY = y;
		Thread thread = new Thread(new Runnable() {
			public void run() {
				synchronized (Animate.this) {
					waitForTrigger();
					waitForDelay(initialDelay);
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							component.setLocation(finalX, finalY);
						}
					});
				}
				fireTrigger();
			}
		});

		thread.start();
	}

	public void setVisible(boolean visible) {
		final boolean finalVisible = visible;
		Thread thread = new Thread(new Runnable() {
			public void run() {
				synchronized (Animate.this) {
					waitForTrigger();
					waitForDelay(initialDelay);
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							component.setVisible(finalVisible);
						}
					});
				}
				fireTrigger();
			}
		});

		thread.start();
	}
}
