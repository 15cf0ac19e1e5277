/*
 * A span for links in text that keeps the link colour of the default draw state but turns off its
 * underline, and passes clicks to an optional listener.
 */
package com.game.sdk.ui.widgets;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A clickable span drawn without the link underline. The click goes to the given listener.
 */
public class NoUnderlineClickableSpan extends ClickableSpan {
    private View.OnClickListener listener;

    public NoUnderlineClickableSpan(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        // With a null listener a click does nothing.
        if (listener != null) {
            listener.onClick(widget);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // super applies the link colour and the underline; the underline is then switched off
        // again.
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }
}
