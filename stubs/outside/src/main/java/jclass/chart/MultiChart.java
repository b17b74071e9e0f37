// Stand-in for JClass Chart's MultiChart: an empty chart area.
package jclass.chart;

import java.awt.Color;

import javax.swing.JPanel;

public class MultiChart extends JPanel {
    private static final long serialVersionUID = 1L;

    public MultiChart() {
        setBackground(Color.white);
    }
}
