/*
 * Turns a workflow instance session into a debugger view. It adds a control bar under the panel
 * and tracks the session's workflow instance, the interpreter on show, and that interpreter's
 * state, stepping granularity and cursor. It draws a cursor image beside the node the cursor
 * points at. Listener callbacks and property changes feed the setters setWorkflowInterpreter,
 * setWorkflowInterpreterState, setWorkflowInterpreterCursor and
 * setWorkflowInterpreterSteppingGranularity, which update the shared fields and end in
 * manageCursor, which chooses between showCursor and hideCursor. Control bar commands arrive in
 * actionPerformed: dialog and menu commands run on the calling thread, and run, stop, pause and
 * step commands run on a new thread. toolCreatingGO must run before the others, since it creates
 * controlBar and loads the session that the setters read.
 */
package com.valranix.alliance.component.adapter;

import com.valranix.alliance.component.accessor.Accessor;
import com.valranix.alliance.component.client.workflow.WorkflowInstanceSessionActivityPanel;
import com.valranix.alliance.component.client.workflow.WorkflowInstanceSessionControlBar;
import com.valranix.alliance.component.client.workflow.WorkflowInterpreterChooserPanel;
import com.valranix.alliance.component.client.workflow.WorkflowNodeDialogBreakPointPane;
import com.valranix.alliance.component.client.workflow.WorkflowNodeDialogPanel;
import com.valranix.alliance.component.organizer.ObjectReference;
import com.valranix.alliance.component.organizer.Workflow;
import com.valranix.alliance.component.organizer.WorkflowInstanceSession;
import com.valranix.alliance.component.organizer.WorkflowNodeReference;
import com.valranix.alliance.component.workflow.WorkflowInstance;
import com.valranix.alliance.component.workflow.WorkflowInterpreter;
import com.valranix.alliance.component.workflow.WorkflowInterpreterCursor;
import com.valranix.alliance.component.workflow.event.WorkflowActivityEvent;
import com.valranix.alliance.component.workflow.event.WorkflowExceptionReason;
import com.valranix.alliance.component.workflow.event.WorkflowInstanceEvent;
import com.valranix.alliance.component.workflow.event.WorkflowInstanceStateChangeEvent;
import com.valranix.alliance.component.workflow.event.WorkflowInterpreterCursorChangeEvent;
import com.valranix.alliance.component.workflow.event.WorkflowInterpreterStateChangeEvent;
import com.valranix.alliance.component.workflow.event.WorkflowTopologyCheckException;
import com.valranix.alliance.component.workflow.node.WorkflowNode;
import com.valranix.alliance.service.activity.ActivityInfo;
import com.valranix.alliance.service.object.OID;
import com.valranix.alliance.service.object.event.ObjectNotFoundException;
import com.valranix.alliance.service.workflow.WorkflowManager;
import com.valranix.alliance.service.workflow.breakpoint.BreakPointManager;
import com.valranix.alliance.service.workflow.breakpoint.event.BreakPointEvent;
import com.valranix.alliance.util.MessageHandler;
import com.objectshare.gf.base.GF2DGO;
import com.objectshare.gf.base.GFCompositeGO;
import com.objectshare.gf.base.GFDrawingCanvas;
import com.objectshare.gf.base.GFDrawingManager;
import com.objectshare.gf.base.GFGO;
import com.objectshare.gf.connect.GF2DCenteringPlug;
import com.objectshare.gf.connect.GF2DConnector;
import com.objectshare.gf.connect.GFDisplayBoxLocator;
import com.objectshare.gf.go.GFImageGO;
import com.objectshare.gf.go.GFRectangleGO;
import com.objectshare.gf.go.event.GFCompositeGOAdapter;
import com.objectshare.gf.go.event.GFCompositeGOChildEvent;
import com.objectshare.gf.go.event.GFGOSelectingEvent;
import com.objectshare.gf.go.event.GFGOSelectionAdapter;
import com.objectshare.gf.go.event.GFGOSelectionListener;
import com.objectshare.gf.tool.event.GFCreatingGOEvent;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

/**
 * Holds at most one child adapter, reached through getChildAdapter, and it is the workflow view
 * when the cursor is drawn. The debugger state below is kept in fields shared by the event
 * callbacks and the control bar commands.
 */
public class WorkflowInstanceSessionAdapterImpl extends SingletonOrganizerAdapter implements WorkflowInstanceSessionAdapter {
	static final long serialVersionUID = 7838433294874698981L;

	/**
	 * Created in toolCreatingGO. Most setters call it without a null check, so they depend on
	 * toolCreatingGO having run first.
	 */
	protected transient WorkflowInstanceSessionControlBar controlBar;
	protected transient WorkflowInstanceSession session;
	protected transient WorkflowInstance sessionWorkflowInstance;
	/**
	 * OID of the node reference that the interpreter cursor points at, or null when there is no
	 * cursor. It picks the node view that gets the cursor image, and its workspace picks which
	 * break point manager this adapter listens to.
	 */
	protected transient OID sessionCursorNodeRefOID;
	protected transient WorkflowInterpreterCursor sessionWorkflowInterpreterCursor;
	protected transient WorkflowInterpreter sessionWorkflowInterpreter;
	/**
	 * Set to the interpreter behind the last state change event, or to the interpreter switched to
	 * in propertyChange. Code that renames the session's interpreter sets it to null first. If the
	 * rename comes back as a workflowInterpreterName property change, the inequality test there
	 * then holds and the workflow view is added again.
	 */
	protected transient WorkflowInterpreter lastWorkflowInterpreter = null;
	/**
	 * Compared against the strings "Running", "Completed", "Aborted" and "Paused", and may be null
	 * before any interpreter is set.
	 */
	protected transient String sessionWorkflowInterpreterState;
	protected transient String sessionWorkflowInstanceState;
	/**
	 * Compared with WorkflowInterpreter.STEP_BY_ACTIVITY in getCursorImage to choose the image
	 * that matches the stepping mode.
	 */
	protected transient int sessionWorkflowInterpreterSteppingGranularity;
	/**
	 * Made once, in the first showCursor call that finds an image, then reused; later calls only
	 * swap its image and move it.
	 */
	protected transient GF2DGO cursorGO;
	protected transient GF2DConnector cursorConnector;
	protected transient WorkflowInstanceSessionActivityPanel activityPanel = null;
	protected transient JDialog activityPanelDialog = null;
	/**
	 * Remembers whether the user wants the activity dialog open, so it can be reopened when the
	 * panel is showing again after being hidden.
	 */
	protected transient boolean activityPanelDialogVisible = false;

	// the debugger cursor image can never be selected
	protected static final GFGOSelectionListener cursorSelectionListener = new GFGOSelectionAdapter() {
		public void aboutToSelectGO(GFGOSelectingEvent anEvent) {
			anEvent.veto();
		}
	};

