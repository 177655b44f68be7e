// Stand-in for the hot-patch packer's com.ali.fixHelper: fixfunc(int[]) registered the stripped
// native method bodies; here it does nothing.
package com.ali;

public class fixHelper {

    public static void fixfunc(int[] ids) {
    }
}
