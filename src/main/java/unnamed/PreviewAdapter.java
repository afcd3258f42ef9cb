/*
 * Pages a list of images in a RecyclerView, one zoomable drawee per item. Items are (URL, integer)
 * pairs: setItems replaces the adapter's own list and appendItems extends it, each followed by a
 * full refresh. Binding loads the URL from the pair's first element. The standard create and bind
 * callbacks forward to createItemHolder and bindItem, and tap and pinch handling is wired into
 * each holder when it is built.
 */
package unnamed;

import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.buyertip.R;
import com.qualator.wdimage.imagelib.view.zoomable.RegionDecodeZoomableDrawee;
import com.qualator.wdimage.imagelib.view.zoomable.ZoomableGestureHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 预览框的图片
 */
public class PreviewAdapter extends RecyclerView.Adapter<PreviewAdapter.PreviewViewHolder> {
    private List<Pair<String, Integer>> items = new ArrayList<>();
    private PreviewTouchListener listener;


    public class PreviewViewHolder extends RecyclerView.ViewHolder {
        private RegionDecodeZoomableDrawee drawee;

        public PreviewViewHolder(View itemView) {
            super(itemView);
            drawee = itemView.findViewById(R.id.preview_item);
            // Gesture listeners are wired only if setListener ran before this holder was built, so
            // holders made earlier never forward taps. Once wired, the listener field is read at
            // tap time, so a later setListener takes effect.
            if (listener != null) {
                drawee.getZoomableGestureHelper().setDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        return listener.onSingleTapConfirmed(e);
                    }

                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        return listener.onDoubleTap(e);
                    }

                    @Override
                    public boolean onDoubleTapEvent(MotionEvent e) {
                        // Returning true marks every event within a double tap as handled.
                        return true;
                    }
                });
                drawee.getZoomableGestureHelper().setScaleGestureListener(new ZoomableGestureHelper.OnScaleListener() {
                    @Override
                    public void onScaleBegin(ScaleGestureDetector detector) {

                    }

                    @Override
                    public void onScale(ScaleGestureDetector detector) {

                    }

                    @Override
                    public void onScaleEnd(ScaleGestureDetector detector) {
                        // Only the end of a pinch is tracked, once per gesture.
                        WDUT.trackClickEvent("pic_enlarge");
                    }
                });
            }
        }

        public void bind(String url) {
            // Long images are cropped around the focus point (0.5, 0), horizontally centred at the
            // top edge; any other image turns the crop off again, as a reused page may have it on.
            if (AppCommonUtil.isLongImage(url)) {
                drawee.setFocusCrop(true);
                ((GenericDraweeHierarchy) drawee.getHierarchy()).setActualImageFocusPoint(new PointF(0.5f, 0));
            } else {
                drawee.setFocusCrop(false);
            }
            // appendImageSuffix adds a suffix to the URL before it is shown; the pair's stored
            // value is not changed.
            url = AppCommonUtil.appendImageSuffix(url);
            AppCommonUtil.showImage(drawee, url);
        }
    }

    public void setListener(PreviewTouchListener listener) {
        this.listener = listener;
    }

    public void setItems(List<Pair<String, Integer>> items) {
        // Entries are copied into the adapter's list, so later changes to the caller's list have
        // no effect.
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void appendItems(List<Pair<String, Integer>> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public PreviewViewHolder createItemHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false, as RecyclerView adds the view itself.
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.wdb_buyer_tips_preview_item, parent, false);
        return new PreviewViewHolder(rootView);
    }

    public void bindItem(PreviewViewHolder holder, int position) {
        holder.bind(this.items.get(position).first);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public List<Pair<String, Integer>> getItems() {
        // Returns the adapter's own list, not a copy, so changes made through it show up in
        // getItemCount.
        return this.items;
    }

    @Override
    public PreviewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(PreviewViewHolder holder, int position) {
        this.bindItem(holder, position);
    }

    public interface PreviewTouchListener {
        boolean onDoubleTap(MotionEvent e);

        boolean onSingleTapConfirmed(MotionEvent e);
    }
}
