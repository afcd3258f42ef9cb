/*
 * Pages through a fixed list of home fragments and titles each page from the tag bean at the same
 * index. Both lists are kept as passed, so they must stay aligned: page n uses fragment n and tag
 * n. The page count comes from the fragment list alone.
 */
package unnamed;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.jalnelix.android.wdb.buyertip.bean.base.BuyerTipsHomeTagBean;
import com.jalnelix.android.wdb.buyertip.fragment.BuyerTipsHomeFragment;

import java.util.List;

public class TipsPagerAdapter extends FragmentStatePagerAdapter {

    private List<BuyerTipsHomeFragment> fragments;

    private List<BuyerTipsHomeTagBean> tagBeans;


    public TipsPagerAdapter(FragmentManager fm, List<BuyerTipsHomeFragment> fragments, List<BuyerTipsHomeTagBean> tagBeans) {
        super(fm);
        this.fragments = fragments;
        this.tagBeans = tagBeans;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }


    @Override
    public int getCount() {
        return fragments.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // The tag list needs an entry for every fragment index that is asked for a title.
        return tagBeans.get(position).name;
    }
}
