/*
 * Activity that hosts ChatMessageListFragment for a chat with one other user. The caller passes
 * that user's id through the intent, and the window title comes from the optional username extra.
 * The first createIntent builds on newIntent(pageRefer) and adds a username. The second only puts
 * a plain "referer" string, so the title starts empty and updateTitle can fill it later.
 * mTitleText is lateinit and set in onCreate, so updateTitle must not run before onCreate.
 */
package com.ss.android.evvidex.chat

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.fragment.app.Fragment
import com.ss.android.evvidex.application.EvviDexApplication
import com.ss.android.evvidex.common.app.PageRefer
import com.ss.android.evvidex.common.app.newIntent
import com.ss.android.evvidex.common.base.BaseFragmentWrapperActivity

class ChatMessageListActivity : BaseFragmentWrapperActivity() {

    private lateinit var mTitleText: String

    companion object {
        @JvmStatic
        fun createIntent(pageRefer: PageRefer, userId: String, username: String): Intent {
            return newIntent(pageRefer).apply {
                putExtra(
                    "chat_message_list_user_id", userId
                )
                putExtra("chat_message_list_username", username)
                setClass(
                    EvviDexApplication.instance().applicationContext,
                    ChatMessageListActivity::class.java
                )
            }
        }

        @JvmStatic
        fun createIntent(pageRefer: String, userId: String): Intent {
            return Intent().apply {
                putExtra("referer", pageRefer)
                putExtra(
                    "chat_message_list_user_id", userId
                )
                setClass(
                    EvviDexApplication.instance().applicationContext,
                    ChatMessageListActivity::class.java
                )
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The default of "" covers a missing username key, and the elvis covers a missing extras
        // bundle, so the title is never null.
        mTitleText = intent.extras?.getString("chat_message_list_username", "") ?: ""
        setTitle(mTitleText)
    }

    override fun getFragment(): Fragment = ChatMessageListFragment()

    /**
     * Identifies this page, for example in analytics or page-refer data.
     */
    override fun getPageName(): String = "page_chat_details"

    fun updateTitle(newTitle: String?) {
        // Changes the title only when the new title is non-empty and the intent brought no
        // username. A username from the intent is never overwritten.
        if (!TextUtils.isEmpty(newTitle)) {
            if (TextUtils.isEmpty(mTitleText)) {
                setTitle(newTitle)
            }
        }
    }
}
