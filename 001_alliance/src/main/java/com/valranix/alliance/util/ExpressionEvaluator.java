/*
 * Evaluates arithmetic expressions by recursive descent over a Tokenizer and returns a double.
 * eval creates the tokenizer and primes it with one nextToken. expr, term and factor then each
 * read the current token and advance past what they consume, so every one of them expects the
 * tokenizer to already sit on its first token. An identifier followed by a parenthesised argument
 * list is looked up in a lazily built name-to-Func table. Each entry reshapes its arguments and
 * calls a static method by reflection. Errors come out as ExpressionSyntaxException or, from
 * reflective calls, as a wrapped RuntimeException.
 */
package com.valranix.alliance.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An expression parser. Performs all of the basic operations, and more,
 * found on a common scientific calculator. Parses strings of the form:
 * <pre>
 *    Expression : Expression + Term | Expression - Term | Term
 *    Term       : Term * Factor | Term / Factor | Term % Factor | Term ^ Factor | Factor
 *    Factor     : Number | - Factor | + Factor | Function ( Arguments ) | ( Expression )
 * </pre>
 * E.g.
 * <pre>
 *    1+2
 *    3*2
 *    (1 + 2) * 4
 *    (1 + (3 * 2)) * 4
 *    (8/7)^(1/2)
 * </pre>
 */
public class ExpressionEvaluator
{
   //test code
   public static void main(String args[])
   {
      // With exactly one command-line argument, that argument is evaluated as a whole expression
      // and printed; otherwise lines are read from standard input until end of stream.
      if (args != null && args.length == 1)
         try {System.out.println(eval(args[0])); }
         catch (Exception e) { e.printStackTrace();}
      else
      {
         BufferedReader inrdr  = new BufferedReader(new InputStreamReader(System.in));
         System.out.println("Ready.");
         
         try
         {
            String s = null;
            while ((s = inrdr.readLine())!= null)
            {
               // Each line is scanned as free text: each span that parses as an expression is
               // printed as its value, and tokens that do not parse are echoed as they are.
               Tokenizer t = new Tokenizer(s);
               t.nextToken();
               boolean lastOK = false;
               // token type 0 marks the end of the input
               while(t.getType() != 0)
               {
                  // Whitespace before the current token is printed first so the echoed line keeps
                  // its spacing.
                  System.out.print(t.getWhiteSpaces());
                  // The token is captured before parsing because a failed parse may leave the
                  // tokenizer further along.
                  String tok = t.getToken();
                  try
                  {
                     System.out.print(expr(t));
                     // Marks the position after a successful expression so that a later failure
                     // can rewind to it.
                     t.mark();
                     lastOK = true;
                  }
                  catch (Exception e)
                  {
                     // When the previous attempt also failed, the tokenizer is rewound with reset
                     // to the last mark and advanced one token, and that token is echoed instead
                     // of the one captured before parsing.
                     if (!lastOK)
                     {
                        t.reset(); t.nextToken(); tok = t.getToken();
                     }
                     lastOK = false;
                     System.out.print(tok);
                     // Marks and steps past the echoed token so scanning carries on after it.
                     t.mark(); t.nextToken();
                  }
               }
               
               System.out.println();
            }
         }
         catch (Exception ex)
         {
            ex.printStackTrace();
         }
      }
   }
   
   public static double eval(String expr)
   {
      return eval(expr, 0, expr.length());
   }
   
   /**
    * Evaluates only the characters from start up to end, as handed to the Tokenizer; the first
    * nextToken loads the token that expr expects to be current.
    */
   public static double eval(String expr, int start, int end)
   {
      Tokenizer t = new Tokenizer(expr, start, end);
      t.nextToken();
      
      // No check is made that the input was used up, so text after a complete expression is left
      // unread: for "1)" the result is 1, and main relies on this to pick expressions out of
      // longer text.
      return expr(t);
   }
   
