package com.valranix.alliance.service.network;

import com.valranix.alliance.util.MessageHandler;

import java.io.IOException;
import java.rmi.ConnectException;
import java.rmi.ConnectIOException;
import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.rmi.UnmarshalException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceMatches;
import net.jini.core.lookup.ServiceRegistrar;
import net.jini.core.lookup.ServiceTemplate;
import net.jini.discovery.DiscoveryChangeListener;
import net.jini.discovery.DiscoveryEvent;
import net.jini.discovery.DiscoveryListener;
import net.jini.discovery.LookupDiscoveryManager;

/**
 * The <code>Lookups</code> class extends the
 * <code>LookupDiscoveryManager</code> class. It defines 
 * a set of methods for conveniently managing a set of 
 * Jini lookup services and it provides a way to lookup
 * service items that are registered with those lookups.
 */
public class Lookups extends LookupDiscoveryManager {
	
	// The period to wait for Jini lookup registrations.

	private long waitPeriod = Math
			.max(0, Long.getLong(
					"com.valranix.alliance.lookupWaitPeriod", 5000)
					.longValue());
	
	// The set of ServiceRegistrars that have been discovered.

	private ArrayList<ServiceRegistrar> discoveredSetForGroup = new ArrayList<ServiceRegistrar>(
			1);
	
	// A set of DiscoveryListeners registered with the Lookups object.

	// Copy-on-write, so a listener can be removed while events are handed out (JoinManager.terminate
	// removes its listener holding its own lock, which the notified listener may be waiting for).
	private final List<DiscoveryListener> listeners = new java.util.concurrent.CopyOnWriteArrayList<DiscoveryListener>();
	
	/**
	 * @param serviceGroups The <code>String[]</code> of lookup service groups
	 * is set on the <code>Lookups</code> discovery manager. It further
	 * adds a <code>DiscoveryListener</code> to the underlying
	 * LookupDiscoveryManager.
	 */
	public Lookups(String[] serviceGroups) throws IOException {
		
		// With null locators and a null listener, discovery is by group only, and the filtering
		// listener added next is the only one at first.
		super(serviceGroups, null, null);
		
		// This listener maintains discoveredSetForGroup and forwards filtered events to listeners
		// registered through this class.
		super.addDiscoveryListener(new LookupsDiscoveryListener());
		
	}
	
	/**
	 * Set the wait period.
	 */
	public void setWaitPeriod(long newWaitPeriod) {
		
		// A value of 0 or less makes waitForRegistrars return without waiting.
		waitPeriod = newWaitPeriod;
		
	}
	
	/**
	 * Get the wait period.
	 */
	public long getWaitPeriod() {
		
		return waitPeriod;
		
	}
	
	/**
	 * Get an array of the currently discovered ServiceRegistrars.
	 */
	public ServiceRegistrar[] getRegistrars() {
		
		synchronized (discoveredSetForGroup) {
			
			ServiceRegistrar[] regs = new ServiceRegistrar[discoveredSetForGroup
					.size()];
			
			return discoveredSetForGroup.toArray(regs);
			
		}
		
	}
	
	/**
	 * Wait the wait period value until a service registrar is discovered
	 */
	public ServiceRegistrar[] waitForRegistrars() {
		
		// The wait happens at most once per instance: waitPeriod is zeroed after the first wait
		// whether or not a registrar arrived, so later calls never block. The default is 5000 ms,
		// and a negative property value is clamped to 0.
		if (waitPeriod > 0) {
			
			synchronized (discoveredSetForGroup) {
				
				if (discoveredSetForGroup.size() == 0) {
					
					try {
						
						// This is woken by notifyAll in discovered(). An interrupt also ends the
						// wait early and is swallowed.
						discoveredSetForGroup.wait(waitPeriod);
						
					} catch (InterruptedException e) {
					}
					
					waitPeriod = 0;
					
				}
				
			}
			
		}
		
		return getRegistrars();
		
	}
	
