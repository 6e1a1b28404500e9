// Robolectric side of ARouter's start (test support, not the app's code). On a device ARouter.init
// finds its generated route tables (com.alibaba.android.arouter.routes.*) by scanning the app's dex
// files; under Robolectric there is no dex file, so this shadow of that scan lists the package's
// classes from the test class path (target/classes, jars) instead. robolectric.properties
// registers it for every test; the app's code calls ARouter as on a device.
package com.syvonix.testsupport;

import android.content.Context;

import com.alibaba.android.arouter.utils.ClassUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

@Implements(ClassUtils.class)
public class ShadowARouterClassUtils {

    /** The names of the classes directly in packageName, from every class path entry that holds it. */
    @Implementation
    protected static Set<String> getFileNameByPackageName(Context context, String packageName)
            throws IOException, URISyntaxException {
        String dir = packageName.replace('.', '/');
        Set<String> names = new TreeSet<>();
        Enumeration<URL> urls = ShadowARouterClassUtils.class.getClassLoader().getResources(dir);
        while (urls.hasMoreElements()) {
            URL url = urls.nextElement();
            if (url.getProtocol().equals("file")) {
                String[] files = new File(url.toURI()).list();
                for (String f : files == null ? new String[0] : files) {
                    if (f.endsWith(".class")) names.add(packageName + "." + f.substring(0, f.length() - 6));
                }
            } else if (url.getProtocol().equals("jar")) {
                JarURLConnection conn = (JarURLConnection) url.openConnection();
                conn.setUseCaches(false);
                try (JarFile jar = conn.getJarFile()) {
                    for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
                        String n = e.nextElement().getName();
                        if (n.startsWith(dir + "/") && n.endsWith(".class") && n.indexOf('/', dir.length() + 1) < 0) {
                            names.add(n.substring(0, n.length() - 6).replace('/', '.'));
                        }
                    }
                }
            }
        }
        return names;
    }
}
