// Stand-in for the shrunk name of Universal Image Loader's FailReason.
package com.b.a.b.a;

import com.nostra13.universalimageloader.core.assist.FailReason;

public class b extends FailReason {
    public b(FailReason reason) {
        super(reason.getType(), reason.getCause());
    }
}
