/*
 * Stand-in (stubs/sdk) for the SDK's signed-in account, written from its callers. The Baidu sign-in
 * is not rebuilt here: this is only the type the Frontia state and the push module read an account
 * through; nothing here creates one.
 */
package com.baidu.frontia.base.impl;

public interface IFrontiaAccountImpl {

    enum Type {
        USER
    }

    Type getType();

    boolean isValid();

    String getId();

    String getRequester();
}
