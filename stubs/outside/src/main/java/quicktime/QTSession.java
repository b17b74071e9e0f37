// Stand-in for QuickTime for Java: QuickTime is not installed here, so no session can be opened.
package quicktime;

public final class QTSession {
    private QTSession() {
    }

    public static void open() throws QTException {
        throw new QTException("QuickTime is not available on this machine");
    }

    public static void close() {
    }
}
