/*
 * Holds a display spec made of a text label and a ratio, which defaults to 0.467.
 */
package unnamed;

public class FeedStyleHolder {

    public static class StyleSpec{

        public String label;

        public float ratio = 0.467f;
    }

}
