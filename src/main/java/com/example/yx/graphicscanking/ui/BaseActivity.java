package com.example.yx.graphicscanking.ui;

import android.app.Activity;

/**
 * Base of the app's screens. Each layout draws its own title bar, so the theme has no action bar.
 */
public class BaseActivity extends Activity {
}
