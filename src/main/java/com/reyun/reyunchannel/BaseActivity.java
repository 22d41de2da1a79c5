package com.reyun.reyunchannel;

import android.app.Activity;

/**
 * Base activity of the stats SDK's demo screens.
 */
public class BaseActivity extends Activity {
}
