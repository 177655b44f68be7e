// Stand-in for MagicIndicator's IPagerTitleView, under the name the code calls (b.a.a.d).
package net.lucode.hackware.magicindicator.b.a.a;

public interface d {
}
