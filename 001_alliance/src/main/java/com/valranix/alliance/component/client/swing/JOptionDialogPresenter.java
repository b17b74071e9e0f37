package com.valranix.alliance.component.client.swing;

import com.valranix.alliance.util.AllianceIOUtil;
import com.valranix.alliance.util.SystemUtil;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.plaf.OptionPaneUI;

/**
 * Static helpers mirroring JOptionPane's show methods. Each returns the pane itself rather than a
 * choice; read the outcome with getResults and getInputValue. Messages and values are Serializable
 * because the dialog may run in a separate JVM.
 */
public class JOptionDialogPresenter {

  private JOptionDialogPresenter() { }

  /**
   * Shows a question-message dialog requesting input from the user.
   *
   * @param  message   the {@code Serializable} to display
   * @return a {@code JOptionPane}
   *        representing the query from the user
   *
   * @see #showInputDialog(Component, Serializable)
   */
  public static JOptionPane showInputDialog(Serializable message) {
    return showInputDialog(null, message);
  }

  /**
   * Shows a question-message dialog requesting input from the user, with
   * the input value initialized to {@code initialSelectionValue}.
   *
   * @param  message   the {@code Serializable} to display
   * @param initialSelectionValue the value used to initialize the input
   *         field
   * @return a {@code JOptionPane}
   *        representing the query from the user
   *
   * @see #showInputDialog(Component, Serializable, Serializable)
   */
  public static JOptionPane showInputDialog(Serializable message, Serializable initialSelectionValue) {
    return showInputDialog(null, message, initialSelectionValue);
  }

  /**
   * Shows a question-message dialog requesting input from the user
   * parented to {@code parentComponent}. The input value will be
   * initialized to {@code null}.
   *
   * @param parentComponent  the parent {@code Component} for the
   *  dialog
   * @param message     the {@code Serializable} to display
   * @return a {@code JOptionPane}
   *        representing the query from the user
   *
   * @see #showInputDialog(Component, Serializable, Serializable)
   */
  public static JOptionPane showInputDialog(Component parentComponent, Serializable message) {
    return showInputDialog(parentComponent, message, null);
  }

  /**
   * Shows a question-message dialog requesting input from the user and
   * parented to {@code parentComponent}.
   *
   * @param parentComponent  the parent {@code Component} for the
   *     dialog
   * @param message     the {@code Serializable} to display
   * @param initialSelectionValue the value used to initialize the input
   *     field
   * @return a {@code JOptionPane}
   *        representing the query from the user
   */
  public static JOptionPane showInputDialog(Component parentComponent, Serializable message,
                                         Serializable initialSelectionValue) {
    return showInputDialog(parentComponent, message, UIManager.getString("OptionPane.inputDialogTitle"),
                        JOptionPane.QUESTION_MESSAGE, null, null, initialSelectionValue);
  }

  /**
   * Shows a dialog displaying a message, requesting input from the user
   * and parented to {@code parentComponent}.
   *
   * @param parentComponent the parent {@code Component} for the
   *     dialog
   * @param message     the {@code Serializable} to display
   * @param title       the {@code String} to display in the dialog
   *    title bar
   * @param messageType the type of message to be displayed
   * @return a {@code JOptionPane}
   *        representing the query from the user
   */
  public static JOptionPane showInputDialog(Component parentComponent, Serializable message,
                               String title, int messageType) {
    return showInputDialog(parentComponent, message, title, messageType, null, null, null);
  }

  /**
   * Prompts the user for input in a blocking dialog where the
   * initial selection, possible selections, and all other
   * options can be specified. The user will able to choose
   * from {@code selectionValues}, where {@code null} implies the
   * user can input
   * whatever they wish, usually by means of a {@code JTextField}.
   * {@code initialSelectionValue} is the initial value to prompt
   * the user with. It is up to the UI to decide how best to represent
   * the {@code selectionValues}, but usually a {@code JComboBox},
   * {@code JList}, or {@code JTextField} will be used.
   *
   * @param parentComponent the parent {@code Component} for the
   *     dialog
   * @param message the {@code Serializable} to display
   * @param title the {@code String} to display in the dialog
   *    title bar
   * @param messageType the type of message that is to be displayed:
   *     {@code ERROR_MESSAGE}, {@code INFORMATION_MESSAGE},
   *     {@code WARNING_MESSAGE}, {@code QUESTION_MESSAGE},
   *     or {@code PLAIN_MESSAGE}
   * @param icon the {@code Icon} image to display
   * @param selectionValues an array of {@code Serializable}s that
   *     gives the possible selections
   * @param initialSelectionValue the value used to initialize the input
   *     field
   * @return a {@code JOptionPane}
   *        representing the query from the user
   */
  public static JOptionPane showInputDialog(Component parentComponent,
      Serializable message, String title, int messageType, Icon icon,
      Serializable [] selectionValues, Serializable initialSelectionValue) {
    // Input dialogs pass the choices as selection values for an input field, not as option
    // buttons.
    return showOptionDialog(parentComponent, message, title,
        JOptionPane.OK_CANCEL_OPTION, messageType, icon,
        selectionValues, initialSelectionValue, true);
  }


