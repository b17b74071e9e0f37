package com.valranix.alliance.service.workspace;

import com.valranix.alliance.component.workflow.PropertyUtil;

import java.text.ParseException;
import java.util.StringTokenizer;
import java.util.Vector;

import net.jini.core.lookup.ServiceID;

/**
 * An implementation of <code>WorkspaceList</code> that is implemented as a
 * <code>java.util.Vector</code> for thread safety.
 *
 */
public class WorkspaceListVector extends Vector<ServiceID>
  implements WorkspaceList
{
  //****************************************************************************
  // Object Constant Section
  //****************************************************************************
  static final long serialVersionUID = 1370320493722234440L;

  //****************************************************************************
  // Constructor Section
  //****************************************************************************
  /** Constructor */
  public WorkspaceListVector()
  {}

  /** Copy Constructor */
  public WorkspaceListVector(final WorkspaceList workspaceList)
  {
    // Elements are copied in the source list's iteration order.
    super(workspaceList);
  }

  /**
   * Construct a <code>WorkspaceList</code> from a string that represents
   * some number of <code>WorkspaceIDs</code>.
   *
   * @param workspaceListString a string representing some number of
   * <code>WorkspaceIDs</code>.
   *
   * @throws ParseException If <code>workspaceListString</code> is not a
   * list expression or one of its elements is not a valid workspace ID.
   */
  public WorkspaceListVector(final String workspaceListString)
    throws ParseException
  {
    // A string that is not a list expression throws straight away, before any ID is parsed.
    if (PropertyUtil.isListExpression(workspaceListString))
    {
      String listBody =
        PropertyUtil.getListExpressionBody(workspaceListString);
      // The delimiters are comma, newline and tab, but not space. For "a, b" the second token is "
      // b" and is parsed with its space. Empty tokens are skipped, so "a,,b" gives two IDs.
      StringTokenizer st = new StringTokenizer(listBody, ",\n\t");
      while (st.hasMoreTokens())
      {
        String workspaceIDString = st.nextToken();
        ServiceID serviceID = null;
        try
        {
          serviceID = WorkspaceServerManager.parseServiceID(workspaceIDString);
          this.add(serviceID);
        }
        // Cannot convert to a serviceID.
        catch (ParseException ex)
        {
          // The first invalid element aborts the whole construction, so no partial list is
          // produced. The error offset is always 0.
          throw new ParseException("The specified ID string '"+
                                   workspaceIDString+
                                   "' is not a valid workspaceID -- ignoring.",
                                   0);
        }
      }
    }
    else throw
      new ParseException("The specified List string '"+
                         workspaceListString+
                         "' is not a List.",
                         0);
  }
}
