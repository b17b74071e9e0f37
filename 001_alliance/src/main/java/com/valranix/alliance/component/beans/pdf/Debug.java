package com.valranix.alliance.component.beans.pdf;

/**
 * Diagnostics of the PDF viewer. Errors are always reported in one line; traces and messages only
 * after init(), which the standalone viewer calls.
 */
class Debug {
	private static boolean on;

	static void init() {
		on = true;
	}

	static void debug(String message) {
		if (on)
			System.err.println("PDF: " + message);
	}

	static void debug(Object source, Exception e) {
		System.err.println(source.getClass().getName() + ": " + e);
		if (on)
			e.printStackTrace();
	}
}
