package com.valranix.alliance.service.object.event;

/**
 * Exception thrown when an object can not be found
 *
 */
public class ObjectNotFoundException extends ObjectManagerException {
  /**
   * Same value as the parent's serialVersionUID. Each class has its own stream descriptor, so the
   * values do not clash.
   */
  static final long serialVersionUID = 6484683541941111321L;

  /**
   * Creates a new instance of ObjectNotFoundException.
   */
  public ObjectNotFoundException() {
    super();
  }

  /**
   * Creates a new instance of ObjectNotFoundException with the supplied String.
   * @param s Exception string.
   */
  public ObjectNotFoundException(String s) {
    super(s);
  }

  /**
   * @param s Exception string.
   * @param ex <tt>Throwable</tt> that causes this exception.
   */
  public ObjectNotFoundException(String s, Throwable ex) {
    super(s, ex);
  }
}
