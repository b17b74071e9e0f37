/*
 * Lets a user edit one property of a component in a small undecorated popup dialog, using the
 * JavaBeans PropertyEditor found for the property's type. Once editing is enabled, a single click
 * on the component while armed, or the F2 key, calls startEditing. startEditing builds a
 * DefaultCellEditor suited to the editor and shows it at the click point or at the component's
 * centre. When the cell editor stops, the editor takes the new value and its change event passes
 * it to setPropertyValue. The popup is then disposed and focus goes back to whatever owned it
 * before editing.
 */
package com.valranix.alliance.component.client.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;
import java.io.Serializable;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

public abstract class EditableSupport implements com.valranix.alliance.component.client.swing.Editable, Serializable
{
  /**
   * Milliseconds to wait after a single click before editing starts; a second click within this
   * time stops the timer. The field is static, so the value is shared by every instance.
   */
  public static int dClickInterval = 500;

  private boolean editable = false;
  /**
   * Read only when the mouse is pressed, so a click edits only if this was true at that moment.
   */
  private boolean armed = false;
  private Component editableFor = null;
  /**
   * Focus owner captured when editing starts and restored by stopEditing.
   */
  private Component saveFocusOwner = null;
  private Dialog popup;
  private final MouseListener mouseListener = new MouseAdapter() {
    // Snapshot of the outer armed flag taken at press time. It is cleared after every click, so a
    // press with a modifier key or a popup trigger leaves it false.
    boolean armed = false;
    Timer timer = null;

    public void mousePressed(MouseEvent e) {
      if (e.isPopupTrigger() || e.isAltDown() || e.isControlDown() ||
          e.isMetaDown() || e.isShiftDown()) return;
      armed = EditableSupport.this.isArmed();
    }

    protected void stopTimer() {
      if (timer == null) return;
      timer.stop();
      timer = null;
    }

    // Example: an armed single click starts a 500 ms timer. A second click inside that window
    // stops the timer, and its click count of 2 starts no new one, so a double click never opens
    // the editor.
    public void mouseClicked(MouseEvent e) {
      stopTimer();
      if (e.getClickCount() < 2 && armed) {
        timer = new Timer(dClickInterval,
            new ActionListener() {
              // Uses the position of the first click to place the popup.
              public void actionPerformed(ActionEvent evt) {
                stopTimer();
                startEditing(e.getPoint());
              }
            });
        timer.start();
      }
      armed = false;
    }
  };

  private final KeyListener keyListener = new KeyAdapter() {
    // Every key event on the component is consumed, and only F2 starts editing. The press and
    // release of F2 both reach here, and the second call returns early while a popup is open.
    private void handleKey(KeyEvent e) {
      if (e.getKeyCode() == KeyEvent.VK_F2)
        startEditing(null);
      e.consume();
    }
    public void keyTyped(KeyEvent e) {
      handleKey(e);
    }
    public void keyPressed(KeyEvent e) {
      handleKey(e);
    }
    public void keyReleased(KeyEvent e) {
      handleKey(e);
    }
  };

  private final PropertyChangeListener propertyEditorListener =
      new PropertyChangeListener() {
        // Ignores the event's contents and reads the editor's current value, so any change the
        // editor reports is written to the property.
        public void propertyChange(PropertyChangeEvent evt) {
          Object newValue = propertyEditor.getValue();
          setPropertyValue(newValue);
        }
      };

  PropertyEditor propertyEditor;

  public EditableSupport(Component editableFor) {
    this.editableFor = editableFor;
  }

  protected abstract Object getPropertyValue();
  protected abstract void setPropertyValue(Object aValue);
  protected abstract Class getPropertyType();

  public boolean isArmed() {
    return armed;
  }

  public void setArmed(boolean armed) {
    this.armed = armed;
  }

