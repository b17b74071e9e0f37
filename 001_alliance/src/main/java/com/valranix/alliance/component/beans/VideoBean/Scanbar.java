/*
 * Shows a dialog with a label and a progress bar whose maximum is set at construction. update
 * moves the bar and close hides and disposes of the dialog. The dialog is centered over the
 * component if one is given, otherwise over the frame, otherwise left at its default location.
 */
package com.valranix.alliance.component.beans.VideoBean;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

class Scanbar {
    private JProgressBar progressBar;

    private JDialog progressDialog;
    private int max = 100;

    private String label = "";

    private Frame frame = null;
    private Component comp = null;

    

    public Scanbar() {
        init();
    }
    /**
     * Centering example: a component at screen point (100,200) sized 400x300, with a 200x50
     * dialog, places the dialog at (200,325).
     */
    private void init() {
        progressBar = new JProgressBar();
        // Without a frame the dialog has no owner or title, although the label still shows in the
        // JLabel.
        if (frame == null)
        	progressDialog=new JDialog();
        else
        progressDialog = new JDialog(frame, label);
        progressDialog.getContentPane().setLayout(new BorderLayout());
        progressDialog.getContentPane().add(new JLabel(label), BorderLayout.NORTH);

        progressBar.setMaximum(max);
        progressBar.setValue(0);

        progressDialog.getContentPane().add(progressBar, BorderLayout.SOUTH);
        progressDialog.pack();

        /* center the dialog box over the comp object if there is one,
           otherwise over the frame if there is one
         */
        Dimension ds = progressDialog.getSize();
        if (comp != null) {
            Dimension cs = comp.getSize();
            Point p = new Point(0, 0);
            SwingUtilities.convertPointToScreen(p, comp);
            progressDialog.setLocation(p.x + (cs.width - ds.width)/2, p.y + (cs.height - ds.height)/2);
        }else {
          if (frame != null) {
            Rectangle r=frame.getBounds();
            progressDialog.setLocation(r.x + (r.width - ds.width)/2, r.y + (r.height - ds.height)/2);
          }
        }
        progressDialog.setVisible(true);
    }
    /**
     * The fields are set before init because init reads all four.
     */
    public Scanbar (int max, String label, Frame frame, Component comp) {
        this.max = max;
        this.label = label;
        this.frame = frame;
        this.comp = comp;
        init();
    }
    /**
     * The value is in the same units as max, such as bytes saved so far.
     */
    public void update(int value) {
        progressBar.setValue(value);
    }
    public void close() {
        progressDialog.setVisible(false);
        progressDialog.dispose();
    }
}
