package com.valranix.alliance.component.client;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import com.objectshare.gf.base.GFDrawingCanvas;
import com.objectshare.gf.tool.GFToolCategory;
import com.valranix.alliance.component.client.gf.go.AllianceLinkGO;
import com.valranix.alliance.util.AllianceBoot;
import com.valranix.alliance.util.TemporaryRoot;

/**
 * A desktop client in a child JVM with a display, driven the way its user drives it.
 * The child side (main): [-Dname=value...] clientClass [client arguments]; it runs the client's main inside AllianceBoot and
 * carries out the lines it reads on standard input through the client's windows (mouse clicks by
 * java.awt.Robot, buttons and menu items by doClick), answering each with "reply N text" or
 * "reply N failed: exception" (N counts the lines from 1). The test side: start(), ask(), stop through TemporaryRoot.
 */
public class ClientRun
{
   private final Process process;
   private final File log;
   private final Writer in;
   private int asked;

   /** Starts clientClass's main with args in a child JVM of r (null when there is no display). */
   public static ClientRun start(TemporaryRoot r, String... args) throws IOException
   {
      if (System.getenv("DISPLAY") == null) return null;
      File log = File.createTempFile("client", ".txt", r.dir());
      return new ClientRun(r.start(log, ClientRun.class.getName(), args), log);
   }

   private ClientRun(Process p, File log)
   {
      process = p;
      this.log = log;
      in = new BufferedWriter(new OutputStreamWriter(p.getOutputStream()));
   }

   public Process process()
   {
      return process;
   }

   /** What the client has printed so far. */
   public String output() throws IOException
   {
      return new String(Files.readAllBytes(log.toPath()));
   }

   /** Sends a command line and waits (at most 3 minutes) for its reply, the client's output after a failed one; fails with the client's output and threads when none comes. */
   public String ask(String line) throws Exception
   {
      in.write(line + "\n");
      in.flush();
      String prefix = "reply " + ++asked + " ";
      long end = System.currentTimeMillis() + 180000;
      while (System.currentTimeMillis() < end && process.isAlive())
      {
         for (String l : Files.readAllLines(log.toPath()))
            if (l.startsWith(prefix)) // a failed step comes with the client's output (its exceptions and messages)
               return l.substring(prefix.length()) + (l.startsWith(prefix + "failed: ") ? "\n" + new String(Files.readAllBytes(log.toPath())) : "");
         Thread.sleep(300);
      }
      Process dump = new ProcessBuilder(System.getProperty("java.home") + "/bin/jcmd", "" + process.pid(), "Thread.print").redirectErrorStream(true).start();
      throw new AssertionError("no reply to " + line + ":\n" + new String(Files.readAllBytes(log.toPath())) + new String(dump.getInputStream().readAllBytes()));
   }

   // ---- the child JVM ----

