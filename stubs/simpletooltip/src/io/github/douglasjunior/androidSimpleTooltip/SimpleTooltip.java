// Stand-in for SimpleTooltip: a popup below the anchor view showing the text in the content view, with
// the arrow drawable pointing at the anchor; a touch outside dismisses it.
package io.github.douglasjunior.androidSimpleTooltip;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

public class SimpleTooltip {
    private final Builder builder;
    private final PopupWindow popup;

    private SimpleTooltip(Builder builder) {
        this.builder = builder;
        Context context = builder.context;
        TextView content = builder.contentView != null ? builder.contentView : new TextView(context);
        content.setText(builder.text);
        if (content.getBackground() == null) content.setBackgroundColor(builder.backgroundColor);
        ImageView arrow = new ImageView(context);
        arrow.setImageDrawable(builder.arrowDrawable);
        if (builder.arrowColor != 0) arrow.setColorFilter(builder.arrowColor);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        // Below the anchor the arrow sits on top pointing up.
        layout.addView(content);
        layout.addView(arrow, 0, new LinearLayout.LayoutParams((int) builder.arrowWidth, (int) builder.arrowHeight));
        popup = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Passing 0 to setAnimationStyle turns off the popup's window animation; the library's
        // animated option instead makes the tooltip bob continuously, which this stub never does.
        if (!builder.animated) popup.setAnimationStyle(0);
    }

    public void show() {
        popup.showAsDropDown(builder.anchorView);
    }

    public static class Builder {
        private final Context context;
        private View anchorView;
        private TextView contentView;
        private boolean animated;
        private float arrowHeight;
        private float arrowWidth;
        private Drawable arrowDrawable;
        private int arrowColor;
        private CharSequence text;
        private int backgroundColor = Color.DKGRAY;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder anchorView(View anchorView) {
            this.anchorView = anchorView;
            return this;
        }

        public Builder contentView(TextView contentView) {
            this.contentView = contentView;
            return this;
        }

        /** The tooltip shows below the anchor (the app passes Gravity.BOTTOM). */
        public Builder gravity(int gravity) {
            // The gravity argument is ignored, so the popup always drops below the anchor, whereas
            // SimpleTooltip places the tooltip on the side the gravity names.
            return this;
        }

        public Builder animated(boolean animated) {
            this.animated = animated;
            return this;
        }

        public Builder arrowHeight(float arrowHeight) {
            this.arrowHeight = arrowHeight;
            return this;
        }

        public Builder arrowWidth(float arrowWidth) {
            this.arrowWidth = arrowWidth;
            return this;
        }

        public Builder arrowDrawable(Drawable arrowDrawable) {
            this.arrowDrawable = arrowDrawable;
            return this;
        }

        public Builder arrowColor(int arrowColor) {
            this.arrowColor = arrowColor;
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        /** Background of the content view when it has none of its own. */
        public Builder backgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        /** The stand-in never dims the screen behind the tooltip: its overlay is always transparent. */
        public Builder transparentOverlay(boolean transparentOverlay) {
            return this;
        }

        public SimpleTooltip build() {
            return new SimpleTooltip(this);
        }
    }
}
