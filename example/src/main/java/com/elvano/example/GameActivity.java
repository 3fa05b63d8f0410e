package com.elvano.example;

import android.app.Activity;
import android.content.Intent;

import com.elvano.h5sdklib.WebActivity.H5SDK;

/**
 * A plain game Activity: it hands its results and life cycle to H5SDK, as the game does.
 */
public class GameActivity extends Activity {

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        H5SDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        H5SDK.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        H5SDK.getInstance().onPause();
    }
}
