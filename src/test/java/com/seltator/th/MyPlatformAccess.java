package com.seltator.th;

import fendebex.framework.protocol.FendeBexAgent;

/** The platform's agent, for tests outside its package. */
public final class MyPlatformAccess {
    private MyPlatformAccess() {
    }

    public static FendeBexAgent agent() {
        return ChannelPlatformInterfaceImpl.m_agentSDK;
    }
}
