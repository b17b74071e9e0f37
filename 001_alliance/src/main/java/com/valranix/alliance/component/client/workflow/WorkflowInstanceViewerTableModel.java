/*
 * A table model of running workflow interpreters, one row per interpreter with five text columns.
 * It keeps its own Vector of records and a synchronized map from each interpreter to its row
 * index, and overrides the DefaultTableModel accessors so the inherited data store is bypassed.
 * The map lets callers read, update or remove a row by interpreter instead of by index. Removal
 * renumbers the map so indices keep matching Vector positions.
 */
package com.valranix.alliance.component.client.workflow;

import com.valranix.alliance.component.workflow.WorkflowInterpreter;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

/**
 * The overload that takes an interpreter needs that interpreter to have been added; otherwise the
 * map returns null, and unboxing it throws NullPointerException.
 */
public class WorkflowInstanceViewerTableModel extends DefaultTableModel {
    final String[] columnNames = {
        "Interpreter Name",
        "Workflow Name",
        "Node Label",
        "Activity",
        "Status"
    };

    private static class InterpreterRecord {
        WorkflowInterpreter interpreter;
        String interpreterName;
        String workflowName;
        String nodeLabel;
        String activityClassName;
        String status;

        public InterpreterRecord(
                WorkflowInterpreter interpreter,
                String interpreterName,
                String workflowName,
                String nodeLabel,
                String activityClassName,
                String status) {
            this.interpreter = interpreter;
            this.interpreterName = interpreterName;
            this.workflowName = workflowName;
            this.nodeLabel = nodeLabel;
            this.activityClassName = activityClassName;
            this.status = status;
        }
    }

    Vector interpreterRecords = new Vector();
    Map interpreterMap = Collections.synchronizedMap(new HashMap());

    /**
     * The first field is the interpreter itself; it is used as the key
     * that maps an interpreter to its row.
     */
    public void addRow(Object[] fields) {
        InterpreterRecord record = new InterpreterRecord(
            (WorkflowInterpreter)fields[0],
            (String)fields[1],
            (String)fields[2],
            (String)fields[3],
            (String)fields[4],
            (String)fields[5]);

        interpreterRecords.add(record);

        int row = interpreterRecords.size()-1;

        interpreterMap.put(fields[0], new Integer(row));

        fireTableRowsInserted(row, row);
    }

    public void removeRow(int row) {
        WorkflowInterpreter interpreter =
            ((InterpreterRecord)interpreterRecords.get(row)).interpreter;

        // Both structures are changed before the event fires, so listeners see the new row count.
        interpreterMap.remove(interpreter);
        interpreterRecords.remove(row);

        // rows after the removed one move up by one
        synchronized (interpreterMap) {
            Iterator it = interpreterMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry)it.next();
                int index = ((Integer)entry.getValue()).intValue();
                if (index > row) {
                    entry.setValue(new Integer(index - 1));
                }
            }
        }

        fireTableRowsDeleted(row, row);
    }

    public void removeRow(WorkflowInterpreter interpreter) {
        Integer row = (Integer)interpreterMap.get(interpreter);
        removeRow(row.intValue());
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public int getRowCount() {
        // Superclass construction runs before this class's field initializers, so a call made then
        // finds interpreterRecords still null.
        if(interpreterRecords == null) {
            return 0;
        }
        return interpreterRecords.size();
    }

    public String getColumnName(int col) {
        return columnNames[col];
    }

    public Object getValueAt(int row, int col) {
        switch(col) {
        // Column 0 is the interpreter's name from fields[1]; the interpreter object itself has no
        // column. Any column outside 0 to 4 throws IndexOutOfBoundsException.
        case 0: return  ((InterpreterRecord)interpreterRecords.get(row)).interpreterName;
        case 1: return  ((InterpreterRecord)interpreterRecords.get(row)).workflowName;
        case 2: return  ((InterpreterRecord)interpreterRecords.get(row)).nodeLabel;
        case 3: return  ((InterpreterRecord)interpreterRecords.get(row)).activityClassName;
        case 4: return  ((InterpreterRecord)interpreterRecords.get(row)).status;
        }
        throw new IndexOutOfBoundsException();
    }

    public Object getValueAt(WorkflowInterpreter interpreter, int col) {
        Integer row = (Integer)interpreterMap.get(interpreter);
        return getValueAt(row.intValue(), col);
    }


    public void setValueAt(Object aValue, int row, int column) {
        switch(column) {
        case 0: ((InterpreterRecord)interpreterRecords.get(row)).interpreterName = (String)aValue; break;
        case 1: ((InterpreterRecord)interpreterRecords.get(row)).workflowName = (String)aValue; break;
        case 2: ((InterpreterRecord)interpreterRecords.get(row)).nodeLabel = (String)aValue; break;
        case 3: ((InterpreterRecord)interpreterRecords.get(row)).activityClassName = (String)aValue; break;
        case 4: ((InterpreterRecord)interpreterRecords.get(row)).status = (String)aValue; break;
        // Only the five text fields can be written; the interpreter key of a row never changes
        // here.
        default: throw new IndexOutOfBoundsException();
        }

        fireTableCellUpdated(row, column);
    }

    public void setValueAt(Object aValue, WorkflowInterpreter interpreter, int column) {
        Integer row = (Integer)interpreterMap.get(interpreter);
        setValueAt(aValue, row.intValue(), column);
    }


    public Class getColumnClass(int c) {
        // Takes the type from row 0, so at least one row must exist and its value in column c must
        // be non-null.
        return getValueAt(0, c).getClass();
    }

    public WorkflowInterpreter getInterpreter(int row) {
        InterpreterRecord ir = (InterpreterRecord)interpreterRecords.get(row);
        return ir.interpreter;
    }
}
