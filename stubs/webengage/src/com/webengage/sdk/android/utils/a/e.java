// Stand-in for the WebEngage SDK's HTTP method enum; toString() is the method name utils.a.d sends.
package com.webengage.sdk.android.utils.a;

public enum e {
    GET,
    POST
}
