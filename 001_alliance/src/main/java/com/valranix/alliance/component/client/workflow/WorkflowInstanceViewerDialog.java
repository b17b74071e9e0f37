/*
 * A dialog that shows a WorkflowInstanceViewerPanel for one workflow OID above a Close button. The
 * constructor lays out the components in jbInit, hands the OID to the panel, sizes the window with
 * pack, and prints any exception raised on the way rather than passing it on.
 */
package com.valranix.alliance.component.client.workflow;

import com.valranix.alliance.service.object.OID;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class WorkflowInstanceViewerDialog extends JDialog {
    JPanel panel1 = new JPanel();
    BorderLayout borderLayout1 = new BorderLayout();
    WorkflowInstanceViewerPanel jViewerPanel = new WorkflowInstanceViewerPanel();
    JPanel jButtonPanel = new JPanel();
    JButton jCloseButton = new JButton();
    TitledBorder titledBorder1;
    TitledBorder titledBorder2;
    OID workflowOID;

    public WorkflowInstanceViewerDialog(OID workflowOID) {
        // Uses no owner frame, a fixed title and non-modal mode.
        this(workflowOID, null, "Workflow Instance Viewer", false);
    }
    public WorkflowInstanceViewerDialog(OID workflowOID, Frame frame, String title, boolean modal) {
        super(frame, title, modal);
        this.workflowOID = workflowOID;
        try {
            // If jbInit throws, pack is skipped and the dialog is still created, with whatever
            // components were added before the failure.
            jbInit();
            pack();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }
    void jbInit() throws Exception {
        titledBorder1 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(148, 145, 140)),"Workflow Interpreter Controls");
        titledBorder2 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(148, 145, 140)),"Workflow Interpreter Controls");
        panel1.setLayout(borderLayout1);
        jCloseButton.setText("Close");
        jCloseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jCloseButton_actionPerformed(e);
            }
        });
        jViewerPanel.setDebugGraphicsOptions(-1);
        getContentPane().add(panel1);
        panel1.add(jViewerPanel, BorderLayout.CENTER);
        panel1.add(jButtonPanel,  BorderLayout.SOUTH);
        jButtonPanel.add(jCloseButton, null);
        
        // The OID reaches the panel only after the panel is placed in the dialog.
        jViewerPanel.setWorkflowOID(workflowOID);
    }

    void jCloseButton_actionPerformed(ActionEvent e) {
        // Releases the dialog's native resources; the dialog object itself stays usable.
        this.dispose();
    }
}
