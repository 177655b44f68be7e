/*
 * A Runnable whose only state is the activity it was made for, which stays reachable while the
 * runnable is held.
 */
package com.telvivia.eask.activity;

import com.ali.fixHelper;

class PublicUserActivity$4 implements Runnable {
    final PublicUserActivity this$0;
    
    static{fixHelper.fixfunc(new int[]{707, 1});}
    
    PublicUserActivity$4(PublicUserActivity activity) {
        this$0 = activity;
    }
    
    
    @Override
    public native void run();
}
