/*
 * Builds a drawing-workspace client on top of AllianceClient by filling in its hooks. A static
 * initializer sets the product description and client class, and overridden methods supply the
 * splash screen, the context popup listener, the edit-menu refresh and the tool palette.
 * initPalette creates the tool categories in a fixed order, and the create...Tools methods shown
 * here each add their category to the palette as they build it. initPaletteGUI then copies every
 * category after the first into the palette graphic, so it depends on that order. Each tool names
 * its model (and sometimes view) class by a string and carries maps of initial properties.
 */
package com.valranix.alliance.component.client;

import com.valranix.alliance.component.adapter.ComponentAdapterImpl;
import com.valranix.alliance.component.client.gf.go.AllianceToolPaletteGO;
import com.valranix.alliance.component.client.gf.go.AnnotationSupport;
import com.valranix.alliance.component.client.gf.go.event.WorkspacePopupMenuToolAdapter;
import com.valranix.alliance.component.client.gf.tool.AllianceConnectionTool;
import com.valranix.alliance.component.client.gf.tool.AllianceFreeformCreationHandle;
import com.valranix.alliance.component.client.gf.tool.AllianceScribbleCreationHandle;
import com.valranix.alliance.component.client.gf.tool.AllianceTool;
import com.valranix.alliance.component.client.gf.tool.AllianceToolCategory;
import com.valranix.alliance.component.client.gf.tool.event.AnnotationConnectionToolAdapter;
import com.valranix.alliance.component.client.gf.tool.event.LinkConnectionToolAdapter;
import com.valranix.alliance.component.client.swing.SplashScreen;
import com.valranix.alliance.service.security.UserID;
import com.valranix.alliance.util.AllianceProductInfo;
import com.valranix.alliance.util.MessageHandler;
import com.objectshare.gf.base.GFDrawingManager;
import com.objectshare.gf.base.GFGO;
import com.objectshare.gf.base.GFGOArray;
import com.objectshare.gf.base.event.GFDrawingMouseEvent;
import com.objectshare.gf.base.geometry.GF2DDimension;
import com.objectshare.gf.go.GFRoundedRectangleGO;
import com.objectshare.gf.go.lineend.GFGOLineEnd;
import com.objectshare.gf.tool.GFConnectionTool;
import com.objectshare.gf.tool.GFCreationTool;
import com.objectshare.gf.tool.GFToolCategory;
import com.objectshare.gf.tool.GFToolPalette;
import com.objectshare.gf.tool.event.GFCreatingGOEvent;
import com.objectshare.gf.tool.event.GFCreationToolAdapter;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;

import jclass.table3.DataWrapper;

import net.jini.core.lookup.ServiceID;

public class WorkspaceClient extends AllianceClient {

  /**
   * Serialization version identifier; changing it makes previously serialized instances of this
   * class fail to deserialize.
   */
  private static final long serialVersionUID = 8133469099825384185L;

  static {
    // Assigns the inherited static productInfo and clientClass when the class is initialized,
    // which the language guarantees happens before main below runs.
    productInfo = new AllianceProductInfo() {
      private static final long serialVersionUID = 0L;
      {
        productID = "notespace";
        productName = "Alliance NoteSpace Collaborative Notebook";
        shortProductName = "NoteSpace";
        productURLString = "http://www.vendor.example/products/notespace";
      }
    };

    clientClass = WorkspaceClient.class;
  } // end static

  /**
   * The splash text comes from productInfo, so this relies on the static block above having run.
   */
  protected void initializeSplashScreen() {
    splashScreen = new SplashScreen(
      productInfo.getShortProductName(), true);
  } // end initializeSplashScreen

  /**
   * The listener gets this client; doUpdateMenus calls createMenu on it, so this must run before
   * any menu refresh.
   */
  protected void createContextPopupMenuListener() {
    contextPopupMenuListener =
      new WorkspacePopupMenuToolAdapter(this);
  } // end createContextPopupMenuListener

  /**
   * Rebuilds the edit menu's popup from the same listener that builds the context popup, so both
   * menus offer the same entries. Nothing happens unless menuNeedsUpdate is set.
   */
  protected void doUpdateMenus() {
    if (menuNeedsUpdate) {
      // The flag is cleared before the null check, so when there is no edit menu the request is
      // dropped rather than kept for a later call.
      menuNeedsUpdate = false;

      if (editMenu != null) {
        JPopupMenu popup = editMenu.getPopupMenu();
        // Emptying first keeps entries from piling up, since createMenu is called on every
        // refresh.
        popup.removeAll();
        contextPopupMenuListener.createMenu(popup);
      }
    }
  } // end doUpdateMenus

  protected void createPalette() {
    super.createPalette();
  } // end createPalette

