/*
 * Lets a user pick a workspace or a workflow from the inherited server/workspace tree, in one of
 * five modes fixed at construction: browse, choose, create, import or run. The tree has a root,
 * server nodes, workspace nodes and, filled in when a workspace node expands, one node per
 * workflow name, so a four-component path names a workflow and a three-component path names a
 * workspace. manageSelectedTab sets labels and extra controls for the mode, and manageButtons with
 * hasFinalSelection gates the OK button. okButton_actionPerformed validates the input, stores a
 * mode code in result and fires the action event, after which callers read the choice through the
 * getters.
 */
package com.valranix.alliance.component.client.workflow;

import com.valranix.alliance.component.client.swing.AllianceJFileChooser;
import com.valranix.alliance.component.client.swing.WorkspaceChooserPanel;
import com.valranix.alliance.component.client.swing.filechooser.AllianceFileFilter;
import com.valranix.alliance.component.workflow.WorkflowInstance;
import com.valranix.alliance.service.object.OID;
import com.valranix.alliance.service.workflow.WorkflowManager;
import com.valranix.alliance.service.workspace.Workspace;
import com.valranix.alliance.service.workspace.WorkspaceServer;
import com.valranix.alliance.util.AllianceIOUtil;
import com.valranix.alliance.util.MessageHandler;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;

public class WorkflowChooserPanel extends WorkspaceChooserPanel
{
    /**
     * Mode codes; the constructor accepts only these five, and okButton_actionPerformed stores the
     * matching code in result when the chosen action passes validation.
     */
    public static final int BROWSE_Workflow = 0;
	public static final int CHOOSE_Workflow = 1;
	public static final int CREATE_Workflow = 2;
	public static final int IMPORT_Workflow = 3;
	public static final int RUN_Workflow = 4;
	
	/**
	 * Static icons and tool tips used by manageTreeRendition for level-3 nodes; each constructor
	 * call reloads the icons when the image resource is found, so all panels share the most
	 * recently loaded ones.
	 */
	static Icon workflowIcon = null;
	static String workflowToolTip = "Select this workflow";
    static Icon workflowTemplateIcon = null;
    static String workflowTemplateToolTip = "Select for description of this Workflow";
    
    /**
     * Files picked in import mode with the "..." button; stays null until the user approves the
     * file dialog, and okButton_actionPerformed refuses to import while it is null or empty.
     */
    protected File []files;
    /**
     * Mode chosen at construction; it is not changed afterwards and decides labels, button rules,
     * the required selection depth and what the getters return.
     */
    protected int workflowChooserType;
    
    /**
     * Defaults to choose mode.
     */
    public WorkflowChooserPanel()
    {
        this(CHOOSE_Workflow);
    }
    
	public WorkflowChooserPanel(int type)
	{
		// The base panel is built in its workspace-open mode, and the overrides below layer the
		// workflow behaviour on top of it.
		super(OPEN_Workspace);
		
		// Icons are looked up on the class path; a missing resource leaves the static icon
		// unchanged.
		URL workflowImageURL = getClass().getClassLoader().getResource("com/valranix/alliance/component/organizer/images/workflow_definition16x16.gif");
		
		if (workflowImageURL != null) {
		    workflowIcon = new ImageIcon(workflowImageURL);
		}
		
        URL workflowTemplateImageURL = getClass().getClassLoader().getResource("com/valranix/alliance/component/client/images/WorkspaceTemplateTreeIcon16.gif");
        
        if (workflowTemplateImageURL != null) {
            workflowTemplateIcon = new ImageIcon(workflowTemplateImageURL);
        }
        
        // Defaults are set before the check so the field holds a known value; an unknown type then
        // throws, e.g. type 5 gives "Unknown type: 5".
        files = null;
        workflowChooserType = BROWSE_Workflow;
        
		if (type == BROWSE_Workflow || 
		    type == CHOOSE_Workflow ||
		    type == CREATE_Workflow ||
		    type == IMPORT_Workflow ||
            type == RUN_Workflow)
		{
		    workflowChooserType = type;
		}
		else
		{
		    throw new IllegalArgumentException("Unknown type: "+type);
		}
	}
	
