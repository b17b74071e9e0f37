// Stand-in for Apple's MRJ toolkit (Mac application events): handler of the application menu's Quit item.
package com.apple.mrj;

public interface MRJQuitHandler {
    void handleQuit();
}
