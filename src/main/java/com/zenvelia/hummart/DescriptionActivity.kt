/*
 * Chooses the screen's body text by comparing the title extra, ignoring case, against four string
 * resources and puts the matching text into tvContent; a title that matches none of them leaves
 * content empty.
 */
package com.zenvelia.hummart

import android.content.Context
import android.os.Bundle
import android.widget.TextView

/*
* Description Activity to showing About us, privacy and terms and conditions content
* */

class DescriptionActivity : BaseActivity() {

    internal lateinit var mContext: Context
    internal var title: String? = ""
    internal var content: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_description)
        init()
    }

    internal fun init() {
        mContext = this@DescriptionActivity
        setupToolbarAddAddress()
        if (intent.hasExtra("title"))
            title = intent.extras!!.getString("title")

        lbl_title.text = title

        // The branches are tried in order and the first match wins, so a title such as "ABOUT US"
        // in any letter case still selects the about content.
        if (title!!.equals(getString(R.string.about_us), ignoreCase = true)) {
            content = getString(R.string.about_us_content)

        } else if (title!!.equals(getString(R.string.privacy_policy), ignoreCase = true)) {
            content = getString(R.string.privacy_content)

        } else if (title!!.equals(getString(R.string.terms_and_conditions), ignoreCase = true)) {
            content = getString(R.string.terms_content)

        } else if (title!!.equals(getString(R.string.need_help), ignoreCase = true)) {
            // The help text joins the two FAQ strings directly, with no separator between them.
            content = getString(R.string.content_help_faq_1) + getString(R.string.content_help_faq_2)
        }

        findViewById<TextView>(R.id.tvContent).text = content

    }

}