  /**
   * Brings up a dialog with the options
   * {@code Yes}, {@code No} and {@code Cancel};
   * with the title, {@code Select an Option}.
   *
   * @param parentComponent the parent {@code Component} for the
   *     dialog
   * @param message     the {@code Serializable} to display
   * @return a {@code JOptionPane} representing the selection value
   *           ({@code YES_OPTION}, {@code NO_OPTION}, or {@code CANCEL_OPTION})
   */
  public static JOptionPane showConfirmDialog(Component parentComponent,
      Serializable message) {
    return showConfirmDialog(parentComponent, message, UIManager.getString("OptionPane.titleText"),
        JOptionPane.YES_NO_CANCEL_OPTION);
  }

  /**
   * Brings up a dialog where the number of choices is determined
   * by the {@code optionType} parameter.
   *
   * @param parentComponent the parent {@code Component} for the
   *     dialog
   * @param message     the {@code Serializable} to display
   * @param title       the {@code String} to display in the dialog
   *         title bar
   * @param optionType  an int designating the options available on the dialog:
   *                    {@code YES_NO_OPTION}, or
   *                    {@code YES_NO_CANCEL_OPTION},
   * @return a {@code JOptionPane} representing the selected value
   */
  public static JOptionPane showConfirmDialog(Component parentComponent,
      Serializable message, String title, int optionType) {
    return showConfirmDialog(parentComponent, message, title,
        optionType, JOptionPane.QUESTION_MESSAGE);
  }

  /**
   * Brings up a dialog where the number of choices is determined
   * by the {@code optionType} parameter, where the
   * {@code messageType}
   * parameter determines the icon to display.
   * The {@code messageType} parameter is primarily used to supply
   * a default icon from the Look and Feel.
   *
   * @param parentComponent the parent {@code Component} for the
   *     dialog
   * @param message     the {@code Serializable} to display
   * @param title       the {@code String} to display in the
   *          dialog title bar
   * @param optionType  an integer designating the options available on the
   *          dialog: {@code YES_NO_OPTION},
   *          {@code YES_NO_CANCEL_OPTION},
   *          or {@code OK_CANCEL_OPTION}
   * @param messageType an integer designating the kind of message this is;
   *          primarily used to determine the icon from the
   *          pluggable Look and Feel: {@code ERROR_MESSAGE},
   *          {@code INFORMATION_MESSAGE},
   *          {@code WARNING_MESSAGE},
   *          {@code QUESTION_MESSAGE},
   *          or {@code PLAIN_MESSAGE}
   * @return a {@code JOptionPane} reflecting the option
   * @see #getResults(JOptionPane)
   */
  public static JOptionPane showConfirmDialog(Component parentComponent,
      Serializable message, String title, int optionType, int messageType) {
    return showConfirmDialog(parentComponent, message, title, optionType,
        messageType, null);
  }

  /**
   * Brings up a dialog with a specified icon, where the number of
   * choices is determined by the {@code optionType} parameter.
   * The {@code messageType} parameter is primarily used to supply
   * a default icon from the Look and Feel.
   *
   * @param parentComponent the parent {@code Component} for the
   *     dialog
   * @param message     the {@code Serializable} to display
   * @param title       the {@code String} to display in the
   *         dialog title bar
   * @param optionType  an int designating the options available on the dialog:
   *                    {@code YES_NO_OPTION},
   *                    {@code YES_NO_CANCEL_OPTION},
   *                    or {@code OK_CANCEL_OPTION}
   * @param messageType an integer designating the kind of message this is,
   *                    primarily used to determine the icon from the pluggable
   *                    Look and Feel: {@code ERROR_MESSAGE},
   *                    {@code INFORMATION_MESSAGE},
   *                    {@code WARNING_MESSAGE},
   *                    {@code QUESTION_MESSAGE},
   *                    or {@code PLAIN_MESSAGE}
   * @param icon        the icon to display in the dialog
   * @return a {@code JOptionPane} representing the option
   * @see #getResults(JOptionPane)
   */
  public static JOptionPane showConfirmDialog(Component parentComponent,
      Serializable message, String title, int optionType, int messageType, Icon icon) {
    return showOptionDialog(parentComponent, message, title, optionType,
        messageType, icon, null, null);
  }

