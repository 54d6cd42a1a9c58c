/*
 * Stand-in for appcompat-v7's android.support.v7.app.ActionBarActivity, which no served appcompat
 * still has. A plain support FragmentActivity: the app's screens use the platform action bar of
 * the manifest's Holo theme through getActionBar().
 */
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class ActionBarActivity extends FragmentActivity {
}
