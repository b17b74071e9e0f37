// Stand-in for QuickTime for Java (Mac image import/export): the error every QuickTime call ends in here.
package quicktime;

public class QTException extends Exception {
    private static final long serialVersionUID = 1L;

    public QTException(String message) {
        super(message);
    }
}
