package com.valranix.alliance.component.workflow;

import java.io.Serializable;

/**
 * A named group of workflow activities. Categories are told apart by name, so a category used
 * as a map key must be taken out of the map before it is renamed.
 */
public class WorkflowActivityCategory implements Serializable
{
	static final long serialVersionUID = 7425305318457206291L;

	protected String name;
	protected String description;
	protected boolean deletable;

	public WorkflowActivityCategory(String name, String description, boolean deletable)
	{
		this.name = name;
		this.description = description;
		this.deletable = deletable;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public boolean isDeletable()
	{
		return deletable;
	}

	public void setDeletable(boolean deletable)
	{
		this.deletable = deletable;
	}

	public boolean equals(Object object)
	{
		if (!(object instanceof WorkflowActivityCategory))
			return false;
		String otherName = ((WorkflowActivityCategory)object).name;
		return name == null ? otherName == null : name.equals(otherName);
	}

	public int hashCode()
	{
		return name == null ? 0 : name.hashCode();
	}
}
