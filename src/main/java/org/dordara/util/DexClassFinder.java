package org.dordara.util;

import android.content.Context;
import android.util.Log;

import dalvik.system.DexFile;

import java.io.File;
import java.util.Enumeration;

public class DexClassFinder {

	public static Class<?> findClass(Context ctx, File path, String className) {
        try {
            File optimizedDexFile = new File(ctx.getFilesDir(),
                    path.getName() + ".dex.cache");
        	DexFile dexFile = DexFile.loadDex(path.getAbsolutePath(),
        			optimizedDexFile.getAbsolutePath(), 0);

        	Enumeration<String> classNames = dexFile.entries();
        	while (classNames.hasMoreElements()) {
        		String name = classNames.nextElement();
        		// This is a suffix match, so "Foo" matches both "a.b.Foo" and "a.b.BarFoo"; the
        		// entry order decides which class is returned.
        		if (name.endsWith(className)) {
        			Class clazz = dexFile.loadClass(name, DexClassFinder.class.getClassLoader());
        			Log.d("TEST", className + ", " + clazz);
        			return clazz;
        		}
        	}
        	
        } catch (Throwable e) {
        	e.printStackTrace();
        }

		return null;
	}

}
