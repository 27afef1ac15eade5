// Stand-in for the quick-action popup library: told which item was tapped (its place and action id).
package net.a.a;

public interface d {

    void a(c source, int position, int actionId);
}
