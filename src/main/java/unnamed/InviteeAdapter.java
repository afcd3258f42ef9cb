/*
 * Shows a list of invitees, each row inflated from one card layout and filled by
 * InviteeViewHolder.bind; setInvitees swaps in a new list and redraws every row.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.wdb.buyertip.R;
import com.jalnelix.android.wdb.buyertip.bean.base.DrawCardFriendBean;

import java.util.ArrayList;
import java.util.List;

public class InviteeAdapter extends RecyclerView.Adapter<InviteeViewHolder> {

    /**
     * Owned by the adapter and empty until setInvitees runs, so getItemCount starts at 0.
     */
    private List<DrawCardFriendBean.InviteeBean> invitees = new ArrayList<>();

    @Override
    public void onBindViewHolder(InviteeViewHolder holder, int position) {
        bindInvitee(holder, position);
    }

    @Override
    public InviteeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createInviteeViewHolder(parent, viewType);
    }

    public void setInvitees(List<DrawCardFriendBean.InviteeBean> invitees) {
        // Copying instead of keeping the caller's list means later changes to that list show only
        // after another setInvitees call.
        this.invitees.clear();
        this.invitees.addAll(invitees);
        notifyDataSetChanged();
    }

    public InviteeViewHolder createInviteeViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.wdb_buyer_tips_coupon_card_vh,
                null);
        return new InviteeViewHolder(itemView);
    }

    public void bindInvitee(InviteeViewHolder holder, int position) {
        holder.bind(invitees.get(position));
    }

    @Override
    public int getItemCount() {
        return invitees.size();
    }

}
