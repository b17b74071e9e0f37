package com.valranix.alliance.component.activity;

import com.valranix.alliance.service.object.Managed;

/**
 * Managed version of the Activity.
 *
 */

public interface ManagedActivity extends Activity, Managed {

}
