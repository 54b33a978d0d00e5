/*
 * Lists stored news items: onCreateView reads every row from MyDBhelper's news cursor into
 * ModelNews objects and closes the cursor and helper. It then hands the list to the inner
 * newsAdapter, which backs a vertical RecyclerView. The adapter binds each row's title, italic
 * description, date and a Picasso-loaded image, and MyViewHolder holds the looked-up views. The
 * list is built once per view creation, so new rows appear only when the view is recreated.
 */
package com.dalverex.andriod.bubble;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BFragment extends Fragment {
    RecyclerView news_drawer;
    TextView noNews;
    newsAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_b, container, false);

        final MyDBhelper myDBhelper=new MyDBhelper(getActivity());
        Cursor data=myDBhelper.getAllNewsData();

        List<ModelNews> newss = new ArrayList<>();
        noNews = (TextView) rootView.findViewById(R.id.fragmentb_notext);

        // Columns are read by position 0 to 4 and passed in that order to the ModelNews
        // constructor, so the query's column order must match.
        while(data.moveToNext()){
            String id=data.getString(0);
            String title=data.getString(1);
            String desc=data.getString(2);
            String img=data.getString(3);
            String post_on=data.getString(4);
            ModelNews temp=new ModelNews(id,title,desc,img,post_on);
            newss.add(temp);
        }
        // Both can be closed here because the rows are already copied into newss; the adapter
        // never touches the cursor.
        data.close();
        myDBhelper.close();
        news_drawer=(RecyclerView)rootView.findViewById(R.id.fb_container);
        adapter= new newsAdapter(getActivity(),newss);

        news_drawer.setAdapter(adapter);
        news_drawer.setLayoutManager(new LinearLayoutManager(getActivity()));
        // With no rows, the placeholder text is set and raised above the empty list so it stays
        // visible; otherwise the text is cleared.
        if (newss.size() <=0) {
            noNews.setText("No news currently.");
            noNews.bringToFront();
        } else {
            noNews.setText("");
        }

        return rootView;
    }

    public class newsAdapter extends RecyclerView.Adapter<newsAdapter.MyViewHolder> {
        /**
         * Stays empty until the constructor replaces it with the caller's list, which is kept by
         * reference.
         */
        List<ModelNews> data = Collections.emptyList();
        LayoutInflater inflater;

        newsAdapter(Context context, List<ModelNews> data) {

            inflater = LayoutInflater.from(context);
            this.data = data;
        }



        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.fragment_b_layout, parent, false);
            MyViewHolder holder = new MyViewHolder(view);

            return holder;
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            ModelNews current = data.get(position);
            holder.titleTextView.setText(current.title);
            holder.descTextView.setText(current.desc);
            // Italic is reapplied on every bind; passing null keeps the default font family in
            // italic style.
            holder.descTextView.setTypeface(null, Typeface.ITALIC);
            holder.dateTextView.setText(current.date);
            // The image address is the server folder plus the stored file name; the logo shows
            // while the image loads and stays if loading fails.
            Picasso.with(getActivity())
                    .load("http://203.0.113.10/bubble/uploads/news/" + current.imgLocation)
                    .placeholder(R.drawable.bubble_logo)
                    .error(R.drawable.bubble_logo)
                    .into(holder.promotionImageView);
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            TextView titleTextView, descTextView,dateTextView;
            ImageView promotionImageView;

            /**
             * Looks up the four views once per inflated row, so onBindViewHolder can reuse them
             * when rows are recycled.
             */
            MyViewHolder(View itemView) {
                super(itemView);

                promotionImageView = (ImageView) itemView.findViewById(R.id.fragmentb_promotionImage);
                titleTextView = (TextView) itemView.findViewById(R.id.fragmentb_title);
                descTextView = (TextView) itemView.findViewById(R.id.fragmentb_describtion);
                dateTextView = (TextView) itemView.findViewById(R.id.fragmentb_date);
            }
        }
    }

}
