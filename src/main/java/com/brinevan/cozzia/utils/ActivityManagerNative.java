/*
 * Declares a stub whose getDefault always returns null, plus an interface for reading and updating
 * a Configuration.
 */
package com.brinevan.cozzia.utils;

import android.content.res.Configuration;
import android.os.RemoteException;

abstract public class ActivityManagerNative {

    public static IActivityManager getDefault(){
        return null;
    }

    public interface IActivityManager {
        void updateConfiguration(Configuration values) throws RemoteException;

        Configuration getConfiguration() throws RemoteException;
    }
}
