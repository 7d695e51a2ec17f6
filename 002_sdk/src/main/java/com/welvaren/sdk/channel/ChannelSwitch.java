/*
 * Holds a lazily created single instance whose isEnabled reads the channel_switch key. The switch
 * is on only when TaskContext.context is set and the value is exactly "true", so "True" or "1"
 * count as off. Each call builds a new ConfigReader and rereads the file.
 */
package com.welvaren.sdk.channel;

import com.welvaren.sdk.base.login.data.task.TaskContext;
import com.welvaren.sdk.base.util.ConfigReader;

public class ChannelSwitch {

    private static ChannelSwitch instance;

    public static ChannelSwitch getInstance() {
        if (instance == null) {
            instance = new ChannelSwitch();
        }
        return instance;
    }

    /** The channel_switch setting; off before the SDK has a context. */
    public boolean isEnabled() {
        return TaskContext.context != null
                && "true".equals(new ConfigReader(TaskContext.context).read(TaskContext.context, "channel_switch"));
    }
}
