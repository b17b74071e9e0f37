/*
 * Describes a component to create, by model class name, component class name and copied model and
 * view argument maps, and turns that description into a working creation tool on demand. getTool
 * finds the organizer adapter behind the drawing, asks it for a new child adapter for this
 * description, and returns that child's view creation tool set up with this tool's handle,
 * prototype and creation listener. On a creating mouse press, the returned tool gets a listener
 * that keeps a location constraint on the new object until creation completes.
 * TransferableAllianceTool carries a copy of the tool for clipboard and drag-and-drop transfer.
 */
package com.valranix.alliance.component.client.gf.tool;

import com.valranix.alliance.component.adapter.ComponentAdapterImpl;
import com.valranix.alliance.component.adapter.OrganizerAdapterImpl;
import com.valranix.alliance.component.client.transferable.DnDUtil;
import com.valranix.alliance.util.MessageHandler;
import com.objectshare.base.image.OSIImage;
import com.objectshare.gf.base.GF2DGO;
import com.objectshare.gf.base.GFDrawingManager;
import com.objectshare.gf.base.GFGO;
import com.objectshare.gf.base.event.GFDrawingMouseEvent;
import com.objectshare.gf.tool.GFCreationTool;
import com.objectshare.gf.tool.GFTool;
import com.objectshare.gf.tool.event.GFCreatingGOEvent;
import com.objectshare.gf.tool.event.GFCreationToolAdapter;
import com.objectshare.gf.tool.event.GFCreationToolEvent;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

import net.jini.core.lookup.ServiceID;

public class AllianceTool extends GFCreationTool implements ClipboardOwner {
  static final long serialVersionUID = 2016120348602896971L;

  /**
   * Lets the receiver of a transfer get the tool back from a Transferable.
   */
  public static interface AllianceToolTransferable extends Transferable {
    public AllianceTool getTransferableTool();
  }

  public static class TransferableAllianceTool extends AllianceTool
                                               implements AllianceToolTransferable {
    static final long serialVersionUID = 5710621769723053125L;
    /**
     * Shared by all instances and filled on first use, after allianceToolFlavor has been set by
     * the outer class.
     */
    private static DataFlavor[] dataFlavors = null;

    /**
     * Calling getModelArgs and getViewArgs on the source creates empty maps there if needed, so
     * the copy never gets null argument maps.
     */
    public TransferableAllianceTool(AllianceTool tool) {
      super(tool.getModelClassName(), tool.getComponentClassName(), tool.getModelArgs(), tool.getViewArgs());

      setDescription(tool.getDescription());
      setImage(tool.getImage());
      setPrototype(tool.getPrototype());
      setCreationHandle(tool.getCreationHandle());
      setCursor(tool.getCursor());

      creationToolListener = ((GFCreationTool)tool).creationToolListener;
      keyListener = ((GFTool)tool).keyListener;
      mouseListener = ((GFTool)tool).mouseListener;
      toolListener = ((GFTool)tool).toolListener;
      toolDelegate = ((GFTool)tool).toolDelegate;
    }

    public AllianceTool getTransferableTool() {
      return this;
    }

    private void initDataFlavors() {
      if (dataFlavors == null) {
        dataFlavors = new DataFlavor[] {
          allianceToolFlavor,
          DataFlavor.imageFlavor,
          DataFlavor.stringFlavor
        };
      }
    }

    /**
     * A fresh copy is returned so callers cannot change the shared array.
     */
    public DataFlavor[] getTransferDataFlavors() {
      initDataFlavors();
      DataFlavor[] results = new DataFlavor[dataFlavors.length];
      System.arraycopy(dataFlavors, 0, results, 0, dataFlavors.length);
      return results;
    }

    /**
     * Null, or any flavor not equal to one of the three offered, gives false.
     */
    public boolean isDataFlavorSupported(DataFlavor flavor) {
      boolean rtVal = false;

      if (flavor != null) {
        initDataFlavors();

        for (int i = 0; i < dataFlavors.length; i++) {
          if (dataFlavors[i].equals(flavor)) {
            rtVal = true;

            break;
          }
        }
      }

      return rtVal;
    }

    public Object getTransferData(DataFlavor flavor)
      throws UnsupportedFlavorException {
      Object rtVal = null;
      // The tool flavor matches on MIME type alone, so any flavor with that MIME type yields this
      // object; image and string flavors must be equal and yield the image and the description.
      if (flavor.isMimeTypeEqual(allianceToolFlavor)) {
        rtVal = this;
      } else if (flavor.equals(DataFlavor.imageFlavor)) {
        rtVal = getImage();
      } else if (flavor.equals(DataFlavor.stringFlavor)) {
        rtVal = getDescription();
      } else {
        throw new UnsupportedFlavorException(flavor);
      }
      return rtVal;
    }
  }

  /**
   * The class parameter names the transfer interface; DnDUtil turns this string into
   * allianceToolFlavor.
   */
  public static final String allianceToolMimeType =
    "application/x-alliance-tool;class="+
    AllianceToolTransferable.class.getName();
  public static final DataFlavor allianceToolFlavor =
    DnDUtil.getDataFlavor(allianceToolMimeType);

  protected String modelClassName = null;
  protected String componentClassName = null;
  protected Map<String, Object> modelArgs = null;
  protected Map<String, Object> viewArgs = null;
  /**
   * Organizer adapter from the last getTool call; transient like runnerGO, so neither is
   * serialized.
   */
  protected transient ComponentAdapterImpl inOrgCA;
  /**
   * Object most recently being created, set by the listener from processMouseDownCreatingGO.
   */
  protected transient GF2DGO runnerGO = null;