   /**
    * Handles + and - at the lowest precedence with operands from term, so "1-2-3" runs as (1-2)-3
    * = -4 rather than 1-(2-3) = 2.
    */
   public static double expr(Tokenizer t)
   {
      double res = term(t);
      String tok;
      // This loop is used to exploit the left associativity of operations.
      for(;;)
      {
         tok = t.getToken();
         // Only the operator token is consumed here; term starts reading from the token after it.
         if (tok.equals("+"))
         {
            t.nextToken(); res += term(t);
         }
         else if (tok.equals("-"))
         {
            t.nextToken(); res -= term(t);
         }
         else break;
      }
      return res;
   }
   
   /**
    * Handles *, /, % and ^ at one shared precedence, folding left to right, so ^ binds no tighter
    * than *: "2*3^2" is (2*3)^2 = 36 and "2^3^2" is (2^3)^2 = 64.
    */
   public static double term(Tokenizer t)
   {
      double res = factor(t);
      String tok;
      // This loop is used to exploit the left associativity of operations.
      for(;;)
      {
         tok = t.getToken();
         if (tok.equals("*"))
         {
            t.nextToken(); res *= factor(t);
         }
         else if (tok.equals("/"))
         {
            // Double division, so dividing by zero gives infinity or NaN instead of throwing.
            t.nextToken(); res /= factor(t);
         }
         else if (tok.equals("%"))
         {
            // The remainder on doubles keeps the sign of the left operand: -7 % 3 gives -1.
            t.nextToken(); res %= factor(t);
         }
         else if (tok.equals("^"))
         {
            t.nextToken(); res = Math.pow(res, factor(t));
         }
         else break;
      }
      return res;
   }
   
   /**
    * Returns false when the name differs, true when it matches and args has between minargs and
    * maxargs entries inclusive, and throws when the name matches but the count is outside that
    * range.
    */
   static boolean testfn(String fname, String tok,
   Object[] args, int minargs, int maxargs)
   {
      if (!fname.equals(tok)) return false;
      else if (args.length < minargs || args.length > maxargs)
         throw new ExpressionSyntaxException(fname +
         ": Wrong number of arguments");
      else return true;
   }
   
   /**
    * A callable function entry: its constructors register it in funcMap under the given name, and
    * invoke checks the argument count, reshapes the arguments and calls a static method by
    * reflection unless a subclass overrides run.
    */
   static class Func
   {
      /**
       * Inclusive bounds on the number of parsed arguments; a maxargs of Integer.MAX_VALUE marks a
       * variable list whose tail is packed into one double[].
       */
      int minargs, maxargs;
      /**
       * Class whose static method is called; when null, run must be overridden or it throws
       * UnsupportedOperationException.
       */
      Class theClass = null;
      /**
       * Name of the method looked up on theClass; it defaults to the registered name but may
       * differ, as with mean calling avg.
       */
      String methodName = null;
      
      public Func(String name, int nargs)
      {
         this(name, nargs, nargs);
      }
      /**
       * Every Func is registered here, since the other constructors chain to this one; registering
       * a name again replaces the earlier entry in the map.
       */
      public Func(String name, int minargs, int maxargs)
      {
         // Creating the map here lets loadFuncs fill it just by constructing Funcs; because ident
         // loads only while funcMap is null, the first Func built also marks the table as present.
         if (funcMap == null) funcMap = new HashMap<String, Func>();
         funcMap.put(name, this);
         this.minargs = minargs;
         this.maxargs = maxargs;
      }
      
      public Func(String name, int nargs, Class theClass)
      {
         this(name, nargs, nargs, theClass, name);
      }
      public Func(String name, int minargs,  int maxargs, Class theClass)
      {
         this(name, minargs, maxargs, theClass, name);
      }
      public Func(String name, int nargs, Class theClass, String methodName)
      {
         this(name, nargs, nargs, theClass, methodName);
      }
      public Func(String name, int minargs,  int maxargs, Class theClass,
      String methodName)
      {
         this(name, minargs, maxargs);
         this.theClass = theClass; this.methodName = methodName;
      }
      
