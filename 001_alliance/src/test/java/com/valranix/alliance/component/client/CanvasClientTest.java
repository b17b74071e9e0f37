package com.valranix.alliance.component.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.objectshare.gf.base.GF2DGO;
import com.objectshare.gf.base.GFDrawingCanvas;
import com.objectshare.gf.base.geometry.GF2DPoint;
import com.objectshare.gf.base.geometry.GF2DPolygon;
import com.objectshare.gf.base.geometry.GF2DRectangle;
import com.objectshare.gf.base.geometry.GF2DVector;
import com.objectshare.gf.tool.GFTool;
import com.objectshare.gf.tool.GFToolCategory;
import com.objectshare.gf.tool.GFToolPalette;
import com.valranix.alliance.component.annotation.AnnotationModelImpl;
import com.valranix.alliance.component.beans.AudioBean.AudioCapturePlayback;
import com.valranix.alliance.component.client.gf.go.AllianceLinkGO;
import com.valranix.alliance.component.client.propertysheet.JPropertyTable;
import com.valranix.alliance.component.client.swing.AnnotationTypeComponent;
import com.valranix.alliance.component.client.swing.DigitalSignatureComponent;
import com.valranix.alliance.component.client.swing.MessageDialog;
import com.valranix.alliance.component.link.LinkImpl;
import com.valranix.alliance.component.object.AlliancePlainDocument;
import com.valranix.alliance.component.object.DocObjectModelImpl;
import com.valranix.alliance.component.object.LineGOModel;
import com.valranix.alliance.component.object.PolylineGOModel;
import com.valranix.alliance.component.object.RectangleGOModel;
import com.valranix.alliance.component.object.UniversalModel;
import com.valranix.alliance.component.organizer.Organizer;
import com.valranix.alliance.service.object.OID;
import com.valranix.alliance.service.view.OrganizerView;
import com.valranix.alliance.service.workspace.Workspace;
import com.valranix.alliance.service.workspace.WorkspaceServer;
import com.valranix.alliance.service.workspace.WorkspaceServerManager;
import com.valranix.alliance.util.TemporaryRoot;

import jclass.table3.LiveTable;
import sunw.demo.molecule.Molecule;

