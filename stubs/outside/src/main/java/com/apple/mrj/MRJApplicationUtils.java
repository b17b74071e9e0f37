// Stand-in for Apple's MRJ toolkit (Mac application events): keeps the registered handlers and, where the
// desktop offers About and Quit events (java.awt.Desktop), hands those events to them.
package com.apple.mrj;

import java.awt.Desktop;

public final class MRJApplicationUtils {
    static MRJAboutHandler aboutHandler;
    static MRJQuitHandler quitHandler;

    private MRJApplicationUtils() {
    }

    public static void registerAboutHandler(MRJAboutHandler handler) {
        aboutHandler = handler;
        if (supported(Desktop.Action.APP_ABOUT))
            Desktop.getDesktop().setAboutHandler(e -> handler.handleAbout());
    }

    /** The handler decides whether to quit, so the desktop's own quit is cancelled. */
    public static void registerQuitHandler(MRJQuitHandler handler) {
        quitHandler = handler;
        if (supported(Desktop.Action.APP_QUIT_HANDLER))
            Desktop.getDesktop().setQuitHandler((e, response) -> {
                handler.handleQuit();
                response.cancelQuit();
            });
    }

    private static boolean supported(Desktop.Action action) {
        return Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(action);
    }
}
