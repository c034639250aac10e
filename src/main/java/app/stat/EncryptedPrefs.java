package app.stat;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.util.Map;
import java.util.HashMap;

import app.media.text.CommonUtils;

public abstract class EncryptedPrefs
{
    public static final Map<String, EncryptedPrefs> instances = new HashMap<>();

    public static EncryptedPrefs open(Context context, String dbName, char[] password, int openFlags)
    {
        if(context == null || TextUtils.isEmpty(dbName) || password == null || password.length == 0) {
            return null;
        }

        if(openFlags != 0 && openFlags != 1) {
            throw new RuntimeException(CommonUtils.concat("Unknwon open flags: ", openFlags));
        }

        File sPath = context.getDatabasePath(dbName + ".sp");
        if(openFlags == 1) {
            if(!sPath.exists() || !sPath.isFile()) {
                return null;
            }
        }

        synchronized(EncryptedPrefs.instances)
        {
            EncryptedPrefs instance = EncryptedPrefs.instances.get(dbName + ".sp");

            if(instance == null || instance.isLocked()) {
                instance = new StoreConfig(context, dbName + ".sp", password, openFlags);
                EncryptedPrefs.instances.put(dbName + ".sp", instance);
            }
            else {
                if(instance instanceof StoreConfig) {
                    StoreConfig sc = (StoreConfig)instance;
                    boolean cpRet =
                            (password.length == 0) ?
                            true : (!StoreConfig.hash(password).equals(sc.passwordHash));

                    if(cpRet) {
                        throw new RuntimeException("pi.checkPassword(password) == false");
                    }
                }
            }

            return instance;
        }
    }

    public abstract boolean isLocked();
    public abstract PrefsEntry get(final String key);
}
