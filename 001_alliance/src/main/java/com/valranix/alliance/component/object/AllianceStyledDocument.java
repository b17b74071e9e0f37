/*
 * A styled text document that serializes its listener list along with its other fields and copies
 * itself through a MarshalledObject round trip. getDocument makes the copy under the document's
 * read lock, clone turns a null result into CloneNotSupportedException, and setText inserts text
 * at the start.
 */
package com.valranix.alliance.component.object;

import com.valranix.alliance.util.MessageHandler;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.rmi.MarshalledObject;

import javax.swing.event.EventListenerList;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;

public class AllianceStyledDocument extends DefaultStyledDocument
  implements Cloneable
{
  static final long serialVersionUID=-711897555293302360L;
  private void readObject(ObjectInputStream in)
    throws IOException, ClassNotFoundException
  {
    in.defaultReadObject();
    listenerList=(EventListenerList)in.readObject();
  }

  private void writeObject(ObjectOutputStream out)
    throws IOException
  {
    out.defaultWriteObject();
    out.writeObject(listenerList);
  }


  public Object clone()
    throws CloneNotSupportedException
  {
    Object aClone=getDocument();
    if(aClone==null) throw new CloneNotSupportedException();
    return(aClone);
  }

  public Document getDocument()
  {
    // The read lock keeps writers out while the content is serialized. It is released in finally,
    // after the original listener list is restored; the empty list in place meanwhile means the
    // copy carries no listeners.
    readLock();
    EventListenerList savelistenerList=listenerList;
    listenerList=new EventListenerList();

    try
    {
      MarshalledObject mo=new MarshalledObject(this);
      return (Document)mo.get();
    }
    catch(Throwable ex)
    {
      MessageHandler.error(ex);
    }
    finally
    {
      listenerList=savelistenerList;
      readUnlock();
    }

    return null;
  }

  public void setText(String text)
  {
    try
    {
      insertString(0, text, null);
    }
    catch(BadLocationException ex)
    {
      MessageHandler.error(ex);
    }
  }
}
