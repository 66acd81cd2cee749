// Stand-in for the TT attribution SDK: its start settings.
package com.bytedance.applog;

public class InitConfig {
    final String aid, channel;
    int uriConfig;
    boolean enablePlay;

    public InitConfig(String aid, String channel){
        this.aid = aid;
        this.channel = channel;
    }

    public void setUriConfig(int uriConfig){
        this.uriConfig = uriConfig;
    }

    public void setEnablePlay(boolean enablePlay){
        this.enablePlay = enablePlay;
    }
}
