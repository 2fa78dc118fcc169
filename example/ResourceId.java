import java.lang.reflect.Field;

/**
 * Resolves resource names to their ids at run time, as the holders advise for a stored name.
 * Usage: java -cp target/classes example/ResourceId.java 'com.app.zzz.R$drawable' NAME...
 */
public class ResourceId {
    public static void main(String[] args) throws Exception {
        Class<?> holder = Class.forName(args[0]);
        boolean allFound = true;
        for (int i = 1; i < args.length; i++) {
            try {
                Field field = holder.getField(args[i]);
                System.out.printf("%s = 0x%08x%n", args[i], field.getInt(null));
            } catch (NoSuchFieldException e) {
                System.out.println(args[i] + " is not in " + holder.getName());
                allFound = false;
            }
        }
        if (!allFound) {
            System.exit(1);
        }
    }
}