  /**
   * Brings up an information message dialog titled "Message".
   *
   * @param parentComponent determines the {@code Frame}
   *              in which the dialog is displayed; if
   *              {@code null}, or if the
   *              {@code parentComponent} has no
   *              {@code Frame}, a
   *              default {@code Frame} is used
   * @param message   the {@code Serializable} to display
   */
  public static void showMessageDialog(Component parentComponent,
      Serializable message) {

    showMessageDialog(parentComponent, message, UIManager.getString("OptionPane.messageDialogTitle"),
        JOptionPane.INFORMATION_MESSAGE);
  }


  /**
   * Brings up a dialog that displays a message using a default
   * icon determined by the {@code messageType} parameter.
   *
   * @param parentComponent determines the {@code Frame} in
   *    which the dialog is displayed; if
   *    {@code null}, or if the
   *    {@code parentComponent} has no
   *    {@code Frame}, a default
   *    {@code Frame} is used
   * @param message     the {@code Serializable} to display
   * @param title       the title string for the dialog
   * @param messageType the type of message to be displayed:
   *                 {@code ERROR_MESSAGE},
   *                 {@code INFORMATION_MESSAGE},
   *                 {@code WARNING_MESSAGE},
   *                 {@code QUESTION_MESSAGE},
   *                 or {@code PLAIN_MESSAGE}
   * @return a {@code JOptionPane} representing the selection
   */
  public static JOptionPane showMessageDialog(Component parentComponent,
      Serializable message, String title, int messageType) {
    return showMessageDialog(parentComponent, message, title, messageType, null);
  }

  /**
   * Brings up a dialog displaying a message, specifying all parameters.
   *
   * @param parentComponent determines the {@code Frame} in which the
   *              dialog is displayed; if {@code null},
   *              or if the {@code parentComponent} has no
   *              {@code Frame}, a default {@code Frame} is used
   * @param message     the {@code Serializable} to display
   * @param title       the title string for the dialog
   * @param messageType the type of message to be displayed:
   *                    {@code ERROR_MESSAGE},
   *                    {@code INFORMATION_MESSAGE},
   *                    {@code WARNING_MESSAGE},
   *                    {@code QUESTION_MESSAGE},
   *                    or {@code PLAIN_MESSAGE}
   * @param icon        an icon to display in the dialog that helps the user
   *                    identify the kind of message that is being displayed
   * @return a {@code JOptionPane} representing the selection
   */
  public static JOptionPane showMessageDialog(Component parentComponent,
      Serializable message, String title,int messageType, Icon icon) {
    return showOptionDialog(parentComponent, message, title,
        JOptionPane.DEFAULT_OPTION, messageType, icon, null, null);
  }

  /**
   * Brings up a dialog with a specified icon, where the initial
   * choice is determined by the {@code initialValue} parameter and
   * the number of choices is determined by the {@code optionType} parameter.
   * <p>
   * If {@code optionType} is {@code YES_NO_OPTION},
   * or {@code YES_NO_CANCEL_OPTION}
   * and the {@code options} parameter is {@code null},
   * then the options are
   * supplied by the Look and Feel.
   * <p>
   * The {@code messageType} parameter is primarily used to supply
   * a default icon from the Look and Feel.
   *
   * @param parentComponent determines the {@code Frame}
   *              in which the dialog is displayed; if
   *              {@code null}, or if the
   *              {@code parentComponent} has no
   *              {@code Frame}, a
   *              default {@code Frame} is used
   * @param message       the {@code Serializable} to display
   * @param title        the title string for the dialog
   * @param optionType    an integer designating the options available
   *                      on the dialog: {@code YES_NO_OPTION},
   *                      {@code YES_NO_CANCEL_OPTION},
   *                      or {@code OK_CANCEL_OPTION}
   * @param messageType   an integer designating the kind of message this is,
   *                      primarily used to determine the icon from the
   *                      pluggable Look and Feel: {@code ERROR_MESSAGE},
   *                      {@code INFORMATION_MESSAGE},
   *                      {@code WARNING_MESSAGE},
   *                      {@code QUESTION_MESSAGE},
   *                      or {@code PLAIN_MESSAGE}
   * @param icon          the icon to display in the dialog
   * @param options       an array of objects indicating the possible choices
   *                      the user can make; if the objects are components, they
   *                      are rendered properly; non-{@code String}
   *                      objects are
   *                      rendered using their {@code toString} methods;
   *                      if this parameter is {@code null},
   *                      the options are determined by the Look and Feel
   * @param initialValue  the object that represents the default selection
   *                      for the dialog; only meaningful if {@code options}
   *                      is used; can be {@code null}
   * @return a {@code JOptionPane} representing the function
   * @see #getResults(JOptionPane)
   */
  public static JOptionPane showOptionDialog(Component parentComponent,
      Serializable message, String title, int optionType, int messageType, Icon icon,
      Serializable[] options, Serializable initialValue) {
    return showOptionDialog(parentComponent, message, title, optionType,
        messageType, icon, options, initialValue, false);
  }

