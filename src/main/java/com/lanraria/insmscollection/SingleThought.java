package com.lanraria.insmscollection;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.lanraria.insmscollection.base.BaseSticker;
import com.lanraria.insmscollection.network.VolleySinglton;

/**
 * Shows one thought with its author's name and picture, from the extras "thought", "author" and
 * "authorImg_text" that ThoughtListActivity sends.
 */
public class SingleThought extends BaseSticker {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_thought);

        Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);

        String author = getIntent().getExtras().getString("author");
        String authorImg_text = getIntent().getExtras().getString("authorImg_text");
        String thought = getIntent().getExtras().getString("thought");

        // The author name comes with underscores for spaces, as the author list sends it.
        ((TextView) findViewById(R.id.author)).setText(author.replace("_", " "));
        // Decoded as the thought list shows it.
        ((TextView) findViewById(R.id.single_thought)).setText(thought.replace("\\n", System.getProperty("line.separator")).replace("&#39;", "'").replace("&#038;", "&").replace("&#38;", "&").replace("&#34;", "\""));

        final ImageView authorImg = (ImageView) findViewById(R.id.authorImg);
        ImageLoader imageLoader = VolleySinglton.getInstance().getImageLoader();
        imageLoader.get("http://quotes.example/android_app/authorimages/" + authorImg_text + ".png", new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                authorImg.setImageBitmap(response.getBitmap());
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                authorImg.setImageResource(R.drawable.default_user);
            }
        });
    }
}
