/*
 * Unchecked exception, carrying a message, that the evaluator throws for malformed expressions or
 * arguments.
 */
package com.valranix.alliance.util;

public class ExpressionSyntaxException extends RuntimeException
{
   ExpressionSyntaxException(String msg)
   {
      super(msg);
   }
}
