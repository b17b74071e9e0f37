package com.valranix.alliance.component.client.propertysheet.editors;

import java.beans.PropertyEditorSupport;

public class BoolEditor
    extends PropertyEditorSupport {
  /**
   * Gets a string that is used to initialize the resource.
   * <p/>
   * Returning null indicates no initialization string for this resource. The returned string must be a legal bit of
   * Java source code.
   *
   * @return A Java initializer string.
   */
  public String getJavaInitializationString() {
    // Returns the lower-case Java literals, while getAsText returns the capitalised "True"/"False"
    // that match getTags.
    Boolean b = (Boolean) getValue();
    if (b == null) {
      return null;
    } else if (b.booleanValue()) {
      return "true";
    } else {
      return "false";
    }
  } // end of getJavaInitializationString()

  /**
   * Returns the resource as text.
   *
   * @return The resource in text form.
   */
  public String getAsText() {
    Boolean b = (Boolean) getValue();
    if (b == null) {
      return null;
    } else if (b.booleanValue()) {
      return "True";
    } else {
      return "False";
    }
  } // end of getAsText()

  /**
   * Assigns the resource from some textual/ascii form.
   *
   * @param string The string to assign from.
   */
  public void setAsText(String string) throws java.lang.IllegalArgumentException {
    // Matching ignores case, so "TRUE", "True" and "true" are all accepted. Null clears the value,
    // and any other text throws.
    if (string == null) {
      setValue(null);
    } else if (string.toLowerCase().equals("true")) {
      setValue(Boolean.TRUE);
    } else if (string.toLowerCase().equals("false")) {
      setValue(Boolean.FALSE);
    } else {
      throw new IllegalArgumentException(string);
    }
  } // end of setAsText()

  /**
   * Returns the resource's string names. If non-null, the PropertyEditor might present the tags in a drop down list,
   * so that end-users are only able to choose from this list.
   *
   * @return "True" and "False"
   */
  public String[] getTags() {
    return new String[] {"True", "False"};
  } // end of getTags()
} // end of class BoolEditor
