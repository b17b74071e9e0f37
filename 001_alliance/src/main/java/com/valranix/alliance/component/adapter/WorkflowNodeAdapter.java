/*
 * Runs a workflow node on a drawing canvas. It creates the node's editable label as a hosted
 * graphic object, sizes it, and wires drag-and-drop, selection arming, double-click and a
 * right-click popup menu. The popup is rebuilt from the node's object reference each time it
 * opens. It holds per-activity breakpoint entries, entries to run a new instance in the workflow's
 * workspace, the application workspace or a chosen one, topology checks, mode check boxes and, at
 * a debug level above zero, extra entries. The workflowNodePopup_ handlers do not use this adapter
 * directly: they find the node through the canvas selection of the menu's invoker, so exactly one
 * graphic object must be selected. The label field is set in toolCreatingGO and is used afterwards
 * by the drop listener, the mouse wiring and several dialogs.
 */
package com.valranix.alliance.component.adapter;

import com.valranix.alliance.component.client.swing.JEditableLabel;
import com.valranix.alliance.component.client.swing.JStandardPopupMenu;
import com.valranix.alliance.component.client.swing.WorkspaceChooser;
import com.valranix.alliance.component.client.transferable.LabelDnDListener;
import com.valranix.alliance.component.client.workflow.WorkflowInstanceViewerDialog;
import com.valranix.alliance.component.client.workflow.WorkflowNodeDialogBreakPointPane;
import com.valranix.alliance.component.client.workflow.WorkflowNodeDialogPanel;
import com.valranix.alliance.component.organizer.ObjectReference;
import com.valranix.alliance.component.organizer.Workflow;
import com.valranix.alliance.component.organizer.WorkflowNodeReference;
import com.valranix.alliance.component.workflow.WorkflowInstance;
import com.valranix.alliance.component.workflow.event.WorkflowExceptionReason;
import com.valranix.alliance.component.workflow.event.WorkflowTopologyCheckException;
import com.valranix.alliance.component.workflow.node.WorkflowNode;
import com.valranix.alliance.service.activity.ActivityInfo;
import com.valranix.alliance.service.object.OID;
import com.valranix.alliance.service.workflow.WorkflowManager;
import com.valranix.alliance.service.workflow.breakpoint.BreakPointManager;
import com.valranix.alliance.service.workflow.event.WorkflowManagerException;
import com.valranix.alliance.service.workspace.Workspace;
import com.valranix.alliance.service.workspace.WorkspaceServer;
import com.valranix.alliance.util.MessageHandler;
import com.objectshare.gf.base.GF2DGO;
import com.objectshare.gf.base.GFDrawingCanvas;
import com.objectshare.gf.base.GFDrawingManager;
import com.objectshare.gf.base.GFGO;
import com.objectshare.gf.base.geometry.GF2DDimension;
import com.objectshare.gf.base.geometry.GF2DRectangle;
import com.objectshare.gf.go.GFHostGO;
import com.objectshare.gf.go.event.GFGOEvent;
import com.objectshare.gf.go.event.GFGOSelectionAdapter;
import com.objectshare.gf.tool.event.GFCreatingGOEvent;
import com.objectshare.gf.tool.event.GFCreationToolEvent;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.MenuContainer;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class WorkflowNodeAdapter extends ComponentAdapterImpl {
	static final long serialVersionUID = 8560426355742323426L;

	/**
	 * Label hosted by this node's graphic object. It stays null until toolCreatingGO runs, so
	 * anything that writes to it or uses it as a dialog parent depends on that call having
	 * happened first.
	 */
	protected JEditableLabel editableLabel = null;
	protected JPopupMenu workflowNodeContextPopup = null;
	/**
	 * Drop actions the label accepts: copy, move or link.
	 */
	protected static final int acceptableDndActions =
		DnDConstants.ACTION_COPY_OR_MOVE | DnDConstants.ACTION_LINK;

    /**
     * Drop listener bound to the label. A dropped text or icon is written straight onto the label,
     * and the listener gets the label's enclosing frame through getFrame.
     */
    protected final DropTargetListener dtListener = new LabelDnDListener() {
        public void setText(String text) {
        	editableLabel.setText(text);
        }
        public void setIcon(javax.swing.Icon icon) {
			editableLabel.setIcon(icon);
        }
        public java.awt.Frame getFrame() {
			// getAncestorOfClass returns null when the label is not inside a frame, so the
			// listener can receive null here.
			return (java.awt.Frame) SwingUtilities.getAncestorOfClass(java.awt.Frame.class, editableLabel);
        }
    };

	public WorkflowNodeAdapter() throws RemoteException {
		super();
	}

	/**
	 * Calls the base setup first and then adds this node's mappings on top. The "html" component
	 * property is excluded from the view, and the icon, the text/label pair and the description
	 * are mapped between model and component.
	 */
	public void initializeProperties() {
		super.initializeProperties();
		ignoreComponentPropertiesForView.add("html");
		mapModelProperty("icon");
		mapModelProperty("text", "label");
		mapModelProperty("description");
	}
	/**
	 * Lets the base class attach the graphic object first. Then, for a hosted component that has
	 * never been laid out, it resizes the graphic object to the component's preferred size and
	 * keeps its current left and top. For example, a label with a 0 by 0 size and a preferred size
	 * of 80 by 40 gets an 80 by 40 box at the same position.
	 */
	public void setComponent(com.objectshare.gf.base.GF2DGO aGO) throws UnsupportedOperationException {
		super.setComponent(aGO);

		if (aGO instanceof GFHostGO) {
			GFHostGO hostGO = (GFHostGO) aGO;

			Component component = hostGO.getHostComponent();

			Dimension size = component.getSize();
			Dimension psize = component.getPreferredSize();

			// Both dimensions must be zero. A component that is, say, 0 wide and 30 high keeps its
			// current box.
			if ((size.getWidth() == 0 && size.getHeight() == 0)) {

				hostGO.reshape(
					hostGO.displayLeft(),
					hostGO.displayTop(),
					(float) psize.getWidth(),
					(float) psize.getHeight());
			}
		}
	}
	/**
	 * Builds a new popup on every call, so the breakpoint icons and the check-box states show the
	 * server values at the moment the menu opens. Returns null when the referenced object is not a
	 * WorkflowNodeReference, and in that case no menu is shown. A RemoteException in the
	 * breakpoint section is only logged, and the menu is then built without breakpoint entries.
	 */
	public MenuContainer getContextMenu() {
		// Any debug level above zero adds the "View New Workflow Instance" entry and the debug
		// block at the end: the topology display and the two library resets.
		boolean menuDebug = false;
		if (MessageHandler.getDebugLevel() > 0) {
			menuDebug = true;
		}
		JPopupMenu workflowNodeContextPopup = new JStandardPopupMenu("Workflow Node");
		workflowNodeContextPopup.getAccessibleContext().setAccessibleDescription("Workflow node popup menu");

		// ---------- PROPERTIES/ACTIVITIES ----------
		JMenuItem item = new JMenuItem();
		item.setName("WORKFLOWNODE_ACTIVITIES_PROPERTIES");
		item.setText("Set Node Activities/Properties...");
		item.getAccessibleContext().setAccessibleDescription("Set node activities and properties");
		item.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				workflowNodePopup_activities_actionPerformed(e);
			}
		});
		workflowNodeContextPopup.add(item);

		// ---------- INSTALL BUTTON ----------
		workflowNodeContextPopup.addSeparator();
		item = new JMenuItem();
		item.setName("WORKFLOWNODE_INSTALL");
		item.setText("Add Node to Library");
		item.getAccessibleContext().setAccessibleDescription("Add node to library");
		item.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				workflowNodePopup_install_actionPerformed(e);
			}
		});
		workflowNodeContextPopup.add(item);

		// ---------- RENAME BUTTON ----------
		item = new JMenuItem();
		item.setName("WORKFLOWNODE_RENAME");
		item.setText("Rename Node...");
		item.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				workflowNodePopup_rename_actionPerformed(e);
			}
		});
		workflowNodeContextPopup.add(item);

		// The breakpoint section and the early return both depend on the object that the reference
		// OID resolves to. The lookup is remote, so it can raise RemoteException.
		try {
			Object referenced = getObjectReferenceOID().getObject();
			WorkflowNodeReference myNodeRef = null;
			if (referenced instanceof WorkflowNodeReference) {
				myNodeRef = (WorkflowNodeReference) referenced;

				final WorkflowNodeReference nodeRef = myNodeRef;

				// The breakpoint manager belongs to the node's own workspace. It is captured as
				// final so the item listeners below act on the same manager.
				final BreakPointManager bpm = nodeRef.getWorkspace().getWorkflowManager().getBreakPointManager();

				// Arrays.binarySearch only gives defined answers on arrays sorted in ascending
				// order. These index arrays are therefore expected to come from the manager
				// already sorted.
				final int[] enabledBreakPointIndices = bpm.getEnabledBreakPointIndexes(nodeRef);
				final int[] disabledBreakPointsIndices = bpm.getDisabledBreakPointIndexes(nodeRef);

				// Each activity's position in this list is the breakpoint index used for it, both
				// when the item is built and when it is clicked.
				List activityInfos = nodeRef.getAllActivityInfos();

				workflowNodeContextPopup.addSeparator();
				JMenu submenu = new JMenu("Add/Remove Breakpoint");
				submenu.getAccessibleContext().setAccessibleDescription("Add or remove breakpoints");

				// A null activity gets no item but still takes its index, so indices stay aligned
				// with list positions. For example, the list [A, null, C] gives items for indices
				// 0 and 2.
				for (int activityIndex = 0; activityIndex < activityInfos.size(); activityIndex++) {
					// Make copy that inner class can use
					final int breakPointIndex = activityIndex;
					// Final variables for inner class
					final boolean hasEnabledBreakpoint = Arrays.binarySearch(enabledBreakPointIndices, activityIndex) >= 0;
					// Both flags are computed once, when the menu is built. A click acts on the
					// state as it was when the menu opened, not on the current server state.
					final boolean hasDisabledBreakpoint = Arrays.binarySearch(disabledBreakPointsIndices, activityIndex) >= 0;

					ActivityInfo ai = (ActivityInfo) activityInfos.get(activityIndex);
					if (ai != null) {
						String activityName = ai.getName();
						item = new JMenuItem(activityName);

						// Determine suitable tooltip/icon
						String description = "has unknown breakpoint state";
						// An enabled breakpoint takes precedence over a disabled one when the icon
						// and description are chosen. If the image resource is missing,
						// getResource returns null and the ImageIcon constructor throws. The catch
						// then leaves the item without an icon, and the description set before the
						// failure stays in use.
						try {
							String iconResourceName;
							if (hasEnabledBreakpoint) {
								description = "has enabled breakpoints";
								iconResourceName = "com/valranix/alliance/component/client/workflow/images/breakpoint_enabled10x10.gif";
							} else if (hasDisabledBreakpoint) {
								description = "has disabled breakpoints";
								iconResourceName = "com/valranix/alliance/component/client/workflow/images/breakpoint_disabled10x10.gif";
							} else {
								description = "has no breakpoints";
								iconResourceName =
									"com/valranix/alliance/component/client/workflow/images/breakpoint_none10x10.gif";
							}
							item.setIcon(
								new ImageIcon(this.getClass().getClassLoader().getResource(iconResourceName)));
						} catch (Exception e) {
							// ignored
						}

						item.getAccessibleContext().setAccessibleDescription(
							activityName + " " + description);

						// Acts as a toggle on presence. An activity with no breakpoint gets an
						// enabled one. An activity with any breakpoint, enabled or disabled, has
						// it removed. For example, an activity whose index is only in the disabled
						// array loses its breakpoint.
						item.addActionListener(new java.awt.event.ActionListener() {
							public void actionPerformed(ActionEvent e) {
								try {
									// The breakpoint is keyed by this adapter's object reference
									// and the activity's index in the list.
									BreakPointManager.BreakPoint bp = new BreakPointManager.BreakPoint(getObjectReference(), breakPointIndex);

									if (!hasEnabledBreakpoint && !hasDisabledBreakpoint) {
										bpm.enableBreakPoint(bp);
									} else {
										bpm.removeBreakPoint(bp);
									}
								} catch (java.rmi.RemoteException remote) {
									// TODO errors when setting breakpoints?
									MessageHandler.error(remote);
								}
							}
						});
						submenu.add(item);
					}
				}
				workflowNodeContextPopup.add(submenu);

				// Second pass over the same activities. Here only activities that already have a
				// breakpoint are clickable, and a click switches between the enabled and disabled
				// states instead of adding or removing.
				submenu = new JMenu("Enable/Disable Breakpoint");

				for (int activityIndex = 0; activityIndex < activityInfos.size(); activityIndex++) {
					// Make copy that inner class can use
					final int breakPointIndex = activityIndex;
					final boolean hasEnabledBreakpoint = Arrays.binarySearch(enabledBreakPointIndices, activityIndex) >= 0;
					final boolean hasDisabledBreakpoint = Arrays.binarySearch(disabledBreakPointsIndices, activityIndex) >= 0;

					ActivityInfo ai = (ActivityInfo) activityInfos.get(activityIndex);
					if (ai != null) {
						String activityName = ai.getName();
						item = new JMenuItem(activityName);

						// Determine suitable tooltip/icon
						String description = "has unknown breakpoint state";
						try {
							String iconResourceName;
							if (hasEnabledBreakpoint) {
								description = "has enabled breakpoints";
								iconResourceName = "com/valranix/alliance/component/client/workflow/images/breakpoint_enabled10x10.gif";
							} else if (hasDisabledBreakpoint) {
								description = "has disabled breakpoints";
								iconResourceName = "com/valranix/alliance/component/client/workflow/images/breakpoint_disabled10x10.gif";
							} else {
								description = "has no breakpoints";
								iconResourceName =
									"com/valranix/alliance/component/client/workflow/images/breakpoint_none10x10.gif";
							}
							item.setIcon(
								new ImageIcon(this.getClass().getClassLoader().getResource(iconResourceName)));
						} catch (Exception e) {
							// ignored
						}

						// An activity with no breakpoint is shown greyed out, because the
						// add/remove submenu handles that case.
						item.setEnabled(
							hasEnabledBreakpoint || hasDisabledBreakpoint);
						item.getAccessibleContext().setAccessibleDescription(
							activityName + " " + description);

						item.addActionListener(new java.awt.event.ActionListener() {
							public void actionPerformed(ActionEvent e) {
								try {
									BreakPointManager.BreakPoint bp = new BreakPointManager.BreakPoint(getObjectReference(), breakPointIndex);

									if (hasEnabledBreakpoint) {
										// if already has enabled breakpoint then disable it
										bpm.disableBreakPoint(bp);
									} else {
										// if no enabled breakpoint then do an enable
										// if a disabled one then the enable will override, and we will have an enabled one
										bpm.enableBreakPoint(bp);
									}
								} catch (java.rmi.RemoteException remote) {
									// TODO errors when setting breakpoints?
									MessageHandler.error(remote);
								}
							}
						});
						submenu.add(item);
					}
				}
				workflowNodeContextPopup.add(submenu);

				// ---------- MANAGE BREAKPOINTS ----------
				item = new JMenuItem("Manage Breakpoints...");

				item.getAccessibleContext().setAccessibleDescription("Manage breakpoints");
				// Opens the breakpoint pane for the node found through the canvas selection.
				item.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(ActionEvent e) {
						workflowNodePopup_breakPoints_actionPerformed(e);
					}
				});
				workflowNodeContextPopup.add(item);
			} else {
				// Nodes whose reference is not a WorkflowNodeReference get no menu.
				// showContextPopupMenu checks for this null.
				return null;
			}
		} catch (RemoteException ex) {
			// Only logged at debug level. The run and topology entries below are still built.
			MessageHandler.debug(ex);
		}
		//---------- WORKFLOW INSTANCE ----------
		workflowNodeContextPopup.addSeparator();
		// Submenu whose entries start a new instance of this node's workflow. It holds up to three
		// entries, depending on which workspaces can be resolved.
		JMenu submenu = new JMenu("Run New Workflow Instance");
		submenu.getAccessibleContext().setAccessibleDescription("Run new workflow instance");
		workflowNodeContextPopup.add(submenu);

		// ---------- Sub-menu create for Workflow Workspace ----------
		Workspace workflowWorkspace = null;
		try {
			WorkflowNodeReference wnr = (WorkflowNodeReference) this.getObjectReferenceOID().getObject();
			final Workflow workflow = wnr.getWorkflow();
			workflowWorkspace = workflow.getWorkspace();

			// The local-workspace entry appears only when the workflow reports a workspace. Its
			// listener reuses the workflow and workspace captured here.
			if (workflowWorkspace != null) {
				final Workspace workspace = workflow.getWorkspace();
				item = new JMenuItem("In Local Workspace \"" + workspace.getWorkspaceName() + "\"");
				item.setName("RUN_IN_WORKFLOW_WORKSPACE");
				item.getAccessibleContext().setAccessibleDescription("Run new instance in the local workflow workspace");
				item.setEnabled(true);
				item.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(ActionEvent e) {
						try {
							runNewWorkflowInstance(workflow, workspace);
						} catch (WorkflowTopologyCheckException ex) {
							// A failed topology check during start is shown as a dialog relative
							// to the label, not only logged.
							displayTopologyChecks(editableLabel, ex.getReason());
						}
					}
				});
				submenu.add(item);
			}
		} catch (RemoteException ex) {
			MessageHandler.debug(20, ex, "Creating run in current workflow workspace menu entry");
		}

		// ---------- Sub-menu create for Application Workspace ----------	
		Workspace applicationWorkspace = null;
		try {
			applicationWorkspace = this.getModelWorkspace();
			// Skips the application entry when it equals the workflow's own workspace, so the same
			// workspace is not offered twice. If the workflow's workspace could not be read, it is
			// still null here and the application entry is always added.
			if (applicationWorkspace != null && !applicationWorkspace.equals(workflowWorkspace)) {
				final Workspace workspace = applicationWorkspace;
				WorkflowNodeReference wnr = (WorkflowNodeReference) this.getObjectReferenceOID().getObject();
				final Workflow workflow = wnr.getWorkflow();

				item = new JMenuItem("In Application Workspace \"" + workspace.getWorkspaceName() + "\"");
				item.setName("RUN_IN_APPLICATION_WORKSPACE");
				item.getAccessibleContext().setAccessibleDescription("Run new instance in the application workspace");
				item.setEnabled(true);
				item.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(ActionEvent e) {
						try {
							runNewWorkflowInstance(workflow, workspace);
						} catch (WorkflowTopologyCheckException ex) {
							displayTopologyChecks(editableLabel, ex.getReason());
						}
					}
				});
				submenu.add(item);
			}
		} catch (RemoteException ex) {
			MessageHandler.debug(20, ex, "Creating run in application workspace menu entry");
		}

		// ---------- Sub-menu to Select Workspace ----------
		item = new JMenuItem("In Workspace...");
		item.setName("RUN_IN_SELECTED_WORKSPACE");
		item.getAccessibleContext().setAccessibleDescription("Run new instance in selected workspace");
		item.setEnabled(true);
		// Always present. The workspace is picked at click time, and a null return from the
		// chooser, meaning the user cancelled, starts nothing. The node reference is also resolved
		// at click time rather than when the menu is built.
		item.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chooser is parented to the label's enclosing JFrame. If there is none, this
				// is null.
				JFrame frame = (JFrame) SwingUtilities.getAncestorOfClass(JFrame.class, editableLabel);
				Workspace workspace = WorkspaceChooser.openWorkspace(frame, "Select workspace for new instance");
				if (workspace != null) {
					try {
						WorkflowNodeReference wnr = (WorkflowNodeReference) getObjectReferenceOID().getObject();
						Workflow workflow = wnr.getWorkflow();
						runNewWorkflowInstance(workflow, workspace);
					} catch (java.rmi.RemoteException remote) {
						// TODO errors when running a workflow
						MessageHandler.error(remote);
					} catch (WorkflowTopologyCheckException ex) {
						displayTopologyChecks(editableLabel, ex.getReason());
					}
				}
			}
		});
		submenu.add(item);

		if (menuDebug) {
			item = new JMenuItem();
			item.setName("VIEW_NEW_WORKFLOW_INSTANCE");
			item.setText("View New Workflow Instance...");
			item.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					workflowNodePopup_view_actionPerformed(e);
				}
			});
			workflowNodeContextPopup.add(item);
		}

		// ---------- CHECK TOPOLOGY BUTTON ----------
		workflowNodeContextPopup.addSeparator();

		item = new JMenuItem("Check Topology");
		item.setName("WORKFLOW_CHECK_TOPOLOGY");
		item.getAccessibleContext().setAccessibleDescription(
			"Check the topology of the workflow using the workflow\'s strict mode setting");
		item.setEnabled(true);
		// Runs the check on demand. In strict mode the manager's cycle search is added to the
		// reason first, under the workflow's name. checkTopology then returns the reason that is
		// displayed, relative to the node's host component.
		item.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					WorkflowNodeReference wnr = (WorkflowNodeReference) getObjectReferenceOID().getObject();
					Workflow workflow = wnr.getWorkflow();
					boolean isStrict = workflow.getStrictMode();

					WorkflowExceptionReason reason = new WorkflowExceptionReason();
					if (isStrict) {
						// Add cycle Errors
						WorkflowManager wm = workflow.getWorkflowManager();
						List errors = wm.findWorkflowCycles(workflow.getOID());
						reason.addErrorMessages(workflow.getName(), errors);
					}
					// Reassigned because the reason to display is the one returned by
					// checkTopology, not necessarily the instance passed in.
					reason = workflow.checkTopology(reason, isStrict);

					GFHostGO hostGO = (GFHostGO) getComponent();
					Component parent = hostGO.getHostComponent();
					displayTopologyChecks(parent, reason);
				} catch (RemoteException exc) {
					MessageHandler.error(exc);
				}
			}
		});
		workflowNodeContextPopup.add(item);

		try {
			// The check box shows the runtime-checking mode as read when the menu is built. On
			// click, the listener reads the current server value again and stores its opposite, so
			// the workflow ends up with the reverse of its mode at click time.
			JCheckBoxMenuItem checkItem = new JCheckBoxMenuItem("Runtime Topology Checking");
			checkItem.setName("WORKFLOW_TOGGLE_RUNTIME");
			checkItem.getAccessibleContext().setAccessibleDescription(
				"Set/Unset runtime topology checking mode for the workflow");

			WorkflowNodeReference wnr = (WorkflowNodeReference) getObjectReferenceOID().getObject();
			Workflow workflow = wnr.getWorkflow();
			boolean isRuntime = workflow.getRuntimeCheckingMode();
			if (isRuntime) {
				checkItem.setSelected(true);
			} else {
				checkItem.setSelected(false);
			}
			checkItem.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						WorkflowNodeReference wnr = (WorkflowNodeReference) getObjectReferenceOID().getObject();
						Workflow workflow = wnr.getWorkflow();
						boolean isRuntime = workflow.getRuntimeCheckingMode();

						if (isRuntime) {
							workflow.setRuntimeCheckingMode(false);
						} else {
							workflow.setRuntimeCheckingMode(true);
						}
					} catch (RemoteException exc) {
						MessageHandler.error(exc);
					}
				}
			});
			workflowNodeContextPopup.add(checkItem);
		} catch (RemoteException ex) {
			MessageHandler.error(ex);
		}

		// Same pattern as the runtime check box, applied to strict mode. This is also the setting
		// the Check Topology entry reads.
		try {
			JCheckBoxMenuItem checkItem = new JCheckBoxMenuItem("Strict Topology Checking");
			checkItem.setName("WORKFLOW_TOGGLE_STRICT");
			checkItem.getAccessibleContext().setAccessibleDescription(
				"Set/Unset the topology checking mode for the workflow");

			WorkflowNodeReference wnr = (WorkflowNodeReference) getObjectReferenceOID().getObject();
			Workflow workflow = wnr.getWorkflow();
			boolean isStrict = workflow.getStrictMode();
			if (isStrict) {
				checkItem.setSelected(true);
			} else {
				checkItem.setSelected(false);
			}
			checkItem.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						WorkflowNodeReference wnr = (WorkflowNodeReference) getObjectReferenceOID().getObject();
						Workflow workflow = wnr.getWorkflow();
						boolean isStrict = workflow.getStrictMode();

						if (isStrict) {
							workflow.setStrictMode(false);
						} else {
							workflow.setStrictMode(true);
						}
					} catch (RemoteException exc) {
						MessageHandler.error(exc);
					}
				}
			});
			workflowNodeContextPopup.add(checkItem);
		} catch (RemoteException ex) {
			MessageHandler.error(ex);
		}

		// ---------- LINE ----------
		if (menuDebug) {
			workflowNodeContextPopup.addSeparator();
			//---------- DUMP BUTTON ----------
			item = new JMenuItem();
			item.setName("WORKFLOW_TOPOLOGY_DISPLAY");
			item.setText("Display Workflow Topology");
			item.getAccessibleContext().setAccessibleDescription("Display workflow topology");
			item.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					workflowNodePopup_dump_actionPerformed(e);
				}
			});
			workflowNodeContextPopup.add(item);

			// ---------- REFRESH BUTTON ----------
			item = new JMenuItem();
			item.setName("RESET_WORKFLOW_NODE_LIBRARY");
			item.setText("Reset 'Built-in' Workflow Node Categories");
			item.getAccessibleContext().setAccessibleDescription("Reset 'Built-in' workflow node categories");
			item.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					workflowNodePopup_resetGNL_actionPerformed(e);
				}
			});
			workflowNodeContextPopup.add(item);

			// ---------- REFRESH BUTTON ----------
			item = new JMenuItem();
			item.setName("RESET_WORKFLOW_ACTIVITY_LIBRARY");
			item.setText("Reset 'Built-in' Workflow Activity Categories");
			item.getAccessibleContext().setAccessibleDescription("Reset 'Built-in' workflow activity categories");
			item.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					workflowNodePopup_resetGAL_actionPerformed(e);
				}
			});
			workflowNodeContextPopup.add(item);
		}

		return workflowNodeContextPopup;
	}
	/**
	 * Arms the hosted label while its graphic object is selected and disarms it when the object is
	 * deselected. It is registered on each graphic object created in toolCreatingGO.
	 */
	final GFGOSelectionAdapter goSelectionAdapter = new GFGOSelectionAdapter() {
		public void goSelected(GFGOEvent ev) {
			setLabelArmedLater(ev, true);
		}
		public void goUnselected(GFGOEvent ev) {
			setLabelArmedLater(ev, false);
		}
	};

	/**
	 * The event's graphic object is cast to GFHostGO and its host component to JEditableLabel,
	 * which matches the objects that toolCreatingGO builds.
	 */
	private static void setLabelArmedLater(final GFGOEvent ev, final boolean armed) {
		// Arming and disarming are both queued on the event thread, so they run in the order
		// in which they fire.
		javax.swing.SwingUtilities.invokeLater(new Runnable() {

			public void run() {
				GFHostGO aGO = (GFHostGO) ev.getGraphicObject();
				JEditableLabel label = (JEditableLabel) aGO.getHostComponent();
				label.setArmed(armed);
			}
		});
	}

	/**
	 * Called while the creation tool builds the graphic object. It makes a centred label with the
	 * text placed below the icon, wraps it in a host graphic object that listens for selection,
	 * and hands that object back through the event. It must run before toolCreatedGO, which uses
	 * the label it stores.
	 */
	public void toolCreatingGO(GFCreatingGOEvent anEvent) {
		editableLabel = new JEditableLabel((String) null, SwingConstants.CENTER);
		editableLabel.setHorizontalTextPosition(SwingConstants.CENTER);
		editableLabel.setVerticalTextPosition(SwingConstants.BOTTOM);
		editableLabel.setVerticalAlignment(SwingConstants.CENTER);
		GFHostGO hostGO = new GFHostGO(editableLabel);
		hostGO.addSelectionListener(goSelectionAdapter);
		editableLabel.setEditable(true);
		editableLabel.setWordWrap(true);
		anEvent.setGraphicObject(hostGO);
	}

	/**
	 * Finishes wiring the label once the tool has created its graphic object: it turns off double
	 * buffering, registers the drop target and adds the mouse handling. It then validates the
	 * parent so the layout reflects the new label. A ClassCastException is ignored, and the wiring
	 * done before it stays in place.
	 */
	public void toolCreatedGO(GFCreationToolEvent anEvent) {
		try {
			editableLabel.setDoubleBuffered(false);

			// The DropTarget registers itself on the label when it is constructed, so no reference
			// is kept. The last argument makes it active straight away.
			new DropTarget(editableLabel, acceptableDndActions, dtListener, true);
			editableLabel.addMouseListener(new java.awt.event.MouseAdapter() {
				public void mousePressed(MouseEvent e) {
					// The popup trigger is checked on press, release and click, because platforms
					// differ in which of these mouse events reports it.
					if (e.isPopupTrigger()) {
						showContextPopupMenu(e);
					}
				}

				public void mouseReleased(MouseEvent e) {
					if (e.isPopupTrigger()) {
						showContextPopupMenu(e);
					}
				}

				public void mouseClicked(MouseEvent e) {
					if (e.isPopupTrigger()) {
						showContextPopupMenu(e);
					} else if (e.getClickCount() >= 2) {
						performDefaultAction();
					}
				}
			});

			editableLabel.getParent().validate();
		} catch (java.lang.ClassCastException ex) {
			// ignored
		}
	}

	/**
	 * Opens the activities dialog for this adapter itself, without going through the canvas
	 * selection.
	 */
	public void performDefaultAction() {
		showWorkflowNodeActivitiesDialog(this);
	}

	/**
	 * Nothing is shown when getContextMenu returns null, which happens for a node whose reference
	 * is not a WorkflowNodeReference.
	 */
	private void showContextPopupMenu(MouseEvent e) {
		JPopupMenu contextMenu = (JPopupMenu) getContextMenu();
		if (contextMenu != null) {
			contextMenu.show(e.getComponent(), e.getX(), e.getY());
		}
	}

	/**
	 * Only acts when this adapter is the one being created. If either side of the created
	 * component is 4 pixels or less, for example after a 3 by 2 click without a drag, the box is
	 * reshaped to the component's preferred size. That size is converted from view to world units,
	 * and the box keeps its current top-left corner.
	 */
	public void toolGOCreationCompleted(GFCreationToolEvent anEvent) {
		if (!isCreatingComponentAdapter)
			return;
		GFHostGO hostGO = (GFHostGO) anEvent.getGraphicObject();

		JComponent component = (JComponent) hostGO.getHostComponent();

		if ((component.getWidth() <= 4)
		|| (component.getHeight() <= 4))
		{
			Dimension componentSize = component.getPreferredSize();
			GF2DDimension adjustedComponentSize = hostGO.viewToWorld(componentSize);

			GF2DRectangle hostGOBox = hostGO.displayBox();

			hostGO.reshape(
				hostGOBox.x,
				hostGOBox.y,
				adjustedComponentSize.width,
				adjustedComponentSize.height);
		}
	}
	/**
	 * Returns null, with a debug log, when there is no graphic object or it has no drawing
	 * manager. Callers pass the result as a dialog parent, and Swing dialogs accept a null parent.
	 */
	public GFDrawingCanvas getDrawingCanvas() {
		GFDrawingCanvas rtVal = null;
		GF2DGO goComponent = this.getComponent();

		if (goComponent != null) {
			GFDrawingManager drawingMgr = goComponent.getManager();
			if (drawingMgr != null) {
				rtVal = drawingMgr.getCanvas();
			} else {
				MessageHandler.debug(20, "drawingMgr=null");
			}
		} else {
			MessageHandler.debug(20, "goComponent=null");
		}

		return rtVal;
	}
	/**
	 * Same lookup as getDrawingCanvas, but stops at the manager and logs nothing when it returns
	 * null.
	 */
	public GFDrawingManager getDrawingManager() {
		GFDrawingManager rval;
		GF2DGO goComponent = this.getComponent();

		if (goComponent != null) {
			rval = goComponent.getManager();
		} else {
			rval = null;
		}
		return rval;
	}
	/**
	 * Shows the node's current label as the default input. A null result, when the user cancels or
	 * closes the dialog, leaves the label unchanged. Any other string is stored, including an
	 * empty one. All exceptions are logged as errors.
	 */
	protected void workflowNodePopup_rename_actionPerformed(ActionEvent e) {
		Component parent = null;

		try {
			// ---------- Determine the selected component adapter ----------
			JPopupMenu menu = (JPopupMenu) SwingUtilities.getAncestorOfClass(JPopupMenu.class, (Component) e.getSource());
			// The popup's invoker is the label that was right-clicked. The node is then found
			// through that label's canvas selection.
			WorkflowNodeAdapter selectedNode = getSelectedNode(menu.getInvoker());

			// ---------- Do something ----------
			if (selectedNode != null) {
				parent = selectedNode.getDrawingCanvas();

				WorkflowNode node = (WorkflowNode) selectedNode.getModelObject();
				String label = node.getLabel();

				label =
					(String) JOptionPane.showInputDialog(
						parent,
						"Enter new label",
						"Rename Workflow Node",
						JOptionPane.QUESTION_MESSAGE,
						null,
						null,
						label);

				if (label != null) {
					node.setLabel(label);
				}
			} else {
				MessageHandler.debug(20, "Unable to determine selected node.  Cannot set name.");
			}
		} catch (Exception exc) {
			MessageHandler.error(exc);
		}
	}
	/**
	 * Looks up the node through the invoking label's canvas selection and hands it to
	 * showWorkflowNodeActivitiesDialog, which handles a null result.
	 */
	protected void workflowNodePopup_activities_actionPerformed(ActionEvent e) {
		JPopupMenu menu = (JPopupMenu) SwingUtilities.getAncestorOfClass(JPopupMenu.class, (Component) e.getSource());
		showWorkflowNodeActivitiesDialog(getSelectedNode(menu.getInvoker()));
	}
	/**
	 * Returns with a debug message when no node was found or its reference is not a
	 * WorkflowNodeReference. Otherwise it shows the properties/activities panel over the node's
	 * canvas. The title is taken from this adapter's model label.
	 */
	protected void showWorkflowNodeActivitiesDialog(WorkflowNodeAdapter selectedNodeAdapter) {
		try {
			if (selectedNodeAdapter == null) {
				MessageHandler.debug(20, "Unable to determine selected node.  No properties shown.");
				return;
			}
			Object obj = selectedNodeAdapter.getObjectReferenceOID().getObject();
			WorkflowNodeReference wnr;

			if (!(obj instanceof WorkflowNodeReference)) {
				MessageHandler.debug("Not showing obj=" + obj);
				return;
			}

			wnr = (WorkflowNodeReference) obj;

			WorkflowNodeDialogPanel wndp = new WorkflowNodeDialogPanel();
			wndp.setWorkflowNodeReference(wnr);

			Component parent = selectedNodeAdapter.getDrawingCanvas();

			String title = "Properties / Activities - " + ((WorkflowNode) getModelObject()).getLabel();

			wndp.showDialog(parent, title);
		} catch (Exception exc) {
			MessageHandler.error(exc);
		}
	}
	/**
	 * Shows the breakpoint pane in a resizable dialog with a single OK button. createDialog builds
	 * a modal dialog, so setVisible blocks until the user closes it.
	 */
	protected void workflowNodePopup_breakPoints_actionPerformed(ActionEvent e) {
		try {
			JPopupMenu menu = (JPopupMenu) SwingUtilities.getAncestorOfClass(JPopupMenu.class, (Component) e.getSource());
			WorkflowNodeAdapter selectedNodeAdapter = getSelectedNode(menu.getInvoker());
			if (selectedNodeAdapter == null) {
				MessageHandler.debug(20, "Unable to determine selected node.  No breakpoints shown.");
				return;
			}
			WorkflowNodeReference wnr = (WorkflowNodeReference) selectedNodeAdapter.getObjectReferenceOID().getObject();

			WorkflowNodeDialogBreakPointPane wndbpp = new WorkflowNodeDialogBreakPointPane();
			wndbpp.setWorkflowNodeReference(wnr);

			Component parent = selectedNodeAdapter.getDrawingCanvas();

			JOptionPane opane = new JOptionPane(wndbpp, JOptionPane.PLAIN_MESSAGE, JOptionPane.DEFAULT_OPTION, null, new Object[] {
				"OK" });
			JDialog odialog = opane.createDialog(parent, "Workflow Breakpoints");
			odialog.setResizable(true);

			odialog.setVisible(true);
		} catch (Exception exc) {
			MessageHandler.error(exc);
		}
	}

	/**
	 * Adds the selected node to a node category in the workspace library. With no categories, it
	 * shows an information message and stops. Otherwise the first element of the category set's
	 * array is preselected, so the default follows the set's iteration order. A null choice, when
	 * the user cancels, adds nothing.
	 */
	protected void workflowNodePopup_install_actionPerformed(ActionEvent e) {
		try {
			JPopupMenu menu = (JPopupMenu) SwingUtilities.getAncestorOfClass(JPopupMenu.class, (Component) e.getSource());
			WorkflowNodeAdapter workflowNodeAdapter = getSelectedNode(menu.getInvoker());

			if (workflowNodeAdapter == null) {
				MessageHandler.debug(20, "unable to determine selected node when starting workflow");
				return;
			}

			ObjectReference objRef = (ObjectReference) workflowNodeAdapter.getObjectReferenceOID().getObject();

			// The reference's organizer is the workflow, which gives access to the workspace's
			// manager. The resolved object is the node itself, whose OID is what the library
			// stores.
			Workflow workflow = (Workflow) objRef.getOrganizerOID().getObject();
			WorkflowNode workflowNode = (WorkflowNode) objRef.getResolvedObject();
			OID<WorkflowNode> workflowNodeOID = workflowNode.getOID();

			WorkflowManager wm = workflow.getWorkspace().getWorkflowManager();

			Component parent = ((GFHostGO) getComponent()).getHostComponent();
			Set categoryNameSet = wm.getWorkflowNodeCategoryNames();
			if (categoryNameSet.isEmpty()) {
				MessageHandler.information(
					parent,
					"There are no workflow node categories in the library. Please add a category before adding a workflow node.");
				return;
			}

			Object[] possibleValues = categoryNameSet.toArray();

			String categoryName =
				(String) JOptionPane.showInputDialog(
					parent,
					"Select a Workflow Node Category",
					"Workflow Node Category",
					JOptionPane.INFORMATION_MESSAGE,
					null,
					possibleValues,
					possibleValues[0]);

			if (categoryName != null) {
				wm.addWorkflowNode(categoryName, workflowNodeOID);
			}
		} catch (ClassCastException exc) {
			MessageHandler.error(exc);
		} catch (RemoteException exc) {
			MessageHandler.error(exc);
		} catch (Exception exc) {
			MessageHandler.error(exc);
		}
	}

	/**
	 * Creates a new instance in the workflow's own workspace, logs its name and the workspace and
	 * server names at debug level 100, and starts it. A topology check failure is shown as a
	 * dialog over the host component. Any other failure is logged.
	 */
	protected void workflowNodePopup_start_actionPerformed(ActionEvent e) {
		try {
			JPopupMenu menu = (JPopupMenu) SwingUtilities.getAncestorOfClass(JPopupMenu.class, (Component) e.getSource());
			WorkflowNodeAdapter workflowNode = getSelectedNode(menu.getInvoker());

			if (workflowNode == null) {
				MessageHandler.debug(20, "unable to determine selected node when starting workflow");
				return;
			}

			ObjectReference objRef = (ObjectReference) workflowNode.getObjectReferenceOID().getObject();
			Workflow workflow = (Workflow) objRef.getOrganizerOID().getObject();

			WorkflowManager wm = workflow.getWorkspace().getWorkflowManager();
			WorkflowInstance wi = wm.newWorkflowInstanceForWorkflow(workflow);

			WorkspaceServer svr = wm.getWorkspace().getWorkspaceServer();
			MessageHandler.debug(
				100,
				"Starting workflow instance \"" + wm.getWorkflowInstanceName(wi.getOID()) + "\"" +
					" for workflow \"" + workflow.getName() + "\"" +
					" of workspace \"" + svr.getWorkspaceName(wm.getWorkspaceID()) + "\"" +
					" of server \"" + svr.getWorkspaceServerName() + "\"");

			wi.start();
		} catch (com.valranix.alliance.component.workflow.event.WorkflowTopologyCheckException ex) {
			GFHostGO hostGO = (GFHostGO) getComponent();
			Component parent = hostGO.getHostComponent();
			displayTopologyChecks(parent, ex.getReason());
		} catch (ClassCastException ex) {
			MessageHandler.error(ex);
		} catch (RemoteException ex) {
			MessageHandler.error(ex);
		} catch (Exception ex) {
			MessageHandler.error(ex);
		}
	}

	/**
	 * Shows the workflow's dump as HTML in a read-only pane. The pane sits in a 600 by 150 scroll
	 * area inside a resizable modal dialog. If the dump is null, a fixed error paragraph is shown
	 * instead. The dialog's parent is the JFrame above the canvas, or null if there is none.
	 */
	protected void workflowNodePopup_dump_actionPerformed(ActionEvent e) {
		try {
			JPopupMenu menu = (JPopupMenu) SwingUtilities.getAncestorOfClass(JPopupMenu.class, (Component) e.getSource());
			WorkflowNodeAdapter workflowNode = getSelectedNode(menu.getInvoker());

			if (workflowNode == null) {
				MessageHandler.debug(20, "Unable to determine selected node when selecting a workflow");
				return;
			}

			ObjectReference objRef = (ObjectReference) workflowNode.getObjectReferenceOID().getObject();
			Workflow workflow = (Workflow) objRef.getOrganizerOID().getObject();

			String message = workflow.dump();
			if (message == null) {
				message = "<p>Display Workflow encountered an error in traversing the workflow topology.</p>";
			}
			Component canvas = workflowNode.getDrawingCanvas();
			String title = "Workflow Topology for " + workflow.getName();
			JFrame parent = getJFrame(canvas);
			JEditorPane jEditorPane = new JEditorPane("text/html", message);
			jEditorPane.setEditable(false);

			JScrollPane jScrollPane = new JScrollPane(jEditorPane);
			jScrollPane.setPreferredSize(new Dimension(600, 150));

			JOptionPane opane = new JOptionPane(jScrollPane, JOptionPane.INFORMATION_MESSAGE, JOptionPane.DEFAULT_OPTION, null, new Object[] {
				"OK" });
			JDialog odialog = opane.createDialog(parent, title);
			odialog.setResizable(true);
			odialog.setVisible(true);
		} catch (ClassCastException exc) {
			MessageHandler.error(exc);
		} catch (RemoteException exc) {
			MessageHandler.error(exc);
		} catch (Exception exc) {
			MessageHandler.error(exc);
		}
	}

	/**
	 * Only a YES answer continues. No, Cancel or closing the confirmation returns without
	 * contacting the server. The manager's return value is used as the count of errors from the
	 * reset, and the outcome message is chosen from it: zero gives the success text.
	 */
	protected void workflowNodePopup_resetGNL_actionPerformed(ActionEvent e) {
		int rvalue =
			JOptionPane.showConfirmDialog(
				editableLabel,
				"Are you sure that you want to reset the built-in workfloe node categories?");

		if (rvalue != JOptionPane.YES_OPTION) {
			return;
		}

		try {
			JPopupMenu menu = (JPopupMenu) SwingUtilities.getAncestorOfClass(JPopupMenu.class, (Component) e.getSource());
			WorkflowNodeAdapter workflowNode = getSelectedNode(menu.getInvoker());

			if (workflowNode == null) {
				MessageHandler.debug(20, "Unable to determine selected node when selecting a workflow");
				return;
			}

			ObjectReference objRef = (ObjectReference) workflowNode.getObjectReferenceOID().getObject();
			Workflow workflow = (Workflow) objRef.getOrganizerOID().getObject();
			WorkflowManager wm = workflow.getWorkspace().getWorkflowManager();

			MessageHandler.debug(100, "Re-initializing Built-in Workflow Node Categories...");

			int numberErrors = wm.initializeWorkflowNodes();

			MessageHandler.debug(100, "Workflow Node Library Reset Complete.");
			if (numberErrors == 0) {
				MessageHandler.information(editableLabel, "The reset completed sucessfully");
			} else {
				MessageHandler.information(
					editableLabel,
					"The reset completed with " + numberErrors + " errors." + " Please see the Corvid Suite server log for details.");
			}
		} catch (RemoteException exc) {
			MessageHandler.error(exc);
		}
	}

	/**
	 * Same flow as the node-category reset, applied to activity categories. A
	 * WorkflowManagerException is also reported, as an error shown relative to the label.
	 */
	protected void workflowNodePopup_resetGAL_actionPerformed(ActionEvent e) {
		int rvalue = JOptionPane.showConfirmDialog(editableLabel, "Are you sure that you want to reset the 'Built-in' workflow activity category?");

		if (rvalue != JOptionPane.YES_OPTION) {
			return;
		}

		try {
			JPopupMenu menu = (JPopupMenu) SwingUtilities.getAncestorOfClass(JPopupMenu.class, (Component) e.getSource());
			WorkflowNodeAdapter workflowNode = getSelectedNode(menu.getInvoker());

			if (workflowNode == null) {
				MessageHandler.debug(20, "Unable to determine selected node when selecting a workflow");
				return;
			}

			ObjectReference objRef = (ObjectReference) workflowNode.getObjectReferenceOID().getObject();
			Workflow workflow = (Workflow) objRef.getOrganizerOID().getObject();
			WorkflowManager wm = workflow.getWorkspace().getWorkflowManager();

			MessageHandler.debug(100, "Re-initializing 'Built-in' Workflow Activity Categories ...");
			int numberErrors = wm.initializeWorkflowActivities();
			MessageHandler.debug(100, "'Built-in' Workflow Activity Categories Reset Complete.");
			if (numberErrors == 0) {
				MessageHandler.information(editableLabel, "The reset completed sucessfully");
			} else {
				MessageHandler.information(
					editableLabel,
					"The reset completed with " + numberErrors + " errors." + " Please see the Corvid Suite server log for details.");
			}
		} catch (WorkflowManagerException ex) {
			MessageHandler.error(editableLabel, ex);
		} catch (RemoteException ex) {
			MessageHandler.error(ex);
		}
	}

	/**
	 * Opens the instance viewer for the workflow that owns the selected node, identified by the
	 * organizer OID of the node's reference.
	 */
	protected void workflowNodePopup_view_actionPerformed(ActionEvent e) {
		try {
			JPopupMenu menu = (JPopupMenu) SwingUtilities.getAncestorOfClass(JPopupMenu.class, (Component) e.getSource());
			WorkflowNodeAdapter workflowNode = getSelectedNode(menu.getInvoker());

			if (workflowNode == null) {
				MessageHandler.debug(20, "unable to determine selected node");
				return;
			}

			ObjectReference objRef = (ObjectReference) workflowNode.getObjectReferenceOID().getObject();
			OID workflowOID = objRef.getOrganizerOID();
			WorkflowInstanceViewerDialog dlg = new WorkflowInstanceViewerDialog(workflowOID);
			dlg.setVisible(true);
		} catch (Exception exc) {
			MessageHandler.error(exc);
		}
	}

	/**
	 * Starts from the component's parent, so a component that is itself a JFrame is not returned.
	 * Returns null when no JFrame encloses the component.
	 */
	public static JFrame getJFrame(Component component) {
		// traverse up the component parents until a JFrame is found or the end of the chain
		Container parent = component.getParent();
		while (parent != null && !(parent instanceof JFrame)) {
			parent = parent.getParent();
		}
		return (JFrame) parent;
	}

	/**
	 * A null reason shows nothing and is only logged at debug level. A reason without messages
	 * shows the fixed "no errors" text. Otherwise the reason's external form is shown, always as
	 * an information dialog.
	 */
	public static void displayTopologyChecks(Component parent, WorkflowExceptionReason reason) {
		if (reason == null) {
			MessageHandler.debug(100, "Null message Reason detected.");
			return;
		}

		String compositeMessage = "No errors or warnings detected in the workflow topology.";

		if (reason.hasMessages()) {

			compositeMessage = reason.toExternalForm();
		}

		String title = "Exception Information";

		JOptionPane.showMessageDialog(parent, compositeMessage, title, JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Finds the node from any component in the canvas window. The root pane's content pane must be
	 * the drawing canvas, and exactly one graphic object must be selected. Zero or several
	 * selected objects give null. Failures such as a missing root pane or a selected object owned
	 * by a different adapter type are logged, and null is returned.
	 */
	private static WorkflowNodeAdapter getSelectedNode(Component component) {
		WorkflowNodeAdapter rtVal = null;

		try {
			JRootPane invokerRootPane = SwingUtilities.getRootPane(component);
			GFDrawingCanvas canvas = (GFDrawingCanvas) invokerRootPane.getContentPane();

			GFDrawingManager drawingMgr = canvas.getManager();
			java.util.Set selectedGOs = drawingMgr.getSelectedGOs();

			if (selectedGOs.size() == 1) {
				GFGO aGO = (GFGO) selectedGOs.iterator().next();
				rtVal = (WorkflowNodeAdapter) ComponentAdapterImpl.getComponentAdapterForComponent(aGO);
			} else if (selectedGOs.size() == 0) {
				MessageHandler.debug(20, "zero GOs selected");
			} else {
				MessageHandler.debug(20, "too many GOs selected");
			}
		} catch (ClassCastException exc) {
			MessageHandler.error(exc);
		} catch (Exception exc) {
			MessageHandler.error(exc);
		}
		return rtVal;
	}

	/**
	 * A topology check failure is passed on to the caller, which reports it. Any other failure is
	 * logged as an error.
	 */
	protected void runNewWorkflowInstance(Workflow workflow, Workspace workspace) throws WorkflowTopologyCheckException {
		// The instance is created by the chosen workspace's manager, which may belong to a
		// different workspace from the workflow's own. This is how the application and chooser
		// entries run the same workflow elsewhere.
		try {
			WorkflowManager wm = workspace.getWorkflowManager();
			WorkflowInstance wi = wm.newWorkflowInstanceForWorkflow(workflow);
			wi.start();

		} catch (com.valranix.alliance.component.workflow.event.WorkflowTopologyCheckException ex) {
			// Rethrown before the general catch, so the caller can show the topology reasons
			// instead of having this failure logged as a plain error.
			throw ex;
		} catch (Exception ex) {
			MessageHandler.error(ex);
		}
	}
}
