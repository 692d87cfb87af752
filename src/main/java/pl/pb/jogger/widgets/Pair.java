/*
 * Mutable holder pairing a name with an int icon value; both fields are public.
 */
package pl.pb.jogger.widgets;

public class Pair {
    public String name;
    public int icon;

    public Pair(String name, int icon) {
        this.name = name;
        this.icon = icon;

    }
}