/**
 * The NoteSpace client's canvas (WorkspaceClient's main in a child JVM with a display, on a workspace
 * made from its template): edits made with the mouse and the palette, each checked on the server's objects.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CanvasClientTest
{
   static TemporaryRoot r;
   static ClientRun client;
   static WorkspaceServer server;
   static int port;

   @BeforeClass
   public static void start() throws Exception
   {
      r = new TemporaryRoot();
      port = TemporaryRoot.freePort();
      int webPort = TemporaryRoot.freePort();
      r.startServer(port);
      server = WorkspaceServerManager.getWorkspaceServerByHost(r.host(), port);
      client = ClientRun.start(r, "-Dcom.valranix.alliance.client.webPort=" + webPort, WorkspaceClient.class.getName(),
            "-jiniHost", "localhost", "-jiniPort", "" + r.jiniPort());
      Assume.assumeTrue("no display", client != null);
      client.ask("cancel");
      try (Socket s = new Socket("localhost", webPort)) // the command port makes the workspace from its template
      {
         s.getOutputStream().write(("GET /notespace/newworkspace?workspaceName=notes&typeName=NoteSpace%20Notebook&hostName=" + r.host() + "&port=" + port + " HTTP/1.0\r\n\r\n").getBytes());
         s.getInputStream().read();
      }
      client.ask("workspace notes");
      call("canvas", "");
      WorkspaceServerManager.setWorkspaceByID(server.getWorkspaceByName("notes"));
   }

   @AfterClass
   public static void stop() throws Exception
   {
      if (r != null) r.close();
   }

   static Workspace workspace() throws Exception
   {
      return server.getWorkspaceByName("notes");
   }

   /** The references {page, object} of the first object of class c in the organizers under page (sections, pages), or null. */
   static OID<?>[] find(OID<?> page, Class<?> c) throws Exception
   {
      List<OID<?>[]> found = new ArrayList<OID<?>[]>();
      all(page, c, found);
      return found.isEmpty() ? null : found.get(0);
   }

   /** The bounds of the first object of class c on the server: the origin its page's view keeps, the size its model keeps. */
   static GF2DRectangle bounds(Class<?> c, String getter) throws Exception
   {
      OID<?>[] f = find(workspace().getRootReferenceOID(), c);
      GF2DRectangle size = f[1].getResolvedObjectOID().invokeObjectMethod(getter, new Object[0]);
      GF2DPoint origin = origin(f);
      return new GF2DRectangle(origin.x, origin.y, size.width, size.height);
   }

   /** The origin that the page f[0]'s view keeps for its object f[1]. */
   static GF2DPoint origin(OID<?>[] f) throws Exception
   {
      OrganizerView v = (OrganizerView) workspace().getViewManager().getViews(f[0]).iterator().next().getObject();
      return (GF2DPoint) v.getChildViewOrigin(f[1]);
   }

   static String call(String step, String arg) throws Exception
   {
      return client.ask("call " + CanvasClientTest.class.getName() + " " + step + " " + arg);
   }

   /** A rectangle placed from the Drawing palette by a drag on the shown page is stored with the dragged bounds. */
   @Test
   public void a_placesRectangle() throws Exception
   {
      assertEquals("placed", call("place", "Rectangle|40|40|80|60"));
      GF2DRectangle a = bounds(RectangleGOModel.class, "getRectangle");
      assertEquals(40, a.x, 2);
      assertEquals(40, a.y, 2);
      assertEquals(80, a.width, 2);
      assertEquals(60, a.height, 2);
   }

   /** The rectangle dragged 100,50 further (by the selection tool the palette went back to) is moved on the server. */
   @Test
   public void b_movesRectangle() throws Exception
   {
      GF2DRectangle a = bounds(RectangleGOModel.class, "getRectangle");
      assertEquals("dragged", call("drag", (int) a.x + 20 + "|" + ((int) a.y + 20) + "|100|50"));
      GF2DRectangle b = bounds(RectangleGOModel.class, "getRectangle");
      assertEquals(a.x + 100, b.x, 8); // the page keeps centres on a 16 point grid
      assertEquals(a.y + 50, b.y, 8);
      assertEquals(1, count(RectangleGOModel.class)); // the creation tool was done: this drag made nothing new
   }

   /** Properties... from the rectangle's popup, then a new fill colour chosen in the sheet's colour dialog. */
   @Test
   public void c_changesColourInPropertySheet() throws Exception
   {
      GF2DRectangle a = bounds(RectangleGOModel.class, "getRectangle");
      String at = (int) a.x + 20 + "|" + ((int) a.y + 20) + "|";
      assertEquals("clicked", call("popup", at + "Properties..."));
      assertEquals("edited", call("colour", "fillColor"));
      Color c = find(workspace().getRootReferenceOID(), RectangleGOModel.class)[1].getResolvedObjectOID().invokeObjectMethod("getFillColor", new Object[0]);
      assertEquals(Color.red.getRGB() & 0xffffff, c.getRGB() & 0xffffff); // the dialog's transparency slider sets the alpha
   }

   /** Copy and Paste from the popup add a second rectangle; Cut takes one away. */
   @Test
   public void d_copiesPastesAndCuts() throws Exception
   {
      GF2DRectangle a = bounds(RectangleGOModel.class, "getRectangle");
      String at = (int) a.x + 20 + "|" + ((int) a.y + 20) + "|";
      assertEquals("clicked", call("popup", at + "Copy"));
      assertEquals("clicked", call("popup", "300|400|Paste"));
      assertEquals(2, count(RectangleGOModel.class));
      assertEquals("clicked", call("popup", at + "Cut"));
      assertEquals(1, count(RectangleGOModel.class));
   }

   /** Delete from the popup, confirmed, removes the last rectangle. */
   @Test
   public void e_deletes() throws Exception
   {
      GF2DRectangle a = bounds(RectangleGOModel.class, "getRectangle");
      assertEquals("clicked", call("popup", (int) a.x + 20 + "|" + ((int) a.y + 20) + "|Delete|Yes"));
      assertEquals(0, count(RectangleGOModel.class));
   }

   /** A text field placed from the Components palette is a document on the server. */
   @Test
   public void f_placesTextField() throws Exception
   {
      assertEquals("placed", call("place", "Text Field|60|300|120|30"));
      assertEquals(1, count(AlliancePlainDocument.class));
   }

   /** The link tool dragged from the middle of one rectangle to the middle of another makes a link object on the page, drawn from the one to the other. */
   @Test
   public void g_linksTwoObjects() throws Exception
   {
      call("place", "Rectangle|300|100|80|60");
      call("place", "Rectangle|300|300|80|60");
      assertEquals("placed", call("place", "Typed and Labeled Link|340|130|0|200"));
      assertEquals(1, count(LinkImpl.class));
      assertLinkEnds(340, 130, 340, 330);
   }

   /** A second client window on the workspace shows a rectangle where the first window moves it; the link to it follows. */
   @Test
   public void h_secondWindowSeesMove() throws Exception
   {
      ClientRun second = ClientRun.start(r, "-Dcom.valranix.alliance.client.webPort=" + TemporaryRoot.freePort(), WorkspaceClient.class.getName(),
            "-workspace", r.host() + ":" + port + "/notes", "-jiniHost", "localhost", "-jiniPort", "" + r.jiniPort());
      second.ask("workspace notes");
      assertEquals("at", second.ask("call " + CanvasClientTest.class.getName() + " at 300|300"));
      call("drag", "365|345|96|0"); // beside the link that ends in its middle
      assertEquals("at", second.ask("call " + CanvasClientTest.class.getName() + " at 396|300"));
      assertLinkEnds(340, 130, 436, 330);
   }

   /** Audio Capture/Playback, Molecule and Live Table placed from the Sample Object Library: objects of the page on the server, each shown by its bean (the table with its row labels' column). */
   @Test
   public void i_placesSampleObjects() throws Exception
   {
      assertEquals("placed", call("place", "Audio Capture/Playback|40|40|80|60"));
      assertEquals("placed", call("place", "Molecule|160|40|80|60"));
      assertEquals("placed", call("place", "Live Table|40|380|300|100"));
      assertEquals(1, count(DocObjectModelImpl.class));
      assertEquals(2, count(UniversalModel.class));
      assertEquals("AudioCapturePlayback", call("shows", AudioCapturePlayback.class.getName()));
      assertEquals("benzene", call("shows", Molecule.class.getName()));
      assertEquals("5x11", call("shows", LiveTable.class.getName()));
   }

   /** The newest link on the shown page runs from X1,Y1 to X2,Y2 (within 8). */
   static void assertLinkEnds(int... ends) throws Exception
   {
      String[] e = call("linkEnds", "").split("\\|");
      for (int i = 0; i < 4; i++)
         assertEquals("link ends " + String.join("|", e), ends[i], Float.parseFloat(e[i]), 8);
   }

   /** Text Annotation dragged onto empty canvas annotates the page, Enclosed Area Annotation dragged onto a rectangle annotates it, Plug-in Annotation dragged from a rectangle to the molecule makes that the rectangle's annotation (and released on empty canvas, none), a second Text Annotation annotates only the rectangle it is dragged from: no error, each once on the server. */
   @Test
   public void j_annotatesPageAndRectangle() throws Exception
   {
      assertEquals("placed", call("place", "Text Annotation|420|30|50|50"));
      assertEquals("placed", call("place", "Enclosed Area Annotation|405|340|25|12"));
      assertEquals("placed", call("place", "Plug-in Annotation|300|130|-100|-60"));
      assertEquals("placed", call("place", "Plug-in Annotation|380|130|60|80")); // released on empty canvas: nothing to plug in
      assertEquals("placed", call("place", "Text Annotation|340|160|-80|70"));
      assertEquals("[AllianceStyledDocument>PageImpl, AllianceStyledDocument>RectangleGOModel, RectangleGOModel>RectangleGOModel, UniversalModel>RectangleGOModel]", annotations().toString());
      assertEquals("none", call("errors", ""));
   }

   /** The annotations on the pages, "source class>target class" each, sorted. */
   static List<String> annotations() throws Exception
   {
      List<String> a = new ArrayList<>();
      for (OID<?>[] f : all(AnnotationModelImpl.class))
         a.add(Class.forName(((OID<?>) f[1].getResolvedObjectOID().invokeObjectMethod("getSourceObjectOID", new Object[0])).getResolvedObjectClassName()).getSimpleName() + ">"
               + Class.forName(((OID<?>) f[1].getResolvedObjectOID().invokeObjectMethod("getTargetObjectOID", new Object[0])).getResolvedObjectClassName()).getSimpleName());
      a.sort(null);
      return a;
   }

   /** Line and Arrow dragged on the page: each runs on the server (its model's line from its view's origin) from the press point to the release point; a link dragged to the line's middle ends there. */
   @Test
   public void k_drawsLineAndArrow() throws Exception
   {
      call("place", "Line|500|100|150|80");
      call("place", "Arrow|500|250|150|80");
      List<String> lines = new ArrayList<String>();
      for (OID<?>[] f : all(LineGOModel.class))
      {
         GF2DVector v = ((GF2DVector) f[1].getResolvedObjectOID().invokeObjectMethod("getLine", new Object[0])).translateBy(origin(f));
         lines.add(Math.round(v.p1.x) + "," + Math.round(v.p1.y) + " " + Math.round(v.p2.x) + "," + Math.round(v.p2.y));
      }
      lines.sort(null);
      assertEquals("[500,100 650,180, 500,250 650,330]", lines.toString());
      call("place", "Typed and Labeled Link|436|330|139|-190");
      assertLinkEnds(436, 330, 575, 140); // from the rectangle to the line's middle
   }

   /** Scribble dragged right, then down: the server's polyline starts at the press, goes through the corner and ends at the release. */
   @Test
   public void l_scribbleKeepsPointsDraggedThrough() throws Exception
   {
      call("place", "Scribble|500|400|100|0|0|100");
      OID<?>[] f = all(PolylineGOModel.class).get(0);
      GF2DPolygon p = ((GF2DPolygon) f[1].getResolvedObjectOID().invokeObjectMethod("getPolygon", new Object[0])).translateBy(origin(f));
      assertEquals(0, p.points[0].distance(new GF2DPoint(500, 400)), 2);
      assertEquals(0, p.points[p.getNumPoints() - 1].distance(new GF2DPoint(600, 500)), 2);
      int corner = 0;
      for (GF2DPoint q : p.points)
         corner += q.distance(new GF2DPoint(600, 400)) <= 12 ? 1 : 0;
      assertTrue(corner > 0);
   }

   /** Digital Signature and Typed Annotation dragged from a rectangle each: the signature shows its signer, the type's label "Annotates", each at a size. */
   @Test
   public void m_signatureAndTypeShowTheirText() throws Exception
   {
      call("place", "Rectangle|100|540|80|40");
      call("place", "Rectangle|100|600|80|40");
      call("place", "Digital Signature Annotation|140|560|140|-20");
      call("place", "Typed Annotation|140|620|140|20");
      assertEquals(WorkspaceServerManager.getLocalUserFullName(), call("text", DigitalSignatureComponent.class.getName()));
      assertEquals("Annotates", call("text", AnnotationTypeComponent.class.getName()));
   }

   /** The references {page, object} of the objects of class c in the organizers under the workspace's root. */
   static List<OID<?>[]> all(Class<?> c) throws Exception
   {
      Thread.sleep(1000);
      List<OID<?>[]> found = new ArrayList<OID<?>[]>();
      all(workspace().getRootReferenceOID(), c, found);
      return found;
   }

   static void all(OID<?> page, Class<?> c, List<OID<?>[]> found) throws Exception
   {
      for (OID<?> k : ((Organizer) page.getResolvedObject()).valuesAsOIDs())
         if (c.getName().equals(k.getResolvedObjectClassName())) found.add(new OID<?>[] { page, k });
         else if (Organizer.class.isAssignableFrom(Class.forName(k.getResolvedObjectClassName()))) all(k, c, found);
   }

   static int count(Class<?> c) throws Exception
   {
      return all(c).size();
   }

   // ---- steps, in the client's JVM ----

   static GFDrawingCanvas canvas() throws Exception
   {
      return (GFDrawingCanvas) ClientRun.waitFor(() -> ClientRun.find(ClientRun.frame(), c -> c instanceof GFDrawingCanvas && c.isShowing()));
   }

   /** Waits for the shown page's canvas. */
   public static String canvas(String a) throws Exception
   {
      return canvas().getClass().getSimpleName();
   }

   /** TOOL|X|Y|DX|DY: a click on the page's canvas, the palette's tool TOOL selected as its viewer does, then a drag on the canvas. */
   public static String place(String a) throws Exception
   {
      String[] w = a.split("\\|", 2);
      drag("400|500|0|0");
      GFToolPalette palette = ((AllianceClient) ClientRun.frame().getRootPane()).palette;
      ClientRun.edt(() -> {
         for (Object c : palette.getCategories())
            for (Object t : ((GFToolCategory) c).getTools())
               if (w[0].equals(((GFTool) t).getDescription()))
               {
                  palette.setCategory((GFToolCategory) c);
                  palette.setTool((GFTool) t);
               }
         return null;
      });
      drag(w[1]);
      return "placed";
   }

   /** X|Y|DX|DY[|DX|DY...]: a left button drag on the canvas from X,Y by DX,DY, then on by each further DX,DY (a click if 0,0). */
   public static String drag(String a) throws Exception
   {
      String[] w = a.split("\\|");
      int x = Integer.parseInt(w[0]), y = Integer.parseInt(w[1]);
      Component c = canvas();
      Point p = c.getLocationOnScreen();
      Robot robot = ClientRun.robot(c, x, y);
      robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
      for (int k = 2; k < w.length; k += 2)
      {
         int dx = Integer.parseInt(w[k]), dy = Integer.parseInt(w[k + 1]);
         for (int i = 1; i <= 10; i++)
            robot.mouseMove(p.x + x + dx * i / 10, p.y + y + dy * i / 10);
         x += dx;
         y += dy;
      }
      robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
      robot.waitForIdle();
      Thread.sleep(1500);
      return "dragged";
   }

   /** X|Y|ITEM[|ANSWER]: a click on the canvas at X,Y, its popup there (right button), then its item ITEM (and the button ANSWER of the dialog ITEM). */
   public static String popup(String a) throws Exception
   {
      String[] w = a.split("\\|");
      drag(w[0] + "|" + w[1] + "|0|0");
      ClientRun.popup(canvas(), new Rectangle(Integer.parseInt(w[0]), Integer.parseInt(w[1]), 0, 0), w[2]);
      if (w.length > 3) ClientRun.click(ClientRun.dialog(w[2]), w[3]);
      Thread.sleep(1500);
      return "clicked";
   }

   /** PROPERTY: in the property sheet, the colour dialog of PROPERTY's value cell, red chosen, OK. */
   public static String colour(String a) throws Exception
   {
      JTable table = (JTable) ClientRun.waitFor(() -> ClientRun.edt(() -> {
         Window x = ClientRun.window(y -> ClientRun.find(y, t -> t instanceof JPropertyTable && t.isShowing() && ((JTable) t).getRowCount() > 0) != null);
         return x == null ? null : ClientRun.find(x, t -> t instanceof JPropertyTable);
      }));
      Component cell = ClientRun.edt(() -> {
         for (int row = 0; row < table.getRowCount(); row++)
            if (a.equals(table.getValueAt(row, 0)) && table.editCellAt(row, 1)) return table.getEditorComponent();
         return null;
      });
      ClientRun.edt(() -> {
         cell.dispatchEvent(new MouseEvent(cell, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 1, 1, 1, false));
         return null;
      });
      Window d = (Window) ClientRun.waitFor(() -> ClientRun.window(x -> x instanceof JDialog && ((JDialog) x).getTitle().contains(a)));
      ClientRun.edt(() -> {
         ((JColorChooser) ClientRun.find(d, c -> c instanceof JColorChooser)).setColor(Color.red);
         return null;
      });
      ClientRun.click(d, "OK");
      Thread.sleep(1500);
      Window sheet = SwingUtilities.getWindowAncestor(table);
      ClientRun.edt(() -> {
         sheet.dispatchEvent(new WindowEvent(sheet, WindowEvent.WINDOW_CLOSING));
         return null;
      });
      return "edited";
   }

   /** CLASS: waits for a component of class CLASS on the shown page; a label's text, the rows x columns of a table in it, or its class's simple name. */
   public static String shows(String a) throws Exception
   {
      GFDrawingCanvas canvas = canvas();
      Component c = (Component) ClientRun.waitFor(() -> ClientRun.edt(() -> ClientRun.find(canvas, x -> x.getClass().getName().equals(a))));
      return ClientRun.edt(() -> {
         JTable t = (JTable) ClientRun.find(c, x -> x instanceof JTable);
         return c instanceof JLabel ? ((JLabel) c).getText() : t != null ? t.getRowCount() + "x" + t.getColumnCount() : c.getClass().getSimpleName();
      });
   }

   /** CLASS: the text of the label or button in a component of class CLASS on the shown page once it has a size (waits 20 s for that), or "no size". */
   public static String text(String a) throws Exception
   {
      GFDrawingCanvas canvas = canvas();
      Component c = (Component) ClientRun.waitFor(() -> ClientRun.edt(() -> ClientRun.find(canvas, x -> x.getClass().getName().equals(a))));
      for (int i = 0; i < 40; i++, Thread.sleep(500))
      {
         Component t = ClientRun.edt(() -> ClientRun.find(c, x -> x instanceof JLabel || x instanceof AbstractButton));
         if (t.getWidth() > 0 && t.getHeight() > 0) return t instanceof JLabel ? ((JLabel) t).getText() : ((AbstractButton) t).getText();
      }
      return "no size";
   }

   /** The title of a message dialog shown (an error's), or none. */
   public static String errors(String a) throws Exception
   {
      Window d = ClientRun.edt(() -> ClientRun.window(x -> x instanceof MessageDialog));
      return d == null ? "none" : ((Dialog) d).getTitle();
   }

   /** The first and last points of the newest link on the shown page (waits for one): X1|Y1|X2|Y2. */
   public static String linkEnds(String a) throws Exception
   {
      AllianceLinkGO l = (AllianceLinkGO) ClientRun.waitFor(() -> ClientRun.newestLink(canvas()));
      return l.getStartPoint().x + "|" + l.getStartPoint().y + "|" + l.getEndPoint().x + "|" + l.getEndPoint().y;
   }

   /** X|Y: waits until the shown page has an object with its left top at X,Y (within 8). */
   public static String at(String a) throws Exception
   {
      String[] w = a.split("\\|");
      ClientRun.waitFor(() -> {
         for (Object g : canvas().getManager().getChildren())
            if (Math.abs(((GF2DGO) g).displayLeftTop().x - Integer.parseInt(w[0])) <= 8 && Math.abs(((GF2DGO) g).displayLeftTop().y - Integer.parseInt(w[1])) <= 8) return g;
         return null;
      });
      return "at";
   }
}
