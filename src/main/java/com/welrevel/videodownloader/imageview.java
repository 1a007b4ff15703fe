/*
 * Shows one image full screen, loaded by Picasso from the URL in the "src" extra.
 */
package com.welrevel.videodownloader;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;

public class imageview extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imageview);

        ImageView imageView = (ImageView) findViewById(R.id.image_full);
        // Callers must put the image URL under the key "src".
        Picasso.get().load(getIntent().getStringExtra("src")).into(imageView);
    }
}
