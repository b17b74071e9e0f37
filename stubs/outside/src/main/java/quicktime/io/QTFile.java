// Stand-in for QuickTime for Java: a file QuickTime reads or writes.
package quicktime.io;

import java.io.File;

public class QTFile extends File {
    private static final long serialVersionUID = 1L;

    public QTFile(File file) {
        super(file.getPath());
    }
}
