// Stand-in for JClass LiveTable: a Swing table of the DataWrapper given as its data, the column labels as
// headers and the row labels in the first column.
package jclass.table3;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public class LiveTable extends JPanel {
    private static final long serialVersionUID = 1L;

    private final JTable table = new JTable();

    public LiveTable() {
        super(new BorderLayout());
        add(table.getTableHeader(), BorderLayout.NORTH);
        add(table, BorderLayout.CENTER);
    }

    public void setData(final DataWrapper data) {
        Object[][] rows = new Object[data.cells.length][];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = new Object[data.columnLabels.length + 1];
            rows[i][0] = data.rowLabels[i];
            System.arraycopy(data.cells[i], 0, rows[i], 1, data.cells[i].length);
        }
        Object[] headers = new Object[data.columnLabels.length + 1];
        headers[0] = "";
        System.arraycopy(data.columnLabels, 0, headers, 1, data.columnLabels.length);
        table.setModel(new DefaultTableModel(rows, headers) {
            private static final long serialVersionUID = 1L;

            public boolean isCellEditable(int row, int column) {
                return column > 0 && data.editable;
            }
        });
    }
}