  /**
   * The main tool bar and the inherited palette GUI are set up before the categories are copied.
   * By the time of the cast, paletteGO must hold an AllianceToolPaletteGO or a ClassCastException
   * is thrown.
   */
  protected void initPaletteGUI(GFToolPalette palette) {
    initMainToolBarGUI(palette);
    super.initPaletteGUI(palette);
    // add all tool categories except the first (selection tools) one
    AllianceToolPaletteGO atpGO =
      (AllianceToolPaletteGO)paletteGO;
    Vector categories = palette.getCategories();
    // Starting at index 1 skips the first category. With the order set in initPalette, six
    // categories give indexes 1 to 5, so five of them are added.
    for (int i = 1; i < categories.size(); i++)
      atpGO.addToolCategory((GFToolCategory)categories.get(i));
    // The guard keeps get(1) from throwing when the palette holds only one category; otherwise the
    // category at index 1 is preselected.
    if (categories.size() > 1)
      atpGO.selectCategory((GFToolCategory)categories.get(1));
  } // end initPaletteGUI

  /**
   * Category order follows the call order here, and initPaletteGUI relies on it. toolPrompts holds
   * one prompt per category, and {0} marks where a value is placed in the prompt text.
   */
  public void initPalette(GFToolPalette palette) {
    GFToolCategory c = createSelectionTools(palette);

    // ---- Standard drawing tools ----
    // note that the method already adds the category to the palette
    c = createShapeTools(palette);
    // createShapeTools already stored the same text for this category, so this put replaces it
    // with an equal value.
    toolPrompts.put(c, "Use multiple clicks, and click and drags to create {0}");

    // ---- SWING component tools ----
    // note that the method already adds the category to the palette
    c = createSWINGTools(palette);
    toolPrompts.put(c, "Click, or click and drag to create {0}");

    // ---- Java Beans tools ----
    // note that the method already adds the category to the palette
    c = createBeanTools(palette);
    toolPrompts.put(c, "Click, or click and drag to create {0}");

    // ---- Link tools ----
    c = createConnectionTools(palette);
    toolPrompts.put(c, "Click and drag to create {0}");

    // --- Annotation tools ----
    c = createAnnotationTools(palette);
    toolPrompts.put(c, "Click, or click and drag to create {0}");
  } // end initPalette

  /**
   * Every tool here uses the single-argument-map form of AllianceTool, naming its model class by a
   * string. A rename of those classes is therefore caught only at run time, not by the compiler.
   */
  protected GFToolCategory createShapeTools(GFToolPalette palette) {
    GFToolCategory c = new AllianceToolCategory();
    c.setImage(createOSIImage("com/objectshare/gf/example/images/",
      "com.objectshare.gf.tool.Drawing.gif"));
    c.setDescription("Drawing");
    palette.addCategory(c);

    // The same map is passed to the rectangle tool and then to the rounded-rectangle tool.
    // cornerEllipse is added between the two constructions, and fillColor is shared by both.
    HashMap rectargs = new HashMap();
    rectargs.put("fillColor", new Color(128, 192, 200));
    GFCreationTool t = new AllianceTool(
      "com.valranix.alliance.component.object.RectangleGOModel",
       rectargs);
    t.setImage(createOSIImage("com/objectshare/gf/example/images/",
      "com.objectshare.gf.go.GFRectangleGO.gif"));
    t.setDescription("Rectangle");
    c.addTool(t);
    // The rectangle tool is stored in the inherited lastTool field.
    lastTool = t;

    rectargs.put("cornerEllipse", GFRoundedRectangleGO.defaultCorner);
    t = new AllianceTool(
      "com.valranix.alliance.component.object.RoundedRectangleGOModel",
       rectargs);
    t.setImage(createOSIImage("com/objectshare/gf/example/images/",
      "com.objectshare.gf.go.GFRoundedRectangleGO.gif"));
    t.setDescription("Rounded Rectangle");
    c.addTool(t);

    HashMap ellipseargs = new HashMap();
    ellipseargs.put("fillColor", new Color(128, 192, 200));
    t = new AllianceTool(
      "com.valranix.alliance.component.object.EllipseGOModel",
      ellipseargs);
    t.setImage(createOSIImage("com/objectshare/gf/example/images/",
      "com.objectshare.gf.go.GFEllipseGO.gif"));
    t.setDescription("Ellipse");
    c.addTool(t);

    // Line and Arrow use the same model class. Arrow differs only by its endPointLineEnd entry,
    // built with newArrow in black.
    HashMap lineargs = new HashMap();
    lineargs.put("lineColor", Color.black);
    t = new AllianceTool(
      "com.valranix.alliance.component.object.LineGOModel", lineargs);
    t.setImage(createOSIImage("com/objectshare/gf/example/images/",
      "com.objectshare.gf.go.GFLineGO.gif"));
    t.setDescription("Line");
    c.addTool(t);

    HashMap arrowargs = new HashMap();
    arrowargs.put("endPointLineEnd", GFGOLineEnd.newArrow(8f, 16f,
                                     Color.black, Color.black));
    arrowargs.put("lineColor", Color.black);
    t = new AllianceTool(
      "com.valranix.alliance.component.object.LineGOModel", arrowargs);
    t.setImage(createOSIImage("com/objectshare/gf/example/images/",
      "ArrowLineEnd.gif"));
    t.setDescription("Arrow");
    c.addTool(t);

    HashMap scribbleargs = new HashMap();
    scribbleargs.put("fillColor", new Color(128, 192, 200));
    scribbleargs.put("lineColor", new Color(0, 0, 0));
    // Scribble and Freeform use the same model class and equal argument values. They differ only
    // in the creation handle set on each, which governs how the points are drawn.
    t = new AllianceTool(
      "com.valranix.alliance.component.object.PolylineGOModel",
      scribbleargs);
    t.setCreationHandle(new AllianceScribbleCreationHandle());
    t.setImage(createOSIImage("com/valranix/alliance/component/client/",
      "images/ScribbleIcon16.gif"));
    t.setDescription("Scribble");
    c.addTool(t);

    HashMap freeformargs = new HashMap();
    freeformargs.put("fillColor", new Color(128, 192, 200));
    freeformargs.put("lineColor", new Color(0, 0, 0));
    t = new AllianceTool(
      "com.valranix.alliance.component.object.PolylineGOModel",
       freeformargs);
    t.setCreationHandle(new AllianceFreeformCreationHandle());
    t.setImage(createOSIImage("com/objectshare/gf/example/images/",
      "com.objectshare.gf.go.GFPolygonGO.gif"));
    t.setDescription("Freeform");
    c.addTool(t);

    toolPrompts.put(c, "Use multiple clicks, and click and drags to create {0}");
    return c;
  } // end createShapeTools

