import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

/**
 * Build step (compile time only). android-all exposes Android's hidden methods, among them
 * Context.getUser() returning UserHandle, which clashes with the app's BaseActivity.getUser()
 * returning its own User (the public SDK has no such method). This copies the given class files
 * without that method into OUT_DIR, which the build puts ahead of android-all for javac and
 * removes again after compiling, so Robolectric runs the real classes.
 * Usage: java -cp asm.jar StripHiddenUser.java OUT_DIR IN_DIR CLASS_PATH...
 */
public class StripHiddenUser {

	public static void main(String[] args) throws Exception {
		Path out = Paths.get(args[0]);
		Path in = Paths.get(args[1]);
		for (int i = 2; i < args.length; i++) {
			ClassReader reader = new ClassReader(Files.readAllBytes(in.resolve(args[i])));
			ClassWriter writer = new ClassWriter(0);
			reader.accept(new ClassVisitor(Opcodes.ASM9, writer) {
				@Override
				public MethodVisitor visitMethod(int access, String name, String descriptor, String signature,
						String[] exceptions) {
					if ("getUser".equals(name) && "()Landroid/os/UserHandle;".equals(descriptor)) {
						return null;
					}
					return super.visitMethod(access, name, descriptor, signature, exceptions);
				}
			}, 0);
			Path target = out.resolve(args[i]);
			Files.createDirectories(target.getParent());
			Files.write(target, writer.toByteArray());
		}
	}
}
