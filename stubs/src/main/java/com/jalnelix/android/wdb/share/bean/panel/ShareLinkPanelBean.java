// Stand-in for the host app's share library: a share panel entry that shares a link.
package com.jalnelix.android.wdb.share.bean.panel;

public class ShareLinkPanelBean {
    public int panelType;
    public LinkPanel content;

    public static class LinkPanel {
        public String title;
        public String content;
        public String url;
        public String imageUrl;
        /** The share targets offered, e.g. "1_2_3". */
        public String scene;
    }
}