	/**
	 * Get matching services in all registrars using the specified template. Non
	 * null service ids are collected and added to the returned results set.
	 */
	public Collection<ServiceItem> getServices(ServiceTemplate template) {
		
		HashSet<ServiceItem> serviceItems = new HashSet<ServiceItem>();
		// The first call may block for up to waitPeriod milliseconds.
		ServiceRegistrar[] registrars = waitForRegistrars();
		
		if (registrars.length == 0) {
			
			return serviceItems;
			
		}
		
		for (int i = 0; i < registrars.length; i++) {
			
			ServiceMatches matches = null;
			
			if (registrars[i] != null) {
				
				try {
					
					// Any failure from a registrar discards it, which through discarded() removes
					// it from the tracked set. The remaining registrars are still queried.
					matches = registrars[i].lookup(template, Integer.MAX_VALUE);
					
					for (int j = 0; j < matches.totalMatches; j++) {
						
						ServiceItem item = matches.items[j];
						
						if (item != null) {
							
							// Items without a service ID are dropped silently, while null items
							// are logged.
							if (item.serviceID != null) {
								
								serviceItems.add(item);
								
							}
							
						} else {
							
							MessageHandler
									.error("Null service item from registrar.lookup()!");
							
						}
						
					}
					
				} catch (Exception ex) {
					
					MessageHandler.debug(101, ex);
					
					discard(registrars[i]);
					
				}
				
			}
			
		}
		
		return serviceItems;
		
	}
	
	/**
	 * Delegate to the LookupDiscoverManager and then register the DiscoveryListener
	 * with the Lookups object.
	 */
	public void addDiscoveryListener(DiscoveryListener listener) {
		
		// The listener is removed from the superclass right after being added, so it only receives
		// the filtered events that LookupsDiscoveryListener forwards.
		super.addDiscoveryListener(listener);
		
		super.removeDiscoveryListener(listener);
		
		synchronized (listeners) {
			
			listeners.add(listener);
			
		}
		
	}
	
	/**
	 * Remove the DiscoveryListener from the set of registered listeners.
	 */
	public void removeDiscoveryListener(DiscoveryListener listener) {
		
		listeners.remove(listener);
		
	}
	
	/**
	 * A DiscoveryChangeListener implementation which maintains a list of
	 * currently discovered ServiceRegistrar objects.
	 */
	class LookupsDiscoveryListener implements DiscoveryChangeListener {
		
		/**
		 * Create a new DiscoveryEvent which is just like the evt passed in
		 * except that it only includes references to the ServiceRegistrar
		 * objects named in the regs parameter.
		 */
		private DiscoveryEvent newDiscoveryEvent(DiscoveryEvent evt,
				Collection<ServiceRegistrar> regs) {
			
			// A non-null group map marks a group-discovery event. It is rebuilt to hold only the
			// given registrars, each keeping its own groups.
			Map<ServiceRegistrar,String[]> groupMap = evt.getGroups();
			
			DiscoveryEvent newEvt;
			
			if (groupMap != null) {
				
				Map<ServiceRegistrar,String[]> newGroupMap = new HashMap<ServiceRegistrar,String[]>();
				Iterator i = regs.iterator();
				
				while (i.hasNext()) {
					
					ServiceRegistrar reg = (ServiceRegistrar) i.next();
					
					newGroupMap.put(reg, groupMap.get(reg));
					
				}
				
				newEvt = new DiscoveryEvent(evt.getSource(), newGroupMap);
				
				return newEvt;
				
			}
			
			ServiceRegistrar[] regsArray = regs
					.toArray(new ServiceRegistrar[regs.size()]);
			
			newEvt = new DiscoveryEvent(evt.getSource(), regsArray);
			
			return newEvt;
			
		}
		
