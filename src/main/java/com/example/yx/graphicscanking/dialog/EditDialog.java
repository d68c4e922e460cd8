/*
 * A full-screen dialog with a title, one text field and two buttons, whose title, button labels
 * and click callbacks are stored by setters before it is shown. The first show() triggers
 * onCreate, which inflates the layout, looks up the views, copies the stored strings into them and
 * then wires the buttons. Filling and binding must come after the views are found. The confirm
 * callback receives the field's current text, and neither button dismisses the dialog, so the
 * listeners must do that themselves.
 */
package com.example.yx.graphicscanking.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.yx.graphicscanking.R;

public class EditDialog extends Dialog {

    private String title;
    private String message;
    private String yesText;
    private String noText;
    private TextView titleView;
    private ConfirmListener confirmListener;
    private CancelListener cancelListener;
    private Button noButton;
    private Button yesButton;

    private EditText textInput;

    /**
     * A null text keeps the label set earlier, or the layout's own label if none was set; a null
     * listener makes the button do nothing when tapped.
     */
    public void setNoButton(String text, CancelListener listener) {
        if (text != null) {
            noText = text;
        }
        this.cancelListener = listener;
    }

    public void setYesButton(String text, ConfirmListener listener) {
        if (text != null) {
            yesText = text;
        }
        confirmListener = listener;
    }

    public EditDialog(Context context) {
        super(context, R.style.Dialog_Msg);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_user_dialog);

        // Touches outside the dialog no longer close it, while the back key still can.
        setCanceledOnTouchOutside(false);
        findViews();
        fillViews();
        bindClicks();

    }

    private void bindClicks() {
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmListener != null) {
                    confirmListener.onConfirm(textInput.getText().toString());
                }
            }
        });
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
            }
        });
    }


    /**
     * Runs once from onCreate, so text passed to the setters after the dialog was first shown
     * never reaches the views.
     */
    private void fillViews() {
        if (title != null) {
            titleView.setText(title);
        }
        if (message != null) {

        }
        if (yesText != null) {
            yesButton.setText(yesText);
        }
        if (noText != null) {
            noButton.setText(noText);
        }
    }

    private void findViews() {
        yesButton = findViewById(R.id.yes);
        noButton = findViewById(R.id.no);
        titleView = findViewById(R.id.title);
        textInput = findViewById(R.id.et_phone);
    }

    /**
     * Overloads Dialog.setTitle instead of overriding it: the string is only stored for fillViews,
     * and the window title is left alone.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void show() {
        super.show();
        // Stretches the window to fill the screen and clears the decor view's padding, so the
        // layout reaches the screen edges.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(params);
    }

    public interface ConfirmListener {
        void onConfirm(String s);
    }

    public interface CancelListener {
        void onCancel();
    }
}
