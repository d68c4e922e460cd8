// Stand-in for me.leefeng.promptlibrary.PromptButton (action-sheet library, not served):
// one button of the sheet: words, listener, own text colour and size, clickable or heading.
package me.leefeng.promptlibrary;

public class PromptButton {
    final String text;
    final PromptButtonListener listener;
    Integer textColor;
    float textSize;
    boolean clickable = true;

    public PromptButton(String text, PromptButtonListener listener) {
        this.text = text;
        this.listener = listener;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    /** Text size in sp. */
    public void a(float size) {
        textSize = size;
    }

    /** false makes the button a heading: shown, not clickable. */
    public void b(boolean clickable) {
        this.clickable = clickable;
    }
}
