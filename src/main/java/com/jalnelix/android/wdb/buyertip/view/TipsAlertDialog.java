/*
 * Shows a full-screen dialog with a rewards image fetched from the server, and opens that image's
 * redirect target when it is tapped. The caller sets the experience id before showing the dialog,
 * and onCreate reads it back out of the arguments. onCreateView inflates the layout, wires the
 * clicks and starts the request. The request callback either fills in redirectUrl and the image,
 * or dismisses the dialog when there is nothing to show or the call fails. onClick reads
 * redirectUrl, so a tap before the response arrives only dismisses.
 */
package com.jalnelix.android.wdb.buyertip.view;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorLifecycleCallback;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.hybrid.HybridClient;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.buyertip.R;
import com.jalnelix.android.wdb.buyertip.bean.request.PoseidonRewardsRequest;
import com.jalnelix.android.wdb.buyertip.bean.response.PoseidonRewardsResponse;
import com.qualator.wdimage.imagelib.view.WdImageView;
import com.qualator.wdimage.imagelib.widget.WdImageUrl;

import java.util.HashMap;
import java.util.Map;

import unnamed.BuyerTipPrefs;
import unnamed.PoseidonApi;

public class TipsAlertDialog extends DialogFragment implements View.OnClickListener {
    private View rootView;
    private WdImageView alertImage;
    private String redirectUrl;

    /**
     * Stays 0 when no id was ever set, because getLong falls back to 0 for a missing key.
     */
    private long experienceId;

    /**
     * Replaces any earlier arguments Bundle, so it must be called before the dialog is created;
     * onCreate reads the value only once.
     */
    public void setExperienceId(long experienceId) {
        // Kept in the arguments, so a dialog that the system recreates (rotation, restored
        // process) still has it.
        Bundle args = new Bundle();
        args.putLong("timestamp", experienceId);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            experienceId = getArguments().getLong("timestamp");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog uses this module's own style instead of the default dialog theme.
        return new Dialog(getActivity(), R.style.wdb_buyer_tips_dialog_style);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.wdb_buyer_tips_alert_dialog, container, false);
        alertImage = rootView.findViewById(R.id.alert_image);
        bindClickListeners();
        loadRewards();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateDialog, so the window exists by now. Making it fill the screen lets
        // the root view catch taps anywhere outside the image.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private void bindClickListeners() {
        // The root fills the window, so a tap anywhere but the image goes to onClick's
        // dismiss-only branch.
        rootView.setOnClickListener(this);
        alertImage.setOnClickListener(this);
    }

    private void loadRewards() {

        PoseidonRewardsRequest request = new PoseidonRewardsRequest();
        request.exhibitCode = "experience_detail";
        ThorManager.getInstance().getService(PoseidonApi.class).getRewards(request,
                new ThorLifecycleCallback<PoseidonRewardsResponse>(this) {

                    @Override
                    public void onSuccessWithLifecycle(ThorStatus thorStatus, PoseidonRewardsResponse response) {
                        handleResponse(thorStatus, response);
                    }

                    public void handleResponse(ThorStatus thorStatus, PoseidonRewardsResponse poseidonRewardsResponse) {
                        if (poseidonRewardsResponse != null) {
                            // Both the outer list and its first group's inner list must be
                            // non-empty. Only the first entry of the first group is shown.
                            if (poseidonRewardsResponse.dataList != null && poseidonRewardsResponse.dataList.size() > 0
                                    && poseidonRewardsResponse.dataList.get(0).dataList != null && poseidonRewardsResponse.dataList.get(0).dataList.size() > 0) {
                                String url = poseidonRewardsResponse.dataList.get(0).dataList.get(0).renderImage;
                                redirectUrl = poseidonRewardsResponse.dataList.get(0).dataList.get(0).redirectUrl;

                                WdImageUrl imageUrl = WdImageUrl.from(url);
                                // The aspect ratio is taken from the URL through WdImageUrl, not
                                // from the loaded bitmap, so it can be applied right away.
                                float ratio = imageUrl.getRatioInPath(1);
                                alertImage.load(url);
                                alertImage.setAspectRatio(ratio);
                                alertImage.setVisibility(View.VISIBLE);

                                HashMap<String, Object> params = new NullMap<>(1);
                                params.put("url", redirectUrl);
                                // Exposure is tracked once per successful load, under the host
                                // activity's page name, with the redirect URL as the only
                                // parameter.
                                WDUT.trackExposure(WDUT.getPageName(getActivity()), params);
                                return;
                            }
                        }
                        // A null response, an empty outer list or an empty first group all fall
                        // through to here, and the dialog closes without showing anything.
                        dismissAllowingStateLoss();
                    }

                    @Override
                    public void onFailureWithLifecycle(ThorException e) {
                        dismissAllowingStateLoss();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Every click dismisses. Only a tap on the image with a non-empty URL also stores the
        // experience id, navigates and tracks.
        if (v.getId() == R.id.alert_image) {
            if (!TextUtils.isEmpty(redirectUrl)) {
                // The experience id is stored under "config_guide" before navigation starts.
                BuyerTipPrefs.putLongPref(v.getContext(), "config_guide", experienceId);
                HybridClient.request(v.getContext(), redirectUrl);
                Map<String, Object> params = new NullMap<>(1);
                params.put("url", redirectUrl);
                WDUT.trackClickEvent("popup_points", params);
            }
            dismissAllowingStateLoss();
        } else {
            dismissAllowingStateLoss();
        }
    }
}
