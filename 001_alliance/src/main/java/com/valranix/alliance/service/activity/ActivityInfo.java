package com.valranix.alliance.service.activity;

import java.io.Serializable;

/**
 * Describes a registered activity: its unique display name, its full class name and a
 * description. The class name identifies the activity; the name and description may change.
 */
public class ActivityInfo implements Serializable
{
	static final long serialVersionUID = -2931537018290553862L;

	protected String name;
	protected String className;
	protected String description;

	public ActivityInfo(String name, String className, String description)
	{
		this.name = name;
		this.className = className;
		this.description = description;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getClassName()
	{
		return className;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	/**
	 * Equal when the class names are equal, so copies that came over RMI still match the
	 * registered entry.
	 */
	public boolean equals(Object object)
	{
		if (!(object instanceof ActivityInfo))
			return false;
		String otherClassName = ((ActivityInfo)object).className;
		return className == null ? otherClassName == null : className.equals(otherClassName);
	}

	public int hashCode()
	{
		return className == null ? 0 : className.hashCode();
	}
}