  @SuppressWarnings({"serial", "unchecked"})
  private static JOptionPane showOptionDialog(Component parentComponent, Serializable message,
                               String title, int optionType, int messageType, Icon icon,
                               Serializable[] options, Serializable initialValue, boolean wantsInput) {
    // With input, the selection values and initial selection are set separately and the buttons
    // come from optionType. Without input, options become the buttons.
    JOptionPane pane;
    if (wantsInput) {
      pane = new JOptionPane(message, messageType, optionType, icon, null, null);
      pane.setWantsInput(true);
      pane.setSelectionValues(options);
      pane.setInitialSelectionValue(initialValue);
    } else {
      pane = new JOptionPane(message, messageType, optionType, icon, options, initialValue);
    }

    // handle "display" and headless cases by shelling out into another Java JVM
    Object displayName = parentComponent instanceof JComponent ? (String)((JComponent)parentComponent).getClientProperty("display") : null;
    if (displayName instanceof String || GraphicsEnvironment.isHeadless()) {
      // Request for the child. Every value must survive Java serialization, including the icon. A
      // value that cannot be serialized ends in the IllegalStateException thrown below.
      Map args = new HashMap(9);
      args.put("message",message);
      args.put("title",title);
      args.put("optionType",optionType);
      args.put("messageType",messageType);
      args.put("icon",icon);
      args.put("options",options);
      args.put("initialValue",initialValue);
      args.put("wantsInput",wantsInput);
      // Only the UI delegate's class name is sent, so the child can build the same delegate. The
      // child creates it through a no-argument constructor.
      args.put("optionPaneUIClassName",pane.getUI().getClass().getName());
      try {
        String[] jvmArgs = null;
        if (System.getProperty("os.name").startsWith("Mac"))
          jvmArgs = new String[] { "-Xdock:name=" + title };
        String[] envp = null;
        if (displayName instanceof String) {
          // The child's DISPLAY is set to the client property's value.
          envp = new String[] { "DISPLAY=" + displayName };
        }
        Process proc = SystemUtil.execJava(JOptionDialogPresenter.class.getName(),jvmArgs,null,envp);
        try {
          ObjectOutputStream os = new ObjectOutputStream(new BufferedOutputStream(proc.getOutputStream()));
          os.writeObject(args);
          // Closing flushes the buffered request and ends the child's stdin. The child reads exactly
          // one object and then shows the dialog.
          os.close();
          try {
            // Blocks until the child closes the dialog and writes its result map.
            ObjectInputStream is = new ObjectInputStream(new BufferedInputStream(proc.getInputStream()));
            Map results = (Map)is.readObject();
            // The message, value and input come back as deserialized copies, not the caller's
            // original objects.
            pane.setMessage(results.get("message"));
            pane.setValue(results.get("value"));
            if (wantsInput) {
              pane.setInputValue(results.get("inputValue"));
            }
          } catch (Throwable ex) {
            String errormsg = new String(AllianceIOUtil.getBytes(proc.getErrorStream()));
            throw new IllegalStateException(errormsg);
          }
        } finally {
          try {
            proc.getInputStream().close();
            proc.getErrorStream().close();
          } catch (java.io.IOException ignored) {
          }
          proc.destroy();
        }
      } catch (Throwable ex) {
        throw new IllegalStateException(ex);
      }
      return pane;
    }

    // Local path: the dialog is parented to parentComponent and takes its component orientation,
    // or the root frame's when there is no parent.
    pane.setInitialValue(initialValue);
    pane.setComponentOrientation(
        (((parentComponent == null) ? JOptionPane.getRootFrame() : parentComponent)).getComponentOrientation());
    JDialog dialog = pane.createDialog(parentComponent, title);
    dialog.setResizable(true);
    pane.selectInitialValue();
    // The dialog is modal, so this blocks until the user closes it. The pane then holds the chosen
    // value.
    dialog.setVisible(true);
    dialog.dispose();
    return pane;
  }

