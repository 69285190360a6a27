/*
 * Callbacks a fetch reports through: a failure message, or an int and a vibrate flag.
 */
package com.sj.goals_ticker2;

public interface FetchDataListener {
    void onFetchFailure(String msg);

    void onFetchComplete(int iAnzGes, boolean bVibrate);
}
