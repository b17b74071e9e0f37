// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.example.swing;

/** Work to run once an example program has set itself up. */
public interface HowToInitializer {
    void initialize();
}
