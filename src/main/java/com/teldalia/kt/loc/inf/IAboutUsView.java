/*
 * Callbacks that deliver a path string, a File, and a no-argument signal.
 */
package com.teldalia.kt.loc.inf;

import java.io.File;

public interface IAboutUsView {
    void notifyPathReady(String path);
    void notifyFileReady(File file);
    void notifyCacheCleared();
}
