/*
 * Parses a browser user-agent string into a sorted map of named properties: browser type, integer
 * major and minor versions, operating system, language and locale. Each setUserAgent call clears
 * the map and refills it. It finds marker substrings ("Opera", "MSIE", "Konqueror", "Netscape",
 * "rv:") and cuts the text at fixed delimiters around them. The Opera check runs apart from the
 * chain of other checks, so an Opera string that names another browser first gets both the Opera
 * real* keys and the other browser's keys. The getters only read that map, and main runs the
 * parser over sample strings and prints what each yields.
 */
package com.valranix.alliance.service.web;

import com.valranix.alliance.util.MessageHandler;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/*
Takes the browser "user agent" string and breaks it into a generic map
of properties (browser type, versions, os, language, locale).

Typical "user agent" strings:

Mozilla/5.0 (Windows; U; Windows NT 5.0; en-US; rv:1.0.0) Gecko/20020530
Mozilla/5.0 (Windows; U; Windows NT 5.0; en-US; rv:0.9.2) Gecko/20010726 
   Netscape6/6.1
Mozilla/5.0 (Macintosh; U; PPC Mac OS X; en-US; rv:0.9.4) Gecko/20011126 
   Netscape6/6.2.1
Mozilla/5.0 (Windows; U; Windows NT 5.0; en-US; rv:0.9.4.1) Gecko/20020508 
   Netscape6/6.2.3
Mozilla/5.0 (Windows; U; Windows NT 5.0; en-US; rv:1.0.1) Gecko/20020923 
   Netscape/7.0
Mozilla/4.0 (compatible; MSIE 5.14; Mac_PowerPC)
Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0)
Opera/6.0 (Windows 2000; U) [en]
Mozilla/3.0 (Windows 2000; U) Opera 6.0 [en]
Mozilla/4.76 (Windows 2000; U) Opera 6.0 [en]
Mozilla/5.0 (Windows 2000; U) Opera 6.0 [en]
Mozilla/4.0 (compatible; MSIE 5.0; Windows 2000) Opera 6.0 [en]
Mozilla/5.0 (compatible; Konqueror/2.2-11; Linux)
*/

public class BrowserInfo {
    /**
     * Raw header as last passed to setUserAgent, or "" when null was passed.
     */
    protected String agent;

    // generic bean for any "User Agent" header
    Map properties = new TreeMap();

    public BrowserInfo() 
       {
       }

