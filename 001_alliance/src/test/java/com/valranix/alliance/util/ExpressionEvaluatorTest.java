/*
 * Tests ExpressionEvaluator only through main, with expressions as an argument or as lines on
 * standard input. run swaps in buffers for standard out and standard error and returns both. The
 * tests check results, the echo of text the parser does not take, the single-value quartile
 * functions, the error path for bad input and two finance and math functions.
 */
package com.valranix.alliance.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;

import org.junit.Test;

public class ExpressionEvaluatorTest
{
   /** Runs main with the arguments and returns what it printed on standard out and standard error. */
   static String[] run(String... args)
   {
      PrintStream out = System.out, err = System.err;
      ByteArrayOutputStream o = new ByteArrayOutputStream(), e = new ByteArrayOutputStream();
      // The streams are swapped and then restored in finally, so a throwing main still leaves
      // System.out and System.err as they were.
      System.setOut(new PrintStream(o, true));
      System.setErr(new PrintStream(e, true));
      try { ExpressionEvaluator.main(args); }
      finally { System.setOut(out); System.setErr(err); }
      // Standard out is trimmed, so the final line break does not count; standard error is kept as
      // printed, for contains checks.
      return new String[] { o.toString().trim(), e.toString() };
   }

   @Test
   public void argumentIsEvaluated()
   {
      assertEquals("12.0", run("(1 + 2) * 4")[0]);
   }

   @Test
   public void linesOnStandardInputAreEvaluatedAndUnparsedTokensEchoed()
   {
      InputStream in = System.in;
      // With no arguments main prints "Ready." and evaluates each line. In the first line avg(1,
      // 2, 6) = 3 and cosh(0) = 1 give 4.0, pmt(0, 4, -100) gives 25.0, and the "??" between them
      // is echoed as it stands. acot2(1, 1) is π/4.
      System.setIn(new ByteArrayInputStream("avg(1, 2, 6) + cosh(0) ?? pmt(0, 4, -100)\nacot2(1, 1)\n".getBytes()));
      try { assertEquals("Ready.\n4.0 ?? 25.0\n0.7853981633974483", run()[0]); }
      finally { System.setIn(in); }
   }

   /** The quartile functions take a single value. */
   @Test
   public void quartilesOfOneValue()
   {
      // One value has no spread, so both quartile ranges are 0 and the mean of 7 is 7: 0 + 0 + 7 =
      // 7.0.
      assertEquals("7.0", run("interquartileRange(5) + interpInterquartileRange(5) + interpInterquartileMean(7)")[0]);
   }

   @Test
   public void malformedExpressionTakesTheErrorPath()
   {
      // An unclosed parenthesis and an unknown function both print nothing on standard out and
      // report on standard error.
      String[] r = run("(1 + 2");
      assertEquals("", r[0]);
      assertTrue(r[1], r[1].contains("Exception"));
      r = run("avg(1, foo(2))");
      assertEquals("", r[0]);
      assertTrue(r[1], r[1].contains("Unknown function: foo"));
   }

   @Test
   public void financeAndMathFunctionsGiveTheirValues()
   {
      assertEquals(0.0329710, Double.parseDouble(run("rate(2, -100, 0, 210)")[0]), 1e-6);
      // trunc cuts toward zero: -1.25 to one decimal gives -1.2, not the -1.3 that flooring would
      // give.
      assertEquals("-1.2", run("trunc(-1.25, 1)")[0]);
   }
}