		/**
		 * Add any discovered ServiceRegistrar objects to the list, and notify
		 * any listeners about the newly discovered objects.
		 */
		public void discovered(DiscoveryEvent evt) {
			
			List<ServiceRegistrar> discoveredRegistrars = new ArrayList<ServiceRegistrar>(
					Arrays.asList(evt.getRegistrars()));
			// Null means all groups, in which case every discovered registrar is kept without
			// group filtering.
			final String[] groups = Lookups.this.getGroups();
			
			if (groups != null) {
				
				final HashSet<String> targetGroups = new HashSet<String>(Arrays
						.asList(groups));
				final Iterator i = discoveredRegistrars.iterator();
				
				while (i.hasNext()) {
					
					final ServiceRegistrar reg = (ServiceRegistrar) i.next();
					String[] rgroups = null;
					
					// A registrar is kept only if it reports at least one of this manager's
					// groups. One that returns null groups or fails the call is discarded.
					try {
						
						// The RemoteException subclasses must be caught before RemoteException
						// itself, or the code does not compile.
						rgroups = reg.getGroups();
						
						if (rgroups == null) {
							
							Lookups.this.discard(reg);
							i.remove();
							continue;
							
						}
						
					} catch (ConnectIOException ce) {
						
						MessageHandler
								.debug("Connect IO error with a remote server="
										+ ce.getMessage());
						MessageHandler.debug("Continuing...");
						Lookups.this.discard(reg);
						i.remove();
						continue;
						
					} catch (ConnectException ce) {
						
						MessageHandler
								.debug("No connectivity to a remote server="
										+ ce.getMessage());
						MessageHandler.debug("Continuing...");
						Lookups.this.discard(reg);
						i.remove();
						continue;
						
					} catch (UnmarshalException ce) {
						
						MessageHandler
								.debug("Lost connectivity to a remote server="
										+ ce.getMessage());
						MessageHandler.debug("Continuing...");
						Lookups.this.discard(reg);
						i.remove();
						continue;
						
					} catch (NoSuchObjectException ex) {
						
						MessageHandler
								.debug("Discovered object no longer registered: "
										+ reg.getServiceID());
						Lookups.this.discard(reg);
						i.remove();
						
					} catch (RemoteException ex) {
						
						MessageHandler.error(ex);
						Lookups.this.discard(reg);
						i.remove();
						
					}
					
					boolean gotTargetGroup = false;
					
					for (int j = 0; rgroups != null && j < rgroups.length; j++) {
						
						if (targetGroups.contains(rgroups[j])) {
							
							gotTargetGroup = true;
							break;
							
						}
						
					}
					
					if (!gotTargetGroup) {
						
						try {
							
							Lookups.this.discard(reg);
							i.remove();
							
						} catch (Exception ex) {
							
							MessageHandler
									.debug("Error removing registrar with no lookups group: "
											+ ex.getMessage());
							MessageHandler.debug("Continuing...");
							
						}
						
					}
					
				}
				
			}
			
			// The set is updated before listeners are told and before waiters are woken, so a
			// woken waitForRegistrars sees the new registrars.
			if (!discoveredRegistrars.isEmpty()) {
				
				synchronized (discoveredSetForGroup) {
					
					discoveredSetForGroup.addAll(discoveredRegistrars);
					
				}
				
				// Listeners run while the listeners lock is held, so add or
				// removeDiscoveryListener on another thread blocks until they return.
				synchronized (listeners) {
					
					if (!listeners.isEmpty()) {
						
						final DiscoveryEvent newEvt = newDiscoveryEvent(evt,
								discoveredRegistrars);
						
						final Iterator i = listeners.iterator();
						
						while (i.hasNext()) {
							
							((DiscoveryListener) i.next()).discovered(newEvt);
							
						}
						
					}
					
				}
				
				synchronized (discoveredSetForGroup) {
					
					discoveredSetForGroup.notifyAll();
					
				}
				
			}
			
		}
		
		public void discarded(DiscoveryEvent evt) {
			
			List<ServiceRegistrar> discardedRegistrars = new ArrayList<ServiceRegistrar>(
					Arrays.asList(evt.getRegistrars()));
			
			// The locks nest in the order discoveredSetForGroup, then listeners, here and in
			// changed(). Taking them in the other order elsewhere risks deadlock.
			synchronized (discoveredSetForGroup) {
				
				// Only registrars this instance tracks are reported, so those filtered out in
				// discovered() produce no discarded event.
				discardedRegistrars.retainAll(discoveredSetForGroup);
				
				if (!discardedRegistrars.isEmpty()) {
					
					discoveredSetForGroup.removeAll(discardedRegistrars);
					
					synchronized (listeners) {
						
						if (!listeners.isEmpty()) {
							
							final DiscoveryEvent newEvt = newDiscoveryEvent(evt,
									discardedRegistrars);
							final Iterator i = listeners.iterator();
							
							while (i.hasNext()) {
								
								((DiscoveryListener) i.next()).discarded(newEvt);
								
							}
							
						}
						
					}
					
				}
				
			}
			
		}
		
		/**
		 * Notify any listeners of the change in the set of discovered services.
		 */
		public void changed(DiscoveryEvent evt) {
			
			final List<ServiceRegistrar> changedRegistrars = new ArrayList<ServiceRegistrar>(
					Arrays.asList(evt.getRegistrars()));
			
			synchronized (discoveredSetForGroup) {
				
				// Changes are forwarded only for tracked registrars, and only to listeners that
				// implement DiscoveryChangeListener.
				changedRegistrars.retainAll(discoveredSetForGroup);
				
				if (!changedRegistrars.isEmpty()) {
					
					synchronized (listeners) {
						
						if (!listeners.isEmpty()) {
							
							final DiscoveryEvent newEvt = newDiscoveryEvent(evt,
									changedRegistrars);
							
							final Iterator i = listeners.iterator();
							
							while (i.hasNext()) {
								
								DiscoveryListener l = (DiscoveryListener) i
										.next();
								
								if (l instanceof DiscoveryChangeListener) {
									
									((DiscoveryChangeListener) l).changed(newEvt);
									
								}
								
							}
							
						}
						
					}
					
				}
				
			}
			
		}
		
	}
	
}
