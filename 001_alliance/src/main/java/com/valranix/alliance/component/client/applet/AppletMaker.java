package com.valranix.alliance.component.client.applet;

import com.valranix.alliance.component.client.gf.tool.AllianceTool;
import com.valranix.alliance.component.client.gf.tool.CreationToolRunner;
import com.valranix.alliance.service.workspace.Workspace;
import com.valranix.alliance.util.MessageHandler;
import com.objectshare.gf.base.GFDrawingManager;
import com.objectshare.gf.base.exception.GFException;
import com.objectshare.gf.tool.GFCreationTool;

import java.awt.Component;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import javax.swing.JOptionPane;

/**
 * Adds an applet found in an HTML file to a drawing. The applet becomes a UniversalModel shown by
 * an AllianceAppletViewer, placed by a creation tool.
 */
public class AppletMaker {

	Component owner;
	Workspace workspace;
	GFDrawingManager manager;
	
	public AppletMaker(Workspace workspace, GFDrawingManager manager) {
		
		owner = manager.getCanvas();
		this.workspace = workspace;
		this.manager = manager;
	}
	
	/**
	 * The viewer is created at x, y. Parse and GF errors are reported through MessageHandler
	 * rather than thrown, and nothing is added.
	 */
	public void addAppletFromHTMLFile(URL url, int x, int y) {

		try {

			// Find out which applet to add:
			Map applets = AllianceAppletViewer.parse(url);

			String selectedAppletCodeName = null;

			// The map keys are the choices offered, and the selected key is cast to String.
			Object[] options = applets.keySet().toArray();
			int numberApplets = applets.size();

			// If there is more than one applet in the HTML file, ask the user which to add:
			if (numberApplets > 1) {
				Object message[] = {	"This HTML file contains more than one applet.", 
				"Please select an applet to add."};

				selectedAppletCodeName = (String)JOptionPane.showInputDialog(owner, message, 
						"Select an applet", JOptionPane.QUESTION_MESSAGE, null, options, options[0]);

				// Cancelling the dialog adds nothing.
				if (selectedAppletCodeName == null) return;
			}
			// If there are no applets, complain to the user and return:
			else if (numberApplets == 0) {

				JOptionPane.showMessageDialog(owner, 
						"No applets were detected in the specified HTML file.", 
						"No Applets in HTML File", JOptionPane.INFORMATION_MESSAGE);

				return;
			}
			// Else, there is one applet, so just use this one:
			else {

				selectedAppletCodeName = (String)options[0];
			}

			// Now get the attributes and their values based on the name from the map:
			Map attributes = (Map)applets.get(selectedAppletCodeName);

			// Get a set of the names of just the properties used in a model:
			HashSet modelPropertyNames = new HashSet();
			// These two names must match the keys given values in modelPropertyMap below.
			modelPropertyNames.add("documentURL");
			modelPropertyNames.add("attributes");
			
			// Get a set of all ignored property names:
			HashSet ignoredPropertyNames = new HashSet();
			// The "applet" property is passed as ignored, so it is not taken as a model property.
			ignoredPropertyNames.add("applet");
			
			// Create a map of all property values and put them in it:
			Map modelPropertyMap= new HashMap();
			modelPropertyMap.put("documentURL", url);
			modelPropertyMap.put("attributes",  attributes);

			// There are required arguments that cannot be null for the applet viewer model creation tool
			Map appletModelArgs = new HashMap();
			appletModelArgs.put("componentClassName" , "com.valranix.alliance.component.client.applet.AllianceAppletViewer");
			appletModelArgs.put("modelONLYProperties", modelPropertyNames);
			appletModelArgs.put("allProperties"      , modelPropertyMap);
			appletModelArgs.put("ignoredProperties"  , ignoredPropertyNames);

			// Create the creation tool for the applet model that will display the applet viewer:
			GFCreationTool t = new AllianceTool(	"com.valranix.alliance.component.object.UniversalModel",
					"com.valranix.alliance.component.client.applet.AllianceAppletViewer", appletModelArgs);			

			// Create/run the tool and add the applet model/viewer to the diagram:
			new CreationToolRunner(t, manager, x, y);

		}
		catch (IOException ex) {

			MessageHandler.error(ex);
		}
		catch (GFException ex) {

			MessageHandler.error(ex);
		}
	}
}
