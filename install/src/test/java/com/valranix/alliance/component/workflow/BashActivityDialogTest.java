package com.valranix.alliance.component.workflow;

import static org.junit.Assert.assertEquals;

import com.valranix.alliance.component.client.WorkflowDeveloperClient;
import com.valranix.alliance.component.client.workflow.WorkflowActivityPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

/**
 * Through the FlowSpace client's dialog: Workflow > Activites > Create... (the item's
 * WorkflowDeveloperClient.displayCreateActivityDialog, in this JVM on a display) makes a Bash activity,
 * language picked in the dialog, on a server started from a copy of the install root (lib/bash); a
 * workflow using it runs its script.
 */
public class BashActivityDialogTest
{
   @Test
   public void createDialogMakesBashActivity() throws Exception
   {
      Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
      ScriptActivityTest.greetOnServer(w -> {
         // as the Create... item does
         Map<String, Object> map = new HashMap<String, Object>();
         map.put("workspace", w);
         map.put("implementsInterfaceName", WorkflowActivityPanel.ANY_INTERFACE_ACTIVITY_NAME);
         SwingUtilities.invokeLater(() -> WorkflowDeveloperClient.displayCreateActivityDialog(null, map));
         JDialog d = (JDialog) waitFor(() -> {
            for (Window x : Window.getWindows())
               if (x.isShowing() && x instanceof JDialog && "Create a Workflow Activity".equals(((JDialog) x).getTitle())) return x;
            return null;
         });
         click(d, "Advanced");
         SwingUtilities.invokeAndWait(() -> {
            List<Component> fields = all(d, JTextField.class), boxes = all(d, JComboBox.class);
            ((JTextField) fields.get(0)).setText("Greet");
            ((JComboBox<?>) boxes.get(1)).setSelectedItem("alliance");
            ((JTextField) fields.get(2)).setText("Greet");
            ((JComboBox<?>) boxes.get(0)).setSelectedItem("Bash");
         });
         click(d, "OK");
         waitFor(() -> d.isShowing() ? null : d);
         assertEquals("alliance.Greet", w.getActivityManager().getActivityInfoByName("Greet").getClassName());
      });
   }

   /** The components of type t under c, in tree order (a combo box's editor left out). */
   static List<Component> all(Component c, Class<?> t)
   {
      List<Component> l = new ArrayList<>();
      if (t.isInstance(c) && !(c.getParent() instanceof JComboBox)) l.add(c);
      if (c instanceof Container)
         for (Component k : ((Container) c).getComponents())
            l.addAll(all(k, t));
      return l;
   }

   static void click(Container c, String text) throws Exception
   {
      for (Component b : all(c, AbstractButton.class))
         if (text.equals(((AbstractButton) b).getText())) SwingUtilities.invokeLater(((AbstractButton) b)::doClick);
      Thread.sleep(500);
   }

   static Object waitFor(java.util.concurrent.Callable<Object> c) throws Exception
   {
      for (int i = 0; i < 400; i++, Thread.sleep(300))
      {
         Object o = c.call();
         if (o != null) return o;
      }
      throw new IllegalStateException("timed out");
   }
}