  public AllianceTool() {
    super();
  }

  /**
   * Constructors without a component class name pass an empty string, while the no-arg constructor
   * leaves it null.
   */
  public AllianceTool(String modelClassName) {
    this(modelClassName, (Map)null);
  }

  public AllianceTool(String modelClassName, Map<String, Object> modelArgs) {
    this(modelClassName, "", modelArgs, null);
  }

  public AllianceTool(String modelClassName, String componentClassName) {
    this(modelClassName, componentClassName, null, null);
  }

  public AllianceTool(String modelClassName, String componentClassName,
                      Map<String, Object> modelArgs) {
    this(modelClassName,componentClassName,modelArgs,null);
  }

  public AllianceTool(String modelClassName, Map<String, Object> modelArgs,
                      Map<String, Object> viewArgs) {
  this(modelClassName, "",modelArgs, viewArgs);
}

  public AllianceTool(String modelClassName, String componentClassName,
                      Map<String, Object> modelArgs, Map<String, Object> viewArgs) {
    super();
    this.modelClassName = modelClassName;
    this.componentClassName = componentClassName;
    // Copying means later changes to the caller's maps do not reach the tool; a null map stays
    // null until its getter creates one.
    this.modelArgs =
      (modelArgs != null)
      ? new HashMap<String, Object>(modelArgs)
      : null;
    this.viewArgs =
      (viewArgs != null)
      ? new HashMap<String, Object>(viewArgs)
      : null;
  }

  public AllianceToolTransferable getTransferable() {
    return new TransferableAllianceTool(this);
  }

  public Map<String, Object> getModelArgs() {
    // Returns the tool's own map, not a copy, so callers edit the arguments in place.
    return (modelArgs == null) ? (modelArgs = new HashMap<String, Object>()) : modelArgs;
  }

  public Map<String, Object> getViewArgs() {
      return (viewArgs == null) ? (viewArgs = new HashMap<String, Object>()) : viewArgs;
  }

  public String getModelClassName() {
    return modelClassName;
  }

  public String getComponentClassName() {
    return componentClassName;
  }

  public ComponentAdapterImpl getInOrganizerAdapter() {
    return inOrgCA;
  }

  /**
   * Null until getTool has recorded an organizer adapter.
   */
  public ServiceID getInWorkspace() {
    ServiceID inWorkspaceID = null;
    ComponentAdapterImpl inCA = getInOrganizerAdapter();
    if (inCA != null) {
      inWorkspaceID = inCA.getModelWorkspaceID();
    }
    return inWorkspaceID;
  }

  /**
   * Gets a new view creation tool for each press; if getTool returned null, the press is ignored.
   * The added listener turns the constraint on for the object when creation starts and off when it
   * completes.
   */
  protected void processMouseDownCreatingGO(GFDrawingMouseEvent anEvent) {
    GFCreationTool aTool = getTool(anEvent);
    if (aTool == null) {
      return;
    }
    aTool.addCreationToolListener(new GFCreationToolAdapter() {
      public void toolCreatingGO(GFCreatingGOEvent anEvent) {
        runnerGO = (GF2DGO)anEvent.getGraphicObject();
        ComponentAdapterImpl.enableLocationConstraintForComponent(runnerGO);
      }
      public void toolGOCreationCompleted(GFCreationToolEvent anEvent) {
        ComponentAdapterImpl.disableLocationConstraintForComponent(runnerGO);
      }
    });
    processMouseDownInDelegate(aTool, anEvent);
  }

  public GFCreationTool getTool(GFDrawingMouseEvent anEvent) {
    GFDrawingManager mgr = anEvent.getManager();
    return getTool(mgr);
  }

  public GFCreationTool getTool(GFDrawingManager mgr) {
    OrganizerAdapterImpl orgca =
      (OrganizerAdapterImpl)ComponentAdapterImpl.getComponentAdapterForComponent(mgr.getDrawing());
    return getTool(orgca);
  }

  public GFCreationTool getTool(OrganizerAdapterImpl orgca) {
    GFCreationTool viewTool = null;

    // Recorded before the child is built, so getInOrganizerAdapter reports this organizer even if
    // creation below fails.
    inOrgCA = orgca;

    try {
      // Each call creates a new child adapter, so each creating press produces a separate
      // component.
      ComponentAdapterImpl ca =
        orgca.newChildForModelAndComponent(modelClassName, componentClassName, modelArgs, viewArgs);

      viewTool = ca.getViewCreationTool(true);
      viewTool.setCreationHandle(getCreationHandle());
      viewTool.setPrototype(getPrototype());
      if (creationToolListener != null) {
        viewTool.addCreationToolListener(creationToolListener);
      }

    } catch (ClassNotFoundException ex) {
      MessageHandler.error(ex);
    } catch (ClassCastException ex) {
      MessageHandler.error(ex);
    } catch (IllegalAccessException ex) {
      MessageHandler.error(ex);
    } catch (InstantiationException ex) {
      MessageHandler.error(ex);
    } catch (RemoteException ex) {
      MessageHandler.error(ex);
    } catch (IOException ex) {
      MessageHandler.error(ex);
    }
    return viewTool;
  }

  public GFGO getGFGO() {
    return runnerGO;
  }

  public OSIImage getOSIImage() {
    OSIImage rtVal = null;

    try {
      // Any exception from the superclass image lookup is swallowed, and null is returned.
      rtVal = super.getOSIImage();
    } catch (Exception e) {}

    return rtVal;
  }

  /**
   * Losing clipboard ownership needs no cleanup.
   */
  public void lostOwnership(Clipboard clipboard, Transferable contents) {}
}
