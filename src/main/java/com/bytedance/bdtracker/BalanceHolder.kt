/*
 * Wraps a fixed integer balance set at construction and returns it.
 */
package com.bytedance.bdtracker

class BalanceHolder(private val balance:Int) {

    fun getBalance():Int{
        return  balance
    }

}
