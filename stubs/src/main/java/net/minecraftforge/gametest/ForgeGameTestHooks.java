// Stand-in for Forge's ForgeGameTestHooks: gathers a class's @GameTest methods as test functions.
package net.minecraftforge.gametest;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.Identifier;

public final class ForgeGameTestHooks {
    private ForgeGameTestHooks() {
    }

    public static Map<Identifier, TestReference> gatherTests(Class<?> type, Object instance) {
        GameTestNamespace namespace = type.getAnnotation(GameTestNamespace.class);
        String prefix = type.isAnnotationPresent(GameTestDontPrefix.class)
                ? "" : type.getSimpleName().toLowerCase(Locale.ROOT) + ".";
        Map<Identifier, TestReference> tests = new LinkedHashMap<>();
        for (Method method : type.getDeclaredMethods()) {
            GameTest test = method.getAnnotation(GameTest.class);
            if (test == null) {
                continue;
            }
            Object receiver = Modifier.isStatic(method.getModifiers()) ? null : instance;
            Identifier id = Identifier.fromNamespaceAndPath(
                    namespace == null ? "minecraft" : namespace.value(), prefix + test.name());
            tests.put(id, new TestReference(Identifier.parse(test.structure()), helper -> invoke(method, receiver, helper)));
        }
        return tests;
    }

    private static void invoke(Method method, Object receiver, GameTestHelper helper) {
        try {
            method.setAccessible(true);
            method.invoke(receiver, helper);
        } catch (InvocationTargetException exception) {
            if (exception.getCause() instanceof RuntimeException runtime) {
                throw runtime;
            }
            throw new IllegalStateException(exception.getCause());
        } catch (IllegalAccessException exception) {
            throw new IllegalStateException(exception);
        }
    }

    public record TestReference(Identifier structure, Consumer<GameTestHelper> consumer) {
    }
}
