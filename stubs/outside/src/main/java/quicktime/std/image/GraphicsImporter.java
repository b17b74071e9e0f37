// Stand-in for QuickTime for Java: reads an image file (needs an open QuickTime session, which this machine
// cannot have).
package quicktime.std.image;

import quicktime.QTException;
import quicktime.io.QTFile;

public class GraphicsImporter {
    final QTFile file;

    public GraphicsImporter(QTFile file) throws QTException {
        this.file = file;
    }
}
