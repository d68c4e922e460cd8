// Stand-in for me.leefeng.promptlibrary.PromptDialog (action-sheet library, not served):
// shows an action sheet of PromptButtons as a Dialog at the bottom of the screen, built in code.
package me.leefeng.promptlibrary;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PromptDialog {
    private final Activity activity;
    private final Builder builder = new Builder();
    private final Builder alertBuilder = new Builder();

    public PromptDialog(Activity activity) {
        this.activity = activity;
    }

    public Builder getDefaultBuilder() {
        return builder;
    }

    /** Text size and colour of the sheet's buttons that set none of their own. */
    public Builder getAlertDefaultBuilder() {
        return alertBuilder;
    }

    /** buttons[0] is the cancel button, shown last; the others are shown in reverse order above it. */
    public void showAlertSheet(String title, boolean cancelable, PromptButton... buttons) {
        final Dialog sheet = new Dialog(activity);
        sheet.requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = activity.getResources().getDisplayMetrics().density;
        int pad = (int) (10 * density);

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        LinearLayout group = group(density);
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = new TextView(activity);
            titleView.setText(title);
            titleView.setGravity(Gravity.CENTER);
            titleView.setTextColor(Color.GRAY);
            titleView.setPadding(pad, pad, pad, pad);
            group.addView(titleView);
        }
        for (int i = buttons.length - 1; i >= 1; i--) {
            if (group.getChildCount() > 0) {
                View line = new View(activity);
                line.setBackgroundColor(Color.LTGRAY);
                group.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
            group.addView(buttonView(sheet, buttons[i], pad));
        }
        if (group.getChildCount() > 0) {
            root.addView(group);
        }
        if (buttons.length > 0) {
            LinearLayout cancelGroup = group(density);
            cancelGroup.addView(buttonView(sheet, buttons[0], pad));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = pad;
            root.addView(cancelGroup, params);
        }

        sheet.setContentView(root);
        sheet.setCanceledOnTouchOutside(builder.touchAble);
        sheet.setCancelable(cancelable);
        Window window = sheet.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        sheet.show();
    }

    private LinearLayout group(float density) {
        LinearLayout group = new LinearLayout(activity);
        group.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(builder.round * density);
        group.setBackground(background);
        return group;
    }

    private TextView buttonView(final Dialog sheet, final PromptButton button, int pad) {
        TextView view = new TextView(activity);
        view.setText(button.text);
        view.setGravity(Gravity.CENTER);
        view.setPadding(pad, pad, pad, pad);
        float size = button.textSize > 0 ? button.textSize : alertBuilder.textSize;
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        view.setTextColor(button.textColor != null ? button.textColor : alertBuilder.textColor);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (button.dismissAfterClick) {
                    sheet.dismiss();
                }
                if (button.listener != null) {
                    button.listener.onClick(button);
                }
            }
        });
        return view;
    }

    public static class Builder {
        boolean touchAble = true;
        float round;
        long loadingDuration;
        float textSize = 16;
        int textColor = Color.BLACK;

        /** Whether a touch outside closes the sheet. */
        public Builder touchAble(boolean touchAble) {
            this.touchAble = touchAble;
            return this;
        }

        /** Corner radius of the sheet background, in dp. */
        public Builder round(float round) {
            this.round = round;
            return this;
        }

        public Builder loadingDuration(long loadingDuration) {
            this.loadingDuration = loadingDuration;
            return this;
        }

        public Builder textSize(float textSize) {
            this.textSize = textSize;
            return this;
        }

        public Builder textColor(int textColor) {
            this.textColor = textColor;
            return this;
        }
    }
}
