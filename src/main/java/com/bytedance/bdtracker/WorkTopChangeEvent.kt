package com.bytedance.bdtracker

/**
 * Posted when a work is pinned to or unpinned from the top of its author's page.
 */
class WorkTopChangeEvent
