package com.valranix.alliance.component.organizer;

import java.beans.beancontext.BeanContext;
import java.beans.beancontext.BeanContextSupport;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Locale;
import java.util.Map;

/**
 * A BeanContextSupport whose constructors also accept a map of children.
 * The children map is currently not used.
 */

public class MapBeanContextSupport extends BeanContextSupport
{
	/** The standard Java Serialization version identifier. */
	static final long serialVersionUID = 2628664851966121387L;

	/**
	 * <p> create a peer with specified children, locale, designTime and visibility.</p>
	 *
	 * @param peer      the peer to delegate (required if the implementor is not a subclass)
	 * @param children  the children map (not used)
	 * @param lcle      the default locale
	 * @param dTime     the default designTime
	 * @param visible   the initial visibility
	 */

	public MapBeanContextSupport(BeanContext peer, Map children, Locale lcle, boolean dTime, boolean visible)
	{
 		// The children map is ignored and never passed on. Every other constructor ends here.
 		super(peer, lcle, dTime, visible);
	}

	/**
	 * <p> create a peer with specified locale, designTime and visibility</p>
	 *
	 * @param peer      the peer to delegate (required if the implementor is not a subclass)
	 * @param lcle      the default locale
	 * @param dTime     the default designTime
	 * @param visible   the initial visibility
	 */

	public MapBeanContextSupport(BeanContext peer, Locale lcle, boolean dTime, boolean visible)
	{
		// Omitted arguments default to no children, not design time, and visible.
		this(peer, null, lcle, dTime, visible);
	}

	/**
	 * create a visible peer with specified children, locale, and designTime.
	 *
	 * @param peer      the peer to delegate (required if the implementor is not a subclass)
	 * @param children  the children map (not used)
	 * @param lcle      the default locale
	 * @param dtime     the default designTime
	 */

	public MapBeanContextSupport(BeanContext peer, Map children, Locale lcle, boolean dtime)
	{
		this(peer, children, lcle, dtime, true);
	}

	/**
	 * create a visible peer with specified locale, and designTime.
	 *
	 * @param peer      the peer to delegate (required if the implementor is not a subclass)
	 * @param lcle      the default locale
	 * @param dtime     the default designTime
	 */

	public MapBeanContextSupport(BeanContext peer, Locale lcle, boolean dtime)
	{
		this(peer, null, lcle, dtime, true);
	}

	/**
	 * create a visible peer with specified children and locale, not in design time.
	 *
	 * @param peer      the peer to delegate (required if the implementor is not a subclass)
	 * @param children  the children map (not used)
	 * @param lcle      the default locale
	 */

	public MapBeanContextSupport(BeanContext peer, Map children, Locale lcle)
	{
		this(peer, children, lcle, false, true);
	}

	/**
	 * create a visible peer with specified locale, not in design time.
	 *
	 * @param peer      the peer to delegate (required if the implementor is not a subclass)
	 * @param lcle      the default locale
	 */

	public MapBeanContextSupport(BeanContext peer, Locale lcle)
	{
		this(peer, null, lcle, false, true);
	}

	/**
	 * create a peer with specified peer
	 *
	 *
	 * @param peer      the peer to delegate (required if the implementor is not a subclass)
	 */

	public MapBeanContextSupport(BeanContext peer)
	{
 		// A null locale makes BeanContextSupport use the default locale.
 		this(peer, null, null, false, true);
	}

	/**
	 * create a peer
	 */

	public MapBeanContextSupport()
	{
		// A null peer makes BeanContextSupport act as its own peer.
		this(null, null, null, false, true);
	}

	private void readObject(ObjectInputStream in) throws java.io.IOException, ClassNotFoundException
	{
		// Only default field serialization runs at this class level; BeanContextSupport handles
		// its own state and children.
		in.defaultReadObject();
	}

	private void writeObject(ObjectOutputStream out) throws java.io.IOException
	{
		out.defaultWriteObject();
	}
}
