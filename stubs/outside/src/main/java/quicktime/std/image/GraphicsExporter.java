// Stand-in for QuickTime for Java: writes an imported image in the file type given as a four-letter code
// (needs an open QuickTime session, which this machine cannot have).
package quicktime.std.image;

import quicktime.QTException;
import quicktime.io.QTFile;

public class GraphicsExporter {
    final int fileType;
    GraphicsImporter input;
    QTFile output;

    public GraphicsExporter(int fileType) throws QTException {
        this.fileType = fileType;
    }

    public void setInputGraphicsImporter(GraphicsImporter importer) {
        input = importer;
    }

    public void setOutputFile(QTFile file) {
        output = file;
    }

    public void doExport() throws QTException {
        throw new QTException("QuickTime is not available on this machine");
    }
}
