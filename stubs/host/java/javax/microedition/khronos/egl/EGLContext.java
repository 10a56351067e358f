// Stand-in of the device's EGL (the GPU driver) for Robolectric, the app's host here. The JVM has
// no EGL library and Robolectric loads javax.* classes without its instrumentation, so the
// framework's EGLContext would fail on a native call. This one, ahead of android-all on the test
// class path, hands out an EGL that answers as a device with no EGL configurations: every call
// returns false, 0 or null, and Constants keeps its default maximum texture size.
package javax.microedition.khronos.egl;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL;

public abstract class EGLContext {
    private static final EGL EGL_INSTANCE = (EGL) Proxy.newProxyInstance(
            EGLContext.class.getClassLoader(), new Class<?>[] {EGL10.class},
            (proxy, method, args) -> {
                Class<?> type = method.getReturnType();
                return type == boolean.class ? Boolean.FALSE : type == int.class ? 0 : null;
            });

    public static EGL getEGL() {
        return EGL_INSTANCE;
    }

    public abstract GL getGL();
}
