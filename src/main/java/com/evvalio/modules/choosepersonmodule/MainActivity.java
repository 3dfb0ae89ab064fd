/*
 * Android activity with no behaviour beyond the base Activity.
 */
package com.evvalio.modules.choosepersonmodule;

import android.app.Activity;

public class MainActivity extends Activity {

}
