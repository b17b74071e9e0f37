package com.valranix.alliance.component.workflow.node;

import java.io.Serializable;

import javax.swing.Icon;

/**
 * A named group of workflow nodes, shown as one palette with its own icon. Categories are told
 * apart by name, so a category used as a map key must be taken out of the map before it is
 * renamed.
 */
public class WorkflowNodeCategory implements Serializable
{
	static final long serialVersionUID = -5270402390876130538L;

	protected String name;
	/**
	 * Must be serializable (an ImageIcon is) for the category to be stored or sent.
	 */
	protected Icon paletteIcon;
	protected String description;
	protected boolean deletable;

	public WorkflowNodeCategory(String name, Icon paletteIcon, String description, boolean deletable)
	{
		this.name = name;
		this.paletteIcon = paletteIcon;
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

	public Icon getPaletteIcon()
	{
		return paletteIcon;
	}

	public void setPaletteIcon(Icon paletteIcon)
	{
		this.paletteIcon = paletteIcon;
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
		if (!(object instanceof WorkflowNodeCategory))
			return false;
		String otherName = ((WorkflowNodeCategory)object).name;
		return name == null ? otherName == null : name.equals(otherName);
	}

	public int hashCode()
	{
		return name == null ? 0 : name.hashCode();
	}
}