   public static void main(String[] a) throws Exception
   {
      int i = 0;
      for (; a[i].startsWith("-D"); i++)
         System.setProperty(a[i].substring(2, a[i].indexOf('=')), a[i].substring(a[i].indexOf('=') + 1));
      System.setProperty("java.awt.headless", "false");
      if (ClientRun.class.getClassLoader() == ClassLoader.getSystemClassLoader())
      {
         // as the launcher does: the client runs in the product's class loader (AllianceBoot), this class with it
         String here = new File(ClientRun.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
         System.setProperty("com.valranix.alliance.boot", here + File.pathSeparator + System.getProperty("com.valranix.alliance.boot"));
         List<String> boot = new ArrayList<>(Arrays.asList(a));
         boot.add(0, ClientRun.class.getName());
         AllianceBoot.main(boot.toArray(new String[0]));
         return;
      }
      final Class<?> client = Class.forName(a[i]);
      final String[] args = Arrays.copyOfRange(a, i + 1, a.length);
      Thread commands = new Thread(() -> {
         try
         {
            BufferedReader r = new BufferedReader(new InputStreamReader(System.in));
            int n = 0;
            for (String line; (line = r.readLine()) != null;)
            {
               String reply;
               try
               {
                  reply = command(line.trim());
               }
               catch (Throwable ex)
               {
                  ex.printStackTrace();
                  Throwable c = ex.getCause() != null ? ex.getCause() : ex;
                  reply = "failed: " + c + (c.getStackTrace().length > 0 ? " at " + c.getStackTrace()[0] : "");
               }
               System.out.println("reply " + ++n + " " + reply);
            }
         }
         catch (IOException ex)
         {
            ex.printStackTrace();
         }
      });
      commands.setDaemon(true);
      commands.start();
      client.getMethod("main", String[].class).invoke(null, (Object) args);
   }

   static String command(String line) throws Exception
   {
      String[] w = line.split(" ", 2);
      switch (w[0])
      {
         case "cancel": // cancels the Open/Create dialog
            click(dialog("Open or Create Workspace"), "Cancel");
            return "cancelled";
         case "workspace": // workspace NAME: the root view and palette of the client window on workspace NAME
            return shown((JFrame) waitFor(() -> window(x -> x instanceof JFrame && ((JFrame) x).getTitle().contains(" - " + w[1] + " on "))));
         case "disabled": // the disabled items of the menus, each opened as by its user
         {
            List<String> off = new ArrayList<>();
            for (MenuElement m : frame().getJMenuBar().getSubElements())
               edt(() -> {
                  ((JMenu) m).doClick(0);
                  for (Component e : ((JMenu) m).getMenuComponents())
                     if (e instanceof JMenuItem && !e.isEnabled()) off.add(((JMenuItem) e).getText());
                  MenuSelectionManager.defaultManager().clearSelectedPath();
                  return null;
               });
            return off.toString();
         }
         case "popup": // popup ITEM: the context menu of the root view, then its item ITEM
         {
            Component c = ((AllianceClient) frame().getRootPane()).centerPanel.getComponent(0);
            popup(c, new Rectangle(c.getSize()), w[1]);
            Thread.sleep(2000);
            return shown(frame());
         }
         case "close": // close TITLE: closes the dialog whose title starts with TITLE
         {
            Window d = dialog(w[1]);
            click(d, "OK");
            return "closed";
         }
         case "call": // call CLASS METHOD [ARG]: a static String METHOD(String) of CLASS (a test's steps) run here
         {
            String[] c = w[1].split(" ", 3);
            return (String) Class.forName(c[0]).getMethod(c[1], String.class).invoke(null, c.length > 2 ? c[2] : null);
         }
         default:
            return "unknown command";
      }
   }

   /** The root view's class and the number of palette tools; "tabs=N" for a notebook. */
   static String shown(JFrame f) throws Exception
   {
      return edt(() -> {
         AllianceClient c = (AllianceClient) f.getRootPane();
         Component root = c.centerPanel.getComponentCount() == 0 ? null : c.centerPanel.getComponent(0);
         JTabbedPane tabs = root instanceof Container ? (JTabbedPane) find(root, x -> x instanceof JTabbedPane) : null;
         StringBuilder palette = new StringBuilder();
         for (Object k : c.palette.getCategories())
            palette.append(" ").append(((GFToolCategory) k).getDescription()).append("=").append(((GFToolCategory) k).getTools().size());
         return (root == null ? "none" : root.getClass().getSimpleName()) + (tabs == null ? "" : " tabs=" + tabs.getTabCount()) + palette;
      });
   }

   static JFrame frame() throws Exception
   {
      return (JFrame) waitFor(() -> window(x -> x instanceof JFrame && ((JFrame) x).getTitle().contains(" - ")));
   }

   /** The dialog on screen whose title starts with title (waits for it). */
   static JDialog dialog(String title) throws Exception
   {
      return (JDialog) waitFor(() -> window(x -> x instanceof JDialog && ((JDialog) x).getTitle().startsWith(title)));
   }

   /** TEXT in the text field of the dialog TITLE, then OK; waits for the dialog to close. */
   static void nameInDialog(String title, String text) throws Exception
   {
      Window d = dialog(title);
      JTextField name = (JTextField) waitFor(() -> find(d, x -> x instanceof JTextField));
      edt(() -> { name.setText(text); return null; });
      click(d, "OK");
      waitFor(() -> d.isShowing() ? null : "");
   }

   /** The popup of c opened by a right click in the middle of r (in c), then its item of name or text ITEM, clicked later (it may open a modal dialog). */
   static void popup(Component c, Rectangle r, String item) throws Exception
   {
      Robot robot = robot(c, r.x + r.width / 2, r.y + r.height / 2);
      robot.mousePress(InputEvent.BUTTON3_DOWN_MASK);
      robot.mouseRelease(InputEvent.BUTTON3_DOWN_MASK);
      JMenuItem i = (JMenuItem) waitFor(() -> edt(() -> {
         for (Window x : Window.getWindows())
         {
            Component m = find(x, b -> b instanceof JPopupMenu && b.isShowing());
            if (m != null) return find(m, b -> b instanceof JMenuItem && (item.equals(b.getName()) || item.equals(((JMenuItem) b).getText())));
         }
         return null;
      }));
      SwingUtilities.invokeLater(() -> {
         MenuSelectionManager.defaultManager().clearSelectedPath();
         i.doClick();
      });
   }

   /** A robot with the mouse at X,Y in c and keys pressed, c's window in front (the client's windows and dialogs overlap). */
   static Robot robot(Component c, int x, int y, int... keys) throws Exception
   {
      edt(() -> { SwingUtilities.getWindowAncestor(c).toFront(); return null; });
      Point p = c.getLocationOnScreen();
      Robot robot = new Robot();
      robot.setAutoDelay(60);
      for (int k : keys)
         robot.keyPress(k);
      robot.mouseMove(p.x + x, p.y + y);
      return robot;
   }

   static Window window(Predicate<Window> p)
   {
      for (Window x : Window.getWindows())
         if (x.isShowing() && p.test(x)) return x;
      return null;
   }

   /** The newest link on the page of canvas c, or null. */
   static AllianceLinkGO newestLink(GFDrawingCanvas c)
   {
      AllianceLinkGO last = null;
      for (Object g : c.getManager().getChildren())
         if (g instanceof AllianceLinkGO) last = (AllianceLinkGO) g;
      return last;
   }

   static Component find(Component c, Predicate<Component> p)
   {
      if (p.test(c)) return c;
      Component[] kids = c instanceof JMenu ? ((JMenu) c).getMenuComponents() : c instanceof Container ? ((Container) c).getComponents() : new Component[0];
      for (Component k : kids)
      {
         Component f = find(k, p);
         if (f != null) return f;
      }
      return null;
   }

   static void click(Container c, String text) throws Exception
   {
      AbstractButton b = (AbstractButton) waitFor(() -> find(c, x -> x instanceof AbstractButton && text.equals(((AbstractButton) x).getText()) && x.isEnabled()));
      SwingUtilities.invokeLater(b::doClick);
   }

   static <T> T edt(Callable<T> c) throws Exception
   {
      Object[] r = new Object[1];
      Exception[] ex = new Exception[1];
      SwingUtilities.invokeAndWait(() -> {
         try
         {
            r[0] = c.call();
         }
         catch (Exception e)
         {
            ex[0] = e;
         }
      });
      if (ex[0] != null) throw ex[0];
      @SuppressWarnings("unchecked")
      T t = (T) r[0];
      return t;
   }

   /** Calls c until it gives something (at most 2 minutes). */
   static Object waitFor(Callable<Object> c) throws Exception
   {
      long end = System.currentTimeMillis() + 120000;
      for (Object o; System.currentTimeMillis() < end; Thread.sleep(300))
         if ((o = c.call()) != null) return o;
      throw new IllegalStateException("timed out");
   }
}
