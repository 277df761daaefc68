// Robolectric keeps the app's static fields, and so Volley's threads, from one test to the next; a reply to
// the last test's request could then run while this test's application is being set up.
package host;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/** Before each test, RequestQueueManager's queues cancel what they hold and stop, and the next use makes new ones. */
public class StaleRequests implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        try {
            Class<?> manager = Class.forName("com.zennera.ssamfi.network.RequestQueueManager", false, loader);
            Field instance = manager.getDeclaredField("instance");
            instance.setAccessible(true);
            if (instance.get(null) == null) return;
            Class<?> filter = Class.forName("com.android.volley.RequestQueue$RequestFilter", false, loader);
            Object everything = Proxy.newProxyInstance(loader, new Class<?>[] {filter}, (proxy, method, args) -> true);
            for (String name : new String[] {"queue", "pinnedQueue"}) {
                Field field = manager.getDeclaredField(name);
                field.setAccessible(true);
                Object queue = field.get(instance.get(null));
                if (queue == null) continue;
                queue.getClass().getMethod("cancelAll", filter).invoke(queue, everything);
                queue.getClass().getMethod("stop").invoke(queue);
            }
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
