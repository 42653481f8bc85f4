// Stand-in for a library's section-name interface (obfuscated name the app imports): name of the item's section.
package b.b.a;

public interface g {
    String a(int position);
}
