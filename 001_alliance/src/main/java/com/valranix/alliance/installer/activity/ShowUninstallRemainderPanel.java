/*
 * Shows the files and directories that the uninstall could not remove, as listed in the
 * installer's uninstall journal, and offers a check box to retry their deletion. The journal
 * entries, plus whatever listDirectory gathers for each entry that is a directory, are collected
 * into a set sorted in reverse order. A listener on the Next button deletes what it can when the
 * box is checked and drops each deleted or already missing path from both the set and the journal.
 * It then reports what is left through installer.error and writes the journal back if it is not
 * empty.
 */
package com.valranix.alliance.installer.activity;

import com.valranix.alliance.component.client.swing.JWizardPanel;
import com.valranix.alliance.installer.AllianceInstaller;
import com.valranix.alliance.installer.InstallerContentPanel;
import com.valranix.alliance.util.AllianceIOUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JList;
import javax.swing.JScrollPane;

public class ShowUninstallRemainderPanel extends ShowWizardPanelActivity {

    static final long serialVersionUID = -1082689377401032553L;
    static final String remainderHeader = "<html><body style=\"font-family: Arial;font-size: 18pt\"><h2>The installation wizard was unable to remove the following files and directories.</h2></body></html>";
    static final String footerCheckBoxMessage = "Please remove these files and directories now.";
    static final String multipleErrorMessage = "Could not remove {0} files or directories.";
    static final String singleErrorMessage = "Could not remove 1 file or directory.";

    @Override
    protected void performActivity() {
        // A negative step direction or an empty journal ends the step with no page and no Next
        // listener.
        if (installer.getStepDirection() < 0) {
            return;
        }

        List<String> uninstallJournal = installer.getUninstallJournal();
        if (uninstallJournal.size() == 0) {
            return;
        }

        // A child path extends its parent's string, so it sorts after the parent naturally and
        // before it here; deleting in this order removes /a/b before /a, leaving the directory
        // empty when its turn comes. The set also drops duplicate paths.
        final SortedSet<String> remainderSet = new TreeSet<>(Collections.reverseOrder());

        for (String s : uninstallJournal) {
            File f = new File(s);

            remainderSet.add(f.getAbsolutePath());

            if (f.isDirectory()) {
                List<String> unremovedEntries = new ArrayList<>();
                // Entries gathered by listDirectory are added only when it returns true.
                if (AllianceIOUtil.listDirectory(f, unremovedEntries, null)) {
                    remainderSet.addAll(unremovedEntries);
                }
            }
        }

        InstallerContentPanel contentPanel = new InstallerContentPanel();
        JEditorPane headerPane = new JEditorPane();
        headerPane.setOpaque(false);
        headerPane.setEditable(false);
        headerPane.setContentType("text/html");
        headerPane.setText(remainderHeader);
        contentPanel.addHeaderComponent(headerPane);

        JScrollPane scrollPane = new JScrollPane();
        scrollPane.setOpaque(false);

        JList fileList = new JList();
        DefaultListModel listModel = new DefaultListModel();

        // Inserting each item at index 0 reverses the set's descending order, so the list shows
        // paths ascending, with parents above their contents.
        Iterator iterator = remainderSet.iterator();
        while (iterator.hasNext()) {
            String item = (String) (iterator.next());
            listModel.add(0, item);
        }

        fileList.setModel(listModel);

        scrollPane.getViewport().add(fileList, null);
        contentPanel.addBodyComponent(scrollPane);

        // The box starts unchecked, so pressing Next alone deletes nothing and only rewrites the
        // journal if entries remain.
        final JCheckBox removeBox = new JCheckBox(footerCheckBoxMessage, false);
        removeBox.setOpaque(false);
        removeBox.setIcon(AllianceInstaller.getUnselectedCheckBoxIcon());
        removeBox.setSelectedIcon(AllianceInstaller.getSelectedCheckBoxIcon());

        contentPanel.addFooterComponent(removeBox);

        JWizardPanel wizPanel = installer.getWizardPanel();

        wizPanel.getButton("NEXT").addActionListener(
                new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent ae) {
                        List uninstallJournal = installer.getUninstallJournal();
                        if (removeBox.isSelected()) {
                            // Each entry is removed from the journal by its exact string, so only
                            // a journal entry equal to the absolute path is taken out.
                            for (Iterator itr = remainderSet.iterator(); itr.hasNext();) {
                                String entry = (String) (itr.next());
                                File entryFile = new File(entry);

                                try {
                                    if (!entryFile.exists()) {
                                        itr.remove();
                                        uninstallJournal.remove(entry);
                                        continue;
                                    }

                                    // delete returns false for a non-empty directory; an entry is
                                    // dropped only when delete reports success and the path is
                                    // really gone, and an exception leaves the entry in place.
                                    boolean removed = entryFile.delete();
                                    if (removed && !entryFile.exists()) {
                                        itr.remove();
                                        uninstallJournal.remove(entry);
                                    }
                                } catch (Exception ex) {
                                }
                            }

                            // The count reported is the journal's size after removals, not the
                            // set's; three journal entries of which two were deleted give "Could
                            // not remove 1 file or directory."
                            int remainder = uninstallJournal.size();
                            if (remainder > 0) {
                                if (remainder == 1) {
                                    installer.error(singleErrorMessage);
                                } else {
                                    String[] msgParams = new String[]{Integer.toString(remainder)};
                                    String msg = MessageFormat.format(multipleErrorMessage, (Object[]) msgParams);

                                    installer.error(msg);
                                }
                            }
                        }

                        // The journal is written only when entries remain, and an IOException is
                        // reported as an error instead of being thrown.
                        if (uninstallJournal.size() > 0) {
                            try {
                                installer.writeUninstallJournal();
                            } catch (IOException ex) {
                                installer.error("Unable to update uninstall journal");
                            }
                        }
                    }
                });

        wizPanel.setMessage(contentPanel);
        installer.pause();
    }
}
