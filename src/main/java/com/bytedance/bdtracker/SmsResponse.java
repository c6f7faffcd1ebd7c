/*
 * Holds a Gson-mapped reply that carries a mobile number, a message and a result string.
 */
package com.bytedance.bdtracker;

import com.google.gson.annotations.SerializedName;

public class SmsResponse {
    @SerializedName("mobile_number")
    public String mobileNumber;
    @SerializedName("message")
    public String message;
    @SerializedName("result")
    public String result;
}
