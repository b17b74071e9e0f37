// Stand-in for JClass Chart's SimpleChart: an empty chart area.
package jclass.chart;

import java.awt.Color;

import javax.swing.JPanel;

public class SimpleChart extends JPanel {
    private static final long serialVersionUID = 1L;

    public SimpleChart() {
        setBackground(Color.white);
    }
}
