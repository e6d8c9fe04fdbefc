package com.bravevan.remote.tv;

/**
 * Remote keys, each with the name the device's control protocol uses in keypress/keydown/keyup.
 */
public enum RokuKey {
    HOME("Home"),
    REV("Rev"),
    FWD("Fwd"),
    PLAY("Play"),
    SELECT("Select"),
    LEFT("Left"),
    RIGHT("Right"),
    DOWN("Down"),
    UP("Up"),
    BACK("Back"),
    INSTANTREPLAY("InstantReplay"),
    INFO("Info");

    final String keyName;

    RokuKey(String keyName) {
        this.keyName = keyName;
    }
}