    /**
     * Does no setup; the view and the session state are built later in toolCreatingGO.
     */
    public WorkflowInstanceSessionAdapterImpl() throws RemoteException {
	}

	/**
	 * True for every state except "Running", including null, so a freshly loaded interpreter with
	 * no state yet still gets a cursor.
	 */
	protected boolean needsCursor() {
		// used to determine if the workflow interpreter is in a state that is
		// shown on the cursor

		return !"Running".equals(sessionWorkflowInterpreterState);
	}

	/**
	 * Draws the cursor as soon as the view of the node under the cursor appears in the workflow
	 * drawing. This covers a workflow view that is rebuilt after the cursor was set.
	 */
	protected void goAddedToWorkflow(GFGO childGO) {
		if (needsCursor()) {
			ComponentAdapterImpl childCA = ComponentAdapterImpl.getComponentAdapterForComponent(childGO);
			if (childCA != null && childGO == childCA.getComponent()) {
				// only the component itself, not its padGO
				OID childRefOID = childCA.getObjectReferenceOID();
				if (sessionCursorNodeRefOID != null && sessionCursorNodeRefOID.equals(childRefOID)) {
					showCursor(childCA);
				}
			}
		}
	}

	/**
	 * Hides the cursor before the view of the node under the cursor leaves the drawing, so the
	 * image is not left attached to a removed node. Unlike goAddedToWorkflow, it does not check
	 * needsCursor.
	 */
	protected void aboutToRemoveGOFromWorkflow(GFGO childGO) {
		ComponentAdapterImpl childCA = ComponentAdapterImpl.getComponentAdapterForComponent(childGO);
		if (childCA != null && childGO == childCA.getComponent()) {
			// only the component itself, not its padGO
			OID childRefOID = childCA.getObjectReferenceOID();
			if (sessionCursorNodeRefOID != null && sessionCursorNodeRefOID.equals(childRefOID)) {
				hideCursor();
			}
		}
	}

	/**
	 * A final instance, so the same listener object that toolCreatingChildGO adds is the one
	 * basicRemoveChild removes.
	 */
	protected final GFCompositeGOAdapter workflowCompositeGOListener = new GFCompositeGOAdapter() {
		public void goAdded(GFCompositeGOChildEvent evt) {
			goAddedToWorkflow(evt.getChildGO());
		}

		public void aboutToRemoveGO(GFCompositeGOChildEvent evt) {
			aboutToRemoveGOFromWorkflow(evt.getChildGO());
		}
	};

	/**
	 * Only a child created for a workflow view gets the listener. It goes on the view itself when
	 * that is a composite, otherwise on the active layer of its canvas's drawing manager, so node
	 * additions and removals reach goAddedToWorkflow and aboutToRemoveGOFromWorkflow.
	 */
	public void toolCreatingChildGO(GFCreatingGOEvent anEvent) {
		GF2DGO childGO = (GF2DGO) anEvent.getGraphicObject();
		ComponentAdapterImpl childCA = ComponentAdapterImpl.getComponentAdapterForComponent(childGO);
		if( childCA instanceof WorkflowAdapterImpl ) {
			if (childGO instanceof GFCompositeGO) {
			    ((GFCompositeGO) childGO).addCompositeListener(workflowCompositeGOListener);
			} else {
				GFDrawingCanvas canvas = ((WorkflowAdapterImpl)childCA).getDrawingCanvas();
			    canvas.getManager().getActiveLayer().addCompositeListener(workflowCompositeGOListener);
			}
		}
	}

	@Override
	public void removeChild(OID objectReferenceOID) {
		// intentionally does nothing; the workflow view is not removed here
	}

	/**
	 * Works on the current child adapter, whatever OID is passed in, and does nothing when there
	 * is no child. Listener removal mirrors the two cases in toolCreatingChildGO, and the cursor
	 * is hidden before the view goes.
	 */
	@Override
	protected void basicRemoveChild(OID objectReferenceOID) {
		ComponentAdapterImpl childCA = getChildAdapter();
		if( childCA != null ) {
			// The argument is replaced, so the superclass always removes the child that is
			// actually present.
			objectReferenceOID = childCA.getObjectReferenceOID();
			if( childCA instanceof WorkflowAdapterImpl ) {
				GF2DGO workflowGO = childCA.getComponent();
				if (workflowGO instanceof GFCompositeGO) {
				    ((GFCompositeGO) workflowGO).removeCompositeListener(workflowCompositeGOListener);
				} else {
					GFDrawingCanvas canvas = ((WorkflowAdapterImpl)childCA).getDrawingCanvas();
				    canvas.getManager().getActiveLayer().removeCompositeListener(workflowCompositeGOListener);
				}
				hideCursor();
			}
		    
		    super.basicRemoveChild(objectReferenceOID);
		}	
	}

	/**
	 * Builds a class loader resource path from four parts: a fixed prefix, a state or granularity
	 * part, an optional break point part, and a size suffix. For example, a "Paused" interpreter
	 * stepping by activity, with a bpType of 2, resolves to
	 * images/workflowStepActivityEnabledCursor24x24.gif. A "Completed" one with no matching bpType
	 * resolves to images/workflowCompletedCursor24x24.gif.
	 */
	protected Image getCursorImage() {
		String cursorName = "com/valranix/alliance/component/client/workflow/images/workflow";
		if ("Completed".equals(sessionWorkflowInterpreterState)) {
			cursorName += "Completed";
		} else if ("Aborted".equals(sessionWorkflowInterpreterState)) {
			cursorName += "Aborted";
		} else if (sessionWorkflowInterpreterSteppingGranularity == WorkflowInterpreter.STEP_BY_ACTIVITY) {
			cursorName += "StepActivity";
		} else {
			cursorName += "StepNode";
		}

		// Check for breakpoint active
		try {
			// Requires sessionWorkflowInterpreterCursor to be set; showCursor checks it before
			// calling here.
			WorkflowNodeReference nodeRef = sessionWorkflowInterpreterCursor.getCurrentWorkflowNodeReference();
			int activityIndex = sessionWorkflowInterpreterCursor.getCurrentActivityIndex();
			BreakPointManager bpm = sessionWorkflowInterpreterCursor.getCurrentWorkflow().getWorkflowManager().getBreakPointManager();
			int bpType = bpm.getBreakPoint(nodeRef, activityIndex);

			if (bpType == 2) {
				cursorName += "Enabled";
			}
			else if (bpType == 1) {
				cursorName += "Disabled";
			}
		}
		catch (RemoteException excp) {;}

		cursorName += "Cursor24x24.gif";
		// A missing resource gives null, and showCursor then skips drawing the image while still
		// updating the activity name and dialog.
		URL imageURL = getClass().getClassLoader().getResource(cursorName);
		return imageURL == null ? null : new ImageIcon(imageURL).getImage();
	}

