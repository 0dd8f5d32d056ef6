/*
 * String constants for a service command channel: its name, command key and update values.
 */
package com.pellavio.gpslock.service;

public interface Commands {
    String SERVICE = "com.pellavio.gpslock.service.COMMANDS";
    String COMMAND = "command";
    String UPDATE_WK = "update_wk";
    String UPDATE_SCR = "update_scr";
    String UPDATE_CFG = "update_cfg";
}
