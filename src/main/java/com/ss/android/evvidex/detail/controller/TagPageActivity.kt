/*
 * Hosts a BaseTagPageFragment built from the launching intent's extras. Back presses go first to
 * whichever BackHandledFragment has registered itself as selected. The companion builds launch
 * intents; only createIntent and createTagPageIntent name this activity as the target.
 */
package com.ss.android.evvidex.detail.controller

import android.content.Intent
import android.os.Bundle
import com.ss.android.evvidex.R
import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.common.base.BackHandledFragment
import com.ss.android.evvidex.common.base.BackHandledInterface
import com.ss.android.evvidex.common.base.BaseSwipeActivity
import com.ss.android.evvidex.common.base.TCIntentBuilder

class TagPageActivity : BaseSwipeActivity(), BackHandledInterface {

    override fun firstLoad() {}

    override fun getViewLayout(): Int {
        return R.layout.activity_tag_page
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs on every onCreate, recreation included, and replaces any fragment already in the
        // container. Committing with state loss allowed avoids an exception if state was already
        // saved.
        supportFragmentManager.beginTransaction().replace(R.id.fragment_container, BaseTagPageFragment.newInstance(intent.extras)).commitAllowingStateLoss()
    }

    override fun finishTransition() {
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Set by fragments through BackHandledInterface; null means back presses go straight to the
     * activity.
     */
    private var selectedFragment: BackHandledFragment? = null

    override fun setSelectedFragment(selectedFragment: BackHandledFragment?) {
        this.selectedFragment = selectedFragment
    }

    override fun getSelectedFragment(): BackHandledFragment? {
        return this.selectedFragment
    }

    override fun onBackPressed() {
        // The activity handles back only when no fragment is selected or the selected one returns
        // false.
        if (selectedFragment == null || !selectedFragment!!.onBackPressed()) {
            // Selected fragment did not consume the back press event.
            super@TagPageActivity.onBackPressed()
        }
    }

    companion object {
        @JvmStatic
        @JvmOverloads
        fun createIntent(refer: String, tagId: String?, tagName: String?, isEquipment: Boolean = false, startForApply : Boolean = false) : Intent {
            val intent = Intent()
            val bundle = Bundle()
            bundle.putString("referer", refer)
            bundle.putString("tag_id", tagId ?: "")
            bundle.putString("tag_name", tagName ?: "")
            bundle.putBoolean("start_for_apply", startForApply)
            bundle.putBoolean("is_equipment", isEquipment)
            intent.putExtras(bundle)
            intent.setClass(EvviDexApplication.instance().applicationContext, TagPageActivity::class.java)
            return intent
        }

        @JvmStatic
        fun createTagIntent(referer: String, tagId: String?, tagName: String?, postIds: String?, defaultTagName: String = "") : Intent {
            val intent = Intent()
            val bundle = Bundle()
            bundle.putString("referer", referer)
            bundle.putString("tag_id", tagId ?: "")
            bundle.putString("tag_name", tagName ?: "")
            bundle.putString("post_ids", postIds ?: "")
            bundle.putString("default_tag_name", defaultTagName)
            intent.putExtras(bundle)
            return intent
        }

        fun createTagPageIntent(refer: String, tagId: String, tagName: String) : Intent {
            val intent = TCIntentBuilder().appendPageRefer(refer).append(TagPageActivity::class.java)
                .append("tag_id", tagId)
                .append("tag_name", tagName)
                .append("token", true).build()

            // If an instance of this activity already exists in the task, the activities above it
            // are cleared and that instance is reused.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            return intent
        }
    }
}
