package com.valranix.databaseforms;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * One labelled text field per property, in the order of the property names; a name containing
 * "Password" gets a password field. "databaseConnectionURL" is labelled "Database Connection URL".
 */
public class PreferencesPanel extends JPanel {
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  Map<String, JTextField> fields = new TreeMap<String, JTextField>();

  public PreferencesPanel(Map<String, String> propertyMap) {
    setLayout(gridBagLayout1);
    int row = 0;
    for (Map.Entry<String, String> entry : new TreeMap<String, String>(propertyMap).entrySet()) {
      String name = entry.getKey();
      JTextField field = name.contains("Password") ? new JPasswordField(entry.getValue(), 40)
              : new JTextField(entry.getValue(), 40);
      fields.put(name, field);
      add(new JLabel(getLabel(name)), new GridBagConstraints(0, row, 1, 1, 0.0, 0.0
              ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
      add(field, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0
              ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
      row++;
    }
  }
  /**
   * The words of the camel-case name, the first one capitalised; a run of capitals stays one word.
   */
  static String getLabel(String name) {
    String words = name.replaceAll("([a-z])([A-Z])", "$1 $2");
    return Character.toUpperCase(words.charAt(0)) + words.substring(1);
  }
  /**
   * The values as they stand in the fields now, under the names they were given with.
   */
  public Map<String, String> getPropertyMap() {
    Map<String, String> propertyMap = new TreeMap<String, String>();
    for (Map.Entry<String, JTextField> entry : fields.entrySet()) {
      propertyMap.put(entry.getKey(), entry.getValue().getText());
    }
    return propertyMap;
  }
}
