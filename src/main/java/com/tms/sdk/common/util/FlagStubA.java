/*
 * isEnabled never returns a value, because throwing null raises a NullPointerException on every
 * call.
 */
package com.tms.sdk.common.util;

public class FlagStubA {

    public boolean isEnabled() {
        throw null;
    }

}
