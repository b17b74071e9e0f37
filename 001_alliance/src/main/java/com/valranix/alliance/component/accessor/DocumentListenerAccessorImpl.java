/*
 * Forwards Swing document changes to a wrapped object as serializable events. Each of the three
 * DocumentListener callbacks copies the Swing event's offset and length, plus the text now found
 * at that range, into a new AllianceDocumentEvent whose source is this accessor. It then passes
 * the callback's own name and that event to the inherited fireListenerMethod.
 */
package com.valranix.alliance.component.accessor;

import com.valranix.alliance.util.MessageHandler;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.EventObject;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;

public class DocumentListenerAccessorImpl
  extends com.valranix.alliance.component.accessor.AccessorImpl
  implements DocumentListenerAccessor, DocumentListener
{
  static final long serialVersionUID = 9191998208008611667L;
  /**
   * This class implements an event class that can be passed
   * through the proxy.
   */
  public static class AllianceDocumentEvent
    extends EventObject
      implements Serializable
  {
    static final long serialVersionUID = 9191998208008611667L;
    protected int offset;
    protected int length;
    protected String text;
    /**
     * The document must be an AbstractDocument or the cast throws ClassCastException. When offset
     * plus length runs past the document's current length the text is left empty rather than read
     * out of range. For example, offset 8 and length 5 in a 10-character document gives 13 > 10,
     * so the text is empty, while offset 2 and length 3 reads characters 2 to 4.
     */
    public AllianceDocumentEvent(DocumentListenerAccessor source,
                                 DocumentEvent de)
    {
      super(source);
      AbstractDocument doc;
      int totalLength;
      this.length = de.getLength();
      this.offset = de.getOffset();
      doc = (AbstractDocument)de.getDocument();
      totalLength = doc.getLength();
      try
      {
        if((this.offset + this.length) > totalLength)
        {
          this.text = "";
        }
        else
        {
          this.text = doc.getText(this.offset, this.length);
        }
      }
      catch (BadLocationException be)
      {
        // A bad range is reported through MessageHandler and the event is still built, with empty
        // text.
        MessageHandler.error(be);
        this.text = "";
      }
    }
    public void setOffset(int offset)
    {
      this.offset = offset;
    }
    public int getOffset()
    {
      return this.offset;
    }
    public void setLength(int length)
    {
      this.length = length;
    }
    public int getLength()
    {
      return this.length;
    }
    public void setText(String text)
    {
      this.text = text;
    }
    public String getText()
    {
      return this.text;
    }
  }
  public DocumentListenerAccessorImpl()
    throws RemoteException
  {
  }
  public DocumentListenerAccessorImpl(Object anObject)
    throws RemoteException, UnsupportedOperationException
  {
    super(anObject);
  }
  private void readObject(ObjectInputStream in)
    throws IOException, ClassNotFoundException
  {
    in.defaultReadObject();
  }
  private void writeObject(ObjectOutputStream out)
    throws IOException
  {
    out.defaultWriteObject();
  }
  public void insertUpdate(DocumentEvent e)
  {
    AllianceDocumentEvent ade;
    // EventObject's source field is transient, so after serialization the receiver keeps offset,
    // length and text but loses this accessor as the source.
    ade = new AllianceDocumentEvent(this, e);
    fireListenerMethod("insertUpdate", ade);
  }
  public void removeUpdate(DocumentEvent e)
  {
    AllianceDocumentEvent ade;
    ade = new AllianceDocumentEvent(this, e);
    fireListenerMethod("removeUpdate", ade);
  }
  public void changedUpdate(DocumentEvent e)
  {
    AllianceDocumentEvent ade;
    ade = new AllianceDocumentEvent(this, e);
    fireListenerMethod("changedUpdate", ade);
  }
}