	/**
	 * Returns early until a cursor is known. Otherwise it places the image next to the node's pad,
	 * then writes the current activity name into the control bar and refreshes the activity dialog
	 * title when that dialog is showing.
	 */
	public void showCursor(ComponentAdapterImpl nodeCA) { // Debugger Cursor
		if (sessionWorkflowInterpreterCursor == null) {
			MessageHandler.debug(75, "sessionWorkflowInterpreterCursor not set yet, ignoring");
			return;
		}

		// manage the cursor
		Image cursorImage = getCursorImage();
		if (cursorImage != null) {
			if (cursorGO == null) {
				GFImageGO imageGO = new GFImageGO(cursorImage);
				cursorGO = imageGO;
				cursorGO.addSelectionListener(cursorSelectionListener);
			} else {
				((GFImageGO) cursorGO).setImage(cursorImage);
			}
			GFRectangleGO padGO = (GFRectangleGO) nodeCA.getPadGO();
			GFDrawingManager mgr = padGO.getManager();
			// The image is moved only when the pad belongs to a drawing and the cursor is not
			// already mapped to this node. Removing it first detaches it from the previous node's
			// drawing before adding it to this one.
			if (mgr != null && !nodeCA.equals(ComponentAdapterImpl.getComponentAdapterForComponent(cursorGO))) {
				cursorGO.remove();
				mgr.add(cursorGO);
				// Links a display box locator on the node's pad to a centering plug on the cursor
				// image, so the image is placed relative to the pad.
				cursorConnector = new GF2DConnector(new GFDisplayBoxLocator(padGO, 0.0F, 0.0F, -24.0F, 12.0F),
						new GF2DCenteringPlug(cursorGO));
				mgr.redraw();
			}
			// Mapping the image to the node adapter lets the check above skip the move on the next
			// call for the same node; hideCursor removes the mapping.
			nodeCA.setComponentAdapterForComponent(cursorGO);
		}
		// Stays "<unknown>" when there is no node OID, no activity info or a remote failure.
		String activityName = "<unknown>";
		try {
			if (sessionCursorNodeRefOID != null) {
				ActivityInfo activityInfo = sessionWorkflowInterpreterCursor.getCurrentActivityInfo();
				if (activityInfo != null) {
					activityName = sessionWorkflowInterpreterCursor.getCurrentActivityInfo().getName();
				}
			}
		} catch (RemoteException e) {
		}
		controlBar.setWorkflowActivity(activityName);
		if (activityPanelDialog != null && activityPanelDialog.isShowing()) {
			String nodeLabel = "???";
			// While running, the dialog shows "<Running>" instead of a node label and keeps its
			// previous cursor.
			if (!"Running".equals(sessionWorkflowInterpreterState)) {
				activityPanel.setWorkflowInterpreterCursor(sessionWorkflowInterpreterCursor);
				try {
					nodeLabel = sessionWorkflowInterpreterCursor.getCurrentWorkflowNodeReference().getLabel();
				} catch (RemoteException e) {
				}
			} else {
				nodeLabel = "<" + sessionWorkflowInterpreterState + ">";
			}
			activityPanelDialog.setTitle(nodeLabel);
		}

	}

	/**
	 * Detaches the image and its adapter mapping only when it is in a drawing. Any exception is
	 * swallowed, including the one when no image has been made yet. The dialog then shows the
	 * state in angle brackets, for example "<Completed>", and loses its cursor.
	 */
	public void hideCursor() {
		try {
			GFDrawingManager mgr = cursorGO.getManager();
			if (mgr != null && cursorGO.getParent() != null) {
				cursorGO.remove();
				ComponentAdapterImpl.removeComponentAdapterForComponent(cursorGO);
				mgr.redraw();
			}
		}
		catch (Exception excp) {;}

		if (activityPanelDialog != null && activityPanelDialog.isShowing()) {
			activityPanelDialog.setTitle("<" + sessionWorkflowInterpreterState + ">");
			activityPanel.setWorkflowInterpreterCursor(null);
		}
	}

