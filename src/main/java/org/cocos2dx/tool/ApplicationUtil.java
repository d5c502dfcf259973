/*
 * Holds one process-wide Context that other code sets and reads statically.
 */
package org.cocos2dx.tool;

import android.content.Context;

public class ApplicationUtil {
    public static Context context = null;
    public static void setContext(Context context){
        ApplicationUtil.context = context;
    }
    
    public static Context getContext(){
        return ApplicationUtil.context;
    }
}
