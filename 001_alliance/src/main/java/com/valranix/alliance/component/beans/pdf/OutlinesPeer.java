package com.valranix.alliance.component.beans.pdf;

import java.util.Hashtable;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * The document outline (bookmarks) as a tree; each node is an Entry with its destination or
 * action.
 */
class OutlinesPeer extends JScrollPane {
	private JTree tree;

	static class Entry extends DefaultMutableTreeNode {
		Destination dest;
		Annotation.Action action;

		Entry(String title) {
			super(title);
		}
	}

	OutlinesPeer(Library library, Hashtable outlines) {
		Entry root = new Entry("Outlines");
		add(library, root, library.getHashtable(outlines, "First"));
		tree = new JTree(root);
		tree.setRootVisible(false);
		tree.setShowsRootHandles(true);
		setViewportView(tree);
	}

	/** Adds an item, its /Next siblings and, below each, its /First children. */
	private void add(Library library, Entry parent, Hashtable item) {
		for (; item != null; item = library.getHashtable(item, "Next")) {
			Entry e = new Entry(Library.text(library.getObject(item, "Title")));
			Object d = library.getObject(item, "Dest");
			if (d != null)
				e.dest = new Destination(library, d);
			Hashtable a = library.getHashtable(item, "A");
			if (a != null)
				e.action = new Annotation.Action(library, a);
			parent.add(e);
			add(library, e, library.getHashtable(item, "First"));
		}
	}

	void addTreeSelectionListener(TreeSelectionListener listener) {
		tree.addTreeSelectionListener(listener);
	}
}
