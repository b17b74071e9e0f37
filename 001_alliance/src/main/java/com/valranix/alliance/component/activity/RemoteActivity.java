package com.valranix.alliance.component.activity;

import java.rmi.Remote;

/**
 * Remote version of the Activity.
 *
 */

public interface RemoteActivity extends Activity, Remote {

}
