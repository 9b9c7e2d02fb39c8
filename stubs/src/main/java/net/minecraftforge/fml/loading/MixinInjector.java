// Stand-in for the Mixin transformer: runs each mixin's @Inject handlers at the HEAD and RETURN points that the
// stand-in target methods call, on an instance of the mixin whose @Shadow fields are copied from the target.
package net.minecraftforge.fml.loading;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;
import org.spongepowered.asm.mixin.Shadow;

public final class MixinInjector {
    private static final List<Handler> HANDLERS = new ArrayList<>();

    private MixinInjector() {
    }

    static synchronized void applyConfig(String json, ClassLoader loader) throws IOException, ClassNotFoundException {
        JsonObject config = JsonParser.parseString(json).getAsJsonObject();
        String mixinPackage = config.get("package").getAsString();
        List<String> names = new ArrayList<>();
        for (String section : List.of("mixins", FMLEnvironment.dist == net.minecraftforge.api.distmarker.Dist.CLIENT ? "client" : "server")) {
            if (config.has(section)) {
                config.getAsJsonArray(section).forEach((JsonElement name) -> names.add(name.getAsString()));
            }
        }
        for (String name : names) {
            apply(Class.forName(mixinPackage + "." + name, true, loader), loader);
        }
    }

    private static void apply(Class<?> mixin, ClassLoader loader) throws IOException, ClassNotFoundException {
        ClassNode node = new ClassNode();
        try (InputStream input = loader.getResourceAsStream(Type.getInternalName(mixin) + ".class")) {
            new ClassReader(input).accept(node, ClassReader.SKIP_CODE);
        }
        List<String> targets = new ArrayList<>();
        for (AnnotationNode annotation : annotations(node.visibleAnnotations, node.invisibleAnnotations)) {
            if (annotation.desc.equals("Lorg/spongepowered/asm/mixin/Mixin;")) {
                for (Object target : (List<?>) value(annotation, "value")) {
                    targets.add(((Type) target).getClassName());
                }
            }
        }
        Class<?> instanceClass = instanceClass(mixin);
        for (MethodNode method : node.methods) {
            for (AnnotationNode inject : annotations(method.visibleAnnotations, method.invisibleAnnotations)) {
                if (!inject.desc.equals("Lorg/spongepowered/asm/mixin/injection/Inject;")) {
                    continue;
                }
                // Only @Inject is handled here; other Mixin annotations such as @Redirect,
                // @ModifyVariable or @Overwrite are ignored, whereas real Mixin applies them.
                Method handler = findMethod(mixin, method.name, method.desc);
                for (Object at : (List<?>) value(inject, "at")) {
                    for (Object targetMethod : (List<?>) value(inject, "method")) {
                        for (String target : targets) {
                            // The method selector is later compared with the target method's bare
                            // name by plain string equality, so a selector with a descriptor or
                            // wildcard, which real Mixin accepts, never matches here.
                            HANDLERS.add(new Handler(target, (String) targetMethod,
                                    (String) value((AnnotationNode) at, "value"), instanceClass, handler));
                        }
                    }
                }
            }
        }
    }

    /** Runs the handlers injected at the given point of the target's method; the last argument is the callback. */
    public static void inject(Object target, String method, String at, Object... arguments) {
        for (Handler handler : List.copyOf(HANDLERS)) {
            if (handler.method.equals(method) && handler.at.equals(at) && isTarget(target.getClass(), handler.target)) {
                handler.run(target, arguments);
            }
        }
    }

    private static boolean isTarget(Class<?> type, String name) {
        return type != null && (type.getName().equals(name) || isTarget(type.getSuperclass(), name));
    }

    private static List<AnnotationNode> annotations(List<AnnotationNode> visible, List<AnnotationNode> invisible) {
        List<AnnotationNode> all = new ArrayList<>();
        if (visible != null) {
            all.addAll(visible);
        }
        if (invisible != null) {
            all.addAll(invisible);
        }
        return all;
    }

    private static Object value(AnnotationNode annotation, String name) {
        for (int index = 0; index < annotation.values.size(); index += 2) {
            if (annotation.values.get(index).equals(name)) {
                return annotation.values.get(index + 1);
            }
        }
        return null;
    }

    private static Method findMethod(Class<?> mixin, String name, String descriptor) {
        for (Method method : mixin.getDeclaredMethods()) {
            if (method.getName().equals(name) && Type.getMethodDescriptor(method).equals(descriptor)) {
                method.setAccessible(true);
                return method;
            }
        }
        throw new IllegalStateException("No handler " + name + descriptor + " in " + mixin);
    }

    /** Mixin classes are abstract: a plain subclass, defined beside them, makes them instantiable. */
    private static Class<?> instanceClass(Class<?> mixin) {
        String superName = Type.getInternalName(mixin);
        ClassWriter writer = new ClassWriter(0);
        writer.visit(Opcodes.V17, Opcodes.ACC_PUBLIC | Opcodes.ACC_SUPER, superName + "$Instance", null, superName, null);
        MethodVisitor constructor = writer.visitMethod(Opcodes.ACC_PUBLIC, "<init>", "()V", null, null);
        constructor.visitCode();
        constructor.visitVarInsn(Opcodes.ALOAD, 0);
        constructor.visitMethodInsn(Opcodes.INVOKESPECIAL, superName, "<init>", "()V", false);
        constructor.visitInsn(Opcodes.RETURN);
        constructor.visitMaxs(1, 1);
        constructor.visitEnd();
        writer.visitEnd();
        try {
            return MethodHandles.privateLookupIn(mixin, MethodHandles.lookup()).defineClass(writer.toByteArray());
        } catch (IllegalAccessException exception) {
            throw new IllegalStateException(exception);
        }
    }

    private record Handler(String target, String method, String at, Class<?> instanceClass, Method handler) {
        void run(Object target, Object[] arguments) {
            try {
                // Each call gets a fresh mixin instance whose @Shadow fields hold copies of the
                // target's values, so assigning to them never reaches the target, unlike real
                // Mixin, where a shadow field is the target's own field.
                Object instance = instanceClass.getConstructor().newInstance();
                for (Field shadow : handler.getDeclaringClass().getDeclaredFields()) {
                    if (shadow.isAnnotationPresent(Shadow.class)) {
                        shadow.setAccessible(true);
                        shadow.set(instance, targetField(target.getClass(), shadow.getName()).get(target));
                    }
                }
                handler.invoke(instance, arguments);
            } catch (InvocationTargetException exception) {
                if (exception.getCause() instanceof RuntimeException runtime) {
                    throw runtime;
                }
                throw new IllegalStateException(exception.getCause());
            } catch (ReflectiveOperationException exception) {
                throw new IllegalStateException(exception);
            }
        }

        private static Field targetField(Class<?> type, String name) throws NoSuchFieldException {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException missing) {
                if (type.getSuperclass() == null) {
                    throw missing;
                }
                return targetField(type.getSuperclass(), name);
            }
        }
    }
}
