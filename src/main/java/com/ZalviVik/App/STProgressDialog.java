package com.ZalviVik.App;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * A small modeless window that shows the progress of a process: a message and a bar.
 * It shows itself when made and is closed with dispose().
 */
public class STProgressDialog extends JDialog
{
	private JLabel MessageLabel = new JLabel();
	private JProgressBar ProgressBar = new JProgressBar();

	public STProgressDialog(String Title, String Message)
	{
		// With no owner and modeless, the dialog does not block the window that started the work.
		super((java.awt.Frame) null, Title, false);

		JPanel ThePanel = new JPanel(new BorderLayout(8, 8));
		ThePanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		ThePanel.add(MessageLabel, BorderLayout.NORTH);
		ThePanel.add(ProgressBar, BorderLayout.CENTER);
		setContentPane(ThePanel);

		SetMessage(Message);
		setSize(360, 110);
		setLocationRelativeTo(null);
		setVisible(true);
	}

	/**
	 * Sets the bar's range and position.
	 */
	public void SetProgress(int Min, int Max, int Value)
	{
		// The range is set before the value, and the bar's model keeps the value within Min to
		// Max.
		ProgressBar.setMinimum(Min);
		ProgressBar.setMaximum(Max);
		ProgressBar.setValue(Value);
		// paintImmediately draws now rather than queuing a repaint. A queued repaint would not
		// show while the event thread is busy with the work.
		ProgressBar.paintImmediately(ProgressBar.getVisibleRect());
	}

	public void SetMessage(String NewMessage)
	{
		// Null shows as an empty message.
		MessageLabel.setText(NewMessage == null ? "" : NewMessage);
		MessageLabel.paintImmediately(MessageLabel.getVisibleRect());
	}
}
