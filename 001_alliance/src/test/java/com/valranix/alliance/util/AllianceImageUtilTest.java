/*
 * Checks AllianceImageUtil.createImage on a 3×2 BMP file written by ImageIO, whose width and
 * height must come back unswapped, and on three bytes that form no image, which must give null.
 */
package com.valranix.alliance.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AllianceImageUtilTest
{
   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();

   /** A BMP is not a toolkit format, so it is read through the Jimi path. */
   @Test
   public void loadsOtherImageTypes() throws Exception
   {
      File bmp = tmp.newFile("i.bmp");
      ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "bmp", bmp);
      Image image = AllianceImageUtil.createImage(bmp);
      assertEquals(3, image.getWidth(null));
      assertEquals(2, image.getHeight(null));
   }

   @Test
   public void unreadableBytesGiveNoImage()
   {
      // Three arbitrary bytes match no image format, so createImage returns null rather than
      // throwing.
      assertNull(AllianceImageUtil.createImage(new byte[] { 1, 2, 3 }));
   }
}
