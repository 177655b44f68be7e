/*
 * A Runnable whose only state is its activity, which stays reachable while the runnable is held.
 */
package com.telvivia.eask.activity;

import com.ali.fixHelper;

class UserHomeActivity$4 implements Runnable {
    final UserHomeActivity this$0;
    
    static{fixHelper.fixfunc(new int[]{475, 1});}
    
    UserHomeActivity$4(UserHomeActivity activity) {
        this$0 = activity;
    }
    
    
    @Override
    public native void run();
}
