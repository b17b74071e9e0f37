package com.valranix.alliance.component.workflow.activity;

import com.valranix.alliance.component.activity.Activity;
import com.valranix.alliance.component.activity.ActivityImpl;
import com.valranix.alliance.component.client.propertysheet.AlliancePropertyDescriptor;
import com.valranix.alliance.component.organizer.WorkflowNodeReference;
import com.valranix.alliance.component.workflow.PropertyUtil;
import com.valranix.alliance.component.workflow.WorkflowInterpreter;
import com.valranix.alliance.component.workflow.event.WorkflowActivityEvent;
import com.valranix.alliance.component.workflow.event.WorkflowActivityListener;
import com.valranix.alliance.service.workspace.Workspace;
import com.valranix.alliance.util.MessageHandler;

import java.lang.reflect.Field;
import java.rmi.RemoteException;
import java.util.Collections;
import java.util.List;

/**
 * Base of the workflow activities. A subclass does its work in performActivity(); start() tells
 * the listeners that the activity started, runs it and tells them that it stopped. An exception
 * from performActivity goes to the interpreter, which sends the workflow to a node labelled with
 * the exception's name; when there is none it ends the run and the interpreter aborts.<p>
 *
 * An activity's default properties are a public static AlliancePropertyDescriptor[] field named
 * "defaultProperties" of its class. At run time the values come from the node the activity was
 * started for.
 */
public abstract class WorkflowActivityImpl extends ActivityImpl implements WorkflowActivity
{
	static final long serialVersionUID = -1216391417853706164L;

	public static final String DEFAULT_PROPERTIES_FIELD_NAME = "defaultProperties";

	protected WorkflowInterpreter workflowInterpreter;

	/** The node and activity slot the interpreter was at when it was set. */
	protected WorkflowNodeReference workflowNodeReference;
	protected int activityIndex = -1;

	protected WorkflowActivityImpl()
	{
	}

	/**
	 * For an activity that runs for another one (see ManagedWorkflowActivityImpl): events name
	 * that one, and its class holds the default properties.
	 */
	protected WorkflowActivityImpl(Activity proxyFor)
	{
		super(proxyFor);
	}

	/**
	 * The class's (or an inherited) "defaultProperties" field, or null when it has none.
	 */
	public static AlliancePropertyDescriptor[] getDefaultPropertiesField(Class activityClass)
	{
		try
		{
			Field field = activityClass.getField(DEFAULT_PROPERTIES_FIELD_NAME);
			return (AlliancePropertyDescriptor[]) field.get(null);
		}
		catch (NoSuchFieldException ex)
		{
			return null;
		}
		catch (IllegalAccessException ex)
		{
			return null;
		}
	}

	/**
	 * The work of the activity.
	 */
	protected abstract void performActivity() throws Exception;

	public void setWorkflowInterpreter(WorkflowInterpreter workflowInterpreter)
		throws RemoteException
	{
		this.workflowInterpreter = workflowInterpreter;
		workflowNodeReference = workflowInterpreter == null ? null : workflowInterpreter.getCurrentWorkflowNodeReference();
		activityIndex = workflowInterpreter == null ? -1 : workflowInterpreter.getCurrentActivityIndex();
	}

	public WorkflowInterpreter getWorkflowInterpreter()
	{
		return workflowInterpreter;
	}

	public Workspace getWorkspace() throws RemoteException
	{
		return workflowInterpreter.getWorkspace();
	}

	/**
	 * The stored value of the named property of this activity in its node, not evaluated; null
	 * when the node has no such property.
	 */
	public Object getActivityPropertyValue(String propertyName) throws RemoteException
	{
		return workflowNodeReference == null ? null : workflowNodeReference.getProperty(activityIndex, propertyName);
	}

	/**
	 * The named property of this activity evaluated as a property expression (see
	 * PropertyUtil.getProperty): "$name" gives the value of the property name.
	 */
	protected Object evaluate(String propertyName) throws RemoteException
	{
		return PropertyUtil.getProperty(workflowInterpreter, getActivityPropertyValue(propertyName));
	}

	/**
	 * As evaluate, as text; null stays null.
	 */
	protected String evaluateString(String propertyName) throws RemoteException
	{
		return PropertyUtil.getStringPropertyValue(workflowInterpreter, getActivityPropertyValue(propertyName));
	}

	/**
	 * All property descriptors of this activity in its node, the defaults first.
	 */
	public List<AlliancePropertyDescriptor> getActivityAlliancePropertyDescriptors() throws RemoteException
	{
		if (workflowNodeReference == null)
			return Collections.emptyList();
		return workflowNodeReference.getAlliancePropertyDescriptors(activityIndex);
	}

	public int getDefaultPropertySize()
	{
		AlliancePropertyDescriptor[] defaults = getDefaultPropertiesField(proxyFor.getClass());
		return defaults == null ? 0 : defaults.length;
	}

	public void addWorkflowActivityListener(WorkflowActivityListener listener)
	{
		listenerList.add(WorkflowActivityListener.class, listener);
	}

	public void removeWorkflowActivityListener(WorkflowActivityListener listener)
	{
		listenerList.remove(WorkflowActivityListener.class, listener);
	}

	/**
	 * Started and stopped are reported even when performActivity fails. A checked exception the
	 * interpreter does not handle leaves wrapped in a RuntimeException, because start() cannot
	 * declare it.
	 */
	public void start()
	{
		super.start();
		fireWorkflowActivityStarted();
		try
		{
			performActivity();
		}
		catch (Exception ex)
		{
			try
			{
				workflowInterpreter.exception(ex);
			}
			catch (RuntimeException ex2)
			{
				throw ex2;
			}
			catch (Exception ex2)
			{
				throw new RuntimeException(ex2);
			}
		}
		finally
		{
			fireWorkflowActivityStopped();
			stop();
		}
	}

	protected void fireWorkflowActivityStarted()
	{
		fireWorkflowActivityEvent(true);
	}

	protected void fireWorkflowActivityStopped()
	{
		fireWorkflowActivityEvent(false);
	}

	private void fireWorkflowActivityEvent(boolean started)
	{
		Object[] listeners = listenerList.getListenerList();
		WorkflowActivityEvent evt = null;
		for (int i = listeners.length - 2; i >= 0; i -= 2)
		{
			if (listeners[i] == WorkflowActivityListener.class)
			{
				if (evt == null)
					evt = new WorkflowActivityEvent(workflowInterpreter, proxyFor.getClass().getName());
				try
				{
					if (started)
						((WorkflowActivityListener)listeners[i + 1]).workflowActivityStarted(evt);
					else
						((WorkflowActivityListener)listeners[i + 1]).workflowActivityStopped(evt);
				}
				catch (RemoteException ex)
				{
					MessageHandler.error(ex);
				}
			}
		}
	}
}
