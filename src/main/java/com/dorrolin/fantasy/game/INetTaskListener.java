/*
 * Callback pair for a network task: the reply body, or an interruption when none came.
 */
package com.dorrolin.fantasy.game;

public interface INetTaskListener {
    String getResult(String result);

    void onNetInterrupt();
}
