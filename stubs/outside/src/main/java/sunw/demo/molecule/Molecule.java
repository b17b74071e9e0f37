// Stand-in for the Molecule demo bean: a label that shows the name of its molecule.
package sunw.demo.molecule;

import javax.swing.JLabel;

public class Molecule extends JLabel {
    private static final long serialVersionUID = 1L;

    public Molecule() {
        setHorizontalAlignment(CENTER);
    }

    public void setMoleculeName(String moleculeName) {
        setText(moleculeName);
    }
}
