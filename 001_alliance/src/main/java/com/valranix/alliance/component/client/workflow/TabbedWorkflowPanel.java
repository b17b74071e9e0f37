/*
 * Builds a notebook panel whose only child is an editable rotated tab pane with its tabs along the
 * bottom, storing the given reference OID list and hooking the inherited change listener to the
 * pane.
 */
package com.valranix.alliance.component.client.workflow;

import com.valranix.alliance.component.client.swing.JRotatedTabbedPane;
import com.valranix.alliance.component.client.swing.TabbedNotebookPanel;

import java.awt.BorderLayout;
import java.util.List;

public class TabbedWorkflowPanel extends TabbedNotebookPanel {

  public TabbedWorkflowPanel(List referenceOIDList) {
    this.referenceOIDList = referenceOIDList;
    setLayout(new BorderLayout());

    tabbedPane = new JRotatedTabbedPane();
    tabbedPane.setEditable(true);
    tabbedPane.setTabPlacement(tabbedPane.BOTTOM);
    tabbedPane.addChangeListener(changeListener);
    
    super.setFont(tabbedPane.getFont());

    add(tabbedPane, BorderLayout.CENTER);

    validate();
    setVisible(true);
  }

}
