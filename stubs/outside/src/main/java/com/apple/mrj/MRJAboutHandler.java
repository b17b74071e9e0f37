// Stand-in for Apple's MRJ toolkit (Mac application events): handler of the application menu's About item.
package com.apple.mrj;

public interface MRJAboutHandler {
    void handleAbout();
}
