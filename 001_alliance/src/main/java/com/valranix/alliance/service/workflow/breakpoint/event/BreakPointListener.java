package com.valranix.alliance.service.workflow.breakpoint.event;

import java.rmi.RemoteException;
import java.util.EventListener;

/**
 * Allows you to detect actions that take place in the workflow manager. When
 * <tt>BreakPoint</tt>s are enabled, disabled or removed, a {@link BreakPointEvent} is
 * sent to all registered <tt>BreakPointListener</tt>s.
 * <p>
 * This class is part of the Alliance Observer API. To become an <tt>Observer</tt>, you register
 * a <tt>BreakPointListener</tt> implementation with the WorkspaceManager that
 * you would like your <tt>Observer</tt> class to listen for workflow events.
 * If your <tt>Observer</tt> needs to perform any type of recurring work when a
 * <tt>BreakPoint</tt> is enabled, disabled or removed, you may implement a
 * <tt>BreakPointListener</tt> and add it to the {@link BreakPointManager}. Methods
 * in your <tt>BreakPointListener</tt> implementation will be called when the
 * appropriate <tt>BreakPointEvent</tt> occurs.
 * <p>
 * A <tt>BreakPointListener</tt> can be added with the <tt>addListener</tt>
 * method on <tt>BreakPointManager</tt>.
 *
 * @see BreakPointManager#addListener(EventListener)
 * @see BreakPointManager#removeListener(EventListener)
 */
public interface BreakPointListener extends EventListener, java.rmi.Remote
{
	/**
	* The method of the Alliance Observer API that is invoked when
	* one or more Breakpoints are <tt>enabled</tt>.
	* @param event BreakPointEvent fired when one or more Breakpoints are enabled.
	* @throws RemoteException if a communication- or remote-related exception occurs during the execution of this method.
	*/
	public void breakPointsEnabled(BreakPointEvent event) throws RemoteException;

	/**
	* The method of the Alliance Observer API that is invoked when
	* one or more Breakpoints are <tt>disabled</tt>.
	* @param event BreakPointEvent fired when one or more Breakpoints are disabled.
	* @throws RemoteException if a communication- or remote-related exception occurs during the execution of this method.
	*/
	public void breakPointsDisabled(BreakPointEvent event) throws RemoteException;

	/**
	* The method of the Alliance Observer API that is invoked when
	* one or more Breakpoints are <tt>removed</tt>.
	* @param event BreakPointEvent fired when one or more Breakpoints are removed.
	* @throws RemoteException if a communication- or remote-related exception occurs during the execution of this method.
	*/
	public void breakPointsRemoved(BreakPointEvent event) throws RemoteException;
}
