package unnamed;

import androidx.recyclerview.widget.DefaultItemAnimator;

/**
 * Item animator used while ExperienceFoldAdapter folds the full tips cards into one
 * "展开更多评价" row: the removed cards fade out and the rows below slide up more slowly than
 * with the default animator, so the list visibly closes up.
 */
public class FoldItemAnimator extends DefaultItemAnimator {

    public FoldItemAnimator() {
        setRemoveDuration(300);
        setMoveDuration(400);
        setChangeDuration(200);
    }
}
