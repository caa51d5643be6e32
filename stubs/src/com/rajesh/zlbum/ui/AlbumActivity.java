/*
 * Stand-in for the zlbum image viewer library, which no registry serves: shows the image at
 * extra_index of the extra_image URL list; a tap closes it.
 */
package com.rajesh.zlbum.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.List;

public class AlbumActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView imageView = new ImageView(this);
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(imageView);

        List<String> images = getIntent().getStringArrayListExtra("extra_image");
        int index = getIntent().getIntExtra("extra_index", 0);
        if (images != null && index >= 0 && index < images.size()) {
            Glide.with(this).load(images.get(index)).into(imageView);
        }
    }
}
