/*
 * Shows a queue of banners one at a time inside the web-with-close screen and finishes with
 * RESULT_OK once the queue is empty. The queue arrives as a JSON list under the "banners"
 * argument. onCreate parses it, and onActivityCreated shows its head. Each back press records an
 * optional hide period, drops the head and shows the next banner. Link banners load in the
 * inherited web view. Image banners load into an ImageView, and their link is routed through
 * shouldOverrideUrlLoading. The remaining queue is written back into the arguments on save, so a
 * recreated fragment resumes with the banners not yet dismissed.
 */
package com.brareno.banner.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.brareno.R;
import com.brareno.banner.PPBanner;
import com.brareno.banner.api.model.Banner;
import com.brareno.banner.internal.PPBannerImpl;
import com.brareno.base.fragment.PPWebCloseFragment;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.base.manager.PPGsonManager;
import com.brareno.base.util.PPDateUtil;
import com.brareno.base.util.PPDialogUtil;
import com.brareno.base.util.PPImageUtil;
import com.brareno.base.util.PPWebUtil;
import com.brareno.network.api.model.YN;

import java.util.ArrayList;

/**
 * isBackPressed로 backButton 처리
 */
public class PPBannerFragment extends PPWebCloseFragment {
    private static PPLogger logger = PPLoggerFactory.getLogger(PPBanner.class);

    private ImageView imageView;
    private CheckBox cbTodayHide;

    /**
     * The banner on screen; it is always the current head of bannerList, or null when nothing is
     * left.
     */
    private Banner banner;
    private ArrayList<Banner> bannerList;


    @Override
    public int getContentLayout() {
        return R.layout.pp_frag_banner;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Overwrites the launch argument with the shrunken list, because onCreate only ever reads
        // from getArguments(), not from the saved bundle.
        getArguments().putString("banners", PPGsonManager.getInstance().toJson(bannerList));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments().containsKey("banners")) {
            logger.d("banners : %s", getArguments().getString("banners"));
            bannerList = PPGsonManager.getInstance().fromJson(getArguments().getString("banners"),
                    new TypeToken<ArrayList<Banner>>() {
                    }.getType());
        } else {
            // With no banner argument there is nothing to show, so the screen closes at once with
            // RESULT_OK.
            onSuccess();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        imageView = (ImageView) view.findViewById(R.id.pp_image);
        cbTodayHide = (CheckBox) view.findViewById(R.id.pp_cb_today_hide);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        imageView.setOnClickListener(this);
        showBanner();
    }

    /**
     * Re-entered after every dismissal and on image retry, so it first resets both views before
     * setting up whichever view the new head needs.
     */
    private void showBanner() {
        banner = getBanner();
        if (banner == null) {
            onSuccess();
            return;
        }

        // web view setting
        webView.setVisibility(View.GONE);
        webView.clearHistory();
        address = banner.getHtmlUrl();
        webView.loadUrl(null);
        // image view setting
        imageView.setVisibility(View.GONE);
        imageView.setImageDrawable(null);
        imageView.setOnClickListener(null);

        // A hide period of 0 hides the checkbox; INVISIBLE rather than GONE keeps its space in the
        // layout.
        if (banner.getHideDays() == 0) {
            cbTodayHide.setVisibility(View.INVISIBLE);
        } else {
            cbTodayHide.setVisibility(View.VISIBLE);
            cbTodayHide.setChecked(false);
            long day = banner.getHideDays();
            // One day uses the "hide today" text; any other count is formatted into the n-day
            // string, e.g. 7 gives the 7-day label.
            if (day == 1) {
                cbTodayHide.setText(getString(R.string.pp_banner_hide_today));
            } else {
                cbTodayHide.setText(getString(R.string.pp_banner_hide_n_day, day));
            }
        }

        // Any type code other than "IMG" is treated as a web page at the banner's HTML URL.
        if (!banner.getAppBannerCd().equals("IMG")) {
            // banner link type
            webView.setVisibility(View.VISIBLE);
            webView.loadUrl(banner.getHtmlUrl());
        } else {
            // banner image type
            progressBar.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.VISIBLE);
            PPImageUtil.displayImageBanner(banner.getImgUrl(), imageView,
                    new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view,
                                                      Bitmap loadedImage) {
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            // Confirming the error dialog calls showBanner again, which retries
                            // the same head banner because the list is unchanged.
                            PPDialogUtil.makeConfirmDialog(getActivity(),
                                    getString(R.string.pp_banner_error_image), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            showBanner();
                                        }
                                    });
                        }
                    }
            );

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String link = banner.getLinkUrl();
                    if (!TextUtils.isEmpty(link)) {
                        // Routing the click through shouldOverrideUrlLoading applies the same
                        // inner-or-external choice as links tapped inside the web view.
                        shouldOverrideUrlLoading(webView, link);
                    }
                }
            });
        }
    }

    @Override
    public boolean isBackPressed() {
        // When nothing is shown, showBanner finds the list empty and finishes the screen.
        if (banner == null) {
            showBanner();
            return false;
        }

        // The hide choice is only recorded when a period exists and the box is checked. The day
        // from getNextNDay is stored in the shared hide map through the PPBannerImpl singleton,
        // which the factory creates.
        if (banner.getHideDays() != 0) {
            if (cbTodayHide.isChecked()) {
                long nextDay = PPDateUtil.getNextNDay(banner.getHideDays());
                ((PPBannerImpl) PPBanner.Factory.getInstance()).addBannerTodayHide(banner.getAppBannerId(), nextDay);
            }
        }

        // Removing the head moves the queue forward. For example, with three banners the third
        // back press empties the list, and showBanner then finishes with RESULT_OK.
        bannerList.remove(banner);
        showBanner();
        return false;
    }

    @Override
    protected boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (super.shouldOverrideUrlLoading(view, url)) {
            return true;
        }

        if (address != null && url.equals(address.replaceFirst("http://", "https://"))) {
            return false;
        }

        // Every other URL is opened elsewhere, in the inner web view or an external view according
        // to the banner's flag. Returning true keeps this web view on the banner.
        if (banner.getInnerWebViewYn() == YN.Y) {
            PPWebUtil.openUrlInnerView(context, url);
        } else {
            PPWebUtil.openUrlView(context, url);
        }
        return true;
    }

    private void onSuccess() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * The head of the list is the current banner; a null or empty list yields null, which callers
     * treat as done.
     */
    private Banner getBanner() {
        if (bannerList == null || bannerList.isEmpty()) {
            return null;
        }
        return bannerList.get(0);
    }

}