      /**
       * Converts array from index start onward to a double[] by calling doubleValue on each
       * element; a non-Number element throws ExpressionSyntaxException.
       */
      public double[] getDoubles(Object[] array, int start)
      {
         // Only a sole trailing Object[], as from sum([1,2,3]), is unpacked into its values; a
         // group mixed with other values, as in sum([1,2],3), reaches the Number cast below as an
         // array and fails it.
         if (start + 1 == array.length &&
         array[start] instanceof Object[])
            return getDoubles((Object[])array[start], 0);
         
         // When start equals array.length the result is an empty double[].
         double[] darray = new double[array.length - start];
         int j = 0;
         for (int i = start; i < array.length; j++, i++)
            try { darray[j] = ((Number)array[i]).doubleValue(); }
            catch (ClassCastException ex)
            {
               throw new ExpressionSyntaxException(methodName +
               ": Numeric argument expected");
            }
         
         return darray;
      }
      
      public double invoke(Object[] args)
      {
         // Counts outside minargs to maxargs are rejected before any reshaping, so basicRun can
         // index up to minargs-1 safely.
         if (args.length < minargs || args.length > maxargs)
            throw new ExpressionSyntaxException("Wrong number of arguments");
         return basicRun(args);
      }
      
      protected double basicRun(Object[] args)
      {
         // Variable argument lists pack the trailing arguments into a
         // double[]; missing optional arguments are padded with zero.
         if (maxargs == Integer.MAX_VALUE)
         {
            // Example: largest(2, 5, 7, 1) has minargs 2, so newargs becomes [2.0, {5.0, 7.0,
            // 1.0}]; the first minargs-1 values are copied and the rest packed into a double[].
            Object[] newargs = new Object[minargs];
            System.arraycopy(args, 0, newargs, 0, minargs-1);
            newargs[minargs-1] = getDoubles(args, minargs-1);
            args = newargs;
         }
         else if (args.length < maxargs)
         {
            // Example: fv(0.05, 10, 100) has bounds 3 to 5, so two Double zeros are appended to
            // give five arguments, and the fv override can then read index 4.
            Object[] newargs = new Object[maxargs];
            System.arraycopy(args, 0, newargs, 0, args.length);
            Double zero = new Double(0);
            for(int i = args.length; i < maxargs; i++) newargs[i] = zero;
            args = newargs;
         }
         return run(args);
      }
      
      /**
       * Calls methodName on theClass, choosing the overload from the runtime types of args.
       */
      protected double run(Object[] args)
      {
         if (theClass != null)
         {
            // Wrapper objects are mapped to primitive types so that, for example, a Double
            // argument matches Math.sin(double); any other object, such as a packed double[],
            // keeps its own class.
            Class[] argTypes = new Class[args.length];
            for (int i = 0; i < args.length; i++)
            {
               if (args[i] instanceof Double) argTypes[i] = double.class;
               else if (args[i] instanceof Float) argTypes[i] = float.class;
               else if (args[i] instanceof Long) argTypes[i] = long.class;
               else if (args[i] instanceof Integer) argTypes[i] = int.class;
               else if (args[i] instanceof Boolean) argTypes[i] =
               boolean.class;
               else if (args[i] == null) argTypes[i] = null;
               else argTypes[i] = args[i].getClass();
            }

            try
            {
               // Any exception from the lookup or the call is rethrown as a RuntimeException with
               // methodName as its message and the caught exception as its cause.
               Method m =
               AllianceClassUtil.getMatchingMethod(theClass,
               methodName, argTypes);
               // The receiver is null, so the matched method has to be static; the result is cast
               // to Number, so a method returning long, such as Math.round, still yields a double.
               Number result = (Number)m.invoke(null, args);
               return result.doubleValue();
            }
            catch (Exception ex)
            { throw new RuntimeException(methodName, ex); }
         }
         else throw new UnsupportedOperationException(methodName);
      }
   }
   /**
    * Name-to-Func table; it is null until the first Func is constructed and is filled by loadFuncs
    * on the first function call.
    */
   static Map<String, Func> funcMap = null;
   