    public void setUserAgent(String agent) 
       {
       int start, dot, last, pos, next;

       // Null becomes "", and the parameter is then pointed at the stored copy so every search
       // below works on a non-null string.
       this.agent = (agent == null ? "" : agent);
       agent = this.agent;
       // Clearing first keeps keys from the previous agent out; if a substring or Integer parse
       // throws midway, the map holds only the keys put before the failure.
       properties.clear();
       if ((pos = agent.indexOf("Opera")) >= 0) 
          {
          // Skips "Opera" plus one separator character, which is '/' or ' ' in the sample strings.
          start = pos + "Opera".length() + 1;
          dot = agent.indexOf('.', start + 1);
          // Example "Opera/6.0 (Windows 2000; U) [en]": start is 6 and dot is 7, so majorVersion
          // is 6 and minorVersion is 0, read up to the next space.
          if (agent.startsWith("Opera")) 
             {
             properties.put("browserType", "Opera");
             properties.put("majorVersion", new Integer(agent.substring(start, dot)));
             properties.put("minorVersion", new Integer(agent.substring(dot + 1, agent.indexOf(' ', dot))));
             }
           else 
             {
             // When Opera is not at the start, another browser's name leads the string, so the
             // Opera version goes under the real* keys and browserType is left to the checks
             // below; "Mozilla/4.76 (Windows 2000; U) Opera 6.0 [en]" gives realMajorVersion 6 and
             // realMinorVersion 0.
             next = agent.indexOf(' ', dot + 1);
             properties.put("realBrowserType", "Opera");
             properties.put("realMajorVersion", new Integer(agent.substring(start, dot)));
             properties.put("realMinorVersion", new Integer(agent.substring(dot + 1, next)));
             }
          // Text inside the last [...] becomes the language, "en" in the samples.
          pos = agent.lastIndexOf('[');
          if (pos > 0) 
             {
             start = agent.lastIndexOf(']');
             properties.put("language", agent.substring(pos + 1, start));
             }
          pos = agent.indexOf('(');
          if (pos > 0) 
             {
             // os runs from '(' up to the first ';', giving "Windows 2000" in the samples.
             start = agent.indexOf(';');
             properties.put("os", agent.substring(pos + 1, start));
             }
          }

       // This is not an else-if of the Opera block, so "Mozilla/4.0 (compatible; MSIE 5.0; Windows
       // 2000) Opera 6.0 [en]" keeps its Opera real* keys and language but gets browserType MSIE,
       // and its os "compatible" is overwritten with "Windows 2000".
       if ((pos = agent.indexOf("MSIE")) > 0) 
          {
          properties.put("browserType", "MSIE");
          start = pos + "MSIE".length() + 1;
          dot = agent.indexOf('.', start + 1);
          // Example "MSIE 5.14; Mac_PowerPC)": major 5, minor 14 up to the ';', and os is the text
          // two characters past that ';' up to the last ')', "Mac_PowerPC".
          next = agent.indexOf(';', dot + 1);
          properties.put("majorVersion", new Integer(agent.substring(start, dot)));
          properties.put("minorVersion", new Integer(agent.substring(dot + 1, next)));
          last = agent.lastIndexOf(')');
          properties.put("os", agent.substring(next + 2, last));
          }
       else if ((pos = agent.indexOf("Konqueror")) > 0) 
          {
          properties.put("browserType", "Konqueror");
          start = pos + "Konqueror".length() + 1;
          dot = agent.indexOf('.', start + 1);
          // Example "Konqueror/2.2-11; Linux)": majorVersion is 2 but minorVersion is 11, read
          // after the '-' rather than after the dot; os is "Linux".
          next = agent.indexOf('-', dot + 1);
          last = agent.indexOf(';', next + 1);
          properties.put("majorVersion", new Integer(agent.substring(start, dot)));
          properties.put("minorVersion", new Integer(agent.substring(next + 1, last)));
          pos = agent.lastIndexOf(')');
          properties.put("os", agent.substring(last + 2, pos));
          }
       else if ((pos = agent.indexOf("Netscape")) > 0) 
          {
          properties.put("browserType", "Netscape");
          // The version follows the first '/' after "Netscape", so "Netscape6/6.2.1" gives 6 and 2
          // and "Netscape/7.0" gives 7 and 0.
          start = agent.indexOf('/', pos);
          start = start + 1;
          dot = agent.indexOf('.', start + 1);
          last = agent.indexOf('.', dot + 1);
          properties.put("majorVersion", new Integer(agent.substring(start, dot)));
          // With no second dot the minor version runs to the end of the string, so "Netscape6/6.1"
          // gives 1.
          if (last > 0) 
             {
             properties.put("minorVersion", new Integer(agent.substring(dot + 1, last)));
             }
          else 
             {
             properties.put("minorVersion", new Integer(agent.substring(dot + 1)));
             }
          // os sits between the second and third ';', language runs from there to '-', and locale
          // runs to the next ';'; "(Windows; U; Windows NT 5.0; en-US; ..." gives "Windows NT
          // 5.0", "en" and "US".
          pos = agent.indexOf(';');
          pos = agent.indexOf(';', pos + 1);
          start = agent.indexOf(';', pos + 1);
          properties.put("os", agent.substring(pos + 2, start));
          dot = agent.indexOf('-', start + 1);
          properties.put("language", agent.substring(start + 2, dot));
          last = agent.indexOf(';', dot + 1);
          properties.put("locale", agent.substring(dot + 1, last));
          }
       else if (agent.startsWith("Mozilla")) 
          {
          // Gecko strings with no Netscape marker take their version after "rv:", so "rv:1.0.0"
          // gives 1 and 0.
          if ((pos = agent.indexOf("rv:")) > 0) 
             {
             properties.put("browserType", "Mozilla");
             start = pos + "rv:".length();
             dot = agent.indexOf('.', start + 1);
             last = agent.indexOf('.', dot + 1);
             properties.put("majorVersion", new Integer(agent.substring(start, dot)));
             if (last > 0) 
                {
                properties.put("minorVersion", new Integer(agent.substring(dot + 1, last)));
                }
             else 
                {
                properties.put("minorVersion", new Integer(agent.substring(dot + 1)));
                }
             // Same semicolon positions as in the Netscape branch.
             pos = agent.indexOf(';');
             pos = agent.indexOf(';', pos + 1);
             start = agent.indexOf(';', pos + 1);
             properties.put("os", agent.substring(pos + 2, start));
             dot = agent.indexOf('-', start + 1);
             properties.put("language", agent.substring(start + 2, dot));
             last = agent.indexOf(';', dot + 1);
             properties.put("locale", agent.substring(dot + 1, last));
             }
          else 
             {
             // A plain "Mozilla/x.y" with no rv: is reported as Netscape with the version after
             // "Mozilla/", so "Mozilla/4.76 ..." gives 4 and 76; language and os follow the same
             // bracket and parenthesis rules as the Opera branch.
             properties.put("browserType", "Netscape");
             start = "Mozilla".length() + 1;
             dot = agent.indexOf('.', start + 1);
             next = agent.indexOf(' ', dot + 1);
             properties.put("majorVersion", new Integer(agent.substring(start, dot)));
             properties.put("minorVersion", new Integer(agent.substring(dot + 1, next)));
             pos = agent.lastIndexOf('[');
             if (pos > 0) 
                {
                start = agent.lastIndexOf(']');
                properties.put("language", agent.substring(pos + 1, start));
                }
             pos = agent.indexOf('(');
             if (pos > 0) 
                {
                start = agent.indexOf(';');
                properties.put("os", agent.substring(pos + 1, start));
                }
             }
          }
       }