  /**
   * The property editor is looked up only on the first call and then reused. Editing does not
   * start when the type or its editor is null. The choice of component depends on the editor: its
   * own custom component if supported, a combo of tags, a text field of getAsText, or else a
   * read-only text field.
   */
  public void startEditing(Point atPoint) {

    if (popup != null) {
      return;
    }
    saveFocusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
    if (propertyEditor == null) {
      Class propertyType = getPropertyType();

      if (propertyType == null) {

        return;
      }

      PropertyEditor editor = PropertyEditorManager.findEditor(propertyType);

      if (editor == null) {
        return;
      }
      setPropertyEditor(editor);
    }

    Object value = getPropertyValue();
    propertyEditor.setValue(value);

    DefaultCellEditor cellEditor = null;
    if (propertyEditor.supportsCustomEditor()) {
      Component cellEditorComponent = propertyEditor.getCustomEditor();
      if (cellEditorComponent instanceof JComboBox) {
        cellEditor = new DefaultCellEditor((JComboBox) cellEditorComponent);
      } else if (cellEditorComponent instanceof JTextField) {
        // Width follows the value's text with a floor of 10 columns: "abc" gives 10, a
        // 14-character value gives 14.
        int cols = String.valueOf(value).length();
        JTextField jtf = (JTextField) cellEditorComponent;
        jtf.setColumns(cols < 10 ? 10 : cols);
        jtf.selectAll();
        cellEditor = new DefaultCellEditor(jtf);
      } else if (cellEditorComponent instanceof JCheckBox) {
        cellEditor = new DefaultCellEditor((JCheckBox) cellEditorComponent);
      } else {
        JTextField jtf = new JTextField(String.valueOf(value));
        jtf.setEditable(false);
        cellEditor = new DefaultCellEditor(jtf);
      }
    } else if (propertyEditor.getTags() != null) {
      JComboBox combo = new JComboBox();
      String tags[] = propertyEditor.getTags();
      for (int i = 0; i < tags.length; i++) {
        combo.addItem(tags[i]);
      }
      // A non-editable JComboBox ignores setSelectedItem for text that is not among the tags, so
      // the first tag stays selected in that case.
      combo.setSelectedIndex(0);
      combo.setSelectedItem(propertyEditor.getAsText());
      cellEditor = new DefaultCellEditor(combo);
    } else if (propertyEditor.getAsText() != null) {
      JTextField textfield = new JTextField(propertyEditor.getAsText());
      int cols = String.valueOf(value).length();
      textfield.setColumns(cols < 10 ? 10 : cols);
      textfield.selectAll();
      cellEditor = new DefaultCellEditor(textfield);
    } else {
      JTextField jtf = new JTextField(String.valueOf(value));
      jtf.setEditable(false);
      cellEditor = new DefaultCellEditor(jtf);
    }

    if (cellEditor == null) {
      int cols = String.valueOf(value).length();
      JTextField jtf = new JTextField(cols < 10 ? 10 : cols);
      jtf.setEditable(false);
      cellEditor = new DefaultCellEditor(jtf);
    }

    final DefaultCellEditor cellEditorRef = cellEditor;
    cellEditor.addCellEditorListener(new CellEditorListener() {
      public void editingStopped(ChangeEvent e) {
        // The listener removes itself first, so a later stop or cancel on this cell editor does
        // nothing more.
        cellEditorRef.removeCellEditorListener(this);
        Object value = cellEditorRef.getCellEditorValue();
        // The new value reaches the property through propertyEditorListener. The tag combo and
        // the editable text field give text, which the editor parses.
        if (!propertyEditor.supportsCustomEditor()
            && (propertyEditor.getTags() != null || propertyEditor.getAsText() != null))
          propertyEditor.setAsText((String) value);
        else
          propertyEditor.setValue(value);
        stopEditing();
      }
      public void editingCanceled(ChangeEvent e) {
        cellEditorRef.removeCellEditorListener(this);
        stopEditing();
      }
    });
    final Component cellEditorComponent = cellEditor.getComponent();
    cellEditorComponent.addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent e) {
        // Clicking away from the popup commits the edit instead of discarding it.
        cellEditorRef.stopCellEditing();
      }
    });
    cellEditorComponent.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
          cellEditorRef.cancelCellEditing();
      }
    });

    // With no point, as for F2, the popup is centred on the component.
    if (atPoint == null)
      atPoint = new Point(editableFor.getWidth() / 2, editableFor.getHeight() / 2);

    Dimension editorSize = cellEditorComponent.getPreferredSize();
    // Centres the editor on the point. For example, a point at (100,40) and an 80x20 editor give
    // (60,30), which is then converted to screen coordinates.
    Point popupPoint = new Point(atPoint.x - editorSize.width / 2,
                                 atPoint.y - editorSize.height / 2);
    SwingUtilities.convertPointToScreen(popupPoint, editableFor);

    if (popup != null)
      stopEditing();

    Frame frame = (Frame) SwingUtilities.getAncestorOfClass(Frame.class, editableFor);
    // The popup is shown only when the component has a Frame ancestor; otherwise nothing appears.
    if (frame != null) {
      popup = new Dialog(frame);
      popup.setUndecorated(true);
      popup.setModal(false);
      popup.setLayout(new BorderLayout());
      popup.add(cellEditorComponent, BorderLayout.CENTER);
      popup.setBounds(popupPoint.x, popupPoint.y, editorSize.width, editorSize.height);
      popup.setVisible(true);
    }
  }

  /**
   * Does nothing when no popup is open, so the saved focus owner is restored at most once per
   * edit.
   */
  public void stopEditing() {
    if (popup != null) {
      popup.setVisible(false);
      popup.dispose();
      popup = null;
      if (saveFocusOwner != null) {
        saveFocusOwner.requestFocusInWindow();
        saveFocusOwner = null;
      }
    }
  }

  /**
   * Listeners are added or removed only when the value actually changes, so repeated calls never
   * attach duplicates.
   */
  public void setEditable(boolean editable) {
    boolean oldEditable = this.editable;
    this.editable = editable;
    if (editable && !oldEditable) {
      editableFor.addMouseListener(mouseListener);
      editableFor.addKeyListener(keyListener);
    } else if (!editable && oldEditable) {
      editableFor.removeMouseListener(mouseListener);
      editableFor.removeKeyListener(keyListener);
    }
  }

  public boolean isEditable() {
    return editable;
  }

  /**
   * The argument must not be null, because a listener is added to it. The listener is detached
   * from the previous editor so that its changes stop reaching the property.
   */
  public void setPropertyEditor(PropertyEditor propertyEditor) {
    if (this.propertyEditor != null)
      this.propertyEditor.removePropertyChangeListener(propertyEditorListener);

    this.propertyEditor = propertyEditor;
    propertyEditor.addPropertyChangeListener(propertyEditorListener);
  }
}
