// Stand-in for MagicIndicator's CommonNavigatorAdapter, under the name the code calls
// (b.a.a.a_2): a() = tab count, a(Context) = the indicator, a(Context,int) = the tab title view.
package net.lucode.hackware.magicindicator.b.a.a;

import android.content.Context;

public abstract class a_2 {

    public abstract int a();

    public abstract c a(Context context);

    public abstract d a(Context context, int index);
}
