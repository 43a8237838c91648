// Stand-in for MoPub SDK 4.x (com.mopub.nativeads.MoPubAdAdapter), which no registry serves.
// An ad service that has no ads: it wraps the list's adapter and, as no ad ever loads, shows the
// original rows unchanged at their own positions.
package com.mopub.nativeads;

import android.app.Activity;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class MoPubAdAdapter extends BaseAdapter {
    private final Adapter mOriginalAdapter;
    private final List<MoPubStaticNativeAdRenderer> mRenderers = new ArrayList<MoPubStaticNativeAdRenderer>();
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };
    private String mAdUnitId;

    public MoPubAdAdapter(Activity activity, Adapter originalAdapter, MoPubNativeAdPositioning.MoPubClientPositioning positioning) {
        this(originalAdapter);
    }

    public MoPubAdAdapter(Activity activity, Adapter originalAdapter, MoPubNativeAdPositioning.MoPubServerPositioning positioning) {
        this(originalAdapter);
    }

    private MoPubAdAdapter(Adapter originalAdapter) {
        mOriginalAdapter = originalAdapter;
        mOriginalAdapter.registerDataSetObserver(mObserver);
    }

    public void registerAdRenderer(MoPubStaticNativeAdRenderer renderer) {
        mRenderers.add(renderer);
    }

    /** Asks for ads of the unit; none ever arrive, so the rows stay as they are. */
    public void loadAds(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void refreshAds(ListView listView, String adUnitId) {
        loadAds(adUnitId);
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    public boolean isAd(int position) {
        return false;
    }

    public void destroy() {
        mOriginalAdapter.unregisterDataSetObserver(mObserver);
        mRenderers.clear();
    }

    @Override
    public int getCount() {
        return mOriginalAdapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return mOriginalAdapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return mOriginalAdapter.getItemId(position);
    }

    @Override
    public boolean hasStableIds() {
        return mOriginalAdapter.hasStableIds();
    }

    @Override
    public int getItemViewType(int position) {
        return mOriginalAdapter.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return mOriginalAdapter.getViewTypeCount();
    }

    @Override
    public boolean isEnabled(int position) {
        return !(mOriginalAdapter instanceof BaseAdapter) || ((BaseAdapter) mOriginalAdapter).isEnabled(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return mOriginalAdapter.getView(position, convertView, parent);
    }
}