	@SuppressWarnings("serial")
	public void toolCreatingGO(GFCreatingGOEvent anEvent) {
		///////////////////////////////////////////////////////////////////////////////////////////////
		// Do the tool GO creation before we add the toolbar to the panel
		///////////////////////////////////////////////////////////////////////////////////////////////
		super.toolCreatingGO(anEvent);
		// The inner listener forwards clicks to the protected actionPerformed, which dispatches on
		// the action command string.
		controlBar = new WorkflowInstanceSessionControlBar( new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				WorkflowInstanceSessionAdapterImpl.this.actionPerformed(e);
			}
		});
		controlBar.setBorderPainted(false);
		controlBar.setRollover(true);
		panel.add(controlBar, BorderLayout.SOUTH);

		///////////////////////////////////////////////////////////////////////////////////////////////
		// Save the session and the session's workflow instance and register to
		// receive state
		// change events
		///////////////////////////////////////////////////////////////////////////////////////////////
		
		try {
			session = (WorkflowInstanceSession) getModelObject();
			sessionWorkflowInstance = session.getWorkflowInstanceOID().getObject();
			String interpreterName = session.getWorkflowInterpreterName();

			// Runs after controlBar exists, because setWorkflowInterpreter writes into it. It also
			// loads the cursor and registers the break point listener.
			setWorkflowInterpreter(interpreterName);

			sessionWorkflowInstanceState = sessionWorkflowInstance.getState();
			controlBar.setWorkflowInstanceState(sessionWorkflowInstanceState);

			try {
				// Registers this adapter through the instance's combo listener accessor; clear and
				// the instance switch paths in actionPerformed and propertyChange remove it again.
				Accessor comboAccessor = sessionWorkflowInstance.getAccessor("com.valranix.alliance.component.accessor.WorkflowInstanceComboListenerAccessorImpl");
				comboAccessor.addListener(this);
			} catch (ClassNotFoundException ex) {
				MessageHandler.error(ex);
			}
				
			controlBar.setProccessingBreakPoints(sessionWorkflowInstance.isProcessingBreakPoints());
		}
		catch (RemoteException ex) {
			MessageHandler.error(ex);
		}
	}

	/** lets the user choose which workflow interpreter this session shows */
	public String selectWorkflowInterpreter() throws RemoteException {
		// Reads the session from the model object rather than the field, so it does not rely on
		// toolCreatingGO having stored it.
		WorkflowInstanceSession session = (WorkflowInstanceSession) getModelObject();
		String workflowInterpreterName = null;
		WorkflowInterpreter workflowInterpreter = session.getWorkflowInterpreter();
		WorkflowInterpreterChooserPanel chooserPanel = new WorkflowInterpreterChooserPanel(workflowInterpreter);
		int result = chooserPanel.showDialog(panel, "Select Workflow Interpreter");
		// Cancelling or closing the chooser returns null and leaves the session unchanged. The
		// method itself never calls setWorkflowInterpreter; the view switches only if the session
		// reports the new name back as a property change.
		if (result == JOptionPane.OK_OPTION) {
			workflowInterpreterName = chooserPanel.getSelectedWorkflowInterpreterName();
			session.setWorkflowInterpreterName(workflowInterpreterName);
		}
		return workflowInterpreterName;
	}
	
	/**
	 * Scopes the break point pane to the interpreter on show, or to the whole instance when none
	 * is set. JOptionPane.createDialog returns a modal dialog, so setVisible blocks until the user
	 * closes it.
	 */
	protected void showManageBreakpointsDialog() {
		WorkflowNodeDialogBreakPointPane wndbpp = new WorkflowNodeDialogBreakPointPane();

		if (sessionWorkflowInterpreter != null)
			wndbpp.setWorkflowInterpreter(sessionWorkflowInterpreter);
		else
			wndbpp.setWorkflowInstance(sessionWorkflowInstance);

		JOptionPane opane = new JOptionPane(wndbpp, JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, null, new Object[]{"OK"});
		JDialog odialog = opane.createDialog(panel, "Workflow Breakpoints");

		odialog.setResizable(true);

		odialog.setVisible(true);
	}

	/**
	 * Dialog and menu commands run on the calling event thread. Every other command, the run,
	 * stop, pause and step ones, is handed to a new thread at the end.
	 */
	protected void actionPerformed(java.awt.event.ActionEvent e) {
		JPopupMenu breakpointMenu;
		JMenu enableBreakPoints, removeBreakPoints;
		
		final String cmd = e.getActionCommand();
		MessageHandler.debug(cmd);
		
		if(cmd.equals("ManageBreakpoints"))
		{
			showManageBreakpointsDialog();
		}
		else if (cmd.equals("BreakpointsMenu")) {
			// Built fresh on each click, so the icons and item states reflect the break points
			// held at that moment.
			breakpointMenu = new JPopupMenu();

			try {
				JMenuItem item = new JMenuItem("Manage Breakpoints...");
				item.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						showManageBreakpointsDialog();
					}
				});
				breakpointMenu.add(item);
				breakpointMenu.addSeparator();
				
				// With no cursor, nodeRef is null, both submenus are disabled and activityInfos is
				// empty, so no per-activity items are made.
				final WorkflowNodeReference nodeRef = (sessionWorkflowInterpreterCursor == null) ? null : sessionWorkflowInterpreterCursor.getCurrentWorkflowNodeReference();
				Workflow workflow = (sessionWorkflowInterpreterCursor == null) ? null : sessionWorkflowInterpreterCursor.getCurrentWorkflow();
				final BreakPointManager bpm = (workflow == null) ? null : workflow.getWorkflowManager().getBreakPointManager();
				// Arrays.binarySearch below gives reliable answers only if these index arrays are
				// sorted ascending.
				final int[] enabledBreakPointIndices = (nodeRef == null) ? null : bpm.getEnabledBreakPointIndexes(nodeRef);
				final int[] disabledBreakPointsIndices = (nodeRef == null) ? null : bpm.getDisabledBreakPointIndexes(nodeRef);
				List activityInfos = (nodeRef == null) ? Collections.EMPTY_LIST : nodeRef.getAllActivityInfos();
				
				enableBreakPoints = new JMenu("Add/Remove Breakpoint");
				enableBreakPoints.setEnabled(nodeRef != null);
				
				// The loop index i is used as the activity index of the break point, so menu
				// position i maps to activity i of the current node.
				for (int i = 0; i < activityInfos.size(); i++) {
					final String activityName = ((ActivityInfo)activityInfos.get(i)).getName();
					final int f_i = i;
					final boolean hasEnabledBreakpoint = (Arrays.binarySearch(enabledBreakPointIndices, i) >= 0);
					final boolean hasDisabledBreakpoint = (Arrays.binarySearch(disabledBreakPointsIndices, i) >= 0);
					
					item = new JMenuItem(activityName);
					try {
						String iconResourceName;
						if (hasEnabledBreakpoint)
							iconResourceName = "com/valranix/alliance/component/client/workflow/images/breakpoint_enabled10x10.gif";
						else if (hasDisabledBreakpoint)
							iconResourceName = "com/valranix/alliance/component/client/workflow/images/breakpoint_disabled10x10.gif";
						else
							iconResourceName = "com/valranix/alliance/component/client/workflow/images/breakpoint_none10x10.gif";
						item.setIcon(new ImageIcon(getClass().getClassLoader().getResource(iconResourceName)));
					}
					catch (Exception excp) {;}

					item.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							try {
								BreakPointManager.BreakPoint bp = new BreakPointManager.BreakPoint(nodeRef, f_i);

								// Toggles presence: a break point in either state is removed, and
								// none at all becomes a new enabled break point.
								if (hasEnabledBreakpoint || hasDisabledBreakpoint) {
									MessageHandler.debug("remove " + f_i + ": " + activityName);
									bpm.removeBreakPoint(bp);
								}
								else {
									MessageHandler.debug("add " + f_i + ": " + activityName);
									bpm.enableBreakPoint(bp);
								}
							}
							catch (RemoteException excp) { MessageHandler.error(excp); }
						}
					});

					enableBreakPoints.add(item);
				}

				breakpointMenu.add(enableBreakPoints);

				removeBreakPoints = new JMenu("Enable/Disable Breakpoint");
				removeBreakPoints.setEnabled(nodeRef != null);

				for (int j = 0; j < activityInfos.size(); j++) {
					final String activityName = ((ActivityInfo)activityInfos.get(j)).getName();
					final int index = j;
					final boolean hasEnabledBreakpoint = (Arrays.binarySearch(enabledBreakPointIndices, j) >= 0);
					final boolean hasDisabledBreakpoint = (Arrays.binarySearch(disabledBreakPointsIndices, j) >= 0);
					item = new JMenuItem(activityName);
					try {
						String iconResourceName;
						if (hasEnabledBreakpoint)
							iconResourceName = "com/valranix/alliance/component/client/workflow/images/breakpoint_enabled10x10.gif";
						else if (hasDisabledBreakpoint)
							iconResourceName = "com/valranix/alliance/component/client/workflow/images/breakpoint_disabled10x10.gif";
						else
							iconResourceName = "com/valranix/alliance/component/client/workflow/images/breakpoint_none10x10.gif";
						item.setIcon(new ImageIcon(getClass().getClassLoader().getResource(iconResourceName)));
					}
					catch (Exception excp) {;}

					// Only activities that already have a break point can be clicked here; a click
					// turns an enabled one to disabled and a disabled one to enabled.
					item.setEnabled(hasEnabledBreakpoint || hasDisabledBreakpoint);
					item.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							try {
								BreakPointManager.BreakPoint bp = new BreakPointManager.BreakPoint(nodeRef, index);

								if (hasEnabledBreakpoint) {
									MessageHandler.debug("disable " + index + ": " + activityName);
									bpm.disableBreakPoint(bp);
								}
								else {
									MessageHandler.debug("enable " + index + ": " + activityName);
									bpm.enableBreakPoint(bp);
								}
							}
							catch (RemoteException excp) { MessageHandler.error(excp); }
						}
					});
					removeBreakPoints.add(item);
				}

				breakpointMenu.add(removeBreakPoints);

				breakpointMenu.addSeparator();

				// The label shows the opposite of the instance's current flag, and clicking flips
				// it; a remote failure is ignored.
				item = new JMenuItem(sessionWorkflowInstance.isProcessingBreakPoints() ? "Ignore Breakpoints" : "Process Breakpoints");
				item.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						try {
							sessionWorkflowInstance.setProcessingBreakPoints(!sessionWorkflowInstance.isProcessingBreakPoints());
						}
						catch (RemoteException excp) {;}
					}
				});

				breakpointMenu.add(item);

				//show it
				breakpointMenu.show((Component) e.getSource(), 0, 0);
			}
			catch (RemoteException excp) {
				MessageHandler.debug(excp);
			}
		}

		else if (cmd.equals("ShowProperties")) {
			WorkflowNodeDialogPanel wndp = new WorkflowNodeDialogPanel();

			wndp.setWorkflowInterpreter(sessionWorkflowInterpreter);
			
			String nodeLabel = null;
			
			// The dialog title gains the node label only when the cursor node resolves; otherwise
			// the plain title is used.
			if (sessionCursorNodeRefOID != null) {
				try {
					WorkflowNode node = (WorkflowNode) sessionCursorNodeRefOID.getResolvedObject();
					nodeLabel = node.getLabel();
				}
				catch (RemoteException excp) {;}
			}

			if(nodeLabel == null) {
				wndp.showDialog(panel, "Properties / Activities");
			}
			else {
				wndp.showDialog(panel, "Properties / Activities - " + nodeLabel);
			}
		}

		else if (cmd.equals("ChooseInterpreter")) {
			try {
				selectWorkflowInterpreter();
			} catch (RemoteException ex) {
				MessageHandler.error(ex);
			}
		}

		else if (cmd.equals("ShowActivities")) {
			manageActivitiesPanel(true);
		}

		else if (cmd.equals("Interrupt")) {
			try {
				Workflow workflow = sessionWorkflowInterpreter.getCurrentWorkflow();
				// Labels of the current workflow's nodes with no incoming edges are gathered into
				// a TreeSet, which sorts them and removes duplicates. The first label is offered
				// as the default choice.
				Collection<OID<? extends ObjectReference>> zeroFanInNodeRefOIDs = workflow.getZeroFanInNodeReferenceOIDs(null);
				Set<String> zeroFanInNodeLabelSet = new TreeSet<String>();

				for (OID<? extends ObjectReference> nodeRefOID : zeroFanInNodeRefOIDs) {
					WorkflowNode node = (WorkflowNode) nodeRefOID.getResolvedObject();
					String nodeLabel = node.getLabel();
					zeroFanInNodeLabelSet.add(nodeLabel);
				}

				Object[] interruptLabels = zeroFanInNodeLabelSet.toArray();

				String interruptLabel = (String) JOptionPane.showInputDialog(panel, "Choose interrupt node label", "Interrupt to Node",
						JOptionPane.INFORMATION_MESSAGE, null, interruptLabels, interruptLabels[0]);

				// A null choice means the dialog was cancelled. An IllegalStateException from
				// interrupt is shown to the user rather than logged.
				if (interruptLabel != null) {
					try {
						sessionWorkflowInterpreter.interrupt(interruptLabel);
					}
					catch (IllegalStateException ex) {
						MessageHandler.information(panel, "Cannot interrupt to '" + interruptLabel + "'\n" + ex.getMessage());
					}
				}
			}
			catch (RemoteException excp) { MessageHandler.error(excp); }
		}

		else if (cmd.equals("ShowAbortReason")) {
			try {
				WorkflowExceptionReason reason = sessionWorkflowInterpreter.getExceptionReason();
				String compositeMessage = "No reason available for aborting.";

				// Falls back to the fixed message when the reason is null or has no messages.
				if (reason != null && reason.hasMessages()) {
					compositeMessage = reason.toExternalForm();
				}

				String title = "Abort Information";

				JOptionPane.showMessageDialog(panel, compositeMessage, title, JOptionPane.INFORMATION_MESSAGE);
			}
			catch (RemoteException excp) {;}
		}

		else {
			// Running these remote calls off the event thread keeps the interface responsive; any
			// exception is reported through MessageHandler.error.
			Thread t = new Thread() {
				public void run() {
					try {
						if (cmd.equals("Stop"))
							sessionWorkflowInstance.abort("Stopped by user");
						else if (cmd.equals("Run")) {
							// A non-"Inactive" instance simply starts its interpreter. A topology
							// check failure is shown to the user and that interpreter is aborted
							// with the reported reason.
							if (!sessionWorkflowInstance.getState().equals("Inactive")) {
								try {
									sessionWorkflowInterpreter.start();
								}
								catch (WorkflowTopologyCheckException ex) {
									MessageHandler.information(ex.getMessage());
									try {
										sessionWorkflowInterpreter.abort(ex.getReason());
									}
									catch (RemoteException excp) {;}
								}
							}
							else {
								Object[] message =
								{
									"Restarting creates a new workflow instance.  To close the current instance, select \"Close\".",
									"To delete it, select \"Delete\".  Deleting this instance cannot be undone."
								};

								// showOptionDialog returns the index of the chosen option: "Close"
								// gives 0 (YES_OPTION), "Delete" gives 1 (NO_OPTION), and "Cancel"
								// gives 2. Closing the window gives CLOSED_OPTION, which, like
								// Cancel, does nothing.
								int response = JOptionPane.showOptionDialog(panel, message, "Close", JOptionPane.YES_NO_CANCEL_OPTION,
										JOptionPane.QUESTION_MESSAGE, null, new Object[]{"Close", "Delete", "Cancel"}, "Cancel");

								if (response == JOptionPane.YES_OPTION || response == JOptionPane.NO_OPTION) {
									// The old instance is kept in oldwi so it can be deleted or
									// have break point processing turned off after the session is
									// pointed at the new instance.
									WorkflowInstance oldwi = sessionWorkflowInstance;
									WorkflowManager wm = sessionWorkflowInstance.getWorkflowManager();
									WorkflowInstance wi = wm.newWorkflowInstanceForWorkflow(sessionWorkflowInstance.getWorkflow());
									if( sessionWorkflowInstance != null ) {
										try {
											Accessor oldComboAccessor = sessionWorkflowInstance.getAccessor("com.valranix.alliance.component.accessor.WorkflowInstanceComboListenerAccessorImpl");
											oldComboAccessor.removeListener(WorkflowInstanceSessionAdapterImpl.this);
										}
										catch (ClassNotFoundException ex) { MessageHandler.error(ex); }
										// With the field cleared, the workflowInstanceOID branch
										// of propertyChange finds no old instance to unregister if
										// it runs for this change.
										sessionWorkflowInstance = null;
									}
									session.setWorkflowInstanceOID(wi.getOID());

									WorkflowInterpreter wn = wi.getCurrentWorkflowInterpreter();
									String wnName = wn.getName();
									session.setWorkflowInterpreterName(wnName);
									// The new instance processes break points from the start, and
									// debug() then starts it.
									wi.setProcessingBreakPoints(true);

									// "Delete" removes the old instance, "Close" keeps it
									if (response == JOptionPane.NO_OPTION)
										wm.removeWorkflowInstance(oldwi);
									else
										oldwi.setProcessingBreakPoints(false);
									//now start
									try {
										wi.debug();
									}
									catch (WorkflowTopologyCheckException ex) {
										MessageHandler.information(ex.getMessage());
										try {
											sessionWorkflowInterpreter.abort(ex.getReason());
										}
										catch (RemoteException excp) {;}
									}
								}
							}
						}
						else if (cmd.equals("Pause"))
							sessionWorkflowInterpreter.pause();
						else if (cmd.equals("StepOver"))
							sessionWorkflowInterpreter.stepOver();
						else if (cmd.equals("StepInto"))
							sessionWorkflowInterpreter.stepIn();
						else if (cmd.equals("StepOut"))
							sessionWorkflowInterpreter.stepOut();
						else if (cmd.equals("StepUp"))
							sessionWorkflowInterpreter.stepUp();
					}
					catch (Exception ex)
					{
						MessageHandler.error(ex);
					}
				}
			};
			// Keeps the numeric suffix of the default name, so "Thread-7" becomes "Workflow
			// Instance Command-7".
			t.setName("Workflow Instance Command" + t.getName().substring("Thread".length()));
			t.start();
		}
	}

	/**
	 * An unknown name clears sessionWorkflowInterpreter and leaves the other fields as they were.
	 * The remote values are read before any field is assigned, so a remote failure changes
	 * nothing. The cursor is set last, so its manageCursor call sees the new granularity and
	 * state.
	 */
	protected synchronized void setWorkflowInterpreter(String interpreterName) {
		try {
			WorkflowInterpreter interpreter = session.getWorkflowInterpreterByName(interpreterName);
			
			if (interpreter == null) {
				sessionWorkflowInterpreter = null;
				return;
			}
			
			WorkflowInterpreterCursor cursor = interpreter.getCurrentCursor();
			int steppingGranularity = interpreter.getSteppingGranularity();
			String state = interpreter.getState();
			sessionWorkflowInterpreter = interpreter;
			
			controlBar.setWorkflowInterpreterName(interpreterName);
			
			setWorkflowInterpreterSteppingGranularity(steppingGranularity);
			
			setWorkflowInterpreterState(state);
			
			setWorkflowInterpreterCursor(cursor);
			
			if ("Running".equals(sessionWorkflowInterpreterState))
				controlBar.setWorkflowActivityRunning();
		}
		catch (RemoteException excp1) { MessageHandler.error(excp1); }
	}

	/**
	 * Only break point changes in the shown interpreter's workspace matter. Redrawing the cursor
	 * lets getCursorImage pick up the new break point variant of the image.
	 */
	protected synchronized void handleBreakPointEvent(BreakPointEvent bpe) {
		try {
			if ((((BreakPointManager) bpe.getSource()).getWorkspaceID()).equals(sessionWorkflowInterpreter.getWorkspaceID())) {
				manageCursor();
			}
		}
		catch (RemoteException excp) {;}
	}
	
	public void breakPointsEnabled(BreakPointEvent bpe) {
		handleBreakPointEvent(bpe);
	}
	
	public void breakPointsDisabled(BreakPointEvent bpe) {
		handleBreakPointEvent(bpe);
	}
	
	public void breakPointsRemoved(BreakPointEvent bpe) {
		handleBreakPointEvent(bpe);
	}

	public synchronized void workflowActivityStarted(WorkflowActivityEvent evt) {
		controlBar.setWorkflowActivityRunning();
	}

	public synchronized void workflowActivityStopped(WorkflowActivityEvent evt) {
		controlBar.setWorkflowActivityStopped();
	}

	public void workflowInterpreterAdded(WorkflowInstanceEvent evt) {
		MessageHandler.debug("" + evt.getInterpreter());
	}

	public void workflowInterpreterRemoved(WorkflowInstanceEvent evt) {
		MessageHandler.debug("" + evt.getInterpreter());
	}
	
	/**
	 * Events from other instances are ignored. On "Inactive", the view switches to the last
	 * interpreter that reported a state, when that differs from the one shown. Otherwise it
	 * re-adds the workflow view and reloads the shown interpreter.
	 */
	public synchronized void workflowInstanceStateChanged(WorkflowInstanceStateChangeEvent evt) {
		WorkflowInstance wi = evt.getWorkflowInstance();
		if (wi == null || !wi.equals(sessionWorkflowInstance)) {
			return;
		}

		sessionWorkflowInstanceState = evt.getState();
		controlBar.setWorkflowInstanceState(sessionWorkflowInstanceState);
		
		if ("Inactive".equals(evt.getState())) {
			try {
				if (lastWorkflowInterpreter != null && !sessionWorkflowInterpreter.equals(lastWorkflowInterpreter)) {
					String lastWorkflowInterpreterName = lastWorkflowInterpreter.getName();
					lastWorkflowInterpreter = null;
					session.setWorkflowInterpreterName(lastWorkflowInterpreterName);

				} else {
					// The first OID among the session's values is taken as the workflow reference
					// to show.
					OID<? extends ObjectReference> sessionWorkflowReferenceOID = (OID<? extends ObjectReference>) session.valuesAsOIDs().iterator().next();
					addChild(sessionWorkflowReferenceOID);
					setWorkflowInterpreter(sessionWorkflowInterpreter.getName());
				}
			}
			catch (RemoteException ex) {;}
		}
	}

	public synchronized void workflowInterpreterCursorChanged(WorkflowInterpreterCursorChangeEvent evt) {
		WorkflowInterpreter eventWorkflowInterpreter = evt.getWorkflowInterpreter();

		// Cursor moves of other interpreters in the instance are ignored.
		if (eventWorkflowInterpreter.equals(sessionWorkflowInterpreter)) {
			WorkflowInterpreterCursor newCursor = evt.getNewCursor();
			setWorkflowInterpreterCursor(newCursor);
		}
	}

	/**
	 * Every event is recorded in lastWorkflowInterpreter. Another interpreter takes over the view
	 * when it aborts while the shown one has not, or when it pauses while the shown one is
	 * completed. For the shown interpreter, completion can move the view to a paused one, and
	 * pausing re-adds the workflow view.
	 */
	public synchronized void workflowInterpreterStateChanged(WorkflowInterpreterStateChangeEvent evt) {
		WorkflowInterpreter workflowInterpreter = (WorkflowInterpreter) evt.getSource();

		if (workflowInterpreter == null)
			return;

		lastWorkflowInterpreter = workflowInterpreter;

		String newState = evt.getNewState();

		if (!workflowInterpreter.equals(sessionWorkflowInterpreter)) {
			if (!"Aborted".equals(sessionWorkflowInterpreterState)
					&& newState.equals("Aborted")) {
				try {
					String workflowInterpreterName = workflowInterpreter.getName();
					lastWorkflowInterpreter = null;
					session.setWorkflowInterpreterName(workflowInterpreterName);
				} catch (RemoteException ex) {
					MessageHandler.error(ex, "Switching to show aborted workflow interpreter.");
				}
			} else if ("Completed".equals(sessionWorkflowInterpreterState)
					&& newState.equals("Paused")) {
				try {
					String workflowInterpreterName = workflowInterpreter.getName();
					lastWorkflowInterpreter = null;
					session.setWorkflowInterpreterName(workflowInterpreterName);
				} catch (RemoteException ex) {
					MessageHandler.error(ex, "Switching to show paused workflow interpreter.");
				}
			}
			return; // we only care about our own workflow Interpreter
		}

		setWorkflowInterpreterState(newState);
		// Setting the same cursor again recomputes the node OID and redraws the cursor for the new
		// state.
		setWorkflowInterpreterCursor(sessionWorkflowInterpreterCursor);

		if ("Completed".equals(newState)) {
			try {
				WorkflowInstance instance = sessionWorkflowInterpreter.getWorkflowInstance();
				// With three interpreters in states Completed, Paused and Paused, pausedCount ends
				// at 2 and the user chooses. With exactly one Paused, it is switched to directly;
				// with none, the view stays.
				int pausedCount = 0;
				WorkflowInterpreter pausedInterpreter = null;
				for (Iterator interpItr = instance.getWorkflowInterpreters().iterator(); interpItr.hasNext();) {
					WorkflowInterpreter interp = (WorkflowInterpreter) interpItr.next();
					String interpState = interp.getState();
					if ("Paused".equals(interpState)) {
						pausedCount++;
						pausedInterpreter = interp;
					}
				}
				if (pausedCount == 1) {
					String workflowInterpreterName = pausedInterpreter.getName();
					lastWorkflowInterpreter = null;
					session.setWorkflowInterpreterName(workflowInterpreterName);
				} else if (pausedCount > 1) {
					lastWorkflowInterpreter = null;
					selectWorkflowInterpreter();
				}
			} catch (RemoteException ex) {
				MessageHandler.error(ex, "Switching to show another workflow interpreter.");
			}
		}

		// when the interpreter pauses, show the session's workflow again
		if ("Paused".equals(newState)) {
			try {
				OID<? extends ObjectReference> sessionWorkflowReferenceOID = (OID<? extends ObjectReference>) session.valuesAsOIDs().iterator().next();
				addChild(sessionWorkflowReferenceOID);
			}
			catch (RemoteException ex) {
				MessageHandler.error(ex, "setting new child workflow");
			}
		}
	}

	/**
	 * A null state is shown as an empty string. Only the two end states redraw the cursor here,
	 * because the other callers follow this with setWorkflowInterpreterCursor, which redraws
	 * anyway.
	 */
	protected synchronized void setWorkflowInterpreterState(String workflowInterpreterState) {
		sessionWorkflowInterpreterState = workflowInterpreterState;
		controlBar.setWorkflowInterpreterState(workflowInterpreterState == null ? "" : workflowInterpreterState);
		if ("Completed".equals(workflowInterpreterState)
				|| "Aborted".equals(workflowInterpreterState)) {
			manageCursor();
		}
	}
	
	/**
	 * After the superclass clears the view, both listener registrations are dropped; failures are
	 * only logged at debug level.
	 */
	@Override
	public void clear() {
		super.clear();

		if (sessionCursorNodeRefOID != null) {
			try {
				BreakPointManager bpm = sessionCursorNodeRefOID.getObjectWorkspace().getWorkflowManager().getBreakPointManager();
				bpm.getAccessor().removeListener(this);
			}
			catch (Exception excp) {
				MessageHandler.debug(excp, "Unegistering BreakPointManager listener");
			}
		}

		if (sessionWorkflowInstance != null) {
			try {
				Accessor comboAccessor = sessionWorkflowInstance.getAccessor("com.valranix.alliance.component.accessor.WorkflowInstanceComboListenerAccessorImpl");
				comboAccessor.removeListener(this);
			}
			catch (Exception excp) {
				MessageHandler.debug(excp, "Unregistering WorkflowInstance combo listener");
			}
		}
	}

	/**
	 * The break point listener is moved only when the workspace changes or either OID is null. For
	 * example, old and new nodes both in workspace A keep the listener; a new node in workspace B
	 * moves it from A to B; a null new cursor removes it from A only.
	 */
	protected void setWorkflowInterpreterCursor(WorkflowInterpreterCursor cursor) {
		sessionWorkflowInterpreterCursor = cursor;
		OID oldCursorNodeRefOID = sessionCursorNodeRefOID;
		sessionCursorNodeRefOID = (cursor == null) ? null : cursor.getCurrentWorkflowNodeReferenceOID();

		// A completed interpreter that still has a cursor node shows its activity as stopped.
		if ("Completed".equals(sessionWorkflowInterpreterState) && sessionCursorNodeRefOID != null) {
			controlBar.setWorkflowActivityStopped();
		}
		
		if (oldCursorNodeRefOID == null || sessionCursorNodeRefOID == null
				|| !sessionCursorNodeRefOID.getObjectWorkspaceID().equals(oldCursorNodeRefOID.getObjectWorkspaceID())) {
			if (oldCursorNodeRefOID != null) {
				try {
					BreakPointManager bpm = oldCursorNodeRefOID.getObjectWorkspace().getWorkflowManager().getBreakPointManager();
					bpm.getAccessor().removeListener(this);
				}
				catch (Exception excp) {
					MessageHandler.debug(excp, "Unegistering BreakPointManager listener");
				}
			}

			if (sessionCursorNodeRefOID != null) {
				try {
					BreakPointManager bpm = sessionCursorNodeRefOID.getObjectWorkspace().getWorkflowManager().getBreakPointManager();
					bpm.getAccessor().addListener(this);
				}
				catch (Exception excp) {
					MessageHandler.debug(excp, "Registering BreakPointManager listener");
				}
			}
		}

		manageCursor();
	}

	/**
	 * Shows the cursor when there is a node OID, the state is not "Running" and the workflow view
	 * holds that node. It hides the cursor when the node is missing or the state or OID rules it
	 * out. Nothing happens when there is no workflow child.
	 */
	public void manageCursor() {
		if (sessionCursorNodeRefOID != null && needsCursor()) {
			WorkflowAdapterImpl workflowCA = (WorkflowAdapterImpl) getChildAdapter();

			if (workflowCA != null) {
				ComponentAdapterImpl nodeCA = workflowCA.getChildAdapter(sessionCursorNodeRefOID);
				
				if (nodeCA != null) {
					showCursor(nodeCA);
				} else {
					hideCursor();
				}
			}
		} else {
			hideCursor();
		}
	}

	/**
	 * Creates the dialog once and reuses it. Closing the window clears the remembered wish, and
	 * changes in the panel's showing state hide the dialog or restore that wish.
	 */
	public void manageActivitiesPanel(boolean show) {
		if (activityPanelDialog == null) {
			activityPanel = new WorkflowInstanceSessionActivityPanel();
			activityPanelDialog = activityPanel.createDialog(panel, "<No Node>");
			activityPanelDialog.addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent evt) {
					activityPanelDialogVisible = false;
				}
			});

			panel.addHierarchyListener(new HierarchyListener() {
				public void hierarchyChanged(HierarchyEvent e) {
					if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0) {
						if (activityPanelDialog != null) {
							if (panel != null && panel.isShowing())
								activityPanelDialog.setVisible(activityPanelDialogVisible);
							else
								activityPanelDialog.setVisible(false);
						}
					}
				}
			});
		}

		activityPanel.setWorkflowInterpreterCursor(sessionWorkflowInterpreterCursor);

		try {
			// Any failure, including a null cursor, falls back to the state in angle brackets, or
			// "<No Node>" when no state is known yet.
			activityPanelDialog.setTitle(sessionWorkflowInterpreterCursor.getCurrentWorkflowNodeReference().getLabel());
		}
		catch (Exception ex) {
			String title = (sessionWorkflowInterpreterState == null)
					? "<No Node>" : "<" + sessionWorkflowInterpreterState + ">";
			activityPanelDialog.setTitle(title);
		}

		activityPanelDialogVisible = show;
		activityPanelDialog.setVisible(activityPanelDialogVisible);
	}

	/**
	 * Skips the control bar while it is null but still redraws the cursor, because getCursorImage
	 * depends on the granularity.
	 */
	protected synchronized void setWorkflowInterpreterSteppingGranularity(int steppingGranularity) {
		sessionWorkflowInterpreterSteppingGranularity = steppingGranularity;
		if( controlBar != null ) {
			controlBar.setSteppingGranularity(sessionWorkflowInterpreterSteppingGranularity);
		}
		manageCursor();
	}
	
	public void propertyChange(PropertyChangeEvent evt) {
		// Checked separately from the chain below, so this event reaches both this branch and the
		// superclass.
		if (evt.getPropertyName().equals("processingBreakPoints")) {
			try {
				controlBar.setProccessingBreakPoints(sessionWorkflowInstance.isProcessingBreakPoints());
			}
			catch (Exception excp) {
				MessageHandler.error(excp, "Setting processingBreakPoints for this session");
			}
		}

		if (evt.getPropertyName().equals("steppingGranularity")) {
			try {
				setWorkflowInterpreterSteppingGranularity(((Integer) evt.getNewValue()).intValue());
			} catch (Exception ex) {
				MessageHandler.error(ex, "Setting steppingGranularity for this session");
			}
		} else if (evt.getPropertyName().equals("workflowInstanceOID")) {
			try {
				if( sessionWorkflowInstance != null ) {
					try {
						Accessor oldComboAccessor = sessionWorkflowInstance.getAccessor("com.valranix.alliance.component.accessor.WorkflowInstanceComboListenerAccessorImpl");
						// When the old instance can no longer be found, unregistering is skipped
						// and the switch goes ahead.
						if( oldComboAccessor != null ) {
							oldComboAccessor.removeListener(this);
						}
					}
					catch (ClassNotFoundException ex) { MessageHandler.error(ex); }
					catch( ObjectNotFoundException ex ) { ; }
				}
				sessionWorkflowInstance = (WorkflowInstance) ((OID<?>) evt.getNewValue()).getObject();
				try {
					Accessor comboAccessor = sessionWorkflowInstance.getAccessor("com.valranix.alliance.component.accessor.WorkflowInstanceComboListenerAccessorImpl");
					comboAccessor.addListener(this);
				}
				catch (ClassNotFoundException ex) { MessageHandler.error(ex); }
				controlBar.setProccessingBreakPoints(sessionWorkflowInstance.isProcessingBreakPoints());
				sessionWorkflowInstanceState = sessionWorkflowInstance.getState();
				controlBar.setWorkflowInstanceState(sessionWorkflowInstanceState);
				// The new instance's first interpreter name becomes the one shown.
				String workflowInterpreterName = sessionWorkflowInstance.getInterpreterNames().iterator().next();
				setWorkflowInterpreter(workflowInterpreterName);	
			} catch (RemoteException ex) {
				MessageHandler.error(ex, "Setting new WorkflowInstance for this session");
			}
		} else if (evt.getPropertyName().equals("workflowInterpreterName")) {
			String workflowInterpreterName = (String) evt.getNewValue();
			setWorkflowInterpreter(workflowInterpreterName);
			// Re-adds the workflow view only when the interpreter differs from the last one
			// recorded. For example, after a state event from interpreter B, a rename to B skips
			// the re-add unless lastWorkflowInterpreter was set to null first.
			if (!sessionWorkflowInterpreter.equals(lastWorkflowInterpreter)) {
				try {
					OID<? extends ObjectReference> sessionWorkflowReferenceOID;
					lastWorkflowInterpreter = sessionWorkflowInterpreter;
					sessionWorkflowReferenceOID = (OID<? extends ObjectReference>) session.valuesAsOIDs().iterator().next();
					addChild(sessionWorkflowReferenceOID);
				} catch (RemoteException ex) {
					MessageHandler.error(ex, "Switching to workflow interpreter: " + workflowInterpreterName);
				}
			}
		}
		// Runs for every property, after this class's handling.
		super.propertyChange(evt);
	}

	/**
	 * assumes an objectRefOID of one of workflow session's OIDs (either as a child or child's child)
	 */
	protected OID getPreferredViewOfObject(OID objectRefOID) {
		// first look for a preferred view through the parent adapter
        OID preferredViewOID = findPreferredViewOfObject(objectRefOID, getParentComponentAdapter());
        // if this fails then query just our children to see if we can find a preferredView 
        if (preferredViewOID == null || preferredViewOID == NO_PREFERRED_VIEW_OID ) {
        	try {
				// Falls back to searching only this adapter's own children when the parent adapter
				// finds no preferred view.
				preferredViewOID = findChildView(objectRefOID, true);
			} catch (RemoteException ex) { MessageHandler.debug(ex); }
        }
        // Callers never get null; a failed search is reported as NO_PREFERRED_VIEW_OID.
        return preferredViewOID == null ? NO_PREFERRED_VIEW_OID : preferredViewOID;
	}

}