   /**
    * Reads one operand, which is a number literal, a signed factor, a function call or a
    * parenthesised expression, and leaves the tokenizer on the token after it.
    */
   public static double factor(Tokenizer t)
   {
      double res;
      // A unary sign applies to a single factor, so "-2^2" negates 2 first and term then squares
      // the result, giving 4.
      String tok = t.getToken();
      // token type 1 is a number, type 2 an identifier
      if (t.getType() == 1)
      {
         // The token is advanced before the text is parsed, so a bad number throws after it has
         // already been consumed.
         try { t.nextToken(); res = Double.parseDouble(tok); }
         catch (NumberFormatException e)
         { throw new ExpressionSyntaxException("Bad number " + tok); }
      }
      else if (tok.equals("-")) { t.nextToken(); res = -factor(t); }
      else if (tok.equals("+")) { t.nextToken(); res = factor(t); }
      else if (t.getType() == 2)
      {
         // The identifier is consumed here, so ident starts on the token after it, which args
         // requires to be "(".
         t.nextToken();
         res = ident(t, tok);
      }
      else if (tok.equals("("))
      {
         // After the inner expression the current token must be ")"; anything else, such as the
         // end of input in "(1+2", throws "Missing )".
         t.nextToken();
         res = expr(t);
         tok = t.getToken();
         if (tok.equals(")")) t.nextToken();
         else throw new ExpressionSyntaxException("Missing )");
      }
      else throw new ExpressionSyntaxException("Bad syntax: " + tok);
      return res;
   }
   
