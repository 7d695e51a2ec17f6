// Stand-in for the Easy2Pay client's PayResult: how a payment ended.
package com.android.easy2pay;

public enum PayResult {
    Success, Failure, Cancel
}
