/*
 * Integer tags for a feed item's kind, stored in dataType.
 */
package unnamed;

/**
 * Feed Item 类型
 */
public class FeedItemType {
    public static final int NORMAL_TYPE = 0;
    public static final int AD_TYPE = 1;
    public static final int TAG_TYPE = 2;

    public int dataType;
}