   /**
    * Registers each callable function by constructing a Func, which adds itself to funcMap; the
    * overrides of run adapt numeric arguments to the parameter types of the target methods.
    */
   static void loadFuncs()
   {
      // Math functions
      new Func("sin", 1, java.lang.Math.class);
      new Func("cos", 1, java.lang.Math.class);
      new Func("tan", 1, java.lang.Math.class);
      new Func("sec", 1, MathUtil.class);
      new Func("csc", 1, MathUtil.class);
      new Func("cot", 1, MathUtil.class);
      new Func("asin", 1, java.lang.Math.class);
      new Func("acos", 1, java.lang.Math.class);
      new Func("atan", 1, java.lang.Math.class);
      new Func("atan2", 2, java.lang.Math.class);
      new Func("asec", 1, MathUtil.class);
      new Func("acsc", 1, MathUtil.class);
      new Func("acot", 1, MathUtil.class);
      new Func("acot2", 2, MathUtil.class);
      new Func("sinh", 1, MathUtil.class);
      new Func("cosh", 1, MathUtil.class);
      new Func("tanh", 1, MathUtil.class);
      new Func("sech", 1, MathUtil.class);
      new Func("csch", 1, MathUtil.class);
      new Func("coth", 1, MathUtil.class);
      new Func("asinh", 1, MathUtil.class);
      new Func("acosh", 1, MathUtil.class);
      new Func("atanh", 1, MathUtil.class);
      new Func("asech", 1, MathUtil.class);
      new Func("acsch", 1, MathUtil.class);
      new Func("acoth", 1, MathUtil.class);
      new Func("abs", 1, java.lang.Math.class);
      new Func("ceil", 1, java.lang.Math.class);
      new Func("exp", 1, java.lang.Math.class);
      new Func("floor", 1, java.lang.Math.class);
      new Func("log", 1, java.lang.Math.class);
      new Func("log10", 1, MathUtil.class);
      new Func("even", 1, MathUtil.class);
      new Func("odd", 1, MathUtil.class);
      new Func("round", 1, java.lang.Math.class);
      new Func("trunc", 1, 2, MathUtil.class);
      new Func("rint", 1, java.lang.Math.class);
      new Func("sqrt", 1, java.lang.Math.class);
      new Func("comb", 2, MathUtil.class);
      new Func("perm", 2, MathUtil.class);
      new Func("toDegrees", 1, java.lang.Math.class);
      // Here the registered name and the called method differ: radianToDegree runs Math.toDegrees.
      new Func("radianToDegree", 1, java.lang.Math.class, "toDegrees");
      new Func("toRadians", 1, java.lang.Math.class);
      new Func("degreeToRadian", 1, java.lang.Math.class, "toRadians");
      // UnitsUtil functions
      new Func("evToNm", 1, com.valranix.alliance.util.UnitsUtil.class);
      new Func("nmToEv", 1, com.valranix.alliance.util.UnitsUtil.class);
      new Func("molarToPercentWeightByVol", 1, com.valranix.alliance.util.UnitsUtil.class);
      new Func("percentWeightByVolToMolar", 1, com.valranix.alliance.util.UnitsUtil.class);
      new Func("celsiusToKelvin", 1, com.valranix.alliance.util.UnitsUtil.class);
      new Func("kelvinToCelsius", 1, com.valranix.alliance.util.UnitsUtil.class);
      new Func("celsiusToFahrenheit", 1, com.valranix.alliance.util.UnitsUtil.class);
      new Func("fahrenheitToCelsius", 1, com.valranix.alliance.util.UnitsUtil.class);
      new Func("calorieToJoule", 1, com.valranix.alliance.util.UnitsUtil.class);
      new Func("jouleToCalorie", 1, com.valranix.alliance.util.UnitsUtil.class);
      new Func("gramToOunce", 1, com.valranix.alliance.util.UnitsUtil.class);
      new Func("ounceToGram", 1, com.valranix.alliance.util.UnitsUtil.class);
      new Func("kgToPound", 1, com.valranix.alliance.util.UnitsUtil.class);
      new Func("poundToKg", 1, com.valranix.alliance.util.UnitsUtil.class);
      new Func("kgToTon", 1, com.valranix.alliance.util.UnitsUtil.class);
      new Func("tonToKg", 1, com.valranix.alliance.util.UnitsUtil.class);
      new Func("millimetreToInch", 1, com.valranix.alliance.util.UnitsUtil.class);
      new Func("inchToMillimetre", 1, com.valranix.alliance.util.UnitsUtil.class);
      new Func("footToMetre", 1, com.valranix.alliance.util.UnitsUtil.class);
      new Func("metreToFoot", 1, com.valranix.alliance.util.UnitsUtil.class);
      new Func("yardToMetre", 1, com.valranix.alliance.util.UnitsUtil.class);
      new Func("metreToYard", 1, com.valranix.alliance.util.UnitsUtil.class);
      new Func("mileToKm", 1, com.valranix.alliance.util.UnitsUtil.class);
      new Func("kmToMile", 1, com.valranix.alliance.util.UnitsUtil.class);
      new Func("gallonToLitre", 1, com.valranix.alliance.util.UnitsUtil.class);
      new Func("litreToGallon", 1, com.valranix.alliance.util.UnitsUtil.class);
      new Func("quartToLitre", 1, com.valranix.alliance.util.UnitsUtil.class);
      new Func("quartToLitre", 1, com.valranix.alliance.util.UnitsUtil.class);
      new Func("litreToQuart", 1, com.valranix.alliance.util.UnitsUtil.class);
      new Func("quartToLItre", 1, com.valranix.alliance.util.UnitsUtil.class);
      new Func("pintToLitre", 1, com.valranix.alliance.util.UnitsUtil.class);
      new Func("litreToPint", 1, com.valranix.alliance.util.UnitsUtil.class);
      new Func("gallonPerMileToLitrePerKm", 1, com.valranix.alliance.util.UnitsUtil.class);
      new Func("milePerGallonToKmPerLitre", 1, com.valranix.alliance.util.UnitsUtil.class);
      new Func("kmPerLitreToMilePerGallon", 1, com.valranix.alliance.util.UnitsUtil.class);
      new Func("fluidOunceUKtoUS", 1, com.valranix.alliance.util.UnitsUtil.class);
      new Func("fluidOunceUStoUK", 1, com.valranix.alliance.util.UnitsUtil.class);
      new Func("fluidOunceUKtoUS", 1, com.valranix.alliance.util.UnitsUtil.class);
      new Func("pintUKtoUS", 1, com.valranix.alliance.util.UnitsUtil.class);
      new Func("pintUStoUK", 1, com.valranix.alliance.util.UnitsUtil.class);
      new Func("quartUKtoUS", 1, com.valranix.alliance.util.UnitsUtil.class);
      new Func("quartUStoUK", 1, com.valranix.alliance.util.UnitsUtil.class);
      new Func("gallonUKtoUS", 1, com.valranix.alliance.util.UnitsUtil.class);
      new Func("gallonUStoUK", 1, com.valranix.alliance.util.UnitsUtil.class);
      new Func("pintUKtoCupUS", 1, com.valranix.alliance.util.UnitsUtil.class);
      new Func("cupUStoPintUK", 1, com.valranix.alliance.util.UnitsUtil.class);
      new Func("calcBMImetric", 2, 2, com.valranix.alliance.util.UnitsUtil.class);
      new Func("calcBMIimperial", 2, com.valranix.alliance.util.UnitsUtil.class);
      new Func("calcWeightFromBMImetric", 2, com.valranix.alliance.util.UnitsUtil.class);
      new Func("calcWeightFromBMIimperial", 2, com.valranix.alliance.util.UnitsUtil.class);
      // StatUtil functions
      new Func("random", 0, java.lang.Math.class);
      // With bounds of 2 to unlimited, the first argument stays a single value and every later one
      // is packed into a double[] for the call.
      new Func("nearest", 2, Integer.MAX_VALUE, StatUtil.class);
      new Func("largest", 2, Integer.MAX_VALUE, StatUtil.class)
      {
         public double run(Object[] args)
         {
            // The leading argument arrives as a Double and is converted to Integer so the
            // reflective lookup can match an int parameter; intValue truncates toward zero, so 2.9
            // becomes 2.
            args[0] = new Integer(((Number)args[0]).intValue());
            return super.run(args);
         }
      };
      new Func("smallest", 2, Integer.MAX_VALUE, StatUtil.class)
      {
         public double run(Object[] args)
         {
            args[0] = new Integer(((Number)args[0]).intValue());
            return super.run(args);
         }
      };
      new Func("min", 1, Integer.MAX_VALUE, StatUtil.class);
      new Func("max", 1, Integer.MAX_VALUE, StatUtil.class);
      new Func("orderstat", 2, Integer.MAX_VALUE, StatUtil.class)
      {
         public double run(Object[] args)
         {
            args[0] = new Integer(((Number)args[0]).intValue());
            return super.run(args);
         }
      };
      new Func("range", 1, Integer.MAX_VALUE, StatUtil.class);
      new Func("geomean", 1, Integer.MAX_VALUE, StatUtil.class);
      new Func("harmean", 1, Integer.MAX_VALUE, StatUtil.class);
      new Func("median", 1, Integer.MAX_VALUE, StatUtil.class);
      new Func("interpMedian", 1, Integer.MAX_VALUE, StatUtil.class);
      new Func("rootmeansq", 1, Integer.MAX_VALUE, StatUtil.class);
      new Func("trimmean", 2, Integer.MAX_VALUE, StatUtil.class);
      new Func("interquartileRange", 1, Integer.MAX_VALUE, StatUtil.class);
      new Func("interpInterquartileRange", 1, Integer.MAX_VALUE, StatUtil.class);
      new Func("interquartileMean", 1, Integer.MAX_VALUE, StatUtil.class);
      new Func("interpInterquartileMean", 1, Integer.MAX_VALUE, StatUtil.class);
      new Func("quartile", 2, Integer.MAX_VALUE, StatUtil.class)
      {
         public double run(Object[] args)
         {
            args[0] = new Integer(((Number)args[0]).intValue());
            return super.run(args);
         }
      };
      new Func("interpQuartile", 2, Integer.MAX_VALUE, StatUtil.class)
      {
         public double run(Object[] args)
         {
            args[0] = new Integer(((Number)args[0]).intValue());
            return super.run(args);
         }
      };
      new Func("percentile", 2, Integer.MAX_VALUE, StatUtil.class)
      {
         public double run(Object[] args)
         {
            args[0] = new Integer(((Number)args[0]).intValue());
            return super.run(args);
         }
      };
      new Func("interpPercentile", 2, Integer.MAX_VALUE, StatUtil.class)
      {
         public double run(Object[] args)
         {
            args[0] = new Integer(((Number)args[0]).intValue());
            return super.run(args);
         }
      };
      new Func("quantile", 2, Integer.MAX_VALUE, StatUtil.class);
      new Func("interpQuantile", 2, Integer.MAX_VALUE, StatUtil.class);
      new Func("quartileRank", 2, Integer.MAX_VALUE, StatUtil.class);
      new Func("interpQuartileRank", 2, Integer.MAX_VALUE, StatUtil.class);
      new Func("percentileRank", 2, Integer.MAX_VALUE, StatUtil.class);
      new Func("interpPercentileRank", 2, Integer.MAX_VALUE, StatUtil.class);
      new Func("quantileRank", 2, Integer.MAX_VALUE, StatUtil.class);
      new Func("interpQuantileRank", 2, Integer.MAX_VALUE, StatUtil.class);
      new Func("standardize", 3, StatUtil.class);
      new Func("confidence", 3, StatUtil.class);
      new Func("intervalcoef", 3, StatUtil.class);
      new Func("erf", 1, StatUtil.class);
      new Func("erfinv", 1, StatUtil.class);
      new Func("erfc", 1, StatUtil.class);
      new Func("avg", 1, Integer.MAX_VALUE, StatUtil.class);
      new Func("mean", 1, Integer.MAX_VALUE, StatUtil.class, "avg");
      new Func("avgdev", 1, Integer.MAX_VALUE, StatUtil.class);
      new Func("sum", 1, Integer.MAX_VALUE, StatUtil.class);
      new Func("devsq", 1, Integer.MAX_VALUE, StatUtil.class);
      new Func("var", 1, Integer.MAX_VALUE, StatUtil.class, "variance");
      new Func("varp", 1, Integer.MAX_VALUE, StatUtil.class, "variancep");
      new Func("stdev", 1, Integer.MAX_VALUE, StatUtil.class);
      new Func("stdevp", 1, Integer.MAX_VALUE, StatUtil.class);
      new Func("coefvar", 1, Integer.MAX_VALUE, StatUtil.class);
      new Func("coefvarp", 1, Integer.MAX_VALUE, StatUtil.class);
      new Func("kurtosis", 1, Integer.MAX_VALUE, StatUtil.class);
      new Func("skew", 1, Integer.MAX_VALUE, StatUtil.class);
      new Func("hypgeomdist", 4, Integer.MAX_VALUE, StatUtil.class);
      // FinanceUtil functions
      new Func("fv", 3, 5, com.valranix.alliance.util.FinanceUtil.class)
      {
         public double run(Object[] args)
         {
            // After padding, args[4] is a Double, which becomes Boolean true for any non-zero
            // value, so a three-argument fv passes false for the omitted flag.
            args[4] = new Boolean(((Number)args[4]).doubleValue() != 0);
            return super.run(args);
         }
      };
      new Func("pv", 3, 5, com.valranix.alliance.util.FinanceUtil.class)
      {
         public double run(Object[] args)
         {
            args[4] = new Boolean(((Number)args[4]).doubleValue() != 0);
            return super.run(args);
         }
      };
      new Func("pmt", 3, 5, com.valranix.alliance.util.FinanceUtil.class)
      {
         public double run(Object[] args)
         {
            args[4] = new Boolean(((Number)args[4]).doubleValue() != 0);
            return super.run(args);
         }
      };
      new Func("ipmt", 4, 6, com.valranix.alliance.util.FinanceUtil.class)
      {
         public double run(Object[] args)
         {
            // Here index 1 becomes an Integer and index 5 a Boolean; a four-argument call gets a
            // Double zero at index 4 and false at index 5.
            args[1] = new Integer(((Number)args[1]).intValue());
            args[5] = new Boolean(((Number)args[5]).doubleValue() != 0);
            return super.run(args);
         }
      };
      new Func("bal", 4, 6, com.valranix.alliance.util.FinanceUtil.class)
      {
         public double run(Object[] args)
         {
            args[1] = new Integer(((Number)args[1]).intValue());
            args[5] = new Boolean(((Number)args[5]).doubleValue() != 0);
            return super.run(args);
         }
      };
      new Func("ppmt", 4, 6, com.valranix.alliance.util.FinanceUtil.class)
      {
         public double run(Object[] args)
         {
            args[1] = new Integer(((Number)args[1]).intValue());
            args[5] = new Boolean(((Number)args[5]).doubleValue() != 0);
            return super.run(args);
         }
      };
      new Func("nper", 3, 5, com.valranix.alliance.util.FinanceUtil.class)
      {
         public double run(Object[] args)
         {
            args[4] = new Boolean(((Number)args[4]).doubleValue() != 0);
            return super.run(args);
         }
      };
      new Func("rate", 3, 5, com.valranix.alliance.util.FinanceUtil.class)
      {
         public double run(Object[] args)
         {
            args[4] = new Boolean(((Number)args[4]).doubleValue() != 0);
            return super.run(args);
         }
      };
      new Func("npv", 2, Integer.MAX_VALUE, com.valranix.alliance.util.FinanceUtil.class);
      new Func("mirr", 3, Integer.MAX_VALUE, com.valranix.alliance.util.FinanceUtil.class);
      // No class is given, so run is overridden to call FinanceUtil.irr directly.
      new Func("irr", 1, Integer.MAX_VALUE)
      {
         public double run(Object[] args)
         {
            // Because minargs is 1, basicRun has packed every argument into args[0] as one
            // double[].
            double[] cashflows = (double[])args[0];
            return com.valranix.alliance.util.FinanceUtil.irr(cashflows, false);
         }
      };
      new Func("irrc", 1, Integer.MAX_VALUE)
      {
         public double run(Object[] args)
         {
            double[] cashflows = (double[])args[0];
            // The same as irr except that true is passed as the second argument.
            return com.valranix.alliance.util.FinanceUtil.irr(cashflows, true);
         }
      };
   }
   