    public String getUserAgent() 
       {
       return agent;
       }

    public boolean hasProperty(String propName) 
       {
       return properties.containsKey(propName);
       }

    public Object getProperty(String propName) 
       {
       return properties.get(propName);
       }

    public int getPropertyAsInt(String propName) 
       {
       // A missing key gives NullPointerException, and a String-valued key such as os gives
       // ClassCastException.
       return ((Integer) properties.get(propName)).intValue();
       }

    public String getPropertyAsString(String propName) 
       {
       // A missing key gives NullPointerException; check hasProperty first.
       return properties.get(propName).toString();
       }

    public Map getProperties() 
       {
       // Read-only view of the live TreeMap, so iteration is in key order and the contents change
       // on the next setUserAgent call.
       return Collections.unmodifiableMap(properties);
       }

    // ----------------------------------------------------------

    public static void main(String[] args) 
       {
       String[] agents = 
          {
          "Mozilla/5.0 (Windows; U; Windows NT 5.0; en-US; rv:1.0.0) Gecko/20020530"
          , "Mozilla/5.0 (Windows; U; Windows NT 5.0; en-US; rv:0.9.2) Gecko/20010726 Netscape6/6.1"
          , "Mozilla/5.0 (Macintosh; U; PPC Mac OS X; en-US; rv:0.9.4) Gecko/20011126 Netscape6/6.2.1"
          , "Mozilla/5.0 (Windows; U; Windows NT 5.0; en-US; rv:0.9.4.1) Gecko/20020508 Netscape6/6.2.3"
          , "Mozilla/5.0 (Windows; U; Windows NT 5.0; en-US; rv:1.0.1) Gecko/20020923 Netscape/7.0"
          , "Mozilla/4.0 (compatible; MSIE 5.14; Mac_PowerPC)"
          , "Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0)"
          , "Opera/6.0 (Windows 2000; U) [en]"
          , "Mozilla/3.0 (Windows 2000; U) Opera 6.0 [en]"
          , "Mozilla/4.76 (Windows 2000; U) Opera 6.0 [en]"
          , "Mozilla/5.0 (Windows 2000; U) Opera 6.0 [en]"
          , "Mozilla/4.0 (compatible; MSIE 5.0; Windows 2000) Opera 6.0 [en]"
          , "Mozilla/5.0 (compatible; Konqueror/2.2-11; Linux)"
          };
       BrowserInfo browserInfo = new BrowserInfo();
       Map.Entry   entry;
       Map         map;
       Iterator    itr;

       // One instance is reused for every sample, and Throwable is caught per string so a
       // malformed agent prints its stack trace and the loop goes on.
       for (int i = 0; i < agents.length; i++) 
          {
          try 
             {
             browserInfo.setUserAgent(agents[i]);
             MessageHandler.debug(browserInfo.getUserAgent());
             map = browserInfo.getProperties();
             itr = map.entrySet().iterator();
             while (itr.hasNext()) 
                {
                entry = (Map.Entry) itr.next();
                System.out.println("  " + entry.getKey() + ": " + entry.getValue());
                }
             System.out.println();
             }
           catch (Throwable ex) 
             {
             ex.printStackTrace();
             }
          }
       }
}
