/*
 * Tests the form-to-SQL tool. HTMLSupport parsing of form fields into rows is checked, and so is
 * its database type lookup after a failed connection. Where a display exists, Frame1 is checked
 * creating a Derby table from a parsed form and reporting a refused HTTP PUT. The driver and
 * connection URL are static fields on HTMLSupport, so each database test sets them before use. The
 * in-memory formtosql database is shared by the tests in this JVM.
 */
package com.valranix.databaseforms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.junit.Assume.assumeFalse;

import com.sun.net.httpserver.HttpServer;

import java.awt.GraphicsEnvironment;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class FormToSQLTest
{
   /**
    * The second form is there to check that getFormNames lists both forms in page order, and that
    * parsing "survey" picks up none of its fields.
    */
   static final String PAGE = "<html><body>"
         + "<form name=\"survey\" action=\"x\">"
         + "<input type=\"text\" name=\"person\" size=\"20\">"
         + "<input type=\"radio\" name=\"color\" value=\"red\"><input type=\"radio\" name=\"color\" value=\"yellow\">"
         + "<input type=\"checkbox\" name=\"extras\" value=\"ham\"><input type=\"checkbox\" name=\"extras\" value=\"cheese\">"
         + "<select name=\"lunch\"><option value=\"soup\">Soup</option><option value=\"salad\">Salad</option></select>"
         + "<textarea name=\"notes\" cols=\"10\" rows=\"4\"></textarea>"
         + "<input type=\"submit\" value=\"Send\">"
         + "</form>"
         + "<form name=\"other\"><input type=\"text\" name=\"x\" size=\"5\"><select name=\"y\"><option value=\"z\">Z</option></select></form>"
         + "</body></html>";

   /**
    * Builds one expected field row, in which only the name, size and element kind vary.
    */
   static List<Object> row(String name, int size, String element)
   {
      return Arrays.<Object>asList(name, "VARCHAR", size, false, false, "", element);
   }

   /** Radio buttons take their longest value, checkboxes all values joined by one separator each. */
   @Test
   public void formPageGivesFormNamesAndFields() throws Exception
   {
      HTMLSupport hs = new HTMLSupport();
      assertEquals(Arrays.asList("survey", "other"), hs.getFormNames(PAGE));
      List<List> fields = hs.parseHTMLFile(PAGE, "survey");
      // Expected sizes are traced as follows. "person" takes its size attribute, 20. "lunch" takes
      // the longest option value, "salad", giving 5. "notes" takes cols times rows, 10×4=40.
      // "color" takes its longest value, "yellow", giving 6. "extras" gives "ham" plus one
      // separator plus "cheese", 3+1+6=10. Radios and checkboxes come after the other fields.
      assertEquals(Arrays.asList(row("person", 20, "text"), row("lunch", 5, "select"), row("notes", 40, "textarea"),
            row("color", 6, "radio"), row("extras", 10, "checkbox")), fields);
   }

   /** Attributes left out take their HTML defaults: no type is text, a checkbox's value is "on"; an unnamed form is passed over. */
   @Test
   public void attributesLeftOutDoNotStopTheParse() throws Exception
   {
      String page = "<html><body><form><input name=\"a\"></form><form name=\"bare\"><input name=\"who\">"
            + "<input type=\"checkbox\" name=\"ok\"><select name=\"pick\"><option>Soup</option></select></form></body></html>";
      HTMLSupport hs = new HTMLSupport();
      // The unnamed first form appears as null.
      assertEquals(Arrays.asList(null, "bare"), hs.getFormNames(page));
      // A text input with no size gives 0. An option with no value attribute also gives 0, so
      // option text does not count. A checkbox's default value "on" gives 2.
      assertEquals(Arrays.asList(row("who", 0, "text"), row("pick", 0, "select"), row("ok", 2, "checkbox")),
            hs.parseHTMLFile(page, "bare"));
   }

   /** A failed first connection, e.g. before the preferences are set right, is not remembered as an empty type list. */
   @Test
   public void typesAreReadAgainAfterAFailedConnection() throws Exception
   {
      HTMLSupport hs = new HTMLSupport();
      HTMLSupport.databaseDriver = "org.apache.derby.jdbc.EmbeddedDriver";
      // With create=false, the missing database cannot be opened, so getNewFormField reports
      // "error".
      HTMLSupport.databaseConnectionURL = "jdbc:derby:memory:notthere;create=false";
      assertEquals("error", hs.getNewFormField()[1]);
      HTMLSupport.databaseConnectionURL = "jdbc:derby:memory:formtosql;create=true";
      // The URL now works, so VARCHAR must be found; the failed attempt must not have left an
      // empty list behind.
      assertTrue(hs.getDatabaseTypes().contains("VARCHAR"));
   }

   /** Needs a display (Frame1 is a JFrame): skipped without one. */
   @Test
   public void frameCreatesTableFromForm() throws Exception
   {
      // Frame1 cannot be built without a display.
      assumeFalse(GraphicsEnvironment.isHeadless());
      HTMLSupport.databaseDriver = "org.apache.derby.jdbc.EmbeddedDriver";
      HTMLSupport.databaseConnectionURL = "jdbc:derby:memory:formtosql;create=true";
      Frame1 frame = new Frame1();
      try {
         frame.populateTable(frame.hs.parseHTMLFile(PAGE, "survey"));
         frame.jTextTableName.setText("survey");
         // Ticks column 4 of the first row (person); the check below finds PERSON as the only
         // primary key column.
         frame.dtm.setValueAt(Boolean.TRUE, 0, 4);
         // Dropping first lets the second createTable succeed after the first one has made the
         // table.
         for (int i = 0; i < 2; i++) { // the second time, the table made first is dropped
            frame.hs.dropTable("survey");
            frame.hs.createTable(frame.generateCreateTableStatement());
         }
      } finally {
         frame.dispose();
      }
      try (Connection con = DriverManager.getConnection(HTMLSupport.databaseConnectionURL)) {
         List<String> columns = new ArrayList<String>();
         // Derby keeps unquoted names in upper case, in schema APP.
         try (ResultSet rs = con.getMetaData().getColumns(null, "APP", "SURVEY", null)) {
            while (rs.next()) {
               // Each column is written as "NAME TYPE(size)", with " NOT NULL" added when
               // IS_NULLABLE is "NO".
               columns.add(rs.getString("COLUMN_NAME") + " " + rs.getString("TYPE_NAME") + "(" + rs.getInt("COLUMN_SIZE") + ")"
                     + (rs.getString("IS_NULLABLE").equals("NO") ? " NOT NULL" : ""));
            }
         }
         assertEquals(Arrays.asList("PERSON VARCHAR(20) NOT NULL", "LUNCH VARCHAR(5) NOT NULL", "NOTES VARCHAR(40) NOT NULL",
               "COLOR VARCHAR(6) NOT NULL", "EXTRAS VARCHAR(10) NOT NULL"), columns);
         try (ResultSet rs = con.getMetaData().getPrimaryKeys(null, "APP", "SURVEY")) {
            assertTrue(rs.next());
            assertEquals("PERSON", rs.getString("COLUMN_NAME"));
            assertFalse(rs.next());
         }
      }
   }

   /** Save Names to an HTTP URL reports a PUT that the server refuses. */
   @Test
   public void refusedPutOfTheNamesIsReported() throws Exception
   {
      assumeFalse(GraphicsEnvironment.isHeadless());
      HTMLSupport.databaseDriver = "org.apache.derby.jdbc.EmbeddedDriver";
      HTMLSupport.databaseConnectionURL = "jdbc:derby:memory:formtosql;create=true";
      // Port 0 lets the system pick a free port on the loopback address.
      HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
      // The handler reads the whole body, then answers 403 with a length of -1, meaning no body.
      server.createContext("/", x -> { x.getRequestBody().readAllBytes(); x.sendResponseHeaders(403, -1); x.close(); });
      server.start();
      Frame1 frame = new Frame1();
      try {
         // A refused PUT must come back as an IOException. Returning normally fails the test.
         frame.putBytes(new URL("http://localhost:" + server.getAddress().getPort() + "/names.txt"), "a,b".getBytes(), 0, 3);
         fail("the refused PUT passed");
      } catch (IOException expected) {
      } finally {
         frame.dispose();
         server.stop(0);
      }
   }
}