   /**
    * The argument list is parsed before the name is looked up, so foo(1) parses 1 and only then
    * throws "Unknown function: foo".
    */
   public static double ident(Tokenizer t, String tok)
   {
      Object[] args = args(t);
      
      // The table is built on the first function call, not when the class loads.
      if (funcMap == null) loadFuncs();
      Func func = funcMap.get(tok);
      // invoke may throw ExpressionSyntaxException for a wrong argument count, or a
      // RuntimeException from the reflective call.
      if (func != null) return func.invoke(args);
      else throw new ExpressionSyntaxException("Unknown function: " + tok);
   }
   
   /**
    * Every identifier must be followed by a parenthesised list, so a bare name such as x throws
    * "Missing ( for argument list", while an empty list () yields a zero-length array.
    */
   public static Object[] args(Tokenizer t)
   {
      if (!t.getToken().equals("("))
         throw new ExpressionSyntaxException("Missing ( for argument list");
      t.nextToken();
      
      // arglist stops on the first token that is neither part of an argument nor a comma; the
      // closing parenthesis is checked here.
      List<Object> arglist = arglist(t, new ArrayList<Object>());
      
      if (t.getToken().equals(")")) t.nextToken();
      else throw new ExpressionSyntaxException("Missing ) argument list");
      
      // The elements are Double values or, for bracketed groups, nested Object[] arrays.
      return arglist.toArray();
   }
   
   /**
    * Appends comma-separated arguments to list by recursing once per comma and returns that same
    * list.
    */
   static List<Object> arglist(Tokenizer t, List<Object> list)
   {
      try
      {
         // An empty list directly followed by ) or ] is accepted only at the start; after a
         // trailing comma, as in f(1,), the ) reaches expr and throws "Bad syntax: )".
         if (list.isEmpty() && (t.getToken().equals(")") || t.getToken().equals("]")))
            return list;
         // A bracket opens a nested group, which is parsed into a fresh list and stored as one
         // Object[] element, so sum([1,2],3) collects [{1.0, 2.0}, 3.0].
         if (t.getToken().equals("["))
         {
            t.nextToken();
            list.add(arglist(t, new ArrayList<Object>()).toArray());
            if (t.getToken().equals("]")) t.nextToken();
            else throw new ExpressionSyntaxException("Missing ] " +
            "argument list array parameter");
         }
         else list.add(new Double(expr(t)));
         if (t.getToken().equals(","))
         {
            t.nextToken();
            // The recursive call appends to the same list, so its return value is not needed.
            arglist(t, list);
         }
      }
      catch (RuntimeException ex) { throw ex; }
      return list;
   }
}
