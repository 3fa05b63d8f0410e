/*
 * Plays a video full-screen in its own activity. The address comes from the "URL" string extra,
 * and playback starts as soon as the activity is created.
 */
package com.elvano.h5sdklib.PlayerActivity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

import com.elvano.h5sdklib.utils.H5SDKLog;
import com.elvano.h5sdklib.utils.ResourceKey;

/**
 * 播放页面中的视频，地址由 extra URL 传入
 */
public class MyPlayer extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceKey.getLayoutIdentifier(this, ResourceKey.layout.H5SDK_PLAYER_ACTIVITY));
        // There is no default: without the extra, url is null and is still logged and parsed.
        String url = getIntent().getStringExtra("URL");
        H5SDKLog.d("MyPlayer:onCreate|url:" + url);
        VideoView videoView = findViewById(ResourceKey.getIdIdentifier(this, ResourceKey.id.JC_VIDEO));
        videoView.setVideoURI(Uri.parse(url));
        videoView.start();
    }
}
