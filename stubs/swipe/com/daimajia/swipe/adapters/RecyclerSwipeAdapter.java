// Stand-in for the swipe library's RecyclerSwipeAdapter, which no registry here serves: only the
// member that the app overrides. The rows' SwipeLayout does the swiping by itself.
package com.daimajia.swipe.adapters;

import android.support.v7.widget.RecyclerView;

public abstract class RecyclerSwipeAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public abstract int getSwipeLayoutResourceId(int position);
}
