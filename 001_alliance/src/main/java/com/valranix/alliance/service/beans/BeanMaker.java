package com.valranix.alliance.service.beans;

import com.valranix.alliance.component.client.gf.tool.AllianceTool;
import com.valranix.alliance.component.client.gf.tool.CreationToolRunner;
import com.valranix.alliance.component.client.swing.ConfigureBeanDialog;
import com.valranix.alliance.service.workspace.Workspace;
import com.valranix.alliance.util.MessageHandler;
import com.objectshare.gf.base.GFDrawingManager;
import com.objectshare.gf.base.exception.GFException;
import com.objectshare.gf.tool.GFCreationTool;

import java.awt.Component;
import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class BeanMaker
{
	Component owner;
	Workspace workspace;
	GFDrawingManager manager;
	BeanManager bm;

	public BeanMaker(Workspace workspace, GFDrawingManager manager)
	{
		// The drawing manager's canvas becomes the parent of every dialog shown here, so manager
		// must not be null.
		this.owner = manager.getCanvas();
		this.workspace = workspace;
		this.manager = manager;
		try
		{
			// If workspace is null or the bean manager lookup fails, bm stays null and the jar and
			// bean methods cannot reach the server.
			if (workspace != null)
			{
				bm = workspace.getBeanManager();
			}
		}
		catch (RemoteException ex)
		{
			MessageHandler.error( ex );
		}
	}

	/**
	 * This method handles the tasks of adding a bean from a Jar file to the workspace.
	 */
	public void addBeanFromJarFile(File file, int x, int y)
	{
		JarFile jarfile = null;
		try
		{
			boolean processForBeans = true;
			AllianceJarInfo jarinfo = null;
			Object[] message;

			// try to open the jar file, reporting any exceptions
			try
			{
				jarfile = new JarFile(file);
				if (!checkForBeans(jarfile)) // this 'jarfile' doesn't appear to contain any beans as per manifest
				{
					message = new Object[] {"No beans were detected in the specified jar file.",
											"Do you want to search the jar file for Components?"};
					int response = JOptionPane.showOptionDialog(owner, message, "No Beans in Jar File",
																JOptionPane.YES_NO_OPTION,
																JOptionPane.QUESTION_MESSAGE, null, new Object[] {"Yes", "No"}, "Yes");
					// Index 1 is "No". Closing the dialog returns -1, which falls through to the
					// component search just like "Yes".
					if (response == 1)
					{
						return; // the user does not want to search for components.
					}
					processForBeans = false;
				}
				// first check if the server already has a copy of this jarfile registered.
				int checkStatus = bm.checkJarFile(jarfile.getName(), file.length());
				switch (checkStatus)
				{
					case BeanManager.UNREGISTERED_JARFILE: // new jarfile: read it and transmit to the server.
					{
						FileInputStream jarIn = new FileInputStream(file);
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						try
						{
							byte[] buffer = new byte[1024];
							int len = 0;
							// read returns -1 only at end of file, so the whole jar is buffered in
							// memory before it is sent.
							while ((len = jarIn.read(buffer)) >= 0)
								baos.write(buffer, 0, len);
						}
						finally
						{
							jarIn.close();
						}
						byte[] buf = baos.toByteArray();
						jarinfo = bm.addJarFile(jarfile.getName(), buf);
						if (jarinfo == null)
							return;  // the server returned no jar info
						break;
					}
					case BeanManager.REGISTERED_SAME_JARFILE: // same jarfile already registered
					{
						jarinfo = bm.getJarInfo(jarfile.getName());
						break;
					}
					case BeanManager.REGISTERED_DIFFERENT_JARFILE: // a different jarfile of the same name is registered
					{
						message = new Object[] {"The Alliance server already has a different AND registered jarfile of the same name.",
												"You cannot replace this jarfile with the one you are adding at this time."};
						JOptionPane.showMessageDialog(owner, message, "Jar File Exists Error", JOptionPane.ERROR_MESSAGE );
						return;
					}
					default:
					{
						JOptionPane.showMessageDialog(owner, "Unknown jar checkstatus=" + checkStatus, "Jar File Exists Error", JOptionPane.ERROR_MESSAGE );
						return;
					}
				}
			}
			catch (RemoteException ex)
			{
				MessageHandler.error(ex);
				return;
			}
			catch (IOException ex)
			{
				MessageHandler.error(ex);
				return;
			}

			// Collect bean names from the jar file to look through and select one to instantiate.
			TreeMap beanNames = new TreeMap(); // Use a SortedMap to hold bean names.
			// If we have to search for components, now is the time to do it.
			if (processForBeans)
			{
				// Bean names come from the server's jar info, which cases 0 and 1 above always set
				// before control reaches here.
				for (int i = 0; i < jarinfo.getCount(); i++)
				{
					beanNames.put(jarinfo.getName(i), null);
				}
			}
			else
			{
				// Set up the special class loader for this search based on the CODEBASE URL.
				URLClassLoader loader = null;
				try
				{
					String URLString = workspace.getCodeBase();
					URL[] urls = {new URL(URLString) };
					// Candidate classes load from the workspace code base, delegating to this
					// class's loader first. A bad URL aborts the add.
					loader = new URLClassLoader(urls, this.getClass().getClassLoader());
				}
				catch (Exception ex)
				{
					MessageHandler.error(ex);
					return;
				}

				try
				{
				for (Enumeration entries = jarfile.entries(); entries.hasMoreElements(); )
				{
					JarEntry entry = (JarEntry) entries.nextElement();
					String entryName = entry.getName();
					if (BeanFactory.isSupportedFormat(entryName)) // Extract out the class name from archive-relative filename. (everything before last '.')
					{
						entryName = entryName.substring(0, entryName.lastIndexOf('.'));
					}
					else if (entryName.toLowerCase().endsWith(".class"))
					{
						// Six is the length of ".class": "com/x/Foo.class" becomes "com/x/Foo".
						// The suffix test ignores case.
						entryName = entryName.substring(0, entryName.length() - 6);
					}
					else
					{
						continue; // not a supported or .class file, see if next entry matches
					}
					try
					{
						String componentName = entryName.replace('/', '.'); // change '/' to '.' for the package dirs.
						// Each candidate is instantiated only to test whether it is a Component.
						// Any other exception leaves the method, though the jar is still closed.
						Object probe = BeanFactory.instantiate(loader, componentName);
						if (probe instanceof Component)
						{
							beanNames.put(componentName, null);  // we populate with null as the value, don't need class object to generate model
						}
					}
					catch (ClassNotFoundException cnfex)
					{
						// if the class can't be loaded, don't make it available.
					}
					catch (IOException ioex)
					{
						// just keep looking
					}
				}
				}
				finally
				{
					try
					{
						loader.close();
					}
					catch (IOException ioex)
					{
						MessageHandler.error(ioex);
					}
				}
			}
			if (beanNames.size() == 0)
			{
				JOptionPane.showMessageDialog(owner, "No beans or components were detected in the specified jar file.", "No Beans/Components in Jar File", JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			// determine if there is one bean to instantiate, or a choice of more than one and do it.
			String selectedBeanName = null;
			// TreeMap keys are sorted, so the choices appear in name order and the first name is
			// the default.
			Object[] options = beanNames.keySet().toArray();
			if (beanNames.size() > 1)
			{
				message = new Object[] {"This jar file contains more than one bean/component.", "Please select a bean/component to add."};
				selectedBeanName = (String) JOptionPane.showInputDialog(owner,
																		message,
																		"Select a bean/component",
																		JOptionPane.QUESTION_MESSAGE,
																		null,  // no custom icon
																		options,
																		options[0]  // first bean defaultly
																		);
				if (selectedBeanName == null)
					return; // user canceled out
			}
			else
			{
				selectedBeanName = (String) options[0];
			}
			addDefaultBean(selectedBeanName, x, y);
		}
		finally
		{
			try
			{
				// Runs on every exit, including the early returns, so the jar is closed whichever
				// path was taken.
				if (jarfile != null)
					jarfile.close();
			}
			catch (IOException ioex)
			{
				MessageHandler.error(ioex);
			}
		}
	}

	/**
	 * Adds the beanName to the workspace as a JavaBean component, using its
	 * default model, and instantiates this component at the x,y location in the manager.
	 * It then removes the default bean model again.
	 */
	public void addDefaultBean(String beanName, int x, int y)
	{
		try
		{
			// The model name is the simple class name plus a suffix: "com.x.Foo" gives
			// "FooDEFAULTMODEL". A name without dots is used whole.
			String modelName = beanName.substring(beanName.lastIndexOf('.') + 1) + "DEFAULTMODEL";
			String result = bm.addDefaultBeanModel(beanName, modelName);
			// A non-null result is a message from the server, and the bean is then not created.
			if (result != null)
			{
				MessageHandler.debug(result);
				return;
			}
			instantiateBean(beanName, modelName, x, y); // does GF-specific stuff with tool
			// unregister the default model again.
			result = bm.removeBeanModel(modelName, beanName);
			if (result != null)
			{
				MessageHandler.debug(result);
				// This is not catastrophic, just let things float.
			}
		}
		catch (RemoteException ex)
		{
			MessageHandler.error(ex);
		}
	}

	/**
	 * Shows a dialog letting the user configure a bean model for this bean.
	 * After an option is selected, the Bean is instantiated at the point indicated by the x,y coords.
	 */
	public void addCustomBean(String beanName, int x, int y)
	{
		// Null if the owner is not inside a Frame.
		Frame ownerFrame = (Frame)SwingUtilities.getAncestorOfClass(Frame.class, owner);
		ConfigureBeanDialog cbd = new ConfigureBeanDialog(ownerFrame, bm, beanName);
		cbd.setVisible(true);
		if (cbd.getReturnStatus() == 0)
			return; // user canceled or closed the dialog.

		String selectedModelName = cbd.getSelectedModelName();
		instantiateBean(beanName, selectedModelName, x, y); // does GF-specific stuff with tool
	}

	public void instantiateBean(String beanName, String modelName, int x, int y)
	{
		try
		{
			GFCreationTool t = new AllianceTool(modelName, beanName);
			// The runner is built only for its side effects; no reference to it is kept.
			new CreationToolRunner(t, manager, x, y);
		}
		catch (GFException ex)
		{
			MessageHandler.error(ex);
		}
	}

	/**
	 * This statically analyzes the jar manifest to determine if any beans are present.
	 */
	public boolean checkForBeans(JarFile jarFile)
	{
		// Only the per-entry manifest sections are inspected, not the main section. The value must
		// be exactly "True"; "true" does not count.
		boolean hasBeans = false;
		try
		{
			Manifest mf = jarFile.getManifest();
			if (mf == null)
				return false;
			Map manifestEntries = mf.getEntries();
			Iterator i = manifestEntries.entrySet().iterator();
			while (i.hasNext())
			{
				Map.Entry entry = (Map.Entry) i.next();
				Attributes attrs = (Attributes) entry.getValue();
				// found a bean entry, stop looking.
				if ((attrs.containsKey(new Attributes.Name("Java-Bean")) && "True".equals(attrs.getValue("Java-Bean")))
					|| (attrs.containsKey(new Attributes.Name("Enterprise-Bean")) && "True".equals(attrs.getValue("Enterprise-Bean"))))
				{
					hasBeans = true;
					break;
				}
			}
		}
		catch (IOException ex)
		{
			// A manifest read failure is reported and treated as a jar without beans.
			MessageHandler.error(ex);
			return false;
		}
		return hasBeans;
	}
}
