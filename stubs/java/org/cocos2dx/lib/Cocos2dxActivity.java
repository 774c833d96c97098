/*
 * Stand-in for Cocos2d-x's Cocos2dxActivity (the game engine is not rebuilt here): an Activity that
 * loads the game's native stand-in (stubs/native/game.c, path from the system property
 * game.native.lib) and runs runOnGLThread work in order on one "GL" thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class Cocos2dxActivity extends Activity {

    private static final ExecutorService GL_THREAD = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "GLThread");
            thread.setDaemon(true);
            return thread;
        }
    });

    private static boolean nativeLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        synchronized (Cocos2dxActivity.class) {
            if (!nativeLoaded) {
                System.load(new java.io.File(System.getProperty("game.native.lib", "target/native/libgame.so"))
                        .getAbsolutePath());
                nativeLoaded = true;
            }
        }
    }

    public void runOnGLThread(Runnable runnable) {
        GL_THREAD.execute(runnable);
    }
}
