// Replacement for the ICE tar library: receives the archive's progress messages in verbose mode.
package com.ice.tar;

public interface TarProgressDisplay {
    void showTarProgressMessage(String message);
}
