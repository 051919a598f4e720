// Stand-in for FML 1.7.10 cpw.mods.fml.common.eventhandler.EventBus: register() collects an
// object's public @SubscribeEvent methods; post() calls each whose parameter type accepts the event.
package cpw.mods.fml.common.eventhandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class EventBus {
    private final List<Object> targets = new ArrayList<>();
    private final List<Method> methods = new ArrayList<>();

    public void register(Object target) {
        for (Method m : target.getClass().getMethods()) {
            if (m.isAnnotationPresent(SubscribeEvent.class) && m.getParameterCount() == 1) {
                targets.add(target);
                methods.add(m);
            }
        }
    }

    public void unregister(Object target) {
        for (int i = targets.size() - 1; i >= 0; i--) {
            if (targets.get(i) == target) {
                targets.remove(i);
                methods.remove(i);
            }
        }
    }

    public void post(Event event) {
        // Handlers run in registration order here, whereas FML's EventBus orders them by the
        // SubscribeEvent priority, which this stub ignores.
        for (int i = 0; i < methods.size(); i++) {
            if (!methods.get(i).getParameterTypes()[0].isInstance(event)) {
                continue;
            }
            try {
                methods.get(i).invoke(targets.get(i), event);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
