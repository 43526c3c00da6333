/*
 * Replacement (stubs/sdk) for the SDK's statistics constants, written from their callers.
 */
package com.baidu.frontia.base.stat;

public class LightEnum {

    public static class ActionType {
        public static final int OPEN = 1;
    }
}
