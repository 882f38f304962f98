/*
 * Full-screen image viewer. onCreate inflates the layout, and then configUI hides the action bar
 * and has Picasso load the "image" URL extra into the single ImageView, with the placeholder
 * drawable shown until the download finishes.
 */
package io.braneren.toctoc.com.properties;

import android.os.Bundle;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import io.braneren.toctoc.com.BaseActivity;
import io.braneren.toctoc.com.R;

/**
 * Shows the image at the "image" URL extra full screen, with the placeholder until it loads.
 */
public class DetailImageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_image);
        // Must come after setContentView, because configUI looks up detail_image in the inflated
        // layout.
        configUI();
    }

    @Override
    public void configUI() {
        getSupportActionBar().hide();
        ImageView imageView = (ImageView) findViewById(R.id.detail_image);
        Picasso.with(this)
                .load(getIntent().getStringExtra("image"))
                .placeholder(R.drawable.image_placeholder)
                .into(imageView);
    }
}
