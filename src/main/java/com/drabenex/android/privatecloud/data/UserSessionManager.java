/*
 * Keeps the logged-in user's details in a static field backed by shared preferences. setInfo
 * updates both, storing the bean's toString text or an empty string. The getters return the cached
 * bean, or rebuild it from the stored text with UserLoginBean.get when the field is null.
 */
package com.drabenex.android.privatecloud.data;

import com.drabenex.android.privatecloud.bean.UserLoginBean;
import com.drabenex.android.privatecloud.tool.SharePrefs;
import com.drabenex.android.privatecloud.tool.StringUtil;

public class UserSessionManager {

    static UserLoginBean  mBean=  null;

    public static void setInfo(UserLoginBean bean){
        mBean = bean;
        if(mBean!=null){
            SharePrefs.set(SystemConst.appContext, "key_user_detailinfo", mBean.toString());
        }else{
            SharePrefs.set(SystemConst.appContext, "key_user_detailinfo","");
        }
    }

    public static String getSessionId(){
        if(mBean!=null){return mBean.SessionID;}
        else{
            String uInfo  = SharePrefs.get(SystemConst.appContext, "key_user_detailinfo", null);
            if(!StringUtil.isEmpty(uInfo)){
                mBean =  UserLoginBean.get(uInfo);
            }
            // Returns an empty string, not null, when no session is stored.
            return mBean!=null?mBean.SessionID:"";
        }
    }


    public static UserLoginBean getInfo(){
        if(mBean!=null){return mBean;}
        else{
            String uInfo  = SharePrefs.get(SystemConst.appContext, "key_user_detailinfo", null);
            if(!StringUtil.isEmpty(uInfo)){
                mBean =  UserLoginBean.get(uInfo);
            }
            // Returns null when nothing is stored or the stored text is empty.
            return mBean;
        }
    }
}