  /**
   * Each tool uses the three-argument form: model class, Swing view class, initial properties.
   * Several views share one model class, so the model decides what state is kept and the view
   * class decides how it looks.
   */
  protected GFToolCategory createSWINGTools(GFToolPalette palette) {
    GFToolCategory c = new AllianceToolCategory();
    c.setImage(createOSIImage("com/objectshare/gf/example/images/",
      "Swing.gif"));
    c.setDescription("Components");
    palette.addCategory(c);

    HashMap buttonargs = new HashMap();
    buttonargs.put("text", "button");
    GFCreationTool t = new AllianceTool(
      "com.valranix.alliance.component.object.AllianceButtonModel",
      "javax.swing.JButton", buttonargs);
    t.setImage(createOSIImage("com/objectshare/gf/example/images/",
      "java.awt.Button.gif"));
    t.setDescription("Push Button");
    c.addTool(t);

    // Toggle, radio and check buttons all use AllianceToggleButtonModel; only the view class and
    // the initial "text" differ.
    HashMap toggleargs = new HashMap();
    toggleargs.put("text", "toggle");
    t = new AllianceTool(
      "com.valranix.alliance.component.object.AllianceToggleButtonModel",
      "javax.swing.JToggleButton", toggleargs);
    t.setImage(createOSIImage("com/valranix/alliance/component/client/",
      "images/JToggleButton.gif"));
    t.setDescription("Toggle Button");
    c.addTool(t);

    HashMap radioargs = new HashMap();
    radioargs.put("text", "radio");
    t = new AllianceTool(
      "com.valranix.alliance.component.object.AllianceToggleButtonModel",
      "javax.swing.JRadioButton", radioargs);
    t.setImage(createOSIImage("com/valranix/alliance/component/client/",
      "images/JRadioButton.gif"));
    t.setDescription("Radio Button");
    c.addTool(t);

    HashMap checkboxargs = new HashMap();
    checkboxargs.put("text", "check");
    t = new AllianceTool(
      "com.valranix.alliance.component.object.AllianceToggleButtonModel",
      "javax.swing.JCheckBox", checkboxargs);
    t.setImage(createOSIImage("com/objectshare/gf/example/images/",
      "java.awt.Checkbox.gif"));
    t.setDescription("Checkbox");
    c.addTool(t);

    // A null map means the tool starts with no initial properties. Combo box and list share
    // AllianceComboBoxModel.
    t = new AllianceTool(
      "com.valranix.alliance.component.object.AllianceComboBoxModel",
      "javax.swing.JComboBox", null);
    t.setImage(createOSIImage("com/valranix/alliance/component/client/",
      "images/JComboBox.gif"));
    t.setDescription("Combo Box");
    c.addTool(t);

    t = new AllianceTool(
      "com.valranix.alliance.component.object.AllianceComboBoxModel",
      "com.valranix.alliance.component.client.swing.JScrollList", null);
    t.setImage(createOSIImage("com/objectshare/gf/example/images/",
      "java.awt.List.gif"));
    t.setDescription("List");
    c.addTool(t);

    // Progress bar, scroll bar and slider share AllianceBoundedRangeModel and get no initial
    // values here.
    t = new AllianceTool(
      "com.valranix.alliance.component.object.AllianceBoundedRangeModel",
      "javax.swing.JProgressBar", null);
    t.setImage(createOSIImage("com/valranix/alliance/component/client/",
      "images/JProgressBar.gif"));
    t.setDescription("Progress Bar");
    c.addTool(t);

    t = new AllianceTool(
      "com.valranix.alliance.component.object.AllianceBoundedRangeModel",
      "javax.swing.JScrollBar", null);
    t.setImage(createOSIImage("com/objectshare/gf/example/images/",
      "java.awt.Scrollbar.gif"));
    t.setDescription("Scroll Bar");
    c.addTool(t);

    t = new AllianceTool(
      "com.valranix.alliance.component.object.AllianceBoundedRangeModel",
      "javax.swing.JSlider", null);
    t.setImage(createOSIImage("com/valranix/alliance/component/client/",
      "images/JSlider.gif"));
    t.setDescription("Slider Bar");
    c.addTool(t);

    HashMap labelargs = new HashMap();
    labelargs.put("text", "label");
    t = new AllianceTool(
      "com.valranix.alliance.component.object.DefaultLabelModel",
      "javax.swing.JLabel", labelargs);
    t.setImage(createOSIImage("com/objectshare/gf/example/images/",
      "java.awt.Label.gif"));
    t.setDescription("Label");
    c.addTool(t);

    // Password field and text field share AlliancePlainDocument. The text area below uses
    // AllianceStyledDocument with a scrolling text area view.
    t = new AllianceTool(
      "com.valranix.alliance.component.object.AlliancePlainDocument",
      "javax.swing.JPasswordField", null);
    t.setImage(createOSIImage("com/valranix/alliance/component/client/",
      "images/JPasswordField.gif"));
    t.setDescription("Password Field");
    c.addTool(t);

    t = new AllianceTool(
      "com.valranix.alliance.component.object.AlliancePlainDocument",
      "javax.swing.JTextField", null);
    t.setImage(createOSIImage("com/objectshare/gf/example/images/",
      "java.awt.TextField.gif"));
    t.setDescription("Text Field");
    c.addTool(t);

    t = new AllianceTool(
      "com.valranix.alliance.component.object.AllianceStyledDocument",
      "com.valranix.alliance.component.client.swing.JScrollTextArea",
      null);
    t.setImage(createOSIImage("com/objectshare/gf/example/images/",
      "java.awt.TextArea.gif"));
    t.setDescription("Text Area");
    c.addTool(t);

    return c;
  } // end createSWINGTools

