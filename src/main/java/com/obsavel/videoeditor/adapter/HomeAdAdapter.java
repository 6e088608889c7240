/*
 * Binds self-run app promotions into list rows, each showing an icon, an app name, a brief and a
 * download-or-open button. Data arrives through setAds or by assigning the public ads list
 * directly, and getView reads the bean at each position. A row click takes one of two paths. If
 * the bean's install_app flag is 0, it records the package and opens the ad's store link through
 * openAdLink. Otherwise it launches the installed app through launchApp. Row views are recycled
 * through an AdHolder stored as the view tag.
 */
package com.obsavel.videoeditor.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xcamera.bvideo.cam.R;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.ads.AdMySelfControl;
import com.obsavel.videoeditor.bean.MySelfAdResponse.HomeAppListBean;
import com.obsavel.videoeditor.util.ImageOptionsUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.image.ImageOptions;

/**
 * 首页通栏自研广告
 */
public class HomeAdAdapter extends BaseAdapter {

    private Context context;

    /**
     * Public and replaced as a whole by setAds. getCount, getItem and getView all read it
     * directly, so a caller that changes its contents without setAds has to call
     * notifyDataSetChanged itself before the list redraws.
     */
    public List<HomeAppListBean> ads = new ArrayList<>();
    private ImageOptions imageOptions;

    public HomeAdAdapter(Context context) {
        this.context = context;
        if (imageOptions == null) {
            // Built once per adapter and reused for every icon load in getView, with
            // homead_img_loading passed as the drawable.
            imageOptions = ImageOptionsUtil.createOptions(R.drawable.homead_img_loading, true, true, true);
        }
    }

    @Override
    public int getCount() {
        return ads.size();
    }

    @Override
    public Object getItem(int i) {
        return ads.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids follow list order and change when setAds swaps
        // the list.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        AdHolder holder;
        // A null view means there is no recycled row, so one is inflated and its child views are
        // cached in an AdHolder. Later binds of recycled rows then skip findViewById.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_my_self_ad, null);
            holder = new AdHolder();
            holder.container = (LinearLayout) view.findViewById(R.id.la_share_ad);
            holder.iconView = (ImageView) view.findViewById(R.id.im_share_ad_icon);
            holder.titleView = (TextView) view.findViewById(R.id.tv_share_ad_title);
            holder.contentView = (TextView) view.findViewById(R.id.tv_share_ad_content);
            holder.actionIconView = (ImageView) view.findViewById(R.id.btn_ad_action_share_item);
            view.setTag(holder);
        } else {
            holder = (AdHolder) view.getTag();
        }
        VideoEditorApplication.getInstance().displayImage(ads.get(position).getIcon_url(), holder.iconView, imageOptions);
        holder.titleView.setText(ads.get(position).getApp_name());
        holder.contentView.setText(ads.get(position).getApp_brief());
        // An install_app value of 0 gets the download button. Any other value gets the open
        // button, matching the branch taken on click.
        if (ads.get(position).getInstall_app() == 0) {
            holder.actionIconView.setBackgroundResource(R.drawable.btn_ad_download);
        } else {
            holder.actionIconView.setBackgroundResource(R.drawable.btn_ad_open);
        }
        // A new listener is attached on every bind because recycled rows move between positions.
        // The final position is captured here, and ads is read again when the click happens.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ads.get(position).getInstall_app() == 0) {
                    // Stores the clicked package on the AdMySelfControl singleton before opening
                    // the store link.
                    AdMySelfControl.getInstace().setHoemClickPackageName(ads.get(position).getPackage_name());
                    openAdLink(ads.get(position).getClick_url());
                } else {
                    launchApp(ads.get(position).getPackage_name());
                }
            }
        });

        return view;
    }

    private void launchApp(String packageName) {
        try {
            Intent intent = new Intent();
            // Replaces the empty intent with the package manager's launch intent for the package.
            // Any exception while resolving or starting it is caught and printed, so the click
            // then ends with no screen change.
            intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setAds(List<HomeAppListBean> ads){
        // A null argument becomes an empty list so getCount always has a list to size. A non-null
        // list is kept as the same object, and the list is refreshed.
        this.ads = ads != null ? ads : new ArrayList<HomeAppListBean>();
        if(this.ads!=null){
            notifyDataSetChanged();
        }
    }

    private class AdHolder {
        public LinearLayout container;
        public TextView titleView;
        public TextView contentView;
        public ImageView iconView;
        public ImageView actionIconView;//下载或者打开
    }


    private void openAdLink(String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // With billing available, the ad's click URL is sent to an explicit store activity.
        // Otherwise the market details URI is built from this application's own package name, not
        // from the advertised app.
        if (VideoEditorApplication.isBillingAvailable()) {
            intent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
            intent.setData(Uri.parse(url));
        } else {
            intent.setData(Uri.parse("market://details?id=" + VideoEditorApplication.getInstance().getApplicationContext().getPackageName()));
        }
        // If no installed activity resolves the intent, the data is swapped for the GOOGLE_RUL
        // constant and the class name set above stays on the intent.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent.setData(Uri.parse(VideoEditorApplication.GOOGLE_RUL));
        }
        context.startActivity(intent);
    }
}
