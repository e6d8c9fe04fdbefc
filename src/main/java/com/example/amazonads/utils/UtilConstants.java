/*
 * Holds shared string keys, preference names, integer codes and a logging switch for any class
 * that implements this interface.
 */
package com.example.amazonads.utils;

public interface UtilConstants {

    String TOKEN="TOKEN";
    String USERNAME="USERNAME";


    String Login_pref="Login_pref";
    String OnlineExclusive_pref="OnlineExclusive";

    int INSTRUCTOR=1;
    int OTHERS=2;
    int WATCHLIST=3;
    int PROTIPS=4;
    int INS_VIDEO=5;

    //Change value to see Logs
    Boolean ShowLog = true;
}
