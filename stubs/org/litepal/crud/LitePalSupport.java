// Stand-in for LitePal, a small ORM over Android's SQLite: the base class of the models,
// saving each object as a new row.
package org.litepal.crud;

import android.util.Log;

import org.litepal.LitePal;

public class LitePalSupport {

    public boolean save() {
        try {
            return LitePal.insert(this) != -1;
        } catch (Exception e) {
            Log.e("LitePal", "save failed for " + getClass().getSimpleName(), e);
            return false;
        }
    }
}
