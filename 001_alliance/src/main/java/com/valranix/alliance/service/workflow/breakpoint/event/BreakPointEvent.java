package com.valranix.alliance.service.workflow.breakpoint.event;

import com.valranix.alliance.service.workflow.breakpoint.BreakPointManager;
import com.valranix.alliance.service.workspace.Workspace;
import com.valranix.alliance.service.workspace.WorkspaceManager;
import com.valranix.alliance.service.workspace.event.WorkspaceManagerEvent;

/**
* Represents an action that takes place in the workflow breakpoint manager. When BreakPoints are
* enabled, disabled or removed, a BreakPointEvent is sent to all registered BreakPointListeners.
*
* <ul>
*  <li> {@link BreakPointManager}</li>
* </ul>
*/
public class BreakPointEvent extends WorkspaceManagerEvent
{
	static final long serialVersionUID = -3219319388636375903L;

	protected Object scope = null;


	public BreakPointEvent(BreakPointManager source, Object scope)
	{
		super(source);
		this.scope = scope;
	}

	/**
	 * Maps a workspace to its break point manager. Any exception, including a NullPointerException
	 * from a null workspace, yields null, so callers must handle null.
	 */
	@Override
	protected WorkspaceManager getWorkspaceManager(Workspace ws)
	{
		try
		{
			return ws.getWorkflowManager().getBreakPointManager();
		}
		catch (Exception ex) {}

		return null;
	}

	/**
	 * Returns the scope of this event.
	 */
	public Object getScope()
	{
		return scope;
	}
}
