/*
 * Fragment that displays a title and an HTML body passed in at creation. newInstance packs title,
 * body and an expand flag into the argument bundle, and onCreate copies the title and body into
 * fields. onCreateView inflates the layout, and onStart calls init, which looks up the views, sets
 * the title and hands the body to setContent to render in a WebView.
 */
package com.zenvelia.hummart.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zenvelia.hummart.R;

import org.sufficientlysecure.htmltextview.HtmlTextView;

public class ExpandableLayout extends Fragment {

    /**
     * Argument keys: newInstance writes and onCreate reads under the same strings, so changing one
     * side alone leaves the matching field null.
     */
    private static final String ARG_TITLE = "param1";
    private static final String ARG_CONTENT = "param2";
    private static final String ARG_IS_EXPAND = "param3";
    private String mParamTitle;
    private String mParamContent;
    private boolean is_expand;
    private TextView txt_title;
    private WebView webView;
    private HtmlTextView htmlTextView;

    /**
     * Values travel in the argument bundle rather than in constructor fields, so the framework can
     * restore them when it recreates the fragment.
     */
    public static ExpandableLayout newInstance(String title, String content, boolean isExpand) {
        ExpandableLayout fragment = new ExpandableLayout();

        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CONTENT, content);
        args.putBoolean(ARG_IS_EXPAND, isExpand);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParamTitle = getArguments().getString(ARG_TITLE);
            mParamContent = getArguments().getString(ARG_CONTENT);
            getArguments().getBoolean(ARG_IS_EXPAND, true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_expandable_layout, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the title and body are bound again each time the fragment
        // becomes visible.
        init();
    }

    void init() {
        View v = getView();
        if (v != null) {
            RelativeLayout layoutRoot = v.findViewById(R.id.layoutRoot);
            txt_title = v.findViewById(R.id.txt_title);
            TextView txtContent = v.findViewById(R.id.txt_content);
            ImageView ico_toggle = v.findViewById(R.id.ico_toggle);
            webView = v.findViewById(R.id.webViewDescription);
        }
        txt_title.setText(mParamTitle);
        setContent();
    }

    void setContent() {
        WebSettings webSettings = webView.getSettings();
        getResources();
        webSettings.setDefaultFontSize(10);
        // A null base URL gives the page the default about:blank origin, and the body is loaded as
        // UTF-8 HTML.
        webView.loadDataWithBaseURL(null, mParamContent, "text/html", "utf-8", null);
    }

    public void addOnExpandableLayoutListener(ExpandableLayoutListener singleInstance) {
    }
}
