/*
 * A plain text document that serializes its listener list along with its other fields and copies
 * itself through a MarshalledObject round trip. getDocument does the copy, clone turns a failed
 * (null) copy into CloneNotSupportedException, and setText inserts text.
 */
package com.valranix.alliance.component.object;

import com.valranix.alliance.util.MessageHandler;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.rmi.MarshalledObject;

import javax.swing.event.EventListenerList;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

public class AlliancePlainDocument extends PlainDocument
  implements Cloneable
{
  static final long serialVersionUID=6322986973754836269L;
  private void readObject(ObjectInputStream in)
    throws IOException, ClassNotFoundException
  {
    in.defaultReadObject();
    listenerList=(EventListenerList)in.readObject();
  }

  private void writeObject(ObjectOutputStream out)
    throws IOException
  {
    // The list is written after the default fields, and readObject must read it back in the same
    // order.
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
    EventListenerList savelistenerList=listenerList;
    // writeObject records this empty list, so the copy gets no listeners. A failed copy is passed
    // to MessageHandler.error and yields null.
    listenerList=new EventListenerList();

    try
    {
      MarshalledObject mo=new MarshalledObject(this);
      return (Document)mo.get();
    }
    catch(Exception ex)
    {
      MessageHandler.error(ex);
    }
    finally
    {
      listenerList=savelistenerList;
    }

    return null;
  }

  public void setText(String text)
  {
    try
    {
          // Inserts at offset 0 with no attributes, so any existing text stays after the new text.
          insertString(0, text, null);
    }
    catch(BadLocationException ex)
    {
      MessageHandler.error(ex);
    }
  }
}
