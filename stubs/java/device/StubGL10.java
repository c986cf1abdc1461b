// Stand-in for the device's OpenGL ES driver: glGenTextures hands out fresh names, every other
// call does nothing.
package device;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

public class StubGL10 implements InvocationHandler {
    private int lastName = 0;

    public static GL10 create() {
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, new StubGL10());
    }

    public Object invoke(Object proxy, Method method, Object[] args) {
        // The IntBuffer form of glGenTextures fills nothing here, unlike a real driver, which
        // writes names.
        if (method.getName().equals("glGenTextures") && args.length == 3) {
            int[] names = (int[]) args[1];
            for (int i = 0; i < (Integer) args[0]; i++) {
                names[(Integer) args[2] + i] = ++lastName;
            }
        }
        Class<?> type = method.getReturnType();
        return type == int.class ? (Object) 0 : type == boolean.class ? (Object) false : null;
    }
}
