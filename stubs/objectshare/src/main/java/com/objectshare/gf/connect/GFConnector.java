// Stand-in for the ObjectShare drawing framework, written from the project's calls.
package com.objectshare.gf.connect;

import com.objectshare.gf.base.GF2DGO;
import com.objectshare.gf.base.GFGO;
import com.objectshare.gf.connect.event.GFLocatorEvent;
import com.objectshare.gf.go.event.GF2DGOEvent;
import com.objectshare.gf.go.event.GF2DGOLocationAdapter;
import java.io.Serializable;

/**
 * Ties the plugged part of a target object to a point located on a source object: while
 * connected, each move, reshape or turn of the source brings the plug to the locator's point.
 */
public class GFConnector implements Serializable {
    protected GFLocator locator;
    protected GF2DPlug plug;
    protected boolean connected;
    protected final GF2DGOLocationAdapter follower = new GF2DGOLocationAdapter() {
        public void goTranslated(GF2DGOEvent e) {
            update();
        }

        public void goReshaped(GF2DGOEvent e) {
            update();
        }

        public void goRotated(GF2DGOEvent e) {
            update();
        }
    };

    /** Connects at once. */
    public GFConnector(GFLocator locator, GF2DPlug plug) {
        this.locator = locator;
        this.plug = plug;
        connect();
    }

    /** The object the locator points on. */
    public GF2DGO getSource() {
        return (GF2DGO) locator.getTarget();
    }

    /** The object the plug moves. */
    public GFGO getTarget() {
        return plug.getTarget();
    }

    public GFLocator getLocator() {
        return locator;
    }

    public GF2DPlug getPlug() {
        return plug;
    }

    public boolean isConnected() {
        return connected;
    }

    public void connect() {
        if (connected)
            return;
        connected = true;
        GF2DGO source = getSource();
        GFGO target = getTarget();
        source.getConnectors().add(this);
        source.addLocationListener(follower);
        if (target != source)
            target.getConnectors().add(this);
        target.getTargetConnectors().add(this);
        update();
    }

    public void disconnect() {
        if (!connected)
            return;
        connected = false;
        GF2DGO source = getSource();
        GFGO target = getTarget();
        source.removeLocationListener(follower);
        source.getConnectors().remove(this);
        target.getConnectors().remove(this);
        target.getTargetConnectors().remove(this);
    }

    public void locatorChanged(GFLocatorEvent e) {
        update();
    }

    /** Brings the plug to the locator's point. */
    public void update() {
        if (connected)
            plug.plugTo(locator.toPoint());
    }
}
