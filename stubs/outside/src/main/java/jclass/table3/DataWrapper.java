// Replacement for JClass LiveTable's DataWrapper: the initial contents of a table (rows x columns of cells
// with row and column labels, each list given as text separated by '|').
package jclass.table3;

import java.io.Serializable;

public class DataWrapper implements Serializable {
    private static final long serialVersionUID = 1L;

    final boolean editable;
    final String[] rowLabels;
    final String[] columnLabels;
    final String[][] cells;

    /** Cells are read row by row from data; missing cells stay empty. */
    public DataWrapper(boolean editable, int rows, int columns, String rowLabels, String columnLabels, String data) {
        this.editable = editable;
        this.rowLabels = rowLabels.split("\\|");
        this.columnLabels = columnLabels.split("\\|");
        cells = new String[rows][columns];
        String[] values = data.isEmpty() ? new String[0] : data.split("\\|");
        for (int i = 0; i < rows * columns; i++)
            cells[i / columns][i % columns] = i < values.length ? values[i] : "";
    }
}
