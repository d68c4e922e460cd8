// Stand-in for LitePal, a small ORM over Android's SQLite: the application class that
// initialises it.
package org.litepal;

import android.app.Application;

public class LitePalApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        LitePal.initialize(this);
    }
}