  /**
   * Most tools here use UniversalModel, given the bean to host as componentClassName plus a
   * separate view map whose "extent" sets the starting size.
   */
  protected GFToolCategory createBeanTools(GFToolPalette palette) {
    GFToolCategory c = new AllianceToolCategory();
    c.setImage(createOSIImage(
      "com/valranix/alliance/component/client/",
      "images/JellyBeanIconColor16.gif"));
    c.setDescription("Sample Object Library");
    palette.addCategory(c);

    // The names in modelONLYProperties form a set, while allProperties maps each name to its start
    // value. The molecule thus starts with moleculeName set to "benzene", and the table below
    // starts with its data.
    HashSet modelPropertyNames = new HashSet();
    modelPropertyNames.add("moleculeName");
    HashMap modelPropertyMap = new HashMap();
    modelPropertyMap.put("moleculeName", "benzene");
    HashMap moleculeArgs = new HashMap();
    moleculeArgs.put("componentClassName", "sunw.demo.molecule.Molecule");
    moleculeArgs.put("modelONLYProperties", modelPropertyNames);
    moleculeArgs.put("allProperties", modelPropertyMap);
    Map moleculeViewArgs = new HashMap();
    // Each extent is a GF2DDimension in floats, for example 134 by 134 for the molecule and 400 by
    // 200 for each chart.
    moleculeViewArgs.put("extent", new GF2DDimension(134f, 134f));

    GFCreationTool t = new AllianceTool(
      "com.valranix.alliance.component.object.UniversalModel",
      moleculeArgs, moleculeViewArgs);
    t.setImage(createOSIImage("com/valranix/alliance/component/client/",
      "images/Molecule.gif"));
    t.setDescription("Molecule");
    c.addTool(t);

    HashMap simpleChartModelArgs = new HashMap();
    simpleChartModelArgs.put("componentClassName", "jclass.chart.SimpleChart");
    Map simpleChartViewArgs = new HashMap();
    simpleChartViewArgs.put("extent", new GF2DDimension(400f, 200f));

    t = new AllianceTool(
      "com.valranix.alliance.component.object.UniversalModel",
      simpleChartModelArgs,simpleChartViewArgs);
    t.setImage(createOSIImage(
      "com/valranix/alliance/component/client/",
      "images/SimpleChart16.gif"));
    t.setDescription("Simple Chart");
    c.addTool(t);

    HashMap multiChartModelArgs = new HashMap();
    multiChartModelArgs.put("componentClassName", "jclass.chart.MultiChart");
    Map multiChartViewArgs = new HashMap();
    multiChartViewArgs.put("extent", new GF2DDimension(400f, 200f));
    t = new AllianceTool(
      "com.valranix.alliance.component.object.UniversalModel",
      multiChartModelArgs, multiChartViewArgs);
    t.setImage(createOSIImage(
      "com/valranix/alliance/component/client/",
      "images/MultiChart16.gif"));
    t.setDescription("Multi-Chart");
    c.addTool(t);

    HashSet tableModelPropertyNames = new HashSet();
    tableModelPropertyNames.add("data");
    // The 5 and 10 passed to DataWrapper equal the counts of '|'-separated labels in rowHeaders
    // and columnHeaders. Keep them in step if the labels change.
    String rowHeaders = "1|2|3|4|5";
    String columnHeaders = "A|B|C|D|E|F|G|H|I|J";
    DataWrapper dataWrapper
      = new DataWrapper(true, 5, 10, rowHeaders, columnHeaders, "");
    Map tablePropertiesMap = new HashMap();
    tablePropertiesMap.put("data", dataWrapper);

    Map liveTableModelArgs = new HashMap();
    liveTableModelArgs.put("componentClassName", "jclass.table3.LiveTable");
    liveTableModelArgs.put("modelONLYProperties", tableModelPropertyNames);
    liveTableModelArgs.put("allProperties", tablePropertiesMap);
    Map liveTableViewArgs = new HashMap();
    liveTableViewArgs.put("extent", new GF2DDimension(150f, 125f));
    t = new AllianceTool(
      "com.valranix.alliance.component.object.UniversalModel",
      liveTableModelArgs, liveTableViewArgs);
    t.setImage(createOSIImage(
      "com/valranix/alliance/component/client/",
      "images/LiveTable16.gif"));
    t.setDescription("Live Table");
    c.addTool(t);

    // Audio and video capture share DocObjectModelImpl and differ only by MIMEString; their view
    // maps are passed empty.
    Map audioModelArgs = new HashMap();
    audioModelArgs.put("MIMEString", "audio/x-wav");
    HashMap audioViewArgs = new HashMap();

    t = new AllianceTool(
      "com.valranix.alliance.component.object.DocObjectModelImpl",
      audioModelArgs, audioViewArgs);
    t.setImage(createOSIImage(
      "com/valranix/alliance/component/client/",
      "images/AudioBean.gif"));
    t.setDescription("Audio Capture/Playback");
    c.addTool(t);

    Map videoModelArgs = new HashMap();
    videoModelArgs.put("MIMEString", "video/x-msvideo");
    Map videoViewArgs = new HashMap();

    t = new AllianceTool(
      "com.valranix.alliance.component.object.DocObjectModelImpl",
      videoModelArgs, videoViewArgs);
    t.setImage(createOSIImage(
      "com/valranix/alliance/component/client/",
      "images/VideoBean.gif"));
    t.setDescription("Video Capture/Playback");
    c.addTool(t);

    // Both maps are empty, so the conference model starts with defaults.
    Map vidConfModelArgs = new HashMap();
    Map vidConfViewArgs = new HashMap();

    t = new AllianceTool(
      "com.valranix.alliance.component.object.VideoConferenceModel",
      vidConfModelArgs, vidConfViewArgs);
    t.setImage(createOSIImage(
      "com/valranix/alliance/component/client/",
      "images/VideoBean.gif"));
    t.setDescription("Video Conference");
    c.addTool(t);

    // This tool uses the two-argument form with a single map of initial properties.
    Map instrumentargs = new HashMap();
    instrumentargs.put("text", "");
    t = new AllianceTool(
      "com.valranix.alliance.component.demo.logic_analyzer.InstrumentModel",
      instrumentargs);
    t.setImage(createOSIImage(
      "com/valranix/alliance/component/demo/logic_analyzer/",
      "icon16.gif"));
    t.setDescription("Logic Analyzer");
    c.addTool(t);

    return c;
  } // end createBeanTools

