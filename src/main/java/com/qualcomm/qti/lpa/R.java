package com.qualcomm.qti.lpa;

public final class R {
    public static final class raw {
        public static final int gsma_live_rspv2=0x7f010000;
    }
    public static final class xml {
        public static final int network_security_config=0x7f020000;
    }
}
