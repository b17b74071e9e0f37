package com.valranix.alliance.util;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * The GUI log of MessageHandler: a window that collects the messages under a context title until
 * the user clears them. messageWait blocks the calling thread until then.
 */
public class MessageHandlerDialog extends JDialog
{
	private final JLabel titleLabel = new JLabel(" ");
	private final JTextArea messageArea = new JTextArea(20, 60);

	/**
	 * Messages appended and not yet cleared; guarded by this dialog.
	 */
	private int uncleared = 0;

	public MessageHandlerDialog()
	{
		setTitle("Messages");
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		messageArea.setEditable(false);
		JButton clearButton = new JButton("Clear");
		clearButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) { clearMessages(); }
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(clearButton);
		getContentPane().add(titleLabel, BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(messageArea), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// A closed window releases anyone waiting for the messages to be cleared.
		addWindowListener(new WindowAdapter()
		{
			public void windowClosed(WindowEvent evt) { clearMessages(); }
		});
		pack();
	}

	/**
	 * Shows the context the following messages belong to.
	 */
	public void setMessageTitle(final String title)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run() { titleLabel.setText(title); }
		});
	}

	public void appendMessage(final String message)
	{
		synchronized (this)
		{
			uncleared++;
		}
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				messageArea.append(message);
				messageArea.setCaretPosition(messageArea.getDocument().getLength());
			}
		});
	}

	/**
	 * Waits until the user has cleared all messages or closed the window. On the event thread it
	 * returns at once, since the user could not press Clear while it waits.
	 */
	public synchronized void messageWait()
	{
		if (SwingUtilities.isEventDispatchThread())
			return;
		while (uncleared > 0)
		{
			try
			{
				wait();
			}
			catch (InterruptedException ex)
			{
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	private void clearMessages()
	{
		messageArea.setText("");
		synchronized (this)
		{
			uncleared = 0;
			notifyAll();
		}
	}
}