    /**
     * Adjusts labels and controls for the mode, then makes sure a description is shown. Create,
     * run and import reuse the name editor for a workflow name, run properties or the file list
     * and add templateTopPanel to the description area; browse and choose only rename the first
     * tab. Browse, choose and run also set expandWorkspaceNodes.
     */
    protected void manageSelectedTab()
    {
        if (workflowChooserType == CREATE_Workflow)
        {
            openButtonText  = "Create Workflow";
            workspaceNameBorder.setTitle("Workflow Name");
            
            // Initialize the workspace description
            workspaceDescriptionBrowser.add(templateTopPanel,  BorderLayout.NORTH);
            workspaceDescriptionBrowser.invalidate();
            workspaceDescriptionBrowser.validate();
        }
        else if (workflowChooserType == RUN_Workflow)
        {
            openButtonText  = "Run Workflow";
            workspaceNameBorder.setTitle("Run Properties (name:value, ...)");
            
            // Initialize the workspace description
            workspaceDescriptionBrowser.add(templateTopPanel,  BorderLayout.NORTH);
            expandWorkspaceNodes     = true;
            workspaceDescriptionBrowser.invalidate();
            workspaceDescriptionBrowser.validate();
        }
        else if (workflowChooserType == IMPORT_Workflow)
        {
            openButtonText = "Import Workflow";
            workspaceNameBorder.setTitle("Workflow XML Files");
            // The editor is read-only here, so its text comes only from the file chooser below, as
            // a comma-separated list of quoted paths; for example, two files give "a.xml","b.xml".
            workspaceNameEditor.setEditable(false);
            
            JButton chooseFiles = new JButton("...");
            
            chooseFiles.setToolTipText("Choose Workflow XML Files");
            chooseFiles.addActionListener(new ActionListener()
            {
                public void actionPerformed(final ActionEvent evt)
                {
                    JFileChooser chooser = new AllianceJFileChooser();
                    
                    chooser.addChoosableFileFilter(new AllianceFileFilter("xml","XML Files"));
                    chooser.setDialogTitle("Select the XML File with the workflow definition to be imported");
                    chooser.setMultiSelectionEnabled(true);
                    
                    int returnVal = chooser.showOpenDialog(WorkflowChooserPanel.this);
                    
                    if (returnVal != JFileChooser.APPROVE_OPTION) {
                        return;
                    }
                    
                    // Replaces any earlier selection; a cancelled dialog returns above and keeps
                    // the previous files and text.
                    files = chooser.getSelectedFiles();
                    
                    StringBuffer sb = new StringBuffer();
                    
                    for(File file : files) 
                    {
                        if (sb.length() > 0) {
                            sb.append(",");
                        }
                        
                        sb.append("\"");
                        sb.append(file.toString());
                        sb.append("\"");
                    }
                    
                    workspaceNameEditor.setText(sb.toString());
                    
                    // Re-evaluates OK now that the editor has text, since in this mode the button
                    // is enabled only for non-empty text.
                    manageButtons();
                }
            });
            
            workspaceNameEditorPanel.add(chooseFiles,BorderLayout.EAST);

            // Initialize the workspace description
            workspaceDescriptionBrowser.add(templateTopPanel,  BorderLayout.NORTH);
            workspaceDescriptionBrowser.invalidate();
            workspaceDescriptionBrowser.validate();
        }
        else if (workflowChooserType == BROWSE_Workflow)
        {
            openButtonText = "Browse Workflow";
            tabbedPane.setTitleAt(0,"Workflows");
            expandWorkspaceNodes = true;
        }
        else
        {
            openButtonText = "Choose Workflow";
            tabbedPane.setTitleAt(0,"Workflows");
            expandWorkspaceNodes = true;
        }
        
        // With nothing selected, the root is expanded and selected directly. Otherwise the
        // description refresh is deferred with invokeLater so it runs after the current event, and
        // it falls back to the root if the selection has been cleared by then.
        if (workspaceTree.getSelectionCount() == 0)
        {
            TreePath workspaceTreePath = new TreePath(workspaceRoot);
            
            // Expand the root
            workspaceTree.setExpandedState(workspaceTreePath,true);
            workspaceTree.setSelectionPath(workspaceTreePath);
        }
        else
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    TreePath treePath = workspaceTree.getSelectionPath();
                    
                    if (treePath == null)
                    {
                        treePath = new TreePath(workspaceRoot);
                    }
                    
                    workspaceTree_showDescription(treePath);
                }
            });
        }
        
        manageButtons();
    }
    
	/**
	 * Recomputes OK and Cancel from the mode and the current selection. Browse hides OK and turns
	 * Cancel into Close. Choose needs a selected workflow. Run needs a workflow and editor text
	 * that is empty or contains a colon, so "a:b" enables OK while "ab" does not. Create and
	 * import need a workspace and non-empty editor text.
	 */
	protected void manageButtons()
	{
		okButton.setText(openButtonText);
		cancelButton.setText("Cancel");
		
		if (workflowChooserType == BROWSE_Workflow)
		{
			okButton.setVisible(false);
			cancelButton.setText("Close");
		}
		else if (workflowChooserType == CHOOSE_Workflow)
		{
		    boolean selectionOK = hasFinalSelection();
		    
		    okButton.setEnabled(selectionOK);
		    cancelButton.setText("Cancel");
		}
		else if (workflowChooserType == RUN_Workflow)
		{
            boolean selectionOK = hasFinalSelection();
			
			if (selectionOK)
			{
                workspaceNameEditor.setEnabled(true);
				String text = workspaceNameEditor.getText().trim();
				
				okButton.setEnabled(
				    text.length() == 0 || text.indexOf(':') >= 0);
			}
			else
			{
				okButton.setEnabled(false);
				workspaceNameEditor.setEnabled(false);
			}
		}
		else
		{
			boolean selectionOK = hasFinalSelection();
			
			if (selectionOK)
			{
				workspaceNameEditorPanel.setEnabled(true);
				okButton.setEnabled(
				    workspaceNameEditor.getText().trim().length() > 0);
			}
			else
			{
				okButton.setEnabled(false);
				workspaceNameEditorPanel.setEnabled(false);
			}
		}
	}
	
    /**
     * Workflow nodes sit at level 3 (root 0, server 1, workspace 2). They get the template icon in
     * the template tree and the workflow icon elsewhere, while other levels keep the base
     * rendering.
     */
    protected void manageTreeRendition(
        WorkspaceTreeCellRenderer renderer, JTree tree, DefaultMutableTreeNode node)
    {
		if (node.getLevel() == 3)
		{
            if (tree == templateTree)
            {
                renderer.setIcon(workflowTemplateIcon);
                renderer.setToolTipText(workflowTemplateToolTip);
            }
            else
            {
			    renderer.setIcon(workflowIcon);
			    renderer.setToolTipText(workflowToolTip);
			}
		}
		else
		{
			super.manageTreeRendition(renderer, tree, node);
		}
    }
    
	/**
	 * Expanding a workspace node (path count 3) reloads its children from that workspace's
	 * workflow manager, and other depths go to the base class. The server comes from the
	 * WorkspaceServerName at component 1 and the workspace name from the String at component 2.
	 */
	protected void workspaceTree_treeWillExpand(TreeExpansionEvent evt)
        throws ExpandVetoException
    {
		TreePath treePath = evt.getPath();
		int pathCount = treePath.getPathCount();
		
		if (pathCount == 3)
		{
			DefaultMutableTreeNode node =
				(DefaultMutableTreeNode)treePath.getPathComponent(1);
			WorkspaceServerName wsn =
				(WorkspaceServerName)node.getUserObject();
			WorkspaceServer workspaceServer = wsn.workspaceServer;
			node = (DefaultMutableTreeNode)treePath.getPathComponent(2);
			String workspaceName = (String)node.getUserObject();
			
			try
			{
				// Confirm if the workspace is not activated
				if (!workspaceServer.isWorkspaceActive(workspaceName))
				{
					// Any answer other than Yes, including closing the dialog, vetoes the
					// expansion, so an inactive workspace is opened only with consent.
					String message =
						"Open workspace \"" + workspaceName + 
						"\" to view workflows?";
					
					int response =
					    JOptionPane.showConfirmDialog(
                            this,message,"Please Confirm",
					        JOptionPane.YES_NO_OPTION,
                            JOptionPane.QUESTION_MESSAGE);
					
					if (response != JOptionPane.YES_OPTION)
					{
						throw new ExpandVetoException(evt,"Cancelled by user");
					}
				}
				
				// Children are rebuilt on every expansion from each info map's "name" entry.
				// nodeStructureChanged tells the tree model so the new nodes appear, and the
				// return skips the warning below.
				Workspace workspace = 
					workspaceServer.getWorkspaceByName(workspaceName);
				
				if (workspace != null)
				{
					// Remove existing children
					node.removeAllChildren();
					// Populate new node children
					WorkflowManager wm = workspace.getWorkflowManager();
					Collection workflowInfoMaps =
					    wm.getWorkflowDefinitionInfoMaps();
                    for (Iterator itr = workflowInfoMaps.iterator(); itr.hasNext();)
                    {
                        Map workflowInfoMap = (Map)itr.next();
                        DefaultMutableTreeNode workflowNode =
                            new DefaultMutableTreeNode(
                                workflowInfoMap.get("name"));
                        
						node.add(workflowNode);
                    }
					DefaultTreeModel workspaceTreeModel =
                        (DefaultTreeModel)workspaceTree.getModel();
					
					workspaceTreeModel.nodeStructureChanged(node);
					
					return;
				}
				
				// Reached only when the server returns no workspace by that name; the expansion is
				// not vetoed.
				MessageHandler.warning("Cannot open workspace="+workspaceName);
            }
            catch (ExpandVetoException ex)
            {
                // The veto is rethrown so the general catch below does not swallow it and the tree
                // cancels the expansion.
                throw ex;
            }
			catch (Exception ex)
			{
                // Other failures, such as remote errors, are only reported, and the expansion goes
                // ahead.
                MessageHandler.information(this, ex.getMessage());
            }
		}
		else
		{
			super.workspaceTree_treeWillExpand(evt);
		}
	}
	
	/**
	 * True only while the workspace tab is showing. Choose, browse and run need a workflow node
	 * (four path components), while create and import need a workspace or deeper (three or more);
	 * selecting a server node (two components) gives false in every mode.
	 */
	protected boolean hasFinalSelection()
	{
		boolean hasSelection = false;
		Component c = tabbedPane.getSelectedComponent();
		
		if (workspaceTreeSP.equals(c))
		{
			TreePath path = workspaceTree.getSelectionPath();
			
			if (workflowChooserType == CHOOSE_Workflow ||
			    workflowChooserType == BROWSE_Workflow ||
                workflowChooserType == RUN_Workflow)
			{
				hasSelection = path != null && path.getPathCount() >= 4;
			}
			else
			{
				hasSelection = path != null && path.getPathCount() >= 3;
			}
		}
		
		return hasSelection;
	}
	
    /**
     * Sets result to the mode code only when the selection and input pass. On a validation error
     * it shows a dialog and returns without firing the action event. Otherwise it fires the event,
     * with result left at 0 when there is no final selection.
     */
    protected void okButton_actionPerformed(ActionEvent e)
    {
        result = 0;
        
	    if (workflowChooserType == IMPORT_Workflow)
        {
            if (hasFinalSelection())
            {
                if (files == null || files.length == 0)
                {
                    JOptionPane.showMessageDialog(
                        JOptionPane.getFrameForComponent(this),
                        "Please specify one or more workflow XML files to import.",
                        "Missing XML Files",
                        JOptionPane.ERROR_MESSAGE);
                    
                    return;
                }
                
                result = IMPORT_Workflow;
            }
        }
        else if (workflowChooserType == CREATE_Workflow)
        {
            if (hasFinalSelection())
            {
                try
                {
                    String name = workspaceNameEditor.getText().trim();
                    
                    // A name already used by a workspace on the selected server is rejected, and a
                    // remote failure during this check also stops here without firing.
                    WorkspaceServer server = getWorkspaceServer();
                        
                    if (server.isWorkspace(name))
                    {
                        JOptionPane.showMessageDialog(
                            JOptionPane.getFrameForComponent(this),
                            "The name you selected is already used.  Please use another name",
                            "Duplicate Name",
                            JOptionPane.ERROR_MESSAGE);
                        
                        return;
                    }
                        
                    result = CREATE_Workflow;
                }
                catch (RemoteException e1)
                {
                    JOptionPane.showMessageDialog(
                        JOptionPane.getFrameForComponent(this),
                        "Unable to check the workflow name: " + e1.getMessage(),
                        "Cannot Create Workflow",
                        JOptionPane.ERROR_MESSAGE);
                    
                    return;
                }
            }
        }
        else if (workflowChooserType == CHOOSE_Workflow)
        {
            if (hasFinalSelection())
            {
                result = CHOOSE_Workflow;
            }
        }
        else if (workflowChooserType == RUN_Workflow)
        {
            if (hasFinalSelection())
            {
                String runProps = workspaceNameEditor.getText().trim();
                
                // indexOf must be above 0, so a leading colon fails too: "a:b" gives 1 and passes,
                // while ":b" gives 0 and "ab" gives -1, and both are rejected. manageButtons only
                // requires a colon anywhere, so ":b" enables OK but is rejected here.
                if (runProps.length() > 0 && runProps.indexOf(':') <= 0)
                {
                    JOptionPane.showMessageDialog(
                        JOptionPane.getFrameForComponent(this),
                        "Run property values should be of the form: name:value, ...",
                        "Unrecognized Run Properties",
                        JOptionPane.ERROR_MESSAGE);

                    return;
                }
                
                result = RUN_Workflow;
            }
        }
        else
        {
            result = 0;
        }
        
        fireActionEvent(e);
    }
    
	public int getType()
	{
		return workflowChooserType;
	}
	
	/**
	 * Resolves the selected workflow node (component 3) to its OID through the workspace named by
	 * getWorkspaceName and that workspace's workflow manager. Returns null when fewer than four
	 * components are selected or when any step throws.
	 */
	public OID getWorkflowOID()
	{
		OID selectedWorkflowOID = null;
		TreePath path = workspaceTree.getSelectionPath();
		
		if (path != null && path.getPathCount() >= 4)
		{
			try
			{
				WorkspaceServer workspaceServer = getWorkspaceServer();
				String workspaceName = getWorkspaceName();
				Workspace workspace =  
					workspaceServer.getWorkspaceByName(workspaceName);
				WorkflowManager wm = workspace.getWorkflowManager();
				DefaultMutableTreeNode node =
					(DefaultMutableTreeNode)path.getPathComponent(3);
				String selectedWorkflowName = (String)node.getUserObject();
				selectedWorkflowOID =
				    wm.getWorkflowOIDByName(selectedWorkflowName);
            }
			catch (Exception e) {}
		}
		
		return selectedWorkflowOID;
	}
	
	/**
	 * Name held by the workspace node at component 2, or null when the selection has fewer than
	 * three components.
	 */
	public String getWorkspaceName()
	{
		String selectedWorkspaceName = null;
		TreePath path = workspaceTree.getSelectionPath();
		
		if (path != null && path.getPathCount() >= 3)
		{
			DefaultMutableTreeNode node = 
				(DefaultMutableTreeNode)path.getPathComponent(2);
			selectedWorkspaceName = (String)node.getUserObject();
		}
		
		return selectedWorkspaceName;
	}
	
	/**
	 * Create returns the typed name, but only while a path of three or more components is selected. Choose
	 * returns the selected workflow node's name. Other types return null.
	 */
	public String getWorkflowName()
	{
		String workflowName = null;
		
		if (workflowChooserType == CREATE_Workflow)
		{
			TreePath path = workspaceTree.getSelectionPath();
			
			if (path != null && path.getPathCount() >= 3)
			{
				workflowName = workspaceNameEditor.getText().trim();
			}
		}
		else if (workflowChooserType == CHOOSE_Workflow)
		{
			String selectedWorkflowName = null;
			TreePath path = workspaceTree.getSelectionPath();
			
			if (path != null && path.getPathCount() >= 4)
			{
				DefaultMutableTreeNode node = 
					(DefaultMutableTreeNode)path.getPathComponent(3);
				selectedWorkflowName = (String)node.getUserObject();
			}
			
			workflowName = selectedWorkflowName;
		}
		
		return workflowName;
	}
    
	/**
	 * Editor text, trimmed, in run mode only; it is not parsed here, so callers receive the raw
	 * name:value list. Null in other modes.
	 */
	public String getRunProperties()
	{
		String runProperties = null;
		
		if (workflowChooserType == RUN_Workflow)
		{
			runProperties = workspaceNameEditor.getText().trim();
		}
		
		return runProperties;
	}
	
    /**
     * Returns the field itself rather than a copy; null before any approved import selection.
     */
    public File []getSelectedFiles()
    {
        return files;
    }
    
    /**
     * Cached external-form URL of a local copy of the workflow icon, shared by all panels. Null
     * means not yet created, and an empty string means creation failed, which drops the image from
     * the page.
     */
    private static String workflowDomainIconTreeImageURL = null;
    
    /**
     * Builds an HTML page describing a workflow: its name, creator, creation and modification
     * dates, and a table of its instances with name and state.
     */
    String getWorkflowDescription(Workspace workspace, String workflowName)
    {
        if (workflowDomainIconTreeImageURL == null)
        {
            try
            {
                File f =
                    AllianceIOUtil.createFile(
                        getClass().getClassLoader().getResource(
                            "com/valranix/alliance/component/organizer/images/workflow_definition16x16.gif"));

                // The local copy only serves this run, so it is marked for deletion on exit.
                f.deleteOnExit();
                
                workflowDomainIconTreeImageURL = f.toURI().toURL().toExternalForm();
            }
            catch (MalformedURLException ex)
            {
                MessageHandler.debug(ex, "Getting local copy of workflow_definition16x16.gif");
                
                workflowDomainIconTreeImageURL = "";
            }
        }
        
        WorkflowManager wm = null;
	    Collection<OID<WorkflowInstance>> instances = null;
		URL stylesheetURL = null;
        Object creator    = null;
        Object createdOn  = null;
        Object modifiedOn = null;
        
		// A RemoteException stops the lookups at that point. Values not yet fetched stay null and
		// show as "unknown" below, and a null instance list leaves out the table.
		try
		{
			wm = workspace.getWorkflowManager();
			instances = wm.getWorkflowInstanceOIDsForWorkflow(workflowName);
			stylesheetURL =
			    workspace.getWorkspaceServer().getWorkspaceServerFileURL(
                    "doc/server/css/styles.css");
			OID workflowOID =
			    wm.getWorkflowByName(workflowName).getOID();
			
			createdOn  =
			    workflowOID.getObjectProperty("creationDate");
			modifiedOn =
			    workflowOID.getObjectProperty("lastModifiedDate");
			creator =
			    workflowOID.getObjectProperty("creator");
		}
		catch (RemoteException e) {}
		
		StringBuffer sbuf = new StringBuffer();
		
		sbuf.append("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" \"http://www.w3.org/TR/html4/loose.dtd\">");
		sbuf.append("<html lang=\"en-US\">");
		sbuf.append("<head>");
		sbuf.append("<title>Nouveau Alliance&reg; Workspace - ");
		sbuf.append(workflowName);
		sbuf.append("</title>");
		sbuf.append("<meta http-equiv=\"Content-Type\" content=\"text/html;charset=utf-8\">");
		sbuf.append("<meta html-equv=\"content-language\" content=\"en-US\">");
		// The server stylesheet link is added only when its URL was obtained.
		if (stylesheetURL != null)
		{
			sbuf.append("<link rel=\"stylesheet\" href=\"");
			sbuf.append(stylesheetURL.toExternalForm());
			sbuf.append("\" type=\"text/css\">");
		}
		sbuf.append("</head>");
		sbuf.append("<body>");
		sbuf.append("<h2 id=\"pageName\">");
        if (workflowDomainIconTreeImageURL.length() > 0)
        {
            sbuf.append("<img src=\"");
            sbuf.append(workflowDomainIconTreeImageURL);
            sbuf.append("\"> ");
        }
		sbuf.append("Nouveau Alliance Workflow Information</h1>");
		sbuf.append("<h2>Name</h2>");
		sbuf.append("<p>");
		sbuf.append(workflowName);
		sbuf.append("</p>");
        sbuf.append("<h2>Created By</h2>");
        sbuf.append("<p>");
        sbuf.append(creator == null ? "unknown" : creator);
        sbuf.append("</p>");
        sbuf.append("<h2>Created On</h2>");
        sbuf.append("<p>");
        sbuf.append(createdOn == null ? "unknown" : createdOn);
        sbuf.append("</p>");
        sbuf.append("<h2>Last Modified On</h2>");
        sbuf.append("<p>");
        sbuf.append(modifiedOn == null ? "unknown" : modifiedOn);
        sbuf.append("</p>");
        // Each instance is fetched separately, so a remote failure for one leaves its row as
        // unknown/unknown without affecting the others.
        if (instances != null && ! instances.isEmpty())
        {
		    sbuf.append("<h2>Instances</h2>");
            sbuf.append("<p>");
            sbuf.append("<table>");
            sbuf.append("<tr><th>Name</th><th>State</th></tr>");
		    for(OID<WorkflowInstance> instanceOID : instances)
		    {
                String name  = "unknown";
                String state = "unknown";
                
                try
                {
                    WorkflowInstance instance = instanceOID.getObject();
                    
                    name  = instance.getName();
                    state = instance.getState();
                }
                catch (RemoteException e) {}
                
                sbuf.append("<tr><td>");
                sbuf.append(name);
			    sbuf.append("</td><td>");
                sbuf.append(state);
                sbuf.append("</td></tr>");
            }
            sbuf.append("</table>");
		    sbuf.append("</p>");
        }
		sbuf.append("</body>");
		sbuf.append("</html>");
		
		return sbuf.toString();
	}
    
    /**
     * Only a workflow node (four components) triggers performOKAction and returns true; shallower
     * paths return false.
     */
    protected boolean workspaceTree_performOkAction(TreePath selPath)
    {
        if (selPath.getPathCount() == 4)
        {
            performOKAction();
        }
        else
        {
            return false;
        }
        
        return true;
    }
    
    /**
     * For a workflow node, shows the HTML from getWorkflowDescription in the description browser,
     * finding the workspace through the server at component 1 and the name at component 2. If that
     * remote lookup fails, only the workflow name is shown, and other depths use the base
     * description.
     */
    protected void workspaceTree_showDescription(TreePath selPath)
    {
        int pathCount = selPath.getPathCount();
        
        if (pathCount == 4)
		{
            DefaultMutableTreeNode node =
                (DefaultMutableTreeNode)selPath.getPathComponent(3);
            String selectedWorkflowName = (String)node.getUserObject();

            try
            {
                node =
                    (DefaultMutableTreeNode)selPath.getPathComponent(1);
                WorkspaceServerName wsn =
                    (WorkspaceServerName)node.getUserObject();
                WorkspaceServer workspaceServer = wsn.workspaceServer;
                node = (DefaultMutableTreeNode)selPath.getPathComponent(2);
                String selectedWorkspaceName = (String)node.getUserObject();
                Workspace ws =
                    workspaceServer.getWorkspaceByName(selectedWorkspaceName);

                workspaceDescBrowser.setText(
                    getWorkflowDescription(ws,selectedWorkflowName));
            }
            catch (RemoteException ex)
            {
                workspaceDescBrowser.setText(selectedWorkflowName);
            }
		}
        else
		{
			super.workspaceTree_showDescription(selPath);
		}
    }
}
