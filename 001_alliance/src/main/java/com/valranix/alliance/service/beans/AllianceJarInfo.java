package com.valranix.alliance.service.beans;

import java.io.Serializable;

/**
 * The beans a jar file offers: the names of the classes (or serialized beans) its manifest marks
 * as Java-Bean, in manifest order.
 */
public class AllianceJarInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String jarName;
	private String[] beanNames;

	public AllianceJarInfo(String jarName, String[] beanNames) {
		this.jarName = jarName;
		this.beanNames = beanNames;
	}

	public int getCount() {
		return beanNames.length;
	}

	/**
	 * @return the fully qualified name of the i-th bean
	 */
	public String getName(int i) {
		return beanNames[i];
	}

	public String getJarName() {
		return jarName;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(jarName).append(" [");
		for (int i = 0; i < beanNames.length; i++) {
			if (i > 0)
				sb.append(", ");
			sb.append(beanNames[i]);
		}
		return sb.append("]").toString();
	}
}
