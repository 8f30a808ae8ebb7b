/*
 * Keeps the character counter and the send button in step with the length of the Tencent share
 * text, updating both on every edit.
 */
package org.cocos2dx.ShareKit;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;

class TencentTextWatcher implements TextWatcher
{
    final ShareTencentActivity activity;
    private final ColorStateList counterColors;

    TencentTextWatcher(ShareTencentActivity activity)
    {
        this.activity = activity;
        // Saves the counter's original colors so they can be restored once the text is back within
        // the limit.
        this.counterColors = activity.counterView.getTextColors();
    }

    public void afterTextChanged(Editable s)
    {
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
    	int i;
        // Measures the whole field rather than the changed range, so the count stays right after
        // pastes and multi-character deletions.
        i = activity.editText.getText().toString().length();
        // Shows the characters left, or in red how far the text is over 140
        if (i <= ShareTencentActivity.WEIBO_MAX_LENGTH) {
            i = ShareTencentActivity.WEIBO_MAX_LENGTH - i;
            activity.counterView.setTextColor(counterColors);
            if (!activity.sendButton.isEnabled())
            	activity.sendButton.setEnabled(true);
        } else {
            // For example, if the limit were 140 and the field held 145 characters, the counter
            // would show 5 in red and sending would be disabled.
            i -= ShareTencentActivity.WEIBO_MAX_LENGTH;
            activity.counterView.setTextColor(Color.RED);
            if (activity.sendButton.isEnabled())
                activity.sendButton.setEnabled(false);
        }
        activity.counterView.setText(String.valueOf(i));
    }
}
