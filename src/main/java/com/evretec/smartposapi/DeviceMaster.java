/*
 * Keeps one DeviceMaster. init asks Transfer to bind its service with the given Context and
 * returns true without checking the binding.
 */
package com.evretec.smartposapi;

import android.content.Context;

import com.evretec.command.Transfer;

/**
 * 设备管理类
 * 使用前先调用{@link #init(Context)}初始化
 */
public class DeviceMaster {

    private static DeviceMaster self = null;

    /**
     * 获取一个设备对象
     * @return
     */
    public static DeviceMaster getInstance() {
        // The second null check inside the lock keeps two racing threads from creating two
        // instances.
        if(self == null) {
            synchronized (DeviceMaster.class) {
                if(self == null)
                    self = new DeviceMaster();
            }
        }
        return self;
    }

    private DeviceMaster() {

    }

    /**
     * 初始化，使用前必须调用，只初始化一次
     * @param ctx
     * @return
     */
    public boolean init(Context ctx) {
        Transfer.getInstance().bindService(ctx);// 连接 底层 Service
        return true;
    }


}
