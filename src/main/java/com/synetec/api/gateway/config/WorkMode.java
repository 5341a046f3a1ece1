/*
 * Three environments, each carrying a fixed integer code of 1, 2 or 3 that getMode returns.
 */
package com.synetec.api.gateway.config;

public enum WorkMode {
    MODE_TEST(1), MODE_PRE(2), MODE_ONLINE(3);

    private WorkMode(int mode){
        this.mode = mode;
    }

    private int mode;

    public int getMode(){
        return mode;
    }
}
