/*
 * Checks that MediaPlayer loads a generated WAVE file with no rendition error and makes its
 * control panel its first child, and that a .wav file holding plain text gets an error message.
 * load blocks on a latch that the player's callback counts down, so each assertion runs only after
 * loading has finished or failed.
 */
package com.valranix.alliance.component.beans.VideoBean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.Test;

/** Needs a display (JMF's player builds AWT components): runs under Xvfb; no sound device is used. */
public class MediaPlayerTest {
	static MediaPlayer load(File f) throws Exception {
		MediaPlayer player = new MediaPlayer();
		CountDownLatch done = new CountDownLatch(1);
		player.setCallback(arg -> done.countDown());
		player.setUrl(f.toURI().toURL());
		// await returns false after 30 seconds without a callback, so a player that never calls
		// back fails the test instead of hanging it.
		assertTrue("the player calls back", done.await(30, TimeUnit.SECONDS));
		return player;
	}

	@Test
	public void playerLoadsWaveFileAndRefusesOtherData() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		File wav = File.createTempFile("player", ".wav");
		wav.deleteOnExit();
		// 8000 signed 8-bit mono samples at 8000 Hz make one second of sound. Scaling the sine by
		// 60 keeps every sample within a byte.
		byte[] pcm = new byte[8000];
		for (int i = 0; i < pcm.length; i++)
			pcm[i] = (byte) (Math.sin(i * 0.3) * 60);
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), new AudioFormat(8000f, 8, 1, true, false), pcm.length),
				AudioFileFormat.Type.WAVE, wav);
		MediaPlayer player = load(wav);
		assertNull(player.getRenditionErrorMessage());
		assertNotNull(player.getControlPanelComponent());
		assertEquals("the control panel is shown", player.getControlPanelComponent(), player.getComponent(0));

		// The file keeps the .wav suffix, so the refusal must come from its contents rather than
		// its name.
		File junk = File.createTempFile("player", ".wav");
		junk.deleteOnExit();
		Files.write(junk.toPath(), "no sound here".getBytes());
		assertNotNull(load(junk).getRenditionErrorMessage());
	}
}
