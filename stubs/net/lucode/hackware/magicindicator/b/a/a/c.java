// Stand-in for MagicIndicator's IPagerIndicator, under the name the code calls (b.a.a.c).
package net.lucode.hackware.magicindicator.b.a.a;

public interface c {
}
