/*
 * Lets a combo box model collect files dropped onto a component. Drags are accepted only when they
 * offer a Java file list. On drop, each dropped File adds its name, not its full path, as a new
 * element.
 */
package com.valranix.alliance.component.client.awt.dnd;

import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.File;
import java.util.List;

import javax.swing.MutableComboBoxModel;

public class FileDropListener  implements DropTargetListener {

	MutableComboBoxModel model = null;
	
	public FileDropListener(MutableComboBoxModel ml) {
		
		model = ml;
	}

	public void dragEnter(DropTargetDragEvent ev) {
		
		// Because dragOver calls this method, acceptance is checked again on every motion event.
		if (ev.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
			
			ev.acceptDrag(ev.getDropAction());
			
		} else {
			
			ev.rejectDrag();
		}
	}

	public void dragExit(DropTargetEvent ev) {
	}

	public void dragOver(DropTargetDragEvent ev) {
		
		dragEnter(ev);
	}

	public void dropActionChanged(DropTargetDragEvent ev) {
	}

	public void drop(DropTargetDropEvent ev) {
		
		ev.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
		
		Object data = null;

		try {
			
			data = ev.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
			
			if (data == null) {
				
				throw new NullPointerException();
				
			} else if (!(data instanceof List)) {
				
				throw new UnsupportedOperationException();
			}
			
		} catch (Throwable t) {
			
			// A failure while reading the transfer data, or data that is missing or not a List,
			// ends the drop as failed and adds nothing.
			ev.getDropTargetContext().dropComplete(false);
			return;
		}
	
        List fileList = (List) data;
		
        for (int i = 0; i < fileList.size(); i++) {

        	Object dataItem = fileList.get(i);
            // Entries that are not File objects are skipped without failing the drop.
            if (!(dataItem instanceof File)) {
            	continue;
            }
            
            File afile = (File) dataItem;
            
            // With a null model the files are ignored, but the drop still reports success.
            if (model != null) {
            	// getName keeps only the last path element, so /tmp/a.txt adds "a.txt".
            	model.addElement(afile.getName());
            }
        }
		
		ev.getDropTargetContext().dropComplete(true);
	}

}
