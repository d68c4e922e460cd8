package com.example.yx.graphicscanking.docutil;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * 区分单击与双击：350毫秒内的第二次点击视为双击
 */
public class DoubleClickGuard {
    /**
     * This replaces any existing click listener on view. A null callback leaves the view
     * unchanged.
     */
    public static void setDoubleClickListener(final View view, final DoubleClickCallback callback) {
        if (callback == null) {
            return;
        }

        view.setOnClickListener(new View.OnClickListener() {
            private volatile boolean ready = true;
            private volatile Thread timer;
            // Created when setDoubleClickListener runs, so that thread needs a Looper. Single
            // clicks are delivered on that thread.
            private Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    callback.onSingleClick((View) msg.obj);
                }
            };

            @Override
            public void onClick(final View view) {
                // The first click starts a 350 ms timer. A second click before it ends reports a
                // double click and resets ready. The timer then sees ready as true, or a newer
                // timer started by a third click, and drops the single click.
                if (ready) {
                    ready = false;

                    timer = new Thread() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(350);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            if (!ready && timer == this) {
                                ready = true;
                                Message message = handler.obtainMessage();
                                message.obj = view;
                                handler.sendMessage(message);
                            }
                        }
                    };
                    timer.start();
                } else {
                    ready = true;
                    callback.onDoubleClick(view);
                }
            }
        });
    }

    /**
     * 单击与双击回调
     */
    public interface DoubleClickCallback {
        void onSingleClick(View view);

        void onDoubleClick(View view);
    }
}
