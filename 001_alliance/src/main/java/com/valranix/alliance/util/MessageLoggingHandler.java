/*
 * A java.util.logging Handler that turns each loggable record into a call on MessageHandler's
 * static methods, with the logger name put before the formatted message. The level decides between
 * error, warning and one of five debug levels. flush and close do nothing more than flush
 * MessageHandler's shared pstr stream.
 */
package com.valranix.alliance.util;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

/**
 * Passes java.util.logging records on to MessageHandler: SEVERE as errors, WARNING as warnings,
 * INFO as debug level 1, CONFIG 2, FINE 3, FINER 4 and FINEST (or lower) 5.
 */
public class MessageLoggingHandler extends Handler
{
	public MessageLoggingHandler()
	{
		setFormatter(new SimpleFormatter());
	}

	@Override
	public void publish(LogRecord record)
	{
		if (!isLoggable(record))
			return;
		String message = record.getLoggerName() + ": " + getFormatter().formatMessage(record);
		int level = record.getLevel().intValue();
		Throwable thrown = record.getThrown();
		// Levels are compared by their int values, so custom levels fall between the standard
		// ones: a level of 850 is below WARNING (900) but at least INFO (800), so it becomes debug
		// level 1.
		if (level >= Level.SEVERE.intValue())
		{
			if (thrown != null)
				MessageHandler.error(thrown, message);
			else
				MessageHandler.error(message, false);
		}
		else if (level >= Level.WARNING.intValue())
			MessageHandler.warning(message);
		else
		{
			// FINE (500) fails the INFO (800) and CONFIG (700) tests and passes FINE, giving 3.
			// ALL, or any value below FINER (400), gives 5.
			int debugLevel = level >= Level.INFO.intValue() ? 1
					: level >= Level.CONFIG.intValue() ? 2
					: level >= Level.FINE.intValue() ? 3
					: level >= Level.FINER.intValue() ? 4 : 5;
			MessageHandler.debug(debugLevel, message);
			if (thrown != null)
				MessageHandler.debug(debugLevel, thrown);
		}
	}

	@Override
	public void flush()
	{
		// pstr is read and flushed while holding the MessageHandler class lock, and the flush is
		// skipped while pstr is null.
		synchronized (MessageHandler.class)
		{
			if (MessageHandler.pstr != null)
				MessageHandler.pstr.flush();
		}
	}

	@Override
	public void close()
	{
		flush();
	}
}
