/*
 * Runs the small command-line programs through their main methods. out runs one in this JVM and
 * captures standard out. java starts a child JVM with this JVM's options and class path, feeds it
 * standard input and returns its exit code and standard out. Several tests steer the child through
 * its working folder, environment or system properties. The last test sends a serialized request
 * map to JOptionDialogPresenter in a child JVM and reads back the answered map.
 */
package com.valranix.alliance.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valranix.alliance.component.client.swing.JOptionDialogPresenter;
import com.valranix.alliance.service.license.License;
import com.valranix.alliance.service.web.BrowserInfo;
import com.valranix.alliance.util.io.PrintWriter;

import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The small command-line programs, each run through its own main. */
public class UtilityProgramsTest
{
   @Rule public TemporaryFolder tmp = new TemporaryFolder();

   /**
    * A main that may throw checked exceptions, so out can take a lambda such as () ->
    * StatUtil.main(null).
    */
   interface Main { void run() throws Exception; }

   /** Runs a main in this JVM and returns what it printed on standard out. */
   static String out(Main m) throws Exception
   {
      PrintStream out = System.out;
      ByteArrayOutputStream o = new ByteArrayOutputStream();
      System.setOut(new PrintStream(o, true));
      // Standard out is restored in finally even when the main throws.
      try { m.run(); } finally { System.setOut(out); }
      return o.toString();
   }

   /** Runs java in dir with this JVM's options and class path, then args: exit code and standard out. */
   static String[] java(File dir, String in, Map<String, String> env, String... args) throws Exception
   {
      List<String> cmd = new ArrayList<>();
      cmd.add(System.getProperty("java.home") + "/bin/java");
      cmd.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
      cmd.add("-cp");
      cmd.add(System.getProperty("java.class.path"));
      cmd.addAll(Arrays.asList(args));
      // Standard error goes to this JVM's error stream, so child stack traces appear in the test
      // log while only standard out is returned.
      ProcessBuilder pb = new ProcessBuilder(cmd).directory(dir).redirectError(ProcessBuilder.Redirect.INHERIT);
      if (env != null) pb.environment().putAll(env);
      Process p = pb.start();
      p.getOutputStream().write(in.getBytes());
      // Closing standard input gives the child end of input, so a program reading to its end can
      // finish.
      p.getOutputStream().close();
      // Output is read in full before waitFor, so the child is never left blocked on a full output
      // pipe.
      String o = new String(p.getInputStream().readAllBytes());
      return new String[] { "" + p.waitFor(), o };
   }

   @Test
   public void searchExpressionMatchesTheSamplesAsItsCommentSays() throws Exception
   {
      // Each printed "isMatch = true" or "false" gives its first letter; 18 letters are expected,
      // three expressions times six sentences in print order.
      Matcher m = Pattern.compile("isMatch = (\\w)").matcher(out(() -> SearchExpression.main(null)));
      String verdicts = "";
      while (m.find()) verdicts += m.group(1);
      // "fee +fie -foo", "'has a fee' foo", "+fee +foo" against the six sample sentences
      assertEquals("ttffft" + "tftttt" + "ffftff", verdicts);
   }

   /** A prefixed phrase, a quoted word before other words, and a word with signs are taken as written. */
   @Test
   public void searchExpressionTakesPhrasesAndSignsLiterally()
   {
      SearchExpression e = new SearchExpression();
      e.setExpression("-\"no fee\" 'fee' c++");
      // "no fee" with its minus sign excludes the phrase. The unsigned 'fee' and c++ are each
      // enough alone, since the third sentence has no fee. "c here" fails, so c++ is not cut down
      // to c.
      assertEquals(Arrays.asList(true, false, true, false), Arrays.asList(e.match("a fee is due"),
         e.match("there is no fee"), e.match("we write c++ here"), e.match("we write c here")));
   }

   @Test
   public void statUtilPrintsBesselValues() throws Exception
   {
      String[] l = out(() -> StatUtil.main(null)).split("\\R");
      double[] expected = { 0.9816664, 0.1459181, 0.1134234, 0.6019072 };
      // Each of the first four lines has a five-character label before its number, which must
      // match within 1e-6.
      for (int i = 0; i < 4; i++)
         assertEquals(l[i], expected[i], Double.parseDouble(l[i].substring(5)), 1e-6);
   }

   @Test
   public void browserInfoParsesTheSampleAgents() throws Exception
   {
      String o = out(() -> BrowserInfo.main(null));
      assertTrue(o, o.contains("browserType: Opera\n  language: en\n  majorVersion: 6\n  minorVersion: 0\n  os: Windows 2000\n"));
      // The second sample sends an MSIE agent string, but the printed real fields show that it is
      // recognised as Opera 6.0.
      assertTrue(o, o.contains("browserType: MSIE\n  language: en\n  majorVersion: 5\n  minorVersion: 0\n"
         + "  os: Windows 2000\n  realBrowserType: Opera\n  realMajorVersion: 6\n  realMinorVersion: 0\n"));
   }

