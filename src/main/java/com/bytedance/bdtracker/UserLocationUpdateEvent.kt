package com.bytedance.bdtracker

//所在位置更新事件
//@param locationAddress 地址值
data class UserLocationUpdateEvent(
    @JvmField val locationAddress: String
)
