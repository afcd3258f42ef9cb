/*
 * Serializable holder for one evaluated item's id, title, score, comment and list of image
 * strings.
 */
package com.jalnelix.android.wdb.buyertip.bean.base;

import java.io.Serializable;
import java.util.List;

public class EvaluateItemBean implements Serializable {
    public String item_id;
    public String title;
    public String score;
    public String comment;
    public List<String> imgs;
}
