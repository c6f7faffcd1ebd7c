package com.bytedance.bdtracker

/**
 * Posted when a web page asks to open the message tab of the main page.
 */
class MessagePageEvent
