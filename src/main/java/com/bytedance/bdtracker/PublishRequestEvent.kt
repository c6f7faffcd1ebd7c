package com.bytedance.bdtracker

/**
 * EventBus event: a page asks the main page to start publishing (it opens the login page first
 * when nobody is logged in).
 */
class PublishRequestEvent
