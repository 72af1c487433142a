/*
 * Shows labelled user attributes passed in two string-list extras. Entries from "intent_key_text"
 * become label-and-value text rows, and entries from "intent_key_pic" become label-and-image rows.
 * Each entry is split on ",,,": the first part is the label, the second the value or image URL.
 * One loop walks the text entries first, then the picture entries, and inflates a row for each.
 * Tapping an image opens a slide viewer over the collected image URLs, starting at that image.
 */
package com.ixdelin.mobile.module.feed.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.activities.BaseActivity;
import com.ixdelin.mobile.module.common.activities.ImageSlideViewerActivity;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.ImageUrlUtils;
import com.ixdelin.mobile.module.feed.R;

import java.util.ArrayList;

public class UserDetailInfoActivity extends BaseActivity {

    /**
     * Each of the two lists falls back to empty when its extra is missing; with both empty the
     * loop runs zero times.
     */
    private ArrayList<String> picUrls;
    private LinearLayout detailContainer;
    private ArrayList<String> textAttrs;
    private ArrayList<String> clickablePics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mfeed_activity_user_detail_info);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.feed_activity_user_detail_info_title));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        detailContainer = (LinearLayout) findViewById(R.id.detail_container);
        picUrls = getIntent().getStringArrayListExtra("intent_key_pic");
        if (picUrls == null) picUrls = new ArrayList<>();
        textAttrs = getIntent().getStringArrayListExtra("intent_key_text");
        if (textAttrs == null) textAttrs = new ArrayList<>();
        // Image URLs in display order, shared by every click listener. The viewer gets the list as
        // it is at tap time, which after onCreate holds every displayed image.
        clickablePics = new ArrayList<>();
        // Indices below textAttrs.size() read text entries; the rest read picUrls after
        // subtracting that size. For example, 2 text and 3 picture entries give size 5, and i = 3
        // reads picUrls.get(1).
        int size = textAttrs.size() + picUrls.size();
        for (int i = 0; i < size; i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.mfeed_item_custom_attr, null);
            String[] attrs;
            if (i >= textAttrs.size()) {
                // String.split drops trailing empty strings, so an entry such as "label,,," gives
                // a single part and gets no row.
                attrs = picUrls.get(i - textAttrs.size()).split(",,,");
            } else {
                attrs = textAttrs.get(i).split(",,,");
            }
            TextView textView = view.findViewById(R.id.text);
            ImageView imageView = view.findViewById(R.id.img);
            // Entries with fewer than two parts get no row, and any parts after the second are
            // ignored.
            if (attrs != null && attrs.length > 1) {
                if (i >= textAttrs.size()) {
                    textView.setText(attrs[0].concat("："));
                    // The thumbnail loads a scaled URL built with 30 and 30, while clickablePics
                    // stores the unscaled attrs[1] for the viewer.
                    ImageLoader2.with(this)
                            .load(ImageUrlUtils.getScaledUrl(this, attrs[1], 30, 30))
                            .error(R.mipmap.def_item)
                            .centerCrop(true)
                            .placeholder(R.mipmap.def_item)
                            .into(imageView);
                    clickablePics.add(attrs[1]);
                    // position is the 1-based count right after adding, captured per row, and the
                    // listener subtracts 1. For example, the third image shown opens the viewer at
                    // index 2.
                    final int position = clickablePics.size();
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(UserDetailInfoActivity.this, ImageSlideViewerActivity.class);
                            intent.putExtra("pics", clickablePics);
                            intent.putExtra("position", position - 1);
                            startActivity(intent);
                        }
                    });
                } else {
                    // Text rows hide the image view and join label and value with a full-width
                    // colon.
                    textView.setText(attrs[0].concat("：").concat(attrs[1]));
                    imageView.setVisibility(View.GONE);
                }
                detailContainer.addView(view);
            }
        }
    }
}
