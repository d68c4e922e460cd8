// Stand-in for me.leefeng.promptlibrary.PromptButtonListener (action-sheet library, not served):
// called when a sheet button is tapped.
package me.leefeng.promptlibrary;

public interface PromptButtonListener {
    void onClick(PromptButton button);
}