  /**
   * Holds one tool: a line connection tool whose listener creates links of the named link class.
   */
  protected GFToolCategory createConnectionTools(GFToolPalette palette) {
    GFToolCategory c = new AllianceToolCategory();
    c.setImage(createOSIImage(
      "com/valranix/alliance/component/client/",
      "images/LinkToolsIcon16.gif"));
    c.setDescription("Links");
    palette.addCategory(c);

    AllianceConnectionTool t = createLineConnectionTool();
    // With snapping on, a link's ends attach to object handles.
    t.setSnapToHandle(true);
    t.addConnectionToolListener(new
      LinkConnectionToolAdapter(
        "com.valranix.alliance.component.link.LinkImpl"));
    t.setDescription("Typed and Labeled Link");
    t.setImage(
      createOSIImage("com/valranix/alliance/component/client/",
      "images/TypedLinkIcon16.gif"));
    c.addTool(t);

    return c;
  } // end createConnectionTools

  /**
   * Each annotation tool is a connection tool whose listener gets a separate source tool. That
   * source tool creates the annotating object; some listeners also take an annotation model class
   * and its arguments.
   */
  protected GFToolCategory createAnnotationTools(GFToolPalette palette) {
    // first create the tools and set up their annotation properties
    // and then put them into the tool category - helps the readability
    GFConnectionTool
      textAnnotationTool = createAnnotationTool(1);
      textAnnotationTool.setDescription("Text Annotation");

    GFConnectionTool
      audioAnnotationTool = createAnnotationTool(1);
      audioAnnotationTool.setDescription("Audio Annotation");

    // The enclosed-area tool is created with 2 where the others use 1, and its adapter below is
    // also given 2.
    GFConnectionTool
      overlayAnnotationTool = createAnnotationTool(2);
      overlayAnnotationTool.setDescription("Enclosed Area Annotation");

    GFConnectionTool
      scaleAnnotationTool = createAnnotationTool(1);
      scaleAnnotationTool.setDescription("Scale Object Annotation");

    GFConnectionTool signatureAnnotationTool =
      createAnnotationTool(1);
      signatureAnnotationTool.setDescription("Digital Signature Annotation");

    GFConnectionTool selectionAnnotationTool =
      createAnnotationTool(1);
      selectionAnnotationTool.setDescription("Plug-in Annotation");

    GFConnectionTool
      typedAnnotationTool = createAnnotationTool(1);
      typedAnnotationTool.setDescription("Typed Annotation");

    GFToolCategory c = new AllianceToolCategory();
    c.setImage(createOSIImage(
      "com/valranix/alliance/component/client/",
      "images/AnnotateIconColor16.gif"));
    c.setDescription("Annotations");
    palette.addCategory(c);

    Map postitViewProps = new HashMap();
    postitViewProps.put("background", new Color(255, 255, 160));
    postitViewProps.put("lineWrap", new Boolean(true));
    postitViewProps.put("wrapStyleWord", new Boolean(true));
    Map postitViewArgs = new HashMap();
    postitViewArgs.put("properties", postitViewProps);
    postitViewArgs.put("extent", new GF2DDimension(100f, 75f));
    // sourceTool is reassigned for each annotation kind. Each adapter receives the reference held
    // at its construction, so a later reassignment does not affect earlier adapters.
    GFCreationTool sourceTool = new AllianceTool(
      "com.valranix.alliance.component.object.AllianceStyledDocument",
      "com.valranix.alliance.component.client.swing.JScrollTextArea",
      null, postitViewArgs);
    // A text annotation creates a styled document in a scrolling text area with no model
    // properties. Its view gets the yellowish background, word wrap and a 100 by 75 extent.
    textAnnotationTool.addConnectionToolListener(
      new AnnotationConnectionToolAdapter(sourceTool));
    textAnnotationTool.setImage(
      createOSIImage("com/valranix/alliance/component/client/",
      "images/PostitIconColor16.gif"));
    c.addTool(textAnnotationTool);

    Map audioModelArgs = new HashMap();
    audioModelArgs.put("MIMEString","audio/x-wav");

    // The list holds only "Record" and is passed as the view's buttonOrder property.
    List buttonOrder = new ArrayList();
    buttonOrder.add("Record");

    Map audioViewProps = new HashMap();
    audioViewProps.put("opaque", new Boolean(false));
    // Each icon wraps the image from createOSIImage in a new ImageIcon, giving four separate icons
    // for the record and play buttons in their normal and selected states.
    Icon recordButtonIcon =
       new ImageIcon( createOSIImage(
          "com/valranix/alliance/component/client/",
          "images/icon_notrecording_voice.gif").getImage());
    audioViewProps.put("recordButtonIcon", recordButtonIcon);
    Icon recordButtonSelectedIcon =
      new ImageIcon( createOSIImage(
        "com/valranix/alliance/component/client/",
        "images/icon_recording_voice.gif").getImage());
    audioViewProps.put("recordButtonSelectedIcon", recordButtonSelectedIcon);
    Icon playButtonIcon =
      new ImageIcon( createOSIImage(
        "com/valranix/alliance/component/client/",
        "images/icon_notplaying_voice.gif").getImage());
    audioViewProps.put("playButtonIcon", playButtonIcon);
    Icon playButtonSelectedIcon =
      new ImageIcon( createOSIImage(
        "com/valranix/alliance/component/client/",
        "images/icon_playing_voice.gif").getImage());
    audioViewProps.put("playButtonSelectedIcon", playButtonSelectedIcon);
    audioViewProps.put("buttonOrder", buttonOrder);
    audioViewProps.put("buttonBorderPainted", new Boolean(false));

    Map audioViewArgs = new HashMap();
    audioViewArgs.put("properties", audioViewProps);

    sourceTool = new AllianceTool(
      "com.valranix.alliance.component.object.DocObjectModelImpl",
      audioModelArgs,audioViewArgs);
    audioAnnotationTool.addConnectionToolListener(
      new AnnotationConnectionToolAdapter(sourceTool));
    audioAnnotationTool.setImage(createOSIImage(
      "com/valranix/alliance/component/client/",
      "images/AudioBean.gif"));
    c.addTool(audioAnnotationTool);

    Map overlayViewProps = new HashMap();
    overlayViewProps.put("lineColor", new Color(255, 0, 0));
    overlayViewProps.put("lineWidth", new Float(5));
    // fillColor is stored as an explicit null, so the overlay rectangle is drawn as a 5-wide red
    // outline.
    overlayViewProps.put("fillColor", null);
    Map overlayViewArgs = new HashMap();
    overlayViewArgs.put("properties", overlayViewProps);
    sourceTool = new AllianceTool(
      "com.valranix.alliance.component.object.RectangleGOModel",
      "com.objectshare.gf.go.GFRectangleGO", null, overlayViewArgs);
    overlayAnnotationTool.addConnectionToolListener(
      new AnnotationConnectionToolAdapter(sourceTool, 2));
    overlayAnnotationTool.setImage(
      createOSIImage("com/valranix/alliance/component/client/",
      "images/OverlayIconColor16.gif"));
    c.addTool(overlayAnnotationTool);


    // The slider starts at 50 within the range 1 to 100. The autoboxed Integer values go in the
    // model map, and the view map is null.
    Map sliderModelArgs = new HashMap();
    sliderModelArgs.put("minimum", 1);
    sliderModelArgs.put("maximum", 100);
    sliderModelArgs.put("value", 50);
    sourceTool = new AllianceTool(
      "com.valranix.alliance.component.object.AllianceBoundedRangeModel",
      "javax.swing.JSlider", sliderModelArgs, null);
    Map scaleAnnotationArgs = new HashMap();
    scaleAnnotationArgs.put("typeName", "Scales");
    scaleAnnotationTool.addConnectionToolListener(
      new AnnotationConnectionToolAdapter(sourceTool,
      "com.valranix.alliance.component.annotation.ScaleAnnotationModel",
      scaleAnnotationArgs));
    scaleAnnotationTool.setImage(createOSIImage(
      "com/valranix/alliance/component/client/",
      "images/ScaleIconColor16.gif"));
    c.addTool(scaleAnnotationTool);

    // Declared final so the anonymous UserID below can reach it from writeReplace.
    final AllianceTool sigSourceTool =
      new AllianceTool(
        "com.valranix.alliance.component.object.DigitalSignatureModel");

    // The signer holds no data of its own. Java serialization calls writeReplace and writes the
    // returned object in its place, so the signer is fixed only when the model is serialized.
    final UserID userIDForTool = new UserID() {
      private static final long serialVersionUID = 3408614599628106462L;

      // no data is stored in this userID, instead it is resolved
      // indirectly via loginManager when serialization occurs

      private Object writeReplace() {
        // replace with the principal of the workspace the signature
        // tool is creating in
        ServiceID inWorkspaceID = sigSourceTool.getInWorkspace();
        // The principal comes from loginManager for whichever workspace sigSourceTool is then
        // creating in, and it must be a UserID or the cast fails during serialization.
        return (UserID)loginManager.getPrincipalForWorkspaceID(
          inWorkspaceID);
      } // end writeReplace
    }; // end creating of userIDForTool

    Map signatureArgs = new HashMap();
    signatureArgs.put("signer", userIDForTool);
    // The signer is added directly to the tool's own model argument map, alongside whatever that
    // map already holds.
    sigSourceTool.getModelArgs().putAll(signatureArgs);

    Map signatureAnnotationArgs = new HashMap();
    signatureAnnotationArgs.put("typeName","Signs");
    signatureAnnotationTool.addConnectionToolListener(
      new AnnotationConnectionToolAdapter( sigSourceTool,
      "com.valranix.alliance.component.annotation.AccessorListenerAnnotationModel",
      signatureAnnotationArgs));
    signatureAnnotationTool.setImage(createOSIImage(
      "com/valranix/alliance/component/client/",
      "images/SignatureIconColor16.gif"));
    c.addTool(signatureAnnotationTool);

    // This source tool creates nothing by class name. On mouse down it fires the creating event
    // with a null class and null arguments, leaving the listener below to supply an existing
    // object.
    sourceTool = new GFCreationTool() {
      protected void processMouseDownCreatingGO(GFDrawingMouseEvent anEvent) {
        triggerCreatingGOEvent((String)null, (Map)null, anEvent);
      } // end processMouseDownCreatingGO
    }; // end sourceTool

    // Picks the object to act as the annotation. It takes the first selected object if any,
    // otherwise the first object under the mouse, and rejects links and objects that already
    // annotate another object.
    sourceTool.addCreationToolListener(new GFCreationToolAdapter() {
        public void toolCreatingGO(GFCreatingGOEvent anEvent) {
          GFDrawingManager mgr = getManager();
          Collection selectedGOs = mgr.getSelectedGOs();
          // With an empty selection, the object under the pointer is used instead; if there is
          // none, the event is left without a graphic object.
          if(selectedGOs.isEmpty()) {
            // if no GO is selected, use the GO under the current
            // mouse location
            GFGOArray goArray = mgr.graphicObjectsContaining(
              anEvent.getMouseEvent().getWorldLocation());
            // Only element 0 of the objects containing the point is considered, whatever the
            // array's order.
            GFGO aGO = (goArray.size() == 0) ? null : goArray.elementAt(0);
            if(aGO != null) {
              ComponentAdapterImpl ca =
                ComponentAdapterImpl.getComponentAdapterForComponent(aGO);
              // Objects without a component adapter are ignored silently, with no message and no
              // object set on the event.
              if(ca == null) return;
              GFGO padGO = ca.getPadGO();
              // Having target connectors marks the object as a link here. The annotation test is
              // made on the adapter's pad object, not on the object itself.
              if (!aGO.getTargetConnectors().isEmpty()) {
                // the selected GO is a link - this is not allowed
                MessageHandler.information(
                  "Indicated object is a link and cannot be used as an annotation.");
              } else if (AnnotationSupport.isAnnotation(padGO)) {
                // the selected GO already annotates so we can't annotate
                // it again
                MessageHandler.information(
                  "Indicated object already annotates another object.");
              } else {
                anEvent.setGraphicObject(aGO);
              }
            }
          } else {
            // Only the first object the iterator returns is checked, so with several selected
            // objects the others are ignored.
            GFGO aGO = (GFGO)selectedGOs.iterator().next();
            ComponentAdapterImpl ca =
              ComponentAdapterImpl.getComponentAdapterForComponent(aGO);
            if(ca == null) return;
            GFGO padGO = ca.getPadGO();
            if (!aGO.getTargetConnectors().isEmpty()) {
              // the selected GO is a link - this is not allowed
              MessageHandler.information(
                "Selected object is a link and cannot be used as an annotation.");
            } else if (AnnotationSupport.isAnnotation(padGO)) {
              // the selected GO already annotates so we can't annotate it again
              MessageHandler.information(
                "Selected object already annotates another object.");
            } else {
              anEvent.setGraphicObject(aGO);
            }
          }
        } // end toolCreatingGO
      } // end CreationToolAdapter
    ); // end addCreationToolListener call
    // This adapter takes the numbers 1 and 0 instead of an annotation model class.
    selectionAnnotationTool.addConnectionToolListener(new AnnotationConnectionToolAdapter(
      sourceTool, 1, 0));
    selectionAnnotationTool.setImage(
      createOSIImage("com/valranix/alliance/component/client/",
      "images/PlugAnnotationIconColor16.gif"));
    c.addTool(selectionAnnotationTool);

    // The typed annotation uses AnnotationTypeModel as its source and names TypedAnnotationModel,
    // with no argument map.
    sourceTool = new AllianceTool(
      "com.valranix.alliance.component.object.AnnotationTypeModel");
    typedAnnotationTool.addConnectionToolListener(
      new AnnotationConnectionToolAdapter(sourceTool,
      "com.valranix.alliance.component.annotation.TypedAnnotationModel"));
    typedAnnotationTool.setImage(createOSIImage(
      "com/valranix/alliance/component/client/",
      "images/TypedAnnotationIcon16.gif"));
    c.addTool(typedAnnotationTool);

    return c;
  } // end createAnnotationTools

  /**
   * Builds a category with one tool, a canvas organizer, and adds the category to the palette as
   * the other create...Tools methods do.
   */
  protected GFToolCategory createOrganizerTools(GFToolPalette palette) {
    GFToolCategory c = new AllianceToolCategory();
    c.setImage(createOSIImage("com/valranix/alliance/component/client/",
      "images/OrganizerTools.gif"));
    c.setDescription("Organizers");
    palette.addCategory(c);

    GFCreationTool t = new AllianceTool(
      "com.valranix.alliance.component.organizer.CanvasImpl");
    t.setImage(createOSIImage("com/valranix/alliance/component/client/",
      "images/CanvasOrganizer.gif"));
    t.setDescription("Canvas Organizer");
    c.addTool(t);

    return c;
  } // end createOrganizerTools


  /**
   * Startup is handed to the inherited clientMain, and the static block above has already set
   * productInfo and clientClass by then.
   */
  public static void main(String[] args) {
    clientMain(args);
  } // end main

} // end class WorkspaceClient