   @Test
   public void licenseListsNamesAndExitsByKindOfError() throws Exception
   {
      File d = tmp.getRoot();
      String l = License.class.getName();
      // License's main reads XML on standard input. The exit code "0" joined with the printed
      // lines gives "0 a b ", so the <x/> element is skipped.
      assertEquals("0 a b ", String.join(" ", java(d, "<licenses><license name='a'/><x/><license name='b'/></licenses>", null, l)).replace('\n', ' '));
      // A license without a name gives exit code 2, while an unclosed document or a wrong root
      // element gives 1.
      assertEquals("2", java(d, "<licenses><license name='a'/><license/></licenses>", null, l)[0]);
      assertEquals("1", java(d, "<licenses>", null, l)[0]);
      assertEquals("1", java(d, "<other/>", null, l)[0]);
   }

   @Test
   public void printWriterSelfTestWritesThroughTheDeserializedWriter() throws Exception
   {
      // The self-test writes foo.txt and foo.ser under a folder named "c:" relative to its working
      // folder, so that folder is made first.
      File d = tmp.newFolder(), c = new File(d, "c:");
      c.mkdir();
      assertEquals("0", java(d, "", null, PrintWriter.class.getName())[0]);
      assertEquals("Hello world!", new String(Files.readAllBytes(new File(c, "foo.txt").toPath())));
      assertTrue(new File(c, "foo.ser").length() > 0);
   }

   @Test
   public void bootExitsWithAnErrorWhenTheProgramCannotStart() throws Exception
   {
      // AllianceBoot asked to start a class that does not exist must exit with code 1.
      assertEquals("1", java(tmp.getRoot(), "", null, AllianceBoot.class.getName(), "no.such.Program")[0]);
   }

   /** Local names only: the host resolves through a hosts file, nslookup is a script naming an MX host here. */
   @Test
   public void systemUtilFindsNoSmtpServerWhenNoPort25Answers() throws Exception
   {
      File d = tmp.getRoot(), etc = tmp.newFolder("etc"), ns = new File(d, "nslookup");
      // The machine's host name is read from /proc and added to the hosts file, so the child
      // resolves it and the test names without any name server.
      String host = new String(Files.readAllBytes(Paths.get("/proc/sys/kernel/hostname"))).trim();
      Files.write(new File(d, "hosts").toPath(), ("127.0.0.1 box.alliance.test mail.alliance.test mx.alliance.test " + host + "\n").getBytes());
      Files.write(new File(etc, "smtp.ini").toPath(), "mail.alliance.test\n".getBytes());
      // The child's PATH holds only this folder, so this script runs as nslookup and names
      // mx.alliance.test as mail exchanger; java itself is started by full path.
      Files.write(ns.toPath(), "#!/bin/sh\nprintf 'Server: h\\nAddress: h\\n\\nx mail exchanger = 10 mx.alliance.test.\\n'\n".getBytes());
      ns.setExecutable(true);
      Map<String, String> env = new HashMap<>();
      env.put("PATH", d.getPath());
      String[] r = java(d, "", env, "-Djdk.net.hosts.file=hosts", "-Dcom.valranix.alliance.rootdir=" + d, SystemUtil.class.getName());
      assertEquals("email address: " + System.getProperty("user.name") + "@alliance.test\nSMTP server: null\n", r[1]);
   }

   /** A dialog message that answers its dialog shortly after it shows, as a user would. */
   public static class Answer extends JLabel implements HierarchyListener
   {
      /**
       * Registering for hierarchy events lets the label notice when the dialog holding it is
       * shown.
       */
      public Answer() { super("Answer?"); addHierarchyListener(this); }

      public void hierarchyChanged(HierarchyEvent e)
      {
         // Hierarchy events also come while the label is not showing; only a showing label has a
         // JOptionPane ancestor to answer.
         if (!isShowing()) return;
         Timer t = new Timer(300, a -> {
            JOptionPane p = (JOptionPane) SwingUtilities.getAncestorOfClass(JOptionPane.class, this);
            p.setInputValue("42");
            p.setValue(JOptionPane.OK_OPTION);
         });
         // One shot: after 300 ms it sets input "42" and OK once, and the dialog closes as if a
         // user had answered.
         t.setRepeats(false);
         t.start();
      }
   }

   /** Needs a display (CI runs under Xvfb). */
   @Test
   public void jOptionDialogPresenterAnswersARequestMapInAChildJvm() throws Exception
   {
      // Without DISPLAY the dialog cannot open, so the test is skipped rather than failed.
      Assume.assumeNotNull(System.getenv("DISPLAY"));
      Map<String, Object> req = new HashMap<>();
      // The Answer itself is serialized into the request; the child gets this class path, so it
      // can load Answer and show it as the message.
      req.put("message", new Answer());
      req.put("title", "Question");
      req.put("messageType", JOptionPane.QUESTION_MESSAGE);
      req.put("optionType", JOptionPane.OK_CANCEL_OPTION);
      req.put("wantsInput", true);
      Process p = SystemUtil.execJava(JOptionDialogPresenter.class.getName(), System.getProperty("java.class.path"), null, null, null);
      // Closing the ObjectOutputStream ends the child's standard input after the single map is
      // written.
      try (ObjectOutputStream o = new ObjectOutputStream(p.getOutputStream())) { o.writeObject(req); }
      // The reply map is read before waitFor; it must hold the typed input, the OK value and the
      // message sent back as an Answer.
      Map<?, ?> r = (Map<?, ?>) new ObjectInputStream(p.getInputStream()).readObject();
      assertEquals(0, p.waitFor());
      assertEquals("42", r.get("inputValue"));
      assertEquals(JOptionPane.OK_OPTION, r.get("value"));
      assertTrue(r.get("message") instanceof Answer);
   }
}
