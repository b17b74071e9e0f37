/*
 * Exception type that adds nothing beyond WorkspaceException: its two constructors pass a message,
 * and optionally a cause, straight to the superclass, and it fixes its serialVersionUID.
 */
package com.valranix.alliance.service.language.event;

import com.valranix.alliance.service.workspace.event.WorkspaceException;

public class JavaCompilerException extends WorkspaceException {
   static final long serialVersionUID = -3939369825392037602L;


   /**
    * JavaCompilerException
    *
    */
   public JavaCompilerException(String msg) {
      super(msg);
   }

   /**
    * JavaCompilerException
    *
    */
   public JavaCompilerException(String msg, Throwable cause) {
      super(msg, cause);
   }

}
