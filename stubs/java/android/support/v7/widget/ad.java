/*
 * Stand-in for the shrunk name of recyclerview-v7's LinearLayoutManager: a real one, with a(int)
 * setting the orientation.
 */
package android.support.v7.widget;

import android.content.Context;

public class ad extends LinearLayoutManager {
    public ad(Context context) {
        super(context);
    }

    public void a(int orientation) {
        setOrientation(orientation);
    }
}
