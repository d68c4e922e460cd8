/*
 * A splash screen that moves on to MainActivity either when a five-second timer ends or as soon as
 * a runtime permission request is refused. Every route ends in a message to the main-thread
 * handler. Code 2 starts MainActivity and finishes this screen, and code 1 is sent when all three
 * permissions are already held or have just been granted. The back key is swallowed while the ad
 * container is visible.
 */
package com.example.yx.graphicscanking.guanggao;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.example.yx.graphicscanking.R;
import com.example.yx.graphicscanking.ui.MainActivity;

public class VerticalSplashAdActivity extends Activity {

    /**
     * Set by the first code 2, so a later code 2, such as the timer firing after a denial, cannot
     * start MainActivity a second time.
     */
    private boolean jumpedToMain = false;
    private LinearLayout adContainer;



    /**
     * Runs for five seconds with one-second ticks that do nothing; only onFinish matters, and it
     * sends code 2.
     */
    private CountDownTimer splashTimer = new CountDownTimer(5000, 1000) {
        @Override
        public void onTick(long l) {

        }

        @Override
        public void onFinish() {
            Message msg = new Message();
            msg.what = 2;
            handler.sendMessage(msg);
        }
    };

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    if (!jumpedToMain) {
                        jumpedToMain = true;
                        Intent i = new Intent();
                        i.setClass(VerticalSplashAdActivity.this, MainActivity.class);
                        startActivity(i);
                        VerticalSplashAdActivity.this.finish();
                    }
                    break;

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splashad);
        adContainer = findViewById(R.id.splash_ad_container);


        splashTimer.start();
    }


    /**
     * 应用内请求必须的权限
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Below API 23 permissions are granted at install time, so the runtime check is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(VerticalSplashAdActivity.this,
                    Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(VerticalSplashAdActivity.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(VerticalSplashAdActivity.this,
                            Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED) {
                Message msg = new Message();
                msg.what = 1;
                handler.sendMessage(msg);

            } else {
                // The answer arrives in onRequestPermissionsResult under request code 111.
                // Meanwhile the timer keeps running, so the screen can still leave after five
                // seconds.
                ActivityCompat.requestPermissions(VerticalSplashAdActivity.this, new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_PHONE_STATE,
                                Manifest.permission.INTERNET}
                        , 111);
            }
        } else {

            Message msg = new Message();
            msg.what = 1;
            handler.sendMessage(msg);

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 111: {
                // Every result must be granted. A denial of any of them goes straight to
                // MainActivity.
                boolean granted = grantResults.length > 0;
                // An empty result array, which Android delivers when the request is interrupted,
                // leaves granted false and counts as a denial.
                for (int result : grantResults) {
                    granted = granted && result == PackageManager.PERMISSION_GRANTED;
                }
                if (granted) {
                    Message msg = new Message();
                    msg.what = 1;
                    handler.sendMessage(msg);

                } else {
                    Message msg = new Message();
                    msg.what = 2;
                    handler.sendMessage(msg);

                }
                break;
            }

            default:
                break;
        }
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // While the ad container is visible, back is consumed here so the splash cannot be closed
        // early; only the timer or a permission denial leads out.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && adContainer.getVisibility() == View.VISIBLE) {
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling keeps onFinish from posting code 2 and opening MainActivity after this screen
        // is already destroyed.
        splashTimer.cancel();
        super.onDestroy();
    }
}
