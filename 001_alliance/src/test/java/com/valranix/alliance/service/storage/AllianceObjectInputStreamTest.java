package com.valranix.alliance.service.storage;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

/** The product's object stream with a class loader, as the server reads its workspace files. */
public class AllianceObjectInputStreamTest
{
   /** An array of arrays (a Live Table's cells) reads back: its class's internal name "[[L...;" resolves. */
   @Test
   public void readsArrayOfArrays() throws Exception
   {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      try (ObjectOutputStream out = new ObjectOutputStream(bytes))
      {
         out.writeObject(new String[][] { { "A1" } });
      }
      try (AllianceObjectInputStream in = new AllianceObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()), getClass().getClassLoader()))
      {
         assertEquals("A1", ((String[][]) in.readObject())[0][0]);
      }
   }
}
