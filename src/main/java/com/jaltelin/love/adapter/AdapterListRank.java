/*
 * Builds rows for a ranking list that mixes ad slots with user rows. getItemViewType returns 0 for
 * items whose GetImei() is empty and 1 otherwise, and getView inflates a different layout for each
 * type, so the ListView only recycles a view into a row of the same type. An ad row gets a banner
 * only when the config says the user is not VIP, and only when the row is first inflated. A user
 * row shows the name, plus the photo loaded through Glide or an animated placeholder when there is
 * no photo. getActivity unwraps the stored context so the banner receives an Activity.
 */
package com.jaltelin.love.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jaltelin.love.AnalyticsApplication;
import com.jaltelin.love.R;
import com.jaltelin.love.ads.Banner;
import com.jaltelin.love.model.UserData;
import com.jaltelin.love.utils.Common;

import java.util.ArrayList;

public class AdapterListRank extends ArrayAdapter<UserData> {

    Context context;

    ArrayList<UserData> arrayList;


    public AdapterListRank(Context context, ArrayList<UserData> arrayItems) {
        // Resource 0 is passed because getView always inflates its own layouts.
        super(context, 0, arrayItems);
        this.arrayList = arrayItems;
        this.context = context;

    }

    @Override
    public int getViewTypeCount() {
       // Must equal the number of distinct values getItemViewType returns (0 and 1), since the
       // ListView keeps one recycle pool per type.
       return 2;
     }

    // Items with an empty IMEI are ad slots
    @Override
     public int getItemViewType(int position) {
         if(this.getItem(position).GetImei().equals(""))
            return 0;
         else {
             return 1;
         }
    }




    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        if(getItemViewType(position) == 0) {
            if(convertView == null) {
                // The banner is built only inside this null check, so a recycled ad row keeps its
                // existing banner and no second one is added.
                convertView = LayoutInflater.from(context).inflate(R.layout.adview_template, parent, false);

                if(!AnalyticsApplication.getConfig().getIsVip()) {
                    // Built with height 50 and the Activity found by getActivity, which may be
                    // null.
                    Banner banner = new Banner("ca-app-pub-0000000000000000/0000000000", this.getActivity(), Common.BannerType.InlineFixed, 50);

                    RelativeLayout layout = (RelativeLayout) convertView.findViewById(R.id.adBannerRank);
                    // The container height is overridden only when the banner reports a positive
                    // height; otherwise the layout's own height stays.
                    if (banner.GetHeight() > 0){
                        layout.getLayoutParams().height = banner.GetHeight();
                    }
                    layout.addView(banner.loadAd());
                }
            }
        } else {


            // Get the data item for this position
            final UserData user = getItem(position);

            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.rankitem_template, parent, false);
            }

            TextView userView = (TextView) convertView.findViewById(R.id.textRankName);
            // The null check lets the row bind even if the template has no name view.
            if(userView != null)
                userView.setText(user.GetUser());

            ImageView imageview = (ImageView) convertView.findViewById(R.id.rankViewPhoto);
            // With no photo an animated GIF placeholder is loaded instead, so a recycled row never
            // keeps an old picture.
            if (user.GetFoto() != null)
                Glide.with(context).load(user.GetFoto()).into(imageview);
            else
                Glide.with(context).asGif().load(R.drawable.loading_old).into(imageview);




        }

        return convertView;

    }

    // Walks the wrapper chain to find the hosting Activity
    private Activity getActivity()
    {
        Context context = this.context;
        // Each step replaces the context with its base until an Activity is met; if the chain
        // reaches a context that is not a ContextWrapper, no Activity is found and null is
        // returned.
        while (context instanceof ContextWrapper)
        {
            if (context instanceof Activity) return (Activity)context;
            context = ((ContextWrapper)context).getBaseContext();
        }
        return null;
    }
}
