package com.valranix.alliance.util;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Encodes an AWT image as PNG bytes, with or without its alpha channel.
 */
public class PngEncoder
{
	protected Image image;
	protected boolean encodeAlpha;

	/**
	 * @param image a fully loaded image (such as that of an ImageIcon)
	 * @param encodeAlpha whether the alpha channel is kept; without it transparent parts turn black
	 */
	public PngEncoder(Image image, boolean encodeAlpha)
	{
		this.image = image;
		this.encodeAlpha = encodeAlpha;
	}

	/**
	 * @return the PNG bytes, or null when the image has no size yet or cannot be encoded
	 */
	public byte[] pngEncode()
	{
		int width = image.getWidth(null);
		int height = image.getHeight(null);
		if (width <= 0 || height <= 0)
			return(null);
		BufferedImage bi = new BufferedImage(width, height, encodeAlpha ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
		Graphics2D g = bi.createGraphics();
		g.drawImage(image, 0, 0, null);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try
		{
			if (!ImageIO.write(bi, "png", out))
				return(null);
		}
		catch (IOException ex)
		{
			return(null);
		}
		return(out.toByteArray());
	}
}
