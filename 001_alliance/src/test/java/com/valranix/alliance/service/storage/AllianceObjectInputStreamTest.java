package com.valranix.alliance.service.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valranix.alliance.component.demo.logic_analyzer.InstrumentModel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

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

   /** A logic analyzer instrument read back from a workspace file measures when switched on. */
   @Test
   public void instrumentReadBackMeasuresWhenSwitchedOn() throws Exception
   {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      try (ObjectOutputStream out = new ObjectOutputStream(bytes))
      {
         out.writeObject(new InstrumentModel());
      }
      try (AllianceObjectInputStream in = new AllianceObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()), getClass().getClassLoader()))
      {
         InstrumentModel model = (InstrumentModel) in.readObject();
         CountDownLatch measured = new CountDownLatch(1);
         model.addPropertyChangeListener(e -> { if ("measurement".equals(e.getPropertyName())) measured.countDown(); });
         model.setSelected(true);
         assertTrue(measured.await(5, TimeUnit.SECONDS));
         model.setSelected(false);
      }
   }
}
