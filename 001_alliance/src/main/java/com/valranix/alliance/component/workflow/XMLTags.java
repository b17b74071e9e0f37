/*
 * Element and attribute names for the workflow XML, pulled into the exporter through a static
 * import. Changing a value changes the format that readers of exported files must expect, and it
 * also changes the file name parts the exporter builds around them.
 */
package com.valranix.alliance.component.workflow;

public class XMLTags {

  static final String WORKFLOWS = "Workflows";
  static final String WORKFLOW = "Workflow";
  static final String NOUVEAU = "Sample Vendor";
  static final String NODES = "Nodes";
  static final String NODE = "Node"; 
  static final String ID = "ID";
  static final String NAME = "Name";
  static final String VALUE = "Value";
  static final String DESCRIPTION = "Description";
  /**
   * Set to "true" on a Property whose value is null, in place of a Value attribute.
   */
  static final String NIL = "nil";
  static final String TRANSITIONREFS = "TransitionRefs";
  static final String TRANSITIONREF = "TransitionRef";
  static final String TRANSITIONS = "Transitions";
  static final String TRANSITION = "Transition";
  static final String FROM = "From";
  static final String TO = "To";
  static final String CONDITION = "Condition";
  static final String PROPERTIES = "Properties";
  static final String PROPERTY = "Property";
  static final String ACTIVITIES = "Activities";
  static final String ACTIVITY = "Activity";
  static final String CLASSNAME = "ClassName";
  static final String EXTENDEDATTRIBUTES = "ExtendedAttributes";
  static final String EXTENDEDATTRIBUTE = "ExtendedAttribute";
  static final String COORDINATES = "Coordinates";
  static final String EXTENT = "Extent";
  static final String VIEW = "View";
  /**
   * Lower-case attribute names used on Coordinates and Extent, unlike the capitalised element
   * names.
   */
  static final String XPOS = "xpos";
  static final String YPOS = "ypos"; 
  static final String WIDTH = "width";
  static final String HEIGHT = "height";
  static final String TYPE = "Type";
  static final String VALUETYPE = "ValueType";
  static final String PATH = "Path";
  static final String IMAGE = "Image";
  /**
   * Root attribute holding the full OID string of the top workflow.
   */
  static final String TOP = "top";
  static final String ATTACHMENT = "Attachment";
}
