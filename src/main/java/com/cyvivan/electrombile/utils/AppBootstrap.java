/*
 * Holds a static activity class slot, null until assigned, and starts the ServiceManager singleton
 * on request.
 */
package com.cyvivan.electrombile.utils;

import com.cyvivan.electrombile.manager.ServiceManager;

/**
 * 启动服务
 */
public class AppBootstrap {

    public static Class activityClass = null;

    public static void initServices() {
        ServiceManager.getInstance().start();
    }
}
