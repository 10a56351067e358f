// Stand-in of the device's EGL context (the GPU driver) for Robolectric, the app's host here:
// EGL10's constants create one, and the framework's class would load the native GL library that
// the JVM lacks. This one holds only the handle; it has no GL.
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext {
    long mEGLContext;

    public EGLContextImpl(long ctx) {
        mEGLContext = ctx;
    }

    @Override
    public GL getGL() {
        return null;
    }
}
