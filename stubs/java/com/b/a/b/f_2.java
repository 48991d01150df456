// Stand-in for the shrunk name of Universal Image Loader's ImageLoader (com.b.a.b.f in the app);
// hands on to com.nostra13.universalimageloader 1.9.5, set up by the app's loader util.q.
package com.b.a.b;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sina.wabei.util.q;

public class f_2 {
    private static final f_2 INSTANCE = new f_2();

    public static f_2 a() {
        q.a();
        return INSTANCE;
    }

    /** loadImage: loads uri in the background and reports to listener on the caller's thread. */
    public void a(String uri, com.b.a.b.f.a_2 listener) {
        ImageLoader.getInstance().loadImage(uri, listener);
    }
}
