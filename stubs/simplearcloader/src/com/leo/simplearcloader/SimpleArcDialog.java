// Stand-in for SimpleArcLoader's SimpleArcDialog: a dialog with a spinner in the configured colour and
// the title as its text.
package com.leo.simplearcloader;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class SimpleArcDialog extends Dialog {
    private final ProgressBar loader;
    private final TextView text;

    public SimpleArcDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        loader = new ProgressBar(context);
        content.addView(loader);
        text = new TextView(context);
        text.setVisibility(View.GONE);
        content.addView(text);
        setContentView(content);
    }

    /** Colours the spinner with the configuration's first colour. */
    public void setConfiguration(ArcConfiguration configuration) {
        // Only the first colour is used, whereas SimpleArcLoader draws its arc with all the
        // configured colours; an empty colour array throws ArrayIndexOutOfBoundsException here.
        loader.setIndeterminateTintList(ColorStateList.valueOf(configuration.getColors()[0]));
    }

    @Override
    public void setTitle(CharSequence title) {
        text.setText(title);
        text.setVisibility(title == null ? View.GONE : View.VISIBLE);
    }
}
