/* Stand-in for sun.applet (appletviewer internals removed from the JDK): an illegal argument, named by a message key. */
package sun.applet;

public class AppletIllegalArgumentException extends IllegalArgumentException {
    private static final long serialVersionUID = 1L;

    public AppletIllegalArgumentException(String key) {
        super(key);
    }
}
