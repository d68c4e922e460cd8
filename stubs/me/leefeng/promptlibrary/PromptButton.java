// Stand-in for me.leefeng.promptlibrary.PromptButton (action-sheet library, not served):
// one button of the sheet: words, listener, own text colour and size, whether a tap closes the sheet.
package me.leefeng.promptlibrary;

public class PromptButton {
    final String text;
    final PromptButtonListener listener;
    Integer textColor;
    float textSize;
    boolean dismissAfterClick = true;

    public PromptButton(String text, PromptButtonListener listener) {
        this.text = text;
        this.listener = listener;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    /** Text size in sp. */
    public void setTextSize(float size) {
        textSize = size;
    }

    /** false keeps the sheet open when the button is tapped; with no listener it is a heading. */
    public void setDismissAfterClick(boolean dismissAfterClick) {
        this.dismissAfterClick = dismissAfterClick;
    }
}