  /**
   * Maps the pane's value to an int. A closed dialog (null value) gives CLOSED_OPTION. Without
   * custom options, the Integer the pane recorded is returned, such as YES_OPTION. With custom
   * options, the index of the chosen one is returned: picking "B" from {"A", "B", "C"} gives 1.
   */
  public static int getResults(JOptionPane pane) {
    Object selectedValue = pane.getValue();
    if (selectedValue == null)
      return JOptionPane.CLOSED_OPTION;
    Object[] options = pane.getOptions();
    if (options == null) {
      if (selectedValue instanceof Integer)
        return (Integer) selectedValue;
      return JOptionPane.CLOSED_OPTION;
    }
    // Matching uses equals, not identity, because after a child-JVM round trip the value is a copy
    // of the option. Options that match nothing give CLOSED_OPTION.
    int counter = 0, maxCounter = options.length;
    for (; counter < maxCounter; counter++) {
      if (options[counter].equals(selectedValue))
        return counter;
    }
    return JOptionPane.CLOSED_OPTION;
  }

  /**
   * Returns the typed or selected input. JOptionPane's uninitialized marker becomes null.
   */
  public static Object getInputValue(JOptionPane pane) {
    Object value = pane.getInputValue();
    if (value == JOptionPane.UNINITIALIZED_VALUE)
      return null;
    return value;
  }

  /**
   * Child-JVM entry point. It reads one request map from stdin, shows the dialog with no parent,
   * and writes one result map to stdout.
   */
  public static void main(String[] args) {
    try {
      ObjectInputStream is = new ObjectInputStream(new BufferedInputStream(System.in));
      Map optargs = (Map)is.readObject();
      boolean wantsInput = (Boolean)optargs.get("wantsInput");
      JOptionPane pane;
      if (wantsInput) {
        pane = new JOptionPane(optargs.get("message"),((Integer)optargs.get("messageType")),
            ((Integer)optargs.get("optionType")),(Icon)optargs.get("icon"),null,null);
        pane.setWantsInput(true);
        pane.setSelectionValues((Object[])optargs.get("options"));
        pane.setInitialSelectionValue(optargs.get("initialValue"));
      } else {
        pane = new JOptionPane(optargs.get("message"),((Integer)optargs.get("messageType")),
            ((Integer)optargs.get("optionType")),(Icon)optargs.get("icon"),
            (Object[])optargs.get("options"),optargs.get("initialValue"));
      }
      // The parent's UI delegate class is recreated here so the dialog looks the same. The class
      // must be loadable in the child JVM.
      String optionPaneUIClassName = (String)optargs.get("optionPaneUIClassName");
      if (optionPaneUIClassName != null) {
        @SuppressWarnings("unchecked")
        Class<OptionPaneUI> optionPaneUIClass = (Class<OptionPaneUI>)Class.forName(optionPaneUIClassName);
        @SuppressWarnings("deprecation")
        OptionPaneUI optionPaneUI = optionPaneUIClass.newInstance();
        pane.setUI(optionPaneUI);
      }
      JDialog dialog = pane.createDialog(null,(String)optargs.get("title"));
      dialog.setResizable(true);
      pane.selectInitialValue();
      dialog.setVisible(true);
      dialog.dispose();
      // inputValue is sent only for input dialogs. The message is returned so the caller's pane
      // holds the child's copy after the dialog closes.
      Map resultMap = new HashMap(wantsInput ? 3 : 2);
      if (wantsInput) {
        Object inputValue = pane.getInputValue();
        resultMap.put("inputValue",inputValue == JOptionPane.UNINITIALIZED_VALUE ? null : inputValue);
      }
      resultMap.put("value",pane.getValue());
      resultMap.put("message",pane.getMessage());
      ObjectOutputStream os = new ObjectOutputStream(new BufferedOutputStream(System.out));
      os.writeObject(resultMap);
      os.close();
      // Exits explicitly so the AWT threads started by the dialog do not keep the child JVM
      // running.
      System.exit(0);
    } catch (Throwable ex) {
      // The exception message goes to stderr, where the parent reads it. Closing stdout makes the
      // parent's readObject fail, so it falls into its error path.
      System.err.println(ex.getMessage());
      System.err.flush();
      System.out.close();
      System.exit(1);
    }
  }
}
