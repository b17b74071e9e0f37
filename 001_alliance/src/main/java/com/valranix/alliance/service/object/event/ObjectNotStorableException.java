package com.valranix.alliance.service.object.event;

/**
 * Exception thrown when an object cannot be persisted
 *
 */
public class ObjectNotStorableException extends ObjectManagerException {
  /**
   * Unlike ObjectNotFoundException, no cause-taking constructor is offered; only a message can be
   * supplied.
   */
  static final long serialVersionUID = 6484683541941111321L;

  /**
   * Creates a new instance of ObjectNotStorableException.
   */
  public ObjectNotStorableException() {
    super();
  }

  /**
   * Creates a new instance of ObjectNotStorableException with the supplied String.
   * @param s Exception string.
   */
  public ObjectNotStorableException(String s) {
    super(s);
  }
}
